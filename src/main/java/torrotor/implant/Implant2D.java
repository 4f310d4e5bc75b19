package torrotor.implant;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.vecmath.Point2d;

/**
 * The outline of a planning overlay in one slice, in the slice's pixels (voxels): the closed cut
 * lines of its cylinder and, for an overlay with a 3D shape, the cut of that shape, which is then
 * painted instead of the cylinder; and the axis stick, which hideStick hides. Painted in the
 * overlay's colour.
 */
public class Implant2D
{
	private Color m_Color;
	private int m_Id;
	private boolean m_Visible;
	private int m_LineWidth;
	private Vector<Vector<Point2d>> m_Outlines = new Vector<Vector<Point2d>>();
	private GeneralPath m_ShapePath;
	private Line2D m_Stick;
	private boolean m_ShowStick = true;
	private int m_Width, m_Height;
	private int m_PanoramaThickness;

	/**
	 * @param canScale whether the overlay can be scaled (no scaling handles are painted here)
	 * @param lineWidth in screen pixels
	 */
	public Implant2D(Color color, int id, boolean visible, boolean canScale, int lineWidth)
	{
		m_Color = color;
		m_Id = id;
		m_Visible = visible;
		m_LineWidth = lineWidth;
	}

	public int getId()
	{
		return m_Id;
	}

	/**
	 * Size of the slice the outline lies in; painting is clipped to it. A depth of -1: none.
	 */
	public void setDataDimensions(int width, int height, int depth)
	{
		m_Width = width;
		m_Height = height;
	}

	/** Adds a closed outline of Point2d; an empty one is left out. */
	public void addPoints(Vector points)
	{
		if (points != null && !points.isEmpty())
			m_Outlines.add(points);
	}

	/** Adds the cut of the overlay's 3D shape (strokes). */
	public void addPath(Shape path)
	{
		if (m_ShapePath == null)
			m_ShapePath = new GeneralPath();
		m_ShapePath.append(path, false);
	}

	/** Thickness of the panoramic slab the outline was cut from (voxels). */
	public void setPanoramaThickness(int thickness)
	{
		m_PanoramaThickness = thickness;
	}

	public void setStick(Point2D from, Point2D to)
	{
		m_Stick = new Line2D.Double(from, to);
	}

	public void hideStick()
	{
		m_ShowStick = false;
	}

	/** The box of what is painted, null if nothing is. */
	public Rectangle2D getBounds()
	{
		Rectangle2D bounds = m_ShapePath == null ? null : m_ShapePath.getBounds2D();
		for (Vector<Point2d> outline : m_Outlines) {
			for (Point2d p : outline) {
				if (bounds == null)
					bounds = new Rectangle2D.Double(p.x, p.y, 0, 0);
				else
					bounds.add(p.x, p.y);
			}
		}
		return bounds;
	}

	/**
	 * Paints in slice pixels on a graphics scaled by zoom; the current overlay bolder.
	 */
	public void paint(Graphics2D g, double zoom, boolean current)
	{
		if (!m_Visible)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		if (m_Width > 0 && m_Height > 0)
			g2.clip(new Rectangle2D.Double(0, 0, m_Width, m_Height));
		g2.setColor(m_Color);
		g2.setStroke(new BasicStroke((float) ((current ? 2 * m_LineWidth + 1 : m_LineWidth) / zoom)));
		if (m_ShapePath != null) {
			g2.draw(m_ShapePath);
		} else {
			for (Vector<Point2d> outline : m_Outlines) {
				GeneralPath path = new GeneralPath();
				path.moveTo(outline.get(0).x, outline.get(0).y);
				for (Point2d p : outline)
					path.lineTo(p.x, p.y);
				path.closePath();
				g2.draw(path);
			}
		}
		if (m_ShowStick && m_Stick != null && getBounds() != null)
			g2.draw(m_Stick);
		g2.dispose();
	}
}
