/*
 * Monster sprite built from an ItemData row. It moves by speed pixels in one of four directions,
 * picks walk rows 4-7 or stand rows 0-3 (with reversed swapping each pair), and starts actions
 * through playAction. Position lives in the inherited baseX and baseY, while centerX and centerY
 * anchor a home box of homeWidth by homeHeight. directionTo and oppositeDirection work in the same
 * 0-3 codes, and the two box tests and isOffTarget compare the monster with others or with its
 * home.
 */
package unnamed;

/**
 * 怪物
 */

public class Enemy extends Sprite
{

	byte		spriteKind;
	byte direction;
	String	name;
	String	tag;

	// 每次移动的像素
	int			speed;
	/**
	 * When true, each walk and stand row is swapped with its pair, so 0 and 1, or 2 and 3, trade
	 * places.
	 */
	boolean		reversed;
	boolean		moved;
	boolean		walking = false;
	boolean		patrol  = false;

	int			walkDirection   = 0;
	int			walkStep;
	int			walkLength = 0;

	boolean		playingAction = false;
	int			actionRepeats  = 0;
	int			afterAction   = 0;

	public int	centerX;																							// 生养地,初始地
	public int	centerY;

	/**
	 * Ticks before a removed monster comes back: 20000 ms over frameInterval, e.g. 50 gives 400.
	 * Division truncates.
	 */
	int			respawnDelay = 20000 / GameCore.frameInterval;
	int			respawnTicks    = 0;

	public int	state      = 0;

	public int	homeWidth      = 140;
	public int	homeHeight     = 140;

	public int	sightWidth = 90, sightHeight = 90;

	public int	stateTicks         = 0;
	public int	wanderDirection         = 0;

	// 引用对象
	public Sprite	emoteSprite, appearSprite;

	public Enemy( ItemData enemy )
	{
		this.name = enemy.name;
		this.load( enemy.animName, enemy.imageNames, enemy.paletteNames );
		this.spriteKind = enemy.kind;
		this.speed = enemy.speed;
		// Plays the facing row from frame 0 with zero repeats, and stores that same facing as
		// afterAction.
		this.playAction( enemy.facing, 0, enemy.facing );

		// Only kind 2 gets the extra emoteSprite and appearSprite; for other kinds both stay null.
		if( this.spriteKind == 2 )
		{
			emoteSprite = new Sprite();
			appearSprite = new Sprite();
			emoteSprite.load( "enemy_bq", "enemy_bq", null );
			emoteSprite.setAction( 1 );
			appearSprite.load( "chuxian", "chuxian", null );
		}
	}

	// 移动,基于面朝
	void doMovement( int value )
	{
		// Set even for values outside 0-3, which move nothing.
		moved = true;
		// 面朝0上,1下,2左,3右
		switch( value )
		{
			case 0:
				baseY -= speed;
				break;
			case 1:
				baseY += speed;
				break;
			case 2:
				baseX -= speed;
				break;
			case 3:
				baseX += speed;
				break;
		}
	}

	// 基于来去方向
	void setWalkFrame( int value )
	{
		switch( value )
		{
			case 0: // 前
				if( reversed )
				{
					// 逆
					actionIndex = 5;
				}
				else
				{
					actionIndex = 4;
				}
				break;
			case 1: // 后
				if( reversed )
				{
					actionIndex = 4;
				}
				else
				{
					actionIndex = 5;
				}
				break;
			case 2: // 左
				if( reversed )
				{
					actionIndex = 7;
				}
				else
				{
					actionIndex = 6;
				}
				break;
			case 3: // 右
				if( reversed )
				{
					actionIndex = 6;
				}
				else
				{
					actionIndex = 7;
				}
				break;
		}
		// Advances the frame of the chosen row; for a value outside 0-3 the previous row keeps
		// animating.
		nextFrame();
	}

	// 面朝
	void setStandFrame( int value )
	{
		switch( value )
		{
			case 0: // 前
				if( reversed )
				{
					// 逆
					actionIndex = 1;
				}
				else
				{
					actionIndex = 0;
				}
				break;
			case 1: // 后
				if( reversed )
				{
					actionIndex = 0;
				}
				else
				{
					actionIndex = 1;
				}
				break;
			case 2: // 左
				if( reversed )
				{
					actionIndex = 3;
				}
				else
				{
					actionIndex = 2;
				}
				break;
			case 3: // 右
				if( reversed )
				{
					actionIndex = 2;
				}
				else
				{
					actionIndex = 3;
				}
				break;
		}
		nextFrame();
	}

	// 面朝方向,初始,0前.......
	void setFacing( int value )
	{
		// Every case assigns value to itself, so any input, including values above 3, reaches
		// setAction and setDirection unchanged.
		switch( value )
		{
			case 0:
				value = 0;
				break;
			case 1:
				value = 1;
				break;
			case 2:
				value = 2;
				break;
			case 3:
				value = 3;
				break;
		}
		setAction( value );
		setDirection( value );
	}

	// 初始动作
	public void playAction( int facing, int start, int max )
	{
		playingAction = true;

		actionRepeats = start;
		direction = (byte)facing;
		actionIndex = (byte)facing;
		
		frameIndex = 0;
		
		afterAction = max;
	}

	//面朝
	void setDirection( int value )
	{
		// Below 4 only the stored facing changes and the running animation keeps its row; 4 or
		// more also switches to that row and restarts it at frame 0.
		if( value < 4 )
		{
			direction = (byte)value;
		}
		else
		{
			direction = (byte)value;
			actionIndex = (byte)value;
			
			frameIndex = 0;
		}
	}

	public int directionTo( int x0, int y0 )
	{
		// The offsets point from the target to this monster, so y < 0 means the target lies at a
		// larger y. Monster at (10,10) and target at (10,30) give x 0, y -20, which returns 1.
		// Equal nonzero offsets such as x -5, y -5 fall through to the x tests and return 3. No
		// offset at all returns 0.
		int x = this.baseX - x0;
		int y = this.baseY - y0;
		// 更大y轴,向上
		if( Math.abs( y ) > Math.abs( x ) && y < 0 ){ return 1; }
		else if( Math.abs( y ) > Math.abs( x ) && y > 0 ) { return 0; }
		else if( Math.abs( y ) < Math.abs( x ) && x < 0 ) { return 3; }
		else if( Math.abs( y ) < Math.abs( x ) && x > 0 ) { return 2; }
		else if( x > 0 ) { return 2; }
		else if( x < 0 ) { return 3; }
		else
		{
			return 0;
		}
	}

	// 反方向
	public int oppositeDirection( int dir )
	{
		switch( dir )
		{
			case 0:
				return 1;

			case 1:
				return 0;

			case 2:
				return 3;

			case 3:
				return 2;
		}
		// Codes outside 0-3 return 0.
		return 0;
	}

	// 重叠,矩形碰撞
	public boolean collidesWith( Enemy other )
	{
		// Own box is sightWidth by sightHeight centered on baseX,baseY plus the anchor; the other side passes
		// its anchor as width and height.
		return GfxUtil.rectsIntersect( baseX + ( this.boxWidth - sightWidth / 2 ), baseY + ( this.boxHeight - sightHeight / 2 ), sightWidth, sightHeight, other.baseX, other.baseY, other.boxWidth, other.boxHeight );
	}

	// 以初始地为中心的范围是否与对方重叠
	public boolean homeAreaIntersects( Enemy other )
	{
		// Same test as collidesWith, but the box is homeWidth by homeHeight around centerX and
		// centerY; with homeWidth 140, centerX 200 and boxWidth 0 it spans x 130 to 270.
		return GfxUtil.rectsIntersect( centerX + ( this.boxWidth - homeWidth / 2 ), centerY + ( this.boxHeight - homeHeight / 2 ), homeWidth, homeHeight, other.baseX, other.baseY, other.boxWidth, other.boxHeight );
	}

	public boolean isOffTarget()
	{
		// Limits are strict: with homeWidth 140 a distance of 70 stays inside and 71 is off;
		// unlike homeAreaIntersects, the anchor is not added.
		return Math.abs( baseX - centerX ) > homeWidth / 2 || Math.abs( baseY - centerY ) > homeHeight / 2;
	}
}
