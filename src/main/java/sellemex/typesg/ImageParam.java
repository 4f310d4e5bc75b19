/*
 * Serializable value holder for one numbered parameter. It keeps the value both as text and as a
 * number, and never derives one from the other, so callers fill in whichever form they use.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a numbered device parameter of an image.
 */
public class ImageParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ParamNumber;
	private String m_StringValue;
	private double m_DoubleValue;

	public ImageParam() {
	}

	public int getParamNumber() { return m_ParamNumber; }
	public void setParamNumber(int number) { m_ParamNumber = number; }
	public String getStringValue() { return m_StringValue; }
	public void setStringValue(String value) { m_StringValue = value; }
	public double getDoubleValue() { return m_DoubleValue; }
	public void setDoubleValue(double value) { m_DoubleValue = value; }
}
