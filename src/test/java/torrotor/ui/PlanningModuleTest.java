package torrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belsatec.res.ResBase;

import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;

import sellemex.types.CAnnotation;
import sellemex.typesg.Annotation;
import sellemex.typesg.SurfaceOverlay;

import torrotor.implant.NervePropertiesDlg;
import torrotor.module.Img3DModule;
import torrotor.res.ResImg3D;

import vallanix.RxClient;

/**
 * The 3D planning module as Modules → 3D planning opens it, against the server stand-in's proxies.
 */
public class PlanningModuleTest {

	private ImagingProxyImpl m_Server;
	private Img3DModule m_Module;
	private PlanningUI m_UI;

	/** Loaded before any window shows, else this thread and the X event thread can deadlock over it. */
	@BeforeClass
	public static void loadMouseEvent() throws Exception {
		Class.forName(MouseEvent.class.getName());
	}

	@Before
	public void openModuleFromMenu() throws Exception {
		File data = new File("stubs/data");
		m_Server = new ImagingProxyImpl(data);
		RxClient client = new RxClient(new BaseProxyImpl(data), m_Server, new ResourceProxyImpl(data), 1, 1);
		JMenu modules = client.createMainFrame().getJMenuBar().getMenu(0);
		for (int i = 0; i < modules.getItemCount(); i++)
			if (modules.getItem(i).getText().equals(ResImg3D.L_PLANNING_3D))
				modules.getItem(i).doClick();
		for (Frame f : Frame.getFrames())
			if (f instanceof Img3DModule && f.isVisible())
				m_Module = (Img3DModule) f;
		m_UI = (PlanningUI) m_Module.m_CurrentUI;
	}

	@After
	public void close() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void opensPatientsImageWithNervesAndJawObjects() throws Exception {
		assertEquals(101, m_Module.m_ImageController.getImage().getImageID());
		assertEquals("[02.50 mm - Left mandibular canal, 03.00 mm - Right mandibular canal]",
				texts(m_UI.m_NerveBrowser));
		assertEquals(new Color(0xffd700), row(m_UI.m_NerveBrowser, 1).m_Color);
		assertEquals(new Color(0xff8c00), row(m_UI.m_NerveBrowser, 2).m_Color);
		assertEquals("[Lower jaw, Lower jaw markers, Upper jaw, Upper jaw markers]", texts(m_UI.m_JawBrowser));
		assertEquals(new Color(0xe6d2aa), row(m_UI.m_JawBrowser, 1).m_Color);
		assertEquals(new Color(0x00c000), row(m_UI.m_JawBrowser, 3).m_Color);
	}

	@Test
	public void nervesActivateEditRecolourHideAndDelete() throws Exception {
		NerveObjectBrowserGroup nerves = m_UI.m_NerveBrowser;
		nerves.elementSelected(1);
		assertTrue(row(nerves, 1).m_Label.getFont().isBold());
		assertFalse(row(nerves, 2).m_Label.getFont().isBold());

		SwingUtilities.invokeLater(() -> nerves.onElementProperties(2));
		NervePropertiesDlg dlg = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			find(dlg, JTextField.class).get(0).setText("Right canal");
			find(dlg, JSpinner.class).get(0).setValue(3.5);
			dlg.setColor(Color.RED);
			for (JButton b : find(dlg, JButton.class))
				if (ResBase.L_OK.equals(b.getText()))
					b.doClick();
		});
		assertEquals("03.50 mm - Right canal", row(nerves, 2).m_Label.getText());
		assertTrue(row(nerves, 2).m_Label.getFont().isBold());
		Annotation stored = nerve(2, 1);
		assertEquals("Right canal", stored.getAnnotationText());
		assertEquals(350, stored.getAnnotationSize());
		assertEquals(Color.RED.getRGB(), stored.getAnnotationColor());

		nerves.allSelected(true);
		nerves.colorOfSelectedChanged(Color.GREEN);
		assertEquals(Color.GREEN, row(nerves, 1).m_Color);
		assertEquals(Color.GREEN.getRGB(), nerve(1, 1).getAnnotationColor());
		assertEquals(Color.GREEN.getRGB(), nerve(2, 1).getAnnotationColor());

		nerves.eyeSelected(false);
		assertFalse(nerves.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, nerve(1, 1).getVisibility());
		nerves.eyeSelected(true);
		assertTrue(nerves.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(2, nerve(2, 1).getVisibility());

		nerves.deleteElement(1);
		assertEquals("[03.50 mm - Right canal]", texts(nerves));
		assertEquals(3, nerve(1, 3).getStatus());
		row(nerves, 2).setSelected(true);
		nerves.deleteSelected();
		assertEquals("[]", texts(nerves));
		assertEquals(3, nerve(2, 3).getStatus());
	}

	@Test
	public void jawObjectsRecolourHideShowAndDeleteAll() throws Exception {
		JawObjectBrowserGroup jaws = m_UI.m_JawBrowser;
		jaws.elementColorChanged(1, Color.RED);
		jaws.elementColorChanged(3, Color.BLUE);
		assertEquals(Color.RED, row(jaws, 1).m_Color);
		assertEquals(Color.BLUE, row(jaws, 3).m_Color);
		assertEquals(Color.RED, new Color(overlay(1, 1).getColor()));
		assertEquals(Color.BLUE.getRGB(), marker(CAnnotation.TYPE_JAW_TRACKING_UPPER_MARKERS, 1).getAnnotationColor());

		jaws.eyeSelected(2, false);
		assertFalse(row(jaws, 2).m_EyeButton.isSelected());
		assertTrue(jaws.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, overlay(2, 1).getVisibility());
		jaws.eyeSelected(false);
		assertFalse(jaws.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, marker(CAnnotation.TYPE_JAW_TRACKING_LOWER_MARKERS, 1).getVisibility());
		jaws.eyeSelected(true);
		for (ObjectSelectionElement e : rows(jaws))
			assertTrue(e.m_EyeButton.isSelected());
		assertEquals(2, overlay(1, 1).getVisibility());

		jaws.deleteSelected();
		assertEquals("[]", texts(jaws));
		assertEquals(3, overlay(1, 3).getStatus());
		assertEquals(3, overlay(2, 3).getStatus());
		assertEquals(3, marker(CAnnotation.TYPE_JAW_TRACKING_UPPER_MARKERS, 3).getStatus());
		assertEquals(3, marker(CAnnotation.TYPE_JAW_TRACKING_LOWER_MARKERS, 3).getStatus());
	}

	@Test
	public void toolRowDoubleClickCollapsesAndExpandsEachColumn() {
		for (ObjectSelectionGroup g : new ObjectSelectionGroup[] { m_UI.m_NerveBrowser, m_UI.m_JawBrowser }) {
			int open = g.getHeight();
			doubleClick(g.m_ToolElement.getBasePanel());
			assertEquals(g.m_ToolElement.getHeight() + 2, g.getHeight());
			assertFalse(g.getElementPanel().isVisible());
			doubleClick(g.m_ToolElement.getBasePanel());
			assertEquals(open, g.getHeight());
			assertTrue(g.getElementPanel().isVisible());
		}
	}

	@Test
	public void toolRowDoubleClickBeforeFirstUpdateCollapsesToTheToolRow() {
		NerveObjectBrowserGroup g = new NerveObjectBrowserGroup(m_UI.m_Controller, m_UI, "OTHER", 200);
		doubleClick(g.m_ToolElement.getBasePanel());
		assertEquals(g.m_ToolElement.getHeight() + 2, g.getHeight());
	}

	@Test
	public void nerveBrowserFollowsOnlyInMode31AndJawBrowserNotInMode85() {
		Vector<Integer> first = new Vector<Integer>();
		first.add(1);
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 31, false);
		m_UI.m_Controller.setNervesColor(first, Color.CYAN);
		assertEquals(new Color(0xffd700), row(m_UI.m_NerveBrowser, 1).m_Color);
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 31, true);
		m_UI.m_Controller.setNervesColor(first, Color.CYAN);
		assertEquals(Color.CYAN, row(m_UI.m_NerveBrowser, 1).m_Color);

		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 85, true);
		m_UI.m_Controller.setJawSegmentationColor(1, Color.CYAN);
		assertEquals(new Color(0xe6d2aa), row(m_UI.m_JawBrowser, 1).m_Color);
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 85, false);
		m_UI.m_Controller.setJawSegmentationColor(1, Color.CYAN);
		assertEquals(Color.CYAN, row(m_UI.m_JawBrowser, 1).m_Color);
	}

	// ---------------------------------------

	private static List<ObjectSelectionElement> rows(ObjectSelectionGroup g) {
		List<ObjectSelectionElement> rows = new ArrayList<ObjectSelectionElement>();
		for (Vector<ObjectSelectionElement> group : g.m_ElementGroups.values())
			rows.addAll(group);
		return rows;
	}

	private static ObjectSelectionElement row(ObjectSelectionGroup g, int id) {
		for (ObjectSelectionElement e : rows(g))
			if (e.getId() == id)
				return e;
		return null;
	}

	private static String texts(ObjectSelectionGroup g) {
		List<String> texts = new ArrayList<String>();
		for (ObjectSelectionElement e : rows(g))
			texts.add(e.m_Label.getText());
		texts.sort(null);
		return texts.toString();
	}

	private static void doubleClick(JPanel panel) {
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
	}

	/** The stored nerve annotation of the id with the status. */
	private Annotation nerve(int id, int status) throws Exception {
		Annotation example = new Annotation();
		example.setAnnotationType(CAnnotation.TYPE_NERVE);
		example.setStatus(status);
		for (CAnnotation a : m_Server.selectAnnotations(example))
			if (a.getAnnotationID() == id)
				return a.getAnnotation();
		return null;
	}

	private Annotation marker(int type, int status) throws Exception {
		Annotation example = new Annotation();
		example.setAnnotationType(type);
		example.setStatus(status);
		LinkedList<CAnnotation> list = m_Server.selectAnnotations(example);
		return list.isEmpty() ? null : list.getFirst().getAnnotation();
	}

	private SurfaceOverlay overlay(int id, int status) throws Exception {
		SurfaceOverlay example = new SurfaceOverlay();
		example.setStatus(status);
		for (SurfaceOverlay o : m_Server.selectSurfaceOverlays(example))
			if (o.getSurfaceOverlayID() == id)
				return o;
		return null;
	}

	private static NervePropertiesDlg waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof NervePropertiesDlg && w.isShowing())
					return (NervePropertiesDlg) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no nerve properties dialog");
	}

	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
