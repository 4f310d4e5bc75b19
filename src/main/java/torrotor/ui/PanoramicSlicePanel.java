package torrotor.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import torrotor.implant.AbutmentModel;
import torrotor.implant.Implant2D;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

/**
 * The panoramic view (CP): the slab of the panoramic thickness along the curve, one column a curve
 * sample (left the start of the curve), the slices down. The index is the slab's offset outwards
 * from the curve, OFFSETS / 2 the curve itself; the cross-sections show as columns.
 */
public class PanoramicSlicePanel extends AbstractSlicePanel
{
	/** Offsets (voxels) the slab can be moved by, half of them inwards. */
	public static final int OFFSETS = 101;

	public PanoramicSlicePanel(PlanningUI ui, ActionController controller)
	{
		super(ui, "CP", controller);
		m_Index = OFFSETS / 2;
	}

	@Override
	public String getTitle()
	{
		return ResImg3D.L_PANORAMIC;
	}

	@Override
	protected String getLabel(int idx)
	{
		return MessageFormat.format(ResImg3D.L_PANORAMIC_OFFSET, new DecimalFormat("0.0").format((idx - OFFSETS / 2) * m_Orientation.getVoxelSize()));
	}

	/** Every cell its offset. */
	@Override
	protected String getCellLabel(int c, int idx)
	{
		return getLabel(idx);
	}

	@Override
	protected int getSliceWidth()
	{
		return m_Orientation.getCurveLength();
	}

	@Override
	protected int getSliceHeight()
	{
		return m_Orientation.getSize(CubeOrientation.DIR_X);
	}

	@Override
	protected int getSliceCount()
	{
		return OFFSETS;
	}

	private int getThickness()
	{
		return Math.max(1, (int) Math.round(m_Controller.getPanoramaThickness(m_ViewKey) / m_Orientation.getVoxelSize()));
	}

	@Override
	protected Implant2D getProjection(AbutmentModel abutment, int idx)
	{
		ArrayList<Vec3[]> planes = m_Orientation.getCurvePlanes(getThickness(), idx - OFFSETS / 2);
		return abutment.get2DPanoramicProjection(m_ViewKey, m_Plan.getImageID(), planes, getSliceHeight(), getThickness(),
				m_Orientation);
	}

	@Override
	protected Point2D toSlice(Point3d p, int idx)
	{
		return new Point2D.Double(m_Orientation.nearestCurveIndex(p), p.z);
	}

	@Override
	protected double depth(Point3d p, int idx)
	{
		Vec3[] plane = m_Orientation.getPlane(m_ViewKey, m_Orientation.nearestCurveIndex(p));
		return (p.x - plane[0].x) * plane[1].x + (p.y - plane[0].y) * plane[1].y - (idx - OFFSETS / 2);
	}

	@Override
	protected Point3d toVolume(Point2D p, int idx, double depth)
	{
		Vec3[] plane = m_Orientation.getPlane(m_ViewKey, (int) Math.round(p.getX()));
		Vec3 v = plane[0].add(plane[1].scale(idx - OFFSETS / 2 + depth));
		return new Point3d(v.x, v.y, p.getY());
	}

	@Override
	public int indexOf(Point3d p)
	{
		return OFFSETS / 2;
	}

	/**
	 * The cross-sections shown (all: every one a cross-section distance apart) as columns.
	 */
	@Override
	protected void paintSections(Graphics2D g, int idx, boolean all, double zoom)
	{
		g.setStroke(new BasicStroke((float) (1 / zoom)));
		g.setColor(all ? Color.GRAY : Color.CYAN);
		g.setFont(g.getFont().deriveFont((float) (11 / zoom)));
		int[] sections = getSectionIndices(all);
		for (int i = 0; i < sections.length; i++) {
			g.draw(new Line2D.Double(sections[i], 0, sections[i], getSliceHeight()));
			g.drawString(getSectionLabel(i, sections[i]), sections[i] + 2, (float) (12 / zoom));
		}
	}
}
