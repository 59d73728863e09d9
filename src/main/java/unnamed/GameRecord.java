/*
 * Plain record with no methods: every field is public and filled by outside code. equipClasses
 * starts null, while skillIds and equipSlots are allocated at construction as 10 and 5 zeros.
 */
package unnamed;

public class GameRecord {
    public int roleId;
    public short growthType;
    public int level;
    public String name;
    public String animName;
    public String imageNames;
    public String paletteNames;
    public String effectName;
    public int nextLevelExp;
    public int exp;
    public int[] equipClasses;
    public int maxHealth;
    public int health;
    public int maxMp;
    public int mp;
    public int attack;
    public int defense;
    public int magic;
    public int magicDefense;
    public int speed;
    public int critRate;
    public int skillChance;
    public int skillId;

    /**
     * Fixed capacity of 10 entries; skillCount tracks how many are in use.
     */
    public int[] skillIds = new int[10];
    public int skillCount = 0;
    public int[] equipSlots = new int[5];
}
