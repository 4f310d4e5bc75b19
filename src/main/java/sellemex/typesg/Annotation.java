/*
 * Carries one annotation row: its type, status, two corner points, numbering, links to a parent, a
 * view and a surface overlay, colour, visibility, size, text and update stamp. The setters raise a
 * dirty flag, which isEqual leaves out while it compares every column, so equality says nothing
 * about whether a row was edited.
 */
package sellemex.typesg;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of an image annotation (shape, measurement or text). Every setter marks the row dirty.
 */
public class Annotation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_AnnotationID;
	private int m_ImageID;
	private int m_AnnotationType;
	private int m_Status = 1;
	private int m_X1, m_Y1, m_Z1, m_X2, m_Y2, m_Z2;
	private int m_AnnotationNumber;
	private int m_ParentID;
	private int m_ViewID;
	private int m_SurfaceOverlayID;
	private int m_AnnotationColor;
	/**
	 * Starts at 2, which the getter's comment names as shown, so a new annotation is visible until
	 * set otherwise; a new row likewise starts at status 1.
	 */
	private int m_Visibility = 2;
	/**
	 * Starts at 100: full line size for an ordinary shape, and for a nerve 100 hundredths, that is
	 * a 1 mm diameter.
	 */
	private int m_AnnotationSize = 100;
	private String m_AnnotationText;
	private int m_UpdatedDate;
	private int m_UpdatedTime;
	/**
	 * Raised by every setter and never lowered here; the update date and time have no setters, so
	 * they never raise it.
	 */
	private boolean m_Dirty;

	public Annotation() {
	}

	/**
	 * Copies every column and the dirty flag; all fields are primitives or a String, so the copy
	 * and the source can then change independently.
	 */
	public Annotation(Annotation a) {
		m_AnnotationID = a.m_AnnotationID;
		m_ImageID = a.m_ImageID;
		m_AnnotationType = a.m_AnnotationType;
		m_Status = a.m_Status;
		m_X1 = a.m_X1;
		m_Y1 = a.m_Y1;
		m_Z1 = a.m_Z1;
		m_X2 = a.m_X2;
		m_Y2 = a.m_Y2;
		m_Z2 = a.m_Z2;
		m_AnnotationNumber = a.m_AnnotationNumber;
		m_ParentID = a.m_ParentID;
		m_ViewID = a.m_ViewID;
		m_SurfaceOverlayID = a.m_SurfaceOverlayID;
		m_AnnotationColor = a.m_AnnotationColor;
		m_Visibility = a.m_Visibility;
		m_AnnotationSize = a.m_AnnotationSize;
		m_AnnotationText = a.m_AnnotationText;
		m_UpdatedDate = a.m_UpdatedDate;
		m_UpdatedTime = a.m_UpdatedTime;
		m_Dirty = a.m_Dirty;
	}

	public int getAnnotationID() { return m_AnnotationID; }
	public void setAnnotationID(int id) { m_AnnotationID = id; m_Dirty = true; }
	public int getImageID() { return m_ImageID; }
	public void setImageID(int id) { m_ImageID = id; m_Dirty = true; }
	public int getAnnotationType() { return m_AnnotationType; }
	public void setAnnotationType(int type) { m_AnnotationType = type; m_Dirty = true; }
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }
	public int getX1() { return m_X1; }
	public void setX1(int x) { m_X1 = x; m_Dirty = true; }
	public int getY1() { return m_Y1; }
	public void setY1(int y) { m_Y1 = y; m_Dirty = true; }
	public int getZ1() { return m_Z1; }
	public void setZ1(int z) { m_Z1 = z; m_Dirty = true; }
	public int getX2() { return m_X2; }
	public void setX2(int x) { m_X2 = x; m_Dirty = true; }
	public int getY2() { return m_Y2; }
	public void setY2(int y) { m_Y2 = y; m_Dirty = true; }
	/**
	 * Z2 has a setter but no getter here; its value is still copied by the copy constructor and
	 * compared in isEqual.
	 */
	public void setZ2(int z) { m_Z2 = z; m_Dirty = true; }
	public int getAnnotationNumber() { return m_AnnotationNumber; }
	public void setAnnotationNumber(int number) { m_AnnotationNumber = number; m_Dirty = true; }
	public int getParentID() { return m_ParentID; }
	public void setParentID(int id) { m_ParentID = id; m_Dirty = true; }
	public int getViewID() { return m_ViewID; }
	public void setViewID(int id) { m_ViewID = id; m_Dirty = true; }
	public int getSurfaceOverlayID() { return m_SurfaceOverlayID; }
	public void setSurfaceOverlayID(int id) { m_SurfaceOverlayID = id; m_Dirty = true; }
	/** ARGB, 0 = no colour. */
	public int getAnnotationColor() { return m_AnnotationColor; }
	public void setAnnotationColor(int argb) { m_AnnotationColor = argb; m_Dirty = true; }
	/** 2 shown, 1 hidden. */
	public int getVisibility() { return m_Visibility; }
	public void setVisibility(int visibility) { m_Visibility = visibility; m_Dirty = true; }
	public String getAnnotationText() { return m_AnnotationText; }
	public void setAnnotationText(String text) { m_AnnotationText = text; m_Dirty = true; }
	/** Line size in percent; of a nerve (type 13), its diameter in hundredths of a millimetre. */
	public int getAnnotationSize() { return m_AnnotationSize; }
	public void setAnnotationSize(int size) { m_AnnotationSize = size; m_Dirty = true; }
	/**
	 * Update date and time are read-only here, filled only by the copy constructor or
	 * deserialization, yet isEqual still compares them.
	 */
	public int getUpdatedDate() { return m_UpdatedDate; }
	public int getUpdatedTime() { return m_UpdatedTime; }

	public boolean isDirty() { return m_Dirty; }

	/**
	 * Same values in every column (the dirty flag is not a column).
	 */
	public boolean isEqual(Annotation a) {
		// Stops at null or at the first differing column; the text goes through Objects.equals, so
		// two null texts match while null against a string does not. Example: a copy whose X1 is
		// set to the value it already holds stays equal to its source, though it is now dirty.
		return a != null && m_AnnotationID == a.m_AnnotationID && m_ImageID == a.m_ImageID
				&& m_AnnotationType == a.m_AnnotationType && m_Status == a.m_Status
				&& m_X1 == a.m_X1 && m_Y1 == a.m_Y1 && m_Z1 == a.m_Z1
				&& m_X2 == a.m_X2 && m_Y2 == a.m_Y2 && m_Z2 == a.m_Z2
				&& m_AnnotationNumber == a.m_AnnotationNumber && m_ParentID == a.m_ParentID
				&& m_ViewID == a.m_ViewID && m_SurfaceOverlayID == a.m_SurfaceOverlayID
				&& m_AnnotationColor == a.m_AnnotationColor && m_Visibility == a.m_Visibility
				&& m_AnnotationSize == a.m_AnnotationSize && Objects.equals(m_AnnotationText, a.m_AnnotationText)
				&& m_UpdatedDate == a.m_UpdatedDate && m_UpdatedTime == a.m_UpdatedTime;
	}
}
