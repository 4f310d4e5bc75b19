package torrotor.renderer.attributes;

/**
 * Integer value.
 *
 */
public class IntAttr extends Attr {

    int m_Value;
    int m_InitValue;


    /**
     * Int attribute constructor
     *
     * @param label
     *            Label of Int Attribute
     * @param initValue
     *            Initial value for this Int Attribute
     */
    public IntAttr(String label, int initValue) {
        super(label);
        m_InitValue = initValue;
        m_Value = initValue;
    }

    /**
     * Set integer parameter using string representation.
     *
     * @param data Text representation of property.
     */
    public void set(String data) {
        set(Integer.valueOf(data).intValue());
    }

    /**
     * Set integer value.
     *
     * @param i Integer value.
     */
    public void set(int i) {
        // No range check; any int is accepted.
        m_Value = i;
    }

    /** Reset integer to initial value. */
    public void reset() {
        m_Value = m_InitValue;
    }

    /**
     * IntAttr toString method.
     *
     * @return String representation
     */
    public String toString() {
        return m_Name + " " + numFormat.format(m_Value);
    }

    /**
     * Get integer value.
     * @return Integer value
     */
    public int getValue() {
        return m_Value;
    }

    /** Initialize integer. */
    public void initialize() {
        // Makes the current value the one reset() returns to.
        m_InitValue = m_Value;
    }

}
