package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.fenroto.client.GameMidlet;
import java.io.EOFException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that also runs the game loop on its own thread. Game data tables and most
 * shared state are static, so they are shared by every instance.
 */
public class GameCore extends FullCanvas implements Runnable {
    Thread gameThread;
    /**
     * Target frame length in milliseconds used by run(); 50 gives about 20 frames per second.
     */
    static int frameInterval = 50;
    static boolean tablesPending = true;
    /**
     * Doubles as the stop flag for the loop in run(), so it cannot resume play once set.
     */
    static boolean quitRequested;
    static boolean openSiteOnExit = false;
    /**
     * Face 0, style 0, size 8 are MIDP's system face, plain style and small size. The constructor
     * reads its height for lineHeight, so it must exist before any instance is built.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static ItemData npcs[];
    public static GameRecord characters[];
    public static GameRecord[] levelStats;
    public static Record skills[];
    public static ItemInfo equipTemplates[];
    public static Item items[];
    public static StageInfo missions[];
    public static SpriteData[] dropTables;
    public static byte gameState = -1;
    public static byte previousState = -1;
    public static byte stateBeforePause = 0;
    public static byte stateBeforeRotate = 0;
    Image exitImage1;
    Image exitImage2;
    static TextWidget helpPanel;
    static TextWidget aboutPanel;
    static int helpScrollDir = 0;
    static boolean keyPending = false;
    int lastKey = 0;
    Image[] logoImages;
    int logoTicks;
    public MidiPlayer          musicPlayer; // Background music playback.
    String mapMusic;
    public boolean musicEnabled = false;
    EaseTable easeTable;
    int wingSwayFrame = 0;
    Image coverImage;
    Image wingImage;
    Image menuLabelStrip;
    String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u5b9a", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6211\u4eec",
            "\u9000\u51fa\u6e38\u620f"};
    int mainMenuIndex = 0;
    ListMenu musicDialog;
    public static Image menuFrameImage;
    public static Image panelImage;
    public static Image tabBarImage;
    public static Image borderImage;
    public static Image tabIconImage;
    public static Image arrowImage;
    public static Image background;
    public static Image boxImage;
    public static Image bannerImage;
    TextWidget descriptionBox;
    static String[] tipTexts = {"\u4e0d\u8981\u9519\u8fc7\u4efb\u4f55\u4e00\u4e2a\u5b9d\u7bb1\uff0c\u91cc\u9762\u53ef\u80fd\u85cf\u7740\u7edd\u4e16\u795e\u5668\uff01",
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
    static Vector activeTasks = new Vector();
    static Vector taskProgress = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    int offsetX;
    int offsetY;
    /** 移动步长 */
    int moveStep;
    TileMap tileMap;
    static byte playerRoleId = 0;
    static boolean upHeld;
    static boolean downHeld;
    static boolean leftHeld;
    static boolean rightHeld;
    Enemy player;
    Vector actors = new Vector(); // 队员
	/**
	 * Eleven trail entries are enough for two followers, because follower j reads entry (j + 1) *
	 * 5 (entries 5 and 10). A third follower would index entry 15 and throw.
	 */
    int[][] positionHistory = new int[11][3];
    GameRecord heroes[];
    static Vector partyMembers = new Vector();
	/**
	 * getLevelExp returns 0 at this level.
	 */
    static int maxLevel = 60;
  /**
   * These are the rows of characters that form the party, in order. The array's length sets how
   * many heroes initBattlers builds.
   */
    int headIndices[] =
  {
    0, 1, 2
  };
    static Inventory inventory; // Core inventory UI handler.
    Enemy cameraFocus;
    Enemy cameraPoint;
    Sprite keyPrompt;
    int pageOffset = 0;
    Enemy talkTarget;
    TextWidget bottomPanel;
    String speakerName;
    Sprite portraitSprite;
    String portraitName;
    boolean cursorVisible;
    Sprite cursor;
    boolean portraitOnRight = false;
    static String mapCaption;
    static String mapScript;
    // horizontal wipe transition
    boolean                       wipeActive   = false;
    boolean                       wipeOpening  = false;
    int                           wipeSpeed    = 8;
    int                           wipeOffset   = 0;
    // black bars at the top and bottom of the screen
    boolean                       cinemaBars   = false;
    /**
     * Final, so the constructor must assign it exactly once; it is set to 50 there.
     */
    final int fadeLimit;
    TextWidget messagePanel;
    Image imgOverlay;
    int pageTextX;
    int pageTextY;
    int textOffset;
    int textLine;
    Vector messageQueue;
    TextWidget messageBox;
    int messageDelay;
    int messageBoxX;
    int elapsedMs;
    int messageBoxY;
    int messageBoxWidth;
    int messageBoxHeight;
    int messageMarginX;
    int messageMarginY;
    int titleDuration;
    int                           titleFrame;
    String                        titleText;
    String                        subtitleText;
    boolean                       titleOnBlack;
    int                           lineFrames;
    int                           textFrames;
    int                           fadeFrames;
    int titleHoldFrames;
    int                           lineWidth;
    int                           lineX;
    int                           lineY;
    int                           fadeLevel;
    boolean inSubmenu;
    int menuPage;
    int selectedMember;
    int selectedRoleId;
    Image digitsImage;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    int panelContentWidth;
    String[] menuLabels;
    String[] equipSlotNames;
    String[] equipOptions;
    String[] equipOptionsDisabled;
    String[] systemOptions;
    Image[] iconImages;
    ListMenu skillMenu;
    ListMenu equipSlotMenu;
    ListMenu equipActionMenu;
    ListMenu equipChoiceMenu;
    ListMenu equipConfirmMenu;
    ListMenu taskMenu;
    ListMenu systemMenu;
    TextWidget                    skillDescPanel;
    int equipStep;
    Vector equipChoices;
    int boxWidth;
    int boxHeight;
    int boxX;
    int boxY;
    TextWidget detailPanel;
    String detailName;
    String detailInfo;
    int infoColor;
    String[] tabNames;
    int tabIndex;
    ListMenu itemList;
    ListMenu memberMenu;
    String[] countTexts;
    TextWidget itemDescPanel;
    TextWidget taskDescPanel;
    int itemUseStep;
    int healFrame;
    int healSteps;
    int[] hpDeltas;
    int[] mpDeltas;
    int healScope;
    ListMenu choiceMenu;
    String choiceScript;
    ListMenu shopList;
    ListMenu shopActionMenu;
    int listWidth;
    int category;
    int[] itemIds;
    int[] prices;
    String[] priceLabels;
    TextWidget shopDescPanel;
    int phase;
    int quantity;
    int blinkTimer;
    public int                    currentBGMType;
    static final int[][] shopStocks = {{0, 4, 39, 43, 20}, {1, 5, 40, 44}, {2, 6, 41, 45, 75}, {3, 7, 42, 46, 32, 66},
            {0, 5, 10, 13}, {8, 12, 47, 51, 79}, {9, 13, 48, 52, 35, 70, 80}, {10, 14, 49, 53, 36, 71},
            {11, 15, 50, 54}, {1, 2, 6, 7, 11, 14}, {16, 55, 83, 50, 89}, {17, 56, 85, 92, 93}, {18, 57, 87, 95},
            {19, 58, 50, 97}, {3, 9, 16}, {20, 59, 84, 91}, {21, 60, 94}, {22, 61}, {23, 62}, {1, 3, 6, 8, 11, 14, 15}};
    BitmapFont bitmapFont;
    // camera and hero position kept for restoreSavedState
    boolean hasSavedState;
    int savedCameraX;
    int savedCameraY;
    int savedHeroX;
    int savedHeroY;
    byte savedHeroDir;
    FightScreen fightScreen;
    boolean shaking;
    boolean                       hideMap;
    boolean                       flashing;
    int                           flashCount;
    boolean particlesOn;
    boolean                       lightningOn;
    ParticlePool particlePool;
    boolean sunlightOn;
    Image sunlightImage;
    long lastFrameTime;
    boolean sceneBlanked;
    boolean encountersOff;
    String lastHotspotScript;
    static int scriptState = 0;
    public int                    scriptIndex;
    public int                    scriptDelay;
    static Vector                 scriptLines = new Vector();
    static int                    varCount;
    static String[] varNames;
    static int[] varValues;
    Vector hotspots;
    // actor whose animation runs longest
    String longestWalkActor;
    int longestWalkLength;
    static int                    scriptTotal = 1;
    static int                    scriptDone  = 0;
    static String sceneName;
    public static String[] slotLabels = { "没有存档", "没有存档", "没有存档" };
    public static ListMenu slotMenu;
    public static boolean saveMode = false;


    public GameCore() {
        fadeLimit = 50;
        pageTextX = 0;
        pageTextY = 0;
        textOffset = 0;
        textLine = 0;
        messageQueue = new Vector();
        messageDelay = 0;
        messageBoxX = 0;
        elapsedMs = 0;
        messageBoxY = 0;
        messageBoxWidth = 0;
        messageBoxHeight = 0;
        messageMarginX = 20;
        messageMarginY = 20;
        titleDuration = 30;
        titleFrame = 0;
        titleText = "";
        subtitleText = "";
        titleOnBlack = false;
        lineFrames = 20;
        textFrames = smallFont.getHeight();
        fadeFrames = 30;
        titleHoldFrames = 30;
        lineWidth = 160;
        lineX = 40;
        lineY = 160;
        fadeLevel = 255;
        inSubmenu = false;
        menuPage = 0;
        selectedMember = 0;
        selectedRoleId = 0;
        panelWidth = 176;
        panelHeight = 208;
        panelContentWidth = 160;
        menuLabels = new String[]{"\u72b6\u6001", "\u88c5\u5907", "\u6280\u80fd", "\u7269\u54c1", "\u4efb\u52a1",
                "\u7cfb\u7edf"};
        equipSlotNames = new String[]{"\u6b66\u5668", "\u8863\u670d", "\u978b\u5b50", "\u9970\u54c1"};
        equipOptions = new String[]{"\u66f4\u6362\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907", "\u8be6\u7ec6\u4fe1\u606f",
                "\u8fd4\u56de"};
        // Same four entries in the same order as equipOptions, with the middle two wrapped in a
        // colour tag. Index-based handling must keep both arrays aligned.
        equipOptionsDisabled = new String[]{"\u66f4\u6362\u88c5\u5907", "<B6B6B6>\u5378\u4e0b\u88c5\u5907^",
                "<B6B6B6>\u8be6\u7ec6\u4fe1\u606f^", "\u8fd4\u56de"};
        systemOptions = new String[]{"\u50a8\u5b58\u8bb0\u5f55", "\u8bfb\u53d6\u8bb0\u5f55", "\u8bbe\u7f6e", "\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        equipStep = 0;
        boxWidth = 176;
        boxHeight = 208;
        // centre the bag panel on a 240x320 screen
        boxX = (240 - boxWidth) / 2;
        boxY = (320 - boxHeight) / 2;
        tabNames = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u4efb\u52a1\u7269\u54c1"};
        tabIndex = 0;
        itemUseStep = 0;
        healFrame = 0;
        healSteps = 30;
        healScope = 0;
        listWidth = 200;
        phase = 0;
        quantity = 0;
        blinkTimer = 0;
        currentBGMType = 1;
        hasSavedState = false;
        sunlightOn = false;
        lastFrameTime = 0L;
        sceneBlanked = false;
        encountersOff = false;
        lastHotspotScript = null;
        scriptDelay = 0;
        hotspots = new Vector();
        longestWalkLength = 0;
        // The game thread starts here, before the panel position, font, dialog, animations and
        // frame images below are assigned, so run() can execute while those fields still hold
        // their defaults.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // centre the main panel on a 240x320 screen
        panelX = (240 - panelWidth) / 2;
        panelY = (320 - panelHeight) / 2;
        bitmapFont = new BitmapFont();
        bitmapFont.loadFont("/zz.bin");
        slotMenu = new ListMenu();
        slotMenu.drawMarker = false;
        helpPanel = new TextWidget();
        aboutPanel = new TextWidget();
        panelImage = GfxUtil.loadImageByType("kuang_4", 1, null);
        borderImage = GfxUtil.loadImageByType("kuang_6", 1, null);
        menuFrameImage = GfxUtil.loadImageByType("kuang_3", 1, null);
        tabBarImage = GfxUtil.loadImageByType("kuang_5", 1, null);
        // The logo state is entered last, once every field the loop reads is set.
        logoImages = new Image[]{GfxUtil.loadImage("/logo/logo1.png"), GfxUtil.loadImage("/logo/logo2.png"),
                GfxUtil.loadImage("/logo/logo3.png")};
        setState((byte) 0);
    }

    @Override
    public void run() {
        // The loop ends only once quitRequested becomes true, and the method then always finishes by
        // exiting the application, so setting quitRequested stops the game for good.
        while (!quitRequested) {
            long startTime = System.currentTimeMillis();
            this.handleInput();
            // A pending key is passed to KeyState and all four need flags are cleared before
            // updateLogic, so this frame's logic starts from a clean input state. lastKey is
            // zeroed so the same key is not passed on again.
            if (GameCore.keyPending) {
                GameCore.keyPending = false;
                KeyState.setSecondaryKey(this.lastKey);
                KeyState.resetKeys();
                GameCore.leftHeld = false;
                GameCore.rightHeld = false;
                GameCore.downHeld = false;
                GameCore.upHeld = false;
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
        // This request runs only when openSiteOnExit is still true as the loop ends. Any failure is
        // swallowed so that exitGame below still runs.
        if (GameCore.openSiteOnExit) {
            try {
                GameMidlet.instance.platformRequest("\nhttp://wap.shouji.com.cn/?from=game");
            } catch (Exception e) {
            }
        }
        GameMidlet.exitGame();
    }


  
  /**
   * Builds one hero for each headIndices entry by copying that character's fields. characters and
   * levelStats must already be loaded.
   */
  void initBattlers()
  {
     this.heroes = new GameRecord[this.headIndices.length];
    for (int i = 0; i<this.heroes.length; i++)
    {
      this.heroes[i] = new GameRecord();
      this.heroes[i].roleId = this.characters[this.headIndices[i]].roleId;
      this.heroes[i].name = this.characters[this.headIndices[i]].name;
      this.heroes[i].growthType = this.characters[this.headIndices[i]].growthType;
      // Every hero starts at level 1, and nextLevelExp is derived from that value below.
      this.heroes[i].level = 1;
        this.heroes[i].maxHealth = this.characters[this.headIndices[i]].maxHealth;
      this.heroes[i].health = this.characters[this.headIndices[i]].maxHealth;
      this.heroes[i].maxMp = this.characters[this.headIndices[i]].maxMp;
      this.heroes[i].mp = this.characters[this.headIndices[i]].maxMp;
      this.heroes[i].attack = this.characters[this.headIndices[i]].attack;
      
      this.heroes[i].defense = this.characters[this.headIndices[i]].defense;
      this.heroes[i].magic = this.characters[this.headIndices[i]].magic;
      this.heroes[i].magicDefense = this.characters[this.headIndices[i]].magicDefense;
      this.heroes[i].mp = this.characters[this.headIndices[i]].maxMp;
      this.heroes[i].speed = this.characters[this.headIndices[i]].speed;
      this.heroes[i].critRate = this.characters[this.headIndices[i]].critRate;
      this.heroes[i].animName = this.characters[this.headIndices[i]].animName;
      this.heroes[i].imageNames = this.characters[this.headIndices[i]].imageNames;
      this.heroes[i].paletteNames = this.characters[this.headIndices[i]].paletteNames;
      this.heroes[i].effectName = this.characters[this.headIndices[i]].effectName;
      // growthType is used as an index into levelStats, so it must be below levelStats.length or this
      // line throws.
      this.heroes[i].equipClasses = this.levelStats[this.heroes[i].growthType].equipClasses;
      this.heroes[i].nextLevelExp = this.getLevelExp(this.heroes[i].level);
        // -1 marks an empty slot
        for (int j = 0; j<this.heroes[i].skillIds.length; j++)
        {
            this.heroes[i].skillIds[j] = ~0;
        }
      this.heroes[i].skillCount = 0;
       for (int j = 0; j<this.heroes[i].equipSlots.length; j++)
        {
            // equipSlots uses the same -1 empty marker as skillIds.
            this.heroes[i].equipSlots[j] = ~0;
        }
      // Discards any earlier inventory and task progress so a new party starts empty.
      this.inventory = null;
      this.inventory = new Inventory();
      this.taskProgress = null;
      this.taskProgress = new Vector();
     
    }
    // These calls come after the loop so that every entry of heroes is already built.
    this.learnSkill(0, 0, false);
    this.learnSkill(1, 6, false);
    this.learnSkill(2, 3, false);

  }
  
  
  
  void loadNpcs()
  {
    DataInputStream dataStream = null;
    try
    {
      // If the resource is missing, the first read fails and is caught below before the
      // assignment, so npcs keeps its earlier value.
      dataStream =  new DataInputStream((getClass().getResourceAsStream("/npc.tbd")));
      // The count comes first, then that many records in exactly this field order. Changing the
      // order or a width (readShort, readInt, readUTF) misaligns every later record. A failed read
      // is only printed, and the array keeps null entries from that point on.
      this.npcs = new ItemData[dataStream.readInt()];
      for (int i = 0; i < this.npcs.length; i++)
      {
        this.npcs[i] = new ItemData();
        this.npcs[i].facing = dataStream.readShort();
        this.npcs[i].name = dataStream.readUTF();
        this.npcs[i].animName = dataStream.readUTF();
        this.npcs[i].imageNames = dataStream.readUTF();
        this.npcs[i].speed = dataStream.readByte();
        this.npcs[i].paletteNames = dataStream.readUTF();
        this.npcs[i].kind = dataStream.readByte();
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // A close failure is printed and otherwise ignored.
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }

  void loadFightNpcs()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream =  new DataInputStream((getClass().getResourceAsStream("/fightnpc.tbd")));
      this.characters = new GameRecord[dataStream.readInt()];
      for (int i = 0; i < this.characters.length; i++)
      {
        this.characters[i] = new GameRecord();
        this.characters[i].roleId = dataStream.readShort();
        this.characters[i].name = dataStream.readUTF();
        this.characters[i].growthType = dataStream.readShort();
        this.characters[i].effectName = dataStream.readUTF();
          // The literal text "null" in the file stands for no effect.
          if (this.characters[i].effectName.equals("null"))
          {
              this.characters[i].effectName = null;
          }
          this.characters[i].maxHealth = dataStream.readShort();
           this.characters[i].maxMp = dataStream.readShort();
           this.characters[i].attack = dataStream.readShort();
           this.characters[i].defense = dataStream.readShort();
            this.characters[i].magic = dataStream.readShort();
            this.characters[i].magicDefense = dataStream.readShort();
             this.characters[i].speed = dataStream.readShort();
             this.characters[i].critRate = dataStream.readShort();
               this.characters[i].animName = dataStream.readUTF();
               this.characters[i].imageNames = dataStream.readUTF();
               this.characters[i].paletteNames = dataStream.readUTF();
              this.characters[i].skillChance = dataStream.readShort();
        this.characters[i].skillId = dataStream.readShort();
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }

  void loadLevelUps()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(getClass().getResourceAsStream("/lvup.tbd"));
      this.levelStats = new GameRecord[dataStream.readInt()];
      for (int i = 0; i < this.levelStats.length; i++)
      {
        this.levelStats[i] = new GameRecord();
        this.levelStats[i].roleId = dataStream.readShort();
        // This text field is unused and is read only to keep the stream aligned with the next
        // field.
        dataStream.readUTF();
        this.levelStats[i].maxHealth = dataStream.readShort();
        this.levelStats[i].maxMp = dataStream.readShort();
        this.levelStats[i].attack = dataStream.readShort();
        this.levelStats[i].defense = dataStream.readShort();
         this.levelStats[i].magic = dataStream.readShort();
        this.levelStats[i].magicDefense = dataStream.readShort();
          this.levelStats[i].speed = dataStream.readShort();
          this.levelStats[i].critRate = dataStream.readShort();
          String strs[] = GfxUtil.split(dataStream.readUTF(), ',');
          this.levelStats[i].equipClasses = new int[strs.length];
          for (int j = 0; j<strs.length; j++)
          {
              this.levelStats[i].equipClasses[j] = parseNumber(strs[j]);
          }
 
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }


  void loadSkills()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream =  new DataInputStream((getClass().getResourceAsStream("/skill.tbd")));
      this.skills = new Record[dataStream.readInt()];
      for (int i = 0; i < this.skills.length; i++)
      {
        this.skills[i] = new Record();
        this.skills[i].type = dataStream.readShort();
        this.skills[i].name = dataStream.readUTF();
        this.skills[i].kind = dataStream.readShort();
        this.skills[i].scope = dataStream.readShort();
        this.skills[i].basePower = dataStream.readShort();
        this.skills[i].powerPercent = dataStream.readShort();
        this.skills[i].baseCost = dataStream.readShort();
        this.skills[i].animName = dataStream.readUTF();
        this.skills[i].imageNames = dataStream.readUTF();
        this.skills[i].paletteNames = dataStream.readUTF();
        this.skills[i].description = dataStream.readUTF();
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }

  /**
   * Loads equipment templates, then fills the derived fields of the kind-4 entries.
   */
  void loadEquips()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream =  new DataInputStream((getClass().getResourceAsStream("/equip.tbd")));
      this.equipTemplates = new ItemInfo[dataStream.readInt()];
      for (int i = 0; i < this.equipTemplates.length; i++)
      {
        this.equipTemplates[i] = new ItemInfo();
        this.equipTemplates[i].id = dataStream.readShort();
        this.equipTemplates[i].name = dataStream.readUTF();
        this.equipTemplates[i].equipClass = dataStream.readShort();
        this.equipTemplates[i].slot = dataStream.readShort();
        this.equipTemplates[i].quality = dataStream.readShort();
           this.equipTemplates[i].setId = dataStream.readShort();
           this.equipTemplates[i].requiredLevel = dataStream.readShort();
           this.equipTemplates[i].hpBonus = dataStream.readShort();
           this.equipTemplates[i].mpBonus = dataStream.readShort();
           this.equipTemplates[i].attackBonus = dataStream.readShort();
           this.equipTemplates[i].defenseBonus = dataStream.readShort();
        this.equipTemplates[i].magicBonus = dataStream.readShort();
        this.equipTemplates[i].magicDefenseBonus = dataStream.readShort();
        this.equipTemplates[i].speedBonus = dataStream.readShort();
        this.equipTemplates[i].critBonus = dataStream.readShort();
         // price takes four bytes in the file, unlike the two-byte fields around it.
         this.equipTemplates[i].price =  dataStream.readInt();
         this.equipTemplates[i].description = dataStream.readUTF();
      }
      
      // entries of kind 4 list other equipment indices and get a bonus summary text
      for (int i = 0; i<this.equipTemplates.length; i++)
      {
        if (this.equipTemplates[i].slot != 4)
        {
            continue;
        }
        String strs[] = GfxUtil.split(this.equipTemplates[i].description, ',');
        this.equipTemplates[i].setPartIds = new int[strs.length];
         this.equipTemplates[i].setPartNames = new String[strs.length];
         for (int k = 0; k<strs.length; k++)
         {
             this.equipTemplates[i].setPartIds[k] = parseNumber(strs[k]);
             // Looks up other entries by index, which is why this runs in a second pass after
             // every template has been read. An index past the end of the table throws, and the
             // catch below then ends processing for all later templates.
             this.equipTemplates[i].setPartNames[k] = this.equipTemplates[this.equipTemplates[i].setPartIds[k]].name;
         }
         this.equipTemplates[i].setBonusText = "";
         if (this.equipTemplates[i].hpBonus != 0)
         {
             // Each nonzero field appends one "+value label" line. For example, hpBonus 5 and
             // defenseBonus 3 give "+5生命\n+3防御\n", and a template with all of these fields zero keeps the
             // empty string.
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].hpBonus+"生命\n";
         }
        if (this.equipTemplates[i].mpBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].mpBonus+"魔法\n";
         }
         if (this.equipTemplates[i].attackBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].attackBonus +"攻击\n";
         }
         if (this.equipTemplates[i].defenseBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].defenseBonus+"防御\n";
         }
         if (this.equipTemplates[i].magicBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].magicBonus+"魔攻\n";
         }
         if (this.equipTemplates[i].magicDefenseBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].magicDefenseBonus +"魔防\n";
         }
          if (this.equipTemplates[i].speedBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].speedBonus +"速度\n";
         }
           if (this.equipTemplates[i].critBonus != 0)
         {
             this.equipTemplates[i].setBonusText  =this.equipTemplates[i].setBonusText + "+" + this.equipTemplates[i].critBonus +"暴击\n";
         }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }

  void loadItems()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
      this.items = new Item[dataStream.readInt()];
      for (int i = 0; i < this.items.length; i++)
      {
        this.items[i] = new Item();
          this.items[i].id = dataStream.readShort();
          this.items[i].name = dataStream.readUTF();
         this.items[i].type = dataStream.readShort();
         this.items[i].scope = dataStream.readShort();
         this.items[i].healHp = dataStream.readShort();
        this.items[i].healHpPercent = dataStream.readShort();
        this.items[i].healMp = dataStream.readShort();
        this.items[i].healMpPercent = dataStream.readShort();
        // price takes four bytes in the file, unlike the two-byte fields before it.
        this.items[i].price = dataStream.readInt();
        String desc = dataStream.readUTF();
         // Only type 0 gets a generated prefix: scope 0 gives "(单体)" and any other scope gives
         // "(群体)". Then one line follows for each nonzero heal value, so healHp 50 gives
         // "(单体)回复50点生命\n".
         if (this.items[i].type == 0)
         {
             if (this.items[i].scope ==0)
             {
                 this.items[i].description = "(单体)";
             }
             else
             {
                 this.items[i].description = "(群体)";
             }
             if (this.items[i].healHp != 0)
             {
                 this.items[i].description = this.items[i].description +"回复"+this.items[i].healHp+"点生命\n";
             }
              if (this.items[i].healHpPercent != 0)
             {
                 this.items[i].description = this.items[i].description +"回复"+this.items[i].healHpPercent+"%生命\n";
             }
               if (this.items[i].healMp != 0)
             {
                 this.items[i].description = this.items[i].description +"回复"+this.items[i].healMp+"点魔法\n";
             }
                if (this.items[i].healMpPercent != 0)
             {
                 this.items[i].description = this.items[i].description +"回复"+this.items[i].healMpPercent+"%点魔法\n";
             }
         }
         else
         {
             this.items[i].description = "";
         }
        // Every item, whatever its type, ends with the file text between the same fixed markers.
        this.items[i].description = this.items[i].description +"<fafa5b>"+desc+"^";
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }

  /**
   * Loads stage records. The tile, spawn and collision lists may each stay null when the file
   * holds "null".
   */
  void loadMissions()
  {
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(getClass().getResourceAsStream("/mission.tbd"));
      this.missions = new StageInfo[dataStream.readInt()];
       for (int i = 0; i<this.missions.length; i++)
       {
           this.missions[i] = new StageInfo();
           this.missions[i].id = dataStream.readShort();
           this.missions[i].name = dataStream.readUTF();
           this.missions[i].type = dataStream.readShort();
           this.missions[i].description = dataStream.readUTF();
           String requirementText = dataStream.readUTF();
           // The text "null" means no list. Otherwise the comma-separated text becomes an int
           // array in the same order. The two lists below follow the same rule.
           if (requirementText.equals("null"))
           {
               this.missions[i].requirements = null;
           }
           else
           {
               String strs[] =GfxUtil.split(requirementText, ',');
                this.missions[i].requirements = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.missions[i].requirements[j] = this.parseNumber(strs[j]);
               }
           }
         this.missions[i].rewardMoney = dataStream.readInt();
         this.missions[i].rewardExp = dataStream.readInt();
         String rewardItemText = dataStream.readUTF();
          if (rewardItemText.equals("null"))
           {
               this.missions[i].rewardItems = null;
           }
           else
           {
               String strs[] =GfxUtil.split(rewardItemText, ',');
                this.missions[i].rewardItems = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.missions[i].rewardItems[j] = this.parseNumber(strs[j]);
               }
           }
         String rewardEquipText = dataStream.readUTF();
          if (rewardEquipText.equals("null"))
           {
               this.missions[i].rewardEquips = null;
           }
           else
           {
               String strs[] =GfxUtil.split(rewardEquipText, ',');
                this.missions[i].rewardEquips = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.missions[i].rewardEquips[j] = this.parseNumber(strs[j]);
               }
           }
       }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dataStream != null)
        {
          dataStream.close();
          dataStream = null;
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }

    }
  }



	/**
	 * Builds the sell list for listType 0 (entries of equipTemplates) or any other value (entries
	 * of items). Every id must be a valid index into the chosen array. Prices use integer
	 * division, so a value of 47 sells for 47*20/100 = 9. Values above about 107 million overflow
	 * the int multiplication. An empty id list yields empty price and label arrays and a text
	 * panel with no description. The screen switches to state 14 only after both menus are built.
	 */
	void showSellList(int listType, int[] itemIds) {
		if (shopList != null) {
			this.shopList = null;
		}
		this.shopList = new ListMenu();
		this.shopList.alignLeft = true;
		this.category = listType;
		this.itemIds = itemIds;
		String[] names = new String[itemIds.length];
		if (this.prices != null) {
			this.prices = null;
		}
		if (this.priceLabels != null) {
			this.priceLabels = null;
		}
		if (this.shopDescPanel != null) {
			this.shopDescPanel = null;
		}
		if (this.shopActionMenu != null) {
			this.shopActionMenu = null;
		}
		this.shopDescPanel = new TextWidget();
		this.prices = new int[itemIds.length];
		this.priceLabels = new String[itemIds.length];
		if (itemIds.length != 0) {
			int i;
			// The sale price is 20% of the item's value
			if (this.category == 0) {
				for (i = 0; i < itemIds.length; i++) {
					names[i] = equipTemplates[itemIds[i]].name;
					this.prices[i] = equipTemplates[itemIds[i]].price * 20 / 100;
					this.priceLabels[i] = equipTemplates[itemIds[i]].price * 20 / 100 + "";
				}
				this.shopDescPanel.setStaticMode(0, 16777215, 201759);
				// The panel starts with the first item's description. Once the wrapped text
				// reaches a height of 40, it switches from static to scrolling mode.
				this.shopDescPanel.wrapText(equipTemplates[this.itemIds[0]].description, this.listWidth);
				if (this.shopDescPanel.getTotalHeight() >= 40) {
					this.shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
				}
			} else {
				for (i = 0; i < itemIds.length; i++) {
					names[i] = items[itemIds[i]].name;
					this.prices[i] = items[itemIds[i]].price * 20 / 100;
					this.priceLabels[i] = items[itemIds[i]].price * 20 / 100 + "";
				}
				this.shopDescPanel.setStaticMode(0, 16777215, 201759);
				this.shopDescPanel.wrapText(items[this.itemIds[0]].description, this.listWidth);
				if (this.shopDescPanel.getTotalHeight() >= 40) {
					this.shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
				}
			}
		}
		this.shopList.setItems(names, 4, this.listWidth, false);
		this.shopActionMenu = new ListMenu();
		String[] actionNames = {"\u51fa\u552e", "\u8be6\u7ec6\u4fe1\u606f", "\u8fd4\u56de"};
		this.shopActionMenu.setItems(actionNames, actionNames.length, 128, false);
		setState((byte) 14);
	}

	/**
	 * Tear-down order matters. Clearing the image cache just before initGame means every image is
	 * loaded again instead of reusing cached copies. player must be non-null here.
	 */
	void resetScreen() {
		this.tileMap = null;
		clearSprites();
		this.player.release();
		releaseMenuAssets();
		GfxUtil.imageCache.clear();
		initGame();
	}

	/**
	 * gameState holds the current state and previousState the one before it. previousState only
	 * changes when the state actually changes, so calling setState twice with the same value keeps
	 * the earlier previous state.
	 */
	void setState(byte state) {
		if (this.gameState != state) {
			previousState = this.gameState;
		}
		this.gameState = state;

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

		if (previousState == 4) {
			this.background = null;
			this.boxImage = null;
			this.bannerImage = null;
		}

		// When leaving state 20 or 24, the recorded previous state is replaced by currentMode or
		// currentMode2 instead of 20 or 24.
		if (previousState == 20) {
			previousState = stateBeforePause;
		}
		if (previousState == 24) {
			previousState = stateBeforeRotate;
		}

		// The exit images for states 21 and 22 are loaded on entry and released on exit, in the
		// same way as state 4.
		if (state == 21 && this.exitImage1 == null) {
			this.exitImage1 = GfxUtil.loadImage("/logo/exit1.png");
		}
		if (previousState == 21) {
			this.exitImage1 = null;
		}
		if (state == 22 && this.exitImage2 == null) {
			this.exitImage2 = GfxUtil.loadImage("/logo/exit2.png");
		}
		if (previousState == 22) {
			this.exitImage2 = null;
		}
	}

	/**
	 * Draws the active objects back to front. Objects lower on screen (larger baseY plus
	 * frame height) are painted later, so they overlap those above them. With n objects the sort
	 * makes n(n-1)/2 comparisons. It is not stable, so two objects with equal keys may swap
	 * drawing order between frames.
	 */
	void paintSprites(Graphics graphics) {
		int i;
		int[] keys = new int[activeObjects.size()];
		int[] order = new int[activeObjects.size()];
		for (i = 0; i < keys.length; i++) {
			keys[i] = ((Enemy) activeObjects.elementAt(i)).baseY + ((Enemy) activeObjects.elementAt(i)).actionSet.frameHeight;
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
								enemy.emoteSprite.drawFrame(graphics, enemy.baseX - cameraX, (enemy.baseY - cameraY) - enemy.currentBox().height, false);
								break;
							case 4:
								enemy.appearSprite.drawFrame(graphics, enemy.baseX - cameraX, enemy.baseY - cameraY, false);
								continue;
							default:
								break;
						}
				}
				enemy.drawFrame(graphics, enemy.baseX - cameraX, enemy.baseY - cameraY, false);
			}
		}
	}

	/**
	 * y is used as the left edge and x as the top of a 240-wide panel whose height is width. The
	 * panel shows two text lines starting at pageOffset.
	 */
	void paintDialog(Graphics graphics, int left, int top, int height) {
		if (this.speakerName != null) {
			if (!this.portraitOnRight) {
				// Without portraitOnRight, the message box sits at the right edge with a 5 px margin.
				// A message 60 px wide gives a 70 px box whose left edge is y+240-70-5 = y+165.
				// With portraitOnRight, it sits at y+5 instead.
				GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 15460741, ((left + 240) - (smallFont.stringWidth(this.speakerName) + 10)) - 5, (top - 30) + 4, smallFont.stringWidth(this.speakerName) + 10, 30);
				graphics.setClip(((left + 240) - (smallFont.stringWidth(this.speakerName) + 10)) - 5, (top - 30) + 4, smallFont.stringWidth(this.speakerName) + 10, 30);
				GfxUtil.drawString(graphics, this.speakerName, ((((left + 240) - (smallFont.stringWidth(this.speakerName) + 10)) - 5) + 5), ((top - smallFont.getHeight()) - 5) + 4, 16777215, 0);
			} else {
				GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 15460741, left + 5, (top - 30) + 4, smallFont.stringWidth(this.speakerName) + 10, 30);
				graphics.setClip(left + 5, (top - 30) + 4, smallFont.stringWidth(this.speakerName) + 10, 30);
				GfxUtil.drawString(graphics, this.speakerName, (left + 5) + 5, ((top - smallFont.getHeight()) - 5) + 4, 16777215, 0);
			}
		}

		if (this.portraitSprite.actionSet != null) {
			// The light effect stands on the side opposite the message box and is mirrored when
			// on the right.
			if (!this.portraitOnRight) {
				this.portraitSprite.drawX = left + (this.portraitSprite.currentBox().width / 2);
				this.portraitSprite.drawY = top;
				this.portraitSprite.drawCentered(graphics, false);
				this.portraitSprite.nextFrame();
			} else {
				this.portraitSprite.drawX = (left + 240) - (this.portraitSprite.currentBox().width / 2);
				this.portraitSprite.drawY = top;
				this.portraitSprite.drawCentered(graphics, true);
				this.portraitSprite.nextFrame();
			}
		}

		GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, left, top, 240, height);
		int textX = left + 15;
		int textY = top + 5;
		graphics.setClip(textX, textY, 240, height);
		graphics.setColor(-1);
		this.bottomPanel.drawLineRange(graphics, textX, textY, this.pageOffset, 2);
		// Once the reveal counter reaches the end of the visible page or the last line, it is
		// clamped to pageOffset+2 and the panel stops revealing.
		if ((this.bottomPanel.revealLine == this.pageOffset + 2) || (this.bottomPanel.revealLine > this.bottomPanel.lines.length - 1)) {
			this.bottomPanel.displayMode = 0;
			this.bottomPanel.revealLine = this.pageOffset + 2;
		}
		this.keyPrompt.drawX = (left + 240) - 12;
		this.keyPrompt.drawY = top + height + 3;
		this.keyPrompt.drawCentered(graphics, false);
		this.keyPrompt.nextFrame();
	}

	void paintSkip(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if (this.imgOverlay != null) {
			GfxUtil.drawImage(graphics, this.imgOverlay, (240 - this.imgOverlay.getWidth()) / 2, 10, 0);
		}
		this.messagePanel.drawLines(graphics, this.pageTextX, this.pageTextY);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
		// The label is placed flush against the bottom-right corner: x is 240 minus its width.
		graphics.drawString("\u8df3\u8fc7", 240 - smallFont.stringWidth("\u8df3\u8fc7"), 320 - smallFont.getHeight(), 0);
	}

	void paintMessageBox(Graphics graphics) {
		// The frame extends 10 px beyond the text area on every side. messageBoxX is used as the
		// left edge and messageBoxY as the top. The back button appears only while messageDelay is 0.
		GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, this.messageBoxX - 10, this.messageBoxY - 10, this.messageBoxWidth + 20, this.messageBoxHeight + 20);
		this.messageBox.drawLines(graphics, this.messageBoxX, this.messageBoxY);
		if (this.messageDelay == 0) {
			this.keyPrompt.drawX = 122;
			this.keyPrompt.drawY = this.messageBoxY + this.messageBoxHeight + 15;
			this.keyPrompt.drawCentered(graphics, false);
			this.keyPrompt.nextFrame();
		}
	}

	void paintTitle(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(this.coverImage, 120 - this.coverImage.getWidth() / 2, 0, 0);
		// The two side images sway with the frame counter, the right one mirrored
		GfxUtil.drawImage(graphics, this.wingImage, 52 - this.wingSwayFrame % 5, 295, 0);
		GfxUtil.drawImage(graphics, this.wingImage, 175 + this.wingSwayFrame % 5, 295, 2);
		// The strip image holds one 97x19 row per entry, so mainMenuIndex 2 reads from source y 38.
		GfxUtil.drawTransformed(graphics, this.menuLabelStrip, 0, this.mainMenuIndex * 19, 97, 19, 0, 71, 290);
		this.wingSwayFrame++;
		if (this.wingSwayFrame > 50) {
			this.wingSwayFrame = 0;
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
		this.keyPrompt.drawX = this.boxX + this.boxWidth / 2;
		// The back button is centred 2 px above the bottom edge of the box, so it overlaps the
		// frame.
		this.keyPrompt.drawY = this.boxY + this.boxHeight + 3 - 5;
		this.keyPrompt.drawCentered(graphics, false);
		this.keyPrompt.nextFrame();
	}

	void paintMenu(Graphics graphics) {
		paintMenuFrame(graphics);
		// menuPage selects one of six pages. Any other value draws only the frame.
		switch (this.menuPage) {
			case 0:
				paintStatusPage(graphics);
				break;
			case 1:
				paintEquipPage(graphics);
				break;
			case 2:
				paintSkillPage(graphics);
				break;
			case 3:
				paintItemPage(graphics);
				break;
			case 4:
				paintTaskPage(graphics);
				break;
			case 5:
				paintSystemPage(graphics);
				break;
			default:
				break;
		}
	}

	void paintMenuFrame(Graphics graphics) {
		GfxUtil.drawNineSlice(graphics, menuFrameImage, 30, 30, 16687104, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		GfxUtil.drawNineSlice(graphics, tabBarImage, 10, 10, 16687104, this.panelX + 24, this.panelY + 10, 130, 25);
		for (int i = 0; i < this.menuLabels.length; i++) {
			graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
			// The selected tab is raised by two pixels while inSubmenu is set
			if (this.inSubmenu && this.menuPage == i) {
				// Tab i starts at panelX+34+19*i, so tab 2 starts at panelX+72. The label
				// underneath is shifted by the same 19 px per tab.
				GfxUtil.fillBox(graphics, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1 - 2, 17, 18, 16509317, 13205510, false);
				GfxUtil.drawTransformed(graphics, tabIconImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15 - 2);
			} else {
				if (!this.inSubmenu && this.menuPage == i) {
					GfxUtil.fillBox(graphics, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1, 17, 18, 16509317, 13205510, false);
				}
				GfxUtil.drawTransformed(graphics, tabIconImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15);
			}
		}
		this.bitmapFont.setColors(-273774, -10142461);
		this.bitmapFont.cacheShadowText(this.menuLabels[this.menuPage]);
		this.bitmapFont.drawShadowText(graphics, this.menuLabels[this.menuPage], this.panelX + 31 + this.menuPage * 19,
				this.panelY + 33 + (this.inSubmenu ? -2 : 0));
		// KeyState.preferRightKey decides which bottom corner holds the back label. On the right, the
		// label is right-aligned with a 5 px margin.
		if (KeyState.preferRightKey) {
			this.bitmapFont.setColors(-1058740, -16777216);
			this.bitmapFont.cacheShadowText("\u8fd4\u56de");
			this.bitmapFont.drawShadowText(graphics, "\u8fd4\u56de", 5, 320 - BitmapFont.glyphHeight - 2);
		} else {
			this.bitmapFont.setColors(-1058740, -16777216);
			this.bitmapFont.cacheShadowText("\u8fd4\u56de");
			this.bitmapFont.drawShadowText(graphics, "\u8fd4\u56de", 240 - this.bitmapFont.getTextWidth("\u8fd4\u56de") - 5,
					320 - BitmapFont.glyphHeight - 2);
		}
	}

	public void paintStatusPage(Graphics graphics) {
		GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, this.panelX + 12, this.panelY + 64, 152, 127);
		// selectedMember must be a valid index into partyMembers. Its itemId picks the hero whose
		// stats fill the page.
		this.selectedRoleId = ((ItemEntry) partyMembers.elementAt(this.selectedMember)).itemId;
		int roleIndex = findRoleIndex(this.selectedRoleId);
		int offset = 0;
		// Name tabs are laid out left to right. Each tab is the name width plus 10, with 7 px
		// between tabs. With two names 40 px wide, the second tab starts at offset 57.
		for (int index = 0; index < partyMembers.size(); index++) {
			// The clip is reset each time round the loop because the text drawing calls may change
			// it.
			graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
			int rowWidth = this.bitmapFont.getTextWidth(heroes[((ItemEntry) partyMembers.elementAt(index)).itemId].name) + 10;
			GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, this.panelX + 23 + offset, this.panelY + 47, rowWidth, 18);
			this.bitmapFont.setColor(-10142461);
			this.bitmapFont.cacheText(heroes[((ItemEntry) partyMembers.elementAt(index)).itemId].name);
			this.bitmapFont.drawText(graphics, heroes[((ItemEntry) partyMembers.elementAt(index)).itemId].name, this.panelX + 23 + offset + 5, this.panelY + 47 + 4);
			if (this.selectedRoleId == ((ItemEntry) partyMembers.elementAt(index)).itemId) {
				graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
				GfxUtil.fillBox(graphics, this.panelX + 23 + offset + 1, this.panelY + 47 + 4, rowWidth - 2, 18, 16509317, -1, false);
				this.bitmapFont.setColors(-267899, -3836667);
				this.bitmapFont.cacheShadowText(heroes[roleIndex].name);
				this.bitmapFont.drawShadowText(graphics, heroes[roleIndex].name, this.panelX + 23 + offset + 5, this.panelY + 47 + 4);
			}
			offset += rowWidth + 7;
		}
		GfxUtil.drawImage(graphics, this.iconImages[findSlotIndex(this.selectedRoleId)], this.panelX + 16, this.panelY + 70, 0);
		graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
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
		GfxUtil.drawImage(graphics, arrowImage, this.panelX + 120, this.panelY + 71, 0);
		GfxUtil.drawImage(graphics, arrowImage, this.panelX + 120, this.panelY + 71 + 17, 0);
		GfxUtil.drawImage(graphics, arrowImage, this.panelX + 120, this.panelY + 71 + 34, 0);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u751f\u547d");
		this.bitmapFont.drawText(graphics, "\u751f\u547d", this.panelX + 90, this.panelY + 71);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].health, heroes[roleIndex].maxHealth, this.panelX + 136, this.panelY + 74);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u9b54\u6cd5");
		this.bitmapFont.drawText(graphics, "\u9b54\u6cd5", this.panelX + 90, this.panelY + 71 + 13 + 4);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].mp, heroes[roleIndex].maxMp, this.panelX + 136, this.panelY + 74 + 13 + 4);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u7ecf\u9a8c");
		this.bitmapFont.drawText(graphics, "\u7ecf\u9a8c", this.panelX + 90, this.panelY + 71 + 34);
		GfxUtil.drawNumber(graphics, this.digitsImage, 5, heroes[roleIndex].exp, heroes[roleIndex].nextLevelExp, this.panelX + 136, this.panelY + 74 + 34);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u7b49\u7ea7");
		this.bitmapFont.drawText(graphics, "\u7b49\u7ea7", this.panelX + 20, this.panelY + 71 + 51);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].level, this.panelX + 50, this.panelY + 74 + 51);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u91d1\u94b1");
		this.bitmapFont.drawText(graphics, "\u91d1\u94b1", this.panelX + 90, this.panelY + 71 + 51);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, inventory.money, this.panelX + 130, this.panelY + 74 + 51);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u653b\u51fb");
		this.bitmapFont.drawText(graphics, "\u653b\u51fb", this.panelX + 20, this.panelY + 71 + 68);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].attack, this.panelX + 55, this.panelY + 74 + 68);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u9632\u5fa1");
		this.bitmapFont.drawText(graphics, "\u9632\u5fa1", this.panelX + 90, this.panelY + 71 + 68);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].defense, this.panelX + 130, this.panelY + 74 + 68);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u9b54\u653b");
		this.bitmapFont.drawText(graphics, "\u9b54\u653b", this.panelX + 20, this.panelY + 71 + 85);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].magic, this.panelX + 55, this.panelY + 74 + 85);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u9b54\u9632");
		this.bitmapFont.drawText(graphics, "\u9b54\u9632", this.panelX + 90, this.panelY + 71 + 85);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].magicDefense, this.panelX + 130, this.panelY + 74 + 85);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u66b4\u51fb");
		this.bitmapFont.drawText(graphics, "\u66b4\u51fb", this.panelX + 20, this.panelY + 71 + 102);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].critRate, this.panelX + 55, this.panelY + 74 + 102);
		this.bitmapFont.setColor(-10142461);
		this.bitmapFont.cacheText("\u901f\u5ea6");
		this.bitmapFont.drawText(graphics, "\u901f\u5ea6", this.panelX + 90, this.panelY + 71 + 102);
		GfxUtil.drawDigits(graphics, this.digitsImage, 5, 1, heroes[roleIndex].speed, this.panelX + 130, this.panelY + 74 + 102);
	}



	// =========================================================================
	// System menu panel
	// =========================================================================
	public void paintSystemPage(Graphics g) {
		// The clip is reset to the full 240×320 screen, because the other panels leave a narrower
		// clip set.
		g.setClip(0, 0, 240, 320);
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 47, 152, 140);
		systemMenu.setItemHeight(16);
		systemMenu.paintAt(g, panelX + 25, panelY + 55);
	}

	// =========================================================================
	// Character status view — name tabs, stats and skill list
	// =========================================================================
	public void paintSkillPage(Graphics g) {
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 64, 152, 130);

		// Character name tabs
		selectedRoleId = ((ItemEntry) partyMembers.elementAt(selectedMember)).itemId;
		int roleIndex = findRoleIndex(selectedRoleId);
		int xOffset = 0;

		for (int i = 0; i < partyMembers.size(); i++) {
			g.setClip(panelX, panelY, panelWidth, panelHeight);
			// Each tab is 10 px wider than its name and the next one starts 7 px after it. For
			// example, a 40 px name gives a 50 px tab and moves the next tab 57 px right.
			int itemWidth = bitmapFont.getTextWidth(heroes[((ItemEntry) partyMembers.elementAt(i)).itemId].name) + 10;
			GfxUtil.drawNineSlice(g, borderImage, 5, 5,
				16509317, panelX + 23 + xOffset, panelY + 47, itemWidth, 18);
			bitmapFont.setColor(-10142461);
			bitmapFont.cacheText(heroes[((ItemEntry) partyMembers.elementAt(i)).itemId].name);
			bitmapFont.drawText(
				g, heroes[((ItemEntry) partyMembers.elementAt(i)).itemId].name,
				panelX + 23 + xOffset + 5, panelY + 47 + 4);

			// The selected member's tab is drawn twice: first plain, then filled over with the
			// highlighted shadow text.
			if (selectedRoleId == ((ItemEntry) partyMembers.elementAt(i)).itemId) {
				g.setClip(panelX, panelY, panelWidth, panelHeight);
				GfxUtil.fillBox(g,
					panelX + 23 + xOffset + 1, panelY + 47 + 4,
					itemWidth - 2, 18, 16509317, -1, false);
				bitmapFont.setColors(-267899, -3836667);
				bitmapFont.cacheShadowText(heroes[roleIndex].name);
				bitmapFont.drawShadowText(
					g, heroes[roleIndex].name,
					panelX + 23 + xOffset + 5, panelY + 47 + 4);
			}
			xOffset += itemWidth + 7;
		}

		// Icon of the selected character
		GfxUtil.drawImage(g, iconImages[findSlotIndex(selectedRoleId)],
			panelX + 16, panelY + 70, 0);

		// Level, HP and MP
		g.setClip(panelX, panelY, panelWidth, panelHeight);
		g.setColor(16498275);
		// The three value rows are 13 px high and start 17 px apart, leaving a 4 px gap between
		// them.
		g.fillRect(panelX + 87, panelY + 69, 73, 13);
		g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
		g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
		// The arrow marks only the second and third rows, whose values drawNumber draws as pairs.
		GfxUtil.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 17, 0);
		GfxUtil.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 34, 0);

		bitmapFont.setColor(-10142461);
		bitmapFont.cacheText("\u7b49\u7ea7");
		bitmapFont.drawText(g, "\u7b49\u7ea7", panelX + 90, panelY + 71);
		GfxUtil.drawDigits(g, digitsImage, 5, 1,
			heroes[roleIndex].level, panelX + 135, panelY + 74);

		bitmapFont.setColor(-10142461);
		bitmapFont.cacheText("\u751f\u547d");
		bitmapFont.drawText(g, "\u751f\u547d", panelX + 90, panelY + 71 + 13 + 4);
		GfxUtil.drawNumber(g, digitsImage, 5,
			heroes[roleIndex].health, heroes[roleIndex].maxHealth,
			panelX + 136, panelY + 74 + 13 + 4);

		bitmapFont.setColor(-10142461);
		bitmapFont.cacheText("\u9b54\u6cd5");
		bitmapFont.drawText(g, "\u9b54\u6cd5", panelX + 90, panelY + 71 + 34);
		GfxUtil.drawNumber(g, digitsImage, 5,
			heroes[roleIndex].mp, heroes[roleIndex].maxMp,
			panelX + 136, panelY + 74 + 34);

		// Skill table
		g.setClip(panelX, panelY, panelWidth, panelHeight);
		g.setColor(16421152);
		g.fillRect(panelX + 16, panelY + 120, 144, 14);
		bitmapFont.setColor(-10142461);
		bitmapFont.cacheText("\u540d\u79f0");
		bitmapFont.drawText(g, "\u540d\u79f0", panelX + 23, panelY + 122);
		bitmapFont.setColor(-10142461);
		bitmapFont.cacheText("\u6d88\u8017");
		bitmapFont.drawText(g, "\u6d88\u8017", panelX + 110, panelY + 122);

		skillMenu.setItemHeight(16);
		skillMenu.paintTextAt(g,
			panelX + 17, panelY + 138, 25,
			getSkillCosts(selectedRoleId));
	}

	// =========================================================================
	// Task log / task detail view
	// =========================================================================
	public void paintTaskPage(Graphics g) {
		GfxUtil.drawNineSlice(g, panelImage, 10, 10, 16509317,
			panelX + 12, panelY + 47, 152, 140);
		taskMenu.setItemHeight(16);
		taskMenu.paintAt(g, panelX + 23, panelY + 55);
		g.setClip(0, 0, 240, 320);
		GfxUtil.fillBox(g, panelX + 16, panelY + 130, 144, 50, 16421152, 10444039, true);

		// taskMenu.cursor indexes activeTasks, so nothing is looked up while the list is empty.
		if (activeTasks.size() != 0) {
			// Re-wrap only when the selected task's text changed
			if (taskDescPanel.text != missions[((ItemEntry) activeTasks.elementAt(taskMenu.cursor)).itemId].description) {
				taskDescPanel.setStaticMode(0, 6438915, 201759);
				taskDescPanel.wrapText(missions[((ItemEntry) activeTasks.elementAt(taskMenu.cursor)).itemId].description, 135);
				// The text box below is 50 px high. Once the wrapped text reaches 45 px the panel
				// switches to scrolling with a 45 px window, so the text is not clipped.
				if (taskDescPanel.getTotalHeight() >= 45) {
					taskDescPanel.setScrollUpMode(0, 6438915, 201759, 45);
				}
			}
			taskDescPanel.drawLines(g, panelX + 19, panelY + 133);
		}
	}

	// =========================================================================
	// Menu input handling
	// =========================================================================
	void handleMenuInput() {
		// At every level of this handler, isConfirmPressed confirms or enters and isCancelPressed
		// leaves or goes back one step.
		if (!inSubmenu) {
			// Main menu — switch tab
			if (KeyState.latchLeft()) {
				menuPage--;
				// menuPage wraps within 0..5, matching the six cases of the submenu switch.
				if (menuPage < 0) menuPage = menuLabels.length - 1;
				refreshMenu();
			} else if (KeyState.latchRight()) {
				menuPage++;
				if (menuPage > menuLabels.length - 1) menuPage = 0;
				refreshMenu();
			}
			if (KeyState.isConfirmPressed()) {
				inSubmenu = true;
			}
			if (KeyState.isCancelPressed()) {
				releaseMenuAssets();
			}
		} else {
			switch (menuPage) {
			case 0: // character selection
				if (KeyState.latchLeft()) {
					selectedMember--;
					if (selectedMember < 0) {
						selectedMember = partyMembers.size() - 1;
					}
				} else if (KeyState.latchRight()) {
					selectedMember++;
					if (selectedMember > partyMembers.size() - 1) {
						selectedMember = 0;
					}
				} else if (KeyState.isCancelPressed()) {
					inSubmenu = false;
				}
				break;
			case 1: { // equipment view
				int roleIndex;
				// equipStep runs 0 to 3: slot list, action menu for the slot, list of
				// candidate items, then the confirm buttons. Each level's primary key returns to
				// the level before.
				if (equipStep == 0) {
					equipSlotMenu.handleInput();
					if (KeyState.latchLeft()) {
						selectedMember--;
						if (selectedMember < 0) {
							selectedMember = partyMembers.size() - 1;
						}
					} else if (KeyState.latchRight()) {
						selectedMember++;
						if (selectedMember > partyMembers.size() - 1) {
							selectedMember = 0;
						}
					} else if (KeyState.isCancelPressed()) {
						inSubmenu = false;
					} else if (KeyState.isConfirmPressed()) {
						equipStep = 1;
						equipActionMenu.setItems(equipOptions, equipOptions.length, 150, false);
						roleIndex = findRoleIndex(selectedRoleId);
						// A stat value of -1 marks an empty slot, which gets the alternative
						// action labels instead of equipOptions.
						if (heroes[roleIndex].equipSlots[equipSlotMenu.cursor] == -1) {
							equipActionMenu.setItems(equipOptionsDisabled, equipOptionsDisabled.length, 150, false);
						} else {
							equipActionMenu.setItems(equipOptions, equipOptions.length, 150, false);
						}
					}
				} else if (equipStep == 1) {
					equipActionMenu.handleInput();
					if (KeyState.isConfirmPressed()) {
						switch (equipActionMenu.cursor) {
						case 0: { // change equipment
							equipChoices = getEquippableItems(selectedRoleId, equipSlotMenu.cursor);
							if (equipChoices.size() == 0) {
								showMessage("\u6ca1\u6709\u53ef\u4ee5\u66f4\u6362\u7684\u88c5\u5907", 0, true);
							} else {
								String[] labels = new String[equipChoices.size()];
								for (int idx = 0; idx < labels.length; idx++) {
									// Labels use the "<rrggbb>text^" colour markup. A template
									// whose requiredLevel exceeds the hero's level is tinted
									// 5c5c5c. Otherwise quality 0 gives a plain name and any
									// other value picks its tag from qualityTags.
									if (equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].requiredLevel > heroes[selectedRoleId].level) {
										labels[idx] = new StringBuffer()
											.append("<5c5c5c>")
											.append(equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].name)
											.append("^")
											.toString();
									} else if (equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].quality == 0) {
										labels[idx] = equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].name;
									} else {
										labels[idx] = new StringBuffer()
											.append(ItemInfo.qualityTags[equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].quality])
											.append(equipTemplates[((ItemEntry) equipChoices.elementAt(idx)).itemId].name)
											.append("^")
											.toString();
									}
								}
								equipChoiceMenu.setItems(labels, 4, 150, false);
								equipStep = 2;
							}
							break;
						}
						case 1: { // unequip
							roleIndex = findRoleIndex(selectedRoleId);
							if (heroes[roleIndex].equipSlots[equipSlotMenu.cursor] == -1) {
								System.out.println("\u6ca1\u6709\u88c5\u5907\u88c5\u5907 \u65e0\u8be6\u7ec6\u4fe1\u606f");
							} else {
								unequipSlot(selectedRoleId, equipSlotMenu.cursor);
								equipStep = 0;
							}
							break;
						}
						case 2: { // view detail
							roleIndex = findRoleIndex(selectedRoleId);
							if (heroes[roleIndex].equipSlots[equipSlotMenu.cursor] == -1) {
								System.out.println("\u6ca1\u6709\u88c5\u5907\u88c5\u5907 \u65e0\u8be6\u7ec6\u4fe1\u606f");
							} else {
								int itemIdx = heroes[roleIndex].equipSlots[equipSlotMenu.cursor];
								showDetail(
									equipTemplates[itemIdx].name,
									ItemInfo.qualityColors[equipTemplates[itemIdx].quality],
									ItemInfo.slotNames[equipTemplates[itemIdx].slot],
									getEquipInfo(itemIdx));
							}
							break;
						}
						case 3: // back
							equipStep = 0;
							break;
						}
					} else if (KeyState.isCancelPressed()) {
						equipStep = 0;
					}
				} else if (equipStep == 2) {
					equipChoiceMenu.handleInput();
					if (KeyState.isConfirmPressed()) {
						equipStep = 3;
						// The confirm buttons always open with the first button selected.
						equipConfirmMenu.cursor = 0;
					} else if (KeyState.isCancelPressed()) {
						equipStep = 1;
					}
				} else if (equipStep == 3) {
					equipConfirmMenu.handleInput();
					if (KeyState.isConfirmPressed()) {
						switch (equipConfirmMenu.cursor) {
						case 0: { // equip
							// On false the candidate list stays open (equipStep 2) so another
							// item can be picked; on true it drops back to the slot list.
							if (equipItem(selectedRoleId,
								((ItemEntry) equipChoices.elementAt(equipChoiceMenu.cursor)).itemId)) {
								equipStep = 0;
							} else {
								equipStep = 2;
							}
							break;
						}
						case 1: { // view detail
							int id = ((ItemEntry) equipChoices.elementAt(equipChoiceMenu.cursor)).itemId;
							showDetail(
								equipTemplates[id].name,
								ItemInfo.qualityColors[equipTemplates[id].quality],
								ItemInfo.slotNames[equipTemplates[id].slot],
								getEquipInfo(id));
							break;
						}
						case 2: // back
							equipStep = 2;
							break;
						}
					} else if (KeyState.isCancelPressed()) {
						equipStep = 2;
					}
				}
				break;
			}
			case 2: // skill list browsing
				skillMenu.handleInput();
				if (KeyState.latchLeft()) {
					selectedMember--;
					if (selectedMember < 0) selectedMember = partyMembers.size() - 1;
					// selectedRoleId is updated here too, and the skill list is rebuilt, so the list
					// always belongs to the member shown.
					selectedRoleId = ((ItemEntry) partyMembers.elementAt(selectedMember)).itemId;
					skillMenu.setItems(getSkillNames(selectedRoleId), 2, 140, false);
				} else if (KeyState.latchRight()) {
					selectedMember++;
					if (selectedMember > partyMembers.size() - 1) selectedMember = 0;
					selectedRoleId = ((ItemEntry) partyMembers.elementAt(selectedMember)).itemId;
					skillMenu.setItems(getSkillNames(selectedRoleId), 2, 140, false);
				} else if (KeyState.isCancelPressed()) {
					inSubmenu = false;
				}
				break;
			case 3: // inventory view
				if (itemUseStep == 0) {
					itemList.handleInput();
					if (KeyState.latchLeft()) {
						tabIndex--;
						// Tab 0 lists inventory.equipment through equipTemplates, while tabs 1 and 2
						// list bagItems and questItems through items. countTexts is kept parallel
						// to the labels, index for index.
						if (tabIndex < 0) tabIndex = tabNames.length - 1;
						if (tabIndex == 0) {
							String[] labels = new String[inventory.equipment.size()];
							countTexts = null;
							countTexts = new String[inventory.equipment.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = equipTemplates[((ItemEntry) inventory.equipment.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.equipment.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 1) {
							String[] labels = new String[inventory.bagItems.size()];
							countTexts = null;
							countTexts = new String[inventory.bagItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((ItemEntry) inventory.bagItems.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.bagItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 2) {
							String[] labels = new String[inventory.questItems.size()];
							countTexts = null;
							countTexts = new String[inventory.questItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((ItemEntry) inventory.questItems.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.questItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						}
					} else if (KeyState.latchRight()) {
						tabIndex++;
						if (tabIndex > tabNames.length - 1) tabIndex = 0;
						if (tabIndex == 0) {
							String[] labels = new String[inventory.equipment.size()];
							countTexts = null;
							countTexts = new String[inventory.equipment.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = equipTemplates[((ItemEntry) inventory.equipment.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.equipment.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 1) {
							String[] labels = new String[inventory.bagItems.size()];
							countTexts = null;
							countTexts = new String[inventory.bagItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((ItemEntry) inventory.bagItems.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.bagItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						} else if (tabIndex == 2) {
							String[] labels = new String[inventory.questItems.size()];
							countTexts = null;
							countTexts = new String[inventory.questItems.size()];
							for (int idx = 0; idx < labels.length; idx++) {
								labels[idx] = items[((ItemEntry) inventory.questItems.elementAt(idx)).itemId].name;
								countTexts[idx] = new StringBuffer().append(((ItemEntry) inventory.questItems.elementAt(idx)).count).append("").toString();
							}
							itemList.setItems(labels, 2, 140, false);
						}
					} else if (KeyState.isConfirmPressed() && itemList.totalItems != 0) {
						switch (tabIndex) {
						case 0: { // view item detail
							int id = ((ItemEntry) inventory.equipment.elementAt(itemList.cursor)).itemId;
							showDetail(
								equipTemplates[id].name,
								ItemInfo.qualityColors[equipTemplates[id].quality],
								ItemInfo.slotNames[equipTemplates[id].slot],
								getEquipInfo(id));
							break;
						}
						case 1: // consume item
							// Type 1 (battle-only) items are refused here. A scope 1 item is applied to
							// every member at once; any other item opens member selection
							// (itemUseStep 1).
							if (items[((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId].type == 1) {
								showMessage("<ff0000>\u53ea\u80fd\u5728\u6218\u6597\u4e2d\u4f7f\u7528^", 0, true);
							} else if (items[((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId].scope == 1) {
								hpDeltas = null;
								mpDeltas = null;
								// One delta per party member, in partyMembers order. healScope 1 marks
								// the all-members result and healScope 0 the single-target one.
								hpDeltas = new int[partyMembers.size()];
								mpDeltas = new int[partyMembers.size()];
								int id = ((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId;
								for (int idx = 0; idx < partyMembers.size(); idx++) {
									int[] pair = calcItemHeal(((ItemEntry) partyMembers.elementAt(idx)).itemId, id);
									hpDeltas[idx] = pair[0];
									mpDeltas[idx] = pair[1];
								}
								itemUseStep = 2;
								healScope = 1;
								healFrame = healSteps;
								// The item id was read before this removal; removing it can shift
								// bagItems, after which itemList.cursor may point at another
								// entry.
								inventory.removeFromCategory(id, 1);
							} else {
								String[] labels = new String[partyMembers.size()];
								for (int idx = 0; idx < labels.length; idx++) {
									labels[idx] = heroes[((ItemEntry) partyMembers.elementAt(idx)).itemId].name;
								}
								memberMenu.setItems(labels, 3, 150, true);
								memberMenu.textColor = 16509317;
								memberMenu.borderColor = 77630;
								itemUseStep = 1;
							}
							break;
						}
					} else if (KeyState.isCancelPressed()) {
						inSubmenu = false;
					}
				} else if (itemUseStep == 1) {
					memberMenu.handleInput();
					if (KeyState.isConfirmPressed()) {
						int id = ((ItemEntry) partyMembers.elementAt(memberMenu.cursor)).itemId;
						int itemId = ((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId;
						hpDeltas = null;
						mpDeltas = null;
						// Single-target use keeps one-element delta arrays, so the result view
						// reads index 0.
						hpDeltas = new int[1];
						mpDeltas = new int[1];
						int[] pair = calcItemHeal(id, itemId);
						hpDeltas[0] = pair[0];
						mpDeltas[0] = pair[1];
						healFrame = healSteps;
						healScope = 0;
						itemUseStep = 2;
						// id2 is read above before one unit is removed, so the deltas are computed
						// for the item actually used.
						inventory.removeFromCategory(itemId, 1);
					} else if (KeyState.isCancelPressed()) {
						itemUseStep = 0;
					}
				}
				break;
			case 4: // task log
				taskMenu.handleInput();
				if (KeyState.isConfirmPressed() && activeTasks.size() != 0) {
					int id = ((ItemEntry) activeTasks.elementAt(taskMenu.cursor)).itemId;
					String branchLabel;
					// Here count is used as a flag: the value 1 selects the first label and
					// anything else the second.
					if (((ItemEntry) activeTasks.elementAt(taskMenu.cursor)).count == 1) {
						branchLabel = "\u4e3b\u7ebf";
					} else {
						branchLabel = "\u652f\u7ebf";
					}
					showDetail(missions[id].name, 8843595, branchLabel, getTaskInfo(id));
				}
				if (KeyState.isCancelPressed()) {
					inSubmenu = false;
				}
				break;
			case 5: // settings menu
				systemMenu.handleInput();
				if (KeyState.isConfirmPressed()) {
					switch (systemMenu.cursor) {
					// Cases 0 and 1 differ only in the saveMode value set after loading.
					case 0:
						loadSlotLabels();
						saveMode = true;
						setState((byte) 17);
						break;
					case 1:
						loadSlotLabels();
						saveMode = false;
						setState((byte) 17);
						break;
					case 2: { // music on/off dialog
						// The dialog is built once and reused. It is centred on the 240×320
						// screen; for example, a width of 128 gives x = (240 - 128) / 2 = 56.
						if (musicDialog == null) {
							musicDialog = new ListMenu();
							String[] labels = new String[]{"\u6253\u5f00\u97f3\u4e50", "\u5173\u95ed\u97f3\u4e50"};
							musicDialog.setItems(labels, labels.length, 128, false);
							musicDialog.setPosition((240 - musicDialog.totalWidth) / 2, (320 - musicDialog.height) / 2);
							musicDialog.drawScrollbar = false;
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
				} else if (KeyState.isCancelPressed()) {
					inSubmenu = false;
				}
				break;
			}
		}
	}



	// ============================================================
	//  方法: showMessage()
	//  功能: 在游戏界面中央显示「带边框的文本对话框」,
	//        按文本尺寸选择三种布局模式,
	//        同时支持消息队列追加 (连续显示多条对话)。
	//  参数:
	//    text - 要显示的文本 (可以包含颜色标记 <RRGGBB>)
	//    messageType - 消息类型, 保存到 messageDelay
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
		this.messageDelay = messageType;
		elapsedMs = 0;

		messageBox.setStaticMode(0, 0x653d03, 0x03141f);
		// The usable width is the 240-pixel screen minus messageMarginX on each side, so messageMarginX 10
		// leaves 220.
		messageBox.wrapText(currentMsg, 240 - messageMarginX * 2);
		int totalWidth = messageBox.measureText(currentMsg);
		int totalHeight = messageBox.getTotalHeight();
		// messageBoxX is the box's left x, messageBoxY its top y, messageBoxWidth its width and messageBoxHeight its
		// height, on a 240x320 screen. With messageMarginX 10, a 100-pixel line of height 16 gives left
		// 70, top 152, width 100 and height 16.
		if (totalWidth < 240 - messageMarginX * 2) {
			// 模式1: 文本宽度未超过屏幕，居中显示 (单行)
			messageBoxX = (240 - totalWidth) / 2;
			messageBoxY = (320 - messageBox.lineHeight) / 2;
			messageBoxWidth = totalWidth;
			this.messageBoxHeight = messageBox.lineHeight;
		} else if (totalHeight < 320 - 2 * messageBox.lineHeight) {
			// 模式2: 文本高度未超过屏幕，居中显示 (多行)
			messageBoxX = (240 - (240 - messageMarginX * 2)) / 2;
			messageBoxY = (320 - totalHeight) / 2;
			messageBoxWidth = 240 - messageMarginX * 2;
			this.messageBoxHeight = totalHeight;
		} else {
			// 模式3: 文本内容超过屏幕，按 messageMarginX / messageMarginY 边距排列
			messageBoxX = messageMarginX;
			messageBoxY = messageMarginY;
			messageBoxWidth = 240 - messageMarginX * 2;
			this.messageBoxHeight = 320 - messageMarginY * 2;
			// Only text too tall for the screen scrolls, within an area messageBoxHeight pixels high.
			messageBox.setScrollUpMode(2, 0xfff9b1, 0x03141f,
					this.messageBoxHeight);
		}
		keyPrompt.drawX = 120;
		// The back button is centred horizontally, 7 pixels below the box's bottom edge.
		keyPrompt.drawY = messageBoxY + this.messageBoxHeight + 10 - 3;
		setState((byte) 8);
	}

	public void showChoices(String[] options) {
		choiceMenu = new ListMenu();
		choiceMenu.drawMarker = false;
		// At most three rows are visible at once, even for longer lists.
		if (options.length < 4) {
			choiceMenu.setItems(options, options.length, 128, false);
		} else {
			choiceMenu.setItems(options, 3, 128, false);
		}

		setState((byte) 12);
	}

	public String findHotspotScript(int x, int y) {
		// Returns the label of the first hotspot at exactly (x, y), or null if there is none.
		for (int i = 0; i < hotspots.size(); i++) {
			Hotspot hotspot = (Hotspot) hotspots.elementAt(i);
			if (hotspot.x == x && hotspot.y == y) {
				return hotspot.label;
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
			if (heroes[i].roleId == roleID) {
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
			ItemEntry item = new ItemEntry();
			item.itemId = roleId;
			partyMembers.addElement(item);

			Enemy role = findEntity(npcs[roleId].name);

			if (role != null) {
				role.spriteKind = 4; // 设置队友显示类型
				actors.addElement(role);
			} else {
				System.out.println("要加入队伍的角色不存在");
			}
			return;
		}

		// 离开队伍: 遍历队伍列表, 同时移除成员记录和对应的角色精灵引用. Member i follows as
		// actors[i - 1]; the leader at 0 is the player, who has no follower sprite.
		for (int i = 0; i < partyMembers.size(); i++) {
			if (((ItemEntry) partyMembers.elementAt(i)).itemId == roleId) {
				partyMembers.removeElementAt(i);
				if (i > 0)
					actors.removeElementAt(i - 1);
			}
		}

	}

	public void learnSkill(int roleID, int skillID, boolean withMessage) {
		// roleID must belong to a hero in heroes, because a -1 from findRoleIndex fails on the
		// array access.
		int roleIndex = findRoleIndex(roleID);
		for (int i = 0; i < heroes[roleIndex].skillIds.length; i++) {
			if (heroes[roleIndex].skillIds[i] == skillID) {
				System.out.println("这个技能已经学会了！");
				return;
			}
			// Skills are kept packed from the front, so the first -1 marks the end, and duplicates
			// are only detected before it. When every slot is filled and the skill is new, nothing
			// is stored, yet the message is still shown.
			if (heroes[roleIndex].skillIds[i] == -1) {
				heroes[roleIndex].skillIds[i] = skillID;
				heroes[roleIndex].skillCount++;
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
		for (int i = 0; i < heroes[roleIndex].skillIds.length; i++) {
			if (heroes[roleIndex].skillIds[i] == skillID) {
				heroes[roleIndex].skillIds[i] = -1;
				heroes[roleIndex].skillCount--;
				// Shifting the tail left keeps skillIds packed, so its first skillCount entries
				// stay valid for getSkillNames and getSkillCosts. The last slot becomes -1.
				for (int j = i; j < heroes[roleIndex].skillIds.length; j++) {
					if (j == heroes[roleIndex].skillIds.length - 1) {
						heroes[roleIndex].skillIds[j] = -1;
					} else {
						heroes[roleIndex].skillIds[j] = heroes[roleIndex].skillIds[j + 1];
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
		// Only the first skillCount entries are read, which relies on the packed layout kept by
		// learnSkill and forgetSkill.
		String[] names = new String[heroes[roleIndex].skillCount];
		for (int i = 0; i < names.length; i++) {
			names[i] = skills[heroes[roleIndex].skillIds[i]].name;
		}

		return names;
	}

	public String[] getSkillCosts(int roleID) {
		int roleIndex = findRoleIndex(roleID);
		String[] costs = new String[heroes[roleIndex].skillCount];
		for (int i = 0; i < costs.length; i++) {
			// The hero's level and the skill's baseCost are passed. A trailing
			// space is appended.
			costs[i] = new StringBuffer().append(
							calcSkillCost(
									heroes[roleIndex].level,
									skills[heroes[roleIndex].skillIds[i]].baseCost))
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
		// 查找该装备在用户 equipClasses 中是否可用
		int roleIdx = findRoleIndex(roleId);
		// The hero's level is checked against the item's requiredLevel.
		if (heroes[roleIdx].level < equipTemplates[itemID].requiredLevel) {
			showMessage("角色等级不够", 0, true);
			return false;
		}
		boolean hasMatch = false;
		// The item's equipClass must appear in the hero's equipClasses.
		for (int i = 0; i < heroes[roleIdx].equipClasses.length; i++) {
			if (heroes[roleIdx].equipClasses[i] == equipTemplates[itemID].equipClass) {
				hasMatch = true;
			}
		}
		if (hasMatch == false) {
			showMessage("该角色不能装备这件物品", 0, true);
			return false;
		} else if (heroes[roleIdx].equipSlots[equipTemplates[itemID].slot] != -1) {
			// The old item is taken off first so that its bonuses, and any active set bonus, are
			// subtracted before the new item's bonuses are added.
			unequipSlot(roleId,
					equipTemplates[itemID].slot);
		}

		// The inventory is reduced only after both checks pass, so a refusal returns false without
		// touching it.
		inventory.removeEquipment(itemID, 1);
		heroes[roleIdx].equipSlots[equipTemplates[itemID].slot] = itemID;
		// hpBonus raises both maxHealth and health, and mpBonus raises both maxMp and mp.
		// calcItemHeal treats maxHealth and maxMp as the caps of health and mp.
		heroes[roleIdx].maxHealth += equipTemplates[itemID].hpBonus;
		heroes[roleIdx].health += equipTemplates[itemID].hpBonus;
		heroes[roleIdx].maxMp += equipTemplates[itemID].mpBonus;
		heroes[roleIdx].mp += equipTemplates[itemID].mpBonus;
		heroes[roleIdx].attack += equipTemplates[itemID].attackBonus;
		heroes[roleIdx].defense += equipTemplates[itemID].defenseBonus;
		heroes[roleIdx].magic += equipTemplates[itemID].magicBonus;
		heroes[roleIdx].magicDefense += equipTemplates[itemID].magicDefenseBonus;
		heroes[roleIdx].speed += equipTemplates[itemID].speedBonus;
		heroes[roleIdx].critRate += equipTemplates[itemID].critBonus;
		// 检查套装效果
		if (equipTemplates[itemID].setId != 0
				&& hasSetItems(roleId,
					equipTemplates[itemID].setId)) {
			heroes[roleIdx].maxHealth += equipTemplates[equipTemplates[itemID].setId].hpBonus;
			heroes[roleIdx].health += equipTemplates[equipTemplates[itemID].setId].hpBonus;
			heroes[roleIdx].maxMp += equipTemplates[equipTemplates[itemID].setId].mpBonus;
			heroes[roleIdx].mp += equipTemplates[equipTemplates[itemID].setId].mpBonus;
			heroes[roleIdx].attack += equipTemplates[equipTemplates[itemID].setId].attackBonus;
			heroes[roleIdx].defense += equipTemplates[equipTemplates[itemID].setId].defenseBonus;
			heroes[roleIdx].magic += equipTemplates[equipTemplates[itemID].setId].magicBonus;
			heroes[roleIdx].magicDefense += equipTemplates[equipTemplates[itemID].setId].magicDefenseBonus;
			heroes[roleIdx].speed += equipTemplates[equipTemplates[itemID].setId].speedBonus;
			heroes[roleIdx].critRate += equipTemplates[equipTemplates[itemID].setId].critBonus;
			// The set template's id is stored here, and unequipSlot later uses equipSlots[4] as a
			// template index to subtract the set bonus. A set template's id must equal its
			// own index in equipTemplates for equipping and removal to cancel out.
			heroes[roleIdx].equipSlots[4] = equipTemplates[equipTemplates[itemID].setId].id;
			showMessage(new StringBuffer()
					.append("套装：<8cde20>")
					.append(equipTemplates[equipTemplates[itemID].setId].name)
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
		if (heroes[roleIdx].equipSlots[equipID] == -1) {
			System.out.println("这个部位没有物品好卸下");
			return;
		}

		// equipID here is a slot index. The item id is the value held in equipSlots[equipID].
		heroes[roleIdx].maxHealth -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].hpBonus;
		heroes[roleIdx].health -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].hpBonus;
		heroes[roleIdx].maxMp -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].mpBonus;
		heroes[roleIdx].mp -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].mpBonus;
		heroes[roleIdx].attack -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].attackBonus;
		heroes[roleIdx].defense -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].defenseBonus;
		heroes[roleIdx].magic -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].magicBonus;
		heroes[roleIdx].magicDefense -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].magicDefenseBonus;
		heroes[roleIdx].speed -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].speedBonus;
		heroes[roleIdx].critRate -= equipTemplates[heroes[roleIdx].equipSlots[equipID]].critBonus;
		System.out.println(new StringBuffer()
				.append(equipTemplates[heroes[roleIdx].equipSlots[equipID]].setId)
				.append("ffffffffffffffff ").append(heroes[roleIdx].equipSlots[4])
				.toString());
		// The set bonus comes off when the removed item belongs to any set and a set bonus is
		// active. equipSlots[4] then returns to -1, so the bonus cannot be subtracted twice.
		if (equipTemplates[heroes[roleIdx].equipSlots[equipID]].setId != 0
				&& heroes[roleIdx].equipSlots[4] != -1) {
			heroes[roleIdx].maxHealth -= equipTemplates[heroes[roleIdx].equipSlots[4]].hpBonus;
			heroes[roleIdx].health -= equipTemplates[heroes[roleIdx].equipSlots[4]].hpBonus;
			heroes[roleIdx].maxMp -= equipTemplates[heroes[roleIdx].equipSlots[4]].mpBonus;
			heroes[roleIdx].mp -= equipTemplates[heroes[roleIdx].equipSlots[4]].mpBonus;
			heroes[roleIdx].attack -= equipTemplates[heroes[roleIdx].equipSlots[4]].attackBonus;
			heroes[roleIdx].defense -= equipTemplates[heroes[roleIdx].equipSlots[4]].defenseBonus;
			heroes[roleIdx].magic -= equipTemplates[heroes[roleIdx].equipSlots[4]].magicBonus;
			heroes[roleIdx].magicDefense -= equipTemplates[heroes[roleIdx].equipSlots[4]].magicDefenseBonus;
			heroes[roleIdx].speed -= equipTemplates[heroes[roleIdx].equipSlots[4]].speedBonus;
			heroes[roleIdx].critRate -= equipTemplates[heroes[roleIdx].equipSlots[4]].critBonus;
			showMessage(new StringBuffer()
					.append("套装：<8cde20>")
					.append(equipTemplates[heroes[roleIdx].equipSlots[4]].name)
					.append(" ^效果已取消").toString(), 0, true);
			heroes[roleIdx].equipSlots[4] = -1;
		}

		// Every line above reads the slot, so it is cleared only after the item goes back to the
		// inventory.
		obtainEquipment(heroes[roleIdx].equipSlots[equipID], 1);
		heroes[roleIdx].equipSlots[equipID] = -1;
	}

	// ============================================================
	//  方法: hasSetItems(roleID, setId)  -- 检查套装是否凑齐
	//  功能: 检查角色当前是否已装备齐所有套装部件。
	// ============================================================
	boolean hasSetItems(int roleID, int setId) {
		int roleIndex = findRoleIndex(roleID);
		boolean flag = true;
		// Each part id in setPartIds must sit in its own slot, given by its slot. An
		// empty list counts as complete.
		for (int i = 0; i < equipTemplates[setId].setPartIds.length; i++) {
			if (heroes[roleIndex].equipSlots[equipTemplates[equipTemplates[setId].setPartIds[i]].slot] != equipTemplates[setId].setPartIds[i]) {
				flag = false;
			}
		}

		return flag;
	}

	String[] getEquipNames(int roleID) {
		int roleIndex = -1;
		// This is the same lookup as findRoleIndex, but it returns null when the hero is absent.
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].roleId == roleID) {
				roleIndex = i;
			}
		}

		if (roleIndex == -1) {
			System.out.println(new StringBuffer()
					.append("队伍中没有:RoleID ").append(roleID).toString());
			return null;
		}
		// There is one entry per slot name, and empty slots read "未装备".
		String[] names = new String[equipSlotNames.length];
		for (int i = 0; i < names.length; i++) {
			if (heroes[roleIndex].equipSlots[i] == -1) {
				names[i] = "未装备";
				continue;
			}
			names[i] = equipTemplates[heroes[roleIndex].equipSlots[i]].name;
		}

		return names;
	}

	String getEquipInfo(int equipId) {
		// roleID here is an equipment template index. -1 or an out-of-range value yields an empty
		// string.
		if (equipId == -1 || equipId > equipTemplates.length - 1) {
			System.out.println("没有这个装备");
			return "";
		}
		String string = new StringBuffer().append("").append("需要等级:")
				.append(equipTemplates[equipId].requiredLevel).toString();
		// Only nonzero stats are listed.
		if (equipTemplates[equipId].hpBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].hpBonus).append("生命")
					.toString();
		}
		if (equipTemplates[equipId].mpBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].mpBonus).append("魔法")
					.toString();
		}
		if (equipTemplates[equipId].attackBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].attackBonus).append("攻击")
					.toString();
		}
		if (equipTemplates[equipId].defenseBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].defenseBonus).append("防御")
					.toString();
		}
		if (equipTemplates[equipId].magicBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].magicBonus).append("魔攻")
					.toString();
		}
		if (equipTemplates[equipId].magicDefenseBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].magicDefenseBonus).append("魔防")
					.toString();
		}
		if (equipTemplates[equipId].critBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].critBonus).append("暴击")
					.toString();
		}
		if (equipTemplates[equipId].speedBonus != 0) {
			string = new StringBuffer().append(string).append("\n+")
					.append(equipTemplates[equipId].speedBonus).append("速度")
					.toString();
		}

		string = new StringBuffer().append(string).append("\n<0cf9ff>")
				.append(equipTemplates[equipId].description).append("^")
				.toString();
		// Each part name comes from setPartNames, then the set effect text from setBonusText.
		if (equipTemplates[equipId].setId != 0) {
			string = new StringBuffer().append(string).append("\n<ffff00>套装：")
					.append(equipTemplates[equipTemplates[equipId].setId].name)
					.toString();
			for (int i = 0; i < equipTemplates[equipTemplates[equipId].setId].setPartNames.length; i++) {
				string = new StringBuffer().append(string).append("\n<B6B6B6>")
						.append(equipTemplates[equipTemplates[equipId].setId].setPartNames[i])
						.append("^").toString();
			}
			string = new StringBuffer().append(string)
					.append("\n<ffff00>套装效果：^").toString();
			string = new StringBuffer()
					.append(string)
					.append("\n")
					.append(equipTemplates[equipTemplates[equipId].setId].setBonusText)
					.toString();
		}

		return string;
	}

	String getTaskInfo(int taskId) {
		String string = new StringBuffer().append("")
				.append("<ffff00>").append(missions[taskId].description)
				.append("^").toString();
		// requirements holds (id, required count) pairs. Type 1 counts items from the inventory, and type
		// 2 counts kills from taskProgress.
		if (missions[taskId].requirements != null) {
			if (missions[taskId].type == 1) {
				string = new StringBuffer().append(string)
						.append("\n<00aeff>需要物品:^").toString();
				for (int i = 0; i < missions[taskId].requirements.length / 2; i++) {
					string = new StringBuffer().append(string)
							.append("\n")
							.append(items[missions[taskId].requirements[i * 2]].name)
							.append(":")
							.append(inventory.getCategoryCount(missions[taskId].requirements[i * 2]))
							.append("/")
							.append(missions[taskId].requirements[i * 2 + 1])
							.toString();
				}

			} else if (missions[taskId].type == 2) {
				string = new StringBuffer().append(string)
						.append("\n<00aeff>杀死怪物:^").toString();
				for (int i = 0; i < missions[taskId].requirements.length / 2; i++) {
					int newItemCount = 0;
					// The count comes from the taskProgress entry whose itemId is this task, and
					// killCounts[i] matches the i-th pair. With no entry it shows 0.
					for (int j = 0; j < taskProgress.size(); j++) {
						if (((ItemEntry) taskProgress.elementAt(j)).itemId == taskId) {
							newItemCount = ((ItemEntry) taskProgress.elementAt(j)).killCounts[i];
						}
					}
					string = new StringBuffer()
							.append(string)
							.append("\n")
							.append(characters[missions[taskId].requirements[i * 2]].name)
							.append(":")
							.append(newItemCount)
							.append("/")
							.append(missions[taskId].requirements[i * 2 + 1])
							.toString();
				}
			}
		}
		// The header appears only when all four reward kinds are present, but each kind is still
		// listed below on its own.
		if (missions[taskId].rewardMoney != 0 && missions[taskId].rewardExp != 0
				&& missions[taskId].rewardItems != null
				&& missions[taskId].rewardEquips != null) {
			string = new StringBuffer().append(string)
					.append("\n<0cf9ff>任务奖励^").toString();
		}
		if (missions[taskId].rewardMoney != 0) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>金钱:^")
					.append(missions[taskId].rewardMoney)
					.toString();
		}
		if (missions[taskId].rewardExp != 0) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>经验:^")
					.append(missions[taskId].rewardExp)
					.toString();
		}
		if (missions[taskId].rewardItems != null) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>奖励道具:^")
					.toString();
			// rewardItems holds (item id, count) pairs.
			for (int i = 0; i < missions[taskId].rewardItems.length / 2; i++) {
				string = new StringBuffer()
						.append(string)
						.append("\n")
						.append(items[missions[taskId].rewardItems[i * 2]].name)
						.append("*")
						.append(missions[taskId].rewardItems[i * 2 + 1])
						.toString();
			}
		}
		if (missions[taskId].rewardEquips != null) {
			string = new StringBuffer().append(string)
					.append("\n<ffff00>奖励装备:^")
					.toString();
			for (int i = 0; i < missions[taskId].rewardEquips.length; i++) {
				string = new StringBuffer()
						.append(string)
						.append("\n")
						.append(ItemInfo.qualityTags[equipTemplates[missions[taskId].rewardEquips[i]].quality])
						.append(equipTemplates[missions[taskId].rewardEquips[i]].name)
						.append("^")
						.toString();
			}
		}

		return string;
	}

	Vector getEquippableItems(int roleID, int loc) {
		int roleIndex = findRoleIndex(roleID);
		Vector itemArray = inventory.equipmentInSlot(loc);
		for (int i = 0; i < itemArray.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < heroes[roleIndex].equipClasses.length; j++) {
				if (heroes[roleIndex].equipClasses[j] == equipTemplates[((ItemEntry) itemArray.elementAt(i)).itemId].equipClass) {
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
	//  方法: calcItemHeal(roleID, itemID)
	//  功能: 计算对角色使用某件道具后，两项属性的增量。
	//  参数:
	//    roleID - 角色ID
	//    itemID - 道具ID
	//  返回值: int[2] 数组 => [0]=第一项增量, [1]=第二项增量
	//  算法:
	//    [0] = items[itemID].healHp (固定值)
	//          + items[itemID].healHpPercent * maxHealth / 100 (百分比)
	//    [1] = items[itemID].healMp (固定值)
	//          + items[itemID].healMpPercent * maxMp / 100 (百分比)
	//    并限制: health + bonus > maxHealth 则截断; health + bonus < 1 则保底1
	//            mp + bonus > maxMp 则截断; mp + bonus < 1 则保底1
	// ============================================================
	public int[] calcItemHeal(int roleID, int itemID) {
		int roleIndex = findRoleIndex(roleID);
		int[] attrs = new int[2];
		if (items[itemID].healHp != 0) {
			attrs[0] += items[itemID].healHp;
		}
		if (items[itemID].healHpPercent != 0) {
			// The percentage is taken of maxHealth, the cap, and truncates toward zero.
			attrs[0] += items[itemID].healHpPercent * heroes[roleIndex].maxHealth / 100;
		}
		if (items[itemID].healMp != 0) {
			attrs[1] += items[itemID].healMp;
		}
		if (items[itemID].healMpPercent != 0) {
			attrs[1] += items[itemID].healMpPercent * heroes[roleIndex].maxMp / 100;
		}

		// With maxHealth 200, health 150, healHp 30 and healHpPercent 20, the gain is 30 +
		// 20*200/100 = 70. Since 150 + 70 exceeds 200, the gain is cut to 50.
		if (heroes[roleIndex].health + attrs[0] > heroes[roleIndex].maxHealth) {
			attrs[0] = heroes[roleIndex].maxHealth - heroes[roleIndex].health;
		}
		// The floor is checked after the cap, so health never ends below 1, even when the cap
		// itself is below 1.
		if (heroes[roleIndex].health + attrs[0] < 1) {
			attrs[0] = -heroes[roleIndex].health + 1;
		}

		if (heroes[roleIndex].mp + attrs[1] > heroes[roleIndex].maxMp) {
			attrs[1] = heroes[roleIndex].maxMp - heroes[roleIndex].mp;
		}
		if (heroes[roleIndex].mp + attrs[1] < 1) {
			attrs[1] = -heroes[roleIndex].mp + 1;
		}
		return attrs;
	}



    // Draws the screen selected by gameState.
    protected void paint(Graphics graphics) {
        int x;
        Enemy enemy;
        graphics.setFont(smallFont);
        switch (gameState) {
            case 0: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 240, 320);
                // The logo frame advances once every 20 counter ticks: logoTicks 45 shows
                // logoImages[2]. logoTicks must stay below 20 times logoImages.length, or the
                // lookup throws.
                int i = (240 - this.logoImages[this.logoTicks / 20].getWidth()) / 2;
                int j = (320 - this.logoImages[this.logoTicks / 20].getHeight()) / 2;
                graphics.drawImage(this.logoImages[this.logoTicks / 20], i, j, 0);
                GfxUtil.drawString(graphics, new StringBuffer().append("这里是logo").append(this.logoTicks / 20).toString(), 5, 320 - smallFont.getHeight(), 16777215, 6684672);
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
                drawChapterTitle(graphics);
                break;
            }
            case 4: {
                drawLoading(graphics);
                break;
            }
            // States 5 and 16 draw the scene and, in edit mode 2, a menu label. Every branch
            // breaks, so control never falls into state 2.
            case 5:
            case 16: {
                drawScene(graphics);
                if (scriptState == 2) {
                    // The menu label goes in the bottom-left corner when fireEnabled is set, and
                    // in the bottom-right corner otherwise.
                    if (KeyState.fireEnabled) {
                        bitmapFont.setColors(-1058740, -16777216);
                        bitmapFont.cacheShadowText("菜单");
                        bitmapFont.drawShadowText(graphics, "菜单", 5, 320 - BitmapFont.glyphHeight - 2);
                        break;
                    } else {
                        bitmapFont.setColors(-1058740, -16777216);
                        bitmapFont.cacheShadowText("菜单");
                        bitmapFont.drawShadowText(graphics, "菜单", 240 - bitmapFont.getTextWidth("菜单") - 5, 320 - BitmapFont.glyphHeight - 2);
                        break;
                    }
                } else {
                    break;
                }
            }
            case 2: {
                paintTitle(graphics);
                break;
            }
            case 6: {
                if (previousState == 5) {
                    // Before the scene is drawn, each enemy's animation is set from its direction:
                    // horizontal facing if it moved, vertical otherwise.
                    for (int i = 0; i < activeObjects.size(); i++) {
                        enemy = (Enemy)activeObjects.elementAt(i);
                        if (enemy.moved) {
                            enemy.setWalkFrame(enemy.direction);
                        } else {
                            enemy.setStandFrame(enemy.direction);
                        }
                        enemy = null;
                    }
                    drawScene(graphics);
                } else if (previousState == 15) {
                    fightScreen.paint(graphics);
                }
                paintDialog(graphics, 0, 240 + 20, 30 + 5 + 20);
                break;
            }
            case 7: {
                paintSkip(graphics);
                break;
            }
            case 8: {
                if (previousState == 5) {
                    for (int i = 0; i < activeObjects.size(); i++) {
                        enemy = (Enemy)activeObjects.elementAt(i);
                        if (enemy.moved) {
                            enemy.setWalkFrame(enemy.direction);
                        } else {
                            enemy.setStandFrame(enemy.direction);
                        }
                        enemy = null;
                    }
                    drawScene(graphics);
                } else if (previousState == 15) {
                    fightScreen.paint(graphics);
                }
                paintMessageBox(graphics);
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
                if (previousState == 2) {
                    paintTitle(graphics);
                } else if (previousState == 9) {
                    drawScene(graphics);
                    paintMenu(graphics);
                }
                // The frame is placed from the dialog's x and y as they stand before paintAt
                // below is called.
                GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16506512, this.musicDialog.x - 10, this.musicDialog.y - 10, this.musicDialog.totalWidth + 10, this.musicDialog.height + 1 + 9 + 10);
                this.musicDialog.paintAt(graphics, (240 - this.musicDialog.totalWidth) / 2, (320 - this.musicDialog.height) / 2);
                break;
            }
            case 12: {
                drawScene(graphics);
                int i = (240 - this.choiceMenu.totalWidth) / 2;
                // The clip is 2 pixels larger than the 10-pixel margin box so the box border is
                // drawn in full.
                graphics.setClip(i - 5, (320 - this.choiceMenu.height) / 2 - 5, this.choiceMenu.totalWidth + 12, this.choiceMenu.height + 12);
                GfxUtil.fillBox(graphics, i - 5, (320 - this.choiceMenu.height) / 2 - 5, this.choiceMenu.totalWidth + 10, this.choiceMenu.height + 10, 16506512, 1057327, false);
                this.choiceMenu.paintAt(graphics, (240 - this.choiceMenu.totalWidth) / 2, (320 - this.choiceMenu.height) / 2);
                break;
            }
            case 13:
            case 14: {
                drawScene(graphics);
                int i = (240 - this.shopList.totalWidth) / 2;
                // The buy menu and its box sit 50 pixels above center to leave room for the
                // description panel drawn 15 pixels below the menu.
                graphics.setClip(i - 5, (320 - this.shopList.height) / 2 - 5 - 50, this.shopList.totalWidth + 12, this.shopList.height + 12);
                GfxUtil.fillBox(graphics, i - 5, (320 - this.shopList.height) / 2 - 5 - 50, this.shopList.totalWidth + 10, this.shopList.height + 10, 16506512, 1057327, false);
                this.shopList.paintTextAt(graphics, (240 - this.shopList.totalWidth) / 2, (320 - this.shopList.height) / 2 - 50, 15, this.priceLabels);
                x = (240 - this.listWidth) / 2;
                // The clip is 52 pixels tall and 2 pixels wider than the 50-pixel panel so that
                // the outer rectangle's right and bottom edges, drawn one pixel past the fill, are
                // not cut off.
                graphics.setClip((x - 1 - 5), this.shopList.y + this.shopList.height + 15 - 1, this.listWidth + 2 + 10, 52);
                graphics.setColor(5915970);
                graphics.fillRect(x - 5, this.shopList.y + this.shopList.height + 15, this.listWidth + 10, 50);
                graphics.setColor(3611672);
                graphics.drawRect(x - 5, this.shopList.y + this.shopList.height + 15, this.listWidth + 10, 50);
                graphics.setColor(0);
                graphics.drawRect(x + 1 - 5, this.shopList.y + this.shopList.height + 15 + 1, this.listWidth - 2 + 10, 50 - 2);
                // With no item ids the description panel stays empty, because shopList.cursor would
                // index an empty array.
                if (this.itemIds.length == 0) {
                } else if (this.category == 0) {
                    // This is a reference comparison, so the description is re-wrapped only when
                    // the selected entry's description is a different String object, normally
                    // after the cursor moves. Equal text in a separate object is wrapped again.
                    if (this.shopDescPanel.text != equipTemplates[this.itemIds[this.shopList.cursor]].description) {
                        this.shopDescPanel.setStaticMode(0, 16777215, 201759);
                        this.shopDescPanel.wrapText(equipTemplates[this.itemIds[this.shopList.cursor]].description, this.listWidth);
                        // Once the wrapped description is 40 pixels or taller, it switches to
                        // scrolling inside a 40-pixel window that fits within the 50-pixel panel.
                        if (this.shopDescPanel.getTotalHeight() >= 40) {
                            this.shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
                        }
                    }
                    this.shopDescPanel.drawLines(graphics, x + 5, this.shopList.y + this.shopList.height + 15 + 5);
                } else {
                    if (this.shopDescPanel.text != items[this.itemIds[this.shopList.cursor]].description) {
                        this.shopDescPanel.setStaticMode(0, 16777215, 201759);
                        this.shopDescPanel.wrapText(items[this.itemIds[this.shopList.cursor]].description, this.listWidth);
                        if (this.shopDescPanel.getTotalHeight() >= 40) {
                            this.shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
                        }
                    }
                    this.shopDescPanel.drawLines(graphics, x + 5, this.shopList.y + this.shopList.height + 15 + 5);
                }
                // The money box is 100 pixels wide and anchored to the buy menu's bottom-right
                // corner. It shows inventory.money beside the 金钱 label.
                graphics.setClip(this.shopList.x + this.shopList.totalWidth - 100 - 1, this.shopList.y + this.shopList.height - 1, 100 + 2, smallFont.getHeight() + 2);
                GfxUtil.fillBox(graphics, this.shopList.x + this.shopList.totalWidth - 100, this.shopList.y + this.shopList.height, 100, smallFont.getHeight(), 2879159, 1057327, false);
                GfxUtil.drawString(graphics, "金钱", this.shopList.x + this.shopList.totalWidth - 90, this.shopList.y + this.shopList.height + 1, 16776960, 0);
                GfxUtil.drawString(graphics, new StringBuffer().append(inventory.money).append("").toString(), this.shopList.x + this.shopList.totalWidth - 90 + smallFont.stringWidth("金钱") + 10, this.shopList.y + this.shopList.height + 1, 16776960, 0);
                // Phase 1 draws the action menu, and phase 2 draws the quantity and total picker
                // on top of the shop. The clip is widened again because the money box narrowed it.
                if (this.phase == 1) {
                    graphics.setClip(0, 0, 240, 320);
                    GfxUtil.fillBox(graphics, (240 - this.shopActionMenu.totalWidth) / 2 - 5, (320 - this.shopActionMenu.height) / 2 - 5, this.shopActionMenu.totalWidth + 10, this.shopActionMenu.height + 10, 16506512, 1057327, false);
                    this.shopActionMenu.paintAt(graphics, (240 - this.shopActionMenu.totalWidth) / 2, (320 - this.shopActionMenu.height) / 2);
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
                    // prices and itemIds are both indexed by shopList.cursor, so they must line up
                    // entry for entry.
                    GfxUtil.drawString(graphics, new StringBuffer().append(this.quantity * this.prices[this.shopList.cursor]).append("").toString(), 126, 106 + smallFont.getHeight() + 10, 16777215, 0);
                    break;
                } else {
                    break;
                }
            }
            // The inner switch has only a default branch, so state 15 always returns here and
            // never reaches the shared reset at the end of paint; it sets the same full-screen
            // clip and yellow color itself, and any new state branch must do the same.
            case 15: {
                fightScreen.paint(graphics);
                switch (FightScreen.state) {
                    default:
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16776960);
                        return;
                }
            }
            case 17: {
                if (previousState == 2) {
                    paintTitle(graphics);
                } else if (previousState == 9) {
                    drawScene(graphics);
                    paintMenu(graphics);
                }
                GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16506512, slotMenu.x - 10, slotMenu.y - 10, slotMenu.totalWidth + 10 * 2, slotMenu.height + 10 * 2);
                slotMenu.paintAt(graphics, (240 - slotMenu.totalWidth) / 2, (320 - slotMenu.height) / 2);
                break;
            }
            case 18: {
                GfxUtil.drawNineSlice(graphics, GameCore.panelImage, 10, 10, 16509317, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.drawString("游戏帮助", (240 - smallFont.stringWidth("游戏帮助")) / 2, 3, 0);
                // Help text scrolls by scrollSpeed on every paint. The 40-pixel step below is
                // applied after drawing, so it shows on the next frame. paint never resets
                // helpScrollDir, so the step repeats on every paint while helpScrollDir keeps its
                // value.
                helpPanel.scrollOffset -= helpPanel.scrollSpeed;
                helpPanel.drawLines(graphics, 10, smallFont.getHeight() + 5);
                if (helpScrollDir == 1) {
                    // Scrolling by helpScrollDir 1 happens only while scrollOffset is above 40, so
                    // scrollOffset is not lowered to 0 or below here. The helpScrollDir 2 step has no
                    // bound.
                    if (helpPanel.scrollOffset > 40) {
                        helpPanel.scrollOffset -= 40;
                    }
                } else if (helpScrollDir == 2) {
                    helpPanel.scrollOffset += 40;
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
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 240 - bitmapFont.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                }
            }
            case 19: {
                GfxUtil.drawNineSlice(graphics, GameCore.panelImage, 10, 10, 16509317, 0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.drawString("关于我们", (240 - smallFont.stringWidth("关于我们")) / 2, 3, 0);
                graphics.setClip(0, 0, 240, 320);
                // Same per-paint scrolling rules as the help panel in state 18.
                aboutPanel.scrollOffset -= aboutPanel.scrollSpeed;
                aboutPanel.drawLines(graphics, 10, smallFont.getHeight() + 5);
                if (helpScrollDir == 1) {
                    if (aboutPanel.scrollOffset > 40) {
                        aboutPanel.scrollOffset -= 40;
                    }
                } else if (helpScrollDir == 2) {
                    aboutPanel.scrollOffset += 40;
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(10444039);
                graphics.fillTriangle(240 - 8, 17, 227, 17 + 8, 240 - 3, 17 + 8);
                graphics.fillTriangle(227, 290, 237, 290, 232, 296);
                if (KeyState.preferRightKey) {
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 240 - bitmapFont.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                }
            }
            case 20: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawString(graphics, "暂停中", (240 - smallFont.stringWidth("暂停中")) / 2, 160, 16777215, 0);
                if (KeyState.preferRightKey) {
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                } else {
                    bitmapFont.setColors(-6333177, -16777216);
                    bitmapFont.cacheText("返回");
                    bitmapFont.drawText(graphics, "返回", 240 - bitmapFont.getTextWidth("返回") - 5, 320 - BitmapFont.glyphHeight - 2);
                    break;
                }
            }
            case 21: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawImage(graphics, this.exitImage1, 0, 0, 0);
                break;
            }
            case 22: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GfxUtil.drawImage(graphics, this.exitImage2, 0, 0, 0);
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



    void handleInput() {
        // 根据当前游戏状态分发输入处理
        switch (gameState) {
            case 1:
                if (KeyState.consumeKey(16, true)
                        || KeyState.isKey10Pressed()
                        || KeyState.consumeKey(4, true)) {
                    musicEnabled = false;
                    initGame();
                } else if (KeyState.isKey9Pressed()) {
                    musicEnabled = true;
                    initGame();
                }
                break;
            case 2:// 主菜单
                // Up or left moves to the previous entry and wraps from the first entry to the
                // last.
                if (KeyState.latchUp() || KeyState.latchLeft()) {
                    mainMenuIndex--;
                    if (mainMenuIndex < 0) {
                        mainMenuIndex = mainMenuItems.length - 1;
                    }
                } else if (KeyState.latchDown() || KeyState.latchRight()) {
                    // Down or right moves to the next entry and wraps from the last entry to the
                    // first.
                    mainMenuIndex++;
                    if (mainMenuIndex > mainMenuItems.length - 1) {
                        mainMenuIndex = 0;
                    }
                } else if (KeyState.isConfirmPressed()) {
                    switch (mainMenuIndex) {
                        case 0:
                            releaseImages();
                            startStage(false, 0);
                            return;
                        case 1:
                            loadSlotLabels();
                            // Clears the save flag so state 17 opens for loading.
                            saveMode = false;
                            setState((byte) 17);// 读档界面
                            return;
                        case 2:
                            openSiteOnExit = true;
                            quitRequested = true;
                            return;
                        case 3:// 开关音乐
                            // The music dialog is built once and reused. It is centred on a
                            // 240x320 screen.
                            if (musicDialog == null) {
                                musicDialog = new ListMenu();
                                String[] musicOptions = {"打开音乐", "关闭音乐"};
                                musicDialog.setItems(musicOptions, musicOptions.length, 128, false);
                                musicDialog.setPosition((240 - musicDialog.totalWidth) / 2, (320 - musicDialog.height) / 2);
                                musicDialog.drawScrollbar = false;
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
                // Map input is taken only while scriptState is 2. Otherwise every key is ignored
                // here.
                if (scriptState != 2) {
                    return;
                }
                // Each direction sets the facing and one flag of its own: up upHeld, down
                // downHeld, left leftHeld, right rightHeld.
                if (KeyState.latchUp()) {// 2 上
                    player.setDirection(0);
                    upHeld = true;
                } else if (KeyState.latchDown()) {// 8 下
                    player.setDirection(1);
                    downHeld = true;
                } else if (KeyState.latchLeft()) {// 4 左
                    player.setDirection(2);
                    leftHeld = true;
                } else if (KeyState.latchRight()) {// 6 右
                    player.setDirection(3);
                    rightHeld = true;
                } else if (KeyState.isFirePressed()) {// 与光标处角色对话
                    if (talkTarget != null) {
                        // The NPC and the player turn to face each other before the NPC's tag
                        // script runs.
                        talkTarget.setDirection(talkTarget.directionTo(player.baseX, player.baseY));
                        player.setDirection(player.directionTo(talkTarget.baseX, talkTarget.baseY));
                        loadScript(talkTarget.tag);
                    }
                } else if (KeyState.isKey9Pressed()) {// 左软键
                    System.out.println("按下了左软件");
                    loadMenuAssets();
                }
                break;

            case 6:// 游戏对白框文字
                if (KeyState.isConfirmPressed()) {
                    if (bottomPanel.displayMode == 1) {
                        bottomPanel.displayMode = 0;
                        // While displayMode is 1, the first press ends that mode and sets
                        // revealLine to the end of the current two-line page. Later presses
                        // advance the page by two lines. With 5 lines the pages start at 0, 2 and
                        // 4, and the press on the page at 4 closes the box because 4 < 3 is false.
                        bottomPanel.revealLine = pageOffset + 2;
                    } else if (pageOffset < bottomPanel.lines.length - 2) {
                        pageOffset += 2;
                        bottomPanel.displayMode = 1;
                        bottomPanel.revealIndex = 0;
                        bottomPanel.revealTicks = 0;
                    } else {
                        if (scriptState != 2) {
                            setScriptState(0);
                        }
                        setState(previousState);
                        if (portraitName != null) {
                            // Cached action resources are removed before System.gc so their memory
                            // can be reclaimed.
                            GfxUtil.imageCache.remove("/action/" + portraitName + ".p");
                        }
                        GfxUtil.imageCache.remove("/action/" + portraitName + ".an");
                        portraitSprite.release();
                        cursorVisible = false;
                        System.gc();
                    }
                }
                break;

            case 7:// 游戏消息置顶框
                if (KeyState.isCancelPressed()) {
                    setState(previousState);
                }
                break;

            case 8:// 游戏消息（有确定键）
                if (KeyState.isConfirmPressed()) {
                    // The head of messageQueue is the message on screen. It is removed first, and
                    // the next head, if any, is shown.
                    messageQueue.removeElementAt(0);
                    if (messageQueue.size() > 0) {
                        showMessage((String) messageQueue.elementAt(0), 0, false);
                    } else {
                        setState(previousState);
                    }
                }
                break;

            case 9:
                handleMenuInput();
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
                } else if (KeyState.isConfirmPressed() || KeyState.isCancelPressed()) {
                    setState(previousState);
                } else if (KeyState.isSecondaryPressed()) {
                }
                break;

            case 11:// 音乐开关
                musicDialog.handleInput();
                if (KeyState.isConfirmPressed()) {
                    // Cursor 0 is the "打开音乐" row. Both rows call setMusicMode(1), and musicEnabled
                    // records the choice.
                    if (musicDialog.cursor == 0) {
                        musicEnabled = true;
                        setMusicMode(1);
                    } else {
                        musicEnabled = false;
                        setMusicMode(1);
                    }
                    setState(previousState);
                } else if (KeyState.isCancelPressed()) {
                    setState(previousState);
                }
                break;

            case 12:// 游戏主对话选项
                choiceMenu.handleInput();
                if (KeyState.isConfirmPressed()) {
                    // The chosen row is stored in the script variable CHOICE before the script
                    // named choiceScript is run again.
                    setVariable("CHOICE", choiceMenu.cursor);
                    loadScript(choiceScript);
                    setState((byte) 5);
                    return;
                }
                break;

            case 13:// 购买物品或装备
            case 14:
                if (phase == 0) {
                    shopList.handleInput();
                    // totalItems > 0 keeps an empty shop list from opening the next phase.
                    if (KeyState.isConfirmPressed() && shopList.totalItems > 0) {
                        // Category 0 goes through the buy/view/back submenu. Other categories go
                        // straight to choosing a quantity.
                        if (category == 0) {
                            shopActionMenu.cursor = 0;
                            phase = 1;
                        } else {
                            quantity = 0;
                            blinkTimer = 0;
                            phase = 2;
                        }
                    } else if (KeyState.isCancelPressed()) {// 返回
                        setState((byte) 12);
                    }
                } else if (phase == 1) {
                    shopActionMenu.handleInput();
                    if (KeyState.isConfirmPressed()) {
                        switch (shopActionMenu.cursor) {
                            case 0:
                                quantity = 0;
                                blinkTimer = 0;
                                phase = 2;
                                return;
                            case 1:
                                //查看
                                int index = itemIds[shopList.cursor];
                                // quality indexes the quality colours and slot the
                                // slot names of the template.
                                showDetail(equipTemplates[index].name, ItemInfo.qualityColors[equipTemplates[index].quality], ItemInfo.slotNames[equipTemplates[index].slot], getEquipInfo(index));
                                return;
                            case 2:
                                phase = 0;
                                return;
                            default:
                                return;
                        }
                    } else if (KeyState.isCancelPressed()) {// 返回
                        phase = 0;
                    }
                } else if (phase == 2) { // 选择数量
                    // State 13 buys and state 14 sells. Both share the list and submenu phases
                    // above.
                    if (gameState == 13) {// 购买
                        if (KeyState.latchLeft()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (KeyState.latchRight()) {
                            quantity++;
                            // The purchase total may not exceed the money in
                            // inventory.money. At price 30 with 100 money, the quantity
                            // stops at 3 (90), because 4 (120) is rolled back.
                            if (quantity * prices[shopList.cursor] > inventory.money) {
                                quantity--;
                            }
                        } else if (KeyState.isConfirmPressed()) {
                            if (category == 0) {
                                obtainEquipment(itemIds[shopList.cursor], quantity);
                            } else {
                                obtainItem(this.itemIds[shopList.cursor], quantity);
                            }
                            // Money is deducted after the goods are granted. A quantity of 0
                            // grants and deducts nothing.
                            inventory.money -= quantity * prices[shopList.cursor];// 扣钱
                            phase = 0;
                        } else if (KeyState.isCancelPressed()) {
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
                                if (quantity > inventory.getEquipmentCount(itemIds[shopList.cursor])) {
                                    quantity--;
                                }
                            } else if (quantity > inventory.getCategoryCount(itemIds[shopList.cursor])) {
                                quantity--;
                            }
                        } else if (KeyState.isConfirmPressed()) {
                            if (category == 0) {
                                inventory.removeEquipment(itemIds[shopList.cursor], quantity);
                                inventory.money += prices[shopList.cursor] * quantity;
                            } else {
                                inventory.removeFromCategory(itemIds[shopList.cursor], quantity);
                                inventory.money += prices[shopList.cursor] * quantity;
                            }
                            phase = 0;
                            // After a sale the list is rebuilt from the inventory, so sold-out
                            // entries disappear. An empty list returns to state 12.
                            int[] ids;
                            if (category == 0) {
                                ids = new int[inventory.equipment.size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = ((ItemEntry) inventory.equipment.elementAt(i)).itemId;
                                }
                            } else {
                                ids = new int[inventory.bagItems.size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = ((ItemEntry) inventory.bagItems.elementAt(i)).itemId;
                                }
                            }
                            showSellList(category, ids);
                            if (ids.length == 0) {// 物品已卖完
                                setState((byte) 12);
                            }
                        } else if (KeyState.isCancelPressed()) {
                            phase = 0;
                        }
                    }
                }
                break;

            case 15:
                fightScreen.handleInput();
                break;

            case 17:// 存档/读档界面
                slotMenu.handleInput();
                if (KeyState.isConfirmPressed()) {
                    // saveMode acts as the save/load switch for this screen. The main menu's load
                    // entry clears it, so false means load and true means save.
                    if (saveMode) {
                        saveGame(slotMenu.cursor);
                        saveSlotLabels();
                        setState(previousState);
                        showMessage("保存成功", 0, true);

                    } else if (hasSaveSlot(slotMenu.cursor)) {// 读档 进游戏
                        releaseImages();
                        startStage(true, slotMenu.cursor);
                    } else {
                        System.out.println("没有存档");
                    }
                } else if (KeyState.isCancelPressed()) {
                    setState(previousState);
                }
                break;

            case 18:// 帮助
                if (KeyState.latchUp()) {
                    helpScrollDir = 1;
                } else if (KeyState.latchDown()) {
                    helpScrollDir = 2;
                }
                if (KeyState.isCancelPressed()) {
                    setState(previousState);
                }
                break;

            case 19:// 关于
                if (KeyState.latchUp()) {
                    helpScrollDir = 1;
                } else if (KeyState.latchDown()) {
                    helpScrollDir = 2;
                }
                if (KeyState.isCancelPressed()) {
                    setState(previousState);
                }
                break;

            case 20:
                if (KeyState.isCancelPressed()) {
                    if (musicEnabled) {
                        setMusicMode(currentBGMType);
                    }
                    setState(previousState);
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
                    openSiteOnExit = true;
                    quitRequested = true;
                } else if (KeyState.isKey10Pressed()) {
                    quitRequested = true;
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
     * Runs once per tick. GfxUtil.tick runs first, then the handler for gameState, then the
     * shake and particlePool updates that apply in every state.
     */
    void updateLogic() {
        GfxUtil.tick();
        switch (gameState) {
            case 0://启动LOGO
                logoTicks++;
                // Each logo image lasts 20 ticks. Three images take 60 ticks, which is 3000 ms at
                // 50 ms. The images are dropped before moving to state 1.
                if (logoTicks >= logoImages.length * 20) {
                    logoImages = null;
                    logoTicks = 0;
                    GfxUtil.printMemory();
                    setState((byte) 1);
                }
                break;
            case 3:
                titleFrame++;
                // The title ends only when titleFrame equals titleDuration exactly.
                if (titleFrame == titleDuration) {
                    setState(previousState);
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
                    tileMap.setViewPosition(cameraX, cameraY);
                }

                // 处理光标
                if (scriptState == 2) {
                    // The cursor goes to an NPC (spriteKind 1 with a tag) whose box, grown by 20
                    // on every side, meets the player's box. When several match, the last one in
                    // activeObjects wins. The cursor is then centred 6 pixels left of the NPC's
                    // middle, 2 pixels above its top.
                    talkTarget = null;
                    for (int i = 0; i < activeObjects.size(); i++) {
                        Enemy entity = (Enemy) activeObjects.elementAt(i);
                        if (!entity.equals(player)) {
                            if (entity.spriteKind == 1 && entity.tag != null) {
                                if (GfxUtil.rectsIntersect(player.baseX, player.baseY, player.boxWidth, player.boxHeight,
                                        entity.baseX - 20, entity.baseY - 20, entity.boxWidth + 40, entity.boxHeight + 40)) {
                                    talkTarget = entity;
                                    cursorVisible = true;
                                    this.cursor.actionIndex = 3;
                                    this.cursor.baseX = this.talkTarget.baseX + this.talkTarget.boxWidth / 2 - 6;
                                    this.cursor.baseY = this.talkTarget.drawY - 2;
                                }
                            }
                        }
                    }
                    if (talkTarget == null) {
                        cursorVisible = false;
                    }
                }

                int i;
                // 处理动作
                for (i = 0; i < activeObjects.size(); i++) {
                    ((Enemy) activeObjects.elementAt(i)).moved = false;
                }
                if (scriptState == 2) {
                    applyHeldMove();
                }

                for (i = 0; i < activeObjects.size(); i++) {
                    Enemy entity = (Enemy) activeObjects.elementAt(i);
                    // A set walking flag drives a scripted walk of walkLength steps in direction
                    // walkDirection. Without patrol, the step counter advances every tick. With patrol, it
                    // advances only after a successful move. When patrol is set at the end, the
                    // direction reverses and the walk restarts.
                    if (entity.walking) {
                        if (entity.walkStep < entity.walkLength) {
                            if (entity.name == player.name) {
                                movePlayer(entity.walkDirection);
                                entity.walkStep++;
                            } else {
                                // The NPC under the cursor is frozen in place when scriptState is not
                                // 2.
                                if (this.talkTarget == entity && scriptState != 2) {
                                } else {
                                    entity.setDirection(entity.walkDirection);
                                    if (!entity.patrol) {
                                        entity.walkStep++;
                                    }
                                    if (canPlace(entity)) {
                                        entity.doMovement(entity.direction);
                                        if (entity.patrol) {
                                            entity.walkStep++;
                                        }
                                    }
                                }
                            }
                        } else if (!entity.patrol) {
                            if (entity.name == player.name) {
                            }
                            entity.walking = false;
                            entity.walkStep = 0;
                            if (entity.name.equals(longestWalkActor)) {
                                longestWalkActor = null;
                                longestWalkLength = 0;
                                setScriptState(0);
                            }
                        } else {
                            entity.walkDirection = entity.oppositeDirection(entity.walkDirection);
                            entity.walkStep = 0;
                        }
                    }
                    // After the animation ends, actionRepeats counts down. At 0 the entity returns to
                    // afterAction for currentFrame and direction. An afterAction of -1 removes it, and
                    // continue skips the rest of its update.
                    if (entity.playingAction && entity.isLastFrame()) {
                        entity.actionRepeats--;
                        if (entity.actionRepeats <= 0) {
                            entity.playingAction = false;
                            entity.actionIndex = (byte) entity.afterAction;
                            entity.direction = (byte) entity.afterAction;
                            entity.walkStep = 0;
                            if (entity.name.equals(longestWalkActor)) {
                                setScriptState(0);
                            }
                            if (entity.afterAction == -1) {
                                removeEntity(entity.name);
                                continue;
                            }
                        }
                    }
                    // 怪兽 自身动作
                    if (entity.spriteKind == 2) {
                        if (entity.isOffTarget()) {
                            entity.setDirection(entity.directionTo(entity.centerX, entity.centerY));
                            if (entity.state == 3) {
                                entity.state = 1;
                            }
                        }

                        // The player can be noticed only from states 0 or 1, and only while
                        // encountersOff is false. Both collision checks must succeed.
                        if (!encountersOff && entity.state < 2) {
                            if (entity.collidesWith(player) && entity.homeAreaIntersects(player)) {
                                entity.stateTicks = 0;
                                entity.emoteSprite.setAction(0);
                                entity.state = 2;
                                entity.setDirection(entity.directionTo(player.baseX, player.baseY));
                            }
                        }

                        switch (entity.state) {
                            case 0: {
                                entity.stateTicks++;
                                entity.emoteSprite.nextFrame();
                                // Converts milliseconds to ticks. At a 50 ms interval, 2000 / 50
                                // means 40 ticks of pause.
                                if (entity.stateTicks > 2000 / frameInterval) {
                                    entity.stateTicks = 0;
                                    entity.state = 1;
                                }
                            }
                            break;
                            case 1: {
                                entity.stateTicks++;
                                if (GfxUtil.randomInRange(0, 20) == 0) {
                                    int facing = GfxUtil.randomInRange(0, 4);
                                    entity.wanderDirection = facing;
                                    entity.setDirection(facing);
                                } else if (canPlace(entity)) {
                                    entity.doMovement(entity.direction);
                                } else {
                                    // wanderDirection holds the last random facing, so a blocked monster turns
                                    // to the opposite of it.
                                    entity.setDirection(entity.oppositeDirection(entity.wanderDirection));
                                }
                                // The wander time is (10 + r) seconds in ticks. At 50 ms with r =
                                // 5, the limit is 15 * 1000 / 50 = 300 ticks.
                                if (entity.stateTicks > (10 + GfxUtil.randomInRange(0, 10)) * 1000 / frameInterval) {
                                    entity.setDirection(1);
                                    entity.stateTicks = 0;
                                    entity.state = 0;
                                    entity.emoteSprite.setAction(1);
                                }
                            }
                            break;
                            case 2:
                            	entity.stateTicks++;
                                entity.emoteSprite.nextFrame();
                                // At 50 ms, 300 / 50 gives 6 ticks before the chase starts.
                                if (entity.stateTicks > 300 / frameInterval) {
                                    entity.stateTicks = 0;
                                    entity.state = 3;
                                }
                            	break;
                            case 3: {
                                entity.setDirection(entity.directionTo(player.baseX, player.baseY));
                                if (canPlace(entity)) {
                                    entity.doMovement(entity.direction);
                                }
                                // The chase stops once the player is outside the home-area check,
                                // or once encountersOff is set.
                                if (!entity.homeAreaIntersects(player) || encountersOff) {
                                    entity.stateTicks = 0;
                                    entity.state = 1;
                                }
                                break;
                            }
                            case 4: {
                                entity.appearSprite.nextFrame();
                                short frameTotal = entity.appearSprite.actionSet.actions[entity.appearSprite.actionIndex].size;
                                if (entity.appearSprite.frameIndex == frameTotal - 1) {
                                    entity.state = 1;
                                }
                            }
                            // State 4 has no break and falls into default, which only breaks.
                            default:
                                break;
                        }
                    }
                    if (entity.moved) {
                        entity.setWalkFrame(entity.direction);
                    } else {
                        entity.setStandFrame(entity.direction);
                    }
                }

                // 处理等待重新出现的对象
                for (i = 0; i < removedObjects.size(); i++) {
                    Enemy entry = (Enemy) removedObjects.elementAt(i);
                    entry.respawnTicks++;
                    if (entry.respawnTicks >= entry.respawnDelay) {
                        activeObjects.addElement(entry);
                        removedObjects.removeElementAt(i);
                        entry.respawnTicks = 0;
                        entry.baseX = entry.centerX;
                        entry.baseY = entry.centerY;
                        entry.stateTicks = 0;
                        entry.state = 4;
                        i--;
                    }
                }

                if (gameState == 16) {// 移动镜头目标
                    if (tileMap != null) {
                        updateCamera();
                        tileMap.setViewPosition(cameraX, cameraY);
                    }
                    // Once both offsets are zero, the text speed is reset and the map state 5
                    // resumes.
                    if (offsetX == 0 && offsetY == 0) {
                        setScriptState(0);
                        setState((byte) 5);
                        break;
                    } else if (offsetX > 0) {
                        // Each tick moves cameraPoint by moveStep and reduces the remaining
                        // offset. When less than moveStep remains, a full step is still taken and
                        // the offset is zeroed. For example, offset 10 with step 4 moves 4, 4 and
                        // then 4.
                        if (offsetX >= moveStep) {
                            offsetX -= moveStep;
                            cameraPoint.baseX -= moveStep;
                        } else {
                            cameraPoint.baseX -= moveStep;
                            offsetX = 0;
                        }
                    }
                    if (offsetX < 0) {
                        if (offsetX <= -moveStep) {
                            offsetX += moveStep;
                            cameraPoint.baseX += moveStep;
                        } else {
                            cameraPoint.baseX += moveStep;
                            offsetX = 0;
                        }
                    }
                    if (offsetY > 0) {
                        if (offsetY >= moveStep) {
                            offsetY -= moveStep;
                            cameraPoint.baseY -= moveStep;
                        } else {
                            cameraPoint.baseY -= moveStep;
                            offsetY = 0;
                        }
                    }
                    if (offsetY < 0) {
                        if (offsetY <= -moveStep) {
                            offsetY += moveStep;
                            cameraPoint.baseY += moveStep;
                        } else {
                            cameraPoint.baseY += moveStep;
                            offsetY = 0;
                        }
                    }
                }
                break;
            case 8:
                elapsedMs += frameInterval;
                // messageDelay is an auto-dismiss delay in milliseconds, and 0 means the message
                // waits for the key. At 1500 ms and a 50 ms interval, it closes after 30 ticks.
                if (this.messageDelay > 0 && elapsedMs >= this.messageDelay) {
                    this.messageQueue.removeElementAt(0);
                    if (this.messageQueue.size() > 0) {
                        showMessage((String) this.messageQueue.elementAt(0), 0, false);
                    } else {
                        setState(this.previousState);
                    }
                }
                break;
            case 15:
                runScript();
                fightScreen.update();
                break;
            case 24:
                // Waits until the canvas reports 360x640 before returning.
                if (getWidth() == 360 && getHeight() == 640) {
                    setState(this.previousState);
                }
        }
        // shaking lasts while the map's shakeFrames counts down and clears on the tick after it
        // reaches 0.
        if (this.shaking) {
            if (this.tileMap.shakeFrames > 0) {
                tileMap.shakeFrames--;
            } else {
                this.shaking = false;
            }
        }
        if (this.particlesOn) {
            particlePool.update();
        }
    }



    // 读取 /getchance.tbd
    void loadChanceTable() {
        // Per file there is an int count. Each entry then holds a short id, a short kind, a
        // comma-separated UTF list of entries, a comma-separated UTF list of chances and a short
        // limit. The two lists may differ in length.
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/getchance.tbd"));
            dropTables = new SpriteData[stream.readInt()];
            for (int i = 0; i < dropTables.length; i++) {
                dropTables[i] = new SpriteData();
                dropTables[i].enemyType = stream.readShort();
                dropTables[i].tier = stream.readShort();
                String[] parts = GfxUtil.split(stream.readUTF(), ',');
                dropTables[i].itemDrops = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    dropTables[i].itemDrops[j] = parseNumber(parts[j]);
                }
                String[] chanceParts = GfxUtil.split(stream.readUTF(), ',');
                dropTables[i].equipDrops = new int[chanceParts.length];
                for (int j = 0; j < chanceParts.length; j++) {
                    dropTables[i].equipDrops[j] = parseNumber(chanceParts[j]);
                }
                dropTables[i].gold = stream.readShort();
            }
        } catch (Exception e) {
            // A read error partway through leaves dropTables allocated with the remaining rows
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
        if (gameState != 20) {
            // This is skipped when already in state 20, so a repeated hide does not overwrite
            // stateBeforePause with the stop state. The player is released and nulled only once
            // musicEnabled is set; anything resuming from here needs a new MidiPlayer.
            stateBeforePause = previousState; // 记录当前状态
            this.setState((byte) 20); // 进入停止状态
            if (this.musicEnabled) {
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
        helpScrollDir = 0;
        keyPending = true;
        lastKey = key;
    }

    void flushScreen() {
        repaint();
        // serviceRepaints blocks until the pending paint finishes, so the screen is current when
        // this returns.
        serviceRepaints();
    }

    void movePlayer(int direction) {
        int pushDirection = -1;
        player.direction = (byte) direction;

        // 是否可以直接放置 (沿当前方向前移)
        if (canPlace(this.player) == false) {
            // 不能直接前进时尝试侧向绕行
            pushDirection = this.findPushDirection();
            // A side slide chosen by tile probes must still pass the sprite overlap test;
            // otherwise the step is dropped.
            if (pushDirection != -1) {
                if (canShift(this.player, pushDirection) == false) {
                    pushDirection = -1;
                }
            }
        } else {
            pushDirection = this.player.direction;
            this.player.setDirection(direction);
        }

        if (pushDirection != -1) {
            // The facing turns to the actual move direction, which differs from the requested one
            // after a side slide.
            this.player.setDirection(pushDirection); // 先改变方向
            player.doMovement(pushDirection); // 向某方向移动

            this.shiftTrail();

            // The trigger lookup uses the tile under the sprite's centre. For example, posX 40,
            // width 16 and tileWidth 16 give column (40 + 8) / 16 = 3.
            int x = this.player.baseX + this.player.actionSet.frameWidth / 2;
            int y = this.player.baseY + this.player.actionSet.frameHeight / 2;
            x = x / this.tileMap.tileWidth;
            y = y / this.tileMap.tileHeight;

            String script = this.findHotspotScript(x, y);

            // The comparison is by reference. The script runs only when findHotspotScript returns a
            // different object than after the previous step, the text is non-null and scriptState is
            // 2. Stepping onto a cell with no text stores null, so coming back to the same text
            // fires it again.
            if (lastHotspotScript != script && scriptState == 2 && script != null) this.loadScript(script); //执行地图脚本触发文本
            lastHotspotScript = script;
        } else
            this.player.moved = true; // 没有移动但需要显示状态
    }

    // 检查精灵向指定方向移动一步后是否与其他精灵重叠
    boolean canShift(Enemy sprite, int direction) {

        int nextX = sprite.baseX;
        int nextY = sprite.baseY;

        switch (direction) {
            case 0: nextY -= sprite.speed; break;
            case 1: nextY += sprite.speed; break;
            case 2: nextX -= sprite.speed; break;
            case 3: nextX += sprite.speed; break;
            default: break;
        }

        for (int i = 0; i < activeObjects.size(); i++) {
            Enemy activeSprite = (Enemy) activeObjects.elementAt(i);
            // Only sprite overlap is tested here, not tiles or map bounds; movePlayer
            // relies on findPushDirection for the tile probes. Sprites of kind 3, 4 or 5 on either
            // side never block.
            if (activeSprite.equals(sprite) == false
                    && activeSprite.spriteKind != 3 && activeSprite.spriteKind != 5
                    && sprite.spriteKind != 3 && sprite.spriteKind != 5
                    && activeSprite.spriteKind != 4 && sprite.spriteKind != 4
                    && activeSprite.collidesWith(nextX, nextY, sprite.actionSet.frameWidth, sprite.actionSet.frameHeight)) {
                // 不能重叠
                return false;
            }
        }

        return true;
    }

    // 检查某个精灵前进一步时候是否发生碰撞
    boolean canPlace(Enemy sprite) {
        int nextX = sprite.baseX;
        int nextY = sprite.baseY;

        switch (sprite.direction) {
            case 0: nextY -= sprite.speed; break;
            case 1: nextY += sprite.speed; break;
            case 2: nextX -= sprite.speed; break;
            case 3: nextX += sprite.speed; break;
            default: break;
        }

        int spriteW = sprite.actionSet.frameWidth;
        int spriteH = sprite.actionSet.frameHeight;

        // The whole sprite must stay inside the map after the step. The top test subtracts
        // spriteH, so the new y has to exceed the sprite height. Edges equal to 0 or to the map size
        // count as outside.
        if (nextX > 0
                && nextY - spriteH > 0
                && nextX + spriteW < tileMap.mapPixelWidth
                && nextY + spriteH < tileMap.mapPixelHeight) {

            // The cell range is inclusive and uses the far edge itself, so a sprite ending exactly
            // on a tile border also tests the next tile. For example, x 32, width 16 and tileWidth
            // 16 cover columns 2 to 3.
            int startCellX = nextX / this.tileMap.tileWidth;
            int startCellY = nextY / this.tileMap.tileHeight;
            int endCellX = (nextX + sprite.actionSet.frameWidth) / this.tileMap.tileWidth;
            int endCellY = (nextY + sprite.actionSet.frameHeight) / this.tileMap.tileHeight;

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
            for (int i = 0; i < activeObjects.size(); i++) {
                Enemy activeSprite = (Enemy) activeObjects.elementAt(i);
                if (activeSprite.equals(sprite) == false
                        && activeSprite.spriteKind != 3 && activeSprite.spriteKind != 5
                        && sprite.spriteKind != 3 && sprite.spriteKind != 5
                        && activeSprite.spriteKind != 4 && sprite.spriteKind != 4
                        && activeSprite.collidesWith(nextX, nextY, sprite.actionSet.frameWidth, sprite.actionSet.frameHeight)) {

                    // Touching a kind-2 sprite while encountersOff is false and in scriptState 2 consumes it, but
                    // the step is still refused.
                    if (((sprite.spriteKind == 2 && activeSprite.equals(player))
                            || (activeSprite.spriteKind == 2 && sprite.equals(player)))
                            && encountersOff == false && scriptState == 2) {
                        // The kind-2 sprite, never the player, is moved from activeObjects to
                        // removedObjects before its tag script runs. Removing from activeObjects inside
                        // this loop only works because the method returns right after.
                        if (activeSprite.equals(player)) {
                            removedObjects.addElement(sprite);
                            activeObjects.removeElement(sprite);
                            // 执行该精灵的脚本
                            this.loadScript(sprite.tag);
                        } else {
                            removedObjects.addElement(activeSprite);
                            activeObjects.removeElement(activeSprite);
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
        int firstSideMask = 0;
        int secondSideMask = 0;

        // Each probe that lands on a walkable point sets one bit. TOP is the nearest probe on a
        // side; if it is blocked, that side scores at most 7 and can never win.
        final int TOP = 0x08;
        final int TOP_RIGHT = 0x04;
        final int RIGHT = 0x02;
        final int BOTTOM_RIGHT = 0x01;

        int stepX = this.player.speed;
        int stepY = this.player.speed;

        if (this.player.direction == 0) {
            // Y轴向上: 左右试探
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY)) firstSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY - stepY)) firstSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX * 2, player.baseY)) firstSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX * 2, player.baseY - stepY)) firstSideMask |= BOTTOM_RIGHT;
            // 右方格子判断
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY)) secondSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY - stepY)) secondSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX * 2, player.baseY)) secondSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX * 2, player.baseY - stepY)) secondSideMask |= BOTTOM_RIGHT;

            // A side wins only if its mask is above TOP + RIGHT (10) and strictly above the other
            // side's mask. So it needs the TOP bit plus TOP_RIGHT (12 and up), or TOP plus both
            // RIGHT and BOTTOM_RIGHT (11). A mask of 10 fails. Equal masks on both sides fall
            // through to -1.
            if (firstSideMask > TOP + RIGHT && firstSideMask > secondSideMask) return 2;  // 左移
            if (secondSideMask > TOP + RIGHT && secondSideMask > firstSideMask) return 3;  // 右移
        }

        if (this.player.direction == 1) {
            // Y轴向下: 左右试探
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY)) firstSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY + player.frameHeight + stepY)) firstSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX * 2, player.baseY)) firstSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX * 2, player.baseY + player.frameHeight + stepY)) firstSideMask |= BOTTOM_RIGHT;
            // 右方格子判断
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY)) secondSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY + player.frameHeight + stepY)) secondSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX * 2, player.baseY)) secondSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX * 2, player.baseY + player.frameHeight + stepY)) secondSideMask |= BOTTOM_RIGHT;

            if (firstSideMask > TOP + RIGHT && firstSideMask > secondSideMask) return 2;  // 左移
            if (secondSideMask > TOP + RIGHT && secondSideMask > firstSideMask) return 3;  // 右移
        }

        if (this.player.direction == 2) {
            // X轴向左: 上下试探
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY - stepY)) firstSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY - stepY)) firstSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY - stepY * 2)) firstSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY - stepY * 2)) firstSideMask |= BOTTOM_RIGHT;
            // 下方格子判断
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY + player.frameHeight + stepY)) secondSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY + player.frameHeight + stepY)) secondSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY + player.frameHeight + stepY * 2)) secondSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX - stepX, player.baseY + player.frameHeight + stepY * 2)) secondSideMask |= BOTTOM_RIGHT;

            if (firstSideMask > TOP + RIGHT && firstSideMask > secondSideMask) return 0;  // 上移
            if (secondSideMask > TOP + RIGHT && secondSideMask > firstSideMask) return 1;  // 下移
        }

        if (this.player.direction == 3) {
            // X轴向右: 上下试探
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY - stepY)) firstSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY - stepY)) firstSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY - stepY * 2)) firstSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY - stepY * 2)) firstSideMask |= BOTTOM_RIGHT;
            // 下方格子判断
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY + player.frameHeight + stepY)) secondSideMask |= TOP;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY + player.frameHeight + stepY)) secondSideMask |= TOP_RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX, player.baseY + player.frameHeight + stepY * 2)) secondSideMask |= RIGHT;
            if (this.tileMap.isWalkableAt(player.baseX + player.frameWidth + stepX, player.baseY + player.frameHeight + stepY * 2)) secondSideMask |= BOTTOM_RIGHT;

            if (firstSideMask > TOP + RIGHT && firstSideMask > secondSideMask) return 0;  // 上移
            if (secondSideMask > TOP + RIGHT && secondSideMask > firstSideMask) return 1;  // 下移
        }

        return -1;
    }

    // 初始化内容
    void initGame() {
        // tablesPending is static, so the data tables, inventory and fight screen load once per
        // run even if initGame is called again. The backgrounds below reload on every call because
        // releaseImages drops them.
        if (tablesPending) {
            loadVariableNames();
        	loadNpcs();
        	loadFightNpcs();
        	loadSkills();
        	loadLevelUps();//等级表
        	loadEquips();
        	loadItems();
        	loadMissions();
        	loadChanceTable();
        	inventory = new Inventory();
        	this.initBattlers();
            this.fightScreen = new FightScreen(this);
            this.particlePool = new ParticlePool();
            tablesPending = false;
        }
        coverImage = GfxUtil.loadImageByType("cover", 1, null);

        wingImage = GfxUtil.loadImageByType("chibang", 1, null);
        menuLabelStrip = GfxUtil.loadImageByType("word", 1, null);
        this.easeTable = new EaseTable();
        this.mapMusic = "youshang";
        this.mainMenuIndex = 0;
        setMusicMode(1);

        setState((byte) 2);
    }

    void releaseImages() {
        // Dropping the references lets these images be garbage-collected; initGame loads them
        // again.
        coverImage = null;
        wingImage = null;
        menuLabelStrip = null;
        GfxUtil.printMemory();
    }

    // 开始关卡
    void startStage(boolean resume, int slot) {
        setState((byte) 4);
        resetVariables(); //清空各种变量

        this.messageBox = new TextWidget();
        this.messageBox.setStaticMode(1, 0x472c23, 0xd69351);  //颜色

        // 对话框
        this.bottomPanel = new TextWidget();
        this.bottomPanel.setRevealMode(1, 0x472c23, 0xd69351, 3);  //颜色

        this.messagePanel = new TextWidget();

        this.cursorVisible = false;
        this.cursor = new Sprite();
        this.cursor.load("npc_bq", "npc_bq", null);

        this.portraitSprite = new Sprite();

        this.keyPrompt = new Sprite();
        this.keyPrompt.load("keypress", "keypress", null);

        partyMembers.removeAllElements();

        this.detailPanel = new TextWidget();

        this.shaking = false;
     	this.hideMap = false;
     	this.flashing = false;
     	this.particlesOn = false;
     	this.flashCount = 0;

        this.cameraPoint = null;
        // Both cameraPoint and a new-game player are built from npcs[playerRoleId], so
        // playerRoleId must be a valid index there.
        this.cameraPoint = new Enemy(npcs[playerRoleId]);

        if (resume == false) {
            player = new Enemy(npcs[playerRoleId]);
          	player.spriteKind = 0;
            setPartyMember(playerRoleId, true);

        	//所有flag设置为0
    			for (int i = 0; i < varValues.length; i++)
    			{
    				varValues[i] = 0;
    			}

              this.initBattlers();
              activeTasks.removeAllElements();
              this.cameraFocus = player;

            // The entry script runs only after flags, battlers, action items and cameraFocus are
            // reset.
            loadScript("/start.s");// 执行入口脚本
        } else {// 读取存档
        	// player and cameraFocus are not assigned on this branch; they keep whatever
        	// loadGame(slot) or earlier code leaves.
        	this.loadGame(slot);
        }
    }

    void showChapterTitle(boolean onBlack, String title, String subtitle) {
        this.titleOnBlack = onBlack;
        this.titleFrame = 0;
        this.titleText = title;
        // Starts fully dark at 255.
        this.fadeLevel = 255;
        // With no subtitle, subtitleText keeps its previous value.
        if (subtitle == null) {
            // One line's text frames without a subtitle, two with one.
            this.titleDuration = lineFrames + textFrames + fadeFrames + titleHoldFrames;  // 计算打开部分的画面
        } else {// 有标题时多留一行
            this.titleDuration = lineFrames + textFrames * 2 + fadeFrames + titleHoldFrames;  // 计算打开部分的画面
            this.subtitleText = subtitle;
        }
        setState((byte) 3);
    }

    // 加载菜单相关的资源
    void loadMenuAssets() {
        this.menuPage = 0;
        this.selectedRoleId = 0;
        this.inSubmenu = false;

        this.tabIconImage = GfxUtil.loadImageByType("gamemenu_top", 1, null);

        this.arrowImage = GfxUtil.loadImageByType("tiaotiao", 1, null);

        // 头像
        this.iconImages = new Image[headIndices.length];
        for (int i = 0; i < iconImages.length; i++) {
            // Loads head01, head02 and head03 for the three entries of headIndices. Ten or more
            // entries would produce names like head010.
            iconImages[i] = GfxUtil.loadImageByType("head0" + (i + 1), 1, null);
        }

        // 数字
        this.digitsImage = GfxUtil.loadImageByType("number01", 1, null);

        this.skillMenu = new ListMenu();
        this.skillMenu.drawScrollbar = false;
        this.skillMenu.drawMarker = false;
        this.skillMenu.alignLeft = true;
        // 英雄的信息
        this.skillDescPanel = new TextWidget();
        this.equipStep = 0;

        this.equipSlotMenu = new ListMenu();
        this.equipSlotMenu.alignLeft = true;
        this.equipSlotMenu.drawMarker = false;

        this.equipActionMenu = new ListMenu();
        this.equipActionMenu.drawScrollbar = false;
        this.equipActionMenu.drawMarker = false;

        this.equipChoiceMenu = new ListMenu();
        this.equipChoiceMenu.drawScrollbar = true;
        this.equipChoiceMenu.drawMarker = true;

        this.equipConfirmMenu = new ListMenu();
        String[] equipItems = {"装备", "详细信息", "返回"};
        this.equipConfirmMenu.setItems(equipItems, equipItems.length, 120, false);

     	this.itemList = new ListMenu();
        this.itemList.drawScrollbar = false;
        this.itemList.alignLeft = true;
        this.itemList.drawMarker = false;
        this.tabIndex = 0;

        this.itemDescPanel = new TextWidget();
        this.itemUseStep = 0;

        this.memberMenu = new ListMenu();

        this.taskMenu = new ListMenu();
        this.taskMenu.drawScrollbar = false;
        this.taskMenu.drawMarker = false;

        this.taskDescPanel = new TextWidget();

        this.systemMenu = new ListMenu();
        // The entries come from the systemOptions field, which must be filled before this runs.
        this.systemMenu.setItems(systemOptions, 4, 120, false);
        this.systemMenu.drawMarker = false;
        this.systemMenu.rowPadding = 6;

        setState((byte) 9);
    }

    void releaseMenuAssets() {
        this.arrowImage = null;
        this.tabIconImage = null;
        this.iconImages = null;
        this.digitsImage = null;
        this.skillMenu = null;
        this.skillDescPanel = null;
        this.equipSlotMenu = null;
        this.equipActionMenu = null;
        this.equipChoiceMenu = null;
        this.equipConfirmMenu = null;
        this.itemList = null;
        this.itemDescPanel = null;
        this.memberMenu = null;
        this.taskMenu = null;
        this.taskDescPanel = null;
        this.systemMenu = null;
        // This mirrors loadMenuAssets: anything loaded there should be dropped here before the
        // loader cache is cleared.
        this.bitmapFont.clearCache();
        setState((byte) 5);
    }

    void showDetail(String label, int x, String head, String text) {
    	// Initialize the overlay panel for multi-line text output.
        this.detailName = label;
        this.infoColor = x;
        this.detailInfo = head;
        // The scroll viewport is the box height minus three text lines and 15 px of margins. For
        // example, boxHeight 120 with a 12 px font gives 120 - 5 - 36 - 5 - 5 = 69. Text wraps 12
        // px narrower than the box.
        this.detailPanel.setScrollUpMode(0, 16777215, 201759, boxHeight - 5 - GameCore.smallFont.getHeight() * 3 - 5 - 5);
        this.detailPanel.wrapText(text, boxWidth - 12);
        // Resetting the scroll makes each message start at the top.
        this.detailPanel.scrollSpeed = 0;
        this.detailPanel.scrollOffset = 0;
        setState((byte) 10);
    }

    void showBuyList(int type, int[] indices) {
    	// Set up the shop list page with names, prices and the first entry's description.
    	if (shopList != null) shopList = null;

        shopList = new ListMenu();
        shopList.alignLeft = true;
        this.category = type;
        this.itemIds = indices;
        // indices must be non-empty and valid for the chosen table, because the first entry's
        // description is shown right away.
        String[] names = new String[indices.length];
        if (prices != null) prices = null;
        if (priceLabels != null) priceLabels = null;
        if (shopDescPanel != null) shopDescPanel = null;

    	if (shopActionMenu != null) shopActionMenu = null;
    	shopDescPanel = new TextWidget();
        prices = new int[indices.length];
        priceLabels = new String[indices.length];
        if (category == 0)
        {
            for (int i = 0; i < indices.length; i++) {
                // For type 0 the list shows name and price.
                names[i] = equipTemplates[indices[i]].name;
                prices[i] = equipTemplates[indices[i]].price;
                priceLabels[i] = equipTemplates[indices[i]].price + "";
            }
            shopDescPanel.setStaticMode(0, 16777215, 201759);
            shopDescPanel.wrapText(equipTemplates[itemIds[0]].description, listWidth);
            	// Descriptions 40 px or taller switch to scrolling in a 40 px window; shorter ones
            	// stay static.
            	if (shopDescPanel.getTotalHeight() >= 40) //大于一个页就使用滚动模式
            	shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
        } else {
            for (int i = 0; i < indices.length; i++) {
                names[i] = items[indices[i]].name;
                prices[i] = items[indices[i]].price;
                priceLabels[i] = items[indices[i]].price + "";
            }
            shopDescPanel.setStaticMode(0, 16777215, 201759);
            shopDescPanel.wrapText(items[itemIds[0]].description, listWidth);
            if (shopDescPanel.getTotalHeight() >= 40) //大于一个页就使用滚动模式
            shopDescPanel.setScrollUpMode(0, 16777215, 201759, 40);
        }

        this.shopList.setItems(names, 4, listWidth, false);

        // The command menu is rebuilt on every call.
        shopActionMenu = new ListMenu();
        String[] menuItems = {"购买", "详细信息", "返回"};
        shopActionMenu.setItems(menuItems, menuItems.length, 128, false);
        setState((byte) 13);
    }



    /**
     * Draws the selected member's tabs, portrait, level, HP and MP, and info lines, then any popup
     * given by equipStep.
     */
    public void paintEquipPage(Graphics graphics) {
        GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
        // selectedMember is a party position, while selectedRoleId takes that member's hero id, which is
        // what the tab loop compares against.
        selectedRoleId = ((ItemEntry) partyMembers.elementAt(selectedMember)).itemId;
        int heroIndex = findRoleIndex(selectedRoleId);
        // one tab per party member, the selected one highlighted
        int tabX = 0;
        for (int member = 0; member < partyMembers.size(); member++) {
            // The panel clip is set again on every pass, so each tab is drawn against the panel
            // bounds whatever clip the previous draws left.
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            // Tab width is the name width plus 5 px of padding on each side, matching the +5 text
            // offset below.
            int tabWidth = bitmapFont.getTextWidth(heroes[((ItemEntry) partyMembers.elementAt(member)).itemId].name) + 10;
            GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, panelX + 23 + tabX, panelY + 47, tabWidth, 18);
            bitmapFont.setColor(-10142461);
            bitmapFont.cacheText(heroes[((ItemEntry) partyMembers.elementAt(member)).itemId].name);
            bitmapFont.drawText(graphics, heroes[((ItemEntry) partyMembers.elementAt(member)).itemId].name,
                    panelX + 23 + tabX + 5, panelY + 47 + 4);
            // The selected tab is drawn a second time in outlined text. heroIndex comes from the
            // same id, so it names this member.
            if (selectedRoleId == ((ItemEntry) partyMembers.elementAt(member)).itemId) {
                graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                GfxUtil.fillBox(graphics, panelX + 23 + tabX + 1, panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
                bitmapFont.setColors(-267899, -3836667);
                bitmapFont.cacheShadowText(heroes[heroIndex].name);
                bitmapFont.drawShadowText(graphics, heroes[heroIndex].name, panelX + 23 + tabX + 5, panelY + 47 + 4);
            }
            // Tabs are spaced 7 px apart: a 40 px tab at tabX 0 puts the next one at 47.
            tabX += tabWidth + 7;
        }
        GfxUtil.drawImage(graphics, iconImages[findSlotIndex(selectedRoleId)], panelX + 16, panelY + 70, 0);
        graphics.setClip(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(16498275);
        graphics.fillRect(panelX + 87, panelY + 69, 73, 13);
        graphics.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
        graphics.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
        GfxUtil.drawImage(graphics, arrowImage, panelX + 120, panelY + 71 + 17, 0);
        GfxUtil.drawImage(graphics, arrowImage, panelX + 120, panelY + 71 + 34, 0);
        bitmapFont.setColor(-10142461);
        bitmapFont.cacheText("\u7b49\u7ea7");
        bitmapFont.drawText(graphics, "\u7b49\u7ea7", panelX + 90, panelY + 71);
        GfxUtil.drawDigits(graphics, digitsImage, 5, 1, heroes[heroIndex].level, panelX + 135, panelY + 74);
        bitmapFont.setColor(-10142461);
        bitmapFont.cacheText("\u751f\u547d");
        bitmapFont.drawText(graphics, "\u751f\u547d", panelX + 90, panelY + 71 + 13 + 4);
        GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].health, heroes[heroIndex].maxHealth, panelX + 136,
                panelY + 74 + 13 + 4);
        bitmapFont.setColor(-10142461);
        bitmapFont.cacheText("\u9b54\u6cd5");
        bitmapFont.drawText(graphics, "\u9b54\u6cd5", panelX + 90, panelY + 71 + 34);
        GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, panelX + 136,
                panelY + 74 + 34);
        equipSlotMenu.setItemHeight(16);
        equipSlotMenu.setPosition(panelX + 17, panelY + 117);
        equipSlotMenu.paintText(graphics, 20, getEquipNames(selectedRoleId));
        // popups centred on the 240x320 screen
        if (equipStep == 1) {
            // The box starts 5 px outside the menu and is 10 px larger, so the menu has a 5 px
            // margin. The clip is 2 px wider and taller than the box so its right and bottom edges
            // are kept.
            graphics.setClip((240 - equipActionMenu.width) / 2 - 5, (320 - equipActionMenu.height) / 2 - 5, equipActionMenu.width + 12,
                    equipActionMenu.height + 12);
            GfxUtil.fillBox(graphics, (240 - equipActionMenu.width) / 2 - 5, (320 - equipActionMenu.height) / 2 - 5,
                    equipActionMenu.width + 10, equipActionMenu.height + 10, 16506512, 1057327, false);
            equipActionMenu.paintAt(graphics, (240 - equipActionMenu.width) / 2, (320 - equipActionMenu.height) / 2);
        } else if (equipStep == 2 || equipStep == 3) {
            graphics.setClip((240 - equipChoiceMenu.width) / 2 - 5, (320 - equipChoiceMenu.height) / 2 - 5,
                    equipChoiceMenu.width + 12, equipChoiceMenu.height + 12);
            GfxUtil.fillBox(graphics, (240 - equipChoiceMenu.width) / 2 - 5, (320 - equipChoiceMenu.height) / 2 - 5,
                    equipChoiceMenu.width + 10, equipChoiceMenu.height + 10, 16506512, 1057327, false);
            equipChoiceMenu.paintAt(graphics, (240 - equipChoiceMenu.width) / 2, (320 - equipChoiceMenu.height) / 2);
            // State 3 stacks the button popup on top of the border popup, so both are drawn in
            // that order.
            if (equipStep == 3) {
                graphics.setClip((240 - equipConfirmMenu.width) / 2 - 5, (320 - equipConfirmMenu.height) / 2 - 5,
                        equipConfirmMenu.width + 12, equipConfirmMenu.height + 12);
                GfxUtil.fillBox(graphics, (240 - equipConfirmMenu.width) / 2 - 5, (320 - equipConfirmMenu.height) / 2 - 5,
                        equipConfirmMenu.width + 10, equipConfirmMenu.height + 10, 16506512, 1057327, false);
                equipConfirmMenu.paintAt(graphics, (240 - equipConfirmMenu.width) / 2, (320 - equipConfirmMenu.height) / 2);
            }
        }
    }

    /**
     * Draws the equipment, item and quest-item tabs with their list and description, then the
     * target popup (itemUseStep 1) or the HP/MP animation (itemUseStep 2).
     */
    public void paintItemPage(Graphics graphics) {
        GfxUtil.drawNineSlice(graphics, panelImage, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
        int tabX = 0;
        for (int tab = 0; tab < tabNames.length; tab++) {
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            // Item tabs use 4 px padding per side and a 6 px gap, which is tighter than the member
            // tabs.
            int tabWidth = bitmapFont.getTextWidth(tabNames[tab]) + 8;
            GfxUtil.drawNineSlice(graphics, borderImage, 5, 5, 16509317, panelX + 23 + tabX, panelY + 47, tabWidth, 18);
            bitmapFont.setColor(-10142461);
            bitmapFont.cacheText(tabNames[tab]);
            bitmapFont.drawText(graphics, tabNames[tab], panelX + 23 + tabX + 4, panelY + 47 + 4);
            if (tabIndex == tab) {
                graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                GfxUtil.fillBox(graphics, panelX + 23 + tabX + 1, panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
                bitmapFont.setColors(-267899, -3836667);
                bitmapFont.cacheShadowText(tabNames[tabIndex]);
                bitmapFont.drawShadowText(graphics, tabNames[tabIndex], panelX + 23 + tabX + 4, panelY + 47 + 4);
            }
            tabX += tabWidth + 6;
        }
        graphics.setClip(panelX, panelY, panelWidth, panelHeight);
        graphics.setColor(16421152);
        graphics.fillRect(panelX + 16, panelY + 70, 144, 14);
        bitmapFont.setColor(-10142461);
        bitmapFont.cacheText("\u540d\u79f0");
        bitmapFont.drawText(graphics, "\u540d\u79f0", panelX + 30, panelY + 72);
        bitmapFont.setColor(-10142461);
        bitmapFont.cacheText("\u6570\u91cf");
        bitmapFont.drawText(graphics, "\u6570\u91cf", panelX + 110, panelY + 72);
        itemList.setItemHeight(16);
        // countTexts is read in parallel with the list rows, so it must be rebuilt whenever the
        // row set changes.
        itemList.paintTextAt(graphics, panelX + 18, panelY + 85, 30, countTexts);
        graphics.setClip(0, 0, 240, 320);
        GfxUtil.fillBox(graphics, panelX + 16, panelY + 135, 144, 50, 16421152, 10444039, true);
        // description of the selected entry, re-wrapped only when the selection changes
        if (tabIndex == 0) {
            // An empty list skips the description, since elementAt on an empty vector would throw.
            if (itemList.totalItems != 0) {
                // This is a reference comparison. The text is re-wrapped only when a different
                // description String object is selected, so repeated frames on the same entry skip
                // the wrap.
                if (itemDescPanel.text != equipTemplates[((ItemEntry) inventory.equipment.elementAt(itemList.cursor)).itemId].description) {
                    itemDescPanel.setStaticMode(0, 6438915, 201759);
                    itemDescPanel.wrapText(equipTemplates[((ItemEntry) inventory.equipment.elementAt(itemList.cursor)).itemId].description, 135);
                    // Text 47 px or taller does not fit the 50 px box and switches to scrolling
                    // with a 47 px window.
                    if (itemDescPanel.getTotalHeight() >= 47) {
                        itemDescPanel.setScrollUpMode(0, 6438915, 201759, 47);
                    }
                }
                itemDescPanel.drawLines(graphics, panelX + 20, panelY + 137);
            }
        } else if (tabIndex == 1 && itemUseStep == 0) {
            if (itemList.totalItems != 0) {
                if (itemDescPanel.text != items[((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId].description) {
                    itemDescPanel.setStaticMode(0, 6438915, 201759);
                    itemDescPanel.wrapText(items[((ItemEntry) inventory.bagItems.elementAt(itemList.cursor)).itemId].description, 135);
                    if (itemDescPanel.getTotalHeight() >= 47) {
                        itemDescPanel.setScrollUpMode(0, 6438915, 201759, 47);
                    }
                }
                itemDescPanel.drawLines(graphics, panelX + 20, panelY + 137);
            }
        } else if (tabIndex == 2 && itemList.totalItems != 0) {
            if (itemDescPanel.text != items[((ItemEntry) inventory.questItems.elementAt(itemList.cursor)).itemId].description) {
                itemDescPanel.setStaticMode(0, 6438915, 201759);
                itemDescPanel.wrapText(items[((ItemEntry) inventory.questItems.elementAt(itemList.cursor)).itemId].description, 135);
                if (itemDescPanel.getTotalHeight() >= 47) {
                    itemDescPanel.setScrollUpMode(0, 6438915, 201759, 47);
                }
            }
            itemDescPanel.drawLines(graphics, panelX + 20, panelY + 137);
        }
        if (itemUseStep == 1) {
            // target selection popup with HP/MP bars of the highlighted member
            graphics.setClip((240 - memberMenu.width) / 2 - 5 - 1, 104, memberMenu.width + 10 + 2, memberMenu.height + 10 + 2 + 50);
            GfxUtil.fillBox(graphics, (240 - memberMenu.width) / 2 - 5, 105, memberMenu.width + 10, memberMenu.height + 10 + 50,
                    16506512, 1057327, false);
            memberMenu.paintAt(graphics, (240 - memberMenu.width) / 2, 110);
            graphics.setClip(0, 0, 240, 320);
            // memberMenu rows are taken as party positions, so the menu must list members in
            // partyMembers order.
            int heroIndex = findRoleIndex(((ItemEntry) partyMembers.elementAt(memberMenu.cursor)).itemId);
            GfxUtil.fillBox(graphics, (240 - memberMenu.width) / 2 + 15 + 40, 90 + memberMenu.height + 10 + 15 + 3 + 5, 85, 10,
                    8276794, 665915, true);
            // Gauge fill is a whole percent scaled to 83 px. For example, hp 37 of 120 gives
            // 3700/120 = 30, then 30*83/100 = 24 px. A maxHp of 0 throws ArithmeticException.
            drawBar(graphics, (240 - memberMenu.width) / 2 + 15 + 40 + 1, 90 + memberMenu.height + 10 + 15 + 3 + 5 + 1,
                    heroes[heroIndex].health * 100 / heroes[heroIndex].maxHealth * 83 / 100, 8, 15095853, 16757042, 15942436);
            GfxUtil.fillBox(graphics, (240 - memberMenu.width) / 2 + 15 + 40, 90 + memberMenu.height + 10 + 15 + 3 + 5 + 20, 85,
                    10, 8276794, 665915, true);
            drawBar(graphics, (240 - memberMenu.width) / 2 + 15 + 40 + 1, 90 + memberMenu.height + 10 + 15 + 3 + 5 + 1 + 20,
                    heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
            GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].health, heroes[heroIndex].maxHealth,
                    (240 - memberMenu.width) / 2 + 15 + 80, 90 + memberMenu.height + 10 + 15);
            GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp,
                    (240 - memberMenu.width) / 2 + 15 + 80, 90 + memberMenu.height + 10 + 15 + 20);
            bitmapFont.setColors(-7545312, -16111301);
            bitmapFont.cacheShadowText("\u751f\u547d\uff1a");
            bitmapFont.drawShadowText(graphics, "\u751f\u547d\uff1a", (240 - memberMenu.width) / 2 + 15,
                    90 + memberMenu.height + 10 + 15 + 3);
            bitmapFont.setColors(-16253697, -16111301);
            bitmapFont.cacheShadowText("\u9b54\u6cd5\uff1a");
            bitmapFont.drawShadowText(graphics, "\u9b54\u6cd5\uff1a", (240 - memberMenu.width) / 2 + 15,
                    90 + memberMenu.height + 10 + 15 + 3 + 20);
        } else if (itemUseStep == 2) {
            // HP/MP change animation: the deltas are spread over healSteps frames, the last frame adds the remainder
            healFrame--;
            // healScope 0 animates the one member chosen in memberMenu, and any other healScope animates the
            // whole party.
            if (healScope == 0) {
                int heroIndex = findRoleIndex(((ItemEntry) partyMembers.elementAt(memberMenu.cursor)).itemId);
                int top = 130;
                graphics.setClip(0, 0, 240, 320);
                GfxUtil.fillBox(graphics, 0, top - 10, 240, 60, 16506512, 1057327, false);
                GfxUtil.fillBox(graphics, 135, top + 3 + 5, 85, 10, 8276794, 665915, true);
                drawBar(graphics, 136, top + 3 + 5 + 1, heroes[heroIndex].health * 100 / heroes[heroIndex].maxHealth * 83 / 100, 8,
                        15095853, 16757042, 15942436);
                GfxUtil.fillBox(graphics, 135, top + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
                drawBar(graphics, 136, top + 3 + 5 + 1 + 20, heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8,
                        2944947, 12713979, 54940);
                GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].health, heroes[heroIndex].maxHealth, 170, top);
                GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, 170, top + 20);
                bitmapFont.setColors(-7545312, -16111301);
                bitmapFont.cacheShadowText("\u751f\u547d\uff1a");
                bitmapFont.drawShadowText(graphics, "\u751f\u547d\uff1a", 95, top + 3);
                bitmapFont.setColors(-16253697, -16111301);
                bitmapFont.cacheShadowText("\u9b54\u6cd5\uff1a");
                bitmapFont.drawShadowText(graphics, "\u9b54\u6cd5\uff1a", 95, top + 3 + 20);
                GfxUtil.drawImage(graphics, iconImages[findSlotIndex(((ItemEntry) partyMembers.elementAt(memberMenu.cursor)).itemId)],
                        15, top, 0);
                if (healFrame > 0) {
                    // Each frame above zero adds delta/healSteps, truncated toward zero. With a
                    // delta of 25 and 4 steps, that is 6 per frame.
                    heroes[heroIndex].health += hpDeltas[0] / healSteps;
                    heroes[heroIndex].mp += mpDeltas[0] / healSteps;
                } else if (healFrame == 0) {
                    // Frame 0 adds the rest, assuming exactly healSteps-1 earlier increments. For
                    // 25 over 4 steps it adds 25 - 6*3 = 7, and for -25 it adds -7, so the total
                    // equals the delta.
                    heroes[heroIndex].health += hpDeltas[0] - hpDeltas[0] / healSteps * (healSteps - 1);
                    heroes[heroIndex].mp += mpDeltas[0] - mpDeltas[0] / healSteps * (healSteps - 1);
                } else if (healFrame == -healSteps) {
                    if (tabIndex == 0) {
                        String[] names = new String[inventory.equipment.size()];
                        // Both arrays get the inventory's current size so names and counts stay
                        // the same length.
                        countTexts = null;
                        countTexts = new String[inventory.equipment.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = equipTemplates[((ItemEntry) inventory.equipment.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.equipment.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 1) {
                        String[] names = new String[inventory.bagItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.bagItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((ItemEntry) inventory.bagItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.bagItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 2) {
                        String[] names = new String[inventory.questItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.questItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((ItemEntry) inventory.questItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.questItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    }
                    // Returning to itemUseStep 0 stops both the decrement-driven animation and the
                    // popup drawing.
                    itemUseStep = 0;
                }
            } else {
                // Each member takes a 45 px row and the block is centred vertically. With three
                // members, top = (320-135)/2 = 92.
                int top = (320 - 45 * partyMembers.size()) / 2;
                graphics.setClip(-1, top - 10 - 1, 242, 45 * partyMembers.size() + 2 + 30);
                GfxUtil.fillBox(graphics, 0, top - 10, 240, 45 * partyMembers.size() + 10, 16506512, 1057327, false);
                for (int index = 0; index < partyMembers.size(); index++) {
                    // Each row is clipped to its own 47 px band so a row's drawing cannot spill
                    // into its neighbours.
                    graphics.setClip(-1, top + 45 * index - 10 - 1, 242, 47);
                    int heroIndex = findRoleIndex(((ItemEntry) partyMembers.elementAt(index)).itemId);
                    GfxUtil.fillBox(graphics, 135, top + 45 * index + 3 + 5, 85, 10, 8276794, 665915, true);
                    drawBar(graphics, 136, top + 45 * index + 3 + 5 + 1, heroes[heroIndex].health * 100 / heroes[heroIndex].maxHealth * 83 / 100, 8,
                            15095853, 16757042, 15942436);
                    GfxUtil.fillBox(graphics, 135, top + 45 * index + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
                    drawBar(graphics, 136, top + 45 * index + 3 + 5 + 1 + 20, heroes[heroIndex].mp * 100 / heroes[heroIndex].maxMp * 83 / 100, 8,
                            2944947, 12713979, 54940);
                    GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].health, heroes[heroIndex].maxHealth, 170, top + 45 * index);
                    GfxUtil.drawNumber(graphics, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, 170, top + 45 * index + 20);
                    bitmapFont.setColors(-7545312, -16111301);
                    bitmapFont.cacheShadowText("\u751f\u547d\uff1a");
                    bitmapFont.drawShadowText(graphics, "\u751f\u547d\uff1a", 95, top + 45 * index + 3);
                    bitmapFont.setColors(-16253697, -16111301);
                    bitmapFont.cacheShadowText("\u9b54\u6cd5\uff1a");
                    bitmapFont.drawShadowText(graphics, "\u9b54\u6cd5\uff1a", 95, top + 45 * index + 3 + 20);
                    GfxUtil.drawImage(graphics, iconImages[findSlotIndex(((ItemEntry) partyMembers.elementAt(index)).itemId)], 15,
                            top + 45 * index - 5, 0);
                }
                // Here hpDeltas and mpDeltas are indexed by party position, so they need at least
                // partyMembers.size() entries.
                if (healFrame > 0) {
                    for (int index = 0; index < partyMembers.size(); index++) {
                        int heroIndex = findRoleIndex(((ItemEntry) partyMembers.elementAt(index)).itemId);
                        heroes[heroIndex].health += hpDeltas[index] / healSteps;
                        heroes[heroIndex].mp += mpDeltas[index] / healSteps;
                    }
                } else if (healFrame == 0) {
                    for (int index = 0; index < partyMembers.size(); index++) {
                        int heroIndex = findRoleIndex(((ItemEntry) partyMembers.elementAt(index)).itemId);
                        heroes[heroIndex].health += hpDeltas[index] - hpDeltas[index] / healSteps * (healSteps - 1);
                        heroes[heroIndex].mp += mpDeltas[index] - mpDeltas[index] / healSteps * (healSteps - 1);
                    }
                } else if (healFrame == -healSteps) {
                    if (tabIndex == 0) {
                        String[] names = new String[inventory.equipment.size()];
                        countTexts = null;
                        countTexts = new String[inventory.equipment.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = equipTemplates[((ItemEntry) inventory.equipment.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.equipment.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 1) {
                        String[] names = new String[inventory.bagItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.bagItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((ItemEntry) inventory.bagItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.bagItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    } else if (tabIndex == 2) {
                        String[] names = new String[inventory.questItems.size()];
                        countTexts = null;
                        countTexts = new String[inventory.questItems.size()];
                        for (int index = 0; index < names.length; index++) {
                            names[index] = items[((ItemEntry) inventory.questItems.elementAt(index)).itemId].name;
                            countTexts[index] = new StringBuffer().append(((ItemEntry) inventory.questItems.elementAt(index)).count).append("").toString();
                        }
                        itemList.setItems(names, 3, 135, false);
                    }
                    itemUseStep = 0;
                }
            }
        }
    }



    public void refreshMenu()
    {
        selectedMember = 0;
        selectedRoleId  = ((ItemEntry)partyMembers.elementAt(selectedMember)).itemId;
        int g     = findRoleIndex(selectedRoleId);
        switch (menuPage)
        {
            case 1:
                equipStep      = 0;
                equipSlotMenu.setItems(equipSlotNames, 3, 130, false);
                break;
            case 2:
                skillMenu.setItems(getSkillNames(selectedRoleId), 2, 140, false);
                if (heroes[g].skillIds[0] != -1)
                {
                    skillDescPanel.setStaticMode(0, 6438915, 201759);
                    skillDescPanel.wrapText(skills[heroes[g].skillIds[0]].description, 135);
                    if ((skillDescPanel.getTotalHeight()) < 25)
                    {
                        break;
                    }
                    skillDescPanel.setScrollUpMode(0, 6438915, 201759, 25);
                }
                break;
            case 3:
            {
                tabIndex = 0;
                String[] names = new String[inventory.equipment.size()];
                countTexts = null;
                countTexts = new String[inventory.equipment.size()];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = equipTemplates[((ItemEntry)inventory.equipment.elementAt(i)).itemId].name;
                    countTexts[i]  = ((ItemEntry)inventory.equipment.elementAt(i)).count + "";
                }
                itemList.setItems(names, 2, 140, false);
                break;
            }
            case 4:
            {
                String[] taskNames = new String[activeTasks.size()];
                for (int i = 0; i < taskNames.length; i++)
                {
                    taskNames[i] = missions[((ItemEntry)activeTasks.elementAt(i)).itemId].name;
                    if (((ItemEntry)activeTasks.elementAt(i)).count == 1)
                        taskNames[i] = taskNames[i] + "[主线]";
                }
                taskMenu.setItems(taskNames, 3, 130, false);
                if (activeTasks.size() != 0)
                {
                    taskDescPanel.setStaticMode(0, 6438915, 201759);
                    taskDescPanel.wrapText(missions[((ItemEntry)activeTasks.elementAt(0)).itemId].description, 135);
                    if ((taskDescPanel.getTotalHeight()) < 45)
                    {
                        break;
                    }
                    taskDescPanel.setScrollUpMode(0, 6438915, 201759, 45);
                }
                break;
            }
            default:
                break;
        }
    }
    void drawBar(Graphics g, int x, int y, int w, int h, int lcolor, int color,
                 int broadth)
    {
        g.setColor(lcolor);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, w - 1, 2);
    }
    boolean isOnScreen(Enemy cha)
    {
        cha.updateBox();
        if (((cha.drawX + cha.boxWidth) > cameraX) &&
            ((cha.drawY + cha.boxHeight) > cameraY) && (cha.drawX < (240 + cameraX)) &&
            (cha.drawY < (320 + cameraY)))
        {
            return true;
        }
        return false;
    }
    void applyHeldMove()
    {
        if (upHeld)
            movePlayer(0);
        else if (rightHeld)
            movePlayer(3);
        else if (leftHeld)
            movePlayer(2);
        else if (downHeld)
            movePlayer(1);
    }
    public void setMusicMode(int musicType)
    {
        currentBGMType = musicType;
        if (musicEnabled)
        {
            if (musicPlayer != null)
            {
                musicPlayer.release();
                musicPlayer = null;
            }
            String backgroundMusic = null;
            switch (currentBGMType)
            {
                case 1:
                    backgroundMusic = mapMusic;
                    break;
                case 2:
                    backgroundMusic = "fight";
                    break;
                default:
                    break;
            }
            musicPlayer = new MidiPlayer("/music/" + backgroundMusic + ".mid",
                                           -1);
            musicPlayer.play();
        }
        else
        {
            if (musicPlayer != null)
            {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }
    void resetVariables()
    {
        for (int i = 0; i < varValues.length; i++)
        {
            varValues[i] = 0;
        }
    }
    // reads the names of the script variables
    void loadVariableNames()
    {
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(getClass().getResourceAsStream("/script.tbd"));
            varCount = stream.readInt();
            varNames = new String[varCount];
            varValues = new int[varCount];
            for (int i = 0; i < varCount; i++)
            {
                varNames[i] = stream.readUTF();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (stream != null)
                {
                    stream.close();
                    stream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    void clearSprites()
    {
        for (int i = 0; i < activeObjects.size(); i++)
        {
            if (activeObjects.elementAt(i) != player)
            {
                ((Enemy)activeObjects.elementAt(i)).release();
            }
        }
        activeObjects.removeAllElements();
        removedObjects.removeAllElements();
        GfxUtil.imageCache.clear();
        GfxUtil.collectGarbage();
    }
    void drawLoading(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        GfxUtil.drawString(g,
                "读取中          " + (scriptDone * 100 / scriptTotal) + "%",
                (240 - smallFont.stringWidth("读取中          " + (scriptDone * 100 / scriptTotal)
                + "%")) / 2, 290, 16711635, 9068809);
        GfxUtil.drawImage(g, background, 0, 0, 0);
        descriptionBox.drawLines(g, 30, 120);
        GfxUtil.drawTransformed(g, bannerImage, 0, 0, 200, 13, 0, 15, 270);
        GfxUtil.drawTransformed(g, bannerImage, 0, 13, 200 * (scriptDone * 100 / scriptTotal) / 100, 13, 0, 15, 270);
        GfxUtil.drawImage(g, boxImage, 0 + 200 * (scriptDone * 100 / scriptTotal) / 100, 220, 0);
    }
    void drawChapterTitle(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        if (titleOnBlack)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        else
        {
            drawScene(g);
        }
        if (titleFrame < titleDuration - fadeFrames)
        {
            g.setColor(16777215);
        }
        else
        {
            fadeLevel -= 255 / fadeFrames;
            g.setColor(fadeLevel, fadeLevel, fadeLevel);
        }
        if (titleFrame < lineFrames)
        {
            g.drawLine(lineX, lineY, lineX + lineWidth * titleFrame / lineFrames, lineY);
        }
        else
        {
            g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
        }
        if (titleFrame > lineFrames)
        {
            if (titleFrame < lineFrames + textFrames)
            {
                g.setClip((240 - smallFont.stringWidth(titleText)) / 2,
                        lineY - smallFont.getHeight() + (textFrames - (titleFrame - lineFrames)),
                        smallFont.stringWidth(titleText), titleFrame - lineFrames);
                g.drawString(titleText, (240 - smallFont.stringWidth(titleText)) / 2,
                        lineY - smallFont.getHeight() + (textFrames - (titleFrame - lineFrames)), 0);
            }
            else
            {
                g.drawString(titleText, (240 - smallFont.stringWidth(titleText)) / 2,
                        lineY - smallFont.getHeight(), 0);
            }
        }
        if (titleFrame > lineFrames + textFrames)
        {
            if (titleFrame < lineFrames + textFrames + textFrames)
            {
                g.setClip((240 - smallFont.stringWidth(subtitleText)) / 2, lineY,
                        smallFont.stringWidth(subtitleText), titleFrame - lineFrames - textFrames);
                g.drawString(subtitleText, (240 - smallFont.stringWidth(subtitleText)) / 2,
                        lineY - (textFrames - (titleFrame - lineFrames - textFrames)), 0);
            }
            else
            {
                g.drawString(subtitleText, (240 - smallFont.stringWidth(subtitleText)) / 2, lineY, 0);
            }
        }
    }
    void drawScene(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (sceneBlanked)
        {
            return;
        }
        if (tileMap != null && !hideMap)
        {
            tileMap.paint(g, 0, 0);
        }
        paintSprites(g);
        if (tileMap != null && !hideMap)
        {
            tileMap.paintUpperLayer(g, 0, 0);
        }
        if (talkTarget != null && cursorVisible)
        {
            cursor.drawFrame(g, cursor.baseX - cameraX, cursor.baseY - cameraY, false);
            cursor.nextFrame();
        }
        if (mapCaption != null)
        {
            g.setClip(0, 0, 240, 320);
            GfxUtil.drawString(g, mapCaption, 240 - smallFont.stringWidth(mapCaption), 2, 16777215, 0);
        }
        if (particlesOn)
        {
            particlePool.render(g);
            // occasional lightning flash
            if (lightningOn && GfxUtil.randomInRange(0, 100) % 100 < 3)
            {
                flashCount = 2;
                flashing = true;
            }
        }
        if (sunlightOn)
        {
            GfxUtil.drawImage(g, sunlightImage, 0, 0, 0);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        if (wipeActive)
        {
            wipeOffset -= wipeSpeed;
            if (wipeOpening)
            {
                g.fillRect(0, 0, wipeOffset, 320);
                g.fillRect(wipeOffset + 3, 0, 8, 320);
                g.fillRect(wipeOffset + 11 + 6, 0, 4, 320);
            }
            else
            {
                g.fillRect(0, 0, 240 - wipeOffset, 320);
                g.fillRect(240 - wipeOffset + 3, 0, 8, 320);
                g.fillRect(240 - wipeOffset + 11 + 6, 0, 4, 320);
            }
            if (wipeOffset < 0)
            {
                if (!wipeOpening)
                {
                    cinemaBars = false;
                }
                setScriptState(0);
                wipeActive = false;
            }
        }
        if (cinemaBars)
        {
            g.fillRect(0, 0, 240, 50);
            g.fillRect(0, 270, 240, 50);
        }
        if (flashing)
        {
            if (flashCount % 2 == 0)
            {
                g.setColor(-1);
                g.setClip(0, 0, 240, 320);
                g.fillRect(0, 0, 240, 320);
            }
            if (flashCount > 0)
            {
                flashCount--;
            }
            else
            {
                flashing = false;
            }
        }
    }
    void updateCamera()
    {
        int ax = cameraFocus.baseX - 120;
        int ay = cameraFocus.baseY - 160;
        if (ax < 0)
        {
            ax = 0;
        }
        else if (ax > (tileMap.mapPixelWidth - 240))
        {
            ax = tileMap.mapPixelWidth - 240;
        }
        if (ay < 0)
        {
            ay = 0;
        }
        else if (ay > (tileMap.mapPixelHeight - 320))
        {
            ay = tileMap.mapPixelHeight - 320;
        }
        if (tileMap.mapPixelWidth < 240)
        {
            ax = (tileMap.mapPixelWidth - 240) / 2;
        }
        if (tileMap.mapPixelHeight < 320)
        {
            ay = (tileMap.mapPixelHeight - 320) / 2;
        }
        cameraX = ax;
        cameraY = ay;
    }
    boolean loadScript(String name)
    {
        scriptState = 1;
        scriptIndex = 0;
        scriptDelay = 0;
        if (name == null)
        {
            return false;
        }
        if (name.trim().length() <= 0)
        {
            return false;
        }
        sceneName = name;
        DataInputStream stream = new DataInputStream(getClass()
                .getResourceAsStream("/script" + name));
        scriptLines.removeAllElements();
        try
        {
            while (true)
            {
                String line = stream.readUTF();
                scriptLines.addElement(line);
            }
        }
        catch (EOFException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // the lines before the first marker line (char 5) count as loading progress
        int count = 0;
        for (int i = 0; i < scriptLines.size()
                && ((String)scriptLines.elementAt(i)).compareTo(String.valueOf('\u0005')) != 0; i++)
        {
            count++;
        }
        scriptTotal = count;
        scriptDone = 0;
        try
        {
            stream.close();
            stream = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        scriptState = 0;
        return true;
    }
    final void runScript()
    {
        if (scriptState == 0)
        {
            if (scriptDelay > 0)
            {
                scriptDelay--;
                return;
            }
            if (scriptIndex < scriptLines.size())
            {
                executeCommand((String)scriptLines.elementAt(scriptIndex));
                scriptIndex++;
                scriptDone = scriptIndex;
            }
            else
            {
                scriptState = 2;
                scriptLines.removeAllElements();
                GfxUtil.collectGarbage();
            }
        }
    }
    // returns the index-th comma separated argument of a command, skipping its first character
    final String getArg(String command, int index)
    {
        try
        {
            String args = command.substring(1, command.length()).trim();
            if (args.length() <= 0)
            {
                return null;
            }
            String list = args + ",";
            if (splitField(list, index, ",").equals(""))
            {
                return null;
            }
            return splitField(list, index, ",");
        }
        catch (Exception e)
        {
            return null;
        }
    }
    final boolean getBoolArg(String command, int index)
    {
        try
        {
            if (getArg(command, index).toLowerCase().compareTo("true") != 0)
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    // a variable name gives the variable's value, anything else is read as a number
    final int getIntArg(String command, int index)
    {
        try
        {
            String arg = getArg(command, index).trim();
            if (findVariable(arg) >= 0)
            {
                return getVariable(arg);
            }
            return parseNumber(getArg(command, index));
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    // returns the index-th (1-based) field of text split by separator
    static String splitField(String text, int index, String separator)
    {
        if (index <= 0)
        {
            return null;
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < index; i++)
        {
            if (i == 0)
            {
                start = end;
            }
            else
            {
                start = end + separator.length();
            }
            if (start >= text.length())
            {
                return null;
            }
            end = text.indexOf(separator, start);
        }
        if (end == -1)
        {
            return text.substring(start).trim();
        }
        return text.substring(start, end).trim();
    }
    static final int findVariable(String name)
    {
        for (int i = 0; i < varCount; i++)
        {
            try
            {
                if (varNames[i].toLowerCase().compareTo(name.toLowerCase()) != 0)
                {
                    continue;
                }
                return i;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }
    static int getVariable(String name)
    {
        for (int i = 0; i < varCount; i++)
        {
            if (varNames[i].toLowerCase().compareTo(name.toLowerCase()) == 0)
            {
                return varValues[i];
            }
        }
        return 0;
    }
    static int parseNumber(String text)
    {
        try
        {
            return Integer.valueOf(text);
        }
        catch (Exception e)
        {
            return 0;
        }
    }
    static void setVariable(String name, int value)
    {
        varValues[findVariable(name)] = value;
    }
    // operators: < = > ! and ] for >=, [ for <=
    final boolean checkCondition(String condition)
    {
        String text = "";
        int count = 0;
        String[] operators = {"<", "=", ">", "!", "]", "["};
        int op = 0;
        int pos = 0;
        for (int i = 0; i < operators.length; i++)
        {
            pos = condition.indexOf(operators[i]);
            if (pos >= 0)
            {
                op = i;
                break;
            }
        }
        if (pos < 0)
        {
            return false;
        }
        int left = getVariable(condition.substring(0, pos));
        String rightText = condition.substring(pos + 1, condition.length());
        int right = getVariable(rightText);
        if (getVariable(rightText) == 0)
        {
            right = parseNumber(condition.substring(pos + 1, condition.length()));
        }
        switch (op)
        {
            case 0:
                return left < right;
            case 1:
                return left == right;
            case 2:
                return left > right;
            case 3:
                return left != right;
            case 4:
                return left >= right;
            case 5:
                return left <= right;
            default:
                return true;
        }
    }
    final boolean checkExpression(String expression)
    {
        int andPos = expression.indexOf("&&");
        int orPos = expression.indexOf("||");
        String first = "";
        String second = "";
        if (andPos > 0)
        {
            first = expression.substring(0, andPos).trim();
            second = expression.substring(andPos + 2, expression.length()).trim();
        }
        if (orPos > 0)
        {
            first = expression.substring(0, orPos).trim();
            second = expression.substring(orPos + 2, expression.length()).trim();
        }
        if (andPos > 0)
        {
            return checkCondition(first) && checkCondition(second);
        }
        if (orPos > 0)
        {
            return checkCondition(first) || checkCondition(second);
        }
        return checkCondition(expression);
    }



    final void executeCommand(final String s) {
        if (s.charAt(s.length() - 1) == ':') {
            return;
        }
        System.out.println("ST：" + (int) s.charAt(0) + "[" + s.substring(1) + "]");
        switch (s.charAt(0)) {
            case 3: { // 变量操作
                final String[] operators = {"+", "-", "*", "/", "%"};
                final String body = s.substring(1, s.length()).trim();
                final int variableIndex = findVariable(splitField(body, 1, "="));
                final int equalsPos = body.indexOf(61);
                int opPos = 0;
                int opIndex = -1;
                for (int j = 0; j < operators.length; ++j) {
                    opPos = body.indexOf(operators[j]);
                    if (opPos >= 0) {
                        opIndex = j;
                        break;
                    }
                }
                if (opIndex >= 0) {
                    final String leftText = body.substring(equalsPos + 1, opPos).trim();
                    final String rightText = body.substring(opPos + 1, body.length()).trim();
                    int left = 0, right = 0;
                    left = this.getVariable(leftText);
                    if (left == 0) {
                        left = parseNumber(leftText);
                    }
                    right = this.getVariable(rightText);
                    if (right == 0) {
                        right = parseNumber(rightText);
                    }
                    int result = 0;
                    switch (opIndex) {
                        case 0: {
                            result = left + right;
                            break;
                        }
                        case 1: {
                            result = left - right;
                            break;
                        }
                        case 2: {
                            result = left * right;
                            break;
                        }
                        case 3: {
                            if (right == 0) {
                                System.out.println("cmd error!");
                                break;
                            }
                            result = left / right;
                            break;
                        }
                        case 4: {
                            result = left % right;
                            break;
                        }
                    }
                    this.setVariable(varNames[variableIndex], result);
                    break;
                }
                final String valueText = body.substring(equalsPos + 1, body.length()).trim();
                if (findVariable(valueText) >= 0) {
                    this.setVariable(varNames[variableIndex], this.getVariable(valueText));
                    break;
                }
                this.setVariable(varNames[variableIndex], parseNumber(valueText));
                break;
            }
            case 2: { // 直接结束
                this.scriptIndex = scriptLines.size();
                break;
            }
            case 0: { // 判断
                final int endMarker = getIntArg(s, 2);
                if (!checkExpression(getArg(s, 1))) {
                    for (int k = this.scriptIndex; k < scriptLines.size(); ++k) {
                        final String line = (String) scriptLines.elementAt(k);
                        if ((endMarker == 0 && line.compareTo(String.valueOf('\u0001')) == 0) || (endMarker > 0 && line.compareTo(String.valueOf('\u0001') + endMarker) == 0)) {
                            break;
                        }
                        ++this.scriptIndex;
                    }
                }
                break;
            }
            case 4: {
                this.setState((byte) 4);
                mapCaption = getArg(s, 1);
                this.enterMap();
                break;
            }
            case 5: { // 恢复状态
                this.restoreSavedState();
                break;
            }
            case 6: { // 执行后续指令直到结束标记
                this.longestWalkActor = null;
                this.longestWalkLength = 0;
                for (int k = this.scriptIndex + 1; k < scriptLines.size(); ++k) {
                    final String line = (String) scriptLines.elementAt(k);
                    if (line.compareTo(String.valueOf('\u0007')) != 0) {
                        this.executeCommand((String) scriptLines.elementAt(k));
                        this.scriptIndex = k;
                    } else {
                        break;
                    }
                }
                break;
            }
            case 8: { // 跳转脚本 换脚本
                this.loadScript(getArg(s, 1));
                this.scriptIndex = -1;
                break;
            }
            case 9: { // 切换场景
                this.loadScene(getArg(s, 1));
                break;
            }
            case 10: { // 当前地图添加Object <名称> <精灵> <方向> <标签> <X坐标> <Y坐标>
                this.addEntity(getArg(s, 1), getIntArg(s, 2), getIntArg(s, 3), getArg(s, 4), getIntArg(s, 5), getIntArg(s, 6));
                break;
            }
            case 11: { // 设定主角位置和方向 <横坐标> <纵坐标> <方向>
                this.player.baseX = getIntArg(s, 1);
                this.player.baseY = getIntArg(s, 2);
                this.player.direction = (byte) getIntArg(s, 3);
                for (int k = 0; k < this.positionHistory.length; ++k) {
                    this.positionHistory[k][0] = this.player.baseX;
                    this.positionHistory[k][1] = this.player.baseY;
                    this.positionHistory[k][2] = this.player.direction;
                }
                if (partyMembers.size() > 1) {
                    for (int k = 0; k < actors.size(); ++k) {
                        ((Enemy) actors.elementAt(k)).baseX = this.player.baseX;
                        ((Enemy) actors.elementAt(k)).baseY = this.player.baseY - 1;
                        ((Enemy) actors.elementAt(k)).direction = this.player.direction;
                    }
                }
                this.updateCamera();
                break;
            }
            case 12: { // 播放动画 <名称> <动画项> <周期> <倒放标志>
                final Enemy actor = this.findEntity(getArg(s, 1));
                this.startWalk(actor, getIntArg(s, 2), getIntArg(s, 3), getBoolArg(s, 4));
                if (this.talkTarget == actor) {
                    this.talkTarget = null;
                }
                break;
            }
            case 13: { // 立即改变状态 <名称> <标志> <动画项> <时长>
                final Enemy actor = this.findEntity(getArg(s, 1));
                setPatrol(actor, getBoolArg(s, 2), getIntArg(s, 3), getIntArg(s, 4));
                break;
            }
            case 14: { // 显示对话
                this.showDialog(getArg(s, 1), getArg(s, 2), getArg(s, 3), getIntArg(s, 4), getBoolArg(s, 5), getIntArg(s, 6));
                break;
            }
            case 15: {
                this.startWipe(getBoolArg(s, 1), getBoolArg(s, 2));
                break;
            }
            case 16: { // 显示标题页 <标题图像> <介绍文字>
                this.showTitleScreen(getArg(s, 1), getArg(s, 2));
                break;
            }
            case 17: { // 添加数值标记 <X坐标> <Y坐标> <显示文字>     头顶文字
                this.setHotspot(getIntArg(s, 1), getIntArg(s, 2), getArg(s, 3));
                break;
            }
            case 18: { // 弹出提示 <提示内容> <参数>
                this.showMessage(getArg(s, 1), getIntArg(s, 2), true);
                break;
            }
            case 19: { // 删除当前地图的Object <名称>
                this.removeEntity(getArg(s, 1));
                break;
            }
            case 20: {
                this.showChapterTitle(getBoolArg(s, 1), getArg(s, 2), getArg(s, 3));
                break;
            }
            case 21: { // 队员管理 <队员ID> <加入标志>
                this.setPartyMember(getIntArg(s, 1), getBoolArg(s, 2));
                break;
            }
            case 22: { // 获得技能
                this.learnSkill(getIntArg(s, 1), getIntArg(s, 2), getBoolArg(s, 3));
                break;
            }
            case 23: { // 遗忘技能
                this.forgetSkill(getIntArg(s, 1), getIntArg(s, 2), getBoolArg(s, 3));
                break;
            }
            case 24: {
                this.equipItem(getIntArg(s, 1), getIntArg(s, 2));
                break;
            }
            case 25: {
                this.obtainItem(getIntArg(s, 1), getIntArg(s, 2));
                break;
            }
            case 26: {
                this.obtainEquipment(getIntArg(s, 1), getIntArg(s, 2));
                break;
            }
            case 27: { //  赚到钱
                inventory.money += getIntArg(s, 1);
                this.showMessage("得到金钱：" + getIntArg(s, 1), 0, true);
                break;
            }
            case 28: { // 添加任务 <任务id> <显示弹出框>
                this.acceptTask(getIntArg(s, 1), getBoolArg(s, 2));
                break;
            }
            case 29: { // 完成任务 <任务id>
                this.completeTask(getIntArg(s, 1));
                break;
            }
            case 30: {
                this.levelUp(getIntArg(s, 1), getIntArg(s, 2), false);
                break;
            }
            case 31: {
                this.canCompleteTask(getIntArg(s, 1));
                break;
            }
            case 32: { // 显示选项
                this.choiceScript = getArg(s, 1);
                int optionCount = 0;
                boolean more = true;
                while (more) {
                    if (getArg(s, optionCount + 2) == null || getArg(s, optionCount + 2).equals("")) {
                        more = false;
                    } else {
                        ++optionCount;
                    }
                }
                final String[] options = new String[optionCount];
                for (int i = 0; i < options.length; ++i) {
                    options[i] = getArg(s, i + 2);
                }
                this.showChoices(options);
                break;
            }
            case 33: {
                this.showBuyList(getIntArg(s, 1), shopStocks[getIntArg(s, 2)]);
                break;
            }
            case 34: { //  背包出售道具
                final int listType = getIntArg(s, 1);
                int[] ids;
                if (listType == 0) {
                    ids = new int[inventory.equipment.size()];
                    for (int k = 0; k < ids.length; ++k) {
                        ids[k] = ((ItemEntry) inventory.equipment.elementAt(k)).itemId;
                    }
                } else {
                    ids = new int[inventory.bagItems.size()];
                    for (int k = 0; k < ids.length; ++k) {
                        ids[k] = ((ItemEntry) inventory.bagItems.elementAt(k)).itemId;
                    }
                }
                if (ids.length == 0) {
                    this.showMessage("没有东西可以出售", 0, true);
                    break;
                }
                this.showSellList(listType, ids);
                break;
            }
            case 35: { // 战斗等级范围 <等级下限> <等级上限>
                FightScreen.levelRange[0] = getIntArg(s, 1);
                FightScreen.levelRange[1] = getIntArg(s, 2);
                break;
            }
            case 36: { // 敌人列表 <敌ID> <敌ID>…
                int argCount = 1;
                boolean more = true;
                while (more) {
                    if (getArg(s, argCount) == null || getArg(s, argCount).equals("")) {
                        more = false;
                    } else {
                        ++argCount;
                    }
                }
                FightScreen.enemyTypeIds = new int[argCount - 1];
                for (int i = 0; i < FightScreen.enemyTypeIds.length; ++i) {
                    FightScreen.enemyTypeIds[i] = getIntArg(s, i + 1);
                }
                break;
            }
            case 37: { // 执行战斗
                this.setState((byte) 15);
                this.setScriptState(1);
                this.fightScreen.beginBattle(false);
                break;
            }
            case 38: { // 战斗背景
                FightScreen.backgroundImageName = getArg(s, 1);
                break;
            }
            case 39: {
                this.startScriptedBattle(getIntArg(s, 1), getIntArg(s, 2), getIntArg(s, 3), getArg(s, 4), getArg(s, 5), getIntArg(s, 6));
                break;
            }
            case 40: {
                this.resetScreen();
                break;
            }
            case 41: {
                this.findEntity(getArg(s, 1)).setFacing(getIntArg(s, 2));
                break;
            }
            case 42: {
                this.player.setFacing(getIntArg(s, 1));
                break;
            }
            case 43: {
                this.findEntity(getArg(s, 1)).spriteKind = (byte) getIntArg(s, 2);
                break;
            }
            case 44: {
                this.setVariable("KEY", this.getVariable("KEY") + getIntArg(s, 1));
                break;
            }
            case 45: {
                this.mapMusic = getArg(s, 1);
                setMusicMode(1);
                break;
            }
            case 46: {
                this.scriptDelay = getIntArg(s, 1);
                break;
            }
            case 47: {
                this.tileMap.setShake(getIntArg(s, 1), getIntArg(s, 2));
                break;
            }
            case 48: {
                this.flashCount = getIntArg(s, 1);
                this.flashing = true;
                break;
            }
            case 49: {
                for (int i = 0; i < heroes.length; ++i) {
                    heroes[i].health = heroes[i].maxHealth;
                    heroes[i].mp = heroes[i].maxMp;
                }
                break;
            }
            case 50: { // 调整角色坐标
                final Enemy actor = this.findEntity(getArg(s, 1));
                actor.baseX = getIntArg(s, 2);
                actor.baseY = getIntArg(s, 3);
                break;
            }
            case 51: { // 播放动画
                final Enemy actor = this.findEntity(getArg(s, 1));
                actor.playAction(getIntArg(s, 2), getIntArg(s, 3), getIntArg(s, 4));
                final int frames = actor.actionSet.actions[actor.actionIndex].size * getIntArg(s, 3);
                if (this.longestWalkLength < frames) {
                    this.longestWalkActor = actor.name;
                    this.longestWalkLength = actor.walkLength;
                }
                this.setScriptState(1);
                break;
            }
            case 52: {
                this.hideMap = getBoolArg(s, 1);
                break;
            }
            case 53: { // 模块阻挡设定
                this.tileMap.setBlocked(getIntArg(s, 1), getIntArg(s, 2), getBoolArg(s, 3));
                break;
            }
            case 54: { // 系统传送
                this.panCamera(getIntArg(s, 1), getIntArg(s, 2), getIntArg(s, 3), getBoolArg(s, 4));
                break;
            }
            case 55: { // 设置主角为摄像头焦点
                this.cameraFocus = this.player;
                this.updateCamera();
                break;
            }
            case 56: { // 设置指定位置为摄像头焦点
                this.cameraPoint.baseX = getIntArg(s, 1);
                this.cameraPoint.baseY = getIntArg(s, 2);
                this.cameraFocus = this.cameraPoint;
                break;
            }
            case 57: { // 重置之前位置
                this.resetTrail();
                break;
            }
            case 58: {
                this.particlesOn = getBoolArg(s, 1);
                this.lightningOn = getBoolArg(s, 2);
                break;
            }
            case 59: { // 主角播放动画
                final Enemy actor = this.player;
                final int direction = getIntArg(s, 1);
                final int distance = getIntArg(s, 2);
                final boolean reversed = getBoolArg(s, 3);
                this.startWalk(actor, direction, distance, reversed);
                break;
            }
            case 60: {
                this.initDefaults();
                break;
            }
            case 61: {
                this.refresh();
                break;
            }
            case 62: {
                this.setSunlight(getBoolArg(s, 1));
                break;
            }
            case 63: {
                final Enemy actor = this.findEntity(getArg(s, 1));
                this.setVariable("POSX", actor.baseX);
                this.setVariable("POSY", actor.baseY);
                break;
            }
            case 64: {
                this.sceneBlanked = getBoolArg(s, 1);
                break;
            }
        }
    }

    void setScriptState(final int state) {
        this.scriptState = state;
    }

    // Command 4: runs the scene script named after the map's caption. Its lines before the
    // loading marker move the loading bar, and its map load records it as the scene to reload.
    void enterMap() {
        this.loadScript("/" + mapCaption + ".s");
        this.scriptIndex = -1;
    }

    void restoreSavedState() {
        if (hasSavedState) {
            hasSavedState = false;
            cameraX = savedCameraX;
            cameraY = savedCameraY;
            this.player.baseX = savedHeroX;
            this.player.baseY = savedHeroY;
            this.player.direction = savedHeroDir;

            for (int k = 0; k < this.positionHistory.length; ++k) {
                this.positionHistory[k][0] = this.player.baseX;
                this.positionHistory[k][1] = this.player.baseY;
                this.positionHistory[k][2] = this.player.direction;
            }
            if (partyMembers.size() > 1) {
                for (int i = 0; i < actors.size(); ++i) {
                    ((Enemy) actors.elementAt(i)).baseX = this.player.baseX;
                    ((Enemy) actors.elementAt(i)).baseY = this.player.baseY - 1;
                    ((Enemy) actors.elementAt(i)).direction = this.player.direction;
                }
            }
        }
        this.setState((byte) 5);
    }

    Enemy addEntity(final String name, final int spriteId, final int direction, String script, final int startX, final int startY) {
        this.setScriptState(1);
        final Enemy actor = new Enemy(npcs[spriteId]);

        if (direction < 4) {
            actor.direction = (byte) direction;
        } else {
            actor.setDirection(direction);
            actor.direction = -1;
        }
        actor.name = name;
        if (script != null) {
            actor.tag = script;
        }
        actor.baseX = startX;
        actor.baseY = startY;
        if (actor.spriteKind == 2) {
            actor.centerX = actor.baseX;
            actor.centerY = actor.baseY;
        }
        activeObjects.addElement(actor);
        this.setScriptState(0);
        return actor;
    }

    void loadScene(final String mapname) {
        hotspots.removeAllElements();
        this.clearSprites();

        this.mapScript = sceneName;


        if (tileMap == null) {
            this.tileMap = new TileMap(240, 320);
            this.tileMap.loadMap(mapname, true);
        } else {
            this.tileMap.loadMap(mapname, true);
        }

        activeObjects.addElement(this.player);

        actors.removeAllElements();
        if (partyMembers.size() > 1) {
            for (int i = 0; i < partyMembers.size() - 1; ++i) {
                final Enemy actor = new Enemy(npcs[((ItemEntry) partyMembers.elementAt(i + 1)).itemId]);
                actor.spriteKind = 4;
                actors.addElement(actor);
                activeObjects.addElement(actor);
            }
        }

        this.sceneBlanked = false;
        this.shaking = false;
        this.hideMap = false;
        this.flashing = false;
        this.particlesOn = false;
        this.sunlightOn = false;
        if (sunlightImage != null) {
            sunlightImage = null;
        }
        this.flashCount = 0;
        this.wipeActive = false;
        this.cinemaBars = false;
        this.cameraFocus = this.player;
    }

    void removeEntity(final String name) {
        for (int i = 0; i < activeObjects.size(); ++i) {
            if (((Enemy) activeObjects.elementAt(i)).name.equals(name)) {
                activeObjects.removeElementAt(i);
            }
        }
    }

    void startWalk(final Enemy actor, final int direction, final int distance, final boolean flipped) {
        actor.walkDirection = (byte) direction;
        actor.walkStep = 0;
        actor.walkLength = distance / actor.speed;
        actor.walking = true;
        actor.reversed = flipped;
        if (this.longestWalkLength < actor.walkLength) {
            this.longestWalkActor = actor.name;
            this.longestWalkLength = actor.walkLength;
        }
        this.setScriptState(1);
    }

    Enemy findEntity(final String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < activeObjects.size(); ++i) {
            if (((Enemy) activeObjects.elementAt(i)).name.equals(name)) {
                return (Enemy) activeObjects.elementAt(i);
            }
        }
        return null;
    }

    public void setPatrol(final Enemy actor, final boolean loop, final int direction, final int distance) {
        if (loop) {
            actor.patrol = true;
            actor.walking = true;
        } else {
            actor.patrol = false;
            actor.walking = false;
        }
        actor.walkDirection = direction;
        actor.walkLength = distance / actor.speed;
        actor.walkStep = 0;
    }

    void showDialog(final String speaker, final String text, final String portrait, final int portraitAction, final boolean onRight, final int emoteAction) {
        this.pageOffset = 0;
        this.bottomPanel.wrapText(text, 206);
        this.bottomPanel.displayMode = 1;
        this.bottomPanel.revealLine = 0;
        this.bottomPanel.revealIndex = 0;
        this.bottomPanel.revealTicks = 0;
        this.portraitOnRight = onRight;
        if (portrait == null) {
            this.portraitName = null;
        } else {
            this.portraitName = portrait;
            this.portraitSprite.load(portrait, portrait, null);
            this.portraitSprite.setAction(portraitAction);
        }
        this.setState((byte) 6);
        this.setScriptState(1);
        if (speaker != null) {
            if (speaker.equals("\u4e3b\u89d2")) {
                this.speakerName = this.player.name;
            } else {
                this.speakerName = speaker;
            }
            final Enemy actor = this.findEntity(speaker);
            if (actor != null) {
                if (emoteAction == -1) {
                    this.cursorVisible = false;
                } else {
                    this.cursorVisible = true;
                    this.cursor.actionIndex = (byte) emoteAction;
                    this.cursor.frameIndex = 0;
                    this.cursor.baseX = actor.baseX;
                    this.cursor.baseY = actor.drawY;
                }
            }
        } else {
            this.speakerName = null;
        }
    }

    void startWipe(final boolean opening, final boolean withBars)
    {
        this.wipeActive = true;
        this.wipeOpening = opening;
        this.wipeOffset = 240;
        this.cinemaBars = withBars;
        this.sceneBlanked = false;
        this.setScriptState(1);
    }

    public void setHotspot(final int x, final int y, String script) {
        boolean found = false;
        if (script == null) {
            script = "";
        }
        for (int i = 0; i < this.hotspots.size(); ++i) {
            final Hotspot hotspot = (Hotspot) this.hotspots.elementAt(i);
            if (hotspot.x == x && hotspot.y == y) {
                found = true;
                if (script.length() != 0) {
                    hotspot.label = script;
                    break;
                }
                this.hotspots.removeElementAt(i);
                break;
            }
        }
        if (!found && script.length() > 0) {
            this.hotspots.addElement(new Hotspot(x, y, script));
        }
    }

    public void showTitleScreen(final String name, final String text) {
        this.setState((byte) 7);
        this.imgOverlay = null;
        if (name != null) {
            this.imgOverlay = GfxUtil.loadImageByType(name, 1, null);
        }
        this.messagePanel.setRevealMode(1, 16776960, 201759, 3);
        this.messagePanel.lines = this.messagePanel.wrapText(text, 220);
        final int measureText = this.messagePanel.measureText(text);
        final int totalHeight = this.messagePanel.getTotalHeight();

        if (name == null) {
            if (measureText < 220) {
                this.pageTextX = (240 - measureText) / 2;
                this.pageTextY = (320 - totalHeight) / 2 - 10;
            } else {
                this.pageTextX = 10;
                if (totalHeight > 320 - 30) {
                    this.pageTextY = 10;
                    this.messagePanel.setScrollUpMode(0, 16776960, 201759, 320 - 30);

                } else {
                    this.pageTextY = (320 - totalHeight) / 2 - 10;
                    this.messagePanel.setRevealMode(1, 16776960, 201759, 3);
                }
            }
        } else if (measureText < 220) {
            this.pageTextX = (240 - measureText) / 2;
            this.pageTextY = this.imgOverlay.getHeight() + 10 + 10;
        } else {
            this.pageTextX = 10;
            if (totalHeight > 320 - 30 - this.imgOverlay.getHeight()) {
                this.pageTextY = this.imgOverlay.getHeight() + 10 + 10;
                this.messagePanel.setScrollUpMode(0, 16776960, 16777215, 320 - 30 - this.imgOverlay.getHeight());
            } else {
                this.pageTextY = this.imgOverlay.getHeight() + 10 + 10;
                this.messagePanel.setStaticMode(0, 16776960, 16777215);
            }
        }
        this.messagePanel.lines = this.messagePanel.wrapText(text, 220);
    }



	/**
	 * Raises role roleId by the given levels. Each step adds that hero's
	 * per-class growth from levelStats[growthType], refills health to maxHealth and mp to maxMp,
	 * and sets exp to 0 and nextLevelExp to the experience needed for the next level.
	 */
	public void levelUp(int roleId, int levels, boolean withMessage) {
		int heroIndex = findRoleIndex(roleId);
		for (int l = 0; l < levels; l++) {
			heroes[heroIndex].level++;
			if (heroes[heroIndex].level > maxLevel) {
				heroes[heroIndex].level--;
				System.out.println("已经达到最高等级");
				return;
			}
			heroes[heroIndex].maxHealth += levelStats[heroes[heroIndex].growthType].maxHealth;
			heroes[heroIndex].health = heroes[heroIndex].maxHealth;
			heroes[heroIndex].maxMp += levelStats[heroes[heroIndex].growthType].maxMp;
			heroes[heroIndex].mp = heroes[heroIndex].maxMp;
			heroes[heroIndex].attack += levelStats[heroes[heroIndex].growthType].attack;
			heroes[heroIndex].defense += levelStats[heroes[heroIndex].growthType].defense;
			heroes[heroIndex].magic += levelStats[heroes[heroIndex].growthType].magic;
			heroes[heroIndex].magicDefense += levelStats[heroes[heroIndex].growthType].magicDefense;
			heroes[heroIndex].critRate += levelStats[heroes[heroIndex].growthType].critRate;
			heroes[heroIndex].speed += levelStats[heroes[heroIndex].growthType].speed;
			heroes[heroIndex].exp = 0;
			heroes[heroIndex].nextLevelExp = getLevelExp(heroes[heroIndex].level);

			// Roles 0, 1 and 2 each learn a fixed skill on reaching levels 5, 10 and 15. Passing
			// several levels in one call still triggers each of them.
			if (roleId == 0) {
				if (heroes[heroIndex].level == 5) {
					learnSkill(0, 1, withMessage);
				}
				if (heroes[heroIndex].level == 10) {
					learnSkill(0, 2, withMessage);
				}

				if (heroes[heroIndex].level == 15) {
					learnSkill(0, 10, withMessage);
				}
			}
			if (roleId == 1) {
				if (heroes[heroIndex].level == 5) {
					learnSkill(1, 7, withMessage);
				}
				if (heroes[heroIndex].level == 10) {
					learnSkill(1, 8, withMessage);
				}

				if (heroes[heroIndex].level == 15) {
					learnSkill(1, 9, withMessage);
				}
			}
			if (roleId == 2) {
				if (heroes[heroIndex].level == 5) {
					learnSkill(2, 4, withMessage);
				}
				if (heroes[heroIndex].level == 10) {
					learnSkill(2, 5, withMessage);
				}

				if (heroes[heroIndex].level == 15) {
					learnSkill(2, 19, withMessage);
				}
			}
			if (withMessage) {
				showMessage(String.valueOf(heroes[heroIndex].name) + "升至"
						+ heroes[heroIndex].level, 0, true);
			}
		}
	}

	/**
	 * Adds amount experience to role roleId, carrying any overflow into the next level. For example, with
	 * nextLevelExp 100 and exp 90, adding 30 gives 120, so the hero levels up and 20 is added again.
	 */
	public void addExp(int roleId, int amount) {
		int heroIndex = findRoleIndex(roleId);
		if (heroes[heroIndex].level == maxLevel) {
			System.out.println("已经达到最高等级");
			return;
		}
		heroes[heroIndex].exp += amount;
		// 检测等级变化
		if (heroes[heroIndex].exp >= heroes[heroIndex].nextLevelExp) {
			// The overflow must be taken before levelUp, because levelUp resets exp to 0 and
			// replaces nextLevelExp.
			int overflow = heroes[heroIndex].exp - heroes[heroIndex].nextLevelExp;
			levelUp(roleId, 1, true);
			addExp(roleId, overflow);
		}
	}

	/**
	 * When mainQuest is true the task goes to the front of the list with count 1. Otherwise it is
	 * appended.
	 */
	public void acceptTask(int taskId, boolean mainQuest) {
		ItemEntry entry = new ItemEntry();
		entry.itemId = taskId;
		if (mainQuest) {
			entry.count = 1;
			if (activeTasks.size() == 0) {
				activeTasks.addElement(entry);
			} else {
				activeTasks.insertElementAt(entry, 0);
			}
		} else {
			activeTasks.addElement(entry);
		}
		// requirements holds (id, count) pairs. A type 2 task tracks progress with one slot per pair.
		if (missions[taskId].type == 2) {
			ItemEntry progress = new ItemEntry();
			progress.itemId = taskId;
			progress.killCounts = new int[missions[taskId].requirements.length / 2];
			taskProgress.addElement(progress);
		}
		showMessage("得到新任务-" + missions[taskId].name, 0, true);
	}

	/**
	 * Gives the rewards, takes the required items out of the inventory, then drops the task's
	 * progress and active entries.
	 */
	void completeTask(int taskId) {
		showMessage("任务" + missions[taskId].name + "完成", 0, true);
		// 奖励
		if (missions[taskId].rewardMoney != 0) {
			inventory.money += missions[taskId].rewardMoney;
			showMessage("得到金钱：" + missions[taskId].rewardMoney, 0, true);
		}
		if (missions[taskId].rewardExp != 0) {
			showMessage("得到经验：" + missions[taskId].rewardExp, 0, true);
			for (int k = 0; k < partyMembers.size(); k++) {
				addExp(((ItemEntry) partyMembers.elementAt(k)).itemId,
						missions[taskId].rewardExp);
			}
		}

		if (missions[taskId].rewardItems != null) {
			// rewardItems holds (item id, amount) pairs, while rewardEquipment holds one equipment
			// id per entry.
			for (int j = 0; j < missions[taskId].rewardItems.length / 2; j++) {
				obtainItem(missions[taskId].rewardItems[j * 2], missions[taskId].rewardItems[j * 2 + 1]);
			}
		}

		if (missions[taskId].rewardEquips != null) {
			for (int j = 0; j < missions[taskId].rewardEquips.length; j++) {
				obtainEquipment(missions[taskId].rewardEquips[j], 1);
			}
		}

		if (missions[taskId].requirements != null) {
			for (int l = 0; l < missions[taskId].requirements.length / 2; l++) {
				inventory.removeFromCategory(missions[taskId].requirements[l * 2],
						missions[taskId].requirements[l * 2 + 1]);
			}
		}

		if (missions[taskId].type == 2) {
			for (int i1 = 0; i1 < taskProgress.size(); i1++) {
				if (((ItemEntry) taskProgress.elementAt(i1)).itemId == taskId) {
					taskProgress.removeElementAt(i1);
				}
			}
		}
		// 移除任务状态
		for (int j1 = 0; j1 < activeTasks.size(); j1++) {
			if (((ItemEntry) activeTasks.elementAt(j1)).itemId == taskId) {
				activeTasks.removeElementAt(j1);
			}
		}
	}

	// 判断任务是否完成
	boolean canCompleteTask(int taskId) {
		// Also sets the bound variable ISMISSION to 1 or 0 to match the result. A task with no
		// requirements is always complete.
		int varIndex = findVariable("ISMISSION");
		setVariable(varNames[varIndex], 0);
		if (missions[taskId].requirements == null) {
			setVariable(varNames[varIndex], 1);
			return true;
		}
		// A type 1 task checks inventory counts and a type 2 task checks its progress slots. Any
		// other type reports not complete.
		if (missions[taskId].type == 1) {
			for (int j = 0; j < missions[taskId].requirements.length / 2; j++) {
				if (inventory.getCategoryCount(missions[taskId].requirements[j * 2]) < missions[taskId].requirements[j * 2 + 1]) {
					setVariable(varNames[varIndex], 0);
					return false;
				}
			}
			setVariable(varNames[varIndex], 1);
			return true;
		} else if (missions[taskId].type == 2) {
			ItemEntry progress = new ItemEntry();
			for (int i1 = 0; i1 < taskProgress.size(); i1++) {
				if (((ItemEntry) taskProgress.elementAt(i1)).itemId == taskId) {
					progress = (ItemEntry) taskProgress.elementAt(i1);
				}
			}
			// 从进度判断任务是否完成
			for (int k = 0; k < missions[taskId].requirements.length / 2; k++) {
				if (progress.killCounts[k] < missions[taskId].requirements[k * 2 + 1]) {
					setVariable(varNames[varIndex], 0);
					return false;
				}
			}
			setVariable(varNames[varIndex], 1);
			return true;
		}

		return false;
	}

	void obtainItem(int itemId, int count) {
		// A count below 1 is ignored, with no message and no task check.
		if (count < 1) {
			return;
		}
		inventory.addToCategory(itemId, count);
		showMessage("得到道具：" + items[itemId].name + "*" + count, 0, true);
		// 检查任务状态
		for (int k = 0; k < activeTasks.size(); k++) {
			int l = ((ItemEntry) activeTasks.elementAt(k)).itemId;
			if (missions[l].requirements == null) {
				continue;
			}
			if (missions[l].type == 1) {
				if (canCompleteTask(l)) {
					for (int i1 = 0; i1 < missions[l].requirements.length / 2; i1++) {
						if (itemId == missions[l].requirements[i1 * 2]) {
							showMessage(missions[l].name
									+ "-任务物品已集齐",
									0, true);
						}
					}
				}
			}
		}

	}

	void obtainEquipment(int equipId, int count) {
		if (count < 1) {
			return;
		}
		inventory.addEquipment(equipId, count);
		// A quality above 0 indexes ItemInfo.qualityTags, which is put before the name. The
		// count suffix is shown only when count is not 1.
		if (equipTemplates[equipId].quality > 0) {
			if (count == 1) {
				showMessage(
						"得到装备："
								+ ItemInfo.qualityTags[equipTemplates[equipId].quality]
								+ equipTemplates[equipId].name, 0, true);
			} else {
				showMessage(
						"得到装备："
								+ ItemInfo.qualityTags[equipTemplates[equipId].quality]
								+ equipTemplates[equipId].name + "^*" + count, 0,
						true);
			}
		} else {
			if (count == 1) {
				showMessage("得到装备："
						+ equipTemplates[equipId].name, 0, true);
			} else {
				showMessage("得到装备："
						+ equipTemplates[equipId].name + "^*" + count, 0,
						true);
			}
		}

	}

	/**
	 * Builds the skill text for a role's level and skill skillId. Text after a <rrggbb> tag runs up to "^". The
	 * cost comes from calcSkillCost with the role and the skill's baseCost.
	 */
	static String describeSkill(int roleLevel, int skillId) {
		String s = new StringBuffer().append("<86f14b>").append(skills[skillId].name)
				.append("^").toString();
		if (skills[skillId].scope == 0) {
			s = new StringBuffer().append(s).append("(单体)\n").toString();
		} else {
			s = new StringBuffer().append(s).append("(群体)\n").toString();
		}
		s = new StringBuffer().append(s).append("<0cf9ff>\u6d88\u9b54:").append(
				calcSkillCost(roleLevel, skills[skillId].baseCost)).append("^\n").toString();
		// Only effect types 0, 1 and 2 add a value line. width is the flat amount and height the
		// percentage, and a line is written only for the non-zero ones.
		if (skills[skillId].kind != 4 && skills[skillId].kind != 3) {
			if (skills[skillId].kind == 0) {
				if (skills[skillId].basePower != 0 && skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].basePower).append("\u70b9\u4f24\u5bb3\u9644\u52a0")
							.append(skills[skillId].powerPercent).append(
									"%\u7269\u7406\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				} else if (skills[skillId].basePower != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].basePower).append(
									"\u70b9\u7269\u7406\u4f24\u5bb3")
							.toString();
				} else if (skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].powerPercent).append(
									"%\u7269\u7406\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				}
			} else if (skills[skillId].kind == 1) {
				if (skills[skillId].basePower != 0 && skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].basePower).append("\u70b9\u4f24\u5bb3\u9644\u52a0")
							.append(skills[skillId].powerPercent).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				} else if (skills[skillId].basePower != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].basePower).append(
									"\u70b9\u9b54\u6cd5\u4f24\u5bb3")
							.toString();
				} else if (skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u9020\u6210")
							.append(skills[skillId].powerPercent).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u4f24\u5bb3")
							.toString();
				}
			} else if (skills[skillId].kind == 2) {
				if (skills[skillId].basePower != 0 && skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[skillId].basePower).append("点附加").append(
									skills[skillId].powerPercent).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u751f\u547d\u503c")
							.toString();
				} else if (skills[skillId].basePower != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[skillId].basePower).append(
									"\u70b9\u751f\u547d\u503c").toString();
				} else if (skills[skillId].powerPercent != 0) {
					s = new StringBuffer().append(s).append("\u56de\u590d")
							.append(skills[skillId].powerPercent).append(
									"%\u9b54\u6cd5\u653b\u51fb\u70b9\u751f\u547d\u503c")
							.toString();
				}
			}
		}
		s = new StringBuffer().append(s).append("\n<ffff00>\u63cf\u8ff0\uff1a")
				.append(skills[skillId].description).toString();
		return s;
	}

	// 进入战斗场景
	public void startScriptedBattle(int bossTypeId, int expReward, int enemyCount, String startScript, String winScript,
			int type) {
		fightScreen.bossTypeId = bossTypeId;
		fightScreen.expReward = expReward;
		fightScreen.enemyCount = enemyCount;
		fightScreen.startScript = startScript;
		fightScreen.winScript = winScript;
		setState((byte) 15);
		setScriptState(1);
		fightScreen.beginBattle(true);
	}

	void panCamera(int dx, int dy, int step, boolean fromPlayer) {
		// The stored offsets are the negated target coordinates.
		offsetX = -dx;
		offsetY = -dy;
		moveStep = step;
		// When fromPlayer is true, cameraPoint is first moved onto the player, so it becomes the active
		// hero at the player's spot.
		if (fromPlayer) {
			cameraPoint.baseX = player.baseX;
			cameraPoint.baseY = player.baseY;
		}
		cameraFocus = cameraPoint;
		setState((byte) 16);
		setScriptState(1);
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
		positionHistory[0][0] = player.baseX;
		positionHistory[0][1] = player.baseY;
		positionHistory[0][2] = player.direction;
		for (int j = 0; j < actors.size(); j++) {
			((Enemy) actors.elementAt(j)).baseX = positionHistory[(j + 1) * 5][0];
			((Enemy) actors.elementAt(j)).baseY = positionHistory[(j + 1) * 5][1];
			((Enemy) actors.elementAt(j)).direction = (byte) positionHistory[(j + 1) * 5][2];
			((Enemy) actors.elementAt(j)).moved = true;
		}
	}

	// 重置尾随英雄的轨迹
	void resetTrail() {
		// Lays the trail out from the player, spacing each entry by player.speed along the axis of
		// the player's direction. Entries after the first copy the other axis from the one before.
		for (int i = 0; i < positionHistory.length; i++) {

			if (i == 0) {
				positionHistory[i][0] = player.baseX;
				positionHistory[i][1] = player.baseY;
				positionHistory[i][2] = player.direction;
			} else {
				positionHistory[i][0] = positionHistory[i - 1][0];
				positionHistory[i][1] = positionHistory[i - 1][1];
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
			sunlightOn = true;
			sunlightImage = GfxUtil.loadImage("/yangguang.png");
		} else {
			sunlightOn = false;
			sunlightImage = null;
		}
	}

	public void loadSlotLabels() {
		try {
			RecordStore rs = RecordStore.openRecordStore(
					"RPGYououMHQY1", true);
			// A new or empty store is given the default labels so that record 1 exists for later
			// reads and setRecord calls.
			if (rs.getNumRecords() <= 0) {
				// 存档为空,添加缺省存档
				saveSlotLabels();
				rs.closeRecordStore();
				return;
			}
			// Record 1 holds three UTF strings, the slot labels. They must stay in the same order
			// as in saveGame.
			byte data[] = rs.getRecord(1);
			ByteArrayInputStream byteIn = new ByteArrayInputStream(
					data);
			DataInputStream in = new DataInputStream(
					byteIn);
			// 读取游戏状态
			slotLabels[0] = in.readUTF();
			slotLabels[1] = in.readUTF();
			slotLabels[2] = in.readUTF();

			in.close();
			data = null;
			byteIn = null;
			rs.closeRecordStore();
			rs = null;
			GfxUtil.printMemory();
		} catch (Exception exception) {
		}
		// This runs even if loading failed, showing the labels as they are. The dialog is centred
		// on a 240x320 screen, so a width of 200 gives x = 20.
		slotMenu.setItems(slotLabels, slotLabels.length,
				128, false);
		slotMenu.setPosition((240 - slotMenu.totalWidth) / 2,
				(320 - slotMenu.height) / 2);
	}

	public void saveSlotLabels() {
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(
					byteOut);
			// 保存游戏状态
			out.writeUTF(slotLabels[0]);
			out.writeUTF(slotLabels[1]);
			out.writeUTF(slotLabels[2]);

			// 保存游戏数据
			RecordStore rs = RecordStore.openRecordStore(
					"RPGYououMHQY1", true);
			byte data[] = byteOut.toByteArray();
			// 更新记录
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			rs = null;
			byteOut.close();
			out.close();
			out = null;
			byteOut = null;
			data = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		slotMenu.setItems(slotLabels, slotLabels.length,
				128, false);
		slotMenu.setPosition((240 - slotMenu.totalWidth) / 2,
				(320 - slotMenu.height) / 2);

	}

	/**
	 * Each slot has its own store named with the index appended. Opening it with create set to
	 * true makes an empty store if none exists, and any error reads as no save.
	 */
	boolean hasSaveSlot(int slot) {
		boolean flag = false;
		try {
			RecordStore rs = RecordStore.openRecordStore(
					"RPGYououMHQY1" + slot, true);
			if (rs.getNumRecords() > 0)
				flag = true;
			else
				flag = false;
			rs.closeRecordStore();
			rs = null;
		} catch (Exception exception) {
		}
		return flag;
	}



    /**
     * Writes every field in a fixed order with no version marker. Each write here must match a
     * read at the same position in loadGame, so add or move fields in both methods together. The
     * slot also indexes slotLabels, which has three entries, so slot is 0 to 2.
     */
    void saveGame(int slot) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeUTF(mapScript);
            out.writeUTF(mapCaption);
            out.writeByte(playerRoleId);
            out.writeInt(cameraX);
            out.writeInt(cameraY);
            out.writeInt(player.baseX);
            out.writeInt(player.baseY);
            out.writeByte(player.direction);
            // varValues carry a length prefix, but loadGame fills the existing varValues array in place.
            // That array must be at least as long as the saved count.
            int len = varValues.length;
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(varValues[i]);
            }
            // Only each party member's itemId is stored, and members are rebuilt with just that
            // id.
            len = partyMembers.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((ItemEntry) partyMembers.elementAt(i)).itemId);
            }
            // Heroes have no count prefix, and neither do skillIds or equipSlots. Loading works only
            // while the heroes array and each hero's skillIds and equipSlots lengths match those at save
            // time.
            for (int i = 0; i < heroes.length; i++) {
                out.writeInt(heroes[i].level);
                out.writeInt(heroes[i].maxHealth);
                out.writeInt(heroes[i].health);
                out.writeInt(heroes[i].maxMp);
                out.writeInt(heroes[i].mp);
                out.writeInt(heroes[i].attack);
                out.writeInt(heroes[i].defense);
                out.writeInt(heroes[i].magic);
                out.writeInt(heroes[i].magicDefense);
                out.writeInt(heroes[i].mp);
                out.writeInt(heroes[i].speed);
                out.writeInt(heroes[i].critRate);
                out.writeInt(heroes[i].exp);
                out.writeInt(heroes[i].nextLevelExp);
                out.writeInt(heroes[i].skillCount);
                for (int ii = 0; ii < heroes[i].skillIds.length; ii++) {
                    out.writeInt(heroes[i].skillIds[ii]);
                }
                for (int ii = 0; ii < heroes[i].equipSlots.length; ii++) {
                    out.writeInt(heroes[i].equipSlots[ii]);
                }
            }
            len = activeTasks.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((ItemEntry) activeTasks.elementAt(i)).itemId);
                out.writeInt(((ItemEntry) activeTasks.elementAt(i)).count);
            }
            out.writeInt(inventory.money);
            len = inventory.equipment.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((ItemEntry) inventory.equipment.elementAt(i)).itemId);
                out.writeInt(((ItemEntry) inventory.equipment.elementAt(i)).count);
            }
            len = inventory.bagItems.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((ItemEntry) inventory.bagItems.elementAt(i)).itemId);
                out.writeInt(((ItemEntry) inventory.bagItems.elementAt(i)).count);
            }
            len = inventory.questItems.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((ItemEntry) inventory.questItems.elementAt(i)).itemId);
                out.writeInt(((ItemEntry) inventory.questItems.elementAt(i)).count);
            }
            // Each progress entry is stored as its id, then its slot count, then that many slot
            // values.
            out.writeInt(taskProgress.size());
            for (int i = 0; i < taskProgress.size(); i++) {
                out.writeInt(((ItemEntry) taskProgress.elementAt(i)).itemId);
                out.writeInt(((ItemEntry) taskProgress.elementAt(i)).killCounts.length);
                for (int ii = 0; ii < ((ItemEntry) taskProgress.elementAt(i)).killCounts.length; ii++) {
                    out.writeInt(((ItemEntry) taskProgress.elementAt(i)).killCounts[ii]);
                }
            }
            // Each slot uses its own record store: the base name with the slot number appended, so
            // slot 2 ends in "…12". Passing true creates the store on first save.
            RecordStore rs = RecordStore.openRecordStore("RPGYououMHQY1" + slot, true);
            byte[] data = byteOut.toByteArray();
            // The store only ever holds one record. The first addRecord in a new store gets id 1,
            // and later saves overwrite it in place.
            if (rs.getNumRecords() > 0) {
                // 改存档数据
                rs.setRecord(1, data, 0, data.length);
            } else {
                // 直接存存档数据
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            byteOut.close();
            out.close();
            // The slot's menu label becomes the save's name once the save is written.
            slotLabels[slot] = mapCaption;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the layout written by saveGame, in the same order. hasSavedState is set before
     * anything is read, so it is true even when the slot is empty or reading fails. Exceptions are
     * swallowed without output.
     */
    void loadGame(int slot) {
        hasSavedState = true;
        try {
            // Opening with create set to true means an unused slot yields an empty store instead
            // of an exception.
            RecordStore rs = RecordStore.openRecordStore("RPGYououMHQY1" + slot, true);
            // 如果存档内容不为空
            if (rs.getNumRecords() > 0) {
                scriptLines.removeAllElements();
                GfxUtil.printMemory();
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteIn);
                mapScript = in.readUTF();
                mapCaption = in.readUTF();
                playerRoleId = in.readByte();
                // playerRoleId must be read before the player is built, because it picks the
                // chapter.
                player = new Enemy(npcs[playerRoleId]);
                player.spriteKind = 0;
                cameraFocus = player;
                cameraX = in.readInt();
                cameraY = in.readInt();
                player.baseX = in.readInt();
                player.baseY = in.readInt();
                player.direction = in.readByte();
                // The restored camera and player position are also copied into these fields.
                savedCameraX = cameraX;
                savedCameraY = cameraY;
                savedHeroX = player.baseX;
                savedHeroY = player.baseY;
                savedHeroDir = player.direction;
                // This loop trusts the saved length. A longer saved list than varValues holds throws,
                // and the load stops here.
                int len = in.readInt();
                for (int i = 0; i < len; i++) {
                    varValues[i] = in.readInt();
                }
                len = in.readInt();
                partyMembers.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    partyMembers.addElement(info);
                }
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i].level = in.readInt();
                    heroes[i].maxHealth = in.readInt();
                    heroes[i].health = in.readInt();
                    heroes[i].maxMp = in.readInt();
                    heroes[i].mp = in.readInt();
                    heroes[i].attack = in.readInt();
                    heroes[i].defense = in.readInt();
                    heroes[i].magic = in.readInt();
                    heroes[i].magicDefense = in.readInt();
                    heroes[i].mp = in.readInt();
                    heroes[i].speed = in.readInt();
                    heroes[i].critRate = in.readInt();
                    heroes[i].exp = in.readInt();
                    heroes[i].nextLevelExp = in.readInt();
                    heroes[i].skillCount = in.readInt();
                    for (int ii = 0; ii < heroes[i].skillIds.length; ii++) {
                        heroes[i].skillIds[ii] = in.readInt();
                    }
                    for (int ii = 0; ii < heroes[i].equipSlots.length; ii++) {
                        heroes[i].equipSlots[ii] = in.readInt();
                    }
                }
                len = in.readInt();
                activeTasks.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    activeTasks.addElement(info);
                }
                inventory.money = in.readInt();
                len = in.readInt();
                inventory.equipment.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.equipment.addElement(info);
                }
                len = in.readInt();
                inventory.bagItems.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.bagItems.addElement(info);
                }
                len = in.readInt();
                inventory.questItems.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.questItems.addElement(info);
                }
                len = in.readInt();
                taskProgress.removeAllElements();
                for (int i = 0; i < len; i++) {
                    ItemEntry info = new ItemEntry();
                    info.itemId = in.readInt();
                    int slen = in.readInt();
                    info.killCounts = new int[slen];
                    for (int ii = 0; ii < info.killCounts.length; ii++) {
                        info.killCounts[ii] = in.readInt();
                    }
                    taskProgress.addElement(info);
                }
                // The script is reloaded from the restored name only after every field is read.
                // scriptLines was cleared at the start of this branch.
                loadScript(mapScript);
                in.close();
                in = null;
                byteIn = null;
                rs.closeRecordStore();
                rs = null;
                GfxUtil.printMemory();
            } else {
                System.out.println("没有进度可以读取!!");
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

}
