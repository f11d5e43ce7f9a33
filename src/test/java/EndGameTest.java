/*
 * Drives the running game through the Phone helpers with real key presses, and each test goes on
 * from where the last one left the game, so the method order is fixed by name. The first test
 * spends the last life and goes from the purchase offer to game over; the second clears the last
 * level and reaches the name entry with a ranking score, which the third enters into the table.
 * The last two test the ranking rule and the multi-tap field on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The SMS offer, game over, the last level and the name entry, in the running game, in
 * the order of the names; then the rules beneath them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndGameTest extends Phone {
	/**
	 * Key codes given to press and to NameEntryField.handleKey.
	 */
	static final int CLEAR = -8, STAR = 42;

	@BeforeClass
	public static void boot() {
		start();
	}

	/**
	 * With one life left a lethal hit brings lives to 0, and the game offers the SMS purchase
	 * (mode 14) instead of a come-back.
	 */
	static void dieOnLastLife() {
		hero.lives = 1;
		hero.takeDamage(999);
		waitFor("the SMS offer", () -> game.mode == 14);
	}

	@Test
	public void aTheSmsPurchaseFailsThenGameOverBelowTheTable() {
		play(0, 0);
		dieOnLastLife();
		press(SOFT_LEFT);
		waitFor("the failed send", () -> game.mode == 15);
		assertEquals(0, hero.lives);
		// Left on the failed-send screen goes back to the offer; right then declines it.
		press(SOFT_LEFT);
		assertEquals(14, game.mode);
		press(SOFT_RIGHT);
		assertEquals(6, game.mode); // 游戏结束
		assertTrue(game.gameOver);
		closeMessage();
		waitFor("the main menu", () -> game.mode == 1 && game.menu.state == 0);
		assertFalse(game.hasSavedGame);
	}

	@Test
	public void bTheLastLevelBonusAndCountdownEndTheGame() {
		// Level 9 is played as the last level, so reaching its exit ends the game.
		game.savedLevel = 9;
		play(9, 0);
		hero.score = 6000; // ranks third
		// Teleports onto each object of kind 7 or more and waits for its pick-up; the bonus glide
		// starts once they are taken.
		for (int i = 0; i < board.tiles.length; i++) {
			Tile t = board.tiles[i];
			if (t.kind >= 7) {
				board.spawnPlayer(t.x, t.y);
				waitFor("the pick-up", () -> t.collected);
			}
		}
		waitFor("the bonus", () -> game.bonusActive);
		int exitX = (board.targetTile[0] << 4) + 8, exitY = (board.targetTile[1] << 4) + 8;
		int distance = Math.abs(exitX - hero.x);
		sleep(1000);
		// originX + 88 is the centre of the 176-px-wide view, which must now be nearer the exit
		// than the hero was.
		assertTrue("the view glides to the exit", Math.abs(board.originX + 88 - exitX) < distance);
		waitFor("the bonus's end", () -> !game.bonusActive);
		board.spawnPlayer(exitX, exitY);
		waitFor("the countdown", () -> game.timeoutStarted);
		// Two seconds into the 4 s countdown the game is still in play, mode 0.
		sleep(2000);
		assertEquals(0, game.mode);
		waitFor("the closing message", () -> game.mode == 6);
		closeMessage();
		waitFor("game over", () -> game.mode == 6 && game.gameOver);
		closeMessage();
		waitFor("the name entry", () -> game.mode == 12);
	}

	@Test
	public void cTheNameEntersTheTableAtItsRank() {
		// Six clears empty whatever the field held.
		for (int i = 0; i < 6; i++) {
			press(CLEAR);
		}
		press(50);
		press(50); // A, then B
		// STAR changes case, so the next letters come out lower case.
		press(STAR);
		press(54);
		press(54);
		press(54); // m, n, o
		press(SOFT_LEFT);
		// State 8 shows the table with the new entry at its rank.
		assertEquals(8, game.menu.state);
		assertEquals("Bo", SaveData.slotNames[2]);
		assertEquals(hero.score, SaveData.slotScores[2]);
		// The level is stored one above the index of the last level played.
		assertEquals(10, SaveData.slotLevels[2]);
		// The entry that held rank three moves down to rank four.
		assertEquals("Daniel", SaveData.slotNames[3]);
		press(SOFT_RIGHT);
		assertEquals(0, game.menu.state);
	}

	@Test
	public void dRankTiesGoAboveAndLowScoresDoNotRank() {
		// A score equal to a slot's ranks at that slot, above its holder; one below the last slot
		// does not rank at all.
		assertEquals(0, SaveData.rankOfScore(SaveData.slotScores[0]));
		assertEquals(5, SaveData.rankOfScore(SaveData.slotScores[5]));
		assertEquals(-1, SaveData.rankOfScore(SaveData.slotScores[5] - 1));
	}

	@Test
	public void eMultiTapCyclesOverwritesAtTheLimitAndKeepsCase() {
		NameEntryField field = new NameEntryField("x");
		field.setMaxLength(3);
		// Four presses of key 50 cycle past its letters to the digit 2.
		field.handleKey(50);
		field.handleKey(50);
		field.handleKey(50);
		field.handleKey(50);
		assertEquals("x2", field.getText());
		field.handleKey(STAR);
		field.handleKey(51);
		assertEquals("x2D", field.getText());
		field.handleKey(52); // at the limit a new key overwrites with its own first letter
		assertEquals("x2G", field.getText());
		field.moveCursorLeft();
		// Clear removes the character before the cursor, here the '2' between 'x' and 'G'.
		field.handleKey(CLEAR);
		assertEquals("xG", field.getText());
		field.handleKey(50);
		field.handleKey(CLEAR);
		field.handleKey(50); // after a clear the same key inserts again
		assertEquals("xaG", field.getText());
		field.moveCursorLeft();
		field.moveCursorLeft();
		field.handleKey(51); // full, and the cursor before the first letter
		assertEquals("xaG", field.getText());
	}
}
