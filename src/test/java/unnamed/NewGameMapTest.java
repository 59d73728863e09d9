package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Plays one new game from the main menu, in order: the opening of start.s and village.s (chapter
 * title, picture page, camera pan, a follower joining), then the jobs on the map driven by keys
 * (walking, the step trigger, talking with a choice, the chest, leaving the party).
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameMapTest extends GameDriver {

	/**
	 * Runs once: all tests play one game, and each starts where the previous one, in name order,
	 * left it.
	 */
	@BeforeClass
	public static void newGameFromTheMenu() {
		mainMenu();
		press(FIRE);
	}

	@Test
	public void a_chapterTitle() {
		waitState(3);
		assertTrue(game.titleOnBlack);
		assertEquals("第一章", game.titleText);
		assertEquals("初到青石村", game.subtitleText);
	}

	@Test
	public void b_pictureAndTextPage() {
		waitState(7);
		assertEquals(160, game.imgOverlay.getWidth());
		assertEquals("青石村外妖气弥漫。楚天歌与莫心湘结伴来到村中。", game.messagePanel.text);
		press(RIGHT_SOFT);
		waitState(6);
		assertEquals("莫心湘", game.speakerName);
	}

	@Test
	public void c_cameraPanAndBack() {
		assertEquals(160, GameCore.cameraY);
		answer();
		waitState(16);
		assertSame(game.cameraPoint, game.cameraFocus);
		waitState(6);
		assertEquals("山贼头目", game.speakerName);
		assertEquals(0, GameCore.cameraY);
		answer();
		assertEquals("楚天歌", game.speakerName);
		assertSame(game.player, game.cameraFocus);
		assertEquals(160, GameCore.cameraY);
	}

	@Test
	public void d_followerJoinsAndFollows() {
		answer();
		waitState(8);
		Enemy follower = game.findEntity("莫心湘");
		assertEquals(2, GameCore.partyMembers.size());
		assertEquals(4, follower.spriteKind);
		assertTrue(game.actors.contains(follower));
		playUntilControl();
		walk(LEFT, new Until() {
			boolean met() {
				return game.player.baseX <= 160;
			}
		});
		// the follower walks the hero's trail five steps (of 4 px) behind
		assertEquals(game.player.baseX + 5 * 4, follower.baseX);
		assertEquals(game.player.baseY, follower.baseY);
	}

	@Test
	public void e_walkingStopsAtBlockedTilesAndTheCameraFollows() {
		walk(LEFT, new Until() {
			boolean met() {
				return game.player.baseX <= 140;
			}
		});
		// While scrolling, the camera keeps the hero 120 px right of the view's left edge.
		assertEquals(game.player.baseX - 120, GameCore.cameraX);
		walkUntilBlocked(LEFT);
		// column 0 is wall: the hero's box stops at its right edge, the camera at the map's left
		assertEquals(16, game.player.baseX);
		assertEquals(0, GameCore.cameraX);

		// a script's tile block (command 53) on a walkable tile, then lifted
		int row = game.player.baseY / 16;
		// The first character, code 53, is the command; field 1 is column 2 and field 2 is the
		// hero's row.
		game.executeCommand("\u00352," + row + ",true");
		assertFalse(game.tileMap.isWalkableTile(2, row));
		game.executeCommand("\u00352," + row + ",false");
		assertTrue(game.tileMap.isWalkableTile(2, row));
	}

	@Test
	public void f_stepTriggerShowsTheSign() {
		walk(RIGHT, new Until() {
			boolean met() {
				return game.player.baseX >= 192;
			}
		});
		walk(DOWN, new Until() {
			boolean met() {
				return GameCore.gameState == 8;
			}
		});
		// This is the tile under the hero's box point; for example, baseX 192 gives (192 + 8) / 16
		// = 12.
		assertEquals(12, (game.player.baseX + 8) / 16);
		assertEquals(27, (game.player.baseY + 12) / 16);
		assertEquals("南边是村口，村外常有小妖出没。", game.messageQueue.elementAt(0));
		playUntilControl();
	}

	@Test
	public void g_talkToTheGrannyAndChoose() {
		walkUntilBlocked(UP);
		assertEquals("婆婆", game.talkTarget.name);
		press(FIRE);
		waitState(6);
		assertEquals("婆婆", game.speakerName);
		while (GameCore.gameState == 6) {
			press(FIRE);
		}
		waitState(12);
		assertEquals(3, game.choiceMenu.totalItems);
		press(DOWN);
		press(FIRE);
		waitState(6);
		assertEquals(1, GameCore.getVariable("CHOICE"));
		assertEquals("往北是山路，小心山贼。", game.bottomPanel.text);
		playUntilControl();
	}

	@Test
	public void h_chestGivesItsThingsAndStaysGone() {
		walk(RIGHT, new Until() {
			boolean met() {
				return game.player.baseX >= 340;
			}
		});
		walkUntilBlocked(DOWN);
		assertEquals("宝箱", game.talkTarget.name);
		int gold = GameCore.inventory.money;
		press(FIRE);
		Vector shown = new Vector();
		// Each message (state 8) is recorded and closed until the script has ended on the map.
		while (GameCore.gameState != 5 || game.scriptState != 2) {
			waitFor(new Until() {
				boolean met() {
					return GameCore.gameState == 8 || GameCore.gameState == 5 && game.scriptState == 2;
				}
			});
			if (GameCore.gameState == 8) {
				shown.addElement(game.messageQueue.elementAt(0));
				press(FIRE);
			}
		}
		assertEquals(5, shown.size());
		assertTrue(((String) shown.elementAt(0)).startsWith("得到道具：药草"));
		assertTrue(((String) shown.elementAt(2)).startsWith("得到装备：木剑"));
		assertEquals("得到金钱：100", shown.elementAt(4));
		assertEquals(2, GameCore.inventory.getCategoryCount(0));
		assertEquals(1, GameCore.inventory.getCategoryCount(4));
		assertEquals(1, GameCore.inventory.getEquipmentCount(0));
		assertEquals(1, GameCore.inventory.getEquipmentCount(4));
		assertEquals(gold + 100, GameCore.inventory.money);
		assertNull(game.findEntity("宝箱"));

		// the scene script runs again as loading a save runs it: CHEST keeps the chest away
		assertEquals("/village.s", GameCore.mapScript);
		game.loadScript(GameCore.mapScript);
		playUntilControl();
		assertEquals("婆婆", game.findEntity("婆婆").name);
		assertNull(game.findEntity("宝箱"));
	}

	@Test
	public void i_membersLeaveThePartyWithTheirFollowers() {
		int leader = ((ItemEntry) GameCore.partyMembers.elementAt(0)).itemId;
		Enemy follower = game.findEntity("莫心湘");
		// Member 1's follower sprite leaves the actors with it.
		game.setPartyMember(1, false);
		assertEquals(1, GameCore.partyMembers.size());
		assertFalse(game.actors.contains(follower));
		// the leader is the player and has no follower sprite
		game.setPartyMember(leader, false);
		assertEquals(0, GameCore.partyMembers.size());
	}

	/** Closes the dialogue on screen: one press ends the typing, the next closes the page. */
	static void answer() {
		final String[] lines = game.bottomPanel.lines;
		// A new page replaces the lines array, so comparing by identity stops at the next page as
		// well as on leaving state 6.
		while (GameCore.gameState == 6 && game.bottomPanel.lines == lines) {
			press(FIRE);
		}
		sleep(100);
	}

	/** Holds a direction key until the condition is met (checked every 5 ms, so it stops on the step). */
	static void walk(int key, Until until) {
		game.keyPressed(key);
		// At most 3000 checks of 5 ms, about 15 s, after which the assert below fails.
		for (int i = 0; i < 3000 && !until.met(); i++) {
			sleep(5);
		}
		game.keyReleased(key);
		sleep(150);
		// The goal is checked again after the pause, so a goal that was passed and then lost
		// fails.
		assertTrue("walked to the goal", until.met());
	}

	/** Holds a direction key until the hero has not moved for 10 frames. */
	static void walkUntilBlocked(int key) {
		walk(key, new Until() {
			int x, y, still;

			boolean met() {
				// still counts consecutive checks without a move; more than 100 checks of 5 ms is
				// about half a second.
				still = game.player.baseX == x && game.player.baseY == y ? still + 1 : 0;
				x = game.player.baseX;
				y = game.player.baseY;
				return still > 100;
			}
		});
	}
}
