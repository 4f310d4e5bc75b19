/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.typesg;

import java.io.Serializable;

/**
 * Row of a global setting.
 */
public class GlobalSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_SKey;
	private String m_StringValue;
	private int m_IntValue;

	public int getSKey() { return m_SKey; }
	public void setSKey(int sKey) { m_SKey = sKey; }
	public String getStringValue() { return m_StringValue; }
	public void setStringValue(String stringValue) { m_StringValue = stringValue; }
	public int getIntValue() { return m_IntValue; }
	public void setIntValue(int intValue) { m_IntValue = intValue; }
}
