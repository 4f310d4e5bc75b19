/*
 * Serializable holder for one surface-scan overlay placed on an image: its type, text, colour,
 * visibility, status, data position and update stamp. Each setter raises a dirty flag that the
 * class never clears, so isDirty tells whether any field has been set since construction.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a surface-scan (STL) overlay of an image. Every setter marks the row dirty.
 */
public class SurfaceOverlay implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_SurfaceOverlayID;
	private int m_ImageID;
	private int m_OverlayType;
	/**
	 * Free text of the overlay; null until set.
	 */
	private String m_OverlayText;
	private int m_Status;
	private int m_Color;
	private int m_Visibility;
	/**
	 * Position of the overlay's data, a plain int that the class does not check.
	 */
	private int m_DataPosition;
	private int m_HistoryID;
	/**
	 * Update date and time sit in separate ints, so a full stamp needs both setters called.
	 */
	private int m_UpdatedDate;
	private int m_UpdatedTime;
	private boolean m_Dirty;

	public int getSurfaceOverlayID() { return m_SurfaceOverlayID; }
	public void setSurfaceOverlayID(int id) { m_SurfaceOverlayID = id; m_Dirty = true; }
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }
	/** RGB. */
	public int getColor() { return m_Color; }
	public void setColor(int rgb) { m_Color = rgb; m_Dirty = true; }
	/** 2 shown, 1 hidden. */
	public int getVisibility() { return m_Visibility; }
	public void setVisibility(int visibility) { m_Visibility = visibility; m_Dirty = true; }
	public int getUpdatedDate() { return m_UpdatedDate; }
	public void setUpdatedDate(int date) { m_UpdatedDate = date; m_Dirty = true; }
	/** Upper (1) or lower (2) jaw. */
	public int getOverlayType() { return m_OverlayType; }
	public void setOverlayType(int type) { m_OverlayType = type; m_Dirty = true; }
	public int getDataPosition() { return m_DataPosition; }
	public void setDataPosition(int position) { m_DataPosition = position; m_Dirty = true; }
	public int getImageID() { return m_ImageID; }
	public void setImageID(int id) { m_ImageID = id; m_Dirty = true; }
	public void setUpdatedTime(int time) { m_UpdatedTime = time; m_Dirty = true; }
	public void setHistoryID(int id) { m_HistoryID = id; m_Dirty = true; }
	public String getOverlayText() { return m_OverlayText; }
	public void setOverlayText(String text) { m_OverlayText = text; m_Dirty = true; }

	/**
	 * True once any setter has run, even one that stored an unchanged value.
	 */
	public boolean isDirty() { return m_Dirty; }
}
