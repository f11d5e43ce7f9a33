/*
 * Plays one game from level 0 and walks it through the pause menu, the minimap, death and
 * come-back, and the exit, each test starting from the state the previous one left. The tests
 * teleport the hero with board.spawnPlayer and wait on game fields, because the game loop runs on
 * its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu, the minimap, death and come-back, and the exit to the next level, in
 * the running game, in the order of the names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFlowTest extends Phone {
	@BeforeClass
	public static void boot() {
		play(0, 0);
	}

	/**
	 * Soft right during play opens the pause menu, menu state 4 in mode 1.
	 */
	static void pause() {
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> game.mode == 1 && game.menu.state == 4);
	}

	@Test
	public void aPauseMenuResumesAndOpensSettingsAndTheMapOnceFound() {
		pause();
		choose(4); // 继续
		assertEquals(0, game.mode);
		pause();
		choose(2); // 设置
		// Settings open with the cursor at the top, and UP from there lands on the back entry.
		assertEquals(3, game.menu.state);
		assertEquals(0, game.menu.cursor);
		press(UP);
		press(SELECT); // 返回
		assertEquals(4, game.menu.state);
		choose(3); // 地图, not yet found
		assertEquals(1, game.mode);
		assertEquals("尚未开启", game.getText(98));
		press(SOFT_RIGHT);
		// Standing on the map item (kind 10) sets mapFound, which the pause menu needs before it
		// opens the minimap.
		Tile map = first(10);
		board.spawnPlayer(map.x, map.y);
		waitFor("the map", () -> game.mapFound);
		pause();
		choose(3);
		waitFor("the minimap", () -> game.mode == 11);
	}

	@Test
	public void bMinimapShowsWallsKeysAndTogglesItsLegend() {
		int[] pixel = new int[1];
		// Paints the minimap into a 176x220 image and reads single pixels back.
		Image image = Image.createImage(176, 220);
		game.miniMap.paint(image.getGraphics());
		// One map tile's cell on the minimap, since the map is square.
		int tileW = game.miniMap.widthPx / board.tileMap.length, tileH = game.miniMap.heightPx / board.tileMap.length;
		image.getRGB(pixel, 0, 1, game.miniMap.offsetX + tileW / 2, game.miniMap.offsetY + tileH / 2, 1, 1);
		// The centre of the top-left cell is a wall, drawn black.
		assertEquals(0, pixel[0] & 0xffffff); // the corner wall
		Tile key = first(7);
		image.getRGB(pixel, 0, 1, game.miniMap.offsetX + (key.x >> 4) * tileW + 1, game.miniMap.offsetY + (key.y >> 4) * tileH + 1, 1, 1);
		assertEquals(47872, pixel[0] & 0xffffff);
		// 320 equals the 20 columns times the 16-px tile.
		assertEquals(320, new MiniMap(new boolean[20][10], 160, 160, false).worldWidth);
		press(SOFT_LEFT);
		waitFor("the legend", () -> game.mode == 11 && game.miniMap.messageCount == 4);
		assertEquals("玩家", game.miniMap.messages[0]);
		press(SOFT_RIGHT);
		assertEquals(0, game.mode);
	}

	@Test
	public void cDeathThenAKeyBringsTheHeroBackBlinking() {
		// Moves one tile right of the spawn point so the come-back's return there shows in x.
		board.spawnPlayer(hero.spawnX + 16, hero.spawnY);
		hero.takeDamage(999);
		// The lethal hit cost one of the three starting lives.
		assertEquals(2, hero.lives);
		waitFor("the death", () -> hero.phase == 2 && hero.waitingForKey);
		// A key right after death is ignored; after another second the same key brings the hero
		// back.
		press(SELECT);
		assertEquals("too soon for a key", 2, hero.phase);
		sleep(1000);
		press(SELECT);
		assertEquals(0, hero.phase);
		assertEquals(38, hero.health);
		assertEquals(hero.spawnX, hero.x);
		assertTrue(game.resetPending);
		hero.takeDamage(20);
		// While blinking, takeDamage returns without a change.
		assertEquals("blinking, it cannot be hurt", 38, hero.health);
		waitFor("the view's glide", () -> !game.resetPending);
		// Once the glide is over, screenX again follows from the origin.
		assertEquals(hero.x - board.originX, hero.screenX);
		assertTrue(hero.screenX > 0 && hero.screenX < 176);
	}

	@Test
	public void dTheExitWantsAKeyThenLoadsTheNextLevel() {
		int score = hero.score;
		hero.armor = 25; // the enemies by the exit shoot
		board.spawnPlayer((board.targetTile[0] << 4) + 8, (board.targetTile[1] << 4) + 8);
		// Reaching the exit without the key shows the hint once, and firstHint is false
		// afterwards.
		waitFor("the hint", () -> game.mode == 6 && !game.firstHint);
		closeMessage();
		sleep(500);
		// Closing the hint with the hero still on the exit does not bring it back.
		assertEquals("the hint shows once", 0, game.mode);
		Tile key = first(7);
		board.spawnPlayer(key.x, key.y);
		waitFor("the key", () -> hero.hasKey[0]);
		board.spawnPlayer((board.targetTile[0] << 4) + 8, (board.targetTile[1] << 4) + 8);
		waitFor("the next level", () -> game.level == 1 && game.mode == 0);
		assertEquals(1, game.savedLevel);
		assertEquals(1, game.saveData.savedLevel);
		assertEquals(board.playerPosition[0], hero.tileX);
		// Only the key's 10 points were added between the first exit visit and the next level.
		assertEquals(score + 10, hero.score);
		// Hero.reset gives the new level empty key flags.
		assertFalse(hero.hasKey[0]);
		closeTitle();
		pause();
		choose(1); // 主菜单
		assertEquals(0, game.menu.state);
		assertTrue(game.hasSavedGame);
		assertEquals(0, game.menu.cursor); // 继续 shown
		// Level 2 can be picked because the save now records level 1.
		pickLevel(1);
		assertEquals("level 2 is open", 5, game.menu.state);
		press(SOFT_RIGHT);
	}
}
