package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the menu pages rest on, on the game's tables with a new party and an empty bag. */
@RunWith(MidletRunner.class)
public class MenuRulesTest extends GameDriver {

	@BeforeClass
	public static void loadTables() {
		// a new game builds the message box the rules write to; its opening then waits on its
		// first picture page while the tests run
		mainMenu();
		press(FIRE);
		waitState(7);
	}

	@Before
	public void newParty() {
		// Rebuilt before each test, as the tests level and equip heroes.
		game.initBattlers();
	}

	static GameRecord hero(int role) {
		return game.heroes[game.findRoleIndex(role)];
	}

	static Object lastMessage() {
		return game.messageQueue.lastElement();
	}

	static int[] ids(Vector entries) {
		int[] ids = new int[entries.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((ItemEntry) entries.elementAt(i)).itemId;
		}
		return ids;
	}

	@Test
	public void equipRefusesTooLowALevelAndAnotherClass() {
		game.obtainEquipment(10, 1);
		// At level 1 the piece is refused and stays in the bag.
		assertFalse(game.equipItem(0, 10));
		assertEquals("角色等级不够", lastMessage());
		assertEquals(-1, hero(0).equipSlots[0]);
		assertEquals(1, GameCore.inventory.getEquipmentCount(10));
		// Four levels up, to level 5, is enough for it.
		game.levelUp(0, 4, false);
		assertTrue(game.equipItem(0, 10));
		assertEquals(0, GameCore.inventory.getEquipmentCount(10));
		// a hero of the 妖类 class does not wear the 侠客 class's pieces
		hero(1).equipClasses = game.levelStats[1].equipClasses;
		game.obtainEquipment(0, 1);
		assertFalse(game.equipItem(1, 0));
		assertEquals("该角色不能装备这件物品", lastMessage());
		assertEquals(1, GameCore.inventory.getEquipmentCount(0));
	}

	@Test
	public void equipFillsThePieceSlotAndAddsTheSetBonusWhileTheSetIsWorn() {
		GameRecord hero = hero(0);
		int maxHp = hero.maxHealth, attack = hero.attack, defence = hero.defense;
		game.obtainEquipment(4, 1);
		game.obtainEquipment(5, 1);
		game.obtainEquipment(1, 1);
		game.equipItem(0, 4);
		// With one piece of the set worn, the set slot 4 stays empty.
		assertEquals(-1, hero.equipSlots[4]);
		// 青锋剑 + 青锋甲 = 青锋套装: +30 HP, +5 attack, +5 defence on top of the pieces
		game.equipItem(0, 5);
		assertEquals(4, hero.equipSlots[0]);
		assertEquals(5, hero.equipSlots[1]);
		assertEquals(6, hero.equipSlots[4]);
		assertEquals(maxHp + 40 + 30, hero.maxHealth);
		assertEquals(attack + 10 + 5, hero.attack);
		assertEquals(defence + 6 + 5, hero.defense);
		// 布衣 takes the clothes slot: 青锋甲 goes back to the bag and the set bonus goes
		game.equipItem(0, 1);
		assertEquals(1, hero.equipSlots[1]);
		assertEquals(-1, hero.equipSlots[4]);
		assertEquals(1, GameCore.inventory.getEquipmentCount(5));
		assertEquals(maxHp + 20, hero.maxHealth);
		assertEquals(attack + 10, hero.attack);
		assertEquals(defence + 3, hero.defense);
	}

	@Test
	public void equipCandidatesAreTheBagPiecesOfTheSlotThatTheClassWears() {
		game.obtainEquipment(0, 1);
		game.obtainEquipment(1, 1);
		game.obtainEquipment(4, 1);
		assertArrayEquals(new int[] {0, 4}, ids(game.getEquippableItems(0, 0)));
		assertArrayEquals(new int[] {1}, ids(game.getEquippableItems(0, 1)));
		hero(1).equipClasses = game.levelStats[1].equipClasses;
		assertEquals(0, game.getEquippableItems(1, 0).size());
	}

	@Test
	public void potionChangeIsCappedAtTheMaximumAndPercentIsOfTheMaximum() {
		GameRecord hero = hero(0);
		hero.health = 100;
		// 100 of 120 HP: the 药草's 50 is capped to the 20 missing.
		assertArrayEquals(new int[] {20, 0}, game.calcItemHeal(0, 0));
		hero.health = 10;
		hero.mp = 5;
		assertArrayEquals(new int[] {50, 0}, game.calcItemHeal(0, 0));
		// 万灵丹 100% / 100% of max HP 120 and max MP 30; 养神丹 30% of max MP
		assertArrayEquals(new int[] {110, 25}, game.calcItemHeal(0, 3));
		// 30% of max MP 30 = 9.
		assertArrayEquals(new int[] {0, 9}, game.calcItemHeal(0, 7));
	}

	@Test
	public void bagKeepsQuestItemsApartAndDropsUsedUpStacks() {
		game.obtainItem(0, 2);
		game.obtainItem(4, 1);
		game.obtainItem(0, 1);
		assertArrayEquals(new int[] {0}, ids(GameCore.inventory.bagItems));
		assertArrayEquals(new int[] {4}, ids(GameCore.inventory.questItems));
		assertEquals(3, GameCore.inventory.getCategoryCount(0));
		assertEquals(1, GameCore.inventory.getCategoryCount(4));
		GameCore.inventory.removeFromCategory(0, 3);
		assertEquals(0, GameCore.inventory.bagItems.size());
	}

	@Test
	public void nextLevelExpAndSkillCostGrowByLevelTiers() {
		// (1 * 8 + 45) * 2 = 106; (5 * 8 + 45) * 4 = 340.
		assertEquals(106, game.getLevelExp(1));
		assertEquals(340, game.getLevelExp(5));
		// The highest level needs no more experience.
		assertEquals(0, game.getLevelExp(GameCore.maxLevel));
		// The same base cost of 30 rises to 50 from level 10.
		assertEquals(30, GameCore.calcSkillCost(9, 30));
		assertEquals(50, GameCore.calcSkillCost(10, 30));
	}
}
