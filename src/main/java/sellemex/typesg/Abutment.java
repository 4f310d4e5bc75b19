/*
 * Carries one placed-abutment row: the library part it came from, its geometry, its occlusal and
 * apical end points and a status. A dirty flag is raised by the setters and read through isDirty,
 * and no code here ever lowers it. Getters and setters come in pairs, each a plain field access
 * with no checks.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of an abutment placed on an implant. Every setter marks the row dirty.
 */
public class Abutment implements Serializable {

	/**
	 * Fixed so that serialized rows stay readable across builds of the class while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int m_AbutmentID;
	private int m_AbutmentLibID;
	private int m_AbutmentType;
	private int m_ImageID;
	private int m_Status;
	private int m_UpdatedDate;
	private String m_Name, m_Model, m_ProductLine, m_Manufacturer, m_SourceFile;
	private int m_Color;
	/**
	 * Geometry columns, all double; the code gives them no unit and no range check, so any value,
	 * negative or NaN included, is stored as given.
	 */
	private double m_AbutmentLength, m_CollarLength, m_PlatformDiam, m_ExtensionLength, m_ExtensionHeight;
	private double m_ExtensionAngle, m_PivotHeight, m_ImplantOverlap, m_AbutmentDiam, m_OcclusalDiam;
	private double m_TiltAngle, m_Rotation;
	private double m_OcclusalX, m_OcclusalY, m_OcclusalZ, m_ApicalX, m_ApicalY, m_ApicalZ;
	/**
	 * Java starts it false, so a new row begins clean; every setter, setAbutmentID and
	 * setUpdatedDate included, sets it true.
	 */
	private boolean m_Dirty;

	/**
	 * Leaves every number 0, every string null and the row not dirty; filling it through the
	 * setters then marks it dirty.
	 */
	public Abutment() {
	}

	/**
	 * Field-by-field copy of another row, dirty flag included, so a copy of an edited row also
	 * reads as changed; all fields are primitives or strings, so the copy shares nothing that can
	 * change under it.
	 */
	public Abutment(Abutment a) {
		m_AbutmentID = a.m_AbutmentID;
		m_AbutmentLibID = a.m_AbutmentLibID;
		m_AbutmentType = a.m_AbutmentType;
		m_ImageID = a.m_ImageID;
		m_Status = a.m_Status;
		m_UpdatedDate = a.m_UpdatedDate;
		m_Name = a.m_Name;
		m_Model = a.m_Model;
		m_ProductLine = a.m_ProductLine;
		m_Manufacturer = a.m_Manufacturer;
		m_SourceFile = a.m_SourceFile;
		m_Color = a.m_Color;
		m_AbutmentLength = a.m_AbutmentLength;
		m_CollarLength = a.m_CollarLength;
		m_PlatformDiam = a.m_PlatformDiam;
		m_ExtensionLength = a.m_ExtensionLength;
		m_ExtensionHeight = a.m_ExtensionHeight;
		m_ExtensionAngle = a.m_ExtensionAngle;
		m_PivotHeight = a.m_PivotHeight;
		m_ImplantOverlap = a.m_ImplantOverlap;
		m_AbutmentDiam = a.m_AbutmentDiam;
		m_OcclusalDiam = a.m_OcclusalDiam;
		m_TiltAngle = a.m_TiltAngle;
		m_Rotation = a.m_Rotation;
		m_OcclusalX = a.m_OcclusalX;
		m_OcclusalY = a.m_OcclusalY;
		m_OcclusalZ = a.m_OcclusalZ;
		m_ApicalX = a.m_ApicalX;
		m_ApicalY = a.m_ApicalY;
		m_ApicalZ = a.m_ApicalZ;
		m_Dirty = a.m_Dirty;
	}

	public int getImageID() { return m_ImageID; }
	/**
	 * Like the other setters, this marks the row dirty even when the new value equals the old one,
	 * since nothing is compared.
	 */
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

	public double getAbutmentLength() { return m_AbutmentLength; }
	public void setAbutmentLength(double v) { m_AbutmentLength = v; m_Dirty = true; }
	public double getCollarLength() { return m_CollarLength; }
	public void setCollarLength(double v) { m_CollarLength = v; m_Dirty = true; }
	public double getPlatformDiam() { return m_PlatformDiam; }
	public void setPlatformDiam(double v) { m_PlatformDiam = v; m_Dirty = true; }
	public double getExtensionLength() { return m_ExtensionLength; }
	public void setExtensionLength(double v) { m_ExtensionLength = v; m_Dirty = true; }
	public double getExtensionHeight() { return m_ExtensionHeight; }
	public void setExtensionHeight(double v) { m_ExtensionHeight = v; m_Dirty = true; }
	public double getExtensionAngle() { return m_ExtensionAngle; }
	public void setExtensionAngle(double v) { m_ExtensionAngle = v; m_Dirty = true; }
	public double getPivotHeight() { return m_PivotHeight; }
	public void setPivotHeight(double v) { m_PivotHeight = v; m_Dirty = true; }
	public double getImplantOverlap() { return m_ImplantOverlap; }
	public void setImplantOverlap(double v) { m_ImplantOverlap = v; m_Dirty = true; }
	public double getAbutmentDiam() { return m_AbutmentDiam; }
	public void setAbutmentDiam(double v) { m_AbutmentDiam = v; m_Dirty = true; }
	public double getOcclusalDiam() { return m_OcclusalDiam; }
	public void setOcclusalDiam(double v) { m_OcclusalDiam = v; m_Dirty = true; }
	public double getTiltAngle() { return m_TiltAngle; }
	public void setTiltAngle(double v) { m_TiltAngle = v; m_Dirty = true; }
	public double getRotation() { return m_Rotation; }
	public void setRotation(double v) { m_Rotation = v; m_Dirty = true; }

	/**
	 * The occlusal and apical points are set one coordinate at a time, so each of the six setters
	 * raises the flag on its own and a half-updated point looks the same as a whole one.
	 */
	public double getOcclusalX() { return m_OcclusalX; }
	public void setOcclusalX(double v) { m_OcclusalX = v; m_Dirty = true; }
	public double getOcclusalY() { return m_OcclusalY; }
	public void setOcclusalY(double v) { m_OcclusalY = v; m_Dirty = true; }
	public double getOcclusalZ() { return m_OcclusalZ; }
	public void setOcclusalZ(double v) { m_OcclusalZ = v; m_Dirty = true; }
	public double getApicalX() { return m_ApicalX; }
	public void setApicalX(double v) { m_ApicalX = v; m_Dirty = true; }
	public double getApicalY() { return m_ApicalY; }
	public void setApicalY(double v) { m_ApicalY = v; m_Dirty = true; }
	public double getApicalZ() { return m_ApicalZ; }
	public void setApicalZ(double v) { m_ApicalZ = v; m_Dirty = true; }

	public int getAbutmentLibID() { return m_AbutmentLibID; }
	public void setAbutmentLibID(int id) { m_AbutmentLibID = id; m_Dirty = true; }
	public int getAbutmentID() { return m_AbutmentID; }
	public void setAbutmentID(int id) { m_AbutmentID = id; m_Dirty = true; }
	public int getAbutmentType() { return m_AbutmentType; }
	public void setAbutmentType(int type) { m_AbutmentType = type; m_Dirty = true; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }

	/**
	 * True once any setter has run on this row, or on the row it was copied from before the copy.
	 */
	public boolean isDirty() { return m_Dirty; }
}
