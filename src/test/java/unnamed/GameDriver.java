package unnamed;

import static org.junit.Assert.fail;

import com.fenroto.client.GameMidlet;
import org.microemu.MIDletBridge;

/**
 * Starts the game as the phone does (GameMidlet.startApp) and drives it with key presses while its
 * own thread runs the loop.
 */
public class GameDriver {
	/**
	 * The phone's negative key codes, the same ones KeyStateTest maps to key indices.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCore game;

	/** A condition the driver waits for. */
	abstract static class Until {
		abstract boolean met();
	}

	static GameCore start() {
		// As the emulator starts a MIDlet: it becomes the current one, whose canvas is painted
		// when the game repaints.
		GameMidlet midlet = new GameMidlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		game = GameMidlet.game;
		waitState(1);
		return game;
	}

	/** Starts the game and answers the sound prompt with "no", which opens the main menu. */
	static GameCore mainMenu() {
		start();
		press(RIGHT_SOFT);
		waitState(2);
		return game;
	}

	/** Main menu entry 0, then runs the opening scripts until the player has control of the map. */
	static GameCore newGame() {
		mainMenu();
		press(FIRE);
		playUntilControl();
		return game;
	}

	/** Answers dialogues, messages and picture pages until the script ends on the map. */
	static void playUntilControl() {
		// Done only when the map is shown (5) and the script has ended (2), not on either alone.
		while (GameCore.gameState != 5 || game.scriptState != 2) {
			waitFor(new Until() {
				boolean met() {
					int s = GameCore.gameState;
					return s == 6 || s == 7 || s == 8 || s == 5 && game.scriptState == 2;
				}
			});
			// Picture pages (7) are left with the right soft key; dialogues and messages are
			// confirmed with FIRE.
			if (GameCore.gameState == 7) {
				press(RIGHT_SOFT);
			} else if (GameCore.gameState != 5) {
				press(FIRE);
			}
		}
	}

	/** Walks up or down, then sideways, until the NPC is under the talk cursor, and talks to it. */
	static void talkTo(String name) {
		Enemy npc = game.findEntity(name);
		// Gives up after 100 steps and presses FIRE anyway.
		for (int i = 0; i < 100 && game.talkTarget != npc; i++) {
			int dx = npc.baseX - game.player.baseX, dy = npc.baseY - game.player.baseY;
			// More than 20 pixels off in y, the row is closed first, then x.
			hold(Math.abs(dy) > 20 ? (dy < 0 ? UP : DOWN) : dx < 0 ? LEFT : RIGHT, 100);
		}
		press(FIRE);
	}

	/** From the map: the game menu's system page, its first entry (储存记录), the slot list. */
	static void openSaveSlots() {
		press(LEFT_SOFT);
		waitState(9);
		press(LEFT);
		press(FIRE);
		press(FIRE);
		waitState(17);
	}

	static void press(int code) {
		game.keyPressed(code);
		// The pauses give the game's own thread time to see the press and then the release.
		sleep(70);
		game.keyReleased(code);
		sleep(130);
	}

	static void hold(int code, int millis) {
		game.keyPressed(code);
		sleep(millis);
		game.keyReleased(code);
		sleep(130);
	}

	static void waitState(final int state) {
		waitFor(new Until() {
			boolean met() {
				return GameCore.gameState == state;
			}
		});
	}

	static void waitFor(Until until) {
		// 300 tries 50 ms apart: about 15 seconds before the test fails.
		for (int i = 0; i < 300; i++) {
			if (until.met()) {
				return;
			}
			sleep(50);
		}
		fail("timed out in state " + GameCore.gameState);
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
