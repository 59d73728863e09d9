package unnamed;

/**
 * Plain data holder with fields filled in and read elsewhere.
 */
public class GameRecord {
    public int level;
    public short flags;
    public int experience;
    public String name;
    public String description;
    public String iconPath;
    public String hint;
    public String tag;
    public int width;
    public int height;
    public int[] palette;
    public int speed;
    public int attack;
    public int defense;
    public int hitPoints;
    public int maxHitPoints;
    public int cost;
    public int range;
    public int cooldown;
    public int slot;
    public int rank;
    public int magicPower;
    public int dropChance;

    /**
     * Fixed capacity of 10 entries; historyCount tracks how many are in use.
     */
    public int[] history = new int[10];
    public int historyCount = 0;
    public int[] stats = new int[5];
}
