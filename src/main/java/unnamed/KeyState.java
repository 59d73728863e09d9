/*
 * Holds the current key press as static state: setPrimaryKey turns a raw code into an internal
 * number, codes 1-5 becoming 0-4 and keypad or soft keys 9-22, anything else -1. The query methods
 * consume that single stored press, so the first matching check clears it for all later checks.
 * The latch methods also set sticky direction flags that stay true until resetKeys, and the prefer
 * flags decide which soft key confirms and which cancels.
 */
package unnamed;

public class KeyState
{

	public static int		pressedKey					= -1;															// 按键
	public static int		secondaryKey				= -1;
	public static boolean	preferLeftKey				= true, preferRightKey = false;
	public static boolean	fireEnabled					= true;
	
	// 按键锁定标志
	public static boolean	upLatched					= false, downLatched = false;
	public static boolean	leftLatched					= false, rightLatched = false;

	/**
	 * 映射1-5按键到GameCore按键编号
	 */
	public static int mapDirectionKey( int key )
	{
		switch( key )
		{
			case 1:
				return 0; //上
			case 2:
				return 1; //下
			case 3:
				return 2; //左
			case 4:
				return 3; //右
			case 5:
				return 4; //确定
		}
		return -1;
	}
	
	/**
	 * 映射游戏按键编号到GameCore按键编号
	 */
	public static int mapKeypadKey( int key )
	{
		switch( key )
		{
			case 42:
				return 22; //*
			case 35:
				return 21; //#
			case 48:
				return 11; //0
			case 49:
				return 12; //1
			case 50:
				return 13; //2
			case 51:
				return 14; //3
			case 52:
				return 15; //4
			case 53:
				return 16; //5
			case 54:
				return 17; //6
			case 55:
				return 18; //7
			case 56:
				return 19; //8
			case 57:
				return 20; //9
			case 7:
				return 10; //右软键
			case 6:
				return 9; //左软键
		}
		return -1;
	}

	/**
	 * 设置按键
	 * @param key int
	 */
	public static void setPrimaryKey( int key )
	{
		// Negative codes fold to positive, so -5 and 5 map alike; direction keys 1-5 win over keypad
		// codes, giving 0-4 before 9-22.
		key = Math.abs(key);
		
		pressedKey = mapDirectionKey(key);
		
		if (pressedKey < 0)
		{
			pressedKey = mapKeypadKey(key);
		}
	}

	public static void setSecondaryKey( int key )
	{
		// Same mapping as setPrimaryKey, kept apart so reading or clearing it leaves pressedKey
		// alone.
		key = Math.abs(key);
		
		secondaryKey = mapDirectionKey( key );
		if( secondaryKey < 0 )
		{
			secondaryKey = mapKeypadKey( key );
		}
	}

	public static final boolean isSecondaryPressed()
	{
		return secondaryKey >= 0;
	}

	// 判断当前按键是否为key, consume为true时清除该按键
	public static final boolean consumeKey( int key, boolean consume )
	{
		boolean isdown = pressedKey == key;

		if( consume && isdown )
		{
			pressedKey = -1;
		}
		return isdown;
	}

	public static void resetKeys()
	{
		// secondaryKey is not reset here; clearSecondaryKey does that.
		rightLatched = leftLatched = upLatched = downLatched = false;
		pressedKey = -1;
	}

	public static boolean isKey9Pressed()
	{
		if( consumeKey( 9, true ) )//9
		{
			return true;
		}
		return false;
	}

	public static boolean isKey10Pressed()
	{
		if( consumeKey( 10, true ) )
		{
			return true;
		}
		return false;
	}

	public static boolean isCancelPressed()
	{
		// With the default preferRightKey false, cancel is code 10, the right soft key; true makes
		// it 9.
		if( !preferRightKey && isKey10Pressed() )
		{
			return true;
		}
		if( preferRightKey && isKey9Pressed() )
		{
			return true;
		}
		return false;
	}

	public static boolean isLeftSoftPressed()
	{
		// Mirror of isCancelPressed driven by preferLeftKey; with the defaults (left true, right
		// false) both codes resolve to 9 and 10 in opposite roles.
		if( !preferLeftKey && isKey10Pressed() )
		{
			return true;
		}
		if( preferLeftKey && isKey9Pressed() )
		{
			return true;
		}
		return false;
	}
	
	public static boolean isConfirmPressed()
	{
		// Accepts the centre key (4), keypad 5 (16) or the confirm soft key; the || stops at the
		// first match, so only the matching press is cleared.
		if (consumeKey( 4, true ) || consumeKey( 16, true ) || isLeftSoftPressed())
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFirePressed()
	{
		if (consumeKey( 4, true) || consumeKey( 16, true))
		{
			return true;
		}
		return false;
	}

	public static boolean latchUp()
	{
		// Up also accepts keypad 2 (code 13); down, left and right below pair with keypad 8, 4 and
		// 6 in the same way.
		if (consumeKey( 0, true) || consumeKey( 13, true))
		{
			upLatched = true;
			return true;
		}
		return false;
	}

	public static boolean latchDown()
	{
		if( consumeKey( 1, true) || consumeKey( 19, true) )
		{
			downLatched = true;
			return true;
		}
		return false;
	}

	public static boolean latchLeft()
	{
		if( consumeKey( 2, true) || consumeKey( 15, true) )
		{
			leftLatched = true;
			return true;
		}
		return false;
	}

	public static boolean latchRight()
	{
		if( consumeKey( 3, true) || consumeKey( 17, true) )
		{
			rightLatched = true;
			return true;
		}
		return false;
	}

	public static boolean isUpLatched()
	{
		// latchUp runs first, so even a query consumes a pending up press and sets the latch.
		if( latchUp() || upLatched )
		{
			return true;
		}
		return false;
	}

	public static boolean isDownLatched()
	{
		if( latchDown() || downLatched )
		{
			return true;
		}
		return false;
	}

	public static void clearSecondaryKey()
	{
		secondaryKey = -1;
	}
}
