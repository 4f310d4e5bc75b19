package sellemex.tools;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * Pseudo-colour presets of 2D images: colour sets of four colours and their four border points
 * (x as a fraction of the grey range). Each call returns fresh arrays, which the caller may edit.
 */
public class PseudoColors {

    /*
     * The preset colour sets; set 0 is the plain grey ramp of 2D images.
     */
    private static final int[][] SETS = {
        { 0x000000, 0x555555, 0xaaaaaa, 0xffffff }, // grey
        { 0x0000ff, 0x00ff00, 0xffff00, 0xff0000 }, // rainbow
        { 0x000000, 0xff0000, 0xffff00, 0xffffff }, // hot
        { 0x000000, 0x0000ff, 0x00ffff, 0xffffff }, // ice
        { 0x000000, 0x804000, 0xffc060, 0xffffff }, // bone
    };

    private PseudoColors() {
    }

    public static int getNumOfDefaultSets() {
        return SETS.length;
    }

    /**
     * The set that is the plain grey image, i.e. no pseudo colouring.
     */
    public static int getNumOfDefault2DSet() {
        return 0;
    }

    /**
     * The border points of the 2D presets: evenly spread over the grey range.
     */
    public static Point2D[] getDefaultPseudoPointsFor2D() {
        Point2D[] points = new Point2D[4];
        for (int i = 0; i < points.length; i++)
            points[i] = new Point2D.Double(i / 3.0, 0);
        return points;
    }

    /**
     * The colours of the default 2D set.
     */
    public static Color[] getDefaultPseudoColors() {
        return getDefaultPseudoColors(getNumOfDefault2DSet());
    }

    public static Color[] getDefaultPseudoColors(int set) {
        Color[] colors = new Color[SETS[set].length];
        for (int i = 0; i < colors.length; i++)
            colors[i] = new Color(SETS[set][i]);
        return colors;
    }

    /**
     * Writes into out (of the size of gray) the colours of the grey levels of gray: colors[0] up
     * to the first border, colors[last] from the last one, and linear blends between two borders.
     * The grey range is that of the image's first band (0..255 for 8 bits); an image of several
     * bands counts with the mean of red, green and blue.
     */
    public static void getPseudoImage(BufferedImage gray, BufferedImage out, Point2D[] points, Color[] colors) {
        Raster raster = gray.getRaster();
        boolean oneBand = raster.getNumBands() == 1;
        int maxGray = oneBand ? (1 << raster.getSampleModel().getSampleSize(0)) - 1 : 255;
        int[] lut = new int[maxGray + 1];
        for (int g = 0; g <= maxGray; g++)
            lut[g] = colorAt((double) g / maxGray, points, colors);

        int w = gray.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < gray.getHeight(); y++) {
            if (oneBand) {
                raster.getSamples(0, y, w, 1, 0, row);
            } else {
                gray.getRGB(0, y, w, 1, row, 0, w);
                for (int x = 0; x < w; x++)
                    row[x] = (((row[x] >> 16) & 0xff) + ((row[x] >> 8) & 0xff) + (row[x] & 0xff)) / 3;
            }
            for (int x = 0; x < w; x++)
                row[x] = lut[row[x]];
            out.setRGB(0, y, w, 1, row, 0, w);
        }
    }

    /*
     * ARGB colour at the fraction t of the grey range.
     */
    private static int colorAt(double t, Point2D[] points, Color[] colors) {
        int last = points.length - 1;
        if (t <= points[0].getX())
            return colors[0].getRGB();
        if (t >= points[last].getX())
            return colors[last].getRGB();
        int i = 0;
        while (t >= points[i + 1].getX())
            i++;
        double f = (t - points[i].getX()) / (points[i + 1].getX() - points[i].getX());
        Color c0 = colors[i], c1 = colors[i + 1];
        return blend(c0.getAlpha(), c1.getAlpha(), f) << 24 | blend(c0.getRed(), c1.getRed(), f) << 16
                | blend(c0.getGreen(), c1.getGreen(), f) << 8 | blend(c0.getBlue(), c1.getBlue(), f);
    }

    private static int blend(int a, int b, double f) {
        return (int) Math.round(a + (b - a) * f);
    }
}
