package belsatec.ui;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import belsatec.cloud.CloudServicesProxyFacade;
import belsatec.res.ResBase;
import belsatec.uikit.RxDialog;

import romexis_lib_base.types.RxSettings;

import sellemex.cloud.CloudContact;

/**
 * The cloud sender dialog: the user's contact list, read from the cloud service when the dialog
 * opens, in a CloudContactsPanel. OK stores the changed (dirty) contacts in the cloud service.
 */
public class CloudSenderDlg extends RxDialog {

	/**
	 * Global setting: 1 = limited receivers, the user sends only to the own contacts and gets the
	 * panel without search and remove.
	 */
	public static final int GN_LIMITED_RECEIVERS = 2100;

	private CloudServicesProxyFacade m_CloudServices;

	private CloudContactsPanel m_ContactsPanel;

	private List<CloudContact> m_ContactList;

	public CloudSenderDlg(Frame owner, CloudServicesProxyFacade cloudServices) {
		super(owner, ResBase.L_CLOUD_SEND, true);
		m_CloudServices = cloudServices;
		m_ContactsPanel = new CloudContactsPanel(0, "CloudContacts", cloudServices, this,
				RxSettings.getGN(GN_LIMITED_RECEIVERS, 0) == 1);
		m_OutermostPanel.add(m_ContactsPanel);
		addOkCancelPanel();
		setContactList(cloudServices.getContactList());
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Keeps the list, removed contacts included, and shows it in the panel.
	 */
	public void setContactList(List<CloudContact> contactList) {
		m_ContactList = contactList;
		m_ContactsPanel.setContactList(contactList);
	}

	@Override
	protected void onOK() {
		List<CloudContact> changed = new ArrayList<CloudContact>();
		for (CloudContact c : m_ContactList) {
			if (c.isDirty()) {
				changed.add(c);
			}
		}
		m_CloudServices.storeContacts(changed);
		dispose();
	}

	@Override
	protected void onCancel() {
		dispose();
	}
}
