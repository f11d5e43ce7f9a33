/*
 * Plays the first level at difficulty 1 in the shared game and checks walking, walls, shooting,
 * weapon switching, enemies, damage, pick-ups and the opening of the exit. The hero is moved by
 * held keys or put in place with spawnPlayer; tile coordinates are pixels shifted right by 4, so
 * tiles are 16 pixels wide. Tests run in name order and share the level: freshHero resets health,
 * armor, fire mode and lastShot before each, but collected items stay collected.
 * zAllItemsOpenTheExit therefore comes last, since it collects everything left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing the first level, in the running game, in the order of the names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends Phone {
	/**
	 * Character codes of the keys 0, 3, 5 and the star.
	 */
	static final int NUM0 = 48, NUM3 = 51, NUM5 = 53, STAR = 42;
	@BeforeClass
	public static void boot() {
		play(0, 1);
	}

	@Before
	public void freshHero() {
		// Waits until play runs and no reset is pending before the values below are set.
		waitFor("play", () -> game.mode == 0 && !game.resetPending);
		hero.health = 38;
		hero.armor = 0;
		game.fireMode = 1;
		game.lastShot = 0;
	}

	/** Places the hero on a tile's centre. */
	static void placeOnTile(int tx, int ty) {
		// Tile (2, 3) becomes pixel (40, 56), the centre of that 16-pixel tile.
		board.spawnPlayer((tx << 4) + 8, (ty << 4) + 8);
		sleep(100);
	}

	@Test
	public void aLevelStartsWithHudAndTitle() {
		assertEquals(1, game.difficulty);
		assertEquals(2, hero.tileX);
		assertEquals(2, hero.tileY);
		assertEquals(3, hero.lives);
		// The bars scale by their maximum: 38 health fills all 34, and 15 rounds of weapon 0 out
		// of 30 give 15 * 12 / 30 = 6.
		assertEquals(34, game.healthBar);
		assertEquals(15 * 12 / 30, game.ammoBars[0]);
		assertTrue(board.total > 0);
		// countUncollected skips enemies, kind 11, so board.total counts only items.
		assertEquals(board.total, board.collected() + countUncollected());
		assertTrue(board.tileMap[0][0]);
		assertEquals(game.getText(61), game.getText(61 + game.level));
	}

	static int countUncollected() {
		int n = 0;
		for (int i = 0; i < board.tiles.length; i++) {
			n += board.tiles[i].kind != 11 && !board.tiles[i].collected ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theHeroWalksTurnsAndTheViewFollows() {
		placeOnTile(2, 3);
		int originX = board.originX;
		hold(RIGHT, 1500);
		// Directions seen here: 2 after RIGHT, 1 after NUM3 (up and right), 4 after DOWN.
		assertEquals(2, hero.direction);
		assertTrue(hero.x > 100);
		assertTrue("the view panned", board.originX > originX);
		// The view is 176 pixels wide, so panning keeps the hero's screen x inside it.
		assertTrue(hero.screenX >= 0 && hero.screenX < 176);
		int x = hero.x, y = hero.y;
		hold(NUM3, 300);
		assertEquals(1, hero.direction);
		assertTrue(hero.x > x && hero.y < y);
		x = hero.x;
		y = hero.y;
		hold(STAR, 300); // facing north-east, strafes north-west
		assertEquals(1, hero.direction);
		assertTrue(hero.x < x && hero.y < y);
	}

	@Test
	public void wallsAndTheMapEdgeBlock() {
		placeOnTile(4, 9); // tile (4, 10) below is a wall
		hold(DOWN, 600);
		assertEquals(9, hero.tileY);
		// The turn happens even when the step is blocked.
		assertEquals(4, hero.direction);
		placeOnTile(1, 5);
		hold(LEFT, 600);
		assertEquals(1, hero.tileX);
		// x minus 4 stays at or past 16, the left edge of column 1.
		assertTrue(hero.x - 4 >= 16);
	}

	@Test
	public void shotsFlyTheWayTheHeroFacesAndSpendAmmo() {
		placeOnTile(2, 3);
		// A short RIGHT hold turns the hero east, so the shot's direction field, index 1, reads 2.
		hold(RIGHT, 100);
		hero.weapon = 1;
		int ammo = hero.ammo[1];
		press(NUM5);
		assertEquals(ammo - 1, hero.ammo[1]);
		assertEquals(2, ((int[]) game.world.shots.lastElement())[1]);
		// Fire mode 2 fires until pressed again.
		game.fireMode = 2;
		press(NUM5);
		sleep(800);
		press(NUM5);
		int after = hero.ammo[1];
		// The first shot left ammo - 1, so after < ammo - 2 means at least two more fired while
		// held on.
		assertTrue(after < ammo - 2);
		sleep(400);
		// Unchanged 400 ms later, so the second press stopped the firing.
		assertEquals(after, hero.ammo[1]);
		// The bar follows: e.g. 20 rounds left gives 20 * 12 / 30 = 8.
		assertEquals(after * 12 / 30, game.ammoBars[1]);
		// Fire mode 0 fires a burst that stops by itself.
		game.fireMode = 0;
		hero.weapon = 3;
		ammo = hero.ammo[3];
		press(NUM5);
		waitFor("the burst's end", () -> !game.firing);
		after = hero.ammo[3];
		assertTrue(after < ammo - 2);
		sleep(300);
		assertEquals(after, hero.ammo[3]);
	}

	@Test
	public void anEmptyWeaponOrKeyZeroTakesTheNextWithAmmo() {
		hero.weapon = 0;
		hero.ammo[0] = 0;
		hero.ammo[1] = 0;
		// Weapons 0 and 1 are empty, so key 5 moves on to 2 and fires nothing; key 0 then steps to
		// 3.
		press(NUM5);
		assertEquals(2, hero.weapon);
		assertFalse(game.firing);
		press(NUM0);
		assertEquals(3, hero.weapon);
		// Gives the emptied weapons ammo back for later tests.
		hero.ammo[0] = 10;
		hero.ammo[1] = 10;
	}

	@Test
	public void weaponLevelsAddShots() {
		placeOnTile(2, 3);
		hold(RIGHT, 100);
		hero.weapon = 0;
		hero.weaponLevel = 1;
		// Waits for older shots to leave, so the count is only this press: weapon level 1 fires
		// two.
		waitFor("no shots of the hero's", () -> heroShots() == 0);
		press(NUM5);
		assertEquals(2, heroShots());
		hero.weaponLevel = 0;
	}

	static int heroShots() {
		int n = 0;
		for (int i = 0; i < game.world.shots.size(); i++) {
			// Index 0 of a shot holds its shooter; 0 is the hero.
			n += ((int[]) game.world.shots.elementAt(i))[0] == 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void enemiesShootTheHeroAndDieOfItsShots() {
		Tile enemy = null;
		// Looks for an enemy with three open tiles to its left, so the hero placed 48 pixels to
		// the left has a clear line both ways.
		for (int i = 0; enemy == null; i++) {
			Tile t = board.tiles[i];
			int tx = t.x >> 4, ty = t.y >> 4;
			if (t.kind == 11 && !board.tileMap[tx - 1][ty] && !board.tileMap[tx - 2][ty] && !board.tileMap[tx - 3][ty]) {
				enemy = t;
			}
		}
		board.spawnPlayer(enemy.x - 48, enemy.y);
		waitFor("an enemy hit", () -> hero.health < 38);
		hero.weapon = 2; // the rocket kills at once
		// Faces east, toward the enemy.
		hero.direction = 2;
		int score = hero.score;
		press(NUM5);
		Tile target = enemy;
		waitFor("the enemy's death", () -> target.state == 1);
		assertEquals(score + 100, hero.score);
		assertEquals(0, target.hitPoints);
	}

	@Test
	public void armorTakesDamageBeforeHealth() {
		hero.armor = 10;
		// Armor 10 takes the first 10 of 15 and health 5: 38 becomes 33, then 28, whose bar is 28
		// * 34 / 38 = 25.
		hero.takeDamage(15);
		assertEquals(0, hero.armor);
		assertEquals(33, hero.health);
		assertEquals(0, game.armorBar);
		hero.takeDamage(5);
		assertEquals(28, hero.health);
		assertEquals(28 * 34 / 38, game.healthBar);
	}

	@Test
	public void walkingOntoAnItemTakesItOnce() {
		Tile ammo = first(0);
		hero.ammo[0] = 28;
		int score = hero.score, collected = board.collected();
		// One tile to the left, so the walk right steps onto the item; ammo goes from 28 to 30 and
		// the score up by 10.
		board.spawnPlayer(ammo.x - 16, ammo.y);
		hold(RIGHT, 200);
		sleep(300);
		assertTrue(ammo.collected);
		assertEquals(30, hero.ammo[0]);
		assertEquals(score + 10, hero.score);
		assertEquals(collected + 1, board.collected());
	}

	@Test
	public void itemsDoTheirKindsWork() {
		// Kinds 5, 6 and 10 give the 25 armor, weapon level 1 and mapFound checked below; kind 7
		// is the key.
		int[] kinds = { 5, 6, 10 };
		for (int i = 0; i < kinds.length; i++) {
			Tile t = first(kinds[i]);
			board.spawnPlayer(t.x, t.y);
			waitFor("the pick-up", () -> t.collected);
		}
		assertEquals(25, hero.armor);
		assertEquals(1, hero.weaponLevel);
		assertTrue(game.mapFound);
		Tile key = first(7);
		board.spawnPlayer(key.x, key.y);
		waitFor("the key", () -> hero.hasKey[0] && board.keysFound[0]);
	}

	@Test
	public void zAllItemsOpenTheExit() {
		assertFalse(game.levelCleared);
		// Takes every item still lying, enemies excepted, after the exit was checked closed.
		for (int i = 0; i < board.tiles.length; i++) {
			Tile t = board.tiles[i];
			if (t.kind != 11 && !t.collected) {
				board.spawnPlayer(t.x, t.y);
				waitFor("the pick-up", () -> t.collected);
			}
		}
		assertEquals(board.total, board.collected());
		waitFor("the open exit", () -> game.levelCleared);
	}
}
