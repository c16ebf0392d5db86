import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's entries on a 240x320 screen (BattleCanvas). */
public class BattleCanvasMenuTest {
	private Phone p;

	/** Ends the game loop and the MIDlet left running by a test, so the next start finds its own. */
	@After
	public void stop() throws Exception {
		if (p != null) {
			p.stop();
		}
	}

	private Phone menu() throws Exception {
		return menu("memory");
	}

	private Phone menu(String rms) throws Exception {
		return p = Phone.start(true, rms).toMenu();
	}

	/**
	 * Presses each key once the canvas takes keys (menu, help and story keys need keyReady, which
	 * paint sets), and in the menu and help only after two whole paints.
	 */
	private Phone keys(int... keys) throws Exception {
		for (int k : keys) {
			int mode = p.num("phase");
			p.key(mode == 1 || mode == 3 ? 2 : mode == 7 ? 0 : -1, k);
		}
		return p;
	}

	/** A saved later level is offered by Load after a restart and loads lives, score and items. */
	@Test
	public void loadAfterRestart() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("bc").toString());
		menu("file");
		p.set("level", (byte) 3);
		p.set("lives", (byte) 5);
		p.set("score", 1230);
		p.set("ammoStock", new byte[] { 2, 0, 3, 1, 4, 9 });
		p.call("loadOrSaveRecord", false);
		p.stop();
		menu("file");
		assertEquals(0, p.num("menuIndex"));
		keys(-5).waitFor("phase", 2, 2000).waitFor("nextState", 2, 10000);
		assertEquals(3, p.num("level"));
		assertEquals(5, p.num("lives"));
		assertEquals(1230, p.num("score"));
		assertArrayEquals(new byte[] { 2, 0, 3, 1, 4, 9 }, p.bytes("ammoStock"));
	}

	/** New over a save asks first with No highlighted; No keeps it, Yes plays the story into level 1. */
	@Test
	public void newGameOverSave() throws Exception {
		menu().set("level", (byte) 5);
		p.call("loadOrSaveRecord", false);
		keys(-5).waitFor("phase", 7, 2000).waitFor("dialogState", 0, 2000);
		assertEquals(1, p.num("menuCursor"));
		keys(-5).waitFor("phase", 1, 2000);
		assertEquals(5, p.num("level"));
		keys(-5).waitFor("dialogState", 0, 2000);
		keys(-3).waitFor("menuCursor", 0, 2000);
		keys(-5).waitFor("dialogState", 2, 2000);
		assertEquals(5, p.num("level"));
		keys(-7).waitFor("dialogState", 5, 2000);
		keys(-7).waitFor("dialogState", 16, 2000);
		keys(-7).waitFor("dialogState", 26, 3000);
		p.waitFor("phase", 2, 8000).waitFor("nextState", 32, 8000);
		assertEquals(1, p.num("level"));
		assertEquals(0, p.num("score"));
		assertEquals(2, p.num("lives"));
		assertEquals(5, p.record()[6]);
	}

	/** Config switches the sound off and saves it; switching it on again starts track 5. */
	@Test
	public void soundSetting() throws Exception {
		menu();
		keys(-2, -2, -5).waitFor("phase", 4, 2000);
		p.press(-4).press(-5).waitFor("phase", 1, 2000);
		assertEquals(0, p.num("soundOn"));
		assertEquals(0, p.record()[20]);
		keys(-5).waitFor("phase", 4, 2000).press(-4);
		assertEquals(1, p.num("soundOn"));
		p.waitFor("pendingSound", 99, 2000);
		assertTrue(((Player[]) p.get("musicPlayers"))[5].getState() >= Player.PREFETCHED);
	}

	/** Help opens the chooser; the manual has nine pages that wrap; -7 goes back twice. */
	@Test
	public void helpPages() throws Exception {
		menu();
		keys(-2, -5).waitFor("phase", 3, 2000);
		assertEquals(0, p.num("helpMode"));
		keys(-5).waitFor("helpMode", 1, 2000);
		for (int page = 1; page <= 9; page++) {
			p.until(() -> !(Boolean) p.get("needsRedraw"), 5000);
			keys(-4);
			assertEquals(page % 9, p.num("menuCursor"));
		}
		p.until(() -> !(Boolean) p.get("needsRedraw"), 5000);
		keys(-7).waitFor("helpMode", 0, 2000);
		keys(-7).waitFor("phase", 1, 2000);
	}

	/** The tutorial from the chooser to its end, which returns to the chooser. */
	@Test
	public void tutorial() throws Exception {
		menu();
		keys(-2, -5).waitFor("phase", 3, 2000);
		keys(-2, -5).waitFor("helpMode", 2, 2000);
		keys(-5, -5, -5).waitFor("menuCursor", 3, 2000);
		assertEquals(38, p.num("cursorCell"));
		int[] cells = { 39, 40, 39 };
		int[] moves = { 54, 54, 52 };
		for (int i = 0; i < 3; i++) {
			keys(moves[i]).waitFor("cursorCell", cells[i], 2000);
		}
		p.waitFor("menuCursor", 4, 2000);
		keys(-5, -5, -5).waitFor("menuCursor", 7, 2000);
		keys(42, 42, 42).waitFor("menuCursor", 11, 2000);
		keys(-5, -5, -5, -5, -5).waitFor("menuCursor", 17, 5000);
		keys(-5, -5, -5, -5).waitFor("menuCursor", 21, 2000);
		assertEquals(7, p.num("cursorCell"));
		keys(54, 54, 54).waitFor("menuCursor", 24, 5000);
		assertTrue(p.num("cursorCell") >= 77);
		keys(-5, -5).waitFor("animStep", 7, 5000);
		keys(52, 52).waitFor("animStep", 9, 3000);
		assertEquals(69, p.num("cursorCell"));
		keys(-5, -5).waitFor("menuCursor", 28, 2000);
		keys(-5).waitFor("helpMode", 0, 2000);
		assertEquals(0, p.num("menuCursor"));
		assertEquals(3, p.num("phase"));
	}

	/** About opens and any of the keys returns to the menu. */
	@Test
	public void about() throws Exception {
		menu();
		keys(-2, -2, -2, -5).waitFor("phase", 6, 2000);
		p.press(-5).waitFor("phase", 1, 2000);
	}

	/** Exit ends the loop and the MIDlet and saves nothing (the level reached stays unsaved). */
	@Test
	public void exit() throws Exception {
		menu();
		keys(-1, -1);
		assertEquals(5, p.num("menuIndex"));
		p.set("level", (byte) 7);
		keys(-5);
		Thread loop = (Thread) p.get("gameThread");
		loop.join(3000);
		assertFalse(loop.isAlive());
		p.until(() -> MIDletBridge.getCurrentMIDlet() != p.midlet, 3000);
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, (byte) 0xD0, 1, 1, 1, 1 },
				p.record());
	}

	/** A system pause shows the pause screen; only -7 resumes, and the menu works again. */
	@Test
	public void systemPause() throws Exception {
		menu().call("hideNotify");
		p.press(-5);
		assertTrue((Boolean) p.get("pauseScreen"));
		assertEquals(1, p.num("phase"));
		p.press(-7);
		p.until(() -> !(Boolean) p.get("pauseScreen"), 5000);
		keys(-2).waitFor("menuIndex", 2, 2000);
	}
}
