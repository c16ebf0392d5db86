import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. A Canvas learns the screen's size only once it is shown, so startApp first
 * shows a blank full-screen canvas; its first paint creates BattleCanvas on a screen of at least
 * 240x320 and GameCanvas otherwise, once, and shows it.
 */
public class seven extends MIDlet {
	private Displayable canvas;

	protected void startApp() {
		if (canvas != null) {
			Display.getDisplay(this).setCurrent(canvas);
			return;
		}
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
				if (canvas == null) {
					showCanvas(getWidth() >= 240 && getHeight() >= 320);
				}
			}
		};
		probe.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(probe);
	}

	private void showCanvas(boolean fullScreen) {
		canvas = fullScreen ? (Displayable) new BattleCanvas(this) : new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
