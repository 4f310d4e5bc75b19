package sellemex.types;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * A decoded picture as the server sends it: size, image type and pixels. Grey images of 8 and 16
 * bits keep their type; other pictures travel as ARGB.
 */
@SuppressWarnings("serial")
public class CTransferImage implements Serializable {

    private int m_Width, m_Height, m_Type;

    /**
     * byte[], short[] or int[] as the type's raster holds them.
     */
    private Object m_Pixels;

    public CTransferImage(BufferedImage img) {
        m_Width = img.getWidth();
        m_Height = img.getHeight();
        m_Type = img.getType();
        if (m_Type != BufferedImage.TYPE_BYTE_GRAY && m_Type != BufferedImage.TYPE_USHORT_GRAY) {
            BufferedImage argb = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = argb.createGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
            img = argb;
            m_Type = BufferedImage.TYPE_INT_ARGB;
        }
        m_Pixels = img.getRaster().getDataElements(0, 0, m_Width, m_Height, null);
    }

    public BufferedImage getAsBufferedImage() {
        BufferedImage img = new BufferedImage(m_Width, m_Height, m_Type);
        img.getRaster().setDataElements(0, 0, m_Width, m_Height, m_Pixels);
        return img;
    }
}
