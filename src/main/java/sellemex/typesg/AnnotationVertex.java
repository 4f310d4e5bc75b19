/*
 * Carries one vertex row of an annotation: its id, the annotation it belongs to, a vertex type,
 * integer x, y, z and a surface overlay id. Setters raise a dirty flag; isEqual compares the seven
 * columns without it.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of one vertex of an annotation. Every setter marks the row dirty.
 */
public class AnnotationVertex implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_VertexID;
	private int m_AnnotationID;
	private int m_VertexType;
	private int m_X, m_Y, m_Z;
	private int m_SurfaceOverlayID;
	private boolean m_Dirty;

	public AnnotationVertex() {
	}

	/**
	 * Copies all seven columns and the dirty flag, so a copy of an edited vertex reads as dirty
	 * too.
	 */
	public AnnotationVertex(AnnotationVertex v) {
		m_VertexID = v.m_VertexID;
		m_AnnotationID = v.m_AnnotationID;
		m_VertexType = v.m_VertexType;
		m_X = v.m_X;
		m_Y = v.m_Y;
		m_Z = v.m_Z;
		m_SurfaceOverlayID = v.m_SurfaceOverlayID;
		m_Dirty = v.m_Dirty;
	}

	public int getX() { return m_X; }
	public void setX(int x) { m_X = x; m_Dirty = true; }
	public int getY() { return m_Y; }
	public void setY(int y) { m_Y = y; m_Dirty = true; }
	public int getZ() { return m_Z; }
	public void setZ(int z) { m_Z = z; m_Dirty = true; }
	public int getSurfaceOverlayID() { return m_SurfaceOverlayID; }
	public void setSurfaceOverlayID(int id) { m_SurfaceOverlayID = id; m_Dirty = true; }
	public void setAnnotationID(int id) { m_AnnotationID = id; m_Dirty = true; }
	public void setVertexID(int id) { m_VertexID = id; m_Dirty = true; }
	public void setVertexType(int type) { m_VertexType = type; m_Dirty = true; }

	public boolean isDirty() { return m_Dirty; }

	/**
	 * Same values in every column (the dirty flag is not a column).
	 */
	public boolean isEqual(AnnotationVertex v) {
		// False for null; ids, type, coordinates and overlay id must all match, so one moved
		// coordinate makes two vertices unequal.
		return v != null && m_VertexID == v.m_VertexID && m_AnnotationID == v.m_AnnotationID
				&& m_VertexType == v.m_VertexType && m_X == v.m_X && m_Y == v.m_Y && m_Z == v.m_Z
				&& m_SurfaceOverlayID == v.m_SurfaceOverlayID;
	}
}
