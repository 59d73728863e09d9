package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Main game canvas: state switching, map movement, stage setup and menu resources.
public class GameState extends FullCanvas implements Runnable {
    static int sleepTime = 50;
    static boolean isInitialized = true; // Flag that controls one-time bootstrapping of the game state.
    static boolean running;
    static boolean isPaused = false;

    public static final Font FONT = Font.getFont(0, 0, 8); // Small system font used for on-screen text.

    public static ItemData[] chapterData; // Data the player sprite is created from.
    public static ItemInfo[] equipData; // Entries listed by the shop page when the list type is 0.
    public static Item[] itemData; // Entries listed by the shop page for the other list type.
    public static SpriteData[] hpBarImage; // Entries loaded from /getchance.tbd.

    public static byte mode = -1; // Current game state.
    public static byte lastMode = -1;
    public static byte drawStyle = 0; // State saved when the canvas is hidden.
    public static byte subMode = 0;
    static int triggerInputUpdate = 0;
    static boolean shouldHandleKey = false;
    int lastKeyCode = 0;
    public MidiPlayer musicPlayer; // Background music playback.
    String backgroundPath;
    public boolean initialized = false;
    EaseTable battleUIWidgetContainer;
    int frameCount = 0;
    Image imgBg;
    Image imgBg1;
    Image imgBg2;
    int mapTouchDown = 0;
    public static Image panelImage;
    public static Image frameImage;
    public static Image cursorImage;
    public static Image arrowImage;
    public static Image arrowImage2;
    public static Image titleImage;
    public static Image shadeImage;
    public static Image borderImage;

    static Vector mapObjects = new Vector(); // Sprites on the current map, checked for collisions.
    static Vector mapImages = new Vector(); // Sprites taken off the map after touching the player.
    static Vector battleActionItems = new Vector();
    TileMap tileMap;
    static byte tabIndex = 0; // Currently highlighted party member tab.
    Enemy player; // Player-controlled hero sprite.
    static Vector members = new Vector();
    int[] headIndices = {0, 1, 2};
    static Inventory inventoryMenu; // Core inventory UI handler.
    Enemy activeHero;
    Enemy contextTarget;
    Sprite btnMenu; // Sprite that shows the "keypress" animation.
    TextWidget luaTraceWidget;
    Sprite img1;
    boolean bShowTrace;
    Sprite luaTraceScrollIndicator;
    int tickCount = 0;
    final int HIDE_INPUT_HINT_TIME;
    TextWidget infoWidget;
    TextWidget luaPromptWidget;
    int luaTraceSelectedItem;
    int fadeStep;
    int barHeight;
    int blackBarOffset;
    String dialogMessage;
    String dialogTitle;
    boolean blackBarOnly;
    int barPadding;
    int lineHeight;
    int barSpacing;
    int barMargin;
    int darkness; // Alpha level used when fading backgrounds or overlays.
    boolean inSubmenu;
    int animStep;
    int animCounter;
    Image digitsImage;
    String[] menuItems;
    Image[] iconImages;
    ListMenu heroSelectMenu;
    ListMenu mainListMenu;
    ListMenu actionSelectMenu;
    ListMenu ariseEnterMenu;
    ListMenu equipeEnterMenu; // Equip / details / back buttons.
    ListMenu backMenu;
    ListMenu shopMenu;
    TextWidget heroSelectInfo;
    int selectedHero;
    int boxWidth;
    int boxHeight;
    TextWidget messageWidget;
    String backMenuItem;
    String frIndex;
    int backMenuItemCol;
    int ariseListIndex;
    ListMenu ariseList;
    ListMenu enhanceResultMenu;
    TextWidget attributeInfoWidget;
    TextWidget enhanceResultInfo;
    int attributeIndex;
    ListMenu ls_list;
    ListMenu mcommand;
    int listWidth;
    int ls_type;
    int[] listimg;
    int[] prices;
    String[] pricesstr;
    TextWidget detailLabel;
    ResourceLoader resourceLoader;
    FightScreen fightScreen;
    boolean luaTraceIsScrolling;
    boolean isFlashing;
    boolean animating;
    int battleActionCount;
    boolean bmusic_pause;
    ParticlePool effect_s;
    boolean isMuted;
    String blocking_tag; // Text found under the player after the last step.
    static int playMode = 0;
    static int[] flags;

    // 读取 /getchance.tbd
    void loadChanceTable() {
        // Per file there is an int count. Each entry then holds a short id, a short kind, a
        // comma-separated UTF list of entries, a comma-separated UTF list of chances and a short
        // limit. The two lists may differ in length.
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/getchance.tbd"));
            hpBarImage = new SpriteData[stream.readInt()];
            for (int i = 0; i < hpBarImage.length; i++) {
                hpBarImage[i] = new SpriteData();
                hpBarImage[i].id = stream.readShort();
                hpBarImage[i].kind = stream.readShort();
                String[] parts = GfxUtil.split(stream.readUTF(), ',');
                hpBarImage[i].entries = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    hpBarImage[i].entries[j] = parseValue(parts[j]);
                }
                String[] chanceParts = GfxUtil.split(stream.readUTF(), ',');
                hpBarImage[i].chances = new int[chanceParts.length];
                for (int j = 0; j < chanceParts.length; j++) {
                    hpBarImage[i].chances[j] = parseValue(chanceParts[j]);
                }
                hpBarImage[i].limit = stream.readShort();
            }
        } catch (Exception e) {
            // A read error partway through leaves hpBarImage allocated with the remaining slots
            // null. The stream is still closed below.
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void hideNotify() {
    	// Called when the canvas is hidden.
        if (mode != 20) {
            // This is skipped when already in state 20, so a repeated hide does not overwrite
            // drawStyle with the stop state. The player is released and nulled only once
            // initialized is set; anything resuming from here needs a new MidiPlayer.
            drawStyle = lastMode; // 记录当前状态
            this.setState((byte) 20); // 进入停止状态
            if (this.initialized) {
                this.musicPlayer.release(); // 停止音乐播放
                this.musicPlayer = null;
            }
        }
    }

    protected void showNotify() {
    }

    public void keyPressed(int keyCode) {
    	// Record the pressed key.
        KeyState.setPrimaryKey(keyCode); // 记录键码
        // A new press clears any secondary key left from before.
        KeyState.clearSecondaryKey();
    }

    public void keyReleased(int key) {
    	// Record the released key.
        triggerInputUpdate = 0;
        shouldHandleKey = true;
        lastKeyCode = key;
    }

    void flushScreen() {
        repaint();
        // serviceRepaints blocks until the pending paint finishes, so the screen is current when
        // this returns.
        serviceRepaints();
    }

    void moveSelectedBlock(int direction) {
        int allow = -1;
        player.direction = (byte) direction;

        // 是否可以直接放置 (沿当前方向前移)
        if (canPlace(this.player) == false) {
            // 不能直接前进时尝试侧向绕行
            allow = this.findPushDirection();
            // A side slide chosen by tile probes must still pass the sprite overlap test;
            // otherwise the step is dropped.
            if (allow != -1) {
                if (canShift(this.player, allow) == false) {
                    allow = -1;
                }
            }
        } else {
            allow = this.player.direction;
            this.player.setSpriteIndex(direction);
        }

        if (allow != -1) {
            // The facing turns to the actual move direction, which differs from the requested one
            // after a side slide.
            this.player.setSpriteIndex(allow); // 先改变方向
            player.moveStep(allow); // 向某方向移动

            this.shiftTrail();

            // The trigger lookup uses the tile under the sprite's centre. For example, posX 40,
            // width 16 and tileWidth 16 give column (40 + 8) / 16 = 3.
            int x = this.player.posX + this.player.sprite.spriteWidth / 2;
            int y = this.player.posY + this.player.sprite.spriteHeight / 2;
            x = x / this.tileMap.tileWidth;
            y = y / this.tileMap.tileHeight;

            String str = this.lookupText(x, y);

            // The comparison is by reference. The script runs only when lookupText returns a
            // different object than after the previous step, the text is non-null and playMode is
            // 2. Stepping onto a cell with no text stores null, so coming back to the same text
            // fires it again.
            if (blocking_tag != str && playMode == 2 && str != null) this.loadScript(str); //执行地图脚本触发文本
            blocking_tag = str;
        } else
            this.player.moved = true; // 没有移动但需要显示状态
    }

    // 检查精灵向指定方向移动一步后是否与其他精灵重叠
    boolean canShift(Enemy esprite, int direction) {

        int oldX = esprite.posX;
        int oldY = esprite.posY;

        switch (direction) {
            case 0: oldY -= esprite.speed; break;
            case 1: oldY += esprite.speed; break;
            case 2: oldX -= esprite.speed; break;
            case 3: oldX += esprite.speed; break;
            default: break;
        }

        for (int i = 0; i < mapObjects.size(); i++) {
            Enemy activeSprite = (Enemy) mapObjects.elementAt(i);
            // Only sprite overlap is tested here, not tiles or map bounds; moveSelectedBlock
            // relies on findPushDirection for the tile probes. Sprites of kind 3, 4 or 5 on either
            // side never block.
            if (activeSprite.equals(esprite) == false
                    && activeSprite.spriteKind != 3 && activeSprite.spriteKind != 5
                    && esprite.spriteKind != 3 && esprite.spriteKind != 5
                    && activeSprite.spriteKind != 4 && esprite.spriteKind != 4
                    && activeSprite.overlaps(oldX, oldY, esprite.sprite.spriteWidth, esprite.sprite.spriteHeight)) {
                // 不能重叠
                return false;
            }
        }

        return true;
    }

    // 检查某个精灵前进一步时候是否发生碰撞
    boolean canPlace(Enemy esprite) {
        int oldX = esprite.posX;
        int oldY = esprite.posY;

        switch (esprite.direction) {
            case 0: oldY -= esprite.speed; break;
            case 1: oldY += esprite.speed; break;
            case 2: oldX -= esprite.speed; break;
            case 3: oldX += esprite.speed; break;
            default: break;
        }

        int spriteW = esprite.sprite.spriteWidth;
        int spriteH = esprite.sprite.spriteHeight;

        // The whole sprite must stay inside the map after the step. The top test subtracts
        // spriteH, so posY has to exceed the sprite height. Edges equal to 0 or to the map size
        // count as outside.
        if (oldX > 0
                && oldY - spriteH > 0
                && oldX + spriteW < tileMap.mapPixelWidth
                && oldY + spriteH < tileMap.mapPixelHeight) {

            // The cell range is inclusive and uses the far edge itself, so a sprite ending exactly
            // on a tile border also tests the next tile. For example, x 32, width 16 and tileWidth
            // 16 cover columns 2 to 3.
            int startCellX = oldX / this.tileMap.tileWidth;
            int startCellY = oldY / this.tileMap.tileHeight;
            int endCellX = (oldX + esprite.sprite.spriteWidth) / this.tileMap.tileWidth;
            int endCellY = (oldY + esprite.sprite.spriteHeight) / this.tileMap.tileHeight;

            // 先检查格子碰撞层
            for (int x = startCellX; x <= endCellX; x++) {
                for (int y = startCellY; y <= endCellY; y++) {
                    if (this.tileMap.isWalkableTile(x, y) == false) {
                        // 格子的属性是 true为可以行走
                        return false;
                    }
                }
            }

            // 再检查与其它精灵的碰撞
            for (int i = 0; i < mapObjects.size(); i++) {
                Enemy activeSprite = (Enemy) mapObjects.elementAt(i);
                if (activeSprite.equals(esprite) == false
                        && activeSprite.spriteKind != 3 && activeSprite.spriteKind != 5
                        && esprite.spriteKind != 3 && esprite.spriteKind != 5
                        && activeSprite.spriteKind != 4 && esprite.spriteKind != 4
                        && activeSprite.overlaps(oldX, oldY, esprite.sprite.spriteWidth, esprite.sprite.spriteHeight)) {

                    // Touching a kind-2 sprite while not muted and in playMode 2 consumes it, but
                    // the step is still refused.
                    if (((esprite.spriteKind == 2 && activeSprite.equals(player))
                            || (activeSprite.spriteKind == 2 && esprite.equals(player)))
                            && isMuted == false && playMode == 2) {
                        // The kind-2 sprite, never the player, is moved from mapObjects to
                        // mapImages before its tag script runs. Removing from mapObjects inside
                        // this loop only works because the method returns right after.
                        if (activeSprite.equals(player)) {
                            mapImages.addElement(esprite);
                            mapObjects.removeElement(esprite);
                            // 执行该精灵的脚本
                            this.loadScript(esprite.tag);
                        } else {
                            mapImages.addElement(activeSprite);
                            mapObjects.removeElement(activeSprite);
                            // 执行该精灵的脚本
                            this.loadScript(activeSprite.tag);
                        }
                    }

                    return false;
                }
            }

            return true;
        } else
            return false;
    }

    // 看看哪个方向(0-3)适合于推动
    int findPushDirection() {
        int value1 = 0;
        int value2 = 0;

        // Each probe that lands on a walkable point sets one bit. TOP is the nearest probe on a
        // side; if it is blocked, that side scores at most 7 and can never win.
        final int TOP = 0x08;
        final int TOP_RIGHT = 0x04;
        final int RIGHT = 0x02;
        final int BOTTOM_RIGHT = 0x01;

        // 格子的大小
        short cellWidth = tileMap.tileWidth;
        short cellHeight = tileMap.tileHeight;

        int midX = this.player.speed;
        int midY = this.player.speed;

        if (this.player.direction == 0) {
            // Y轴向上: 左右试探
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY)) value1 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY - midY)) value1 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX * 2, player.posY)) value1 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX * 2, player.posY - midY)) value1 |= BOTTOM_RIGHT;
            // 右方格子判断
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY)) value2 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY - midY)) value2 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX * 2, player.posY)) value2 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX * 2, player.posY - midY)) value2 |= BOTTOM_RIGHT;

            // A side wins only if its mask is above TOP + RIGHT (10) and strictly above the other
            // side's mask. So it needs the TOP bit plus TOP_RIGHT (12 and up), or TOP plus both
            // RIGHT and BOTTOM_RIGHT (11). A mask of 10 fails. Equal masks on both sides fall
            // through to -1.
            if (value1 > TOP + RIGHT && value1 > value2) return 2;  // 左移
            if (value2 > TOP + RIGHT && value2 > value1) return 3;  // 右移
        }

        if (this.player.direction == 1) {
            // Y轴向下: 左右试探
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY)) value1 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY + player.bodyHeight + midY)) value1 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX * 2, player.posY)) value1 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX * 2, player.posY + player.bodyHeight + midY)) value1 |= BOTTOM_RIGHT;
            // 右方格子判断
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY)) value2 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY + player.bodyHeight + midY)) value2 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX * 2, player.posY)) value2 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX * 2, player.posY + player.bodyHeight + midY)) value2 |= BOTTOM_RIGHT;

            if (value1 > TOP + RIGHT && value1 > value2) return 2;  // 左移
            if (value2 > TOP + RIGHT && value2 > value1) return 3;  // 右移
        }

        if (this.player.direction == 2) {
            // X轴向左: 上下试探
            if (this.tileMap.isWalkableAt(player.posX, player.posY - midY)) value1 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY - midY)) value1 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX, player.posY - midY * 2)) value1 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY - midY * 2)) value1 |= BOTTOM_RIGHT;
            // 下方格子判断
            if (this.tileMap.isWalkableAt(player.posX, player.posY + player.bodyHeight + midY)) value2 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY + player.bodyHeight + midY)) value2 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX, player.posY + player.bodyHeight + midY * 2)) value2 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX - midX, player.posY + player.bodyHeight + midY * 2)) value2 |= BOTTOM_RIGHT;

            if (value1 > TOP + RIGHT && value1 > value2) return 0;  // 上移
            if (value2 > TOP + RIGHT && value2 > value1) return 1;  // 下移
        }

        if (this.player.direction == 3) {
            // X轴向右: 上下试探
            if (this.tileMap.isWalkableAt(player.posX, player.posY - midY)) value1 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY - midY)) value1 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX, player.posY - midY * 2)) value1 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY - midY * 2)) value1 |= BOTTOM_RIGHT;
            // 下方格子判断
            if (this.tileMap.isWalkableAt(player.posX, player.posY + player.bodyHeight + midY)) value2 |= TOP;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY + player.bodyHeight + midY)) value2 |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.posX, player.posY + player.bodyHeight + midY * 2)) value2 |= RIGHT;
            if (this.tileMap.isWalkableAt(player.posX + player.bodyWidth + midX, player.posY + player.bodyHeight + midY * 2)) value2 |= BOTTOM_RIGHT;

            if (value1 > TOP + RIGHT && value1 > value2) return 0;  // 上移
            if (value2 > TOP + RIGHT && value2 > value1) return 1;  // 下移
        }

        return -1;
    }

    // 初始化内容
    void initGame() {
        // isInitialized is static, so the data tables, inventory and fight screen load once per
        // run even if initGame is called again. The backgrounds below reload on every call because
        // releaseImages drops them.
        if (isInitialized) {
            loadVariableNames();
        	loadNpcs();
        	loadFightNpcs();
        	loadSkills();
        	loadLevelUps();//等级表
        	loadEquips();
        	loadItems();
        	loadMissions();
        	loadChanceTable();
        	inventoryMenu = new Inventory();
        	this.initBattlers();
            this.fightScreen = new FightScreen(this);
            this.effect_s = new ParticlePool();
            isInitialized = false;
        }
        imgBg = GfxUtil.loadImageByType("cover", 1, null);

        imgBg1 = GfxUtil.loadImageByType("chibang", 1, null);
        imgBg2 = GfxUtil.loadImageByType("word", 1, null);
        this.battleUIWidgetContainer = new EaseTable();
        this.backgroundPath = "youshang";
        this.mapTouchDown = 0;
        setMusicMode(1);

        setState((byte) 2);
    }

    void releaseImages() {
        // Dropping the references lets these images be garbage-collected; initGame loads them
        // again.
        imgBg = null;
        imgBg1 = null;
        imgBg2 = null;
        GfxUtil.printMemory();
    }

    // 开始关卡
    void startStage(boolean resume, int slot) {
        setState((byte) 4);
        clearVariables(); //清空各种变量

        this.luaPromptWidget = new TextWidget();
        this.luaPromptWidget.setStaticMode(1, 0x472c23, 0xd69351);  //颜色

        // 对话框
        this.luaTraceWidget = new TextWidget();
        this.luaTraceWidget.setSelectMode(1, 0x472c23, 0xd69351, 3);  //颜色

        this.infoWidget = new TextWidget();

        this.bShowTrace = false;
        this.luaTraceScrollIndicator = new Sprite();
        this.luaTraceScrollIndicator.load("npc_bq", "npc_bq", null);

        this.img1 = new Sprite();

        this.btnMenu = new Sprite();
        this.btnMenu.load("keypress", "keypress", null);

        members.removeAllElements();

        this.messageWidget = new TextWidget();

        this.luaTraceIsScrolling = false;
     	this.isFlashing = false;
     	this.animating = false;
     	this.bmusic_pause = false;
     	this.battleActionCount = 0;

        this.contextTarget = null;
        // Both contextTarget and a new-game player are built from chapterData[tabIndex], so
        // tabIndex must be a valid index there.
        this.contextTarget = new Enemy(chapterData[tabIndex]);

        if (resume == false) {
            player = new Enemy(chapterData[tabIndex]);
          	player.spriteKind = 0;
            setPartyMember(tabIndex, true);

        	//所有flag设置为0
    			for (int i = 0; i < flags.length; i++)
    			{
    				flags[i] = 0;
    			}

              this.initBattlers();
              battleActionItems.removeAllElements();
              this.activeHero = player;

            // The entry script runs only after flags, battlers, action items and activeHero are
            // reset.
            loadScript("/start.s");// 执行入口脚本
        } else {// 读取存档
        	// player and activeHero are not assigned on this branch; they keep whatever
        	// loadGame(slot) or earlier code leaves.
        	this.loadGame(slot);
        }
    }

    void prepareStage(boolean blackBar, String message, String story) {
        this.blackBarOnly = blackBar;
        this.blackBarOffset = 0;
        this.dialogMessage = message;
        // Starts fully dark at 255.
        this.darkness = 255;
        // With no story, dialogTitle keeps its previous value.
        if (story == null) {
            // One text line without a title, two with one. For example, padding 4, line 12,
            // spacing 2 and margin 4 give 22, or 34 with a title.
            this.barHeight = barPadding + lineHeight + barSpacing + barMargin;  // 计算打开部分的画面
        } else {// 有标题时多留一行
            this.barHeight = barPadding + lineHeight * 2 + barSpacing + barMargin;  // 计算打开部分的画面
            this.dialogTitle = story;
        }
        setState((byte) 3);
    }

    // 加载菜单相关的资源
    void loadMenuAssets() {
        this.animStep = 0;
        this.animCounter = 0;
        this.inSubmenu = false;

        this.arrowImage = GfxUtil.loadImageByType("gamemenu_top", 1, null);

        this.arrowImage2 = GfxUtil.loadImageByType("tiaotiao", 1, null);

        // 头像
        this.iconImages = new Image[headIndices.length];
        for (int i = 0; i < iconImages.length; i++) {
            // Loads head01, head02 and head03 for the three entries of headIndices. Ten or more
            // entries would produce names like head010.
            iconImages[i] = GfxUtil.loadImageByType("head0" + (i + 1), 1, null);
        }

        // 数字
        this.digitsImage = GfxUtil.loadImageByType("number01", 1, null);

        this.heroSelectMenu = new ListMenu();
        this.heroSelectMenu.showScrollbar = false;
        this.heroSelectMenu.showMarker = false;
        this.heroSelectMenu.centerText = true;
        // 英雄的信息
        this.heroSelectInfo = new TextWidget();
        this.selectedHero = 0;

        this.mainListMenu = new ListMenu();
        this.mainListMenu.centerText = true;
        this.mainListMenu.showMarker = false;

        this.actionSelectMenu = new ListMenu();
        this.actionSelectMenu.showScrollbar = false;
        this.actionSelectMenu.showMarker = false;

        this.ariseEnterMenu = new ListMenu();
        this.ariseEnterMenu.showScrollbar = true;
        this.ariseEnterMenu.showMarker = true;

        this.equipeEnterMenu = new ListMenu();
        String[] equipItems = {"装备", "详细信息", "返回"};
        this.equipeEnterMenu.setItems(equipItems, equipItems.length, 120, false);

     	this.ariseList = new ListMenu();
        this.ariseList.showScrollbar = false;
        this.ariseList.centerText = true;
        this.ariseList.showMarker = false;
        this.ariseListIndex = 0;

        this.attributeInfoWidget = new TextWidget();
        this.attributeIndex = 0;

        this.enhanceResultMenu = new ListMenu();

        this.backMenu = new ListMenu();
        this.backMenu.showScrollbar = false;
        this.backMenu.showMarker = false;

        this.enhanceResultInfo = new TextWidget();

        this.shopMenu = new ListMenu();
        // The shop entries come from the menuItems field, which must be filled before this runs.
        this.shopMenu.setItems(menuItems, 4, 120, false);
        this.shopMenu.showMarker = false;
        this.shopMenu.rowPadding = 6;

        setState((byte) 9);
    }

    void releaseMenuAssets() {
        this.arrowImage2 = null;
        this.arrowImage = null;
        this.iconImages = null;
        this.digitsImage = null;
        this.heroSelectMenu = null;
        this.heroSelectInfo = null;
        this.mainListMenu = null;
        this.actionSelectMenu = null;
        this.ariseEnterMenu = null;
        this.equipeEnterMenu = null;
        this.ariseList = null;
        this.attributeInfoWidget = null;
        this.enhanceResultMenu = null;
        this.backMenu = null;
        this.enhanceResultInfo = null;
        this.shopMenu = null;
        // This mirrors loadMenuAssets: anything loaded there should be dropped here before the
        // loader cache is cleared.
        this.resourceLoader.clearCache();
        setState((byte) 5);
    }

    void showMessage(String label, int x, String head, String text) {
    	// Initialize the overlay panel for multi-line text output.
        this.backMenuItem = label;
        this.backMenuItemCol = x;
        this.frIndex = head;
        // The scroll viewport is the box height minus three text lines and 15 px of margins. For
        // example, boxHeight 120 with a 12 px font gives 120 - 5 - 36 - 5 - 5 = 69. Text wraps 12
        // px narrower than the box.
        this.messageWidget.setScrollUpMode(0, 16777215, 201759, boxHeight - 5 - GameState.FONT.getHeight() * 3 - 5 - 5);
        this.messageWidget.wrapText(text, boxWidth - 12);
        // Resetting the scroll makes each message start at the top.
        this.messageWidget.scrollSpeed = 0;
        this.messageWidget.scrollOffset = 0;
        setState((byte) 10);
    }

    void showItemList(int type, int[] indices) {
    	// Set up the shop list page with names, prices and the first entry's description.
    	if (ls_list != null) ls_list = null;

        ls_list = new ListMenu();
        ls_list.centerText = true;
        this.ls_type = type;
        this.listimg = indices;
        // indices must be non-empty and valid for the chosen table, because the first entry's
        // description is shown right away.
        String[] items = new String[indices.length];
        if (prices != null) prices = null;
        if (pricesstr != null) pricesstr = null;
        if (detailLabel != null) detailLabel = null;

    	if (mcommand != null) mcommand = null;
    	detailLabel = new TextWidget();
        prices = new int[indices.length];
        pricesstr = new String[indices.length];
        if (ls_type == 0)
        {
            for (int i = 0; i < indices.length; i++) {
                // For type 0 the list shows iconPath as the name and stackLimit as the price.
                items[i] = equipData[indices[i]].iconPath;
                prices[i] = equipData[indices[i]].stackLimit;
                pricesstr[i] = equipData[indices[i]].stackLimit + "";
            }
            detailLabel.setStaticMode(0, 16777215, 201759);
            detailLabel.wrapText(equipData[listimg[0]].description, listWidth);
            	// Descriptions 40 px or taller switch to scrolling in a 40 px window; shorter ones
            	// stay static.
            	if (detailLabel.getTotalHeight() >= 40) //大于一个页就使用滚动模式
            	detailLabel.setScrollUpMode(0, 16777215, 201759, 40);
        } else {
            for (int i = 0; i < indices.length; i++) {
                items[i] = itemData[indices[i]].name;
                prices[i] = itemData[indices[i]].price;
                pricesstr[i] = itemData[indices[i]].price + "";
            }
            detailLabel.setStaticMode(0, 16777215, 201759);
            detailLabel.wrapText(itemData[listimg[0]].description, listWidth);
            if (detailLabel.getTotalHeight() >= 40) //大于一个页就使用滚动模式
            detailLabel.setScrollUpMode(0, 16777215, 201759, 40);
        }

        this.ls_list.setItems(items, 4, listWidth, false);

        // The command menu is rebuilt on every call.
        mcommand = new ListMenu();
        String[] menuItems = {"购买", "详细信息", "返回"};
        int menuWidth = 128;
        mcommand.setItems(menuItems, menuItems.length, menuWidth, false);
        setState((byte) 13);
    }
}
