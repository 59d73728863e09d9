package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// ============================================================
//  核心游戏画布 — 继承 FullCanvas, 实现 Runnable
//  本部分包含: 消息框与选项框、队伍成员、技能学习/遗忘、
//  装备穿戴/卸下、装备与任务说明文本、道具效果计算。
// ============================================================
public class GameCore extends FullCanvas implements Runnable {

	static boolean ready;
	public static ChapterInfo[] chapters;
	public static Character[] characters;
	public static Record[] skills;
	public static ItemInfo[] equipTemplates;
	public static Item[] items;
	public static StageInfo[] enemies;
	public static SummonCard[] summonCards;

	public static byte pendingAction = -1;
	public static byte mode2 = 0;
	Image frameImage;
	static TextWidget linePanel;
	static TextWidget aboutPanel;
	static int choiceIndex = 0;
	Image[] frameImages;
	Image bgImage;

	int scrollOffset = 0;

	public static Image iconImage;
	TextWidget descriptionBox;

	// 任务进度 (IdCount: 任务ID 与各目标的击杀数)
	static Vector taskProgress = new Vector();
	Vector followers = new Vector();
	GameRecord[] heroes;
	static Vector partyMembers = new Vector();
	/**
	 * getLevelExp returns 0 at this level.
	 */
	static int maxLevel = 60; // 角色最高等级
	/**
	 * findSlotIndex searches these values.
	 */
	int[] headIndices = {0, 1, 2};
	static Inventory inventory; // 背包数据

	Sprite backButton;

	int counter = 0;
	final int frameLimit;

	Vector messageQueue; // 待显示的消息队列

	TextWidget confirmPanel;

	int confirmStep;
	int messageBoxChar;
	int textWriteProgress;
	int textX;
	int textY;
	int boxWidth2;
	int cameraX;
	int cameraY;
	String[] equipSlotNames;

	ListMenu choiceMenu;
	int category;

	Vector activeBuffs;

	// ============================================================
	//  方法: showMessage()
	//  功能: 在游戏界面中央显示「带边框的文本对话框」,
	//        按文本尺寸选择三种布局模式,
	//        同时支持消息队列追加 (连续显示多条对话)。
	//  参数:
	//    text - 要显示的文本 (可以包含颜色标记 <RRGGBB>)
	//    messageType - 消息类型, 保存到 confirmStep
	//    isConcat - true=先把文本追加到消息队列; 始终显示队列中的第一条
	//  判定「文本超出屏幕如何排版」的步骤:
	//    1. 用 TextWidget.wrapText() 按屏幕可用宽度对文本换行
	//    2. 测量换行后的文本总宽度 totalWidth 和总高度 totalHeight
	//    3. 判断是否能在屏幕内居中:
	//       一) totalWidth < 可用宽度 = 单行居中
	//       二) totalHeight < 屏幕高减两行 = 多行居中
	//       三) 否则 = 按固定边距排列
	// ============================================================
	public void showMessage(String text, int messageType, boolean isConcat) {
		// 将文本追加到消息队列
		if (isConcat) {
			messageQueue.addElement(text);
		}
		// The first queued message is always shown, so with isConcat false the queue must already
		// hold one.
		String currentMsg = (String) messageQueue.elementAt(0);
		this.confirmStep = messageType;
		textWriteProgress = 0;

		confirmPanel.setStaticMode(0, 0x653d03, 0x03141f);
		// The usable width is the 240-pixel screen minus cameraX on each side, so cameraX 10
		// leaves 220.
		confirmPanel.wrapText(currentMsg, 240 - cameraX * 2);
		int totalWidth = confirmPanel.measureText(currentMsg);
		int totalHeight = confirmPanel.getTotalHeight();
		// messageBoxChar is the box's left x, textX its top y, textY its width and boxWidth2 its
		// height, on a 240x320 screen. With cameraX 10, a 100-pixel line of height 16 gives left
		// 70, top 152, width 100 and height 16.
		if (totalWidth < 240 - cameraX * 2) {
			// 模式1: 文本宽度未超过屏幕，居中显示 (单行)
			messageBoxChar = (240 - totalWidth) / 2;
			textX = (320 - confirmPanel.lineHeight) / 2;
			textY = totalWidth;
			this.boxWidth2 = confirmPanel.lineHeight;
		} else if (totalHeight < 320 - 2 * confirmPanel.lineHeight) {
			// 模式2: 文本高度未超过屏幕，居中显示 (多行)
			messageBoxChar = (240 - (240 - cameraX * 2)) / 2;
			textX = (320 - totalHeight) / 2;
			textY = 240 - cameraX * 2;
			this.boxWidth2 = totalHeight;
		} else {
			// 模式3: 文本内容超过屏幕，按 cameraX / cameraY 边距排列
			messageBoxChar = cameraX;
			textX = cameraY;
			textY = 240 - cameraX * 2;
			this.boxWidth2 = 320 - cameraY * 2;
			// Only text too tall for the screen scrolls, within an area boxWidth2 pixels high.
			confirmPanel.setScrollUpMode(2, 0xfff9b1, 0x03141f,
					this.boxWidth2);
		}
		backButton.drawX = 120;
		// The back button is centred horizontally, 7 pixels below the box's bottom edge.
		backButton.drawY = textX + this.boxWidth2 + 10 - 3;
		setState((byte) 8);
	}

	public void showDialog(String[] options) {
		choiceMenu = new ListMenu();
		choiceMenu.showMarker = false;
		// At most three rows are visible at once, even for longer lists.
		if (options.length < 4) {
			choiceMenu.setItems(options, options.length, 128, false);
		} else {
			choiceMenu.setItems(options, 3, 128, false);
		}

		setState((byte) 12);
	}

	public String lookupText(int x, int y) {
		// Returns the label of the first hotspot at exactly (x, y), or null if there is none.
		for (int i = 0; i < activeBuffs.size(); i++) {
			Hotspot string = (Hotspot) activeBuffs.elementAt(i);
			if (string.x == x && string.y == y) {
				return string.label;
			}
		}

		return null;
	}

	public int getLevelExp(int level) {
		// The top level needs no further experience.
		if (level == maxLevel) {
			return 0;
		}
		// Level 3 gives (3*8+45)*1*2 = 138, and level 10 gives 125*3*2 = 750. Any level of 60 or
		// more that is not maxLevel gets multiplier 0, so it also returns 0.
		int baseXPReq = level * 8 + 45;
		int tierMultiplier = 0;

		if (level < 5) {
			tierMultiplier = 1;
		} else if (level < 10) {
			tierMultiplier = 2;
		} else if (level < 15) {
			tierMultiplier = 3;
		} else if (level < 20) {
			tierMultiplier = 4;
		} else if (level < 60) {
			tierMultiplier = 6;
		}

		return tierMultiplier * baseXPReq * 2;
	}

	public int findRoleIndex(int roleID) {
		int index = -1;
		for (int i = 0; i < heroes.length; i++) {
			// Heroes are matched on their level field. The last match wins, and -1 means none.
			if (heroes[i].level == roleID) {
				index = i;
			}
		}

		if (index != -1) {
			return index;
		}

		System.out.println(new StringBuffer().append("队伍中没有:RoleID ").append(roleID)
				.toString());
		return -1;
	}

	public int findSlotIndex(int partyID) {
		int index = -1;
		// The last match wins, and -1 means the value is absent.
		for (int i = 0; i < headIndices.length; i++) {
			if (headIndices[i] == partyID) {
				index = i;
			}
		}

		if (index != -1) {
			return index;
		}

		System.out.println(new StringBuffer().append("队伍中没有:RoleID ").append(partyID)
				.toString());
		return -1;
	}

	public void setPartyMember(int roleId, boolean wantMember) {
		// The member record is added even when no entity has the chapter's name, and then no
		// follower sprite is added.
		if (wantMember) {
			// 加入队伍: 记录成员并把对应的角色精灵加入跟随列表
			IdCount item = new IdCount();
			item.itemId = roleId;
			partyMembers.addElement(item);

			Enemy role = findEntity(chapters[roleId].name);

			if (role != null) {
				role.spriteKind = 4; // 设置队友显示类型
				followers.addElement(role);
			} else {
				System.out.println("要加入队伍的角色不存在");
			}
			return;
		}

		// 离开队伍: 遍历队伍列表, 同时移除成员记录和对应的角色精灵引用
		for (int i = 0; i < partyMembers.size(); i++) {
			if (((IdCount) partyMembers.elementAt(i)).itemId == roleId) {
				partyMembers.removeElementAt(i);
				followers.removeElementAt(i - 1);
			}
		}

	}

	public void learnSkill(int roleID, int skillID, boolean withMessage) {
		// roleID must belong to a hero in heroes, because a -1 from findRoleIndex fails on the
		// array access.
		int roleIndex = findRoleIndex(roleID);
		for (int i = 0; i < heroes[roleIndex].history.length; i++) {
			if (heroes[roleIndex].history[i] == skillID) {
				System.out.println("这个技能已经学会了！");
				return;
			}
			// Skills are kept packed from the front, so the first -1 marks the end, and duplicates
			// are only detected before it. When every slot is filled and the skill is new, nothing
			// is stored, yet the message is still shown.
			if (heroes[roleIndex].history[i] == -1) {
				heroes[roleIndex].history[i] = skillID;
				heroes[roleIndex].historyCount++;
				break;
			}
		}
		if (withMessage) {
			showMessage(new StringBuffer().append("<653d03>")
					.append(heroes[roleIndex].name).append("^ 学会了:")
					.append("<653d03>").append(skills[skillID].name)
					.toString(), 0, true);
		}
	}

	// ============================================================
	//  方法: forgetSkill()
	//  功能: 角色遗忘一个技能。
	//  流程:
	//    1. 在角色技能槽中找到目标技能
	//    2. 释放该槽位，并整体左移数组
	//    3. 递减已用技能数
	//    4. 显示技能移除消息
	// ============================================================
	public void forgetSkill(int roleID, int skillID, boolean withMessage) {
		int roleIndex = findRoleIndex(roleID);
		for (int i = 0; i < heroes[roleIndex].history.length; i++) {
			if (heroes[roleIndex].history[i] == skillID) {
				heroes[roleIndex].history[i] = -1;
				heroes[roleIndex].historyCount--;
				// Shifting the tail left keeps history packed, so its first historyCount entries
				// stay valid for getSkillNames and getSkillCosts. The last slot becomes -1.
				for (int j = i; j < heroes[roleIndex].history.length; j++) {
					if (j == heroes[roleIndex].history.length - 1) {
						heroes[roleIndex].history[j] = -1;
					} else {
						heroes[roleIndex].history[j] = heroes[roleIndex].history[j + 1];
					}
				}
				break;
			}
		}
		// The message is shown even when the skill was not found and nothing changed.
		if (withMessage) {
			showMessage(new StringBuffer().append("<2beeb7>")
					.append(heroes[roleIndex].name).append("^ 遗忘了:")
					.append("<e6582d>").append(skills[skillID].name)
					.toString(), 0, true);
		}

	}

	public String[] getSkillNames(int roleID) {
		int roleIndex = findRoleIndex(roleID);
		// Only the first historyCount entries are read, which relies on the packed layout kept by
		// learnSkill and forgetSkill.
		String[] items = new String[heroes[roleIndex].historyCount];
		for (int i = 0; i < items.length; i++) {
			items[i] = skills[heroes[roleIndex].history[i]].name;
		}

		return items;
	}

	public String[] getSkillCosts(int roleID) {
		int roleIndex = findRoleIndex(roleID);
		String[] costs = new String[heroes[roleIndex].historyCount];
		for (int i = 0; i < costs.length; i++) {
			// experience is passed as the level and the skill's flags as the base cost. A trailing
			// space is appended.
			costs[i] = new StringBuffer().append(
							calcSkillCost(
									heroes[roleIndex].experience,
									skills[heroes[roleIndex].history[i]].flags))
					.append(" ")
					.toString();
		}

		return costs;
	}

	// 计算技能消耗: 等级越高消耗越大
	public static int calcSkillCost(int roleLevel, int baseCost) {
		// Integer division runs first, so the cost rises only every 10 levels. Level 25 with base
		// 30 gives 30 + 2*30*2/3 = 70, and levels below 10 pay only the base cost.
		return baseCost + roleLevel / 10 * baseCost * 2 / 3;
	}

	// ============================================================
	//  方法: equipItem(roleID, equipID) -- 装备一件道具
	//  功能: 将物品装备到角色指定槽位，并应用属性加成。
	//  流程:
	//    1. 检查角色是否可以装备 (等级、职业匹配)
	//    2. 取下该槽位已有的装备 (unequip)
	//    3. 递减背包中该道具数量
	//    4. 将 equipID 写入角色对应槽位
	//    5. 将该装备的所有属性加成应用到角色
	// ============================================================
	public boolean equipItem(int roleId, int itemID) {
		// 检查是否满足装备要求 (等级不足)
		// 查找该装备在用户 palette 中是否可用
		int roleIdx = findRoleIndex(roleId);
		// experience serves as the hero's level, and critRate serves as the item's required level.
		if (heroes[roleIdx].experience < equipTemplates[itemID].critRate) {
			showMessage("角色等级不够", 0, true);
			return false;
		}
		boolean hasMatch = false;
		// The item's attackBonus must appear in the hero's palette.
		for (int i = 0; i < heroes[roleIdx].palette.length; i++) {
			if (heroes[roleIdx].palette[i] == equipTemplates[itemID].attackBonus) {
				hasMatch = true;
			}
		}
		if (hasMatch == false) {
			showMessage("该角色不能装备这件物品", 0, true);
			return false;
		} else if (heroes[roleIdx].stats[equipTemplates[itemID].defenseBonus] != -1) {
			// The old item is taken off first so that its bonuses, and any active set bonus, are
			// subtracted before the new item's bonuses are added.
			unequipSlot(roleId,
					equipTemplates[itemID].defenseBonus);
		}

		// The inventory is reduced only after both checks pass, so a refusal returns false without
		// touching it.
		inventory.removeItem(itemID, 1);
		heroes[roleIdx].stats[equipTemplates[itemID].defenseBonus] = itemID;
		// dodgeRate raises both speed and attack, and hitRate raises both defense and hitPoints.
		// calcEquipBonus treats speed and defense as the caps of attack and hitPoints.
		heroes[roleIdx].speed += equipTemplates[itemID].dodgeRate;
		heroes[roleIdx].attack += equipTemplates[itemID].dodgeRate;
		heroes[roleIdx].defense += equipTemplates[itemID].hitRate;
		heroes[roleIdx].hitPoints += equipTemplates[itemID].hitRate;
		heroes[roleIdx].maxHitPoints += equipTemplates[itemID].maxHp;
		heroes[roleIdx].cost += equipTemplates[itemID].maxMp;
		heroes[roleIdx].range += equipTemplates[itemID].level;
		heroes[roleIdx].cooldown += equipTemplates[itemID].price;
		heroes[roleIdx].slot += equipTemplates[itemID].sellPrice;
		heroes[roleIdx].rank += equipTemplates[itemID].requiredLevel;
		// 检查套装效果
		if (equipTemplates[itemID].magicBonus != 0
				&& hasSetItems(roleId,
					equipTemplates[itemID].magicBonus)) {
			heroes[roleIdx].speed += equipTemplates[equipTemplates[itemID].magicBonus].dodgeRate;
			heroes[roleIdx].attack += equipTemplates[equipTemplates[itemID].magicBonus].dodgeRate;
			heroes[roleIdx].defense += equipTemplates[equipTemplates[itemID].magicBonus].hitRate;
			heroes[roleIdx].hitPoints += equipTemplates[equipTemplates[itemID].magicBonus].hitRate;
			heroes[roleIdx].maxHitPoints += equipTemplates[equipTemplates[itemID].magicBonus].maxHp;
			heroes[roleIdx].cost += equipTemplates[equipTemplates[itemID].magicBonus].maxMp;
			heroes[roleIdx].range += equipTemplates[equipTemplates[itemID].magicBonus].level;
			heroes[roleIdx].cooldown += equipTemplates[equipTemplates[itemID].magicBonus].price;
			heroes[roleIdx].slot += equipTemplates[equipTemplates[itemID].magicBonus].sellPrice;
			heroes[roleIdx].rank += equipTemplates[equipTemplates[itemID].magicBonus].requiredLevel;
			// The set template's hpBonus is stored here, and unequipSlot later uses stats[4] as a
			// template index to subtract the set bonus. A set template's hpBonus must equal its
			// own index in equipTemplates for equipping and removal to cancel out.
			heroes[roleIdx].stats[4] = equipTemplates[equipTemplates[itemID].magicBonus].hpBonus;
			showMessage(new StringBuffer()
					.append("套装：<8cde20>")
					.append(equipTemplates[equipTemplates[itemID].magicBonus].iconPath)
					.append(" ^已凑齐").toString(), 0, true);
		}
		return true;
	}

	// ============================================================
	//  方法: unequipSlot(roleID, slotIndex) -- 卸下装备槽位
	//  功能: 取消装备指定槽位的道具，将属性加成恢复，物品返回背包。
	//  流程:
	//    1. 从角色对应槽位读取当前装备的 itemID
	//    2. 从角色属性中减去该道具的所有加成
	//    3. 将道具归还到背包
	// ============================================================
	public void unequipSlot(int roleId, int equipID) {
		// 计算 unequip 后的角色属性
		// 检查是否还有其他装备构成套装效果被破坏 (若有则移除套装加成)
		int roleIdx = findRoleIndex(roleId);
		// An empty slot holds -1, and returning early leaves all stats untouched.
		if (heroes[roleIdx].stats[equipID] == -1) {
			System.out.println("这个部位没有物品好卸下");
			return;
		}

		// equipID here is a slot index. The item id is the value held in stats[equipID].
		heroes[roleIdx].speed -= equipTemplates[heroes[roleIdx].stats[equipID]].dodgeRate;
		heroes[roleIdx].attack -= equipTemplates[heroes[roleIdx].stats[equipID]].dodgeRate;
		heroes[roleIdx].defense -= equipTemplates[heroes[roleIdx].stats[equipID]].hitRate;
		heroes[roleIdx].hitPoints -= equipTemplates[heroes[roleIdx].stats[equipID]].hitRate;
		heroes[roleIdx].maxHitPoints -= equipTemplates[heroes[roleIdx].stats[equipID]].maxHp;
		heroes[roleIdx].cost -= equipTemplates[heroes[roleIdx].stats[equipID]].maxMp;
		heroes[roleIdx].range -= equipTemplates[heroes[roleIdx].stats[equipID]].level;
		heroes[roleIdx].cooldown -= equipTemplates[heroes[roleIdx].stats[equipID]].price;
		heroes[roleIdx].slot -= equipTemplates[heroes[roleIdx].stats[equipID]].sellPrice;
		heroes[roleIdx].rank -= equipTemplates[heroes[roleIdx].stats[equipID]].requiredLevel;
		System.out.println(new StringBuffer()
				.append(equipTemplates[heroes[roleIdx].stats[equipID]].magicBonus)
				.append("ffffffffffffffff ").append(heroes[roleIdx].stats[4])
				.toString());
		// The set bonus comes off when the removed item belongs to any set and a set bonus is
		// active. stats[4] then returns to -1, so the bonus cannot be subtracted twice.
		if (equipTemplates[heroes[roleIdx].stats[equipID]].magicBonus != 0
				&& heroes[roleIdx].stats[4] != -1) {
			heroes[roleIdx].speed -= equipTemplates[heroes[roleIdx].stats[4]].dodgeRate;
			heroes[roleIdx].attack -= equipTemplates[heroes[roleIdx].stats[4]].dodgeRate;
			heroes[roleIdx].defense -= equipTemplates[heroes[roleIdx].stats[4]].hitRate;
			heroes[roleIdx].hitPoints -= equipTemplates[heroes[roleIdx].stats[4]].hitRate;
			heroes[roleIdx].maxHitPoints -= equipTemplates[heroes[roleIdx].stats[4]].maxHp;
			heroes[roleIdx].cost -= equipTemplates[heroes[roleIdx].stats[4]].maxMp;
			heroes[roleIdx].range -= equipTemplates[heroes[roleIdx].stats[4]].level;
			heroes[roleIdx].cooldown -= equipTemplates[heroes[roleIdx].stats[4]].price;
			heroes[roleIdx].slot -= equipTemplates[heroes[roleIdx].stats[4]].sellPrice;
			heroes[roleIdx].rank -= equipTemplates[heroes[roleIdx].stats[4]].requiredLevel;
			showMessage(new StringBuffer()
					.append("套装：<8cde20>")
					.append(equipTemplates[heroes[roleIdx].stats[4]].iconPath)
					.append(" ^效果已取消").toString(), 0, true);
			heroes[roleIdx].stats[4] = -1;
		}

		// Every line above reads the slot, so it is cleared only after the item goes back to the
		// inventory.
		obtainEquipment(heroes[roleIdx].stats[equipID], 1);
		heroes[roleIdx].stats[equipID] = -1;
	}

	// ============================================================
	//  方法: hasSetItems(roleID, itemID)  -- 检查套装是否凑齐
	//  功能: 检查角色当前是否已装备齐所有套装部件。
	// ============================================================
	boolean hasSetItems(int roleID, int loc) {
		int roleIndex = findRoleIndex(roleID);
		boolean flag = true;
		// Each part id in levelColors must sit in its own slot, given by its defenseBonus. An
		// empty list counts as complete.
		for (int i = 0; i < equipTemplates[loc].levelColors.length; i++) {
			if (heroes[roleIndex].stats[equipTemplates[equipTemplates[loc].levelColors[i]].defenseBonus] != equipTemplates[loc].levelColors[i]) {
				flag = false;
			}
		}

		return flag;
	}

	String[] getEquipNames(int roleID) {
		int roleIndex = -1;
		// This is the same lookup as findRoleIndex, but it returns null when the hero is absent.
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].level == roleID) {
				roleIndex = i;
			}
		}

		if (roleIndex == -1) {
			System.out.println(new StringBuffer()
					.append("队伍中没有:RoleID ").append(roleID).toString());
			return null;
		}
		// There is one entry per slot name, and empty slots read "未装备".
		String[] items = new String[equipSlotNames.length];
		for (int i = 0; i < items.length; i++) {
			if (heroes[roleIndex].stats[i] == -1) {
				items[i] = "未装备";
				continue;
			}
			items[i] = equipTemplates[heroes[roleIndex].stats[i]].iconPath;
		}

		return items;
	}

	String getEquipInfo(int roleID) {
		// roleID here is an equipment template index. -1 or an out-of-range value yields an empty
		// string.
		if (roleID == -1 || roleID > equipTemplates.length - 1) {
			System.out.println("没有这个装备");
			return "";
		}
		String string = new StringBuffer().append("").append("需要等级:")
				.append(equipTemplates[roleID].critRate).toString();
		// Only nonzero stats are listed. dodgeRate is shown as life, hitRate as magic, maxHp as
		// attack and maxMp as defense.
		if (equipTemplates[roleID].dodgeRate != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].dodgeRate).append("生命")
					.toString();
		}
		if (equipTemplates[roleID].hitRate != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].hitRate).append("魔法")
					.toString();
		}
		if (equipTemplates[roleID].maxHp != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].maxHp).append("攻击")
					.toString();
		}
		if (equipTemplates[roleID].maxMp != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].maxMp).append("防御")
					.toString();
		}
		if (equipTemplates[roleID].level != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].level).append("魔攻")
					.toString();
		}
		if (equipTemplates[roleID].price != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].price).append("魔防")
					.toString();
		}
		if (equipTemplates[roleID].requiredLevel != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].requiredLevel).append("暴击")
					.toString();
		}
		if (equipTemplates[roleID].sellPrice != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[roleID].sellPrice).append("速度")
					.toString();
		}

		string = new StringBuffer().append(string).append("\n<0cf9ff>")
				.append(equipTemplates[roleID].description).append("^")
				.toString();
		// Each part name comes from levelTags, then the set effect text from categoryKey.
		if (equipTemplates[roleID].magicBonus != 0) {
			string = new StringBuffer().append(string).append("\n<ffff00>套装：")
					.append(equipTemplates[equipTemplates[roleID].magicBonus].iconPath)
					.toString();
			for (int i = 0; i < equipTemplates[equipTemplates[roleID].magicBonus].levelTags.length; i++) {
				string = new StringBuffer().append(string).append("\n<B6B6B6>")
						.append(equipTemplates[equipTemplates[roleID].magicBonus].levelTags[i])
						.append("^").toString();
			}
			string = new StringBuffer().append(string)
					.append("\n<ffff00>套装效果：^").toString();
			string = new StringBuffer()
					.append(string)
					.append("\n")
					.append(equipTemplates[equipTemplates[roleID].magicBonus].categoryKey)
					.toString();
		}

		return string;
	}

	String getTaskInfo(int roleID) {
		String string = new StringBuffer().append("")
				.append("<ffff00>").append(enemies[roleID].description)
				.append("^").toString();
		// tiles holds (id, required count) pairs. Type 1 counts items from the inventory, and type
		// 2 counts kills from taskProgress.
		if (enemies[roleID].tiles != null) {
			if (enemies[roleID].level == 1) {
				string = new StringBuffer().append(string)
						.append("\n<00aeff>需要物品:^").toString();
				for (int i = 0; i < enemies[roleID].tiles.length / 2; i++) {
					string = new StringBuffer().append(string)
							.append("\n")
							.append(items[enemies[roleID].tiles[i * 2]].name)
							.append(":")
							.append(inventory.getCategoryCount(enemies[roleID].tiles[i * 2]))
							.append("/")
							.append(enemies[roleID].tiles[i * 2 + 1])
							.toString();
				}

			} else if (enemies[roleID].level == 2) {
				string = new StringBuffer().append(string)
						.append("\n<00aeff>杀死怪物:^").toString();
				for (int i = 0; i < enemies[roleID].tiles.length / 2; i++) {
					int newItemCount = 0;
					// The count comes from the taskProgress entry whose itemId is this task, and
					// slots[i] matches the i-th pair. With no entry it shows 0.
					for (int j = 0; j < taskProgress.size(); j++) {
						if (((IdCount) taskProgress.elementAt(j)).itemId == roleID) {
							newItemCount = ((IdCount) taskProgress.elementAt(j)).slots[i];
						}
					}
					string = new StringBuffer()
							.append(string)
							.append("\n")
							.append(characters[enemies[roleID].tiles[i * 2]].name)
							.append(":")
							.append(newItemCount)
							.append("/")
							.append(enemies[roleID].tiles[i * 2 + 1])
							.toString();
				}
			}
		}
		// The header appears only when all four reward kinds are present, but each kind is still
		// listed below on its own.
		if (enemies[roleID].width != 0 && enemies[roleID].height != 0
				&& enemies[roleID].spawnPoints != null
				&& enemies[roleID].collisionMap != null) {
			string = new StringBuffer().append(string)
					.append("\n<0cf9ff>任务奖励^").toString();
		}
		if (enemies[roleID].width != 0) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>金钱:^")
					.append(enemies[roleID].width)
					.toString();
		}
		if (enemies[roleID].height != 0) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>经验:^")
					.append(enemies[roleID].height)
					.toString();
		}
		if (enemies[roleID].spawnPoints != null) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>奖励道具:^")
					.toString();
			// spawnPoints holds (item id, count) pairs.
			for (int i = 0; i < enemies[roleID].spawnPoints.length / 2; i++) {
				string = new StringBuffer()
						.append(string)
						.append("\n")
						.append(items[enemies[roleID].spawnPoints[i * 2]].name)
						.append("*")
						.append(enemies[roleID].spawnPoints[i * 2 + 1])
						.toString();
			}
		}
		if (enemies[roleID].collisionMap != null) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>奖励装备:^")
					.toString();
			for (int i = 0; i < enemies[roleID].collisionMap.length; i++) {
				string = new StringBuffer()
						.append(string)
						.append("\n")
						.append(ItemInfo.qualityTags[equipTemplates[enemies[roleID].collisionMap[i]].speedBonus])
						.append(equipTemplates[enemies[roleID].collisionMap[i]].iconPath)
						.append("^")
						.toString();
			}
		}

		return string;
	}

	Vector getEquippableItems(int roleID, int loc) {
		int roleIndex = findRoleIndex(roleID);
		Vector itemArray = inventory.itemsOfType(loc);
		for (int i = 0; i < itemArray.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < heroes[roleIndex].palette.length; j++) {
				if (heroes[roleIndex].palette[j] == equipTemplates[((IdCount) itemArray.elementAt(i)).itemId].attackBonus) {
					flag = true;
				}
			}
			if (flag == false) {
				// After a removal, i steps back so the element that shifted into place is still
				// checked.
				itemArray.removeElementAt(i);
				i--;
			}

		}
		return itemArray;
	}

	// ============================================================
	//  方法: calcEquipBonus(roleID, itemID)
	//  功能: 计算对角色使用某件道具后，两项属性的增量。
	//  参数:
	//    roleID - 角色ID
	//    itemID - 道具ID
	//  返回值: int[2] 数组 => [0]=第一项增量, [1]=第二项增量
	//  算法:
	//    [0] = items[itemID].attackFlat (固定值)
	//          + items[itemID].attackPercent * speed / 100 (百分比)
	//    [1] = items[itemID].defenseFlat (固定值)
	//          + items[itemID].defensePercent * defense / 100 (百分比)
	//    并限制: attack + bonus > speed 则截断; attack + bonus < 1 则保底1
	//            hitPoints + bonus > defense 则截断; hitPoints + bonus < 1 则保底1
	// ============================================================
	public int[] calcEquipBonus(int roleID, int itemID) {
		int roleIndex = findRoleIndex(roleID);
		int[] attrs = new int[2];
		if (items[itemID].attackFlat != 0) {
			attrs[0] += items[itemID].attackFlat;
		}
		if (items[itemID].attackPercent != 0) {
			// The percentage is taken of speed, the cap, and truncates toward zero.
			attrs[0] += items[itemID].attackPercent * heroes[roleIndex].speed / 100;
		}
		if (items[itemID].defenseFlat != 0) {
			attrs[1] += items[itemID].defenseFlat;
		}
		if (items[itemID].defensePercent != 0) {
			attrs[1] += items[itemID].defensePercent * heroes[roleIndex].defense / 100;
		}

		// With speed 200, attack 150, attackFlat 30 and attackPercent 20, the gain is 30 +
		// 20*200/100 = 70. Since 150 + 70 exceeds 200, the gain is cut to 50.
		if (heroes[roleIndex].attack + attrs[0] > heroes[roleIndex].speed) {
			attrs[0] = heroes[roleIndex].speed - heroes[roleIndex].attack;
		}
		// The floor is checked after the cap, so attack never ends below 1, even when the cap
		// itself is below 1.
		if (heroes[roleIndex].attack + attrs[0] < 1) {
			attrs[0] = -heroes[roleIndex].attack + 1;
		}

		if (heroes[roleIndex].hitPoints + attrs[1] > heroes[roleIndex].defense) {
			attrs[1] = heroes[roleIndex].defense - heroes[roleIndex].hitPoints;
		}
		if (heroes[roleIndex].hitPoints + attrs[1] < 1) {
			attrs[1] = -heroes[roleIndex].hitPoints + 1;
		}
		return attrs;
	}
}
