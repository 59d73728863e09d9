package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/**
 * Battles in the village: the wandering 小妖 runs /monster.s when touched, 山贼头目 runs /boss.s
 * when talked to. The battles are played with keys on FightScreen's command wheel. The methods run
 * by name: the boss battle is lost by a level-1 party and ends the game, so the won battle, which
 * raises the party to level 2, comes after it in a new game, and before /bosswin.s is run by hand.
 */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameDriver {
	/** The messages confirmed while a battle was played. */
	static final Vector messages = new Vector();

	/**
	 * Starts the game, or a new game from the title the lost battle returned to, and puts the hero
	 * back on the village's start (script command 11), so the walks below start from there.
	 */
	static void onMap() {
		if (game == null) {
			newGame();
		} else if (GameCore.gameState == 2) {
			press(FIRE);
			playUntilControl();
		}
		game.executeCommand("\u000b192,392,0");
	}

	/** Holds a direction key until the hero has passed the given x (left/right) or y (up/down). */
	static void walk(final int key, final int to) {
		game.keyPressed(key);
		waitFor(new Until() {
			boolean met() {
				int x = game.player.baseX, y = game.player.baseY;
				return key == UP ? y <= to : key == DOWN ? y >= to : key == LEFT ? x <= to : x >= to;
			}
		});
		game.keyReleased(key);
		sleep(130);
	}

	static Enemy monster() {
		for (int i = 0; i < GameCore.activeObjects.size(); i++) {
			Enemy e = (Enemy) GameCore.activeObjects.elementAt(i);
			if ("小妖".equals(e.name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Walks at the wandering 小妖 (it gives chase once near), along the longer distance first and
	 * along the other when blocked, until its battle has been set up.
	 */
	static void touchMonster() {
		walk(UP, 280);
		for (int i = 0; i < 150 && GameCore.gameState != 15; i++) {
			Enemy m = monster();
			if (m == null) {
				break;
			}
			int dx = m.baseX - game.player.baseX, dy = m.baseY - game.player.baseY;
			int x = game.player.baseX, y = game.player.baseY;
			int across = dx < 0 ? LEFT : RIGHT, along = dy < 0 ? UP : DOWN;
			hold(Math.abs(dx) > Math.abs(dy) ? across : along, 100);
			if (x == game.player.baseX && y == game.player.baseY) {
				hold(Math.abs(dx) > Math.abs(dy) ? along : across, 300);
			}
		}
		waitState(15);
		waitFor(new Until() {
			boolean met() {
				return FightScreen.state != 0;
			}
		});
	}

	/**
	 * Confirms messages (keeping them in messages) until a hero's turn on the wheel, then returns
	 * true; returns false once the battle screen is left.
	 */
	static boolean nextTurn() {
		while (true) {
			waitFor(new Until() {
				boolean met() {
					int s = GameCore.gameState;
					return s != 15 || FightScreen.state == 2 && game.fightScreen.menuScrollDirection == 0
							&& still(game.fightScreen.party) && still(game.fightScreen.enemies)
							&& standing(game.fightScreen.party) && standing(game.fightScreen.enemies);
				}
			});
			if (GameCore.gameState != 8) {
				return GameCore.gameState == 15;
			}
			if (FightScreen.state != 17) {
				messages.addElement(game.messageQueue.elementAt(0));
			} else if (!messages.contains(game.messageQueue.lastElement())) {
				// The rewards are queued together when the battle is won.
				for (int i = 0; i < game.messageQueue.size(); i++) {
					messages.addElement(game.messageQueue.elementAt(i));
				}
			}
			press(FIRE);
		}
	}

	/**
	 * No fighter is in the middle of an action, so the battle cannot end (and queue its messages)
	 * while the keys of a turn are pressed.
	 */
	static boolean still(Actor[] fighters) {
		for (int i = 0; i < fighters.length; i++) {
			if (!fighters[i].knockedOut && fighters[i].actionIndex != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Someone on this side is not down. With a side all down and nobody mid-action, the next frame
	 * ends the battle.
	 */
	static boolean standing(Actor[] fighters) {
		for (int i = 0; i < fighters.length; i++) {
			if (!fighters[i].knockedOut) {
				return true;
			}
		}
		return false;
	}

	/** Turns the wheel one step and waits until it stands still. */
	static void turnWheel(int key) {
		press(key);
		waitFor(new Until() {
			boolean met() {
				return game.fightScreen.menuScrollDirection == 0;
			}
		});
	}

	/** Attack on the first standing enemy. */
	static void attack() {
		press(FIRE);
		press(FIRE);
	}

	static Actor actor() {
		return game.fightScreen.party[game.fightScreen.actorIndex];
	}

	static int bagCount(int id) {
		return GameCore.inventory.getCategoryCount(id);
	}

	static int equipCount(int id) {
		return GameCore.inventory.getEquipmentCount(id);
	}

	static int health(Actor[] fighters) {
		int sum = 0;
		for (int i = 0; i < fighters.length; i++) {
			sum += fighters[i].health;
		}
		return sum;
	}

	static int kills() {
		return ((ItemEntry) GameCore.taskProgress.elementAt(0)).killCounts[0];
	}

	@Test
	public void damageIsSplitByHitsDoubledByCritsAndAtLeastOne() {
		onMap();
		FightScreen fight = new FightScreen(game);
		Actor enemy = new Actor();
		enemy.load("f_yao", "f_yao", null);
		enemy.health = 100;
		fight.enemies = new Actor[] {enemy};

		fight.hitEnemy(0, 90, 3, 0);
		assertEquals("90 over 3 hits", 70, enemy.health);
		assertEquals("a dart marks the hit", 1, fight.hitSprites.size());
		assertEquals("flinch", 5, enemy.actionIndex);
		fight.hitEnemy(0, 30, 3, 100);
		assertEquals("a critical hit doubles", 50, enemy.health);
		assertTrue(fight.flashActive);
		fight.hitEnemy(0, 2, 3, 0);
		assertEquals("at least 1", 49, enemy.health);
		fight.hitEnemy(0, 500, 1, 0);
		assertEquals(0, enemy.health);
		assertEquals("down", 6, enemy.actionIndex);

		for (int i = 0; i < 200; i++) {
			int d = fight.randomizeDamage(50, 20);
			assertTrue(d + " is 80% to 119% of 30", d >= 24 && d <= 35);
			d = fight.randomizeDamage(10, 30);
			assertTrue(d + " is 80% to 119% of 10 when defence exceeds attack", d >= 8 && d <= 11);
		}
	}

	@Test
	public void enemiesGrowWithTheirLevel() {
		onMap();
		Actor enemy = new Actor();
		new FightScreen(game).setupFighter(5, 3, enemy);
		GameRecord base = GameCore.characters[3], growth = GameCore.levelStats[base.growthType];
		// 小妖 at level 5: its base stats and four steps of its class's growth.
		assertEquals(base.maxHealth + 4 * growth.maxHealth, enemy.maxHealth);
		assertEquals(enemy.maxHealth, enemy.health);
		assertEquals(base.maxMp + 4 * growth.maxMp, enemy.maxMp);
		assertEquals(base.attack + 4 * growth.attack, enemy.attack);
		assertEquals(base.defense + 4 * growth.defense, enemy.defense);
		assertEquals(base.speed + 4 * growth.speed, enemy.speed);
		assertEquals(base.critRate + 4 * growth.critRate, enemy.critRate);
		assertEquals("小妖", enemy.caption);
		assertEquals(3, enemy.typeId);
	}

	@Test
	public void experienceRaisesLevelsWithGrowthAndSkills() {
		onMap();
		// Role 2 (铃) is not in the party, so the battles leave it alone.
		GameRecord hero = game.heroes[game.findRoleIndex(2)];
		GameRecord growth = GameCore.levelStats[hero.growthType];
		int maxHp = hero.maxHealth, attack = hero.attack;

		game.addExp(2, hero.nextLevelExp + 30);
		assertEquals(2, hero.level);
		assertEquals("the rest carried over", 30, hero.exp);
		assertEquals("level 2's own need", game.getLevelExp(2), hero.nextLevelExp);
		assertEquals(maxHp + growth.maxHealth, hero.maxHealth);
		assertEquals("healed", hero.maxHealth, hero.health);
		assertEquals(attack + growth.attack, hero.attack);
		assertEquals("铃升至2", game.messageQueue.elementAt(0));
		while (GameCore.gameState == 8) {
			press(FIRE);
		}

		game.levelUp(2, 3, false);
		assertEquals(5, hero.level);
		assertEquals("learns 暴雨梨花 at level 5", 4, hero.skillIds[hero.skillCount - 1]);

		game.levelUp(2, GameCore.maxLevel, false);
		assertEquals("stops at the highest level", GameCore.maxLevel, hero.level);
		game.addExp(2, hero.nextLevelExp);
		assertEquals(GameCore.maxLevel, hero.level);
	}

	@Test
	public void fleeingEndsARandomBattle() {
		onMap();
		touchMonster();
		assertEquals("/monster.s", GameCore.sceneName);
		int gold = GameCore.inventory.money, exp = game.heroes[0].exp;
		messages.removeAllElements();
		while (nextTurn()) {
			turnWheel(LEFT);
			assertEquals("escape", 3, game.fightScreen.menuCursor);
			press(FIRE);
		}
		for (int i = 0; i < messages.size(); i++) {
			assertEquals("逃跑失败", messages.elementAt(i));
		}
		playUntilControl();
		assertEquals("the script went on after its battle command", "/monster.s", GameCore.sceneName);
		assertEquals(gold, GameCore.inventory.money);
		assertEquals(exp, game.heroes[0].exp);
	}

	@Test
	public void losingTheBossBattleEndsTheGame() {
		onMap();
		walk(RIGHT, 224);
		walk(UP, 100);
		walk(LEFT, 192);
		press(FIRE);
		while (GameCore.gameState != 15) {
			waitFor(new Until() {
				boolean met() {
					return GameCore.gameState == 6 || GameCore.gameState == 15;
				}
			});
			if (GameCore.gameState == 6) {
				press(FIRE);
			}
		}
		assertEquals("/boss.s", GameCore.sceneName);

		assertTrue(nextTurn());
		Actor first = actor();
		turnWheel(LEFT);
		press(FIRE);
		assertEquals("头目战无法逃跑", game.messageQueue.elementAt(0));
		press(FIRE);
		assertTrue(nextTurn());
		assertEquals("the turn is kept", first, actor());
		turnWheel(RIGHT);
		do {
			attack();
		} while (nextTurn());

		assertEquals("/end.s", GameCore.sceneName);
		assertEquals("back on 10% HP", game.heroes[0].maxHealth / 10, game.heroes[0].health);
		waitState(7);
		assertNull("end.s names no picture: the intro's is not kept", game.imgOverlay);
		press(RIGHT_SOFT);
		waitState(2);
	}

	@Test
	public void theBossWinScriptTakesHimOffTheMap() {
		onMap();
		assertEquals("山贼头目", game.findEntity("山贼头目").name);
		// As a won boss battle runs it, on the village's objects.
		game.loadScript("/bosswin.s");
		playUntilControl();
		assertEquals(1, GameCore.getVariable("BOSS"));
		assertNull(game.findEntity("山贼头目"));
	}

	@Test
	public void randomBattleWonAfterTheLostBossBattleGivesItsRewards() {
		onMap();
		walk(UP, 272);
		walk(RIGHT, 320);
		press(FIRE);
		playUntilControl();
		assertEquals("药草 from the chest", 2, bagCount(0));
		int gold = GameCore.inventory.money, kills = kills(), swords = equipCount(0);
		int dew = bagCount(5), shoes = equipCount(2);

		Enemy monster = monster();
		touchMonster();
		assertEquals("/monster.s", GameCore.sceneName);
		assertTrue("off the map until it respawns", GameCore.removedObjects.contains(monster));
		assertNull(monster());
		int exp = 0;
		Actor[] enemies = game.fightScreen.enemies;
		for (int i = 0; i < enemies.length; i++) {
			exp += 45 + 8 * enemies[i].level;
		}
		messages.removeAllElements();
		boolean skillUsed = false, itemUsed = false;
		while (nextTurn()) {
			final Actor hero = actor();
			if (!skillUsed && hero.typeId == 0) {
				// 楚天歌's 重斩 on the first enemy: its MP cost, then its hits.
				skillUsed = true;
				int mp = hero.mp, hp = health(enemies);
				turnWheel(RIGHT);
				press(FIRE);
				press(FIRE);
				press(FIRE);
				assertEquals(GameCore.calcSkillCost(hero.level, GameCore.skills[0].baseCost), mp - hero.mp);
				waitFor(new Until() {
					boolean met() {
						return FightScreen.state != 7;
					}
				});
				assertTrue(health(enemies) < hp);
			} else if (!itemUsed && hero.typeId == 1) {
				// 莫心湘 gives a 药草 to the first member.
				itemUsed = true;
				turnWheel(RIGHT);
				turnWheel(RIGHT);
				press(FIRE);
				press(FIRE);
				press(FIRE);
				waitFor(new Until() {
					boolean met() {
						return FightScreen.state != 9;
					}
				});
				assertEquals(1, bagCount(0));
				assertEquals("the equipment stays", swords, equipCount(0));
			} else {
				attack();
			}
		}
		playUntilControl();
		assertTrue(skillUsed && itemUsed);
		assertEquals("/monster.s", GameCore.sceneName);
		assertEquals("得到经验:" + exp, messages.elementAt(0));
		for (int i = 0; i < 2; i++) {
			GameRecord hero = game.heroes[i];
			assertEquals(2, hero.level);
			assertEquals(exp - game.getLevelExp(1), hero.exp);
			assertEquals(GameCore.characters[i].maxHealth + GameCore.levelStats[0].maxHealth, hero.maxHealth);
			assertTrue(messages.contains(hero.name + "升至2"));
		}
		assertEquals(gold + 15 * enemies.length, GameCore.inventory.money);
		assertEquals("得到金钱:" + 15 * enemies.length, messages.lastElement());
		assertEquals(kills + enemies.length, kills());
		// 小妖 at tier 0 drops 药草 (40%), 灵芝露 (20%) and 草鞋 (10%), each rolled per enemy.
		int herbs = bagCount(0) - 1, dews = bagCount(5) - dew, pairs = equipCount(2) - shoes;
		int drops = 0;
		for (int i = 0; i < messages.size(); i++) {
			String m = (String) messages.elementAt(i);
			if (m.startsWith("得到道具：") || m.startsWith("得到装备：")) {
				drops++;
			}
		}
		assertEquals(drops, herbs + dews + pairs);
		assertTrue(herbs <= enemies.length && dews <= enemies.length && pairs <= enemies.length);
		// The lost boss battle's win script is not run by this one.
		assertEquals(0, GameCore.getVariable("BOSS"));
		assertNotNull(game.findEntity("山贼头目"));
	}
}
