/*
 * Checks, on one started game shared by the class, the table sizes and last records that initGame
 * reads, the starting party and its skill learning, and how Inventory stacks and separates what it
 * holds. The table and party tests read the shared GameCore statics. The two bag tests build their
 * own Inventory, so they do not use the game's bag. The party test adds a skill to the third hero
 * of the shared party.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The tables and party initGame builds for the GameCore that GameMidlet starts, and the rules that read them. */
@RunWith(MidletRunner.class)
public class GameDataTest extends GameDriver {

	/**
	 * Runs once for the whole class, so every test sees the same game, already past the sound
	 * prompt and on the title menu.
	 */
	@BeforeClass
	public static void startGame() {
		mainMenu();
	}

	@Test
	public void initGameLoadsEveryTableToItsLastRecord() {
		// Each count is a table's length and each name or value comes from its last row, so a
		// table read short or long fails here.
		assertEquals(9, GameCore.npcs.length);
		assertEquals("山贼头目", GameCore.npcs[8].name);
		assertEquals(5, GameCore.characters.length);
		assertEquals("山贼头目", GameCore.characters[4].name);
		assertEquals(400, GameCore.characters[4].maxHealth);
		assertEquals(2, GameCore.levelStats.length);
		assertArrayEquals(new int[] {1}, GameCore.levelStats[1].equipClasses);
		assertEquals(20, GameCore.skills.length);
		assertEquals("天罚", GameCore.skills[19].name);
		assertEquals(14, GameCore.equipTemplates.length);
		assertEquals("快靴", GameCore.equipTemplates[13].name);
		assertArrayEquals(new int[] {4, 5}, GameCore.equipTemplates[6].setPartIds);
		assertEquals(14, GameCore.items.length);
		assertEquals("还魂丹", GameCore.items[13].name);
		assertEquals(2, GameCore.missions.length);
		assertEquals("寻玉佩", GameCore.missions[1].name);
		assertEquals(3, GameCore.dropTables.length);
		assertEquals(200, GameCore.dropTables[2].gold);
		assertEquals(10, GameCore.varNames.length);
		assertEquals("BOSS", GameCore.varNames[9]);
	}

	@Test
	public void thePartyIsBuiltWithItsStartingSkillsAndLearnsANewSkillOnce() {
		String[] names = {"楚天歌", "莫心湘", "铃"};
		int[] maxHp = {120, 90, 100};
		int[] skill = {0, 6, 3};
		assertEquals(3, game.heroes.length);
		for (int i = 0; i < 3; i++) {
			GameRecord hero = game.heroes[i];
			assertEquals(names[i], hero.name);
			assertEquals(maxHp[i], hero.maxHealth);
			assertEquals(maxHp[i], hero.health);
			assertEquals(106, hero.nextLevelExp); // exp for level 2: (1 * 8 + 45) * 2
			assertEquals(1, hero.skillCount);
			assertEquals(skill[i], hero.skillIds[0]);
		}
		// Learning skill 14 a second time changes nothing: skillCount stays 2 and the third slot
		// keeps -1, the value of an empty slot.
		game.learnSkill(2, 14, false);
		game.learnSkill(2, 14, false);
		assertEquals(2, game.heroes[2].skillCount);
		assertArrayEquals(new int[] {3, 14, -1}, new int[] {game.heroes[2].skillIds[0], game.heroes[2].skillIds[1],
				game.heroes[2].skillIds[2]});
	}

	@Test
	public void equipmentStacksByIdAndSortsBySlot() {
		Inventory bag = new Inventory();
		bag.addEquipment(0, 1); // 木剑, weapon
		bag.addEquipment(1, 1); // 布衣, clothes
		bag.addEquipment(4, 2); // 青锋剑, weapon
		bag.addEquipment(0, 2);
		// Adding id 0 twice merges into one entry, so three entries hold four pieces, and id 0
		// counts 1 + 2 = 3.
		assertEquals(3, bag.equipment.size());
		assertEquals(3, bag.getEquipmentCount(0));
		// Slot 0 lists weapons 0 and 4 but not the clothes piece.
		assertEquals(ids(new int[] {0, 4}), ids(bag.equipmentInSlot(0)));
		assertEquals(ids(new int[] {1}), ids(bag.equipmentInSlot(1)));
		bag.removeEquipment(4, 1);
		assertEquals(1, bag.getEquipmentCount(4));
		// Removing the last piece of id 4 drops its entry, so slot 0 then lists only id 0.
		bag.removeEquipment(4, 1);
		assertEquals(0, bag.getEquipmentCount(4));
		assertEquals(ids(new int[] {0}), ids(bag.equipmentInSlot(0)));
	}

	@Test
	public void consumablesAndQuestItemsAreCountedApart() {
		Inventory bag = new Inventory();
		bag.addToCategory(0, 2); // 药草
		bag.addToCategory(13, 1); // 还魂丹 (revive)
		bag.addToCategory(4, 1); // 玉佩 (quest item)
		bag.addToCategory(0, 1);
		// Item 0 stacks to one entry of 3, revive 13 joins bagItems, and quest item 4 is kept
		// apart in questItems.
		assertEquals(ids(new int[] {0, 13}), ids(bag.bagItems));
		assertEquals(ids(new int[] {4}), ids(bag.questItems));
		assertEquals(3, bag.getCategoryCount(0));
		assertEquals(1, bag.getCategoryCount(4));
		bag.removeFromCategory(4, 1);
		bag.removeFromCategory(0, 1);
		// Removing the quest item's only copy empties questItems, while 药草 keeps 2.
		assertEquals(0, bag.questItems.size());
		assertEquals(0, bag.getCategoryCount(4));
		assertEquals(2, bag.getCategoryCount(0));
	}

	/**
	 * Writes each itemId followed by a space, the same form the int[] overload gives, so a Vector
	 * and an expected id list compare as strings.
	 */
	private static String ids(Vector entries) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < entries.size(); i++) {
			out.append(((ItemEntry) entries.elementAt(i)).itemId).append(' ');
		}
		return out.toString();
	}

	private static String ids(int[] ids) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			out.append(ids[i]).append(' ');
		}
		return out.toString();
	}
}
