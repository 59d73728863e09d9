package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameState extends FullCanvas implements Runnable
{
    static boolean running  = true;
    static boolean paused   = false;
    static boolean isPaused = false;

    public static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public  static SpriteData[] chapters;
    public  static CharacterData[] characters;
    public static LevelData[] levelStats;
    public static SkillData[] skills;
    public static ChanceData[] chanceTable;

    public static byte mode = 0;
    public static byte mode2 = 0;

    Image menu_icon;
    int loadStep = 0;
    public GameContext cr;

    String backgroundName;
    int lastKey = 0;
    public static Image bg;
    static Vector objects = new Vector();
    static int cameraX2 = 0, cameraY2 = 0;
    GameMap map;
    Actor hero;
    Vector actors = new Vector();
    int[][] heroTrail = new int[11][3];
    Combatant[] barsprite;
    static Vector inHandActors = new Vector();
    static Inventory pack;
    Actor cPlayer;
    Actor npc;
    int scrollOffset = 0;
    Actor xhero;
    TextPanel bottomPanel;
    String lastMessage;
    AnimatedSprite lightEffect;
    String actionName;
    boolean cursorVisible;
    AnimatedSprite cursor;
    boolean autoAdvance = false;
    static String mapname;
    static String lastRecordName;
    boolean soundOn = false;
    boolean showPrompt = false;
    int counter = 0;
    boolean dirty = false;
    final int baseValue;
    TextPanel messagePanel;
    Image imgOverlay;
    int mapWidth;
    int panelY2;
    int layoutX;
    int layoutY;
    int layoutWidth;
    int layoutHeight;
    int layoutStep;
    String xstring;
    int choiceIndex;
    BitmapFont bitmapFont;
    // camera and hero position kept for restoreSavedState
    boolean hasSavedState;
    int savedCameraX;
    int savedCameraY;
    int savedHeroX;
    int savedHeroY;
    byte savedHeroDir;
    FightScreen fightScreen;
    boolean dragging;
    boolean bgHidden;
    boolean flashing;
    int actionCount;
    boolean animating;
    boolean hasEquipment;
    boolean hasFrame;
    Image frameImage3;
    boolean isRunningDemo;
    static int editMode = 0;
    public int scriptIndex;
    public int mapId;
    static Vector scriptLines = new Vector();
    static String[] messages;
    Vector activeBuffs;
    // actor whose animation runs longest
    String longestAnimActor;
    int longestAnimFrames;
    static String activeRecordName;

    final void executeCommand(final String s) {
        if (s.charAt(s.length() - 1) == ':') {
            return;
        }
        System.out.println("ST：" + (int) s.charAt(0) + "[" + s.substring(1) + "]");
        switch (s.charAt(0)) {
            case 3: { // 变量操作
                final String[] array = {"+", "-", "*", "/", "%"};
                final String trim = s.substring(1, s.length()).trim();
                final int variableIndex = findVariable(splitField(trim, 1, "="));
                final int index = trim.indexOf(61);
                int i = 0;
                int n = -1;
                for (int j = 0; j < array.length; ++j) {
                    i = trim.indexOf(array[j]);
                    if (i >= 0) {
                        n = j;
                        break;
                    }
                }
                if (n >= 0) {
                    final String trim2 = trim.substring(index + 1, i).trim();
                    final String trim3 = trim.substring(i + 1, trim.length()).trim();
                    int n2 = 0, n3 = 0;
                    n2 = this.getVariableValue(trim2);
                    if (n2 == 0) {
                        n2 = parseIntOrZero(trim2);
                    }
                    n3 = this.getVariableValue(trim3);
                    if (n3 == 0) {
                        n3 = parseIntOrZero(trim3);
                    }
                    int n4 = 0;
                    switch (n) {
                        case 0: {
                            n4 = n2 + n3;
                            break;
                        }
                        case 1: {
                            n4 = n2 - n3;
                            break;
                        }
                        case 2: {
                            n4 = n2 * n3;
                            break;
                        }
                        case 3: {
                            if (n3 == 0) {
                                System.out.println("cmd error!");
                                break;
                            }
                            n4 = n2 / n3;
                            break;
                        }
                        case 4: {
                            n4 = n2 % n3;
                            break;
                        }
                    }
                    this.setVariableValue(messages[variableIndex], n4);
                    break;
                }
                final String trim4 = trim.substring(index + 1, trim.length()).trim();
                if (findVariable(trim4) >= 0) {
                    this.setVariableValue(messages[variableIndex], this.getVariableValue(trim4));
                    break;
                }
                this.setVariableValue(messages[variableIndex], parseIntOrZero(trim4));
                break;
            }
            case 2: { // 直接结束
                this.scriptIndex = scriptLines.size();
                break;
            }
            case 0: { // 判断
                final int scriptInt = getScriptInt(s, 2);
                if (!evaluateCompound(getScriptArg(s, 1))) {
                    for (int k = this.scriptIndex; k < scriptLines.size(); ++k) {
                        final String s2 = (String) scriptLines.elementAt(k);
                        if ((scriptInt == 0 && s2.compareTo(String.valueOf('\u0001')) == 0) || (scriptInt > 0 && s2.compareTo(String.valueOf('\u0001') + scriptInt) == 0)) {
                            break;
                        }
                        ++this.scriptIndex;
                    }
                }
                break;
            }
            case 4: {
                this.setState((byte) 4);
                mapname = getScriptArg(s, 1);
                this.enterMap();
                break;
            }
            case 5: { // 恢复状态
                this.restoreSavedState();
                break;
            }
            case 6: { // 执行后续指令直到结束标记
                this.longestAnimActor = null;
                this.longestAnimFrames = 0;
                for (int n5 = this.scriptIndex + 1; n5 < scriptLines.size(); ++n5) {
                    final String s3 = (String) scriptLines.elementAt(n5);
                    if (s3.compareTo(String.valueOf('\u0007')) != 0) {
                        this.executeCommand((String) scriptLines.elementAt(n5));
                        this.scriptIndex = n5;
                    } else {
                        break;
                    }
                }
                break;
            }
            case 8: { // 跳转脚本 换脚本
                this.loadScript(getScriptArg(s, 1));
                this.scriptIndex = -1;
                break;
            }
            case 9: { // 切换场景
                this.loadScene(getScriptArg(s, 1));
                break;
            }
            case 10: { // 当前地图添加Object <名称> <精灵> <方向> <标签> <X坐标> <Y坐标>
                this.addEntity(getScriptArg(s, 1), getScriptInt(s, 2), getScriptInt(s, 3), getScriptArg(s, 4), getScriptInt(s, 5), getScriptInt(s, 6));
                break;
            }
            case 11: { // 设定主角位置和方向 <横坐标> <纵坐标> <方向>
                this.hero.x = getScriptInt(s, 1);
                this.hero.y = getScriptInt(s, 2);
                this.hero.direction = (byte) getScriptInt(s, 3);
                for (int n6 = 0; n6 < this.heroTrail.length; ++n6) {
                    this.heroTrail[n6][0] = this.hero.x;
                    this.heroTrail[n6][1] = this.hero.y;
                    this.heroTrail[n6][2] = this.hero.direction;
                }
                if (inHandActors.size() > 1) {
                    for (int n7 = 0; n7 < actors.size(); ++n7) {
                        ((Actor) actors.elementAt(n7)).x = this.hero.x;
                        ((Actor) actors.elementAt(n7)).y = this.hero.y - 1;
                        ((Actor) actors.elementAt(n7)).direction = this.hero.direction;
                    }
                }
                this.updateCamera();
                break;
            }
            case 12: { // 播放动画 <名称> <动画项> <周期> <倒放标志>
                final Actor actor = this.findEntity(getScriptArg(s, 1));
                this.startAnimation(actor, getScriptInt(s, 2), getScriptInt(s, 3), getScriptBool(s, 4));
                if (this.xhero == actor) {
                    this.xhero = null;
                }
                break;
            }
            case 13: { // 立即改变状态 <名称> <标志> <动画项> <时长>
                final Actor actor2 = this.findEntity(getScriptArg(s, 1));
                setEntityFrame(actor2, getScriptBool(s, 2), getScriptInt(s, 3), getScriptInt(s, 4));
                break;
            }
            case 14: { // 显示对话
                this.showDialog(getScriptArg(s, 1), getScriptArg(s, 2), getScriptArg(s, 3), getScriptInt(s, 4), getScriptBool(s, 5), getScriptInt(s, 6));
                break;
            }
            case 15: {
                this.openMenu(getScriptBool(s, 1), getScriptBool(s, 2));
                break;
            }
            case 16: { // 显示标题页 <标题图像> <介绍文字>
                this.showTitleScreen(getScriptArg(s, 1), getScriptArg(s, 2));
                break;
            }
            case 17: { // 添加数值标记 <X坐标> <Y坐标> <显示文字>     头顶文字
                this.setPopupLabel(getScriptInt(s, 1), getScriptInt(s, 2), getScriptArg(s, 3));
                break;
            }
            case 18: { // 弹出提示 <提示内容> <参数>
                this.showMessage(getScriptArg(s, 1), getScriptInt(s, 2), true);
                break;
            }
            case 19: { // 删除当前地图的Object <名称>
                this.removeEntity(getScriptArg(s, 1));
                break;
            }
            case 20: {
                this.prepareStage(getScriptBool(s, 1), getScriptArg(s, 2), getScriptArg(s, 3));
                break;
            }
            case 21: { // 队员管理 <队员ID> <加入标志>
                this.setPartyMember(getScriptInt(s, 1), getScriptBool(s, 2));
                break;
            }
            case 22: { // 获得技能
                this.learnSkill(getScriptInt(s, 1), getScriptInt(s, 2), getScriptBool(s, 3));
                break;
            }
            case 23: { // 遗忘技能
                this.forgetSkill(getScriptInt(s, 1), getScriptInt(s, 2), getScriptBool(s, 3));
                break;
            }
            case 24: {
                this.equipItem(getScriptInt(s, 1), getScriptInt(s, 2));
                break;
            }
            case 25: {
                this.obtainItem(getScriptInt(s, 1), getScriptInt(s, 2));
                break;
            }
            case 26: {
                this.obtainEquipment(getScriptInt(s, 1), getScriptInt(s, 2));
                break;
            }
            case 27: { //  赚到钱
                pack.selectedIndex += getScriptInt(s, 1);
                this.showMessage("得到金钱：" + getScriptInt(s, 1), 0, true);
                break;
            }
            case 28: { // 添加任务 <任务id> <显示弹出框>
                this.acceptTask(getScriptInt(s, 1), getScriptBool(s, 2));
                break;
            }
            case 29: { // 完成任务 <任务id>
                this.completeTask(getScriptInt(s, 1));
                break;
            }
            case 30: {
                this.levelUp(getScriptInt(s, 1), getScriptInt(s, 2), false);
                break;
            }
            case 31: {
                this.canCompleteTask(getScriptInt(s, 1));
                break;
            }
            case 32: { // 显示选项
                this.xstring = getScriptArg(s, 1);
                int xn = 0;
                boolean b = true;
                while (b) {
                    if (getScriptArg(s, xn + 2) == null || getScriptArg(s, xn + 2).equals("")) {
                        b = false;
                    } else {
                        ++xn;
                    }
                }
                final String[] asks = new String[xn];
                for (int i = 0; i < asks.length; ++i) {
                    asks[i] = getScriptArg(s, i + 2);
                }
                this.showChoices(asks);
                break;
            }
            case 33: {
                this.showItemList(getScriptInt(s, 1), categoryIds[getScriptInt(s, 2)]);
                break;
            }
            case 34: { //  背包出售道具
                final int scriptInt2 = getScriptInt(s, 1);
                int[] array2;
                if (scriptInt2 == 0) {
                    array2 = new int[pack.items.size()];
                    for (int n11 = 0; n11 < array2.length; ++n11) {
                        array2[n11] = ((ItemEntry) pack.items.elementAt(n11)).itemId;
                    }
                } else {
                    array2 = new int[pack.bagItems.size()];
                    for (int n12 = 0; n12 < array2.length; ++n12) {
                        array2[n12] = ((ItemEntry) pack.bagItems.elementAt(n12)).itemId;
                    }
                }
                if (array2.length == 0) {
                    this.showMessage("没有东西可以出售", 0, true);
                    break;
                }
                this.showItemList2(scriptInt2, array2);
                break;
            }
            case 35: { // 战斗等级范围 <等级下限> <等级上限>
                FightScreen.levelRange[0] = getScriptInt(s, 1);
                FightScreen.levelRange[1] = getScriptInt(s, 2);
                break;
            }
            case 36: { // 敌人列表 <敌ID> <敌ID>…
                int n13 = 1;
                boolean b = true;
                while (b) {
                    if (getScriptArg(s, n13) == null || getScriptArg(s, n13).equals("")) {
                        b = false;
                    } else {
                        ++n13;
                    }
                }
                FightScreen.enemyTypeIds = new int[n13 - 1];
                for (int i = 0; i < FightScreen.enemyTypeIds.length; ++i) {
                    FightScreen.enemyTypeIds[i] = getScriptInt(s, i + 1);
                }
                break;
            }
            case 37: { // 执行战斗
                this.setState((byte) 15);
                this.setTextSpeed(1);
                this.fightScreen.beginBattle(false);
                break;
            }
            case 38: { // 战斗背景
                FightScreen.backgroundImageName = getScriptArg(s, 1);
                break;
            }
            case 39: {
                this.showCutscene(getScriptInt(s, 1), getScriptInt(s, 2), getScriptInt(s, 3), getScriptArg(s, 4), getScriptArg(s, 5), getScriptInt(s, 6));
                break;
            }
            case 40: {
                this.resetScreen();
                break;
            }
            case 41: {
                this.findEntity(getScriptArg(s, 1)).setDirection(getScriptInt(s, 2));
                break;
            }
            case 42: {
                this.hero.setDirection(getScriptInt(s, 1));
                break;
            }
            case 43: {
                this.findEntity(getScriptArg(s, 1)).spriteKind = (byte) getScriptInt(s, 2);
                break;
            }
            case 44: {
                this.setVariableValue("KEY", this.getVariableValue("KEY") + getScriptInt(s, 1));
                break;
            }
            case 45: {
                this.backgroundName = getScriptArg(s, 1);
                setMusicMode(1);
                break;
            }
            case 46: {
                this.mapId = getScriptInt(s, 1);
                break;
            }
            case 47: {
                this.map.setShake(getScriptInt(s, 1), getScriptInt(s, 2));
                break;
            }
            case 48: {
                this.actionCount = getScriptInt(s, 1);
                this.flashing = true;
                break;
            }
            case 49: {
                for (int i = 0; i < barsprite.length; ++i) {
                    barsprite[i].attack = barsprite[i].speed;
                    barsprite[i].hitPoints = barsprite[i].defense;
                }
                break;
            }
            case 50: { // 调整角色坐标
                final Actor actor3 = this.findEntity(getScriptArg(s, 1));
                actor3.x = getScriptInt(s, 2);
                actor3.y = getScriptInt(s, 3);
                break;
            }
            case 51: { // 播放动画
                final Actor actor4 = this.findEntity(getScriptArg(s, 1));
                actor4.initSprite(getScriptInt(s, 2), getScriptInt(s, 3), getScriptInt(s, 4));
                final int n14 = actor4.sprite.frames[actor4.actionIndex].duration * getScriptInt(s, 3);
                if (this.longestAnimFrames < n14) {
                    this.longestAnimActor = actor4.name;
                    this.longestAnimFrames = actor4.frameCount;
                }
                this.setTextSpeed(1);
                break;
            }
            case 52: {
                this.bgHidden = getScriptBool(s, 1);
                break;
            }
            case 53: { // 模块阻挡设定
                this.map.setBlocked(getScriptInt(s, 1), getScriptInt(s, 2), getScriptBool(s, 3));
                break;
            }
            case 54: { // 系统传送
                this.teleport(getScriptInt(s, 1), getScriptInt(s, 2), getScriptInt(s, 3), getScriptBool(s, 4));
                break;
            }
            case 55: { // 设置主角为摄像头焦点
                this.cPlayer = this.hero;
                this.updateCamera();
                break;
            }
            case 56: { // 设置指定位置为摄像头焦点
                this.npc.x = getScriptInt(s, 1);
                this.npc.y = getScriptInt(s, 2);
                this.cPlayer = this.npc;
                break;
            }
            case 57: { // 重置之前位置
                this.resetTrail();
                break;
            }
            case 58: {
                this.animating = getScriptBool(s, 1);
                this.hasEquipment = getScriptBool(s, 2);
                break;
            }
            case 59: { // 主角播放动画
                final Actor actor5 = this.hero;
                final int n15 = getScriptInt(s, 1);
                final int n16 = getScriptInt(s, 2);
                final boolean bool = getScriptBool(s, 3);
                this.startAnimation(actor5, n15, n16, bool);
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
                this.setSunlight(getScriptBool(s, 1));
                break;
            }
            case 63: {
                final Actor actor6 = this.findEntity(getScriptArg(s, 1));
                this.setVariableValue("POSX", actor6.x);
                this.setVariableValue("POSY", actor6.y);
                break;
            }
            case 64: {
                this.isRunningDemo = getScriptBool(s, 1);
                break;
            }
        }
    }

    void setTextSpeed(final int editMode) {
        this.editMode = editMode;
    }

    void restoreSavedState() {
        if (hasSavedState) {
            hasSavedState = false;
            cameraX2 = savedCameraX;
            cameraY2 = savedCameraY;
            this.hero.x = savedHeroX;
            this.hero.y = savedHeroY;
            this.hero.direction = savedHeroDir;

            for (int n2 = 0; n2 < this.heroTrail.length; ++n2) {
                this.heroTrail[n2][0] = this.hero.x;
                this.heroTrail[n2][1] = this.hero.y;
                this.heroTrail[n2][2] = this.hero.direction;
            }
            if (inHandActors.size() > 1) {
                for (int i = 0; i < actors.size(); ++i) {
                    ((Actor) actors.elementAt(i)).x = this.hero.x;
                    ((Actor) actors.elementAt(i)).y = this.hero.y - 1;
                    ((Actor) actors.elementAt(i)).direction = this.hero.direction;
                }
            }
        }
        this.setState((byte) 5);
    }

    Actor addEntity(final String name, final int spriteId, final int direction, String talkIdx, final int startX, final int startY) {
        this.setTextSpeed(1);
        final Actor actor = new Actor(chapters[spriteId]);

        if (direction < 4) {
            actor.direction = (byte) direction;
        } else {
            actor.setMaxFrames(direction);
            actor.direction = -1;
        }
        actor.name = name;
        if (talkIdx != null) {
            actor.tag = talkIdx;
        }
        actor.x = startX;
        actor.y = startY;
        if (actor.spriteKind == 2) {
            actor.homeX = actor.x;
            actor.homeY = actor.y;
        }
        objects.addElement(actor);
        this.setTextSpeed(0);
        return actor;
    }

    void loadScene(final String mapname) {
        activeBuffs.removeAllElements();
        this.clearObjects();

        this.lastRecordName = activeRecordName;


        if (map == null) {
            this.map = new GameMap(240, 320);
            this.map.loadMap(mapname, true);
        } else {
            this.map.loadMap(mapname, true);
        }

        objects.addElement(this.hero);

        actors.removeAllElements();
        if (inHandActors.size() > 1) {
            for (int i = 0; i < inHandActors.size() - 1; ++i) {
                final Actor actor = new Actor(chapters[((ItemEntry) inHandActors.elementAt(i + 1)).itemId]);
                actor.spriteKind = 4;
                actors.addElement(actor);
                objects.addElement(actor);
            }
        }

        this.isRunningDemo = false;
        this.dragging = false;
        this.bgHidden = false;
        this.flashing = false;
        this.animating = false;
        this.hasFrame = false;
        if (frameImage3 != null) {
            frameImage3 = null;
        }
        this.actionCount = 0;
        this.soundOn = false;
        this.dirty = false;
        this.cPlayer = this.hero;
    }

    void removeEntity(final String name) {
        for (int i = 0; i < objects.size(); ++i) {
            if (((Actor) objects.elementAt(i)).name.equals(name)) {
                objects.removeElementAt(i);
            }
        }
    }

    void startAnimation(final Actor actor, final int n, final int n2, final boolean flipped) {
        actor.animTick = (byte) n;
        actor.frameIndex = 0;
        actor.frameCount = n2 / actor.speed;
        actor.dead = true;
        actor.flipped = flipped;
        if (this.longestAnimFrames < actor.frameCount) {
            this.longestAnimActor = actor.name;
            this.longestAnimFrames = actor.frameCount;
        }
        this.setTextSpeed(1);
    }

    Actor findEntity(final String anObject) {
        if (anObject == null) {
            return null;
        }
        for (int i = 0; i < objects.size(); ++i) {
            if (((Actor) objects.elementAt(i)).name.equals(anObject)) {
                return (Actor) objects.elementAt(i);
            }
        }
        return null;
    }

    public void setEntityFrame(final Actor actor, final boolean isEnemy, final int n, final int n2) {
        if (isEnemy) {
            actor.hit = true;
            actor.dead = true;
        } else {
            actor.hit = false;
            actor.dead = false;
        }
        actor.animTick = n;
        actor.frameCount = n2 / actor.speed;
        actor.frameIndex = 0;
    }

    void showDialog(final String xstring, final String talkIcon, final String actionName, final int default1, final boolean autoAdvance, final int n) {
        this.scrollOffset = 0;
        this.bottomPanel.wrapText(talkIcon, 206);
        this.bottomPanel.displayMode = 1;
        this.bottomPanel.selectCycles = 0;
        this.bottomPanel.selectIndex = 0;
        this.bottomPanel.selectCounter = 0;
        this.autoAdvance = autoAdvance;
        if (actionName == null) {
            this.actionName = null;
        } else {
            this.actionName = actionName;
            this.lightEffect.load(actionName, actionName, null);
            this.lightEffect.setAction(default1);
        }
        this.setState((byte) 6);
        this.setTextSpeed(1);
        if (xstring != null) {
            if (xstring.equals("\u4e3b\u89d2")) {
                this.lastMessage = this.hero.name;
            } else {
                this.lastMessage = xstring;
            }
            final Actor actor = this.findEntity(xstring);
            if (actor != null) {
                if (n == -1) {
                    this.cursorVisible = false;
                } else {
                    this.cursorVisible = true;
                    this.cursor.actionIndex = (byte) n;
                    this.cursor.frameIndex = 0;
                    this.cursor.baseX = actor.x;
                    this.cursor.baseY = actor.startY;
                }
            }
        } else {
            this.lastMessage = null;
        }
    }

    void openMenu(final boolean showPrompt, final boolean dirty)
    {
        this.soundOn = true;
        this.showPrompt = showPrompt;
        this.counter = 240;
        this.dirty = dirty;
        this.isRunningDemo = false;
        this.setTextSpeed(1);
    }

    public void setPopupLabel(final int x, final int y, String s) {
        boolean b = false;
        if (s == null) {
            s = "";
        }
        for (int i = 0; i < this.activeBuffs.size(); ++i) {
            final Hotspot mapString = (Hotspot) this.activeBuffs.elementAt(i);
            if (mapString.x == x && mapString.y == y) {
                b = true;
                if (s.length() != 0) {
                    mapString.label = s;
                    break;
                }
                this.activeBuffs.removeElementAt(i);
                break;
            }
        }
        if (!b && s.length() > 0) {
            this.activeBuffs.addElement(new Hotspot(x, y, s));
        }
    }

    public void showTitleScreen(final String name, final String text) {
        this.setState((byte) 7);
        if (name != null) {
            this.imgOverlay = GfxUtil.loadImageByType(name, 1, null);
        }
        this.messagePanel.setSelectMode(1, 16776960, 201759, 3);
        this.messagePanel.lines = this.messagePanel.wrapText(text, 220);
        final int measureText = this.messagePanel.measureText(text);
        final int totalHeight = this.messagePanel.getTotalHeight();

        if (name == null) {
            if (measureText < 220) {
                this.mapWidth = (240 - measureText) / 2;
                this.panelY2 = (320 - totalHeight) / 2 - 10;
            } else {
                this.mapWidth = 10;
                if (totalHeight > 320 - 30) {
                    this.panelY2 = 10;
                    this.messagePanel.setScrollUpMode(0, 16776960, 201759, 320 - 30);

                } else {
                    this.panelY2 = (320 - totalHeight) / 2 - 10;
                    this.messagePanel.setSelectMode(1, 16776960, 201759, 3);
                }
            }
        } else if (measureText < 220) {
            this.mapWidth = (240 - measureText) / 2;
            this.panelY2 = this.imgOverlay.getHeight() + 10 + 10;
        } else {
            this.mapWidth = 10;
            if (totalHeight > 320 - 30 - this.imgOverlay.getHeight()) {
                this.panelY2 = this.imgOverlay.getHeight() + 10 + 10;
                this.messagePanel.setScrollUpMode(0, 16776960, 16777215, 320 - 30 - this.imgOverlay.getHeight());
            } else {
                this.panelY2 = this.imgOverlay.getHeight() + 10 + 10;
                this.messagePanel.setStaticMode(0, 16776960, 16777215);
            }
        }
        this.messagePanel.lines = this.messagePanel.wrapText(text, 220);
    }

}
