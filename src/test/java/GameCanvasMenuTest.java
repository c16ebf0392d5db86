import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's entries on a 176x220 screen (GameCanvas). */
public class GameCanvasMenuTest {
	private Phone p;

	/** Ends the game loop left running by a test, so the next start gets a new MIDlet. */
	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	private Phone menu(String rms) throws Exception {
		return p = Phone.start(false, rms).toMenu();
	}

	/**
	 * Presses each key once the canvas takes keys again (menu, help and story keys need keyReady, which
	 * each paint sets); in help and the tutorial only after two whole paints.
	 */
	private void key(int... keys) throws Exception {
		for (int k : keys) {
			int phase = p.num("phase");
			p.key(phase == 3 ? 2 : phase == 1 || phase == 7 ? 0 : -1, k);
		}
	}

	/** Waits until the tutorial (help helpMode 2) reaches the given step. */
	private void step(int s) throws Exception {
		p.waitFor("menuCursor", s, 5000);
	}

	/** Plays tutorial moves, each key waiting for the slide that takes the ship to its cell. */
	private void moves(int[] keys, int[] cells) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			p.waitFor("cursorCell", cells[i], 3000);
		}
	}

	/** A saved later stage is offered by Load after a restart and loads lives, score and items. */
	@Test
	public void loadAfterRestart() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("gc").toString());
		menu("file");
		p.set("stage", (byte) 3);
		p.set("lives", (byte) 5);
		p.set("score", 1230);
		p.set("ammo", new byte[] { 2, 0, 3, 1, 4, 9 });
		p.call("loadOrSaveRecord", false);
		p.stop();
		menu("file");
		assertEquals(0, p.num("menuIndex"));
		key(-5);
		p.waitFor("phase", 2, 2000).waitFor("nextState", 2, 8000);
		assertEquals(3, p.num("stage"));
		assertEquals(5, p.num("lives"));
		assertEquals(1230, p.num("score"));
		assertArrayEquals(new byte[] { 2, 0, 3, 1, 4, 9 }, p.bytes("ammo"));
		assertEquals(3, p.record()[6]);
	}

	/** New over a save asks first with No highlighted; No keeps the game, Yes starts the story. */
	@Test
	public void newGameOverSave() throws Exception {
		menu("memory").set("stage", (byte) 5);
		key(-5);
		p.waitFor("phase", 7, 2000).waitFor("dialogState", 0, 2000);
		p.until(p::open, 2000);
		assertEquals(1, p.num("menuCursor"));
		assertNotNull(p.get("sharedImage3"));
		assertNotNull(p.get("sharedImage4"));
		key(-5);
		p.waitFor("phase", 1, 2000);
		assertEquals(5, p.num("stage"));
		key(-5);
		p.waitFor("phase", 7, 2000);
		key(-3);
		p.waitFor("menuCursor", 0, 2000);
		key(-5);
		p.waitFor("dialogState", 2, 3000);
		assertNotNull(((String[]) p.get("textLines"))[0]);
		assertEquals(5, p.num("stage"));
	}

	/**
	 * Config shows the sound on; the arrows switch it off and on (on queues track 5, which must
	 * not stop the game on a machine without MIDI) and off again; leaving saves it in byte 20.
	 */
	@Test
	public void soundSetting() throws Exception {
		menu("memory");
		key(-2, -2, -5);
		p.waitFor("phase", 4, 2000);
		assertEquals(1, p.num("soundOn"));
		key(-4);
		p.waitFor("soundOn", 0, 1000);
		key(-4);
		p.waitFor("soundOn", 1, 1000).waitFor("pendingSound", 99, 2000);
		assertNotNull(p.get("musicPlayer"));
		key(-4, -5);
		p.waitFor("phase", 1, 2000);
		assertEquals(0, p.num("soundOn"));
		assertEquals(0, p.record()[20]);
		key(-2);
		p.waitFor("menuIndex", 4, 1000);
		assertTrue(((Thread) p.get("theGame")).isAlive());
	}

	/** The manual shows pages 0-9 with right (wrapping) and left; back leads to the chooser and the menu. */
	@Test
	public void helpPages() throws Exception {
		menu("memory");
		key(-2, -5);
		p.waitFor("phase", 3, 2000);
		key(-5);
		p.waitFor("helpMode", 1, 2000);
		for (int page = 1; page <= 10; page++) {
			key(-4);
			p.waitFor("menuCursor", page % 10, 2000);
			p.until(() -> !(Boolean) p.get("needsRedraw"), 2000);
		}
		key(-3);
		p.waitFor("menuCursor", 9, 2000);
		key(-7);
		p.waitFor("helpMode", 0, 2000);
		key(-7);
		p.waitFor("phase", 1, 2000);
	}

	/** The tutorial runs all its steps on map 10 and ends at the chooser; back leaves it at a prompt. */
	@Test
	public void tutorial() throws Exception {
		menu("memory");
		key(-2, -5);
		p.waitFor("phase", 3, 2000);
		key(-2, -5);
		p.waitFor("helpMode", 2, 2000);
		key(-5, -5, -5);
		step(3);
		assertEquals(51, p.bytes("board")[37]);
		assertEquals(38, p.num("cursorCell"));
		key(-3);
		Thread.sleep(100);
		assertEquals(38, p.num("cursorCell"));
		assertEquals(0, p.num("movesUsed"));
		moves(new int[] { -4, -3, -2 }, new int[] { 39, 38, 49 });
		step(4);
		key(-5, -5, -5);
		step(7);
		key(42, 42, 42);
		step(11);
		key(-5, -5, -5, -5, -5);
		step(17);
		key(-5, -5, -5, -5);
		step(21);
		assertEquals(7, p.num("cursorCell"));
		moves(new int[] { -4, -4, -4 }, new int[] { 8, 9, 10 });
		step(24);
		key(-5, -5);
		step(26);
		p.waitFor("animStep", 7, 3000);
		moves(new int[] { -3, -3 }, new int[] { 70, 69 });
		p.waitFor("animStep", 9, 3000);
		key(-5, -5);
		step(28);
		key(-5);
		p.waitFor("menuCursor", 0, 2000);
		assertEquals(0, p.num("helpMode"));
		key(-2, -5);
		p.waitFor("helpMode", 2, 2000);
		key(-5);
		step(1);
		key(-7);
		p.waitFor("helpMode", 0, 2000);
		assertEquals(3, p.num("phase"));
	}

	/** About shows about.png; a key returns to the menu. */
	@Test
	public void about() throws Exception {
		menu("memory");
		key(-2, -2, -2, -5);
		p.waitFor("phase", 6, 2000);
		p.until(() -> !(Boolean) p.get("needsRedraw"), 2000);
		assertNotNull(p.get("aboutImage"));
		key(-6);
		p.waitFor("phase", 1, 2000);
	}

	/** Exit ends the loop and the MIDlet and leaves the record untouched. */
	@Test
	public void exit() throws Exception {
		menu("memory");
		key(-1, -1);
		p.waitFor("menuIndex", 5, 1000);
		byte[] before = p.record();
		key(-5);
		p.until(() -> MIDletBridge.getCurrentMIDlet() != p.midlet, 3000);
		assertTrue((Boolean) p.get("exitFlag"));
		Thread loop = (Thread) p.get("theGame");
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertArrayEquals(before, p.record());
	}

	/** Hiding the canvas in a game shows the pause screen and stops music; -6 resumes the turn. */
	@Test
	public void systemPause() throws Exception {
		menu("memory").set("stage", (byte) 2);
		key(-1, -5);
		p.waitFor("nextState", 2, 8000);
		int cell = p.num("cursorCell");
		assertNotNull(p.get("musicPlayer"));
		p.call("hideNotify");
		assertTrue((Boolean) p.get("pauseScreen"));
		assertNull(p.get("musicPlayer"));
		key(-5);
		assertTrue((Boolean) p.get("pauseScreen"));
		key(-6);
		p.until(() -> !(Boolean) p.get("pauseScreen"), 1000);
		assertEquals(2, p.num("nextState"));
		assertEquals(cell, p.num("cursorCell"));
		assertEquals(0, p.num("movesUsed"));
	}
}
