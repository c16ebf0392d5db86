import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Progress through the game on a 240x320 screen (BattleCanvas): in-game menu, stage clear, game over, chapters, escape, ending. */
public class BattleCanvasProgressTest {
	/** Longest wait for a state (ms): generous for a loaded CPU; polls end as soon as it is reached. */
	private static final int T = 20000;
	private Phone p;

	/** Ends the game loop and waits until the MIDlet is gone, so the next start finds a new one. */
	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	/** Starts seven, saves the given level through the game's save call and loads it from the menu. */
	private Phone board(int level) throws Exception {
		p = Phone.start(true).toMenu();
		p.set("level", (byte) level);
		p.call("loadOrSaveRecord", false);
		// The menu takes one key per paint (keyReady).
		p.key(0, -1, -5);
		return turn();
	}

	/** Waits for the player's turn (state 2, keys open). */
	private Phone turn() throws Exception {
		return p.ready(2, T);
	}

	/** Moves the board's first countable piece next to the player (cell 61) and sinks the others. */
	private void nearWin() throws Exception {
		byte[] b = p.bytes("board"), cell = p.bytes("pieceCell"), st = p.bytes("pieceState");
		int k = -1;
		for (int i = 0; i < p.num("pieceCount"); i++) {
			if (st[i] < 6 && st[i] != 3 && (k < 0 || cell[i] == 61)) {
				k = i;
			}
		}
		for (int i = 0; i < p.num("pieceCount"); i++) {
			if (i == k) {
				b[cell[i]] -= 40;
				cell[i] = 61;
				b[61] += 40;
			} else if (st[i] < 6 && st[i] != 3) {
				sink(i);
			}
		}
		assertTrue(b[61] >= 40 && b[61] < 50);
	}

	/** Marks piece i as destroyed, as the game leaves a hit piece: state 9, a wreck (53), no heading. */
	private void sink(int i) throws Exception {
		p.bytes("pieceState")[i] = 9;
		p.bytes("board")[p.bytes("pieceCell")[i]] = 53;
		p.bytes("pieceDir")[i] = 0;
	}

	/** Puts the board's pieces on the given cells, in order, keeping the board's +40 marks right. */
	private void park(int... cells) throws Exception {
		byte[] b = p.bytes("board"), cell = p.bytes("pieceCell");
		for (int i = 0; i < cells.length; i++) {
			b[cell[i]] -= 40;
		}
		for (int i = 0; i < cells.length; i++) {
			assertTrue(b[cells[i]] > 0 && b[cells[i]] < 40);
			cell[i] = (byte) cells[i];
			b[cells[i]] += 40;
		}
	}

	/** Fires the cannon at the arranged last piece and waits for the stage result. */
	private void fire() throws Exception {
		nearWin();
		p.press('5').waitFor("nextState", 10, T).press('5');
		p.ready(22, T);
	}

	/**
	 * Brings up the game-over dialog on the last life, as the player steps right from 60 to 61.
	 * Caught: on level 2 a type-0 piece waits on 62. Shelled: on level 6 the type-2 piece on 63 is
	 * walled in by wrecks except towards 73, whose artillery line (the other diagonal) holds 61.
	 */
	private byte[] gameOver(boolean shelled) throws Exception {
		byte[] saved = board(shelled ? 6 : 2).record();
		if (shelled) {
			park(1, 9, 63);
			for (int c : new int[] { 62, 51, 52, 53, 74, 75 }) {
				p.bytes("board")[c] = 53;
			}
		} else {
			park(62, 1, 9);
		}
		p.set("lives", (byte) 0);
		p.set("score", 1000);
		p.bytes("ammoStock")[0] = 0;
		p.press('6').waitFor("nextState", 44, T).waitFor("animStep", 4, T);
		Thread.sleep(100);
		return saved;
	}

	/** -6 opens the in-game menu; resume, the 9 help pages (-8 back), sound (saved) and main menu. */
	@Test
	public void inGameMenu() throws Exception {
		board(2).press(-6).waitFor("nextState", 20, T);
		assertEquals(0, p.num("menuIndex"));
		p.press(-5).waitFor("nextState", 2, T);
		turn().press(-6).waitFor("nextState", 20, T).press(-2, -5).waitFor("nextState", 28, T);
		for (int page = 1; page <= 9; page++) {
			p.press(-4);
			assertEquals(page % 9, p.num("menuCursor"));
		}
		p.press(-8).waitFor("nextState", 20, T).press(-2, -5).waitFor("nextState", 29, T);
		p.press(-4).press(-5).waitFor("nextState", 20, T);
		assertEquals(0, p.num("soundOn"));
		assertEquals(0, p.record()[20]);
		p.press(-2, -5).waitFor("phase", 1, T);
		p.key(0, -2);
		assertEquals(1, p.num("menuIndex"));
	}

	/** Clearing a stage scores the bonus, saves the next level and starts it. */
	@Test
	public void winStage() throws Exception {
		board(2);
		fire();
		int score = p.num("score");
		assertEquals(450, score);
		assertEquals(score, p.num("bestScore"));
		p.press(-5).waitFor("level", 3, T);
		byte[] r = p.record();
		assertEquals(3, r[6]);
		assertEquals(score, ((r[8] & 0xff) << 24) | ((r[9] & 0xff) << 16) | ((r[10] & 0xff) << 8) | (r[11] & 0xff));
		p.press(-5);
		turn();
		assertEquals(3, p.num("level"));
	}

	/** Caught on the last life; Yes (highlighted) with -7 continues from the block's first stage. */
	@Test
	public void loseAllLivesAndContinue() throws Exception {
		byte[] saved = gameOver(false);
		assertEquals(0, p.num("menuCursor"));
		p.press(-7).waitFor("nextState", 32, T);
		assertEquals(1, p.num("level"));
		assertEquals(2, p.num("lives"));
		assertEquals(700, p.num("score"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, p.bytes("ammoStock"));
		p.press(-7);
		turn();
		assertArrayEquals(saved, p.record());
	}

	/** Shelled on the last life; at the dialog, left then -6 quits to the menu with the save reloaded. */
	@Test
	public void gameOverAndQuit() throws Exception {
		byte[] saved = gameOver(true);
		assertEquals(-1, p.num("lives"));
		p.press(-3).press(-6).waitFor("phase", 1, T);
		assertEquals(6, p.num("level"));
		assertEquals(2, p.num("lives"));
		assertEquals(0, p.num("score"));
		assertEquals(1, p.bytes("ammoStock")[0]);
		assertArrayEquals(saved, p.record());
		p.key(0, -2);
		assertEquals(1, p.num("menuIndex"));
	}

	/** Winning stage 10 saves 11, shows the map piece, briefing, star map and talk, then stage 11. */
	@Test
	public void chapterChange() throws Exception {
		board(10);
		fire();
		p.press(-5).waitFor("level", 11, T);
		assertEquals(11, p.record()[6]);
		p.press(-5).waitFor("nextState", 33, T).waitFor("nextState", 34, T).press(-7);
		p.waitFor("nextState", 32, T).press(-7);
		turn();
		assertEquals(11, p.num("level"));
		assertEquals(3, p.num("maxRange"));
	}

	/** On stage 17, reaching the bottom-right cell within ten turns completes the stage. */
	@Test
	public void escapeStage() throws Exception {
		board(17);
		park(1, 3, 5, 7, 9);
		// As if an item had dropped already this stage: no random drop (and its hole) on the way.
		p.set("bonusActive", true);
		for (int i = 0; i < 4; i++) {
			p.press('9');
			turn();
		}
		assertEquals(108, p.num("cursorCell"));
		p.press('9');
		p.ready(22, T);
		assertTrue((Boolean) p.get("allCleared"));
		p.press(-5).waitFor("level", 18, T);
		assertEquals(18, p.record()[6]);
	}

	/** On stage 17 the tenth turn ends in the meteor shower: a life and 300 points lost, stage 18 saved. */
	@Test
	public void escapeFailed() throws Exception {
		board(17);
		park(1, 3, 5, 7, 9);
		p.set("movesUsed", (short) 9);
		p.set("score", 1000);
		p.press('8').waitFor("nextState", 51, T).waitFor("animStep", 8, T);
		assertEquals(18, p.num("level"));
		assertEquals(1, p.num("lives"));
		assertEquals(700, p.num("score"));
		byte[] r = p.record();
		assertEquals(18, r[6]);
		assertEquals(1, r[7]);
		p.press(-5);
		turn();
		assertEquals(18, p.num("level"));
	}

	/** Winning stage 50 (51 is not saved) leads through the last briefing to the ending and the menu. */
	@Test
	public void ending() throws Exception {
		board(50);
		fire();
		p.press(-5).waitFor("level", 51, T);
		assertEquals(50, p.record()[6]);
		p.press(-5).waitFor("nextState", 34, T).press(-7).waitFor("nextState", 43, T);
		p.waitFor("phase", 1, T);
		assertEquals(46, p.num("level"));
		assertEquals(0, p.num("menuIndex"));
		assertEquals(50, p.record()[6]);
	}

	/** End of turn: the last piece catching the player clears the stage, but a life is lost and no bonus paid. */
	@Test
	public void lastPieceCatchesPlayer() throws Exception {
		board(2);
		park(62, 1, 9);
		sink(1);
		sink(2);
		p.press('6');
		p.ready(22, T);
		assertTrue((Boolean) p.get("allCleared"));
		assertEquals(1, p.num("lives"));
		assertEquals(0, p.num("score"));
		p.press(-5).waitFor("level", 3, T);
	}
}
