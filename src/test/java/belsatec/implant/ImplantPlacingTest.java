package belsatec.implant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import belsatec.imodule.ImagesModule;
import belsatec.res.img.ResImg;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.tools.ImageView;
import sellemex.types.CImplant;
import sellemex.typesg.Implant;
import vallanix.RxClient;

/**
 * Placing library implants on an image: the shell's Images module, implant library and implant
 * properties on the server stand-in's proxies. The seed's "Implant site 36" (image 3) has 0.1 mm
 * pixels, shown at twice its size.
 */
public class ImplantPlacingTest {

	private ImagingProxyImpl m_Imaging;
	private JFrame m_Frame;
	private ImageView m_View;
	private JList<?> m_Images;
	private ImplantActionController m_Controller;
	private ImplantLibraryDlg m_LibraryDlg;
	private BufferedImage m_Before;

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (m_LibraryDlg != null && m_LibraryDlg.m_Renderer != null)
				m_LibraryDlg.m_Renderer.destroy();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void libraryImplantIsPlacedStoredAndFollowsItsProperties() throws Exception {
		open();
		addToImage("Plus 4.0 x 10");
		// the library's 4 x 10 mm shape at the mouse: its left side 20 pixels beside the mouse
		mouse(MouseEvent.MOUSE_MOVED, 128, 60);
		assertTrue(drawn(108, 110));

		mouse(MouseEvent.MOUSE_PRESSED, 128, 60);
		Implant stored = placed().getFirst().getImplant();
		assertTrue(stored.getImplantID() > 0);
		assertEquals("Plus 4.0 x 10", stored.getModel());
		assertEquals(new Point2D.Double(128, 160), new Point2D.Double(stored.getApicalX(), stored.getApicalY()));
		assertTrue(drawn(128, 150));
		assertTrue(!drawn(128, 180) && !drawn(155, 62));

		// Modules → Implant properties edits the placed implant: 13 mm long, 6 mm wide
		SwingUtilities.invokeAndWait(() -> menu("Implant properties").doClick());
		ImplantPropertiesDlg props = (ImplantPropertiesDlg) find(ImplantPropertiesDlg.class);
		SwingUtilities.invokeAndWait(() -> {
			props.m_Length.setText("13");
			props.m_OcclusalDiam.setText("6");
			props.m_DisplayDiam.setText("6");
			props.getRootPane().getDefaultButton().doClick();
		});
		assertTrue(drawn(128, 180) && drawn(155, 62));
		stored = placed().getFirst().getImplant();
		assertEquals(13, stored.getImplantLength(), 0);
		assertEquals(190, stored.getApicalY(), 1e-9);

		// a length of 0 is refused as a non-number is
		SwingUtilities.invokeAndWait(() -> menu("Implant properties").doClick());
		SwingUtilities.invokeAndWait(() -> props.m_Length.setText("0"));
		assertEquals(ResImg.MSG_LENGTH_ZERO, messageOf(() -> props.getRootPane().getDefaultButton().doClick()));
		assertEquals(13, placed().getFirst().getImplant().getImplantLength(), 0);

		// opened again, the image shows its implants from the server, the placed one still current
		SwingUtilities.invokeAndWait(() -> m_Images.setSelectedIndex(0));
		assertTrue(m_View.getImplants().isEmpty());
		SwingUtilities.invokeAndWait(() -> m_Images.setSelectedIndex(2));
		assertEquals(13, m_View.getImplants().getFirst().getImplant().getImplantLength(), 0);
		assertSame(m_View.getImplants().getFirst(), m_LibraryDlg.getCurrentImplant());
	}

	@Test
	public void clickPlacesNothingWithoutEntryOrAfterThePlacedOne() throws Exception {
		open();
		// adding switched on with no library entry: no shape, nothing placed
		SwingUtilities.invokeAndWait(() -> m_Controller.setImplantAdding(true));
		mouse(MouseEvent.MOUSE_MOVED, 128, 60);
		assertTrue(!drawn(108, 110));
		mouse(MouseEvent.MOUSE_PRESSED, 128, 60);
		assertTrue(placed().isEmpty());

		// one implant for each "add to image": adding is off after it
		addToImage("Plus 4.0 x 10");
		mouse(MouseEvent.MOUSE_PRESSED, 128, 60);
		mouse(MouseEvent.MOUSE_MOVED, 60, 60);
		assertTrue(!drawn(40, 110));
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		assertEquals(1, placed().size());
		assertEquals(1, m_View.getImplants().size());
	}

	@Test
	public void imageWithoutPixelSizeTellsAndPlacesNothing() throws Exception {
		open();
		SwingUtilities.invokeAndWait(() -> m_Images.setSelectedIndex(3)); // "Full smile", a photo
		addToImage("Plus 4.0 x 10");
		Point p = view(50, 50);
		assertEquals(ResImg.MSG_IMAGE_HAS_NO_PIXEL_SIZE, messageOf(() -> m_View.dispatchEvent(new MouseEvent(m_View,
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1))));
		assertTrue(m_Imaging.selectImplants(new Implant()).isEmpty() && m_View.getImplants().isEmpty());
	}

	@Test
	public void clickOnAPlacedImplantMakesItCurrentAlsoInOpenProperties() throws Exception {
		open();
		addToImage("Plus 4.0 x 10");
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		addToImage("Plus 4.0 x 12");
		mouse(MouseEvent.MOUSE_PRESSED, 160, 60);
		SwingUtilities.invokeAndWait(() -> menu("Implant properties").doClick());
		ImplantPropertiesDlg props = (ImplantPropertiesDlg) find(ImplantPropertiesDlg.class);
		// within 2 mm (20 pixels) of the first one's axis
		mouse(MouseEvent.MOUSE_PRESSED, 75, 100);
		assertSame(m_View.getImplants().getFirst(), m_LibraryDlg.getCurrentImplant());
		// the open properties show the first one: OK stores none of the second's values on it
		assertEquals("Plus 4.0 x 10", props.m_Model.getText());
		SwingUtilities.invokeAndWait(() -> props.getRootPane().getDefaultButton().doClick());
		assertEquals(10, placed().getFirst().getImplant().getImplantLength(), 0);
	}

	@Test
	public void editsAreStoredWithImagesClosed() throws Exception {
		open();
		addToImage("Plus 4.0 x 10");
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		SwingUtilities.invokeAndWait(() -> {
			find(ImagesModule.class).dispose();
			menu("Implant properties").doClick();
			ImplantPropertiesDlg props = (ImplantPropertiesDlg) find(ImplantPropertiesDlg.class);
			props.m_Length.setText("11");
			props.getRootPane().getDefaultButton().doClick();
		});
		assertEquals(11, placed().getFirst().getImplant().getImplantLength(), 0);
	}

	/* Runs the action on the event thread and closes the message it shows; returns its text. */
	static String messageOf(Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					String message = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					SwingUtilities.invokeAndWait(w::dispose);
					return message;
				}
			}
		}
		throw new AssertionError("no message");
	}

	/*
	 * Starts the shell on the seed, chooses the first patient, opens Modules → Images on image 3 and
	 * Modules → Implant library.
	 */
	private void open() throws Exception {
		File data = new File("stubs/data");
		m_Imaging = new ImagingProxyImpl(data);
		RxClient client = new RxClient(new BaseProxyImpl(data), m_Imaging, new ResourceProxyImpl(data), 1, 1);
		SwingUtilities.invokeAndWait(() -> {
			m_Frame = client.createMainFrame();
			m_Frame.setVisible(true);
			((JComboBox<?>) find(m_Frame.getContentPane(), JComboBox.class)).setSelectedIndex(0);
			menu("Images").doClick();
			Window module = find(ImagesModule.class);
			m_View = (ImageView) find((Container) module, ImageView.class);
			m_Images = (JList<?>) find((Container) module, JList.class);
			m_Images.setSelectedIndex(2);
			menu("Implant library").doClick();
			m_Controller = client.getImplantActionController();
			m_LibraryDlg = (ImplantLibraryDlg) find(ImplantLibraryDlg.class);
			m_Before = paint();
		});
	}

	/* Selects the model in the library and presses "Add to image". */
	private void addToImage(String model) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (java.util.Enumeration<?> en = m_LibraryDlg.m_ImplantTree.rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
				if (node.toString().equals(model))
					m_LibraryDlg.m_ImplantTree.tree.setSelectionPath(new TreePath(node.getPath()));
			}
			m_LibraryDlg.m_AddImplant.doClick();
		});
	}

	/* The implants of image 3 on the server. */
	private LinkedList<CImplant> placed() throws Exception {
		Implant example = new Implant();
		example.setImageID(3);
		return m_Imaging.selectImplants(example);
	}

	/* A mouse event on the view at the image pixel. */
	private void mouse(int id, double x, double y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Point p = view(x, y);
			m_View.dispatchEvent(new MouseEvent(m_View, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false,
					MouseEvent.BUTTON1));
		});
	}

	/* Whether something is drawn over the image pixel (any of the view pixels showing it). */
	private boolean drawn(double x, double y) throws Exception {
		BufferedImage[] now = new BufferedImage[1];
		SwingUtilities.invokeAndWait(() -> now[0] = paint());
		Point from = view(x, y), to = view(x + 1, y + 1);
		for (int vx = from.x; vx < to.x; vx++)
			for (int vy = from.y; vy < to.y; vy++)
				if (now[0].getRGB(vx, vy) != m_Before.getRGB(vx, vy))
					return true;
		return false;
	}

	private Point view(double x, double y) {
		Point2D p = m_View.getImageTransform().transform(new Point2D.Double(x, y), null);
		return new Point((int) p.getX(), (int) p.getY());
	}

	private BufferedImage paint() {
		BufferedImage img = new BufferedImage(m_View.getWidth(), m_View.getHeight(), BufferedImage.TYPE_INT_RGB);
		m_View.paint(img.getGraphics());
		return img;
	}

	private AbstractButton menu(String text) {
		for (Component c : m_Frame.getJMenuBar().getMenu(0).getMenuComponents()) {
			if (text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		}
		throw new AssertionError("no menu entry " + text);
	}

	private static Window find(Class<?> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing())
				return w;
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static Component find(Container root, Class<?> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Container) {
				try {
					return find((Container) c, type);
				} catch (AssertionError e) {
					// not in this branch
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
