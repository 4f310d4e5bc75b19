/*
 * Drives the cloud sender dialog through the real main frame built on the seed in stubs/data, and
 * only ever touches components found in the Swing tree. Each test gets a fresh frame from
 * startShell and opens the modal dialog with open(). The test then acts through click, select and
 * search, each of which runs its Swing work on the event thread, and reads results through table,
 * emails and buttons. The limited-receivers setting is global, so close resets it to 0 and
 * disposes the dialog and frame after every test.
 */
package belsatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import belsatec.res.ResBase;
import romexis_lib_base.res.RxText;
import romexis_lib_base.types.RxSettings;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import vallanix.RxClient;

/** The cloud sender dialog as Modules → Cloud send opens it, on the seed of stubs/data. */
public class CloudSenderDlgTest {

	/**
	 * Expected addresses as they appear in column 1 of the tables, in the order the seed yields
	 * them.
	 */
	private static final String MARIA = "maria.lindqvist@example.com", JONAS = "jonas.berg@example.com",
			ELENA = "elena.rossi@example.com", PEKKA = "pekka.virtanen@example.com",
			LAURA = "laura.virtanen@example.com", TOMAS = "tomas.novak@example.com";

	/**
	 * Each of these three is set by open(); m_Dlg and m_Panel change every time open() runs again.
	 */
	private JFrame m_Frame;
	private CloudSenderDlg m_Dlg;
	private CloudContactsPanel m_Panel;

	@Before
	public void startShell() throws Exception {
		File data = new File("stubs/data");
		RxClient client = new RxClient(new BaseProxyImpl(data), new ImagingProxyImpl(data),
				new ResourceProxyImpl(data), 1, 1);
		// invokeAndWait returns only after the frame exists, so m_Frame is set before any test
		// body runs.
		SwingUtilities.invokeAndWait(() -> m_Frame = client.createMainFrame());
	}

	@After
	public void close() throws Exception {
		// The setting outlives the test; without this reset, a test running after
		// limitedReceiversShowOnlyMyContacts would find a single table.
		RxSettings.replaceGN(CloudSenderDlg.GN_LIMITED_RECEIVERS, 0);
		SwingUtilities.invokeAndWait(() -> {
			// m_Dlg stays null when a test fails before open() finds the dialog.
			if (m_Dlg != null)
				m_Dlg.dispose();
			m_Frame.dispose();
		});
	}

	@Test
	public void cloudSendOpensWithMyContacts() throws Exception {
		open();
		// table(1) is My contacts; the seed starts it with two entries, and exactly one Remove
		// contact button is shown.
		assertEquals(Arrays.asList(MARIA, JONAS), emails(table(1)));
		assertEquals(1, buttons(ResBase.L_REMOVE_CONTACT));
	}

	@Test
	public void searchListsEntriesMatchingEveryFilledField() throws Exception {
		open();
		// Terms go to the five hint fields in tree order; "VIRTANEN" in the second field matches
		// two entries regardless of case, and only the second of them has "X" in column 4.
		search("", "VIRTANEN", "", "", "");
		assertEquals(Arrays.asList(PEKKA, LAURA), emails(table(0)));
		assertEquals(Arrays.asList("", "X"), column(table(0), 4));
		search("", "", "", "", "helsinki");
		assertEquals(Arrays.asList(PEKKA, TOMAS), emails(table(0)));
		// Filled fields combine: "virt" alone matches two entries, "hel" alone matches two, and
		// only one entry matches both.
		search("", "virt", "", "", "hel");
		assertEquals(Arrays.asList(PEKKA), emails(table(0)));
		// With every field empty, all seven entries of the seed are listed.
		search("", "", "", "", "");
		assertEquals(7, emails(table(0)).size());
	}

	@Test
	public void addRemoveRestoreAreStoredOnOk() throws Exception {
		open();
		search("", "", "", "", "");
		select(table(0), ELENA);
		click(ResBase.L_ADD_TO_CONTACTS);
		// A second click with the same selection adds nothing, so the list still ends with three
		// entries.
		click(ResBase.L_ADD_TO_CONTACTS);
		assertEquals(Arrays.asList(MARIA, JONAS, ELENA), emails(table(1)));
		select(table(1), JONAS);
		click(ResBase.L_REMOVE_CONTACT);
		assertEquals(Arrays.asList(MARIA, ELENA), emails(table(1)));
		select(table(0), JONAS);
		click(ResBase.L_ADD_TO_CONTACTS);
		// Re-adding the removed contact brings the count back to three, with no duplicate.
		assertEquals(3, m_Panel.getContactList().size());
		select(table(1), MARIA);
		click(ResBase.L_REMOVE_CONTACT);
		// OK stores the list; the second open() shows only what was stored.
		click(ResBase.L_OK);

		open();
		assertEquals(Arrays.asList(JONAS, ELENA), emails(table(1)));
	}

	@Test
	public void limitedReceiversShowOnlyMyContacts() throws Exception {
		// Set before open() so the dialog is built in its limited form.
		RxSettings.replaceGN(CloudSenderDlg.GN_LIMITED_RECEIVERS, 1);
		open();
		List<JTable> tables = all(m_Dlg.getContentPane(), JTable.class);
		assertEquals(1, tables.size());
		assertEquals(Arrays.asList(MARIA, JONAS), emails(tables.get(0)));
		// The sum is 0 only if neither a Search button nor a Remove contact button exists.
		assertEquals(0, buttons(RxText.L_SEARCH) + buttons(ResBase.L_REMOVE_CONTACT));
	}

	/** Clicks Modules → Cloud send and waits for the (modal) dialog. */
	private void open() throws Exception {
		// Menu 0 of the frame is Modules.
		JMenu modules = m_Frame.getJMenuBar().getMenu(0);
		for (int i = 0; i < modules.getItemCount(); i++)
			if (modules.getItem(i).getText().equals("Cloud send"))
				SwingUtilities.invokeLater(modules.getItem(i)::doClick);
		// Polls up to 200 × 25 ms, about 5 s, for a showing CloudSenderDlg.
		for (int n = 0; n < 200; n++) {
			for (Window w : Window.getWindows())
				if (w instanceof CloudSenderDlg && w.isShowing()) {
					m_Dlg = (CloudSenderDlg) w;
					m_Panel = all(m_Dlg.getContentPane(), CloudContactsPanel.class).get(0);
					return;
				}
			Thread.sleep(25);
		}
		fail("no cloud sender dialog");
	}

	/** Types the five search fields, clicks Search and waits for the results. */
	private void search(String... terms) throws Exception {
		// One-element array so the event-thread lambda can hand back the rows array that was
		// current before the search.
		String[][][] before = new String[1][][];
		SwingUtilities.invokeAndWait(() -> {
			before[0] = m_Panel.m_searchDataRows;
			List<CloudContactsPanel.HintTextField> fields = all(m_Panel, CloudContactsPanel.HintTextField.class);
			for (int i = 0; i < 5; i++) {
				// Runs the field's focus handling before setText, as a user's click into the field
				// would.
				fields.get(i).focusGained(null);
				fields.get(i).setText(terms[i]);
			}
		});
		click(RxText.L_SEARCH);
		for (int n = 0; n < 200; n++) {
			boolean[] done = new boolean[1];
			// Done once the panel holds a different array object; the comparison is by reference,
			// so a search must replace m_searchDataRows, not refill it.
			SwingUtilities.invokeAndWait(() -> done[0] = m_Panel.m_searchDataRows != before[0]);
			if (done[0])
				return;
			Thread.sleep(25);
		}
		fail("no search result");
	}

	/**
	 * Clicks every button in the content pane whose text matches, not just the first one.
	 */
	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : all(m_Dlg.getContentPane(), AbstractButton.class))
				if (text.equals(b.getText()))
					b.doClick();
		});
	}

	/**
	 * Counts JButtons with exactly this text; 0 means the button is absent.
	 */
	private int buttons(String text) {
		int n = 0;
		for (JButton b : all(m_Dlg.getContentPane(), JButton.class))
			n += text.equals(b.getText()) ? 1 : 0;
		return n;
	}

	/** 0 = search results, 1 = My contacts (full form). */
	private JTable table(int i) {
		// Index follows the depth-first order of all(): 0 for search results, 1 for My contacts.
		return all(m_Panel, JTable.class).get(i);
	}

	private void select(JTable table, String email) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// indexOf gives -1 for an absent address, and JTable then throws
			// IllegalArgumentException, failing the test.
			int row = emails(table).indexOf(email);
			table.setRowSelectionInterval(row, row);
		});
	}

	private static List<String> emails(JTable table) {
		return column(table, 1);
	}

	/** The column's cells. */
	private static List<String> column(JTable table, int col) {
		List<String> list = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++)
			list.add((String) table.getValueAt(r, col));
		return list;
	}

	/**
	 * Walks the tree depth-first in pre-order; a matching container is added and its children are
	 * searched too.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(all((Container) c, type));
		}
		return list;
	}
}
