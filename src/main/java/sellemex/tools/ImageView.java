package sellemex.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import belsatec.ui.IGradientUpdate;

import sellemex.types.CDecodedImage;
import sellemex.types.CImage;

/**
 * 2D image view: shows one CDecodedImage scaled to fit and centred, pseudo-coloured with the
 * colours and borders a GradientPanel reports when the image's pseudo colouring is on.
 */
@SuppressWarnings("serial")
public class ImageView extends JPanel implements IGradientUpdate {

    private CDecodedImage m_CDImage;

    /*
     * Pseudo colours and borders as last reported; handed on to each image shown.
     */
    private Color[] m_Colors;
    private Point2D[] m_Points;

    public ImageView() {
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(512, 512));
    }

    /**
     * Shows the image (null: none). It keeps the pseudo colouring of the image shown before.
     */
    public void setImage(CDecodedImage cdImage) {
        if (cdImage != null) {
            if (m_CDImage != null)
                cdImage.setPseudoColored(m_CDImage.isPseudoColored());
            cdImage.setPseudoColors(m_Colors, m_Points);
            cdImage.regenerateImage();
        }
        m_CDImage = cdImage;
        repaint();
    }

    /**
     * The stored image shown, or null.
     */
    public CImage getCImage() {
        return m_CDImage == null ? null : m_CDImage.getCImage();
    }

    /**
     * The image shown, or null.
     */
    public CDecodedImage getViewImage() {
        return m_CDImage;
    }

    public void updateColors(Color[] colors, Point2D[] points, int set) {
        m_Colors = colors;
        m_Points = points;
        if (m_CDImage != null) {
            m_CDImage.setPseudoColors(colors, points);
            m_CDImage.regenerateImage();
        }
        repaint();
    }

    /**
     * Maps image pixels to view coordinates: the whole image scaled to fit, centred. Identity
     * without an image.
     */
    public AffineTransform getImageTransform() {
        AffineTransform at = new AffineTransform();
        if (m_CDImage != null && m_CDImage.getWidth() > 0 && m_CDImage.getHeight() > 0) {
            double scale = Math.min((double) getWidth() / m_CDImage.getWidth(),
                    (double) getHeight() / m_CDImage.getHeight());
            at.translate((getWidth() - scale * m_CDImage.getWidth()) / 2,
                    (getHeight() - scale * m_CDImage.getHeight()) / 2);
            at.scale(scale, scale);
        }
        return at;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BufferedImage img = m_CDImage == null ? null : m_CDImage.getImage();
        if (img == null)
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(img, getImageTransform(), null);
        g2.dispose();
    }
}
