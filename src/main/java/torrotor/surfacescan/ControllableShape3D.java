package torrotor.surfacescan;

import com.sun.j3d.utils.picking.PickTool;

import java.util.LinkedList;

import javax.media.j3d.Appearance;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import sellemex.types.SurfaceModel;

/**
 * A surface in the scene that the user can select, hide, move and turn. Its user data is the
 * surface model, the user data of its picked shape is this object. When selected (and coordinate
 * systems are shown) it shows its handles at the centre of the surface: an axis per direction of
 * its own frame to shift along, and a circle around each axis to turn about it.
 */
public class ControllableShape3D extends TransformGroup
{
	public enum PickedAxis { NONE, X_AXIS, Y_AXIS, Z_AXIS }

	private static volatile boolean s_ShowCoordSys = false;
	private static final Color3f[] AXIS_COLORS = { new Color3f(1, 0, 0), new Color3f(0, 0.8f, 0), new Color3f(0, 0, 1) };
	private static final int ARC_SEGMENTS = 48;

	private final Canvas3D m_Canvas;
	private final Object m_AttachedObject;
	private final Shape3D m_Shape;
	private final Switch m_VisibleSwitch = new Switch(Switch.CHILD_ALL);
	private final Switch m_HandleSwitch = new Switch(Switch.CHILD_NONE);
	private final Point3d m_Center = new Point3d();		// centre of the surface in its frame
	private final double m_AxisLength, m_ArcRadius;
	private volatile boolean m_Selected = false;
	// the drag that a press started: pose, origin, axis and start direction of a turn; total so far
	private final Transform3D m_StartTfx = new Transform3D();
	private final Point3d m_LockOrigin = new Point3d();
	private final Vector3d m_LockAxis = new Vector3d();
	private Vector3d m_StartVec;
	private double m_DragTotal = 0;

	/**
	 * @param canvas the canvas whose pixels translatePixels converts
	 * @param attachedObject the row of the surface in the surface list (component 2 its visibility check box)
	 */
	public ControllableShape3D(SurfaceModel model, Canvas3D canvas, Object attachedObject)
	{
		m_Canvas = canvas;
		m_AttachedObject = attachedObject;
		setUserData(model);
		setCapability(ALLOW_TRANSFORM_READ);
		setCapability(ALLOW_TRANSFORM_WRITE);
		m_Shape = model.getShape3D();
		prepareShape(m_Shape);
		
		// centre and size of the surface
		Point3d lo = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		Point3d hi = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		int n = 0;
		for (Point3d p : model.getMesh())
		{
			if (p != null)
			{
				m_Center.add(p);
				lo.set(Math.min(lo.x, p.x), Math.min(lo.y, p.y), Math.min(lo.z, p.z));
				hi.set(Math.max(hi.x, p.x), Math.max(hi.y, p.y), Math.max(hi.z, p.z));
				n++;
			}
		}
		m_Center.scale(1.0 / Math.max(1, n));
		double half = n > 0 ? hi.distance(lo) / 2 : 10;
		m_AxisLength = 0.5 * half;
		m_ArcRadius = 0.4 * half;
		
		m_VisibleSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		m_HandleSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		m_HandleSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		m_HandleSwitch.addChild(createHandles());
		m_VisibleSwitch.addChild(m_Shape);
		m_VisibleSwitch.addChild(m_HandleSwitch);
		addChild(m_VisibleSwitch);
	}

	/**
	 * Collects the controllable shapes below root (not those inside another).
	 */
	public static void recurseAllControlledShapes(Node root, LinkedList<ControllableShape3D> out)
	{
		if (root instanceof ControllableShape3D)
		{
			out.add((ControllableShape3D) root);
		}
		else if (root instanceof Group)
		{
			Group g = (Group) root;
			for (int i = 0; i < g.numChildren(); i++)
			{
				recurseAllControlledShapes(g.getChild(i), out);
			}
		}
	}

	/** Whether selected shapes show their handles (on refresh). */
	public static void setShowCoordSys(boolean show)
	{
		s_ShowCoordSys = show;
	}

	public boolean isSelected()
	{
		return m_Selected;
	}

	public void setSelected(boolean selected)
	{
		m_Selected = selected;
	}

	/** Shows the handles if the shape is selected and coordinate systems are shown. */
	public void refresh()
	{
		int which = m_Selected && s_ShowCoordSys ? Switch.CHILD_ALL : Switch.CHILD_NONE;
		if (m_HandleSwitch.getWhichChild() != which)
		{
			m_HandleSwitch.setWhichChild(which);
		}
	}

	/** Shows or hides the surface (hidden, it cannot be picked) and ticks its check box to match. */
	public void setVisible(boolean visible)
	{
		m_VisibleSwitch.setWhichChild(visible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		if (m_AttachedObject instanceof JPanel && ((JPanel) m_AttachedObject).getComponent(2) instanceof JCheckBox)
		{
			((JCheckBox) ((JPanel) m_AttachedObject).getComponent(2)).setSelected(visible);
		}
	}

	public Object getAttachedObject()
	{
		return m_AttachedObject;
	}

	/** Builds the surface anew from its model, e.g. after a cut, with its colour map if it has one. */
	public void updateShape()
	{
		SurfaceModel model = (SurfaceModel) getUserData();
		Shape3D shape = model.getColorMap() != null ? model.getShape3D(model.getColorMap()) : model.getShape3D();
		prepareShape(shape);
		m_Shape.setGeometry(shape.getGeometry());
		m_Shape.setAppearance(shape.getAppearance());
	}

	/**
	 * The axis whose handle passes closest to the ray, within a tolerance; dist[0] is the distance
	 * along the ray, -1 if none. A press starts a drag here.
	 */
	public PickedAxis isAxisPicked(Point3d rayOrigin, Vector3d rayDir, double[] dist)
	{
		m_DragTotal = 0;
		Point3d o = new Point3d();
		Vector3d[] axes = getFrame(o);
		Vector3d d = new Vector3d(rayDir);
		d.normalize();
		Vector3d r = new Vector3d();
		r.sub(rayOrigin, o);
		PickedAxis picked = PickedAxis.NONE;
		double best = 0.08 * m_AxisLength;
		dist[0] = -1;
		for (int i = 0; i < 3; i++)
		{
			// closest points of the ray (s) and the handle segment (u)
			double b = d.dot(axes[i]), c = d.dot(r), f = axes[i].dot(r);
			double s = 1 - b * b > 1e-9 ? (b * f - c) / (1 - b * b) : 0;
			double u = Math.max(0, Math.min(m_AxisLength, b * s + f));
			s = Math.max(0, b * u - c);
			Point3d onRay = new Point3d();
			onRay.scaleAdd(s, d, rayOrigin);
			Point3d onAxis = new Point3d();
			onAxis.scaleAdd(u, axes[i], o);
			if (onRay.distance(onAxis) < best)
			{
				best = onRay.distance(onAxis);
				picked = PickedAxis.values()[i + 1];
				dist[0] = s;
			}
		}
		return picked;
	}

	/**
	 * The axis whose circle the ray meets closest to the camera, within a tolerance; dist[0] is the
	 * distance along the ray, -1 if none.
	 */
	public PickedAxis isArcPicked(Point3d rayOrigin, Vector3d rayDir, double[] dist)
	{
		Point3d o = new Point3d();
		Vector3d[] axes = getFrame(o);
		PickedAxis picked = PickedAxis.NONE;
		dist[0] = -1;
		for (int i = 0; i < 3; i++)
		{
			Point3d p = intersectPlane(rayOrigin, rayDir, o, axes[i]);
			if (p != null && Math.abs(p.distance(o) - m_ArcRadius) < 0.08 * m_AxisLength
				&& (dist[0] < 0 || p.distance(rayOrigin) < dist[0]))
			{
				dist[0] = p.distance(rayOrigin);
				picked = PickedAxis.values()[i + 1];
			}
		}
		return picked;
	}

	/**
	 * Starts a turn about the axis: keeps the pose and where the ray meets the axis's circle plane.
	 */
	public void lockRotationStart(Point3d rayOrigin, Vector3d rayDir, PickedAxis axis)
	{
		getTransform(m_StartTfx);
		m_DragTotal = 0;
		if (axis == PickedAxis.NONE)
		{
			return;
		}
		m_LockAxis.set(getFrame(m_LockOrigin)[axis.ordinal() - 1]);
		Point3d p = intersectPlane(rayOrigin, rayDir, m_LockOrigin, m_LockAxis);
		m_StartVec = null;
		if (p != null)
		{
			m_StartVec = new Vector3d();
			m_StartVec.sub(p, m_LockOrigin);
		}
	}

	/**
	 * Turns the shape about the locked axis so that its circle follows the ray; returns the angle
	 * (rad) since lockRotationStart.
	 */
	public double calculateArcIntersection(Point3d rayOrigin, Vector3d rayDir, PickedAxis axis)
	{
		Point3d p = intersectPlane(rayOrigin, rayDir, m_LockOrigin, m_LockAxis);
		if (p == null || m_StartVec == null)
		{
			return m_DragTotal;
		}
		Vector3d v = new Vector3d();
		v.sub(p, m_LockOrigin);
		Vector3d cross = new Vector3d();
		cross.cross(m_StartVec, v);
		m_DragTotal = Math.atan2(cross.dot(m_LockAxis), m_StartVec.dot(v));
		Transform3D t = rotationAbout(m_LockOrigin, m_LockAxis, m_DragTotal);
		t.mul(m_StartTfx);
		setTransform(t);
		return m_DragTotal;
	}

	/**
	 * Shifts the shape along the axis by the part of the mouse move (-dx, dy pixels) that runs
	 * along the axis on screen; returns the shift (mm) since the press.
	 */
	public double translatePixels(int dx, int dy, PickedAxis axis)
	{
		if (axis == PickedAxis.NONE)
		{
			return m_DragTotal;
		}
		Point3d o = new Point3d();
		Vector3d a = getFrame(o)[axis.ordinal() - 1];
		Point3d tip = new Point3d();
		tip.add(o, a);
		Point2d p0 = toPixel(o), p1 = toPixel(tip);
		double sx = p1.x - p0.x, sy = p1.y - p0.y;
		double s2 = sx * sx + sy * sy;
		if (s2 < 1e-6)
		{
			return m_DragTotal;
		}
		double mm = (-dx * sx + dy * sy) / s2;
		Transform3D t = new Transform3D();
		a.scale(mm);
		t.setTranslation(a);
		Transform3D cur = new Transform3D();
		getTransform(cur);
		t.mul(cur);
		setTransform(t);
		m_DragTotal += mm;
		return m_DragTotal;
	}

	/**
	 * Turns the shape about the axis by half a degree per pixel of the mouse move (-dx, dy pixels)
	 * to the right and up; returns the angle (rad) since the press.
	 */
	public double rotatePixels(int dx, int dy, PickedAxis axis)
	{
		if (axis == PickedAxis.NONE)
		{
			return m_DragTotal;
		}
		Point3d o = new Point3d();
		Vector3d a = getFrame(o)[axis.ordinal() - 1];
		double step = Math.toRadians(0.5 * (-dx - dy));
		Transform3D t = rotationAbout(o, a, step);
		Transform3D cur = new Transform3D();
		getTransform(cur);
		t.mul(cur);
		setTransform(t);
		m_DragTotal += step;
		return m_DragTotal;
	}

	/* The centre in the world (out) and the unit axes of the shape's frame in the world. */
	private Vector3d[] getFrame(Point3d origin)
	{
		Transform3D t = new Transform3D();
		getTransform(t);
		origin.set(m_Center);
		t.transform(origin);
		Vector3d[] axes = { new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1) };
		for (Vector3d a : axes)
		{
			t.transform(a);
			a.normalize();
		}
		return axes;
	}

	/* Where the ray meets the plane through o with the normal n, or null (parallel or behind). */
	private static Point3d intersectPlane(Point3d rayOrigin, Vector3d rayDir, Point3d o, Vector3d n)
	{
		double denom = n.dot(rayDir);
		if (Math.abs(denom) < 1e-12)
		{
			return null;
		}
		Vector3d w = new Vector3d();
		w.sub(o, rayOrigin);
		double t = n.dot(w) / denom;
		if (t < 0)
		{
			return null;
		}
		Point3d p = new Point3d();
		p.scaleAdd(t, rayDir, rayOrigin);
		return p;
	}

	/* The turn by angle about the line through o along the unit axis. */
	private static Transform3D rotationAbout(Point3d o, Vector3d axis, double angle)
	{
		Transform3D toOrigin = new Transform3D(), rot = new Transform3D(), back = new Transform3D();
		toOrigin.setTranslation(new Vector3d(-o.x, -o.y, -o.z));
		rot.setRotation(new AxisAngle4d(axis, angle));
		back.setTranslation(new Vector3d(o));
		back.mul(rot);
		back.mul(toOrigin);
		return back;
	}

	private Point2d toPixel(Point3d world)
	{
		Point3d p = new Point3d(world);
		Transform3D t = new Transform3D();
		m_Canvas.getVworldToImagePlate(t);
		t.transform(p);
		Point2d p2 = new Point2d();
		m_Canvas.getPixelLocationFromImagePlate(p, p2);
		return p2;
	}

	/* The picked node carries this shape; picking needs its geometry and place in the world. */
	private void prepareShape(Shape3D shape)
	{
		shape.setUserData(this);
		PickTool.setCapabilities(shape, PickTool.INTERSECT_FULL);
		shape.setCapability(Node.ALLOW_LOCAL_TO_VWORLD_READ);
	}

	/*
	 * The axes and circles in their colours, drawn over the surface (no depth test, transparent so
	 * that they come after the opaque surface), not pickable.
	 */
	private Node createHandles()
	{
		int circle = 2 * ARC_SEGMENTS;
		LineArray lines = new LineArray(6 + 3 * circle, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
		int k = 0;
		for (int i = 0; i < 3; i++)
		{
			Point3d tip = new Point3d(m_Center);
			double[] c = new double[3];
			c[i] = m_AxisLength;
			tip.add(new Point3d(c));
			lines.setCoordinate(k, m_Center);
			lines.setColor(k++, AXIS_COLORS[i]);
			lines.setCoordinate(k, tip);
			lines.setColor(k++, AXIS_COLORS[i]);
			// the circle in the plane of the other two axes
			int u = (i + 1) % 3, v = (i + 2) % 3;
			for (int j = 0; j < ARC_SEGMENTS; j++)
			{
				for (int e = 0; e < 2; e++)
				{
					double phi = 2 * Math.PI * (j + e) / ARC_SEGMENTS;
					double[] q = { m_Center.x, m_Center.y, m_Center.z };
					q[u] += m_ArcRadius * Math.cos(phi);
					q[v] += m_ArcRadius * Math.sin(phi);
					lines.setCoordinate(k, q);
					lines.setColor(k++, AXIS_COLORS[i]);
				}
			}
		}
		Appearance app = new Appearance();
		app.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID, true));
		RenderingAttributes ra = new RenderingAttributes();
		ra.setDepthBufferEnable(false);
		app.setRenderingAttributes(ra);
		app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, 0.1f));
		Shape3D handles = new Shape3D(lines, app);
		handles.setPickable(false);
		return handles;
	}
}
