/*
 * Runs a gauge-based battle on a 240 by 320 screen, with update, paint and handleInput each
 * branching on the shared byte state. State 0 builds images, menus and fighters one loadStep per
 * update. State 1 fills speed gauges until someone may act. States 2 to 11 carry a party turn from
 * the command wheel through the skill or item menus, targeting, the walk, the attack and the
 * effects, and states 12 to 16 do the same for an enemy. setState records the previous state and
 * runs each state's entry work, which the following states and the cancel keys rely on.
 * finishBattle writes results back to GameCore, then states 17 and 18 wait for messages and free
 * everything through releaseStep before a script is loaded again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightScreen
{    
    /**
     * Back-reference used for scripts, messages, hero records, music and game-state changes; it is
     * set once in the constructor and never replaced.
     */
    GameCore game;

    /**
     * Current battle state, from 0 to 18. It is static, so every FightScreen shares it. Except for
     * the reset in beginBattle, it should only change through setState so that prevState and each
     * state's entry work stay in step.
     */
    static  byte state;
    /**
     * The state held before the last real change. Targeting (10 and 11) reads it to know whether
     * it was opened from the wheel, the skill menu or the item menu, and cancel returns to it.
     */
    static  byte prevState;

    /**
     * Lower and upper level bounds passed to GfxUtil.randomInRange for every randomly chosen
     * enemy; nothing in this class writes them.
     */
    public static  int[]  levelRange = new int[2];
    /**
     * Pool of character ids for ordinary enemies. Each slot draws one independently, so the same
     * id can appear more than once, and the pool must not be empty whenever a random enemy is
     * built.
     */
    public static  int[]  enemyTypeIds;
    /**
     * Image name loaded as the battle backdrop in load step 2.
     */
    public static  String  backgroundImageName = "fightbg01";

    /**
     * Battle images loaded in load step 2 and set to null again in release step 1.
     */
    Image background;
    Image slotBackground;
    Image menuHighlight;
    Image menuIcons;
    Image hpMpBars;
    Image numberDigits;
    Image nameFrame;

    /**
     * Every fighter in the battle, party first and then enemies in load order; paint sorts indexes
     * into it by drawY each frame and draws from it.
     */
    Vector actors;
    /**
     * Enemy stand points as {x, y}, all on the left side of the screen. Slot 0 is also the anchor
     * for skill 10's effect when the party casts it.
     */
    static int[][] enemySlots = {{68,193},{41,209},{45,160}};
    /**
     * Party stand points as {x, y} on the right side. With two members only slots 1 and 2 are
     * used; slot 0 anchors skill 10's effect when an enemy casts it.
     */
    static int[][] partySlots = {{185,195},{205,213},{206,161}};      
    /**
     * A fighter takes a turn once its gauge goes above this value; see update state 1.
     */
    final int gaugeThreshold = 300;  
    /**
     * Party fighters, built in load step 4 in the order of GameCore.partyMembers.
     */
    Actor[] party;
    /**
     * Optional effect sprite per member, null when the hero record has no effectName. A member
     * with one attacks from its home spot (state 4) instead of walking over first.
     */
    Sprite[]  partyEffects;
    int  partySize = 0;
    /**
     * Enemy fighters, built in load step 5; same length as enemyEffects.
     */
    Actor[]  enemies;
    Sprite[]  enemyEffects;
    /**
     * Number of enemies. A boss battle uses the value already stored here, so it must be set
     * before loading; an ordinary battle rolls it in load step 5.
     */
    int   enemyCount = 0;
    boolean  bossBattle = false;
    /**
     * Character id placed in enemy slot 0 of a boss battle. dropItems compares enemy types with it
     * to give the guaranteed weighted equipment drop.
     */
    int     bossTypeId = 0;
    /**
     * Fixed experience given to each member after a boss win, in place of the per-enemy sum used
     * in ordinary battles.
     */
    int     expReward = 0;
    /**
     * The boss in slot 0 chooses an action in enemyAct only while this is 0.
     */
    int  battlePhase = 0;
    /**
     * Set in load step 5: false in boss battles, true otherwise.
     */
    boolean  canEscape = true;
    /**
     * Set on a successful escape and read by release step 5 to resume the saved scene instead of
     * loading the ending script.
     */
    boolean  escaped = false;
    /**
     * Escape succeeds when a roll from GfxUtil.randomInRange(0, 100) is at or below this value.
     */
    int  escapeChance = 50;
    /**
     * Progress counter shared by loadStep and releaseStep. Each call does one step and then
     * increments it, so both loading and freeing are spread over several updates.
     */
    int  step;
    /**
     * Scroll offset of the loading stripes, raised by 3 per painted frame and wrapped past 60.
     */
    int  loadAnimOffset = 0;
    /**
     * Bobbing pointer drawn above the acting member on the wheel and above the current targets
     * during targeting.
     */
    public Image choiceImage;    

    /**
     * Index of the fighter taking its turn: into party during states 2 to 11 and into enemies
     * during states 12 to 16. The same field serves both sides.
     */
    int  actorIndex = 0;
    /**
     * Current target: into enemies during state 10 and the party attack, into party during state
     * 11 and enemy attacks. For an enemy's healing skill it holds the caster's own index into
     * enemies.
     */
    int  targetIndex = 0;
    /**
     * Screen origin of the command wheel; each icon is drawn at this point plus its current
     * offset.
     */
    int[]  menuPosition = {80,107};
    /**
     * Resting offsets of the four wheel positions. Position 0, {28,36}, is the lowest, and the
     * icon at menuCursor settles there.
     */
    int[][]  menuSlotsBase = {{28,36},{-5,20},{28,0},{59,20}};
    /**
     * Current offset of each icon, indexed by icon: 0 attack, 1 skill, 2 item, 3 escape. paint
     * rewrites it each frame from menuSlotsBase, so the values set here only matter before the
     * first frame.
     */
    int[][]  menuSlots = {{28,36},{-5,20},{28,0},{59,20}};
    // 1向左转动中,2向右转动中
    int  menuScrollDirection = 0;
    /**
     * Frames painted so far in the current wheel turn.
     */
    int  menuScrollTimer = 0;
    /**
     * Number of painted frames one wheel turn takes; every moving icon covers one eighth of its
     * path per frame.
     */
    int  menuScrollFrames = 8;
    /**
     * Icon at the front of the wheel; confirm runs the command with this index.
     */
    int  menuCursor = 0;
    /**
     * Walk distance for states 3, 5, 13 and 15, set by setState on entry to each of them.
     */
    int  moveDx,moveDy;
    /**
     * Frames a walk takes. Each frame moves moveDx / moveFrames with integer division, and the
     * last frame snaps to the exact end point.
     */
    int  moveFrames = 7; 
    /**
     * Frames elapsed in the current walk; setState sets it to 0 when a walk starts.
     */
    int  frameCounter = 0;
    /**
     * One-shot "dart" sprites created by hitEnemy and hitPartyMember; paint draws and advances
     * them and removes each one on its last frame.
     */
    Vector  hitSprites = new Vector();
    // 每项为 {数字图片序号, 数值, x, y, 已显示帧数}
    Vector  damageNumbers = new Vector();
    /**
     * Digit images indexed by the type in a damageNumbers entry: 0 for losses, 1 for HP gained, 2
     * for MP gained, 3 for critical hits.
     */
    Image[]  damageDigitImages;

    /**
     * Corner flash started by a critical hit; paint draws it and turns it off after flashDuration
     * frames.
     */
    boolean  flashActive = false;
    Image  flashImage;
    int  flashDuration = 2;
    int  flashTimer = 0;
    /**
     * Item list and its description box, rebuilt on each entry into state 8.
     */
    ListMenu  itemMenu;
    TextWidget  itemInfo;
    String[]  itemCounts;
    /**
     * Item id, not a bag index, of the item chosen in state 8. useItem receives it when the effect
     * of state 9 ends.
     */
    int  selectedItem = 0;
    // 使用道具时播放的技能特效
    int  itemEffectSkillId = 2;
    /**
     * Skill list and its description box, rebuilt on each entry into state 6.
     */
    ListMenu  skillMenu;
    TextWidget  skillInfo;
    /**
     * Effect sprites for the current skill or item: either a single sprite or one per fighter of a
     * side, with the index matching that side's array.
     */
    Sprite[]  skillEffects;
    /**
     * Length of the current skill effect in update ticks, converted from sprite frames in
     * startSkillEffect.
     */
    int  effectTotalFrames;
    /**
     * Update ticks elapsed in the current skill effect; compared with effectHitFrames and
     * effectTotalFrames.
     */
    int  effectFrame = 0;

    /**
     * Skill being cast, by a member (state 7) or by an enemy (state 16). startSkillEffect picks
     * the sprite layout from it, and calcSkillAmount reads its power.
     */
    int  skillId = 0;
    /**
     * Number of hit frames in the first effect sprite; every skill amount is divided by it.
     */
    int  effectHitCount;
    /**
     * Update ticks at which the skill applies, one per hit frame of the first effect sprite.
     */
    int[]  effectHitFrames;
    /**
     * 0 for a single target, otherwise the whole side; copied from a skill's or item's scope.
     */
    int  targetAll = 0;
    public String  savedScene;
    public int  savedScriptIndex = 0;// 战斗前的场景路径,战斗前的脚本行

    /**
     * Scripts run when the battle starts and when it is won. Each is set to null once loaded, and
     * the matching flag records that it ran.
     */
    public String  startScript;
    public String  winScript;
    boolean startScriptLoaded;
    boolean winScriptLoaded;
    /**
     * Gold summed by dropItems during finishBattle and then added to the inventory.
     */
    int  goldGained = 0;
    /**
     * Result stored by finishBattle; release step 5 uses it to choose which script to load.
     */
    boolean  won = false;

    /**
     * Only stores the GameCore. Images, menus and fighters are created later by loadStep.
     */
    public FightScreen(GameCore game)
    {
        this.game = game;
    }

    /**
     * Prepares a new battle. The flag is stored in bossBattle. Loading then starts from step
     * 0 on the following updates.
     */
    void beginBattle(boolean isBossBattle)
    {
        // true 为头目战，不能逃跑
        bossBattle = isBossBattle;
        // Writing state directly skips setState, so prevState keeps the value left by the last
        // battle.
        state = 0;
        // With step 0 the first loadStep call does nothing but advance, which leaves one loading
        // frame on screen before any work starts.
        step = 0;
    }

    void  update ()
    {   	
        // States 0, 17 and 18 skip the end checks. In state 0 the fighter arrays may not be built
        // yet, and 17 and 18 follow finishBattle, so skipping them keeps finishBattle from being
        // called again.
        if (state != 0  && state != 17 && state != 18)
        {
            // 敌人全灭且我方存活者都回到待机动作时才算胜利
            boolean enemiesDefeated = true;
            
            for (int index = 0; index < enemies.length; index++)
            {
                // A fighter counts as defeated only through its knockedOut flag.
                if (!enemies[index].knockedOut)
                {
                    enemiesDefeated = false ;
                } 
            }
            
            // Living members must also be back at action 0, so a win waits until every running
            // attack, hit or skill animation has ended.
            for (int index = 0; index < party.length; index++)
            {
                if (!party[index].knockedOut && (party[index].actionIndex != 0))
                {
                    enemiesDefeated = false ;
                } 
            }
            
            if (enemiesDefeated)
            {
                // A pending post-battle script runs once. After it, victory is confirmed only when
                // GameCore.scriptState reaches 2. Without a pending script the battle ends right
                // away.
                if ((winScript != null))
                {
                    if (!winScriptLoaded)
                    {
                        // The win script is loaded once; winScript is cleared and the flag set so
                        // that the next updates fall through to the branch that waits on
                        // GameCore.scriptState.
                        game.loadScript(winScript);
                        winScriptLoaded = true;
                        winScript = null;
                    } 
                }
                else if ((winScript == null) && !winScriptLoaded)
                {
                    // No win script was given and none ran, so the battle ends on the first frame
                    // both sides' conditions hold.
                    finishBattle(true);
                }
                else if ((winScript == null) && winScriptLoaded)
                {
                    if (GameCore.scriptState == 2)
                    {
                        finishBattle(true);
                    } 
                } 
            }
            
            // The party check runs after the win check on every frame of these states, regardless
            // of the win result.
            boolean playerParty_death = true;
            
            for (int index = 0; index < party.length; index++)
            {
                if (!party[index].knockedOut)
                {
                    playerParty_death = false ;
                } 
            }
            
            if (playerParty_death)
            {                        
                // A loss leaves escaped false, so releaseStep later loads the ending script.
                finishBattle(false);
            } 
        } 
        
        switch (state)
        {
            case 0 :
                // One loading step per update; paint shows the loading screen between steps, and
                // step 6 switches to state 1.
                loadStep();
                break ;

            case 1 : 
                // The start script is loaded on the first running frame only. Clearing startScript
                // as well as setting the flag keeps it from loading a second time.
                if (startScript != null && !startScriptLoaded)
                {
                    game.loadScript(startScript);
                    startScriptLoaded = true;
                    startScript = null;
                }
                
                // Active-time gauges: each frame adds speed, and a fighter acts when its gauge
                // goes above gaugeThreshold. With speed 20 that takes 16 frames, since 15 * 20 = 300 is
                // not above 300. The party is scanned first, so on the same frame a party member
                // acts before any enemy.
                for (int index = 0; index < party.length; index++)
                {
                    // 倒地的角色不计时
                    if (party[index].actionIndex == 6)
                    {
                        continue ;
                    } 
                    // Gauges grow only in state 1, so no one's gauge moves while a turn plays out
                    // in the other states.
                    party[index].gauge = party[index].gauge + party[index].speed;
                    
                    if (party[index].gauge > gaugeThreshold)
                    {
                        // The acting member's gauge restarts from 0, and the return ends the scan,
                        // so at most one fighter acts per frame.
                        party[index].gauge = 0;
                        actorIndex = index;
                        
                        // Opens the command wheel for this member; state 2 resets menuCursor to
                        // the attack icon on entry.
                        setState((byte)2);
                        
                        return ;
                    } 
                }
                
                for (int index = 0; index < enemies.length; index++)
                {
                    // An enemy's gauge keeps growing during action 6; that action only stops it
                    // from taking a turn.
                    enemies[index].gauge = enemies[index].gauge + enemies[index].speed;
                    if ((enemies[index].gauge > gaugeThreshold))
                    {
                        if (enemies[index].actionIndex == 6)
                        {
                            continue ;
                        } 
                        // The gauge restarts from 0 and enemyAct picks the move in state 12.
                        enemies[index].gauge = 0;
                        actorIndex = index;
                        
                        setState((byte)12);
                        return ;
                    }
                } 
                
                break ;
            
            case 3 : 
                // Walk towards the target: moveDx 77 over 7 frames moves 11 px per frame; with
                // moveDx 80 the frames cover 77 and the snap below adds the last 3.
                frameCounter++;
                party[actorIndex].drawX = party[actorIndex].drawX - moveDx / moveFrames;
                party[actorIndex].drawY = party[actorIndex].drawY - moveDy / moveFrames;
                
                if (frameCounter == moveFrames)
                {
                    // Snapping to the exact end point removes the remainder dropped by the
                    // per-frame division.
                    party[actorIndex].drawX = party[actorIndex].homeX - moveDx;
                    party[actorIndex].drawY = party[actorIndex].homeY - moveDy;
                    
                    setState((byte)4);
                } 
                
                break ;
            
            case 4 : 
                // Damage is applied on each hit frame, taken from the effect sprite if the member
                // has one and from the member's own animation otherwise. The hit-frame count
                // passed along splits randomizeDamage's result across those frames.
                if (partyEffects[actorIndex] != null)
                {
                    if (partyEffects[actorIndex].isHitFrame())
                    {
                        int damage = randomizeDamage(party[actorIndex].attack, enemies[targetIndex].defense);
                        hitEnemy(targetIndex, damage, partyEffects[actorIndex].countHitFrames(), party[actorIndex].critRate);
                    } 
                }
                else if (party[actorIndex].isHitFrame())
                {
                    int damage = randomizeDamage(party[actorIndex].attack, enemies[targetIndex].defense);
                    hitEnemy(targetIndex, damage, party[actorIndex].countHitFrames(), party[actorIndex].critRate);
                } 
                
                // When the member's own animation ends, a member without an effect walks back
                // (state 5). A member with an effect returns to action 0, which is also the
                // condition paint uses before drawing and advancing the effect.
                if (party[actorIndex].isLastFrame())
                {
                    if (partyEffects[actorIndex] == null)
                    {
                        setState((byte)5);
                    }
                    else
                    {
                        party[actorIndex].setAction(0);
                    } 
                } 
                
                if (partyEffects[actorIndex] != null)
                {
                    // The turn ends with the effect's last frame; entering state 1 from 4 also
                    // sets the member back to action 0.
                    if (partyEffects[actorIndex].isLastFrame())
                    {
                        setState((byte)1);
                    } 
                } 
                
                break ;
            
            case 5 : 
                // Walk back along the same per-frame step, then snap to the home point so that
                // rounding never leaves the member out of place.
                frameCounter++;
                party[actorIndex].drawX = party[actorIndex].drawX + moveDx / moveFrames;
                party[actorIndex].drawY = party[actorIndex].drawY + moveDy / moveFrames;
                
                if (frameCounter == moveFrames)
                {
                    party[actorIndex].drawX = party[actorIndex].homeX;
                    party[actorIndex].drawY = party[actorIndex].homeY;
                    setState((byte)1);
                } 
                
                break ;

            case 7 :
            case 16 :
                // Skill effects of either side share one ticker; updateSkillEffect applies the
                // hits and returns to state 1 when the effect ends.
                updateSkillEffect();
                break ;

            case 9 :
                // The item is applied only once the first effect sprite reaches its last frame,
                // then the turn ends. These sprites advance in paint, not here.
                if (skillEffects[0].isLastFrame())
                {
                    useItem(selectedItem);
                    setState((byte)1);
                }
                break ;

            case 12 :
                // The enemy chooses its move and target here; state 12 itself paints nothing.
                enemyAct();
                break ;

            case 13 :
                // Enemy walk towards its target. moveDx is negative for enemies, so subtracting
                // the step moves them to the right.
                frameCounter++;
                enemies[actorIndex].drawX = enemies[actorIndex].drawX - moveDx / moveFrames;
                enemies[actorIndex].drawY = enemies[actorIndex].drawY - moveDy / moveFrames;

                if (frameCounter == moveFrames)
                {
                    enemies[actorIndex].drawX = enemies[actorIndex].homeX - moveDx;
                    enemies[actorIndex].drawY = enemies[actorIndex].homeY - moveDy;

                    setState((byte)14);
                }

                break ;

            case 14 :
                // Mirror of state 4 with roles swapped: the enemy's effect or own hit frames
                // damage party[targetIndex], and its critRate sets the critical chance.
                if (enemyEffects[actorIndex] != null)
                {
                    if (enemyEffects[actorIndex].isHitFrame())
                    {
                        int damage = randomizeDamage(enemies[actorIndex].attack, party[targetIndex].defense);
                        hitPartyMember(targetIndex, damage, enemyEffects[actorIndex].countHitFrames(), enemies[actorIndex].critRate);
                    }
                }
                else if (enemies[actorIndex].isHitFrame())
                {
                    int damage = randomizeDamage(enemies[actorIndex].attack, party[targetIndex].defense);
                    hitPartyMember(targetIndex, damage, enemies[actorIndex].countHitFrames(), enemies[actorIndex].critRate);
                }

                if (enemies[actorIndex].isLastFrame())
                {
                    if (enemyEffects[actorIndex] == null)
                    {
                        setState((byte)15);
                    }
                    else
                    {
                        enemies[actorIndex].setAction(0);
                    }
                }

                if (enemyEffects[actorIndex] != null && enemyEffects[actorIndex].isLastFrame())
                {
                    setState((byte)1);
                }

                break ;

            case 15 :
                // Enemy walk back, ending with a snap to the enemy's home point.
                frameCounter++;
                enemies[actorIndex].drawX = enemies[actorIndex].drawX + moveDx / moveFrames;
                enemies[actorIndex].drawY = enemies[actorIndex].drawY + moveDy / moveFrames;

                if (frameCounter == moveFrames)
                {
                    enemies[actorIndex].drawX = enemies[actorIndex].homeX;
                    enemies[actorIndex].drawY = enemies[actorIndex].homeY;
                    setState((byte)1);
                }

                break ;

            case 17 :
                // Waits until the reward messages queued by finishBattle have been shown before
                // freeing the battle.
                if (game.messageQueue.size() == 0)
                {
                    setState((byte)18);
                }
                break ;

            case 18 :
                // One release step per update while the loading screen is painted.
                releaseStep();
                break ;

            default :
                break ;
        } 
    }
	
    /**
     * Draws one frame and also drives the animation: sprite frames, the wheel rotation, floating
     * numbers and the flash all advance here, so they run at paint rate rather than update rate.
     */
    void  paint (Graphics g)
    {
        // States 0 and 18 show only the loading screen, since the battle images may be missing or
        // already released in them.
        if (state == 0 || state == 18)
        {
            // The offset wraps at 60, the height of one dark and one light band, so the scrolling
            // stripes loop without a jump.
            loadAnimOffset += 3;
            if ((loadAnimOffset > 60))
            {
                loadAnimOffset = 0;
            } 
            
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            
            // Seven band pairs start one pair above the screen so that, whatever the offset, no
            // gap opens at the top.
            for (int i = 0; i < 7; i++)
            {
                g.setColor(0,26,42);
                g.fillRect(0,i * 60 - 60+loadAnimOffset, 240, 30);   
                
                g.setColor(14,49,68);
                g.fillRect(0,i * 60 - 30 + loadAnimOffset  , 240, 30);  
            }
            
            g.setColor( 255,164,15);
            String loadingText = "载入中...";
            // The loading text is right-aligned and placed 10 px above the bottom edge.
            GfxUtil.drawWobblyString(g, loadingText, 240 - GameCore.smallFont.stringWidth(loadingText), 320 - GameCore.smallFont.getHeight() - 10, 16753679, 0, 2);
            
            return ;
        } 
        
        // Resets the clip, which the health bars below widen and some menus may narrow.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        // States 7 and 16 skip the backdrop and leave the black fill behind the skill effect.
        if ((state != 16 && state != 7))
        {
            GfxUtil.drawImage(g, background, 0, 0, 0);
        } 
        
        // 按 z 排序后绘制
        int[] actorOrder = new int[actors.size()];

        // Sorts indexes by drawY ascending with a swap sort, so fighters lower on the screen are
        // drawn later and cover those above. Example: drawY values 161, 209, 193 are drawn in the
        // order 161, 193, 209.
        for (int i = 0; i < actorOrder.length; i++)
        {
            actorOrder[i] = i;
        } 

        for (int i = 0; i < actorOrder.length - 1; i++)
        {
            for (int next = i + 1; next < actorOrder.length; next++)
            {
                if (((Sprite)actors.elementAt(actorOrder[i])).drawY > (((Sprite)actors.elementAt(actorOrder[next])).drawY))
                {
                    int temp = actorOrder[i];
                    actorOrder[i] = actorOrder[next];
                    actorOrder[next] = temp;
                } 
            } 
        } 
        // 画角色和血条
        for (int i = 0; i < actorOrder.length; i++)
        {
            // Paused fighters whose typeId is above 2 are not drawn at all. Lower typeIds stay
            // visible when knocked out.
            if (((Actor)actors.elementAt(actorOrder[i])).knockedOut && ((Actor)actors.elementAt(actorOrder[i])).typeId > 2)
            {
                continue ;
            } 
            
            ((Sprite)actors.elementAt(actorOrder[i])).draw(g);
            ((Sprite)actors.elementAt(actorOrder[i])).nextFrame();
            
            // Bars appear only on fighters with showStatus 1 that are not knocked out and are not
            // in action 3, the attack action set on entry to state 4.
            if (((Sprite)actors.elementAt(actorOrder[i])).showStatus == 1 && !((Actor)actors.elementAt(actorOrder[i])).knockedOut && ((Actor)actors.elementAt(actorOrder[i])).actionIndex != 3)
            {
                int hpBarX = ((Actor)actors.elementAt(actorOrder[i])).drawX - 15;
                // The bar height uses the first frame of the current action rather than the frame
                // shown now, so the bar does not jump with each frame's height.
                short frameIndex = ((Actor)actors.elementAt(actorOrder[i])).actionSet.actions[((Actor)actors.elementAt(actorOrder[i])).actionIndex].frameIds[0];
                int frameHeight = ((Actor)actors.elementAt(actorOrder[i])).actionSet.getFrameBox(((Actor)actors.elementAt(actorOrder[i])).actionSet.frameDataList[frameIndex], ((Actor)actors.elementAt(actorOrder[i])).flipped).height;
                int hpBarY = ((Actor)actors.elementAt(actorOrder[i])).drawY - frameHeight - 5;  
                int parentWidth = ((Actor)actors.elementAt(actorOrder[i])).currentBox().width;
                int hpBarWidth = 30; int hpBarHeight = 4;
                // Multiplying by 100 before dividing keeps the percentage exact in integers.
                // Example: health 50 of 200 gives 25 percent, then 25 * 29 / 100 = 7 px inside the
                // 30 px frame.
                int fillWidth = ((Actor)actors.elementAt(actorOrder[i])).health * 100 / ((Actor)actors.elementAt(actorOrder[i])).maxHealth * (hpBarWidth - 1) / 100;
                // The wide clip lets bars near the edges draw even if a sprite draw narrowed the
                // clip.
                g.setClip(0, 0, 500, 500);
                g.setColor( 255,170,0);
                g.drawRect(hpBarX, hpBarY - hpBarHeight, hpBarWidth, hpBarHeight);
                g.setColor( 255,0,0);
                g.fillRect(hpBarX + 1, hpBarY - hpBarHeight + 1, fillWidth, hpBarHeight - 1);
            } 
        } 
        
        // Game state 6 shows only the fighters, without the party panel, title bar or menus.
        if (GameCore.gameState == 6)
        {
            return ;
        } 

        // Top edge of the party panel; the bars sit 83 and 93 px below it.
        int headCenterY = 217;
        for (int i = 0; i < party.length; i++)
        {
            // slotBackground holds three portraits side by side. The member's typeId picks the
            // column, and member i is drawn in the i-th third of the screen width.
            GfxUtil.drawTransformed(g, slotBackground, slotBackground.getWidth() * party[i].typeId / 3, 0, slotBackground.getWidth() / 3, slotBackground.getHeight(), 0, slotBackground.getWidth() * i / 3, headCenterY);            
            
            // Negative health is clamped here on the actor itself, so the bar width and the
            // numbers never go below 0.
            if (party[i].health < 0)
            {
                party[i].health = 0;
            } 
            
            // 血条
            GfxUtil.drawTransformed(g, hpMpBars, 0, 0, hpMpBars.getWidth() * (party[i].health) / (party[i].maxHealth), hpMpBars.getHeight() / 2, 0, slotBackground.getWidth() * i / 3 + 18, headCenterY + 83);
            // 能量条
            GfxUtil.drawTransformed(g, hpMpBars, 0, hpMpBars.getHeight() / 2, hpMpBars.getWidth() * (party[i].mp) / (party[i].maxMp), hpMpBars.getHeight() / 2, 0, slotBackground.getWidth() * i / 3 + 18, headCenterY + 93);
            // Current and maximum values are drawn to the right of each bar with the number01
            // digits.
            GfxUtil.drawNumber(g, numberDigits, 5, party[i].health, party[i].maxHealth, slotBackground.getWidth() * i / 3 + 45, headCenterY + 83);
            GfxUtil.drawNumber(g, numberDigits, 5, party[i].mp, party[i].maxMp, slotBackground.getWidth() * i / 3 + 45, headCenterY + 93);
            
            // The name frame marks the member taking its turn while any of states 2 to 11 runs.
            if (actorIndex == i && state < 12 && state > 1)
            {
                GfxUtil.drawTransformed(g, nameFrame, nameFrame.getWidth() * party[i].typeId / 3, 0, nameFrame.getWidth() / 3, nameFrame.getHeight(), 0, slotBackground.getWidth() * i / 3 - 1, headCenterY + 22);
            } 
        } 
        
        // Title bar across the top 28 px; the state's title is drawn centred on it below.
        GfxUtil.drawNineSlice(g, GameCore.panelImage, 10, 10, 16687360, 0, 0, 240, 28);       

        g.setClip(0, 0, 240, 320);        
        
        // 标题
        switch (state)
        {
            case 1 : 
                String title = "战斗进行中";
                g.setColor(4855059);
                g.drawString(title, (240 - GameCore.smallFont.stringWidth(title)) / 2, 5, 0);
                
                break ;
            
            case 2 : 
                String title2 = "选择行动内容";
                g.setColor(4855059);
                g.drawString(title2, (240 - GameCore.smallFont.stringWidth(title2)) / 2, 5, 0);
                
                // The pointer sits above the acting member's current frame and rises 3 px on odd
                // ticks to make it bob.
                int heightOffset = party[actorIndex].drawY - party[actorIndex].currentBox().height - choiceImage.getHeight();
                GfxUtil.drawImage(g, choiceImage, party[actorIndex].drawX - choiceImage.getWidth() / 2, heightOffset - party[actorIndex].ticks  % 2 * 3, 0); 
                
                // 菜单旋转动画
                if (menuScrollDirection == 1)
                {
                    // At the end of a left turn menuCursor steps down, wrapping from 0 to the last
                    // icon, and the wheel comes to rest.
                    menuScrollTimer++;
                    
                    if (menuScrollTimer >= menuScrollFrames)
                    {
                        menuScrollDirection = 0;
                        menuScrollTimer = 0;
                        menuCursor--;
                        
                        if (menuCursor < 0)
                        {
                            menuCursor = menuSlots.length - 1;
                        }
                    } 
                } 
                
                if (menuScrollDirection == 2)
                {
                    // At the end of a right turn menuCursor steps up, wrapping from the last icon
                    // to 0.
                    menuScrollTimer++;
                    if (menuScrollTimer >= menuScrollFrames)
                    {
                        menuScrollDirection = 0;
                        menuScrollTimer = 0;
                        menuCursor++;
                        if (menuCursor > menuSlots.length - 1)
                        {
                            menuCursor = 0;
                        }
                    } 
                } 
                
                // Walks the icons starting at menuCursor, so icon menuCursor gets position 0, the
                // next icon position 1, and so on with wrap. Example: cursor 2 puts icon 2 at
                // {28,36}, icon 3 at {-5,20}, icon 0 at {28,0} and icon 1 at {59,20}.
                int startIndex = menuCursor;
                for (int i1 = 0; i1 < menuSlots.length; i1++)
                {
                    if (menuScrollDirection == 0)
                    {
                        // At rest every icon is snapped to its position, which also removes the
                        // rounding left by the animated steps.
                        menuSlots[startIndex][0] = menuSlotsBase[i1][0];
                        menuSlots[startIndex][1] = menuSlotsBase[i1][1];
                        startIndex++;
                        
                        if (startIndex == menuSlots.length)
                        {
                            startIndex = 0;
                        } 
                    }
                    else if (menuScrollDirection == 1)
                    {
                        // A left turn moves each icon one eighth of the way from position i1 to
                        // position i1+1 per frame. After menuCursor drops by one, the rest snap
                        // places that icon exactly on i1+1.
                        int nextSlot = i1 + 1;
                        if ((nextSlot > menuSlots.length - 1))
                        {
                            nextSlot = 0;
                        } 
                        menuSlots[startIndex][0] = menuSlots[startIndex][0] - ((menuSlotsBase[i1][0] - menuSlotsBase[nextSlot][0])) / menuScrollFrames;
                        menuSlots[startIndex][1] = menuSlots[startIndex][1] - ((menuSlotsBase[i1][1] - menuSlotsBase[nextSlot][1])) / menuScrollFrames;
                        startIndex++;
                        
                        if (startIndex == menuSlots.length)
                        {
                            startIndex = 0;
                        } 
                    }
                    else if (menuScrollDirection == 2)
                    {
                        // A right turn moves each icon towards position i1-1; once menuCursor
                        // rises by one, the rest snap places it there.
                        int prevSlot = i1 - 1;
                        if ((prevSlot  < 0))
                        {
                            prevSlot = menuSlots.length - 1;
                        } 
                        menuSlots[startIndex][0] = menuSlots[startIndex][0] - ((menuSlotsBase[i1][0] - menuSlotsBase[prevSlot][0])) / menuScrollFrames;
                        menuSlots[startIndex][1] = menuSlots[startIndex][1] - ((menuSlotsBase[i1][1] - menuSlotsBase[prevSlot][1])) / menuScrollFrames;
                        
                        startIndex++;
                        if (startIndex == menuSlots.length)
                        {
                            startIndex = 0;
                        } 
                    } 
                } 
                
                // Icons are painted from top to bottom by current y, so lower, nearer icons cover
                // higher ones.
                int[] paintOrder = new int[menuSlots.length];
                for (int i2 = 0; i2 < paintOrder.length; i2++)
                {
                    paintOrder[i2] = i2;
                } 
                
                for (int i2 = 0; i2 < menuSlots.length - 1; i2++)
                {
                    for (int i3 = i2 + 1; i3 < menuSlots.length; i3++)
                    {
                        if (menuSlots[paintOrder[i2]][1] > (menuSlots[paintOrder[i3]][1]))
                        {
                            int temp_2 = paintOrder[i2];
                            paintOrder[i2] = paintOrder[i3];
                            paintOrder[i3] = temp_2;
                        } 
                    } 
                } 

                for (int i2 = 0; i2 < paintOrder.length; i2++)
                {
                    // The icon image has one column per icon. The column is chosen by the icon's
                    // own index, not by its position on the wheel.
                    GfxUtil.drawTransformed(g, menuIcons, menuIcons.getWidth() * paintOrder[i2] / menuSlots.length, 0, menuIcons.getWidth() / menuSlots.length, menuIcons.getHeight(), 0, menuPosition[0] + menuSlots[paintOrder[i2]][0], menuPosition[1] + menuSlots[paintOrder[i2]][1]);                    
                    if (paintOrder[i2] == menuCursor)
                    {
                        // The front icon is redrawn with the same region cut from menuHighlight.
                        GfxUtil.drawTransformed(g, menuHighlight, menuIcons.getWidth() * paintOrder[i2] / menuSlots.length, 0, menuIcons.getWidth() / menuSlots.length, menuIcons.getHeight(), 0, menuPosition[0] + menuSlots[paintOrder[i2]][0], menuPosition[1] + menuSlots[paintOrder[i2]][1]);
                    } 
                } 
                
                break ;
            
            case 3 : 
            case 5 : 
                // During the walks only the acting member's name is shown as the title.
                String title_3 = party[actorIndex].caption;
                g.setColor(4855059);
                g.drawString(title_3, (240 - GameCore.smallFont.stringWidth(title_3)) / 2, 5, 0);
                                
                break ;
            
            case 4 : 
                String title_2 = party[actorIndex].caption;
                g.setColor(4855059);
                g.drawString(title_2, (240 - GameCore.smallFont.stringWidth(title_2)) / 2, 5, 0);
                // The acting member is drawn again after the sorted pass so that no enemy hides it
                // during the attack. Its effect is drawn and advanced only once the member is back
                // at action 0.
                party[actorIndex].draw(g);
                if (partyEffects[actorIndex] != null && party[actorIndex].actionIndex == 0)
                {
                    partyEffects[actorIndex].draw(g);
                    partyEffects[actorIndex].nextFrame();
                } 
                
                break ;
            
            case 6 : 
                String title3 = "技能";
                g.setColor(4855059);
                g.drawString(title3, (240 - GameCore.smallFont.stringWidth(title3)) / 2, 5, 0);
                // Skill list, then a description box below it.
                skillMenu.paint(g);
				
				g.setClip(0, 0, 240, 320);
				GfxUtil.fillBox(g,skillMenu.x,skillMenu.y+skillMenu.height,skillMenu.width,80,5915970,3611672,false);
                
		    	// The description is rebuilt only when the cursor moves. Text of 70 px or more
		    	// switches the box to scrolling.
		    	if (skillInfo.shownIndex != skillMenu.cursor)
		    	{
					skillInfo.shownIndex = skillMenu.cursor;
					skillInfo.setStaticMode(0, 0xFFFFFF, 201759);

		            int roleId = party[actorIndex].typeId;
		            int heroIndex = game.findRoleIndex(roleId);
		            // The description depends on the caster's level through
		            // GameCore.describeSkill.
		            String desc = GameCore.describeSkill(party[actorIndex].level, game.heroes[heroIndex].skillIds[skillMenu.cursor]);
		        	skillInfo.wrapText(desc, skillMenu.width-10);
		        	if (skillInfo.getTotalHeight()>=70)
		        	{
			        	skillInfo.setScrollUpMode(0, 16777215, 201759, 70);
		        	}
		    	}

		    	skillInfo.drawLines(g,skillMenu.x+5, skillMenu.y+skillMenu.height+5);
                
                break ;
            
            case 7 : 
            case 16 : 
                String title_4 = GameCore.skills[skillId].name;
                g.setColor(4855059);
                g.drawString(title_4, (240 - GameCore.smallFont.stringWidth(title_4)) / 2, 5, 0);
                // The skill name is the title; paintSkillEffects draws the effect sprites, which
                // updateSkillEffect advances.
                paintSkillEffects(g);
                
                break ;
            
            case 8 : 
                String title_5 = "物品";
                g.setColor(4855059);
                g.drawString(title_5, (240 - GameCore.smallFont.stringWidth(title_5)) / 2, 5, 0);
                // Item names with the counts built on entry into state 8.
                itemMenu.paintText(g, 10, itemCounts);
                g.setClip(0,0,240,320);
				GfxUtil.fillBox(g,itemMenu.x,itemMenu.y+itemMenu.height,itemMenu.width,80,5915970,3611672,false);
                if (itemInfo.shownIndex != itemMenu.cursor)
                {
					itemInfo.shownIndex = itemMenu.cursor;
					itemInfo.setStaticMode(0, 0xFFFFFF, 201759);
								            
		            // The cursor indexes the bag Vector directly; entering state 8 has already
		            // bounced an empty bag back to the wheel.
		            String desc = GameCore.items[((ItemEntry) GameCore.inventory.bagItems.elementAt(itemMenu.cursor)).itemId].description;
		           	itemInfo.wrapText(desc, itemMenu.width-10);
		           	if (itemInfo.getTotalHeight()>=70)
		           	{
			           	itemInfo.setScrollUpMode(0, 16777215, 201759, 70);
		           	}
                }
                itemInfo.drawLines(g,itemMenu.x+5, itemMenu.y+itemMenu.height+5);
                break ;

            case 9 : 
                // Item effect sprites advance here every frame, and update state 9 watches sprite
                // 0 for its last frame.
                for (int effectIdx = 0; effectIdx < skillEffects.length; effectIdx++)
                {
                    // Effects over knocked-out members still advance, to keep the timing in step, but
                    // are not drawn.
                    if ((targetAll != 0 && party[effectIdx].knockedOut))
                    {
                        skillEffects[effectIdx].nextFrame();
                    }
                    else
                    {
                        skillEffects[effectIdx].nextFrame();
                        skillEffects[effectIdx].draw(g);
                    } 
                } 
                
                break ;
            
            case 10 : 
                String name_3 = "";
                // The title shows the target's level and name; a level of 0 or below, as the boss
                // is given, shows a fixed label in place of a number.
                if (enemies[targetIndex].level > 0)
                {
                    name_3 = "等级：" + enemies[targetIndex].level + "   " + enemies[targetIndex].caption;
                }
                else
                {
                    name_3 = "等级：骷髅   " + enemies[targetIndex].caption;
                } 
                g.setColor(4855059);
                g.drawString(name_3, (240 - GameCore.smallFont.stringWidth(name_3)) / 2, 5, 0);
                
                // A single-target action points at the chosen enemy, an area action at every enemy
                // still standing.
                if (targetAll == 0)
                {
                    GfxUtil.drawImage(g, choiceImage, enemies[targetIndex].drawX - choiceImage.getWidth() / 2, enemies[targetIndex].drawY - enemies[targetIndex].currentBox().height - choiceImage.getHeight() - enemies[targetIndex].ticks % 2 * 3, 0);
                }
                else
                {
                    for (int enemyIdx = 0; enemyIdx < enemies.length; enemyIdx++)
                    {
                        if (enemies[enemyIdx].knockedOut)
                        {
                            continue ;
                        } 
                        GfxUtil.drawImage(g, choiceImage, enemies[enemyIdx].drawX - choiceImage.getWidth() / 2, enemies[enemyIdx].drawY - enemies[enemyIdx].currentBox().height - choiceImage.getHeight() - enemies[enemyIdx].ticks % 2 * 3, 0);
                    } 
                } 
                
                break ;
            
            case 11 : 
                // Same display for party targeting, with the pointer over one member or over every
                // living member.
                String name_2 = party[targetIndex].caption;
                g.setColor(4855059);
                g.drawString(name_2, (240 - GameCore.smallFont.stringWidth(name_2)) / 2, 5, 0);
                
                if (targetAll == 0)
                {
                    GfxUtil.drawImage(g, choiceImage, party[targetIndex].drawX - choiceImage.getWidth() / 2, party[targetIndex].drawY - party[targetIndex].currentBox().height - choiceImage.getHeight() - party[targetIndex].ticks % 2 * 3, 0); 
                }
                else
                {
                    for (int memberIdx = 0; memberIdx < party.length; memberIdx++)
                    {
                        if (party[memberIdx].knockedOut)
                        {
                            continue ;
                        } 
                        
                        GfxUtil.drawImage(g, choiceImage, party[memberIdx].drawX - choiceImage.getWidth() / 2, party[memberIdx].drawY - party[memberIdx].currentBox().height - choiceImage.getHeight() - party[memberIdx].ticks % 2 * 3, 0); 
                    } 
                } 

                break ;
            
            case 12 : 
                break ;
            
            case 13 : 
            case 15 : 
                // During the enemy walks the enemy's name is the title.
                String nameEnemy = enemies[actorIndex].caption;
                g.setColor(4855059);
                g.drawString(nameEnemy, (240 - GameCore.smallFont.stringWidth(nameEnemy)) / 2, 5, 0);
                
                break ;
            
            case 14 : 
                String nameEnemy_2 = enemies[actorIndex].caption;
                g.setColor(4855059);
                g.drawString(nameEnemy_2, (240 - GameCore.smallFont.stringWidth(nameEnemy_2)) / 2, 5, 0);
                
                // The acting enemy is drawn again so it stays on top, and its effect starts
                // showing once it is back at action 0.
                enemies[actorIndex].draw(g);
                
                if (enemyEffects[actorIndex] != null && enemies[actorIndex].actionIndex == 0)
                {
                    enemyEffects[actorIndex].draw(g);
                    enemyEffects[actorIndex].nextFrame();
                } 
                break ;
            
            default : 
                break ;
            
        } 
        
        for (int projIdx = 0; projIdx < hitSprites.size(); projIdx++)
        {
            ((Sprite)hitSprites.elementAt(projIdx)).draw(g);
            ((Sprite)hitSprites.elementAt(projIdx)).nextFrame();
            
            if (((Sprite)hitSprites.elementAt(projIdx)).isLastFrame())
            {
                hitSprites.removeElementAt(projIdx);
            } 
        } 
        
        for (int i2 = 0; i2 < damageNumbers.size(); i2++)
        {
            // Each frame moves a number 2 px right and 3 px up and ages it by one. It is removed
            // after its 11th frame but still drawn on that frame.
            int type = ((int[])damageNumbers.elementAt(i2))[0];
            int value = ((int[])damageNumbers.elementAt(i2))[1];
            int x = ((int[])damageNumbers.elementAt(i2))[2] + 2;
            int y = ((int[])damageNumbers.elementAt(i2))[3] - 3;
            ((int[])damageNumbers.elementAt(i2))[2] = x;
            ((int[])damageNumbers.elementAt(i2))[3] = y;
            ((int[])damageNumbers.elementAt(i2))[4] = ((int[])damageNumbers.elementAt(i2))[4] + 1;
            
            if (((int[])damageNumbers.elementAt(i2))[4] > 10)
            {
                damageNumbers.removeElementAt(i2);
            } 
            
            // Critical numbers (type 3) pass 11 instead of 9 to GfxUtil.drawDigits, alongside
            // their own digit image.
            if (type == 3)
            {
                GfxUtil.drawDigits(g, damageDigitImages[type], 11, 1, value, x, y);
            }
            else
            {
                GfxUtil.drawDigits(g, damageDigitImages[type], 9, 1, value, x, y);
            } 
        } 
        
        // 暴击时四角闪烁
        if (flashActive)
        {
            // With flashDuration 2 the timer reads 1, then 2, then 3, which resets it to 0. Frames
            // with an even timer draw, so the corners show on the second and third frames after a
            // critical hit.
            flashTimer++;
            if (flashTimer > flashDuration)
            {
                flashActive = false;
                flashTimer = 0;
            } 
            if ((flashTimer  % 2  < 1))
            {
                // The same image is drawn in all four corners, with a different last argument to
                // GfxUtil.drawImage for each corner.
                GfxUtil.drawImage(g, flashImage, 0, 0, 2);
                GfxUtil.drawImage(g, flashImage, 240 - flashImage.getWidth(), 0, 0);
                GfxUtil.drawImage(g, flashImage, 0, 320 - flashImage.getHeight(), 3);
                GfxUtil.drawImage(g, flashImage, 240 - flashImage.getWidth(), 320 - flashImage.getHeight(), 1);
            } 
        } 
    }
    
    /**
     * Reads the keys for the states that wait on the player. KeyState.isConfirmPressed confirms and
     * isCancelPressed cancels.
     */
    void  handleInput ()
    {
        switch (state)
        {
            case 2 : 
                // Keys are read only while the wheel is at rest.
                if (menuScrollDirection == 0)
                {
                    if (KeyState.latchLeft())
                    {
                        menuScrollDirection = 1;
                        menuScrollTimer = 0;
                    } 
                    
                    if (KeyState.latchRight())
                    {
                        menuScrollDirection = 2;
                        menuScrollTimer = 0;
                    } 
                    
                    if (KeyState.isConfirmPressed())
                    {
                        // menuCursor is the front icon: 0 attack, 1 skill, 2 item, 3 escape.
                        switch (menuCursor)
                        {
                            case 0 : 
                                // A plain attack always targets one enemy.
                                targetAll = 0;
                                
                                setState((byte)10);
                                
                                break ;
                            
                            case 1 : 
                                
                                setState((byte)6);
                                
                                break ;
                            
                            case 2 : 
                                setState((byte)8);
                                
                                break ;
                            
                            case 3 : 
                                // The roll is taken even when escape is blocked. With escapeChance
                                // 50, rolls from 0 to 50 succeed.
                                int escapeRoll = GfxUtil.randomInRange(0, 100);
                                if (!canEscape)
                                {
                                    game.showMessage("头目战无法逃跑", 0, true);
                                }
                                else    
                                if (escapeRoll <= escapeChance)
                                {
                                    // escaped makes releaseStep return to the saved scene instead
                                    // of loading the ending script.
                                    escaped = true;
                                    finishBattle(false);
                                }
                                else
                                {
                                    game.showMessage("逃跑失败", 0, true);
                                    
                                    // A failed escape uses up the turn, since the member's gauge
                                    // was set to 0 when the turn began.
                                    setState((byte)1);
                                    
                                    break ;
                                } 
                                
                                break ;

                            default :
                                break ;
                        } 
                    } 
                }
                
                break ;
            
            case 6 : 
                // The list handles its own cursor keys before confirm and cancel are checked.
                skillMenu.handleInput();
                
                if (KeyState.isConfirmPressed())
                {
                    int roleId = party[actorIndex].typeId;
                    int heroIndex = game.findRoleIndex(roleId);
                    // Skill ids are read from the hero record at the cursor, in the same order as
                    // the names built on entry into state 6.
                    int chosenSkill = game.heroes[heroIndex].skillIds[skillMenu.cursor];
                    // The MP cost grows with the caster's level and the skill's baseCost. The
                    // cost is only checked here and is paid when the target is confirmed.
                    if ((party[actorIndex].mp < GameCore.calcSkillCost(party[actorIndex].level, (GameCore.skills[chosenSkill].baseCost))))
                    {
                        game.showMessage("魔法值不够", 0, true);
                        
                        break ;
                    } 
                    
                    // Kind below 2 is an attack, physical or magic, and goes to enemy targeting;
                    // other kinds heal or revive and go to party targeting.
                    skillId = chosenSkill;
                    targetAll = GameCore.skills[chosenSkill].scope;
                    
                    if ((GameCore.skills[chosenSkill].kind < 2))
                    {
                        setState((byte)10);
                    }
                    else
                    {
                        setState((byte)11);
                    } 
                } 
                else if (KeyState.isCancelPressed())
                {
                    setState((byte)2);
                } 
                
                break ;
            
            case 8 : 
                itemMenu.handleInput();
                
                if (KeyState.isConfirmPressed())
                {
                    // selectedItem holds the item id. Every item goes to party targeting: scope 0
                    // picks one member, any other scope covers all.
                    selectedItem = ((ItemEntry) GameCore.inventory.bagItems.elementAt(itemMenu.cursor)).itemId;
                    if ((GameCore.items[selectedItem].scope == 0))
                    {
                        targetAll = 0;
                    }
                    else    
                    {
                        targetAll = 1;
                    } 
                    
                    setState((byte)11);
                } 
                else if (KeyState.isCancelPressed())
                {
                    setState((byte)2);
                } 
                
                break ;
            
            case 10 : 
                if (KeyState.latchUp())
                {
                    // Steps to the previous enemy who is not knocked out, wrapping round. At least one
                    // enemy must be unpaused or this never ends.
                    do 
                    {
                        targetIndex--;
                        if (targetIndex  < 0)
                        {
                            targetIndex = enemies.length - 1;
                        }
                    }
                    while (enemies[targetIndex].knockedOut);
                }
                else
                if (KeyState.latchDown())
                {
                    do 
                    {
                        targetIndex++;
                        if (targetIndex > enemies.length - 1)
                        {
                            targetIndex = 0;
                        } 
                    }
                    while (enemies[targetIndex].knockedOut);
                } 
                else if (KeyState.isConfirmPressed())
                {
                    // prevState shows where targeting began: the wheel for an attack, or the skill
                    // menu for a skill.
                    if (prevState == 2)
                    {
                        // A member with an effect sprite attacks from home; any other member walks
                        // over first.
                        if (partyEffects[actorIndex] != null)
                        {
                            setState((byte)4);
                        }
                        else
                        {
                            setState((byte)3);
                        } 
                    }
                    else if (prevState == 6)
                    {
                        // MP is paid only here, after the target is confirmed, so backing out of
                        // targeting costs nothing.
                        party[actorIndex].mp = (party[actorIndex].mp - (GameCore.calcSkillCost(party[actorIndex].level, (GameCore.skills[skillId].baseCost))));
                        setState((byte)7);
                    }
                    else if (prevState == 8)
                    {
                    }

                }
                else if (KeyState.isCancelPressed())
                {
                    // Cancel returns to the state that opened targeting. Returning to 2 resets
                    // menuCursor to 0, since prevState is 10 by then; returning to 6 rebuilds the
                    // skill list.
                    setState(prevState);
                } 
                break ;
            
            case 11 : 
                
                // Cursor moves skip knocked-out members unless the action is a revive: a kind-4
                // skill from the skill menu or a type-1 item from the item menu may land on
                // anyone. Without a revive, at least one living member is needed for the loop to
                // stop.
                if (KeyState.latchUp())
                {
                    do 
                    {
                        targetIndex--;
                        if (targetIndex  < 0)
                        {
                            targetIndex = party.length - 1;
                        }
                    }
                    while (party[targetIndex].knockedOut && (prevState != 6 || GameCore.skills[skillId].kind != 4) && (prevState != 8 || GameCore.items[selectedItem].type != 1));
                }
                else     
                if (KeyState.latchDown())
                {
                    do 
                    {
                        targetIndex++;
                        if (targetIndex > party.length - 1)
                        {
                            targetIndex = 0;
                        } 
                    }
                    while (party[targetIndex].knockedOut && (prevState != 6 || GameCore.skills[skillId].kind != 4) && (prevState != 8 || GameCore.items[selectedItem].type != 1));
                } 
                else if (KeyState.isConfirmPressed())
                {
                    if (prevState == 6)
                    {
                        // A revive on a living member is refused with a message, and the state
                        // stays 11 so the player can pick again.
                        if ((!party[targetIndex].knockedOut && GameCore.skills[skillId].kind == 4))
                        {
                            game.showMessage("这个同学还活着", 0, true);
                            
                            return ;
                        } 
                        
                        // MP is paid only once a valid target is confirmed.
                        party[actorIndex].mp = (party[actorIndex].mp - (GameCore.calcSkillCost(party[actorIndex].level, (GameCore.skills[skillId].baseCost))));
                        
                        setState((byte)7);
                    }
                    else if (prevState == 8)
                    {
                        // A revive item on a living member is refused the same way.
                        if ((!party[targetIndex].knockedOut && GameCore.items[selectedItem].type == 1))
                        {
                            game.showMessage("这个同学还活着", 0, true);
                            
                            return ;
                        } 
                        
                        // Item use starts with the effect animation; useItem runs only when update
                        // sees it finish.
                        setState((byte)9);
                    } 
                }
                else if (KeyState.isCancelPressed())
                {
                    setState(prevState);
                } 
                break ;

            default :
                break ;
        }
    }    
    
    /**
     * Changes state and runs the new state's entry work. prevState changes only on a real change,
     * so re-entering the current state keeps the older prevState while still redoing the entry
     * work.
     */
    void  setState (byte newState)
    {
        if (state != newState)
        {
            prevState = state;
        } 
        
        state = newState;
        
        switch (state)
        {
            case 1 : 
                // Returning from an attack or a walk sets the actor back to action 0.
                if (prevState == 4 || prevState == 5)
                {
                    party[actorIndex].setAction(0);
                }
                if (prevState == 14 || prevState == 15)
                {
                    enemies[actorIndex].setAction(0);
                } 
                
                break ;
            
            case 2 : 
                // Returning from the skill or item menu keeps the wheel on that icon; any other
                // entry starts on attack.
                if (prevState != 6 && prevState != 8)
                {
                    menuCursor = 0;
                } 
                
                break ;
            
            case 3 : 
                frameCounter = 0;
                party[actorIndex].setAction(1);
                // The member covers the gap between its home less half its width and the target's
                // home plus half the target's width. Example: 185 - 20 = 165 and 68 + 20 = 88 give
                // moveDx 77, so the walk ends at x 108.
                moveDx = party[actorIndex].homeX - party[actorIndex].currentBox().width  / 2 - (enemies[targetIndex].homeX + enemies[targetIndex].currentBox().width  / 2);
                moveDy = party[actorIndex].homeY - enemies[targetIndex].homeY;
                
                break ;
            
            case 4 : 
                // Action 3 is the attack animation. The effect is placed at the target's home,
                // raised by half the target's height.
                party[actorIndex].setAction(3);
                if (partyEffects[actorIndex] != null)
                {
                    partyEffects[actorIndex].setAction(0);
                    partyEffects[actorIndex].drawX = enemies[targetIndex].homeX;
                    partyEffects[actorIndex].drawY = enemies[targetIndex].homeY - enemies[targetIndex].currentBox().height  / 2;
                } 
                
                break ;
            
            case 5 : 
                frameCounter = 0;
                // Action 2 is used for the walk back. moveDx uses the same formula as the
                // approach, so the return steps match the outward ones.
                party[actorIndex].setAction(2);
                moveDx = party[actorIndex].homeX - party[actorIndex].currentBox().width  / 2 - (enemies[targetIndex].homeX + enemies[targetIndex].currentBox().width  / 2);
                moveDy = party[actorIndex].homeY - enemies[targetIndex].homeY;  
                break ;
            
            case 6 : 
                int roleId = party[actorIndex].typeId;
                int heroIndex = game.findRoleIndex(roleId);
                // With no skills the bounce back to 2 records prevState 6, so the wheel stays on
                // the skill icon.
                if (game.heroes[heroIndex].skillCount == 0)
                {
                    game.showMessage("没有技能", 0, true);
                    
                    setState((byte)2);
                    
                    return ;
                } 
                
                String[] skillNames = new String[game.heroes[heroIndex].skillCount];
                for (int x = 0; x < skillNames.length; x++)
                {
                    skillNames[x] = GameCore.skills[game.heroes[heroIndex].skillIds[x]].name;
                } 
                // Names are built in skillIds order, which the lookups in handleInput and paint
                // rely on.
                skillMenu.setItems(skillNames, 3, 120, false);
                
	            skillInfo.setStaticMode(0, 0xFFFFFF, 201759);
	        	skillInfo.wrapText(GameCore.describeSkill(game.heroes[heroIndex].level,game.heroes[heroIndex].skillIds[0]), skillMenu.width-10);
	        	if (skillInfo.getTotalHeight()>=70)
	        	{
		        	skillInfo.setScrollUpMode(0, 16777215, 201759, 70);
	        	}
				// Marking the shown index stops paint from rebuilding the same text on the first
				// frame.
				skillInfo.shownIndex = skillMenu.cursor;
    	        
                break ;
            
            case 7 : 
                // Only attack skills play the member's action 4; support skills play the effect
                // alone.
                if (GameCore.skills[skillId].kind < 2)
                {
                    party[actorIndex].setAction(4);
                } 
                
                startSkillEffect();
                
                break ;
            
            case 8 : 
                int memberRef = party[actorIndex].typeId;
                int memberIndex = game.findRoleIndex(memberRef);
                // An empty bag bounces back to the wheel before any entry is indexed. The
                // description lookup below reads entry itemMenu.cursor and would fail on an empty
                // Vector.
                if (GameCore.inventory.bagItems.size() == 0)
                {
                    game.showMessage("没有道具", 0, true);
                    setState((byte)2);
                    return ;
                } 

                String[] bagItemNames = new String[GameCore.inventory.bagItems.size()];
                
                // itemCounts holds the per-entry counts as strings, in the same order as bagItemNames.
                // itemMenu.paintText draws them beside the names.
                itemCounts = null;
                itemCounts = new String[GameCore.inventory.bagItems.size()];
                 
                for (int x = 0; x < bagItemNames.length; x++)
                {
                    bagItemNames[x] = GameCore.items[((ItemEntry) GameCore.inventory.bagItems.elementAt(x)).itemId].name;
                    itemCounts[x] = (((ItemEntry) GameCore.inventory.bagItems.elementAt(x)).count + "");
                } 

                // Counts are shown from itemCounts; the description of the entry under the cursor
                // is prepared right away.
                itemMenu.setItems(bagItemNames, 3, 120, false);
                                
	            itemInfo.setStaticMode(0, 0xFFFFFF, 201759);
	        	itemInfo.wrapText((GameCore.items[((ItemEntry) GameCore.inventory.bagItems.elementAt(itemMenu.cursor)).itemId].description), itemMenu.width-10);
	        	if (itemInfo.getTotalHeight()>=70)
	        	{
		        	itemInfo.setScrollUpMode(0, 16777215, 201759, 70);
	        	}
				itemInfo.shownIndex = itemMenu.cursor;
                
                break ;
            
            case 9 : 
                // Sprites from an earlier skill or item are released before new ones replace them.
                if (skillEffects != null)
                {
                    for (int effectIdx = 0; effectIdx < skillEffects.length; effectIdx++)
                    {
                        skillEffects[effectIdx].release();
                    } 
                    
                    skillEffects = null;
                } 

                // A single-target item shows one effect at the target's home; an area item shows
                // one per member, including knocked-out ones, which paint then skips.
                if (targetAll == 0)
                {
                    skillEffects = new Sprite[1];    	
                    skillEffects[0] = new Sprite();
                    // Every item uses the animation of skill itemEffectSkillId, whatever the item is.
                    skillEffects[0].load(GameCore.skills[itemEffectSkillId].animName, GameCore.skills[itemEffectSkillId].imageNames, GameCore.skills[itemEffectSkillId].paletteNames);
                    skillEffects[0].drawX = party[targetIndex].homeX;
                    skillEffects[0].drawY = party[targetIndex].homeY;
                }
                else    
                {
                    skillEffects = new Sprite[party.length];    	
                    for (int effectIdx = 0; effectIdx < skillEffects.length; effectIdx++)
                    {
                        skillEffects[effectIdx] = new Sprite();
                        skillEffects[effectIdx].load(GameCore.skills[itemEffectSkillId].animName, GameCore.skills[itemEffectSkillId].imageNames, GameCore.skills[itemEffectSkillId].paletteNames);
                        
                        skillEffects[effectIdx].drawX = party[effectIdx].homeX;
                        skillEffects[effectIdx].drawY = party[effectIdx].homeY;
                    } 
                } 
                break ;
            
            case 10 : 
                // Preselects the first enemy that is neither knocked out nor in action 6. If every
                // enemy is excluded, targetIndex keeps its previous value.
                for (int enemyIdx = 0; enemyIdx < enemies.length; enemyIdx++)
                {
                    if ((enemies[enemyIdx].knockedOut) || enemies[enemyIdx].actionIndex == 6)
                    {
                        continue ;
                    } 
                    
                    targetIndex = enemyIdx;
                    
                    break ;
                } 
                break ;

            case 11 : 
                // Preselects the first party member who is not knocked out. A revive still needs the
                // player to move the cursor onto a knocked-out member.
                for (int memberIdx = 0; memberIdx < party.length; memberIdx++)
                {
                    if ((party[memberIdx].knockedOut))
                    {
                        continue ;
                    } 
                    
                    targetIndex = memberIdx;
                    
                    break ;
                } 
                
                break ;
            
            case 13 : 
                frameCounter = 0;
                enemies[actorIndex].setAction(1);
                // Same distance formula as the party walk with the sign flipped, because enemies
                // stand on the left and walk right. Example: party home 185 and enemy home 68,
                // both 40 wide, give 165 - 88 = 77, negated to -77.
                moveDx = party[targetIndex].homeX - party[targetIndex].currentBox().width  / 2 - (enemies[actorIndex].homeX + enemies[actorIndex].currentBox().width  / 2);
                moveDy = enemies[actorIndex].homeY - party[targetIndex].homeY;
                moveDx = -moveDx;
                break ;

            case 14 : 
                // Action 3 is the enemy's attack; its effect is placed at the target's home,
                // raised by half the target's height.
                enemies[actorIndex].setAction(3);
                if (enemyEffects[actorIndex] != null)
                {
                    enemyEffects[actorIndex].setAction(0);
                    enemyEffects[actorIndex].drawX = party[targetIndex].homeX;
                    enemyEffects[actorIndex].drawY = party[targetIndex].homeY - party[targetIndex].currentBox().height  / 2;
                } 
                break ;
            
            case 15 : 
                frameCounter = 0;
                enemies[actorIndex].setAction(2);
                // The end point of the walk back is fixed by the snap to homeX and homeY in update
                // state 15, so this value only sets the per-frame step.
                moveDx = enemies[actorIndex].homeX + enemies[actorIndex].currentBox().width  / 2 - (party[targetIndex].homeX + party[targetIndex].currentBox().width  / 2);
                
                moveDy = enemies[actorIndex].homeY - party[targetIndex].homeY;
                        
                break ;
            
            case 16 : 
                // Action 4 is the enemy's casting animation, played before the effect starts.
                enemies[actorIndex].setAction(4);
				startSkillEffect();
                        
                break ;
            
            case 18 : 
                // Release starts from step 0, which only leaves one frame on screen.
                step = 0;
                break ;

            default :
                break ;
        } 
    }
    
    /**
     * Performs one loading step per call and then increments step. Step 0 only lets a loading
     * frame show, and step 6 switches to state 1; each step needs the ones before it.
     */
    void  loadStep ()
    {       
        if (step == 1)
        { 
            // The scene being left is recorded before anything else changes. releaseStep returns
            // the player to savedScene at savedScriptIndex after a win or an escape.
            game.setMusicMode(2);
            savedScene = GameCore.sceneName;
            savedScriptIndex = game.scriptIndex;
        }
        else if (step == 2)
        {   
            // The per-battle flags are cleared here, on every load, rather than in beginBattle.
            escaped = false;                            
            startScriptLoaded = false;
            winScriptLoaded = false;   

            background = GfxUtil.loadImageByType(backgroundImageName, 1, null);            
            menuHighlight = GfxUtil.loadImageByType("fight_menu1", 1, null);
            menuIcons = GfxUtil.loadImageByType("fight_menu2", 1, null);
            hpMpBars = GfxUtil.loadImageByType("fight_menu3", 1, null);
            numberDigits = GfxUtil.loadImageByType("number01", 1, null);
            slotBackground = GfxUtil.loadImageByType("fight_head", 1, null);            
            nameFrame = GfxUtil.loadImageByType("fight_name", 1, null);     

            // The wheel starts at rest on the attack icon.
            menuCursor = 0;
            menuScrollDirection = 0;
            
            // Menus and description boxes are created fresh each battle and dropped in release
            // step 1; the item list is drawn without row backgrounds or a scrollbar.
            skillMenu = new ListMenu();
            
            skillMenu.x = 60;
            skillMenu.y = 45;
            skillInfo = new TextWidget();

            itemMenu = new ListMenu();
            itemMenu.x = 60;
            itemMenu.y = 45;
            
            itemMenu.alignLeft = true;
            itemMenu.drawRowBg = false;
            itemMenu.drawScrollbar = false;
            itemInfo = new TextWidget();
        }
        else if (step == 3)
        {
            choiceImage = GfxUtil.loadImageByType("choose", 1, null);

            // Slot order follows the type numbers used in damageNumbers entries.
            damageDigitImages = new Image[4];
            
            damageDigitImages[0] = GfxUtil.loadImageByType("number02", 1, null);
             
            damageDigitImages[1] = GfxUtil.loadImageByType("number04", 1, null);
            
            damageDigitImages[2] = GfxUtil.loadImageByType("number03", 1, null);
             
            damageDigitImages[3] = GfxUtil.loadImageByType("number05", 1, null);
            
            flashImage = GfxUtil.loadImageByType("xue", 1, null);
        }
        else if (step == 4)
        {
            // actors is recreated here, so party entries come first and enemies are added after
            // them in step 5.
            actors = new Vector();

            int loadedCount = 0;
            int memberCount = GameCore.partyMembers.size();
            
            party = new Actor[memberCount];
            partySize = memberCount;
            partyEffects = new Sprite[memberCount];

            for (int memberIdx = 0; memberIdx < memberCount; memberIdx++)
            { 
                // Each partyMembers entry holds a role id in itemId, which is looked up in the
                // hero records.
                int memberId = ((ItemEntry) GameCore.partyMembers.elementAt(memberIdx)).itemId;
                int heroIndex = game.findRoleIndex(memberId);
                
                party[memberIdx] = new Actor();
				
                party[memberIdx].showStatus = 1;
                party[memberIdx].typeId = memberId;
                party[memberIdx].load(game.heroes[heroIndex].animName, game.heroes[heroIndex].imageNames, game.heroes[heroIndex].paletteNames);
                
                // Members without effectName get no effect sprite and walk over to attack.
                if (game.heroes[heroIndex].effectName != null)
                {
                    partyEffects[memberIdx] = new Sprite();
                    partyEffects[memberIdx].load(game.heroes[heroIndex].effectName, game.heroes[heroIndex].effectName, null);
                } 
                
                (party[memberIdx]) .flipped = true;
                
                // The party stands in the partySlots positions. With two members the party takes
                // slots 1 and 2 and leaves slot 0 empty.
                if (memberCount == 2)
                {
                    if (memberIdx == 0)
                    {
                        party[memberIdx].drawX = party[memberIdx].homeX = partySlots[1][0];
                        party[memberIdx].drawY = party[memberIdx].homeY = partySlots[1][1];
                    }
                    else
                    {
                        party[memberIdx].drawX = party[memberIdx].homeX = partySlots[2][0];
                        party[memberIdx].drawY = party[memberIdx].homeY = partySlots[2][1];
                    } 
                }
                else
                {
                    party[memberIdx].drawX = party[memberIdx].homeX = partySlots[memberIdx][0];
                    party[memberIdx].drawY = party[memberIdx].homeY = partySlots[memberIdx][1];
                } 

                // Stats are copied from the hero record. Changes during battle reach the record
                // only through finishBattle, and only health and MP.
                party[memberIdx].level = game.heroes[heroIndex].level;
                // typeId is set to the hero's roleId.
                // Later code passes typeId to findRoleIndex and uses it to pick the portrait
                // column in slotBackground, which is one third of the image wide. That assumes
                // role ids 0 to 2.
                party[memberIdx].typeId = game.heroes[heroIndex].roleId;
				party[memberIdx].caption = game.heroes[heroIndex].name;
                party[memberIdx].health = game.heroes[heroIndex].health;
                party[memberIdx].maxHealth = (game.heroes[heroIndex].maxHealth);
                party[memberIdx].mp = game.heroes[heroIndex].mp;
                party[memberIdx].maxMp = game.heroes[heroIndex].maxMp;
                party[memberIdx].attack = game.heroes[heroIndex].attack;
                party[memberIdx].defense = game.heroes[heroIndex].defense;
                party[memberIdx].magic = game.heroes[heroIndex].magic;
                party[memberIdx].magicDefense = game.heroes[heroIndex].magicDefense;
                party[memberIdx].critRate = game.heroes[heroIndex].critRate;
                party[memberIdx].speed = game.heroes[heroIndex].speed;
        		
			    actors.addElement(party[memberIdx]);
            } 
        }
        else if (step == 5)
        {
            // bossBattle is the flag passed to beginBattle. When it is true, enemy 0 is
            // always built from bossTypeId and escape is disabled.
            if (bossBattle)
            {
				canEscape = false;

                // The arrays are sized from the stored enemyCount; this branch does not roll it.
                enemies = new Actor[enemyCount];
                enemyEffects = new Sprite[enemyCount];
            
                for (int enemyIdx = 0; enemyIdx < enemies.length; enemyIdx++)
                {
                    if (enemyIdx == 0)
                    {
                        // 第一个位置固定为头目
                        int enemyType = bossTypeId;

                        enemies[enemyIdx] = new Actor();

                        enemies[enemyIdx].showStatus = 1;
                        enemies[enemyIdx].load(GameCore.characters[enemyType].animName, GameCore.characters[enemyType].imageNames, GameCore.characters[enemyType].paletteNames);

                        if (GameCore.characters[enemyType].effectName != null)
                        {
                            enemyEffects[enemyIdx] = new Sprite();
                            enemyEffects[enemyIdx].load(GameCore.characters[enemyType].effectName, GameCore.characters[enemyType].effectName, null);
                        } 

                        (enemies[enemyIdx]) .flipped = false;

                        // Enemies stand in the enemySlots positions, mirroring the party layout:
                        // with two enemies they take slots 1 and 2.
                        if (enemies.length == 2)
                        {
                            if (enemyIdx == 0)
                            {
                                enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[1][0];
                                enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[1][1];
                            }
                            else
                            {
                                enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[2][0];
                                enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[2][1];
                            } 
                        }
                        else
                        {
                            enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[enemyIdx][0];
                            enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[enemyIdx][1];                        
                        } 

                        // The boss is built with level 0, which setupFighter turns into one growth
                        // step below base. Its level field is -1, which the targeting title shows
                        // as a label rather than a number.
                        int level = 0;
                        enemies[enemyIdx].level = -1;
                        setupFighter(level, enemyType, enemies[enemyIdx]);

                        // Chance and skill id that enemyAct uses to decide between a skill and a
                        // normal attack.
                        enemies[enemyIdx].skillChance = GameCore.characters[enemyType].skillChance;
                        enemies[enemyIdx].skillId = GameCore.characters[enemyType].skillId;

                        actors.addElement(enemies[enemyIdx]);
                    }
                    else
                    {
                        // The other slots of a boss battle draw random enemies at random levels,
                        // like an ordinary battle.
                        int enemyType = enemyTypeIds[ GfxUtil.randomInRange(0, enemyTypeIds.length)];

                        enemies[enemyIdx] = new Actor();

                        enemies[enemyIdx].showStatus = 1;
                        enemies[enemyIdx].load(GameCore.characters[enemyType].animName, GameCore.characters[enemyType].imageNames, GameCore.characters[enemyType].paletteNames);

                        if (GameCore.characters[enemyType].effectName != null)
                        {
                            enemyEffects[enemyIdx] = new Sprite();
                            enemyEffects[enemyIdx].load(GameCore.characters[enemyType].effectName, GameCore.characters[enemyType].effectName, null);
                        } 

                        (enemies[enemyIdx]) .flipped = false;

                        if (enemies.length == 2)
                        {
                            if (enemyIdx == 0)
                            {
                                enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[1][0];
                                enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[1][1];
                            }
                            else
                            {
                                enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[2][0];
                                enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[2][1];
                            } 
                        }
                        else
                        {
                            enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[enemyIdx][0];
                            enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[enemyIdx][1];                        
                        } 

                        int level = GfxUtil.randomInRange(levelRange[0], levelRange[1]);
                        enemies[enemyIdx].level = level;
                        setupFighter(level, enemyType, enemies[enemyIdx]);

                        enemies[enemyIdx].skillChance = GameCore.characters[enemyType].skillChance;
                        enemies[enemyIdx].skillId = GameCore.characters[enemyType].skillId;

                        actors.addElement(enemies[enemyIdx]);
                    }
                }
            }
            else
            {
				canEscape = true;

                // 随机遇敌 2 到 3 个敌人
                enemyCount = 1+GfxUtil.randomInRange(1, 3);
                enemies = new Actor[enemyCount];
                enemyEffects = new Sprite[enemyCount];
            
                for (int enemyIdx = 0; enemyIdx < enemies.length; enemyIdx++)
                {
                    // The type index is drawn from 0 up to the pool length, so every pool entry
                    // can be chosen.
                    int enemyType = enemyTypeIds[ GfxUtil.randomInRange(0, enemyTypeIds.length)];

                    enemies[enemyIdx] = new Actor();

                    enemies[enemyIdx].showStatus = 1;
                    enemies[enemyIdx].load(GameCore.characters[enemyType].animName, GameCore.characters[enemyType].imageNames, GameCore.characters[enemyType].paletteNames);

                    if (GameCore.characters[enemyType].effectName != null)
                    {
                        enemyEffects[enemyIdx] = new Sprite();
                        enemyEffects[enemyIdx].load(GameCore.characters[enemyType].effectName, GameCore.characters[enemyType].effectName, null);
                    } 

                    (enemies[enemyIdx]) .flipped = false;

                    // Two enemies stand in slots 1 and 2, matching the party layout; one enemy
                    // stands in slot 0.
                    if (enemies.length == 2)
                    {
                        if (enemyIdx == 0)
                        {
                            enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[1][0];
                            enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[1][1];
                        }
                        else
                        {
                            enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[2][0];
                            enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[2][1];
                        } 
                    }
                    else
                    {
                        enemies[enemyIdx].drawX = enemies[enemyIdx].homeX = enemySlots[enemyIdx][0];
                        enemies[enemyIdx].drawY = enemies[enemyIdx].homeY = enemySlots[enemyIdx][1];                        
                    }             

                    // Each enemy gets its own level roll between the levelRange bounds.
                    int level = GfxUtil.randomInRange(levelRange[0], levelRange[1]);

                    enemies[enemyIdx].level = level;

                    setupFighter(level, enemyType, enemies[enemyIdx]);

                    enemies[enemyIdx].skillChance = GameCore.characters[enemyType].skillChance;
                    enemies[enemyIdx].skillId = GameCore.characters[enemyType].skillId;

                    actors.addElement(enemies[enemyIdx]);
                }
            }
        }  
		else if (step == 6)
        {
            // Loading is done: the battle starts running, and the start script loads on the first
            // frame of state 1.
            setState((byte)1);
        } 
        step++;
    } 
    
    /**
     * Frees the battle one step per update, mirroring loadStep. Step 0 only shows a frame, step 4
     * does nothing, step 5 hands control back to the game, and later calls only increment step.
     */
    void  releaseStep ()
    { 
        if (step == 1)
        {           
			// Cleared here as well as at load, so nothing from this battle's script prompts
			// carries into the next one, nor a win script that a lost battle left unrun.
			startScriptLoaded = false;
			winScriptLoaded = false;
			winScript = null;
								           
            // The references are cleared so the images and menus can be collected; the image cache
            // itself is cleared in step 5.
            background = null;
            menuHighlight = null;
            menuIcons = null;
            hpMpBars = null;
            numberDigits = null;
            slotBackground = null;
            nameFrame = null;     
                    
            skillMenu = null;
            skillInfo = null;
            itemMenu = null;
            itemInfo = null;
        }
        else if (step == 2)
        {        
            choiceImage = null;
            
            damageDigitImages = null;
            flashImage = null;
            // Floating numbers still on screen are dropped so they do not show in the next battle.
            damageNumbers.removeAllElements();
            skillEffects = null;
        }
        else if (step == 3)
        {
            // actors is emptied before the arrays are released, so paint cannot reach released
            // fighters.
            actors.removeAllElements();
            
            for (int memberIdx = 0; memberIdx < (party.length); memberIdx++)
            {
                party[memberIdx].release();
                if ((party[memberIdx].effectName != null))
                {
                    partyEffects[memberIdx].release();
                } 
            } 
            party = null;
            partyEffects = null;
            
            for (int enemyIdx = 0; enemyIdx < (enemies.length); enemyIdx++)
            {
                enemies[enemyIdx].release();
                if ((enemies[enemyIdx].effectName != null))
                {
                    enemyEffects[enemyIdx].release();
                } 
            } 
            enemies = null;
            enemyEffects = null;
        } 
		else if (step == 5)
		{
            // The map music is restored and the image cache cleared before the next script
            // loads, so the battle images are not kept alongside the scene's.
            game.setMusicMode(1);
		
            // The image cache is cleared before the next script loads, so battle images do not
            // stay in memory alongside the scene's.
            GfxUtil.imageCache.clear();
			
			if (won)
			{
                // Every outcome sets game state 5 before choosing the script.
                game.setState((byte)5);
				// The saved scene is reloaded and then the script index restored, so the scene
				// resumes at the line recorded in load step 1.
				game.loadScript(savedScene);
                game.scriptIndex = savedScriptIndex;
				game.setScriptState(0);
			}
			else
			{
				game.setState((byte)5);
				// A loss without escaping loads the ending script. Both a win and an escape reload
				// the saved scene at the saved script line.
				if (!escaped)
				{
					game.loadScript("/end.s");
				}
				else
				{
					game.loadScript(savedScene);
					game.scriptIndex = savedScriptIndex;
					game.setScriptState(0);
				}
				// Cleared so the next loss is not taken for an escape.
				escaped = false;
			}	        
		}			
        
        step++;
    } 
    
    /**
     * Builds an enemy's stats for level: base values plus one growth step for each level above 1.
     * Example: base maxHealth 100 with growth 20 at level 5 gives 100 + 20 * 4 = 180. Health and
     * MP start full.
     */
    public void  setupFighter (int level, int enemyType, Actor enemy)
    {
        // Level 1 gives the base stats unchanged; level 0 subtracts one growth step.
        level = (level - 1);
        
        short growthType = GameCore.characters[enemyType].growthType;
        // A growthType of -1 falls back to growth table 0.
        if ((growthType == -1))
        {
            growthType = 0;
        } 
        enemy.caption = GameCore.characters[enemyType].name;
        // typeId holds the character id, which dropItems later uses to find the loot table.
        enemy.typeId = enemyType;
        enemy.growthType = growthType;

        enemy.health = ((enemy.maxHealth) = (GameCore.characters[enemyType].maxHealth + GameCore.levelStats[growthType].maxHealth * level));
        enemy.mp = ((enemy.maxMp) = (GameCore.characters[enemyType].maxMp + GameCore.levelStats[growthType].maxMp * level));
        enemy.attack = (GameCore.characters[enemyType].attack + GameCore.levelStats[growthType].attack * level);
        enemy.defense = (GameCore.characters[enemyType].defense + GameCore.levelStats[growthType].defense * level);
        enemy.magic = (GameCore.characters[enemyType].magic + GameCore.levelStats[growthType].magic * level);
        enemy.magicDefense = (GameCore.characters[enemyType].magicDefense + GameCore.levelStats[growthType].magicDefense * level);
        enemy.speed = (GameCore.characters[enemyType].speed + GameCore.levelStats[growthType].speed * level);
        enemy.critRate = (GameCore.characters[enemyType].critRate + GameCore.levelStats[growthType].critRate * level);
        // Score grows by 5 per level above 1: level 3 gives 55.
        enemy.score = 45 + level * 5;
    } 
    
    /**
     * Applies one hit to an enemy and queues a floating number and a "dart" hit sprite. damage is
     * split by the hit count (hitCount), so an attack with several hit frames deals roughly its
     * total over all hits. For example, 90 damage over 3 hits gives 30 per hit.
     */
    public void hitEnemy(int enemyIndex, int damage, int hitCount, int critChance)
    {
        // The dart is placed at the target's vertical middle and removed by paint once its
        // animation ends.
        Sprite dart = new Sprite();
        dart.load("dart", "dart", null);
        dart.drawX = enemies[enemyIndex].drawX;
        dart.drawY = enemies[enemyIndex].drawY - enemies[enemyIndex].currentBox().height / 2;
        hitSprites.addElement(dart);
        int baseDamage;
        // Integer division drops the remainder: 10 over 3 hits deals 3 per hit, 9 in total. A
        // hitCount of 0 throws an ArithmeticException.
        baseDamage = (damage / hitCount);
        int finalDamage = 0;
        int critType = 0;
        // Rolls 0 to 100 against critChance. A critChance of 15 doubles the hit on rolls under 15,
        // starts the corner flash and marks the number as type 3.
        int critRoll = GfxUtil.randomInRange(0, 100);
        if (critRoll < critChance)
        {
            finalDamage = 2 * baseDamage;
            flashActive = true;
            flashTimer = 0;
            critType = 3;
        }
        else
        {
            finalDamage = baseDamage;
        } 
        
        // Every hit deals at least 1, even when the split or defense brings it to 0 or below.
        if (finalDamage < 1)
        {
            finalDamage = 1;
        } 
        
        enemies[enemyIndex].health = enemies[enemyIndex].health - finalDamage;
        
        // HP is clamped at 0 and the enemy switches to action 6. update treats a fighter as
        // defeated only through its knockedOut flag, so action 6 alone does not end the battle.
        if (enemies[enemyIndex].health < 1)
        {
            enemies[enemyIndex].health = 0;
            enemies[enemyIndex].setAction(6);
        }
        else
        {
            enemies[enemyIndex].setAction(5);
        } 
        
        // The number starts 20 px above the target's middle and drifts up and to the right in
        // paint.
        int[] damageEntry = new int[]{critType, finalDamage, enemies[enemyIndex].drawX, enemies[enemyIndex].drawY - enemies[enemyIndex].currentBox().height / 2 - 20, 0};
        
        damageNumbers.addElement(damageEntry);
    }
    
    /**
     * Returns power minus defense scaled by a random percentage from GfxUtil.randomInRange(80,
     * 120). Example: power 50 and defense 20 give 30, so a roll of 80 yields 24 and a roll of 100
     * yields 30.
     */
    public  int randomizeDamage (int power, int defense)
    {
        int baseDamage = 0;
        // When defense exceeds power a flat base of 10 is used. When they are equal the base is 0
        // and the result is 0, which the hit methods raise to 1.
        if ((power - defense < 0))
        {
            baseDamage = 10;
        }
        else
        {
            baseDamage = power - defense;
        } 
        return GfxUtil.randomInRange(80, 120) * baseDamage / 100;
    }
    
    /**
     * Same as hitEnemy for a party member, except that the floating number starts 25 px further
     * left.
     */
    public void  hitPartyMember (int memberIndex, int damage, int hitCount, int critChance)
    {
        Sprite dart = new Sprite();
        dart.load("dart", "dart", null);
        dart.drawX = party[memberIndex].drawX;
        dart.drawY = party[memberIndex].drawY - party[memberIndex].currentBox().height / 2;
        hitSprites.addElement(dart);
        int baseDamage;
        baseDamage = (damage / hitCount);
        int finalDamage = 0;
        int critType = 0;
        int critRoll = GfxUtil.randomInRange(0, 100);
        if (critRoll < critChance)
        {
            finalDamage = 2 * baseDamage;
            flashActive = true;
            flashTimer = 0;
            critType = 3;
        }
        else
        {
            finalDamage = baseDamage;
        } 
        
        if (finalDamage < 1)
        {
            finalDamage = 1;
        } 
        
        party[memberIndex].health = party[memberIndex].health - finalDamage;
        
        if (party[memberIndex].health < 1)
        {
            party[memberIndex].health = 0;
            // Health 0 switches the member to action 6, which the gauge loop in update skips.
            party[memberIndex].setAction(6);
        }
        else
        {
            party[memberIndex].setAction(5);
        } 
        
        int[] damageEntry = new int[]{critType, finalDamage, party[memberIndex].drawX - 25, party[memberIndex].drawY - party[memberIndex].currentBox().height / 2 - 20, 0};
        
        damageNumbers.addElement(damageEntry);
    }
    
    /**
     * Draws skill effect sprites without advancing them; updateSkillEffect advances them. An area
     * effect is skipped over a knocked-out fighter on the targeted side. Which side that is depends on
     * whether an enemy (16) or the party (7) is casting and on whether the skill is offensive
     * (kind < 2). Single-target skills and skill 10 are always drawn.
     */
    void  paintSkillEffects (Graphics g)
    {
        // For an area effect, index i is the fighter index on the targeted side, so the
        // knocked-out test reads the fighter under that sprite.
        for (int i = 0; i < skillEffects.length; i++)
        {
            if (GameCore.skills[skillId].scope == 0 || skillId == 10 || ((state == 16) ? ((GameCore.skills[skillId].kind < 2) ? (!party[i].knockedOut) : (!enemies[i].knockedOut)) : ((GameCore.skills[skillId].kind < 2) ? (!enemies[i].knockedOut) : (!party[i].knockedOut))))
            {
				skillEffects[i].draw(g);
			}
        }
    }
    
    /**
     * Computes the raw amount of one skill use against fighter index on the receiving side. Kind 0
     * uses attack against defense, kind 1 magic against magicDefense, and kind 2 magic with no
     * defense; any other kind gives 0. Example: attack 60, powerPercent 150 and basePower 20
     * against defense 30 give 90 + 20 - 30 = 80.
     */
    int  calcSkillAmount (int index)
    {
        int amount = 0;

        // In state 16 the caster is enemies[actorIndex] and attacks read party defenses; otherwise
        // the caster is party[actorIndex] and attacks read enemy defenses.
        if (state == 16)
        {
            if (GameCore.skills[skillId].kind == 0)
            {
                amount = enemies[actorIndex].attack * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower - party[index].defense;
            }
            else if (GameCore.skills[skillId].kind == 1)
            {
                amount = enemies[actorIndex].magic * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower - party[index].magicDefense;
            }
            else if (GameCore.skills[skillId].kind == 2)
            {
                amount = enemies[actorIndex].magic * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower;
            } 
        }
        else if (GameCore.skills[skillId].kind == 0)
        {
            amount = party[actorIndex].attack * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower - enemies[index].defense;
        }
        else if (GameCore.skills[skillId].kind == 1)
        {
            amount = party[actorIndex].magic * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower - enemies[index].magicDefense;
        }
        else if (GameCore.skills[skillId].kind == 2)
        {
            amount = party[actorIndex].magic * GameCore.skills[skillId].powerPercent / 100 + GameCore.skills[skillId].basePower;
        } 
        
        // The result can be 0 or negative; the hit and heal methods still apply at least 1 per
        // hit.
        return amount;
    }
    
    /**
     * Credits quest kills and rolls the loot for one defeated enemy. enemyType here is an enemy
     * type id, not a slot in enemies.
     */
    public void  dropItems (int enemyType, int enemyLevel)
    {
        // 更新任务中的击杀计数
        for (int i = 0; i < (GameCore.taskProgress.size()); i++)
        {
            // Mission requirements come in pairs. Entry slot * 2 holds the enemy type whose kills
            // raise killCounts[slot].
            for (int slot = 0; slot < (((ItemEntry) GameCore.taskProgress.elementAt(i)).killCounts.length); slot++)
            {
                if ((GameCore.missions[((ItemEntry) GameCore.taskProgress.elementAt(i)).itemId].requirements[slot * 2] == enemyType))
                {
                    ((ItemEntry) GameCore.taskProgress.elementAt(i)).killCounts[slot]++;
                } 
            } 
        } 
        
        // Tiers group levels by five: levels 1 to 5 give 0, 6 to 10 give 1. Java division
        // truncates toward zero, so levels 0 and -1 also give 0, and the clamp catches lower
        // levels.
        int tier = (enemyLevel - 1) / 5;
        
        if (tier < 0)
        {
            tier = 0;
        } 
        
        boolean found = false;
        
        // Only the first table matching both type and tier is used; the break at the end stops the
        // search.
        for (int table = 0; table < GameCore.dropTables.length; table++)
        {
            if (GameCore.dropTables[table].enemyType != enemyType || GameCore.dropTables[table].tier != tier)
            {
                continue ;
            } 
            
            found = true;
            
            // Gold is added to goldGained, which finishBattle resets before the drops and credits
            // afterwards.
            goldGained = (goldGained + GameCore.dropTables[table].gold);
            
            // itemDrops holds pairs of item id and percent chance, each rolled on its own, so
            // several items can drop at once.
            for (int drop = 0; drop < ((GameCore.dropTables[table].itemDrops.length) / 2); drop++)
            {
                if ((GfxUtil.randomInRange(0, 100) < (GameCore.dropTables[table].itemDrops[drop * 2 + 1])))
                {
                    int itemId = GameCore.dropTables[table].itemDrops[drop * 2];
                    game.obtainItem(itemId, 1);
                } 
            } 
            
            // Any enemy of the boss type in a boss battle gets exactly one weighted equipment pick
            // instead of the independent rolls.
            if ((bossBattle && enemyType == bossTypeId))
            {
                // 头目必定按权重掉落一件装备
                int totalWeight = 0;
                
                for (int drop = 0; drop < ((GameCore.dropTables[table].equipDrops.length) / 2); drop++)
                {
                    totalWeight = (totalWeight + (GameCore.dropTables[table].equipDrops[drop * 2 + 1]));
                } 
                
                // Example: weights 30 and 70 add to 100. A roll of 45 is not under 30, drops to
                // 15, and is under 70, so the second equipment is given.
                int weightRoll = GfxUtil.randomInRange(0, totalWeight);
                
                for (int drop = 0; drop < ((GameCore.dropTables[table].equipDrops.length) / 2); drop++)
                {
                    if (weightRoll < (GameCore.dropTables[table].equipDrops[drop * 2 + 1]))
                    {
                        game.obtainEquipment(GameCore.dropTables[table].equipDrops[drop * 2], 1);
                        
                        break ;
                    } 
                    weightRoll = (weightRoll - (GameCore.dropTables[table].equipDrops[drop * 2 + 1]));
                } 
            }
            else
            {
                // Ordinary enemies roll each equipment entry on its own, as a percent chance.
                for (int drop = 0; drop < ((GameCore.dropTables[table].equipDrops.length) / 2); drop++)
                {
                    if ((GfxUtil.randomInRange(0, 100) < GameCore.dropTables[table].equipDrops[drop * 2 + 1]))
                    {
                        game.obtainEquipment((GameCore.dropTables[table].equipDrops[drop * 2]), 1);
                    } 
                } 
            } 
            
            break ;
        } 
        
        if (!found)
        {
            // An enemy with no matching table only prints a message; gold and loot are unchanged.
            System.out.println("没有掉落" + enemyType + "   " + tier);
        } 
    }
    
    /**
     * Heals a member by power split over hitCount, doubled on a critical roll, at least 1 and
     * capped at maxHealth, then queues a type-1 number. It starts no flash and no hit sprite.
     */
    public void healPartyMember(int memberIndex, int power, int hitCount, int critChance)
    {
        int healAmount = 0;
        healAmount = (power / hitCount);
        int critRoll = GfxUtil.randomInRange(0, 100);
        if (critRoll < critChance)
        {
            healAmount = 2 * healAmount;
        } 
        
        if (healAmount < 1)
        {
            healAmount = 1;
        } 
        
        party[memberIndex].health = party[memberIndex].health + healAmount;
        
        if (party[memberIndex].health > party[memberIndex].maxHealth)
        {
            party[memberIndex].health = party[memberIndex].maxHealth;
        } 
        
        int[] healEntry = new int[]{1, healAmount, party[memberIndex].drawX - 25, party[memberIndex].drawY - party[memberIndex].currentBox().height / 2 - 20, 0};
        
        damageNumbers.addElement(healEntry);
    }
    
    /**
     * Applies an item to targetIndex (area 0) or to every member who is not knocked out (otherwise),
     * then removes one of it from the bag. kind 0 restores a fixed amount plus a percentage of max
     * HP and MP. Example: healHp 50 and healHpPercent 10 on maxHealth 300 restore 80. Negative values
     * drain instead.
     */
    public void  useItem (int itemIndex)
    {
        if ((GameCore.items[itemIndex].scope == 0))
        {
            if ((GameCore.items[itemIndex].type == 0))
            {      	
                // Both amounts are a fixed part plus a percent of the maximum, with integer
                // division.
                int healHp = GameCore.items[itemIndex].healHp + party[targetIndex].maxHealth * GameCore.items[itemIndex].healHpPercent / 100;
                int healMp = GameCore.items[itemIndex].healMp + party[targetIndex].maxMp * GameCore.items[itemIndex].healMpPercent / 100;
                    
                party[targetIndex].health = party[targetIndex].health + healHp;
                party[targetIndex].mp = party[targetIndex].mp + healMp;
                
                // Health is capped at the maximum, and a drain below 1 knocks the member out; MP
                // is clamped at both ends.
                if (party[targetIndex].health > party[targetIndex].maxHealth)
                {
                    party[targetIndex].health = party[targetIndex].maxHealth;
                } 
                
                // A negative item can take HP to 0 or below. The member is then marked knocked out and
                // switched to action 6, which counts as defeated for the end-of-battle check.
                if (party[targetIndex].health < 1)
                {
                    party[targetIndex].knockedOut = true;
                    party[targetIndex].setAction(6);
                } 
                    
                if (party[targetIndex].mp > party[targetIndex].maxMp)
                {
                    party[targetIndex].mp = party[targetIndex].maxMp;
                } 
                    
                if (party[targetIndex].mp < 0)
                {
                    party[targetIndex].mp = 0;
                } 
                    
                // HP gains show as type-1 numbers and losses as type-0 numbers with the sign
                // removed; MP gains show as type 2 a little higher up.
                if (healHp > 0)
                {
                    int[] damageEntry = new int[]{1, healHp, party[targetIndex].drawX - 25, party[targetIndex].drawY - party[targetIndex].currentBox().height / 2 - 30, 0};
        		
                    damageNumbers.addElement(damageEntry);
                } 
                    
                if (healHp < 0)
                {
                    int[] damageEntry = new int[]{0, -healHp, party[targetIndex].drawX, party[targetIndex].drawY - party[targetIndex].currentBox().height / 2 - 30, 0};
        		
                    damageNumbers.addElement(damageEntry);
                } 
                    
                if (healMp > 0)
                {
                    int[] damageEntry = new int[]{2, healMp, party[targetIndex].drawX, party[targetIndex].drawY - party[targetIndex].currentBox().height / 2 - 15, 0};
        		
                    damageNumbers.addElement(damageEntry);
                } 
                    
                if (healMp < 0)
                {
                    int[] damageEntry = new int[]{0, -healMp, party[targetIndex].drawX, party[targetIndex].drawY - party[targetIndex].currentBox().height / 2 - 15, 0};
        		
                    damageNumbers.addElement(damageEntry);
                }  
            }
            else if ((GameCore.items[itemIndex].type == 1))
            {
                // 复活道具
                party[targetIndex].knockedOut = (false);
                // A revive sets health and MP to 10 percent of their maxima, rounded down:
                // maxHealth 250 gives 25, and a maxHealth below 10 gives 0.
                party[targetIndex].health = (10 * party[targetIndex].maxHealth / 100);
                party[targetIndex].mp = (10 * party[targetIndex].maxMp / 100);
                party[targetIndex].setAction(0);
            }
        }
        else if ((GameCore.items[itemIndex].type == 0))
        {
            // Area items skip knocked-out members, so area revives have no effect here.
            for (int i = 0; i < party.length; i++)
            {
                if (!party[i].knockedOut)
                {
                    int healHp = GameCore.items[itemIndex].healHp + party[i].maxHealth * GameCore.items[itemIndex].healHpPercent / 100;
                    int healMp = GameCore.items[itemIndex].healMp + party[i].maxMp * GameCore.items[itemIndex].healMpPercent / 100;
                    
                    party[i].health = party[i].health + healHp;
                    party[i].mp = party[i].mp + healMp;
                    if (party[i].health > party[i].maxHealth)
                    {
                        party[i].health = party[i].maxHealth;
                    }
                    
                    if (party[i].health < 1)
                    {
                        party[i].knockedOut = true;
                        party[i].setAction(6);
                    }
                    
                    if (party[i].mp > party[i].maxMp)
                    {
                        party[i].mp = party[i].maxMp;
                    }
                    
                    if (party[i].mp < 0)
                    {
                        party[i].mp = 0;
                    }
                    
                    if (healHp > 0)
                    {
                        int[] damageEntry = new int[]{1, healHp, party[i].drawX, party[i].drawY - party[i].currentBox().height / 2 - 20, 0};
					
                        damageNumbers.addElement(damageEntry);
                    }
                    
                    if (healHp < 0)
                    {
                        int[] damageEntry = new int[]{0, -healHp, party[i].drawX, party[i].drawY - party[i].currentBox().height / 2 - 20, 0};
					
                        damageNumbers.addElement(damageEntry);
                    }
                    
                    if (healMp > 0)
                    {
                        int[] damageEntry = new int[]{2, healMp, party[i].drawX, party[i].drawY - party[i].currentBox().height / 2 - 40, 0};
					
                        damageNumbers.addElement(damageEntry);
                    }
                    
                    if (healMp < 0)
                    {
                        int[] damageEntry = new int[]{0, -healMp, party[i].drawX, party[i].drawY - party[i].currentBox().height / 2 - 40, 0};
					
                        damageNumbers.addElement(damageEntry);
                    }
                }     
            } 
        }
        // The bag entry is reduced even when the item had no effect, for example a kind-0 item on
        // a knocked-out target.
        GameCore.inventory.removeFromCategory(itemIndex,1);
    }    
    
    /**
     * Enemy counterpart of healPartyMember. Its number is centred on the enemy, without the 25 px
     * shift.
     */
    public void healEnemy(int enemyIndex, int power, int hitCount, int critChance)
    {
        int healAmount = 0;
        healAmount = (power / hitCount);
        int critRoll = GfxUtil.randomInRange(0, 100);
        if (critRoll < critChance)
        {
            healAmount = 2 * healAmount;
        } 
        if (healAmount < 1)
        {
            healAmount = 1;
        } 
        enemies[enemyIndex].health = enemies[enemyIndex].health + healAmount;
        if (enemies[enemyIndex].health > enemies[enemyIndex].maxHealth)
        {
            enemies[enemyIndex].health = enemies[enemyIndex].maxHealth;
        } 
        int[] healEntry = new int[]{1, healAmount, enemies[enemyIndex].drawX, enemies[enemyIndex].drawY - enemies[enemyIndex].currentBox().height / 2 - 20, 0};
        damageNumbers.addElement(healEntry);
    }
    
    /**
     * Releases the previous effect sprites and builds new ones for skillId, then turns the hit
     * frames and the length of sprite 0 into update ticks for updateSkillEffect. The sprite layout
     * depends on skillId, and state decides the side: 7 when a member casts, 16 when an enemy
     * does.
     */
    void  startSkillEffect ()
    {
        // The tick counter restarts so the hit ticks are measured from the start of this effect.
        effectFrame = 0;
        
        if (skillEffects != null)
        {
            for (int i = 0; i < skillEffects.length; i++)
            {
                skillEffects[i].release();
            } 
            
            skillEffects = null;
        } 
        
        switch (skillId)
        {
            // These skills show one sprite at the target on the opposing side: an enemy when the
            // party casts, a member when an enemy casts.
            case 0 : 
            case 3 : 
            case 12 : 
            case 13 : 
            case 14 : 
                skillEffects = new Sprite[1];
                skillEffects[0] = new Sprite();
                skillEffects[0].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);
                if (state == 7)
                {
                    skillEffects[0].drawX = enemies[targetIndex].homeX;
                    skillEffects[0].drawY = enemies[targetIndex].homeY;
                }
                else
                {
                    skillEffects[0].drawX = party[targetIndex].homeX;
                    skillEffects[0].drawY = party[targetIndex].homeY;
                } 
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_2 = skillEffects[0].getHitFrameIndices();
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    // Each hit frame index is turned into an update tick as f * (frameDelay + 1) -
                    // 1. With frameDelay 1, hit frame 3 fires at tick 5.
                    effectHitFrames[i] = effectHitFrames_2[i] * (Sprite.frameDelay + 1) - 1;
                } 
                // The length is stored in frames here and turned into ticks at the end of the
                // method.
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;

                break ;
            
            // These skills show one sprite over every fighter of the opposing side, at each
            // fighter's home.
            case 1 : 
            case 4 : 
            case 9 : 
            case 15 : 
            case 16 : 
            case 17 : 
                if (state == 7)
                {
                    skillEffects = new Sprite[enemies.length];
                }
                else
                {
                    skillEffects = new Sprite[party.length];
                } 
                for (int i = 0; i < skillEffects.length; i++)
                {
                    skillEffects[i] = new Sprite();
                    
                    skillEffects[i].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);      
                    if (state == 7)
                    {
                        skillEffects[i].drawX = enemies[i].homeX;
                        skillEffects[i].drawY = enemies[i].homeY;
                    }
                    else
                    {
                        skillEffects[i].drawX = party[i].homeX;
                        skillEffects[i].drawY = party[i].homeY;
                    } 
                } 
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_3 = skillEffects[0].getHitFrameIndices();
                
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    effectHitFrames[i] = effectHitFrames_3[i] * (Sprite.frameDelay + 1) - 1;
                } 
                
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;
                        
                break ;
            
            // These skills show one sprite at targetIndex on the caster's own side. For an enemy's
            // healing skill targetIndex is the caster itself.
            case 2 : 
            case 6 : 
            case 8 : 
            case 11 : 
                skillEffects = new Sprite[1];
                skillEffects[0] = new Sprite();
                skillEffects[0].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);
                if (state == 16)
                {
                    skillEffects[0].drawX = enemies[targetIndex].homeX;
                    skillEffects[0].drawY = enemies[targetIndex].homeY;
                }
                else
                {
                    skillEffects[0].drawX = party[targetIndex].homeX;
                    skillEffects[0].drawY = party[targetIndex].homeY;
                } 
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_4 = skillEffects[0].getHitFrameIndices();
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    effectHitFrames[i] = effectHitFrames_4[i] * (Sprite.frameDelay + 1) - 1;
                } 
                
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;
                
                break ;
            
            // One sprite on the opposing side, with its action set directly: 1 over an enemy, 0
            // over a party member.
            case 5 : 
            case 19 : 
                skillEffects = new Sprite[1];
                skillEffects[0] = new Sprite();
                skillEffects[0].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);
                
                if (state == 7)
                {
                    skillEffects[0].drawX = enemies[targetIndex].homeX;
                    skillEffects[0].drawY = enemies[targetIndex].homeY;
                    skillEffects[0].actionIndex = 1;
                }
                else
                {
                    skillEffects[0].drawX = party[targetIndex].homeX;
                    skillEffects[0].drawY = party[targetIndex].homeY;
                    skillEffects[0].actionIndex = 0;
                } 
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_5 = skillEffects[0].getHitFrameIndices();
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    effectHitFrames[i] = effectHitFrames_5[i] * (Sprite.frameDelay + 1) - 1;
                } 
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;
                
                break ;
            
            // These skills show one sprite over every fighter of the caster's own side.
            case 7 : 
            case 18 : 
                if (state == 16)
                {
                    skillEffects = new Sprite[enemies.length];
                }
                else
                {
                    skillEffects = new Sprite[party.length];
                } 
                for (int i = 0; i < skillEffects.length; i++)
                {
                    skillEffects[i] = new Sprite();
                    
                    skillEffects[i].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);
                    if (state == 16)
                    {
                        skillEffects[i].drawX = enemies[i].homeX;
                        skillEffects[i].drawY = enemies[i].homeY;
                    }
                    else
                    {
                        skillEffects[i].drawX = party[i].homeX;
                        skillEffects[i].drawY = party[i].homeY;
                    } 
                } 
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_6 = skillEffects[0].getHitFrameIndices();
                
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    effectHitFrames[i] = effectHitFrames_6[i] * (Sprite.frameDelay + 1) - 1;
                } 
                
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;
                        
                break ;
            
            // Skill 10 shows one sprite at a fixed point offset from slot 0 of the opposing side
            // rather than at a fighter, and paintSkillEffects always draws it.
            case 10 : 
                skillEffects = new Sprite[1];
                skillEffects[0] = new Sprite();
                skillEffects[0].load(GameCore.skills[skillId].animName, GameCore.skills[skillId].imageNames, GameCore.skills[skillId].paletteNames);
                if (state == 7)
                {
                    skillEffects[0].drawX = enemySlots[0][0] - 15;
                    skillEffects[0].drawY = enemySlots[0][1] - 20;
                }
                else
                {
                    skillEffects[0].drawX = partySlots[0][0] - 15;
                    skillEffects[0].drawY = partySlots[0][1] - 20;
                } 
                
                effectHitCount = skillEffects[0].countHitFrames();
                
                effectHitFrames = null;
                effectHitFrames = new int[effectHitCount];
                int[] effectHitFrames_7 = skillEffects[0].getHitFrameIndices();
                for (int i = 0; i < effectHitFrames.length; i++)
                {
                    effectHitFrames[i] = effectHitFrames_7[i] * (Sprite.frameDelay + 1) - 1;
                } 
                
                effectTotalFrames = skillEffects[0].actionSet.actions[0].size - 1;
                        
                break ;

            // Any other skill id builds no sprites, and skillEffects stays null.
            default :
                break ;
        } 
        
        // Converts the length to ticks. Example: an action of 10 frames with frameDelay 1 gives
        // (10 - 1) * 2 = 18 ticks.
        effectTotalFrames *= (Sprite.frameDelay + 1);
    }
    
    /**
     * Advances every effect sprite by one tick, applies the skill on each tick listed in
     * effectHitFrames, and ends the cast when effectFrame reaches effectTotalFrames.
     */
    void  updateSkillEffect ()
    {
        for (int index = 0; index < skillEffects.length; index++)
        {
            skillEffects[index].nextFrame();
        } 
        for (int hitIdx = 0; hitIdx < effectHitFrames.length; hitIdx++)
        {
            if ((effectFrame == effectHitFrames[hitIdx]))
            {
                // An enemy caster hurts party members with attack skills and heals enemies with
                // the others.
                if (state == 16)
                {
                    if ((GameCore.skills[skillId].kind < 2))
                    {
                        if (GameCore.skills[skillId].scope == 0)
                        {
                            // Each hit deals calcSkillAmount divided by effectHitCount, so a multi-hit
                            // skill spreads its amount across the hits.
                            hitPartyMember(targetIndex, calcSkillAmount(targetIndex), effectHitCount, enemies[actorIndex].critRate);
                        }
                        else
                        {
                            // Area skills skip knocked-out party members and hit everyone else on each
                            // hit tick.
                            for (int i = 0; i < party.length; i++)
                            {
                                if (party[i].knockedOut)
                                {
                                    continue ;
                                } 
                                
                                hitPartyMember(i, calcSkillAmount(i), effectHitCount, enemies[actorIndex].critRate);
                            } 
                        } 
                    }
                    else
                    {
                        // Enemy support skills heal one enemy or every enemy still standing.
                        if (GameCore.skills[skillId].scope == 0)
                        {
                            healEnemy(targetIndex, calcSkillAmount(targetIndex), effectHitCount, enemies[actorIndex].critRate);
                        }
                        else
                        {
                            for (int i = 0; i < enemies.length; i++)
                            {
                                if (enemies[i].knockedOut)
                                {
                                    continue ;
                                } 
                                
                                healEnemy(i, calcSkillAmount(i), effectHitCount, enemies[actorIndex].critRate);
                            } 
                        } 
                    } 
                }
                else if ((GameCore.skills[skillId].kind < 2))
                {
                    // A member's attack skill hits the chosen enemy, or every enemy still standing
                    // for an area skill.
                    if (GameCore.skills[skillId].scope == 0)
                    {
                        hitEnemy(targetIndex, calcSkillAmount(targetIndex), effectHitCount, party[actorIndex].critRate);
                    }
                    else
                    {
                        for (int i = 0; i < enemies.length; i++)
                        {
                            if (enemies[i].knockedOut)
                            {
                                continue ;
                            } 
                            
                            hitEnemy(i, calcSkillAmount(i), effectHitCount, party[actorIndex].critRate);
                        } 
                    } 
                }
                else if ((GameCore.skills[skillId].kind == 2))
                {
                    // Healing skills skip knocked-out members in area mode.
                    if (GameCore.skills[skillId].scope == 0)
                    {
                        healPartyMember(targetIndex, calcSkillAmount(targetIndex), effectHitCount, party[actorIndex].critRate);
                    }
                    else
                    {
                        for (int i = 0; i < party.length; i++)
                        {
                            if (party[i].knockedOut)
                            {
                                continue ;
                            } 
                            
                            healPartyMember(i, calcSkillAmount(i), effectHitCount, party[actorIndex].critRate);
                        } 
                    } 
                }
                else if ((GameCore.skills[skillId].kind == 4))
                {                    
                    // 复活技能
                    party[targetIndex].knockedOut = (false);
                    // A revive skill restores 10 percent of health and MP on each hit tick, at
                    // targetIndex only.
                    party[targetIndex].health = (10 * party[targetIndex].maxHealth / 100);
                    party[targetIndex].mp = (10 * party[targetIndex].maxMp / 100);
                    party[targetIndex].setAction(0);
                } 
            } 
        } 
        
        effectFrame = effectFrame + 1;
        
        // The end test is an equality, so the count must reach effectTotalFrames exactly. The
        // caster then returns to action 0 and the gauges resume in state 1.
        if (effectFrame == effectTotalFrames)
        {
            if (state == 16)
            {
                enemies[actorIndex].setAction(0);
            }
            else
            {
                party[actorIndex].setAction(0);
            } 
            
            setState((byte)1);
        } 
    }
    
    /**
     * Chooses the acting enemy's move. A roll at or above skillChance gives a normal attack;
     * skillChance 30 uses the skill about 30% of the time. Without enough MP for its skill the
     * enemy attacks instead. The target is redrawn until it lands on a party member who is not
     * knocked out, which needs at least one such member. A healing skill (kind 2) targets the caster
     * itself.
     */
    public void enemyAct()
    {
        // Slot 0 of a boss battle chooses only while battlePhase is 0. For any other value state
        // stays 12, so enemyAct is called again on the next update.
        if (bossBattle)
        {
			if (actorIndex == 0)
			{
                switch (battlePhase)
                {
                    case 0 : 
                        // A roll of skillChance or more means a normal attack; skillChance 30
                        // gives the skill on rolls 0 to 29.
                        int skillRoll = GfxUtil.randomInRange(0, 100);
                        if (skillRoll >= enemies[actorIndex].skillChance)
                        {
                            // The target is redrawn while it is knocked out, which needs at least
                            // one living member.
                            do 
                            {
                                targetIndex = GfxUtil.randomInRange(0, party.length);
                            }
                            while (party[targetIndex].knockedOut);
                            
                            // An enemy with an effect sprite attacks from home (14); the others
                            // walk over first (13).
                            if (enemyEffects[actorIndex] != null)
                            {
                                setState((byte)14);
                            }
                            else
                            {
                                setState((byte)13);
                            } 
                        }
                        else
                        {
                            // skillId and targetAll are set before the MP check, so an enemy short
                            // of MP still changes them but then attacks normally.
                            skillId = enemies[actorIndex].skillId;
                            
                            targetAll = GameCore.skills[enemies[actorIndex].skillId].scope;
                            
                            if ((enemies[actorIndex].mp < (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost)))))
                            {
                                do 
                                {
                                    targetIndex = GfxUtil.randomInRange(0, party.length);
                                } 
                                while (party[targetIndex].knockedOut);
                            
                                if (enemyEffects[actorIndex] != null)
                                {
                                    setState((byte)14);
                                }
                                else
                                {
                                    setState((byte)13);
                                } 
                            }
                            else
                            {
                                do 
                                {
                                    targetIndex = GfxUtil.randomInRange(0, party.length);
                                } 
                                while (party[targetIndex].knockedOut);
                            
                                // For a healing skill the random target is replaced by the
                                // caster's own index, so targetIndex points into enemies.
                                if ((GameCore.skills[enemies[actorIndex].skillId].kind == 2))
                                {
                                    targetIndex = actorIndex;
                                } 
                                
                                // MP is paid before the cast begins.
                                enemies[actorIndex].mp = (enemies[actorIndex].mp - (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost))));
                                
                                setState((byte)16);
                            } 
                        } 
                        break ;

                    default :
                        break ;
                } 
            }
			else
			{
                // Other slots of a boss battle choose the same way as ordinary enemies, regardless
                // of battlePhase.
                int skillRoll = GfxUtil.randomInRange(0, 100);
                if (skillRoll >= enemies[actorIndex].skillChance)
                {
                    do 
                    {
                        targetIndex = GfxUtil.randomInRange(0, party.length);
                    } 
                    while (party[targetIndex].knockedOut);
                
                    if (enemyEffects[actorIndex] != null)
                    {
                        setState((byte)14);
                    }
                    else
                    {
						setState((byte)13);
                    } 
                }
                else
                {
                    skillId = enemies[actorIndex].skillId;
                    
                    targetAll = GameCore.skills[enemies[actorIndex].skillId].scope;
                    
                    if ((enemies[actorIndex].mp < (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost)))))
                    {
                        do 
                        {
                            targetIndex = GfxUtil.randomInRange(0, party.length);
                        } 
                        while (party[targetIndex].knockedOut);
                    
                        if (enemyEffects[actorIndex] != null)
                        {
                            setState((byte)14);
                        }
                        else
                        {
			                setState((byte)13);
                        } 
                    }
                    else
                    {
                        do 
                        {
                            targetIndex = GfxUtil.randomInRange(0, party.length);
                        } 
                        while (party[targetIndex].knockedOut);
                        if ((GameCore.skills[enemies[actorIndex].skillId].kind == 2))
                        {
                            targetIndex = actorIndex;
                        } 
                        
                        enemies[actorIndex].mp = (enemies[actorIndex].mp - (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost))));
                        
                        setState((byte)16);
                    } 
                } 
            } 
        } 
		else
		{
            // Ordinary battles use the same choice for every enemy.
            int skillRoll = GfxUtil.randomInRange(0, 100);
            if (skillRoll >= enemies[actorIndex].skillChance)
            {
                do 
                {
                    targetIndex = GfxUtil.randomInRange(0, party.length);
                }
                while (party[targetIndex].knockedOut);
            
                if (enemyEffects[actorIndex] != null)
                {
                    setState((byte)14);
                }
                else
                {
                    setState((byte)13);
                } 
            }
            else
            {
                skillId = enemies[actorIndex].skillId;
                
                targetAll = GameCore.skills[enemies[actorIndex].skillId].scope;
                
                if ((enemies[actorIndex].mp < (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost)))))
                {
                    do 
                    {
                        targetIndex = GfxUtil.randomInRange(0, party.length);
                    } 
                    while (party[targetIndex].knockedOut);
                
                    if (enemyEffects[actorIndex] != null)
                    {
                        setState((byte)14);
                    }
                    else
                    {
                        setState((byte)13);
                    } 
                }
                else
                {
                    do 
                    {
                        targetIndex = GfxUtil.randomInRange(0, party.length);
                    } 
                    while (party[targetIndex].knockedOut);
                
                    if ((GameCore.skills[enemies[actorIndex].skillId].kind == 2))
                    {
                        targetIndex = actorIndex;
                    } 
                    
                    enemies[actorIndex].mp = (enemies[actorIndex].mp - (GameCore.calcSkillCost(enemies[actorIndex].level, (GameCore.skills[enemies[actorIndex].skillId].baseCost))));
                    
                    setState((byte)16);
                } 
            } 
        } 
    }
    
    /**
     * Ends the battle. It writes health and MP back to the hero records, and on a win grants
     * experience, gold and drops and moves to state 17; a loss or an escape goes straight to state
     * 18.
     */
    public void finishBattle(boolean result)
    {
        won = result;
        
        // 把战斗后的血量和魔法值写回角色数据
        for (int index = 0; index < party.length; index++)
        {
            // typeId holds the hero's roleId, set in load step 4.
            int roleId = party[index].typeId;
            int heroIndex = game.findRoleIndex(roleId);
            game.heroes[heroIndex].health = party[index].health;
            game.heroes[heroIndex].mp = party[index].mp;
            // A member at 0 health leaves the battle with 10 percent of maxHealth: 24 for
            // maxHealth 240.
            if (game.heroes[heroIndex].health < 1)   
            {
            	game.heroes[heroIndex].health = (game.heroes[heroIndex].maxHealth)*10/100;
            }
        }
        
        if (result)
        {
            for (int index = 0; index < party.length; index++)
            {
                if (party[index].knockedOut)
                {
                    continue ;
                } 
                // Living members switch to action 4 on a win; knocked-out members keep their pose.
                party[index].setAction(4);
            } 
            if (bossBattle)
            {
                game.showMessage("得到经验:" + expReward, 0, true);
                
                for (int index = 0; index < party.length; index++)
                {
                    // Every member, knocked out or not, gets the full amount.
                    game.addExp((party[index].typeId), expReward);
                } 
            }
            else
            {
                int totalExperience = 0;                
                for (int index = 0; index < enemies.length; index++)
                {
                    // Each enemy gives 45 + 8 * level. Levels 3 and 5 give 69 + 85 = 154, and
                    // every member receives all of it.
                    totalExperience = totalExperience + 45 + 8 * (enemies[index].level);
                } 
                game.showMessage("得到经验:" + totalExperience, 0, true);
                
                for (int index = 0; index < party.length; index++)
                {
                    game.addExp((party[index].typeId), totalExperience);
                } 
            } 
            // goldGained is reset before dropItems adds each enemy's gold.
            goldGained = 0;
            for (int index = 0; index < enemies.length; index++)
            {
                dropItems(enemies[index].typeId, enemies[index].level);
            } 
            GameCore.inventory.money = (GameCore.inventory.money + goldGained);
            game.showMessage("得到金钱:" + goldGained, 0, true);
            
            // State 17 waits for the queued messages to clear before release begins.
            setState((byte)17);
        }
        else
        {
            setState((byte)18);
        } 
    }
}
