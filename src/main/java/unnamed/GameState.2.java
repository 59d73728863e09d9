package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState extends FullCanvas implements Runnable {

    static int frameInterval = 50;

    static boolean running = true;

    static boolean paused = false;

    static boolean loading = false;

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static ItemInfo[] equipTemplates;

    public static Item[] items;

    public static byte pendingAction = -1;

    public static byte currentStage = -1;

    public static byte mode2 = 0;

    Image frameImage;

    Image backImage;

    static TextWidget helpPanel;

    static TextWidget aboutPanel;

    static int choiceIndex = 0;

    Image[] frameImages;

    int frameCounter;

    public boolean initialized = false;

    int scrollOffset = 0;

    ListMenu dialog;

    public static Image panelImage;

    public static Image arrowImage;

    public static Image bannerImage;

    static Vector activeObjects = new Vector();

    static Inventory inventory;

    int counter = 0;

    final int frameLimit;

    ListMenu choiceMenu;

    ListMenu buyMenu;

    ListMenu actionMenu2;

    int listWidth;

    int category;

    int[] itemIds;

    int[] prices;

    String[] gridLabels;

    TextWidget goldBar;

    int phase;

    int quantity;

    int blinkTimer;

    BitmapFont resourceLoader;

    FightScreen audio;

    static int editMode = 0;

    public static ListMenu detailDialog;

    // Draws the screen selected by pendingAction.
    protected void paint(Graphics graphics) {
        int x;
        Enemy enemy;
        graphics.setFont(smallFont);
        switch (pendingAction) {
            case 0: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 320);
                // The logo frame advances once every 20 counter ticks: frameCounter 45 shows
                // frameImages[2]. frameCounter must stay below 20 times frameImages.length, or the
                // lookup throws.
                int i = (240 - this.frameImages[this.frameCounter / 20].getWidth()) / 2;
                int j = (320 - this.frameImages[this.frameCounter / 20].getHeight()) / 2;
                graphics.drawImage(this.frameImages[this.frameCounter / 20], i, j, 0);
                GfxUtil.drawString(graphics, new StringBuffer().append("这里是logo").append(this.frameCounter / 20).toString(), 5, 320 - smallFont.getHeight(), 16777215, 6684672);
                break;
            }
            case 1: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                // Text is centered as (240 - width) / 2; the screen is assumed to be a fixed
                // 240x320.
                graphics.drawString("是否开启音乐？", (240 - smallFont.stringWidth("是否开启音乐？")) / 2, (320 - smallFont.getHeight()) / 2, 0);
                graphics.drawString("是", 0, 320 - smallFont.getHeight(), 0);
                graphics.drawString("否", 240 - smallFont.stringWidth("否"), 320 - smallFont.getHeight(), 0);
                graphics.drawString("默认否", (240 - smallFont.stringWidth("默认否")) / 2, 320 - smallFont.getHeight(), 0);
                graphics.setColor(16711680);
                graphics.drawString("关闭音效游戏更流畅", (240 - smallFont.stringWidth("关闭音效游戏更流畅")) / 2, (320 - smallFont.getHeight()) / 2 + smallFont.getHeight(), 0);
                break;
            }
            case 3: {
                drawTitleFade(graphics);
                break;
            }
            case 4: {
                drawLoadingScreen(graphics);
                break;
            }
            // States 5 and 16 draw the scene and, in edit mode 2, a menu label. Every branch
            // breaks, so control never falls into state 2.
            case 5:
            case 16: {
                drawScene(graphics);
                if (editMode == 2) {
                    // The menu label goes in the bottom-left corner when fireEnabled is set, and
                    // in the bottom-right corner otherwise.
                    if (KeyState.fireEnabled) {
                        resourceLoader.setColors(-1058740, -16777216);
                        resourceLoader.cacheShadowText("菜单");
                        resourceLoader.drawShadowText(graphics, "菜单", 5, 320 - BitmapFont.glyphHeight - 2);
                        break;
                    } else {
                        resourceLoader.setColors(-1058740, -16777216);
                        resourceLoader.cacheShadowText("菜单");
                        resourceLoader.drawShadowText(graphics, "菜单", 240 - resourceLoader.getTextWidth("菜单") - 5, 320 - BitmapFont.glyphHeight - 2);
                        break;
                    }
                } else {
                    break;
                }
            }
            case 2: {
                paintSplash(graphics);
                break;
            }
            case 6: {
                if (currentStage == 5) {
                    // Before the scene is drawn, each enemy's animation is set from its direction:
                    // horizontal facing if it moved, vertical otherwise.
                    for (int i = 0; i < activeObjects.size(); i++) {
                        enemy = (Enemy)activeObjects.elementAt(i);
                        if (enemy.moved) {
                            enemy.faceAnim(enemy.direction);
                        } else {
                            enemy.faceAnimVertical(enemy.direction);
                        }
                        enemy = null;
                    }
                    drawScene(graphics);
                } else if (currentStage == 15) {
                    audio.paint(graphics);
                }
                paintTip(graphics, 0, 240 + 20, 30 + 5 + 20);
                break;
            }
            case 7: {
                paintSkip(graphics);
                break;
            }
            case 8: {
                if (currentStage == 5) {
                    for (int i = 0; i < activeObjects.size(); i++) {
                        enemy = (Enemy)activeObjects.elementAt(i);
                        if (enemy.moved) {
                            enemy.faceAnim(enemy.direction);
                        } else {
                            enemy.faceAnimVertical(enemy.direction);
                        }
                        enemy = null;
                    }
                    drawScene(graphics);
                } else if (currentStage == 15) {
                    audio.paint(graphics);
                }
                paintConfirm(graphics);
                break;
            }
            case 9: {
                drawScene(graphics);
                paintMenu(graphics);
                break;
            }
            case 10: {
                paintDetail(graphics);
                break;
            }
            case 11: {
                if (currentStage == 2) {
                    paintSplash(graphics);
                } else if (currentStage == 9) {
                    drawScene(graphics);
                    paintMenu(graphics);
                }
                // The frame is placed from the dialog's posX and posY as they stand before paintAt
                // below is called.
                GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16506512, this.dialog.posX - 10, this.dialog.posY - 10, this.dialog.totalWidth + 10, this.dialog.totalHeight + 1 + 9 + 10);
                this.dialog.paintAt(graphics, (240 - this.dialog.totalWidth) / 2, (320 - this.dialog.totalHeight) / 2);
                break;
            }
            case 12: {
                drawScene(graphics);
                int i = (240 - this.choiceMenu.totalWidth) / 2;
                // The clip is 2 pixels larger than the 10-pixel margin box so the box border is
                // drawn in full.
                graphics.setClip(i - 5, (320 - this.choiceMenu.totalHeight) / 2 - 5, this.choiceMenu.totalWidth + 12, this.choiceMenu.totalHeight + 12);
                GfxUtil.fillBox(graphics, i - 5, (320 - this.choiceMenu.totalHeight) / 2 - 5, this.choiceMenu.totalWidth + 10, this.choiceMenu.totalHeight + 10, 16506512, 1057327, false);
                this.choiceMenu.paintAt(graphics, (240 - this.choiceMenu.totalWidth) / 2, (320 - this.choiceMenu.totalHeight) / 2);
                break;
            }
            case 13:
            case 14: {
                drawScene(graphics);
                int i = (240 - this.buyMenu.totalWidth) / 2;
                // The buy menu and its box sit 50 pixels above center to leave room for the
                // description panel drawn 15 pixels below the menu.
                graphics.setClip(i - 5, (320 - this.buyMenu.totalHeight) / 2 - 5 - 50, this.buyMenu.totalWidth + 12, this.buyMenu.totalHeight + 12);
                GfxUtil.fillBox(graphics, i - 5, (320 - this.buyMenu.totalHeight) / 2 - 5 - 50, this.buyMenu.totalWidth + 10, this.buyMenu.totalHeight + 10, 16506512, 1057327, false);
                this.buyMenu.paintTextAt(graphics, (240 - this.buyMenu.totalWidth) / 2, (320 - this.buyMenu.totalHeight) / 2 - 50, 15, this.gridLabels);
                x = (240 - this.listWidth) / 2;
                // The clip is 52 pixels tall and 2 pixels wider than the 50-pixel panel so that
                // the outer rectangle's right and bottom edges, drawn one pixel past the fill, are
                // not cut off.
                graphics.setClip((x - 1 - 5), this.buyMenu.posY + this.buyMenu.totalHeight + 15 - 1, this.listWidth + 2 + 10, 52);
                graphics.setColor(5915970);
                graphics.fillRect(x - 5, this.buyMenu.posY + this.buyMenu.totalHeight + 15, this.listWidth + 10, 50);
                graphics.setColor(3611672);
                graphics.drawRect(x - 5, this.buyMenu.posY + this.buyMenu.totalHeight + 15, this.listWidth + 10, 50);
                graphics.setColor(0);
                graphics.drawRect(x + 1 - 5, this.buyMenu.posY + this.buyMenu.totalHeight + 15 + 1, this.listWidth - 2 + 10, 50 - 2);
                // With no item ids the description panel stays empty, because buyMenu.cursor would
                // index an empty array.
                if (this.itemIds.length == 0) {
                } else if (this.category == 0) {
                    // This is a reference comparison, so the description is re-wrapped only when
                    // the selected entry's description is a different String object, normally
                    // after the cursor moves. Equal text in a separate object is wrapped again.
                    if (this.goldBar.text != equipTemplates[this.itemIds[this.buyMenu.cursor]].description) {
                        this.goldBar.setStaticMode(0, 16777215, 201759);
                        this.goldBar.wrapText(equipTemplates[this.itemIds[this.buyMenu.cursor]].description, this.listWidth);
                        // Once the wrapped description is 40 pixels or taller, it switches to
                        // scrolling inside a 40-pixel window that fits within the 50-pixel panel.
                        if (this.goldBar.getTotalHeight() >= 40) {
                            this.goldBar.setScrollUpMode(0, 16777215, 201759, 40);
                        }
                    }
                    this.goldBar.drawLines(graphics, x + 5, this.buyMenu.posY + this.buyMenu.totalHeight + 15 + 5);
                } else {
                    if (this.goldBar.text != items[this.itemIds[this.buyMenu.cursor]].description) {
                        this.goldBar.setStaticMode(0, 16777215, 201759);
                        this.goldBar.wrapText(items[this.itemIds[this.buyMenu.cursor]].description, this.listWidth);
                        if (this.goldBar.getTotalHeight() >= 40) {
                            this.goldBar.setScrollUpMode(0, 16777215, 201759, 40);
                        }
                    }
                    this.goldBar.drawLines(graphics, x + 5, this.buyMenu.posY + this.buyMenu.totalHeight + 15 + 5);
                }
                // The money box is 100 pixels wide and anchored to the buy menu's bottom-right
                // corner. It shows inventory.selectedIndex beside the 金钱 label.
                graphics.setClip(this.buyMenu.posX + this.buyMenu.totalWidth - 100 - 1, this.buyMenu.posY + this.buyMenu.totalHeight - 1, 100 + 2, smallFont.getHeight() + 2);
                GfxUtil.fillBox(graphics, this.buyMenu.posX + this.buyMenu.totalWidth - 100, this.buyMenu.posY + this.buyMenu.totalHeight, 100, smallFont.getHeight(), 2879159, 1057327, false);
                GfxUtil.drawString(graphics, "金钱", this.buyMenu.posX + this.buyMenu.totalWidth - 90, this.buyMenu.posY + this.buyMenu.totalHeight + 1, 16776960, 0);
                GfxUtil.drawString(graphics, new StringBuffer().append(inventory.selectedIndex).append("").toString(), this.buyMenu.posX + this.buyMenu.totalWidth - 90 + smallFont.stringWidth("金钱") + 10, this.buyMenu.posY + this.buyMenu.totalHeight + 1, 16776960, 0);
                // Phase 1 draws the action menu, and phase 2 draws the quantity and total picker
                // on top of the shop. The clip is widened again because the money box narrowed it.
                if (this.phase == 1) {
                    graphics.setClip(0, 0, 240, 320);
                    GfxUtil.fillBox(graphics, (240 - this.actionMenu2.totalWidth) / 2 - 5, (320 - this.actionMenu2.totalHeight) / 2 - 5, this.actionMenu2.totalWidth + 10, this.actionMenu2.totalHeight + 10, 16506512, 1057327, false);
                    this.actionMenu2.paintAt(graphics, (240 - this.actionMenu2.totalWidth) / 2, (320 - this.actionMenu2.totalHeight) / 2);
                    break;
                } else if (this.phase == 2) {
                    graphics.setClip(0, 0, 240, 320);
                    GfxUtil.fillBox(graphics, 56, 96, 128, 10 + (smallFont.getHeight() + 10) * 2, 16506512, 1057327, false);
                    GfxUtil.drawString(graphics, "数量", 66, 106, 16777215, 0);
                    GfxUtil.drawString(graphics, new StringBuffer().append(this.quantity).append("").toString(), 126, 106, 16777215, 0);
                    // The arrows alternate between two spots every 5 paints: "<" at x 116 or 111,
                    // and ">" 5 or 10 pixels after the number. blinkTimer rises once per paint, so
                    // the blink rate follows the paint rate.
                    if (this.blinkTimer % 10 < 5) {
                        GfxUtil.drawString(graphics, "<", 116, 106, 16777215, 0);
                        GfxUtil.drawString(graphics, ">", 126 + smallFont.stringWidth(new StringBuffer().append(this.quantity).append("").toString()) + 5, 106, 16777215, 0);
                    } else {
                        GfxUtil.drawString(graphics, "<", 111, 106, 16777215, 0);
                        GfxUtil.drawString(graphics, ">", 126 + smallFont.stringWidth(new StringBuffer().append(this.quantity).append("").toString()) + 5 * 2, 106, 16777215, 0);
                    }
                    this.blinkTimer++;
                    GfxUtil.drawString(graphics, "总价", 66, 106 + smallFont.getHeight() + 10, 16777215, 0);
                    // The total is quantity times the price at the cursor: 3 at 120 gives 360.
                    // prices and itemIds are both indexed by buyMenu.cursor, so they must line up
                    // entry for entry.
                    GfxUtil.drawString(graphics, new StringBuffer().append(this.quantity * this.prices[this.buyMenu.cursor]).append("").toString(), 126, 106 + smallFont.getHeight() + 10, 16777215, 0);
                    break;
                } else {
                    break;
                }
            }
            // The inner switch has only a default branch, so state 15 always returns here and
            // never reaches the shared reset at the end of paint; it sets the same full-screen
            // clip and yellow color itself, and any new state branch must do the same.
            case 15: {
                audio.paint(graphics);
                switch (FightScreen.state) {
                    default:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16776960);
                        return;
                }
            }
            case 17: {
                if (currentStage == 2) {
                    paintSplash(graphics);
                } else if (currentStage == 9) {
                    drawScene(graphics);
                    paintMenu(graphics);
                }
                GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16506512, detailDialog.posX - 10, detailDialog.posY - 10, detailDialog.totalWidth + 10 * 2, detailDialog.totalHeight + 10 * 2);
                detailDialog.paintAt(graphics, (240 - detailDialog.totalWidth) / 2, (320 - detailDialog.totalHeight) / 2);
                break;
            }
            case 18: {
                GfxUtil.drawNineSlice(graphics, GameState.panelImage, 10, 10, 16509317, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.drawString("游戏帮助", (240 - smallFont.stringWidth("游戏帮助")) / 2, 3, 0);
                // Help text scrolls by scrollSpeed on every paint. The 40-pixel step below is
                // applied after drawing, so it shows on the next frame. paint never resets
                // choiceIndex, so the step repeats on every paint while choiceIndex keeps its
                // value.
                helpPanel.scrollY -= helpPanel.scrollSpeed;
                helpPanel.drawLines(graphics, 10, smallFont.getHeight() + 5);
                if (choiceIndex == 1) {
                    // Scrolling by choiceIndex 1 happens only while scrollY is above 40, so
                    // scrollY is not lowered to 0 or below here. The choiceIndex 2 step has no
                    // bound.
                    if (helpPanel.scrollY > 40) {
                        helpPanel.scrollY -= 40;
                    }
                } else if (choiceIndex == 2) {
                    helpPanel.scrollY += 40;
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                // These two triangles are the up and down scroll markers at the right edge.
                graphics.fillTriangle(240 - 8, 17, 227, 17 + 8, 240 - 3, 17 + 8);
                graphics.fillTriangle(227, 290, 237, 290, 232, 296);
                graphics.setClip(0, 0, 240, 320);
                // The back label goes bottom-left when preferRightKey is set, and bottom-right
                // otherwise.
                if (KeyState.preferRightKey) {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 240 - resourceLoader.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 5);
                    break;
                }
            }
            case 19: {
                GfxUtil.drawNineSlice(graphics, GameState.panelImage, 10, 10, 16509317, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.drawString("关于我们", (240 - smallFont.stringWidth("关于我们")) / 2, 3, 0);
                graphics.setClip(0, 0, 240, 320);
                // Same per-paint scrolling rules as the help panel in state 18.
                aboutPanel.scrollY -= aboutPanel.scrollSpeed;
                aboutPanel.drawLines(graphics, 10, smallFont.getHeight() + 5);
                if (choiceIndex == 1) {
                    if (aboutPanel.scrollY > 40) {
                        aboutPanel.scrollY -= 40;
                    }
                } else if (choiceIndex == 2) {
                    aboutPanel.scrollY += 40;
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.fillTriangle(240 - 8, 17, 227, 17 + 8, 240 - 3, 17 + 8);
                graphics.fillTriangle(227, 290, 237, 290, 232, 296);
                if (KeyState.preferRightKey) {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 240 - resourceLoader.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                }
            }
            case 20: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawString(graphics, "暂停中", (240 - smallFont.stringWidth("暂停中")) / 2, 160, 16777215, 0);
                if (KeyState.preferRightKey) {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    resourceLoader.setColors(-6333177, -16777216);
                    resourceLoader.cacheText("返回");
                    resourceLoader.drawText(graphics, "返回", 240 - resourceLoader.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                }
            }
            case 21: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawImage(graphics, this.frameImage, 0, 0, 0);
                break;
            }
            case 22: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawImage(graphics, this.backImage, 0, 0, 0);
                break;
            }
            case 23: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("确定返回主菜单？", (240 - smallFont.stringWidth("确定返回主菜单？")) / 2, (320 - smallFont.getHeight()) / 2, 0);
                graphics.drawString("是", 0, 320 - smallFont.getHeight(), 0);
                graphics.drawString("否", 240 - smallFont.stringWidth("否"), 320 - smallFont.getHeight(), 0);
                break;
            }
            case 24: {
                // This screen uses the real canvas size instead of the fixed 240x320, because it
                // is shown when the display is not in the portrait layout. Anchor 17 is
                // HCENTER|TOP (1 + 16), so the text is centered horizontally on the middle x.
                graphics.setClip(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(255, 255, 0);
                graphics.drawString("不能横屏进行游戏", getWidth() >> 1, getHeight() >> 1, 17);
                break;
            }
        }
        // Every branch except state 15 falls through to here, so the next drawing starts with a
        // full-screen clip and a known color, whatever clip a state left behind.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16776960);
    }

}
