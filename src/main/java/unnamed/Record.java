package unnamed;

/**
 * Plain data holder with a position and size in pixels.
 */
public class Record
{
	public int 		type;
	public int			flags;
	public String 	name;
	public String 	description;
	public String 	iconPath;
	public String 	text;
	public String 	soundPath;
	
	// 位置
	public int 		x, y;
	public int 		width;
	public int 		height;
}
