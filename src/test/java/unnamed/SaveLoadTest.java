package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Saving from the system page (menu tab 系统, 储存记录) into one of three slots, and loading it
 * from the main menu's 读取进度 into a fresh GameCore, as after the phone starts the game again.
 * The tests' record store is kept in memory, so the fresh GameCore runs in the same JVM: the old
 * game's loop is ended, and the statics that would start fresh in a new run are set as they start
 * (tablesPending, so the new GameCore builds its tables and heroes; the slot labels).
 */
@RunWith(MidletRunner.class)
public class SaveLoadTest extends GameDriver {
	static final String EMPTY = "没有存档";

	/** Ends the game's loop and starts a new GameCore on the statics a new run starts with. */
	static void restart() throws InterruptedException {
		// The old loop must end before the flag is cleared, or it would keep running beside the
		// new game.
		GameCore.quitRequested = true;
		game.gameThread.join(5000);
		assertFalse(game.gameThread.isAlive());
		// Cleared before the new game starts, or its loop would quit at once.
		GameCore.quitRequested = false;
		GameCore.tablesPending = true;
		// The load page refills these from the record store, as slot 1's label below shows.
		GameCore.slotLabels = new String[] {EMPTY, EMPTY, EMPTY};
		mainMenu();
	}

	static String entries(Vector list) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			ItemEntry e = (ItemEntry) list.elementAt(i);
			// Each entry is written as " idxcount", followed by ":k0,k1" when it has kill counts;
			// for example, " 0x2:1,0".
			s.append(' ').append(e.itemId).append('x').append(e.count);
			for (int j = 0; e.killCounts != null && j < e.killCounts.length; j++) {
				s.append(j == 0 ? ":" : ",").append(e.killCounts[j]);
			}
		}
		return s.toString();
	}

	static String ints(int[] values) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			s.append(' ').append(values[i]);
		}
		return s.toString();
	}

	/** What a save record holds, as the running game has it. */
	static String record() {
		StringBuffer s = new StringBuffer();
		s.append(GameCore.mapScript).append(' ').append(GameCore.mapCaption);
		s.append("\ncamera ").append(GameCore.cameraX).append(',').append(GameCore.cameraY);
		s.append("\nhero ").append(game.player.baseX).append(',').append(game.player.baseY);
		s.append(" facing ").append(game.player.direction);
		s.append("\nvariables").append(ints(GameCore.varValues));
		s.append("\nparty").append(entries(GameCore.partyMembers));
		for (int i = 0; i < game.heroes.length; i++) {
			GameRecord h = game.heroes[i];
			s.append('\n').append(h.name).append(" level ").append(h.level).append(" exp ").append(h.exp);
			s.append('/').append(h.nextLevelExp).append(" hp ").append(h.health).append('/').append(h.maxHealth);
			s.append(" mp ").append(h.mp).append('/').append(h.maxMp).append(" stats ").append(h.attack);
			s.append(',').append(h.defense).append(',').append(h.magic).append(',').append(h.magicDefense).append(',');
			s.append(h.speed).append(',').append(h.critRate).append(" skills ").append(h.skillCount);
			s.append(ints(h.skillIds)).append(" worn").append(ints(h.equipSlots));
		}
		s.append("\nquests").append(entries(GameCore.activeTasks));
		s.append("\nkills").append(entries(GameCore.taskProgress));
		s.append("\ngold ").append(GameCore.inventory.money);
		s.append("\nequipment").append(entries(GameCore.inventory.equipment));
		s.append("\nbag").append(entries(GameCore.inventory.bagItems));
		s.append("\nquest items").append(entries(GameCore.inventory.questItems));
		return s.toString();
	}

	/** Waits until the loaded scene's script has ended on the map. */
	static void waitForTheMap() {
		waitFor(new Until() {
			boolean met() {
				return GameCore.gameState == 5 && GameCore.scriptState == 2;
			}
		});
	}

	@Test
	public void aSavedGameLoadsIntoAFreshGame() throws Exception {
		newGame();
		BattleTest.walk(UP, 272);
		BattleTest.walk(RIGHT, 320);
		press(FIRE);
		playUntilControl();
		// Beyond the chest's gold, items, equipment and variable, and the walk: 楚天歌 levelled
		// to 5 (learning 横扫千军), the 木剑 worn, and one kill for quest 0.
		game.levelUp(0, 4, false);
		assertTrue(game.equipItem(0, 0));
		((ItemEntry) GameCore.taskProgress.elementAt(0)).killCounts[0] = 1;
		BattleTest.walk(LEFT, 240);
		// Taken after the last move and before the menu opens.
		String saved = record();

		openSaveSlots();
		// DOWN moves from slot 0 to slot 1, whose label is checked below.
		press(DOWN);
		press(FIRE);
		assertEquals("the slot's new label", "village", GameCore.slotLabels[1]);
		assertEquals("保存成功", game.messageQueue.elementAt(0));

		restart();
		// Main-menu entry 1, 读取进度.
		press(DOWN);
		press(FIRE);
		waitState(17);
		assertEquals("village", GameCore.slotLabels[1]);
		assertEquals(EMPTY, GameCore.slotLabels[2]);
		// Slot 2, which is still empty.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		sleep(200);
		assertEquals("an empty slot is not loaded", 17, GameCore.gameState);

		// Back to slot 1.
		press(UP);
		press(FIRE);
		// The scene script runs again up to its story part, which STORY=1 now skips.
		waitForTheMap();
		assertEquals(saved, record());

		// Loaded again from the game's own system page, the save replaces what is in memory.
		press(LEFT_SOFT);
		waitState(9);
		press(LEFT);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		waitState(17);
		press(DOWN);
		press(FIRE);
		waitForTheMap();
		assertEquals(saved, record());
	}
}
