/*
 * Carries one row of the abutment library: identifiers, a status, descriptive strings, a colour
 * and the part's geometry. Unlike the placed-abutment row it keeps no dirty flag, and only some
 * columns have setters; the external id, the type and most geometry fields are filled within this
 * class only by the copy constructor, and otherwise by deserialization.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of the abutment library.
 */
public class AbutmentLib implements Serializable {

	/**
	 * Fixed so serialized library rows match this class across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int m_AbutmentLibID;
	private int m_ExternalID;
	private int m_AbutmentType;
	private int m_Status;
	private String m_Model, m_ProductLine, m_Manufacturer, m_SourceFile;
	private int m_Color;
	private double m_AbutmentLength, m_PlatformDiam, m_CollarLength, m_ExtensionLength, m_ExtensionHeight;
	private double m_ExtensionAngle, m_PivotHeight, m_ImplantOverlap, m_AbutmentDiam, m_OcclusalDiam;
	private double m_TiltAngle;

	/**
	 * Leaves every number 0 and every string null; the columns without setters stay 0 on a row
	 * built this way.
	 */
	public AbutmentLib() {
	}

	/**
	 * Copies every field of another library row one by one; all are primitives or strings, so the
	 * copy shares no changeable state with the source.
	 */
	public AbutmentLib(AbutmentLib a) {
		m_AbutmentLibID = a.m_AbutmentLibID;
		m_ExternalID = a.m_ExternalID;
		m_AbutmentType = a.m_AbutmentType;
		m_Status = a.m_Status;
		m_Model = a.m_Model;
		m_ProductLine = a.m_ProductLine;
		m_Manufacturer = a.m_Manufacturer;
		m_SourceFile = a.m_SourceFile;
		m_Color = a.m_Color;
		m_AbutmentLength = a.m_AbutmentLength;
		m_PlatformDiam = a.m_PlatformDiam;
		m_CollarLength = a.m_CollarLength;
		m_ExtensionLength = a.m_ExtensionLength;
		m_ExtensionHeight = a.m_ExtensionHeight;
		m_ExtensionAngle = a.m_ExtensionAngle;
		m_PivotHeight = a.m_PivotHeight;
		m_ImplantOverlap = a.m_ImplantOverlap;
		m_AbutmentDiam = a.m_AbutmentDiam;
		m_OcclusalDiam = a.m_OcclusalDiam;
		m_TiltAngle = a.m_TiltAngle;
	}

	public int getAbutmentLibID() { return m_AbutmentLibID; }
	public void setAbutmentLibID(int id) { m_AbutmentLibID = id; }
	public int getExternalID() { return m_ExternalID; }
	public int getAbutmentType() { return m_AbutmentType; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; }

	public String getModel() { return m_Model; }
	public void setModel(String model) { m_Model = model; }
	public String getProductLine() { return m_ProductLine; }
	public void setProductLine(String productLine) { m_ProductLine = productLine; }
	public String getManufacturer() { return m_Manufacturer; }
	public void setManufacturer(String manufacturer) { m_Manufacturer = manufacturer; }
	public String getSourceFile() { return m_SourceFile; }
	public void setSourceFile(String sourceFile) { m_SourceFile = sourceFile; }
	public int getColor() { return m_Color; }
	public void setColor(int rgb) { m_Color = rgb; }

	public double getAbutmentLength() { return m_AbutmentLength; }
	public void setAbutmentLength(double length) { m_AbutmentLength = length; }
	public double getPlatformDiam() { return m_PlatformDiam; }
	public void setPlatformDiam(double diam) { m_PlatformDiam = diam; }
	/**
	 * The collar length and the geometry columns after it have getters only, so code editing a
	 * library row cannot change them.
	 */
	public double getCollarLength() { return m_CollarLength; }
	public double getExtensionLength() { return m_ExtensionLength; }
	public double getExtensionHeight() { return m_ExtensionHeight; }
	public double getExtensionAngle() { return m_ExtensionAngle; }
	public double getPivotHeight() { return m_PivotHeight; }
	public double getImplantOverlap() { return m_ImplantOverlap; }
	public double getAbutmentDiam() { return m_AbutmentDiam; }
	public double getOcclusalDiam() { return m_OcclusalDiam; }
	public double getTiltAngle() { return m_TiltAngle; }
}
