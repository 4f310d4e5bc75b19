/*
 * Shows one STL implant model in a Swing panel through a Java 3D scene that the user can orbit but
 * not zoom. init attaches one of two shared static canvases, builds the lit scene with
 * createSceneGraph and createImplantBranchGP, and saves a home view. It must run before clear or
 * updateImplant do anything, because both need the switch it creates. updateImplant clears the
 * switch and loads the file on a new thread via the database controller and getStlShape. Under a
 * lock on the switch, it then adds the shape, shifts it down by half its length and resets the
 * view, and a clear counter drops loads that were superseded meanwhile.
 */
package belsatec.implant;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.BitSet;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Light;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import belsatec.tools.DatabaseController;
import belsatec.uikit.UITools;

import romexis_lib_base.tools.Obfuscator;

public class ImplantModelRenderer extends JPanel
{
	Canvas3D m_Canvas;
	BoundingSphere m_Bounds;

	BranchGroup m_Root;
	BranchGroup m_BehaviorBranch;


	Transform3D m_SceneTransform ;
	TransformGroup m_SceneTransformGroup ;

	Transform3D m_ObjTransform;   
	TransformGroup m_ObjTransformGroup;



	Transform3D m_LightTransform1 ;
	Transform3D m_LightTransform2 ;
	TransformGroup m_Light1TransformGroup ;
	TransformGroup m_Light2TransformGroup ;

	/**
	 * Parent of the loaded model; every child it holds is shown. It is also the lock that guards
	 * m_Clears, the object translation and the child list between the caller's thread and the
	 * loader threads.
	 */
	Switch m_ImplantSwitch ;  
	// Counts the clears: a model whose loading began before the latest clear is not shown.
	private int m_Clears = 0;

	/**
	 * Base colour read only by createAppearance; Java 3D yellow is (1, 1, 0).
	 */
	Color3f m_Color = new Color3f(java.awt.Color.YELLOW);

	private SimpleUniverse m_Universe = null;
	private DatabaseController m_DatabaseController;
	private OrbitBehavior m_OrbitBehaviour;
	/**
	 * View transform that goHome returns to after each model loads, captured at the end of init.
	 */
	private Transform3D m_HomeTransform;

	/**
	 * Canvases shared by all instances, one for the 2D picker and one for the 3D view, each
	 * created on the first init of its kind and reused afterwards.
	 */
	public static Canvas3D RenderInit_canvas_imp2D = null;
	public static Canvas3D RenderInit_canvas_imp3D = null;


	public ImplantModelRenderer (DatabaseController databaseController)
	{
		m_DatabaseController = databaseController;
	}


	//
	// Build world and add geometry
	//
	public void init(boolean is2DPickerCanvas)
	{
		this.setLayout(new java.awt.FlowLayout());

		if (is2DPickerCanvas)
		{
			if (RenderInit_canvas_imp2D == null)
			{
				// Picks the best 3D-capable configuration among those of the current screen
				// device.
				GraphicsConfiguration config =
						new GraphicsConfigTemplate3D().getBestConfiguration(UITools.getCurrentGraphicsDevice().getConfigurations());


				RenderInit_canvas_imp2D = new Canvas3D(config);
			}

			// Reuse the shared Canvas3D
			m_Canvas = RenderInit_canvas_imp2D;

		}
		else
		{

			if (RenderInit_canvas_imp3D == null)
			{
				GraphicsConfiguration config =
						new GraphicsConfigTemplate3D().getBestConfiguration(UITools.getCurrentGraphicsDevice().getConfigurations());


				RenderInit_canvas_imp3D = new Canvas3D(config);
			}


			// Reuse the shared Canvas3D
			m_Canvas = RenderInit_canvas_imp3D;

		}

		// Preferred size of 130 by 300 pixels; the BorderLayout set next makes the canvas fill the
		// panel's centre.
		m_Canvas.setSize(130, 300);

		this.setLayout(new BorderLayout());
		this.setAlignmentY(JPanel.TOP_ALIGNMENT );

		this.add(m_Canvas, BorderLayout.CENTER);
		this.setBackground(Color.BLACK);

		BranchGroup scene = createSceneGraph();


		// A new universe is built around the canvas on each init, even when the canvas itself is
		// reused.
		m_Universe = new SimpleUniverse(m_Canvas);
		ViewingPlatform vp = m_Universe.getViewingPlatform();

		// This will position the viewing platform so that we can
		// see the scene
		vp.setNominalViewingTransform();

		// Create the behavior nodes
		// The behavior node will move the view branch
		m_OrbitBehaviour =  new OrbitBehavior(m_Canvas, OrbitBehavior.DISABLE_ZOOM);
		// Mouse rotation and translation are reversed, and zoom is turned off by the constructor
		// flag; the behaviour is scheduled only within the radius-100 sphere set below.
		m_OrbitBehaviour.setReverseRotate(true);
		m_OrbitBehaviour.setReverseTranslate(true);

		BoundingSphere bounds2 = new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
		m_OrbitBehaviour.setSchedulingBounds(bounds2);
		vp.setViewPlatformBehavior(m_OrbitBehaviour);


		// This will move the BranchGroup (geometry ) into the SimpleUniverse
		m_Universe.addBranchGraph(scene);


		// save the home transform
		m_HomeTransform = new Transform3D();
		// Read after addBranchGraph, so the saved home is the nominal viewing transform; its z is
		// then nudged by 0.00001 before it is stored.
		m_Universe.getViewingPlatform().getViewPlatformTransform().getTransform(m_HomeTransform);
		Vector3d vec = new Vector3d();
		m_HomeTransform.get(vec);
		vec.z+= 0.00001;
		m_HomeTransform.setTranslation(vec);

	}


	public void destroy()
	{
		// Releases the universe created by init, so init must have run first.
		m_Universe.cleanup();
	}

	public BranchGroup createSceneGraph()
	{

		Color3f teal           = new Color3f(0.1f, 0.7f, 0.9f);
		Color3f black          = new Color3f(0.0f, 0.0f, 0.0f);
		Color3f white          = new Color3f(1.0f, 1.0f, 1.0f);

		// Create the root of the branch graph
		BranchGroup localRoot = new BranchGroup();


		// Create transform to rotate the scene
		m_SceneTransform = new Transform3D();
		// Scales the scene by 0.12 and turns it by -2π/10, that is -36 degrees, about Y; the read
		// and write capabilities keep this transform changeable once live.
		m_SceneTransform.setScale(0.12f);

		Transform3D rotY = new Transform3D();
		rotY.rotY(- ((2 * Math.PI) / 10.0 ));
		m_SceneTransform.mul(rotY);

		m_SceneTransformGroup = new TransformGroup(m_SceneTransform);
		m_SceneTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		m_SceneTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		localRoot.addChild(m_SceneTransformGroup);




		// Create a bounds for the background and lights

		m_Bounds =
				new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);

		// Background and lights share a sphere of radius 100 at the origin, so none of them lights
		// or paints anything outside it.
		Background background = new Background(black);
		background.setApplicationBounds(m_Bounds);
		m_SceneTransformGroup.addChild(background);

		// Setup color and direction for two directional lights
		m_LightTransform1 = new Transform3D();
		m_LightTransform2 = new Transform3D();
		Vector3d light1Direction = new Vector3d(0.0, 1.0, 2.0);
		Vector3d light2Direction = new Vector3d(1.0, 0.0, -2.0);




		// Setting a Transform3D from a vector makes a pure translation, so each light group is
		// only offset along its direction vector.
		m_LightTransform1.set(light1Direction);
		m_LightTransform2.set(light2Direction);

		m_Light1TransformGroup = new TransformGroup(m_LightTransform1);
		m_Light2TransformGroup = new TransformGroup(m_LightTransform2);

		m_SceneTransformGroup.addChild(m_Light1TransformGroup);
		m_SceneTransformGroup.addChild(m_Light2TransformGroup);

		Vector3f light1Dir = new Vector3f(light1Direction);
		Vector3f light2Dir = new Vector3f(light2Direction);
		// Negated so each light shines from its direction point toward the origin; for example,
		// (0, 1, 2) becomes (0, -1, -2).
		light1Dir.negate();
		light2Dir.negate();
		Light light1 = new DirectionalLight(white, light1Dir);
		Light light2 = new DirectionalLight(white, light2Dir);

		light1.setInfluencingBounds(m_Bounds);
		light2.setInfluencingBounds(m_Bounds);


		m_SceneTransformGroup.addChild(light1);
		m_SceneTransformGroup.addChild(light2);



		// Create transform to position the object
		m_ObjTransform = new Transform3D();
		// Starting offset of 7 units down; updateImplant replaces it once a model arrives, and
		// ALLOW_TRANSFORM_WRITE lets it do so on the live graph.
		m_ObjTransform.setTranslation(new Vector3d(0.0, -7.0, 0.0));


		m_ObjTransformGroup = new TransformGroup(m_ObjTransform);
		m_ObjTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

		m_SceneTransformGroup.addChild(m_ObjTransformGroup);


		// Instead of creating a loader at this point
		// create a BranchGroup for our model
		// The model will be attached to the BG when it is
		// obtained.

		m_ObjTransformGroup.addChild(createImplantBranchGP());



		// Add an ambient light
		Color3f ambientColor = new Color3f(.1f, .1f, .1f);
		AmbientLight ambientLightNode = new AmbientLight(ambientColor);
		ambientLightNode.setInfluencingBounds(m_Bounds);
		// These lights hang under the object group, so they move with it when its translation
		// changes; lgt1 and lgt2 point in opposite directions, (1,1,1) and (-1,-1,-1).
		m_ObjTransformGroup.addChild(ambientLightNode);

		Color3f lColor1 = new Color3f(1.0f, 1.0f, 0.9f);
		Vector3f lDir1  = new Vector3f(1.0f, 1.0f, 1.0f);
		Color3f lColor2 = new Color3f(1.0f, 1.0f, 0.9f);
		Vector3f lDir2  = new Vector3f(-1.0f, -1.0f, -1.0f);

		DirectionalLight lgt1 =
				new DirectionalLight(lColor1, lDir1);
		lgt1.setInfluencingBounds(m_Bounds);
		m_ObjTransformGroup.addChild(lgt1);

		DirectionalLight lgt2 =
				new DirectionalLight(lColor2, lDir2);
		lgt2.setInfluencingBounds(m_Bounds);
		m_ObjTransformGroup.addChild(lgt2);



		// Create the appearance

		ColoringAttributes cola = new ColoringAttributes();
		cola.setColor(teal);
		Appearance a = new Appearance();
		a.setColoringAttributes(cola);


		return localRoot;
	}




	public void clear()
	{
		// Before init there is no switch, so nothing happens; otherwise the counter is raised and
		// every child is dropped under the same lock the loader threads take.
		if (m_ImplantSwitch != null)
		{
			synchronized (m_ImplantSwitch)
			{
				m_Clears++;
				m_ImplantSwitch.removeAllChildren();
			}
		}
	}

	public void updateImplant(final String sourceFile, final Color color, final double length)
	{
		// Before init there is no switch to fill, so the call is ignored.
		if (m_ImplantSwitch == null)
		{
			return;
		}

		clear();
		// Captured right after this call's own clear. A later clear or update raises m_Clears, so
		// this loader then sees a mismatch and discards its result.
		final int clears = m_Clears;


		// Loading runs on a separate thread so reading and parsing the STL file does not block the
		// caller; an exception in it is logged.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (sourceFile != null)
					{

						Shape3D shape3D = getStlShape(m_DatabaseController.getImplantStlFile(sourceFile), color);

						if (shape3D != null)
						{
							BranchGroup BG;

							BG = new BranchGroup();
							// ALLOW_DETACH lets a later clear remove this group from the live
							// switch.
							BG.setCapability(BranchGroup.ALLOW_DETACH);

							BG.addChild(shape3D);


							BG.compile();


							// adjust location
							double heightRatio = 1;



							// Centres the model vertically by shifting it down half its length;
							// the int cast truncates toward zero, so length 11.5 gives d = -5.75
							// and yTranslation = -5.
							double d = (heightRatio * length) / -2;
							int yTranslation = (int)d;


							// The check and the scene changes run under one lock, so a clear
							// cannot slip in between them.
							synchronized (m_ImplantSwitch)
							{
								// Cleared for a later model (or none) while this one loaded.
								if (clears != m_Clears)
									return;

								m_ObjTransform.setTranslation(new Vector3d(0.0, yTranslation, 0.0));
								m_ObjTransformGroup.setTransform(m_ObjTransform);

								m_ImplantSwitch.addChild(BG);


								// Resets any orbit the user made back to the saved home view for
								// the new model.
								m_OrbitBehaviour.setHomeTransform(m_HomeTransform);
								m_OrbitBehaviour.goHome();
							}

						}
					}

				}
				catch (java.lang.Exception e)
				{
					// A null file, a null shape or a superseded load ends the thread without
					// output; only exceptions are printed.
					System.err.println("ImplantModelRenderer:updateImplant() - Failed to load geometry "
							+ sourceFile + ": " + e);
				}

			}
		}).start();


	}


	/**
	 * Writes a transform set from pos (0, 0.4, 0) into the view platform's TransformGroup,
	 * replacing the value read from it.
	 */
	private void setViewLocation()
	{
		final Vector3d pos = new Vector3d(0.0, 0.4, 0.0);


		Transform3D t3d = new Transform3D();

		TransformGroup target;


		target = m_Universe.getViewingPlatform().getViewPlatformTransform();


		target.getTransform(t3d);



		Matrix4d mat = new Matrix4d();
		mat.rotX(- (Math.PI/2));


		mat.m03 = pos.x;
		mat.m13 = pos.y;

		t3d.set(mat);

		// take over new settings
		t3d.set(pos);

		target.setTransform(t3d);

	}


	private Shape3D getStlShape(String fileName, java.awt.Color color)
	{
		// A null path, for instance when the database controller finds no file, yields no shape,
		// so updateImplant adds nothing.
		if (fileName == null) return null;

		STLObjectJ3D obj = null;

		// encrypted STL files are decrypted before parsing
		if (fileName.trim().toUpperCase().endsWith(".STLO"))
		{
			// The suffix check trims and ignores case, so "A.stlo " qualifies. Such files are read
			// whole into bytes by getCryptedFileAsByteArray, and a null result is logged and
			// yields no shape.
			byte[] data = Obfuscator.getCryptedFileAsByteArray(fileName);
			if (data != null)
			{
				obj = new STLObjectJ3D(data, new Color3f(color));
			}
			else
			{
				System.err.println("CubeRenderer:getStlShape() - Failed to load geometry "
						+ fileName);
				return null;
			}
		}
		else
		{

			// Any other name is passed to STLObjectJ3D as a path, with the caller's colour.
			obj = new STLObjectJ3D(fileName, new Color3f(color));
		}

		return obj.getShape();
	}




	public BranchGroup createImplantBranchGP()
	{
		BranchGroup branchGP = null;

		// The switch is created here, so calling this again replaces the field that clear and
		// updateImplant lock on. CHILD_ALL shows every child regardless of the empty mask.
		m_ImplantSwitch = new Switch (Switch.CHILD_MASK, new BitSet());

		m_ImplantSwitch.setWhichChild (Switch.CHILD_ALL);
		m_ImplantSwitch.setCapability (Switch.ALLOW_SWITCH_WRITE);
		m_ImplantSwitch.setCapability (Switch.ALLOW_SWITCH_READ);


		// The children capabilities let the switch gain and lose children after compile and while
		// live.
		m_ImplantSwitch.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
		m_ImplantSwitch.setCapability(Switch.ALLOW_CHILDREN_WRITE);
		m_ImplantSwitch.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
		m_ImplantSwitch.setCapability(Switch.ALLOW_CHILDREN_EXTEND);

		m_ImplantSwitch.setCapability(Switch.ALLOW_CHILDREN_READ);



		branchGP = new BranchGroup();
		branchGP.addChild(m_ImplantSwitch);
		branchGP.compile();

		return branchGP;
	}




	private Appearance createAppearance()
	{
		Appearance appearance = new Appearance();
		Material material = new Material();


		// With no base colour, fixed colours are used: red ambient, green diffuse and white
		// specular.
		if (m_Color == null)
		{
			material.setAmbientColor( 1.0f, 0.0f, 0.0f);
			material.setDiffuseColor( 0.3f, 0.8f, 0.2f);
			material.setSpecularColor( 1.0f, 1.0f, 1.0f);
		}
		else
		{

			// Each darker() keeps 70% of a channel, truncated. Yellow (255, 255, 0) gives a
			// diffuse of (178, 178, 0), about 0.698 per channel after dividing by 255.
			Color baseColor = new Color(m_Color.x, m_Color.y, m_Color.z);

			Color ambientColor = baseColor.darker().darker();
			Color diffuseColor = baseColor.darker();
			java.awt.Color specularColor =  new java.awt.Color(255, 255, 255);


			Color3f ambientColor3f = new Color3f(ambientColor.getRed() / (float) 255, diffuseColor.getGreen() / (float) 255, diffuseColor.getBlue()/ (float) 255);
			Color3f diffuseColor3f = new Color3f(diffuseColor.getRed()/ (float) 255, diffuseColor.getGreen()/ (float) 255, diffuseColor.getBlue()/ (float) 255);
			Color3f specularColor3f = new Color3f(specularColor.getRed()/ (float) 255, specularColor.getGreen()/ (float) 255, specularColor.getBlue()/ (float) 255);


			material.setShininess(20.5f);

			material.setAmbientColor(ambientColor3f);
			material.setDiffuseColor(diffuseColor3f);
			material.setSpecularColor(specularColor3f);

		}


		// Enable read & write capabilities
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		// Material components stay readable and writable once the appearance is live.
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);

		appearance.setMaterial(material);

		return appearance;
	}




}
