package unnamed;

/**
 * Plain stage data; arrays are used as filled by their loader.
 */
public class StageInfo {
    public int id;
    public String name;
    public int level;
    public String description;
    public int[] tiles;
    public int width;
    public int height;
    public int[] collisionMap;
    public int[] spawnPoints;
}
