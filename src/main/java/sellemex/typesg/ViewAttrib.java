/*
 * Serializable typed view attribute with a status, a module key and a view position; unlike
 * ImplantAttrib, it keeps no dirty flag.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a typed view attribute (types: CView3d.AT_*), kept per module and view position.
 */
public class ViewAttrib implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_AttribType;
	private int m_Status;
	private String m_ModuleKey;
	private int m_ViewPosition;
	/**
	 * Value slots of the attribute. Only the double has a setter, so the int and string stay 0 and
	 * null unless deserialization fills them.
	 */
	private int m_IntValue;
	private String m_StringValue;
	private double m_DoubleValue;

	public int getAttribType() { return m_AttribType; }
	public void setAttribType(int type) { m_AttribType = type; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; }
	public String getModuleKey() { return m_ModuleKey; }
	public void setModuleKey(String moduleKey) { m_ModuleKey = moduleKey; }
	public int getViewPosition() { return m_ViewPosition; }
	public void setViewPosition(int position) { m_ViewPosition = position; }
	public int getIntValue() { return m_IntValue; }
	public String getStringValue() { return m_StringValue; }
	public double getDoubleValue() { return m_DoubleValue; }
	public void setDoubleValue(double value) { m_DoubleValue = value; }
}
