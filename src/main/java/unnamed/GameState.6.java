package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState extends FullCanvas implements Runnable
{
    static int                speed = 50;
    static boolean            isRunning = true;
    static boolean            isPause;
    static boolean            threadRunning = false;
    public static final Font  SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);

    public static ItemData[]      chapters;
    public static Character[]     characters;
    public static LevelStats[]    levelStats;
    public static Record[]        skills;
    public static ItemInfo[]      equipTemplates;
    public static Item[]          items;
    public static StageInfo[]     enemies;
    public static byte            currentStage = -1;

    public static byte      currentMode   = 0;

    static TextWidget         txSay;

    public MidiPlayer          so_bg;

    String                    str_MusicBg;
    public boolean            musicOn = false;
    int                       frameCount = 0;

    public static Image                    img_ui_background;
    public static Image                    img_ui_point;
    public static Image                    img_ui_bar;
    TextWidget                textShow;

    static Vector             sp = new Vector();
    static Vector             spRemove = new Vector();
    static Vector             PK_Sovereign = new Vector();

    static int                mX = 0;
    static int                mY = 0;
    TileMap                   tiles;

    static boolean            needRefresh;
    static boolean            bHide;
    static boolean            bPKRefresh;
    static boolean            needUpdate;

    Enemy        cha_Player;
    GameRecord[]                  roles;
    static Vector             partyMembers = new Vector();
    static Inventory                  monsterWare;
    Enemy        cha_Select;
    Enemy        cha_SelectEnemy;
    boolean                       bSelectFlash;
    Sprite                  spriteSelect;
    static String                 gMapName;

    // horizontal wipe transition
    boolean                       wipeActive   = false;
    boolean                       wipeOpening  = false;
    int                           wipeSpeed    = 8;
    int                           wipeOffset   = 0;
    // black bars at the top and bottom of the screen
    boolean                       cinemaBars   = false;
    final int                     baseDelay;
    int                           stepCount;
    int                           tick;
    int                           phase;
    int                           offsetX;
    int                           offsetY;

    // chapter title animation
    int                           titleFrames;
    int                           titleFrame;
    String                        titleText;
    String                        subtitleText;
    boolean                       titleOnBlack;
    int                           lineFrames;
    int                           textFrames;
    int                           fadeFrames;
    int                           lineWidth;
    int                           lineX;
    int                           lineY;
    int                           fadeLevel;

    int                           b_Say;
    int                           sel_Count;
    int                           nPkr;
    String[]                      equipSlotNames;
    ListBox                       list_listRefresh;
    ListBox                       list_say;
    ListBox                       list_task;
    TextWidget                    textShow2;
    int                           slotIndex;
    int                           sel;
    ListBox                       list_sel_item;
    String[]                      buts;
    TextWidget                    textShow2_task;
    int                           taskSelect;
    public int                    currentBGMType;
    boolean                       hideMap;
    boolean                       flashing;
    int                           flashCount;
    boolean                       weatherOn;
    boolean                       lightningOn;
    WeatherEffect                 weather;
    boolean                       overlayOn;
    Image                         overlayImage;
    boolean                       blankScreen;

    // 1 - loading, 0 - running, 2 - finished
    static int                    scriptState = 0;
    public int                    scriptIndex;
    public int                    scriptDelay;
    static Vector                 scriptLines = new Vector();
    static int                    varCount;
    static String[]               varNames;
    static int[]                  varValues;
    static int                    scriptTotal = 1;
    static int                    scriptDone  = 0;
    static String                 scriptName;

    public void refreshMenu()
    {
        sel_Count = 0;
        nPkr  = ((IdCount)partyMembers.elementAt(sel_Count)).itemId;
        int g     = findRoleIndex(nPkr);
        switch (b_Say)
        {
            case 1:
                slotIndex      = 0;
                list_say.setItems(equipSlotNames, 3, 130, false);
                break;
            case 2:
                list_listRefresh.setItems(getSkillNames(nPkr), 2, 140, false);
                if (roles[g].history[0] != -1)
                {
                    textShow2.setStaticMode(0, 6438915, 201759);
                    textShow2.wrapText(skills[roles[g].history[0]].description, 135);
                    if ((textShow2.getTotalHeight()) < 25)
                    {
                        break;
                    }
                    textShow2.setScrollUpMode(0, 6438915, 201759, 25);
                }
                break;
            case 3:
            {
                sel = 0;
                String[] names = new String[monsterWare.items.size()];
                buts = null;
                buts = new String[monsterWare.items.size()];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = equipTemplates[((IdCount)monsterWare.items.elementAt(i)).itemId].name;
                    buts[i]  = ((IdCount)monsterWare.items.elementAt(i)).count + "";
                }
                list_sel_item.setItems(names, 2, 140, false);
                break;
            }
            case 4:
            {
                String[] mod = new String[PK_Sovereign.size()];
                for (int i = 0; i < mod.length; i++)
                {
                    mod[i] = enemies[((IdCount)PK_Sovereign.elementAt(i)).itemId].name;
                    if (((IdCount)PK_Sovereign.elementAt(i)).count == 1)
                        mod[i] = mod[i] + "[主线]";
                }
                list_task.setItems(mod, 3, 130, false);
                if (PK_Sovereign.size() != 0)
                {
                    textShow2_task.setStaticMode(0, 6438915, 201759);
                    textShow2_task.wrapText(enemies[((IdCount)PK_Sovereign.elementAt(0)).itemId].description, 135);
                    if ((textShow2_task.getTotalHeight()) < 45)
                    {
                        break;
                    }
                    textShow2_task.setScrollUpMode(0, 6438915, 201759, 45);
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
        cha.update();
        if (((cha.boxX + cha.boxWidth) > mX) &&
            ((cha.boxY + cha.boxHeight) > mY) && (cha.boxX < (240 + mX)) &&
            (cha.boxY < (320 + mY)))
        {
            return true;
        }
        return false;
    }
    void requestPendingScene()
    {
        if (needRefresh)
            moveSelectedBlock(0);
        else if (needUpdate)
            moveSelectedBlock(3);
        else if (bPKRefresh)
            moveSelectedBlock(2);
        else if (bHide)
            moveSelectedBlock(1);
    }
    public void setMusicMode(int iMusicMode)
    {
        currentBGMType = iMusicMode;
        if (musicOn)
        {
            if (so_bg != null)
            {
                so_bg.release();
                so_bg = null;
            }
            String backgroundMusic = null;
            switch (currentBGMType)
            {
                case 1:
                    backgroundMusic = str_MusicBg;
                    break;
                case 2:
                    backgroundMusic = "fight";
                    break;
                default:
                    break;
            }
            so_bg = new MidiPlayer("/music/" + backgroundMusic + ".mid",
                                           -1);
            so_bg.play();
        }
        else
        {
            if (so_bg != null)
            {
                so_bg.release();
                so_bg = null;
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
        for (int i = 0; i < sp.size(); i++)
        {
            if ((Enemy)sp.elementAt(i) != cha_Player)
            {
                ((Enemy)sp.elementAt(i)).release();
            }
        }
        sp.removeAllElements();
        spRemove.removeAllElements();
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
                (240 - SMALL_FONT.stringWidth("读取中          " + (scriptDone * 100 / scriptTotal)
                + "%")) / 2, 290, 16711635, 9068809);
        GfxUtil.drawImage(g, img_ui_background, 0, 0, 0);
        textShow.draw(g, 30, 120);
        GfxUtil.drawRegion(g, img_ui_bar, 0, 0, 200, 13, 0, 15, 270);
        GfxUtil.drawRegion(g, img_ui_bar, 0, 13, 200 * (scriptDone * 100 / scriptTotal) / 100, 13, 0, 15, 270);
        GfxUtil.drawImage(g, img_ui_point, 0 + 200 * (scriptDone * 100 / scriptTotal) / 100, 220, 0);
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
        if (titleFrame < titleFrames - fadeFrames)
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
                g.setClip((240 - SMALL_FONT.stringWidth(titleText)) / 2,
                        lineY - SMALL_FONT.getHeight() + (textFrames - (titleFrame - lineFrames)),
                        SMALL_FONT.stringWidth(titleText), titleFrame - lineFrames);
                g.drawString(titleText, (240 - SMALL_FONT.stringWidth(titleText)) / 2,
                        lineY - SMALL_FONT.getHeight() + (textFrames - (titleFrame - lineFrames)), 0);
            }
            else
            {
                g.drawString(titleText, (240 - SMALL_FONT.stringWidth(titleText)) / 2,
                        lineY - SMALL_FONT.getHeight(), 0);
            }
        }
        if (titleFrame > lineFrames + textFrames)
        {
            if (titleFrame < lineFrames + textFrames + textFrames)
            {
                g.setClip((240 - SMALL_FONT.stringWidth(subtitleText)) / 2, lineY,
                        SMALL_FONT.stringWidth(subtitleText), titleFrame - lineFrames - textFrames);
                g.drawString(subtitleText, (240 - SMALL_FONT.stringWidth(subtitleText)) / 2,
                        lineY - (textFrames - (titleFrame - lineFrames - textFrames)), 0);
            }
            else
            {
                g.drawString(subtitleText, (240 - SMALL_FONT.stringWidth(subtitleText)) / 2, lineY, 0);
            }
        }
    }
    void drawScene(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (blankScreen)
        {
            return;
        }
        if (tiles != null && !hideMap)
        {
            tiles.drawBottom(g, 0, 0);
        }
        drawSprites(g);
        if (tiles != null && !hideMap)
        {
            tiles.drawTop(g, 0, 0);
        }
        if (cha_SelectEnemy != null && bSelectFlash)
        {
            spriteSelect.draw(g, spriteSelect.x - mX, spriteSelect.y - mY, false);
            spriteSelect.nextFrame();
        }
        if (gMapName != null)
        {
            g.setClip(0, 0, 240, 320);
            GfxUtil.drawString(g, gMapName, 240 - SMALL_FONT.stringWidth(gMapName), 2, 16777215, 0);
        }
        if (weatherOn)
        {
            weather.draw(g);
            // occasional lightning flash
            if (lightningOn && GfxUtil.random(0, 100) % 100 < 3)
            {
                flashCount = 2;
                flashing = true;
            }
        }
        if (overlayOn)
        {
            GfxUtil.drawImage(g, overlayImage, 0, 0, 0);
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
    void refresh()
    {
        int ax = cha_Select.x - 120;
        int ay = cha_Select.y - 160;
        if (ax < 0)
        {
            ax = 0;
        }
        else if (ax > (tiles.mapPixelWidth - 240))
        {
            ax = tiles.mapPixelWidth - 240;
        }
        if (ay < 0)
        {
            ay = 0;
        }
        else if (ay > (tiles.mapPixelHeight - 320))
        {
            ay = tiles.mapPixelHeight - 320;
        }
        if (tiles.mapPixelWidth < 240)
        {
            ax = (tiles.mapPixelWidth - 240) / 2;
        }
        if (tiles.mapPixelHeight < 320)
        {
            ay = (tiles.mapPixelHeight - 320) / 2;
        }
        mX = ax;
        mY = ay;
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
        scriptName = name;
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
}
