/*
 * Serializable typed attribute of an implant: one type number, a status, and the value held in an
 * int, string or double slot. A dirty flag is raised by each setter and never cleared in this
 * class.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a typed implant attribute (types: CImplant.AT_*). Every setter marks the row dirty.
 */
public class ImplantAttrib implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_AttribType;
	private int m_Status;
	/**
	 * Which slot holds the value depends on the attribute type; the unused slots keep their
	 * defaults of 0 or null.
	 */
	private int m_IntValue;
	private String m_StringValue;
	private double m_DoubleValue;
	private boolean m_Dirty;

	public int getAttribType() { return m_AttribType; }
	public void setAttribType(int type) { m_AttribType = type; m_Dirty = true; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }
	public int getIntValue() { return m_IntValue; }
	public void setIntValue(int value) { m_IntValue = value; m_Dirty = true; }
	public String getStringValue() { return m_StringValue; }
	public void setStringValue(String value) { m_StringValue = value; m_Dirty = true; }
	public double getDoubleValue() { return m_DoubleValue; }
	public void setDoubleValue(double value) { m_DoubleValue = value; m_Dirty = true; }

	public boolean isDirty() { return m_Dirty; }
}
