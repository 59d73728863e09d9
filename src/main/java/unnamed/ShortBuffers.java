/*
 * Three parallel short arrays of the constructor's length, plus a dirty flag that starts false.
 */
package unnamed;

public class ShortBuffers{
	public short size;
	public short[] frameIds;
	public short[] history;
	public short[] buffer;
	public boolean dirty;
	public ShortBuffers(short size) {
		this.size = size;
		frameIds = new short[size];
		history = new short[size];
		buffer = new short[size];
		dirty = false;
	}
}
