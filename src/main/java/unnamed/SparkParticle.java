/*
 * Short diagonal line particle that moves down-left each update until it leaves the 240 by 320
 * area, then sets life to -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SparkParticle
{
	/**
	 * Random picks choose a length and height pair, a speed and a colour. sizes holds pairs, so
	 * the pick ranges over half its length: pick 1 gives 8 by 8.
	 */
	public void spawn(int x, int y)
	{
		try
		{
			this.x = x;
			this.y = y;
			roll = Math.abs(GfxUtil.nextRandom());
			pick = roll % (sizes.length >> 1);
			length = sizes[pick << 1];
			this.height = sizes[(pick << 1) + 1];
			
			roll = Math.abs(GfxUtil.nextRandom());
			pick = roll % speeds.length;
			speed = speeds[pick];
			
			roll = Math.abs(GfxUtil.nextRandom());
			pick = roll % colors.length;
			color = colors[pick];
			life = 0;
		}
		catch (Exception e)
		{
			System.out.println("init: "+e);
		}
	}

	public void update()
	{
		// The line spans from (x, y) to (x+length, y-height); any part off the edges ends its
		// life.
		if(!(x+length < 0||x>240||y<0||y-height>320))
		{
			x -= speed;
			y += speed;
		}
		else
		{
			life = -1;
		}
		
	}

	public void render(Graphics g)
	{
		g.setColor(color);
		g.drawLine(x, y, x+length, y-height);
	}

	int x;
	int y;
	int color;
	int length;
	int height;
	int speed;
	int life;
	/**
	 * pick and roll are static scratch values shared by every particle.
	 */
	static int pick;
	static int roll;
	public final byte[] sizes = {
			6, 6, 8, 8, 12, 12};
	public final int[] speeds = {
	4, 6, 8};
	public final int[] colors =
	{
	16777215, 10593444};
}
