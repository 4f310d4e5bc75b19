/*
 * An editable color-gradient strip: it draws a horizontal gradient between colored stops whose x
 * positions are stored as fractions of the panel width. The user can drag a stop's marker,
 * double-click it to pick a new color, or choose a preset pseudo-color set from a popup. The
 * constructor places this strip and a drop-down button inside m_ColorPanel, so callers lay out
 * getColorPanel() rather than this panel. Mouse release, color picks, reset and preset selection
 * pass m_Colors and m_Points to the registered IGradientUpdate listeners through updateRenderer.
 * checkPoint writes the drag state that the mouse handlers then read.
 */
package belsatec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import belsatec.uikit.PanelFactory;

import sellemex.tools.ImageTools;
import sellemex.tools.ImageView;
import sellemex.tools.PseudoColors;

public class GradientPanel extends JPanel implements IColorReceiver {

    Point               m_DragInit 		= null; 		// initial point when dragging a border line
    /**
     * Stays -1 when the pointer is not near a stop; checkPoint sets it, and mouseDragged acts only
     * when it is 0 or more.
     */
    int   				m_Dragging 		= -1; 			// index of the border line being dragged
    /**
     * Index of the stop whose color the chooser edits; setColor does nothing while this is
     * negative.
     */
    int   				m_ColorAdjust   = -1;			// color adjustment index
    /**
     * Created on the first double-click on a stop and reused after that.
     */
    ColorChooserDlg     m_ColorChooserDlg 			= null;

    /**
     * Scratch points that paint reuses for each gradient segment.
     */
    Point2D m_P1    = new Point2D.Double(0, 0);
    Point2D m_P2    = new Point2D.Double(0, 0);

    protected Color[]   m_Colors;
    protected Point2D[] m_Points; // x as a fraction of width
    /**
     * setPoints clamps gray levels to 0..m_MaxGray-1, maps them through m_PlotLUTable and scales
     * them by width / m_MaxGray.
     */
    protected int 		m_MaxGray;
    protected int[] 	m_PlotLUTable;

    /**
     * Number of preset sets, filled by createGradientMenu; MenuItemListener searches only this
     * many items.
     */
    protected int       m_Sets = 0;

    protected JPanel    m_ColorPanel;
    protected JButton   m_GradientButton;
    protected JPopupMenu m_Popup;

    /**
     * Width of the preset preview images; the ramp in createGradientMenu divides by m_Width / 256,
     * so this must be at least 256.
     */
    int                 m_Width     = 256;

    protected ImageView m_ImageView;

    /*
     * Update listeners.
     */
    LinkedList<IGradientUpdate> m_Listeners = new LinkedList<>();

    protected GradientMenuItem[] m_MenuItems;

    /**
     * Builds a square w×h button that opens the preset popup just below m_ColorPanel, and one
     * preview item per preset set.
     */
    protected void createGradientMenu(int w, int h) {
        m_GradientButton = new JButton();
        m_GradientButton.setPreferredSize(new Dimension(w, h));
        m_GradientButton.setMinimumSize(new Dimension(w, h));
        m_GradientButton.setMaximumSize(new Dimension(w, h));
        m_GradientButton.setIcon(LevelsDlg.m_ArrowDown);
        m_GradientButton.setRolloverIcon(LevelsDlg.m_ArrowDownH);
        m_GradientButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                m_Popup.show(m_ColorPanel, 0, m_ColorPanel.getHeight());
            }
        });
        m_GradientButton.setAlignmentY(Component.TOP_ALIGNMENT);
        m_Popup = new JPopupMenu();
        byte[] pix = new byte[m_Width * h];
        // Horizontal gray ramp; with m_Width 256 the divisor is 1, so column i holds value i, from
        // 0 to 255.
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < m_Width; i++) {
                pix[j * m_Width + i] = (byte) (i / (m_Width / 256));
            }
        }
        BufferedImage grayImg = ImageTools.createGrayscaleImage(m_Width, h, pix);
        m_Sets = PseudoColors.getNumOfDefaultSets();
        BufferedImage[] images = new BufferedImage[m_Sets];
        m_MenuItems = new GradientMenuItem[m_Sets];
        MenuItemListener listener = new MenuItemListener();
        for (int i = 0; i < m_Sets; i++) {
            images[i] = new BufferedImage(m_Width, h, BufferedImage.TYPE_INT_ARGB);
            // Each preview colors the same gray ramp with preset set i and the default 2D stop
            // positions.
            PseudoColors.getPseudoImage(grayImg, images[i], PseudoColors.getDefaultPseudoPointsFor2D(),
                    PseudoColors.getDefaultPseudoColors(i));
            m_MenuItems[i] = new GradientMenuItem(images[i]);
            m_MenuItems[i].setPreferredSize(new Dimension(m_Width - 6, 14));
            m_MenuItems[i].addActionListener(listener);
            m_Popup.add(m_MenuItems[i]);
        }
    }

    /**
     * Replaces the array reference and repaints, without notifying listeners.
     */
    public void setColors(Color[] c) {
        m_Colors = c;
        repaint();
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addUpdateListener(IGradientUpdate l) {
        if (l != null) {
            if (!m_Listeners.contains(l)) {
                m_Listeners.add(l);
            }
        }
    }

    /**
     * The set argument is -1 for user edits, 0 for reset and the chosen index for a preset.
     */
    public void updateRenderer(int set) {
        for (IGradientUpdate gUpdate : m_Listeners) {
            gUpdate.updateColors(m_Colors, m_Points, set);
        }
    }


    public JPanel getColorPanel() {
        return m_ColorPanel;
    }

    /**
     * colors and points are kept by reference, and drags and color picks change their entries in
     * place. With a null plotLUTable, an identity table of maxGray entries is built.
     */
    public GradientPanel(final Frame f, final Component c,
                         final Color[] colors, final Point2D[] points,
                         int maxGray, int[] plotLUTable,
                         final ImageView imageView) {
        m_Colors = colors;
        m_Points = points;
        m_MaxGray = maxGray;
        m_PlotLUTable = plotLUTable;

        if (m_PlotLUTable == null) {
            m_PlotLUTable = new int[m_MaxGray];
            m_PlotLUTable[0] = 0;
            for (int i = 1; i < m_MaxGray; i++) m_PlotLUTable[i] = i;
        }

        m_ImageView = imageView;

        m_ColorPanel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        m_ColorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The strip takes the height of a standard button. Its width m_Width - hh plus the hh-wide
        // square button gives a total width of m_Width, so 256.
        int hh = new JButton("T").getPreferredSize().height;
        setMinimumSize(new Dimension(m_Width - hh, hh));
        setPreferredSize(new Dimension(m_Width - hh, hh));
        setMaximumSize(new Dimension(m_Width - hh, hh));

        createGradientMenu(hh, hh);

        m_ColorPanel.add(this);
        m_ColorPanel.add(m_GradientButton);

        /*
         * Mouse click on a border line of a color region.
         */
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Only double-clicks open the chooser; checkPoint selects the stop under the
                // pointer first.
                if (evt.getClickCount() > 1) {
                    Point pt = evt.getPoint();
                    checkPoint(pt);
                    if (m_DragInit != null) // dragging a border
                    {
                        m_ColorAdjust = m_Dragging;
                        // show color chooser dialog
                        if (m_ColorChooserDlg == null) {
                            c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // The dialog gets this panel as its IColorReceiver. A wait cursor
                            // shows on c while the dialog is built.
                            m_ColorChooserDlg = new ColorChooserDlg(f, GradientPanel.this, null);
                            c.setCursor(Cursor.getDefaultCursor());
                        }
                        m_ColorChooserDlg.setColor(m_Colors[m_ColorAdjust]);
                        m_ColorChooserDlg.setVisible(true);
                        if (m_ColorChooserDlg.getReturnValue() == JOptionPane.OK_OPTION) {
                            Color temp = m_ColorChooserDlg.getColor(); // if null same as previous
                            if (temp != null) {
                                m_Colors[m_ColorAdjust] = temp;
                                repaint();
                            }
                        }
                    }
                }
            }

            // Fires after every release, including the end of a drag, so listeners see the final
            // stop positions.
            public void mouseReleased(MouseEvent e) {
                updateRenderer(-1);
            }
        });

        /*
         * Mouse entering/dragging a color region border line.
         */
        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // Hovering is what selects the stop that mouseDragged later moves; dragging does
                // not test the pointer again.
                checkPoint(e.getPoint());
                if (m_DragInit == null)
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                else
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }

            public void mouseDragged(MouseEvent e) {

                Point P = e.getPoint();
                int i;
                Dimension dim = GradientPanel.this.getSize();
                // Clamps the new x inside the panel and at least 11 px from each neighbor.
                // Example: width 200, previous stop 0.25 (x 50): any i ≤ 60 becomes 61; next stop
                // 0.75 (x 150): any i ≥ 140 becomes 139.
                if (m_Dragging >= 0) // checking boundaries!
                {
                    i = P.x;
                    if (i < 0) i = 0;
                    if (i >= GradientPanel.this.getWidth()) i = GradientPanel.this.getWidth() - 1;
                    if (m_Dragging > 0 && i <= (m_Points[m_Dragging - 1].getX() * GradientPanel.this.getWidth() + 10))
                        i = (int) (m_Points[m_Dragging - 1].getX() * GradientPanel.this.getWidth()) + 11;
                    if (m_Dragging < (m_Points.length - 1) && i >= (m_Points[m_Dragging + 1].getX() * GradientPanel.this.getWidth() - 10))
                        i = (int) (m_Points[m_Dragging + 1].getX() * GradientPanel.this.getWidth()) - 11;
                    // Stored as a fraction of the width; y is kept.
                    m_Points[m_Dragging].setLocation((double) i / GradientPanel.this.getWidth(), m_Points[m_Dragging].getY());

                    GradientPanel.this.repaint();
                }
            }
        });
    }

    /**
     * Sorts the values and truncates them to ints, then places four stops at the second value, the
     * third, the midpoint of the third and fourth, and the fourth; the smallest value is unused.
     * Needs at least four values; plut entries past index 3 stay 0.
     */
    public void setPoints(double[] p) {
        int[] pp = new int[p.length];

        ArrayList<Double> list = new ArrayList<Double>();
        for (int i = 0; i < p.length; i++) list.add(p[i]);
        Collections.sort(list);
        for (int i = 0; i < p.length; i++)
            pp[i] = list.get(i).intValue();

        int[] plut = new int[p.length];

        plut[0] = pp[1];
        plut[1] = pp[2];
        plut[2] = (pp[2] + pp[3]) / 2;
        plut[3] = pp[3];

        int k;
        for (int i = 0; i < p.length; i++) {
            k = plut[i];
            if (k < 0) k = 0;
            if (k > m_MaxGray - 1) k = m_MaxGray - 1;
            // Example: p {10,20,30,40} gives plut {20,30,35,40}. With an identity table, m_MaxGray
            // 256 and width 200, 20 maps to 20*200/256 = 15.6, then 15, so x = 0.075.
            k = (int) (m_PlotLUTable[k] * ((double) getWidth() / m_MaxGray));
            if (k < 0) k = 0;
            if (k > getWidth() - 1) k = getWidth() - 1;
            m_Points[i].setLocation((double) k / getWidth(), m_Points[i].getY());
        }
        repaint();
    }

    /**
     * Receives a color from the chooser for the stop chosen by double-click. Stop 0 also becomes
     * the background. The panel is painted at once through getGraphics rather than repaint, then
     * listeners are notified with -1.
     */
    public void setColor(Color c) {
        if (m_ColorAdjust >= 0) {
            m_Colors[m_ColorAdjust] = c;
            if (m_ColorAdjust == 0) setBackground(c);
            Graphics g = getGraphics();
            if (g != null) { paint(g); g.dispose(); }
            updateRenderer(-1);
        }
    }

    /*
     * Check whether point pt is on any border. If it is on a color region border, set m_DragInit and m_Dragging.
     */
    private void checkPoint(Point pt) {
        // Any stop within 5 px on either side matches. If several match, the loop keeps the
        // highest index.
        m_DragInit = null;
        m_Dragging = -1;
        for (int i = 0; i < m_Points.length; i++) {
            if (pt.x > (m_Points[i].getX() * getWidth() - 5) && pt.x < (m_Points[i].getX() * getWidth() + 5)) {
                m_DragInit = pt;
                m_Dragging = i;
            }
        }
    }

    /**
     * Loads the default colors and 2D positions as new arrays and notifies listeners with set 0.
     */
    public void reset() {
        m_Colors = PseudoColors.getDefaultPseudoColors();
        m_Points = PseudoColors.getDefaultPseudoPointsFor2D();
        setBackground(m_Colors[0]);
        Graphics g = getGraphics();
        if (g != null) { paint(g); g.dispose(); }
        updateRenderer(0);
    }

    /*
     * Paint the color gradient and the border markers.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        int i;
        int len = m_Colors.length;
        BufferedImage image = new BufferedImage(
                getWidth(),
                getHeight(),
                BufferedImage.TYPE_INT_ARGB
        );
        // Draws off screen: first the first stop's color fills everything left of stop 0, then
        // each segment i fills from stop i toward stop i+1.
        Graphics2D gg = image.createGraphics();
        gg.setPaint(m_Colors[0]);
        gg.fillRect(0, 0, getWidth(), getHeight());
        for (i = 0; i < len - 1; i++) {
            m_P1.setLocation(m_Points[i].getX() * getWidth(), m_Points[i].getY());
            // Both ends use stop i's y, so the colors change only horizontally.
            m_P2.setLocation(m_Points[i + 1].getX() * getWidth(), m_Points[i].getY());
            GradientPaint gp = new GradientPaint(m_P1, m_Colors[i], m_P2, m_Colors[i + 1]);
            int wid = (int) m_P2.getX();
            // The last segment runs to the right edge; the acyclic GradientPaint keeps the last
            // color past the final stop.
            if (i == (len - 2)) wid = getWidth() - (int) m_P1.getX();
            gg.setPaint(gp);
            gg.fill(new Rectangle((int) m_P1.getX(), 0, wid, getHeight()));
        }
        gg.dispose();
        g2.drawImage(image, 0, 0, null);

        Rectangle r;
        int fr;
        // Each stop's marker is a box half the panel height wide, centered on the stop. It is
        // filled with the stop's color and has a black outline and a white inner outline.
        for (i = 0; i < len; i++) {
            g2.setPaint(m_Colors[i]);
            fr = getHeight() / 2;
            r = new Rectangle((int) (m_Points[i].getX() * getWidth()) - fr / 2, 1, fr, getHeight() - 3);
            g2.fill(r);
            g2.setPaint(Color.BLACK);
            g2.draw(r);
            r.setBounds(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            g2.setPaint(Color.WHITE);
            g2.draw(r);
        }
    }

    /**
     * Finds the index of the clicked preview item (0 if none matches) and loads that preset with
     * the default 2D positions. If the view has an image, pseudo-coloring is turned off for the
     * set numbered getNumOfDefault2DSet() and on for every other set. Listeners receive the index.
     */
    public class MenuItemListener extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            JMenuItem mi = (JMenuItem) e.getSource();
            int i = 0;
            for (int k = 0; k < m_Sets; k++) {
                if (m_MenuItems[k].equals(mi)) i = k;
            }
            m_Colors = PseudoColors.getDefaultPseudoColors(i);
            m_Points = PseudoColors.getDefaultPseudoPointsFor2D();
            if (m_ImageView != null && m_ImageView.getCImage() != null) {
                if (i == PseudoColors.getNumOfDefault2DSet()) {
                    m_ImageView.getViewImage().setPseudoColored(false);
                } else {
                    m_ImageView.getViewImage().setPseudoColored(true);
                }
            }
            repaint();
            updateRenderer(i);
        }
    }

    /**
     * Draws its preview image at the item's origin, over the normal menu item painting.
     */
    protected class GradientMenuItem extends JMenuItem {
        private BufferedImage m_Image;

        public GradientMenuItem(BufferedImage image) {
            super();
            m_Image = image;
        }

        @Override
        protected final void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.drawImage(m_Image, 0, 0, null);
        }
    }
}
