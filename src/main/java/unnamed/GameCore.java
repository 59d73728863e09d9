package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCore extends FullCanvas implements Runnable
{
  static boolean paused;
  static boolean loading = false;
  public static ItemData chapters[];
  public static Character characters[];
  public static LevelStats levelStats[];
  public static Record skills[];
  public static ItemInfo equipTemplates[];
  public static Item items[];
  public static StageInfo enemies[];
  public static byte mode2 = 0;
  public boolean initialized = false;
  int scrollOffset = 0;
  public static Image panelImage;
  public static Image iconImage;
  public static Image borderImage;
  public static Image arrowImage;
  public static Image boxImage;
  public static Image bannerImage;
    static Vector taskProgress = new Vector();

  GameRecord heroes[];

  /**
   * These are the rows of characters that form the party, in order. The array's length sets how
   * many heroes initBattlers builds.
   */
  int headIndices[] =
  {
    0, 1, 2
  };
  static Inventory inventory;
  int counter = 0;
  int actionPoints;
  int anchorX;
  int anchorY;
  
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
      this.heroes[i].level = this.characters[this.headIndices[i]].level;
      this.heroes[i].name = this.characters[this.headIndices[i]].name;
      this.heroes[i].flags = this.characters[this.headIndices[i]].flags;
      // Every hero starts at experience 1, and width is derived from that value below.
      this.heroes[i].experience = 1;
        this.heroes[i].speed = this.characters[this.headIndices[i]].speed;
      this.heroes[i].attack = this.characters[this.headIndices[i]].speed;
      this.heroes[i].defense = this.characters[this.headIndices[i]].defense;
      this.heroes[i].hitPoints = this.characters[this.headIndices[i]].defense;
      this.heroes[i].maxHitPoints = this.characters[this.headIndices[i]].maxHitPoints;
      
      this.heroes[i].cost = this.characters[this.headIndices[i]].cost;
      this.heroes[i].range = this.characters[this.headIndices[i]].range;
      this.heroes[i].cooldown = this.characters[this.headIndices[i]].cooldown;
      this.heroes[i].hitPoints = this.characters[this.headIndices[i]].defense;
      this.heroes[i].slot = this.characters[this.headIndices[i]].slot;
      this.heroes[i].rank = this.characters[this.headIndices[i]].rank;
      this.heroes[i].description = this.characters[this.headIndices[i]].description;
      this.heroes[i].iconPath = this.characters[this.headIndices[i]].iconPath;
      this.heroes[i].hint = this.characters[this.headIndices[i]].hint;
      this.heroes[i].tag = this.characters[this.headIndices[i]].tag;
      // flags is used as an index into levelStats, so it must be below levelStats.length or this
      // line throws.
      this.heroes[i].palette = this.levelStats[this.heroes[i].flags].skillIndices;
      this.heroes[i].width = this.getLevelExp(this.heroes[i].experience);
        // -1 marks an empty slot
        for (int j = 0; j<this.heroes[i].history.length; j++)
        {
            this.heroes[i].history[j] = ~0;
        }
      this.heroes[i].historyCount = 0;
       for (int j = 0; j<this.heroes[i].stats.length; j++)
        {
            // stats uses the same -1 empty marker as history.
            this.heroes[i].stats[j] = ~0;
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
      // assignment, so chapters keeps its earlier value.
      dataStream =  new DataInputStream((getClass().getResourceAsStream("/npc.tbd")));
      // The count comes first, then that many records in exactly this field order. Changing the
      // order or a width (readShort, readInt, readUTF) misaligns every later record. A failed read
      // is only printed, and the array keeps null entries from that point on.
      this.chapters = new ItemData[dataStream.readInt()];
      for (int i = 0; i < this.chapters.length; i++)
      {
        this.chapters[i] = new ItemData();
        this.chapters[i].type = dataStream.readShort();
        this.chapters[i].name = dataStream.readUTF();
        this.chapters[i].label = dataStream.readUTF();
        this.chapters[i].path = dataStream.readUTF();
        this.chapters[i].level = dataStream.readByte();
        this.chapters[i].description = dataStream.readUTF();
        this.chapters[i].flags = dataStream.readByte();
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
      this.characters = new Character[dataStream.readInt()];
      for (int i = 0; i < this.characters.length; i++)
      {
        this.characters[i] = new Character();
        this.characters[i].level = dataStream.readShort();
        this.characters[i].name = dataStream.readUTF();
        this.characters[i].flags = dataStream.readShort();
        this.characters[i].tag = dataStream.readUTF();
          // The literal text "null" in the file stands for no tag.
          if (this.characters[i].tag.equals("null"))
          {
              this.characters[i].tag = null;
          }
          this.characters[i].speed = dataStream.readShort();
           this.characters[i].defense = dataStream.readShort();
           this.characters[i].maxHitPoints = dataStream.readShort();
           this.characters[i].cost = dataStream.readShort();
            this.characters[i].range = dataStream.readShort();
            this.characters[i].cooldown = dataStream.readShort();
             this.characters[i].slot = dataStream.readShort();
             this.characters[i].rank = dataStream.readShort();
               this.characters[i].description = dataStream.readUTF();
               this.characters[i].iconPath = dataStream.readUTF();
               this.characters[i].hint = dataStream.readUTF();
              this.characters[i].magicPower = dataStream.readShort();
        this.characters[i].dropChance = dataStream.readShort();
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
      this.levelStats = new LevelStats[dataStream.readInt()];
      for (int i = 0; i < this.levelStats.length; i++)
      {
        this.levelStats[i] = new LevelStats();
        this.levelStats[i].level = dataStream.readShort();
        // This text field is unused and is read only to keep the stream aligned with the next
        // field.
        dataStream.readUTF();
        this.levelStats[i].hpGain = dataStream.readShort();
        this.levelStats[i].mpGain = dataStream.readShort();
        this.levelStats[i].attackGain = dataStream.readShort();
        this.levelStats[i].defenseGain = dataStream.readShort();
         this.levelStats[i].magicGain = dataStream.readShort();
        this.levelStats[i].speedGain = dataStream.readShort();
          this.levelStats[i].critGain = dataStream.readShort();
          this.levelStats[i].dodgeGain = dataStream.readShort();
          String str1 = dataStream.readUTF();
          String strs[] = GfxUtil.split(str1, ',');
          this.levelStats[i].skillIndices = new int[strs.length];
          for (int j = 0; j<strs.length; j++)
          {
              this.levelStats[i].skillIndices[j] = parseIntOrZero(strs[j]);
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
        this.skills[i].x = dataStream.readShort();
        this.skills[i].y = dataStream.readShort();
        this.skills[i].width = dataStream.readShort();
        this.skills[i].height = dataStream.readShort();
        this.skills[i].flags = dataStream.readShort();
        this.skills[i].iconPath = dataStream.readUTF();
        this.skills[i].soundPath = dataStream.readUTF();
        this.skills[i].text = dataStream.readUTF();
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
        this.equipTemplates[i].hpBonus = dataStream.readShort();
        this.equipTemplates[i].iconPath = dataStream.readUTF();
        this.equipTemplates[i].attackBonus = dataStream.readShort();
        this.equipTemplates[i].defenseBonus = dataStream.readShort();
        this.equipTemplates[i].speedBonus = dataStream.readShort();
           this.equipTemplates[i].magicBonus = dataStream.readShort();
           this.equipTemplates[i].critRate = dataStream.readShort();
           this.equipTemplates[i].dodgeRate = dataStream.readShort();
           this.equipTemplates[i].hitRate = dataStream.readShort();
           this.equipTemplates[i].maxHp = dataStream.readShort();
           this.equipTemplates[i].maxMp = dataStream.readShort();
        this.equipTemplates[i].level = dataStream.readShort();
        this.equipTemplates[i].price = dataStream.readShort();
        this.equipTemplates[i].sellPrice = dataStream.readShort();
        this.equipTemplates[i].requiredLevel = dataStream.readShort();
         // stackLimit takes four bytes in the file, unlike the two-byte fields around it.
         this.equipTemplates[i].stackLimit =  dataStream.readInt();
         this.equipTemplates[i].description = dataStream.readUTF();
      }
      
      // entries of kind 4 list other equipment indices and get a bonus summary text
      for (int i = 0; i<this.equipTemplates.length; i++)
      {
        if (this.equipTemplates[i].defenseBonus != 4)
        {
            continue;
        }
        String strs[] = GfxUtil.split(this.equipTemplates[i].description, ',');
        this.equipTemplates[i].levelColors = new int[strs.length];
         this.equipTemplates[i].levelTags = new String[strs.length];
         for (int k = 0; k<strs.length; k++)
         {
             this.equipTemplates[i].levelColors[k] = parseIntOrZero(strs[k]);
             // Looks up other entries by index, which is why this runs in a second pass after
             // every template has been read. An index past the end of the table throws, and the
             // catch below then ends processing for all later templates.
             this.equipTemplates[i].levelTags[k] = this.equipTemplates[this.equipTemplates[i].levelColors[k]].iconPath;
         }
         this.equipTemplates[i].categoryKey = "";
         if (this.equipTemplates[i].dodgeRate != 0)
         {
             // Each nonzero field appends one "+value label" line. For example, dodgeRate 5 and
             // maxMp 3 give "+5生命\n+3防御\n", and a template with all of these fields zero keeps the
             // empty string.
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].dodgeRate+"生命\n";
         }
        if (this.equipTemplates[i].hitRate != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].hitRate+"魔法\n";
         }
         if (this.equipTemplates[i].maxHp != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].maxHp +"攻击\n";
         }
         if (this.equipTemplates[i].maxMp != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].maxMp+"防御\n";
         }
         if (this.equipTemplates[i].level != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].level+"魔攻\n";
         }
         if (this.equipTemplates[i].price != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].price +"魔防\n";
         }
          if (this.equipTemplates[i].sellPrice != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].sellPrice +"速度\n";
         }
           if (this.equipTemplates[i].requiredLevel != 0)
         {
             this.equipTemplates[i].categoryKey  =this.equipTemplates[i].categoryKey + "+" + this.equipTemplates[i].requiredLevel +"暴击\n";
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
      this.enemies = new StageInfo[dataStream.readInt()];
       for (int i = 0; i<this.enemies.length; i++)
       {
           this.enemies[i] = new StageInfo();
           this.enemies[i].id = dataStream.readShort();
           this.enemies[i].name = dataStream.readUTF();
           this.enemies[i].level = dataStream.readShort();
           this.enemies[i].description = dataStream.readUTF();
           String str1 = dataStream.readUTF();
           // The text "null" means no list. Otherwise the comma-separated text becomes an int
           // array in the same order. The two lists below follow the same rule.
           if (str1.equals("null"))
           {
               this.enemies[i].tiles = null;
           }
           else
           {
               String strs[] =GfxUtil.split(str1, ',');
                this.enemies[i].tiles = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.enemies[i].tiles[j] = this.parseIntOrZero(strs[j]);
               }
           }
         this.enemies[i].width = dataStream.readInt();
         this.enemies[i].height = dataStream.readInt();
         String str2 = dataStream.readUTF();
          if (str2.equals("null"))
           {
               this.enemies[i].spawnPoints = null;
           }
           else
           {
               String strs[] =GfxUtil.split(str2, ',');
                this.enemies[i].spawnPoints = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.enemies[i].spawnPoints[j] = this.parseIntOrZero(strs[j]);
               }
           }
         String str3 = dataStream.readUTF();
          if (str3.equals("null"))
           {
               this.enemies[i].collisionMap = null;
           }
           else
           {
               String strs[] =GfxUtil.split(str3, ',');
                this.enemies[i].collisionMap = new int[strs.length];
               for (int j  = 0; j<strs.length; j++)
               {
                   this.enemies[i].collisionMap[j] = this.parseIntOrZero(strs[j]);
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

 
  
  
}
