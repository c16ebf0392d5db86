import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/** Play on a 240x320 screen (BattleCanvas): new game, moves, cannon, heading, items, pick-up, pause. */
public class BattleCanvasPlayTest {
	private Phone p;

	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	private Phone menu() throws Exception {
		return p = Phone.start(true).toMenu();
	}

	/** Setup: a saved game at this stage, loaded from the menu, up to the board waiting for a key. */
	private void board(int stage) throws Exception {
		menu().set("level", (byte) stage);
		p.set("random", new Random(stage));
		p.press(-1).waitFor("menuIndex", 0, 2000).press(-5).waitFor("phase", 2, 2000);
		ready();
	}

	/** Waits for the board to take a key in state 2 (skipping a pre-battle talk with -7). */
	private void ready() throws Exception {
		p.until(() -> {
			if (p.num("nextState") == 32) {
				p.press(-7);
			}
			return p.num("nextState") == 2 && p.open();
		}, 15000);
	}

	/** A key pressed and released on the event thread right after seeding random, so what follows is repeatable. */
	private void key(long seed, int code) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		BattleCanvas c = (BattleCanvas) p.canvas;
		Display.getDisplay(p.midlet).callSerially(() -> {
			try {
				p.set("random", new Random(seed));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			c.keyPressed(code);
			c.keyReleased(code);
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** One turn from state 2: the key, then wait until the board takes keys again (or the stage ends). */
	private void turn(long seed, int code) throws Exception {
		key(seed, code);
		p.until(() -> p.num("nextState") == 22 || p.num("nextState") == 2 && p.open(), 15000);
	}

	/** Opens the item box and moves right to slot k. */
	private void box(int k) throws Exception {
		key(0, '0');
		p.waitFor("nextState", 36, 3000);
		for (int i = 0; i < k; i++) {
			key(0, -4);
		}
		assertEquals(k, p.num("selectedItem"));
	}

	/** Uses item k, which spends one of its charges. */
	private void item(int k) throws Exception {
		int charges = p.bytes("ammoStock")[k];
		box(k);
		turn(k, -5);
		assertEquals(charges - 1, p.bytes("ammoStock")[k]);
	}

	/** Item k is refused with a message (37); -5 goes back to the box, -7 closes it. */
	private void refused(int k) throws Exception {
		box(k);
		key(0, -5);
		p.waitFor("nextState", 37, 3000);
		key(0, -5);
		p.waitFor("nextState", 36, 3000);
		key(0, -7);
		ready();
	}

	/** Setup: moves piece i to a cell, keeping the board's occupied marks. */
	private void place(int i, int cell) throws Exception {
		byte[] board = board(), cells = p.bytes("pieceCell");
		board[cells[i]] -= 40;
		cells[i] = (byte) cell;
		board[cell] += 40;
	}

	private byte[] board() throws Exception {
		return p.bytes("board");
	}

	private int alive() throws Exception {
		int n = 0;
		for (int i = 0; i < p.num("pieceCount"); i++) {
			n += p.bytes("pieceState")[i] < 6 ? 1 : 0;
		}
		return n;
	}

	/** New, the story skipped with -7, and the first board with fresh values; the record is untouched. */
	@Test
	public void newGameReachesFirstBoard() throws Exception {
		byte[] record = menu().record();
		p.press(-5).waitFor("phase", 7, 2000);
		p.until(() -> {
			if (p.num("phase") == 7 && p.num("dialogState") < 25) {
				p.press(-7);
			}
			return p.num("phase") == 2;
		}, 15000);
		ready();
		assertEquals(1, p.num("level"));
		assertEquals(2, p.num("lives"));
		assertEquals(0, p.num("score"));
		assertEquals(0, p.num("movesUsed"));
		assertEquals(60, p.num("cursorCell"));
		assertEquals(11, p.num("facing"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, p.bytes("ammoStock"));
		int pieces = 0;
		try (InputStream in = getClass().getResourceAsStream("/map/mon1.txt")) {
			for (String n : new String(in.readAllBytes()).trim().split("\\|")) {
				pieces += Integer.parseInt(n);
			}
		}
		assertEquals(pieces, p.num("pieceCount"));
		int marked = 0;
		for (byte b : board()) {
			marked += b >= 40 ? 1 : 0;
		}
		assertEquals(pieces, marked);
		assertArrayEquals(record, p.record());
	}

	/** '6' moves one cell right and every piece takes its step; a rock (>=40) blocks a move. */
	@Test
	public void move() throws Exception {
		board(2);
		byte[] cells = p.bytes("pieceCell").clone();
		turn(1, '6');
		assertEquals(1, p.num("movesUsed"));
		assertEquals(1, p.num("facing"));
		assertEquals(61, p.num("cursorCell"));
		for (int i = 0; i < p.num("pieceCount"); i++) {
			if (p.bytes("pieceState")[i] < 6) {
				assertEquals(cells[i] + p.bytes("pieceDir")[i], p.bytes("pieceCell")[i]);
			}
		}
		board()[62] = 51;
		key(2, '6');
		Thread.sleep(300);
		assertEquals(2, p.num("nextState"));
		assertEquals(61, p.num("cursorCell"));
		assertEquals(1, p.num("movesUsed"));
	}

	/** A chasing ship on the top row whose every step is a wreck stays where it is, and the turn ends. */
	@Test
	public void boxedInShipStays() throws Exception {
		board(2);
		p.bytes("pieceState")[0] = 1;
		place(0, 5);
		place(1, 0);
		place(2, 110);
		for (int c : new int[] { 4, 6, 15, 16, 17 }) {
			board()[c] = 53;
		}
		turn(1, '6');
		assertEquals(1, p.num("movesUsed"));
		assertEquals(5, p.bytes("pieceCell")[0]);
		assertEquals(0, p.bytes("pieceDir")[0]);
	}

	/** '5' aims (no target with holes either side), '5' again fires and sinks the piece at the ray's end. */
	@Test
	public void fire() throws Exception {
		board(2);
		board()[59] = 0;
		board()[61] = 0;
		p.call("computeCandidates");
		key(0, '5');
		Thread.sleep(300);
		assertEquals(9, p.num("nextState"));
		key(0, '5');
		ready();
		assertEquals(0, p.num("movesUsed"));
		board()[59] = 1;
		board()[61] = 1;
		p.call("computeCandidates");
		place(0, 62);
		key(0, '5');
		p.waitFor("nextState", 10, 3000);
		turn(1, '5');
		assertEquals(9, p.bytes("pieceState")[0]);
		assertEquals(53, board()[62]);
		assertEquals(50, p.num("score"));
		assertEquals(1, p.num("movesUsed"));
	}

	/** On stage 22 '*' turns the heading clockwise (11 to 10) without using a turn. */
	@Test
	public void turnHeading() throws Exception {
		board(22);
		p.press('*');
		ready();
		assertEquals(10, p.num("facing"));
		assertEquals(0, p.num("movesUsed"));
	}

	/**
	 * Items 5, 1, 4, 0, 2, 3 in turn, each spending a charge; the used-up message, and the one
	 * for a second box (slot 1) while the freeze lasts.
	 */
	@Test
	public void items() throws Exception {
		board(5);
		item(5);
		assertEquals(54, board()[60]);
		assertEquals(0, p.num("movesUsed"));
		refused(5);
		byte[] cells = p.bytes("pieceCell").clone();
		p.bytes("ammoStock")[1] = 2;
		item(1);
		assertEquals(2, p.num("freezeTurns"));
		refused(1);
		item(4);
		int cell = p.num("cursorCell");
		assertTrue(cell + "", cell >= 77 && cell <= 119);
		turn(0, '2');
		assertEquals(0, p.num("freezeTurns"));
		assertEquals(4, alive());
		assertArrayEquals(cells, p.bytes("pieceCell"));
		assertEquals(3, p.num("movesUsed"));
		item(0);
		assertEquals(2, alive());
		assertEquals(100, p.num("score"));
		cell = p.num("cursorCell");
		int i = p.bytes("pieceState")[2] < 6 ? 2 : 3;
		place(i, free(cell - 11, cell + 11, cell - 12, cell + 10));
		item(2);
		assertEquals(9, p.bytes("pieceState")[i]);
		assertEquals(150, p.num("score"));
		i = p.bytes("pieceState")[2] < 6 ? 2 : 3;
		place(i, free(cell - 33, cell - 22, cell + 22, cell + 33));
		item(3);
		assertEquals(9, p.bytes("pieceState")[i]);
		assertEquals(200 + 200, p.num("score")); // and the clear bonus for 6 turns
		assertEquals(22, p.num("nextState"));
	}

	/** The first of these cells that is on the board and free ground. */
	private int free(int... cells) throws Exception {
		for (int c : cells) {
			if (c >= 0 && c <= 120 && board()[c] > 0 && board()[c] < 40) {
				return c;
			}
		}
		throw new AssertionError("no free cell");
	}

	/** Turns until an item drops nearby, then walking onto it picks it up. */
	@Test
	public void pickUpDrop() throws Exception {
		board(2);
		byte[] ammo = null;
		int score = 0;
		for (int t = 0; !(Boolean) p.get("bonusActive"); t++) {
			assertTrue("no drop", t < 8);
			ammo = p.bytes("ammoStock").clone();
			score = p.num("score");
			turn(t, t % 2 == 0 ? '4' : '6');
		}
		int kind = p.num("itemKind"), target = p.num("targetCell");
		String keys = "123456789";
		while (p.num("cursorCell") != target) {
			int c = p.num("cursorCell"), dr = Integer.signum(target / 11 - c / 11), dc = Integer.signum(target % 11 - c % 11);
			turn(c, keys.charAt((dr + 1) * 3 + dc + 1));
		}
		assertTrue(!(Boolean) p.get("bonusShown"));
		if (kind < 6) {
			assertEquals(ammo[kind] + 1, p.bytes("ammoStock")[kind]);
		} else {
			assertEquals(score + 300, p.num("score"));
		}
	}

	/** '#' pauses, -6 (the small screen's resume key) does not resume, -7 does; nothing else changes. */
	@Test
	public void pause() throws Exception {
		board(2);
		byte[] cells = p.bytes("pieceCell").clone();
		p.press('#').waitFor("nextState", 21, 2000);
		p.press(-6);
		Thread.sleep(300);
		assertEquals(21, p.num("nextState"));
		p.press(-7);
		ready();
		assertEquals(0, p.num("movesUsed"));
		assertEquals(60, p.num("cursorCell"));
		assertArrayEquals(cells, p.bytes("pieceCell"));
	}
}
