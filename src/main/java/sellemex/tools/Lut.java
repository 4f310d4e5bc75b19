package sellemex.tools;

import java.awt.Color;

import javax.vecmath.Color3f;

/**
 * Lookup tables of 16-bit grey values, and the colour table of deviation maps.
 */
public class Lut {

    private Lut() {
    }

    /**
     * Fills lut[0..max] with the window from black to white: 0 up to black, max from white on and
     * a ramp between them, raised to the power gamma (1 = straight). positive false inverts it.
     */
    public static void calcLut16(short[] lut, int max, boolean positive, int black, int white, double gamma) {
        for (int i = 0; i <= max; i++) {
            double t = i <= black ? 0 : i >= white ? 1 : Math.pow((double) (i - black) / (white - black), gamma);
            lut[i] = (short) Math.round((positive ? t : 1 - t) * max);
        }
    }

    /**
     * Fills lut with the colours of a deviation map, from green (none, the first) through yellow
     * to red (the largest, the last), in even steps of hue.
     */
    public static void calcDeviationLut(Color3f[] lut) {
        for (int i = 0; i < lut.length; i++) {
            float hue = lut.length > 1 ? (1f - (float) i / (lut.length - 1)) / 3f : 1f / 3f;
            lut[i] = new Color3f(new Color(Color.HSBtoRGB(hue, 1f, 1f)));
        }
    }
}
