/* Stand-in: small replacement of the maker's romexis_lib_resource library, written from its callers in this program. */
package romexis_lib_resource.types;

import java.io.Serializable;

/**
 * A patient.
 */
public class CPatient implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int m_PersonID;

	public CPatient(int personID) {
		m_PersonID = personID;
	}

	public int getPersonID() {
		return m_PersonID;
	}
}
