package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shop of 店主 (choice menu, buy state 13, sell state 14), driven by keys. */
@RunWith(MidletRunner.class)
public class ShopTest extends GameDriver {

	/** Picks a row of the choice menu that is open. */
	static void choose(int row) {
		waitState(12);
		while (game.choiceMenu.cursor < row) {
			press(DOWN);
		}
		while (game.choiceMenu.cursor > row) {
			press(UP);
		}
		press(FIRE);
	}

	static void dismissMessages() {
		while (GameCore.gameState == 8) {
			press(FIRE);
		}
	}

	@Test
	public void buysWhatTheMoneyPaysForAndSellsForAFifthOfThePrice() {
		newGame();
		// the chest gives 药草*2, 玉佩, 木剑, 青锋剑 and 100 money
		talkTo("宝箱");
		playUntilControl();
		Inventory bag = GameCore.inventory;
		talkTo("店主");
		waitState(6);
		while (GameCore.gameState == 6) {
			press(FIRE);
		}

		// 买装备: the first entry 木剑 costs 100; its details, then buy as many as the money pays
		choose(1);
		waitState(13);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		waitState(10);
		assertEquals("木剑", game.detailName);
		press(FIRE);
		press(UP);
		press(FIRE);
		// Two RIGHTs, yet 100 money pays for only one 木剑 at 100.
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, game.quantity);
		press(FIRE);
		dismissMessages();
		assertEquals(0, bag.money);
		assertEquals(2, bag.getEquipmentCount(0));
		// with no money left the quantity stays at 0 and nothing is bought
		press(FIRE);
		press(FIRE);
		press(RIGHT);
		assertEquals(0, game.quantity);
		press(FIRE);
		assertEquals(2, bag.getEquipmentCount(0));
		// back returns to the choice
		press(RIGHT_SOFT);

		// 卖装备: 青锋剑 (300) sells for 60, at most as many as the bag holds
		choose(3);
		waitState(14);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		// Only one 青锋剑 is held, so the quantity stops at 1; 300 / 5 = 60.
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, game.quantity);
		press(FIRE);
		assertEquals(60, bag.money);
		assertEquals(0, bag.getEquipmentCount(4));
		press(RIGHT_SOFT);

		// 卖道具: quest items (玉佩) are not offered; selling the last 药草 (20) closes the list
		choose(2);
		waitState(14);
		assertArrayEquals(new int[] {0}, game.itemIds);
		press(FIRE);
		// Three RIGHTs stop at the two 药草 held, each selling for 20 / 5 = 4: 60 + 2 × 4 = 68.
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitState(12);
		assertEquals(68, bag.money);
		assertEquals(0, bag.getCategoryCount(0));

		// 买道具: 药草 at 20, three of them fit in 68
		choose(0);
		waitState(13);
		press(FIRE);
		// Four RIGHTs stop at 68 / 20 = 3, leaving 68 - 60 = 8.
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		press(FIRE);
		dismissMessages();
		assertEquals(8, bag.money);
		assertEquals(3, bag.getCategoryCount(0));
		press(RIGHT_SOFT);
		// Row 4 leaves the shop for the map.
		choose(4);
		waitState(5);
	}
}
