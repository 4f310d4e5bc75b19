package sellemex.tools;

/**
 * Lookup tables of 16-bit grey values.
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
}
