/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.typesg;

import java.io.Serializable;

/**
 * Row of a workstation's local setting.
 */
public class LocalSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_SettingID;
	private int m_SKey;
	private int m_ClientWsID;
	private int m_IntValue;
	private String m_StringValue;

	public int getSettingID() { return m_SettingID; }
	public void setSettingID(int settingID) { m_SettingID = settingID; }
	public int getSKey() { return m_SKey; }
	public void setSKey(int sKey) { m_SKey = sKey; }
	public int getClientWsID() { return m_ClientWsID; }
	public void setClientWsID(int clientWsID) { m_ClientWsID = clientWsID; }
	public int getIntValue() { return m_IntValue; }
	public void setIntValue(int intValue) { m_IntValue = intValue; }
	public String getStringValue() { return m_StringValue; }
	public void setStringValue(String stringValue) { m_StringValue = stringValue; }
}
