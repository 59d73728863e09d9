package unnamed;

/**
 * Holds paired coordinate arrays with a count, plus one x/y position.
 */
public class SpriteData
{
	
	public int []xs;
	public int []ys;
	public int    size;
	
	public int	x;
	public int	y;
	
}
