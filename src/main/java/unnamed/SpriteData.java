package unnamed;

/**
 * One row of /getchance.tbd: what an enemy type drops at one level tier.
 */
public class SpriteData
{
	
	public int []itemDrops;
	public int []equipDrops;
	public int    gold;
	
	public int	enemyType;
	public int	tier;
	
}
