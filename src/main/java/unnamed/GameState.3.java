package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameState extends FullCanvas implements Runnable {

    /**
     * Milliseconds per tick. Durations are turned into tick counts by dividing by this value.
     */
    static int frameInterval = 50;
    static boolean paused;
    static boolean loading = false;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static Character[] characters;
    public static ItemInfo[] equipTemplates;
    /** 当前游戏状态ID */
    public static byte pendingAction = -1;
    /** 返回时恢复的状态ID */
    public static byte currentStage = -1;
    public static byte mode2 = 0;
    Image frameImage;
    /** 背景图片 */
    Image backImage;
    /** 帮助信息显示对象 */
    static TextWidget helpPanel;
    /** 关于信息显示对象 */
    static TextWidget aboutPanel;
    static int choiceIndex = 0;
    int lastKey = 0;
    /** 帧动画图片组 */
    Image[] frameImages;
    int frameCounter;
    public boolean initialized = false;

    /** 主菜单当前选项 */
    int scrollOffset = 0;
    /** 对话框菜单 */
    ListMenu dialog;
    /** 面板背景图片 */
    public static Image panelImage;
    /** 图标图片 */
    public static Image iconImage;
    /** 边框图片 */
    public static Image borderImage;
    /** 箭头图片 */
    public static Image arrowImage;
    public static Image arrowImage2;
    /** 背景图片 */
    public static Image background;
    /** 盒子图片 */
    public static Image boxImage;
    /** 横幅图片 */
    public static Image bannerImage;
    /** 活动对象集合 */
    static Vector activeObjects = new Vector();
    /**
     * Entities waiting to respawn. They are moved back to activeObjects after cycleDelay ticks.
     */
    static Vector removedObjects = new Vector();
    /** 摄像机X坐标 */
    static int cameraX2 = 0;
    /** 摄像机Y坐标 */
    static int cameraY2 = 0;
    int offsetX;
    int offsetY;
    /** 移动步长 */
    int moveStep;
    /** 地图对象 */
    TileMap tileMap;
    static boolean needRedraw;
    static boolean needLayout;
    static boolean needScroll;
    static boolean needUpdate;
    /** 玩家角色 */
    Enemy player;
    /** 物品与金钱管理 */
    static Inventory inventory;
    Enemy cursorTarget;
    int pageOffset = 0;
    Enemy cursorSprite;
    TextWidget bottomPanel;
    String lastMessage;
    Sprite lightEffect;
    String actionName;
    boolean cursorVisible;
    Sprite cursor;
    int counter = 0;
    int mapWidth;
    int actionPoints;
    int cursorY;
    Vector messageQueue;
    int elapsedMs;
    int confirmStep;
    int anchorX;
    int anchorY;
    int cellHeight;
    int fadeProgress;
    int baseWidth;
    int fontHeight;
    int boxHeight;
    TextWidget detailPanel;
    ListMenu choiceMenu;
    String choiceTitle;
    ListMenu buyMenu;
    ListMenu actionMenu2;
    int category;
    int[] itemIds;
    int[] prices;
    int phase;
    int quantity;
    int blinkTimer;
    int musicMode;
    FightScreen audio;
    boolean dragging;
    boolean animating;
    ParticlePool animator;
    boolean isMuted;
    /**
     * Only the value 2 enables map input, the talk cursor and requestPendingScene.
     */
    static int editMode = 0;
    String activeSpriteName;
    int actionCount2;
    public static ListMenu detailDialog;
    public static boolean musicOn = false;

    void handleInput() {
        // 根据当前游戏状态分发输入处理
        switch (pendingAction) {
            case 1:
                if (KeyState.isKeyPressed(16, true)
                        || KeyState.isKey10Pressed()
                        || KeyState.isKeyPressed(4, true)) {
                    initialized = false;
                    initGame();
                } else if (KeyState.isKey9Pressed()) {
                    initialized = true;
                    initGame();
                }
                break;
            case 2:// 主菜单
                // Up or left moves to the previous entry and wraps from the first entry to the
                // last.
                if (KeyState.latchUp() || KeyState.latchLeft()) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = mainMenuItems.length - 1;
                    }
                } else if (KeyState.latchDown() || KeyState.latchRight()) {
                    // Down or right moves to the next entry and wraps from the last entry to the
                    // first.
                    scrollOffset++;
                    if (scrollOffset > mainMenuItems.length - 1) {
                        scrollOffset = 0;
                    }
                } else if (KeyState.isPrimaryPressed()) {
                    switch (scrollOffset) {
                        case 0:
                            releaseImages();
                            startStage(false, 0);
                            return;
                        case 1:
                            loadGame();
                            // Clears the save flag so state 17 opens for loading.
                            musicOn = false;
                            setState((byte) 17);// 读档界面
                            return;
                        case 2:
                            loading = true;
                            paused = true;
                            return;
                        case 3:// 开关音乐
                            // The music dialog is built once and reused. It is centred on a
                            // 240x320 screen.
                            if (dialog == null) {
                                dialog = new ListMenu();
                                String[] musicOptions = {"打开音乐", "关闭音乐"};
                                dialog.setItems(musicOptions, musicOptions.length, 128, false);
                                dialog.setPosition((240 - dialog.totalWidth) / 2, (320 - dialog.totalHeight) / 2);
                                dialog.showScrollbar = false;
                            }
                            setState((byte) 11);
                            return;
                        case 4:// 帮助
                            // The text area height is the screen height minus two font heights and
                            // 10 pixels.
                            helpPanel.setScrollUpMode(0, 10444039, 10444039, 320 - smallFont.getHeight() * 2 - 10);
                            helpPanel.lines = helpPanel.wrapText("\n【操作方法】\n方向键上（或2键）：菜单指令向上/角色向上移动\n方向键下（或8键）：菜单指令向下/角色向下移动\n方向键左（或4键）：菜单指令向左/角色向左移动\n方向键右（或6键）：菜单指令向右/角色向右移动\n方向键中（或5键）：确定/对话/开启宝箱\n左软键：游戏中调出系统菜单和确定\n右软键：取消上一个指令", 225);
                            helpPanel.scrollOffset = 0;
                            setState((byte) 18);
                            return;
                        case 5:// 关于
                            aboutPanel.setScrollUpMode(0, 10444039, 10444039, 320 - smallFont.getHeight() * 2 - 10);
                            aboutPanel.lines = aboutPanel.wrapText("\n游戏名：乱世奇缘\n\n提供商：示例软件\n\n代理发行:示例发行\n\n客服联系人：李华\n\n电话：4000000000\n\nemail:support@mail.example", 225);
                            aboutPanel.scrollOffset = 0;
                            setState((byte) 19);
                            return;
                        case 6:// 退出游戏
                            setState((byte) 21);
                            return;
                        default:
                            return;
                    }
                }

                break;

            case 5:// 游戏地图
                // Map input is taken only while editMode is 2. Otherwise every key is ignored
                // here.
                if (editMode != 2) {
                    return;
                }
                // Each direction sets the facing and one flag of its own: up needRedraw, down
                // needLayout, left needScroll, right needUpdate.
                if (KeyState.latchUp()) {// 2 上
                    player.setSpriteIndex(0);
                    needRedraw = true;
                } else if (KeyState.latchDown()) {// 8 下
                    player.setSpriteIndex(1);
                    needLayout = true;
                } else if (KeyState.latchLeft()) {// 4 左
                    player.setSpriteIndex(2);
                    needScroll = true;
                } else if (KeyState.latchRight()) {// 6 右
                    player.setSpriteIndex(3);
                    needUpdate = true;
                } else if (KeyState.isMenuPressed()) {// 与光标处角色对话
                    if (cursorSprite != null) {
                        // The NPC and the player turn to face each other before the NPC's tag
                        // script runs.
                        cursorSprite.setSpriteIndex(cursorSprite.directionTo(player.posX, player.posY));
                        player.setSpriteIndex(player.directionTo(cursorSprite.posX, cursorSprite.posY));
                        loadScript(cursorSprite.tag);
                    }
                } else if (KeyState.isKey9Pressed()) {// 左软键
                    System.out.println("按下了左软件");
                    loadMenuAssets();
                }
                break;

            case 6:// 游戏对白框文字
                if (KeyState.isPrimaryPressed()) {
                    if (bottomPanel.displayMode == 1) {
                        bottomPanel.displayMode = 0;
                        // While displayMode is 1, the first press ends that mode and sets
                        // selectCycles to the end of the current two-line page. Later presses
                        // advance the page by two lines. With 5 lines the pages start at 0, 2 and
                        // 4, and the press on the page at 4 closes the box because 4 < 3 is false.
                        bottomPanel.selectCycles = pageOffset + 2;
                    } else if (pageOffset < bottomPanel.lines.length - 2) {
                        pageOffset += 2;
                        bottomPanel.displayMode = 1;
                        bottomPanel.selectIndex = 0;
                        bottomPanel.selectCounter = 0;
                    } else {
                        if (editMode != 2) {
                            setTextSpeed(0);
                        }
                        setState(currentStage);
                        if (actionName != null) {
                            // Cached action resources are removed before System.gc so their memory
                            // can be reclaimed.
                            GfxUtil.imageCache.remove("/action/" + actionName + ".p");
                        }
                        GfxUtil.imageCache.remove("/action/" + actionName + ".an");
                        lightEffect.release();
                        cursorVisible = false;
                        System.gc();
                    }
                }
                break;

            case 7:// 游戏消息置顶框
                if (KeyState.isBackPressed()) {
                    setState(currentStage);
                }
                break;

            case 8:// 游戏消息（有确定键）
                if (KeyState.isPrimaryPressed()) {
                    // The head of messageQueue is the message on screen. It is removed first, and
                    // the next head, if any, is shown.
                    messageQueue.removeElementAt(0);
                    if (messageQueue.size() > 0) {
                        showMessage((String) messageQueue.elementAt(0), 0, false);
                    } else {
                        setState(currentStage);
                    }
                }
                break;

            case 9:
                handleInput2();
                break;

            case 10:// 详细信息滚动查看
                if (KeyState.isDownLatched() && this.detailPanel.getTotalHeight() > this.boxHeight - smallFont.getHeight() * 3 - 15) {
                    this.detailPanel.scrollOffset += 40;
                    // scrollOffset is kept in tenths of a pixel, so each press moves 4 pixels. The
                    // maximum is (content height minus visible height) times 10, where the visible
                    // height is boxHeight - (25 + 3 font heights). For example, content 200, box
                    // 150 and font 12 give a visible height of 89 and a maximum of 1110.
                    if (this.detailPanel.scrollOffset > this.detailPanel.getTotalHeight() * 10 - (this.boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10) {
                        this.detailPanel.scrollOffset = this.detailPanel.getTotalHeight() * 10 - (this.boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10;
                    }
                } else if (KeyState.isUpLatched()) {
                    this.detailPanel.scrollOffset -= 40;
                    if (this.detailPanel.scrollOffset < 0) {
                        this.detailPanel.scrollOffset = 0;
                    }
                } else if (KeyState.isPrimaryPressed() || KeyState.isBackPressed()) {
                    setState(currentStage);
                } else if (KeyState.isSecondaryPressed()) {
                }
                break;

            case 11:// 音乐开关
                dialog.handleInput();
                if (KeyState.isPrimaryPressed()) {
                    // Cursor 0 is the "打开音乐" row. Both rows call setMusicMode(1), and initialized
                    // records the choice.
                    if (dialog.cursor == 0) {
                        initialized = true;
                        setMusicMode(1);
                    } else {
                        initialized = false;
                        setMusicMode(1);
                    }
                    setState(currentStage);
                } else if (KeyState.isBackPressed()) {
                    setState(currentStage);
                }
                break;

            case 12:// 游戏主对话选项
                choiceMenu.handleInput();
                if (KeyState.isPrimaryPressed()) {
                    // The chosen row is stored in the script variable CHOICE before the script
                    // named choiceTitle is run again.
                    setVariableValue("CHOICE", choiceMenu.cursor);
                    loadScript(choiceTitle);
                    setState((byte) 5);
                    return;
                }
                break;

            case 13:// 购买物品或装备
            case 14:
                if (phase == 0) {
                    buyMenu.handleInput();
                    // itemCount > 0 keeps an empty shop list from opening the next phase.
                    if (KeyState.isPrimaryPressed() && buyMenu.itemCount > 0) {
                        // Category 0 goes through the buy/view/back submenu. Other categories go
                        // straight to choosing a quantity.
                        if (category == 0) {
                            actionMenu2.cursor = 0;
                            phase = 1;
                        } else {
                            quantity = 0;
                            blinkTimer = 0;
                            phase = 2;
                        }
                    } else if (KeyState.isBackPressed()) {// 返回
                        setState((byte) 12);
                    }
                } else if (phase == 1) {
                    actionMenu2.handleInput();
                    if (KeyState.isPrimaryPressed()) {
                        switch (actionMenu2.cursor) {
                            case 0:
                                quantity = 0;
                                blinkTimer = 0;
                                phase = 2;
                                return;
                            case 1:
                                //查看
                                int index = itemIds[buyMenu.cursor];
                                // speedBonus indexes the quality colours and defenseBonus the
                                // category names of the template.
                                showItemDetail(equipTemplates[index].iconPath, ItemInfo.qualityColors[equipTemplates[index].speedBonus], ItemInfo.categoryNames[equipTemplates[index].defenseBonus], getEquipInfo(index));
                                return;
                            case 2:
                                phase = 0;
                                return;
                            default:
                                return;
                        }
                    } else if (KeyState.isBackPressed()) {// 返回
                        phase = 0;
                    }
                } else if (phase == 2) { // 选择数量
                    // State 13 buys and state 14 sells. Both share the list and submenu phases
                    // above.
                    if (pendingAction == 13) {// 购买
                        if (KeyState.latchLeft()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (KeyState.latchRight()) {
                            quantity++;
                            // The purchase total may not exceed the money in
                            // inventory.selectedIndex. At price 30 with 100 money, the quantity
                            // stops at 3 (90), because 4 (120) is rolled back.
                            if (quantity * prices[buyMenu.cursor] > inventory.selectedIndex) {
                                quantity--;
                            }
                        } else if (KeyState.isPrimaryPressed()) {
                            if (category == 0) {
                                obtainEquipment(itemIds[buyMenu.cursor], quantity);
                            } else {
                                obtainItem(this.itemIds[buyMenu.cursor], quantity);
                            }
                            // Money is deducted after the goods are granted. A quantity of 0
                            // grants and deducts nothing.
                            inventory.selectedIndex -= quantity * prices[buyMenu.cursor];// 扣钱
                            phase = 0;
                        } else if (KeyState.isBackPressed()) {
                            phase = 0;
                        }
                    } else {// 出售
                        if (KeyState.latchLeft()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (KeyState.latchRight()) {
                            quantity++;
                            if (category == 0) {
                                // The selling quantity is capped by the count held, looked up by
                                // item for category 0 and by category otherwise.
                                if (quantity > inventory.getCount(itemIds[buyMenu.cursor])) {
                                    quantity--;
                                }
                            } else if (quantity > inventory.getCategoryCount(itemIds[buyMenu.cursor])) {
                                quantity--;
                            }
                        } else if (KeyState.isPrimaryPressed()) {
                            if (category == 0) {
                                inventory.removeItem(itemIds[buyMenu.cursor], quantity);
                                inventory.selectedIndex += prices[buyMenu.cursor] * quantity;
                            } else {
                                inventory.removeFromCategory(itemIds[buyMenu.cursor], quantity);
                                inventory.selectedIndex += prices[buyMenu.cursor] * quantity;
                            }
                            phase = 0;
                            // After a sale the list is rebuilt from the inventory, so sold-out
                            // entries disappear. An empty list returns to state 12.
                            int[] items;
                            if (category == 0) {
                                items = new int[inventory.items.size()];
                                for (int i = 0; i < items.length; i++) {
                                    items[i] = ((IdCount) inventory.items.elementAt(i)).itemId;
                                }
                            } else {
                                items = new int[inventory.bagItems.size()];
                                for (int i = 0; i < items.length; i++) {
                                    items[i] = ((IdCount) inventory.bagItems.elementAt(i)).itemId;
                                }
                            }
                            showItemList2(category, items);
                            if (items.length == 0) {// 物品已卖完
                                setState((byte) 12);
                            }
                        } else if (KeyState.isBackPressed()) {
                            phase = 0;
                        }
                    }
                }
                break;

            case 15:
                audio.handleInput();
                break;

            case 17:// 存档/读档界面
                detailDialog.handleInput();
                if (KeyState.isPrimaryPressed()) {
                    // musicOn acts as the save/load switch for this screen. The main menu's load
                    // entry clears it, so false means load and true means save.
                    if (musicOn) {
                        saveToSlot(detailDialog.cursor);
                        saveGame();
                        setState(currentStage);
                        showMessage("保存成功", 0, true);

                    } else if (hasSaveSlot(detailDialog.cursor)) {// 读档 进游戏
                        releaseImages();
                        startStage(true, detailDialog.cursor);
                    } else {
                        System.out.println("没有存档");
                    }
                } else if (KeyState.isBackPressed()) {
                    setState(currentStage);
                }
                break;

            case 18:// 帮助
                if (KeyState.latchUp()) {
                    choiceIndex = 1;
                } else if (KeyState.latchDown()) {
                    choiceIndex = 2;
                }
                if (KeyState.isBackPressed()) {
                    setState(currentStage);
                }
                break;

            case 19:// 关于
                if (KeyState.latchUp()) {
                    choiceIndex = 1;
                } else if (KeyState.latchDown()) {
                    choiceIndex = 2;
                }
                if (KeyState.isBackPressed()) {
                    setState(currentStage);
                }
                break;

            case 20:
                if (KeyState.isBackPressed()) {
                    if (initialized) {
                        setMusicMode(musicMode);
                    }
                    setState(currentStage);
                }
                break;

            case 21:// 退出游戏
                // Key 9 goes on to the final exit prompt, and key 10 returns to the main menu.
                if (KeyState.isKey9Pressed()) {
                    setState((byte) 22);
                } else if (KeyState.isKey10Pressed()) {
                    setState((byte) 2);
                }
                break;

            case 22:
                if (KeyState.isKey9Pressed()) {
                    loading = true;
                    paused = true;
                } else if (KeyState.isKey10Pressed()) {
                    paused = true;
                }
                break;

            case 23:
                if (KeyState.isKey9Pressed()) {
                    resetScreen();
                } else if (KeyState.isKey10Pressed()) {
                    setState((byte) 9);
                }
                break;

        }
    }

    /**
     * Runs once per tick. GfxUtil.tick runs first, then the handler for pendingAction, then the
     * shake and animator updates that apply in every state.
     */
    void updateLogic() {
        GfxUtil.tick();
        switch (pendingAction) {
            case 0://启动LOGO
                frameCounter++;
                // Each logo image lasts 20 ticks. Three images take 60 ticks, which is 3000 ms at
                // 50 ms. The images are dropped before moving to state 1.
                if (frameCounter >= frameImages.length * 20) {
                    frameImages = null;
                    frameCounter = 0;
                    GfxUtil.printMemory();
                    setState((byte) 1);
                }
                break;
            case 3:
                fadeProgress++;
                // The fade ends only when fadeProgress equals cellHeight exactly.
                if (fadeProgress == cellHeight) {
                    setState(currentStage);
                }
                break;
            case 4:
                runScript();
                break;

            case 5://游戏地图
            case 16:
                // 脚本
                runScript();
                // 地图滚动
                if (tileMap != null) {
                    updateCamera();
                    tileMap.setViewPosition(cameraX2, cameraY2);
                }

                // 处理光标
                if (editMode == 2) {
                    // The cursor goes to an NPC (spriteKind 1 with a tag) whose box, grown by 20
                    // on every side, meets the player's box. When several match, the last one in
                    // activeObjects wins. The cursor is then centred 6 pixels left of the NPC's
                    // middle, 2 pixels above its top.
                    cursorSprite = null;
                    for (int i = 0; i < activeObjects.size(); i++) {
                        Enemy enemy2 = (Enemy) activeObjects.elementAt(i);
                        if (!enemy2.equals(player)) {
                            if (enemy2.spriteKind == 1 && enemy2.tag != null) {
                                if (GfxUtil.rectsIntersect(player.posX, player.posY, player.boxWidth, player.boxHeight,
                                        enemy2.posX - 20, enemy2.posY - 20, enemy2.boxWidth + 40, enemy2.boxHeight + 40)) {
                                    cursorSprite = enemy2;
                                    cursorVisible = true;
                                    this.cursor.actionIndex = 3;
                                    this.cursor.baseX = this.cursorSprite.posX + this.cursorSprite.boxWidth / 2 - 6;
                                    this.cursor.baseY = this.cursorSprite.top - 2;
                                }
                            }
                        }
                    }
                    if (cursorSprite == null) {
                        cursorVisible = false;
                    }
                }

                int i;
                // 处理动作
                for (i = 0; i < activeObjects.size(); i++) {
                    ((Enemy) activeObjects.elementAt(i)).moved = false;
                }
                if (editMode == 2) {
                    requestPendingScene();
                }

                for (i = 0; i < activeObjects.size(); i++) {
                    Enemy enemy2 = (Enemy) activeObjects.elementAt(i);
                    // A set dead flag drives a scripted walk of frameCount steps in direction
                    // animTick. Without hit, the step counter advances every tick. With hit, it
                    // advances only after a successful move. When hit is set at the end, the
                    // direction reverses and the walk restarts.
                    if (enemy2.dead) {
                        if (enemy2.frameIndex < enemy2.frameCount) {
                            if (enemy2.name == player.name) {
                                moveSelectedBlock(enemy2.animTick);
                                enemy2.frameIndex++;
                            } else {
                                // The NPC under the cursor is frozen in place when editMode is not
                                // 2.
                                if (this.cursorSprite == enemy2 && editMode != 2) {
                                } else {
                                    enemy2.setSpriteIndex(enemy2.animTick);
                                    if (!enemy2.hit) {
                                        enemy2.frameIndex++;
                                    }
                                    if (canPlace(enemy2)) {
                                        enemy2.moveStep(enemy2.direction);
                                        if (enemy2.hit) {
                                            enemy2.frameIndex++;
                                        }
                                    }
                                }
                            }
                        } else if (!enemy2.hit) {
                            if (enemy2.name == player.name) {
                            }
                            enemy2.dead = false;
                            enemy2.stepCounter = 0;
                            if (enemy2.name.equals(activeSpriteName)) {
                                activeSpriteName = null;
                                actionCount2 = 0;
                                setTextSpeed(0);
                            }
                        } else {
                            enemy2.animTick = enemy2.oppositeDirection(enemy2.animTick);
                            enemy2.frameIndex = 0;
                        }
                    }
                    // After the animation ends, startIndex counts down. At 0 the entity returns to
                    // maxFrames for currentFrame and direction. A maxFrames of -1 removes it, and
                    // continue skips the rest of its update.
                    if (enemy2.initialized && enemy2.isAnimDone()) {
                        enemy2.startIndex--;
                        if (enemy2.startIndex <= 0) {
                            enemy2.initialized = false;
                            enemy2.currentFrame = (byte) enemy2.maxFrames;
                            enemy2.direction = (byte) enemy2.maxFrames;
                            enemy2.stepCounter = 0;
                            if (enemy2.name.equals(activeSpriteName)) {
                                setTextSpeed(0);
                            }
                            if (enemy2.maxFrames == -1) {
                                removeEntity(enemy2.name);
                                continue;
                            }
                        }
                    }
                    // 怪兽 自身动作
                    if (enemy2.spriteKind == 2) {
                        if (enemy2.isOffTarget()) {
                            enemy2.setSpriteIndex(enemy2.directionTo(enemy2.homeX, enemy2.homeY));
                            if (enemy2.state == 3) {
                                enemy2.state = 1;
                            }
                        }

                        // The player can be noticed only from states 0 or 1, and only while
                        // isMuted is false. Both collision checks must succeed.
                        if (!isMuted && enemy2.state < 2) {
                            if (enemy2.collidesWith(player) && enemy2.collidesAtHome(player)) {
                                enemy2.vx = 0;
                                enemy2.effectSprite.setAction(0);
                                enemy2.state = 2;
                                enemy2.setSpriteIndex(enemy2.directionTo(player.posX, player.posY));
                            }
                        }

                        switch (enemy2.state) {
                            case 0: {
                                enemy2.vx++;
                                enemy2.effectSprite.nextFrame();
                                // Converts milliseconds to ticks. At a 50 ms interval, 2000 / 50
                                // means 40 ticks of pause.
                                if (enemy2.vx > 2000 / frameInterval) {
                                    enemy2.vx = 0;
                                    enemy2.state = 1;
                                }
                            }
                            break;
                            case 1: {
                                enemy2.vx++;
                                if (GfxUtil.randomInRange(0, 20) == 0) {
                                    int facing = GfxUtil.randomInRange(0, 4);
                                    enemy2.vy = facing;
                                    enemy2.setSpriteIndex(facing);
                                } else if (canPlace(enemy2)) {
                                    enemy2.moveStep(enemy2.direction);
                                } else {
                                    // vy holds the last random facing, so a blocked monster turns
                                    // to the opposite of it.
                                    enemy2.setSpriteIndex(enemy2.oppositeDirection(enemy2.vy));
                                }
                                // The wander time is (10 + r) seconds in ticks. At 50 ms with r =
                                // 5, the limit is 15 * 1000 / 50 = 300 ticks.
                                if (enemy2.vx > (10 + GfxUtil.randomInRange(0, 10)) * 1000 / frameInterval) {
                                    enemy2.setSpriteIndex(1);
                                    enemy2.vx = 0;
                                    enemy2.state = 0;
                                    enemy2.effectSprite.setAction(1);
                                }
                            }
                            break;
                            case 2:
                            	enemy2.vx++;
                                enemy2.effectSprite.nextFrame();
                                // At 50 ms, 300 / 50 gives 6 ticks before the chase starts.
                                if (enemy2.vx > 300 / frameInterval) {
                                    enemy2.vx = 0;
                                    enemy2.state = 3;
                                }
                            	break;
                            case 3: {
                                enemy2.setSpriteIndex(enemy2.directionTo(player.posX, player.posY));
                                if (canPlace(enemy2)) {
                                    enemy2.moveStep(enemy2.direction);
                                }
                                // The chase stops once the player is outside the home-area check,
                                // or once isMuted is set.
                                if (!enemy2.collidesAtHome(player) || isMuted) {
                                    enemy2.vx = 0;
                                    enemy2.state = 1;
                                }
                                break;
                            }
                            case 4: {
                                enemy2.introSprite.nextFrame();
                                short frameTotal = enemy2.introSprite.actionSet.frames[enemy2.introSprite.actionIndex].count;
                                if (enemy2.introSprite.frameIndex == frameTotal - 1) {
                                    enemy2.state = 1;
                                }
                            }
                            // State 4 has no break and falls into default, which only breaks.
                            default:
                                break;
                        }
                    }
                    if (enemy2.moved) {
                        enemy2.faceAnim(enemy2.direction);
                    } else {
                        enemy2.faceAnimVertical(enemy2.direction);
                    }
                    Object tile = null;
                }

                // 处理等待重新出现的对象
                for (i = 0; i < removedObjects.size(); i++) {
                    Enemy entry = (Enemy) removedObjects.elementAt(i);
                    entry.phase++;
                    if (entry.phase >= entry.cycleDelay) {
                        activeObjects.addElement(entry);
                        removedObjects.removeElementAt(i);
                        entry.phase = 0;
                        entry.posX = entry.homeX;
                        entry.posY = entry.homeY;
                        entry.vx = 0;
                        entry.state = 4;
                        i--;
                    }
                }

                if (pendingAction == 16) {// 移动镜头目标
                    if (tileMap != null) {
                        updateCamera();
                        tileMap.setViewPosition(cameraX2, cameraY2);
                    }
                    // Once both offsets are zero, the text speed is reset and the map state 5
                    // resumes.
                    if (offsetX == 0 && offsetY == 0) {
                        setTextSpeed(0);
                        setState((byte) 5);
                        break;
                    } else if (offsetX > 0) {
                        // Each tick moves cursorTarget by moveStep and reduces the remaining
                        // offset. When less than moveStep remains, a full step is still taken and
                        // the offset is zeroed. For example, offset 10 with step 4 moves 4, 4 and
                        // then 4.
                        if (offsetX >= moveStep) {
                            offsetX -= moveStep;
                            cursorTarget.posX -= moveStep;
                        } else {
                            cursorTarget.posX -= moveStep;
                            offsetX = 0;
                        }
                    }
                    if (offsetX < 0) {
                        if (offsetX <= -moveStep) {
                            offsetX += moveStep;
                            cursorTarget.posX += moveStep;
                        } else {
                            cursorTarget.posX += moveStep;
                            offsetX = 0;
                        }
                    }
                    if (offsetY > 0) {
                        if (offsetY >= moveStep) {
                            offsetY -= moveStep;
                            cursorTarget.posY -= moveStep;
                        } else {
                            cursorTarget.posY -= moveStep;
                            offsetY = 0;
                        }
                    }
                    if (offsetY < 0) {
                        if (offsetY <= -moveStep) {
                            offsetY += moveStep;
                            cursorTarget.posY += moveStep;
                        } else {
                            cursorTarget.posY += moveStep;
                            offsetY = 0;
                        }
                    }
                }
                break;
            case 8:
                elapsedMs += frameInterval;
                // confirmStep is an auto-dismiss delay in milliseconds, and 0 means the message
                // waits for the key. At 1500 ms and a 50 ms interval, it closes after 30 ticks.
                if (this.confirmStep > 0 && elapsedMs >= this.confirmStep) {
                    this.messageQueue.removeElementAt(0);
                    if (this.messageQueue.size() > 0) {
                        showMessage((String) this.messageQueue.elementAt(0), 0, false);
                    } else {
                        setState(this.currentStage);
                    }
                }
                break;
            case 15:
                runScript();
                audio.update();
                break;
            case 24:
                // Waits until the canvas reports 360x640 before returning.
                if (getWidth() == 360 && getHeight() == 640) {
                    setState(this.currentStage);
                }
        }
        // dragging lasts while the map's shakeFrames counts down and clears on the tick after it
        // reaches 0.
        if (this.dragging) {
            if (this.tileMap.shakeFrames > 0) {
                tileMap.shakeFrames--;
            } else {
                this.dragging = false;
            }
        }
        if (this.animating) {
            animator.update();
        }
    }
}
