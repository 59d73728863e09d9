package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that also runs the game loop on its own thread. Game data tables and most
 * shared state are static, so they are shared by every instance.
 */
public class GameState extends FullCanvas implements Runnable {
    Thread gameThread;
    /**
     * Target frame length in milliseconds used by run(); 50 gives about 20 frames per second.
     */
    static int frameInterval = 50;
    static boolean soundEnabled = true;
    /**
     * Doubles as the stop flag for the loop in run(), so it cannot resume play once set.
     */
    static boolean paused;
    static boolean loading = false;
    /**
     * Face 0, style 0, size 8 are MIDP's system face, plain style and small size. The constructor
     * reads its height for lineHeight, so it must exist before any instance is built.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static Actor[] actors;
    public static Monster[] monsters;
    public static Npc[] npcs;
    public static Item[] items;
    public static Skill[] skills;
    public static Quest[] quests;
    public static MapInfo[] maps;
    public static Effect[] effects;
    public static byte currentStage = -1;
    public static byte previousStage = -1;
    public static byte currentMode = 0;
    public static byte previousMode = 0;
    Image backgroundImage;
    Image titleImage;
    static Animation effectAnimation;
    static Animation uiAnimation;
    static int loadStep = 0;
    static boolean keyPending = false;
    int lastKey = 0;
    Image[] logoImages;
    int logoIndex;
    public TileMap tileMap;
    String messageText;
    public boolean menuOpen = false;
    EventScript eventScript;
    int menuIndex = 0;
    Image menuImage;
    Image cursorImage;
    Image arrowImage;
    String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u5b9a", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6211\u4eec",
            "\u9000\u51fa\u6e38\u620f"};
    int mainMenuIndex = 0;
    ListMenu mainMenuList;
    public static Image frameImage3;
    public static Image frameImage4;
    public static Image frameImage5;
    public static Image frameImage6;
    public static Image popupImage;
    public static Image hpBarImage;
    public static Image mpBarImage;
    public static Image expBarImage;
    public static Image faceImage;
    Animation cursorAnimation;
    static String[] tips = {"\u4e0d\u8981\u9519\u8fc7\u4efb\u4f55\u4e00\u4e2a\u5b9d\u7bb1\uff0c\u91cc\u9762\u53ef\u80fd\u85cf\u7740\u7edd\u4e16\u795e\u5668\uff01",
            "\u602a\u7269\u5206\u6709\u7269\u7cfb\u548c\u6cd5\u7cfb\u4e4b\u5206\uff0c\u7269\u7406\u653b\u51fb\u80fd\u5bf9\u6cd5\u7cfb\u602a\u9020\u6210\u81f4\u547d\u4f24\u5bb3\u3002",
            "\u602a\u7269\u5206\u6709\u7269\u7cfb\u548c\u6cd5\u7cfb\u4e4b\u5206\uff0c\u6cd5\u672f\u653b\u51fb\u80fd\u5bf9\u7269\u7cfb\u602a\u9020\u6210\u81f4\u547d\u4f24\u5bb3\u3002 ",
            "\u52a9\u4eba\u4e3a\u4e50\u4f1a\u6709\u4e30\u539a\u7684\u62a5\u916c\u7684\u5406~",
            "\u51d1\u9f50\u4e00\u5957\u88c5\u5907\u4f1a\u6709\u5c5e\u6027\u5956\u52b1\uff0c\u662f\u4e0d\u662f\u5f88\u5fc3\u52a8\uff1f",
            "\u636e\u8bf4\u519b\u8425\u6709\u4e2a\u795e\u79d8\u5546\u4eba\uff0c\u4e13\u95e8\u51fa\u552e\u72ec\u4e00\u65e0\u4e8c\u7684\u795e\u5668\u3002",
            "\u6253\u4e0d\u8fc7\u602a\u7269\u600e\u4e48\u529e\uff1f\u8bd5\u8bd5\u9003\u8dd1\u5427\uff01",
            "\u8ff7\u5bab\u4e2d\uff0c\u6bcf\u6392\u5730\u523a\u673a\u5173\u90fd\u6709\u76f8\u5bf9\u5e94\u7684\u5f00\u5173\u3002",
            "\u636e\u8bf4\u6c9b\u53bf\u6709\u4e2a\u7231\u8bb2\u6545\u4e8b\u7684\u8001\u7237\u7237\uff0c\u8981\u4e0d\u8981\u53bb\u542c\u542c\u3002",
            "\u5404\u4e2a\u57ce\u9547\u5546\u4eba\u51fa\u552e\u7684\u9053\u5177\u90fd\u4e0d\u4e00\u6837\u3002",
            "\u5982\u679c\u4e0d\u60f3\u770b\u5230\u6545\u4e8b\u5f00\u5934\u7684\u60e8\u5267\uff0c\u90a3\u5c31\u52aa\u529b\u5bf9\u5973\u5b69\u5b50\u4eec\u597d\u4e00\u4e9b\u5427\u3002",
            "\u884c\u8d70\u6c5f\u6e56\uff0c\u600e\u4e48\u53ef\u4ee5\u6ca1\u6709\u795e\u5175\u5229\u5668\uff1f",
            "\u968f\u65f6\u5b58\u6863\uff0c\u624d\u4e0d\u4f1a\u6709\u9057\u61be\u3002"};
    static Vector activeObjects = new Vector();
    static Vector removedObjects = new Vector();
    static Vector pendingObjects = new Vector();
    static Vector messageQueue = new Vector();
    static int tipIndex = 0;
    static int tipTimer = 0;
    int scrollX;
    int scrollY;
    int scrollStep;
    Camera camera;
    static byte gameStatus = 0;
    static boolean needRedraw;
    static boolean needLayout;
    static boolean needScroll;
    static boolean needUpdate;
    Enemy targetEnemy;
    Vector enemyList = new Vector();
    int[][] slotTable = new int[11][3];
    Trigger[] triggers;
    static Vector effectList = new Vector();
    static int maxLevel2 = 60;
    int[] partyOrder = {0, 1, 2};
    static SaveData saveData;
    Enemy cursorTarget;
    Enemy cursorSprite;
    TextWidget detailPanel;
    int panelState = 0;
    Enemy selectedEnemy;
    Animation selectionAnimation;
    String titleText;
    TextWidget infoPanel;
    String infoText;
    boolean infoVisible;
    TextWidget hintPanel;
    boolean hintVisible = false;
    static String mapName;
    static String areaName;
    boolean fadingIn = false;
    boolean fadingOut = false;
    int fadeStep = 8;
    int fadeLevel = 0;
    boolean shaking = false;
    /**
     * Final, so the constructor must assign it exactly once; it is set to 50 there.
     */
    final int fadeLimit;
    Animation portraitAnimation;
    Image portraitImage;
    int portraitX;
    int portraitY;
    int textOffset;
    int textLine;
    Vector textLines;
    Animation dialogAnimation;
    int dialogPage;
    int dialogLine;
    int dialogTimer;
    int dialogX;
    int dialogY;
    int dialogSpeaker;
    int boxX;
    int boxY;
    int boxHeight;
    int boxOffset;
    String promptTitle;
    String promptText;
    boolean promptActive;
    int promptMargin;
    int lineHeight;
    int promptTop;
    int promptLeft;
    int promptWidth;
    int promptHeight;
    int barWidth;
    int alpha;
    boolean promptConfirmed;
    int statusTab;
    int statusIndex;
    int statusScroll;
    Image statusImage;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int panelContentWidth;
    String[] menuTabs;
    String[] equipSlots;
    String[] equipOptions;
    String[] equipOptionsDisabled;
    String[] systemOptions;
    Image[] tabIcons;
    ListMenu tabList;
    ListMenu equipSlotList;
    ListMenu equipOptionList;
    ListMenu itemList;
    ListMenu skillList;
    ListMenu questList;
    ListMenu systemList;
    Animation menuCursor;
    int activeTab;
    Vector bagItems;
    int bagWidth;
    int bagHeight;
    int bagX;
    int bagY;
    Animation bagCursor;
    String noticeTitle;
    String noticeText;
    int noticeTimer;
    String[] bagCategories;
    int bagCategory;
    ListMenu bagCategoryList;
    ListMenu bagItemList;
    String[] itemOptions;
    Animation shopCursor;
    Animation shopAnimation;
    int shopIndex;
    int shopScroll;
    int shopRowHeight;
    int[] shopItems;
    int[] shopPrices;
    int shopMode;
    ListMenu shopList;
    String shopTitle;
    ListMenu tradeList;
    ListMenu sellList;
    int tradeLimit;
    int tradeCount;
    int[] tradeItems;
    int[] tradeAmounts;
    String[] tradeLabels;
    Animation tradeCursor;
    int selectX;
    int selectY;
    int selectIndex;
    int quantity;
    static final int[][] itemGroups = {{0, 4, 39, 43, 20}, {1, 5, 40, 44}, {2, 6, 41, 45, 75}, {3, 7, 42, 46, 32, 66},
            {0, 5, 10, 13}, {8, 12, 47, 51, 79}, {9, 13, 48, 52, 35, 70, 80}, {10, 14, 49, 53, 36, 71},
            {11, 15, 50, 54}, {1, 2, 6, 7, 11, 14}, {16, 55, 83, 50, 89}, {17, 56, 85, 92, 93}, {18, 57, 87, 95},
            {19, 58, 50, 97}, {3, 9, 16}, {20, 59, 84, 91}, {21, 60, 94}, {22, 61}, {23, 62}, {1, 3, 6, 8, 11, 14, 15}};
    BitmapFont resourceLoader;
    boolean fontLoaded;
    int mapX;
    int mapY;
    int mapWidth;
    int mapHeight;
    byte direction;
    Shop shop;
    boolean pressedUp;
    boolean pressedDown;
    boolean pressedFire;
    int holdTime;
    boolean pressedLeft;
    boolean pressedRight;
    Battle battle;
    boolean battleStarted;
    Image battleImage;
    long lastFrameTime;
    boolean saving;
    boolean loadingSave;
    String saveMessage;
    static int saveSlot = 0;
    public int money;
    public int experience;
    static Vector eventQueue = new Vector();
    static int maxLevel;
    static String[] saveNames;
    static int[] saveLevels;
    Vector logLines;
    String logText;
    int logScroll;
    static int volume = 1;
    static int difficulty = 0;
    static String playerName;
    public static String[] saveSlotLabels = {"\u6ca1\u6709\u5b58\u6863", "\u6ca1\u6709\u5b58\u6863", "\u6ca1\u6709\u5b58\u6863"};
    public static ListMenu detailDialog;
    public static boolean exitRequested = false;

    public GameState() {
        fadeLimit = 50;
        portraitX = 0;
        portraitY = 0;
        textOffset = 0;
        textLine = 0;
        textLines = new Vector();
        dialogPage = 0;
        dialogLine = 0;
        dialogTimer = 0;
        dialogX = 0;
        dialogY = 0;
        dialogSpeaker = 0;
        boxX = 20;
        boxY = 20;
        boxHeight = 30;
        boxOffset = 0;
        promptTitle = "";
        promptText = "";
        promptActive = false;
        promptMargin = 20;
        lineHeight = smallFont.getHeight();
        promptTop = 30;
        promptLeft = 30;
        promptWidth = 160;
        promptHeight = 40;
        barWidth = 160;
        alpha = 255;
        promptConfirmed = false;
        statusTab = 0;
        statusIndex = 0;
        statusScroll = 0;
        panelWidth = 176;
        panelHeight = 208;
        panelContentWidth = 160;
        menuTabs = new String[]{"\u72b6\u6001", "\u88c5\u5907", "\u6280\u80fd", "\u7269\u54c1", "\u4efb\u52a1",
                "\u7cfb\u7edf"};
        equipSlots = new String[]{"\u6b66\u5668", "\u8863\u670d", "\u978b\u5b50", "\u9970\u54c1"};
        equipOptions = new String[]{"\u66f4\u6362\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907", "\u8be6\u7ec6\u4fe1\u606f",
                "\u8fd4\u56de"};
        // Same four entries in the same order as equipOptions, with the middle two wrapped in a
        // colour tag. Index-based handling must keep both arrays aligned.
        equipOptionsDisabled = new String[]{"\u66f4\u6362\u88c5\u5907", "<B6B6B6>\u5378\u4e0b\u88c5\u5907^",
                "<B6B6B6>\u8be6\u7ec6\u4fe1\u606f^", "\u8fd4\u56de"};
        systemOptions = new String[]{"\u50a8\u5b58\u8bb0\u5f55", "\u8bfb\u53d6\u8bb0\u5f55", "\u8bbe\u7f6e", "\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        activeTab = 0;
        bagWidth = 176;
        bagHeight = 208;
        // centre the bag panel on a 240x320 screen
        bagX = (240 - bagWidth) / 2;
        bagY = (320 - bagHeight) / 2;
        bagCategories = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u4efb\u52a1\u7269\u54c1"};
        bagCategory = 0;
        shopIndex = 0;
        shopScroll = 0;
        shopRowHeight = 30;
        shopMode = 0;
        tradeLimit = 200;
        selectX = 0;
        selectY = 0;
        selectIndex = 0;
        quantity = 1;
        fontLoaded = false;
        battleStarted = false;
        lastFrameTime = 0L;
        saving = false;
        loadingSave = false;
        saveMessage = null;
        experience = 0;
        logLines = new Vector();
        logScroll = 0;
        // The game thread starts here, before the panel position, font, dialog, animations and
        // frame images below are assigned, so run() can execute while those fields still hold
        // their defaults.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // centre the main panel on a 240x320 screen
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;
        resourceLoader = new BitmapFont();
        resourceLoader.loadFont("/zz.bin");
        detailDialog = new ListMenu();
        detailDialog.showMarker = false;
        effectAnimation = new Animation();
        uiAnimation = new Animation();
        frameImage4 = ImageLoader.load("kuang_4", 1, null);
        frameImage6 = ImageLoader.load("kuang_6", 1, null);
        frameImage3 = ImageLoader.load("kuang_3", 1, null);
        frameImage5 = ImageLoader.load("kuang_5", 1, null);
    }

    @Override
    public void run() {
        // The loop ends only once paused becomes true, and the method then always finishes by
        // exiting the application, so setting paused stops the game for good.
        while (!paused) {
            long startTime = System.currentTimeMillis();
            this.handleInput();
            // A pending key is passed to KeyState and all four need flags are cleared before
            // updateLogic, so this frame's logic starts from a clean input state. lastKey is
            // zeroed so the same key is not passed on again.
            if (GameState.keyPending) {
                GameState.keyPending = false;
                KeyState.setSecondaryKey(this.lastKey);
                KeyState.resetKeys();
                GameState.needScroll = false;
                GameState.needUpdate = false;
                GameState.needLayout = false;
                GameState.needRedraw = false;
                this.lastKey = 0;
            }
            this.updateLogic();
            this.flushScreen();
            long elapsed = System.currentTimeMillis() - startTime;
            // Records the work time of the frame without the sleep that follows.
            this.lastFrameTime = elapsed;
            // keep a steady frame rate
            if (elapsed < frameInterval) {
                // An interrupted or failed sleep is ignored and only shortens that frame.
                try {
                    Thread.sleep(frameInterval - elapsed);
                } catch (Exception e) {
                }
            }
        }
        // This request runs only when loading is still true as the loop ends. Any failure is
        // swallowed so that exitGame below still runs.
        if (GameState.loading) {
            try {
                GameMidlet.instance.platformRequest("\nhttp://wap.shouji.com.cn/?from=game");
            } catch (Exception e) {
            }
        }
        GameMidlet.exitGame();
    }
}
