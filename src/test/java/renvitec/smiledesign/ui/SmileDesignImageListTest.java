/*
 * Drives the smile design window through real Swing components, backed by stub proxies that read
 * the stubs/data directory, and checks the photo tiles of its image list: thumbnails, left-click
 * selection, the right-click popup's assign and delete items, and inline comments. Each test gets
 * a fresh client and main frame from start(), which opens the module through the first menu.
 * close() disposes every window afterwards. Helpers build synthetic mouse events and dispatch them
 * straight to a tile inside invokeAndWait, so each action has finished before the next assertion
 * runs. The imaging proxy is subclassed so that a flag can make storing image attributes fail.
 */
package renvitec.smiledesign.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vallanix.RxClientTest.all;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import belsatec.imodule.ImagesModule;
import belsatec.res.img.ResImg;
import belsatec.ui.PseudoButtonPanel;
import romexis_lib_base.res.RxText;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.typesg.ImageAttrib;
import vallanix.RxClient;

/** Modules → Smile design on the seed of stubs/data: patient 2's project with photos 5, 6 (angled) and 7. */
public class SmileDesignImageListTest {

	/**
	 * Client built over the stub proxies; tests also read stored image state back through its
	 * imaging proxy.
	 */
	private RxClient m_Client;
	private JFrame m_MainFrame;
	/**
	 * The showing module window found by open(). Each reopen() replaces it, so tests call tiles()
	 * again after reopening rather than keep old tile lists.
	 */
	private SmileDesignModule m_Module;
	/* While set, the server refuses to store image attributes, as an unreachable one does. */
	private boolean m_ServerDown;

	@Before
	public void start() throws Exception {
		File data = new File("stubs/data");
		// Only attribute updates are overridden, so reads and other writes behave normally while
		// m_ServerDown is set.
		ImagingProxyImpl imaging = new ImagingProxyImpl(data) {
			@Override
			public synchronized ImageAttrib updateImageAttrib(ImageAttrib oldAttrib, ImageAttrib newAttrib) throws Exception {
				// ConnectException is the RemoteException subclass an RMI call throws when no
				// server answers, so the client takes the same error path as in a real outage.
				if (m_ServerDown)
					throw new ConnectException("Connection refused");
				return super.updateImageAttrib(oldAttrib, newAttrib);
			}
		};
		m_Client = new RxClient(new BaseProxyImpl(data), imaging, new ResourceProxyImpl(data), 1, 1);
		// The frame is created on the event thread with invokeAndWait, so it exists before open()
		// searches its menu bar.
		SwingUtilities.invokeAndWait(() -> m_MainFrame = m_Client.createMainFrame());
		open();
	}

	@After
	public void close() throws Exception {
		// Disposing every window, popups included, keeps open() and openCommentEditor() from
		// finding a window left over from an earlier test. This runs on the event thread because
		// Swing components are not thread-safe.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void listsRoundedThumbnailsAndLeftClickSelectsAndShows() throws Exception {
		// One tile per photo of the project, in the order 5, 6, 7; tile 1 is the angled photo
		// taken at 10:22.
		List<PseudoButtonPanel> tiles = tiles();
		assertEquals(3, tiles.size());
		assertEquals("2024-10-07 10:22", tiles.get(1).m_DateLabel.getText());
		// the angled photo gets the angle icon and a strut next to its thumbnail
		assertEquals(tiles.get(0).getComponentCount() + 2, tiles.get(1).getComponentCount());
		// The thumbnail is the icon of the tile's first child label and is expected to be 56
		// pixels wide. The top-left pixel's alpha, the top 8 bits of getRGB shifted down by >>>
		// 24, is 0, so that corner was rounded to transparent.
		BufferedImage thumb = (BufferedImage) ((ImageIcon) ((JLabel) tiles.get(2).getComponent(0)).getIcon()).getImage();
		assertEquals(56, thumb.getWidth());
		assertEquals(0, thumb.getRGB(0, 0) >>> 24);

		// Time stamp 0 with button-1 modifiers is a plain left click. Dispatching it directly to
		// the tile skips the event queue, so the selection is made before the assertions.
		mouse(tiles.get(2), MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, false);
		assertEquals(7, m_Module.m_ImageView.getCImage().getImageID());
		assertTrue(m_Module.m_ImageList.m_ImageList.get(2).selected);
	}

	/**
	 * BUTTON3_MASK equals 4, so time stamp 4 carries its bit on a left click, while time stamp 8
	 * lacks it on a right click; in both cases the selection must follow the modifiers.
	 */
	@Test
	public void rightButtonIsTakenFromTheModifiersNotTheTimeStamp() throws Exception {
		// time stamps with and without the bit of BUTTON3_MASK
		mouse(tiles().get(0), MouseEvent.MOUSE_CLICKED, 4, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, false);
		assertTrue(m_Module.m_ImageList.m_ImageList.get(0).selected);
		mouse(tiles().get(1), MouseEvent.MOUSE_CLICKED, 8, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3, false);
		// The right click leaves the view on photo 5 from the first click and does not select tile
		// 1.
		assertEquals(5, m_Module.m_ImageView.getCImage().getImageID());
		assertFalse(m_Module.m_ImageList.m_ImageList.get(1).selected);
	}

	@Test
	public void assignedPhotoIsMarkedAndKeptWithTheProject() throws Exception {
		// The seed project starts with the 10:20 photo assigned; the popup item on tile 2 moves
		// the assignment to photo 7, taken at 10:31.
		assertEquals("Assigned photo: 2024-10-07 10:20", m_Module.m_AssignedLabel.getText());
		popupItem(2, ResImg.L_ASSIGN_PHOTO).doClick();
		assertEquals("Assigned photo: 2024-10-07 10:31", m_Module.m_AssignedLabel.getText());

		// Reopening builds a new module window, so the checks after it read the assignment from
		// stored data rather than from the old window's state.
		reopen();
		assertEquals(7, m_Module.m_Project.getAssignedPhoto().getDecodedImage().getImageID());
		assertEquals("Assigned photo: 2024-10-07 10:31", m_Module.m_AssignedLabel.getText());
	}

	@Test
	public void deleteDeactivatesThePhotoAndDropsItFromTheList() throws Exception {
		// Deleting tile 0 (photo 5) removes its tile, and the 10:22 photo moves up to index 0. The
		// stored image is kept, and it reads back with status 2.
		popupItem(0, RxText.L_DELETE).doClick();
		assertEquals(2, tiles().size());
		assertEquals("2024-10-07 10:22", tiles().get(0).m_DateLabel.getText());
		assertEquals(2, m_Client.getImagingProxy().readImage(5).getImageInfo().getStatus());

		reopen();
		assertEquals(2, tiles().size());

		// nor does Images list it: five of the patient's six images
		ImagesModule[] images = new ImagesModule[1];
		// The images module is built on the event thread and never shown. The first JList among
		// the components returned by all() holds the patient's images.
		SwingUtilities.invokeAndWait(() -> images[0] = new ImagesModule(m_Client));
		JList<?> list = (JList<?>) all(images[0]).stream().filter(c -> c instanceof JList).findFirst().get();
		assertEquals(5, list.getModel().getSize());
	}

	@Test
	public void deletingAnotherPhotoKeepsTheSelectedTileHighlighted() throws Exception {
		// Tile 2 is selected first. After tile 0 is deleted, the same photo sits at index 1, and
		// its tile must stay opaque (highlighted) while the new tile 0 is not, so the highlight
		// follows the photo and not the index.
		mouse(tiles().get(2), MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, false);
		popupItem(0, RxText.L_DELETE).doClick();
		assertEquals(7, m_Module.m_ImageView.getCImage().getImageID());
		assertTrue(tiles().get(1).isOpaque());
		assertFalse(tiles().get(0).isOpaque());
	}

	@Test
	public void commentIsStoredOnEnterAndEscCancels() throws Exception {
		// the mouse is on the tile, showing the hint, while the comment is written
		mouse(tiles().get(2), MouseEvent.MOUSE_ENTERED, 0, 0, MouseEvent.NOBUTTON, false);
		// The editor's Enter is imitated by postActionEvent, which fires the field's action
		// listeners.
		JTextField editor = openCommentEditor(2);
		SwingUtilities.invokeAndWait(() -> {
			editor.setText("Canine line");
			editor.postActionEvent();
		});
		// The exit is sent before reading, so the look captured is the one after hovering ends.
		mouse(tiles().get(2), MouseEvent.MOUSE_EXITED, 0, 0, MouseEvent.NOBUTTON, false);
		// String attribute 2 of image 7 holds the comment as stored through the imaging proxy.
		assertEquals("Canine line", m_Client.getImagingProxy().readImage(7).getStringAttrib(2));
		List<Object> saved = look(tiles().get(2));
		// Expected: the date, then the title and tooltip, both with a leading space, and a title
		// alpha of 255, which is fully opaque.
		assertEquals(Arrays.asList("2024-10-07 10:31", " Canine line", " Canine line", 255), saved);
		reopen();
		// The tile rebuilt from stored data must look the same as the one updated in place.
		assertEquals(saved, look(tiles().get(2)));

		JTextField editor2 = openCommentEditor(2);
		SwingUtilities.invokeAndWait(() -> {
			editor2.setText("Lateral");
			// Escape is sent as a KEY_PRESSED event straight to the field. The popup must close,
			// and neither the stored comment nor the tile may change.
			editor2.dispatchEvent(new KeyEvent(editor2, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
		assertFalse(editor2.isShowing());
		assertEquals("Canine line", m_Client.getImagingProxy().readImage(7).getStringAttrib(2));
		assertEquals(saved, look(tiles().get(2)));
	}

	@Test
	public void commentTheServerFailsToStoreIsNotShown() throws Exception {
		List<Object> before = look(tiles().get(2));
		// From here on, every updateImageAttrib call throws ConnectException.
		m_ServerDown = true;
		JTextField editor = openCommentEditor(2);
		SwingUtilities.invokeAndWait(() -> {
			editor.setText("Canine line");
			editor.postActionEvent();
		});
		// The failed store leaves the tile as it was, and the editor opened again starts empty
		// instead of holding the unsaved text.
		assertEquals(before, look(tiles().get(2)));
		assertEquals("", openCommentEditor(2).getText());
	}

	/* The tile's date label, title, tooltip and the title's opacity. */
	private static List<Object> look(PseudoButtonPanel tile) {
		// Returned as one list, so a single assertEquals compares all four values and prints them
		// on failure.
		return Arrays.asList(tile.m_DateLabel.getText(), tile.m_TitleLabel.getText(), tile.getToolTipText(),
				tile.m_TitleLabel.getForeground().getAlpha());
	}

	/*
	 * Modules → Smile design in the main window.
	 */
	private void open() throws Exception {
		// Clicks each item of the first menu whose text is "Smile design", then takes the showing
		// SmileDesignModule window. Both steps run in one invokeAndWait, so a window opened by
		// doClick is already showing when searched. The isShowing check skips a module disposed by
		// reopen() that getWindows may still list.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : m_MainFrame.getJMenuBar().getMenu(0).getMenuComponents()) {
				if ("Smile design".equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
			}
			for (Window w : Window.getWindows()) {
				if (w instanceof SmileDesignModule && w.isShowing())
					m_Module = (SmileDesignModule) w;
			}
		});
	}

	private void reopen() throws Exception {
		// The current module is disposed first, so open() finds only the new window as showing.
		SwingUtilities.invokeAndWait(() -> m_Module.dispose());
		open();
	}

	private List<PseudoButtonPanel> tiles() {
		// Tiles are read anew from the image panel on each call, since deleting or reopening
		// replaces them. Every child is cast to PseudoButtonPanel, and any other child would throw
		// ClassCastException.
		List<PseudoButtonPanel> tiles = new ArrayList<PseudoButtonPanel>();
		for (Component c : m_Module.m_ImageList.getImagePanel().getComponents())
			tiles.add((PseudoButtonPanel) c);
		return tiles;
	}

	private void mouse(Component c, int id, long when, int modifiers, int button, boolean popup) throws Exception {
		// Events land at (10, 10) in the component unless a point is given.
		mouse(c, id, when, modifiers, button, popup, 10, 10);
	}

	private void mouse(Component c, int id, long when, int modifiers, int button, boolean popup, int x, int y)
			throws Exception {
		// The MouseEvent arguments are source, id, time stamp, modifiers, x, y, click count 1, the
		// popup-trigger flag and the button.
		SwingUtilities.invokeAndWait(
				() -> c.dispatchEvent(new MouseEvent(c, id, when, modifiers, x, y, 1, popup, button)));
	}

	/*
	 * Right-presses the tile and returns the item of the popup shown.
	 */
	private AbstractButton popupItem(int tile, String text) throws Exception {
		// A right press with the popup-trigger flag set opens the tile's popup. The menu is then
		// read from the matching list entry rather than searched among windows.
		mouse(tiles().get(tile), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3, true);
		JPopupMenu popup = m_Module.m_ImageList.m_ImageList.get(tile).popupmenu;
		assertTrue(popup.isVisible());
		for (Component c : popup.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		}
		// The test fails if no item has exactly this text.
		throw new AssertionError("no item " + text);
	}

	/*
	 * Clicks the tile's date label and returns the comment editor that opens.
	 */
	private JTextField openCommentEditor(int tile) throws Exception {
		PseudoButtonPanel pbp = tiles().get(tile);
		// Point (3, 3) inside the date label is converted to the tile's coordinates, because the
		// event is dispatched to the tile itself.
		Point p = SwingUtilities.convertPoint(pbp.m_DateLabel, 3, 3, pbp);
		mouse(pbp, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1, false, p.x, p.y);
		// This empty invokeAndWait lets events queued by the click, such as showing the editor's
		// popup, run before the search.
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Window w : Window.getWindows()) {
			for (Component c : all(w)) {
				// The editor is taken to be a showing text field inside some JPopupMenu, searched
				// across every window.
				if (c instanceof JTextField && c.isShowing() && SwingUtilities.getAncestorOfClass(JPopupMenu.class, c) != null)
					return (JTextField) c;
			}
		}
		throw new AssertionError("no comment editor");
	}
}
