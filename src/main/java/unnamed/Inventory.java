/*
 * Tracks money and three lists of ItemEntry stacks: equipment, plus bag or quest items, the latter
 * two chosen by whether GameCore.items lists the id as type 2. Adding to an id already held raises
 * its count; otherwise a new entry is appended. Removing lowers the count and drops the entry once
 * it falls below 1. Count lookups return 0 for ids not held.
 */
package unnamed;

import java.util.Vector;

public class Inventory
{
	public int		money = 0;

	public Vector	equipment         = new Vector();
	public Vector	bagItems      = new Vector();
	public Vector	questItems    = new Vector();

	public void addEquipment( int itemId, int count )
	{
		boolean flag = false;
		// Every matching entry is raised, not just the first; adding 3 then 2 of one id gives a
		// single entry of 5.
		for( int i = 0; i < equipment.size(); i++ )
		{
			if( ((ItemEntry) equipment.elementAt( i )).itemId == itemId )
			{
				flag = true;
				((ItemEntry) equipment.elementAt( i )).count += count;
			}
		}

		if( !flag )
		{
			ItemEntry itemEntry = new ItemEntry();
			itemEntry.itemId = itemId;
			itemEntry.count = count;
			equipment.addElement( itemEntry );
		}
	}

	public void removeEquipment( int itemId, int count )
	{
		for( int i = 0; i < equipment.size(); i++ )
		{
			if( ((ItemEntry) equipment.elementAt( i )).itemId == itemId )
			{
				((ItemEntry) equipment.elementAt( i )).count -= count;
				// Taking more than is held, say 5 from 3, drops the entry instead of leaving a
				// negative count; an id not held leaves the list unchanged.
				if( ((ItemEntry) equipment.elementAt( i )).count < 1 )
				{
					equipment.removeElementAt( i );
				}
			}
		}
	}

	public Vector equipmentInSlot( int itemType )
	{
		Vector vector = new Vector();
		for( int i = 0; i < equipment.size(); i++ )
		{
			// itemId must be a valid index into GameCore.equipTemplates or this throws.
			if( GameCore.equipTemplates[((ItemEntry) equipment.elementAt( i )).itemId].slot == itemType )
			{
				// The result holds the same ItemEntry objects, so changing a count through it
				// changes the inventory too.
				vector.addElement( equipment.elementAt( i ) );
			}
		}
		return vector;
	}

	public int getEquipmentCount( int itemId )
	{
		int n = 0;
		for( int i = 0; i < equipment.size(); i++ )
		{
			if( ((ItemEntry) equipment.elementAt( i )).itemId == itemId )
			{
				// Returns the count of the last matching entry, or 0 when the id is not held.
				n = ((ItemEntry) equipment.elementAt( i )).count;
			}
		}
		return n;
	}

	/**
	 * Category 2 items go to questItems, all others to bagItems; the list is chosen by the item's type,
	 * so itemId must index GameCore.items.
	 */
	public void addToCategory( int itemId, int count )
	{
		boolean flag = false;

		// getCategoryCount and removeFromCategory make the same type test, so they look in the
		// list this method chose.
		if( GameCore.items[itemId].type == 2 )
		{
			for( int i = 0; i < questItems.size(); i++ )
			{
				if( ((ItemEntry) questItems.elementAt( i )).itemId == itemId )
				{
					flag = true;
					((ItemEntry) questItems.elementAt( i )).count += count;
				}
			}

			if( !flag )
			{
				ItemEntry itemEntry = new ItemEntry();
				itemEntry.itemId = itemId;
				itemEntry.count = count;
				questItems.addElement( itemEntry );
			}
		}
		else
		{
			for( int i = 0; i < bagItems.size(); i++ )
			{
				if( ((ItemEntry) bagItems.elementAt( i )).itemId == itemId )
				{
					flag = true;
					((ItemEntry) bagItems.elementAt( i )).count += count;
				}
			}

			if( !flag )
			{
				ItemEntry itemEntry = new ItemEntry();
				itemEntry.itemId = itemId;
				itemEntry.count = count;
				bagItems.addElement( itemEntry );
			}
		}
	}

	/**
	 * Same skip-after-remove behavior as removeEquipment, applied to the chosen category list.
	 */
	public void removeFromCategory( int itemId, int count )
	{
		if( GameCore.items[itemId].type == 2 )
		{
			for( int i = 0; i < questItems.size(); i++ )
			{
				if( ((ItemEntry) questItems.elementAt( i )).itemId == itemId )
				{
					((ItemEntry) questItems.elementAt( i )).count -= count;
					if( ((ItemEntry) questItems.elementAt( i )).count < 1 )
					{
						questItems.removeElementAt( i );
					}
				}
			}

		}
		else
		{
			for( int i = 0; i < bagItems.size(); i++ )
			{
				if( ((ItemEntry) bagItems.elementAt( i )).itemId == itemId )
				{
					((ItemEntry) bagItems.elementAt( i )).count -= count;
					if( ((ItemEntry) bagItems.elementAt( i )).count < 1 )
					{
						bagItems.removeElementAt( i );
					}
				}

			}

		}
	}

	public int getCategoryCount( int itemid )
	{
		int n = 0;
		if( GameCore.items[itemid].type == 2 )
		{
			for( int i = 0; i < questItems.size(); i++ )
			{
				if( ((ItemEntry) questItems.elementAt( i )).itemId == itemid )
				{
					n = ((ItemEntry) questItems.elementAt( i )).count;
				}
			}

		}
		else
		{
			for( int i = 0; i < bagItems.size(); i++ )
			{
				if( ((ItemEntry) bagItems.elementAt( i )).itemId == itemid )
				{
					n = ((ItemEntry) bagItems.elementAt( i )).count;
				}
			}
		}
		return n;
	}
}
