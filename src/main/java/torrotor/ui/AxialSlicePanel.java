package torrotor.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

import torrotor.implant.AbutmentModel;
import torrotor.implant.Implant2D;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

/**
 * The axial slices (CA): x across, y down, the slices from the top; the nerves' course seen from
 * above; the cross-sections as lines across the curve.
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
		for (int k : getSectionIndices(all)) {
			Vec3[] plane = m_Orientation.getPlane("CC", k);
			Vec3 a = plane[0].sub(plane[1].scale(half)), b = plane[0].add(plane[1].scale(half));
			g.draw(new Line2D.Double(a.x, a.y, b.x, b.y));
		}
	}
}
