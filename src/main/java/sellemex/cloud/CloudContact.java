package sellemex.cloud;

/**
 * A receiver in the user's cloud contact list. Status 1 is active, 3 removed; the dirty flag marks
 * a contact whose change is not yet stored in the cloud service. A contact created here is new and
 * so starts dirty.
 */
public class CloudContact {

	private String m_AltName;
	private String m_AltEmail;
	private String m_AltCompany;
	private String m_AltCity;
	private boolean m_AcceptReversed;
	private int m_Status = 1;
	private boolean m_Dirty = true;

	public CloudContact(String name, String email, String company, String city, boolean acceptReversed) {
		m_AltName = name;
		m_AltEmail = email;
		m_AltCompany = company;
		m_AltCity = city;
		m_AcceptReversed = acceptReversed;
	}

	public String getAltName() {
		return m_AltName;
	}

	public String getAltEmail() {
		return m_AltEmail;
	}

	public String getAltCompany() {
		return m_AltCompany;
	}

	public String getAltCity() {
		return m_AltCity;
	}

	public boolean isAcceptReversed() {
		return m_AcceptReversed;
	}

	public int getStatus() {
		return m_Status;
	}

	public void setStatus(int status) {
		m_Status = status;
	}

	public boolean isDirty() {
		return m_Dirty;
	}

	public void setDirty(boolean dirty) {
		m_Dirty = dirty;
	}
}
