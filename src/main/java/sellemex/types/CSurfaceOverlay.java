package sellemex.types;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;

import javax.vecmath.Point3f;

import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.SurfaceOverlay;

/**
 * A class representing a Surface Scan (STL) overlay.
 * 
 */

@SuppressWarnings("serial")
public class CSurfaceOverlay implements Serializable {
    /**
     * 
     * 
     *                                                                                                                               USED CONSTANTS
     * 
     * 
     */
    public static final int TYPE_UPPER_JAW = 1;
    public static final int TYPE_LOWER_JAW = 2;

    public static final int POSITION_UPPER = 1;
    public static final int POSITION_LOWER = 2;

    /**
     * 
     * 
     *                                                                                                                               VARIABLES
     * 
     * 
     */
    /**
     * Database surfaceoverlay row profile.
     */
    private SurfaceOverlay m_StlOverlay;

    /**
     * String presentation of the export file name of the STL.
     */
    private String m_ExportName;

    /**
     * Array of vertices for the STL.
     */
    private Point3f[] m_Vertices;

    /**
     * Triangle indices array where every three integers are the vertex indices of a triangle.
     */
    private int[] m_Indices;

    /**
     * Linked annotations.
     */
    private LinkedList<Annotation> m_Annotations = new LinkedList<Annotation>();
    private LinkedList<AnnotationVertex> m_AnnotationVertices = new LinkedList<AnnotationVertex>();

    /**
     * 
     * 
     *                                                                                                                               CONSTRUCTORS
     * 
     * 
     */
    /**
     * Constructor for creating a wrapper profile and passing in a database STL row for editing.
     * 
     */
    public CSurfaceOverlay(SurfaceOverlay stlOverlay) {
        m_StlOverlay = stlOverlay;
    }

    /**
     * 
     * 
     *                                                                                                                               PUBLIC METHODS
     * 
     * 
     */
    /**
     * Returns the SurfaceOverlay object.
     * 
     */
    public SurfaceOverlay getSurfaceOverlay() {
        return m_StlOverlay;
    }

    /**
     * Returns the id of the STL object.
     * 
     */
    public int getId() {
        return m_StlOverlay.getSurfaceOverlayID();
    }

    /**
     * Sets the surfaceoverlayID to both STL and annotations linked to the STL.
     * 
     */
    public void setId(int id) throws Exception {
        m_StlOverlay.setSurfaceOverlayID(id);

        for (Annotation a : m_Annotations) {
            a.setSurfaceOverlayID(id);
        }
        for (AnnotationVertex av : m_AnnotationVertices) {
            av.setSurfaceOverlayID(id);
        }
    }

    /**
     * Returns true if STL is active.
     * 
     */
    public boolean isActive() {
        return m_StlOverlay.getStatus() == 1;
    }

    /**
     * Returns overlay type, upper or lower.
     * 
     */
    public int getOverlayType() {
        return m_StlOverlay.getOverlayType();
    }

    /**
     * Returns the color of the overlay.
     * 
     * @return
     */
    public Color getColor() {
        return new Color(m_StlOverlay.getColor());
    }

    /**
     * Sets the color of the overlay.
     * 
     * @param color
     */
    public void setColor(Color color) {
        m_StlOverlay.setColor(color.getRGB());
    }

    /**
     * Sets the image id value.
     * 
     */
    public void setImageID(int imageID) {
        m_StlOverlay.setImageID(imageID);
    }

    /**
     * Returns true if STL is dirty.
     * 
     */
    public boolean isDirty() {
        return m_StlOverlay.isDirty();
    }

    /**
     * Returns true if Surface Overlay has been stored to the DB.
     * 
     * @return boolean
     */
    public boolean isStoredToDB() {
        return m_StlOverlay.getUpdatedDate() != 0;
    }

    /**
     * Returns the visibility of the STL.
     * 
     * @return boolean
     */
    public boolean isVisible() {
        return m_StlOverlay.getVisibility() == 2;
    }

    /**
     * Sets the visibility of the STL.
     * 
     * @param visible
     */
    public void setVisible(boolean visible) {
        m_StlOverlay.setVisibility(visible ? 2 : 1);
    }

    /**
     * Returns true if the data position has been set for the overlay.
     * 
     */
    public boolean dataPositionSet() {
        return m_StlOverlay.getDataPosition() > 0;
    }

    /**
     * Marks the surface overlay as deleted.
     * 
     */
    public void delete() {
        m_StlOverlay.setStatus(3);
    }

    /**
     * Sets the ID of the STL to the annotations associated to it.
     * 
     */
    public void setSurfaceIdToLinkedAnnotations(int id) {
        for (Annotation a : m_Annotations) {
            if (a.getSurfaceOverlayID() != id)
                a.setSurfaceOverlayID(id);
        }

        for (AnnotationVertex av : m_AnnotationVertices) {
            if (av.getSurfaceOverlayID() != id)
                av.setSurfaceOverlayID(id);
        }
    }

    /**
     * Links the given annotation to the STL.
     * 
     */
    public void addLinkedAnnotation(Annotation annotation) {
        m_Annotations.add(annotation);
        annotation.setSurfaceOverlayID(getId());
    }

    /**
     * Link the given AnnotationV that is vertex to this Overlay.
     * 
     */
    public void addLinkedAnnotationVertex(AnnotationVertex av) {
        m_AnnotationVertices.add(av);
        av.setSurfaceOverlayID(getId());
    }

    /**
     * STL export name.
     * 
     */
    public void setExportName(String name) {
        m_ExportName = name;
    }

    public String getExportName() {
        return m_ExportName;
    }

    /**
     * Gets and sets the vertices of the STL.
     * 
     */
    public Point3f[] getVertices() {
        return m_Vertices;
    }

    public void setVertices(Point3f[] coords) {
        m_Vertices = coords;
    }

    /**
     * Gets and sets the triangle indices into the vertex array.
     * 
     */
    public int[] getIndices() {
        return m_Indices;
    }

    public void setIndices(int[] indices) {
        m_Indices = indices;
    }

    /**
     * Clears the history variables of the Database STL object.
     * 
     */
    public void clearHistoryInfo() {
        m_StlOverlay.setHistoryID(0);
        m_StlOverlay.setUpdatedDate(0);
        m_StlOverlay.setUpdatedTime(0);
    }
}
