// Stand-in for Nokia's full-screen Canvas, which no registry serves and MicroEmulator lacks:
// a MIDP 2.0 Canvas that puts itself in full-screen mode. Only what BattleCanvas uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
