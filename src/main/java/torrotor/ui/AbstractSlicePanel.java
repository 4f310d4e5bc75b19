package torrotor.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import torrotor.event.ActionModeChangeEvent;
import torrotor.event.ActionModeChangeListener;
import torrotor.implant.AbutmentModel;
import torrotor.implant.Implant2D;
import torrotor.implant.OverlayModel;
import torrotor.implant.PlanController;
import torrotor.panoramic.ActionController;
import torrotor.panoramic.SplineModel;
import torrotor.renderer.CubeRenderer;

/**
 * A slice view of the planning UI: a grid of slices (the view key's grid size, the slices its
 * distance apart) on black, each with the overlays' outlines, the nerves, a red frame around the
 * abutments within the implant-implant safety distance of another and, as the UI key's overlay
 * switches say, the implant extension, the nerves' safety area, the cross-section lines (every
 * fifth, labelled), the other views' slice lines, rulers and their values; mirrored when the view
 * key's mirror switch is on.
 * A click places the abutment being added; a drag moves the current abutment's occlusal or apical
 * end (its handles) or the whole abutment, stored when released; the wheel steps the slices.
 */
public abstract class AbstractSlicePanel extends JPanel implements ModelChangeListener, ActionModeChangeListener
{
	protected PlanningUI m_UI;
	protected String m_ViewKey;
	protected ActionController m_Controller;
	protected PlanController m_Plan;
	protected CubeOrientation m_Orientation;
	/** Index of the first slice. */
	protected int m_Index;

	/** Per cell of the last painting: slice pixels to the panel. */
	AffineTransform[] m_CellTransforms = new AffineTransform[0];
	/** {cell, abutment, outline} of the last painting, for picking. */
	private ArrayList<Object[]> m_Painted = new ArrayList<Object[]>();
	private AbutmentModel m_DragModel;
	private int m_DragPoint;
	private Point3d m_DragStart, m_DragOcclusal;

	protected AbstractSlicePanel(PlanningUI ui, String viewKey, ActionController controller)
	{
		m_UI = ui;
		m_ViewKey = viewKey;
		m_Controller = controller;
		m_Plan = controller.getPlanController();
		m_Orientation = m_Plan.getOrientation();
		setBackground(Color.BLACK);
		controller.addModelChangeListener(this);
		controller.addModeChangeListener(ui.getUIKey(), this);
		// the switches of each view key (mirror, all slices) show in the other views too
		for (String key : new String[] { "CA", "CC", "CP" })
			controller.addModeChangeListener(key, this);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				press(e.getPoint());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				drag(e.getPoint());
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				release();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				setIndex(m_Index + e.getWheelRotation() * getStep());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
	}

	public abstract String getTitle();

	/** Size of a slice in voxels. */
	protected abstract int getSliceWidth();

	protected abstract int getSliceHeight();

	/** Number of slices (indices 0 to count - 1). */
	protected abstract int getSliceCount();

	/** The abutment's outline in the slice. */
	protected abstract Implant2D getProjection(AbutmentModel abutment, int idx);

	/** The point (voxels) projected into the slice's pixels. */
	protected abstract Point2D toSlice(Point3d p, int idx);

	/** Distance of the point from the slice (voxels), signed; 0 for views that project. */
	protected abstract double depth(Point3d p, int idx);

	/** The point of the volume under the slice pixel at the depth. */
	protected abstract Point3d toVolume(Point2D p, int idx, double depth);

	/** Index of the slice through the point. */
	public abstract int indexOf(Point3d p);

	/** The cross-section lines; the views that have them paint them. */
	protected void paintSections(Graphics2D g, int idx, boolean all, double zoom)
	{
	}

	/**
	 * The lines of the other views' slices: here the axial slices' (first the current one), for the
	 * views whose rows are the slices.
	 */
	protected void paintCursors(Graphics2D g, double zoom)
	{
		int[] cells = m_UI.getView("CA").getCellIndices();
		g.setStroke(new BasicStroke((float) (1 / zoom)));
		for (int i = 0; i < cells.length; i++) {
			g.setColor(i == 0 ? Color.YELLOW : Color.GRAY);
			if (i == 0 ? isShown(ActionController.OVERLAY_AXIAL_CURSOR) : m_Controller.isOverlayShown("CA",
					ActionController.OVERLAY_ALL_SLICES))
				g.draw(new Line2D.Double(0, cells[i], getSliceWidth(), cells[i]));
		}
	}

	/** The label of the k-th section line of the slice index: its ordinal or its slice number. */
	protected String getSectionLabel(int k, int idx)
	{
		return String.valueOf(isShown(ActionController.OVERLAY_ORDINAL_SECTION_LABELS) ? k + 1 : idx + 1);
	}

	/**
	 * Indices of the cross-sections shown, or (all) of every one a cross-section distance apart;
	 * of these only every fifth when that is switched on.
	 */
	protected int[] getSectionIndices(boolean all)
	{
		AbstractSlicePanel sections = m_UI.getView("CC");
		int step = sections.getStep(), every = isShown(ActionController.OVERLAY_EVERY_5TH) ? 5 : 1;
		int[] shown = all ? null : sections.getCellIndices();
		int[] indices = new int[((all ? (m_Orientation.getCurveLength() + step - 1) / step : shown.length) + every - 1) / every];
		for (int i = 0; i < indices.length; i++)
			indices[i] = all ? i * every * step : shown[i * every];
		return indices;
	}

	/** Whether the view shows the nerves' whole course rather than their cut. */
	protected boolean projectsNerves()
	{
		return true;
	}

	/** The label of the slice. */
	protected String getLabel(int idx)
	{
		return getTitle() + " " + (idx + 1);
	}

	/** The label of the grid's c-th cell: the first the slice's label, the others its number. */
	protected String getCellLabel(int c, int idx)
	{
		return c == 0 ? getLabel(idx) : String.valueOf(idx + 1);
	}

	public String getViewKey()
	{
		return m_ViewKey;
	}

	public int getIndex()
	{
		return m_Index;
	}

	/** The first and last slice shown: all of them. */
	protected int[] getSliceRange()
	{
		return new int[] { 0, getSliceCount() - 1 };
	}

	/** Shows the slices from the index on (kept inside the slices shown). */
	public void setIndex(int idx)
	{
		int[] range = getSliceRange();
		m_Index = Math.max(range[0], Math.min(idx, range[1]));
		repaint();
		m_UI.sliceChanged(this);
	}

	/** Slices between two cells: the view key's distance. */
	public int getStep()
	{
		return Math.max(1, (int) Math.round(m_Controller.getDistance(m_ViewKey) / m_Orientation.getVoxelSize()));
	}

	/** The slice index of each cell of the grid. */
	public int[] getCellIndices()
	{
		int[] grid = m_Controller.getGridSize(m_ViewKey);
		int[] cells = new int[grid == null ? 1 : Math.max(1, grid[0] * grid[1])];
		for (int i = 0; i < cells.length; i++)
			cells[i] = m_Index + i * getStep();
		return cells;
	}

	protected boolean isShown(int overlay)
	{
		return m_Controller.isOverlayShown(m_UI.getUIKey(), overlay);
	}

	@Override
	public void modelChangePerformed(ModelChangeEvent evt)
	{
		repaint();
	}

	/** A new data range or section width: the slices are kept inside it, the 3D view follows. */
	@Override
	public void actionModeChangePerformed(ActionModeChangeEvent evt)
	{
		if (evt.getID() == ActionController.MODE_DATA_RANGE || evt.getID() == ActionController.MODE_SECTION_WIDTH)
			setIndex(m_Index);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int[] grid = m_Controller.getGridSize(m_ViewKey);
		int cols = grid == null ? 1 : Math.max(1, grid[0]), rows = grid == null ? 1 : Math.max(1, grid[1]);
		int[] cells = getCellIndices();
		int w = getSliceWidth(), h = getSliceHeight(), last = getSliceRange()[1];
		m_CellTransforms = new AffineTransform[cells.length];
		m_Painted.clear();
		for (int c = 0; c < cells.length; c++) {
			Rectangle r = new Rectangle(c % cols * getWidth() / cols, c / cols * getHeight() / rows, getWidth() / cols,
					getHeight() / rows);
			double zoom = Math.min((r.width - 4.0) / w, (r.height - 18.0) / h);
			if (zoom <= 0 || cells[c] > last)
				continue;
			AffineTransform t = new AffineTransform();
			t.translate(r.x + (r.width - w * zoom) / 2, r.y + 16 + (r.height - 16 - h * zoom) / 2);
			t.scale(zoom, zoom);
			if (m_Controller.isOverlayShown(m_ViewKey, ActionController.OVERLAY_MIRROR)) {
				t.translate(w, 0);
				t.scale(-1, 1);
			}
			m_CellTransforms[c] = t;
			Graphics2D cell = (Graphics2D) g2.create();
			cell.clip(r);
			cell.setColor(Color.LIGHT_GRAY);
			cell.drawString(getCellLabel(c, cells[c]), r.x + 4, r.y + 12);
			paintRulers(cell, t.createTransformedShape(new Rectangle2D.Double(0, 0, w, h)).getBounds2D(), zoom);
			cell.transform(t);
			paintSlice(cell, cells[c], c, zoom);
			cell.dispose();
		}
	}

	private void paintSlice(Graphics2D g, int idx, int cell, double zoom)
	{
		g.setStroke(new BasicStroke((float) (1 / zoom)));
		g.setColor(Color.DARK_GRAY);
		g.draw(new Rectangle2D.Double(0, 0, getSliceWidth(), getSliceHeight()));
		if (isShown(ActionController.OVERLAY_SECTIONS) || isShown(ActionController.OVERLAY_ALL_SECTIONS))
			paintSections(g, idx, isShown(ActionController.OVERLAY_ALL_SECTIONS), zoom);
		paintCursors(g, zoom);
		for (SplineModel nerve : m_Plan.getNerves().values()) {
			if (nerve.isVisible())
				paintNerve(g, nerve, idx);
		}
		for (AbutmentModel a : m_Plan.getAbutments()) {
			Implant2D outline = getProjection(a, idx);
			Point2D occlusal = toSlice(a.getCtrlPoints().get(0), idx), apical = toSlice(a.getCtrlPoints().get(1), idx);
			outline.setStick(occlusal, apical);
			boolean current = a == m_Plan.getCurrentOverlay();
			outline.paint(g, zoom, current);
			m_Painted.add(new Object[] { cell, a, outline });
			if (a.extensionVisible() && outline.getBounds() != null)
				paintExtension(g, a, idx);
			if (m_Plan.isCollisionDetected(a) && outline.getBounds() != null) {
				// the collision alert: a frame around the abutment
				g.setColor(Color.RED);
				g.setStroke(new BasicStroke((float) (2 / zoom)));
				g.draw(inflate(outline.getBounds(), 4 / zoom));
			}
			if (current) {
				g.setColor(Color.WHITE);
				g.setStroke(new BasicStroke((float) (1 / zoom)));
				for (Point2D p : new Point2D[] { occlusal, apical })
					g.draw(new Rectangle2D.Double(p.getX() - 3 / zoom, p.getY() - 3 / zoom, 6 / zoom, 6 / zoom));
			}
		}
	}

	/**
	 * The rulers along the slice's left and bottom edges (a tick every 10 mm, in millimetres every
	 * mm) and their values (in cm, in millimetres in mm), in panel pixels.
	 */
	private void paintRulers(Graphics2D g, Rectangle2D slice, double zoom)
	{
		boolean scale = isShown(ActionController.OVERLAY_SCALE), mm = isShown(ActionController.OVERLAY_RULERS_IN_MM);
		double px = zoom / m_Orientation.getVoxelSize(), x0 = slice.getMinX(), y0 = slice.getMaxY();
		g.setColor(Color.WHITE);
		for (int k = 0; k * px <= Math.max(slice.getWidth(), slice.getHeight()); k += mm ? 1 : 10) {
			int tick = k % 10 == 0 ? 6 : 3;
			if (scale && k * px <= slice.getWidth())
				g.draw(new Line2D.Double(x0 + k * px, y0, x0 + k * px, y0 - tick));
			if (scale && k * px <= slice.getHeight())
				g.draw(new Line2D.Double(x0, y0 - k * px, x0 + tick, y0 - k * px));
			if (isShown(ActionController.OVERLAY_NUMBERS) && k % 10 == 0 && k > 0) {
				String value = String.valueOf(mm ? k : k / 10);
				if (k * px <= slice.getWidth())
					g.drawString(value, (float) (x0 + k * px + 2), (float) y0 - 8);
				if (k * px <= slice.getHeight())
					g.drawString(value, (float) x0 + 8, (float) (y0 - k * px + 4));
			}
		}
	}

	/**
	 * The nerve as a line of its diameter (where it is within half a slice thickness, for views
	 * that cut), with the implant-nerve safety distance around it when the safety area is shown.
	 */
	private void paintNerve(Graphics2D g, SplineModel nerve, int idx)
	{
		double voxel = m_Orientation.getVoxelSize();
		double near = Math.max(1, m_Controller.getThickness(m_ViewKey) / voxel / 2);
		GeneralPath line = new GeneralPath();
		boolean drawing = false;
		for (Point3d p : m_Plan.getNervePoints(nerve)) {
			Point2D s = toSlice(p, idx);
			if (!projectsNerves() && Math.abs(depth(p, idx)) > near) {
				drawing = false;
			} else if (drawing) {
				line.lineTo(s.getX(), s.getY());
			} else {
				line.moveTo(s.getX(), s.getY());
				drawing = true;
			}
		}
		Color color = nerve.getColor() == null ? Color.YELLOW : nerve.getColor();
		double diameter = nerve.getDiameter_mm() / voxel;
		if (isShown(ActionController.OVERLAY_IMPLANT_SAFETY_AREA)) {
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 60));
			g.setStroke(new BasicStroke((float) (diameter + 2 * m_Controller.getSafetyDistanceImpToNerve() / voxel),
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(line);
		}
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 160));
		g.setStroke(new BasicStroke((float) diameter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(line);
	}

	/**
	 * The extension: a band of the extension diameter from the occlusal end outwards along the axis,
	 * the extension length long.
	 */
	private void paintExtension(Graphics2D g, AbutmentModel a, int idx)
	{
		double voxel = m_Orientation.getVoxelSize();
		Point3d occlusal = a.getCtrlPoints().get(0);
		Vector3d dir = new Vector3d();
		dir.sub(occlusal, a.getCtrlPoints().get(1));
		if (dir.length() == 0)
			return;
		dir.scale(m_Controller.getExtensionLength() / voxel / dir.length());
		Point3d end = new Point3d(occlusal);
		end.add(dir);
		Point2D from = toSlice(occlusal, idx), to = toSlice(end, idx);
		Color color = a.getColor();
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 80));
		g.setStroke(new BasicStroke((float) (m_Controller.getExtensionDiameter() / voxel)));
		g.draw(new Line2D.Double(from, to));
	}

	/** Cell and slice point under the mouse, null outside the slices. */
	private Object[] locate(Point2D p)
	{
		for (int c = 0; c < m_CellTransforms.length; c++) {
			try {
				Point2D s = m_CellTransforms[c] == null ? null : m_CellTransforms[c].inverseTransform(p, null);
				if (s != null && s.getX() >= 0 && s.getY() >= 0 && s.getX() < getSliceWidth() && s.getY() < getSliceHeight())
					return new Object[] { c, s };
			} catch (NoninvertibleTransformException e) {
				// a cell too small to show
			}
		}
		return null;
	}

	void press(Point2D p)
	{
		Object[] at = locate(p);
		if (at == null)
			return;
		int cell = (Integer) at[0];
		Point2D s = (Point2D) at[1];
		int idx = getCellIndices()[cell];
		if (m_UI.isAddingAbutment()) {
			m_UI.placeAbutment(toVolume(s, idx, 0));
			return;
		}
		double tolerance = 6 / m_CellTransforms[cell].getScaleX();
		AbutmentModel current = m_Plan.getCurrentOverlay();
		m_DragModel = null;
		// a handle is taken where the two are apart in this view, else the whole abutment
		for (int k = 0; current != null && m_DragModel == null && k < 2; k++) {
			if (toSlice(current.getCtrlPoints().get(k), idx).distance(s) <= tolerance
					&& toSlice(current.getCtrlPoints().get(0), idx).distance(toSlice(current.getCtrlPoints().get(1), idx)) > 2 * tolerance) {
				m_DragModel = current;
				m_DragPoint = k + 1;
			}
		}
		for (int i = m_Painted.size() - 1; m_DragModel == null && i >= 0; i--) {
			Rectangle2D bounds = ((Implant2D) m_Painted.get(i)[2]).getBounds();
			if ((Integer) m_Painted.get(i)[0] == cell && bounds != null && inflate(bounds, tolerance).contains(s)) {
				m_DragModel = (AbutmentModel) m_Painted.get(i)[1];
				m_DragPoint = 0;
			}
		}
		if (m_DragModel == null)
			return;
		m_Plan.setCurrentOverlay(m_DragModel);
		Point3d occlusal = m_DragModel.getCtrlPoints().get(0);
		m_DragOcclusal = new Point3d(occlusal);
		m_DragStart = toVolume(s, idx, depth(occlusal, idx));
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	private static Rectangle2D inflate(Rectangle2D r, double d)
	{
		return new Rectangle2D.Double(r.getX() - d, r.getY() - d, r.getWidth() + 2 * d, r.getHeight() + 2 * d);
	}

	void drag(Point2D p)
	{
		Object[] at = locate(p);
		if (m_DragModel == null || at == null)
			return;
		int idx = getCellIndices()[(Integer) at[0]];
		Point2D s = (Point2D) at[1];
		if (m_DragPoint == 0) {
			Point3d pos = toVolume(s, idx, depth(m_DragOcclusal, idx));
			pos.sub(m_DragStart);
			pos.add(m_DragOcclusal);
			m_Plan.moveAbutment(m_DragModel, pos, 0);
		} else {
			Point3d end = m_DragModel.getCtrlPoints().get(m_DragPoint - 1);
			m_Plan.moveAbutment(m_DragModel, toVolume(s, idx, depth(end, idx)), m_DragPoint);
		}
	}

	void release()
	{
		if (m_DragModel != null)
			m_UI.storeAbutment(m_DragModel);
		m_DragModel = null;
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Cut of the plane (point, normal) with the triangle a, b, c: its two end points; 0 if the
	 * triangle lies on one side (a corner on the plane counts as the positive side).
	 */
	public static int Intersection(Point3f planePt, Vector3f normal, Point3f a, Point3f b, Point3f c, Point3f out1,
			Point3f out2)
	{
		Point3f[] p = { a, b, c };
		float[] d = new float[3];
		for (int i = 0; i < 3; i++)
			d[i] = (p[i].x - planePt.x) * normal.x + (p[i].y - planePt.y) * normal.y + (p[i].z - planePt.z) * normal.z;
		int found = 0;
		for (int i = 0; i < 3; i++) {
			int k = (i + 1) % 3;
			if ((d[i] < 0) != (d[k] < 0)) {
				Point3f out = found == 0 ? out1 : out2;
				out.interpolate(p[i], p[k], d[i] / (d[i] - d[k]));
				found++;
			}
		}
		return found == 2 ? 1 : 0;
	}

	/**
	 * Paints the outline of every overlay of the renderer's plan (or of the given ones) in the slice
	 * through the corner (x: slice index along unitD, y and z: offsets along unitW and unitH; voxels),
	 * w x h voxels, at (x0, y0), zoomed; the outlines are in voxels (pixelMM mm each).
	 * 
	 * @param current overlay painted bolder, null: the plan's current one
	 * @param thick lines two pixels wide (for textures)
	 */
	public static void paintOverlays(Graphics2D g, int x0, int y0, List<? extends OverlayModel> overlays, double zoom,
			double pixelMM, Vec3 unitW, Vec3 unitH, Vec3 unitD, Vec3 corner, int w, int h, int d, OverlayModel current,
			CubeRenderer cr, boolean thick)
	{
		List<? extends OverlayModel> all = overlays != null ? overlays : cr.getPlanController().getAbutments();
		OverlayModel bold = current != null ? current : cr.getPlanController().getCurrentOverlay();
		Vec3 origin = unitD.scale(corner.x).add(unitW.scale(corner.y)).add(unitH.scale(corner.z));
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x0, y0);
		g2.scale(zoom, zoom);
		for (OverlayModel o : all) {
			if (corner.x >= 0 && corner.x < d)
				o.get2DSliceOutline(origin, unitW, unitH, w, h, cr.getOrientation()).paint(g2, thick ? zoom / 2 : zoom,
						o == bold);
		}
		g2.dispose();
	}
}
