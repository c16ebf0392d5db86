import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Play on a 176x220 screen (GameCanvas): new game, moves, cannon, heading, items, pick-up, pause. */
public class GameCanvasPlayTest {
	/** The move keys with the cell offset of their step: '1'..'9' in offset order, then the arrows. */
	private static final int[] DIRS = { -12, -11, -10, -1, 1, 10, 11, 12, -11, -1, 1, 11 };
	private static final int[] KEYS = { '1', '2', '3', '4', '6', '7', '8', '9', -1, -3, -4, -2 };
	private Phone p;

	/** Ends the game loop left running by a test, so the next start gets a new MIDlet. */
	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	/** Starts seven with a saved stage in memory, cuts the intro short and loads the stage by Load (menu row 0). */
	private Phone load(int stage) throws Exception {
		p = Phone.start(false);
		p.set("stage", (byte) stage);
		p.set("soundOn", (byte) 0);
		p.until(() -> {
			if (p.num("introStep") != 0) {
				p.set("introStep", (byte) 14);
			}
			return p.num("phase") == 1;
		}, 10000);
		assertEquals(0, p.num("menuIndex"));
		p.key(0, -5);
		if (stage % 10 == 1) {
			p.waitFor("nextState", 32, 15000).press(-7);
		}
		return p.ready(2, 15000);
	}

	/** Setup: the player on cell, piece i on pieces[i] (-1 leaves it; board cells keep their +40 marks); then one paint. */
	private void put(int cell, int... pieces) throws Exception {
		byte[] board = p.bytes("board");
		byte[] at = p.bytes("pieceCell");
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] < 0) {
				continue;
			}
			if (board[at[i]] / 10 == 4) {
				board[at[i]] -= 40;
			}
			at[i] = (byte) pieces[i];
			board[at[i]] += 40;
		}
		p.set("cursorCell", (byte) cell);
		p.set("snapCursor", true);
		p.set("keyReady", false);
		p.ready(2, 5000);
	}

	/** Presses a key that ends the turn and waits for the next one. */
	private void turn(int key) throws Exception {
		int moves = p.num("movesUsed");
		p.press(key);
		p.until(() -> p.num("movesUsed") == moves + 1, 10000);
		p.ready(2, 10000);
	}

	/** Opens the item box with '0', steps right to slot k and uses it. */
	private void item(int k) throws Exception {
		p.press('0').waitFor("nextState", 36, 5000);
		for (int i = 0; i < k; i++) {
			p.press(-4);
		}
		p.waitFor("selectedItem", k, 5000).press(-5);
	}

	private static int dist(int a, int b) {
		return Math.max(Math.abs(a / 11 - b / 11), Math.abs(a % 11 - b % 11));
	}

	/** The digits the HUD row (y 8) shows, read from the screen with each digit image painted its own colour. */
	private String hud() throws Exception {
		Image[] digits = new Image[10];
		for (int d = 0; d < 10; d++) {
			digits[d] = Image.createImage(3, 3);
			Graphics g = digits[d].getGraphics();
			g.setColor(0x123400 + d);
			g.fillRect(0, 0, 3, 3);
		}
		p.set("digitImages", digits);
		String shown = "";
		for (int tries = 0; tries < 50 && shown.length() != 11; tries++) {
			Thread.sleep(60);
			BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay()
					.getDisplayImage()).getImage();
			StringBuilder s = new StringBuilder();
			int last = -1;
			for (int x = 0; x < 176; x++) {
				int d = (screen.getRGB(x, 8) & 0xffffff) - 0x123400;
				d = d >= 0 && d < 10 ? d : -1;
				if (d >= 0 && d != last) {
					s.append(d);
				}
				last = d;
			}
			shown = s.toString();
		}
		return shown;
	}

	/** New on a fresh start, story skipped with -7, star map, loading tip, stage 1 board. */
	@Test
	public void newGame() throws Exception {
		p = Phone.start(false);
		p.toMenu().key(0, -5);
		p.waitFor("phase", 7, 5000).waitFor("dialogState", 2, 5000);
		for (int page : new int[] { 5, 16, 25 }) {
			p.key(0, -7).waitFor("dialogState", page, 5000);
		}
		p.waitFor("dialogState", 26, 5000);
		p.waitFor("phase", 2, 15000);
		p.until(() -> p.num("introStep") >= 2, 5000);
		String tip = (String) p.get("textLine1");
		assertTrue(tip, Arrays.asList((String[]) p.get("textLines")).subList(0, 7).contains(tip));
		p.waitFor("nextState", 32, 10000).press(-7);
		p.ready(2, 5000);
		assertEquals(1, p.num("stage"));
		assertEquals(2, p.num("lives"));
		assertEquals(0, p.num("score"));
		assertEquals(0, p.num("movesUsed"));
		assertEquals(60, p.num("cursorCell"));
		assertEquals(11, p.num("facing"));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1 }, p.bytes("ammo"));
		assertEquals(2, p.num("pieceCount"));
		assertEquals("01000000002", hud());
	}

	/** Each move key (8 directions, digits and arrows) steps the player by its offset and uses a turn; then every piece steps toward the player. */
	@Test
	public void moveEightWays() throws Exception {
		load(2);
		for (int k = 0; k < KEYS.length; k++) {
			put(60, 0, 10, 110);
			byte[] before = p.bytes("pieceCell").clone();
			turn(KEYS[k]);
			assertEquals(60 + DIRS[k], p.num("cursorCell"));
			assertEquals(DIRS[k], p.num("facing"));
			assertEquals(k + 1, p.num("movesUsed"));
			byte[] after = p.bytes("pieceCell");
			for (int i = 0; i < 3; i++) {
				assertEquals(dist(before[i], 60 + DIRS[k]) - 1, dist(after[i], 60 + DIRS[k]));
				assertEquals(before[i] + p.bytes("pieceDir")[i], after[i]);
			}
		}
	}

	/** A chasing piece on the top row whose every step is a wreck stays where it is, and the turn ends. */
	@Test
	public void boxedInPieceStays() throws Exception {
		load(2);
		p.bytes("pieceState")[0] = 1;
		put(60, 5, 0, 110);
		for (int c : new int[] { 4, 6, 15, 16, 17 }) {
			p.bytes("board")[c] = 53;
		}
		turn('6');
		assertEquals(5, p.bytes("pieceCell")[0]);
		assertEquals(0, p.bytes("pieceDir")[0]);
	}

	/** Fire shows the targets on both sides (heading down), then destroys the nearest pieces: +50+10*type each, one turn. */
	@Test
	public void fire() throws Exception {
		load(3);
		p.set("bonusActive", true); // as after a drop: no item falls this stage
		put(60, 58, 110, 62);
		assertEquals(1, p.bytes("pieceState")[2]);
		p.press('5').waitFor("nextState", 10, 5000);
		assertEquals(3, p.num("shotLinesHit"));
		turn('5');
		byte[] state = p.bytes("pieceState");
		assertEquals(9, state[0]);
		assertEquals(9, state[2]);
		assertEquals(0, state[1]);
		assertEquals(53, p.bytes("board")[58]);
		assertEquals(53, p.bytes("board")[62]);
		assertEquals(50 + 60, p.num("score"));
	}

	/** On stage 21, '*' turns the heading clockwise through all 8 directions and re-aims; no turn is used. */
	@Test
	public void turnHeading() throws Exception {
		load(21);
		int[] order = { 10, -1, -12, -11, -10, 1, 12, 11 };
		byte[] pieces = p.bytes("pieceCell").clone();
		for (int dir : order) {
			p.press('*').waitFor("facing", dir, 5000);
			p.ready(2, 5000);
		}
		p.press('*').waitFor("facing", 10, 5000);
		p.ready(2, 5000);
		assertEquals(60 - 12, ((byte[][]) p.get("shotCells"))[0][0]);
		assertEquals(0, p.num("movesUsed"));
		assertArrayEquals(pieces, p.bytes("pieceCell"));
	}

	/** Items 5, 0, 2, 1, 4, 3 each do their effect and are used up; the used-up slot then shows "都用光了啊". */
	@Test
	public void items() throws Exception {
		load(5);
		p.set("bonusActive", true); // as after a drop: no item falls this stage
		// Pieces not in play wait in far corners, out of reach of the player for one turn.
		put(60, 0, 10, 110, 120);
		item(5); // stone on the player's cell, no turn
		p.ready(2, 5000);
		assertEquals(54, p.bytes("board")[60]);
		assertEquals(0, p.num("movesUsed"));
		p.press('0').waitFor("nextState", 36, 5000);
		p.press(-3, -5).waitFor("nextState", 37, 5000); // slot 5 again: used up
		p.press(-5).waitFor("nextState", 36, 5000);
		p.press(-7);
		p.ready(2, 5000);
		assertEquals(0, p.num("movesUsed"));

		put(60, 61, 10, 110, 120);
		item(0); // the adjacent piece and the next one in play
		p.ready(2, 5000);
		assertArrayEquals(new byte[] { 9, 9, 1, 1 }, Arrays.copyOf(p.bytes("pieceState"), 4));
		assertEquals(100, p.num("score"));
		assertEquals(1, p.num("movesUsed"));

		put(60, -1, -1, 59, 120);
		item(2); // the 8 neighbours
		p.ready(2, 5000);
		assertEquals(9, p.bytes("pieceState")[2]);
		assertEquals(53, p.bytes("board")[59]);
		assertEquals(150, p.num("score"));

		put(60, -1, -1, -1, 120);
		item(1); // freeze: the piece skips this turn and the next two
		p.ready(2, 5000);
		assertEquals(2, p.num("freezeTurns"));
		assertEquals(21, p.bytes("pieceState")[3]);
		turn('8');
		turn('8');
		assertEquals(0, p.num("freezeTurns"));
		assertEquals(1, p.bytes("pieceState")[3]);
		assertEquals(120, p.bytes("pieceCell")[3]);
		assertEquals(5, p.num("movesUsed"));

		put(82, -1, -1, -1, 120);
		item(4); // teleport to the other half
		p.ready(2, 5000);
		int cell = p.num("cursorCell");
		assertTrue(cell + "", cell >= 1 && cell <= 43);
		assertEquals(6, p.num("movesUsed"));

		put(93, -1, -1, -1, 88);
		item(3); // row and column: the last piece, so the stage is won
		p.waitFor("nextState", 22, 5000);
		assertEquals(9, p.bytes("pieceState")[3]);
		assertEquals(53, p.bytes("board")[88]);
		assertEquals(4 * 50 + 200, p.num("score")); // 4 hits and the bonus for 6 turns
		assertArrayEquals(new byte[6], p.bytes("ammo"));
	}

	/** An item dropped after a turn is picked up by stepping on it: its count +1, or +300 for the score item. */
	@Test
	public void pickUpItem() throws Exception {
		load(2);
		for (int t = 0; !(Boolean) p.get("bonusActive"); t++) {
			assertTrue("no item dropped", t < 30);
			put(60 + t % 2, 0, 10, 110);
			turn(t % 2 == 0 ? '6' : '4');
		}
		int kind = p.num("itemKind");
		int target = p.num("targetCell");
		byte[] ammo = p.bytes("ammo").clone();
		int score = p.num("score");
		while ((Boolean) p.get("bonusShown")) {
			int at = p.num("cursorCell");
			put(at, 0, 10, 110);
			int d = Integer.signum(target / 11 - at / 11) * 11 + Integer.signum(target % 11 - at % 11);
			turn(KEYS[Arrays.binarySearch(DIRS, 0, 8, d)]);
		}
		assertEquals(target, p.num("cursorCell"));
		if (kind < 6) {
			ammo[kind]++;
		} else {
			score += 300;
		}
		assertArrayEquals(ammo, p.bytes("ammo"));
		assertEquals(score, p.num("score"));
	}

	/** Keys the rules refuse use no turn: a move onto a stone or piece (40 and up) or off the board, '*' before stage 21,
	 * and fire with no line to shoot along ("舰炮射击 不可能", which FIRE dismisses); a legal move then still counts. */
	@Test
	public void refusedKeysUseNoTurn() throws Exception {
		load(2);
		put(60, 71, 0, 10);
		byte[] board = p.bytes("board");
		board[59] = 54;
		board[61] = 54;
		p.call("computeReachable");
		p.press('4', '6', '8', -3, -4, -2, '*');
		assertEquals(60, p.num("cursorCell"));
		assertEquals(11, p.num("facing"));
		assertEquals(2, p.num("nextState"));
		p.press('5').waitFor("nextState", 9, 5000);
		Thread.sleep(200);
		assertEquals(9, p.num("nextState"));
		assertEquals(0, p.num("shotLinesHit"));
		p.press('5');
		p.ready(2, 5000);
		for (int[] edge : new int[][] { { 5, '1', '2', '3' }, { 43, '3', '6', '9' }, { 44, '1', '4', '7' }, { 115, '7', '8', '9' } }) {
			put(edge[0], 110, 0, 10);
			p.press(edge[1], edge[2], edge[3]);
			assertEquals(edge[0], p.num("cursorCell"));
		}
		assertEquals(0, p.num("movesUsed"));
		turn('2');
		assertEquals(115 - 11, p.num("cursorCell"));
	}

	/** Left soft key or '#' pauses ("暂 停"), other keys are ignored, either key resumes; nothing moves. */
	@Test
	public void pauseInGame() throws Exception {
		load(2);
		byte[] pieces = p.bytes("pieceCell").clone();
		p.press(-6).waitFor("nextState", 21, 5000);
		p.press('6', -5);
		assertEquals(21, p.num("nextState"));
		p.press('#');
		p.ready(2, 5000);
		p.press('#').waitFor("nextState", 21, 5000);
		p.press(-6);
		p.ready(2, 5000);
		assertEquals(60, p.num("cursorCell"));
		assertEquals(0, p.num("movesUsed"));
		assertEquals(0, p.num("score"));
		assertArrayEquals(pieces, p.bytes("pieceCell"));
	}
}
