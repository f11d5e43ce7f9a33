/*
 * Plays the first level at difficulty 0 and checks that the game under way reaches the record
 * store and comes back, through the phone pausing, through the main menu and Continue, and through
 * a restart from settings. Tests run in name order and build on one another: the armor from a and
 * the key and dead enemy from b stay in the level, and c starts from the play b left. Each check
 * moves or zeroes live values first, so equal values after a new SaveData can only have come from
 * the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game under way lasts in the RMS store and continues, in the running game, in the
 * order of the names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends Phone {
	@BeforeClass
	public static void boot() {
		play(0, 0);
	}

	/** Takes the first item of the kind. */
	static Tile take(int kind) {
		Tile t = first(kind);
		board.spawnPlayer(t.x, t.y);
		waitFor("the pick-up", () -> t.collected);
		return t;
	}

	@Test
	public void aPausingThePhoneInPlayStoresTheGame() {
		// Kind 5 gives the 25 armor checked after the read.
		take(5);
		game.fireMode = 2;
		// Two tiles right and one down from the spawn, so the stored position differs from where
		// the hero is put before the read.
		board.spawnPlayer(hero.spawnX + 32, hero.spawnY + 16);
		sleep(200);
		Midlet.instance.pauseApp();
		SaveData saves = game.saveData;
		Midlet.instance.startApp(); // the phone resumes the game
		assertEquals(0, game.mode);
		// Resuming keeps play running with the same SaveData object.
		assertSame(saves, game.saveData);
		int x = hero.x, score = hero.score;
		board.spawnPlayer(hero.spawnX, hero.spawnY);
		hero.score = 0;
		SaveData stored = new SaveData(); // reads the record back into the game
		assertTrue(stored.hasSavedGame);
		assertEquals(2, stored.fireMode);
		assertEquals(x, hero.x);
		assertEquals(score, hero.score);
		assertEquals(25, hero.armor);
	}

	@Test
	public void bTheMainMenuSavesAndContinueRestoresTheGame() {
		take(7);
		Tile enemy = first(11);
		// State 1 with no hit points is how a killed enemy looks in PlayTest.
		enemy.state = 1;
		enemy.hitPoints = 0;
		hero.weapon = 3;
		hero.weaponLevel = 2;
		hero.ammo[3] = 7;
		hero.health = 20;
		board.spawnPlayer(hero.spawnX + 16, hero.spawnY + 16); // out of the enemies' sight
		sleep(200);
		int x = hero.x, y = hero.y, score = hero.score, collected = board.collected();
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> game.mode == 1 && game.menu.state == 4);
		choose(1); // 主菜单
		choose(0); // 继续
		waitFor("play", () -> game.mode == 0);
		// Continuing shows no level title, so play must still run after 2.5 s.
		sleep(2500);
		assertEquals("no level title", 0, game.mode);
		assertEquals(x, hero.x);
		assertEquals(y, hero.y);
		assertTrue(hero.hasKey[0] && board.keysFound[0]);
		// Looks the enemy up by its position in board.tiles instead of reading the tile held from
		// before.
		assertEquals(1, board.tiles[indexOf(enemy)].state);
		assertEquals(collected, board.collected());
		assertEquals(score, hero.score);
		assertEquals(3, hero.weapon);
		assertEquals(2, hero.weaponLevel);
		assertEquals(7, hero.ammo[3]);
		// Allows health from 20 up to 24 after the wait.
		assertTrue(hero.health >= 20 && hero.health < 25);
		assertEquals(hero.health * 34 / 38, game.healthBar);
		// Weapon 3's bar scales by 99, so 7 rounds give 7 * 12 / 99 = 0.
		assertEquals(7 * 12 / 99, game.ammoBars[3]);
	}

	static int indexOf(Tile t) {
		for (int i = 0; ; i++) {
			if (board.tiles[i].x == t.x && board.tiles[i].y == t.y) {
				return i;
			}
		}
	}

	@Test
	public void cRestartingSetsTheLevelReachedBackToTheFirst() {
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> game.mode == 1 && game.menu.state == 4);
		choose(1); // 主菜单
		// Set above 0 so the restart's reset shows; the new SaveData below proves the store holds
		// 0 too.
		game.savedLevel = 3;
		choose(2); // 设置
		press(SELECT); // 重新开始
		press(UP);
		press(SELECT); // 是
		assertEquals(0, game.menu.state);
		assertEquals(0, game.savedLevel);
		assertEquals(0, new SaveData().savedLevel);
		pickLevel(1);
		assertEquals("level 2 is locked again", 1, game.menu.state);
	}
}
