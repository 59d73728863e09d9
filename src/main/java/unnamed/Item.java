package unnamed;

/**
 * One row of /item.tbd: a consumable, revive or quest item.
 */
public class Item {
    public int id;
    public String name;
    public int type;
    public int scope;
    /**
     * The percents are of the hero's maximum, as calcItemHeal applies them.
     */
    public int healHp;
    public int healHpPercent;
    public int healMp;
    public int healMpPercent;
    public int price;
    public String description;
}
