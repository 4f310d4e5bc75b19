package torrotor.surfacescan;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Locale;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.media.j3d.VirtualUniverse;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import belsatec.imodule.IRxApplication;
import belsatec.tools.DbTools;
import belsatec.uikit.UITools;

import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.tools.Lut;
import sellemex.types.CAnnotation;
import sellemex.types.CImage;
import sellemex.types.ProFaceImage;
import sellemex.types.SurfaceModel;
import sellemex.types.SurfaceModel.SurfaceParams;
import sellemex.typesg.Annotation;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;

import torrotor.event.ActionModeChangeEvent;
import torrotor.event.ActionModeChangeListener;
import torrotor.res.ResImg3D;
import torrotor.surfacescan.PMCanvas3D.GUIMode;
import torrotor.surfacescan.PMCanvas3D.ProjectionMode;
import torrotor.surfacescan.PMCanvas3D.ROIType;

/**
 * The surface-scan module: the current patient's face scans in a PMCanvas3D with the mode, region
 * and projection buttons. The first scan is current (measurements, regions, cuts; the deviation is
 * shown where the mouse is over it), the second is the reference of the deviation. Finished
 * measurements and distance labels are stored with their scan, a snapshot as a new image of the
 * patient.
 */
@SuppressWarnings("serial")
public class SurfaceScanModule extends JFrame implements ActionModeChangeListener
{
	private static final String[] MODE_TEXTS = { ResImg3D.L_VIEW, ResImg3D.L_MOVE, ResImg3D.L_MEASUREMENTS, ResImg3D.L_MEASURE,
		ResImg3D.L_MEASURE_2_SCANS, ResImg3D.L_ANGLE, ResImg3D.L_SELECT_MEASUREMENT, ResImg3D.L_REGION, ResImg3D.L_DEVIATION };
	private static final String[] ROI_TEXTS = { ResImg3D.L_NO_REGION, ResImg3D.L_RECTANGLE, ResImg3D.L_OUTLINE, ResImg3D.L_PAINTBRUSH,
		ResImg3D.L_TRIM_BRUSH };
	/** Image attribute of a face scan: its pose as the user moved it, "x y z rotX rotY rotZ" (mm, rad). */
	static final int ATTRIB_POSE = 610;
	/** Deviation (mm) at the red end of the colour map; green is none. */
	static final double DEVIATION_RANGE = 4.0;

	private final IRxApplication m_App;
	private final CPatient m_Patient;
	final PMCanvas3D m_Canvas;
	private final BranchGroup m_Scene = new BranchGroup();
	final LinkedList<ControllableShape3D> m_Surfaces = new LinkedList<ControllableShape3D>();
	private final HashMap<Integer, Integer> m_StoredStatus = new HashMap<Integer, Integer>();	// annotation id: status stored
	private final HashMap<Integer, ImageAttrib> m_StoredPoses = new HashMap<Integer, ImageAttrib>();	// image id: pose stored
	private SurfaceDeviationCalculator m_Deviation;	// to the reference, null without one
	private final JLabel m_Status = new JLabel(" ");

	/**
	 * Opens the module for the current patient; tells the user and returns null if the patient
	 * has no face scans.
	 */
	public static SurfaceScanModule open(IRxApplication app)
	{
		try
		{
			LinkedList<CImage> scans = new LinkedList<CImage>();
			if (app.getCurrentPatient() != null)
			{
				ImageInfo example = new ImageInfo();
				example.setPatientID(app.getCurrentPatient().getPersonID());
				scans = app.getImagingProxy().selectSurfaceImages(example);
			}
			if (scans.isEmpty())
			{
				JOptionPane.showMessageDialog(app.getMainFrame(), ResImg3D.MSG_NO_SURFACE_SCANS, ResImg3D.L_SURFACE_SCANS,
					JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			SurfaceScanModule module = new SurfaceScanModule(app, scans);
			module.setVisible(true);
			return module;
		}
		catch (Exception e)
		{
			RxLogWriter.writeLogMsg("SurfaceScanModule: opening failed", e);
			JOptionPane.showMessageDialog(app.getMainFrame(), e.toString(), ResImg3D.L_SURFACE_SCANS, JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	private SurfaceScanModule(IRxApplication app, LinkedList<CImage> scans) throws Exception
	{
		super(MessageFormat.format(ResImg3D.L_SURFACE_SCANS_OF, DbTools.getName(app.getCurrentPatient().getPersonID())));
		m_App = app;
		m_Patient = app.getCurrentPatient();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		m_Canvas = new PMCanvas3D(SimpleUniverse.getPreferredConfiguration(), false, true);

		// the scans, each with its row in the surface list
		JPanel surfaceList = new JPanel(new GridLayout(0, 1));
		for (CImage scan : scans)
		{
			ProFaceImage face = readFaceScan(scan.getImageData(),
				ImageIO.read(new ByteArrayInputStream(m_App.getImagingProxy().readSurfaceTexture(scan.getImageID()))));
			face.m_ImageID = scan.getImageID();
			loadMeasurements(face);
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			row.add(new JLabel(new ImageIcon(face.getTexture().getScaledInstance(32, 32, Image.SCALE_SMOOTH))));
			row.add(new JLabel(MessageFormat.format(m_Surfaces.isEmpty() ? ResImg3D.L_CURRENT_SCAN : ResImg3D.L_REFERENCE_SCAN,
				scan.getImageDateTime())));
			final JCheckBox visible = new JCheckBox(ResImg3D.L_VISIBLE, true);
			row.add(visible);
			surfaceList.add(row);
			final ControllableShape3D cs = new ControllableShape3D(face, m_Canvas, row);
			visible.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cs.setVisible(visible.isSelected());
				}
			});
			m_Surfaces.add(cs);
			// the pose the scan was left in
			ImageAttrib pose = scan.getAttrib(ATTRIB_POSE);
			if (pose != null)
			{
				m_StoredPoses.put(face.m_ImageID, pose);
				setPose(cs, pose.getStringValue());
			}
		}
		createScene();
		ControllableShape3D current = m_Surfaces.getFirst();
		m_Canvas.setCurrentCS(current);
		m_Canvas.setDeviationMapCS(current);
		if (m_Surfaces.size() > 1)
		{
			SurfaceModel ref = (SurfaceModel) m_Surfaces.get(1).getUserData();
			m_Deviation = new SurfaceDeviationCalculator(ref.getMesh(), ref.getIndices(), m_Surfaces.get(1));
			m_Canvas.setSurfaceDeviationCalculator(m_Deviation, null);
		}
		m_Canvas.addModeChangeListener(this);
		m_Canvas.setROIAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				cut(false);
			}
		});
		m_Canvas.setTrimAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				cut(true);
			}
		});
		// the canvas handles a press or release first; what it finished, and a moved scan's pose, is then stored
		m_Canvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				storeMeasurements();
				storePoses();
			}
		});

		JPanel east = new JPanel(new BorderLayout());
		east.add(surfaceList, BorderLayout.NORTH);
		getContentPane().add(createButtons(), BorderLayout.NORTH);
		getContentPane().add(m_Canvas, BorderLayout.CENTER);
		getContentPane().add(east, BorderLayout.EAST);
		getContentPane().add(m_Status, BorderLayout.SOUTH);
		m_Canvas.setCameraPos(0, 0, 50, 320);
		setSize(1150, 800);
		setLocationRelativeTo(app.getMainFrame());
	}

	/**
	 * Reads a face scan file: "grid w h", "serial s", "date yyyymmdd hhmmss", then w * h points
	 * "x y z" (mm) row by row, "-" for a missing point; "#" starts a comment line.
	 */
	static ProFaceImage readFaceScan(byte[] data, BufferedImage texture) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
		int w = 0, h = 0, date = 0, time = 0;
		String serial = "";
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#"))
			{
				continue;
			}
			switch (f[0])
			{
				case "grid": w = Integer.parseInt(f[1]); h = Integer.parseInt(f[2]); break;
				case "serial": serial = f[1]; break;
				case "date": date = Integer.parseInt(f[1]); time = Integer.parseInt(f[2]); break;
				case "-": points.add(null); break;
				default: points.add(new Point3d(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])));
			}
		}
		if (w < 2 || h < 2 || points.size() != w * h)
		{
			throw new IOException(MessageFormat.format(ResImg3D.MSG_FACE_SCAN_GRID, String.valueOf(points.size()), String.valueOf(w),
				String.valueOf(h)));
		}
		return new ProFaceImage(3, date, time, serial, w, h, points.toArray(new Point3d[0]), null, null,
			new boolean[2 * (w - 1) * (h - 1)], texture, null, null, false);
	}

	/*
	 * The universe: a view on the canvas, its platform, and the scene with the light, the gradient
	 * background (white to dark blue, as the canvas restores it after a snapshot) and the scans.
	 */
	private void createScene()
	{
		VirtualUniverse universe = new VirtualUniverse();
		Locale locale = new Locale(universe);
		View view = new View();
		// one virtual unit (mm) a physical unit in either projection, whatever screen size an
		// earlier parallel view of the client left on the shared screen
		view.setScreenScalePolicy(View.SCALE_EXPLICIT);
		view.setPhysicalBody(new PhysicalBody());
		view.setPhysicalEnvironment(new PhysicalEnvironment());
		ViewPlatform platform = new ViewPlatform();
		TransformGroup vpTG = new TransformGroup();
		vpTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		vpTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		vpTG.addChild(platform);
		view.attachViewPlatform(platform);
		view.addCanvas3D(m_Canvas);
		BranchGroup viewBranch = new BranchGroup();
		viewBranch.addChild(vpTG);

		BoundingSphere bounds = new BoundingSphere(new Point3d(), 100000);
		DirectionalLight light = new DirectionalLight();
		light.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
		light.setInfluencingBounds(bounds);
		AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
		ambient.setInfluencingBounds(bounds);
		BufferedImage gradient = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = gradient.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.WHITE, 0, 200, UITools.DARK_BLUE));
		g.fillRect(0, 0, 200, 200);
		g.dispose();
		Background bg = new Background(new ImageComponent2D(ImageComponent.FORMAT_RGBA, gradient));
		bg.setImageScaleMode(Background.SCALE_FIT_ALL);
		bg.setCapability(Background.ALLOW_IMAGE_WRITE);
		bg.setCapability(Background.ALLOW_COLOR_WRITE);
		bg.setApplicationBounds(bounds);

		m_Scene.setCapability(Group.ALLOW_CHILDREN_READ);
		m_Scene.addChild(light);
		m_Scene.addChild(ambient);
		m_Scene.addChild(bg);
		for (ControllableShape3D cs : m_Surfaces)
		{
			m_Scene.addChild(cs);
		}
		locale.addBranchGraph(viewBranch);
		locale.addBranchGraph(m_Scene);
		m_Canvas.setUniverse(m_Scene, light, bg, universe, view, locale, vpTG);
	}

	/*
	 * A row of GUI modes and a row of region types (toggles), the projection, the cuts.
	 */
	private JPanel createButtons()
	{
		JPanel modes = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		ButtonGroup modeGroup = new ButtonGroup();
		for (final GUIMode mode : GUIMode.values())
		{
			JToggleButton b = new JToggleButton(MODE_TEXTS[mode.ordinal()], mode == GUIMode.VIEW);
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// a two-surface measurement left half done shows its hidden surface again
					m_Canvas.resetHiddenCS();
					m_Canvas.setGUIMode(mode);
					showColorMap(mode == GUIMode.SHOW_DEVIATION);
				}
			});
			modeGroup.add(b);
			modes.add(b);
		}
		JPanel regions = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		ButtonGroup roiGroup = new ButtonGroup();
		for (final ROIType type : ROIType.values())
		{
			JToggleButton b = new JToggleButton(ROI_TEXTS[type.ordinal()], type == m_Canvas.getROIType());
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_Canvas.setROIType(type);
				}
			});
			roiGroup.add(b);
			regions.add(b);
		}
		regions.add(button(new JButton(ResImg3D.L_REDUCE_TO_REGION), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cut(false);
			}
		}));
		regions.add(button(new JButton(ResImg3D.L_TRIM), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cut(true);
			}
		}));
		regions.add(button(new JButton(ResImg3D.L_RESET_CUT), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetCut();
			}
		}));
		regions.add(button(new JToggleButton(ResImg3D.L_PARALLEL_PROJECTION), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Canvas.setProjectionMode(
					((AbstractButton) e.getSource()).isSelected() ? ProjectionMode.PARALLEL : ProjectionMode.PERSPECTIVE);
			}
		}));
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(modes);
		p.add(regions);
		return p;
	}

	private static AbstractButton button(AbstractButton b, ActionListener l)
	{
		b.addActionListener(l);
		return b;
	}

	/*
	 * The triangles of the current scan that the region (or the painted brush) selects are cut
	 * away (trim), or all others are (reduce to the region); a region that selects none cuts nothing.
	 */
	void cut(boolean trim)
	{
		ControllableShape3D cs = m_Canvas.getCurrentCS();
		SurfaceModel sm = (SurfaceModel) cs.getUserData();
		Transform3D localToWorld = new Transform3D();
		cs.getTransform(localToWorld);
		boolean brush = m_Canvas.getROIType() == ROIType.PAINTBRUSH || m_Canvas.getROIType() == ROIType.TRIM_PAINTBRUSH;
		int[] inside = m_Canvas.getTrianglesWithinROI(sm.getIndices(), sm.getMesh(), null, localToWorld, true, brush);
		sm.cutData(trim || inside.length == 0 ? inside : m_Canvas.getTrianglesOutsideROI());
		cs.updateShape();
		m_Canvas.clearROI();
	}

	void resetCut()
	{
		ControllableShape3D cs = m_Canvas.getCurrentCS();
		((SurfaceModel) cs.getUserData()).resetCut();
		cs.updateShape();
		m_Canvas.updateView();
	}

	/* The stored measurements and labels of the scan, then the empty one being edited, which the canvas expects last. */
	private void loadMeasurements(SurfaceModel sm) throws Exception
	{
		Annotation example = new Annotation();
		example.setImageID(sm.m_ImageID);
		for (CAnnotation ca : m_App.getImagingProxy().selectAnnotations(example))
		{
			sm.getMeasurements().add(ca);
			m_StoredStatus.put(ca.getAnnotationID(), ca.getStatus());
		}
		sm.startMeasurement(CAnnotation.TYPE_MEASURE_LENGTH);
	}

	/*
	 * In the deviation mode the current scan shows the colour map of its distances to the
	 * reference (green none, red DEVIATION_RANGE and more); out of it, its texture again.
	 */
	void showColorMap(boolean on)
	{
		ControllableShape3D cs = m_Surfaces.getFirst();
		SurfaceModel sm = (SurfaceModel) cs.getUserData();
		if (on && m_Deviation != null)
		{
			Color3f[] lut = new Color3f[256];
			Lut.calcDeviationLut(lut);
			Transform3D pose = new Transform3D();
			cs.getTransform(pose);
			Point3d[] mesh = sm.getMesh();
			Color3f[] colors = new Color3f[mesh.length];
			for (int i = 0; i < mesh.length; i++)
			{
				colors[i] = lut[0];
				if (mesh[i] != null)
				{
					Point3d p = new Point3d(mesh[i]);
					pose.transform(p);
					double d = m_Deviation.findClosestDistance(p) / DEVIATION_RANGE;
					colors[i] = lut[(int) Math.round(Math.min(1, d) * (lut.length - 1))];
				}
			}
			sm.setColorMap(colors);
		}
		else if (sm.getColorMap() != null)
		{
			sm.setColorMap(null);
		}
		else
		{
			return;
		}
		cs.updateShape();
		m_Canvas.updateView();
	}

	/* Sets the scan's pose ("x y z rotX rotY rotZ", mm and rad; rotation Rz * Ry * Rx) in its surface parameters and in the scene. */
	static void setPose(ControllableShape3D cs, String pose)
	{
		String[] f = pose.trim().split("\\s+");
		SurfaceParams sp = ((SurfaceModel) cs.getUserData()).getSurfaceParams();
		sp.setX(Double.parseDouble(f[0]));
		sp.setY(Double.parseDouble(f[1]));
		sp.setZ(Double.parseDouble(f[2]));
		sp.setRotX(Double.parseDouble(f[3]));
		sp.setRotY(Double.parseDouble(f[4]));
		sp.setRotZ(Double.parseDouble(f[5]));
		Transform3D t = new Transform3D(), r = new Transform3D();
		t.rotZ(sp.getRotZ());
		r.rotY(sp.getRotY());
		t.mul(r);
		r.rotX(sp.getRotX());
		t.mul(r);
		t.setTranslation(new Vector3d(sp.getX(), sp.getY(), sp.getZ()));
		cs.setTransform(t);
	}

	private static String poseText(SurfaceParams sp)
	{
		return sp.getX() + " " + sp.getY() + " " + sp.getZ() + " " + sp.getRotX() + " " + sp.getRotY() + " " + sp.getRotZ();
	}

	/* Stores the pose of each scan that was moved or turned since it was stored (or loaded). */
	void storePoses()
	{
		try
		{
			for (ControllableShape3D cs : m_Surfaces)
			{
				SurfaceModel sm = (SurfaceModel) cs.getUserData();
				String pose = poseText(sm.getSurfaceParams());
				ImageAttrib stored = m_StoredPoses.get(sm.m_ImageID);
				if (!pose.equals(stored != null ? stored.getStringValue() : poseText(new SurfaceParams())))
				{
					ImageAttrib attrib = new ImageAttrib();
					attrib.setAttribType(ATTRIB_POSE);
					attrib.setImageID(sm.m_ImageID);
					attrib.setStringValue(pose);
					m_StoredPoses.put(sm.m_ImageID, m_App.getImagingProxy().updateImageAttrib(stored, attrib));
				}
			}
		}
		catch (Exception e)
		{
			RxLogWriter.writeLogMsg("SurfaceScanModule: storing the pose failed", e);
			m_Status.setText(MessageFormat.format(ResImg3D.MSG_STORING_POSE_FAILED, e.toString()));
		}
	}

	/*
	 * Stores the finished measurements and labels that are new, and the status of stored ones
	 * that changed (labels removed while moving a scan).
	 */
	void storeMeasurements()
	{
		IImagingProxy proxy = m_App.getImagingProxy();
		try
		{
			for (ControllableShape3D cs : m_Surfaces)
			{
				SurfaceModel sm = (SurfaceModel) cs.getUserData();
				synchronized (sm.getMeasurements())
				{
					for (CAnnotation ca : sm.getMeasurements())
					{
						if (ca == sm.getCurrentMeasurement() || ca.getVertices() == null || ca.getVertices().isEmpty())
						{
							continue;
						}
						if (ca.getAnnotationID() == 0)
						{
							ca.getAnnotation().setAnnotationID(proxy.insertAnnotation(ca).getAnnotationID());
							m_StoredStatus.put(ca.getAnnotationID(), ca.getStatus());
						}
						else if (m_StoredStatus.get(ca.getAnnotationID()) != ca.getStatus())
						{
							proxy.updateAnnotation(ca.getAnnotation());
							m_StoredStatus.put(ca.getAnnotationID(), ca.getStatus());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			RxLogWriter.writeLogMsg("SurfaceScanModule: storing measurements failed", e);
			m_Status.setText(MessageFormat.format(ResImg3D.MSG_STORING_MEASUREMENTS_FAILED, e.toString()));
		}
	}

	/**
	 * Event 70: the canvas has a snapshot, which is stored as a new image of the patient.
	 */
	public void actionModeChangePerformed(ActionModeChangeEvent e)
	{
		if (e.getID() != 70 || !e.on() || m_Canvas.getSnapShot() == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(m_Canvas.getSnapShot(), "png", png);
			ImageInfo ii = new ImageInfo();
			ii.setImageFormat("png");
			ii.setBitDepth((short) 24);
			if (m_Canvas.getProjectionMode() == ProjectionMode.PARALLEL)
			{
				ii.setPixelSize((int) Math.round(m_Canvas.getScaleFor2DSnapshot()));
			}
			CImage image = new CImage(ii, null);
			image.replaceAttribute(2, ResImg3D.L_SURFACE_SCAN_SNAPSHOT);
			image = m_App.getImagingProxy().insertImage(m_Patient, null, image, png.toByteArray(), m_App.getClientWsID(), false);
			m_Status.setText(MessageFormat.format(ResImg3D.MSG_SNAPSHOT_STORED, String.valueOf(image.getImageID())));
		}
		catch (Exception ex)
		{
			RxLogWriter.writeLogMsg("SurfaceScanModule: storing the snapshot failed", ex);
			m_Status.setText(MessageFormat.format(ResImg3D.MSG_STORING_SNAPSHOT_FAILED, ex.toString()));
		}
	}
}
