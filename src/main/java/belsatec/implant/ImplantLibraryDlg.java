/*
 * Shows the implant and abutment libraries as manufacturer, product line and model trees, each
 * beside a grid of editable values for the selected node. A selection in a tree fills the value
 * fields, enables the buttons and updates the preview. Button clicks read the fields and hand the
 * entries to the controller, which receives every change. The trees are rebuilt from the library
 * object that comes with library events, and each rebuild selects the last chosen model again by
 * its manufacturer, product line and model. A timer turns the preview only while the dialog is
 * visible.
 */
package belsatec.implant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import belsatec.res.img.ResImg;

import romexis_lib_base.res.RxText;

import sellemex.types.CAbutmentLib;
import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.Implant;

import torrotor.res.ResImg3D;

import vallanix.res.ResResource;

/**
 * The implant library: trees of manufacturers, product lines and models for implants and
 * abutments, the values of the selected entry and a turning 3D preview of the selected implant.
 * The data comes with the library's events 3 (implants) and 5 (abutments); events 1 and 2 of the
 * implant control select the current implant. Every change goes through the controller.
 */
public class ImplantLibraryDlg extends JDialog implements ModelChangeListener
{
    /**
     * At most two decimals with trailing zeros dropped: 4.0 shows as "4" and 3.756 as "3.76";
     * where the locale writes a decimal comma, parse turns it back into a point.
     */
    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.##");

    private IImplantActionController m_Controller;
    /**
     * Null until the first library event (3 or 5) supplies it; the tree fills and setVisible read
     * it.
     */
    ImplantLibrary m_Library;
    /**
     * Taken from events 1 and 2; getCurrentImplant hands it to the properties dialog.
     */
    private CImplant m_CurrentImplant;
    private JToggleButton m_Source;
    /**
     * Null when the dialog was built without rendering; showPreview then does nothing.
     */
    ImplantModelRenderer m_Renderer;
    /**
     * Created only together with the renderer, so it is null whenever m_Renderer is.
     */
    private Timer m_TurnTimer;
    // the preview shows the model selected on the tab in front
    JTabbedPane m_Tabs = new JTabbedPane();

    // the entry selected in the trees (null for a manufacturer or product line node)
    private CImplantLib m_SelectedImplant;
    private CAbutmentLib m_SelectedAbutment;
    // manufacturer, product line and model to select again after the tree is refilled
    private String[] m_ImplantKey;
    /**
     * Both keys are written when an entry is selected and are not cleared when a group node is
     * selected.
     */
    private String[] m_AbutmentKey;

    DynamicTree m_ImplantTree = new DynamicTree();
    DynamicTree m_AbutmentTree = new DynamicTree();

    /**
     * The manufacturer and product line fields are also filled when only a group node is selected.
     */
    JTextField m_Manufacturer = new JTextField(14), m_ProductLine = new JTextField(14), m_Model = new JTextField(14);
    JTextField m_Length = new JTextField(6), m_CollarLength = new JTextField(6), m_OcclusalDiam = new JTextField(6);
    JTextField m_ApicalDiam = new JTextField(6), m_DisplayDiam = new JTextField(6), m_SourceFile = new JTextField(14);
    JButton m_Color = new JButton(" ");
    JButton m_AddImplant = new JButton(ResImg.L_ADD_TO_IMAGE), m_Match = new JButton(ResImg.L_MATCH_CURRENT_IMPLANT);
    JButton m_SetDefault = new JButton(ResImg.L_SET_AS_DEFAULT);
    /**
     * The row holding these three buttons is hidden unless the dialog is editable; Create is never
     * disabled.
     */
    JButton m_Create = new JButton(ResResource.L_NEW), m_Update = new JButton(ResImg.L_UPDATE), m_Delete = new JButton(RxText.L_DELETE);

    JTextField m_AbutModel = new JTextField(14), m_AbutLength = new JTextField(6), m_AbutPlatformDiam = new JTextField(6);
    JButton m_AbutColor = new JButton(" ");
    JButton m_AddAbutment = new JButton(ResImg.L_ADD_TO_IMAGE), m_UpdateAbutment = new JButton(ResImg.L_UPDATE);
    JButton m_DeleteAbutment = new JButton(RxText.L_DELETE);

    /**
     * @param modal modal dialog
     * @param renderingEnabled show the 3D preview
     * @param is2DPickerCanvas use the preview canvas of the 2D picker
     * @param editable offer creating, updating and deleting library entries
     */
    public ImplantLibraryDlg(Frame frame, IImplantActionController controller, boolean modal, boolean renderingEnabled,
	    boolean is2DPickerCanvas, boolean editable)
    {
	super(frame, ResImg3D.L_IMPLANT_LIBRARY, modal);
	m_Controller = controller;

	// Tab index 0 is implants and 1 is abutments; showPreview relies on this order.
	m_Tabs.addTab(ResImg.L_IMPLANTS, createImplantPanel(editable));
	m_Tabs.addTab(ResImg.L_ABUTMENTS, createAbutmentPanel(editable));
	m_Tabs.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		showPreview();
	    }
	});
	getContentPane().add(m_Tabs, BorderLayout.CENTER);

	if (renderingEnabled) {
	    m_Renderer = new ImplantModelRenderer(controller.getDatabaseController());
	    m_Renderer.init(is2DPickerCanvas);
	    m_Renderer.setPreferredSize(new Dimension(200, 360));
	    getContentPane().add(m_Renderer, BorderLayout.EAST);
	    // The preview turns about its vertical axis while the dialog is shown.
	    final Transform3D step = new Transform3D();
	    // Two degrees per tick at 25 ticks a second, which is 50 degrees a second and one full
	    // turn in 7.2 s.
	    step.rotY(Math.PI / 90);
	    m_TurnTimer = new Timer(40, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The turn is added to the renderer's accumulated transform, which is then written
		    // into the scene's transform group.
		    m_Renderer.m_SceneTransform.mul(step);
		    m_Renderer.m_SceneTransformGroup.setTransform(m_Renderer.m_SceneTransform);
		}
	    });
	}
	// Nothing is selected yet, so these calls disable the entry buttons and clear the preview
	// before the size is computed.
	implantSelected();
	abutmentSelected();
	pack();
	setLocationRelativeTo(frame);
    }

    private JPanel createImplantPanel(boolean editable)
    {
	// With the root hidden, manufacturers sit at the top; the root stays path component 0, which
	// getSelectedGroup skips.
	m_ImplantTree.tree.setRootVisible(false);
	m_ImplantTree.tree.addTreeSelectionListener(new TreeSelectionListener() {
	    public void valueChanged(TreeSelectionEvent e) {
		implantSelected();
	    }
	});

	// Labels and fields are paired by position, so both lists must stay in the same order and
	// length.
	JPanel values = createValuePanel(new String[] { ResImg.L_MANUFACTURER, ResImg.L_PRODUCT_LINE, ResImg.L_MODEL,
		ResImg.L_LENGTH_MM, ResImg.L_COLLAR_LENGTH_MM, ResImg.L_OCCLUSAL_DIAMETER_MM, ResImg.L_APICAL_DIAMETER_MM,
		ResImg.L_DISPLAY_DIAMETER_MM, ResImg.L_MODEL_FILE, ResImg.L_COLOUR }, m_Manufacturer, m_ProductLine, m_Model,
		m_Length, m_CollarLength, m_OcclusalDiam, m_ApicalDiam, m_DisplayDiam, m_SourceFile, m_Color);
	m_Color.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		chooseColor(m_Color);
	    }
	});

	m_AddImplant.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The button is only enabled while an entry is selected, so the argument is not null here.
		m_Controller.setImplantAdding(m_SelectedImplant);
	    }
	});
	m_Match.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		m_Controller.matchCurrentImplant(m_SelectedImplant);
	    }
	});
	m_SetDefault.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		try {
		    m_Controller.setDefaultImplant(m_SelectedImplant);
		} catch (Exception ex) {
		    showError(ex);
		}
		// The tree is rebuilt even after a failure, so the default mark always shows what the
		// library now holds.
		fillImplantTree();
	    }
	});
	m_Create.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		createImplant();
	    }
	});
	m_Update.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		updateImplant();
	    }
	});
	m_Delete.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		deleteImplant();
	    }
	});

	JPanel buttons = new JPanel(new GridLayout(2, 1));
	buttons.add(createButtonRow(m_AddImplant, m_Match, m_SetDefault));
	buttons.add(createButtonRow(m_Create, m_Update, m_Delete));
	// Component 1 is the create, update and delete row; the add, match and default row stays
	// visible.
	buttons.getComponent(1).setVisible(editable);
	return createTabPanel(m_ImplantTree, values, buttons);
    }

    private JPanel createAbutmentPanel(boolean editable)
    {
	m_AbutmentTree.tree.setRootVisible(false);
	m_AbutmentTree.tree.addTreeSelectionListener(new TreeSelectionListener() {
	    public void valueChanged(TreeSelectionEvent e) {
		abutmentSelected();
	    }
	});

	JPanel values = createValuePanel(new String[] { ResImg.L_MODEL, ResImg.L_LENGTH_MM, ResImg.L_PLATFORM_DIAMETER_MM,
		ResImg.L_COLOUR }, m_AbutModel, m_AbutLength, m_AbutPlatformDiam, m_AbutColor);
	m_AbutColor.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		chooseColor(m_AbutColor);
	    }
	});

	m_AddAbutment.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		m_Controller.setAbutmentAdding(m_SelectedAbutment);
	    }
	});
	m_UpdateAbutment.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		updateAbutment();
	    }
	});
	m_DeleteAbutment.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		deleteAbutment();
	    }
	});
	// The abutment tab offers no create, so in the non-editable case only the add button remains.
	m_UpdateAbutment.setVisible(editable);
	m_DeleteAbutment.setVisible(editable);
	return createTabPanel(m_AbutmentTree, values, createButtonRow(m_AddAbutment, m_UpdateAbutment, m_DeleteAbutment));
    }

    private static JPanel createValuePanel(String[] labels, JComponent... fields)
    {
	// Zero rows lets the grid grow as needed, giving one label and field pair per row.
	JPanel grid = new JPanel(new GridLayout(0, 2, 6, 4));
	for (int i = 0; i < labels.length; i++) {
	    grid.add(new JLabel(labels[i]));
	    grid.add(fields[i]);
	}
	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
	panel.add(grid, BorderLayout.NORTH);
	return panel;
    }

    private static JPanel createButtonRow(JButton... buttons)
    {
	JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
	for (JButton b : buttons) row.add(b);
	return row;
    }

    private static JPanel createTabPanel(DynamicTree tree, JPanel values, JPanel buttons)
    {
	JScrollPane scroll = new JScrollPane(tree);
	scroll.setPreferredSize(new Dimension(230, 300));
	JPanel panel = new JPanel(new BorderLayout());
	panel.add(scroll, BorderLayout.WEST);
	panel.add(values, BorderLayout.CENTER);
	panel.add(buttons, BorderLayout.SOUTH);
	return panel;
    }

    /**
     * The properties dialog edits this implant.
     */
    CImplant getCurrentImplant()
    {
	return m_CurrentImplant;
    }

    /**
     * Keeps the button in step with the visibility of the dialog.
     */
    public void setSource(JToggleButton source)
    {
	m_Source = source;
	// Brings the button in line with the current visibility at the moment it is attached.
	if (m_Source != null) m_Source.setSelected(isVisible());
    }

    /**
     * Showing the dialog loads the library from the server again.
     */
    @Override
    public void setVisible(boolean visible)
    {
	// The reload runs only once a library event has supplied m_Library, and it comes before the
	// window is shown.
	if (visible && m_Library != null) m_Library.resetData();
	super.setVisible(visible);
	if (m_Source != null) m_Source.setSelected(visible);
	if (m_TurnTimer != null) {
	    if (visible) m_TurnTimer.start();
	    else m_TurnTimer.stop();
	}
    }

    @Override
    public void modelChangePerformed(ModelChangeEvent e)
    {
	// The event source depends on the id: the implant state notifier for 1 and 2, the library for
	// 3 and 5; other ids are ignored.
	switch (e.getID()) {
	case 1:
	case 2:
	    m_CurrentImplant = ((IImplantStateNotifier) e.getSource()).getCurrentImplant();
	    if (m_CurrentImplant != null) {
		Implant i = m_CurrentImplant.getImplant();
		// Selecting the node fires the tree's selection listener, so implantSelected then fills
		// the values for the current implant's model.
		selectNode(m_ImplantTree, new String[] { i.getManufacturer(), i.getProductLine(), i.getModel() });
	    }
	    break;
	case 3:
	    m_Library = (ImplantLibrary) e.getSource();
	    fillImplantTree();
	    break;
	case 5:
	    m_Library = (ImplantLibrary) e.getSource();
	    fillAbutmentTree();
	    break;
	}
    }

    //
    // Trees
    //
    private void fillImplantTree()
    {
	// The key is read before the refill because selection listeners may run during it, and
	// implantSelected rewrites m_ImplantKey whenever an entry gets selected.
	String[] key = m_ImplantKey;
	CImplantLib def = m_Library.getDefaultImplant();
	Vector<Entry> entries = new Vector<Entry>();
	for (Vector<CImplantLib> group : m_Library.getImplants().values()) {
	    for (CImplantLib lib : group) {
		// The default is recognised by library id; its mark is added only to the shown text, so
		// Entry.getModel still matches selectNode keys.
		boolean isDefault = def != null && def.getLibId() == lib.getLibId();
		entries.add(new Entry(lib, lib.getManufacturer(), lib.getProductLine(), lib.getModel() + (isDefault ? " " + ResImg.L_DEFAULT_MARK : "")));
	    }
	}
	fillTree(m_ImplantTree, m_Library.getImplantProdLinesByManufacturer(), entries);
	if (key != null) selectNode(m_ImplantTree, key);
    }

    private void fillAbutmentTree()
    {
	String[] key = m_AbutmentKey;
	Vector<Entry> entries = new Vector<Entry>();
	for (Vector<CAbutmentLib> group : m_Library.getAbutments().values()) {
	    for (CAbutmentLib lib : group) {
		entries.add(new Entry(lib, lib.getManufacturer(), lib.getProductLine(), lib.getAbutmentLib().getModel()));
	    }
	}
	fillTree(m_AbutmentTree, m_Library.getAbutmentProdLinesByManufacturer(), entries);
	if (key != null) selectNode(m_AbutmentTree, key);
    }

    /**
     * Manufacturers in alphabetical order, their product lines as the library sorted them, and the
     * entries of each product line. Product lines not in the table (crowns) are left out.
     */
    private static void fillTree(DynamicTree tree, Hashtable<String, Vector<String>> prodLines, List<Entry> entries)
    {
	tree.clear();
	Vector<String> manufacturers = new Vector<String>(prodLines.keySet());
	// Natural String order is case sensitive, so names starting with capitals come before those
	// starting with lower case.
	Collections.sort(manufacturers);
	for (String mf : manufacturers) {
	    DefaultMutableTreeNode mfNode = tree.addObject(null, mf);
	    for (String pl : prodLines.get(mf)) {
		DefaultMutableTreeNode plNode = tree.addObject(mfNode, pl);
		// Each product line scans all entries; an entry whose manufacturer and product line are
		// not in the table gets no node.
		for (Entry entry : entries) {
		    if (mf.equals(entry.m_Manufacturer) && pl.equals(entry.m_ProductLine)) tree.addObject(plNode, entry);
		}
	    }
	}
	tree.tree.expandPath(new TreePath(tree.rootNode));
	// getRowCount is read again on every pass, and expanding a row adds rows after it, so product
	// lines get expanded too: two manufacturers with three lines each end up as eight expanded
	// rows.
	for (int row = 0; row < tree.tree.getRowCount(); row++) {
	    tree.tree.expandRow(row);
	}
    }

    /**
     * Selects the entry of the model in its manufacturer's product line; nothing when it is not
     * there.
     */
    private static void selectNode(DynamicTree tree, String[] key)
    {
	// Finds the product line node by manufacturer and product line; with none the selection is
	// left unchanged.
	DefaultMutableTreeNode plNode = tree.locateNode(key[0], key[1]);
	if (plNode == null) return;
	for (Enumeration<?> en = plNode.children(); en.hasMoreElements();) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
	    Object o = node.getUserObject();
	    // The model is compared through Entry.getModel, not the shown text, so the default mark
	    // does not prevent a match; a null model matches nothing.
	    if (o instanceof Entry && key[2] != null && key[2].equals(((Entry) o).getModel())) {
		TreePath path = new TreePath(node.getPath());
		tree.tree.setSelectionPath(path);
		tree.tree.scrollPathToVisible(path);
		return;
	    }
	}
    }

    /**
     * The manufacturer and product line of the selected node (each null above its level).
     */
    private static String[] getSelectedGroup(DynamicTree tree)
    {
	TreePath path = tree.tree.getSelectionPath();
	String[] group = new String[2];
	// Components 1 and 2 are the manufacturer and product line: a model path [root, mf, pl, entry]
	// fills both, a manufacturer path [root, mf] leaves the product line null, and no selection
	// leaves both null.
	for (int i = 1; path != null && i < Math.min(3, path.getPathCount()); i++) {
	    group[i - 1] = path.getPathComponent(i).toString();
	}
	return group;
    }

    private static Object getSelectedEntry(DynamicTree tree)
    {
	TreePath path = tree.tree.getSelectionPath();
	if (path == null) return null;
	Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	// Manufacturer and product line nodes hold plain Strings, so they give null here.
	return o instanceof Entry ? ((Entry) o).m_Lib : null;
    }

    //
    // Implants
    //
    private void implantSelected()
    {
	// The implant tree holds only CImplantLib entries, so the cast holds for any entry node.
	m_SelectedImplant = (CImplantLib) getSelectedEntry(m_ImplantTree);
	showPreview();
	String[] group = getSelectedGroup(m_ImplantTree);
	m_Manufacturer.setText(group[0]);
	m_ProductLine.setText(group[1]);
	boolean entry = m_SelectedImplant != null;
	m_AddImplant.setEnabled(entry);
	m_Match.setEnabled(entry);
	m_SetDefault.setEnabled(entry);
	m_Update.setEnabled(entry);
	// Any node below the root can be deleted, since a group node deletes its whole product line or
	// manufacturer.
	m_Delete.setEnabled(group[0] != null);
	// For a group node the model and size fields keep their earlier values, so Create can take
	// them into the selected group.
	if (!entry) return;

	CImplantLib lib = m_SelectedImplant;
	// Saved so that the next refill selects this model again.
	m_ImplantKey = new String[] { lib.getManufacturer(), lib.getProductLine(), lib.getModel() };
	m_Model.setText(lib.getModel());
	m_Length.setText(VALUE_FORMAT.format(lib.getLength()));
	m_CollarLength.setText(VALUE_FORMAT.format(lib.getCollarLength()));
	m_OcclusalDiam.setText(VALUE_FORMAT.format(lib.getOcclusalDiameter()));
	m_ApicalDiam.setText(VALUE_FORMAT.format(lib.getApicalDiameter()));
	m_DisplayDiam.setText(VALUE_FORMAT.format(lib.getDisplayDiameter()));
	m_SourceFile.setText(lib.getSourceFile());
	m_Color.setBackground(lib.getColor());
    }

    /**
     * The model of the entry selected on the tab in front, in the preview; an empty preview
     * without one.
     */
    private void showPreview()
    {
	if (m_Renderer == null) return;
	// Only the preview of the tab in front is shown; switching tabs runs this again through the
	// tab's change listener.
	if (m_Tabs.getSelectedIndex() == 0 && m_SelectedImplant != null) {
	    m_Renderer.updateImplant(m_SelectedImplant.getSourceFile(), m_SelectedImplant.getColor(), m_SelectedImplant.getLength());
	} else if (m_Tabs.getSelectedIndex() == 1 && m_SelectedAbutment != null) {
	    m_Renderer.updateImplant(m_SelectedAbutment.getAbutmentLib().getSourceFile(), m_SelectedAbutment.getColor(),
		    m_SelectedAbutment.getAbutmentLength());
	} else {
	    m_Renderer.clear();
	}
    }

    /**
     * Writes the edited values into the library entry; the numbers are read first, so a refused
     * one leaves the entry as it was.
     */
    private void readImplantValues(CImplantLib lib)
    {
	// Every number is parsed before any setter runs, so a NumberFormatException leaves the entry
	// unchanged.
	double length = parse(m_Length), collarLength = parse(m_CollarLength);
	double occlusal = parse(m_OcclusalDiam), apical = parse(m_ApicalDiam), display = parse(m_DisplayDiam);
	lib.setManufacturer(m_Manufacturer.getText().trim());
	lib.setProductLine(m_ProductLine.getText().trim());
	lib.setModel(m_Model.getText().trim());
	lib.setLength(length);
	lib.setCollarLength(collarLength);
	lib.setDiameters(occlusal, apical, display);
	lib.setSourceFile(m_SourceFile.getText().trim());
	lib.setColor(m_Color.getBackground());
    }

    private void createImplant()
    {
	try {
	    // Every value the fields hold is overwritten by readImplantValues straight after this.
	    CImplantLib lib = new CImplantLib(0, 0, 0, 0, m_Color.getBackground());
	    readImplantValues(lib);
	    // The key is set before the controller call, so the refill that follows it selects the new
	    // entry.
	    m_ImplantKey = new String[] { lib.getManufacturer(), lib.getProductLine(), lib.getModel() };
	    m_Controller.addLibraryImplant(lib);
	} catch (Exception ex) {
	    showError(ex);
	}
    }

    private void updateImplant()
    {
	try {
	    readImplantValues(m_SelectedImplant);
	    // The key follows the edited names, so the updated entry is selected again even when it
	    // was renamed or moved.
	    m_ImplantKey = new String[] { m_SelectedImplant.getManufacturer(), m_SelectedImplant.getProductLine(),
		    m_SelectedImplant.getModel() };
	    m_Controller.updateLibraryImplant(m_SelectedImplant);
	} catch (Exception ex) {
	    showError(ex);
	}
    }

    /**
     * Deletes the selected model, or the whole selected product line or manufacturer.
     */
    private void deleteImplant()
    {
	String[] group = getSelectedGroup(m_ImplantTree);
	// The name shown is the model, or else the product line, or else the manufacturer, matching
	// what will be deleted.
	String what = m_SelectedImplant != null ? m_SelectedImplant.getModel() : group[1] != null ? group[1] : group[0];
	if (!confirmDelete(what)) return;
	try {
	    // With only a manufacturer selected, group[1] is null and the whole manufacturer is
	    // passed.
	    if (m_SelectedImplant != null) m_Controller.deleteLibraryImplant(m_SelectedImplant);
	    else m_Controller.deleteLibraryImplants(group[0], group[1]);
	} catch (Exception ex) {
	    showError(ex);
	}
    }

    //
    // Abutments
    //
    private void abutmentSelected()
    {
	m_SelectedAbutment = (CAbutmentLib) getSelectedEntry(m_AbutmentTree);
	showPreview();
	boolean entry = m_SelectedAbutment != null;
	m_AddAbutment.setEnabled(entry);
	m_UpdateAbutment.setEnabled(entry);
	// As on the implant tab, any node below the root enables delete.
	m_DeleteAbutment.setEnabled(getSelectedGroup(m_AbutmentTree)[0] != null);
	if (!entry) return;

	AbutmentLib lib = m_SelectedAbutment.getAbutmentLib();
	m_AbutmentKey = new String[] { lib.getManufacturer(), lib.getProductLine(), lib.getModel() };
	m_AbutModel.setText(lib.getModel());
	m_AbutLength.setText(VALUE_FORMAT.format(lib.getAbutmentLength()));
	m_AbutPlatformDiam.setText(VALUE_FORMAT.format(lib.getPlatformDiam()));
	// The colour is read through CAbutmentLib here but written back as an RGB int on the
	// AbutmentLib row.
	m_AbutColor.setBackground(m_SelectedAbutment.getColor());
    }

    private void updateAbutment()
    {
	try {
	    AbutmentLib lib = m_SelectedAbutment.getAbutmentLib();
	    // the numbers first: a refused one leaves the entry as it was
	    double length = parse(m_AbutLength), platformDiam = parse(m_AbutPlatformDiam);
	    lib.setModel(m_AbutModel.getText().trim());
	    lib.setAbutmentLength(length);
	    lib.setPlatformDiam(platformDiam);
	    lib.setColor(m_AbutColor.getBackground().getRGB());
	    // Update is only enabled once an entry has been selected, which set m_AbutmentKey; only
	    // the model can change on this tab, so only that part of the key is renewed.
	    m_AbutmentKey[2] = lib.getModel();
	    m_Controller.updateLibraryAbutment(m_SelectedAbutment);
	} catch (Exception ex) {
	    showError(ex);
	}
    }

    private void deleteAbutment()
    {
	String[] group = getSelectedGroup(m_AbutmentTree);
	String what = m_SelectedAbutment != null ? m_SelectedAbutment.getAbutmentLib().getModel()
		: group[1] != null ? group[1] : group[0];
	if (!confirmDelete(what)) return;
	try {
	    if (m_SelectedAbutment != null) m_Controller.deleteLibraryAbutment(m_SelectedAbutment);
	    else m_Controller.deleteLibraryAbutments(group[0], group[1]);
	} catch (Exception ex) {
	    showError(ex);
	}
    }

    //
    // Rest
    //
    private void chooseColor(JButton button)
    {
	// Cancelling returns null and leaves the colour unchanged; the button's background is the
	// value the update methods read.
	Color c = JColorChooser.showDialog(this, ResImg.L_COLOUR, button.getBackground());
	if (c != null) button.setBackground(c);
    }

    private static double parse(JTextField field)
    {
	// A comma is read as the decimal point: "3,5" gives 3.5, while "1,234.5" becomes "1.234.5"
	// and, like an empty field, throws NumberFormatException for the caller to show.
	return Double.parseDouble(field.getText().trim().replace(',', '.'));
    }

    private boolean confirmDelete(String what)
    {
	// The entry's name is passed as the argument of the message pattern; only Yes confirms.
	return JOptionPane.showConfirmDialog(this, MessageFormat.format(ResImg.MSG_DELETE_FROM_LIBRARY, what), getTitle(),
		JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void showError(Exception ex)
    {
	// The trace goes to standard output and the short text to a dialog owned by this window.
	ex.printStackTrace(System.out);
	JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A library entry in a tree; the tree shows its text.
     */
    static class Entry
    {
	/**
	 * Holds a CImplantLib for the implant tree and a CAbutmentLib for the abutment tree; getModel
	 * casts by that.
	 */
	final Object m_Lib;
	final String m_Manufacturer, m_ProductLine, m_Text;

	Entry(Object lib, String manufacturer, String productLine, String text)
	{
	    m_Lib = lib;
	    m_Manufacturer = manufacturer;
	    m_ProductLine = productLine;
	    m_Text = text;
	}

	String getModel()
	{
	    return m_Lib instanceof CImplantLib ? ((CImplantLib) m_Lib).getModel()
		    : ((CAbutmentLib) m_Lib).getAbutmentLib().getModel();
	}

	@Override
	public String toString()
	{
	    // The text can carry the default mark, which is why model lookups use getModel and not
	    // this.
	    return m_Text;
	}
    }
}
