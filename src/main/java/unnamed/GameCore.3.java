package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore extends FullCanvas implements Runnable {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static ItemInfo[] equipTemplates;
	public static Item[] items;
	public static StageInfo[] enemies;
	public static SpriteData[] chanceTable;
	public static byte TRY_RESET = -1;
	Image frameImage;
	static TextWidget helpPanel;
	static TextWidget aboutPanel;
	static int choiceIndex = 0;
	Image[] frameImages;
	Image bgImage;
	ListMenu dialog;
	public static Image panelImage;
	public static Image iconImage;
	public static Image borderImage;
	public static Image arrowImage2;
	public static Image background;
	public static Image boxImage;
	static Vector activeTasks = new Vector();
	GameRecord[] heroes;
	static Vector partyMembers = new Vector();
	static Inventory inventory;
	int counter = 0;
	final int frameLimit;
	int actionPoints;
	int baseWidth;
	boolean inSubmenu;
	int animStep;
	int animTarget;
	int animCounter;
	Image digitsImage;
	int panelX;
	int panelY;
	int panelWidth;
	int menuBoxHeight;
	String[] equipOptions;
	String[] itemActionsHighlight;
	Image[] iconImages;
	ListMenu heroMenu;
	ListMenu itemMenu;
	ListMenu actionMenu;
	ListMenu borderRenderer;
	ListMenu buttonRenderer;
	ListMenu backMenu;
	ListMenu shopMenu;
	int listSelection;
	Vector equipChoices;
	String[] tabNames;
	int tabIndex;
	ListMenu itemList;
	ListMenu detailMenu;
	String[] countTexts;
	TextWidget detailPanel2;
	int detailMode;
	int animFrame;
	int animSteps;
	int[] hpDeltas;
	int[] mpDeltas;
	int mode;
	int category;
	BitmapFont resourceLoader;
	public static boolean musicOn = false;

	// =========================================================================
	// System menu panel
	// =========================================================================
	public void paintMenuPanel(Graphics g) {
		// The clip is reset to the full 240×320 screen, because the other panels leave a narrower
		// clip set.
		g.setClip(0, 0, 240, 320);
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 47, 152, 140);
		shopMenu.setItemHeight(16);
		shopMenu.paintAt(g, panelX + 25, panelY + 55);
	}

	// =========================================================================
	// Character status view — name tabs, stats and skill list
	// =========================================================================
	public void paintEquipPanel(Graphics g) {
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 64, 152, 130);

		// Character name tabs
		animCounter = ((IdCount) partyMembers.elementAt(animTarget)).id;
		int roleIndex = findRoleIndex(animCounter);
		int xOffset = 0;

		for (int i = 0; i < partyMembers.size(); i++) {
			g.setClip(panelX, panelY, panelWidth, menuBoxHeight);
			// Each tab is 10 px wider than its name and the next one starts 7 px after it. For
			// example, a 40 px name gives a 50 px tab and moves the next tab 57 px right.
			int itemWidth = resourceLoader.getTextWidth(heroes[((IdCount) partyMembers.elementAt(i)).id].name) + 10;
			GfxUtil.drawNineSlice(g, borderImage, 5, 5,
				16509317, panelX + 23 + xOffset, panelY + 47, itemWidth, 18);
			resourceLoader.setColor(-10142461);
			resourceLoader.cacheText(heroes[((IdCount) partyMembers.elementAt(i)).id].name);
			resourceLoader.drawText(
				g, heroes[((IdCount) partyMembers.elementAt(i)).id].name,
				panelX + 23 + xOffset + 5, panelY + 47 + 4);

			// The selected member's tab is drawn twice: first plain, then filled over with the
			// highlighted shadow text.
			if (animCounter == ((IdCount) partyMembers.elementAt(i)).id) {
				g.setClip(panelX, panelY, panelWidth, menuBoxHeight);
				GfxUtil.fillBox(g,
					panelX + 23 + xOffset + 1, panelY + 47 + 4,
					itemWidth - 2, 18, 16509317, -1, false);
				resourceLoader.setColors(-267899, -3836667);
				resourceLoader.cacheShadowText(heroes[roleIndex].name);
				resourceLoader.drawShadowText(
					g, heroes[roleIndex].name,
					panelX + 23 + xOffset + 5, panelY + 47 + 4);
			}
			xOffset += itemWidth + 7;
		}

		// Icon of the selected character
		GfxUtil.drawImage(g, iconImages[findSlotIndex(animCounter)],
			panelX + 16, panelY + 70, 0);

		// Level, HP and MP
		g.setClip(panelX, panelY, panelWidth, menuBoxHeight);
		g.setColor(16498275);
		// The three value rows are 13 px high and start 17 px apart, leaving a 4 px gap between
		// them.
		g.fillRect(panelX + 87, panelY + 69, 73, 13);
		g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
		g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
		// The arrow marks only the second and third rows, whose values drawNumber draws as pairs.
		GfxUtil.drawImage(g, arrowImage2, panelX + 120, panelY + 71 + 17, 0);
		GfxUtil.drawImage(g, arrowImage2, panelX + 120, panelY + 71 + 34, 0);

		resourceLoader.setColor(-10142461);
		resourceLoader.cacheText("\u7b49\u7ea7");
		resourceLoader.drawText(g, "\u7b49\u7ea7", panelX + 90, panelY + 71);
		GfxUtil.drawDigits(g, digitsImage, 5, 1,
			heroes[roleIndex].experience, panelX + 135, panelY + 74);

		resourceLoader.setColor(-10142461);
		resourceLoader.cacheText("\u751f\u547d");
		resourceLoader.drawText(g, "\u751f\u547d", panelX + 90, panelY + 71 + 13 + 4);
		GfxUtil.drawNumber(g, digitsImage, 5,
			heroes[roleIndex].attack, heroes[roleIndex].speed,
			panelX + 136, panelY + 74 + 13 + 4);

		resourceLoader.setColor(-10142461);
		resourceLoader.cacheText("\u9b54\u6cd5");
		resourceLoader.drawText(g, "\u9b54\u6cd5", panelX + 90, panelY + 71 + 34);
		GfxUtil.drawNumber(g, digitsImage, 5,
			heroes[roleIndex].hitPoints, heroes[roleIndex].defense,
			panelX + 136, panelY + 74 + 34);

		// Skill table
		g.setClip(panelX, panelY, panelWidth, menuBoxHeight);
		g.setColor(16421152);
		g.fillRect(panelX + 16, panelY + 120, 144, 14);
		resourceLoader.setColor(-10142461);
		resourceLoader.cacheText("\u540d\u79f0");
		resourceLoader.drawText(g, "\u540d\u79f0", panelX + 23, panelY + 122);
		resourceLoader.setColor(-10142461);
		resourceLoader.cacheText("\u6d88\u8017");
		resourceLoader.drawText(g, "\u6d88\u8017", panelX + 110, panelY + 122);

		heroMenu.setItemHeight(16);
		heroMenu.paintTextAt(g,
			panelX + 17, panelY + 138, 25,
			getSkillCosts(animCounter));
	}

	// =========================================================================
	// Task log / task detail view
	// =========================================================================
	public void paintExpPanel(Graphics g) {
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 47, 152, 140);
		backMenu.setItemHeight(16);
		backMenu.paintAt(g, panelX + 23, panelY + 55);
		g.setClip(0, 0, 240, 320);
		GfxUtil.fillBox(g, panelX + 16, panelY + 130, 144, 50, 16421152, 10444039, true);

		// backMenu.cursor indexes activeTasks, so nothing is looked up while the list is empty.
		if (activeTasks.size() != 0) {
			// Re-wrap only when the selected task's text changed
			if (detailPanel2.text != enemies[((IdCount) activeTasks.elementAt(backMenu.cursor)).id].description) {
				detailPanel2.setStaticMode(0, 6438915, 201759);
				detailPanel2.wrapText(enemies[((IdCount) activeTasks.elementAt(backMenu.cursor)).id].description, 135);
				// The text box below is 50 px high. Once the wrapped text reaches 45 px the panel
				// switches to scrolling with a 45 px window, so the text is not clipped.
				if (detailPanel2.getTotalHeight() >= 45) {
					detailPanel2.setScrollUpMode(0, 6438915, 201759, 45);
				}
			}
			detailPanel2.drawLines(g, panelX + 19, panelY + 133);
		}
	}

	// =========================================================================
	// Menu input handling
	// =========================================================================
	void handleInput2() {
		// At every level of this handler, isBackPressed confirms or enters and isPrimaryPressed
		// leaves or goes back one step.
		if (!inSubmenu) {
			// Main menu — switch tab
			if (KeyState.latchLeft()) {
				animStep--;
				// animStep wraps within 0..5, matching the six cases of the submenu switch.
				if (animStep < 0) animStep = 5;
				refreshMenu();
			} else if (KeyState.latchRight()) {
				animStep++;
				if (animStep > 5) animStep = 0;
				refreshMenu();
			}
			if (KeyState.isBackPressed()) {
				inSubmenu = true;
			}
			if (KeyState.isPrimaryPressed()) {
				releaseMenuAssets();
			}
		} else {
			switch (animStep) {
			case 0: // character selection
				if (KeyState.latchLeft()) {
					animTarget--;
					if (animTarget < 0) {
						animTarget = partyMembers.size() - 1;
					}
				} else if (KeyState.latchRight()) {
					animTarget++;
					if (animTarget > partyMembers.size() - 1) {
						animTarget = 0;
					}
				} else if (KeyState.isPrimaryPressed()) {
					inSubmenu = false;
				}
				break;
			case 1: { // equipment view
				int roleIndex;
				// listSelection runs 0 to 3: slot list, action menu for the slot, list of
				// candidate items, then the confirm buttons. Each level's primary key returns to
				// the level before.
				if (listSelection == 0) {
					itemMenu.handleInput();
					if (KeyState.latchLeft()) {
						animTarget--;
						if (animTarget < 0) {
							animTarget = partyMembers.size() - 1;
						}
					} else if (KeyState.latchRight()) {
						animTarget++;
						if (animTarget > partyMembers.size() - 1) {
							animTarget = 0;
						}
					} else if (KeyState.isPrimaryPressed()) {
						inSubmenu = false;
					} else if (KeyState.isBackPressed()) {
						listSelection = 1;
						actionMenu.setItems(equipOptions, equipOptions.length, 150, false);
						roleIndex = findRoleIndex(animCounter);
						// A stat value of -1 marks an empty slot, which gets the alternative
						// action labels instead of equipOptions.
						if (heroes[roleIndex].stats[itemMenu.cursor] == -1) {
							actionMenu.setItems(itemActionsHighlight, itemActionsHighlight.length, 150, false);
						} else {
							actionMenu.setItems(equipOptions, equipOptions.length, 150, false);
						}
					}
				} else if (listSelection == 1) {
					actionMenu.handleInput();
					if (KeyState.isBackPressed()) {
						switch (actionMenu.cursor) {
						case 0: { // change equipment
							equipChoices = getEquippableItems(animCounter, itemMenu.cursor);
							if (equipChoices.size() == 0) {
								showMessage("\u6ca1\u6709\u53ef\u4ee5\u66f4\u6362\u7684\u88c5\u5907", 0, true);
							} else {
								String[] labels = new String[equipChoices.size()];
								for (int idx = 0; idx < labels.length; idx++) {
									// Labels use the "<rrggbb>text^" colour markup. A template
									// whose critRate exceeds the hero's experience is tinted
									// 5c5c5c. Otherwise speedBonus 0 gives a plain name and any
									// other value picks its tag from qualityTags.
									if (equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].critRate > heroes[animCounter].experience) {
										labels[idx] = new StringBuffer()
											.append("<5c5c5c>")
											.append(equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].iconPath)
											.append("^")
											.toString();
									} else if (equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].speedBonus == 0) {
										labels[idx] = equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].iconPath;
									} else {
										labels[idx] = new StringBuffer()
											.append(ItemInfo.qualityTags[equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].speedBonus])
											.append(equipTemplates[((IdCount) equipChoices.elementAt(idx)).id].iconPath)
											.append("^")
											.toString();
									}
								}
								borderRenderer.setItems(labels, 4, 150, false);
								listSelection = 2;
							}
							break;
						}
						case 1: { // unequip
							roleIndex = findRoleIndex(animCounter);
							if (heroes[roleIndex].stats[itemMenu.cursor] == -1) {
								System.out.println("\u6ca1\u6709\u88c5\u5907\u88c5\u5907 \u65e0\u8be6\u7ec6\u4fe1\u606f");
							} else {
								unequipSlot(animCounter, itemMenu.cursor);
								listSelection = 0;
							}
							break;
						}
						case 2: { // view detail
							roleIndex = findRoleIndex(animCounter);
							if (heroes[roleIndex].stats[itemMenu.cursor] == -1) {
								System.out.println("\u6ca1\u6709\u88c5\u5907\u88c5\u5907 \u65e0\u8be6\u7ec6\u4fe1\u606f");
							} else {
								int itemIdx = heroes[roleIndex].stats[itemMenu.cursor];
								showMessage(
									equipTemplates[itemIdx].iconPath,
									ItemInfo.qualityColors[equipTemplates[itemIdx].speedBonus],
									ItemInfo.categoryNames[equipTemplates[itemIdx].defenseBonus],
									getEquipInfo(itemIdx));
							}
							break;
						}
						case 3: // back
							listSelection = 0;
							break;
						}
					} else if (KeyState.isPrimaryPressed()) {
						listSelection = 0;
					}
				} else if (listSelection == 2) {
					borderRenderer.handleInput();
					if (KeyState.isBackPressed()) {
						listSelection = 3;
						// The confirm buttons always open with the first button selected.
						buttonRenderer.cursor = 0;
					} else if (KeyState.isPrimaryPressed()) {
						listSelection = 1;
					}
				} else if (listSelection == 3) {
					buttonRenderer.handleInput();
					if (KeyState.isBackPressed()) {
						switch (buttonRenderer.cursor) {
						case 0: { // equip
							// On false the candidate list stays open (listSelection 2) so another
							// item can be picked; on true it drops back to the slot list.
							boolean uniqueOk = equipItem(animCounter,
								((IdCount) equipChoices.elementAt(borderRenderer.cursor)).id);
							if (uniqueOk) {
								listSelection = 0;
							} else {
								listSelection = 2;
							}
							break;
						}
						case 1: { // view detail
							int id = ((IdCount) equipChoices.elementAt(borderRenderer.cursor)).id;
							showMessage(
								equipTemplates[id].iconPath,
								ItemInfo.qualityColors[equipTemplates[id].speedBonus],
								ItemInfo.categoryNames[equipTemplates[id].defenseBonus],
								getEquipInfo(id));
							break;
						}
						case 2: // back
							listSelection = 2;
							break;
						}
					} else if (KeyState.isPrimaryPressed()) {
						listSelection = 2;
					}
				}
				break;
			}
			case 2: // skill list browsing
				heroMenu.handleInput();
				if (KeyState.latchLeft()) {
					animTarget--;
					if (animTarget < 0) animTarget = partyMembers.size() - 1;
					// animCounter is updated here too, and the skill list is rebuilt, so the list
					// always belongs to the member shown.
					animCounter = ((IdCount) partyMembers.elementAt(animTarget)).id;
					heroMenu.setItems(getSkillNames(animCounter), 2, 140, false);
				} else if (KeyState.latchRight()) {
					animTarget++;
					if (animTarget > partyMembers.size() - 1) animTarget = 0;
					animCounter = ((IdCount) partyMembers.elementAt(animTarget)).id;
					heroMenu.setItems(getSkillNames(animCounter), 2, 140, false);
				} else if (KeyState.isPrimaryPressed()) {
					inSubmenu = false;
				}
				break;
			case 3: // inventory view
				if (detailMode == 0) {
					itemList.handleInput();
					if (KeyState.latchLeft()) {
						tabIndex--;
						// Tab 0 lists inventory.items through equipTemplates, while tabs 1 and 2
						// list bagItems and storeItems through items. countTexts is kept parallel
						// to the labels, index for index.
						if (tabIndex < 0) tabIndex = tabNames.length - 1;
						if (tabIndex == 0) {
							String[] labels = new String[inventory.items.size()];
							countTexts = null;
							countTexts = new String[inventory.items.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = equipTemplates[((IdCount) inventory.items.elementAt(idx)).id].iconPath;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.items.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 1) {
							String[] labels = new String[inventory.bagItems.size()];
							countTexts = null;
							countTexts = new String[inventory.bagItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((IdCount) inventory.bagItems.elementAt(idx)).id].name;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.bagItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 2) {
							String[] labels = new String[inventory.storeItems.size()];
							countTexts = null;
							countTexts = new String[inventory.storeItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((IdCount) inventory.storeItems.elementAt(idx)).id].name;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.storeItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						}
					} else if (KeyState.latchRight()) {
						tabIndex++;
						if (tabIndex > tabNames.length - 1) tabIndex = 0;
						if (tabIndex == 0) {
							String[] labels = new String[inventory.items.size()];
							countTexts = null;
							countTexts = new String[inventory.items.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = equipTemplates[((IdCount) inventory.items.elementAt(idx)).id].iconPath;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.items.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 1) {
							String[] labels = new String[inventory.bagItems.size()];
							countTexts = null;
							countTexts = new String[inventory.bagItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((IdCount) inventory.bagItems.elementAt(idx)).id].name;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.bagItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 2) {
							String[] labels = new String[inventory.storeItems.size()];
							countTexts = null;
							countTexts = new String[inventory.storeItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((IdCount) inventory.storeItems.elementAt(idx)).id].name;
								countTexts[idx] = new StringBuffer().append(((IdCount) inventory.storeItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						}
					} else if (KeyState.isBackPressed() && itemList.itemCount != 0) {
						switch (tabIndex) {
						case 0: { // view item detail
							int id = ((IdCount) inventory.items.elementAt(itemList.cursor)).id;
							showMessage(
								equipTemplates[id].iconPath,
								ItemInfo.qualityColors[equipTemplates[id].speedBonus],
								ItemInfo.categoryNames[equipTemplates[id].defenseBonus],
								getEquipInfo(id));
							break;
						}
						case 1: // consume item
							// battleOnly items are refused here. A partyTarget item is applied to
							// every member at once; any other item opens member selection
							// (detailMode 1).
							if (items[((IdCount) inventory.bagItems.elementAt(itemList.cursor)).id].battleOnly == 1) {
								showMessage("<ff0000>\u53ea\u80fd\u5728\u6218\u6597\u4e2d\u4f7f\u7528^", 0, true);
							} else if (items[((IdCount) inventory.bagItems.elementAt(itemList.cursor)).id].partyTarget == 1) {
								hpDeltas = null;
								mpDeltas = null;
								// One delta per party member, in partyMembers order. mode 1 marks
								// the all-members result and mode 0 the single-target one.
								hpDeltas = new int[partyMembers.size()];
								mpDeltas = new int[partyMembers.size()];
								int id = ((IdCount) inventory.bagItems.elementAt(itemList.cursor)).id;
								for (int idx = 0; idx < partyMembers.size(); idx++) {
									int[] pair = calcEquipBonus(((IdCount) partyMembers.elementAt(idx)).id, id);
									hpDeltas[idx] = pair[0];
									mpDeltas[idx] = pair[1];
								}
								detailMode = 2;
								mode = 1;
								animFrame = animSteps;
								// The item id was read before this removal; removing it can shift
								// bagItems, after which itemList.cursor may point at another
								// entry.
								inventory.removeFromCategory(id, 1);
							} else {
								String[] labels = new String[partyMembers.size()];
								for (int idx = 0; idx < labels.length; idx++) {
									labels[idx] = heroes[((IdCount) partyMembers.elementAt(idx)).id].name;
								}
								detailMenu.setItems(labels, 3, 150, true);
								detailMenu.textColor = 16509317;
								detailMenu.borderColor = 77630;
								detailMode = 1;
							}
							break;
						}
					} else if (KeyState.isPrimaryPressed()) {
						inSubmenu = false;
					}
				} else if (detailMode == 1) {
					detailMenu.handleInput();
					if (KeyState.isBackPressed()) {
						int id = ((IdCount) partyMembers.elementAt(detailMenu.cursor)).id;
						int id2 = ((IdCount) inventory.bagItems.elementAt(itemList.cursor)).id;
						hpDeltas = null;
						mpDeltas = null;
						// Single-target use keeps one-element delta arrays, so the result view
						// reads index 0.
						hpDeltas = new int[1];
						mpDeltas = new int[1];
						int[] pair = calcEquipBonus(id, id2);
						hpDeltas[0] = pair[0];
						mpDeltas[0] = pair[1];
						animFrame = animSteps;
						mode = 0;
						detailMode = 2;
						// id2 is read above before one unit is removed, so the deltas are computed
						// for the item actually used.
						inventory.removeFromCategory(id2, 1);
					} else if (KeyState.isPrimaryPressed()) {
						detailMode = 0;
					}
				}
				break;
			case 4: // task log
				backMenu.handleInput();
				if (KeyState.isBackPressed() && activeTasks.size() != 0) {
					int id = ((IdCount) activeTasks.elementAt(backMenu.cursor)).id;
					String enemyName = enemies[id].name;
					int color = 8843595;
					String branchLabel;
					// Here count is used as a flag: the value 1 selects the first label and
					// anything else the second.
					if (((IdCount) activeTasks.elementAt(backMenu.cursor)).count == 1) {
						branchLabel = "\u4e3b\u7ebf";
					} else {
						branchLabel = "\u652f\u7ebf";
					}
					showMessage(enemyName, color, branchLabel, getTaskInfo(id));
				}
				if (KeyState.isPrimaryPressed()) {
					inSubmenu = false;
				}
				break;
			case 5: // settings menu
				shopMenu.handleInput();
				if (KeyState.isBackPressed()) {
					switch (shopMenu.cursor) {
					// Cases 0 and 1 differ only in the musicOn value set after loading.
					case 0:
						loadGame();
						musicOn = true;
						setState((byte) 17);
						break;
					case 1:
						loadGame();
						musicOn = false;
						setState((byte) 17);
						break;
					case 2: { // music on/off dialog
						// The dialog is built once and reused. It is centred on the 240×320
						// screen; for example, a width of 128 gives x = (240 - 128) / 2 = 56.
						if (dialog == null) {
							dialog = new ListMenu();
							String[] labels = new String[]{"\u6253\u5f00\u97f3\u4e50", "\u5173\u95ed\u97f3\u4e50"};
							dialog.setItems(labels, labels.length, 128, false);
							dialog.setPosition((240 - dialog.totalWidth) / 2, (320 - dialog.totalHeight) / 2);
							dialog.showScrollbar = false;
						}
						setState((byte) 11);
						break;
					}
					case 3: // help
						// The visible help height is the screen minus two font lines and 10 px.
						// For example, with a 12 px font it is 320 - 24 - 10 = 286.
						helpPanel.setScrollUpMode(0, 10444039, 10444039, 320 - smallFont.getHeight() * 2 - 10);
						helpPanel.lines = helpPanel.wrapText(
							"\n\u3010\u64cd\u4f5c\u65b9\u6cd5\u3011\n" +
							"\u65b9\u5411\u952e\u4e0a\uff08\u62162\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0a/\u89d2\u8272\u5411\u4e0a\u79fb\u52a8\n" +
							"\u65b9\u5411\u952e\u4e0b\uff08\u62168\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u4e0b/\u89d2\u8272\u5411\u4e0b\u79fb\u52a8\n" +
							"\u65b9\u5411\u952e\u5de6\uff08\u62164\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u5de6/\u89d2\u8272\u5411\u5de6\u79fb\u52a8\n" +
							"\u65b9\u5411\u952e\u53f3\uff08\u62166\u952e\uff09\uff1a\u83dc\u5355\u6307\u4ee4\u5411\u53f3/\u89d2\u8272\u5411\u53f3\u79fb\u52a8\n" +
							"\u65b9\u5411\u952e\u4e2d\uff08\u62165\u952e\uff09\uff1a\u786e\u5b9a/\u5bf9\u8bdd/\u5f00\u542f\u5b9d\u7bb1\n" +
							"\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u4e2d\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355\u548c\u786e\u5b9a\n" +
							"\u53f3\u8f6f\u952e\uff1a\u53d6\u6d88\u4e0a\u4e00\u4e2a\u6307\u4ee4", 225);
						// Scrolling is reset so the help always opens at the top.
						helpPanel.scrollOffset = 0;
						setState((byte) 18);
						break;
					case 4:
						setState((byte) 23);
						break;
					}
				} else if (KeyState.isPrimaryPressed()) {
					inSubmenu = false;
				}
				break;
			}
		}
	}
}
