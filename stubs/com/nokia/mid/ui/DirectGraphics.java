// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves; only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Each manipulation is the MIDP 2.0 transform that does the same flip or turn (Nokia's turns are
 * counter-clockwise, Sprite's clockwise), so it can go to Graphics.drawRegion as it is.
 */
public interface DirectGraphics {
	/**
	 * Unlike Nokia's bit flags, these cannot be OR-combined.
	 */
	int FLIP_HORIZONTAL = Sprite.TRANS_MIRROR;
	int FLIP_VERTICAL = Sprite.TRANS_MIRROR_ROT180;
	int ROTATE_90 = Sprite.TRANS_ROT270;
	int ROTATE_180 = Sprite.TRANS_ROT180;
	int ROTATE_270 = Sprite.TRANS_ROT90;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
