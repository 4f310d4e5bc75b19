/*
 * Java 3D canvas that renders the surface scene and, after each frame, lays a Java2D overlay over
 * it for measurements, ROI outlines, a grid, a paint-brush ROI and deviation readouts. Mouse and
 * wheel handlers orbit, pan and zoom a camera held as pan/tilt angles, an eye distance and a
 * centre of interest; updateView turns these into the view-platform transform, light direction and
 * projection, and most handlers end by calling it. The same handlers edit a rectangle, a closed
 * path or a set of painted brush ellipses, and the getTriangles/getPoints methods project mesh
 * vertices to pixels to select what lies inside them. Snapshots come from an offscreen canvas
 * rendered on demand, or from the on-screen raster, which postSwap reads a few frames after
 * getSnapshotWithBlackBG raises a flag. A universe must be attached, by the second constructor or
 * by setUniverse after the first, before updateView does anything.
 */
package torrotor.surfacescan;

import com.sun.j3d.utils.pickfast.PickCanvas;
import com.sun.j3d.utils.universe.SimpleUniverse;

import facescanner.OffScreenCanvas3D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;

import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.J3DGraphics2D;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.media.j3d.PickRay;
import javax.media.j3d.Raster;
import javax.media.j3d.Screen3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.VirtualUniverse;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import belsatec.res.img.ResImg;
import belsatec.uikit.UITools;

import torrotor.event.ActionModeChangeEvent;
import torrotor.event.ActionModeChangeListener;
import torrotor.renderer.MatrixOp;
import torrotor.renderer.RendererPanelRT;
import torrotor.surfacescan.ControllableShape3D.PickedAxis;
import torrotor.ui.IPrintablePanel;

import sellemex.tools.ImageTools;
import sellemex.tools.Lut;
import sellemex.types.CAnnotation;
import sellemex.types.SurfaceModel;
import sellemex.typesg.AnnotationVertex;

/**********************************************************************************************
 * Canvas3D with ROI controls, measurements and snapshot functionality
 **********************************************************************************************/
public class PMCanvas3D extends Canvas3D implements IPrintablePanel,
		MouseListener, MouseMotionListener, MouseWheelListener,
		ComponentListener, KeyListener
{
	/**
	 * Interaction mode; mouseDragged, mousePressed, mouseClicked and postRender all branch on it,
	 * and setGUIMode redraws after changing it.
	 */
	public enum GUIMode
	{
		VIEW,
		MOVE,
		SHOW_MEASUREMENTS,
		MEASURE,
		MEASURE_2SURF,
		MEASURE_ANGLE,
		SELECT_MEASUREMENT,
		ROI,
		SHOW_DEVIATION
	};
	/**
	 * Kind of selection shape; RECTANGLE keeps m_ROI a Rectangle2D and the others a GeneralPath,
	 * while the two paintbrush kinds also collect ellipses in m_PBPoints; on release PAINTBRUSH
	 * runs the ROI action and TRIM_PAINTBRUSH the trim action.
	 */
	public enum ROIType
	{
		NONE,
		RECTANGLE,
		GENERAL_PATH,
		PAINTBRUSH,
		TRIM_PAINTBRUSH
	};
	/**
	 * What a press on the ROI hit: a corner handle, the body (BASE) or nothing; mouseDragged and
	 * mouseReleased resize or move the cached rectangle according to it.
	 */
	public enum ClickedROIControl
	{
		NONE,
		BASE,
		UPPER_LEFT,
		UPPER_RIGHT,
		LOWER_LEFT,
		LOWER_RIGHT
	};
	public enum ProjectionMode { PERSPECTIVE, PARALLEL }
	
	protected BranchGroup m_Scene;
	protected VirtualUniverse m_Universe;
	protected SimpleUniverse m_SimpleUniverse;
	protected DirectionalLight m_DirectionalLight;
	protected Background m_Background;
	protected Vector3f m_LightDirection = new Vector3f();
	/**
	 * Mouse position of the last press or drag event; mouseDragged takes its per-event dx and dy
	 * from it and then overwrites it.
	 */
	protected final Point m_Anchor = new Point(-1, -1);
	/**
	 * Press position for rectangle editing; drags measure their total offset from it and apply it
	 * to m_CacheROI, so the rectangle follows the pointer without summing per-event deltas.
	 */
	protected final Point m_ROIAnchor = new Point(-1, -1);
	/**
	 * Start camera: pan 180°, tilt −90°, centre of interest at (0, 0, 50) and eye distance 600,
	 * restored by resetCamera; the empty-space right click in mouseClicked uses the same centre as
	 * literals.
	 */
	protected final int INIT_PAN = 180;
	protected final int INIT_TILT = -90;
	protected final int INIT_X = 0;
	protected final int INIT_Y = 0;
	protected final int INIT_Z = 50;
	protected final int INIT_EYE_POS = 600;
	protected int m_Pan = INIT_PAN;
	protected int m_Tilt = INIT_TILT;
	protected double m_X = INIT_X;
	protected double m_Y = INIT_Y;
	protected double m_Z = INIT_Z;
	protected double m_EyePos = INIT_EYE_POS;
	/**
	 * Perspective field of view in degrees, converted to radians wherever it reaches the View.
	 */
	protected int m_FOV = 60;
	/**
	 * Set by any drag after a press; clicks and releases use it to tell a plain click from the end
	 * of a drag.
	 */
	protected boolean m_Dragged = false;
	protected boolean m_ShapeMoved = false;
	/**
	 * True only while a drag paints in a paintbrush ROI mode; postRender then stores one ellipse
	 * per frame and mouseReleased runs the ROI or trim action.
	 */
	protected boolean m_DraggedAndPaint = false;
	protected boolean m_SomethingSelected = false;
	/**
	 * Current ROI in canvas pixels; clearROI and setROIType replace the object, so every cast to
	 * Rectangle2D relies on m_ROIType being RECTANGLE.
	 */
	protected volatile Shape m_ROI = new GeneralPath(Path2D.WIND_NON_ZERO);
	/**
	 * Copy of the rectangle taken at mouse press; drag and release rebuild the rectangle from it
	 * plus the total mouse offset.
	 */
	protected Rectangle2D m_CacheROI = new Rectangle2D.Double();
	protected GraphicsContext3D m_GC3D;
	/**
	 * Scratch objects shared by the projection helpers; any method calling those helpers
	 * overwrites their contents.
	 */
	protected Point2d m_TmpPnt2d = new Point2d();
	protected Point3d m_TmpPnt3d = new Point3d();
	protected Transform3D m_TmpTfx = new Transform3D();
	/**
	 * Side in pixels of the corner handles drawn in postRender; mousePressed hit-tests the same
	 * half side, 7 / 2 = 3, around each corner.
	 */
	private int m_ControlBoxSide = 7;
	ClickedROIControl m_ClickedROIControl;
	ROIType m_ROIType;
	GUIMode m_GUIMode = GUIMode.VIEW;
	ProjectionMode m_ProjectionMode = ProjectionMode.PERSPECTIVE;
	/**
	 * Clicked vertices of the path ROI, guarded by their own monitor because postRender draws them
	 * while mouse handlers add or move them.
	 */
	protected LinkedList<Point> m_GP_ROI_Points = new LinkedList<Point>();
	/**
	 * Set once the path has been closed by a right click or double click; until then each press
	 * adds a vertex, afterwards a press inside the path starts a move.
	 */
	protected boolean m_GP_ROI_finished = false;
	/**
	 * Local-to-virtual-world transform of the shape whose measurements are being drawn, refilled
	 * for each shape in postRender.
	 */
	Transform3D m_LocalToVW = new Transform3D();
	Point3d m_P3d = new Point3d();
	Point3d m_P3d_1 = new Point3d();
	Point3d m_P3d_2 = new Point3d();
	Point2d m_P2d_1 = new Point2d();
	Point2d m_P2d_2 = new Point2d();
	protected PickCanvas m_PickCanvas;
	protected TriangleRasterizer m_Rasterizer;
	protected LinkedList<Point3d> m_Measurements = new LinkedList<Point3d>();
	protected boolean m_IsParallelProjection = false;
	/**
	 * Set after the first parallel-mode updateView has sized the physical screen; nothing clears
	 * it, so later switches to parallel keep the current physical size.
	 */
	protected boolean m_ParallelProjectionInitDone = false;
	protected double m_Scale = 1.0;
	protected double m_Zoom = 0.6;
	protected double m_DefaultZoom = 0.6;
	/**
	 * Physical screen units per pixel in parallel projection; updateView seeds it from m_Zoom once
	 * and mouseWheelMoved rescales it. It also sets the grid spacing and the 2D snapshot scale.
	 */
	protected double m_PixelSize = m_Zoom;
	/**
	 * Pixel size times 1000, captured when a snapshot is taken so the image keeps the scale it was
	 * made at; for the default 0.6 it is 600.
	 */
	private double m_ScaleFor2DSnapshot = 1.0;
	protected boolean m_ArcClicked = false;
	/**
	 * Axis or arc picked at the last MOVE press; drags pass it to the shape and the lower-left
	 * readout names it X, Y or Z.
	 */
	protected PickedAxis m_AxisDragDirection = PickedAxis.NONE;
	protected boolean m_ShowRotationAngle = false;
	protected double m_RotationAngle = 0.0;
	protected boolean m_ShowTranslationLength = false;
	protected double m_TranslationLength = 0.0;
	private boolean m_ShowProfaceGrid = false;
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Full-canvas ARGB overlay, cleared and redrawn every frame in postRender and then drawn over
	 * the 3D image; it and m_OverlayG2D are replaced together when the canvas is resized or shown.
	 */
	volatile BufferedImage m_BIOverlay = null;
	volatile Graphics2D m_OverlayG2D = null;
	DecimalFormat m_DecFormat = new DecimalFormat("0.0");
	Font m_InfoFont = new Font("Arial", Font.PLAIN, 12);
	Font m_MeasFont = new Font("Arial", Font.PLAIN, 20);
	/**
	 * Scratch transforms for the camera chain; getCameraInWorldTfx and getCameraTfx overwrite
	 * them, and m_ViewTransform is the one pushed to the view platform.
	 */
	Transform3D m_COI = new Transform3D();
	Transform3D m_TfxPan = new Transform3D();
	Transform3D m_TfxTilt = new Transform3D();
	Transform3D m_TfxZ = new Transform3D();
	Transform3D m_TfxTemp = new Transform3D();
	Transform3D m_ViewTransform = new Transform3D();
	Transform3D m_TfxTranslate = new Transform3D();
	Transform3D m_NewCaminW = new Transform3D();
	Transform3D m_COIinCam = new Transform3D();
	Transform3D m_NewCOIinW = new Transform3D();
	Vector3d m_COIVector = new Vector3d();
	/**
	 * Scratch list reused by refreshControlledShapes(), emptied again after each refresh.
	 */
	LinkedList<ControllableShape3D> m_ControlledShapes = new LinkedList<ControllableShape3D>();
	Transform3D m_Tfx3D = new Transform3D();
	Matrix4d m_TfxMatrix = new Matrix4d();
	Vector3d m_EulerAngles = new Vector3d();
	ControllableShape3D m_CurCS; 	// current controllable shape (default: null)
	/**
	 * Shape picked by the first click of a two-surface measurement; non-null means the next click
	 * completes that measurement.
	 */
	ControllableShape3D m_HiddenCS;
	OffScreenCanvas3D m_OffScreenCanvas3D;
	BranchGroup m_OffScreenScene;
	BufferedImage m_Snapshot;
	private View m_View;
	private TransformGroup m_VpTG;
	private boolean m_IsMainView;
	private View m_ExtView;
	private EventListenerList m_EventListeners = new EventListenerList();
	private int[] m_TrianglesOutsideROI = null; // when STL is trimmed with ROI
	private int m_TriangleCountOutsideROI = 0;
	private boolean[] m_SelectionTriangleArray = null; // triangles selected by the ROI
	protected LinkedList<Ellipse2D> m_PBPoints = new LinkedList<Ellipse2D>(); // ROI-painting brush list of points
	private Ellipse2D m_ROIEllipse; // graphics ROI-painting brush ellipse
	/**
	 * Brush diameter in pixels, 40 at start; Alt plus wheel keeps it between 20 and 100.
	 */
	private int m_PBSize = 40; 				
	private Point m_PBPoint = new Point();	 // actual painting brush point, set in mouseMoved/mouseDragged
	volatile BufferedImage m_PBOverlay = null;	// overlay for ROI
	private Point3d m_P3dDevPrev = new Point3d();	// previous deviation 
	private Point3d m_P3dDev = new Point3d();
	private Point2d m_P2dDev = new Point2d();
	/**
	 * m_HitFound is raised by mouseMoved when the pick lands on the deviation-map surface and
	 * consumed by postRender; m_MouseMovingNoHit, cleared by the same hit, hides the readout on
	 * the next move that misses.
	 */
	private boolean m_HitFound = false;
	private boolean m_DrawDistance = false;
	private boolean m_MouseMovingNoHit = true;
	private ControllableShape3D m_DeviationMapCS = null;  // ControllableShape (mesh-carrying) for SHOW_DEVIATION
	private SurfaceDeviationCalculator m_Sdc = null;
	private SurfaceDeviationCalculatorF m_SdcF = null;
	private DecimalFormat m_DecFormatDev = new DecimalFormat("0.000");
	private Color m_SelectionColor = Color.RED;
	private Action m_TrimAction; // need to call trim STL from Jmenu action
	private Action m_ROIAction;  // need to call reduce to ROI
	private ImageComponent2D m_BlackBackground;
	private ImageComponent2D m_GradientBackground;
	private int m_oldWidth, m_oldHeight;	// kludge for being able to detect component resize
	long startTime = 0L;
	/**
	 * Raised by getSnapshotWithBlackBG and cleared by postSwap once the raster has been read,
	 * while the revert timer polls it; volatile because postSwap runs on the Java 3D rendering
	 * thread and the timer on the Swing thread.
	 */
	private volatile boolean m_StoreRasters = false;
	private volatile boolean m_SquareSnapshot = false;
	/**
	 * Counts swaps since the capture was requested; the raster is read once it passes 5, giving
	 * the black background rendered frames to take effect.
	 */
	private volatile int m_FrameCounter = 0;
	private BufferedImage m_RasterImage = null;
	private ImageComponent2D m_RasterIC = null;
	/**
	 * Size of the raster image component, 30 pixels narrower than the canvas; postSwap rebuilds
	 * the raster when the canvas size no longer matches.
	 */
	private int m_RasterICW, m_RasterICH;
	private Raster m_Raster = null;
	private boolean m_SaveSnapshot = false;	// if true, fire the snapshot event once the raster has been captured
	
	/**
	 * Builds a canvas without a universe; setUniverse must be called before the camera, picking or
	 * ROI type are usable, since updateView returns early while both universe references are null.
	 * The canvas registers itself as its own mouse, wheel, key and component listener and prepares
	 * the two background images.
	 */
	@SuppressWarnings("deprecation")
	public PMCanvas3D(GraphicsConfiguration cfg, boolean offScreen, boolean isMainView)
	{
		super(cfg, offScreen);
		this.m_IsMainView = isMainView;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
		this.addKeyListener(this);
		
		// black and gradient backgrounds
		BufferedImage bufferedImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
	    // Two 200 by 200 backgrounds are built: plain black, used while a snapshot is captured,
	    // and a white-to-dark-blue vertical gradient for normal display; the snapshot code swaps
	    // between them through m_Background.
	    Graphics2D g = bufferedImage.createGraphics();
	    g.setColor(Color.BLACK);
	    g.fillRect(0, 0, 200, 200);
	    
	    g.dispose();
	    bufferedImage.flush();
	    m_BlackBackground = new ImageComponent2D(ImageComponent.FORMAT_RGBA, bufferedImage);
	    bufferedImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
	    g = bufferedImage.createGraphics();
	    Paint paint = new GradientPaint(0.0f, 0.0f, Color.WHITE, 0.0f, 200.0f, UITools.DARK_BLUE);
	    g.setPaint(paint);
	    g.fill(new Rectangle2D.Double(0, 0, 200, 200));
	    g.dispose();
	    bufferedImage.flush();
	    m_GradientBackground = new ImageComponent2D(ImageComponent.FORMAT_RGBA, bufferedImage);
	    
		this.addComponentListener(this);
	}
	
	/**
	 * Attaches an externally built universe to a canvas from the first constructor: stores the
	 * view, light, scene, view-platform group and background, applies the current projection, and
	 * creates the pick canvas and rasterizer. The rasterizer is sized to the canvas at call time,
	 * which may still be zero; allocateOverlayAndRasterImages replaces it on resize or show.
	 */
	public void setUniverse(BranchGroup scene, DirectionalLight dirLight, Background bg, VirtualUniverse universe, View view, Locale locale, TransformGroup vpTG)
	{
		this.m_Universe = universe;
		this.m_View = view;
		this.m_DirectionalLight = dirLight;
		
		if (m_IsParallelProjection)
		{
			this.m_View.setProjectionPolicy(View.PARALLEL_PROJECTION);
			this.m_View.setScreenScalePolicy(View.SCALE_EXPLICIT);
			this.m_View.setScreenScale(m_Scale);
		}
		else
		{
			this.m_View.setFieldOfView(Math.toRadians(m_FOV));
		}
		
		// A 10 ms minimum frame cycle time caps rendering at about 100 frames per second.
		this.m_View.setMinimumFrameCycleTime(10);
		this.m_Scene = scene;
		this.m_VpTG = vpTG;
		this.m_Background = bg;
		
		// Zero tolerance, geometry picking and both flags are needed because every pick handler
		// reads the first result's closest intersection point and its node.
		m_PickCanvas = new PickCanvas(this, locale);
		m_PickCanvas.setTolerance(0.0f);
		m_PickCanvas.setMode(PickInfo.PICK_GEOMETRY);
		m_PickCanvas.setFlags(PickInfo.CLOSEST_INTERSECTION_POINT
		        | PickInfo.NODE);
		m_PickCanvas.getPickShape();
		m_Rasterizer = new TriangleRasterizer(this.getWidth(), this.getHeight());
		m_ROIType = ROIType.GENERAL_PATH;
	}
	
	/**
	 * Builds a self-contained canvas with its own SimpleUniverse, so m_SimpleUniverse is non-null,
	 * which also hides the snapshot icon and disables its click area. The scene, light and
	 * background are only stored; this constructor does not add the scene to the universe.
	 */
	public PMCanvas3D(GraphicsConfiguration cfg, boolean offScreen, BranchGroup scene, DirectionalLight dirLight, Background bg, boolean isParallelProjection)
	{
		super(cfg, offScreen);
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
		this.addKeyListener(this);
		this.addComponentListener(this);
		this.m_IsParallelProjection = isParallelProjection;
		this.m_ProjectionMode = isParallelProjection ? ProjectionMode.PARALLEL : ProjectionMode.PERSPECTIVE;
		this.m_DirectionalLight = dirLight;
		m_SimpleUniverse = new SimpleUniverse(this);
		// The nominal viewing transform is replaced by the first updateView, which sets the
		// view-platform transform from the pan/tilt camera.
		m_SimpleUniverse.getViewingPlatform().setNominalViewingTransform();
		m_VpTG = m_SimpleUniverse.getViewingPlatform().getViewPlatformTransform();
		m_View = m_SimpleUniverse.getViewer().getView();
	
		if (m_IsParallelProjection)
		{
			m_View.setProjectionPolicy(View.PARALLEL_PROJECTION);
			m_View.setScreenScalePolicy(View.SCALE_EXPLICIT);
			m_View.setScreenScale(m_Scale);
		}
		else
		{
			m_View.setFieldOfView(Math.toRadians(m_FOV));
		}
		
		m_View.setMinimumFrameCycleTime(10);
		this.m_Scene = scene;
		this.m_Background = bg;
		
		m_PickCanvas = new PickCanvas(this, m_SimpleUniverse.getLocale());
		m_PickCanvas.setTolerance(0.0f);
		m_PickCanvas.setMode(PickInfo.PICK_GEOMETRY);
		m_PickCanvas.setFlags(PickInfo.CLOSEST_INTERSECTION_POINT | PickInfo.NODE);
		
	    m_Rasterizer = new TriangleRasterizer(this.getWidth(), this.getHeight());
	    m_ROIType = ROIType.GENERAL_PATH;
	    
		// black and gradient backgrounds
		BufferedImage bufferedImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g = bufferedImage.createGraphics();
	    g.setColor(Color.BLACK);
	    g.fillRect(0, 0, 200, 200);
	    
	    g.dispose();
	    bufferedImage.flush();
	    m_BlackBackground = new ImageComponent2D(ImageComponent.FORMAT_RGBA, bufferedImage);
	    bufferedImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
	    g = bufferedImage.createGraphics();
	    Paint paint = new GradientPaint(0.0f, 0.0f, Color.WHITE, 0.0f, 200.0f, UITools.DARK_BLUE);
	    g.setPaint(paint);
	    g.fill(new Rectangle2D.Double(0, 0, 200, 200));
	    g.dispose();
	    bufferedImage.flush();
	    m_GradientBackground = new ImageComponent2D(ImageComponent.FORMAT_RGBA, bufferedImage);
	}

	public SimpleUniverse getSimpleUniverse()
	{
		return m_SimpleUniverse;
	}
	
	public void setShowProfaceGrid(boolean show)
	{
		m_ShowProfaceGrid = show;
		
		updateView(); // redraw
	}
	
	/**
	 * Empties every ROI form at once: rectangle or path is replaced by a new empty shape matching
	 * m_ROIType, path points and brush ellipses are cleared under their locks, and the painted
	 * overlay is replaced by a blank canvas-sized image. The overlay is replaced only if it
	 * already exists and the canvas has a size, so a call before the first allocation leaves it
	 * null.
	 */
	public void clearROI()
	{
		m_CacheROI = new Rectangle2D.Double();
		m_ROI = m_ROIType == ROIType.RECTANGLE ? new Rectangle2D.Double() : new GeneralPath(Path2D.WIND_NON_ZERO);
		synchronized (m_GP_ROI_Points)
		{
			m_GP_ROI_Points.clear();
			m_GP_ROI_finished = false;
		}
		
		synchronized (m_PBPoints)
		{
			m_PBPoints.clear();
		}
		
		if (m_PBOverlay != null && getWidth() > 0 && getHeight() > 0)
		{
			m_PBOverlay = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		}
		
		// repaint
		updateView();
	}
	
	@Override
	public void preRender()
	{
		startTime = System.nanoTime();
	}
	
	/**
	 * Draws the 2D layer after Java 3D has rendered each frame: the overlay is cleared, filled
	 * according to mode with the drag readout, measurement polylines and labels, deviation
	 * distance, grid, ROI and brush, then composited onto the canvas above the brush overlay. If
	 * the overlay cannot be allocated because the canvas has no size yet, the frame gets no 2D
	 * layer. While painting, each frame also stamps one brush ellipse into the painted ROI.
	 */
	@Override
	public void postRender()
	{
		J3DGraphics2D g2d = getGraphics2D();
		
		Graphics2D og2d = m_OverlayG2D;
		if (og2d == null)
		{
			try
			{
				allocateOverlayAndRasterImages();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
			og2d = m_OverlayG2D;
			
			if (og2d == null)
			{
				return;
			}
		}
		// clear the overlay
		Composite cps = og2d.getComposite();
		// The Clear composite sets every overlay pixel transparent so nothing from the last frame
		// persists; the previous composite is restored for the drawing that follows.
		og2d.setComposite(AlphaComposite.Clear);
		og2d.fillRect(0, 0, getWidth(), getHeight());
		og2d.setComposite(cps);
		Font tmpF = g2d.getFont();
		
		boolean first = true;
		og2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		og2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		og2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		Font overlayFont = og2d.getFont();
		
		{
			// While a MOVE drag shows its value, the axis letter and the angle or length go
			// straight onto the Java 3D graphics at the lower left, and measurements are not drawn
			// in that frame.
			if (m_ShowRotationAngle || m_ShowTranslationLength)
			{
				g2d.setColor(Color.WHITE);
				g2d.setFont(m_InfoFont);
				String axisStr = "";
				if (m_AxisDragDirection == PickedAxis.X_AXIS)
					axisStr = "X";
				else if (m_AxisDragDirection == PickedAxis.Y_AXIS)
					axisStr = "Y";
				if (m_AxisDragDirection == PickedAxis.Z_AXIS)
					axisStr = "Z";
				// Rotation wins over translation when both flags are set; the angle is shown in
				// degrees with one decimal, e.g. 0.5236 rad as "30.0 deg".
				if (m_ShowRotationAngle)
				{
					g2d.drawString(axisStr + ": " + 
					m_DecFormat.format(Math.toDegrees(m_RotationAngle)) + " deg ", 3, getHeight() - 5);
				}
				else if (m_ShowTranslationLength)
				{
					g2d.drawString(axisStr + ": " + 
					m_DecFormat.format(m_TranslationLength) + " mm ", 3, getHeight() - 5);
				}
				g2d.flush(true);
				g2d.setFont(tmpF);
			}
			else if (m_GUIMode == GUIMode.SHOW_MEASUREMENTS || m_GUIMode == GUIMode.MEASURE || 
				m_GUIMode == GUIMode.MEASURE_2SURF || m_GUIMode == GUIMode.MEASURE_ANGLE ||
				m_GUIMode == GUIMode.SELECT_MEASUREMENT)
			{
				// draw the measurements of all surface models
				LinkedList<ControllableShape3D> controlledShapes = new LinkedList<ControllableShape3D>();
				// Measurements of every controllable shape whose user data is a SurfaceModel are
				// drawn, not only the current shape's, and the scene is walked afresh each frame.
				ControllableShape3D.recurseAllControlledShapes(m_Scene, controlledShapes);
				og2d.setFont(m_MeasFont);
				for (ControllableShape3D cs : controlledShapes)
				{
					if (cs.getUserData() != null && cs.getUserData() instanceof SurfaceModel)
					{
						SurfaceModel sm = (SurfaceModel) cs.getUserData();
						// This shape's local-to-world transform is applied to each measurement
						// vertex below, so the drawing follows a moved surface.
						cs.getTransform(m_LocalToVW);
						
						LinkedList<CAnnotation> measurements = sm.getMeasurements();
						if (measurements == null)
						{
							continue;
						}
						
						synchronized (measurements)
						{
						    // Holds the last annotation in the list; its total-length label is
						    // suppressed further down.
						    CAnnotation firstToBeDone = null; 
							// the last measurement is the one currently being edited
							if (measurements != null && !measurements.isEmpty())
							{
								firstToBeDone = measurements.getLast();
							}
							
							if (measurements != null)
							{
								synchronized (measurements)
								{
									Rectangle2D r = new Rectangle2D.Double();
									String text;
									int x, y, z;
									float offsetX = 15, offsetY = 15;
									Point3d p3;
									GeneralPath gp = new GeneralPath();
									// text annotations
									for (CAnnotation ca : measurements)
									{
										// Only annotations with vertices and status 1 are drawn; a
										// MOVE press sets text annotations to status 3, which
										// hides them here.
										if (ca != null && ca.getVertices() != null && ca.getVertices().size() != 0 && ca.getAnnotation().getStatus() == 1)
										{
											// Text annotations get a 15 by 15 pixel leader line
											// rising up and right from the projected first vertex,
											// a marker at that vertex, and the text drawn twice,
											// white offset by one pixel then black, as a shadow.
											if (ca.getType() == CAnnotation.TYPE_DISTANCE)
											{
												text = "";
												if (ca.getText() != null && ca.getText().length() > 0)
												{
													text = ca.getText();
												}
												x = ca.getVertices().getFirst().getX();
												y = ca.getVertices().getFirst().getY();
												z = ca.getVertices().getFirst().getZ();
												// Stored integer coordinates are divided by 1000 to
												// get scene units, e.g. 12500 becomes 12.5.
												p3 = new Point3d((double) x / 1000d, (double) y / 1000d, (double) z / 1000d);
												gp.reset();
												get3DTo2DPointVW(p3, m_P2dDev);
												gp.moveTo((float) m_P2dDev.x, (float) m_P2dDev.y);
												gp.lineTo((float) m_P2dDev.x + offsetX, (float) m_P2dDev.y - offsetY);
												og2d.setColor(Color.RED);
												og2d.draw(gp);
												r.setRect(m_P2dDev.x - 1, m_P2dDev.y - 1, 3, 3);
												og2d.setColor(Color.WHITE);
												og2d.fill(r);
												og2d.setColor(Color.GRAY);
												og2d.draw(r);
												og2d.setColor(Color.WHITE);
												og2d.drawString(text, (float) (m_P2dDev.x + 0.5) + offsetX + 1, (float) (m_P2dDev.y + 0.5) - offsetY + 1);
												og2d.setColor(Color.BLACK);
												og2d.drawString(text, (float) (m_P2dDev.x + 0.5) + offsetX, (float) (m_P2dDev.y + 0.5) - offsetY);
											}
										}
									}
								}
							}
							
							// measurements
							for (CAnnotation ca : measurements)	
							{
								// Second pass: every annotation type other than text becomes a
								// polyline with vertex markers and labels.
								if (ca != null && ca.getVertices() != null && ca.getVertices().size() != 0 && ca.getAnnotation().getStatus() == 1)
								{
									if (ca.getType() == CAnnotation.TYPE_DISTANCE)
									{
										continue;
									}
									first = false;
									float pointOffset = 1;
									
									// The annotation's first shape is reused as the polyline and
									// rebuilt every frame; mousePressed in SELECT_MEASUREMENT
									// tests this same shape against a 5 by 5 box at the pointer,
									// so selection matches what was drawn last.
									Shape[] shapes = ca.getShapes();
									if (shapes == null)
									{
										shapes = new Shape[1];
										ca.setShapes(shapes);
										shapes[0] = new GeneralPath();
									}
									GeneralPath gp = (GeneralPath) shapes[0];
									gp.reset();
									Rectangle2D r = new Rectangle2D.Double();
									LinkedList<AnnotationVertex> vertices = ca.getVertices();
									boolean first2 = true;
									
									// draw as many vertices as available
									for (AnnotationVertex v : vertices)
									{
										// Each vertex is scaled, moved by the shape transform and
										// projected to pixels; the partial path is drawn after
										// each vertex, blue when the annotation is selected and
										// red otherwise.
										m_P3d.set((double) v.getX() / 1000d, (double) v.getY() / 1000d, (double) v.getZ() / 1000d);
										m_LocalToVW.transform(m_P3d, m_TmpPnt3d);
										
										get3DTo2DPointVW(m_TmpPnt3d, m_P2d_1);
										if (first2)
										{
											gp.moveTo(m_P2d_1.x, m_P2d_1.y);
											first2 = false;
										}
										else
										{
											gp.lineTo(m_P2d_1.x, m_P2d_1.y);
										}
										
										if (ca.isSelected()) og2d.setColor(Color.BLUE);
										else og2d.setColor(Color.RED);
										og2d.draw(gp);
									}

									// draw the vertex markers
									for (AnnotationVertex v : vertices)
									{
										// White 3 by 3 markers outlined in grey are drawn in a
										// second loop so they sit on top of the lines.
										m_P3d.set((double) v.getX() / 1000d, (double) v.getY() / 1000d, (double) v.getZ() / 1000d);
										m_LocalToVW.transform(m_P3d, m_TmpPnt3d);
										
										get3DTo2DPointVW(m_TmpPnt3d, m_P2d_1);
										
										r.setRect(m_P2d_1.x - pointOffset, m_P2d_1.y - pointOffset, 3, 3);
										og2d.setColor(Color.WHITE);
										og2d.fill(r);
										og2d.setColor(Color.GRAY);
										og2d.draw(r);
									}

									// angle measurement: display the angle at the middle vertex
									if (ca.getType() == CAnnotation.TYPE_MEASURE_ANGLE)
									{
										// Angle annotations use three vertices with the middle one
										// as apex; e.g. apex at the origin with the others at
										// (1000, 0, 0) and (0, 1000, 0) gives 90.0°, written at
										// the apex. The vectors skip the division by 1000 because
										// the scale cancels in the angle.
										if (vertices.size() == 3)
										{
											Vector3d vec1 = new Vector3d(
													(double) vertices.get(0).getX() - vertices.get(1).getX(), 
													(double) vertices.get(0).getY() - vertices.get(1).getY(),
													(double) vertices.get(0).getZ() - vertices.get(1).getZ());
											vec1.normalize();
											
											Vector3d vec2 = new Vector3d(
													(double) vertices.get(2).getX() - vertices.get(1).getX(), 
													(double) vertices.get(2).getY() - vertices.get(1).getY(),
													(double) vertices.get(2).getZ() - vertices.get(1).getZ());
											vec2.normalize();
											double angle = vec1.angle(vec2);
											angle = angle / Math.PI * 180.0d;
											m_P3d_1.set((double) vertices.get(1).getX() / 1000d, (double) vertices.get(1).getY() / 1000d, (double) vertices.get(1).getZ() / 1000d);
											m_LocalToVW.transform(m_P3d_1, m_TmpPnt3d);
											get3DTo2DPointVW(m_TmpPnt3d, m_P2d_1);
											float offset = 1f;
											og2d.setColor(Color.BLACK);
											// A zero-length edge, when two vertices coincide,
											// makes normalize produce NaN, and the angle is then
											// shown as 0.
											if (Double.isNaN(angle)) angle = 0;
											og2d.drawString(m_DecFormat.format(angle) + "\u00b0", (float) (m_P2d_1.x + 0.5) + offset, (float) (m_P2d_1.y + 0.5) + offset);
											og2d.setColor(Color.WHITE);
											og2d.drawString(m_DecFormat.format(angle) + "\u00b0", (float) (m_P2d_1.x + 0.5),(float) (m_P2d_1.y + 0.5));
										}
									}
									else
									{
										// Length annotations label each segment at its midpoint
										// with its length in scene units and keep a running sum.
										double totalLength = 0;
										
										if (vertices.size() > 1)
										{
											// display each segment length next to the line
											for (int i = 0; i < vertices.size() - 1; i++)
											{
												m_P3d_1.set((double) vertices.get(i).getX() / 1000d, 
														(double) vertices.get(i).getY() / 1000d, 
														(double) vertices.get(i).getZ() / 1000d);
												m_P3d_2.set((double) vertices.get(i + 1).getX() / 1000d, 
														(double) vertices.get(i + 1).getY() / 1000d, 
														(double) vertices.get(i + 1).getZ() / 1000d);
												
												m_LocalToVW.transform(m_P3d_1, m_TmpPnt3d);
												get3DTo2DPointVW(m_TmpPnt3d, m_P2d_1);
												m_LocalToVW.transform(m_P3d_2, m_TmpPnt3d);
												get3DTo2DPointVW(m_TmpPnt3d, m_P2d_2);
												// The distance is taken between the untransformed
												// local points; only the label positions use the
												// projected ones.
												double dist = m_P3d_2.distance(m_P3d_1);
												totalLength += dist;
												og2d.setColor(Color.BLACK);
												og2d.drawString(m_DecFormat.format(dist), (float) ((m_P2d_1.x + m_P2d_2.x) / 2.0 + 0.5) + 1, (float) ((m_P2d_1.y + m_P2d_2.y) / 2.0 + 0.5) + 1);
												og2d.setColor(Color.WHITE);
												og2d.drawString(m_DecFormat.format(dist), (float) ((m_P2d_1.x + m_P2d_2.x) / 2.0 + 0.5), (float) ((m_P2d_1.y + m_P2d_2.y) / 2.0 + 0.5));
												
												// display total distance
												if (ca != firstToBeDone && vertices.size() > 2 && i == vertices.size() - 2)
												{
													// For a finished polyline of three or more vertices
													// the sum is written at the last vertex, e.g.
													// segments 10.0 and 5.5 give "= 15.5".
													og2d.setColor(Color.BLACK);
													og2d.drawString("= " + m_DecFormat.format(totalLength), (float) (m_P2d_2.x + 0.5) + 1, (float) (m_P2d_2.y + 0.5) + 1);
													og2d.setColor(Color.WHITE);
													og2d.drawString("= " + m_DecFormat.format(totalLength), (float) (m_P2d_2.x + 0.5), (float) (m_P2d_2.y + 0.5));
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				og2d.setFont(overlayFont);
			}
		}
		
		// Deviation readout: a hit stored by mouseMoved is copied to m_P3dDevPrev and turns the
		// readout on, and a later move with no hit turns it off. The distance comes from whichever
		// calculator was set, the double one first, shown in mm with three decimals.
		if (m_GUIMode == GUIMode.SHOW_DEVIATION && (m_Sdc != null || m_SdcF != null))
		{
			og2d.setFont(m_MeasFont);
			if (m_HitFound)
			{
				m_P3dDevPrev.set(m_P3dDev);
				m_DrawDistance = true;
				m_HitFound = false;
			}
			if (m_MouseMovingNoHit)
			{
				m_DrawDistance = false;
			}
			if (m_DrawDistance)
			{
				double d = 0;
				if (m_Sdc != null)
				{
					d = m_Sdc.findClosestDistance(m_P3dDev);
				}
				else
				{
					d = m_SdcF.findClosestDistance(m_P3dDev);
				}
				
				get3DTo2DPointVW(m_P3dDevPrev, m_P2dDev);
				og2d.setColor(Color.WHITE);
				og2d.drawString(m_DecFormatDev.format(d) + " mm", (float) (m_P2dDev.x + 0.5) + 1, (float) (m_P2dDev.y + 0.5) + 1);
				og2d.setColor(Color.BLACK);
				og2d.drawString(m_DecFormatDev.format(d) + " mm", (float) (m_P2dDev.x + 0.5), (float) (m_P2dDev.y + 0.5));
			}
			
			float offsetX = 15, offsetY = 15;
			String text;
			int x, y, z;
			Point3d p3;
			GeneralPath gp = new GeneralPath();
			Rectangle2D r = new Rectangle2D.Double();
			// display text annotations of the active surface
			if (m_CurCS != null && m_CurCS.getUserData() instanceof SurfaceModel)
			{
				// In this mode only the current surface's text annotations are drawn, with the
				// same leader-line layout as above, because the measurement branch does not run in
				// SHOW_DEVIATION.
				LinkedList<CAnnotation> measurements = ((SurfaceModel) m_CurCS.getUserData()).getMeasurements();
				if (measurements != null)
				{
					synchronized (measurements)
					{
						for (CAnnotation ca : measurements)
						{
							if (ca != null && ca.getVertices() != null && ca.getVertices().size() != 0 && ca.getAnnotation().getStatus() == 1)
							{
								if (ca.getType() == CAnnotation.TYPE_DISTANCE)
								{
									text = "";
									if (ca.getText() != null && ca.getText().length() > 0)
									{
										text = ca.getText();
									}
									x = ca.getVertices().getFirst().getX();
									y = ca.getVertices().getFirst().getY();
									z = ca.getVertices().getFirst().getZ();
									p3 = new Point3d((double) x / 1000d, (double) y / 1000d, (double) z / 1000d);
									gp.reset();
									get3DTo2DPointVW(p3, m_P2dDev);
									gp.moveTo((float) m_P2dDev.x, (float) m_P2dDev.y);
									gp.lineTo((float) m_P2dDev.x + offsetX, (float) m_P2dDev.y - offsetY);
									og2d.setColor(Color.RED);
									og2d.draw(gp);
									r.setRect(m_P2dDev.x - 1, m_P2dDev.y - 1, 3, 3);
									og2d.setColor(Color.WHITE);
									og2d.fill(r);
									og2d.setColor(Color.GRAY);
									og2d.draw(r);
									
									og2d.setColor(Color.WHITE);
									og2d.drawString(text, (float) (m_P2dDev.x + 0.5) + offsetX + 1, (float) (m_P2dDev.y + 0.5) - offsetY + 1);
									og2d.setColor(Color.BLACK);
									og2d.drawString(text, (float) (m_P2dDev.x + 0.5) + offsetX, (float) (m_P2dDev.y + 0.5) - offsetY);
								}
							}
						}
					}
				}
			}
			
			og2d.setFont(overlayFont);
		}
		
		// Grid centred on the canvas at 80% opacity: steps are 1 / m_PixelSize pixels apart in
		// parallel projection and 1 / m_DefaultZoom otherwise, e.g. 1 / 0.6 ≈ 1.67 pixels. Every
		// 10th step gets a dashed line in parallel mode only, every 50th a solid line in both
		// modes, labelled in parallel mode with the step count divided by 10.
		if (m_ShowProfaceGrid)
		{
			og2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.8f));
			og2d.setColor(Color.RED);
			
			int w = m_BIOverlay.getWidth(), h = m_BIOverlay.getHeight();
			int middlex = w / 2, middley = h / 2;
			double step = 1.0 / m_PixelSize;
			
			if (!m_IsParallelProjection)
			{
				step = 1.0 / m_DefaultZoom;
			}
			
			int y = 0;
			int x = 0;
			int fontPadding = og2d.getFont().getSize() / 4;
			int scaleOffset = og2d.getFont().getSize() + 1;
			// Axis lines through the centre come first; the loop then walks outward, drawing each
			// line at centre + d and centre − d.
			og2d.drawLine(middlex, middley, middlex + w / 2, middley);
			og2d.drawLine(middlex, middley, middlex - w / 2, middley);
			int drawPlus = middlex, drawMinus = middlex;
			
			// vertical grid lines
			for (double d = 0.0; d < w / 2 + 1; d += step)
			{
				// The cast truncates toward zero, so d = 8.33 draws at centre + 8 and centre − 8.
				drawPlus = (int) d + middlex;
				drawMinus = (int) -d + middlex;
	
				if (x % 10 == 0)
				{
					Stroke s = og2d.getStroke();
	
					if (m_IsParallelProjection)
					{
						og2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 10f, 10f }, 0.0f));
						og2d.drawLine(drawPlus, h, drawPlus, 0);
						og2d.drawLine(drawMinus, h, drawMinus, 0);
						og2d.setStroke(s);
					}
	
					if (x % 50 == 0 && x != 0)
					{
						if (m_IsParallelProjection)
						{
							// The label is the step count over 10, e.g. step 50 reads 5 to the
							// right and −5 to the left.
							og2d.drawString("" + x/10 , drawPlus - fontPadding, middley - scaleOffset);
							og2d.drawString("" + -x/10 , drawMinus - fontPadding, middley - scaleOffset);
						}
						
						og2d.drawLine(drawPlus, h, drawPlus, 0);
						og2d.drawLine(drawMinus, h, drawMinus, 0);
					}
				}
				
				x++;
			}
	
			// The horizontal pass counts x downward, so labels below the centre (larger y) read
			// negative, e.g. −5 at step 50, and those above read positive.
			y = 0;
			x = 0;
			fontPadding = og2d.getFont().getSize() + 1;
			scaleOffset = og2d.getFont().getSize() / 2 - 1;
			og2d.drawLine(middlex, middley, middlex, middley + h / 2);
			og2d.drawLine(middlex, middley, middlex, middley - h / 2);
			drawPlus = middley;
			drawMinus = middley;
			
			// horizontal grid lines
			for (double d = 0.0; d < h / 2; d += step)
			{
				drawPlus = (int) d + middley;
				drawMinus = (int) -d + middley;
	
				if (x % 10 == 0)
				{
					Stroke s = og2d.getStroke();
	
					if (m_IsParallelProjection)
					{
						og2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] { 10f, 10f }, 0.0f));
						og2d.drawLine(0, drawPlus, w, drawPlus);
						og2d.drawLine(0, drawMinus, w, drawMinus);
						og2d.setStroke(s);
					}
	
					if (x % 50 == 0 && x != 0)
					{
						if (m_IsParallelProjection)
						{
							og2d.drawString("" + x/10 , middlex + fontPadding, drawPlus + scaleOffset);
							og2d.drawString("" + -x/10, middlex + fontPadding, drawMinus + scaleOffset);
						}
						
						og2d.drawLine(0, drawPlus, w, drawPlus);
						og2d.drawLine(0, drawMinus, w, drawMinus);
					}
				}
				
				x--;
			}
			
			first = false;
		}
		
		// Rectangle ROI: grey fill at 35% opacity, blue outline and a white 7-pixel handle centred
		// on each corner, matching the ±3 pixel hit zones in mousePressed. The composite set here
		// stays until it is restored at the end.
		if (m_ROIType == ROIType.RECTANGLE)
		{
			Rectangle2D rect = (Rectangle2D) m_ROI;
			og2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.35f));
			og2d.setColor(Color.GRAY);
			og2d.fill(m_ROI);
			og2d.setColor(Color.BLUE);
			og2d.draw(m_ROI);
			int d2 = m_ControlBoxSide/2;
			Rectangle2D box = new Rectangle2D.Double();
			// upper left
			box.setRect(rect.getX() - d2, rect.getY() - d2, m_ControlBoxSide, m_ControlBoxSide);
			og2d.setColor(Color.WHITE);
			og2d.fill(box);
			// upper right
			box.setRect(rect.getX() + rect.getWidth() - d2, rect.getY() - d2, m_ControlBoxSide, m_ControlBoxSide);
			og2d.setColor(Color.WHITE);
			og2d.fill(box);
			// lower right
			box.setRect(rect.getX() + rect.getWidth() - d2, rect.getY() + rect.getHeight() - d2, m_ControlBoxSide, m_ControlBoxSide);
			og2d.setColor(Color.WHITE);
			og2d.fill(box);
			// lower left
			box.setRect(rect.getX() - d2, rect.getY() + rect.getHeight() - d2, m_ControlBoxSide, m_ControlBoxSide);
			og2d.setColor(Color.WHITE);
			og2d.fill(box);
		}
		else
		{
			// output overlay
			og2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.35f));
			// Path and brush types: the path is filled translucently and outlined, an empty path
			// drawing nothing, and its clicked vertices get 3 by 3 markers.
			og2d.setColor(Color.GRAY);
			og2d.fill(m_ROI);
			og2d.setComposite(cps);
			og2d.setColor(Color.BLUE);
			og2d.draw(m_ROI);
			
			// ROI points
			int d2 = 1;
			
			// Read under the same lock the mouse handlers use to add and move points.
			synchronized (m_GP_ROI_Points)
			{
				for (Point p : m_GP_ROI_Points)
				{
					Rectangle2D rect = new Rectangle2D.Double();
					rect.setRect(p.getX() - d2, p.getY() - d2, 3, 3);
					og2d.setColor(Color.WHITE);
					og2d.fill(rect);
					og2d.setColor(Color.GRAY);
					og2d.draw(rect);
				}
			}
			
			// snapshot icon
			int width = m_BIOverlay.getWidth();
			
			// The 20-pixel snapshot icon is drawn only on canvases from the first constructor (no
			// SimpleUniverse), at x = width − 30, y = 16; mouseClicked treats x from width − 26 to
			// width − 10 and y from 16 to 32 as a click on it.
			if (m_SimpleUniverse == null)
			{
				og2d.drawImage(ResImg.loadImage("i_snapshot_black_20.png"), width - 30, 16, null);
			}
		}
		
		// While painting in ROI mode each rendered frame appends the brush ellipse at the current
		// position to m_PBPoints and stamps it onto m_PBOverlay, so the painted area is the union
		// of one ellipse per frame; without a drag only the brush outline is drawn.
		if (m_ROIType == ROIType.PAINTBRUSH || m_ROIType == ROIType.TRIM_PAINTBRUSH)
		{
			if (m_GUIMode == GUIMode.ROI)
			{
				if (m_DraggedAndPaint)
				{
					// m_PBPoint is the ellipse's top-left corner, set half the brush size up and
					// left of the pointer; e.g. pointer (100, 80) with size 40 gives an ellipse
					// spanning (80, 60) to (120, 100).
					Ellipse2D e = new Ellipse2D.Double(m_PBPoint.x, m_PBPoint.y, m_PBSize, m_PBSize);
					// This add holds the m_PBPoints lock, as clearROI does. The readers that iterate
					// without the lock retry on ConcurrentModificationException.
					synchronized (m_PBPoints)
					{
						m_PBPoints.add(e);
					}

					// m_PBOverlay keeps the paint across frames, unlike the main overlay which is
					// cleared every frame; only clearROI or a reallocation empties it.
					Graphics2D og2d2 = m_PBOverlay.createGraphics();
					og2d2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.35f));
					og2d2.setColor(m_SelectionColor);
					og2d2.fill(e);
					og2d2.draw(e);
					og2d2.dispose();
				}
				else
				{
					// graphics matched to brush size
					og2d.setColor(m_SelectionColor);
					m_ROIEllipse = new Ellipse2D.Double(m_PBPoint.x, m_PBPoint.y, m_PBSize, m_PBSize);
					og2d.draw(m_ROIEllipse);
				}
				
				if (m_PBOverlay != null)
				{
					// The brush overlay is drawn first, so the main overlay lands on top of it.
					g2d.drawAndFlushImage(m_PBOverlay, 0, 0, this);
				}
			}
		}
	
		og2d.setComposite(cps);
		g2d.drawAndFlushImage(m_BIOverlay, 0, 0, this);
	}
	
	/**
	 * Reads the rendered frame back once a capture has been requested: after more than 5 swaps the
	 * colour raster of the canvas minus 30 pixels on the right is read, passed through
	 * RendererPanelRT.trimBlackEdges with the overlay, and stored as m_Snapshot. Clearing
	 * m_StoreRasters at the end is what lets the timer in getSnapshotWithBlackBG restore the
	 * gradient background.
	 */
	@Override
	public void postSwap()
	{
		if (m_StoreRasters)
		{
			m_FrameCounter++;
			// wait a few frames before reading the raster
			if (m_FrameCounter > 5)
			{
				final GraphicsContext3D ctx3D = getGraphicsContext3D();
				
				// Image component and raster are reused between captures and rebuilt only when the
				// canvas size has changed.
				if (m_RasterIC == null || getWidth() - 30 != m_RasterICW || getHeight() != m_RasterICH)
				{
					m_RasterICW = getWidth() - 30;
					m_RasterICH = getHeight();
					m_RasterIC = new ImageComponent2D(ImageComponent.FORMAT_RGB,
			                 new BufferedImage(getWidth() - 30, getHeight(), BufferedImage.TYPE_INT_RGB));
			      m_Raster = new Raster(new Point3f(-1.0f, -1.0f, -1.0f), Raster.RASTER_COLOR,
					  0, 0, getWidth() - 30, getHeight(), m_RasterIC, null);
				}
				
				ctx3D.readRaster(m_Raster);
				m_RasterImage = (BufferedImage) m_Raster.getImage().getImage();
				BufferedImage bi = RendererPanelRT.trimBlackEdges(m_RasterImage, m_BIOverlay);
				
				// A square snapshot pads the shorter side and centres the image, e.g. 300 by 200
				// becomes 300 by 300 with 50 pixels above; the padding is zero-filled, black for
				// an opaque RGB type.
				if (m_SquareSnapshot)
				{
					int w = bi.getWidth();
					int h = bi.getHeight();
					System.out.println("PMCanvas3D:updating thumbnail image:w:" + w + ":h:" + h);
					int nw = w;
					int nh = h;
					int padx = 0;
					int pady = 0;
					
					if (w != h)
					{
						if (w > h)
						{
							// vertical padding
							nw = w;
							nh = w;
							pady = (w - h)/2;
						}
						else
						{
							// horizontal padding
							nw = h;
							nh = h;
							padx = (h - w)/2;
						}
						
						BufferedImage squareImage = new BufferedImage(nw, nh, bi.getType());
						Graphics2D g2 = squareImage.createGraphics();
						g2.drawImage(bi, padx, pady, null);
						g2.dispose();
						bi = squareImage;
						System.out.println("PMCanvas3D:updating thumbnail image:nw:" + nw + ":nh:" + nh);
					}
				}
				
				m_Snapshot = bi;
				// The scale is captured together with the image, e.g. pixel size 0.6 gives 600.
				m_ScaleFor2DSnapshot = 1000d * m_PixelSize;
				
				// With m_SaveSnapshot set, listeners get a mode-change event with code 70 and
				// state true once an image exists; the flag is reset either way.
				if (m_SaveSnapshot)
				{
					if (m_Snapshot != null)
					{
						fireModeChangeEvent(70, true);
					}
					
					m_SaveSnapshot = false;
				}
				
				m_StoreRasters = false;
			}
		}
	}
	
	public void setGUIMode(GUIMode mode)
	{
		this.m_GUIMode = mode;
		updateView();
	}
	
	/**
	 * Changing the ROI type also discards the current ROI, because clearROI rebuilds m_ROI as the
	 * shape class the new type needs; the rectangle casts depend on that.
	 */
	public void setROIType(ROIType roiType)
	{
		this.m_ROIType = roiType;
		clearROI();
	}
	
	public ROIType getROIType()
	{
		return m_ROIType;
	}
	
	public GUIMode getGUIMode()
	{
		return m_GUIMode;
	}
	
	
	public double getScaleFor2DSnapshot()
	{
		return m_ScaleFor2DSnapshot;
	}
	
	public double getPixelSize()
	{
		return m_PixelSize;
	}
	
	/**
	 * Either calculator may be null; postRender and the deviation click use the double one when
	 * both are set.
	 */
	public void setSurfaceDeviationCalculator(SurfaceDeviationCalculator sdc, SurfaceDeviationCalculatorF sdcF)
	{
		this.m_Sdc = sdc;
		this.m_SdcF = sdcF;
	}
	
	/**
	 * Builds the camera pose as translate(centre) · rotZ(pan) · rotX(−tilt) · translate(0, 0, eye
	 * distance), so the camera sits m_EyePos along its own z axis from the centre of interest. It
	 * writes into the member transforms and returns m_ViewTransform itself, so a held result
	 * changes on the next call. With start values the camera is 600 units from (0, 0, 50).
	 */
	public Transform3D getCameraInWorldTfx()
	{
		m_COI.setTranslation(new Vector3d(m_X, m_Y, m_Z));
		m_TfxPan.rotZ(Math.toRadians(m_Pan));
		m_TfxTilt.rotX(Math.toRadians(-m_Tilt));
		m_TfxZ.setTranslation(new Vector3d(0, 0, m_EyePos));
		m_TfxTemp.mul(m_COI, m_TfxPan);
		m_TfxTemp.mul(m_TfxTemp, m_TfxTilt);
		m_ViewTransform.mul(m_TfxTemp, m_TfxZ);
		
		return m_ViewTransform;
	}
	
	// camera around the origin at distance camZ, optionally flipped around Y
	public Transform3D getCameraInWorldTfx(double camZ, boolean flipY)
	{
		// Unlike the no-argument version this allocates fresh transforms, so the result belongs to
		// the caller, and it ignores the centre of interest and eye distance. The translation is
		// −camZ along z, the opposite sign to the main chain, and the optional 180° turn about Y
		// comes after the tilt.
		Transform3D cLW = new Transform3D(); // camera in world tfx result
		Transform3D coi = new Transform3D();
		Transform3D cPan = new Transform3D();
		Transform3D cTilt = new Transform3D();
		Transform3D cFlipY = new Transform3D();
		Transform3D cZ = new Transform3D();
		
		coi.setTranslation(new Vector3d(0, 0, 0));
		cPan.rotZ(Math.toRadians(m_Pan));
		cTilt.rotX(Math.toRadians(-m_Tilt));
		cFlipY.rotY(Math.PI); // flip around Y
		cZ.setTranslation(new Vector3d(0, 0, -camZ));
		
		Transform3D panTilt = new Transform3D();
		panTilt.mul(coi, cPan);
		panTilt.mul(panTilt, cTilt);
		
		if (flipY)
		{
			panTilt.mul(panTilt, cFlipY);
		}
		
		cLW.mul(panTilt, cZ);
		
		return cLW;
	}
	
	/**
	 * Same chain with pan and tilt offset by panOffset and tiltOffset degrees. It returns a new transform
	 * but overwrites the member temporaries.
	 */
	public Transform3D getCameraTfx(int panOffset, int tiltOffset)
	{
		Transform3D view = new Transform3D();
		m_COI.setTranslation(new Vector3d(m_X, m_Y, m_Z));
		m_TfxPan.rotZ(Math.toRadians(m_Pan + panOffset));
		// The offset is added after negating the tilt, e.g. tilt −90 with offset 10 rotates by
		// 100° about X.
		m_TfxTilt.rotX(Math.toRadians(-m_Tilt + tiltOffset));
		m_TfxZ.setTranslation(new Vector3d(0, 0, m_EyePos));
		m_TfxTemp.mul(m_COI, m_TfxPan);
		m_TfxTemp.mul(m_TfxTemp, m_TfxTilt);
		view.mul(m_TfxTemp, m_TfxZ);
		return view;
	}
	
	/**
	 * Pushes the camera state to Java 3D: refreshes all controllable shapes, recomputes the camera
	 * transform, points the light along the negated camera translation, from the camera position
	 * toward the world origin, applies the projection and moves the view platform. It does nothing
	 * until a universe is attached.
	 */
	public void updateView()
	{
		if (m_Universe == null && m_SimpleUniverse == null) { return; }
		refreshControlledShapes();
		m_ViewTransform = getCameraInWorldTfx();
		m_ViewTransform.get(m_LightDirection);
		m_LightDirection.negate();
		m_DirectionalLight.setDirection(m_LightDirection);
		if (m_IsParallelProjection)
		{
			// The physical screen is sized once, on the first parallel update: width = pixel size
			// × canvas pixels and height keeps the screen's physical aspect, e.g. 0.6 × 800 = 480
			// with aspect 0.5625 giving 270. Afterwards only mouseWheelMoved changes it.
			if (!m_ParallelProjectionInitDone)
			{
				m_PixelSize = m_Zoom;
				Screen3D s3D = this.getScreen3D();
				double physicalWidth = s3D.getPhysicalScreenWidth();
				double physicalHeight = s3D.getPhysicalScreenHeight();
				double aspectRatio = 1; // default: 1:1
				
				
				// A physical width of 0 or less keeps the 1:1 default and avoids dividing by zero.
				if (physicalWidth > 0)
				{
					aspectRatio = physicalHeight / physicalWidth;
				}
				
				Dimension sDim = this.getSize();
				
				int w = (int) sDim.getWidth();
				int h = (int) sDim.getHeight();
	
				s3D.setPhysicalScreenWidth(m_PixelSize * (double) w);
				s3D.setPhysicalScreenHeight(m_PixelSize * (double) w * aspectRatio);
				m_ParallelProjectionInitDone = true;
			}
			
			m_View.setProjectionPolicy(View.PARALLEL_PROJECTION);
			m_View.setScreenScalePolicy(View.SCALE_EXPLICIT);
			m_View.setScreenScale(m_Scale);
		}
		else
		{
			m_View.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
			m_View.setFieldOfView(Math.toRadians(m_FOV));	
		}
		
		// A back clip distance of 10000 keeps far geometry visible with the 600-unit default eye
		// distance.
		m_View.setBackClipDistance(10000);
		m_VpTG.setTransform(m_ViewTransform);
	}
	
	public Transform3D getViewTransform()
	{
		return m_ViewTransform;
	}
	
	/**
	 * Projects a virtual-world point to canvas pixels through the current vworld-to-image-plate
	 * transform, using the shared m_TmpPnt3d and m_TmpTfx as scratch so p3 is left unchanged; p2
	 * is filled and returned.
	 */
	public Point2d get3DTo2DPointVW(Point3d p3, Point2d p2)
	{
		m_TmpPnt3d.set(p3);
		getVworldToImagePlate(m_TmpTfx);
		m_TmpTfx.transform(m_TmpPnt3d);
		getPixelLocationFromImagePlate(m_TmpPnt3d, p2);
		return p2;
	}
	
	/**
	 * Expects a point already in image-plate coordinates, as the triangle methods produce by
	 * premultiplying the world-to-image-plate transform; no transform is applied here.
	 */
	public Point2d get3DTo2DPoint(Point3d p3, Point2d p2)
	{
		getPixelLocationFromImagePlate(p3, p2); 
		return p2;
	}
	
	/**
	 * True if any stored brush ellipse contains the pixel, false when nothing has been painted.
	 * The list is iterated without its lock, so a ConcurrentModificationException from a
	 * concurrent add restarts the scan after a 10 ms pause.
	 */
	public boolean isPointInsidePaintedROI(Point2d p2)
	{
		boolean result = false;
		
		if (m_PBPoints.isEmpty())
		{
			return result;
		}
		
		while (true)
		{
			try
			{
				for (Ellipse2D e : m_PBPoints)
				{
					if (e.contains(p2.x, p2.y))
					{
						return true;
					}
				}
				
				return result;
			}
			catch (ConcurrentModificationException cme)
			{
				System.out.println("PMCanvas3D:isPointInsidePaintedROI:concurrent modification of m_PBPoints, wait...");
				// wait and retry
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{
					
				}
			}
		}
	}
	
	/**
	 * Same test for a virtual-world point, projected first with get3DTo2DPointVW into the shared
	 * m_TmpPnt2d.
	 */
	public boolean isPointInsidePaintedROI(Point3d p3)
	{
		boolean result = false;
		get3DTo2DPointVW(p3, m_TmpPnt2d);
		
		if (m_PBPoints.isEmpty())
		{
			return result;
		}
		
		while (true)
		{
			try
			{
				for (Ellipse2D e : m_PBPoints)
				{
					if (e.contains(m_TmpPnt2d.x, m_TmpPnt2d.y))	
					{
						return true;
					}
				}
				
				return result;
			}
			catch (ConcurrentModificationException cme)
			{
				System.out.println("PMCanvas3D:isPointInsidePaintedROI:concurrent modification of m_PBPoints, wait...");
				// wait and retry
				try
				{
					Thread.sleep(10);
				}
				catch (Exception e)
				{
					
				}
			}
		}
	}
	
	/**
	 * True when the projected point lies inside the rectangle or path ROI; an empty ROI contains
	 * nothing.
	 */
	public boolean isPointInsideROI(Point3d p3)
	{
		get3DTo2DPointVW(p3, m_TmpPnt2d);
		return m_ROI.contains(m_TmpPnt2d.x, m_TmpPnt2d.y);
	}

	/**
	 * Dispatches each drag step by mode: ROI editing, moving or rotating selected shapes,
	 * two-button panning of the centre of interest, or orbiting the camera. dx and dy are the
	 * change since the previous press or drag in m_Anchor, which is updated at the end whatever
	 * branch ran. Alt releases most modes to orbiting, and the ROI branch also ignores Ctrl drags.
	 */
	public void mouseDragged(MouseEvent e)
	{
		setCursor(HAND_CURSOR);
		m_Dragged = true;
		int x = e.getX();
		int y = e.getY();

		// change in mouse position since the last event
		short dx = (short) (x - m_Anchor.x);
		short dy = (short) (y - m_Anchor.y);
		
		// ROI controls
		if (m_GUIMode == GUIMode.ROI && !e.isAltDown() && !e.isControlDown())
		{
			// Rectangle edits are recomputed from m_CacheROI and the total offset since the press.
			// Dragging a corner past the opposite side flips the rectangle to keep its size
			// non-negative: cache (100, 100, 50, 40) dragged at its upper-left by dx = 20 gives x
			// 120, width 30, while dx = 70 gives x 150, width 20.
			if (m_ROIType == ROIType.RECTANGLE)
			{
				Rectangle2D rect = (Rectangle2D) m_ROI;
				
				// Note: below ROI control handling is also performed in mouseReleased!
				int dxROI = e.getX() - (int) m_ROIAnchor.getX();
				int dyROI = e.getY() - (int) m_ROIAnchor.getY();
				
				if (m_ClickedROIControl == ClickedROIControl.UPPER_LEFT)
				{
					int xtmp = (int) m_CacheROI.getX() + dxROI;
					int w = (int) m_CacheROI.getWidth() - dxROI;
					
					if (w < 0)
					{
						// workaround: draw other side
						xtmp += w;
						w = -w;
					}
					
					int ytmp = (int) m_CacheROI.getY() + dyROI;
					int h = (int) m_CacheROI.getHeight() - dyROI;
					
					// The top-edge flip pins y at the cached bottom edge, giving the same result
					// as the x case: cache y 100, height 40 and dy 60 give y 140, height 20.
					if (h < 0)
					{
						// workaround: draw other side
						ytmp = (int) m_CacheROI.getY() + (int) m_CacheROI.getHeight();
						h = -h;
					}
					
					rect.setRect(xtmp, ytmp, w, h);
				}
				else if (m_ClickedROIControl == ClickedROIControl.UPPER_RIGHT)
				{
					int xtmp = (int) m_CacheROI.getX();
					int w = (int) m_CacheROI.getWidth() + dxROI;
					
					if (w < 0)
					{
						// workaround: draw other side
						xtmp += w;
						w = (int) m_CacheROI.getX() - xtmp;
					}
					
					int ytmp = (int) m_CacheROI.getY() + dyROI;
					int h = (int) m_CacheROI.getHeight() - dyROI;
					
					if (h < 0)
					{
						// workaround: draw other side
						ytmp = (int) m_CacheROI.getY() + (int) m_CacheROI.getHeight();
						h = -h;
					}
					
					rect.setRect(xtmp, ytmp, w, h);
				}
				else if (m_ClickedROIControl == ClickedROIControl.LOWER_RIGHT)
				{
					int xtmp = (int) m_CacheROI.getX();
					int w = (int) m_CacheROI.getWidth() + dxROI;
					
					if (w < 0)
					{
						// workaround: draw other side
						xtmp += w;
						w = (int) m_CacheROI.getX() - xtmp;
					}
					
					int ytmp = (int) m_CacheROI.getY();
					int h = (int) m_CacheROI.getHeight() + dyROI;
					if (h < 0)
					{
						// workaround: draw other side
						ytmp += h;
						h = (int) m_CacheROI.getY() - ytmp;
					}
					
					rect.setRect(xtmp, ytmp, w, h);
				}
				else if (m_ClickedROIControl == ClickedROIControl.LOWER_LEFT)
				{
					int xtmp = (int) m_CacheROI.getX() + dxROI;
					int w = (int) m_CacheROI.getWidth() - dxROI;
					
					if (w < 0)
					{
						// workaround: draw other side
						xtmp += w;
						w = -w;
					}
					
					int ytmp = (int) m_CacheROI.getY();
					int h = (int) m_CacheROI.getHeight() + dyROI;
					
					if (h < 0)
					{
						// workaround: draw other side
						ytmp += h;
						h = (int) m_CacheROI.getY() - ytmp;
					}
					
					rect.setRect(xtmp, ytmp, w, h);
				}
				else
				{
					// A press inside the body moves the whole rectangle by the total offset; a
					// press outside all handles draws a new rectangle between the press point and
					// the pointer, min and abs allowing any drag direction.
					if (m_ClickedROIControl == ClickedROIControl.BASE)
					{
						rect.setRect(m_CacheROI.getX() + dxROI, m_CacheROI.getY() + dyROI, 
						m_CacheROI.getWidth(), m_CacheROI.getHeight());
						
						updateView();
					}
					else
					{
						rect.setRect(Math.min(e.getX(), m_ROIAnchor.x), 
						Math.min(e.getY(), m_ROIAnchor.y), Math.abs(e.getX() - m_ROIAnchor.x), 
						Math.abs(e.getY() - m_ROIAnchor.y));	
					}
				}
			}
			else if (m_ROIType == ROIType.GENERAL_PATH)
			{
				// A closed path moves only if the press was inside it; the path and its vertex
				// markers are shifted by the per-event delta, since no cached copy of the path
				// exists.
				GeneralPath gp = ((GeneralPath) m_ROI);
				
				if (m_GP_ROI_finished && m_ClickedROIControl == ClickedROIControl.BASE) 
				{
					// move general path by translation matrix
					AffineTransform trAf = new AffineTransform();
					trAf.translate(dx, dy);
					
					gp.transform(trAf);
					synchronized (m_GP_ROI_Points)
					{
						for (Point p : m_GP_ROI_Points)
						{
							p.x += dx;
							p.y += dy;
						}
					}
					
					updateView();
				}
			}
			else if (m_ROIType == ROIType.PAINTBRUSH || m_ROIType == ROIType.TRIM_PAINTBRUSH)
			{
				// paint: the brush ellipse is stored in postRender
				m_DraggedAndPaint = true;
				// Painting sets only the brush position here; postRender stores an ellipse each
				// frame while m_DraggedAndPaint is true.
				m_PBPoint.x = x - m_PBSize / 2;
				m_PBPoint.y = y - m_PBSize / 2;
				updateView();
			}
		}
		else if (m_GUIMode == GUIMode.MOVE && !e.isAltDown())
		{
			// move the selected shapes
			LinkedList<ControllableShape3D> controlledShapes = new LinkedList<ControllableShape3D>();
			// All controllable shapes are gathered, but only the selected ones change.
			ControllableShape3D.recurseAllControlledShapes(m_Scene, controlledShapes);
			
			if (m_ArcClicked)
			{
				// After an arc press the angle comes from where the current pick ray meets the
				// rotation arc, so it follows the pointer instead of accumulating deltas; the
				// resulting rotation and translation are copied into the surface parameters.
				PickRay pickRay = createPickRay(this, e.getX(), e.getY());
				Point3d loc = new Point3d();
				Vector3d dir = new Vector3d();
				pickRay.get(loc, dir);
				Object userData = null;
				
				for (int i = 0; i < controlledShapes.size(); i++)
				{
					if (controlledShapes.get(i) != null && controlledShapes.get(i).isSelected())
					{
						m_RotationAngle = controlledShapes.get(i).calculateArcIntersection(loc, dir, m_AxisDragDirection);
						
						// update the surface parameters
						userData = controlledShapes.get(i).getUserData();
						
						if (userData != null && userData instanceof SurfaceModel)
						{
							controlledShapes.get(i).getTransform(m_Tfx3D);
							m_Tfx3D.get(m_TfxMatrix);
							// After an arc rotation, the surface parameters take their Euler
							// angles and translation (a turn about the centre shifts it) from the
							// shape transform.
							MatrixOp.getEulerAngles(m_TfxMatrix, m_EulerAngles);
							SurfaceModel sm = (SurfaceModel) userData;
							
							if (sm.getSurfaceParams() != null)
							{
								sm.getSurfaceParams().setRotX(m_EulerAngles.x);
								sm.getSurfaceParams().setRotY(m_EulerAngles.y);
								sm.getSurfaceParams().setRotZ(m_EulerAngles.z);
								sm.getSurfaceParams().setX(m_TfxMatrix.m03);
								sm.getSurfaceParams().setY(m_TfxMatrix.m13);
								sm.getSurfaceParams().setZ(m_TfxMatrix.m23);
							}
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < controlledShapes.size(); i++)
				{
					if (controlledShapes.get(i) != null && controlledShapes.get(i).isSelected())
					{
						// translations
						if (SwingUtilities.isLeftMouseButton(e))
						{
							// The left button translates along the picked axis and any other
							// button rotates about it, dx negated on the way; the returned length
							// or angle feeds the lower-left readout.
							m_TranslationLength = controlledShapes.get(i).translatePixels(-dx, dy, m_AxisDragDirection);
						}
						// rotations
						else
						{
							m_RotationAngle = controlledShapes.get(i).rotatePixels(-dx, dy, m_AxisDragDirection);
						}
						
						// update the surface parameters
						Object userData = controlledShapes.get(i).getUserData();
						
						if (userData != null && userData instanceof SurfaceModel)
						{
							controlledShapes.get(i).getTransform(m_Tfx3D);
							m_Tfx3D.get(m_TfxMatrix);
							SurfaceModel sm = (SurfaceModel) userData;
							
							if (sm.getSurfaceParams() != null)
							{
								// The translation column m03, m13, m23 and the Euler angles of the
								// shape transform are copied into the surface parameters so they
								// follow the drag, a shift or a turn.
								sm.getSurfaceParams().setX(m_TfxMatrix.m03);
								sm.getSurfaceParams().setY(m_TfxMatrix.m13);
								sm.getSurfaceParams().setZ(m_TfxMatrix.m23);
								MatrixOp.getEulerAngles(m_TfxMatrix, m_EulerAngles);
								sm.getSurfaceParams().setRotX(m_EulerAngles.x);
								sm.getSurfaceParams().setRotY(m_EulerAngles.y);
								sm.getSurfaceParams().setRotZ(m_EulerAngles.z);
							}
						}
					}
				}
			}
			
			refreshControlledShapes(controlledShapes);
		}
		else if (SwingUtilities.isLeftMouseButton(e) &&
			SwingUtilities.isRightMouseButton(e))
		{
			// pan the center of interest
			Transform3D camInW = getCameraInWorldTfx();
			// Both buttons pan: the camera moves in its own frame by (−dx/5, dy/5) and the point
			// m_EyePos in front of it becomes the new centre of interest, e.g. a 10-pixel drag to
			// the right shifts it 2 units.
			m_TfxTranslate.setTranslation(new Vector3d(-(double) dx/5.0, (double) dy/5.0, 0));
			m_NewCaminW.mul(camInW, m_TfxTranslate);
			m_COIinCam.setTranslation(new Vector3d(0, 0, -m_EyePos));
			m_NewCOIinW.mul(m_NewCaminW, m_COIinCam);
			m_NewCOIinW.get(m_COIVector);
	
			m_X = m_COIVector.x;
			m_Y = m_COIVector.y;
			m_Z = m_COIVector.z;
	
			m_ShapeMoved = true;
			updateView();
		}
		else if (!SwingUtilities.isRightMouseButton(e) && 
			(!(m_GUIMode == GUIMode.MOVE) || e.isAltDown()) &&
			(!(m_GUIMode == GUIMode.MEASURE) || e.isAltDown()) &&
			(!(m_GUIMode == GUIMode.MEASURE_2SURF) || e.isAltDown()) &&
			(!(m_GUIMode == GUIMode.ROI) || e.isAltDown())) 
		{
			// rotate view
			m_Pan = (int) (m_Pan - 0.75 * dx);
			// Orbiting, which needs no right button and in MOVE, MEASURE, MEASURE_2SURF and ROI
			// modes needs Alt, turns 0.75° per pixel truncated to whole degrees: dx = 4 from pan
			// 180 gives 177. The brush position still tracks the pointer, but painting stops.
			m_Tilt = (int) (m_Tilt + 0.75 * dy);
			m_DraggedAndPaint = false;
			m_PBPoint.x = x - m_PBSize / 2;
			m_PBPoint.y = y - m_PBSize / 2;
			updateView();
		}
		
		// update the anchor point
		m_Anchor.x = e.getX();
		m_Anchor.y = e.getY();
	}
	
	// refresh all controlled shapes of the scene
	public void refreshControlledShapes()
	{
		// The scratch list is filled from the scene, each shape's refresh is called, and the list
		// is emptied again so it keeps no references between calls.
		m_ControlledShapes.clear();
		ControllableShape3D.recurseAllControlledShapes(m_Scene, m_ControlledShapes);
		for (int i = 0; i < m_ControlledShapes.size(); i++)
		{
			m_ControlledShapes.get(i).refresh();
		}
		m_ControlledShapes.clear();
	}
	
	/**
	 * Refreshes a list the caller has already gathered, saving a second walk of the scene.
	 */
	public void refreshControlledShapes(LinkedList<ControllableShape3D> controlledShapes)
	{
		for (int i = 0; i < controlledShapes.size(); i++)
		{
			controlledShapes.get(i).refresh();
		}
	}

	/**
	 * Renders the current view offscreen and returns it, or null when no current shape is set or
	 * the trimmed image is null. The offscreen canvas is created on first use and added to m_View;
	 * rendering happens on the black background, twice on macOS, before the gradient is restored.
	 * A non-square image is padded as in postSwap, e.g. 200 by 300 becomes 300 by 300 with 50
	 * pixels on the left, while m_Snapshot keeps the unpadded one.
	 */
	public BufferedImage generateSnapShot(boolean squareSnapshot)
	{
		if(m_CurCS == null)
		{
			return null;
		}
		
		System.out.println("PMCanvas3D:mouseClicked:snapshot icon");
		if (m_OffScreenCanvas3D == null)
		{
			// create offscreen canvas
			System.out.println("PMCanvas3D:mouseClicked:Create OffScreen Canvas 3D");
			m_OffScreenCanvas3D = createOffScreenCanvas(this, m_View);
		}
		
		Point loc = this.getLocationOnScreen();
		m_OffScreenCanvas3D.setOffScreenLocation(loc);
		Dimension d = getSize();
		
		// A zero-sized canvas skips rendering and returns whatever m_Snapshot held before.
		if (d.width > 0 && d.height > 0)
		{
			m_Background.setImage(m_BlackBackground);
			m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
			// on Mac, render twice
			if (UITools.isMac()) m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
			m_Background.setImage(m_GradientBackground);
			m_Snapshot = RendererPanelRT.trimBlackEdges(m_Snapshot, null);
			
			if (m_Snapshot == null)
			{
				return null;
			}

			if (squareSnapshot)
			{
				int w = m_Snapshot.getWidth();
				int h = m_Snapshot.getHeight();
				int nw = w, nh = h;
				int padx = 0;
				int pady = 0;
				
				if (w != h)
				{
					if (w > h)
					{
						// vertical padding
						nw = w;
						nh = w;
						pady = (w - h)/2;
					}
					else
					{
						// horizontal padding
						nw = h;
						nh = h;
						padx = (h - w)/2;
					}
					
					BufferedImage bi = new BufferedImage(nw, nh, m_Snapshot.getType());
					Graphics2D g2 = bi.createGraphics();
					g2.drawImage(m_Snapshot, padx, pady, null);
					g2.dispose();
					
					return bi;
				}
			}
		}
		
		return m_Snapshot;
	}
	
	/**
	 * Renders another canvas's view offscreen after copying its projection: screen size, physical
	 * dimensions and explicit scale in parallel mode, otherwise its field of view. The offscreen
	 * canvas is created only on the first call, attached to the view passed then; later calls
	 * reuse it. The background is left unchanged, and a zero size returns the previous m_Snapshot.
	 */
	public BufferedImage generateSnapShot(PMCanvas3D cnv, Point loc, Dimension d, View view)
	{
		if (m_OffScreenCanvas3D == null)
		{
			m_OffScreenCanvas3D = createOffScreenCanvas(cnv, view);
		}
		
		if (cnv.getProjectionMode() == ProjectionMode.PARALLEL)
		{
			Screen3D s1 = cnv.getScreen3D();
			Screen3D s2 = m_OffScreenCanvas3D.getScreen3D();
			s2.setSize(s1.getSize());
			s2.setPhysicalScreenWidth(s1.getPhysicalScreenWidth());
			s2.setPhysicalScreenHeight(s1.getPhysicalScreenHeight());
			
			view.setProjectionPolicy(View.PARALLEL_PROJECTION);
			view.setScreenScalePolicy(View.SCALE_EXPLICIT);
			view.setScreenScale(cnv.m_Scale);
		}
		else
		{
			view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
			view.setFieldOfView(Math.toRadians(cnv.getCamFOV()));	
		}
		
		view.setBackClipDistance(10000);
		m_OffScreenCanvas3D.setOffScreenLocation(loc);
		
		if (d.width > 0 && d.height > 0)
		{
			m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
			// on Mac, render twice
			if (UITools.isMac()) m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
			m_Snapshot = RendererPanelRT.trimBlackEdges(m_Snapshot, null);
		}
		
		if (m_Snapshot == null)
		{
			return null;
		}
		
		return m_Snapshot;
	}
	
	public BufferedImage getSnapShot()
	{
		return m_Snapshot;
	}
	
	/**
	 * Creates an offscreen canvas on the default screen that does not need double buffering, gives
	 * it this canvas's screen size and physical size, and adds it to the view, so that view
	 * renders into it as well.
	 */
	private OffScreenCanvas3D createOffScreenCanvas(Canvas3D cnv, View view)
	{
		GraphicsConfigTemplate3D gct3D = new GraphicsConfigTemplate3D();
		gct3D.setDoubleBuffer(GraphicsConfigTemplate3D.UNNECESSARY);

		GraphicsConfiguration cfg3D = GraphicsEnvironment.getLocalGraphicsEnvironment()
		        .getDefaultScreenDevice().getBestConfiguration(gct3D);

		OffScreenCanvas3D canvas3D = new OffScreenCanvas3D(cfg3D, true);
		System.out.println("Offscreen canvas: " + canvas3D);
		
		// Set the physical scale. The offscreen canvas must have same
		// physical sizing so that generated image has correct size.
		Screen3D s1 = cnv.getScreen3D();
		Screen3D s2 = canvas3D.getScreen3D();
		s2.setSize(s1.getSize());
		s2.setPhysicalScreenWidth(s1.getPhysicalScreenWidth());
		s2.setPhysicalScreenHeight(s1.getPhysicalScreenHeight());
		
		view.addCanvas3D(canvas3D);
		return canvas3D;
	}
	
	/**
	 * Requests a capture from the live canvas: clears m_Snapshot, sets the flags postSwap reads,
	 * switches to the black background and repaints. A Swing timer then fires every 100 ms,
	 * repainting while the capture is pending and, once postSwap has cleared m_StoreRasters,
	 * restoring the gradient. The result is read later through getSnapShot or the mode-change
	 * event.
	 */
	public void getSnapshotWithBlackBG(final boolean saveSnapshot, final boolean squareSnapshot)
	{
		m_Snapshot = null;
		
		Dimension d = getSize();
		
		if (d.width > 0 && d.height > 0)
		{
			// A capture still in progress is only reported; the new request still restarts the
			// frame count and takes over the flags.
			if (m_StoreRasters)
			{
				System.out.println("PMCanvas3D:getSnapshotWithBlackBG:previous snapshot still running...do nothing");
			}
			
			m_StoreRasters = true;
			this.m_SquareSnapshot = squareSnapshot;
			m_SaveSnapshot = saveSnapshot;
			System.out.println("PMCanvas3D:getSnapshotWithBlackBG:" + saveSnapshot);
			
			// set black background, the raster is read in postSwap
			m_Background.setImage(m_BlackBackground);
			// The counter is reset after the flags are set, so postSwap counts its frames from
			// this request.
			m_FrameCounter = 0;
			repaint();
			
			// revert the background once the raster has been stored
			Timer timer = new Timer(100, new ActionListener()
			{
				int cnt = 0;
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					cnt++;
					
					// After more than 100 ticks, about 10 seconds, the timer stops itself.
					if (cnt > 100)
					{
						((Timer) e.getSource()).stop();
						System.out.println("PMCanvas3D:getSnapshotWithBlackBG:timer timed out, quitting...");
					}
					
					if (m_StoreRasters)
					{
						repaint();
					}
					else
					{
						// reset to initial background gradient
						m_Background.setImage(m_GradientBackground);
						repaint();
						System.out.println("PMCanvas3D:getSnapshotWithBlackBG:snapshot completed, background reverted...");
						((Timer) e.getSource()).stop();
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								repaint();
							}
						});
					}
				}
			});
			
			timer.setRepeats(true);
			timer.start();
			return;
		}
		
		System.out.println("PMCanvas3D:getSnapshotWithBlackBG:canvas size too small:" + d);
	}
	
	/**
	 * Tracks the brush outline and, in SHOW_DEVIATION, picks under the pointer. Every move resets
	 * m_DraggedAndPaint, so painting continues only through drags. A deviation hit counts only
	 * when the picked shape's SurfaceModel has the same m_ImageID as the deviation-map shape; its
	 * world point goes to m_P3dDev for postRender.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void mouseMoved(MouseEvent e)
	{
		// ROI paintbrush position
		m_DraggedAndPaint = false;
		
		if (m_ROIType == ROIType.PAINTBRUSH || m_ROIType == ROIType.TRIM_PAINTBRUSH)
		{
			m_PBPoint.x = e.getX() - m_PBSize / 2;
			m_PBPoint.y = e.getY() - m_PBSize / 2;
			updateView();
		}
		
		// pick the deviation map surface under the mouse
		if (m_GUIMode == GUIMode.SHOW_DEVIATION && m_DeviationMapCS != null)
		{
			// Starts true for each move and is cleared only by a hit, which hides the readout once
			// the pointer leaves the surface.
			m_MouseMovingNoHit = true;
			m_PickCanvas.setShapeLocation(e);
		    PickInfo pickInfos[] = m_PickCanvas.pickAllSorted();
			
		    Node node = null;
			
			if (pickInfos != null && pickInfos.length > 0)
			{
				Point3d closestIntersectionPoint = pickInfos[0].getClosestIntersectionPoint();
				node = pickInfos[0].getNode();
				
				if (node != null)
				{
					// The pick point is in the node's local coordinates and is mapped to
					// virtual-world coordinates before use.
					node.getLocalToVworld(m_Tfx3D);
					m_Tfx3D.transform(closestIntersectionPoint);
					
					if (node.getUserData() != null && node.getUserData() instanceof ControllableShape3D)
					{
						ControllableShape3D cs = (ControllableShape3D) node.getUserData();
						
						if (cs != null && cs.getUserData() instanceof SurfaceModel)
						{
							SurfaceModel sm = (SurfaceModel) cs.getUserData();
							
							if (m_DeviationMapCS != null && m_DeviationMapCS.getUserData() instanceof SurfaceModel)
							{
								SurfaceModel smDevRef = (SurfaceModel) m_DeviationMapCS.getUserData();
								
								if (sm.m_ImageID == smDevRef.m_ImageID)
								{
									m_HitFound = true;
									m_MouseMovingNoHit = false;
									m_P3dDev.set(closestIntersectionPoint);
									updateView();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles two clicks: a left click on the snapshot icon renders a snapshot offscreen, fires
	 * the mode-change event and flashes the background, and a right click that ended no drag moves
	 * the centre of interest to the picked point. The guard reduces to "Shift not held and not
	 * both buttons", so Shift clicks are ignored with or without Ctrl.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if ((!e.isShiftDown() || e.isControlDown()) && 
				(!(e.isShiftDown() && e.isControlDown())) && 
				!(SwingUtilities.isLeftMouseButton(e) && SwingUtilities.isRightMouseButton(e)))
		{
			if (!(SwingUtilities.isRightMouseButton(e)))
			{
				if (SwingUtilities.isLeftMouseButton(e))
				{
					int width = m_BIOverlay.getWidth();
					
					// snapshot icon clicked?
					if (e.getX() >= width - 26 && e.getX() <= width - 26 + 16 && m_SimpleUniverse == null)
					{
						if (e.getY() >= 16 && e.getY() <= 32)
						{
							if(m_CurCS == null)
							{
								return;
							}
							
							System.out.println("PMCanvas3D:mouseClicked:snapshot icon");
							if (m_OffScreenCanvas3D == null)
							{
								// create offscreen canvas
								System.out.println("PMCanvas3D:mouseClicked:Create OffScreen Canvas 3D");
								m_OffScreenCanvas3D = createOffScreenCanvas(this, m_View);
							}
							
							Point loc = this.getLocationOnScreen();
							m_OffScreenCanvas3D.setOffScreenLocation(loc);
							Dimension d = getSize();
							
							if (d.width > 0 && d.height > 0)
							{
								// Physical screen dimensions are copied before every render, so
								// wheel zoom changes made since the offscreen canvas was created
								// carry over.
								Screen3D s1 = this.getScreen3D();
								Screen3D s2 = m_OffScreenCanvas3D.getScreen3D();
								s2.setPhysicalScreenWidth(s1.getPhysicalScreenWidth());
								s2.setPhysicalScreenHeight(s1.getPhysicalScreenHeight());
								
								m_Background.setImage(m_BlackBackground);
								m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
								// on Mac, render twice
								if (UITools.isMac()) m_Snapshot = m_OffScreenCanvas3D.doRender(d.width, d.height);
								m_Background.setImage(m_GradientBackground);
								// Here the overlay is passed to trimBlackEdges, and the pixel
								// scale is captured with the image.
								m_Snapshot = RendererPanelRT.trimBlackEdges(m_Snapshot, m_BIOverlay);
								m_ScaleFor2DSnapshot = 1000d * m_PixelSize;
								
								if (m_Snapshot == null)
								{
									return;
								}
								
								// Listeners receive code 70 with state true; a null image returns
								// before the flash.
								fireModeChangeEvent(70, true);
							}
							
							// short flash
							m_Background.setColor(1, 1, 1);
							updateView();
							// The background colour is set to white and a one-shot 200 ms timer
							// sets it back to black.
							Timer timer = new Timer(200, new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									m_Background.setColor(0, 0, 0);
									updateView();
								}
							});
							
							timer.setRepeats(false);
							timer.start();
						}
					}
				}
			}
			else if (!m_Dragged && !m_ShapeMoved)
			{
				if (SwingUtilities.isRightMouseButton(e))
				{
					// Re-centring is allowed in VIEW and SELECT_MEASUREMENT, and with Alt in MOVE,
					// MEASURE and MEASURE_2SURF.
					if (m_GUIMode == GUIMode.VIEW || m_GUIMode == GUIMode.SELECT_MEASUREMENT || 
						((m_GUIMode == GUIMode.MOVE || m_GUIMode == GUIMode.MEASURE || 
						m_GUIMode == GUIMode.MEASURE_2SURF) && e.isAltDown()))
					{
						// set the center of interest to the picked point
						m_PickCanvas.setShapeLocation(e);
					    PickInfo pickInfos[] = m_PickCanvas.pickAllSorted();
						
					    Node node = null;
						
						if (pickInfos != null && pickInfos.length > 0)
						{
							// The nearest hit, mapped to virtual-world coordinates, becomes the
							// centre of interest; a click on empty space restores the start centre
							// (0, 0, 50).
							Point3d closestIntersectionPoint = pickInfos[0].getClosestIntersectionPoint();
							node = pickInfos[0].getNode();
							
							if (node != null)
							{
								Transform3D tfx = new Transform3D();
								node.getLocalToVworld(tfx);
								tfx.transform(closestIntersectionPoint);
								m_X = closestIntersectionPoint.x;
								m_Y = closestIntersectionPoint.y;
								m_Z = closestIntersectionPoint.z;
								updateView();
							}
						}
						else
						{
							// empty space? reset
							m_X = 0;
							m_Y = 0;
							m_Z = 50;
							updateView();
						}
					}
				}
			}
		}
		
		// m_ShapeMoved is set only by a two-button pan, so it suppresses just the click that ends
		// that drag where AWT sends one; as it sends none after most drags, a press clears it too.
		m_ShapeMoved = false;
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		
	}
	
	/**
	 * Starts every gesture: resets the drag flags, then in turn selects a measurement, hit-tests
	 * or extends the ROI, picks an axis or arc for moving, picks the surface to select or measure
	 * on, adds a deviation measurement, and records the anchor. Several steps can act on one
	 * press, e.g. a MOVE press that misses every axis and arc also reselects the picked shape
	 * below.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		// clear cursor
		setCursor(Cursor.getDefaultCursor());

		m_Dragged = m_ShapeMoved = false;
		int x = e.getX();
		int y = e.getY();

		int d2 = m_ControlBoxSide/2;
		
		// select the measurement hit by the mouse
		if (m_GUIMode == GUIMode.SELECT_MEASUREMENT)
		{
			// The last status-1 annotation whose drawn path meets the 5 by 5 box at the pointer
			// becomes the only selected one, and with no hit all are deselected; the box starts at
			// the pointer rather than centring on it.
			if (m_CurCS != null)
			{
				SurfaceModel sm = (SurfaceModel) m_CurCS.getUserData();
				
				if (sm != null)
				{
					LinkedList<CAnnotation> measurements = sm.getMeasurements();
					CAnnotation cAnnotation = null;
					synchronized (measurements)
					{
						for (CAnnotation cA : measurements)
						{
							if (cA.getShapes() != null && cA.getStatus() == 1)
							{
								if (cA.getShapes()[0].intersects(e.getX(), e.getY(), 5, 5))
								{
									cAnnotation = cA;
								}
							}
						}
						for (CAnnotation cA : measurements)
						{
							if (cAnnotation != null && cAnnotation.equals(cA))
							{
								cA.setSelected(true);
							}
							else
							{
								cA.setSelected(false);
							}
						}
					}
				}
			}
		}
		
		// ROI editing
		boolean foundAxis = false;
		// ROI editing runs with Shift or in ROI mode, never with Alt.
		if (!e.isAltDown() && (e.isShiftDown() || m_GUIMode == GUIMode.ROI))
		{
			if (m_ROIType == ROIType.RECTANGLE)
			{
				Rectangle2D rect = (Rectangle2D) m_ROI;
				// The rectangle is cached before hit-testing so drags are computed from this
				// state. Each handle zone is the open square ±3 pixels around its corner, tested
				// upper-left, upper-right, lower-right, lower-left, so on a rectangle under 6
				// pixels wide the earlier corner wins; otherwise a press inside is BASE.
				m_CacheROI.setRect(rect); // cache the current rect
				
				// check for control points first
				if (x > rect.getX() - d2 && x < rect.getX() + d2
				    && y > rect.getY() - d2 && y < rect.getY() + d2)
				{
					m_ClickedROIControl = ClickedROIControl.UPPER_LEFT;
				}
				else if (x > rect.getX() + rect.getWidth() - d2
				    && x < rect.getX() + rect.getWidth() + d2
				    && y > rect.getY() - d2 && y < rect.getY() + d2)
				{
					m_ClickedROIControl = ClickedROIControl.UPPER_RIGHT;
				}
				else if (x > rect.getX() + rect.getWidth() - d2
				    && x < rect.getX() + rect.getWidth() + d2
				    && y > rect.getY() + rect.getHeight() - d2
				    && y < rect.getY() + rect.getHeight() + d2)
				{
					m_ClickedROIControl = ClickedROIControl.LOWER_RIGHT;
				}
				else if (x > rect.getX() - d2
				    && x < rect.getX() + d2
				    && y > rect.getY() + rect.getHeight() - d2
				    && y < rect.getY() + rect.getHeight() + d2)
				{
					m_ClickedROIControl = ClickedROIControl.LOWER_LEFT;
				}
				else if (rect.contains(x, y))
				{
					m_ClickedROIControl = ClickedROIControl.BASE;
				}
				else
				{
					m_ClickedROIControl = ClickedROIControl.NONE;
				}
				
				m_ROIAnchor.x = e.getX();
				m_ROIAnchor.y = e.getY();
			}
			else if (m_ROIType == ROIType.GENERAL_PATH)
			{
				// A press inside a closed path marks BASE for moving; while the path is still open
				// each press appends a vertex instead.
				if(m_ROI.contains(x, y))
				{
					m_ClickedROIControl = ClickedROIControl.BASE;
				}
				else
				{
					m_ClickedROIControl = ClickedROIControl.NONE;
				}
				
				if (!m_GP_ROI_finished)
				{
					// add a point; double click/right click closes the path
					GeneralPath gp = ((GeneralPath) m_ROI);
					synchronized(m_GP_ROI_Points)
					{
						m_GP_ROI_Points.add(new Point(x, y));
					}
					
					// first or following points?
					if (m_GP_ROI_Points.size() == 1)
					{
						// The size is read after the add, so 1 means this is the first vertex and
						// it starts the subpath.
						gp.moveTo(x, y);
					}
					else
					{
						gp.lineTo(x, y);
					}
					
					// close shapes
					if (SwingUtilities.isRightMouseButton(e)
					    || e.getClickCount() == 2)
					{
						// A right click or double click adds its point and then closes the path
						// back to the first vertex; a double click thus contributes two vertices,
						// one from each press.
						gp.closePath();
						m_GP_ROI_finished = true;
					}
				}
			}
		}
		// Move
		else if (m_GUIMode == GUIMode.MOVE && !e.isAltDown())
		{
			// MOVE press: a pick ray from the pointer is tested against the axes of each selected
			// shape, d1[0] >= 0 signalling a hit. The left button prepares a translation readout,
			// the right button locks the rotation start, and m_AxisDragDirection keeps the result
			// of the last selected shape tested.
			PickRay pr = createPickRay(this, e.getX(), e.getY());
			Point3d loc = new Point3d();
			Vector3d dir = new Vector3d();
			pr.get(loc, dir);
			double[] d1 = new double[1];
			double maxDistance = Double.MAX_VALUE;
			double distance = 0;
			ControllableShape3D minCS = null;	// closest intersected object
			boolean unselectAll = true;
			m_ArcClicked = false;
			
			LinkedList<ControllableShape3D> controlledShapes = new LinkedList<ControllableShape3D>();
			ControllableShape3D.recurseAllControlledShapes(m_Scene, controlledShapes);

			for (int i = 0; i < controlledShapes.size(); i++)
			{
				// only the currently selected shapes can be moved
				if (controlledShapes.get(i).isSelected())
				{
					Object userData = controlledShapes.get(i).getUserData();
					
					if (userData != null && userData instanceof SurfaceModel)
					{
						// For each selected SurfaceModel the current translation and Euler angles
						// are printed to standard output.
						controlledShapes.get(i).getTransform(m_Tfx3D);
						m_Tfx3D.get(m_TfxMatrix);
						MatrixOp.getEulerAngles(m_TfxMatrix, m_EulerAngles);
						System.out.println("");
						System.out.println(String.valueOf(m_TfxMatrix.m03) + ", " + String.valueOf(m_TfxMatrix.m13) + ", " + String.valueOf(m_TfxMatrix.m23) + ", " +
							String.valueOf(m_EulerAngles.x) + ", " + String.valueOf(m_EulerAngles.y) + ", " + String.valueOf(m_EulerAngles.z));
					}
					
					SurfaceModel sm = null;
					
					if (controlledShapes.get(i) != null && controlledShapes.get(i).getUserData() != null
						&& controlledShapes.get(i).getUserData() instanceof SurfaceModel)
					{
						sm = (SurfaceModel) controlledShapes.get(i).getUserData();
					}
					
					ControllableShape3D cs = this.m_CurCS;
					
					// mark the text annotations of the current surface as deleted
					if (cs != null && cs.getUserData() != null && cs.getUserData() instanceof SurfaceModel
						&& sm != null)
					{
						// When both the current shape and this selected shape carry a
						// SurfaceModel, every text annotation of the current surface gets status
						// 3, so postRender, which draws only status 1, stops showing them.
						SurfaceModel smCur = (SurfaceModel) cs.getUserData();
						LinkedList<CAnnotation> measurements = smCur.getMeasurements();

						if (measurements != null)
						{
							synchronized (measurements)
							{
								for (CAnnotation ca : measurements)
								{
									if (ca.getType() == CAnnotation.TYPE_DISTANCE)
									{
										ca.getAnnotation().setStatus(3);
									}
								}
							}
						}
					}
					
					PickedAxis pA = controlledShapes.get(i).isAxisPicked(loc, dir, d1);
					
					if (d1[0] >= 0)
					{
						foundAxis = true;
						
						if (SwingUtilities.isLeftMouseButton(e))
						{
							m_ShowTranslationLength = true;
						}
						else if (SwingUtilities.isRightMouseButton(e))
						{
							controlledShapes.get(i).lockRotationStart(loc, dir, pA);
							m_ShowRotationAngle = true;
						}
					}
					
					m_AxisDragDirection = pA;
				}
			}
			
			// Arcs are tried only if no axis was hit; an arc press locks the rotation start and
			// returns at once, skipping the selection pick and the anchor update, as arc drags
			// follow the pick ray rather than the mouse delta.
			if (!foundAxis)
			{
				for (int i = 0; i < controlledShapes.size(); i++)
				{
					if (controlledShapes.get(i) != null && controlledShapes.get(i).isSelected())
					{
						PickedAxis pA = controlledShapes.get(i).isArcPicked(loc, dir, d1);
						if (pA == PickedAxis.X_AXIS)
						{
							m_AxisDragDirection = PickedAxis.X_AXIS;
							controlledShapes.get(i).lockRotationStart(loc, dir, pA);
							m_ArcClicked = true;
						}
						else if (pA == PickedAxis.Y_AXIS)
						{
							m_AxisDragDirection = PickedAxis.Y_AXIS;
							controlledShapes.get(i).lockRotationStart(loc, dir, pA);
							m_ArcClicked = true;
						}
						if (pA == PickedAxis.Z_AXIS)
						{
							m_AxisDragDirection = PickedAxis.Z_AXIS;
							controlledShapes.get(i).lockRotationStart(loc, dir, pA);
							m_ArcClicked = true;
						}
					}
				}
				
				if (m_ArcClicked)
				{
					// display angle rotation
					m_ShowRotationAngle = true;
					return;
				}
			}

			if (minCS != null && !foundAxis)
			{
				for (int i = 0; i < controlledShapes.size(); i++)
				{
					controlledShapes.get(i).setSelected(false);
				}
				
				minCS.setSelected(true);
			}
			else if (!unselectAll && minCS == null)
			{
				for (int i = 0; i < controlledShapes.size(); i++)
				{
					controlledShapes.get(i).setSelected(false);
				}
			}
			
			refreshControlledShapes(controlledShapes);
		}
		
		// select a shape or add measurement points
		if (!e.isShiftDown() && (m_GUIMode != GUIMode.ROI || !m_GP_ROI_finished || m_ClickedROIControl != ClickedROIControl.BASE))
		{
			// Picking for selection and measurement runs without Shift, except for a press inside
			// a closed path in ROI mode, which moves the path instead. The nearest hit is mapped
			// to world coordinates; a press on empty space clears m_SomethingSelected, which lets
			// mouseReleased deselect everything.
			m_PickCanvas.setShapeLocation(e);
		    PickInfo pickInfos[] = m_PickCanvas.pickAllSorted();
			
		    Node node = null;
			
			if (pickInfos != null && pickInfos.length > 0)
			{
				Point3d closestIntersectionPoint = pickInfos[0].getClosestIntersectionPoint();
				node = pickInfos[0].getNode();
				
				if (node != null)
				{
					node.getLocalToVworld(m_Tfx3D);
					m_Tfx3D.transform(closestIntersectionPoint);
					
					if (node.getUserData() != null && node.getUserData() instanceof ControllableShape3D)
					{
						ControllableShape3D cs = (ControllableShape3D) node.getUserData();
						
						// Measurement points are stored in the current shape's local coordinates,
						// mapped through the inverse of its transform, so they stay attached when
						// the shape moves and postRender maps them back. A double click or right
						// click ends the measurement unless isCurrentMeasurementTorso returns
						// true.
						if (m_GUIMode == GUIMode.MEASURE && !e.isAltDown())
						{
							if (m_CurCS != null && m_CurCS.getUserData() instanceof SurfaceModel)
							{
								SurfaceModel sm = (SurfaceModel) m_CurCS.getUserData();
								// transform into the local coordinates of the current shape
								m_CurCS.getTransform(m_Tfx3D);
								m_Tfx3D.invert();
								m_Tfx3D.transform(closestIntersectionPoint);
								
								if (e.getClickCount() > 1 || SwingUtilities.isRightMouseButton(e))
								{
									if (!sm.isCurrentMeasurementTorso())
									{
										sm.finishMeasurement(CAnnotation.TYPE_MEASURE_LENGTH);
									}
								}
								else
								{
									sm.addMeasurementPoint(closestIntersectionPoint);
								}
							}
						}
						
						else if (m_GUIMode == GUIMode.MEASURE_ANGLE && !e.isAltDown())
						{
							if (m_CurCS != null && m_CurCS.getUserData() instanceof SurfaceModel)
							{
								SurfaceModel sm = (SurfaceModel) m_CurCS.getUserData();
								// transform into the local coordinates of the current shape
								m_CurCS.getTransform(m_Tfx3D);
								m_Tfx3D.invert();
								m_Tfx3D.transform(closestIntersectionPoint);
								
								// Angle points are added on single left clicks only; a right or
								// double click adds nothing here.
								if (e.getClickCount() <= 1 && !SwingUtilities.isRightMouseButton(e))
								{
									sm.addAngleMeasurementPoint(closestIntersectionPoint);
								}
							}
						}
						else if (m_GUIMode == GUIMode.MEASURE_2SURF && !e.isAltDown())
						{
							if (m_CurCS != null && m_CurCS.getUserData() instanceof SurfaceModel)
							{
								SurfaceModel sm = (SurfaceModel) m_CurCS.getUserData();
								// transform into the local coordinates of the current shape
								m_CurCS.getTransform(m_Tfx3D);
								m_Tfx3D.invert();
								m_Tfx3D.transform(closestIntersectionPoint);
								
								// Two-surface measurement: the first click adds a point to the
								// current surface's list and clicks the checkbox at index 2 of the
								// picked shape's attached panel; the second adds the end point,
								// finishes the measurement and clicks that first shape's checkbox
								// again. resetHiddenCS undoes a half-done pair.
								if (m_HiddenCS != null)
								{
									// second point: finish the measurement and show the hidden surface again
									sm.addMeasurementPoint(closestIntersectionPoint);
									sm.finishMeasurement(CAnnotation.TYPE_MEASURE_LENGTH);
									Object o = m_HiddenCS.getAttachedObject();
									
									if (o != null && o instanceof JPanel)
									{
										((JCheckBox) ((JPanel) o).getComponent(2)).doClick();
									}
									m_HiddenCS = null;
								}
								else
								{
									// first point: hide the picked surface
									sm.addMeasurementPoint(closestIntersectionPoint);
									m_HiddenCS = cs;
									Object o = m_HiddenCS.getAttachedObject();
									
									if (o != null && o instanceof JPanel)
									{
										((JCheckBox) ((JPanel) o).getComponent(2)).doClick();
									}
								}
							}
						}
						else if (!(m_GUIMode == GUIMode.ROI && !m_GP_ROI_finished)
							&& !(m_GUIMode == GUIMode.SELECT_MEASUREMENT)
							&& !(m_GUIMode == GUIMode.MOVE && foundAxis))
						{
							// In any other mode, except while drawing a path ROI, selecting
							// measurements or pressing a MOVE axis, the picked shape becomes the
							// only selected one and coordinate systems are shown.
							LinkedList<ControllableShape3D> controlledShapes = new LinkedList<ControllableShape3D>();
							ControllableShape3D.recurseAllControlledShapes(m_Scene, controlledShapes);
							{
								for (ControllableShape3D shape : controlledShapes)
								{
									shape.setSelected(false);
								}
								cs.setSelected(true);
								ControllableShape3D.setShowCoordSys(true);
								m_SomethingSelected = true;
							}
						}
					}
				}
			}
			else
			{
				m_SomethingSelected = false;
			}
		}
		
		if (m_GUIMode == GUIMode.SHOW_DEVIATION)
		{
			// right click: add a distance measurement
			if (SwingUtilities.isRightMouseButton(e) && m_DeviationMapCS != null)
			{
				// A right click on the deviation-map surface adds a distance annotation to the
				// current surface, labelled with the deviation in mm to three decimals; this point
				// stays in world coordinates, unlike the measurement points above.
				m_PickCanvas.setShapeLocation(e);
			    PickInfo pickInfos[] = m_PickCanvas.pickAllSorted();
				
			    Node node = null;
				
				if (pickInfos != null && pickInfos.length > 0)
				{
					Point3d closestIntersectionPoint = pickInfos[0].getClosestIntersectionPoint();
					node = pickInfos[0].getNode();
					
					if (node != null)
					{
						node.getLocalToVworld(m_Tfx3D);
						m_Tfx3D.transform(closestIntersectionPoint);
						
						if (node.getUserData() != null && node.getUserData() instanceof ControllableShape3D)
						{
							ControllableShape3D cs = (ControllableShape3D) node.getUserData();
							
							if (cs != null && cs.getUserData() instanceof SurfaceModel)
							{
								SurfaceModel sm = (SurfaceModel) cs.getUserData();
								
								if (m_DeviationMapCS != null && m_DeviationMapCS.getUserData() instanceof SurfaceModel)
								{
									SurfaceModel smDevRef = (SurfaceModel) m_DeviationMapCS.getUserData();
									
									if (sm.m_ImageID == smDevRef.m_ImageID)
									{
										if (m_CurCS != null && m_CurCS.getUserData() instanceof SurfaceModel)
										{
											SurfaceModel smCur = (SurfaceModel) m_CurCS.getUserData();
											if (m_Sdc != null)
											{
												double d = m_Sdc.findClosestDistance(closestIntersectionPoint);
												smCur.addDistanceMeasurement(sm.m_ImageID, closestIntersectionPoint, m_DecFormatDev.format(d) + " mm");
											}
											else if (m_SdcF != null)
											{
												double d = m_SdcF.findClosestDistance(closestIntersectionPoint);
												smCur.addDistanceMeasurement(sm.m_ImageID, closestIntersectionPoint, m_DecFormatDev.format(d) + " mm");
											}
											
											updateView();
										}
									}
								}
							}
						}
					}	
				}
			}
		}
		
		m_Anchor.x = e.getX();
		m_Anchor.y = e.getY();
	}
	
	public void setSelectionColor(Color c)
	{
		m_SelectionColor = c;
	}
	
	/**
	 * mouseReleased runs this action with a null event after a TRIM_PAINTBRUSH stroke, so it must
	 * be set before painting in that mode.
	 */
	public void setTrimAction(Action action)
	{
		this.m_TrimAction = action;
	}
	
	/**
	 * mouseReleased runs this action with a null event after a PAINTBRUSH stroke, so it must be
	 * set before painting in that mode.
	 */
	public void setROIAction(Action action)
	{
		this.m_ROIAction = action;
	}
	
	/**
	 * Ends a gesture: hides the drag readout, hands a finished paint stroke to the ROI or trim
	 * action and clears the painting, settles a Shift rectangle edit, deselects everything after a
	 * plain click on empty space, and redraws.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// hide angle and translation info
		m_ShowRotationAngle = false;
		m_ShowTranslationLength = false;
		
		// The action runs before clearROI, so it can still read m_PBPoints and the painted
		// overlay; clearing first would hand it an empty ROI.
		if (m_DraggedAndPaint && m_ROIType == ROIType.PAINTBRUSH && m_GUIMode == GUIMode.ROI)
		{
		    m_ROIAction.actionPerformed(null);
			m_DraggedAndPaint = false;
			clearROI();
		}
		
		if (m_DraggedAndPaint && m_ROIType == ROIType.TRIM_PAINTBRUSH && m_GUIMode == GUIMode.ROI)
		{
		    m_TrimAction.actionPerformed(null);
			m_DraggedAndPaint = false;
			clearROI();
		}
		
		// same ROI control handling as in mouseDragged
		if ((e.isShiftDown()) && m_ROIType == ROIType.RECTANGLE)
		{
			// Shift-drag rectangle edits are settled here with the same arithmetic as
			// mouseDragged, because a Shift drag outside ROI mode is not applied there; the handle
			// state then returns to NONE.
			Rectangle2D rect = (Rectangle2D) m_ROI;
			
			int dxROI = e.getX() - (int) m_ROIAnchor.getX();
			int dyROI = e.getY() - (int) m_ROIAnchor.getY();
			
			if (m_ClickedROIControl == ClickedROIControl.UPPER_LEFT)
			{
				int xtmp = (int) m_CacheROI.getX() + dxROI;
				int w = (int) m_CacheROI.getWidth() - dxROI;
				
				if (w < 0)
				{
					// workaround: draw other side
					xtmp += w;
					w = -w;
				}
				
				int ytmp = (int) m_CacheROI.getY() + dyROI;
				int h = (int) m_CacheROI.getHeight() - dyROI;
				
				if (h < 0)
				{
					// workaround: draw other side
					ytmp = (int) m_CacheROI.getY() + (int) m_CacheROI.getHeight();
					h = -h;
				}
				
				rect.setRect(xtmp, ytmp, w, h);
			}
			else if (m_ClickedROIControl == ClickedROIControl.UPPER_RIGHT)
			{
				int xtmp = (int) m_CacheROI.getX();
				int w = (int) m_CacheROI.getWidth() + dxROI;
				
				if (w < 0)
				{
					// workaround: draw other side
					xtmp += w;
					w = (int) m_CacheROI.getX() - xtmp;
				}
				
				int ytmp = (int) m_CacheROI.getY() + dyROI;
				int h = (int) m_CacheROI.getHeight() - dyROI;
				
				if (h < 0)
				{
					// workaround: draw other side
					ytmp = (int) m_CacheROI.getY() + (int) m_CacheROI.getHeight();
					h = -h;
				}
				
				rect.setRect(xtmp, ytmp, w, h);
			}
			else if (m_ClickedROIControl == ClickedROIControl.LOWER_RIGHT)
			{
				int xtmp = (int) m_CacheROI.getX();
				int w = (int) m_CacheROI.getWidth() + dxROI;
				
				if (w < 0)
				{
					// workaround: draw other side
					xtmp += w;
					w = (int) m_CacheROI.getX() - xtmp;
				}
				
				int ytmp = (int) m_CacheROI.getY();
				int h = (int) m_CacheROI.getHeight() + dyROI;
				if (h < 0)
				{
					// workaround: draw other side
					ytmp += h;
					h = (int) m_CacheROI.getY() - ytmp;
				}
				
				rect.setRect(xtmp, ytmp, w, h);
			}
			else if (m_ClickedROIControl == ClickedROIControl.LOWER_LEFT)
			{
				int xtmp = (int) m_CacheROI.getX() + dxROI;
				int w = (int) m_CacheROI.getWidth() - dxROI;
				
				if (w < 0)
				{
					// workaround: draw other side
					xtmp += w;
					w = -w;
				}
				
				int ytmp = (int) m_CacheROI.getY();
				int h = (int) m_CacheROI.getHeight() + dyROI;
				
				if (h < 0)
				{
					// workaround: draw other side
					ytmp += h;
					h = (int) m_CacheROI.getY() - ytmp;
				}
				
				rect.setRect(xtmp, ytmp, w, h);
			}
			else if (m_ClickedROIControl == ClickedROIControl.BASE)
			{
				rect.setRect(m_CacheROI.getX() + dxROI, m_CacheROI.getY() + dyROI, 
				m_CacheROI.getWidth(), m_CacheROI.getHeight());
			}
			else
			{
				rect.setRect(Math.min(e.getX(), m_ROIAnchor.x), 
				Math.min(e.getY(), m_ROIAnchor.y), Math.abs(e.getX() - m_ROIAnchor.x), 
				Math.abs(e.getY() - m_ROIAnchor.y));	
			}
			
			m_ClickedROIControl = ClickedROIControl.NONE;
		}
		
		// unselect all shapes
		if (!m_Dragged && !m_SomethingSelected && 
			!(m_ROIType == ROIType.PAINTBRUSH) && !(m_GUIMode == GUIMode.ROI))
		{
			// A click without drag while m_SomethingSelected is false, outside ROI mode and not in
			// PAINTBRUSH, deselects every shape and hides the coordinate systems.
			LinkedList<ControllableShape3D> controlledShapes = new LinkedList<ControllableShape3D>();
			ControllableShape3D.recurseAllControlledShapes(m_Scene, controlledShapes);
			for (ControllableShape3D shape : controlledShapes)
				shape.setSelected(false);
			
			ControllableShape3D.setShowCoordSys(false);
		}
		
		updateView();
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Without Alt the wheel zooms: in parallel projection by scaling the physical screen 1% per
	 * notch, in perspective by moving the eye 5 units per notch, or 15 with Ctrl. With Alt in a
	 * paintbrush ROI mode it resizes the brush instead.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		int notches = e.getWheelRotation();
		
		if (!e.isAltDown())
		{
			if (m_IsParallelProjection)
			{
				// zoom by scaling the physical screen size
				double scaleFactor = 1+0.01*notches;
				// Two notches give a factor of 1.02, so a 480-unit-wide screen over 800 pixels
				// becomes 489.6 and the pixel size 0.612; m_Zoom follows it, and factors compound
				// across events.
				Screen3D s3D = this.getScreen3D();
				double physicalWidth = s3D.getPhysicalScreenWidth();
				double physicalHeight = s3D.getPhysicalScreenHeight();
				
				Dimension d = this.getSize();
				int w = (int) d.getWidth();
				int h = (int) d.getHeight();
				
				s3D.setPhysicalScreenWidth(scaleFactor * physicalWidth);
				s3D.setPhysicalScreenHeight(scaleFactor * physicalHeight);
				
				m_PixelSize = scaleFactor * physicalWidth / d.getWidth();
				m_Zoom = m_PixelSize;
			}
			else
			{
				// ctrl: move the camera faster
				if (e.isControlDown())
				{
					m_EyePos += 15 * notches;
				}
				else
				{
					m_EyePos += 5 * notches;
				}
			}
		}
		
		// alt: change the paint brush size
		if ((m_ROIType == ROIType.PAINTBRUSH || m_ROIType == ROIType.TRIM_PAINTBRUSH) && m_GUIMode == GUIMode.ROI)
		{
			if (e.isAltDown())
			{
				// The size changes by −2 per notch and is applied only if it stays within 20 to
				// 100: 40 with −3 notches becomes 46, while 40 with 11 notches would be 18 and is
				// refused.
				if (m_PBSize - 2 * notches <= 100)
				{
					if (m_PBSize - 2 * notches >= 20)
					{
						m_PBSize -= 2 * notches;
					}
				}
			}
		}
		
		updateView();
	}
	
	/**
	 * Sets the brush diameter directly, without the 20 to 100 bounds the wheel keeps.
	 */
	public void setPBSize(int size)
	{
		this.m_PBSize = size;
	}

	public Shape getROI()
	{
		return m_ROI;
	}
	
	/**
	 * Filled by getTrimmedSTL.
	 */
	public int getTriangleCountOutsideROI()
	{
		return m_TriangleCountOutsideROI;
	}
	
	/**********************************************************************************************
	 * Marks the triangles lying completely inside the painted ROI (paintedROI) or the ROI shape
	 **********************************************************************************************/
	public boolean[] getTrimmedSTL(int[] p, Point3f p3[], Transform3D chainLW, boolean paintedROI)
	{
		// p holds vertex indices, three per triangle; vertices go to image-plate coordinates
		// through world-to-image-plate × chainLW when given, then to pixels. A triangle is kept
		// when all three corners are inside, or unconditionally when painting mode has no ellipses
		// or m_ROI is null. The rest are counted into m_TriangleCountOutsideROI, e.g. 10 triangles
		// with 7 kept give 3.
		boolean[] b = new boolean[p.length / 3];
		Arrays.fill(b, false);
		m_TriangleCountOutsideROI = 0;
		
		Point3d pA = new Point3d();
		Point2d pAI = new Point2d();
		Point3d pB = new Point3d();
		Point2d pBI = new Point2d();
		Point3d pC = new Point3d();
		Point2d pCI = new Point2d();
		
		getVworldToImagePlate(m_TmpTfx);
		if (chainLW != null)
		{
			// mul(chainLW) post-multiplies, so chainLW acts on each vertex first.
			m_TmpTfx.mul(chainLW);
		}
		
		Point3f[] p3f = new Point3f[p3.length];
		for (int i = 0; i < p3.length; i++)
		{
			if (p3[i] != null)
			{
				Point3f p2 = new Point3f(p3[i]);
				m_TmpTfx.transform(p2);
				p3f[i] = p2;
			}
		}
		
		int cnt = 0;
		for (int i = 0; i < p.length / 3; i++)
		{
			pA.set(p3f[p[i * 3]]);
			get3DTo2DPoint(pA, pAI);
			
			pB.set(p3f[p[i * 3 + 1]]);
			get3DTo2DPoint(pB, pBI);
			
			pC.set(p3f[p[i * 3 + 2]]);
			get3DTo2DPoint(pC, pCI);
			
			if (paintedROI)
			{
				// nothing painted: keep all triangles
				if (m_PBPoints.isEmpty() || isPointInsidePaintedROI(pAI) && isPointInsidePaintedROI(pBI) && isPointInsidePaintedROI(pCI))
				{
					b[i] = true;
					cnt++;
				}
			}
			else if (m_ROI == null || m_ROI.contains(pAI.x, pAI.y) && m_ROI.contains(pBI.x, pBI.y) && m_ROI.contains(pCI.x, pCI.y))
			{
				b[i] = true;
				cnt++;
			}
		}
		
		m_TriangleCountOutsideROI = b.length - cnt;
		return b;
	}
	
	/**
	 * Filled by getTrianglesWithinROI for double-precision input only.
	 */
	public int[] getTrianglesOutsideROI()
	{
		return m_TrianglesOutsideROI;
	}
	
	public boolean[] getSelectionTriangleArray()
	{
		return m_SelectionTriangleArray;
	}
	
	/**
	 * Returns the ROI-selected triangles of p as flat index triples in mesh order, using p3f when
	 * given and p3d otherwise. Vertices are mapped as in getTrimmedSTL and each triangle is
	 * rasterized into a canvas-sized pixel-owner buffer, −1 meaning no owner. Without depthSort a
	 * triangle counts once the rasterizer reports coverage; with it triangles go in ascending
	 * summed z, useROIPoints swaps m_ROI for the brush ellipses, and only triangles owning a pixel
	 * at the end count.
	 */
	public int[] getTrianglesWithinROI(int[] p, Point3d p3d[], Point3f[] p3f, Transform3D chainLW, boolean depthSort, boolean useROIPoints)
	{
		boolean useFloat = false;
		if (p3f != null)
		{
			useFloat = true;
		}
		
		m_TrianglesOutsideROI = null;
		
		Point3d pA = new Point3d();
		Point2d pAI = new Point2d();
		Point3d pB = new Point3d();
		Point2d pBI = new Point2d();
		Point3d pC = new Point3d();
		Point2d pCI = new Point2d();
		
		int[] depthOrder = null;
		
		// per pixel triangle id buffer
		int[] pixelOwners = new int[getWidth() * getHeight()];
		// Sized from the current canvas, matching m_Rasterizer, which
		// allocateOverlayAndRasterImages keeps at canvas size.
		Arrays.fill(pixelOwners, -1);
		m_SelectionTriangleArray = null;
		m_SelectionTriangleArray = new boolean[p.length / 3];
		Arrays.fill(m_SelectionTriangleArray, false);
		
		getVworldToImagePlate(m_TmpTfx);
		if (chainLW != null)
		{
			m_TmpTfx.mul(chainLW);
		}
		
		int cnt = 0;
		Point3f[] p3f2 = null;
		Point3d[] p3d2 = null;
		
		if (useFloat)
		{
			p3f2 = new Point3f[p3f.length];
			for (int i = 0; i < p3f.length; i++)
			{
				if (p3f[i] != null)
				{
					Point3f p2 = new Point3f(p3f[i]);
					m_TmpTfx.transform(p2);
					p3f2[i] = p2;
				}
			}
			
			if (depthSort)
			{
				depthOrder = depthSortTriangles(p, p3f2);
			}
		}
		else
		{
			p3d2 = new Point3d[p3d.length];
			for (int i = 0; i < p3d.length; i++)
			{
				if (p3d[i] != null)
				{
					Point3d p2 = new Point3d(p3d[i]);
					m_TmpTfx.transform(p2);
					p3d2[i] = p2;
				}
			}
			
			if (depthSort)
			{
				depthOrder = depthSortTriangles(p, p3d2);
			}
		}
				
		// queryIndex is the triangle being drawn, the i-th entry of the depth order when sorting,
		// and is the value the rasterizer receives for pixelOwners.
		int queryIndex = 0;
		for (int i = 0; i < p.length / 3; i++)
		{
			if (depthSort)
			{
				queryIndex = depthOrder[i];
			}
			else
			{
				queryIndex = i;
			}
			
			if (useFloat)
			{
				pA.set(p3f2[p[queryIndex * 3]]);
				pB.set(p3f2[p[queryIndex * 3 + 1]]);
				pC.set(p3f2[p[queryIndex * 3 + 2]]);
			}
			else
			{
				pA.set(p3d2[p[queryIndex * 3]]);
				pB.set(p3d2[p[queryIndex * 3 + 1]]);
				pC.set(p3d2[p[queryIndex * 3 + 2]]);
			}
				
			// Adding 0.5 before truncation rounds non-negative pixel coordinates to the nearest
			// integer, e.g. 12.6 becomes 13.
			get3DTo2DPoint(pA, pAI);
			get3DTo2DPoint(pB, pBI);
			get3DTo2DPoint(pC, pCI);
			
			boolean somethingIsThere = false;
			
			if (depthSort)
			{
				if (useROIPoints)
				{
					somethingIsThere = m_Rasterizer.markTriangle(pixelOwners, queryIndex, (int) (pAI.x + 0.5), (int) (pAI.y + 0.5), (int) (pBI.x + 0.5), (int) (pBI.y + 0.5), (int) (pCI.x + 0.5), (int) (pCI.y + 0.5), m_PBPoints);
				}
				else
				{
					somethingIsThere = m_Rasterizer.markTriangle(pixelOwners, queryIndex, (int) (pAI.x + 0.5), (int) (pAI.y + 0.5), (int) (pBI.x + 0.5), (int) (pBI.y + 0.5), (int) (pCI.x + 0.5), (int) (pCI.y + 0.5), m_ROI, depthSort);
				}
			}
			else
			{
				somethingIsThere = m_Rasterizer.markTriangle(pixelOwners, queryIndex, (int) (pAI.x + 0.5), (int) (pAI.y + 0.5), (int) (pBI.x + 0.5), (int) (pBI.y + 0.5), (int) (pCI.x + 0.5), (int) (pCI.y + 0.5), m_ROI, depthSort);
			}
			
			// if !depthSort, mark on the fly
			if (!depthSort && somethingIsThere)
			{
				m_SelectionTriangleArray[i] = true;
			}
		}
		
		// depth sorted: mark the visible triangles
		if (depthSort)
		{
			// Only triangles that still own at least one pixel after all are drawn are selected.
			for (int i = 0; i < pixelOwners.length; i++)
			{
				if (pixelOwners[i] >= 0)
				{
					m_SelectionTriangleArray[pixelOwners[i]] = true;
				}
			}
		}
		
		// count number of true entries
		int cnt2 = 0;
		for (int i = 0; i < m_SelectionTriangleArray.length; i++)
		{
			if (m_SelectionTriangleArray[i])
			{
				cnt2++;
			}
		}
		
		// gather all triangles into an int array
		int[] markedTriangles = new int[cnt2 * 3];
		// The outside list is built only for double-precision input, sized p.length minus the
		// selected indices.
		if (p3d != null)
		{
			m_TrianglesOutsideROI = new int[p.length - markedTriangles.length];
		}
		
		int cnt3 = 0;
		int cnt4 = 0;
		for (int i = 0; i < m_SelectionTriangleArray.length; i++)
		{
			if (m_SelectionTriangleArray[i])
			{
				markedTriangles[cnt3++] = p[i * 3];
				markedTriangles[cnt3++] = p[i * 3 + 1];
				markedTriangles[cnt3++] = p[i * 3 + 2];
			}
			else if (m_TrianglesOutsideROI != null)
			{
				m_TrianglesOutsideROI[cnt4++] = p[i * 3];
				m_TrianglesOutsideROI[cnt4++] = p[i * 3 + 1];
				m_TrianglesOutsideROI[cnt4++] = p[i * 3 + 2];
			}
		}
		
		return markedTriangles;
	}
	
	/**********************************************************************************************
	 * Returns the triangles whose vertices all lie inside the painted ROI
	 **********************************************************************************************/
	public int[] getTrianglesWithinPaintedROI(int[] p, Point3d p3[], Point3f[] p3f, Transform3D chainLW)
	{
		// Works per vertex: each vertex is mapped by chainLW, which must be non-null, and tested
		// against the brush ellipses with isPointInsidePaintedROI; null vertices count as outside,
		// and p3 is used only when p3f is null.
		boolean[] vertexInside = null;
		Point3d p3d2 = null;
		if (p3f == null)
		{
			vertexInside = new boolean[p3.length];
			Arrays.fill(vertexInside, false);
			for (int i = 0; i < vertexInside.length; i++)
			{
				if (p3[i] != null)
				{
					p3d2 = new Point3d(p3[i]);
					chainLW.transform(p3d2);
					if (isPointInsidePaintedROI(p3d2))
					{
						vertexInside[i] = true;
					}
				}
			}
		}
		else
		{
			vertexInside = new boolean[p3f.length];
			Arrays.fill(vertexInside, false);
			for (int i = 0; i < vertexInside.length; i++)
			{
				if (p3f[i] != null)
				{
					p3d2 = new Point3d(p3f[i]);
					chainLW.transform(p3d2);
					if (isPointInsidePaintedROI(p3d2))
					{
						vertexInside[i] = true;
					}
				}
			}
		}
		
		boolean[] marks = new boolean[p.length / 3];
		Arrays.fill(marks, false);
		
		int cnt = 0;
		for (int i = 0; i < marks.length; i++)
		{
			// mark triangles whose vertices are all inside
			if (vertexInside[p[i * 3]] && vertexInside[p[i * 3 + 1]] && vertexInside[p[i * 3 + 2]])
			{
				cnt++;
				marks[i] = true;
			}
		}
		
		// The second pass copies the surviving index triples in mesh order, three entries per kept
		// triangle.
		int[] q = new int[cnt * 3];
		int ptr = 0;
		for (int i = 0; i < marks.length; i++)
		{
			if (marks[i])
			{
				q[3 * ptr] = p[3 * i];
				q[3 * ptr + 1] = p[3 * i + 1];
				q[3 * ptr + 2] = p[3 * i + 2];
				ptr++;
			}
		}
		
		return q;
	}
	
	/**********************************************************************************************
	 * Returns the indices of the points inside the ROI
	 **********************************************************************************************/
	public int[] getPointsWithinROI(int[] p, Point3d[] p3d, Point3f[] p3f, Transform3D chainLW, boolean bTriangleNotPoints, boolean paintedROI)
	{
		// Returns vertex indices in ascending order. With bTriangleNotPoints, triangles are first
		// chosen by getTrianglesWithinROI with depth sorting on and paintedROI selecting the brush
		// ellipses, then each of their vertices is kept only if its world position also lies in
		// the painted or shape ROI. Otherwise every p3d vertex is mapped by chainLW and tested
		// against m_ROI alone.
		boolean useFloat = false;
		Point3d pA = null;
		
		if (p3f != null)
		{
			useFloat = true;
		}
		
		int[] q = null;
		
		if (bTriangleNotPoints)
		{
			int[] triangles = getTrianglesWithinROI(p, p3d, p3f, chainLW, bTriangleNotPoints, paintedROI);
			
			Point3d p3d2 = null;
			boolean[] activeIDs = null;
			
			if (useFloat)
			{
				activeIDs = new boolean[p3f.length];
			}
			else
			{
				activeIDs = new boolean[p3d.length];
			}
			// activeIDs flags each vertex used by a selected triangle; a shared vertex is
			// re-tested while it passes, and a failure clears its flag so later occurrences skip
			// it.
			for (int i = 0; i < triangles.length; i++)
			{
				activeIDs[triangles[i]] = true;
			}
			
			pA = new Point3d();
			for (int i = 0; i < triangles.length; i++)
			{
				if (activeIDs[triangles[i]])
				{
					if (useFloat)
					{
						pA.set(p3f[triangles[i]]);
					}
					else
					{
						pA.set(p3d[triangles[i]]);
					}
					
					// chainLW transforms pA in place, which is why pA is reloaded from the input
					// for every vertex.
					chainLW.transform(pA);
					
					if (paintedROI)
					{
						if (!isPointInsidePaintedROI(pA))
						{
							activeIDs[triangles[i]] = false;
						}
					}
					else
					{
						if (!isPointInsideROI(pA))
						{
							activeIDs[triangles[i]] = false;
						}
					}
				}
			}
			
			int cnt = 0;
			for (int i = 0; i < activeIDs.length; i++)
			{
				if (activeIDs[i])
				{
					cnt++;
				}
			}
			
			q = new int[cnt];
			cnt = 0;
			for (int i = 0; i < activeIDs.length; i++)
			{
				if (activeIDs[i])
				{
					q[cnt++] = i;
				}
			}
		}
		else
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			Point3d[] p3d2 = new Point3d[p3d.length];
			
			for (int i = 0; i < p3d.length; i++)
			{
				if (p3d[i] != null)
				{
					Point3d p22 = new Point3d(p3d[i]);
					chainLW.transform(p22);
					p3d2[i] = p22;
				}
			}
			
			for (int i = 0; i < p3d2.length; i++)
			{
				if (isPointInsideROI(p3d2[i]))
				{
					list.add(new Integer(i));
				}
			}

			q = new int[list.size()];
			for (int i = 0; i < q.length; i++)
			{
				q[i] = list.get(i).intValue();
			}
		}
		
		return q;
	}
	
	/**
	 * Orders triangle indices by the sum of their three vertex z values, smallest first: sums 12,
	 * 3 and 7 give the order 1, 2, 0. Arrays.sort on objects is stable, so equal sums keep mesh
	 * order. The array is p.length long but only its first p.length / 3 entries are filled, and
	 * callers read only those.
	 */
	private int[] depthSortTriangles(int[] iPolygons, Point3d[] p3In)
	{
		int[] outArray = null;
			
		// sort triangles by the sum of their vertex depths
		DepthComparator dc = new DepthComparator();
		DepthWrapper[] dw = new DepthWrapper[iPolygons.length / 3];

		for (int i = 0; i < iPolygons.length / 3; i++)
		{
			dw[i] = new DepthWrapper(p3In[iPolygons[i * 3]].z
				+ p3In[iPolygons[i * 3 + 1]].z + p3In[iPolygons[i * 3 + 2]].z, i);
		}
		
		// sorts lowest z-Values to the beginning
		Arrays.sort(dw, dc);
		
		outArray = new int[iPolygons.length];
		
		for (int i = 0; i < dw.length; i++)
		{
			outArray[i] = dw[i].m_Index;
		}
		
		return outArray;
	}
	
	/**
	 * Same ordering for float vertices; the three z values are summed as floats before widening to
	 * double.
	 */
	private int[] depthSortTriangles(int[] iPolygons, Point3f[] p3In)
	{
		int[] outArray = null;
			
		// sort triangles by the sum of their vertex depths
		DepthComparator dc = new DepthComparator();
		DepthWrapper[] dw = new DepthWrapper[iPolygons.length / 3];

		for (int i = 0; i < iPolygons.length / 3; i++)
		{
			dw[i] = new DepthWrapper(p3In[iPolygons[i * 3]].z
				+ p3In[iPolygons[i * 3 + 1]].z + p3In[iPolygons[i * 3 + 2]].z, i);
		}
		
		// sorts lowest z-Values to the beginning
		Arrays.sort(dw, dc);
		
		outArray = new int[iPolygons.length];
		
		for (int i = 0; i < dw.length; i++)
		{
			outArray[i] = dw[i].m_Index;
		}
		
		return outArray;
	}
	
	/**
	 * Raw Comparator over DepthWrapper objects, ascending by m_Depth, with equal depths comparing
	 * as 0.
	 */
	private class DepthComparator implements Comparator
	{
		public int compare(Object c1, Object c2)
		{
			DepthWrapper b1 = (DepthWrapper) c1;
			DepthWrapper b2 = (DepthWrapper) c2;

			if (b1.m_Depth == b2.m_Depth)
			{
				return 0;
			}
			
			if (b1.m_Depth < b2.m_Depth)
			{
				return -1;
			}
			
			return 1;
		}

		public boolean equals(Object c1)
		{
			return super.equals(c1);
		}
	}
	
	/**
	 * Pairs a triangle's summed depth with its mesh index so the index survives sorting.
	 */
	private class DepthWrapper
	{
		double m_Depth = 0;
		int m_Index = 0;
		
		public DepthWrapper(double depth, int index)
		{
			this.m_Depth = depth;
			this.m_Index = index;
		}
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	
		
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	
		
	}

	/**
	 * Resizing and showing both reallocate the overlays at the new size; moving and hiding need
	 * nothing.
	 */
	@Override
	public void componentResized(ComponentEvent e)
	{
		allocateOverlayAndRasterImages();
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		allocateOverlayAndRasterImages();
	}
	
	/**
	 * Rebuilds the overlay, the brush overlay (dropping any paint), the overlay graphics and the
	 * rasterizer at the current size, doing nothing while the size is zero; the old graphics is
	 * disposed first. The native peer is then recreated with removeNotify and addNotify on every
	 * call except on macOS, where this happens only when the size differs from the last recorded
	 * one.
	 */
	private void allocateOverlayAndRasterImages()
	{
		if (getWidth() > 0 && getHeight() > 0)
		{
			m_BIOverlay = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			m_PBOverlay = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			
			if (m_OverlayG2D != null)
			{
				m_OverlayG2D.dispose();
			}
			
			m_OverlayG2D = m_BIOverlay.createGraphics();
			m_Rasterizer = new TriangleRasterizer(this.getWidth(), this.getHeight());
			
			if (!UITools.isMac() || getWidth() != m_oldWidth || getHeight() != m_oldHeight)
			{
				// re-create the native peer
				m_oldWidth = getWidth();
				m_oldHeight = getHeight();
				try
				{
					this.removeNotify();
					this.addNotify();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the ray used for MOVE picking. In perspective it runs from the centre eye through the
	 * pixel, both mapped from image plate to virtual world. In parallel it starts at the pixel's
	 * offset from the canvas centre in physical units, e.g. x = 500 on 800 pixels is 100 pixels
	 * times physical width / 800, moved by the view-platform transform, and points along the
	 * negated third column, the view's −z axis.
	 */
	private PickRay createPickRay(Canvas3D canvas, int x, int y)
	{
		boolean isPA = m_IsParallelProjection;
		
		Point3d topOfPickRay = new Point3d();	// eye position
		Point3d tailOfPickRay = new Point3d();  // pixel position
		Vector3d pickRayDirection = null;

		canvas.getCenterEyeInImagePlate(topOfPickRay);
		canvas.getPixelLocationInImagePlate(x, y, tailOfPickRay);
		
		if (isPA)
		{
			// parallel projection: start at the pixel, direction along the view axis
			double s = canvas.getScreen3D().getPhysicalScreenWidth() / canvas.getSize().getWidth();
			Transform3D tfx = new Transform3D();
			m_VpTG.getTransform(tfx);
			Matrix4d mat = new Matrix4d();
			tfx.get(mat);
			double gcxL, gcy;
			
			// offset from the canvas center
			gcxL = x - canvas.getSize().getWidth() / 2.0;
			gcy = canvas.getSize().getHeight() / 2.0 - y;
			
			topOfPickRay.x = gcxL * s;
			topOfPickRay.y = gcy * s;
			topOfPickRay.z = 0.0;
			tfx.transform(topOfPickRay);
			pickRayDirection = new Vector3d(-mat.m02, -mat.m12, -mat.m22);
		}
		else
		{
			Transform3D transform = new Transform3D();
			canvas.getImagePlateToVworld(transform);
			transform.transform(topOfPickRay);
			transform.transform(tailOfPickRay);
	
			pickRayDirection = new Vector3d(tailOfPickRay);
			pickRayDirection.sub(topOfPickRay);
		}
		
		return new PickRay(topOfPickRay, pickRayDirection);
	}
	
	// software rendering of the scene with depth sorted triangles
	public int[] softRenderScene(int[] p, Point3d[] p3d, Transform3D chainLW)
	{
		// Always depth-sorted, since softRend is fixed true. Each triangle is drawn by
		// TriangleRasterizerDebug with a grey level from the angle between its normal and the
		// fixed direction (3, 3, 3), then drawTriangleImage is called once, and the returned index
		// triples are the triangles owning at least one pixel.
		boolean softRend = true;
		boolean depthSort = softRend;
		
		int[] depthOrder = null;
		
		Point3d pA = new Point3d();
		Point2d pAI = new Point2d();
		Point3d pB = new Point3d();
		Point2d pBI = new Point2d();
		Point3d pC = new Point3d();
		Point2d pCI = new Point2d();
		
		TriangleRasterizerDebug trd = new TriangleRasterizerDebug(this.getWidth(), this.getHeight());
		
		int[] pixelOwners = new int[this.getWidth() * this.getHeight()];
		Arrays.fill(pixelOwners, -1);
		boolean[] globalPolygonArray = new boolean[p.length / 3];
		Arrays.fill(globalPolygonArray, false);
		
		getVworldToImagePlate(m_TmpTfx);
		if (chainLW != null)
		{
			m_TmpTfx.mul(chainLW);
		}
		
		Point3d[] p3d3 = new Point3d[p3d.length];
		for (int i = 0; i < p3d.length; i++)
		{
			if (p3d[i] != null)
			{
				Point3d p2 = new Point3d(p3d[i]);
				m_TmpTfx.transform(p2);
				p3d3[i] = p2;
			}
		}
		
		if (depthSort)
		{
			depthOrder = depthSortTriangles(p, p3d3);
		}
	
		int queryIndex = 0;
		for (int i = 0; i < p.length / 3; i++)
		{
			if (depthSort)
			{
				queryIndex = depthOrder[i];
			}
			else
			{
				queryIndex = i;
			}
			
			pA.set(p3d3[p[queryIndex * 3]]);
			pB.set(p3d3[p[queryIndex * 3 + 1]]);
			pC.set(p3d3[p[queryIndex * 3 + 2]]);
			
			get3DTo2DPoint(pA, pAI);
			get3DTo2DPoint(pB, pBI);
			get3DTo2DPoint(pC, pCI);
			
			// shade by the angle between the normal and a fixed light direction
			Vector3f edgeA = new Vector3f();
			Vector3f edgeB = new Vector3f();
			Vector3f normal = new Vector3f();
			Vector3f light = new Vector3f(3, 3, 3);

			edgeA.set((float) (pB.x - pA.x), (float) (pB.y - pA.y), (float) (pB.z - pA.z));
			edgeB.set((float) (pC.x - pA.x), (float) (pC.y - pA.y), (float) (pC.z - pA.z));
			normal.cross(edgeA, edgeB);
			
			double angle = normal.angle(light)/Math.PI;
			// The angle over π is scaled to 0..255, a right angle giving 127; the byte cast keeps
			// the low 8 bits, so levels above 127 become negative byte values.
			byte clr = (byte) (angle * 255);
			
			boolean somethingIsThere = false;
			trd.drawTriangle(clr, pixelOwners, queryIndex, (int) (pAI.x + 0.5), (int) (pAI.y + 0.5), (int) (pBI.x + 0.5), (int) (pBI.y + 0.5), (int) (pCI.x + 0.5), (int) (pCI.y + 0.5));
			// if !depthSort, mark on the fly
			if (!depthSort && somethingIsThere)
			{
				globalPolygonArray[i] = true;
			}
		}
		
		trd.drawTriangleImage();
		
		// depth sorted: mark the visible triangles
		if (depthSort)
		{
			for (int i = 0; i < pixelOwners.length; i++)
			{
				if (pixelOwners[i] >= 0)
				{
					globalPolygonArray[pixelOwners[i]] = true;
				}
			}
		}
		
		// count number of true entries
		int cnt2 = 0;
		for (int i = 0; i < globalPolygonArray.length; i++)
		{
			if (globalPolygonArray[i])
			{
				cnt2++;
			}
		}
		
		// gather all triangles into an int array
		int[] markedTriangles = new int[cnt2 * 3];
		
		int cnt3 = 0;
		for (int i = 0; i < globalPolygonArray.length; i++)
		{
			if (globalPolygonArray[i])
			{
				markedTriangles[cnt3++] = p[i * 3];
				markedTriangles[cnt3++] = p[i * 3 + 1];
				markedTriangles[cnt3++] = p[i * 3 + 2];
			}
		}
		
		return markedTriangles;
	}
	
	/**
	 * Restores the start camera; field of view and zoom are left as they are.
	 */
	public void resetCamera()
	{
		m_Pan = INIT_PAN;
		m_Tilt = INIT_TILT;
		m_X = INIT_X;
		m_Y = INIT_Y;
		m_Z = INIT_Z;
		m_EyePos = INIT_EYE_POS;
		updateView();
	}
	
	/**
	 * pan, tilt and fov are truncated to whole degrees, e.g. 45.7 becomes 45. The new m_Zoom
	 * affects the parallel screen size only if updateView has not yet sized it.
	 */
	public void setCameraPos(double pan, double tilt, double dist, double fov, double zoom, double x, double y, double z)
	{
		m_Pan = (int) pan;
		m_Tilt = (int) tilt;
		m_EyePos = dist;
		m_FOV = (int) fov;
		m_Zoom = zoom;
		m_X = x;
		m_Y = y;
		m_Z = z;
		updateView();
	}
	
	/**
	 * Re-centres and sets the eye distance while restoring the start pan and tilt.
	 */
	public void setCameraPos(double x, double y, double z, double dist)
	{
		m_Pan = INIT_PAN;
		m_Tilt = INIT_TILT;
		m_EyePos = dist;
		m_X = x;
		m_Y = y;
		m_Z = z;
		updateView();
	}
	
	/**
	 * These getters return the values setCameraPos takes, so a view can be saved and restored
	 * through them.
	 */
	public double getCamPan()
	{
		return m_Pan;
	}
	
	public double getCamTilt()
	{
		return m_Tilt;
	}
	
	public double getCamDist()
	{
		return m_EyePos;
	}
	
	public double getCamFOV()
	{
		return m_FOV;
	}
	
	public double getCamZoom()
	{
		return m_Zoom;
	}
	
	public double getCOI_X()
	{
		return m_X;
	}
	
	public double getCOI_Y()
	{
		return m_Y;
	}
	
	public double getCOI_Z()
	{
		return m_Z;
	}

	/**
	 * The deviation readout and right-click distance measurements act only on picks of a shape
	 * whose SurfaceModel has this shape's m_ImageID.
	 */
	public void setDeviationMapCS(ControllableShape3D cs)
	{
		m_DeviationMapCS = cs;
	}
	
	public ControllableShape3D getCurrentCS()
	{
		return m_CurCS;
	}

	/**
	 * Measurements are added to this shape's SurfaceModel, snapshots from the icon or
	 * generateSnapShot require it, and SHOW_DEVIATION draws its text annotations.
	 */
	public void setCurrentCS(ControllableShape3D csCur)
	{
		this.m_CurCS = csCur;
	}

	/**
	 * Abandons a half-finished two-surface measurement: shows the hidden shape again and removes
	 * the last point from the current surface's measurement; nothing happens when no shape is
	 * hidden.
	 */
	public void resetHiddenCS()
	{
		if (m_HiddenCS != null)
		{
			m_HiddenCS.setVisible(true);
			
			if (m_CurCS != null && m_CurCS.getUserData() != null && 
				m_CurCS.getUserData() instanceof SurfaceModel)
			{
				SurfaceModel sm = (SurfaceModel) m_CurCS.getUserData();
				sm.removeLastMeasurementPoint();
			}
			
			m_HiddenCS = null;
		}
	}

	/**
	 * Switches projection and applies it through updateView; the physical screen sizing for
	 * parallel mode happens only on the first parallel update.
	 */
	public void setProjectionMode(ProjectionMode projectionMode)
	{
		this.m_ProjectionMode = projectionMode;
		if (m_ProjectionMode == ProjectionMode.PARALLEL)
		{
			m_IsParallelProjection = true;
		}
		else
		{
			m_IsParallelProjection = false;
		}
		
		updateView();
	}

	public ProjectionMode getProjectionMode()
	{
		return m_ProjectionMode;
	}

	// action event listeners
	public void addModeChangeListener(ActionModeChangeListener listener)
	{
		// getListenerList alternates class and listener entries, so comparing every entry with the
		// listener finds a duplicate, which is reported and not added.
		Object[] l = m_EventListeners.getListenerList();
		
		for (Object o : l)
		{
			if (o.equals(listener))
			{
				System.out.println("ActionController:addModeChangeListener:already a listener:" + listener.getClass().getName());
				return;
			}
		}
		
		m_EventListeners.add(ActionModeChangeListener.class, listener);
	}
	
	// boolean: state, true: on, false: off
	private void fireModeChangeEvent(int actionMode, boolean state)
	{
		// Delivers one event to every ActionModeChangeListener, last added first, stepping through
		// the class/listener pairs; anything a listener throws is printed and ends delivery to the
		// remaining ones.
		try
		{
			ActionModeChangeEvent e = new ActionModeChangeEvent(this, actionMode, state);
			
			// Note: Guaranteed to return a non-null array
			Object[] l = m_EventListeners.getListenerList();
			
			// process the listeners last to first, notifying
			// those that are interested in this event
			
			for (int i = l.length - 2; i >= 0; i -= 2)
			{
				if (l[i] == ActionModeChangeListener.class)
				{
					((ActionModeChangeListener) l[i + 1]).actionModeChangePerformed(e);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace(System.out);
		}
	}

	/**
	 * Returns the last snapshot whatever imagesMustMatch is; getSnapshotWithBlackBG sets it to
	 * null until its capture completes.
	 */
	@Override
	public BufferedImage getImage(boolean imagesMustMatch)
	{
		return m_Snapshot;
	}
	
	/**
	 * Converts the last snapshot into the grayscale image ImageTools.createGrayscaleImage returns
	 * for 12: each pixel's average of its three low bytes, 0 to 255, is multiplied by 16 and
	 * looked up in an inverted table. Returns null without a snapshot; exceptions are printed and
	 * whatever bi16 holds is returned.
	 */
	@Override
	public BufferedImage getImage16(boolean imagesMustMatch)
	{
		BufferedImage bi16 = null;
		
		try
		{
			BufferedImage bi24 = getImage(imagesMustMatch);
			
			if (bi24 == null)
			{
				return bi24;
			}
			
			int w = bi24.getWidth();
			int h = bi24.getHeight();
			bi16 = ImageTools.createGrayscaleImage(w, h, 12);
			
			short[] bb = ImageTools.getArray16(bi16.getRaster().getDataBuffer());
			int[] ib = ImageTools.getArray24(bi24);
			
			double cw = 1;
			int levelC = 1000;
			int levelW = 2000;
			
			int widthPP16 = 0xFFF;
			// With levelC 1000, levelW 2000 and cw 1 the window runs from 0 to 2000; l1 is then
			// raised to 1, and l2 is capped at 0xFFF = 4095.
			int l1 = levelC - (int) (cw * (double) levelW) / 2; // black 16 bit value
			int l2 = levelC + (int) (cw * (double) levelW) / 2; // white 16 bit value
			
			if (l1 < 1)
			{
				l1 = 1;
			}
			
			if (l2 > widthPP16)
			{
				l2 = widthPP16;
			}
			
			short[] thisLut = new short[widthPP16 + 1];
			short[] invLut = new short[widthPP16 + 1];
			Lut.calcLut16(thisLut, widthPP16, true, l1, l2, cw);
			
			// create inverted LUT
			for (int i = 0; i < widthPP16 + 1; i++)
			{
				// invLut[i] is the first index j whose thisLut value equals i, otherwise the j
				// whose value is closest, the earliest on ties; the search covers 4096 by 4096
				// pairs.
				int minVal = 99999;
				int best = 0;
				
				for (int j = 0; j < widthPP16 + 1; j++)
				{
					int dv = thisLut[j] - i;
					
					if (dv < 0)
					{
						dv = -dv;
					}
					
					if (dv == 0)
					{
						best = j;
						break;
					}
					
					if (dv < minVal)
					{
						best = j;
						minVal = dv;
					}
				}
				
				invLut[i] = (short) best;
			}
			
			// average of R, G and B mapped through the inverted LUT
			for (int y = h - 1; y >= 0; y--)
			{
				int p = y * w;
				
				for (int x = w - 1; x >= 0; x--)
				{
					int a = ib[p + x];
					// A pixel whose three low bytes are 30, 60 and 90 averages to 60 and is looked
					// up at invLut[960]; the largest index used is 16 × 255 = 4080.
					int g = ((a & 0xFF) + ((a & 0xFF00) >> 8) + ((a & 0xFF0000) >> 16)) / 3;
					bb[p + x] = invLut[16 * g];
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
		}
		
		return bi16;
	}
	
	/**
	 * The IPrintablePanel drawing hooks are empty; only the image getters above carry behaviour.
	 */
	@Override
	public void paintCursors(Graphics2D g, double scale, int border, int h, boolean invert, boolean exString, boolean[] area)
	{
		
	}
	
	@Override
	public void paintScaleX(Graphics g, int x, int y, int w, int h, double scale, boolean invert, double pixelSize, boolean exString)
	{
		
	}
	
	@Override
	public void paintScaleY(Graphics g, int x, int y, int w, int h, double scale, boolean invert, double pixelSize, boolean exString)
	{
		
	}
	
	@Override
	public void paintAccessories(Graphics2D g2d, int h, int oW, boolean invert, boolean exString)
	{
		
	}
	
	@Override
	public Object[] getOrientationInfo()
	{
		return null;
	}
	
	@Override
	public void paintOrientationLabels(Graphics2D g2d, int w, int h)
	{
		
	}
	
	@Override
	public void paintOrientationLabels(Graphics2D g2d, int oW, int oH, int h, int border, boolean invert, boolean exString)
	{
		
	}
	
	public void paintScale(Graphics2D arg0, double arg1, int arg2, boolean arg3)
	{
		
	}

	/**
	 * The value getters return fixed values: "R" as module key, 0 for distances and positions, 1
	 * for the scale.
	 */
	@Override
	public String getModuleKey()
	{
		return "R";
	}

	@Override
	public double getDistance()
	{
		return 0;
	}

	@Override
	public double getThickness()
	{
		return 0;
	}

	@Override
	public double getFullRangeInMM()
	{
		return 0;
	}

	@Override
	public void setFullRangePrintPosition(int x)
	{
		
	}

	@Override
	public double getPositionInMM()
	{
		return 0;
	}

	@Override
	public double getFocusInMM()
	{
		return 0;
	}

	@Override
	public double getScale()
	{
		return 1;
	}

	/**
	 * Key events are registered for but not acted on.
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		
	}
}
