/* Stand-in: small replacement of the maker's romexis_lib_resource library, written from its callers in this program. */
package romexis_lib_resource.types;

import java.io.Serializable;

/**
 * A patient.
 */
public class CPatient implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int m_PersonID;
	private String m_FirstName, m_LastName;

	public CPatient(int personID) {
		m_PersonID = personID;
	}

	public CPatient(int personID, String firstName, String lastName) {
		m_PersonID = personID;
		m_FirstName = firstName;
		m_LastName = lastName;
	}

	public int getPersonID() {
		return m_PersonID;
	}

	/** null if not known. */
	public String getFirstName() {
		return m_FirstName;
	}

	/** null if not known. */
	public String getLastName() {
		return m_LastName;
	}
}
