/*
 * Holds one equipment item's stats, set membership, slot, quality and text. The shared tables map
 * a quality index 0 to 4 to a colour or a colour tag, and a slot index 0 to 3 to a slot name.
 */
package unnamed;

public class ItemInfo
{
	public static final int[] qualityColors = 
	{
		0xFFFFFF, 0x86F14B, 0x00AEFF, 0xDF06F3, 0xFFba00
	};
	public static final String[] qualityTags = 
	{
		"<ffffff>", "<86f14b>", "<00AEFF>", "<DF06F3>", "<FFBA00>"
	};
	public int[] setPartIds;
	public String[] setPartNames;
	
	public static final String[] slotNames = {"武器", "衣服", "鞋子", "饰品"};
	
	
	public int magicBonus;
	
	public String description;
	public String name;
	public String setBonusText;

	public int magicDefenseBonus;
	public int speedBonus;
	public int critBonus;
	public int price;
	
	public int attackBonus;
	public int defenseBonus;
	public int equipClass;
	public int setId;
	public int slot;
	public int quality;
	public int id;
	public int mpBonus;
	public int hpBonus;
	public int requiredLevel;
	
	
	
}
