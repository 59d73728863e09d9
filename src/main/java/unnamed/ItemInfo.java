package unnamed;

public class ItemInfo
{
	/**
	 * Indexed by item quality, 0 to 4, in step with qualityTags.
	 */
	public static final int[] qualityColors = 
	{
		0xFFFFFF, 0x86F14B, 0x00AEFF, 0xDF06F3, 0xFFba00
	};
	/**
	 * Text colour tags holding the same RGB values as qualityColors, one per quality.
	 */
	public static final String[] qualityTags = 
	{
		"<ffffff>", "<86f14b>", "<00AEFF>", "<DF06F3>", "<FFBA00>"
	};
	public int[] levelColors;
	public String[] levelTags;
	
	public static final String[] categoryNames = {"武器", "衣服", "鞋子", "饰品"};
	
	
	public int level;
	
	public String description;
	public String iconPath;
	public String categoryKey;//装备属性类型

	public int price;
	public int sellPrice;//出售价格
	public int requiredLevel;//需求等级
	public int stackLimit;//叠放限制
	
	public int maxHp;
	public int maxMp;
	public int attackBonus;
	public int magicBonus;
	public int defenseBonus;
	public int speedBonus;
	public int hpBonus;
	public int hitRate;
	public int dodgeRate;
	public int critRate;
	
	
	
}
