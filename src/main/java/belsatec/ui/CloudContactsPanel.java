/*
 * Shows two tables of cloud contacts: search results fetched through the cloud services facade,
 * and the user's own contact list. The search fields and button start a background search, and its
 * results are turned into rows on the event thread by setContactSearchList. Adding and removing
 * work on the shared m_contactList. They match contacts by email, flip a contact's status rather
 * than deleting it, and then hand the whole list to the sender dialog. The row arrays are kept
 * index-aligned with what each table shows, so a selected table row can be mapped back to its
 * data. When limitedReceivers is set, the search panel and remove button are left out and the
 * contact table is made taller.
 */
package belsatec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import belsatec.cloud.CloudServicesProxyFacade;
import belsatec.res.ResBase;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.RxPanel;
import belsatec.uikit.RxTable;
import belsatec.uikit.RxTextField;

import romexis_lib_base.res.RxText;

import sellemex.cloud.CloudContact;

public class CloudContactsPanel extends RxPanel {

	private CloudServicesProxyFacade m_CloudServices;

	private CloudSenderDlg m_cloudSenderDlg;

	private Dimension m_TableSize = new Dimension(775, 148);
	private Dimension m_TallTableSize = new Dimension(775, 500);

	/**
	 * Column order matches the five-element row arrays built below: name, email, company, city,
	 * and an "X" flag when reverse charges are accepted.
	 */
	private String[] m_ContactHeaders = new String[] { RxText.L_NAME, RxText.L_EMAIL, RxText.L_COMPANY,
			RxText.L_CITY, ResBase.L_ACCEPTS_REVERSE_CHARGES };

	private ContactTableModel m_contactTableModel;
	private ContactTableModel m_searchTableModel;

	private RxTable m_ContactTable;
	private RxTable m_SearchTable;

	private JPanel m_contactPanel;
	private JPanel m_searchPanel;

	private HintTextField m_firstNameField;
	private HintTextField m_lastNameField;
	private HintTextField m_emailField;
	private HintTextField m_companyField;
	private HintTextField m_cityField;

	private List<CloudContact> m_contactList;

	private List<CloudContact> m_contactSearchList;

	/**
	 * These arrays hold exactly the rows set into the matching table model, so getSelectedRow()
	 * indexes them directly in onAddContact and onRemoveContact.
	 */
	String[][] m_searchDataRows;
	String[][] m_contactDataRows;

	/**
	 * Fixed at construction; createGUI reads it to decide which parts are added and how tall the
	 * contact table is.
	 */
	boolean m_limitedReceivers = false;

	public CloudContactsPanel(int nResourceId, String strName, CloudServicesProxyFacade cloudServices,
			CloudSenderDlg cloudSenderDlg, boolean limitedReceivers) {
		super(nResourceId, strName);

		m_CloudServices = cloudServices;
		m_cloudSenderDlg = cloudSenderDlg;
		m_limitedReceivers = limitedReceivers;

		// Must run after the fields above are assigned, because createGUI reads
		// m_limitedReceivers.
		createGUI();

	}

	public List<CloudContact> getContactList() {
		return m_contactList;
	}

	public void setContactList(List<CloudContact> contactList) {

		m_contactList = contactList;
		// The array is sized for every contact first and trimmed later, because the number of
		// visible rows is only known after skipping removed entries.
		m_contactDataRows = new String[contactList != null ? contactList.size() : 1][5];
		int x = 0;
		if (contactList != null) {
			for (CloudContact c : contactList) {
				// status 3 marks a removed contact
				if (c.getStatus() != 3) {
					String[] newRow = new String[5];
					newRow[0] = c.getAltName();
					newRow[1] = c.getAltEmail();
					newRow[2] = c.getAltCompany();
					newRow[3] = c.getAltCity();
					newRow[4] = c.isAcceptReversed() ? "X" : "";
					m_contactDataRows[x] = newRow;
					// x counts only the kept rows, so removed contacts leave no gaps in the table.
					x++;
				}
			}
			// Trims the unused tail; for example, 4 contacts with one at status 3 give a 4-row
			// array that is cut to 3 rows.
			m_contactDataRows = Arrays.copyOf(m_contactDataRows, x);
		}

		m_contactTableModel.setDataVector(m_contactDataRows, m_ContactHeaders);
		m_contactPanel.validate();

	}

	public void setContactSearchList(final List<CloudContact> contactList) {
		// The list is stored at once, but the rows are built inside invokeLater so the table model
		// is only touched on the event thread; this method is called from the search worker
		// thread.
		m_contactSearchList = contactList;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				m_searchDataRows = new String[contactList.size()][5];
				int x = 0;
				for (CloudContact c : contactList) {
					String[] newRow = new String[5];
					newRow[0] = c.getAltName();
					newRow[1] = c.getAltEmail();
					newRow[2] = c.getAltCompany();
					newRow[3] = c.getAltCity();
					newRow[4] = c.isAcceptReversed() ? "X" : "";
					m_searchDataRows[x] = newRow;
					x++;
				}
				m_searchTableModel.setDataVector(m_searchDataRows, m_ContactHeaders);
				m_searchPanel.validate();
			}
		});
	}

	/**
	 * Create the GUI
	 */
	private void createGUI() {
		// create some panel to lay out the GUI
		JPanel contactInfo = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

		// Fill upper area
		contactInfo.add(PanelFactory.createFillerY(10));

		// Add Search option

		m_searchPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_searchPanel.setBorder(new TitledBorder(ResBase.L_SEARCH_CONTACTS));

		JPanel searchFieldsContainerPanel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		searchFieldsContainerPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);

		JPanel searchFieldsPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

		JPanel searchButtonsPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

		ActionListener searchAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSearchContacts();
			}
		};

		// Create textfields

		m_firstNameField = new HintTextField(25, SwingConstants.CENTER, RxText.L_FIRST_NAME);
		m_firstNameField.setMaxLength(256);
		m_firstNameField.addActionListener(searchAction);
		searchFieldsPanel.add(m_firstNameField);

		m_lastNameField = new HintTextField(25, SwingConstants.CENTER, RxText.L_LAST_NAME);
		m_lastNameField.setMaxLength(256);
		m_lastNameField.addActionListener(searchAction);
		searchFieldsPanel.add(m_lastNameField);

		m_emailField = new HintTextField(25, SwingConstants.CENTER, RxText.L_EMAIL);
		m_emailField.setMaxLength(256);
		m_emailField.addActionListener(searchAction);
		searchFieldsPanel.add(m_emailField);

		m_companyField = new HintTextField(25, SwingConstants.CENTER, RxText.L_COMPANY);
		m_companyField.setMaxLength(256);
		m_companyField.addActionListener(searchAction);
		searchFieldsPanel.add(m_companyField);

		m_cityField = new HintTextField(25, SwingConstants.CENTER, RxText.L_CITY);
		m_cityField.setMaxLength(256);
		m_cityField.addActionListener(searchAction);
		searchFieldsPanel.add(m_cityField);

		// Create the button
		JButton search = new JButton(RxText.L_SEARCH);
		search.addActionListener(searchAction);
		search.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		search.requestFocusInWindow();
		searchButtonsPanel.add(Box.createVerticalStrut(95));
		searchButtonsPanel.add(search);

		searchFieldsContainerPanel.add(searchFieldsPanel);
		searchFieldsContainerPanel.add(searchButtonsPanel);

		m_searchPanel.add(searchFieldsContainerPanel);

		m_searchPanel.add(PanelFactory.createFillerY(10));

		// Create panel for Search Data

		JScrollPane dataScrollPane = createSearchTable();

		m_searchPanel.add(dataScrollPane);

		JPanel buttonsPaneSearch = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		JButton btnAddToContacts = new JButton(ResBase.L_ADD_TO_CONTACTS);
		btnAddToContacts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				onAddContact(ev);
			}
		});

		buttonsPaneSearch.add(Box.createHorizontalGlue());
		buttonsPaneSearch.add(btnAddToContacts);

		m_searchPanel.add(buttonsPaneSearch);

		if (!m_limitedReceivers) {
			contactInfo.add(m_searchPanel);

			contactInfo.add(PanelFactory.createFillerY(14));
		}

		// Create panel for contact data

		m_contactPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_contactPanel.setBorder(new TitledBorder(ResBase.L_MY_CONTACTS));

		JScrollPane scrollPane2 = createContactTable();

		m_contactPanel.add(scrollPane2);

		JPanel buttonsPaneContact = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		JButton btnRemoveContact = new JButton(ResBase.L_REMOVE_CONTACT);
		btnRemoveContact.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				onRemoveContact();
			}
		});

		buttonsPaneContact.add(Box.createHorizontalGlue());
		buttonsPaneContact.add(btnRemoveContact);

		if (!m_limitedReceivers) {
			m_contactPanel.add(buttonsPaneContact);
		}

		contactInfo.add(m_contactPanel);

		// add stuff to 'this'

		add(contactInfo);

		this.setVisible(true);
		this.validate();

	}

	private void onSearchContacts() {
		// The field texts are read here on the calling thread before the worker starts.
		// HintTextField returns an empty string while its hint is shown, so untouched fields send
		// empty criteria.
		final String sFirstName = m_firstNameField.getText().trim();
		final String sLastName = m_lastNameField.getText().trim();
		final String sEmail = m_emailField.getText().trim();
		final String sCompany = m_companyField.getText().trim();
		final String sCity = m_cityField.getText().trim();

		// The remote search runs off the event thread so the dialog stays responsive; its results
		// come back through setContactSearchList.
		new Thread() {
			@Override
			public void run() {
				List<CloudContact> results = m_CloudServices.searchContacts(sFirstName, sLastName, sEmail, sCompany,
						sCity);
				setContactSearchList(results);
			}
		}.start();

	}

	private void onAddContact(ActionEvent ev) {

		int row = m_SearchTable.getSelectedRow();
		if (row < 0) {
			return;
		}
		// The row values are taken from m_searchDataRows, not from the table, and column 4 is
		// turned back into a boolean by testing for "X".
		String sAltName = m_searchDataRows[row][0];
		String sAltEmail = m_searchDataRows[row][1];
		String sAltCompany = m_searchDataRows[row][2];
		String sAltCity = m_searchDataRows[row][3];
		boolean reversedCharges = m_searchDataRows[row][4].equalsIgnoreCase("X");

		boolean bFound = false;

		// Contacts are matched by email, ignoring case. A match at status 3 (removed) is revived
		// to status 1 instead of adding a duplicate.
		for (CloudContact c : m_contactList) {
			if (c.getAltEmail() != null && c.getAltEmail().equalsIgnoreCase(sAltEmail)) {
				// Exists already in contact list - set status just in case it
				// is deleted
				if (c.getStatus() == 3) {
					c.setStatus(1);
				}
				bFound = true;
				break;
			}
		}

		if (!bFound) {
			// Add contact
			CloudContact c = new CloudContact(sAltName, sAltEmail, sAltCompany, sAltCity, reversedCharges);
			m_contactList.add(c);
		}

		// The updated list is passed back whether or not a new contact was added, so a revived
		// contact is also applied.
		m_cloudSenderDlg.setContactList(m_contactList);
	}

	private void onRemoveContact() {

		int nRow = m_ContactTable.getSelectedRow();
		if (nRow < 0) {
			return;
		}

		// Only the email column is used to find the contact. The first case-insensitive match is
		// marked with status 3 and flagged dirty rather than taken out of the list.
		String sAltEmail = m_contactDataRows[nRow][1];

		for (CloudContact c : m_contactList) {
			if (c.getAltEmail() != null && c.getAltEmail().equalsIgnoreCase(sAltEmail)) {
				// mark as removed
				c.setStatus(3);
				c.setDirty(true);
				break;
			}
		}
		m_cloudSenderDlg.setContactList(m_contactList);

	}

	private JScrollPane createSearchTable() {

		// The model starts with zero rows; the header array alone gives it its five columns.
		final String[][] rows = new String[0][4];
		m_searchTableModel = new ContactTableModel(rows, m_ContactHeaders);

		m_SearchTable = new RxTable(m_searchTableModel);
		// A null cursor makes the table use its parent's cursor.
		m_SearchTable.setCursor(null);

		m_SearchTable.setPreferredScrollableViewportSize(m_TableSize);

		JScrollPane dataScrollPane = new JScrollPane();
		dataScrollPane.getViewport().setBackground(m_SearchTable.getBackground());
		dataScrollPane.getViewport().add(m_SearchTable);

		dataScrollPane.setPreferredSize(m_TableSize);
		dataScrollPane.setMinimumSize(m_TableSize);
		dataScrollPane.setMaximumSize(m_TableSize);
		dataScrollPane.setSize(m_TableSize);
		dataScrollPane.setCursor(null);

		MouseAdapter clickListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.out.println("Search Contact selected ");
			}
		};

		m_SearchTable.addMouseListener(clickListener);

		return dataScrollPane;

	}

	private JScrollPane createContactTable() {

		final String[][] rows = new String[0][4];
		m_contactTableModel = new ContactTableModel(rows, m_ContactHeaders);

		m_ContactTable = new RxTable(m_contactTableModel);
		m_ContactTable.setCursor(null);

		m_ContactTable.setPreferredScrollableViewportSize(m_TableSize);

		JScrollPane dataScrollPane = new JScrollPane();
		dataScrollPane.getViewport().setBackground(m_ContactTable.getBackground());
		dataScrollPane.getViewport().add(m_ContactTable);

		// In limited mode the search panel is not shown, so the contact table gets the 500-pixel
		// height instead of 148.
		if (m_limitedReceivers) {
			dataScrollPane.setPreferredSize(m_TallTableSize);
			dataScrollPane.setMinimumSize(m_TallTableSize);
			dataScrollPane.setMaximumSize(m_TallTableSize);
			dataScrollPane.setSize(m_TallTableSize);
		}

		else {
			dataScrollPane.setPreferredSize(m_TableSize);
			dataScrollPane.setMinimumSize(m_TableSize);
			dataScrollPane.setMaximumSize(m_TableSize);
			dataScrollPane.setSize(m_TableSize);

		}
		dataScrollPane.setCursor(null);

		MouseAdapter clickListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.out.println("Contact selected ");
			}
		};

		m_ContactTable.addMouseListener(clickListener);

		return dataScrollPane;

	}

	/**
	 * The table model for the contact table and search table
	 */
	class ContactTableModel extends DefaultTableModel {

		@Override
		public boolean isCellEditable(int row, int column) {
			// Returning false for every cell makes both tables read-only.
			return false;
		}

		public ContactTableModel(final String[][] dataRows, final String[] headers) {
			super(dataRows, headers);
		}
	}

	/**
	 * A text field that shows a grey hint while it is empty and unfocused.
	 */
	class HintTextField extends RxTextField implements FocusListener {

		private final String hint;
		private boolean showingHint;
		private Color defaultColor;

		public HintTextField(final int columns, int halign, final String hint) {
			super(columns, halign);
			this.hint = hint;
			this.showingHint = true;
			this.defaultColor = super.getForeground();
			// show the hint initially
			focusLost(null);
			super.addFocusListener(this);
		}

		@Override
		public void focusGained(FocusEvent e) {
			// While the hint is shown, getText() reports an empty string, so gaining focus clears
			// the hint text. Real typed text is left alone.
			if (this.getText().isEmpty()) {
				super.setText("");
				super.setForeground(defaultColor);
				showingHint = false;
			}

		}

		@Override
		public void focusLost(FocusEvent e) {
			// Puts the hint back only if the user left the field empty.
			if (this.getText().isEmpty()) {
				super.setText(hint);
				super.setForeground(Color.GRAY);
				showingHint = true;
			}
		}

		@Override
		public String getText() {
			// Hides the hint from callers, so search code never sends the hint text as a search
			// term.
			return showingHint ? "" : super.getText();
		}
	}

}
