package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws every screen for a fixed 240x320 layout. All coordinates below are
 * hard-coded to that size. pendingAction and currentStage are static, so they are shared by every
 * instance.
 */
public class GameCore extends FullCanvas implements Runnable {

	static boolean paused;
	static boolean pauseRequested = false;
	public final static Font smallFont = Font.getFont(0, 0, 8);
	public static ItemInfo[] equipTemplates;
	public static Item[] items;
	public static byte pendingAction = -1;
	public static byte currentStage = -1;
	public static byte currentMode = 0;
	public static byte currentMode2 = 0;

	Image frameImage;
	Image backImage;
	static TextWidget aboutPanel;
	public boolean initialized = false;
	int animFrame2 = 0;
	Image bgImage;
	Image arrowImage;
	Image menuStripImage;
	int menuIndex = 0;

	public static Image menuFrameImage;
	public static Image panelImage;
	public static Image tabBarImage;
	public static Image borderImage;
	public static Image tabIconImage;
	public static Image arrowImage2;
	public static Image background;
	public static Image boxImage;
	public static Image bannerImage;
	TextWidget descriptionBox;

	static Vector activeObjects = new Vector();
	static int cameraX2 = 0;
	static int cameraY2 = 0;
	TileMap tileMap;
	Enemy player;
	GameRecord[] heroes;
	static Vector partyMembers = new Vector();
	static Inventory inventory;
	Sprite backButton;
	int pageOffset = 0;
	TextWidget bottomPanel;
	String lastMessage;
	Sprite lightEffect;
	boolean autoAdvance = false;
	int counter = 0;
	final int frameInterval;

	TextWidget messagePanel;
	Image imgOverlay;
	int mapWidth;
	int panelY2;
	TextWidget confirmPanel;
	int confirmStep;
	int buttonState;
	int anchorX;
	int anchorY;
	int boxWidth2;
	boolean inSubmenu;
	int animStep;
	int animTarget;
	int animCounter;
	Image digitsImage;
	int panelX;
	int panelY;
	int panelWidth;
	int menuBoxHeight;
	String[] menuLabels;
	Image[] iconImages;
	int boxWidth;
	int boxHeight;
	int boxX;
	int boxY;
	TextWidget detailPanel;
	String detailName;
	String detailInfo;
	int infoColor;
	ListMenu buyMenu;
	ListMenu actionMenu2;
	int listWidth;
	int category;
	int[] itemIds;
	int[] prices;
	String[] gridLabels;
	TextWidget goldBar;
	FontRenderer resourceLoader;

	/**
	 * Builds the sell list for listType 0 (entries of equipTemplates) or any other value (entries
	 * of items). Every id must be a valid index into the chosen array. Prices use integer
	 * division, so a value of 47 sells for 47*20/100 = 9. Values above about 107 million overflow
	 * the int multiplication. An empty id list yields empty price and label arrays and a text
	 * panel with no description. The screen switches to state 14 only after both menus are built.
	 */
	void showItemList2(int listType, int[] itemIds) {
		if (buyMenu != null) {
			this.buyMenu = null;
		}
		this.buyMenu = new ListMenu();
		this.buyMenu.centerText = true;
		this.category = listType;
		this.itemIds = itemIds;
		String[] names = new String[itemIds.length];
		if (this.prices != null) {
			this.prices = null;
		}
		if (this.gridLabels != null) {
			this.gridLabels = null;
		}
		if (this.goldBar != null) {
			this.goldBar = null;
		}
		if (this.actionMenu2 != null) {
			this.actionMenu2 = null;
		}
		this.goldBar = new TextWidget();
		this.prices = new int[itemIds.length];
		this.gridLabels = new String[itemIds.length];
		if (itemIds.length != 0) {
			int i;
			// The sale price is 20% of the item's value
			if (this.category == 0) {
				for (i = 0; i < itemIds.length; i++) {
					names[i] = equipTemplates[itemIds[i]].iconPath;
					this.prices[i] = equipTemplates[itemIds[i]].stackLimit * 20 / 100;
					this.gridLabels[i] = equipTemplates[itemIds[i]].stackLimit * 20 / 100 + "";
				}
				this.goldBar.setStaticMode(0, 16777215, 201759);
				// The panel starts with the first item's description. Once the wrapped text
				// reaches a height of 40, it switches from static to scrolling mode.
				this.goldBar.wrapText(equipTemplates[this.itemIds[0]].description, this.listWidth);
				if (this.goldBar.getTotalHeight() >= 40) {
					this.goldBar.setScrollUpMode(0, 16777215, 201759, 40);
				}
			} else {
				for (i = 0; i < itemIds.length; i++) {
					names[i] = items[itemIds[i]].name;
					this.prices[i] = items[itemIds[i]].value * 20 / 100;
					this.gridLabels[i] = items[itemIds[i]].value * 20 / 100 + "";
				}
				this.goldBar.setStaticMode(0, 16777215, 201759);
				this.goldBar.wrapText(items[this.itemIds[0]].description, this.listWidth);
				if (this.goldBar.getTotalHeight() >= 40) {
					this.goldBar.setScrollUpMode(0, 16777215, 201759, 40);
				}
			}
		}
		this.buyMenu.setItems(names, 4, this.listWidth, false);
		this.actionMenu2 = new ListMenu();
		String[] actionNames = {"\u51fa\u552e", "\u8be6\u7ec6\u4fe1\u606f", "\u8fd4\u56de"};
		this.actionMenu2.setItems(actionNames, actionNames.length, 128, false);
		setState((byte) 14);
	}

	/**
	 * Tear-down order matters. Clearing the image cache just before initGame means every image is
	 * loaded again instead of reusing cached copies. player must be non-null here.
	 */
	void resetScreen() {
		this.tileMap = null;
		clearObjects();
		this.player.reset();
		releaseMenuAssets();
		GfxUtil.imageCache.clear();
		initGame();
	}

	/**
	 * pendingAction holds the current state and currentStage the one before it. currentStage only
	 * changes when the state actually changes, so calling setState twice with the same value keeps
	 * the earlier previous state.
	 */
	void setState(byte state) {
		if (this.pendingAction != state) {
			currentStage = this.pendingAction;
		}
		this.pendingAction = state;

		// Entering state 4 loads its three images and picks a random tip. Leaving state 4 drops
		// them again, so they are held only while that state is active.
		if (state == 4) {
			if (this.background == null) {
				this.background = GfxUtil.loadImageByType("loading_1", 1, null);
			}
			if (this.boxImage == null) {
				this.boxImage = GfxUtil.loadImageByType("loading_2", 1, null);
			}
			if (this.bannerImage == null) {
				this.bannerImage = GfxUtil.loadImageByType("loading_3", 1, null);
			}
			if (this.descriptionBox == null) {
				this.descriptionBox = new TextWidget();
			}

			this.descriptionBox.setStaticMode(2, 16711635, 9068809);
			this.descriptionBox.lines = this.descriptionBox.wrapText(
					tipTexts[GfxUtil.randomInRange(0, tipTexts.length)], 180);
		}

		if (currentStage == 4) {
			this.background = null;
			this.boxImage = null;
			this.bannerImage = null;
		}

		// When leaving state 20 or 24, the recorded previous state is replaced by currentMode or
		// currentMode2 instead of 20 or 24.
		if (currentStage == 20) {
			currentStage = currentMode;
		}
		if (currentStage == 24) {
			currentStage = currentMode2;
		}

		// The exit images for states 21 and 22 are loaded on entry and released on exit, in the
		// same way as state 4.
		if (state == 21 && this.frameImage == null) {
			this.frameImage = GfxUtil.loadImage("/logo/exit1.png");
		}
		if (currentStage == 21) {
			this.frameImage = null;
		}
		if (state == 22 && this.backImage == null) {
			this.backImage = GfxUtil.loadImage("/logo/exit2.png");
		}
		if (currentStage == 22) {
			this.backImage = null;
		}
	}

	/**
	 * Draws the active objects back to front. Objects lower on screen (larger posY plus
	 * sprite.tag) are painted later, so they overlap those above them. With n objects the sort
	 * makes n(n-1)/2 comparisons. It is not stable, so two objects with equal keys may swap
	 * drawing order between frames.
	 */
	void paintSprites(Graphics graphics) {
		int i;
		int[] keys = new int[activeObjects.size()];
		int[] order = new int[activeObjects.size()];
		for (i = 0; i < keys.length; i++) {
			keys[i] = ((Enemy) activeObjects.elementAt(i)).posY + ((Enemy) activeObjects.elementAt(i)).sprite.tag;
			if (((Enemy) activeObjects.elementAt(i)).spriteKind == 3) {
				// Kind 3 gets a key below any normal position, so it is always drawn first,
				// underneath everything.
				keys[i] = -1987;
			}
			if (((Enemy) activeObjects.elementAt(i)).spriteKind == 5) {
				// Kind 5 gets a key above any normal position, so it is always drawn last, on top.
				keys[i] = 1000000;
			}
			order[i] = i;
		}
		// Selection sort by depth key so objects further down are drawn on top
		for (i = 0; i < activeObjects.size() - 1; i++) {
			int minKey = keys[i];
			int minOrder = order[i];
			int minPos = i;
			for (int j = i + 1; j < activeObjects.size(); j++) {
				if (keys[j] < minKey) {
					minKey = keys[j];
					minOrder = order[j];
					minPos = j;
				}
			}
			keys[minPos] = keys[i];
			keys[i] = minKey;
			order[minPos] = order[i];
			order[i] = minOrder;
		}
		for (i = 0; i < order.length; i++) {
			Enemy enemy = (Enemy) activeObjects.elementAt(order[i]);
			// Only on-screen objects are drawn, but the sort still ranks every object.
			if (isOnScreen(enemy)) {
				switch (enemy.spriteKind) {
					// Kind 2 draws an effect frame behind its body in states 0 and 2. In state 4
					// only its intro sprite is drawn and the body is skipped.
					case 2:
						switch (enemy.state) {
							case 0:
							case 2:
								enemy.effectSprite.drawFrame(graphics, enemy.posX - cameraX2, (enemy.posY - cameraY2) - enemy.currentBox().d, false);
								break;
							case 4:
								enemy.introSprite.drawFrame(graphics, enemy.posX - cameraX2, enemy.posY - cameraY2, false);
								continue;
							default:
								break;
						}
				}
				enemy.draw(graphics, enemy.posX - cameraX2, enemy.posY - cameraY2, false);
			}
			Object vector = null;
		}
	}

	/**
	 * y is used as the left edge and x as the top of a 240-wide panel whose height is width. The
	 * panel shows two text lines starting at pageOffset.
	 */
	void paintTip(Graphics graphics, int y, int x, int width) {
		if (this.lastMessage != null) {
			if (!this.autoAdvance) {
				// Without autoAdvance, the message box sits at the right edge with a 5 px margin.
				// A message 60 px wide gives a 70 px box whose left edge is y+240-70-5 = y+165.
				// With autoAdvance, it sits at y+5 instead.
				GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 15460741, ((y + 240) - (smallFont.stringWidth(this.lastMessage) + 10)) - 5, (x - 30) + 4, smallFont.stringWidth(this.lastMessage) + 10, 30);
				graphics.setClip(((y + 240) - (smallFont.stringWidth(this.lastMessage) + 10)) - 5, (x - 30) + 4, smallFont.stringWidth(this.lastMessage) + 10, 30);
				GfxUtil.drawString(graphics, this.lastMessage, ((((y + 240) - (smallFont.stringWidth(this.lastMessage) + 10)) - 5) + 5), ((x - smallFont.getHeight()) - 5) + 4, 16777215, 0);
			} else {
				GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 15460741, y + 5, (x - 30) + 4, smallFont.stringWidth(this.lastMessage) + 10, 30);
				graphics.setClip(y + 5, (x - 30) + 4, smallFont.stringWidth(this.lastMessage) + 10, 30);
				GfxUtil.drawString(graphics, this.lastMessage, (y + 5) + 5, ((x - smallFont.getHeight()) - 5) + 4, 16777215, 0);
			}
		}

		if (this.lightEffect.actionSet != null) {
			// The light effect follows the same side as the message box and is mirrored when on
			// the right.
			if (!this.autoAdvance) {
				this.lightEffect.drawX = y + (this.lightEffect.currentBox().c / 2);
				this.lightEffect.drawY = x;
				this.lightEffect.drawCentered(graphics, false);
				this.lightEffect.nextFrame();
			} else {
				this.lightEffect.drawX = (y + 240) - (this.lightEffect.currentBox().c / 2);
				this.lightEffect.drawY = x;
				this.lightEffect.drawCentered(graphics, true);
				this.lightEffect.nextFrame();
			}
		}

		GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, y, x, 240, width);
		int textX = y + 15;
		int textY = x + 5;
		graphics.setClip(textX, textY, 240, width);
		graphics.setColor(-1);
		this.bottomPanel.drawLineRange(graphics, textX, textY, this.pageOffset, 2);
		// Once the reveal counter reaches the end of the visible page or the last line, it is
		// clamped to pageOffset+2 and the panel stops revealing.
		if ((this.bottomPanel.selectCycles == this.pageOffset + 2) || (this.bottomPanel.selectCycles > this.bottomPanel.lines.length - 1)) {
			this.bottomPanel.displayMode = 0;
			this.bottomPanel.selectCycles = this.pageOffset + 2;
		}
		this.backButton.drawX = (y + 240) - 12;
		this.backButton.drawY = x + width + 3;
		this.backButton.drawCentered(graphics, false);
		this.backButton.nextFrame();
	}

	void paintSkip(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if (this.imgOverlay != null) {
			GfxUtil.drawImage(graphics, this.imgOverlay, (240 - this.imgOverlay.getWidth()) / 2, 10, 0);
		}
		this.messagePanel.drawLines(graphics, this.mapWidth, this.panelY2);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		// The label is placed flush against the bottom-right corner: x is 240 minus its width.
		graphics.drawString("\u8df3\u8fc7", 240 - smallFont.stringWidth("\u8df3\u8fc7"), 320 - smallFont.getHeight(), 0);
	}

	void paintConfirm(Graphics graphics) {
		// The frame extends 10 px beyond the text area on every side. buttonState is used as the
		// left edge and anchorX as the top. The back button appears only while confirmStep is 0.
		GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, this.buttonState - 10, this.anchorX - 10, this.anchorY + 20, this.boxWidth2 + 20);
		this.confirmPanel.drawLines(graphics, this.buttonState, this.anchorX);
		if (this.confirmStep == 0) {
			this.backButton.drawX = 122;
			this.backButton.drawY = this.anchorX + this.boxWidth2 + 15;
			this.backButton.drawCentered(graphics, false);
			this.backButton.nextFrame();
		}
	}

	void paintTitle(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(this.bgImage, 120 - this.bgImage.getWidth() / 2, 0, 0);
		// The two side images sway with the frame counter, the right one mirrored
		GfxUtil.drawImage(graphics, this.arrowImage, 52 - this.animFrame2 % 5, 295, 0);
		GfxUtil.drawImage(graphics, this.arrowImage, 175 + this.animFrame2 % 5, 295, 2);
		// The strip image holds one 97x19 row per entry, so menuIndex 2 reads from source y 38.
		GfxUtil.drawRegion(graphics, this.menuStripImage, 0, this.menuIndex * 19, 97, 19, 0, 71, 290);
		this.animFrame2++;
		if (this.animFrame2 > 50) {
			this.animFrame2 = 0;
		}
	}

	void paintDetail(Graphics graphics) {
		graphics.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		graphics.setColor(5915970);
		GfxUtil.fillBox(graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 5915970, 16777215, true);
		graphics.setColor(16777215);
		graphics.drawString("\u8be6\u7ec6\u4fe1\u606f", this.boxX + (this.boxWidth - smallFont.stringWidth("\u8be6\u7ec6\u4fe1\u606f")) / 2,
				this.boxY + 5, 0);
		graphics.setColor(this.infoColor);
		graphics.drawString(this.detailName, this.boxX + 5, this.boxY + 5 + smallFont.getHeight(), 0);
		graphics.setColor(16777215);
		graphics.drawString(this.detailInfo, this.boxX + 5, this.boxY + 5 + smallFont.getHeight() * 2, 0);
		graphics.setColor(16759576);
		// Scroll indicators: an up arrow at the top right and a down arrow at the bottom right
		graphics.fillTriangle(this.boxX + this.boxWidth - 12 + 4, this.boxY + 5 + 2, this.boxX + this.boxWidth - 12 - 1, this.boxY + 5 + 10,
				this.boxX + this.boxWidth - 12 + 9, this.boxY + 5 + 10);
		graphics.fillTriangle(this.boxX + this.boxWidth - 12 - 1, this.boxY + this.boxHeight - 5 - 10, this.boxX + this.boxWidth - 12 + 9,
				this.boxY + this.boxHeight - 5 - 10, this.boxX + this.boxWidth - 12 + 4, this.boxY + this.boxHeight - 5 - 4);
		this.detailPanel.drawLines(graphics, this.boxX + 5, this.boxY + 5 + smallFont.getHeight() * 3 + 5);
		this.backButton.drawX = this.boxX + this.boxWidth / 2;
		// The back button is centred 2 px above the bottom edge of the box, so it overlaps the
		// frame.
		this.backButton.drawY = this.boxY + this.boxHeight + 3 - 5;
		this.backButton.drawCentered(graphics, false);
		this.backButton.nextFrame();
	}

	void paintMenu(Graphics graphics) {
		paintMenuFrame(graphics);
		// animStep selects one of six pages. Any other value draws only the frame.
		switch (this.animStep) {
			case 0:
				paintStats(graphics);
				break;
			case 1:
				paintEquipPage(graphics);
				break;
			case 2:
				paintEquipSelectPage(graphics);
				break;
			case 3:
				paintItemPage(graphics);
				break;
			case 4:
				paintSystemPage(graphics);
				break;
			case 5:
				paintSystemPage2(graphics);
				break;
			default:
				break;
		}
	}

	void paintMenuFrame(Graphics graphics) {
		GfxUtil.drawNineSlice(graphics, menuFrameImage, 30, 30, 16687104, this.panelX, this.panelY, this.panelWidth, this.menuBoxHeight);
		GfxUtil.drawNineSlice(graphics, tabBarImage, 10, 10, 16687104, this.panelX + 24, this.panelY + 10, 130, 25);
		for (int i = 0; i < this.menuLabels.length; i++) {
			graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.menuBoxHeight);
			// The selected tab is raised by two pixels while inSubmenu is set
			if (this.inSubmenu && this.animStep == i) {
				// Tab i starts at panelX+34+19*i, so tab 2 starts at panelX+72. The label
				// underneath is shifted by the same 19 px per tab.
				GfxUtil.fillBox(graphics, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1 - 2, 17, 18, 16509317, 13205510, false);
				GfxUtil.drawRegion(graphics, tabIconImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15 - 2);
			} else {
				if (!this.inSubmenu && this.animStep == i) {
					GfxUtil.fillBox(graphics, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1, 17, 18, 16509317, 13205510, false);
				}
				GfxUtil.drawRegion(graphics, tabIconImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15);
			}
		}
		this.resourceLoader.setColors(-273774, -10142461);
		this.resourceLoader.cacheShadowText(this.menuLabels[this.animStep]);
		this.resourceLoader.drawShadowText(graphics, this.menuLabels[this.animStep], this.panelX + 31 + this.animStep * 19,
				this.panelY + 33 + (this.inSubmenu ? -2 : 0));
		// Settings.backOnLeft decides which bottom corner holds the back label. On the right, the
		// label is right-aligned with a 5 px margin.
		if (Settings.backOnLeft) {
			this.resourceLoader.setColors(-1058740, -16777216);
			this.resourceLoader.cacheShadowText("\u8fd4\u56de");
			this.resourceLoader.drawShadowText(graphics, "\u8fd4\u56de", 5, 320 - FontRenderer.lineHeight - 2);
		} else {
			this.resourceLoader.setColors(-1058740, -16777216);
			this.resourceLoader.cacheShadowText("\u8fd4\u56de");
			this.resourceLoader.drawShadowText(graphics, "\u8fd4\u56de", 240 - this.resourceLoader.getTextWidth("\u8fd4\u56de") - 5,
					320 - FontRenderer.lineHeight - 2);
		}
	}

	public void paintStats(Graphics graphics) {
		GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, this.panelX + 12, this.panelY + 64, 152, 127);
		// animTarget must be a valid index into partyMembers. Its itemId picks the hero whose
		// stats fill the page.
		this.animCounter = ((IdCount) partyMembers.elementAt(this.animTarget)).itemId;
		int roleIndex = findRoleIndex(this.animCounter);
		int offset = 0;
		// Name tabs are laid out left to right. Each tab is the name width plus 10, with 7 px
		// between tabs. With two names 40 px wide, the second tab starts at offset 57.
		for (int index = 0; index < partyMembers.size(); index++) {
			// The clip is reset each time round the loop because the text drawing calls may change
			// it.
			graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.menuBoxHeight);
			int rowWidth = this.resourceLoader.getTextWidth(heroes[((IdCount) partyMembers.elementAt(index)).itemId].name) + 10;
			GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, this.panelX + 23 + offset, this.panelY + 47, rowWidth, 18);
			this.resourceLoader.setColor(-10142461);
			this.resourceLoader.cacheText(heroes[((IdCount) partyMembers.elementAt(index)).itemId].name);
			this.resourceLoader.drawText(graphics, heroes[((IdCount) partyMembers.elementAt(index)).itemId].name, this.panelX + 23 + offset + 5, this.panelY + 47 + 4);
			if (this.animCounter == ((IdCount) partyMembers.elementAt(index)).itemId) {
				graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.menuBoxHeight);
				GfxUtil.fillBox(graphics, this.panelX + 23 + offset + 1, this.panelY + 47 + 4, rowWidth - 2, 18, 16509317, -1, false);
				this.resourceLoader.setColors(-267899, -3836667);
				this.resourceLoader.cacheShadowText(heroes[roleIndex].name);
				this.resourceLoader.drawShadowText(graphics, heroes[roleIndex].name, this.panelX + 23 + offset + 5, this.panelY + 47 + 4);
			}
			offset += rowWidth + 7;
		}
		GfxUtil.drawImage(graphics, this.iconImages[findSlotIndex(this.animCounter)], this.panelX + 16, this.panelY + 70, 0);
		graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.menuBoxHeight);
		graphics.setColor(16498275);
		// These bands are the backgrounds of the stat rows, 17 px apart. The band at +51 uses a
		// different colour from the rest.
		graphics.fillRect(this.panelX + 87, this.panelY + 69, 73, 13);
		graphics.fillRect(this.panelX + 87, this.panelY + 69 + 17, 73, 13);
		graphics.fillRect(this.panelX + 87, this.panelY + 69 + 34, 73, 13);
		graphics.fillRect(this.panelX + 16, this.panelY + 69 + 68, 144, 13);
		graphics.fillRect(this.panelX + 16, this.panelY + 69 + 85, 144, 13);
		graphics.fillRect(this.panelX + 16, this.panelY + 69 + 102, 144, 13);
		graphics.setColor(16421152);
		graphics.fillRect(this.panelX + 16, this.panelY + 69 + 51, 144, 13);
		GfxUtil.drawImage(graphics, arrowImage2, this.panelX + 120, this.panelY + 71, 0);
		GfxUtil.drawImage(graphics, arrowImage2, this.panelX + 120, this.panelY + 71 + 17, 0);
		GfxUtil.drawImage(graphics, arrowImage2, this.panelX + 120, this.panelY + 71 + 34, 0);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u751f\u547d");
		this.resourceLoader.drawText(graphics, "\u751f\u547d", this.panelX + 90, this.panelY + 71);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].attack, heroes[roleIndex].speed, this.panelX + 136, this.panelY + 74);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u9b54\u6cd5");
		this.resourceLoader.drawText(graphics, "\u9b54\u6cd5", this.panelX + 90, this.panelY + 71 + 13 + 4);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].hitPoints, heroes[roleIndex].defense, this.panelX + 136, this.panelY + 74 + 13 + 4);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u7ecf\u9a8c");
		this.resourceLoader.drawText(graphics, "\u7ecf\u9a8c", this.panelX + 90, this.panelY + 71 + 34);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].height, heroes[roleIndex].width, this.panelX + 136, this.panelY + 74 + 34);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u7b49\u7ea7");
		this.resourceLoader.drawText(graphics, "\u7b49\u7ea7", this.panelX + 20, this.panelY + 71 + 51);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].experience, this.panelX + 50, this.panelY + 74 + 51);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u91d1\u94b1");
		this.resourceLoader.drawText(graphics, "\u91d1\u94b1", this.panelX + 90, this.panelY + 71 + 51);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, inventory.selectedIndex, this.panelX + 130, this.panelY + 74 + 51);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u653b\u51fb");
		this.resourceLoader.drawText(graphics, "\u653b\u51fb", this.panelX + 20, this.panelY + 71 + 68);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].maxHitPoints, this.panelX + 55, this.panelY + 74 + 68);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u9632\u5fa1");
		this.resourceLoader.drawText(graphics, "\u9632\u5fa1", this.panelX + 90, this.panelY + 71 + 68);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].cost, this.panelX + 130, this.panelY + 74 + 68);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u9b54\u653b");
		this.resourceLoader.drawText(graphics, "\u9b54\u653b", this.panelX + 20, this.panelY + 71 + 85);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].range, this.panelX + 55, this.panelY + 74 + 85);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u9b54\u9632");
		this.resourceLoader.drawText(graphics, "\u9b54\u9632", this.panelX + 90, this.panelY + 71 + 85);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].cooldown, this.panelX + 130, this.panelY + 74 + 85);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u66b4\u51fb");
		this.resourceLoader.drawText(graphics, "\u66b4\u51fb", this.panelX + 20, this.panelY + 71 + 102);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].rank, this.panelX + 55, this.panelY + 74 + 102);
		this.resourceLoader.setColor(-10142461);
		this.resourceLoader.cacheText("\u901f\u5ea6");
		this.resourceLoader.drawText(graphics, "\u901f\u5ea6", this.panelX + 90, this.panelY + 71 + 102);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].slot, this.panelX + 130, this.panelY + 74 + 102);
	}
}
