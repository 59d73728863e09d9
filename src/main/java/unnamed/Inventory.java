package unnamed;

import java.util.Vector;

public class Inventory
{
	public int		selectedIndex = 0;

	public Vector	items         = new Vector();
	public Vector	bagItems      = new Vector();
	public Vector	storeItems    = new Vector();

	/**
	 * Adds to every matching stack; a new entry is made only when no stack has this id.
	 */
	public void addItem( int itemId, int count )
	{
		boolean flag = false;
		for( int i = 0; i < items.size(); i++ )
		{
			if( ((ItemEntry) items.elementAt( i )).itemId == itemId )
			{
				flag = true;
				((ItemEntry) items.elementAt( i )).count += count;
			}
		}

		if( !flag )
		{
			ItemEntry itemEntry = new ItemEntry();
			itemEntry.itemId = itemId;
			itemEntry.count = count;
			items.addElement( itemEntry );
		}
	}

	/**
	 * Removing while counting up skips the element that shifts into slot i; a stack that drops
	 * below 1 is deleted.
	 */
	public void removeItem( int itemId, int count )
	{
		for( int i = 0; i < items.size(); i++ )
		{
			if( ((ItemEntry) items.elementAt( i )).itemId == itemId )
			{
				((ItemEntry) items.elementAt( i )).count -= count;
				if( ((ItemEntry) items.elementAt( i )).count < 1 )
				{
					items.removeElementAt( i );
				}
			}
		}
	}

	public Vector itemsOfType( int itemType )
	{
		Vector vector = new Vector();
		for( int i = 0; i < items.size(); i++ )
		{
			// itemId must be a valid index into GameCore.equipTemplates or this throws.
			if( GameCore.equipTemplates[((ItemEntry) items.elementAt( i )).itemId].slot == itemType )
			{
				vector.addElement( items.elementAt( i ) );
			}
		}
		return vector;
	}

	/**
	 * Returns the count of the last matching stack, or 0 when none.
	 */
	public int getCount( int itemId )
	{
		int n = 0;
		for( int i = 0; i < items.size(); i++ )
		{
			if( ((ItemEntry) items.elementAt( i )).itemId == itemId )
			{
				n = ((ItemEntry) items.elementAt( i )).count;
			}
		}
		return n;
	}

	/**
	 * Category 2 items go to storeItems, all others to bagItems; the list is chosen by itemKinds,
	 * so itemId must index it.
	 */
	public void addToCategory( int itemId, int count )
	{
		boolean flag = false;

		if( GameCore.items[itemId].type == 2 )
		{
			for( int i = 0; i < storeItems.size(); i++ )
			{
				if( ((ItemEntry) storeItems.elementAt( i )).itemId == itemId )
				{
					flag = true;
					((ItemEntry) storeItems.elementAt( i )).count += count;
				}
			}

			if( !flag )
			{
				ItemEntry itemEntry = new ItemEntry();
				itemEntry.itemId = itemId;
				itemEntry.count = count;
				storeItems.addElement( itemEntry );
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
	 * Same skip-after-remove behavior as removeItem, applied to the chosen category list.
	 */
	public void removeFromCategory( int itemId, int count )
	{
		if( GameCore.items[itemId].type == 2 )
		{
			for( int i = 0; i < storeItems.size(); i++ )
			{
				if( ((ItemEntry) storeItems.elementAt( i )).itemId == itemId )
				{
					((ItemEntry) storeItems.elementAt( i )).count -= count;
					if( ((ItemEntry) storeItems.elementAt( i )).count < 1 )
					{
						storeItems.removeElementAt( i );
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

	/**
	 * Returns 0 when the id is absent from its category list.
	 */
	public int getCategoryCount( int itemid )
	{
		int n = 0;
		if( GameCore.items[itemid].type == 2 )
		{
			for( int i = 0; i < storeItems.size(); i++ )
			{
				if( ((ItemEntry) storeItems.elementAt( i )).itemId == itemid )
				{
					n = ((ItemEntry) storeItems.elementAt( i )).count;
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
