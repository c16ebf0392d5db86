/*
 * Loads every story, help and talk text, all fifty boards with their piece counts, and eleven
 * music tracks through the game's own loader methods, then checks the file shapes and board rules
 * the screens depend on. Texts are checked first: their line ends, the number of lines present,
 * and the minimum lengths of a few help lines. Each board is then checked for a free start cell,
 * enough spawn cells, a piece limit, nearby free ground and, on escape stages, a route to the
 * exit. Piece types are tracked across all boards, and the MIDI tracks are parsed last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

/** Reads every data file through GameCanvas's own loaders and checks what the screens and rules need. */
public class DataFilesTest {
	/** Each text and the number of lines its screens read. */
	private static final String TEXTS = "newgame 18 apply1 8 apply2 13 apply3 17 tip 21 tutor1 7 tutor2 9 tutor3 17"
			+ " tutor4 9 help0 6 help1 6 help2 6 help3 6 help4 5 help5 6 help7 6 help6 7 gameover 3 ending 8 clear4 6"
			+ " clear7 6 clear10 6 clear13 6 clear14 6 cleard 6 event4 4 event6 4 event7 4 event14 4 event17 4 event24 4"
			+ " event26 4 event27 4 event34 4 event37 4 escape1 4 escape2 4 talkenm1 14 talkenm11 10 talkenm21 12"
			+ " talkenm31 8 talkenm41 10 talkenm46 12 talkingceo11 20 talkingceo21 18 talkingceo31 16 talkingceo41 20"
			+ " talkingceo51_1 10 talkingceo51_2 8 talkingceo51_3 18";
	/** Help lines whose first characters drawHelpScreen cuts off with substring: file, line, length. */
	private static final String CUTS = "help4 1 4 help4 3 3 help5 1 4 help5 3 3 help5 5 5 help7 1 3 help7 3 3";

	@Test
	public void everyTextBoardAndTrackIsReadableByTheGame() throws Exception {
		Phone p = Phone.start(false);
		String[] t = TEXTS.split(" ");
		for (int i = 0; i < t.length; i += 2) {
			String raw = (String) p.call("readResourceText", "/data/" + t[i]);
			// Once every CR LF pair is removed, no bare LF may remain; for example "a\r\nb\n"
			// fails on its final \n.
			assertFalse(t[i] + " has a line end without CR", raw.replace("\r\n", "").contains("\n"));
			p.call("loadDataFile", t[i]);
			String[] lines = (String[]) p.get("textLines");
			// Only the first count of lines must be present; a file may hold more lines than this.
			for (int k = 0; k < Integer.parseInt(t[i + 1]); k++) {
				assertNotNull(t[i] + " line " + k, lines[k]);
			}
			if (t[i].equals("newgame")) {
				assertEquals("newgame pages 3 and 4 show lines below this count", 18, p.num("lineCount"));
			}
		}
		String[] c = CUTS.split(" ");
		for (int i = 0; i < c.length; i += 3) {
			p.call("loadDataFile", c[i]);
			String line = ((String[]) p.get("textLines"))[Integer.parseInt(c[i + 1])];
			assertTrue(c[i] + " line " + c[i + 1], line.length() >= Integer.parseInt(c[i + 2]));
		}
		boolean[] typeSeen = new boolean[7];
		for (int n = 1; n <= 50; n++) {
			String raw = (String) p.call("readResourceString", "/map/" + n);
			// The number of '|' is found from the length lost when they are removed; a board needs
			// 121 of them, one for each cell of the 11x11 grid.
			assertEquals("values in board " + n, 121, raw.length() - raw.replace("|", "").length());
			byte[] b = (byte[]) p.call("loadMap", 0, "" + n);
			raw = (String) p.call("readResourceString", "/map/mon" + n);
			// Seven counts, one for each piece type 0 to 6, which is why typeSeen has seven slots.
			assertEquals("counts in mon" + n, 7, raw.length() - raw.replace("|", "").length());
			byte[] m = (byte[]) p.call("loadMap", 1, "mon" + n);
			int spawn = 0, spawn6 = 0;
			// Cells 0 to 119 are scanned. Values 4 to 39 are spawn cells for types 0 to 5, and
			// value 3 cells are spawn cells for type 6.
			for (int k = 0; k < 120; k++) {
				spawn += b[k] >= 4 && b[k] < 40 ? 1 : 0;
				spawn6 += b[k] == 3 ? 1 : 0;
			}
			String s = "board " + n + ": ";
			assertTrue(s + "start cell 60 is free floor", b[60] >= 1 && b[60] <= 3);
			assertTrue(s + "no spawn on a corner", b[0] < 4 && b[10] < 4 && b[110] < 4);
			assertTrue(s + "spawn cells for the pieces", spawn >= m[0] + m[1] + m[2] + m[3] + m[4] + m[5] && spawn6 >= m[6]);
			// The second sum leaves out types 3 and 6, so every stage needs at least one piece of
			// another type.
			assertTrue("mon" + n + ": at most 10 pieces, some counted", m[0] + m[1] + m[2] + m[3] + m[4] + m[5] + m[6] <= 10
					&& m[0] + m[1] + m[2] + m[4] + m[5] > 0);
			for (int k = 0; k < 7; k++) {
				typeSeen[k] |= m[k] > 0;
			}
			for (int cell = 0; cell <= 120; cell++) {
				// pickTargetCell loops until it finds a 1..3 cell within 12 indices of the player.
				boolean free = false;
				// The window is clamped to 1..119; for example cell 0 checks 1..12 and cell 120
				// checks 108..119.
				for (int k = Math.max(1, cell - 12); k <= Math.min(119, cell + 12); k++) {
					free |= b[k] >= 1 && b[k] <= 3;
				}
				assertTrue(s + "a free 1..3 cell near cell " + cell, free);
			}
			if (n == 17 || n == 27 || n == 37) {
				// The exit, cell 120, must be reachable from cell 60 over cells below 40.
				boolean[] seen = new boolean[121];
				int[] queue = new int[121];
				int head = 0, tail = 0;
				queue[tail++] = 60;
				seen[60] = true;
				while (head < tail) {
					int from = queue[head++];
					// Breadth-first search over the eight neighbours. The row and column bounds
					// stop a step from column 10 from wrapping onto the next row: from cell 10,
					// dc=+1 gives column 11, which is rejected.
					for (int dr = -1; dr <= 1; dr++) {
						for (int dc = -1; dc <= 1; dc++) {
							int r = from / 11 + dr, col = from % 11 + dc, to = r * 11 + col;
							if (r >= 0 && r < 11 && col >= 0 && col < 11 && !seen[to] && b[to] < 40) {
								seen[to] = true;
								queue[tail++] = to;
							}
						}
					}
				}
				assertTrue(s + "exit reachable", seen[120]);
			}
			if (n == 1) {
				assertTrue("stage 1 is easy: at most 2 pieces, all of type 0",
						m[0] > 0 && m[0] <= 2 && m[1] + m[2] + m[3] + m[4] + m[5] + m[6] == 0);
			}
		}
		for (int k = 0; k < 7; k++) {
			assertTrue("piece type " + k + " appears on some stage", typeSeen[k]);
		}
		for (int i = 0; i <= 10; i++) {
			// getSequence throws on a file it cannot parse, so any unreadable track from 0 to 10
			// fails the test.
			assertNotNull("/sound/" + i + ".mid", MidiSystem.getSequence(
					new BufferedInputStream(getClass().getResourceAsStream("/sound/" + i + ".mid"))));
		}
	}
}
