/*
 * Tests the implant library end to end against server proxy implementations that read the files
 * under stubs/data. open builds fresh proxies, a controller with a frame, and takes the library
 * dialog as that frame's first owned window; tests then drive the dialog's fields, trees and
 * buttons as a user would. Results are checked by reading back through a new DatabaseController,
 * as a reopened library would see them. Preview tests poll the renderer's transform, because
 * models load asynchronously. Teardown disposes the frame and re-seeds the process-wide local
 * settings cache, which the default-implant test and RxClient's constructor overwrite.
 */
package belsatec.implant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belsatec.tools.DatabaseController;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.typesg.LocalSetting;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.types.CAbutmentLib;
import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import vallanix.RxClient;

/**
 * The implant library as the shell opens it: controller, library dialog, library and database
 * controller on the server stand-in's proxies.
 */
public class ImplantLibraryTest {

	/**
	 * Relative to the working directory, so the tests must run from a folder that contains
	 * stubs/data.
	 */
	private static final File DATA = new File("stubs/data");
	/**
	 * The STL files here are what the server hands out, and also the expected bytes and geometry
	 * in the reader and download tests.
	 */
	private static final File MODELS = new File(DATA, "files/geometries/implants");

	private ImagingProxyImpl m_Imaging;
	private BaseProxyImpl m_Base;
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own frame and
	 * dialogs.
	 */
	private JFrame m_Frame = new JFrame();
	private ImplantActionController m_Controller;
	private ImplantLibraryDlg m_Dlg;
	/**
	 * Deleted after each test; used only to build a fake local models folder.
	 */
	@Rule
	public TemporaryFolder m_Local = new TemporaryFolder();

	/**
	 * rendering is true only for the two preview tests, which need the 3D renderer; the others
	 * skip it.
	 */
	private void open(boolean rendering) throws Exception {
		m_Imaging = new ImagingProxyImpl(DATA);
		m_Base = new BaseProxyImpl(DATA);
		m_Controller = new ImplantActionController(m_Frame, new DatabaseController(m_Frame, m_Imaging, m_Base, 1), rendering);
		// Called with false, it still leaves the library dialog as the frame's first owned window,
		// which the next line's index and cast rely on.
		m_Controller.setImplantLibDlgVisible(false);
		m_Dlg = (ImplantLibraryDlg) m_Frame.getOwnedWindows()[0];
	}

	@After
	public void close() throws Exception {
		// Disposing the frame also disposes every dialog it owns.
		m_Frame.dispose();
		// the process's cache of local settings back to the seed's
		LocalSetting example = new LocalSetting();
		// Workstation 1, the id that open and the restarted client use.
		example.setClientWsID(1);
		for (LocalSetting ls : new BaseProxyImpl(DATA).selectLocalSettings(example)) CLocalSettings.replaceSetting(ls);
	}

	private static List<DefaultMutableTreeNode> leaves(DynamicTree tree) {
		List<DefaultMutableTreeNode> leaves = new ArrayList<DefaultMutableTreeNode>();
		for (Enumeration<?> en = tree.rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
			// Leaves sit at depth 3 under two grouping levels, the second being the product line,
			// as the update test checks through the parent path; the enumeration visits them in
			// tree order.
			if (node.getLevel() == 3) leaves.add(node);
		}
		return leaves;
	}

	private static List<String> names(DynamicTree tree) {
		List<String> names = new ArrayList<String>();
		// A node's toString is its user object's, so a default entry shows its "(default)" suffix
		// here.
		for (DefaultMutableTreeNode node : leaves(tree)) names.add(node.toString());
		return names;
	}

	/** Selects the entry in the tree as a user would and returns its library object. */
	private static Object select(DynamicTree tree, String name) {
		for (DefaultMutableTreeNode node : leaves(tree)) {
			if (node.toString().equals(name)) {
				// Setting the selection fires the tree's listeners, so the dialog fills its fields
				// and preview as for a click.
				tree.tree.setSelectionPath(new TreePath(node.getPath()));
				// Returns the very object the dialog lists, so changes made on it are changes to
				// the listed entry.
				return ((ImplantLibraryDlg.Entry) node.getUserObject()).m_Lib;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** What a reopened library gets from the server: the active implants by model. */
	private CImplantLib stored(String model) {
		// A new controller for each call, so the answer comes from the server, not from any
		// library cache.
		for (Vector<CImplantLib> group : new DatabaseController(null, m_Imaging, m_Base).getLibraryImplants().values())
			for (CImplantLib lib : group)
				if (lib.getModel().equals(model)) return lib;
		return null;
	}

	private CAbutmentLib storedAbutment(String model) {
		for (Vector<CAbutmentLib> group : new DatabaseController(null, m_Imaging, m_Base).getLibraryAbutments().values())
			for (CAbutmentLib lib : group)
				if (lib.getAbutmentLib().getModel().equals(model)) return lib;
		return null;
	}

	@Test
	public void libraryIsListedAndSelectedModelIsPreviewed() throws Exception {
		open(true);
		// All six seeded implants, in tree order.
		assertEquals(Arrays.asList("Conic 3.5 x 8", "Conic 3.5 x 11.5", "Plus 4.0 x 10", "Plus 4.0 x 12",
				"SuperPlus 4.5 x 10", "SuperPlus 4.5 x 13"), names(m_Dlg.m_ImplantTree));
		select(m_Dlg.m_ImplantTree, "Plus 4.0 x 12");
		assertEquals("Nordent", m_Dlg.m_Manufacturer.getText());
		assertEquals("12", m_Dlg.m_Length.getText());
		// the model is fetched from the server, read and shifted down by half the length
		Vector3d shift = new Vector3d();
		// Polls up to 200 times 50 ms, about 10 s, until the shift reaches -6, half of the 12 mm
		// length; the exact comparison works because 12 / 2 is exact in a double.
		for (int i = 0; i < 200 && shift.y != -6; i++) {
			Thread.sleep(50);
			m_Dlg.m_Renderer.m_ObjTransform.get(shift);
		}
		assertEquals(-6, shift.y, 0);

		// an abutment on its tab: its model, 6 mm long
		m_Dlg.m_Tabs.setSelectedIndex(1);
		select(m_Dlg.m_AbutmentTree, "Straight 4.0");
		// The 6 mm abutment gives a shift of -3, half its length.
		for (int i = 0; i < 200 && shift.y != -3; i++) {
			Thread.sleep(50);
			m_Dlg.m_Renderer.m_ObjTransform.get(shift);
		}
		assertEquals(-3, shift.y, 0);
		// Releases the renderer; both rendering tests call it at the end.
		m_Dlg.m_Renderer.destroy();
	}

	@Test
	public void onlyTheLatestPreviewIsShown() throws Exception {
		open(true);
		ImplantModelRenderer renderer = m_Dlg.m_Renderer;
		// Two loads back to back; the later one, 8 mm long, must win, giving a shift of -4.
		renderer.updateImplant("nordent/plus.stl", Color.BLUE, 12);
		renderer.updateImplant("lumadent/conic.stl", Color.BLUE, 8);
		Vector3d shift = new Vector3d();
		for (int i = 0; i < 200 && shift.y != -4; i++) {
			Thread.sleep(50);
			renderer.m_ObjTransform.get(shift);
		}
		// Gives the first, 12 mm load time to finish, so a late result from it would show up in
		// the checks below.
		Thread.sleep(1000); // the first load has ended too
		// Exactly one child: the earlier load did not add its model as well.
		assertEquals(1, renderer.m_ImplantSwitch.numChildren());
		renderer.m_ObjTransform.get(shift);
		assertEquals(-4, shift.y, 0);

		// cleared while loading: stays empty
		renderer.updateImplant("nordent/plus.stl", Color.BLUE, 12);
		// Clearing right after a load starts must keep that load from adding its model later.
		renderer.clear();
		Thread.sleep(1000);
		assertEquals(0, renderer.m_ImplantSwitch.numChildren());
		renderer.destroy();
	}

	@Test
	public void createdUpdatedAndDeletedImplantsReachTheServer() throws Exception {
		open(false);
		// 14 is the length, matching the model name and the later setLength check.
		CImplantLib lib = new CImplantLib(14, 1, 4, 2.8, Color.BLUE);
		lib.setManufacturer("Nordent");
		lib.setProductLine("Plus");
		lib.setModel("Plus 4.0 x 14");
		m_Controller.addLibraryImplant(lib);
		// A positive id shows the server assigned one on insert.
		assertTrue(stored("Plus 4.0 x 14").getLibId() > 0);

		CImplantLib listed = (CImplantLib) select(m_Dlg.m_ImplantTree, "Plus 4.0 x 14");
		listed.setLength(11);
		listed.setColor(Color.RED);
		// The changes were made directly on the listed object; update sends them to the server.
		m_Controller.updateLibraryImplant(listed);
		assertEquals(11, stored("Plus 4.0 x 14").getLength(), 0);
		assertEquals(Color.RED, stored("Plus 4.0 x 14").getColor());

		m_Controller.deleteLibraryImplant(listed);
		assertNull(stored("Plus 4.0 x 14"));
		// the server keeps the row, marked deleted
		assertTrue(m_Imaging.getLibraryImplants().stream().anyMatch(i -> i.getStatus() == 3));

		// a whole product line: the one ending the same stays
		m_Controller.deleteLibraryImplants(null, "Plus");
		// Both Plus implants are gone while the SuperPlus ones stay, so the whole product line
		// name must match, not its ending; the tree drops them too.
		assertNull(stored("Plus 4.0 x 10"));
		assertTrue(stored("SuperPlus 4.5 x 13") != null);
		assertEquals(Arrays.asList("Conic 3.5 x 8", "Conic 3.5 x 11.5", "SuperPlus 4.5 x 10", "SuperPlus 4.5 x 13"),
				names(m_Dlg.m_ImplantTree));
	}

	@Test
	public void defaultImplantIsShownInTheTree() throws Exception {
		open(false);
		CImplantLib conic = (CImplantLib) select(m_Dlg.m_ImplantTree, "Conic 3.5 x 8");
		// doClick runs the button's action at once on this thread.
		m_Dlg.m_SetDefault.doClick();
		assertSame(conic, m_Dlg.m_Library.getDefaultImplant());
		// The tree relabels the default entry with a "(default)" suffix.
		assertTrue(names(m_Dlg.m_ImplantTree).contains("Conic 3.5 x 8 (default)"));

		// a restart of the client on the same server reads it back: a new process knows of 514 only what
		// the server holds for its workstation, not this process's cache
		LocalSetting forgotten = new LocalSetting();
		forgotten.setSKey(514);
		// Blanks the cached setting, so the restarted client below can only learn the default from
		// the local settings its constructor reads from the server.
		CLocalSettings.replaceSetting(forgotten);
		// Same proxies and workstation 1, with no main window built.
		ImplantLibrary restarted = new RxClient(m_Base, m_Imaging, new ResourceProxyImpl(DATA), 1, 1)
				.getImplantActionController().getImplantLibrary();
		// Reloads the library from the server.
		restarted.resetData();
		// Compared by library id, since the restarted library holds its own objects.
		assertEquals(conic.getLibId(), restarted.getDefaultImplant().getLibId());
	}

	@Test
	public void updateTakesTheProductLineAndARefusedOneChangesNothing() throws Exception {
		open(false);
		select(m_Dlg.m_ImplantTree, "Plus 4.0 x 12");
		m_Dlg.m_ProductLine.setText("Plus Long");
		m_Dlg.m_Update.doClick();
		assertEquals("Plus Long", stored("Plus 4.0 x 12").getProductLine());
		// The entry moved under a node for the new product line and stayed selected.
		assertEquals("Plus Long", m_Dlg.m_ImplantTree.tree.getSelectionPath().getParentPath().getLastPathComponent().toString());

		// a length that is no number: refused before anything of the entry changes
		CImplantLib listed = (CImplantLib) select(m_Dlg.m_ImplantTree, "Plus 4.0 x 12");
		m_Dlg.m_Model.setText("Plus 4.0 x 99");
		// An empty length field is not a number.
		m_Dlg.m_Length.setText("");
		ImplantPlacingTest.messageOf(m_Dlg.m_Update::doClick);
		// Even though the model field was edited first, neither model nor length changed, so the
		// length is checked before anything is written.
		assertEquals("Plus 4.0 x 12", listed.getModel());
		assertEquals(12, listed.getLength(), 0);
		CAbutmentLib abutment = (CAbutmentLib) select(m_Dlg.m_AbutmentTree, "Straight 4.0");
		m_Dlg.m_AbutModel.setText("Straight 9");
		// "six" is not a number, so this update is refused as well.
		m_Dlg.m_AbutLength.setText("six");
		ImplantPlacingTest.messageOf(m_Dlg.m_UpdateAbutment::doClick);
		assertEquals("Straight 4.0", abutment.getAbutmentLib().getModel());
	}

	@Test
	public void abutmentsAreListedUpdatedAndDeleted() throws Exception {
		open(false);
		assertEquals(Arrays.asList("Angled 15 3.5", "Straight 4.0", "Straight 4.5"), names(m_Dlg.m_AbutmentTree));
		CAbutmentLib straight = (CAbutmentLib) select(m_Dlg.m_AbutmentTree, "Straight 4.0");
		// Changed on the listed object, then sent through the controller.
		straight.getAbutmentLib().setAbutmentLength(7);
		m_Controller.updateLibraryAbutment(straight);
		assertEquals(7, storedAbutment("Straight 4.0").getAbutmentLength(), 0);

		// Deleting removes the entry from the server and from the tree.
		m_Controller.deleteLibraryAbutment((CAbutmentLib) select(m_Dlg.m_AbutmentTree, "Straight 4.5"));
		assertNull(storedAbutment("Straight 4.5"));
		assertEquals(Arrays.asList("Angled 15 3.5", "Straight 4.0"), names(m_Dlg.m_AbutmentTree));
	}

	@Test
	public void addToImageFiresAddImplantWithTheEntryCurrent() throws Exception {
		open(false);
		List<Object> seen = new ArrayList<Object>();
		// Records the event's id, its on flag and the current implant at the moment the event
		// fires, so the check proves the entry was made current before firing.
		m_Controller.addModeChangeListener(e -> seen.addAll(Arrays.asList(e.getID(), e.on(), m_Controller.getCurrentImplantLib())));
		Object lib = select(m_Dlg.m_ImplantTree, "Plus 4.0 x 10");
		m_Dlg.m_AddImplant.doClick();
		// The current implant is the very object selected in the tree.
		assertEquals(Arrays.asList(ActionStateChangeEvent.ADD_IMPLANT, true, lib), seen);
	}

	@Test
	public void crownIsListedAmongCrownsUntilDeleted() throws Exception {
		open(false);
		// Crowns are kept apart from implants, keyed by model name.
		CImplantLib crown = m_Dlg.m_Library.getCrowns().get("Molar crown");
		assertEquals(301, crown.getExternalId());
		// Crowns appear neither as a product line nor in the implant tree.
		assertFalse(m_Dlg.m_Library.getImplantProdLinesByManufacturer().get("Lumadent").contains("Crowns"));
		assertFalse(names(m_Dlg.m_ImplantTree).contains("Molar crown"));
		m_Controller.deleteLibraryImplant(crown);
		// Deleting the only seeded crown empties the crown map.
		assertTrue(m_Dlg.m_Library.getCrowns().isEmpty());
	}

	@Test
	public void currentImplantIsSelectedMatchedAndEdited() throws Exception {
		open(false);
		CImplant current = new CImplant((CImplantLib) select(m_Dlg.m_ImplantTree, "Conic 3.5 x 8"));
		// Cleared so that any selection after the next call must come from setCurrentImplant.
		m_Dlg.m_ImplantTree.tree.clearSelection();
		m_Controller.setCurrentImplant(current);
		assertEquals("Conic 3.5 x 8", m_Dlg.m_ImplantTree.tree.getSelectionPath().getLastPathComponent().toString());
		// locateNode returns null for an unknown model or an unknown manufacturer.
		assertNull(m_Dlg.m_ImplantTree.locateNode("Nordent", "Plus 9 x 9"));
		assertNull(m_Dlg.m_ImplantTree.locateNode("Keradent", "Plus"));

		CImplantLib plus = (CImplantLib) select(m_Dlg.m_ImplantTree, "Plus 4.0 x 12");
		// The first and third values are the ones that end up below as the occlusal and display
		// diameters.
		plus.setDiameters(4.0, 2.8, 4.3);
		// Match copies the selected entry's values onto the current implant.
		m_Dlg.m_Match.doClick();
		assertEquals(4.0, current.getImplant().getOcclusalDiam(), 0);
		assertEquals(4.3, current.getImplant().getDisplayDiam(), 0);

		// True because a current implant is set; false means the dialog is built but not shown.
		assertTrue(m_Controller.setImplantPropDlgVisible(false));
		ImplantPropertiesDlg props = null;
		// The library dialog is owned by the same frame, so the properties dialog is found by its
		// type.
		for (Window w : m_Frame.getOwnedWindows())
			if (w instanceof ImplantPropertiesDlg) props = (ImplantPropertiesDlg) w;
		props.m_Length.setText("13");
		// The default button applies the edited length to the current implant.
		props.getRootPane().getDefaultButton().doClick();
		assertEquals(13, current.getImplant().getImplantLength(), 0);
	}

	@Test
	public void withoutConnectionNothingIsLoaded() throws Exception {
		// No frame and no proxies: no server at all.
		DatabaseController db = new DatabaseController(null, null, null);
		assertTrue(db.getLibraryImplants().isEmpty());
		ImplantLibrary library = new ImplantLibrary(db);
		List<ModelChangeEvent> events = new ArrayList<ModelChangeEvent>();
		library.addModelChangeListener(events::add);
		library.resetData();
		// Nothing loaded means no change events fire.
		assertTrue(events.isEmpty());
		assertTrue(library.getImplants().isEmpty());
	}

	@Test
	public void modelMissingLocallyIsDownloaded() throws Exception {
		File userDir = new File(System.getProperty("user.dir"));
		// Skipped when a local models folder sits next to the working directory, since the file
		// would then not be downloaded.
		assumeFalse(new File(userDir.getParentFile(), "geometries/implants/lumadent").exists());
		// The download is expected in the temporary directory under the model's file name.
		File tmp = new File(System.getProperty("java.io.tmpdir"), "conic.stl");
		// Deleted first, so the file checked below must have been freshly written.
		tmp.delete();
		String path = new DatabaseController(null, new ImagingProxyImpl(DATA), new BaseProxyImpl(DATA))
				.getImplantStlFile("geometries/implants/lumadent/conic.stl");
		assertEquals(tmp.getAbsolutePath(), path);
		// The downloaded bytes equal the server's copy.
		assertArrayEquals(Files.readAllBytes(new File(MODELS, "lumadent/conic.stl").toPath()), Files.readAllBytes(tmp.toPath()));

		// so is one missing from a local folder of models
		new File(m_Local.getRoot(), "geometries/implants/lumadent").mkdirs();
		tmp.delete();
		// The new working directory's parent is the temporary root holding that empty folder; the
		// finally block restores it so later tests see the real working directory.
		System.setProperty("user.dir", m_Local.newFolder("client").getPath());
		try {
			path = new DatabaseController(null, new ImagingProxyImpl(DATA), new BaseProxyImpl(DATA))
					.getImplantStlFile("geometries/implants/lumadent/conic.stl");
		} finally {
			System.setProperty("user.dir", userDir.getPath());
		}
		assertEquals(tmp.getAbsolutePath(), path);
		assertTrue(tmp.exists());
	}

	@Test
	public void asciiAndBinaryModelsAreRead() throws Exception {
		Color3f blue = new Color3f(0, 0, 1);
		// One model read from an ASCII file path, the other from binary bytes.
		GeometryArray ascii = (GeometryArray) new STLObjectJ3D(new File(MODELS, "nordent/plus.stl").getPath(), blue)
				.getShape().getGeometry();
		GeometryArray binary = (GeometryArray) new STLObjectJ3D(
				Files.readAllBytes(new File(MODELS, "nordent/superplus.stl").toPath()), blue).getShape().getGeometry();
		assertEquals(42, ascii.getVertexCount());
		assertEquals(42, binary.getVertexCount());
		// The binary model's geometry carries normals.
		assertTrue((binary.getVertexFormat() & GeometryArray.NORMALS) != 0);
	}
}
