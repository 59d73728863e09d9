// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves; only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A canvas that takes the whole screen (240x320 on the game's device). */
public abstract class FullCanvas extends Canvas {
	/**
	 * Unlike Nokia's FullCanvas, addCommand here does not throw.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
