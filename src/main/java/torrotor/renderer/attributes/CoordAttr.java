package torrotor.renderer.attributes;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Floating point value with an underlying point3d value.
 *
 */
public class CoordAttr extends Attr {

    Point3d m_Value = new Point3d();
    Point3d m_InitValue = new Point3d();

    /**
     * 3D coordinate attribute constructor.
     *
     * @param label
     *            3D coordinate attribute label
     * @param initValue
     *            Initial value
     */
    public CoordAttr(String label, Point3d initValue) {
        super(label);
        m_InitValue.set(initValue);
        m_Value.set(initValue);
    }

    /**
     * Set coordinate attribute.
     *
     * @param data
     *            The string representation of the data.
     */
    public void set(String data) {
        // Parses the "(x, y, z)" form written by toString(), e.g. "Pos (1.5, 2, 3)" gives 1.5, 2
        // and 3. Leading spaces are trimmed by Double.valueOf.
        String arg = data.substring(data.indexOf('(') + 1);
        int index = arg.indexOf(',');
        double x = Double.valueOf(arg.substring(0, index)).doubleValue();
        arg = arg.substring(index + 1);
        index = arg.indexOf(',');
        double y = Double.valueOf(arg.substring(0, index)).doubleValue();
        arg = arg.substring(index + 1);
        double z = Double.valueOf(arg.substring(0, arg.indexOf(')')))
                .doubleValue();
        set(new Point3d(x, y, z));
    }

    /**
     * Set coordinate attribute.
     *
     * @param val
     *            Coordinate value.
     */
    public void set(Point3d val) {
        // Copies the components, so the caller's point is not shared.
        m_Value.set(val);
    }

    public void set(Point3f val) {
        m_Value.set(val);
    }

    /** Reset coordinate to initial value. */
    public void reset() {
        m_Value.set(m_InitValue);
    }

    /**
     * CoordAttr toString method.
     *
     * @return String representation
     */
    public String toString() {
        return m_Name + " (" + numFormat.format(m_Value.x) + ", "
                + numFormat.format(m_Value.y) + ", "
                + numFormat.format(m_Value.z) + ")";
    }

    /**
     * Get coordinate value.
     *
     * @return Coordinate value
     */
    public Point3d getValue() {
        // Returns a copy, so callers cannot change the stored value through it.
        return new Point3d(m_Value);
    }

    /** Initialize coordinate. */
    public void initialize() {
        m_InitValue.set(m_Value);
    }

}
