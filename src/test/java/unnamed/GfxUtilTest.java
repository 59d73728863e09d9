/*
 * Draws through GfxUtil onto small MIDP images and reads the pixels back, checking where each
 * source pixel lands. It also checks how GfxUtil.split cuts strings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GfxUtilTest {
	/**
	 * These are four opaque colours. D also equals the black that the number target is filled
	 * with, so D marks pixels left unpainted.
	 */
	private static final int A = 0xffff0000, B = 0xff00ff00, C = 0xff0000ff, D = 0xff000000;

	@BeforeClass
	public static void setUp() throws Exception {
		Midp.init();
	}

	/** Draws the part (1, 1, 2, 1) = B C of the rows D D D / A B C with the given rotation at (0, 0). */
	private static int[] draw(int rotation, int w, int h) {
		// Only the second row, A B C, holds the part, which starts at column 1, so only B and C
		// can reach the target.
		Image source = Image.createRGBImage(new int[] {D, D, D, A, B, C}, 3, 2, false);
		Image target = Image.createImage(w, h);
		GfxUtil.drawTransformed(target.getGraphics(), source, 1, 1, 2, 1, rotation, 0, 0);
		int[] out = new int[w * h];
		target.getRGB(out, 0, w, 0, 0, w, h);
		return out;
	}

	@Test
	public void flipsAndTurnsThePartInPlace() {
		// Rotations 0 and 1 draw the two pixels in order and 2 and 3 reverse them. Rotations 5 and
		// 6 need a 1 by 2 target and draw down the column, 6 in reverse.
		assertArrayEquals(new int[] {B, C}, draw(0, 2, 1));
		assertArrayEquals(new int[] {B, C}, draw(1, 2, 1));
		assertArrayEquals(new int[] {C, B}, draw(2, 2, 1));
		assertArrayEquals(new int[] {C, B}, draw(3, 2, 1));
		assertArrayEquals(new int[] {B, C}, draw(5, 1, 2));
		assertArrayEquals(new int[] {C, B}, draw(6, 1, 2));
	}

	@Test
	public void splitKeepsEmptyPartsAndGivesNullForNothing() {
		assertArrayEquals(new String[] {"4", "", "5", ""}, GfxUtil.split("4,,5,", ','));
		assertArrayEquals(new String[] {"null"}, GfxUtil.split("null", ','));
		assertNull(GfxUtil.split("", ','));
	}

	/** A digit strip of 1-pixel cells: cell 0 the separator, cell 1 + d the digit d; each cell its own colour. */
	private static int cell(int i) {
		// Because i + 1 is never 0, no cell equals D, and the 11 cells all differ.
		return 0xff000000 | (i + 1) * 0x10;
	}

	private static int[] drawNumbers(boolean number, int hi, int low, int x) {
		int[] strip = new int[11];
		for (int i = 0; i < 11; i++) {
			strip[i] = cell(i);
		}
		Image target = Image.createImage(8, 1);
		target.getGraphics().setColor(0);
		target.getGraphics().fillRect(0, 0, 8, 1);
		if (number) {
			GfxUtil.drawNumber(target.getGraphics(), Image.createRGBImage(strip, 11, 1, false), 1, hi, low, x, 0);
		} else {
			GfxUtil.drawDigits(target.getGraphics(), Image.createRGBImage(strip, 11, 1, false), 1, 1, hi, x, 0);
		}
		int[] out = new int[8];
		target.getRGB(out, 0, 8, 0, 0, 8, 1);
		return out;
	}

	@Test
	public void numbersAreDrawnFromTheirDigitCells() {
		// Drawing 907 from x 1 paints cells 10, 1 and 8, so digit d uses cell 1 + d. Drawing -5
		// paints a single 0.
		assertArrayEquals(new int[] {D, cell(10), cell(1), cell(8), D, D, D, D}, drawNumbers(false, 907, 0, 1));
		assertArrayEquals(new int[] {cell(1), D, D, D, D, D, D, D}, drawNumbers(false, -5, 0, 0));
		// 12/3 around the separator at x 3
		assertArrayEquals(new int[] {D, cell(2), cell(3), cell(0), cell(4), D, D, D}, drawNumbers(true, 12, 3, 3));
	}
}
