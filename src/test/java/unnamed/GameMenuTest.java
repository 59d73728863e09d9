package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * The game menu (state 9) on the new game's party, one test a tab, driven by keys. The chest has
 * given 药草*2, 玉佩, 木剑 and 青锋剑. Names sort the system test last: it leaves to the title.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest extends GameDriver {

	@BeforeClass
	public static void openTheChest() {
		// Runs once for the class, so every test shares this party and bag.
		newGame();
		talkTo("宝箱");
		playUntilControl();
	}

	/** Opens the menu on the map, moves to the tab and enters it. */
	static void openTab(int tab) {
		press(LEFT_SOFT);
		waitState(9);
		// Tabs are reached by RIGHT presses from the first: 0 status, 1 equipment, 2 skills, 3
		// items, 4 quests.
		for (int i = 0; i < tab; i++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	static void closeMenu() {
		// The first right soft key leaves the page, the second the menu.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitState(5);
	}

	static void dismissMessages() {
		// Each FIRE confirms one message; state 8 lasts while messages remain.
		while (GameCore.gameState == 8) {
			press(FIRE);
		}
	}

	static GameRecord hero(int role) {
		return game.heroes[game.findRoleIndex(role)];
	}

	@Test
	public void equipmentPageEquipsSwapsAndUnequips() {
		GameRecord hero = hero(0);
		int attack = hero.attack, crit = hero.critRate;
		openTab(1);
		// weapon slot → 更换装备 → first candidate 木剑 → 装备
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(0, hero.equipSlots[0]);
		// 木剑 adds 5 attack.
		assertEquals(attack + 5, hero.attack);
		assertEquals(0, GameCore.inventory.getEquipmentCount(0));
		// 更换装备 → 青锋剑: the 木剑 goes back to the bag
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		dismissMessages();
		assertEquals(4, hero.equipSlots[0]);
		// Against no weapon: 青锋剑 adds 10 attack and 2 critical rate.
		assertEquals(attack + 10, hero.attack);
		assertEquals(crit + 2, hero.critRate);
		assertEquals(1, GameCore.inventory.getEquipmentCount(0));
		assertEquals(0, GameCore.inventory.getEquipmentCount(4));
		// 卸下装备
		press(FIRE);
		press(DOWN);
		press(FIRE);
		dismissMessages();
		// -1 marks an empty slot.
		assertEquals(-1, hero.equipSlots[0]);
		assertEquals(attack, hero.attack);
		assertEquals(crit, hero.critRate);
		assertEquals(1, GameCore.inventory.getEquipmentCount(4));
		closeMenu();
	}

	@Test
	public void itemPageHealsTheChosenHeroAndRefusesBattleOnlyItems() {
		// the second member is wounded (attack holds HP): 20 of 90
		GameRecord hero = hero(1);
		hero.health = 20;
		GameCore.inventory.addToCategory(13, 1);
		int herbs = GameCore.inventory.getCategoryCount(0);
		// Index of the 还魂丹, the entry added last, so that many DOWN presses reach it.
		int revive = GameCore.inventory.bagItems.size() - 1;
		openTab(3);
		// 道具 tab: 药草 on the second member
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		// itemUseStep back at 0 means the use has been applied.
		waitFor(new Until() {
			boolean met() {
				return game.itemUseStep == 0;
			}
		});
		// 20 + 50 from the 药草 = 70, under the maximum of 90.
		assertEquals(70, hero.health);
		assertEquals(herbs - 1, GameCore.inventory.getCategoryCount(0));
		// 还魂丹 only works in battle
		for (int i = 0; i < revive; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitState(8);
		assertTrue(((String) game.messageQueue.elementAt(0)).indexOf("只能在战斗中使用") >= 0);
		dismissMessages();
		// A refused item stays in the bag.
		assertEquals(1, GameCore.inventory.getCategoryCount(13));
		closeMenu();
	}

	@Test
	public void questPageShowsProgressAndLosesTheQuestOnceDone() {
		// 婆婆's first choice accepts quest 1 (find the 玉佩, which the chest gave)
		talkTo("婆婆");
		playUntilControlOrChoice();
		press(FIRE);
		playUntilControl();
		openTab(4);
		// Two quests listed; DOWN picks the second, quest 1.
		assertEquals(2, game.taskMenu.totalItems);
		press(DOWN);
		press(FIRE);
		waitState(10);
		assertEquals("寻玉佩", game.detailName);
		assertTrue(game.detailPanel.text.indexOf("玉佩:1/1") >= 0);
		press(FIRE);
		closeMenu();
		// asked again, she takes the 玉佩 and pays
		int money = GameCore.inventory.money;
		talkTo("婆婆");
		playUntilControlOrChoice();
		press(FIRE);
		playUntilControl();
		// She pays 50 and takes the only 玉佩.
		assertEquals(money + 50, GameCore.inventory.money);
		assertEquals(0, GameCore.inventory.getCategoryCount(4));
		openTab(4);
		// The finished quest leaves the list.
		assertEquals(1, game.taskMenu.totalItems);
		closeMenu();
	}

	static void playUntilControlOrChoice() {
		// Stops at the choice (12), confirming dialogues (6) and messages (8) on the way.
		while (GameCore.gameState != 12) {
			waitFor(new Until() {
				boolean met() {
					int s = GameCore.gameState;
					return s == 6 || s == 8 || s == 12;
				}
			});
			if (GameCore.gameState != 12) {
				press(FIRE);
			}
		}
	}

	@Test
	public void skillPageListsTheSkillsOfEachMember() {
		openTab(2);
		assertEquals("重斩", game.skillMenu.items[0].text);
		press(RIGHT);
		assertEquals("疗伤", game.skillMenu.items[0].text);
		closeMenu();
	}

	@Test
	public void statusPageSwitchesBetweenTheParty() {
		// the menu opens on the member chosen last time; two members, so right twice comes back
		openTab(0);
		// Which member opens depends on the tests run before.
		int first = game.selectedRoleId;
		press(RIGHT);
		// 1 - first works because the two members' role ids are 0 and 1.
		assertEquals(1 - first, game.selectedRoleId);
		press(RIGHT);
		assertEquals(first, game.selectedRoleId);
		closeMenu();
	}

	@Test
	public void systemPageOpensItsScreensAndReturnsToTheTitle() {
		// 储存记录 and 读取记录 open the slot list in save and in load mode (saveMode is that switch)
		openSaveSlots();
		assertTrue(GameCore.saveMode);
		press(RIGHT_SOFT);
		waitState(9);
		press(DOWN);
		press(FIRE);
		waitState(17);
		assertFalse(GameCore.saveMode);
		press(RIGHT_SOFT);
		waitState(9);
		// 设置: music on, then off
		press(DOWN);
		press(FIRE);
		waitState(11);
		press(FIRE);
		waitState(9);
		assertTrue(game.musicEnabled);
		press(FIRE);
		waitState(11);
		press(DOWN);
		press(FIRE);
		waitState(9);
		assertFalse(game.musicEnabled);
		// 帮助
		press(DOWN);
		press(FIRE);
		waitState(18);
		press(RIGHT_SOFT);
		waitState(9);
		press(DOWN);
		// 返回主菜单: 否 stays, 是 goes to the title
		press(FIRE);
		// State 23 is the yes/no prompt: the right soft key is 否, the left soft key 是.
		waitState(23);
		press(RIGHT_SOFT);
		waitState(9);
		press(FIRE);
		waitState(23);
		press(LEFT_SOFT);
		waitState(2);
	}
}
