/* Stand-in: small replacement of the maker's romexis_lib_resource library, written from its callers in this program. */
package romexis_lib_resource.typesg;

import java.io.Serializable;

/**
 * Row of a person: a user or a patient.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_PersonID;
	private String m_FirstName;
	private String m_LastName;

	public int getPersonID() { return m_PersonID; }
	public void setPersonID(int personID) { m_PersonID = personID; }
	public String getFirstName() { return m_FirstName; }
	public void setFirstName(String firstName) { m_FirstName = firstName; }
	public String getLastName() { return m_LastName; }
	public void setLastName(String lastName) { m_LastName = lastName; }
}
