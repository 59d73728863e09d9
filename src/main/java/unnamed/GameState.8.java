package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas holding the shared game tables, party and hero records, task lists, follower trail and
 * save-slot labels. The static tables are indexed by id, for example enemies[i] for task i.
 */
public class GameState extends FullCanvas implements Runnable {
	public static ItemData[] chapters;

	public static CharacterData[] characters;

	public static LevelStats[] levelStats;

	public static SkillData[] skills;

	public static ItemInfo[] equipTemplates;

	public static Item[] items;

	public static StageInfo[] enemies;

	public static SpriteData[] chanceTable;

	public static byte mode2 = 0;

	static TextWidget aboutPanel;

	public MidiPlayer commandMenu;

	int scrollOffset = 0;

	static Vector removedObjects = new Vector();

	static Vector activeTasks = new Vector(); // 正在执行的任务列表

	static Vector taskProgress = new Vector(); // 任务进度,仅用于类型为2的任务

	int offsetX;

	int offsetY;

	int moveStep;

	Enemy player; // 主角

	Vector followers = new Vector(); // 队员

	/**
	 * Eleven trail entries are enough for two followers, because follower j reads entry (j + 1) *
	 * 5 (entries 5 and 10). A third follower would index entry 15 and throw.
	 */
	int[][] positionHistory = new int[11][3]; // 尾随轨迹,x,y,direction

	GameRecord[] heroes; // 英雄

	static Vector partyMembers = new Vector(); // 队伍成员

	static int maxLevel = 60;

	static Inventory inventory;

	Enemy activeHero;

	Enemy cursorTarget;

	String lastMessage;

	int counter = 0;

	int cameraX;

	int cameraY;

	int cellHeight;

	int fadeProgress;

	int baseWidth;

	int fontHeight;

	int category;

	FightScreen audio;

	boolean hasFrame;

	Image frameImage3;

	static boolean ready = false;

	static boolean busy;

	// 绑定变量
	static String[] messages;

	/**
	 * Raises role i by j levels. The experience field holds the level. Each step adds that hero's
	 * per-class growth from levelStats[flags], refills attack to speed and hitPoints to defense,
	 * and sets height to 0 and width to the experience needed for the next level.
	 */
	public void levelUp(int i, int j, boolean flag) {
		int k = findRoleIndex(i);
		for (int l = 0; l < j; l++) {
			heroes[k].experience++;
			if (heroes[k].experience > maxLevel) {
				System.out.println("已经达到最高等级");
				return;
			}
			heroes[k].speed += levelStats[heroes[k].flags].speed;
			heroes[k].attack = heroes[k].speed;
			heroes[k].defense += levelStats[heroes[k].flags].defense;
			heroes[k].hitPoints = heroes[k].defense;
			heroes[k].maxHitPoints += levelStats[heroes[k].flags].maxHitPoints;
			heroes[k].cost += levelStats[heroes[k].flags].cost;
			heroes[k].range += levelStats[heroes[k].flags].range;
			heroes[k].cooldown += levelStats[heroes[k].flags].cooldown;
			heroes[k].rank += levelStats[heroes[k].flags].rank;
			heroes[k].slot += levelStats[heroes[k].flags].slot;
			heroes[k].height = 0;
			heroes[k].width = getLevelExp(heroes[k].experience + 1);

			// Roles 0, 1 and 2 each learn a fixed skill on reaching levels 5, 10 and 15. Passing
			// several levels in one call still triggers each of them.
			if (i == 0) {
				if (heroes[k].experience == 5) {
					learnSkill(0, 1, flag);
				}
				if (heroes[k].experience == 10) {
					learnSkill(0, 2, flag);
				}

				if (heroes[k].experience == 15) {
					learnSkill(0, 10, flag);
				}
			}
			if (i == 1) {
				if (heroes[k].experience == 5) {
					learnSkill(1, 7, flag);
				}
				if (heroes[k].experience == 10) {
					learnSkill(1, 8, flag);
				}

				if (heroes[k].experience == 15) {
					learnSkill(1, 9, flag);
				}
			}
			if (i == 2) {
				if (heroes[k].experience == 5) {
					learnSkill(2, 4, flag);
				}
				if (heroes[k].experience == 10) {
					learnSkill(2, 5, flag);
				}

				if (heroes[k].experience == 15) {
					learnSkill(2, 19, flag);
				}
			}
			if (flag) {
				showMessage(String.valueOf(heroes[k].name) + "升至"
						+ heroes[k].experience, 0, true);
			}
		}
	}

	/**
	 * Adds j experience to role i, carrying any overflow into the next level. For example, with
	 * width 100 and height 90, adding 30 gives 120, so the hero levels up and 20 is added again.
	 */
	public void addExp(int i, int j) {
		int k = findRoleIndex(i);
		if (heroes[k].experience == maxLevel) {
			System.out.println("已经达到最高等级");
			return;
		}
		heroes[k].height += j;
		// 检测等级变化
		if (heroes[k].height >= heroes[k].width) {
			// The overflow must be taken before levelUp, because levelUp resets height to 0 and
			// replaces width.
			int l = heroes[k].height - heroes[k].width;
			levelUp(i, 1, true);
			addExp(i, l);
		}
	}

	/**
	 * When flag is true the task goes to the front of the list with count 1. Otherwise it is
	 * appended.
	 */
	public void acceptTask(int i, boolean flag) {
		IdCount idcount = new IdCount();
		idcount.itemId = i;
		if (flag) {
			idcount.count = 1;
			if (activeTasks.size() == 0) {
				activeTasks.addElement(idcount);
			} else {
				activeTasks.insertElementAt(idcount, 0);
			}
		} else {
			activeTasks.addElement(idcount);
		}
		// tiles holds (id, count) pairs. A type 2 task tracks progress with one slot per pair.
		if (enemies[i].taskType == 2) {
			IdCount idcount3 = new IdCount();
			idcount3.itemId = i;
			idcount3.slots = new int[enemies[i].tiles.length / 2];
			taskProgress.addElement(idcount3);
		}
		showMessage("得到新任务-" + enemies[i].name, 0, true);
	}

	/**
	 * Gives the rewards, takes the required items out of the inventory, then drops the task's
	 * progress and active entries.
	 */
	void completeTask(int i) {
		showMessage("任务" + enemies[i].name + "完成", 0, true);
		// 奖励
		if (enemies[i].rewardMoney != 0) {
			inventory.money += enemies[i].rewardMoney;
			showMessage("得到金钱：" + enemies[i].rewardMoney, 0, true);
		}
		if (enemies[i].rewardExp != 0) {
			showMessage("得到经验：" + enemies[i].rewardExp, 0, true);
			for (int k = 0; k < partyMembers.size(); k++) {
				addExp(((IdCount) partyMembers.elementAt(k)).itemId,
						enemies[i].rewardExp);
			}
		}

		if (enemies[i].rewardItems != null) {
			// rewardItems holds (item id, amount) pairs, while rewardEquipment holds one equipment
			// id per entry.
			for (int j = 0; j < enemies[i].rewardItems.length / 2; j++) {
				obtainItem(enemies[i].rewardItems[j * 2], enemies[i].rewardItems[j * 2 + 1]);
			}
		}

		if (enemies[i].rewardEquipment != null) {
			for (int j = 0; j < enemies[i].rewardEquipment.length; j++) {
				obtainEquipment(enemies[i].rewardEquipment[j], 1);
			}
		}

		if (enemies[i].tiles != null) {
			for (int l = 0; l < enemies[i].tiles.length / 2; l++) {
				inventory.removeFromCategory(enemies[i].tiles[l * 2],
						enemies[i].tiles[l * 2 + 1]);
			}
		}

		if (enemies[i].taskType == 2) {
			for (int i1 = 0; i1 < taskProgress.size(); i1++) {
				if (((IdCount) taskProgress.elementAt(i1)).itemId == i) {
					taskProgress.removeElementAt(i1);
				}
			}
		}
		// 移除任务状态
		for (int j1 = 0; j1 < activeTasks.size(); j1++) {
			if (((IdCount) activeTasks.elementAt(j1)).itemId == i) {
				activeTasks.removeElementAt(j1);
			}
		}
	}

	// 判断任务是否完成
	boolean canCompleteTask(int i) {
		// Also sets the bound variable ISMISSION to 1 or 0 to match the result. A task with no
		// tiles is always complete.
		int counter2 = findVariable("ISMISSION");
		setVariableValue(messages[counter2], 0);
		if (enemies[i].tiles == null) {
			setVariableValue(messages[counter2], 1);
			return true;
		}
		// A type 1 task checks inventory counts and a type 2 task checks its progress slots. Any
		// other type reports not complete.
		if (enemies[i].taskType == 1) {
			for (int j = 0; j < enemies[i].tiles.length / 2; j++) {
				if (inventory.getCategoryCount(enemies[i].tiles[j * 2]) < enemies[i].tiles[j * 2 + 1]) {
					setVariableValue(messages[counter2], 0);
					return false;
				}
			}
			setVariableValue(messages[counter2], 1);
			return true;
		} else if (enemies[i].taskType == 2) {
			IdCount idcount = new IdCount();
			for (int i1 = 0; i1 < taskProgress.size(); i1++) {
				if (((IdCount) taskProgress.elementAt(i1)).itemId == i) {
					idcount = (IdCount) taskProgress.elementAt(i1);
				}
			}
			// 从进度判断任务是否完成
			for (int k = 0; k < enemies[i].tiles.length / 2; k++) {
				if (idcount.slots[k] < enemies[i].tiles[k * 2 + 1]) {
					setVariableValue(messages[counter2], 0);
					return false;
				}
			}
			setVariableValue(messages[counter2], 1);
			return true;
		}

		return false;
	}

	void obtainItem(int i, int j) {
		// A count below 1 is ignored, with no message and no task check.
		if (j < 1) {
			return;
		}
		inventory.addToCategory(i, j);
		showMessage("得到道具：" + items[i].name + "*" + j, 0, true);
		// 检查任务状态
		for (int k = 0; k < activeTasks.size(); k++) {
			int l = ((IdCount) activeTasks.elementAt(k)).itemId;
			if (enemies[l].tiles == null) {
				continue;
			}
			if (enemies[l].taskType == 1) {
				if (canCompleteTask(l)) {
					for (int i1 = 0; i1 < enemies[l].tiles.length / 2; i1++) {
						if (i == enemies[l].tiles[i1 * 2]) {
							showMessage(enemies[l].name
									+ "-任务物品已集齐",
									0, true);
						}
					}
				}
			}
		}

	}

	void obtainEquipment(int i, int j) {
		if (j < 1) {
			return;
		}
		inventory.addItem(i, j);
		// A speedBonus above 0 indexes ItemInfo.qualityTags, which is put before the name. The
		// count suffix is shown only when j is not 1.
		if (equipTemplates[i].speedBonus > 0) {
			if (j == 1) {
				showMessage(
						"得到装备："
								+ ItemInfo.qualityTags[equipTemplates[i].speedBonus]
								+ equipTemplates[i].iconPath, 0, true);
			} else {
				showMessage(
						"得到装备："
								+ ItemInfo.qualityTags[equipTemplates[i].speedBonus]
								+ equipTemplates[i].iconPath + "^*" + j, 0,
						true);
			}
		} else {
			if (j == 1) {
				showMessage("得到装备："
						+ equipTemplates[i].iconPath, 0, true);
			} else {
				showMessage("得到装备："
						+ equipTemplates[i].iconPath + "^*" + j, 0,
						true);
			}
		}

	}

	/**
	 * Builds the skill text for role i and skill j. Text after a <rrggbb> tag runs up to "^". The
	 * cost comes from calcSkillCost with the role and the skill's flags.
	 */
	static String describeSkill(int i, int j) {
		String s = new StringBuffer().append("<86f14b>").append(skills[j].name)
				.append("^").toString();
		if (skills[j].targetType == 0) {
			s = new StringBuffer().append(s).append("(单体)\n").toString();
		} else {
			s = new StringBuffer().append(s).append("(群体)\n").toString();
		}
		s = new StringBuffer().append(s).append("<0cf9ff>\u6d88\u9b54:").append(
				calcSkillCost(i, skills[j].flags)).append("^\n").toString();
		// Only effect types 0, 1 and 2 add a value line. width is the flat amount and height the
		// percentage, and a line is written only for the non-zero ones.
		if (skills[j].effectType != 4 && skills[j].effectType != 3) {
			if (skills[j].effectType == 0) {
				if (skills[j].width != 0 && skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].width).append("\u70b9\u4f24\u5bb3\u9644\u52a0")
							.append(skills[j].height).append(
									"%\u7269\u7406\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				} else if (skills[j].width != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].width).append(
									"\u70b9\u7269\u7406\u4f24\u5bb3")
							.toString();
				} else if (skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].height).append(
									"%\u7269\u7406\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				}
			} else if (skills[j].effectType == 1) {
				if (skills[j].width != 0 && skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].width).append("\u70b9\u4f24\u5bb3\u9644\u52a0")
							.append(skills[j].height).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				} else if (skills[j].width != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].width).append(
									"\u70b9\u9b54\u6cd5\u4f24\u5bb3")
							.toString();
				} else if (skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[j].height).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				}
			} else if (skills[j].effectType == 2) {
				if (skills[j].width != 0 && skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[j].width).append("点附加").append(
									skills[j].height).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u751f\u547d\u503c")
							.toString();
				} else if (skills[j].width != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[j].width).append(
									"\u70b9\u751f\u547d\u503c").toString();
				} else if (skills[j].height != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[j].height).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u751f\u547d\u503c")
							.toString();
				}
			}
		}
		s = new StringBuffer().append(s).append("\n<ffff00>\u63cf\u8ff0\uff1a")
				.append(skills[j].iconPath).toString();
		return s;
	}

	// 进入战斗场景
	public void showDialog(int i, int j, int k, String s, String s1,
			int type) {
		audio.mainCharIndex = i;
		audio.expReward = j;
		audio.enemyCount = k;
		audio.pendingScene = s;
		audio.pendingMessage = s1;
		setState((byte) 15);
		setTextSpeed(1);
		audio.beginBattle(true);
	}

	void teleport(int x, int y, int i, boolean flag) {
		// The stored offsets are the negated target coordinates.
		offsetX = -x;
		offsetY = -y;
		moveStep = i;
		// When flag is true, cursorTarget is first moved onto the player, so it becomes the active
		// hero at the player's spot.
		if (flag) {
			cursorTarget.posX = player.posX;
			cursorTarget.posY = player.posY;
		}
		activeHero = cursorTarget;
		setState((byte) 16);
		setTextSpeed(1);
	}

	// 变更尾随英雄的轨迹
	void shiftTrail() {
		// Entries are shifted from the end backwards so that each one copies its predecessor
		// before it is overwritten.
		for (int i = positionHistory.length - 1; i > 0; i--) {
			positionHistory[i][0] = positionHistory[i - 1][0];
			positionHistory[i][1] = positionHistory[i - 1][1];
			positionHistory[i][2] = positionHistory[i - 1][2];
		}
		positionHistory[0][0] = player.posX;
		positionHistory[0][1] = player.posY;
		positionHistory[0][2] = player.direction;
		for (int j = 0; j < followers.size(); j++) {
			((Enemy) followers.elementAt(j)).posX = positionHistory[(j + 1) * 5][0];
			((Enemy) followers.elementAt(j)).posY = positionHistory[(j + 1) * 5][1];
			((Enemy) followers.elementAt(j)).direction = (byte) positionHistory[(j + 1) * 5][2];
			((Enemy) followers.elementAt(j)).moved = true;
		}
	}

	// 重置尾随英雄的轨迹
	void resetTrail() {
		// Lays the trail out from the player, spacing each entry by player.speed along the axis of
		// the player's direction. Only that axis is written for entries after the first.
		for (int i = 0; i < positionHistory.length; i++) {

			if (i == 0) {
				positionHistory[i][0] = player.posX;
				positionHistory[i][1] = player.posY;
				positionHistory[i][2] = player.direction;
			} else {
				switch (player.direction) {
				case 0:
					positionHistory[i][1] = positionHistory[i - 1][1]
							- player.speed;
					break;

				case 1:
					positionHistory[i][1] = positionHistory[i - 1][1]
							+ player.speed;
					break;

				case 2:
					positionHistory[i][0] = positionHistory[i - 1][0]
							+ player.speed;
					break;

				case 3:
					positionHistory[i][0] = positionHistory[i - 1][0]
							- player.speed;
					break;

				default:
					break;
				}
				positionHistory[i][2] = player.direction;
			}
		}

	}

	public void initDefaults() {
		// Levels roles 0 and 1 up by 39 with messages off, then equips them and adds 10 of each
		// starting item.
		levelUp(0, 39, false);
		levelUp(1, 39, false);
		equipItem(0, 34);
		equipItem(0, 35);
		equipItem(0, 36);
		equipItem(0, 37);
		equipItem(1, 68);
		equipItem(1, 69);
		equipItem(1, 70);
		equipItem(1, 71);

		inventory.addToCategory(3, 10);
		inventory.addToCategory(8, 10);
		inventory.addToCategory(12, 10);
		inventory.addToCategory(16, 10);
	}

	public void refresh() {
		initBattlers();
	}

	public void setSunlight(boolean flag) {
		if (flag) {
			hasFrame = true;
			frameImage3 = GfxUtil.loadImage("/yangguang.png");
		} else {
			hasFrame = false;
			frameImage3 = null;
		}
	}

	public void loadGame() {
		try {
			RecordStore recordstore = RecordStore.openRecordStore(
					"RPGYououMHQY1", true);
			// A new or empty store is given the default labels so that record 1 exists for later
			// reads and setRecord calls.
			if (recordstore.getNumRecords() <= 0) {
				// 存档为空,添加缺省存档
				saveGame();
				recordstore.closeRecordStore();
				return;
			}
			// Record 1 holds three UTF strings, the slot labels. They must stay in the same order
			// as in saveGame.
			byte abyte0[] = recordstore.getRecord(1);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					abyte0);
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			// 读取游戏状态
			emptyRecordLabels[0] = datainputstream.readUTF();
			emptyRecordLabels[1] = datainputstream.readUTF();
			emptyRecordLabels[2] = datainputstream.readUTF();

			datainputstream.close();
			abyte0 = null;
			bytearrayinputstream = null;
			recordstore.closeRecordStore();
			recordstore = null;
			GfxUtil.printMemory();
		} catch (Exception exception) {
		}
		// This runs even if loading failed, showing the labels as they are. The dialog is centred
		// on a 240x320 screen, so a width of 200 gives x = 20.
		detailDialog.setItems(emptyRecordLabels, emptyRecordLabels.length,
				128, false);
		detailDialog.setPosition((240 - detailDialog.totalWidth) / 2,
				(320 - detailDialog.totalHeight) / 2);
	}

	public static String[] emptyRecordLabels = { "没有存档", "没有存档", "没有存档" };

	public static ListMenu detailDialog;

	public void saveGame() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			// 保存游戏状态
			dataoutputstream.writeUTF(emptyRecordLabels[0]);
			dataoutputstream.writeUTF(emptyRecordLabels[1]);
			dataoutputstream.writeUTF(emptyRecordLabels[2]);

			// 保存游戏数据
			RecordStore recordstore = RecordStore.openRecordStore(
					"RPGYououMHQY1", true);
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			// 更新记录
			if (recordstore.getNumRecords() > 0)
				recordstore.setRecord(1, abyte0, 0, abyte0.length);
			else
				recordstore.addRecord(abyte0, 0, abyte0.length);
			recordstore.closeRecordStore();
			recordstore = null;
			bytearrayoutputstream.close();
			dataoutputstream.close();
			dataoutputstream = null;
			bytearrayoutputstream = null;
			abyte0 = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		detailDialog.setItems(emptyRecordLabels, emptyRecordLabels.length,
				128, false);
		detailDialog.setPosition((240 - detailDialog.totalWidth) / 2,
				(320 - detailDialog.totalHeight) / 2);

	}

	/**
	 * Each slot has its own store named with the index appended. Opening it with create set to
	 * true makes an empty store if none exists, and any error reads as no save.
	 */
	boolean hasSaveSlot(int i) {
		boolean flag = false;
		try {
			RecordStore recordstore = RecordStore.openRecordStore(
					"RPGYououMHQY1" + i, true);
			if (recordstore.getNumRecords() > 0)
				flag = true;
			else
				flag = false;
			recordstore.closeRecordStore();
			recordstore = null;
		} catch (Exception exception) {
		}
		return flag;
	}
}
