package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that paints the party status page and the item page, including the popups and
 * the HP/MP change animation over them.
 */
public class GameState extends FullCanvas implements Runnable {

    public static ItemInfo[] equipTemplates;
    public static Item[] items;
    static InfoBox aboutPanel;
    Image bgImage;
    public static Image panelImage;
    public static Image borderImage;
    public static Image arrowImage;
    public static Image arrowImage2;
    InfoBox descriptionBox;
    Character[] heroes;
    /**
     * Holds IdCount entries whose itemId is a hero id; heroIndexOf maps that id to a slot in
     * heroes.
     */
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    int counter = 0;
    int animTarget;
    int animCounter;
    Image digitsImage;
    int panelX, panelY;
    int panelWidth, menuBoxHeight;
    Image[] iconImages;
    ListMenu itemMenu;
    ListMenu actionMenu;
    ListMenu borderRenderer;
    ListMenu buttonRenderer;
    int listSelection;
    int tabIndex;
    ListMenu itemList;
    ListMenu detailMenu;
    String[] countTexts;
    InfoBox dialogPanel;
    int detailMode;
    int animFrame;
    int animSteps;
    /**
     * Per-target HP and MP changes for the animation: index 0 alone when mode is 0, otherwise one
     * entry per party position.
     */
    int[] hpDeltas;
    int[] mpDeltas;
    int mode;
    int category;
    BitmapFont resourceLoader;

    /**
     * Draws the selected member's tabs, portrait, level, HP and MP, and info lines, then any popup
     * given by listSelection.
     */
    public void paintStatusPage(Graphics graphics) {
        PaintUtils.drawNineSlice(graphics, panelImage, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
        // animTarget is a party position, while animCounter takes that member's hero id, which is
        // what the tab loop compares against.
        animCounter = ((IdCount) partyMembers.elementAt(animTarget)).itemId;
        int heroIndex = heroIndexOf(animCounter);
        // one tab per party member, the selected one highlighted
        int tabX = 0;
        for (int member = 0; member < partyMembers.size(); member++) {
            // The panel clip is set again on every pass, so each tab is drawn against the panel
            // bounds whatever clip the previous draws left.
            graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
            // Tab width is the name width plus 5 px of padding on each side, matching the +5 text
            // offset below.
            int tabWidth = resourceLoader.stringWidth(heroes[((IdCount) partyMembers.elementAt(member)).itemId].name) + 10;
            PaintUtils.drawNineSlice(graphics, borderImage, 5, 5, 16509317, panelX + 23 + tabX, panelY + 47, tabWidth, 18);
            resourceLoader.setColor(-10142461);
            resourceLoader.loadGlyphs(heroes[((IdCount) partyMembers.elementAt(member)).itemId].name);
            resourceLoader.drawString(graphics, heroes[((IdCount) partyMembers.elementAt(member)).itemId].name,
                    panelX + 23 + tabX + 5, panelY + 47 + 4);
            // The selected tab is drawn a second time in outlined text. heroIndex comes from the
            // same id, so it names this member.
            if (animCounter == ((IdCount) partyMembers.elementAt(member)).itemId) {
                graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
                PaintUtils.drawBox(graphics, panelX + 23 + tabX + 1, panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
                resourceLoader.setOutlineColors(-267899, -3836667);
                resourceLoader.loadOutlinedGlyphs(heroes[heroIndex].name);
                resourceLoader.drawOutlinedString(graphics, heroes[heroIndex].name, panelX + 23 + tabX + 5, panelY + 47 + 4);
            }
            // Tabs are spaced 7 px apart: a 40 px tab at tabX 0 puts the next one at 47.
            tabX += tabWidth + 7;
        }
        PaintUtils.drawImage(graphics, iconImages[portraitIndexOf(animCounter)], panelX + 16, panelY + 70, 0);
        graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
        graphics.setColor(16498275);
        graphics.fillRect(panelX + 87, panelY + 69, 73, 13);
        graphics.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
        graphics.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
        PaintUtils.drawImage(graphics, arrowImage2, panelX + 120, panelY + 71 + 17, 0);
        PaintUtils.drawImage(graphics, arrowImage2, panelX + 120, panelY + 71 + 34, 0);
        resourceLoader.setColor(-10142461);
        resourceLoader.loadGlyphs("\u7b49\u7ea7");
        resourceLoader.drawString(graphics, "\u7b49\u7ea7", panelX + 90, panelY + 71);
        PaintUtils.drawNumber(graphics, digitsImage, 5, 1, heroes[heroIndex].level, panelX + 135, panelY + 74);
        resourceLoader.setColor(-10142461);
        resourceLoader.loadGlyphs("\u751f\u547d");
        resourceLoader.drawString(graphics, "\u751f\u547d", panelX + 90, panelY + 71 + 13 + 4);
        PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, panelX + 136,
                panelY + 74 + 13 + 4);
        resourceLoader.setColor(-10142461);
        resourceLoader.loadGlyphs("\u9b54\u6cd5");
        resourceLoader.drawString(graphics, "\u9b54\u6cd5", panelX + 90, panelY + 71 + 34);
        PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, panelX + 136,
                panelY + 74 + 34);
        itemMenu.setRowHeight(16);
        itemMenu.setPosition(panelX + 17, panelY + 117);
        itemMenu.drawLines(graphics, 20, memberInfoLines(animCounter));
        // popups centred on the 240x320 screen
        if (listSelection == 1) {
            // The box starts 5 px outside the menu and is 10 px larger, so the menu has a 5 px
            // margin. The clip is 2 px wider and taller than the box so its right and bottom edges
            // are kept.
            graphics.setClip((240 - actionMenu.width) / 2 - 5, (320 - actionMenu.height) / 2 - 5, actionMenu.width + 12,
                    actionMenu.height + 12);
            PaintUtils.drawBox(graphics, (240 - actionMenu.width) / 2 - 5, (320 - actionMenu.height) / 2 - 5,
                    actionMenu.width + 10, actionMenu.height + 10, 16506512, 1057327, false);
            actionMenu.paint(graphics, (240 - actionMenu.width) / 2, (320 - actionMenu.height) / 2);
        } else if (listSelection == 2 || listSelection == 3) {
            graphics.setClip((240 - borderRenderer.width) / 2 - 5, (320 - borderRenderer.height) / 2 - 5,
                    borderRenderer.width + 12, borderRenderer.height + 12);
            PaintUtils.drawBox(graphics, (240 - borderRenderer.width) / 2 - 5, (320 - borderRenderer.height) / 2 - 5,
                    borderRenderer.width + 10, borderRenderer.height + 10, 16506512, 1057327, false);
            borderRenderer.paint(graphics, (240 - borderRenderer.width) / 2, (320 - borderRenderer.height) / 2);
            // State 3 stacks the button popup on top of the border popup, so both are drawn in
            // that order.
            if (listSelection == 3) {
                graphics.setClip((240 - buttonRenderer.width) / 2 - 5, (320 - buttonRenderer.height) / 2 - 5,
                        buttonRenderer.width + 12, buttonRenderer.height + 12);
                PaintUtils.drawBox(graphics, (240 - buttonRenderer.width) / 2 - 5, (320 - buttonRenderer.height) / 2 - 5,
                        buttonRenderer.width + 10, buttonRenderer.height + 10, 16506512, 1057327, false);
                buttonRenderer.paint(graphics, (240 - buttonRenderer.width) / 2, (320 - buttonRenderer.height) / 2);
            }
        }
    }

    /**
     * Draws the equipment, item and quest-item tabs with their list and description, then the
     * target popup (detailMode 1) or the HP/MP animation (detailMode 2).
     */
    public void paintItemPage(Graphics graphics) {
        PaintUtils.drawNineSlice(graphics, panelImage, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
        String[] tabNames = {"\u88c5\u5907", "\u9053\u5177", "\u4efb\u52a1\u7269\u54c1"};
        int tabX = 0;
        for (int tab = 0; tab < tabNames.length; tab++) {
            graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
            // Item tabs use 4 px padding per side and a 6 px gap, which is tighter than the member
            // tabs.
            int tabWidth = resourceLoader.stringWidth(tabNames[tab]) + 8;
            PaintUtils.drawNineSlice(graphics, borderImage, 5, 5, 16509317, panelX + 23 + tabX, panelY + 47, tabWidth, 18);
            resourceLoader.setColor(-10142461);
            resourceLoader.loadGlyphs(tabNames[tab]);
            resourceLoader.drawString(graphics, tabNames[tab], panelX + 23 + tabX + 4, panelY + 47 + 4);
            if (tabIndex == tab) {
                graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
                PaintUtils.drawBox(graphics, panelX + 23 + tabX + 1, panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
                resourceLoader.setOutlineColors(-267899, -3836667);
                resourceLoader.loadOutlinedGlyphs(tabNames[tabIndex]);
                resourceLoader.drawOutlinedString(graphics, tabNames[tabIndex], panelX + 23 + tabX + 4, panelY + 47 + 4);
            }
            tabX += tabWidth + 6;
        }
        graphics.setClip(panelX, panelY, panelWidth, menuBoxHeight);
        graphics.setColor(16421152);
        graphics.fillRect(panelX + 16, panelY + 70, 144, 14);
        resourceLoader.setColor(-10142461);
        resourceLoader.loadGlyphs("\u540d\u79f0");
        resourceLoader.drawString(graphics, "\u540d\u79f0", panelX + 30, panelY + 72);
        resourceLoader.setColor(-10142461);
        resourceLoader.loadGlyphs("\u6570\u91cf");
        resourceLoader.drawString(graphics, "\u6570\u91cf", panelX + 110, panelY + 72);
        itemList.setRowHeight(16);
        // countTexts is read in parallel with the list rows, so it must be rebuilt whenever the
        // row set changes.
        itemList.paintWithCounts(graphics, panelX + 18, panelY + 85, 30, countTexts);
        graphics.setClip(0, 0, 240, 320);
        PaintUtils.drawBox(graphics, panelX + 16, panelY + 135, 144, 50, 16421152, 10444039, true);
        // description of the selected entry, re-wrapped only when the selection changes
        if (tabIndex == 0) {
            // An empty list skips the description, since elementAt on an empty vector would throw.
            if (itemList.itemCount != 0) {
                // This is a reference comparison. The text is re-wrapped only when a different
                // description String object is selected, so repeated frames on the same entry skip
                // the wrap.
                if (dialogPanel.text != equipTemplates[((IdCount) inventory.equipment.elementAt(itemList.selectedIndex)).itemId].description) {
                    dialogPanel.setStaticMode(0, 6438915, 201759);
                    dialogPanel.wrapText(equipTemplates[((IdCount) inventory.equipment.elementAt(itemList.selectedIndex)).itemId].description, 135);
                    // Text 47 px or taller does not fit the 50 px box and switches to scrolling
                    // with a 47 px window.
                    if (dialogPanel.getTextHeight() >= 47) {
                        dialogPanel.setScrollDownMode(0, 6438915, 201759, 47);
                    }
                }
                dialogPanel.paint(graphics, panelX + 20, panelY + 137);
            }
        } else if (tabIndex == 1 && detailMode == 0) {
            if (itemList.itemCount != 0) {
                if (dialogPanel.text != items[((IdCount) inventory.items.elementAt(itemList.selectedIndex)).itemId].description) {
                    dialogPanel.setStaticMode(0, 6438915, 201759);
                    dialogPanel.wrapText(items[((IdCount) inventory.items.elementAt(itemList.selectedIndex)).itemId].description, 135);
                    if (dialogPanel.getTextHeight() >= 47) {
                        dialogPanel.setScrollDownMode(0, 6438915, 201759, 47);
                    }
                }
                dialogPanel.paint(graphics, panelX + 20, panelY + 137);
            }
        } else if (tabIndex == 2 && itemList.itemCount != 0) {
            if (dialogPanel.text != items[((IdCount) inventory.questItems.elementAt(itemList.selectedIndex)).itemId].description) {
                dialogPanel.setStaticMode(0, 6438915, 201759);
                dialogPanel.wrapText(items[((IdCount) inventory.questItems.elementAt(itemList.selectedIndex)).itemId].description, 135);
                if (dialogPanel.getTextHeight() >= 47) {
                    dialogPanel.setScrollDownMode(0, 6438915, 201759, 47);
                }
            }
            dialogPanel.paint(graphics, panelX + 20, panelY + 137);
        }
        if (detailMode == 1) {
            // target selection popup with HP/MP bars of the highlighted member
            graphics.setClip((240 - detailMenu.width) / 2 - 5 - 1, 104, detailMenu.width + 10 + 2, detailMenu.height + 10 + 2 + 50);
            PaintUtils.drawBox(graphics, (240 - detailMenu.width) / 2 - 5, 105, detailMenu.width + 10, detailMenu.height + 10 + 50,
                    16506512, 1057327, false);
            detailMenu.paint(graphics, (240 - detailMenu.width) / 2, 110);
            graphics.setClip(0, 0, 240, 320);
            // detailMenu rows are taken as party positions, so the menu must list members in
            // partyMembers order.
            int heroIndex = heroIndexOf(((IdCount) partyMembers.elementAt(detailMenu.selectedIndex)).itemId);
            PaintUtils.drawBox(graphics, (240 - detailMenu.width) / 2 + 15 + 40, 90 + detailMenu.height + 10 + 15 + 3 + 5, 85, 10,
                    8276794, 665915, true);
            // Gauge fill is a whole percent scaled to 83 px. For example, hp 37 of 120 gives
            // 3700/120 = 30, then 30*83/100 = 24 px. A maxHp of 0 throws ArithmeticException.
            drawGauge(graphics, (240 - detailMenu.width) / 2 + 15 + 40 + 1, 90 + detailMenu.height + 10 + 15 + 3 + 5 + 1,
                    heroes[heroIndex].hp * 100 / heroes[heroIndex].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
            PaintUtils.drawBox(graphics, (240 - detailMenu.width) / 2 + 15 + 40, 90 + detailMenu.height + 10 + 15 + 3 + 5 + 20, 85,
                    10, 8276794, 665915, true);
            drawGauge(graphics, (240 - detailMenu.width) / 2 + 15 + 40 + 1, 90 + detailMenu.height + 10 + 15 + 3 + 5 + 1 + 20,
                    heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
            PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp,
                    (240 - detailMenu.width) / 2 + 15 + 80, 90 + detailMenu.height + 10 + 15);
            PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp,
                    (240 - detailMenu.width) / 2 + 15 + 80, 90 + detailMenu.height + 10 + 15 + 20);
            resourceLoader.setOutlineColors(-7545312, -16111301);
            resourceLoader.loadOutlinedGlyphs("\u751f\u547d\uff1a");
            resourceLoader.drawOutlinedString(graphics, "\u751f\u547d\uff1a", (240 - detailMenu.width) / 2 + 15,
                    90 + detailMenu.height + 10 + 15 + 3);
            resourceLoader.setOutlineColors(-16253697, -16111301);
            resourceLoader.loadOutlinedGlyphs("\u9b54\u6cd5\uff1a");
            resourceLoader.drawOutlinedString(graphics, "\u9b54\u6cd5\uff1a", (240 - detailMenu.width) / 2 + 15,
                    90 + detailMenu.height + 10 + 15 + 3 + 20);
        } else if (detailMode == 2) {
            // HP/MP change animation: the deltas are spread over animSteps frames, the last frame adds the remainder
            animFrame--;
            // Mode 0 animates the one member chosen in detailMenu, and any other mode animates the
            // whole party.
            if (mode == 0) {
                int heroIndex = heroIndexOf(((IdCount) partyMembers.elementAt(detailMenu.selectedIndex)).itemId);
                int top = 130;
                graphics.setClip(0, 0, 240, 320);
                PaintUtils.drawBox(graphics, 0, top - 10, 240, 60, 16506512, 1057327, false);
                PaintUtils.drawBox(graphics, 135, top + 3 + 5, 85, 10, 8276794, 665915, true);
                drawGauge(graphics, 136, top + 3 + 5 + 1, heroes[heroIndex].hp * 100 / heroes[heroIndex].maxHp * 83 / 100, 8,
                        15095853, 16757042, 15942436);
                PaintUtils.drawBox(graphics, 135, top + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
                drawGauge(graphics, 136, top + 3 + 5 + 1 + 20, heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8,
                        2944947, 12713979, 54940);
                PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, 170, top);
                PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, 170, top + 20);
                resourceLoader.setOutlineColors(-7545312, -16111301);
                resourceLoader.loadOutlinedGlyphs("\u751f\u547d\uff1a");
                resourceLoader.drawOutlinedString(graphics, "\u751f\u547d\uff1a", 95, top + 3);
                resourceLoader.setOutlineColors(-16253697, -16111301);
                resourceLoader.loadOutlinedGlyphs("\u9b54\u6cd5\uff1a");
                resourceLoader.drawOutlinedString(graphics, "\u9b54\u6cd5\uff1a", 95, top + 3 + 20);
                PaintUtils.drawImage(graphics, iconImages[portraitIndexOf(((IdCount) partyMembers.elementAt(detailMenu.selectedIndex)).itemId)],
                        15, top, 0);
                if (animFrame > 0) {
                    // Each frame above zero adds delta/animSteps, truncated toward zero. With a
                    // delta of 25 and 4 steps, that is 6 per frame.
                    heroes[heroIndex].hp += hpDeltas[0] / animSteps;
                    heroes[heroIndex].mp += mpDeltas[0] / animSteps;
                } else if (animFrame == 0) {
                    // Frame 0 adds the rest, assuming exactly animSteps-1 earlier increments. For
                    // 25 over 4 steps it adds 25 - 6*3 = 7, and for -25 it adds -7, so the total
                    // equals the delta.
                    heroes[heroIndex].hp += hpDeltas[0] - hpDeltas[0] / animSteps * (animSteps - 1);
                    heroes[heroIndex].mp += mpDeltas[0] - mpDeltas[0] / animSteps * (animSteps - 1);
                } else if (animFrame == -animSteps) {
                    if (tabIndex == 0) {
                        String[] names = new String[inventory.equipment.size()];
                        // Both arrays get the inventory's current size so names and counts stay
                        // the same length.
                        countTexts = null;
                        countTexts = new String[inventory.equipment.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = equipTemplates[((IdCount) inventory.equipment.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.equipment.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 1) {
                        String[] names = new String[inventory.items.size()];
                        countTexts = null;
                        countTexts = new String[inventory.items.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((IdCount) inventory.items.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.items.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 2) {
                        String[] names = new String[inventory.questItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.questItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((IdCount) inventory.questItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.questItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    }
                    // Returning to detailMode 0 stops both the decrement-driven animation and the
                    // popup drawing.
                    detailMode = 0;
                }
            } else {
                // Each member takes a 45 px row and the block is centred vertically. With three
                // members, top = (320-135)/2 = 92.
                int top = (320 - 45 * partyMembers.size()) / 2;
                graphics.setClip(-1, top - 10 - 1, 242, 45 * partyMembers.size() + 2 + 30);
                PaintUtils.drawBox(graphics, 0, top - 10, 240, 45 * partyMembers.size() + 10, 16506512, 1057327, false);
                for (int index = 0; index < partyMembers.size(); index++) {
                    // Each row is clipped to its own 47 px band so a row's drawing cannot spill
                    // into its neighbours.
                    graphics.setClip(-1, top + 45 * index - 10 - 1, 242, 47);
                    int heroIndex = heroIndexOf(((IdCount) partyMembers.elementAt(index)).itemId);
                    PaintUtils.drawBox(graphics, 135, top + 45 * index + 3 + 5, 85, 10, 8276794, 665915, true);
                    drawGauge(graphics, 136, top + 45 * index + 3 + 5 + 1, heroes[heroIndex].hp * 100 / heroes[heroIndex].maxHp * 83 / 100, 8,
                            15095853, 16757042, 15942436);
                    PaintUtils.drawBox(graphics, 135, top + 45 * index + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
                    drawGauge(graphics, 136, top + 45 * index + 3 + 5 + 1 + 20, heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8,
                            2944947, 12713979, 54940);
                    PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, 170, top + 45 * index);
                    PaintUtils.drawFraction(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, 170, top + 45 * index + 20);
                    resourceLoader.setOutlineColors(-7545312, -16111301);
                    resourceLoader.loadOutlinedGlyphs("\u751f\u547d\uff1a");
                    resourceLoader.drawOutlinedString(graphics, "\u751f\u547d\uff1a", 95, top + 45 * index + 3);
                    resourceLoader.setOutlineColors(-16253697, -16111301);
                    resourceLoader.loadOutlinedGlyphs("\u9b54\u6cd5\uff1a");
                    resourceLoader.drawOutlinedString(graphics, "\u9b54\u6cd5\uff1a", 95, top + 45 * index + 3 + 20);
                    PaintUtils.drawImage(graphics, iconImages[portraitIndexOf(((IdCount) partyMembers.elementAt(index)).itemId)], 15,
                            top + 45 * index - 5, 0);
                }
                // Here hpDeltas and mpDeltas are indexed by party position, so they need at least
                // partyMembers.size() entries.
                if (animFrame > 0) {
                    for (int index = 0; index < partyMembers.size(); index++) {
                        int heroIndex = heroIndexOf(((IdCount) partyMembers.elementAt(index)).itemId);
                        heroes[heroIndex].hp += hpDeltas[index] / animSteps;
                        heroes[heroIndex].mp += mpDeltas[index] / animSteps;
                    }
                } else if (animFrame == 0) {
                    for (int index = 0; index < partyMembers.size(); index++) {
                        int heroIndex = heroIndexOf(((IdCount) partyMembers.elementAt(index)).itemId);
                        heroes[heroIndex].hp += hpDeltas[index] - hpDeltas[index] / animSteps * (animSteps - 1);
                        heroes[heroIndex].mp += mpDeltas[index] - mpDeltas[index] / animSteps * (animSteps - 1);
                    }
                } else if (animFrame == -animSteps) {
                    if (tabIndex == 0) {
                        String[] names = new String[inventory.equipment.size()];
                        countTexts = null;
                        countTexts = new String[inventory.equipment.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = equipTemplates[((IdCount) inventory.equipment.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.equipment.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 1) {
                        String[] names = new String[inventory.items.size()];
                        countTexts = null;
                        countTexts = new String[inventory.items.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((IdCount) inventory.items.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.items.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 2) {
                        String[] names = new String[inventory.questItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.questItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((IdCount) inventory.questItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((IdCount) inventory.questItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    }
                    detailMode = 0;
                }
            }
        }
    }
}
