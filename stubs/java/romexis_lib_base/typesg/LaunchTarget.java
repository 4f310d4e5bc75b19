/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.typesg;

import java.io.Serializable;

/**
 * Row of a launch target of a module.
 */
public class LaunchTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_LtID;
	private int m_ModuleID;

	public int getLtID() { return m_LtID; }
	public void setLtID(int ltID) { m_LtID = ltID; }
	public int getModuleID() { return m_ModuleID; }
	public void setModuleID(int moduleID) { m_ModuleID = moduleID; }
}
