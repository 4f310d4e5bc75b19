package torrotor.renderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.universe.SimpleUniverse;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import sellemex.types.CAnnotation;
import sellemex.typesg.AnnotationVertex;

import torrotor.implant.AbutmentModel;
import torrotor.implant.PlanController;
import torrotor.jawtracking.JawTrackingController;
import torrotor.module.ImageController;
import torrotor.panoramic.SplineModel;
import torrotor.renderer.attributes.Context;
import torrotor.renderer.attributes.CrossSecShapeAttr;
import torrotor.renderer.attributes.PanoramicShapeAttr;
import torrotor.renderer.attributes.TexturePlaneAttr;
import torrotor.ui.CubeOrientation;
import torrotor.ui.Vec3;

/**
 * The 3D view of the planning module (Java 3D): the box of the volume's data range, every overlay's
 * 3D shape, the nerves, the visible jaw markers, the panoramic curve on the axial slice, the current
 * cross-section and the texture plane, the axial slice carrying the overlays' outlines. The volume
 * itself is not rendered. The scene is in mm: x, y from the back (y voxels turned), z up (slices
 * turned), seen from the front (the patient's right on the viewer's left), turned by the image
 * controller's rotation (a positive one turns the front to the viewer's left, as an open hand moving
 * left does, and shows the patient's left side) and then tilted, a little more than its tilt so the
 * axial plane shows (a drag turns it). The plane and curve attributes are kept in a Context.
 */
public class CubeRenderer extends JPanel implements ModelChangeListener
{
	public static final String TEXTURE_PLANE = "Texture plane";
	public static final String PANORAMIC_SHAPE = "Panoramic shape";
	public static final String CROSS_SECTION_SHAPE = "Cross section shape";

	private PlanController m_Plan;
	private JawTrackingController m_Jaws;
	private ImageController m_ImageController;
	private CubeOrientation m_Orientation;
	private Context m_Context = new Context();
	private TexturePlaneAttr m_TextureAttr;
	private TexturePlane m_TexturePlane;
	private SimpleUniverse m_Universe;
	private TransformGroup m_ViewTransform = new TransformGroup();
	private TransformGroup m_Volume = new TransformGroup();
	private BranchGroup m_Objects;
	private double m_Voxel;
	private int m_SizeX, m_SizeY, m_SizeZ;
	private int m_AxialSlice;
	/** The slices the box holds (from the top). */
	private int[] m_DataRange;

	public CubeRenderer(PlanController plan, ImageController imageController, JawTrackingController jaws)
	{
		super(new BorderLayout());
		m_Plan = plan;
		m_Jaws = jaws;
		m_ImageController = imageController;
		m_Orientation = plan.getOrientation();
		m_Voxel = m_Orientation.getVoxelSize();
		m_SizeX = m_Orientation.getSize(CubeOrientation.DIR_Z);
		m_SizeY = m_Orientation.getSize(CubeOrientation.DIR_Y);
		m_SizeZ = m_Orientation.getSize(CubeOrientation.DIR_X);
		m_DataRange = new int[] { 0, m_SizeZ - 1 };

		m_TextureAttr = new TexturePlaneAttr(TEXTURE_PLANE, Color.BLACK, new Vec3(), new Vec3(), new Vec3());
		m_TextureAttr.setCubeValues(m_Voxel, m_SizeZ);
		m_Context.addAttr(m_TextureAttr);
		m_Context.addAttr(new PanoramicShapeAttr(PANORAMIC_SHAPE, Color.CYAN, m_Orientation.getCurvePlanes(0, 0), 0,
				m_SizeZ - 1, m_SizeZ));
		m_Context.addAttr(new CrossSecShapeAttr(CROSS_SECTION_SHAPE, Color.CYAN, null, 0, 0, m_SizeZ - 1, m_SizeZ));
		m_TexturePlane = new TexturePlane(m_TextureAttr);
		m_TexturePlane.initTexturePlane(m_Orientation, this, m_Voxel);

		Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		add(canvas, BorderLayout.CENTER);
		m_Universe = new SimpleUniverse(canvas);
		m_Universe.getViewingPlatform().setNominalViewingTransform();
		BranchGroup root = new BranchGroup();
		BoundingSphere everywhere = new BoundingSphere(new Point3d(), 1000);
		Background background = new Background(new Color3f(0.15f, 0.15f, 0.2f));
		background.setApplicationBounds(everywhere);
		root.addChild(background);
		AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
		ambient.setInfluencingBounds(everywhere);
		root.addChild(ambient);
		DirectionalLight light = new DirectionalLight(new Color3f(Color.WHITE), new Vector3f(-0.3f, -0.4f, -1f));
		light.setInfluencingBounds(everywhere);
		root.addChild(light);

		// the view: turned by the image controller, the scene's z up and its front to the viewer, x
		// to the right as the axial slices show it
		m_ViewTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		root.addChild(m_ViewTransform);
		Transform3D front = new Transform3D();
		front.set(new Matrix3d(1, 0, 0, 0, 0, 1, 0, 1, 0));
		Transform3D scale = new Transform3D();
		scale.setScale(1 / (0.9 * m_Voxel * Math.max(m_SizeX, Math.max(m_SizeY, m_SizeZ))));
		front.mul(scale);
		Transform3D centre = new Transform3D();
		centre.setTranslation(new Vector3d(-m_SizeX * m_Voxel / 2, -m_SizeY * m_Voxel / 2, -m_SizeZ * m_Voxel / 2));
		front.mul(centre);
		TransformGroup frontGroup = new TransformGroup(front);
		m_ViewTransform.addChild(frontGroup);
		m_Volume.setCapability(Group.ALLOW_CHILDREN_WRITE);
		m_Volume.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		frontGroup.addChild(m_Volume);
		m_Volume.addChild(m_TexturePlane.getShape());
		Behavior viewFollower = new Behavior() {
			private double m_Rotation = Double.NaN, m_Tilt;

			@Override
			public void initialize()
			{
				wakeupOn(new WakeupOnElapsedTime(100));
			}

			@Override
			public void processStimulus(Enumeration criteria)
			{
				if (m_Rotation != m_ImageController.getRendRotation() || m_Tilt != m_ImageController.getRendTilt()) {
					m_Rotation = m_ImageController.getRendRotation();
					m_Tilt = m_ImageController.getRendTilt();
					Transform3D view = new Transform3D(), turn = new Transform3D();
					view.rotX(m_Tilt + Math.PI / 8); // seen a little from above, so the axial plane shows
					turn.rotY(-m_Rotation);
					view.mul(turn);
					m_ViewTransform.setTransform(view);
				}
				wakeupOn(new WakeupOnElapsedTime(100));
			}
		};
		viewFollower.setSchedulingBounds(everywhere);
		root.addChild(viewFollower);
		m_Universe.addBranchGraph(root);

		MouseAdapter turning = new MouseAdapter() {
			private int m_X, m_Y;

			@Override
			public void mousePressed(MouseEvent e)
			{
				m_X = e.getX();
				m_Y = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				m_ImageController.setRendRotation(m_ImageController.getRendRotation() - 0.01 * (e.getX() - m_X));
				m_ImageController.setRendTilt(m_ImageController.getRendTilt() + 0.01 * (e.getY() - m_Y));
				mousePressed(e);
			}
		};
		canvas.addMouseListener(turning);
		canvas.addMouseMotionListener(turning);
		plan.addModelChangeListener(this);
		jaws.addModelChangeListener(this);
		setAxialSlice(m_SizeZ / 2);
	}

	public PlanController getPlanController()
	{
		return m_Plan;
	}

	public CubeOrientation getOrientation()
	{
		return m_Orientation;
	}

	/**
	 * Moves the texture plane to the axial slice (index from the top) and draws its overlays anew.
	 */
	public void setAxialSlice(int idx)
	{
		m_AxialSlice = idx;
		m_TextureAttr.set(new Vec3(0, 0, (m_SizeZ - 1 - idx) * m_Voxel), new Vec3(0, 0, idx));
		update();
	}

	/**
	 * The current cross-section: the curve sample's plane, width voxels wide.
	 */
	public void setCrossSection(int idx, double width)
	{
		((CrossSecShapeAttr) m_Context.getAttr(CROSS_SECTION_SHAPE)).set(m_Orientation.getPlane("CC", idx), width, 0,
				m_SizeZ - 1, m_SizeZ);
		update();
	}

	/** The box holds only the slices minY to maxY (from the top). */
	public void setDataRange(int minY, int maxY)
	{
		m_DataRange = new int[] { minY, maxY };
		update();
	}

	/** A change of the plan or the jaw objects (not a recording's frame): drawn anew. */
	@Override
	public void modelChangePerformed(ModelChangeEvent evt)
	{
		if (evt.getID() != JawTrackingController.RECORDING_FRAME)
			update();
	}

	/**
	 * Builds the objects anew from the plan and the attributes, and the texture.
	 */
	public void update()
	{
		BranchGroup objects = new BranchGroup();
		objects.setCapability(BranchGroup.ALLOW_DETACH);
		objects.addChild(createBox());
		// the volume with z up (mm) into the scene: y turned
		Transform3D toScene = new Transform3D(new Matrix4d(1, 0, 0, 0, 0, -1, 0, (m_SizeY - 1) * m_Voxel, 0, 0, 1, 0, 0, 0, 0, 1));
		for (AbutmentModel a : m_Plan.getAbutments()) {
			Shape3D shape = a.get3DShape();
			if (shape == null)
				continue;
			Transform3D place = new Transform3D(toScene);
			place.mul(a.getShapeInWorldTransform(m_Orientation));
			TransformGroup group = new TransformGroup(place);
			group.addChild(shape.cloneTree(true));
			objects.addChild(group);
		}
		for (SplineModel nerve : m_Plan.getNerves().values()) {
			if (nerve.isVisible())
				objects.addChild(createLine(m_Plan.getNervePoints(nerve), nerve.getColor(), 3));
		}
		for (CAnnotation markers : new CAnnotation[] { m_Jaws.getUpperMarkersAnnotation(), m_Jaws.getLowerMarkersAnnotation() }) {
			if (markers != null && markers.isVisible())
				objects.addChild(createMarkers(markers));
		}
		PanoramicShapeAttr curve = (PanoramicShapeAttr) m_Context.getAttr(PANORAMIC_SHAPE);
		LinkedList<Point3d> points = new LinkedList<Point3d>();
		for (Vec3[] plane : curve.getSplinePoints())
			points.add(new Point3d(plane[0].x, plane[0].y, m_AxialSlice - 0.5));
		objects.addChild(createLine(points.toArray(new Point3d[0]), curve.getColor(), 1));
		CrossSecShapeAttr section = (CrossSecShapeAttr) m_Context.getAttr(CROSS_SECTION_SHAPE);
		if (section.getWidth() > 0) {
			Vec3[] plane = section.getSplinePoint();
			Vec3 a = plane[0].sub(plane[1].scale(section.getWidth() / 2)), b = plane[0].add(plane[1].scale(section.getWidth() / 2));
			objects.addChild(createLine(new Point3d[] { new Point3d(a.x, a.y, 0), new Point3d(b.x, b.y, 0),
					new Point3d(b.x, b.y, m_SizeZ - 1), new Point3d(a.x, a.y, m_SizeZ - 1), new Point3d(a.x, a.y, 0) },
					section.getColor(), 1));
		}
		if (m_Objects != null)
			m_Volume.removeChild(m_Objects);
		m_Volume.addChild(objects);
		m_Objects = objects;
		m_TexturePlane.setValues(m_TextureAttr);
	}

	/** A voxel point in the scene (mm). */
	private Point3d toScene(Point3d p)
	{
		return new Point3d(p.x * m_Voxel, (m_SizeY - 1 - p.y) * m_Voxel, (m_SizeZ - 1 - p.z) * m_Voxel);
	}

	private Shape3D createLine(Point3d[] points, Color color, float width)
	{
		if (points.length < 2)
			return new Shape3D();
		LineStripArray line = new LineStripArray(points.length, LineStripArray.COORDINATES, new int[] { points.length });
		for (int i = 0; i < points.length; i++)
			line.setCoordinate(i, toScene(points[i]));
		return new Shape3D(line, lineAppearance(color == null ? Color.YELLOW : color, width));
	}

	/** The markers' points (mm) as dots in their colour. */
	private Shape3D createMarkers(CAnnotation markers)
	{
		PointArray points = new PointArray(markers.getVertices().size(), PointArray.COORDINATES);
		int i = 0;
		for (AnnotationVertex v : markers.getVertices())
			points.setCoordinate(i++, toScene(m_Orientation.toVoxels(new Point3d(v.getX() / 1000.0, v.getY() / 1000.0,
					v.getZ() / 1000.0))));
		Appearance appearance = lineAppearance(markers.getColor(), 1);
		appearance.setPointAttributes(new PointAttributes(8, true));
		return new Shape3D(points, appearance);
	}

	private Shape3D createBox()
	{
		LineArray box = new LineArray(24, LineArray.COORDINATES);
		int[][] edges = { { 0, 1 }, { 1, 3 }, { 3, 2 }, { 2, 0 }, { 4, 5 }, { 5, 7 }, { 7, 6 }, { 6, 4 }, { 0, 4 }, { 1, 5 },
				{ 2, 6 }, { 3, 7 } };
		for (int e = 0; e < edges.length; e++) {
			for (int k = 0; k < 2; k++) {
				int c = edges[e][k];
				box.setCoordinate(2 * e + k, toScene(new Point3d((c & 1) * (m_SizeX - 1), (c >> 1 & 1) * (m_SizeY - 1),
						m_DataRange[c >> 2 & 1])));
			}
		}
		return new Shape3D(box, lineAppearance(Color.GRAY, 1));
	}

	private static Appearance lineAppearance(Color color, float width)
	{
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.FASTEST));
		appearance.setLineAttributes(new LineAttributes(width, LineAttributes.PATTERN_SOLID, false));
		return appearance;
	}

	/**
	 * Lets go of the plan and the 3D resources.
	 */
	public void destroy()
	{
		m_Plan.removeModelChangeListener(this);
		m_Jaws.removeModelChangeListener(this);
		m_Universe.cleanup();
	}
}
