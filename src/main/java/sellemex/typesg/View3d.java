/*
 * Serializable holder for one saved 3D view of an image. It holds the view's identity, status,
 * parent and group, type and name. It also holds the display settings: gamma, level and window,
 * and a slice index on each of x, y and z. The dirty flag that each setter raises is never cleared
 * here.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a saved 3D view. Every setter marks the row dirty.
 */
public class View3d implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ViewID;
	private int m_Status;
	/**
	 * Parent and group ids relate views to one another; they are 0 until set, and the class does
	 * not check that they point at existing views.
	 */
	private int m_ParentID;
	private int m_GroupID;
	private int m_ViewType;
	private int m_ImageID;
	private String m_ViewName;
	private double m_ViewGamma;
	/**
	 * Level and window are ints and gamma is a double; the class stores them unchecked, so any
	 * range rule lies with the caller.
	 */
	private int m_ViewLevel, m_ViewWindow;
	/**
	 * One slice index per axis; each is set separately, and each call raises the dirty flag.
	 */
	private int m_SliceX, m_SliceY, m_SliceZ;
	private boolean m_Dirty;

	public View3d() {
	}

	/** 0 while the row is not stored. */
	public int getViewID() { return m_ViewID; }
	public void setViewID(int viewID) { m_ViewID = viewID; m_Dirty = true; }
	/** 1 active, 3 deleted. */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; m_Dirty = true; }
	public int getParentID() { return m_ParentID; }
	public void setParentID(int parentID) { m_ParentID = parentID; m_Dirty = true; }
	public int getGroupID() { return m_GroupID; }
	public void setGroupID(int groupID) { m_GroupID = groupID; m_Dirty = true; }
	public int getViewType() { return m_ViewType; }
	public void setViewType(int viewType) { m_ViewType = viewType; m_Dirty = true; }
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; m_Dirty = true; }
	public String getViewName() { return m_ViewName; }
	public void setViewName(String viewName) { m_ViewName = viewName; m_Dirty = true; }
	public double getViewGamma() { return m_ViewGamma; }
	public void setViewGamma(double gamma) { m_ViewGamma = gamma; m_Dirty = true; }
	public void setViewLevel(int level) { m_ViewLevel = level; m_Dirty = true; }
	public void setViewWindow(int window) { m_ViewWindow = window; m_Dirty = true; }
	public void setSliceX(int slice) { m_SliceX = slice; m_Dirty = true; }
	public void setSliceY(int slice) { m_SliceY = slice; m_Dirty = true; }
	public void setSliceZ(int slice) { m_SliceZ = slice; m_Dirty = true; }

	public boolean isDirty() { return m_Dirty; }
}
