package sellemex.types;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.media.j3d.Appearance;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Base of the surface models (face scans, STL models): mesh, texture, pose, selection and cut, and
 * the measurements made on the surface. Measurements are CAnnotations whose vertices are
 * micrometres (mm x 1000) in the model's own frame; distance labels (type 19) hold a world point.
 * The last measurement of the list is the one being edited.
 */
public abstract class SurfaceModel {

    /** Image id of the surface on the server. */
    public int m_ImageID;
    protected int m_Date, m_Time;
    protected String m_SerialNumber;
    protected BufferedImage m_ThumbImage;
    protected Matrix4d m_Offset, m_ResetOffset;
    protected boolean m_UseTexture = true, m_Fill = true, m_Shiny, m_IsSelectionActive, m_UseColorMap;
    protected Color m_Color = Color.LIGHT_GRAY, m_SelectionColor = Color.RED;

    private final LinkedList<CAnnotation> m_Measurements = new LinkedList<CAnnotation>();
    private CAnnotation m_CurrentMeasurement;
    private Color3f[] m_ColorMap;
    private final SurfaceParams m_SurfaceParams = new SurfaceParams();

    /**
     * The pose of the surface as the user moved it: translation (mm) and Euler angles (rad).
     */
    public static class SurfaceParams {
        private double m_X, m_Y, m_Z, m_RotX, m_RotY, m_RotZ;

        public void setX(double x) { m_X = x; }
        public void setY(double y) { m_Y = y; }
        public void setZ(double z) { m_Z = z; }
        public void setRotX(double rx) { m_RotX = rx; }
        public void setRotY(double ry) { m_RotY = ry; }
        public void setRotZ(double rz) { m_RotZ = rz; }
        public double getX() { return m_X; }
        public double getY() { return m_Y; }
        public double getZ() { return m_Z; }
        public double getRotX() { return m_RotX; }
        public double getRotY() { return m_RotY; }
        public double getRotZ() { return m_RotZ; }
    }

    public abstract int getGridWidth();
    public abstract int getGridHeight();
    public abstract Point3f[] getNodes();
    public abstract Vector3f[] getNormals();
    public abstract Point3d[] getMesh();
    public abstract Point3f[] getMeshF();
    /** Vertex index triples of the triangles the last built shape holds. */
    public abstract int[] getIndices();
    public abstract BufferedImage getTexture();
    public abstract boolean isCBVTSnapshot();
    public abstract String getModelType();
    public abstract Matrix4d getResetOffset();
    public abstract boolean getTextureSupport();
    public abstract boolean[] getDisabledTriangleArray();
    public abstract void setDisabledTriangleArray(boolean[] disabledTriangleArray);
    public abstract Shape3D getShape3D();
    public abstract Shape3D getShape3D(Color3f[] colorMap);
    public abstract Appearance getAppearance();
    public abstract Point3d[] getPointsInSelection();
    public abstract void setPointsInSelection(int[] points, boolean removePointsFromSelection);
    public abstract void clearPointSelection();
    public abstract int[] getIndicesInSelection();
    public abstract boolean getShowSelectionAsAppearance();
    public abstract boolean getSupportsROIOperations();
    public abstract Shape3D getSelectionShape3D(Color color);
    /** Disables the triangles given as vertex index triples. */
    public abstract void cutData(int[] triangleIndexTriples);
    public abstract void resetCut();

    /** The measurements of the surface; the list is the lock of its readers. */
    public LinkedList<CAnnotation> getMeasurements() {
        return m_Measurements;
    }

    /** The vertex colours (one a grid point) the surface is drawn with instead of its texture, or null. */
    public Color3f[] getColorMap() {
        return m_ColorMap;
    }

    public void setColorMap(Color3f[] colorMap) {
        m_ColorMap = colorMap;
        m_UseColorMap = colorMap != null;
    }

    public SurfaceParams getSurfaceParams() {
        return m_SurfaceParams;
    }

    /** The measurement being edited, or null. */
    public CAnnotation getCurrentMeasurement() {
        return m_CurrentMeasurement;
    }

    /**
     * The surface models here have no torso measurements, whose closing click adds a point
     * instead of finishing them.
     */
    public boolean isCurrentMeasurementTorso() {
        return false;
    }

    /** Adds a point (model frame, mm) to the length measurement being edited, starting one if none is. */
    public void addMeasurementPoint(Point3d local) {
        addPoint(CAnnotation.TYPE_MEASURE_LENGTH, local);
    }

    /** Adds a point to the angle measurement being edited; its third point (the apex is the second) ends it. */
    public void addAngleMeasurementPoint(Point3d local) {
        synchronized (m_Measurements) {
            addPoint(CAnnotation.TYPE_MEASURE_ANGLE, local);
            if (m_CurrentMeasurement.getVertices().size() == 3) {
                m_CurrentMeasurement = null;
            }
        }
    }

    /**
     * Ends the measurement being edited (at least two points) as the given type and starts an
     * empty one, so that the ended one is no longer the last.
     */
    public void finishMeasurement(int type) {
        synchronized (m_Measurements) {
            CAnnotation ca = m_CurrentMeasurement;
            if (ca != null && ca.getVertices() != null && ca.getVertices().size() >= 2) {
                ca.getAnnotation().setAnnotationType(type);
                ca.finishPolyline();
                startMeasurement(type);
            }
        }
    }

    public void removeLastMeasurementPoint() {
        synchronized (m_Measurements) {
            CAnnotation ca = m_CurrentMeasurement;
            if (ca != null && ca.getVertices() != null && !ca.getVertices().isEmpty()) {
                ca.removeLastVertex();
            }
        }
    }

    /**
     * Adds a distance label (type 19) at the world point, measured to the surface refImageID.
     */
    public void addDistanceMeasurement(int refImageID, Point3d world, String text) {
        CAnnotation ca = new CAnnotation(m_ImageID, CAnnotation.TYPE_DISTANCE);
        ca.getAnnotation().setSurfaceOverlayID(refImageID);
        ca.setText(text);
        ca.addVertex(toMicrons(world.x), toMicrons(world.y), toMicrons(world.z));
        synchronized (m_Measurements) {
            m_Measurements.add(m_CurrentMeasurement == null ? m_Measurements.size() : m_Measurements.size() - 1, ca);
        }
    }

    private void addPoint(int type, Point3d p) {
        synchronized (m_Measurements) {
            if (m_CurrentMeasurement == null || m_CurrentMeasurement.getType() != type) {
                startMeasurement(type);
            }
            m_CurrentMeasurement.addVertex(toMicrons(p.x), toMicrons(p.y), toMicrons(p.z));
        }
    }

    /**
     * Starts an empty measurement of the type at the end of the list. The one being edited is
     * dropped if it is unfinished: a length of less than two points, an angle of less than three.
     */
    public void startMeasurement(int type) {
        CAnnotation ca = m_CurrentMeasurement;
        if (ca != null && (ca.getVertices() == null
                || ca.getVertices().size() < (ca.getType() == CAnnotation.TYPE_MEASURE_ANGLE ? 3 : 2))) {
            m_Measurements.remove(ca);
        }
        m_CurrentMeasurement = new CAnnotation(m_ImageID, type);
        m_Measurements.add(m_CurrentMeasurement);
    }

    private static int toMicrons(double mm) {
        return (int) Math.round(mm * 1000);
    }
}
