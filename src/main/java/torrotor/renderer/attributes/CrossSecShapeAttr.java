package torrotor.renderer.attributes;

import java.awt.Color;

import torrotor.ui.Vec3;

/*
 * Contains information regarding the user-drawn shape that is used to do
 * cross-sectional slices.
 * 
 */
public class CrossSecShapeAttr extends Attr {

    private Color m_Color; // Color of the shape
    private Vec3[] m_SplinePnt; // Points that define a quadratic spline
    private double m_Width; // Width of the shape in voxels

    private int m_Min;
    private int m_Max;
    private double m_DataDim;

    /* Creates the shape attribute. */
    public CrossSecShapeAttr(String label, Color col, Vec3[] splinePnt,
            double width, int min, int max, double dataDim) {
        // We must set the label and name.
        super(label);

        // Then we initialize the values.
        m_Color = col;
        // A null array is replaced by three new default Vec3 points.
        if (splinePnt == null) {
            m_SplinePnt = new Vec3[3];
            for (int i = 0; i < 3; i++) {
                m_SplinePnt[i] = new Vec3();
            }
        } else {
            // The caller's array is kept and returned by getSplinePoint(), so changes on either
            // side are shared.
            m_SplinePnt = splinePnt;
        }
        m_Width = width;

        m_Min = min;
        m_Max = max;
        m_DataDim = dataDim;
    }

    /** All abstract functions must be defined. */
    public void set(String data) {
    }

    /**
     * reset() and initialize(), like set(String), do nothing, so Context.reset() and initialize()
     * leave this shape unchanged.
     */
    public void reset() {

    }

    public void initialize() {

    }

    /**
     * Replaces everything except the colour, which is fixed at construction. The array is kept by
     * reference.
     */
    public void set(Vec3[] splinePnt, double width, int min, int max,
            double dataDim) {
        m_SplinePnt = splinePnt;
        m_Min = min;
        m_Max = max;
        m_DataDim = dataDim;
        m_Width = width;
    }

    /** Gets the color of the shape. */
    public Color getColor() {
        return m_Color;
    }

    /** Gets the points that define a quadratic spline of the shape. */
    public Vec3[] getSplinePoint() {
        return m_SplinePnt;
    }

    /** Gets the width of the shape. */
    public double getWidth() {
        return m_Width;
    }

    public int getMin() {
        return m_Min;
    }

    public int getMax() {
        return m_Max;
    }

    public double getDataDimension() {
        return m_DataDim;
    }

}
