package sellemex.tools;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;

import javax.swing.Icon;

import romexis_lib_base.types.RxSettings;

import sellemex.types.CImage;

/**
 * Image conversion helpers.
 */
public class ImageTools {

    private ImageTools() {
    }

    /**
     * An 8-bit grey image of the given size holding the pixels (row by row, w * h values).
     */
    public static BufferedImage createGrayscaleImage(int w, int h, byte[] pixels) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        img.getRaster().setDataElements(0, 0, w, h, pixels);
        return img;
    }

    /**
     * The image scaled to cover w x h, centred with the overhang cut off, with rounded corners
     * (transparent outside them).
     */
    public static BufferedImage getRoundedScaledImage(BufferedImage img, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int arc = Math.min(w, h) / 4;
        g.setColor(Color.WHITE);
        g.fill(new RoundRectangle2D.Float(0, 0, w, h, arc, arc));
        g.setComposite(AlphaComposite.SrcIn);
        double scale = Math.max((double) w / img.getWidth(), (double) h / img.getHeight());
        int sw = (int) Math.round(img.getWidth() * scale), sh = (int) Math.round(img.getHeight() * scale);
        g.drawImage(img, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        return out;
    }

    /**
     * Attribute of an image listing the preprocessing operations to apply to it, as
     * "setting=value" pairs split by ';'.
     */
    public static final int ATTRIB_PREPROCESS_OPS = 31;

    /**
     * Records on the image the custom preprocessing that global setting 1301 (images of device
     * type 5) or 1304 (other devices, by the image's source) selects.
     */
    public static void applyCustomPreprocessOps(CImage image) {
        int key = image.getImageInfo().getImageSource() == 5 ? 1301 : 1304;
        image.replaceAttribute(ATTRIB_PREPROCESS_OPS, key + "=" + RxSettings.getGN(key, 0));
    }

    /**
     * Records on the image the preprocessing operations that the given global settings switch on
     * (value other than 0), each with its value. Records nothing if none is on.
     */
    public static void addPreprocessOp(CImage image, int op1, int op2, int op3, int op4, int op5) {
        StringBuilder ops = new StringBuilder();
        for (int key : new int[] { op1, op2, op3, op4, op5 }) {
            int value = RxSettings.getGN(key, 0);
            if (value != 0)
                ops.append(ops.length() > 0 ? ";" : "").append(key).append('=').append(value);
        }
        if (ops.length() > 0)
            image.replaceAttribute(ATTRIB_PREPROCESS_OPS, ops.toString());
    }

    /* Surface scans: the 16-bit grey copy of a snapshot and the thumbnail of a face scan */

    /**
     * A grey image of the given size: 16 bits a pixel (TYPE_USHORT_GRAY) for bits above 8, else 8.
     */
    public static BufferedImage createGrayscaleImage(int w, int h, int bits) {
        return new BufferedImage(w, h, bits > 8 ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY);
    }

    /** The pixel array of a 16-bit image's buffer (unsigned or signed short). */
    public static short[] getArray16(DataBuffer buffer) {
        return buffer instanceof DataBufferUShort ? ((DataBufferUShort) buffer).getData()
                : ((DataBufferShort) buffer).getData();
    }

    /** The pixels of the image, row by row, as packed RGB in the low three bytes. */
    public static int[] getArray24(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /** The icon painted into a new ARGB image of its size. */
    public static BufferedImage iconToBufferedImage(Icon icon) {
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return img;
    }
}
