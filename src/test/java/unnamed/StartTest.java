/*
 * Plays the started game with keys through GameDriver's press and waitState and checks each
 * resulting state number and field. Each test after the first reaches the main menu (state 2)
 * through menu(), which ends the running game and starts a new one when a previous test ended it
 * or left the menu, so the tests need no set order. Links are checked through Midp.requestedUrl,
 * cleared before each test that may open one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.fenroto.client.GameMidlet;

/** The start (logo, sound prompt) and every main-menu entry, played with keys on the started game. */
@RunWith(MidletRunner.class)
public class StartTest extends GameDriver {
	/**
	 * The exact string the game hands to platformRequest, leading newline included.
	 */
	private static final String URL = "\nhttp://wap.shouji.com.cn/?from=game";

	@Test
	public void showsTheLogoThenAsksForSoundThenOpensTheMainMenu() {
		// Ends any game left running so the midlet built here is a fresh run.
		end();
		GameMidlet midlet = new GameMidlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		game = GameMidlet.game;
		final Set<Integer> logoFrames = new HashSet<Integer>();
		waitFor(new Until() {
			boolean met() {
				// Records which 20-tick span of the logo each poll sees while state is 0; exactly
				// three distinct spans must pass before state 1.
				logoFrames.add(game.logoTicks / 20);
				return GameCore.gameState != 0;
			}
		});
		assertEquals(3, logoFrames.size());
		assertEquals(1, GameCore.gameState);
		press(LEFT_SOFT); // 是: music on
		waitState(2);
		assertTrue(game.musicEnabled);
		assertNotNull(game.musicPlayer);
	}

	@Test
	public void newGameShowsTheLoadingScreenThenRunsTheStartScript() {
		menu();
		select(0);
		press(FIRE);
		waitState(3); // start.s opens with its chapter title
		// previousState 4 shows the loading screen ran before the title.
		assertEquals(4, GameCore.previousState);
		assertEquals("第一章", game.titleText);
		assertEquals("初到青石村", game.subtitleText);
	}

	@Test
	public void loadOpensTheSaveSlotsAndRefusesAnEmptySlot() {
		menu();
		select(1);
		press(FIRE);
		waitState(17);
		// Fire on the first slot, which is empty, must leave state 17 unchanged.
		press(FIRE);
		assertEquals(17, GameCore.gameState);
		press(RIGHT_SOFT);
		waitState(2);
	}

	@Test
	public void moreGamesOpensTheLinkAndEndsTheGame() {
		menu();
		Midp.requestedUrl = null;
		select(2);
		press(FIRE);
		waitEnded();
		assertEquals(URL, Midp.requestedUrl);
	}

	@Test
	public void musicEntrySwitchesTheMusicOffAndOn() {
		menu();
		select(3);
		press(FIRE);
		waitState(11);
		press(DOWN); // 关闭音乐
		press(FIRE);
		waitState(2);
		assertFalse(game.musicEnabled);
		assertNull(game.musicPlayer);
		press(FIRE);
		waitState(11);
		press(UP); // 打开音乐
		press(FIRE);
		waitState(2);
		assertTrue(game.musicEnabled);
		assertNotNull(game.musicPlayer);
	}

	@Test
	public void helpScrollsWhileAKeyIsHeld() {
		menu();
		select(4);
		press('5');
		waitState(18);
		hold(DOWN, 500);
		int scrolled = GameCore.helpPanel.scrollOffset;
		assertTrue(scrolled > 0);
		hold(UP, 300);
		assertTrue(GameCore.helpPanel.scrollOffset < scrolled);
		press(RIGHT_SOFT);
		waitState(2);
	}

	@Test
	public void aboutShowsTheGameAndPublisher() {
		menu();
		select(5);
		press(LEFT_SOFT);
		waitState(19);
		assertTrue(GameCore.aboutPanel.lines[1].endsWith("游戏名：乱世奇缘"));
		press(RIGHT_SOFT);
		waitState(2);
	}

	@Test
	public void exitAskedTwiceEndsTheGameWithoutTheLink() {
		menu();
		Midp.requestedUrl = null;
		select(6);
		press(FIRE);
		waitState(21);
		press(RIGHT_SOFT); // 21: stay
		waitState(2);
		press(FIRE);
		waitState(21);
		press(LEFT_SOFT);
		waitState(22);
		press(RIGHT_SOFT);
		waitEnded();
		assertNull(Midp.requestedUrl);
	}

	@Test
	public void exitWithTheLinkOpensItAndEndsTheGame() {
		menu();
		Midp.requestedUrl = null;
		select(6);
		press(FIRE);
		waitState(21);
		press(LEFT_SOFT);
		waitState(22);
		press(LEFT_SOFT);
		waitEnded();
		assertEquals(URL, Midp.requestedUrl);
	}

	@Test
	public void hidingTheCanvasPausesAndResumingReturnsToTheScreen() {
		menu();
		select(4);
		press(FIRE);
		waitState(18);
		Display display = Display.getDisplay(GameMidlet.instance);
		display.setCurrent(new Form("")); // the phone shows something else: hideNotify
		// State 20 is the pause the game enters on hideNotify; Fire does not leave it, the right
		// soft key returns to help.
		waitState(20);
		display.setCurrent(game);
		press(FIRE);
		assertEquals(20, GameCore.gameState);
		press(RIGHT_SOFT);
		waitState(18);
		press(RIGHT_SOFT); // back from help still leads to the main menu
		waitState(2);
	}

	/** The main menu of a running game; a game that ended or left the menu is ended and started anew. */
	private static void menu() {
		if (game == null || GameMidlet.instance == null || GameCore.gameState != 2) {
			end();
			mainMenu();
			assertFalse(game.musicEnabled); // 否: music off
		}
	}

	/** Ends a game still running, as quitting does; the next start is a new run of the game. */
	private static void end() {
		if (game != null && GameMidlet.instance != null) {
			// waitEnded then waits until GameMidlet.instance is null.
			GameCore.quitRequested = true;
			waitEnded();
		}
		// Both flags are statics that outlive a run in this JVM, so they are reset to false as a
		// new run starts them.
		GameCore.quitRequested = false;
		GameCore.openSiteOnExit = false;
	}

	private static void waitEnded() {
		waitFor(new Until() {
			boolean met() {
				return GameMidlet.instance == null;
			}
		});
	}

	private static void select(int entry) {
		// Moves only downward, so it depends on DOWN reaching the entry from the current one.
		while (game.mainMenuIndex != entry) {
			press(DOWN);
		}
	}
}
