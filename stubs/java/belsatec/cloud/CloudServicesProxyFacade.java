/* Stand-in for the cloud contact service, which can't be had here: a contact directory seeded from
 * cloudcontacts.txt in the folder rx.data (stubs/data) and the user's own contact list, both kept in
 * memory. */
package belsatec.cloud;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import romexis_lib_base.tools.RxLogWriter;

import sellemex.cloud.CloudContact;

/**
 * Seed rows: first name; last name; email; company; city; accepts reverse charges (1/0); in the
 * user's own list (1/0).
 */
public class CloudServicesProxyFacade {

	private final List<String[]> m_Directory = new ArrayList<String[]>();

	/** The user's own contacts as stored, in order. */
	private final List<CloudContact> m_Contacts = new ArrayList<CloudContact>();

	public CloudServicesProxyFacade() {
		File f = new File(System.getProperty("rx.data", "stubs/data"), "cloudcontacts.txt");
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] row = line.split(";", -1);
				m_Directory.add(row);
				if (row[6].equals("1"))
					m_Contacts.add(toContact(row));
			}
		} catch (IOException e) {
			RxLogWriter.writeLogMsg("Cloud contacts not read from " + f, e);
		}
	}

	/**
	 * The directory entries that contain every non-empty term in its field, ignoring case.
	 */
	public synchronized List<CloudContact> searchContacts(String first, String last, String email, String company,
			String city) {
		String[] terms = { first, last, email, company, city };
		List<CloudContact> result = new ArrayList<CloudContact>();
		for (String[] row : m_Directory) {
			boolean match = true;
			for (int i = 0; i < terms.length && match; i++)
				match = terms[i] == null || row[i].toLowerCase().contains(terms[i].toLowerCase());
			if (match)
				result.add(toContact(row));
		}
		return result;
	}

	/** A copy of the user's own contacts, none dirty. */
	public synchronized List<CloudContact> getContactList() {
		List<CloudContact> list = new ArrayList<CloudContact>();
		for (CloudContact c : m_Contacts)
			list.add(copy(c));
		return list;
	}

	/**
	 * Stores changed contacts by email: a removed one (status 3) leaves the list, another replaces
	 * the stored one in its place or is added at the end.
	 */
	public synchronized void storeContacts(List<CloudContact> changed) {
		for (CloudContact c : changed) {
			int i = 0;
			while (i < m_Contacts.size() && !m_Contacts.get(i).getAltEmail().equalsIgnoreCase(c.getAltEmail()))
				i++;
			if (c.getStatus() == 3) {
				if (i < m_Contacts.size())
					m_Contacts.remove(i);
			} else if (i < m_Contacts.size()) {
				m_Contacts.set(i, copy(c));
			} else {
				m_Contacts.add(copy(c));
			}
		}
	}

	private static CloudContact toContact(String[] row) {
		CloudContact c = new CloudContact(row[0] + " " + row[1], row[2], row[3], row[4], row[5].equals("1"));
		c.setDirty(false);
		return c;
	}

	private static CloudContact copy(CloudContact c) {
		CloudContact copy = new CloudContact(c.getAltName(), c.getAltEmail(), c.getAltCompany(), c.getAltCity(),
				c.isAcceptReversed());
		copy.setStatus(c.getStatus());
		copy.setDirty(false);
		return copy;
	}
}
