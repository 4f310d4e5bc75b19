/*
 * Pseudo-colours a 256×1 grey ramp and checks the result. Each grey value v sits at v/255 on the
 * 0..1 scale of the borders. A value that lands on a border gets that border's colour, values
 * below the first or above the last border keep the end colours, and values between neighbouring
 * borders are blended linearly.
 */
package sellemex.tools;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PseudoColorsTest {

	/** A grey ramp 0..255 through borders at 0.2, 0.4, 0.6, 0.8 of black, red, green, blue. */
	@Test
	public void greyRampTakesTheBorderColoursAndBlendsBetween() {
		byte[] ramp = new byte[256];
		for (int i = 0; i < 256; i++)
			ramp[i] = (byte) i;
		// The ramp bytes above 127 are negative as Java bytes but stand for grey values 128..255.
		BufferedImage gray = ImageTools.createGrayscaleImage(256, 1, ramp);
		BufferedImage out = new BufferedImage(256, 1, BufferedImage.TYPE_INT_ARGB);
		Point2D[] points = { new Point2D.Double(0.2, 0), new Point2D.Double(0.4, 0), new Point2D.Double(0.6, 0),
				new Point2D.Double(0.8, 0) };
		PseudoColors.getPseudoImage(gray, out, points, new Color[] { Color.BLACK, Color.RED, Color.GREEN, Color.BLUE });

		assertEquals(Color.BLACK.getRGB(), out.getRGB(10, 0)); // below the first border
		assertEquals(Color.BLACK.getRGB(), out.getRGB(51, 0)); // 51 = 0.2
		assertEquals(Color.RED.getRGB(), out.getRGB(102, 0)); // 0.4
		// 127/255 ≈ 0.498 lies (0.498 − 0.4)/0.2 ≈ 0.49 of the way from 0.4 to 0.6, giving red 255
		// × 0.51 ≈ 130 and green 255 × 0.49 ≈ 125.
		assertEquals(new Color(130, 125, 0).getRGB(), out.getRGB(127, 0)); // 49 % of red to green
		assertEquals(Color.GREEN.getRGB(), out.getRGB(153, 0)); // 0.6
		assertEquals(Color.BLUE.getRGB(), out.getRGB(230, 0)); // above the last border
	}
}
