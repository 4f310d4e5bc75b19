package torrotor.implant;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import sellemex.tools.IVoxelSource;

import torrotor.panoramic.tools.RxMathTools3D;
import torrotor.panoramic.tools.Shape3DCalculationCache;
import torrotor.ui.CubeOrientation;
import torrotor.ui.Vec3;

/**
 * Base of the planning overlays of a 3D image (abutments). The geometry is the control points in
 * voxels; the overlay's 3D shape (model in mm, placed by getOverlayInWorldTransformMatrix) is cut by
 * the slice planes for the realistic projections, and those cuts are cached until the overlay
 * changes (emptyAllCache) or its outlines are to be drawn anew (update2DCache).
 */
public abstract class OverlayModel
{
	protected Color m_Color = Color.WHITE;
	/** Voxel size of the image (mm). */
	protected double m_PixelSize = 1;
	protected IVoxelSource m_VoxelSource;
	protected boolean m_IsGenerated = false;
	protected boolean m_CanScale = false;
	protected double m_AxisRotation = 0;
	protected double[] m_AxisScales = { 1, 1, 1 };
	/** Apical minus occlusal point. */
	protected Point3d m_Difference;
	protected LinkedList<Point3d> m_CtrlPoints = new LinkedList<Point3d>();
	protected Shape3D m_Shape3D;
	protected PlanController m_PlanController;
	protected short[][][] m_VoxelData;
	/** Voxel size (mm) of the loaded voxel data. */
	protected float m_VoxelizingScale;
	/** Size of the image in voxels. */
	protected int m_XSize, m_YSize, m_ZSize;
	protected NumberFormat m_ValueFormat = new DecimalFormat("0.0");

	private Shape3DCalculationCache m_ShapeCache;
	private Transform3D m_ShapeTransform;
	private HashMap<String, GeneralPath> m_2DCache = new HashMap<String, GeneralPath>();

	public abstract Shape3D get3DShape();

	public abstract LinkedList<Point3d> getCtrlPoints();

	public abstract void setColor(Color color);

	public abstract int getId();

	public abstract int getLibraryId();

	public abstract String getSourceFile();

	public abstract boolean isRealistic();

	public abstract boolean isIOScan();

	public abstract boolean isSegmentedTooth();

	public abstract boolean isImplant();

	public abstract boolean isAbutment();

	public abstract boolean isLocked();

	public abstract boolean isVisible();

	public abstract boolean safetyAreaVisible();

	public abstract boolean extensionVisible();

	public abstract boolean canHaveExtension();

	public abstract boolean canHaveSafetyArea();

	/** Length in mm. */
	public abstract double getLength_mm();

	public abstract double getRealLength_mm();

	/** Diameter of the overlay's cylinder in voxels. */
	public abstract double getCylinderDiameter();

	public abstract double getDisplayDiameter_mm();

	public abstract double getCentricViewWidth();

	public abstract double getCentricViewHeight();

	/**
	 * The transform of the overlay's model (in voxels) into the volume with z turned upwards
	 * (dataSize - 1 - z).
	 */
	protected abstract Matrix4d getOverlayInWorldTransformMatrix(int dataSize, boolean unrotated, CubeOrientation orientation);

	protected abstract boolean isVoxelized();

	public Color getColor()
	{
		return m_Color;
	}

	/**
	 * Joins the overlay to the plan of an image (its STL shapes) and to the image's size.
	 */
	public void setPlan(PlanController plan, CubeOrientation orientation)
	{
		m_PlanController = plan;
		m_XSize = orientation.getSize(CubeOrientation.DIR_Z);
		m_YSize = orientation.getSize(CubeOrientation.DIR_Y);
		m_ZSize = orientation.getSize(CubeOrientation.DIR_X);
		emptyAllCache();
	}

	/** Drops every cut: the overlay moved or changed. */
	protected void emptyAllCache()
	{
		m_ShapeCache = null;
		m_2DCache.clear();
	}

	/** The outlines are cut anew when next asked for. */
	protected void update2DCache()
	{
		m_2DCache.clear();
	}

	/** The voxel data are read anew from the source at the next updateVoxelFile. */
	protected void initVoxelSource()
	{
		m_VoxelData = null;
	}

	/**
	 * Loads the voxel data from the voxel source when they are missing.
	 */
	public void updateVoxelFile()
	{
		if (m_VoxelSource != null && m_VoxelData == null) {
			m_VoxelData = m_VoxelSource.load3DData(null);
			m_VoxelizingScale = (float) (m_PixelSize / m_VoxelSource.getVoxelingScale() * m_VoxelSource.getVoxelizingRes());
		}
	}

	protected LinkedList copy(LinkedList points)
	{
		LinkedList<Point3d> copies = new LinkedList<Point3d>();
		for (Object p : points)
			copies.add(new Point3d((Point3d) p));
		return copies;
	}

	/**
	 * The cylinder from p0 to p1 cut by each panoramic plane (plane i = panorama column i, w voxels
	 * wide, h high): the rows it spans in each column, joined into one closed outline for each run of
	 * columns.
	 */
	protected Vector<Vector> get2DSplineCylinderCutLines(ArrayList<Vec3[]> planes, int w, int h, Point3d p0, Point3d p1,
			double diam, CubeOrientation orientation)
	{
		double[][] rows = new double[planes.size()][];
		for (int i = 0; i < planes.size(); i++) {
			Vec3[] plane = planes.get(i);
			Vector<Point2d> cut = RxMathTools3D.intersectionOfPlaneAndCylinder(plane[0], plane[1], plane[2], w, 0, h, p0,
					p1, 0.5 * diam, false);
			for (Point2d p : cut)
				rows[i] = span(rows[i], p.y);
		}
		return columnOutlines(rows);
	}

	/**
	 * Builds on the cylinder outline: the overlay's shape cut by the panoramic planes of the columns
	 * the cylinder covers (and a diameter around them), added as the rows it spans in each column.
	 */
	protected Implant2D get2DPanoramicRealisticProjection(ArrayList<Vec3[]> planes, int h, Implant2D impl2d,
			CubeOrientation orientation, int lineWidth)
	{
		Rectangle2D bounds = impl2d.getBounds();
		if (bounds == null || planes.isEmpty())
			return impl2d;
		String key = "CP" + planes.size() + planes.get(0)[0] + bounds;
		if (!m_2DCache.containsKey(key)) {
			double[][] rows = new double[planes.size()][];
			int margin = (int) Math.ceil(getCylinderDiameter());
			int from = Math.max(0, (int) bounds.getMinX() - margin), to = Math.min(planes.size() - 1, (int) bounds.getMaxX() + margin);
			for (int i = from; i <= to; i++) {
				Vec3[] plane = planes.get(i);
				GeneralPath cut = cutShape(plane[0], plane[1], plane[2], Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, h,
						orientation);
				for (PathIterator it = cut == null ? null : cut.getPathIterator(null); it != null && !it.isDone(); it.next()) {
					double[] c = new double[6];
					it.currentSegment(c);
					rows[i] = span(rows[i], Math.max(0, Math.min(h, c[1])));
				}
			}
			GeneralPath path = null;
			for (Vector outline : columnOutlines(rows)) {
				if (path == null)
					path = new GeneralPath();
				Point2d first = (Point2d) outline.get(0);
				path.moveTo(first.x, first.y);
				for (Object p : outline)
					path.lineTo(((Point2d) p).x, ((Point2d) p).y);
				path.closePath();
			}
			m_2DCache.put(key, path);
		}
		if (m_2DCache.get(key) != null)
			impl2d.addPath(m_2DCache.get(key));
		return impl2d;
	}

	/**
	 * Builds on the cylinder outline: the overlay's shape cut by the cross-section plane (its corner
	 * pnt, w voxels wide, h high).
	 */
	protected Implant2D get2DCrossSecRealisticProjection(Vec3 pnt, Vec3 dirW, Vec3 dirH, int h, int w, Implant2D impl2d,
			CubeOrientation orientation, int lineWidth)
	{
		return addCut("CC" + pnt + dirW + w + "x" + h, pnt, dirW, dirH, w, h, impl2d, orientation);
	}

	/**
	 * Builds on the cylinder outline: the overlay's shape cut by the view's slice plane of the index.
	 */
	protected Implant2D get2DPlaneRealisticProjection(CubeOrientation orientation, String moduleId, int idx, Implant2D impl2d,
			int lineWidth)
	{
		Vec3[] plane = orientation.getPlane(moduleId, idx);
		int dir = CubeOrientation.moduleToDir(moduleId);
		return addCut(moduleId + idx, plane[0], plane[1], plane[2], orientation.getWidth(dir), orientation.getHeight(dir),
				impl2d, orientation);
	}

	/**
	 * The overlay cut by any slice plane (corner, unit vectors, w x h voxels): its shape's cut when it
	 * has a 3D shape, else its cylinder's.
	 */
	public Implant2D get2DSliceOutline(Vec3 corner, Vec3 dirW, Vec3 dirH, int w, int h, CubeOrientation orientation)
	{
		Implant2D impl2d = new Implant2D(m_Color, getId(), isVisible(), m_CanScale, 1);
		impl2d.setDataDimensions(w, h, -1);
		impl2d.addPoints(RxMathTools3D.intersectionOfPlaneAndCylinder(corner, dirW, dirH, w, 0, h, m_CtrlPoints.get(0),
				m_CtrlPoints.get(1), 0.5 * getCylinderDiameter(), false));
		return addCut("S" + corner + dirW + dirH, corner, dirW, dirH, w, h, impl2d, orientation);
	}

	/**
	 * The transform of the overlay's 3D shape (model in mm) into the volume in mm with z turned
	 * upwards: to voxels, placed, back to mm.
	 */
	public Transform3D getShapeInWorldTransform(CubeOrientation orientation)
	{
		Matrix4d mat = new Matrix4d();
		mat.setIdentity();
		mat.setScale(m_PixelSize);
		mat.mul(getOverlayInWorldTransformMatrix(m_ZSize, false, orientation));
		Matrix4d toVoxels = new Matrix4d();
		toVoxels.setIdentity();
		toVoxels.setScale(1 / m_PixelSize);
		mat.mul(toVoxels);
		return new Transform3D(mat);
	}

	private Implant2D addCut(String key, Vec3 corner, Vec3 dirW, Vec3 dirH, int w, int h, Implant2D impl2d,
			CubeOrientation orientation)
	{
		if (!m_2DCache.containsKey(key))
			m_2DCache.put(key, cutShape(corner, dirW, dirH, 0, w, h, orientation));
		if (m_2DCache.get(key) != null)
			impl2d.addPath(m_2DCache.get(key));
		return impl2d;
	}

	/**
	 * The shape's cut by the plane through corner (unit vectors dirW, dirH) in plane coordinates, over
	 * u from uMin to uMax and v from 0 to vMax; null if the shape does not reach there. Only the part
	 * of the plane over the shape's box is sampled, finer than the box tables of the cut.
	 */
	private GeneralPath cutShape(Vec3 corner, Vec3 dirW, Vec3 dirH, double uMin, double uMax, double vMax,
			CubeOrientation orientation)
	{
		Shape3D shape = get3DShape();
		if (shape == null)
			return null;
		Vec3 w = new Vec3(dirW.x, dirW.y, dirW.z).normalize(), h = new Vec3(dirH.x, dirH.y, dirH.z).normalize();
		Vec3 n = new Vec3(w.y * h.z - w.z * h.y, w.z * h.x - w.x * h.z, w.x * h.y - w.y * h.x);
		if (m_ShapeCache == null) {
			m_ShapeTransform = getShapeInWorldTransform(orientation);
			m_ShapeCache = new Shape3DCalculationCache();
			RxMathTools3D.calculateIntersectionPathOfPlaneAndShape(m_ShapeCache, shape, m_ShapeTransform, m_PixelSize, w, h, n,
					corner, 1, 1, m_ZSize);
		}
		float[] b = m_ShapeCache.getBoundingRanges();
		if (b == null)
			return null;
		double u0 = Double.MAX_VALUE, u1 = -Double.MAX_VALUE, v0 = Double.MAX_VALUE, v1 = -Double.MAX_VALUE;
		int above = 0;
		for (int i = 0; i < 8; i++) {
			Vec3 d = new Vec3(b[i & 1], b[2 + ((i >> 1) & 1)], b[4 + ((i >> 2) & 1)]).sub(corner);
			double u = d.x * w.x + d.y * w.y + d.z * w.z, v = d.x * h.x + d.y * h.y + d.z * h.z;
			u0 = Math.min(u0, u);
			u1 = Math.max(u1, u);
			v0 = Math.min(v0, v);
			v1 = Math.max(v1, v);
			above += d.x * n.x + d.y * n.y + d.z * n.z > 0 ? 1 : 0;
		}
		u0 = Math.max(u0, uMin);
		u1 = Math.min(u1, uMax);
		v0 = Math.max(v0, 0);
		v1 = Math.min(v1, vMax);
		if (above == 0 || above == 8 || u0 >= u1 || v0 >= v1)
			return null;
		// a quarter of the smaller box of the 40 x 40 box tables
		double step = Math.max(0.01, Math.min(b[1] - b[0], b[5] - b[4]) / 160);
		GeneralPath path = RxMathTools3D.calculateIntersectionPathOfPlaneAndShape(m_ShapeCache, shape, m_ShapeTransform,
				m_PixelSize, w.scale(step), h.scale(step), n, corner.add(w.scale(u0)).add(h.scale(v0)),
				(int) ((u1 - u0) / step) + 1, (int) ((v1 - v0) / step) + 1, m_ZSize);
		path.transform(AffineTransform.getTranslateInstance(u0, v0));
		return path.getCurrentPoint() == null ? null : path;
	}

	private static double[] span(double[] rows, double y)
	{
		return rows == null ? new double[] { y, y } : new double[] { Math.min(rows[0], y), Math.max(rows[1], y) };
	}

	/**
	 * Closed outlines of runs of columns with rows: the tops left to right, the bottoms back.
	 */
	private static Vector<Vector> columnOutlines(double[][] rows)
	{
		Vector<Vector> outlines = new Vector<Vector>();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null)
				continue;
			int end = i;
			while (end + 1 < rows.length && rows[end + 1] != null)
				end++;
			Vector<Point2d> outline = new Vector<Point2d>();
			for (int k = i; k <= end; k++)
				outline.add(new Point2d(k, rows[k][0]));
			for (int k = end; k >= i; k--)
				outline.add(new Point2d(k, rows[k][1]));
			outlines.add(outline);
			i = end;
		}
		return outlines;
	}
}
