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
	boolean		flipped;
	boolean		moved;
	boolean		dead = false;
	boolean		hit  = false;

	int			animTick   = 0;
	int			scroll;
	int			totalFrame = 0;

	// 是否初始
	boolean		initialized = false;
	int			startIndex  = 0;
	int			maxFrames   = 0;

	public int	centerX;																							// 生养地,初始地
	public int	centerY;

	/**
	 * Ticks per 20000 units of frame rate; e.g. frameRate 20 gives 1000. Division truncates.
	 */
	int			AIInterval = 20000 / GameCore.frameRate;
	// 当前AI
	int			AIState    = 0;

	public int	state      = 0;

	public int	width      = 140;
	public int	height     = 140;

	public int	groundOffY = 90, groundHeight = 90;

	public int	vx         = 0;
	public int	vy         = 0;

	// 引用对象
	public Sprite	att, coming;

	public Enemy( EnemySpawn enemy )
	{
		this.name = enemy.name;
		this.actor = enemy.actor;
		this.spriteKind = enemy.kind;
		this.speed = enemy.speed;
		this.initActor( enemy.direction, enemy.startIndex, enemy.maxFrames );

		// Only kind 2 gets the extra att and coming sprites; for other kinds both stay null.
		if( this.spriteKind == 2 )
		{
			att = new Sprite();
			coming = new Sprite();
			att.load( "enemy_bq", "enemy_bq", null );
			att.setFrame( 1 );
			coming.load( "chuxian", "chuxian", null );
		}
	}

	// 移动,基于面朝
	void doMovement( int value )
	{
		moved = true;
		// 面朝0上,1下,2左,3右
		switch( value )
		{
			case 0:
				y -= speed;
				break;
			case 1:
				y += speed;
				break;
			case 2:
				x -= speed;
				break;
			case 3:
				x += speed;
				break;
		}
	}

	// 基于来去方向
	void setWalkFrame( int value )
	{
		switch( value )
		{
			case 0: // 前
				if( flipped )
				{
					// 逆
					frame = 5;
				}
				else
				{
					frame = 4;
				}
				break;
			case 1: // 后
				if( flipped )
				{
					frame = 4;
				}
				else
				{
					frame = 5;
				}
				break;
			case 2: // 左
				if( flipped )
				{
					frame = 7;
				}
				else
				{
					frame = 6;
				}
				break;
			case 3: // 右
				if( flipped )
				{
					frame = 6;
				}
				else
				{
					frame = 7;
				}
				break;
		}
		refreshFrame();
	}

	// 面朝
	void setStandFrame( int value )
	{
		switch( value )
		{
			case 0: // 前
				if( flipped )
				{
					// 逆
					frame = 1;
				}
				else
				{
					frame = 0;
				}
				break;
			case 1: // 后
				if( flipped )
				{
					frame = 0;
				}
				else
				{
					frame = 1;
				}
				break;
			case 2: // 左
				if( flipped )
				{
					frame = 3;
				}
				else
				{
					frame = 2;
				}
				break;
			case 3: // 右
				if( flipped )
				{
					frame = 2;
				}
				else
				{
					frame = 3;
				}
				break;
		}
		refreshFrame();
	}

	// 面朝方向,初始,0前.......
	void setFacing( int value )
	{
		// Every case assigns value to itself, so any input, including values above 3, reaches
		// setFrame unchanged.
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
		setFrame( value );
		setSpriteIndex( value );
	}

	// 初始动作
	public void initActor( int facing, int start, int max )
	{
		initialized = true;

		startIndex = start;
		direction = (byte)facing;
		frame = (byte)facing;
		
		frameTime = 0;
		
		maxFrames = max;
	}

	//面朝
	void setSpriteIndex( int value )
	{
		// Facings under 4 change only direction; higher values also set frame and restart its
		// timer.
		if( value < 4 )
		{
			direction = (byte)value;
		}
		else
		{
			direction = (byte)value;
			frame = (byte)value;
			
			frameTime = 0;
		}
	}

	/**
	 * Returns the facing (0 up, 1 down, 2 left, 3 right) from the point toward this enemy's
	 * position; the larger axis wins, a tie falls back to x, and equal points give 0.
	 */
	public int directionTo( int x0, int y0 )
	{
		int x = this.x - x0;
		int y = this.y - y0;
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
		return 0;
	}

	// 重叠,矩形碰撞
	public boolean collidesWith( Enemy other )
	{
		// Own box is groundOffY by groundHeight centered on x,y plus origin; the other side passes
		// its origin as width and height.
		return DrawUtil.rectsIntersect( x + ( this.getOriginX() - groundOffY / 2 ), y + ( this.getOriginY() - groundHeight / 2 ), groundOffY, groundHeight, other.x, other.y, other.getOriginX(), other.getOriginY() );
	}

	// 以初始地为中心的范围是否与对方重叠
	public boolean homeAreaIntersects( Enemy other )
	{
		return DrawUtil.rectsIntersect( centerX + ( this.getOriginX() - width / 2 ), centerY + ( this.getOriginY() - height / 2 ), width, height, other.x, other.y, other.getOriginX(), other.getOriginY() );
	}

	/**
	 * True when the enemy is more than half the home box away from centerX/centerY on either axis.
	 */
	public boolean isOffTarget()
	{
		return Math.abs( x - centerX ) > width / 2 || Math.abs( y - centerY ) > height / 2;
	}
}
