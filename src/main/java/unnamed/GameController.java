package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Puts the game canvas on the phone's display.
 */
public class GameController {
	/**
	 * Only makes the core canvas the MIDlet's current screen; no field keeps either argument.
	 */
	public GameController(MIDlet midlet, GameCore core) {
		Display.getDisplay(midlet).setCurrent(core);
	}
}
