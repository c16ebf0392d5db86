import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Progress through the game on a 176x220 screen (GameCanvas): in-game menu, stage clear, game over, chapters, escape, ending. */
public class GameCanvasProgressTest {
	private Phone p;

	/** Ends the game loop and waits until its thread has destroyed the MIDlet, so the next start is clean. */
	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	/** Presses each key once the canvas takes keys again (menu, story, result and board keys need keyReady). */
	private void key(int... keys) throws Exception {
		for (int k : keys) {
			int s = p.num("nextState");
			p.key(p.num("phase") != 2 || s == 2 || s == 9 || s == 10 || s == 22 ? 0 : -1, k);
		}
	}

	private void state(int s, long ms) throws Exception {
		p.waitFor("nextState", s, ms);
	}

	/** Starts seven with the given stage, score and lives saved by the game's own save call, then Loads it. */
	private void load(int stage, int score, int lives) throws Exception {
		p = Phone.start(false).toMenu();
		p.set("stage", (byte) stage);
		p.set("score", score);
		p.set("lives", (byte) lives);
		p.call("loadOrSaveRecord", false);
		key(-1, -5);
		p.waitFor("phase", 2, 3000);
		state(2, 15000);
	}

	/**
	 * Moves the first counted piece to the given cell and wrecks every other one (board 53), as
	 * the game leaves a destroyed piece; returns that piece's type.
	 */
	private int lastPiece(int cell, boolean wreckOthers) throws Exception {
		byte[] board = p.bytes("board");
		byte[] at = p.bytes("pieceCell");
		byte[] type = p.bytes("pieceState");
		int kept = -1;
		for (int i = 0; i < p.num("pieceCount"); i++) {
			if (kept < 0 && type[i] < 6 && type[i] != 3) {
				kept = i;
				board[at[i]] -= 40;
				at[i] = (byte) cell;
				board[cell] += 40;
			} else if (wreckOthers) {
				type[i] = 9;
				board[at[i]] = 53;
			}
		}
		return type[kept];
	}

	/** Wins the stage in play: the last piece stands right of the ship, on its firing line; fire twice. */
	private void winStage() throws Exception {
		int type = lastPiece(p.num("cursorCell") + 1, true);
		int score = p.num("score");
		key('5');
		state(10, 3000);
		key('5');
		state(22, 5000);
		p.until(() -> !(Boolean) p.get("needsRedraw"), 3000);
		assertTrue((Boolean) p.get("allCleared"));
		assertEquals(score + 50 + 10 * type + 400, p.num("score"));
	}

	/** Waits until the second result page is drawn (and saved) with the new stage. */
	private void page2(int stage) throws Exception {
		p.waitFor("continueCount", 1, 2000).waitFor("stage", stage, 2000);
		p.until(() -> !(Boolean) p.get("needsRedraw"), 2000);
	}

	/** The in-game menu shows help, saves the sound setting, resumes and leaves to the main menu. */
	@Test
	public void inGameMenu() throws Exception {
		load(2, 0, 2);
		key(-7);
		state(20, 3000);
		key(-2, -5);
		state(28, 3000);
		key(-4, -4);
		p.waitFor("menuCursor", 2, 2000);
		key(-7);
		state(20, 3000);
		key(-2, -5);
		state(29, 3000);
		key(-4);
		p.waitFor("soundOn", 0, 2000);
		key(-5);
		state(20, 3000);
		assertEquals(0, p.record()[20]);
		key(-7);
		state(2, 3000);
		key(-7);
		state(20, 3000);
		assertEquals(0, p.num("menuIndex"));
		key(-5);
		state(2, 3000);
		assertEquals(0, p.num("movesUsed"));
		key(-7);
		state(20, 3000);
		key(-1, -5);
		p.waitFor("phase", 1, 3000);
	}

	/** Winning stage 1 shows both result pages, adds the bonus, saves stage 2 and starts it. */
	@Test
	public void winFirstStage() throws Exception {
		p = Phone.start(false).toMenu();
		key(-5, -7, -7, -7);
		p.waitFor("phase", 2, 8000);
		state(32, 8000);
		key(-7);
		state(2, 5000);
		winStage();
		assertEquals(p.num("score"), p.num("bestScore"));
		key(-5);
		page2(2);
		byte[] rec = p.record();
		assertEquals(2, rec[6]);
		assertEquals(p.num("score"), ((rec[8] & 255) << 24) | ((rec[9] & 255) << 16) | ((rec[10] & 255) << 8) | (rec[11] & 255));
		key(-5);
		state(45, 3000);
		state(2, 3000);
		assertEquals(0, p.num("movesUsed"));
		assertEquals(60, p.num("cursorCell"));
	}

	/**
	 * Loads the saved stage, then loses the given lives and one more: each time a piece stands two
	 * free cells below (or beside, or above) the ship, which steps next to it and is caught.
	 */
	private void gameOver(int stage, int lives) throws Exception {
		load(stage, 1000, 2);
		p.set("lives", (byte) lives);
		p.set("score", 1234);
		for (int left = lives; left >= 0; left--) {
			int cell = p.num("cursorCell");
			byte[] board = p.bytes("board");
			int d = 0;
			for (int w : new int[] { 11, 1, -1, -11 }) {
				int far = cell + 2 * w;
				if (d == 0 && far >= 0 && far <= 120 && (w % 11 == 0 || far / 11 == cell / 11)
						&& board[cell + w] < 40 && board[far] < 40) {
					d = w;
				}
			}
			lastPiece(cell + 2 * d, false);
			key(d == 11 ? '8' : d == 1 ? '6' : d == -1 ? '4' : '2');
			if (left > 0) {
				state(8, 5000);
				state(2, 5000);
				assertEquals(left - 1, p.num("lives"));
				assertTrue(p.num("cursorCell") <= 43);
			}
		}
		state(44, 5000);
		p.waitFor("animStep", 4, 5000);
		assertEquals(-1, p.num("lives"));
		assertEquals(0, p.num("menuCursor"));
	}

	/**
	 * A caught ship is moved to the other half of the board; after the last life the
	 * game-over dialog's Yes continues at the first stage of the five with 2 lives, 300 points less.
	 */
	@Test
	public void continueAfterGameOver() throws Exception {
		gameOver(19, 1);
		byte[] rec = p.record();
		int score = p.num("score");
		byte[] ammo = p.bytes("ammo");
		ammo[0] = 0;
		ammo[1] = 3;
		key(-5);
		state(2, 8000);
		assertEquals(16, p.num("stage"));
		assertEquals(2, p.num("lives"));
		assertEquals(score - 300, p.num("score"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, p.bytes("ammo"));
		assertArrayEquals(rec, p.record());
	}

	/** No on the game-over dialog returns to the menu with the saved record reloaded. */
	@Test
	public void quitAfterGameOver() throws Exception {
		gameOver(19, 0);
		byte[] rec = p.record();
		key('2');
		p.waitFor("phase", 1, 5000);
		assertEquals(19, p.num("stage"));
		assertEquals(2, p.num("lives"));
		assertEquals(1000, p.num("score"));
		assertEquals(0, p.num("menuIndex"));
		assertArrayEquals(rec, p.record());
	}

	/** After stage 10 come the map piece, the briefing, the star map to planet 2 and stage 11. */
	@Test
	public void chapterChange() throws Exception {
		load(10, 0, 2);
		winStage();
		key(-5);
		page2(11);
		key(-5);
		state(33, 3000);
		state(34, 8000);
		key(-7);
		state(31, 5000);
		state(32, 10000);
		key(-7);
		state(2, 5000);
		assertEquals(11, p.num("stage"));
		assertEquals(3, p.num("rangeLen"));
		assertEquals(11, p.record()[6]);
	}

	/** On stage 17 reaching cell 120 within 10 turns clears it; the 10th turn elsewhere fails it. */
	@Test
	public void escapeStage() throws Exception {
		load(17, 1000, 2);
		p.set("movesUsed", (short) 9);
		p.set("cursorCell", (byte) 108);
		p.set("snapCursor", true);
		key('9');
		state(22, 5000);
		assertEquals(120, p.num("cursorCell"));
		assertEquals(1100, p.num("score"));
		key(-5);
		page2(18);
		assertEquals(18, p.record()[6]);
		p.stop();
		load(17, 1000, 2);
		p.set("movesUsed", (short) 9);
		key('6');
		state(51, 5000);
		p.waitFor("animStep", 8, 8000);
		assertEquals(18, p.num("stage"));
		assertEquals(1, p.num("lives"));
		assertEquals(700, p.num("score"));
		assertEquals(18, p.record()[6]);
		assertEquals(1, p.record()[7]);
		key(-5);
		state(2, 8000);
		assertEquals(0, p.num("movesUsed"));
	}

	/** Winning stage 50 leads through the finale and the ending back to the menu; stage 51 is not saved. */
	@Test
	public void ending() throws Exception {
		load(50, 0, 2);
		winStage();
		key(-5);
		page2(51);
		assertEquals(50, p.record()[6]);
		key(-5);
		state(34, 8000);
		p.waitFor("animStep", 1, 5000);
		key(-7);
		state(43, 5000);
		p.waitFor("phase", 1, 20000);
		assertEquals(46, p.num("stage"));
		assertEquals(0, p.num("menuIndex"));
		assertEquals(50, p.record()[6]);
	}

	/** Clear bonus branches not played above (4 turns and 9 are): 5-6 +200, 10-12 +50, 13 on none, stage 27 +300, none when caught. */
	@Test
	public void clearBonusByTurns() throws Exception {
		p = Phone.start(false).toMenu();
		int[][] cases = { { 1, 5, 1, 200 }, { 1, 12, 1, 50 }, { 1, 13, 1, 0 }, { 27, 20, 1, 300 }, { 1, 0, 0, 0 } };
		for (int[] c : cases) {
			p.set("stage", (byte) c[0]);
			p.set("movesUsed", (short) c[1]);
			p.set("cleared", c[2] == 1);
			p.set("score", 0);
			p.call("showStageClear");
			assertEquals(c[3], p.num("score"));
		}
	}

	/** A failed escape on the last life ends the game instead: no stage change, no save, score not below 0. */
	@Test
	public void escapeFailureOnLastLife() throws Exception {
		load(17, 200, 0);
		byte[] rec = p.record();
		p.set("movesUsed", (short) 9);
		p.set("bonusActive", true); // as after a drop: no item falls on the ship to add 300
		key('6');
		state(51, 5000);
		state(44, 10000);
		assertEquals(-1, p.num("lives"));
		assertEquals(0, p.num("score"));
		assertEquals(17, p.num("stage"));
		assertArrayEquals(rec, p.record());
	}
}
