package sellemex.tools;

import java.awt.image.BufferedImage;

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
}
