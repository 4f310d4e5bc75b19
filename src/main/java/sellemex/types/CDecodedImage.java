package sellemex.types;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import romexis_lib_dicom.service.DcmImage;

import sellemex.tools.PseudoColors;
import sellemex.typesg.ImageInfo;

/**
 * A CImage with its decoded picture. The original picture stays as decoded; the view image is
 * regenerated from it, pseudo-coloured when that is switched on.
 */
public class CDecodedImage {
    private CImage m_CImage;

    /**
     * The picture as decoded from the image data, or as set.
     */
    private BufferedImage m_OrigImage;

    /**
     * The picture to show: the original one or its pseudo-coloured copy.
     */
    private BufferedImage m_Image;

    private boolean m_PseudoColored = false;
    private Color[] m_PseudoColors;
    private Point2D[] m_PseudoPoints;

    /**
     * The study image this image belongs to, or null.
     */
    private CStudyImage m_CStudyImage;

    /**
     * @param imageInfo
     * @param imageData encoded data, may be null
     */
    public CDecodedImage(ImageInfo imageInfo, byte[] imageData) {
        this(new CImage(imageInfo, imageData));
    }

    public CDecodedImage(CImage cImage) {
        m_CImage = cImage;
    }

    public CImage getCImage() {
        return m_CImage;
    }

    public ImageInfo getImageInfo() {
        return m_CImage.getImageInfo();
    }

    public int getImageID() {
        return m_CImage.getImageID();
    }

    /**
     * Decodes the image data of the CImage (any format ImageIO reads, and DICOM files of the
     * "dcm" format) into the original picture and regenerates the view image.
     * 
     * @param keepData false drops the encoded data afterwards
     */
    public void decode(boolean keepData) throws IOException {
        byte[] data = m_CImage.getImageData();
        if (data == null)
            throw new IOException("Image " + getImageID() + " has no data");
        BufferedImage img = "dcm".equals(getImageInfo().getImageFormat()) ? DcmImage.readImage(data)
                : ImageIO.read(new ByteArrayInputStream(data));
        if (img == null)
            throw new IOException("Cannot decode image " + getImageID() + " (" + getImageInfo().getImageFormat() + ")");
        setImage(img);
        if (!keepData)
            m_CImage.releaseImageData();
    }

    public BufferedImage getOrigImage() {
        return m_OrigImage;
    }

    /**
     * The view image, or null before the picture is decoded or set.
     */
    public BufferedImage getImage() {
        return m_Image;
    }

    /**
     * Sets the original picture and regenerates the view image.
     */
    public void setImage(BufferedImage image) {
        m_OrigImage = image;
        regenerateImage();
    }

    /**
     * Builds the view image from the original picture.
     */
    public void regenerateImage() {
        if (m_OrigImage != null && m_PseudoColored && m_PseudoColors != null) {
            m_Image = new BufferedImage(m_OrigImage.getWidth(), m_OrigImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
            PseudoColors.getPseudoImage(m_OrigImage, m_Image, m_PseudoPoints, m_PseudoColors);
        } else {
            m_Image = m_OrigImage;
        }
    }

    public boolean isPseudoColored() {
        return m_PseudoColored;
    }

    /**
     * Switches pseudo colouring of the view image; it takes effect at the next regenerateImage.
     */
    public void setPseudoColored(boolean pseudoColored) {
        m_PseudoColored = pseudoColored;
    }

    /**
     * The colours and their borders (x as a fraction of the grey range) of the pseudo colouring.
     * The arrays are kept, not copied.
     */
    public void setPseudoColors(Color[] colors, Point2D[] points) {
        m_PseudoColors = colors;
        m_PseudoPoints = points;
    }

    public int getWidth() {
        return m_OrigImage == null ? 0 : m_OrigImage.getWidth();
    }

    public int getHeight() {
        return m_OrigImage == null ? 0 : m_OrigImage.getHeight();
    }

    /**
     * Links this image back to the study image holding it.
     */
    public void setIsInStudy(CStudyImage cStudyImage) {
        m_CStudyImage = cStudyImage;
    }
}
