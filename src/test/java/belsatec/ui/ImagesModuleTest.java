/*
 * Checks the Images module's image list, image view and pseudo-colour gradient on the seed data,
 * using the module's real components. Each test calls open(patientIndex), which builds a main
 * frame, picks the patient, clicks Modules → Images and stores the view, gradient panel and list,
 * all in one event-thread task. Gradient edits are synthetic MouseEvents dispatched to the panel.
 * Results are read as pixels of the view's displayed image along row 64 of the step wedge. close
 * disposes every window after each test.
 */
package belsatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vallanix.RxClientTest.all;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

import belsatec.imodule.ImagesModule;
import belsatec.res.ResBase;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.tools.ImageView;
import sellemex.types.CImage;
import vallanix.RxClient;

/** Modules → Images on the seed of stubs/data: image list, view and pseudo colours. */
public class ImagesModuleTest {

	/* x of the step wedge's steps of grey 0, 36 and 255 (row 64) */
	private static final int GREY0 = 16, GREY36 = 48, GREY255 = 240, ROW = 64;

	/**
	 * These three fields are set by open() from the showing ImagesModule window.
	 */
	private ImageView m_View;
	private GradientPanel m_Gradient;
	private JList<?> m_List;

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Disposes every window, including the main frame and any colour chooser still open.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void imagesListsThePatientsImagesAndShowsTheChosenOne() throws Exception {
		open(0);
		List<String> comments = new ArrayList<String>();
		// String attribute 2 holds the image comment; the last seeded image has none, hence the
		// trailing null.
		for (int i = 0; i < m_List.getModel().getSize(); i++)
			comments.add(((CImage) m_List.getModel().getElementAt(i)).getStringAttrib(2));
		assertEquals(Arrays.asList("Lower left molars", "Upper front teeth, filling", "Implant site 36", "Full smile",
				"Smile, 45° right", null), comments);
		// On opening, the first image, ID 1, is shown.
		assertEquals(1, m_View.getCImage().getImageID());

		// The view follows the list selection within the same event-thread task, so index 2 shows
		// image ID 3 once invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> m_List.setSelectedIndex(2));
		BufferedImage file = ImageIO.read(new File("stubs/data/files/images/implant_site.png"));
		BufferedImage shown = m_View.getViewImage().getImage();
		assertEquals(3, m_View.getCImage().getImageID());
		// Two sample pixels equal to the file show the image is displayed without recolouring.
		assertEquals(file.getRGB(180, 150), shown.getRGB(180, 150));
		assertEquals(file.getRGB(60, 200), shown.getRGB(60, 200));
	}

	@Test
	public void presetsBorderDragsAndChosenColoursRecolourTheImage() throws Exception {
		open(1);
		SwingUtilities.invokeAndWait(() -> m_Gradient.m_MenuItems[1].doClick()); // blue, green, yellow, red
		// Grey 0 takes the first colour and grey 255 the last; before any drag, grey 36 falls
		// outside the blue region.
		assertEquals(Color.BLUE.getRGB(), pixel(GREY0));
		assertEquals(Color.RED.getRGB(), pixel(GREY255));
		assertNotEquals(Color.BLUE.getRGB(), pixel(GREY36));

		// drag the first border from 0 to a quarter: grey 36 falls below it
		int w = m_Gradient.getWidth();
		// Pressing at x 1 picks up the first border; dragging and releasing at w/4 moves it, and
		// grey 36 (36/255 ≈ 0.14 < 0.25) then falls in the blue region.
		mouse(MouseEvent.MOUSE_MOVED, 1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, w / 4, 0);
		mouse(MouseEvent.MOUSE_RELEASED, w / 4, 1);
		assertEquals(Color.BLUE.getRGB(), pixel(GREY36));

		// double-click the last border, pick magenta, OK
		mouse(MouseEvent.MOUSE_CLICKED, w - 2, 2);
		assertTrue(m_Gradient.m_ColorChooserDlg.isVisible());
		SwingUtilities.invokeAndWait(() -> {
			m_Gradient.m_ColorChooserDlg.m_ColorChooser.setColor(Color.MAGENTA);
			button(m_Gradient.m_ColorChooserDlg, ResBase.L_OK).doClick();
		});
		// OK hides the chooser and gives the last region the chosen colour, so grey 255 turns
		// magenta.
		assertFalse(m_Gradient.m_ColorChooserDlg.isVisible());
		assertEquals(Color.MAGENTA.getRGB(), pixel(GREY255));

		// the default 2D set switches pseudo colouring off
		SwingUtilities.invokeAndWait(() -> m_Gradient.m_MenuItems[0].doClick());
		// assertSame checks identity: the shown image is the original object itself, not a
		// recoloured copy.
		assertSame(m_View.getViewImage().getOrigImage(), m_View.getViewImage().getImage());
	}

	@Test
	public void cancelInTheColourChooserLeavesTheRegion() throws Exception {
		open(1);
		SwingUtilities.invokeAndWait(() -> m_Gradient.m_MenuItems[1].doClick());
		int w = m_Gradient.getWidth();
		mouse(MouseEvent.MOUSE_CLICKED, w - 2, 2);
		SwingUtilities.invokeAndWait(() -> {
			m_Gradient.m_ColorChooserDlg.m_ColorChooser.setColor(Color.MAGENTA);
			// The Cancel text comes from the look and feel, so the lookup follows the current
			// locale.
			button(m_Gradient.m_ColorChooserDlg, UIManager.getString("OptionPane.cancelButtonText")).doClick();
		});
		assertFalse(m_Gradient.m_ColorChooserDlg.isVisible());
		// m_Colors[3] is the fourth and last region of the preset, still red after the cancel.
		assertEquals(Color.RED, m_Gradient.m_Colors[3]);
		assertEquals(Color.RED.getRGB(), pixel(GREY255));

		// reopened, the chooser starts from the region's colour, not the cancelled pick
		mouse(MouseEvent.MOUSE_CLICKED, w - 2, 2);
		// OK without picking a colour keeps red, so the chooser was reset to the region's colour,
		// not to the cancelled magenta.
		SwingUtilities.invokeAndWait(() -> button(m_Gradient.m_ColorChooserDlg, ResBase.L_OK).doClick());
		assertEquals(Color.RED.getRGB(), pixel(GREY255));
	}

	/*
	 * Starts the shell on the seed, chooses the patient and opens Modules → Images.
	 */
	private void open(int patientIndex) throws Exception {
		// Every call builds a new client and frame on the seed; close() disposes them.
		File data = new File("stubs/data");
		RxClient client = new RxClient(new BaseProxyImpl(data), new ImagingProxyImpl(data),
				new ResourceProxyImpl(data), 1, 1);
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = client.createMainFrame();
			frame.setVisible(true);
			((JComboBox<?>) find(frame.getContentPane(), JComboBox.class)).setSelectedIndex(patientIndex);
			for (Component c : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
				// Every menu component is cast to AbstractButton; a separator in the menu would
				// throw ClassCastException.
				if ("Images".equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
			}
			for (Window w : Window.getWindows()) {
				// If several Images windows are showing, the fields end up referring to the last
				// one found.
				if (w instanceof ImagesModule && w.isShowing()) {
					m_View = (ImageView) find(w, ImageView.class);
					m_Gradient = (GradientPanel) find(w, GradientPanel.class);
					m_List = (JList<?>) find(w, JList.class);
				}
			}
		});
	}

	/**
	 * Re-reads the displayed image on every call, so it reflects the latest colouring at column x
	 * of the wedge.
	 */
	private int pixel(int x) {
		return m_View.getViewImage().getImage().getRGB(x, ROW);
	}

	/**
	 * y is fixed at 5, with no modifiers and button 1; clicks 2 on MOUSE_CLICKED makes a
	 * double-click.
	 */
	private void mouse(int id, int x, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> m_Gradient.dispatchEvent(
				new MouseEvent(m_Gradient, id, System.currentTimeMillis(), 0, x, 5, clicks, false, MouseEvent.BUTTON1)));
	}

	/**
	 * Returns the first match in the order of RxClientTest.all, and fails the test when there is
	 * none.
	 */
	private static AbstractButton button(Container root, String text) {
		for (Component c : all(root)) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Returns the first component of the type, or fails the test with the type's simple name.
	 */
	private static Component find(Container root, Class<?> type) {
		for (Component c : all(root)) {
			if (type.isInstance(c))
				return c;
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
