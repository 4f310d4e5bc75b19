package torrotor.ui;

import java.awt.geom.Point2D;

import javax.vecmath.Point3d;

import torrotor.implant.AbutmentModel;
import torrotor.implant.Implant2D;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

/**
 * The cross-sections (CC): at each curve sample the section across the curve, the cross-section
 * width wide (inside left, outside right), the slices down; the nerves where they cross it.
 */
public class CrossSectionSlicePanel extends AbstractSlicePanel
{
	public CrossSectionSlicePanel(PlanningUI ui, ActionController controller)
	{
		super(ui, "CC", controller);
	}

	@Override
	public String getTitle()
	{
		return ResImg3D.L_CROSS_SECTION;
	}

	@Override
	protected int getSliceWidth()
	{
		return Math.max(1, (int) Math.round(m_Controller.getSectionWidth(m_ViewKey) / m_Orientation.getVoxelSize()));
	}

	@Override
	protected int getSliceHeight()
	{
		return m_Orientation.getSize(CubeOrientation.DIR_X);
	}

	@Override
	protected int getSliceCount()
	{
		return m_Orientation.getCurveLength();
	}

	/** The section {corner at the top inside, width unit vector, height unit vector}. */
	private Vec3[] getSection(int idx)
	{
		Vec3[] plane = m_Orientation.getPlane(m_ViewKey, idx);
		return new Vec3[] { plane[0].sub(plane[1].scale(getSliceWidth() / 2.0)), plane[1], plane[2] };
	}

	@Override
	protected Implant2D getProjection(AbutmentModel abutment, int idx)
	{
		Vec3[] section = getSection(idx);
		// the rows from the top (0) to the volume's height
		return abutment.get2DCrossSecProjection(m_ViewKey, m_Plan.getImageID(), section, section, 0, getSliceHeight(),
				getSliceWidth(), m_Orientation);
	}

	@Override
	protected Point2D toSlice(Point3d p, int idx)
	{
		Vec3[] s = getSection(idx);
		Vec3 d = new Vec3(p.x, p.y, p.z).sub(s[0]);
		return new Point2D.Double(d.x * s[1].x + d.y * s[1].y + d.z * s[1].z, d.x * s[2].x + d.y * s[2].y + d.z * s[2].z);
	}

	@Override
	protected double depth(Point3d p, int idx)
	{
		Vec3[] s = getSection(idx);
		// along the curve: width x height
		return (p.x - s[0].x) * (s[1].y * s[2].z - s[1].z * s[2].y) + (p.y - s[0].y) * (s[1].z * s[2].x - s[1].x * s[2].z)
				+ (p.z - s[0].z) * (s[1].x * s[2].y - s[1].y * s[2].x);
	}

	@Override
	protected Point3d toVolume(Point2D p, int idx, double depth)
	{
		Vec3[] s = getSection(idx);
		Vec3 n = new Vec3(s[1].y * s[2].z - s[1].z * s[2].y, s[1].z * s[2].x - s[1].x * s[2].z, s[1].x * s[2].y - s[1].y * s[2].x);
		Vec3 v = s[0].add(s[1].scale(p.getX())).add(s[2].scale(p.getY())).add(n.scale(depth));
		return new Point3d(v.x, v.y, v.z);
	}

	@Override
	public int indexOf(Point3d p)
	{
		return m_Orientation.nearestCurveIndex(p);
	}

	@Override
	protected boolean projectsNerves()
	{
		return false;
	}
}
