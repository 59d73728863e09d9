/*
 * Stacked count of one item id; killCounts starts null.
 */
package unnamed;

public class ItemEntry
{
	public int itemId  = 0;
	public int count   = 0;
	public int []killCounts;
}
