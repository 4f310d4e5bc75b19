package torrotor.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

import torrotor.event.ActionModeChangeEvent;
import torrotor.implant.AbutmentModel;
import torrotor.implant.Implant2D;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

/**
 * The axial slices (CA): x across, y down, the slices from the top, only those of the UI key's data
 * range; the nerves within the slab of the axial thickness; the cross-sections as lines across the
 * curve; the panoramic slices as lines along it.
 */
public class AxialSlicePanel extends AbstractSlicePanel
{
	public AxialSlicePanel(PlanningUI ui, ActionController controller)
	{
		super(ui, "CA", controller);
	}

	@Override
	public String getTitle()
	{
		return ResImg3D.L_AXIAL;
	}

	@Override
	protected int getSliceWidth()
	{
		return m_Orientation.getWidth(CubeOrientation.DIR_X);
	}

	@Override
	protected int getSliceHeight()
	{
		return m_Orientation.getHeight(CubeOrientation.DIR_X);
	}

	@Override
	protected int getSliceCount()
	{
		return m_Orientation.getSize(CubeOrientation.DIR_X);
	}

	@Override
	protected int[] getSliceRange()
	{
		int[] range = m_Controller.getDataRange(m_UI.getUIKey());
		return range != null ? range : super.getSliceRange();
	}

	/** A new data range: the 3D view's box shows it too. */
	@Override
	public void actionModeChangePerformed(ActionModeChangeEvent evt)
	{
		if (evt.getID() == ActionController.MODE_DATA_RANGE)
			m_UI.m_CubeRenderer.setDataRange(getSliceRange()[0], getSliceRange()[1]);
		super.actionModeChangePerformed(evt);
	}

	@Override
	protected boolean projectsNerves()
	{
		return false;
	}

	@Override
	protected Implant2D getProjection(AbutmentModel abutment, int idx)
	{
		return abutment.get2DPlaneProjection(m_ViewKey, m_Orientation, idx);
	}

	@Override
	protected Point2D toSlice(Point3d p, int idx)
	{
		return new Point2D.Double(p.x, p.y);
	}

	@Override
	protected double depth(Point3d p, int idx)
	{
		return p.z - idx;
	}

	@Override
	protected Point3d toVolume(Point2D p, int idx, double depth)
	{
		return new Point3d(p.getX(), p.getY(), idx + depth);
	}

	@Override
	public int indexOf(Point3d p)
	{
		return (int) Math.round(p.z);
	}

	/**
	 * The cross-sections shown (all: every one a cross-section distance apart) as lines across the
	 * curve.
	 */
	@Override
	protected void paintSections(Graphics2D g, int idx, boolean all, double zoom)
	{
		double half = m_Controller.getSectionWidth("CC") / m_Orientation.getVoxelSize() / 2;
		g.setStroke(new BasicStroke((float) (1 / zoom)));
		g.setColor(all ? Color.GRAY : Color.CYAN);
		g.setFont(g.getFont().deriveFont((float) (11 / zoom)));
		int[] sections = getSectionIndices(all);
		for (int i = 0; i < sections.length; i++) {
			Vec3[] plane = m_Orientation.getPlane("CC", sections[i]);
			Vec3 a = plane[0].sub(plane[1].scale(half)), b = plane[0].add(plane[1].scale(half));
			g.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
			g.drawString(getSectionLabel(i, sections[i]), (float) b.x, (float) b.y);
		}
	}

	/**
	 * The panoramic slices as lines along the curve (first the current one), and the current one's
	 * slab (the panoramic thickness) as its contour.
	 */
	@Override
	protected void paintCursors(Graphics2D g, double zoom)
	{
		int[] cells = m_UI.getView("CP").getCellIndices();
		double thickness = m_Controller.getPanoramaThickness("CP") / m_Orientation.getVoxelSize();
		g.setStroke(new BasicStroke((float) (1 / zoom)));
		for (int i = 0; i < cells.length; i++) {
			g.setColor(i == 0 ? Color.YELLOW : Color.GRAY);
			if (i == 0 ? isShown(ActionController.OVERLAY_PANORAMIC_CURSOR) : m_Controller.isOverlayShown("CP",
					ActionController.OVERLAY_ALL_SLICES))
				g.draw(curve(cells[i] - PanoramicSlicePanel.OFFSETS / 2));
		}
		g.setColor(Color.ORANGE);
		if (isShown(ActionController.OVERLAY_PANORAMIC_CONTOUR)) {
			g.draw(curve(cells[0] - PanoramicSlicePanel.OFFSETS / 2 - thickness / 2));
			g.draw(curve(cells[0] - PanoramicSlicePanel.OFFSETS / 2 + thickness / 2));
		}
	}

	/** The curve moved outwards by the offset (voxels). */
	private Path2D curve(double offset)
	{
		Path2D path = new Path2D.Double();
		for (Vec3[] plane : m_Orientation.getCurvePlanes(0, offset)) {
			if (path.getCurrentPoint() == null)
				path.moveTo(plane[0].x, plane[0].y);
			else
				path.lineTo(plane[0].x, plane[0].y);
		}
		return path;
	}
}
