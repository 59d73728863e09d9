/*
 * Feeds phone key codes to KeyState one at a time and checks the key index, confirm, cancel and
 * movement it reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone's key codes as the game reads them: key indices, confirm and cancel. */
public class KeyStateTest {

	@Test
	public void phoneCodesMapToKeyIndices() {
		// 48, 50, 53, 56, 57, 35 and 42 are MIDP's number, pound and star codes. Each code must
		// give the index at the same position in keys.
		int[] codes = {-1, -2, -3, -4, -5, -6, -7, 48, 50, 53, 56, 57, 35, 42};
		int[] keys = {0, 1, 2, 3, 4, 9, 10, 11, 13, 16, 19, 20, 21, 22};
		for (int i = 0; i < codes.length; i++) {
			KeyState.setPrimaryKey(codes[i]);
			assertEquals("code " + codes[i], keys[i], KeyState.pressedKey);
		}
	}

	@Test
	public void fireFiveAndLeftSoftConfirmOnceAndOnlyRightSoftCancels() {
		int[] confirm = {-5, 53, -6};
		for (int i = 0; i < confirm.length; i++) {
			KeyState.setPrimaryKey(confirm[i]);
			assertFalse(KeyState.isCancelPressed());
			assertTrue(KeyState.isConfirmPressed());
			// A confirm read after a true one returns false, so each press confirms only once.
			assertFalse(KeyState.isConfirmPressed());
		}
		KeyState.setPrimaryKey(-7);
		assertFalse(KeyState.isConfirmPressed());
		assertTrue(KeyState.isCancelPressed());
		assertFalse(KeyState.isCancelPressed());
	}

	@Test
	public void arrowsAndDigits2468MoveAlike() {
		// Codes 50, 56, 52 and 54 are the 2, 8, 4 and 6 keys. Code 53, the 5 key, gives no move.
		int[] codes = {-1, 50, -2, 56, -3, 52, -4, 54, 53};
		StringBuffer moves = new StringBuffer();
		for (int i = 0; i < codes.length; i++) {
			KeyState.setPrimaryKey(codes[i]);
			moves.append(KeyState.latchUp() ? "up " : KeyState.latchDown() ? "down " : KeyState.latchLeft() ? "left "
					: KeyState.latchRight() ? "right " : "none ");
		}
		assertEquals("up up down down left left right right none ", moves.toString());
	}
}
