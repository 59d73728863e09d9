/*
 * Holds one skill's cost, power values, text and animation resource names as public fields.
 */
package unnamed;

/**
 * One row of /skill.tbd: a skill.
 */
public class Record
{
	public int 		type;
	public int			baseCost;
	public String 	name;
	public String 	description;
	public String 	animName;
	public String 	paletteNames;
	public String 	imageNames;
	
	public int 		kind, scope;
	public int 		basePower;
	public int 		powerPercent;
}
