package unnamed;

/**
 * Stand-in for the game's own decoder of its map and action-set data, which the first commit
 * does not hold. It returns its input unchanged: the maps and action sets this project ships are
 * stored plain.
 */
public class ByteDecoder {
	/**
	 * Returns the very array it is given, so callers share its bytes with the input.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
