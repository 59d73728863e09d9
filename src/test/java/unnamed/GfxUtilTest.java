package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GfxUtilTest {
	private static final int A = 0xffff0000, B = 0xff00ff00, C = 0xff0000ff, D = 0xff000000;

	@BeforeClass
	public static void setUp() throws Exception {
		Midp.init();
	}

	/** Draws the part (1, 1, 2, 1) = B C of the rows D D D / A B C with the given rotation at (0, 0). */
	private static int[] draw(int rotation, int w, int h) {
		Image source = Image.createRGBImage(new int[] {D, D, D, A, B, C}, 3, 2, false);
		Image target = Image.createImage(w, h);
		GfxUtil.drawTransformed(target.getGraphics(), source, 1, 1, 2, 1, rotation, 0, 0);
		int[] out = new int[w * h];
		target.getRGB(out, 0, w, 0, 0, w, h);
		return out;
	}

	@Test
	public void flipsAndTurnsThePartInPlace() {
		assertArrayEquals(new int[] {B, C}, draw(0, 2, 1));
		assertArrayEquals(new int[] {B, C}, draw(1, 2, 1));
		assertArrayEquals(new int[] {C, B}, draw(2, 2, 1));
		assertArrayEquals(new int[] {C, B}, draw(3, 2, 1));
		assertArrayEquals(new int[] {B, C}, draw(5, 1, 2));
		assertArrayEquals(new int[] {C, B}, draw(6, 1, 2));
	}
}
