/*
 * Serializable holder for one implant library entry: its ids, type, status, descriptive text,
 * colour, and the full set of lengths, diameters, pivot height and extension angle. The copy
 * constructor makes an independent duplicate field by field. Unlike Implant, it has no dirty
 * tracking. Several measurements have getters but no setters, so new values for them come in only
 * through the copy constructor or deserialization.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of the implant library.
 */
public class ImplantLib implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ImplantLibID;
	private int m_ExternalID;
	/**
	 * Type number of the entry; with no setter, only the copy constructor or deserialization gives
	 * it a value other than 0.
	 */
	private int m_ImplantType;
	private int m_Status;
	private String m_Model, m_Manufacturer, m_ProductLine, m_SourceFile;
	/**
	 * Platform diameter as text, while every other diameter is a double.
	 */
	private String m_PlatformDiam;
	private int m_Color;
	/**
	 * These fields have the same names and types as the matching fields in Implant, so the values
	 * map across one for one.
	 */
	private double m_ImplantLength, m_CollarLength, m_TotalLength, m_CatalogLength, m_IntraOssLength;
	private double m_OcclusalDiam, m_ApicalDiam, m_DisplayDiam, m_CatalogDiam, m_IntraOssDiam;
	/**
	 * Pivot height and extension angle; no unit is fixed in this class.
	 */
	private double m_PivotHeight, m_ExtensionAngle;

	public ImplantLib() {
	}

	/**
	 * Copies all 22 fields of lib. The strings are shared references, and a String cannot change,
	 * so editing the copy afterwards leaves lib as it was. A null lib throws NullPointerException.
	 */
	public ImplantLib(ImplantLib lib) {
		m_ImplantLibID = lib.m_ImplantLibID;
		m_ExternalID = lib.m_ExternalID;
		m_ImplantType = lib.m_ImplantType;
		m_Status = lib.m_Status;
		m_Model = lib.m_Model;
		m_Manufacturer = lib.m_Manufacturer;
		m_ProductLine = lib.m_ProductLine;
		m_SourceFile = lib.m_SourceFile;
		m_PlatformDiam = lib.m_PlatformDiam;
		m_Color = lib.m_Color;
		m_ImplantLength = lib.m_ImplantLength;
		m_CollarLength = lib.m_CollarLength;
		m_TotalLength = lib.m_TotalLength;
		m_CatalogLength = lib.m_CatalogLength;
		m_IntraOssLength = lib.m_IntraOssLength;
		m_OcclusalDiam = lib.m_OcclusalDiam;
		m_ApicalDiam = lib.m_ApicalDiam;
		m_DisplayDiam = lib.m_DisplayDiam;
		m_CatalogDiam = lib.m_CatalogDiam;
		m_IntraOssDiam = lib.m_IntraOssDiam;
		m_PivotHeight = lib.m_PivotHeight;
		m_ExtensionAngle = lib.m_ExtensionAngle;
	}

	public int getImplantLibID() { return m_ImplantLibID; }
	public void setImplantLibID(int id) { m_ImplantLibID = id; }
	/** Id of the entry in an outside library, 0 for own entries. Crowns are 300-399. */
	public int getExternalID() { return m_ExternalID; }
	public void setExternalID(int id) { m_ExternalID = id; }
	public int getImplantType() { return m_ImplantType; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; }

	public String getModel() { return m_Model; }
	public void setModel(String model) { m_Model = model; }
	public String getManufacturer() { return m_Manufacturer; }
	public void setManufacturer(String manufacturer) { m_Manufacturer = manufacturer; }
	public String getProductLine() { return m_ProductLine; }
	public void setProductLine(String productLine) { m_ProductLine = productLine; }
	public String getSourceFile() { return m_SourceFile; }
	public void setSourceFile(String sourceFile) { m_SourceFile = sourceFile; }
	public int getColor() { return m_Color; }
	public void setColor(int rgb) { m_Color = rgb; }

	public double getImplantLength() { return m_ImplantLength; }
	public void setImplantLength(double length) { m_ImplantLength = length; }
	public double getCollarLength() { return m_CollarLength; }
	public void setCollarLength(double length) { m_CollarLength = length; }
	public double getOcclusalDiam() { return m_OcclusalDiam; }
	public void setOcclusalDiam(double diam) { m_OcclusalDiam = diam; }
	public double getApicalDiam() { return m_ApicalDiam; }
	public void setApicalDiam(double diam) { m_ApicalDiam = diam; }
	public double getDisplayDiam() { return m_DisplayDiam; }
	public void setDisplayDiam(double diam) { m_DisplayDiam = diam; }
	public double getTotalLength() { return m_TotalLength; }
	public double getCatalogLength() { return m_CatalogLength; }
	public double getCatalogDiam() { return m_CatalogDiam; }
	public double getIntraOssLength() { return m_IntraOssLength; }
	public double getIntraOssDiam() { return m_IntraOssDiam; }
	public double getPivotHeight() { return m_PivotHeight; }
	public double getExtensionAngle() { return m_ExtensionAngle; }
	public String getPlatformDiam() { return m_PlatformDiam; }
}
