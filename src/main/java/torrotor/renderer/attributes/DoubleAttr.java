package torrotor.renderer.attributes;

import javax.media.j3d.Transform3D;

/**
 * Floating point value.
 *
 */
public class DoubleAttr extends Attr {

    double m_Value;
    double m_InitValue;

    /**
     * Double attribute constructor.
     *
     * @param label
     *            Label of attribute
     * @param initValue
     *            Initial value
     */
    public DoubleAttr(String label, double initValue) {
        super(label);
        m_InitValue = initValue;
        m_Value = initValue;
    }

    /**
     * Set double parameter using string representation.
     *
     * @param data Text representation of property.
     */
    public void set(String data) {
        set(Double.valueOf(data).doubleValue());
    }

    /**
     * Set double value.
     *
     * @param m Double value.
     */
    public void set(double m) {
        m_Value = m;
    }

    /**
     * Set scale to transform value
     *
     * @param t3d 3D transform object
     */
    public void set(Transform3D t3d) {
        // Keeps only the transform's scale factor; rotation and translation are dropped.
        m_Value = t3d.getScale();
    }

    /** Reset double value to initial value. */
    public void reset() {
        m_Value = m_InitValue;
    }

    /**
     * DoubleAttr toString method.
     *
     * @return String representation
     */
    public String toString() {
        // Five decimals at most, so a value saved and read back through set(String) is rounded,
        // e.g. 0.1234567 becomes 0.12346.
        return m_Name + " " + numFormat.format(m_Value);
    }

    /**
     * Get double value.
     *
     * @return Double value
     */
    public double getValue() {
        return m_Value;
    }

    /** Initialize double attribute. */
    public void initialize() {
        // Makes the current value the one reset() returns to.
        m_InitValue = m_Value;
    }

}
