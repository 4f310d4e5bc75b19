/*
 * Serializable holder for one placed implant: its ids, display state and status, descriptive text,
 * colour, the library measurements, and the two axis end points on the image. Each setter raises a
 * dirty flag, and nothing in the class clears it. So isDirty reports whether any setter has run
 * since construction, even one that stored the value already there. Callers can read it to tell an
 * untouched row from an edited one.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a placed implant. Every setter marks the row dirty.
 */
public class Implant implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ImplantID;
	private int m_ImageID;
	/**
	 * Id of the library entry; the measurement fields below have the same names and types as those
	 * of ImplantLib, but this class copies nothing from it itself.
	 */
	private int m_ImplantLibID;
	private int m_ImplantType;
	private int m_Visibility;
	private int m_Status;
	private int m_DataPosition;
	private int m_UpdatedDate;
	/**
	 * Free-text fields, null until set; the getters return them exactly as stored.
	 */
	private String m_Name, m_Model, m_ProductLine, m_Manufacturer, m_SourceFile;
	/**
	 * Platform diameter is kept as text, unlike the other diameters, which are doubles.
	 */
	private String m_PlatformDiam;
	private int m_Color;
	/**
	 * Lengths and diameters are 0 until set. The class neither checks their range nor derives one
	 * from another, so a total length is never computed from implant plus collar length here.
	 */
	private double m_ImplantLength, m_CollarLength, m_TotalLength, m_CatalogLength, m_IntraOssLength;
	private double m_OcclusalDiam, m_ApicalDiam, m_DisplayDiam, m_CatalogDiam, m_IntraOssDiam;
	private double m_PivotHeight, m_ExtensionAngle;
	/**
	 * Occlusal and apical end points of the implant axis on the image. Moving the implant means
	 * setting all four coordinates, and each of those calls marks the row dirty again.
	 */
	private double m_OcclusalX, m_OcclusalY, m_ApicalX, m_ApicalY;
	/**
	 * False on construction and set by each setter; it is never reset in this class.
	 */
	private boolean m_Dirty;

	public Implant() {
	}

	public int getImplantID() { return m_ImplantID; }
	public void setImplantID(int id) { m_ImplantID = id; m_Dirty = true; }
	/** The image the implant is placed on. */
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; m_Dirty = true; }
	/** 0 while the row is not stored. */
	public int getUpdatedDate() { return m_UpdatedDate; }
	public void setUpdatedDate(int date) { m_UpdatedDate = date; m_Dirty = true; }

	public String getName() { return m_Name; }
	public void setName(String name) { m_Name = name; m_Dirty = true; }
	public String getModel() { return m_Model; }
	public void setModel(String model) { m_Model = model; m_Dirty = true; }
	public String getProductLine() { return m_ProductLine; }
	public void setProductLine(String productLine) { m_ProductLine = productLine; m_Dirty = true; }
	public String getManufacturer() { return m_Manufacturer; }
	public void setManufacturer(String manufacturer) { m_Manufacturer = manufacturer; m_Dirty = true; }
	public String getSourceFile() { return m_SourceFile; }
	public void setSourceFile(String sourceFile) { m_SourceFile = sourceFile; m_Dirty = true; }
	public int getColor() { return m_Color; }
	public void setColor(int rgb) { m_Color = rgb; m_Dirty = true; }

	public double getImplantLength() { return m_ImplantLength; }
	public void setImplantLength(double length) { m_ImplantLength = length; m_Dirty = true; }
	public double getCollarLength() { return m_CollarLength; }
	public void setCollarLength(double length) { m_CollarLength = length; m_Dirty = true; }
	public double getCatalogLength() { return m_CatalogLength; }
	public void setCatalogLength(double length) { m_CatalogLength = length; m_Dirty = true; }
	public double getOcclusalDiam() { return m_OcclusalDiam; }
	public void setOcclusalDiam(double diam) { m_OcclusalDiam = diam; m_Dirty = true; }
	public double getApicalDiam() { return m_ApicalDiam; }
	public void setApicalDiam(double diam) { m_ApicalDiam = diam; m_Dirty = true; }
	public double getDisplayDiam() { return m_DisplayDiam; }
	public void setDisplayDiam(double diam) { m_DisplayDiam = diam; m_Dirty = true; }
	public double getCatalogDiam() { return m_CatalogDiam; }
	public void setCatalogDiam(double diam) { m_CatalogDiam = diam; m_Dirty = true; }
	public void setTotalLength(double length) { m_TotalLength = length; m_Dirty = true; }
	public void setIntraOssLength(double length) { m_IntraOssLength = length; m_Dirty = true; }
	public void setIntraOssDiam(double diam) { m_IntraOssDiam = diam; m_Dirty = true; }
	public void setPivotHeight(double height) { m_PivotHeight = height; m_Dirty = true; }
	public void setExtensionAngle(double angle) { m_ExtensionAngle = angle; m_Dirty = true; }
	public void setPlatformDiam(String diam) { m_PlatformDiam = diam; m_Dirty = true; }

	public double getOcclusalX() { return m_OcclusalX; }
	public void setOcclusalX(double x) { m_OcclusalX = x; m_Dirty = true; }
	public double getOcclusalY() { return m_OcclusalY; }
	public void setOcclusalY(double y) { m_OcclusalY = y; m_Dirty = true; }
	public double getApicalX() { return m_ApicalX; }
	public void setApicalX(double x) { m_ApicalX = x; m_Dirty = true; }
	public double getApicalY() { return m_ApicalY; }
	public void setApicalY(double y) { m_ApicalY = y; m_Dirty = true; }

	public int getImplantLibID() { return m_ImplantLibID; }
	public void setImplantLibID(int id) { m_ImplantLibID = id; m_Dirty = true; }
	public int getImplantType() { return m_ImplantType; }
	public void setImplantType(int type) { m_ImplantType = type; m_Dirty = true; }
	/** 2 shown, 1 hidden. */
	public int getVisibility() { return m_Visibility; }
	public void setVisibility(int visibility) { m_Visibility = visibility; m_Dirty = true; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }
	public int getDataPosition() { return m_DataPosition; }
	public void setDataPosition(int position) { m_DataPosition = position; m_Dirty = true; }

	/**
	 * True once any setter has run, even one that stored an unchanged value.
	 */
	public boolean isDirty() { return m_Dirty; }
}
