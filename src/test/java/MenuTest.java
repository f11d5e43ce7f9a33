/*
 * Checks the splash, the main menu and its screens by pressing keys through Phone, then reading
 * the menu's state, cursor and texts. All tests share one game that boot starts once, so each must
 * leave the menu in state 0. Name order fixes the run order, so zzExitEndsTheMidlet, which ends
 * the midlet, always runs last. The first test and the level-select test expect a store with no
 * saved game and only the first level reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The splash, the main menu and its screens, in the running game. Each test starts and
 * ends on the main menu; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Phone {
	@BeforeClass
	public static void boot() {
		start();
	}

	@Test
	public void splashThenMainMenuWithoutContinueThatWraps() {
		// bootMode was read when startApp returned, before start waited for mode 1, so it holds
		// the splash's mode.
		assertEquals(4, bootMode);
		assertFalse(game.hasSavedGame);
		assertEquals(0, game.menu.state);
		moveTo(1);
		// With no saved game, item 0 is skipped both ways: UP from item 1 lands on 5, and DOWN
		// from 5 lands on 1.
		press(UP);
		assertEquals(5, game.menu.cursor);
		press(DOWN);
		assertEquals(1, game.menu.cursor);
	}

	@Test
	public void helpScrollsItsLinesAndGoesBack() {
		choose(4);
		assertEquals(7, game.menu.state);
		// The highlighted help line is text number scrollOffset plus cursor.
		assertEquals("按键说明", game.getText(game.menu.scrollOffset + game.menu.cursor));
		press(DOWN);
		press(DOWN);
		assertEquals(2, game.menu.cursor);
		press(UP);
		assertEquals(1, game.menu.cursor);
		// Thirty presses are more than the help has lines, so the view must stop on its last
		// screen.
		for (int i = 0; i < 30; i++) {
			press(DOWN);
		}
		// The last screen ends on the last help line, text 34.
		int rows = 220 / game.menu.lineHeight;
		assertEquals(34, game.menu.scrollOffset + game.menu.cursor + rows - 1);
		press(SOFT_RIGHT);
		assertEquals(0, game.menu.state);
	}

	@Test
	public void highScoresShowTheDefaultRows() {
		choose(3);
		assertEquals(8, game.menu.state);
		assertEquals("Mitri", SaveData.slotNames[0]);
		assertEquals("Nea", SaveData.slotNames[5]);
		for (int i = 0; i < 6; i++) {
			// The default rows fall by 1024 points and one level each: row 0 has 7168 and level
			// 10, row 5 has 2048 and level 5.
			assertEquals(7168 - 1024 * i, SaveData.slotScores[i]);
			assertEquals(10 - i, SaveData.slotLevels[i]);
		}
		press(SOFT_RIGHT);
		assertEquals(0, game.menu.state);
	}

	@Test
	public void settingsCycleFireModeAndAskBeforeRestart() {
		choose(2);
		assertEquals(3, game.menu.state);
		assertEquals(0, game.menu.cursor);
		press(DOWN);
		assertEquals(1, game.menu.cursor);
		// Each SELECT on item 1 adds one to fireMode modulo 3, so three presses bring it back to
		// where it began, e.g. 1, 2, 0, 1.
		for (int i = 0; i < 3; i++) {
			int before = game.fireMode;
			press(SELECT);
			assertEquals((before + 1) % 3, game.fireMode);
		}
		press(UP);
		press(SELECT);
		assertEquals(6, game.menu.state);
		assertEquals("你真的要从头开始吗?", game.getText(78));
		press(SELECT); // 否
		assertEquals(0, game.menu.state);
		// Going in a second time, UP moves the dialog's choice from the default answer to the
		// other before SELECT.
		choose(2);
		press(SELECT); // 重新开始
		press(UP);
		press(SELECT); // 是
		assertEquals(0, game.menu.state);
		assertEquals(0, game.savedLevel);
	}

	@Test(timeout = 5000)
	public void messagesWrapAWordWiderThanALine() {
		String text = "a bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
		String[] lines = GameCanvas.wrapText(text, 60, game.font);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// The joined lines must equal the text, space included, so the wrapper splits the
			// 40-letter word and drops no character.
			assertTrue(lines[i].length() > 0);
			joined.append(lines[i]);
		}
		assertEquals(text, joined.toString());
	}

	@Test
	public void levelSelectLocksUnreachedLevelsAndLeadsToDifficulty() {
		// pickLevel leaves the screen in state 1 when the chosen level isn't open.
		pickLevel(1); // level 2 is locked
		assertEquals(1, game.menu.state);
		// UP, LEFT and DOWN move back to the first level and its start item, which opens the
		// difficulty screen, state 5.
		press(UP);
		press(LEFT);
		press(DOWN);
		press(SELECT);
		assertEquals(5, game.menu.state);
		press(SOFT_RIGHT);
		assertEquals(0, game.menu.state);
	}

	@Test
	public void zzExitEndsTheMidlet() {
		choose(5);
		assertNull(Midlet.instance);
	}
}
