import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: runs the MIDlet seven headless in MicroEmulator and drives it as a phone does. */
class Phone {
	/** The MIDlet of the last start: a restart waits for a new one. */
	private static MIDlet last;

	final MIDlet midlet;
	final Canvas canvas;

	private Phone(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/** Starts seven on a 176x220 (small) or 240x320 screen and waits for its game canvas. */
	static Phone start(boolean big, String rms) throws Exception {
		final String[] args = big
				? new String[] { "--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320", "seven" }
				: new String[] { "--rms", rms, "--appclassloader", "system", "seven" };
		Thread t = new Thread(() -> Headless.main(args));
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Display.getDisplay called from this thread while the MIDlet starts can leave its
			// setCurrent without effect, so the test reads the display that the MIDlet made.
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			MIDletAccess access = m instanceof seven && m != last ? MIDletBridge.getMIDletAccess(m) : null;
			if (access != null && access.getDisplayAccess() != null) {
				Object c = access.getDisplayAccess().getCurrent();
				if (c instanceof GameCanvas || c instanceof BattleCanvas) {
					last = m;
					return new Phone(m, (Canvas) c);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("seven did not show its canvas");
	}

	static Phone start(boolean big) throws Exception {
		return start(big, "memory");
	}

	/** Ends the game loop (GameCanvas exitFlag, BattleCanvas stopped) and waits until its thread has ended the MIDlet. */
	void stop() throws Exception {
		boolean small = canvas instanceof GameCanvas;
		set(small ? "exitFlag" : "stopped", true);
		((Thread) get(small ? "theGame" : "gameThread")).join(5000);
		until(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
	}

	/** Waits until done holds, failing after ms milliseconds. */
	Phone until(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
		return this;
	}

	/** True once the canvas takes keys, which each paint allows: it sets keyReady. */
	boolean open() throws Exception {
		return (Boolean) get("keyReady");
	}

	/** Waits until the game is in the state and takes keys there. */
	Phone ready(int state, long ms) throws Exception {
		return until(() -> num("nextState") == state && open(), ms);
	}

	/**
	 * Presses each key once the canvas takes keys: paints -1 at once, 0 as soon as it does, 1 or more
	 * only after that many whole paints, as a player sees a page before pressing on.
	 */
	Phone key(int paints, int... keys) throws Exception {
		for (int k : keys) {
			for (int i = 0; i < paints; i++) {
				set("keyReady", false);
				until(this::open, 5000);
			}
			if (paints == 0) {
				until(this::open, 5000);
			}
			press(k);
		}
		return this;
	}

	/** A key press and release, queued as the device queues them. */
	Phone press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
			Thread.sleep(60);
		}
		return this;
	}

	int num(String field) throws Exception {
		return ((Number) get(field)).intValue();
	}

	Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	byte[] bytes(String name) throws Exception {
		return (byte[]) get(name);
	}

	void set(String name, Object value) throws Exception {
		field(name).set(canvas, value);
	}

	Object call(String name, Object... args) throws Exception {
		for (Method m : canvas.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private Field field(String name) throws Exception {
		Field f = canvas.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Waits until the field holds the value, failing after ms milliseconds. */
	Phone waitFor(String field, int value, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (num(field) != value) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(field + " is " + num(field) + ", not " + value);
			}
			Thread.sleep(10);
		}
		return this;
	}

	/** Skips the intro with keys until the main menu is up. */
	Phone toMenu() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (num("phase") != 1) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no main menu");
			}
			press(-5);
			Thread.sleep(200);
		}
		return this;
	}

	/** The records of the RMS store "seven". */
	byte[] record() throws Exception {
		// Left open: MicroEmulator hands the game the same store, and a close would close it for both.
		RecordStore rs = RecordStore.openRecordStore("seven", false);
		if (rs.getNumRecords() != 1) {
			throw new AssertionError(rs.getNumRecords() + " records");
		}
		return rs.getRecord(rs.getNextRecordID() - 1);
	}
}
