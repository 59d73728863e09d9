package unnamed;

/**
 * One row of /mission.tbd: a task, with its requirements and rewards; arrays are used as filled
 * by their loader.
 */
public class StageInfo {
    public int id;
    public String name;
    public int type;
    public String description;
    public int[] requirements;
    public int rewardMoney;
    public int rewardExp;
    public int[] rewardEquips;
    public int[] rewardItems;
}
