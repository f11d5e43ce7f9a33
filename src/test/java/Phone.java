/*
 * Boots the game once per JVM in headless MicroEmulator and offers helpers that press its keys and
 * poll its state. The fields are static, so every test class in the same JVM drives the same game;
 * start must run before any other helper, and play also fills hero and board. Keys go straight to
 * the canvas's keyPressed and keyReleased with real sleeps in between, so the game's own thread
 * must run frames meanwhile. waitFor polls every 20 ms and fails the test after eight seconds.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game in headless MicroEmulator, once per test JVM, and drives it by its keys.
 */
public class Phone {
	/**
	 * Key codes handed to keyPressed; PlayTest sends digit and star keys as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static GameCanvas game;
	/** The mode the game was in when startApp returned. */
	static int bootMode;
	static Hero hero;
	static Board board;

	/** The running game, at its main menu on the first call. */
	static GameCanvas start() {
		if (game == null) {
			// The store is kept in memory, so each test JVM starts with no saved game, and the
			// system class loader lets the tests reach the same Midlet class the emulator runs.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
			game = Midlet.instance.gameCanvas;
			// Read at once, before the wait below, so it is the mode right after startApp.
			bootMode = game.mode;
			waitFor("the main menu", () -> game.mode == 1 && game.menu != null);
		}
		return game;
	}

	/** A short press: down for two frames, then up. */
	static void press(int key) {
		hold(key, 150);
	}

	static void hold(int key, int ms) {
		game.keyPressed(key);
		sleep(ms);
		game.keyReleased(key);
		// The pause after release gives the game a frame to see the key up, so two presses in a
		// row count as two.
		sleep(80);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Moves the menu's cursor down to the item. */
	static void moveTo(int item) {
		// Gives up after eight DOWN presses, e.g. when the item is skipped or doesn't exist.
		for (int i = 0; game.menu.cursor != item; i++) {
			assertTrue("no menu item " + item, i < 8);
			press(DOWN);
		}
	}

	/** Moves the menu's cursor to the item and chooses it. */
	static void choose(int item) {
		moveTo(item);
		press(SELECT);
	}

	/** From the main menu: level select, the level and 游戏开始. */
	static void pickLevel(int level) {
		choose(1);
		// UP reaches the level row, which starts on the first level; each RIGHT steps one level,
		// and DOWN returns to the start item.
		press(UP);
		for (int i = 0; i < level; i++) {
			press(RIGHT);
		}
		press(DOWN);
		press(SELECT);
	}

	/** From the main menu: the level, the difficulty, and the level running. */
	static void startLevel(int level, int difficulty) {
		pickLevel(level);
		// The difficulty screen starts at 0 and each RIGHT adds one.
		for (int i = 0; i < difficulty; i++) {
			press(RIGHT);
		}
		press(SELECT);
		waitFor("the level", () -> game.mode == 0 && game.level == level);
	}

	/** Starts the game, then the level at the difficulty, past its title. */
	static void play(int level, int difficulty) {
		start();
		startLevel(level, difficulty);
		closeTitle();
		// Read only after the title closes, so they belong to the level just started.
		hero = game.world.hero;
		board = game.board;
	}

	/** The first uncollected object of the kind. */
	static Tile first(int kind) {
		// Searches in the order of board.tiles, so repeated calls return the same tile until it is
		// collected.
		for (int i = 0; i < board.tiles.length; i++) {
			if (board.tiles[i].kind == kind && !board.tiles[i].collected) {
				return board.tiles[i];
			}
		}
		throw new AssertionError("no object of kind " + kind);
	}

	/** Closes a message: it takes a key held over one of its slow frames. */
	static void closeMessage() {
		// Held 400 ms rather than press's 150 so the key is still down on a slow frame.
		hold(SELECT, 400);
	}

	/** Waits out the level's title message and closes it. */
	static void closeTitle() {
		waitFor("the level title", () -> game.mode == 6);
		closeMessage();
		waitFor("play", () -> game.mode == 0);
	}
}
