package sellemex.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.JPanel;

import belsatec.ui.IGradientUpdate;

import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.types.CImplant;
import sellemex.typesg.Implant;

/**
 * 2D image view: shows one CDecodedImage scaled to fit and centred, pseudo-coloured with the
 * colours and borders a GradientPanel reports when the image's pseudo colouring is on, and the
 * implants placed on it. While an implant is being added, its shape follows the mouse.
 */
@SuppressWarnings("serial")
public class ImageView extends JPanel implements IGradientUpdate {

    private CDecodedImage m_CDImage;

    /*
     * Pseudo colours and borders as last reported; handed on to each image shown.
     */
    private Color[] m_Colors;
    private Point2D[] m_Points;

    /*
     * Implants placed on the image (end points in image pixels, sizes in mm), the current one drawn
     * bolder; the shape shown at the mouse while adding (image pixels) and where the mouse is.
     */
    private final LinkedList<CImplant> m_Implants = new LinkedList<CImplant>();
    private CImplant m_CurrentImplant;
    private RectangularShape m_ImplantShape;
    private Point2D m_MousePoint;

    public ImageView() {
        setBackground(Color.BLACK);
        setPreferredSize(new Dimension(512, 512));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                m_MousePoint = toImagePoint(e.getPoint());
                if (m_ImplantShape != null)
                    repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                m_MousePoint = null;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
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

    /**
     * The view point in image pixels.
     */
    public Point2D toImagePoint(Point p) {
        try {
            return getImageTransform().inverseTransform(p, null);
        } catch (NoninvertibleTransformException e) {
            return new Point2D.Double(p.x, p.y);
        }
    }

    /**
     * The implants drawn on the image; the caller repaints after changing the list.
     */
    public LinkedList<CImplant> getImplants() {
        return m_Implants;
    }

    public void setCurrentImplant(CImplant current) {
        m_CurrentImplant = current;
        repaint();
    }

    /**
     * Shows the shape (image pixels) with its top centre at the mouse; null: none.
     */
    public void setImplantShape(RectangularShape shape) {
        m_ImplantShape = shape;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BufferedImage img = m_CDImage == null ? null : m_CDImage.getImage();
        if (img == null)
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform at = getImageTransform();
        g2.drawImage(img, at, null);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double mmPerPixel = m_CDImage.getCImage().getCalibScale();
        for (CImplant ci : m_Implants) {
            Implant i = ci.getImplant();
            Color c = new Color(i.getColor());
            // the display diameter filled, the body from occlusal to apical diameter outlined
            g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 90));
            g2.fill(at.createTransformedShape(outline(i, i.getDisplayDiam(), i.getDisplayDiam(), mmPerPixel)));
            g2.setColor(c);
            g2.setStroke(new BasicStroke(ci == m_CurrentImplant ? 3 : 1));
            g2.draw(at.createTransformedShape(outline(i, i.getOcclusalDiam(), i.getApicalDiam(), mmPerPixel)));
        }
        if (m_ImplantShape != null && m_MousePoint != null) {
            AffineTransform place = new AffineTransform(at);
            place.translate(m_MousePoint.getX() - m_ImplantShape.getWidth() / 2, m_MousePoint.getY());
            g2.setColor(Color.YELLOW);
            g2.setStroke(new BasicStroke(1));
            g2.draw(place.createTransformedShape(m_ImplantShape));
        }
        g2.dispose();
    }

    /*
     * The implant's outline in image pixels: a band along its axis, the given diameters (mm) wide at
     * its occlusal and apical ends.
     */
    private static Path2D outline(Implant i, double occlusalDiam, double apicalDiam, double mmPerPixel) {
        double dx = i.getApicalX() - i.getOcclusalX(), dy = i.getApicalY() - i.getOcclusalY();
        double len = Math.hypot(dx, dy);
        // unit normal of the axis, scaled from mm of diameter to pixels of half width
        double nx = -dy / len / mmPerPixel / 2, ny = dx / len / mmPerPixel / 2;
        Path2D p = new Path2D.Double();
        p.moveTo(i.getOcclusalX() + nx * occlusalDiam, i.getOcclusalY() + ny * occlusalDiam);
        p.lineTo(i.getApicalX() + nx * apicalDiam, i.getApicalY() + ny * apicalDiam);
        p.lineTo(i.getApicalX() - nx * apicalDiam, i.getApicalY() - ny * apicalDiam);
        p.lineTo(i.getOcclusalX() - nx * occlusalDiam, i.getOcclusalY() - ny * occlusalDiam);
        p.closePath();
        return p;
    }
}
