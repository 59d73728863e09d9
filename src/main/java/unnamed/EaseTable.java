/*
 * Holds a fixed ten-step table of values rising from 0 to 1024.
 */
package unnamed;

public final class EaseTable
{
	public EaseTable(){}
	private static final int easeTable[] = 
	{
		0, 178, 350, 512, 658, 
		784, 887, 962, 1008, 1024
	};
}
