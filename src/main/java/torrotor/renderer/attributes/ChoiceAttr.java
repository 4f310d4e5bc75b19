package torrotor.renderer.attributes;

/**
 * Property containing a choice between multiple values.
 *
 */
public class ChoiceAttr extends Attr {

    int m_Value;
    int m_InitValue;
    String[] valueLabels, valueNames;

    /**
     * Choice attribute consstructor.
     *
     * @param label
     *            Label of choice attribute
     * @param valueLabels
     *            Value labels of choice
     * @param initValue
     *            Initial valie
     */
    public ChoiceAttr(String label, String[] valueLabels, int initValue) {
        super(label);
        m_Value = initValue;
        m_InitValue = initValue;
        this.valueLabels = valueLabels;
        // Names are built in label order, so index i means the same choice in both arrays.
        valueNames = new String[this.valueLabels.length];
        for (int i = 0; i < this.valueLabels.length; i++) {
            valueNames[i] = toName(this.valueLabels[i]);
        }
    }

    /**
     * ChoiceAttr toString method.
     *
     * @return String representation
     */
    public String toString() {
        // m_Value must be a valid index; the initial value is never range-checked.
        return m_Name + " " + valueNames[m_Value];
    }

    /**
     * Set choice parameter using string representation.
     *
     * @param data The string representation of the data.
     */
    public void set(String data) {
        // Unknown text leaves the value unchanged. With duplicate names, the last match wins,
        // since the loop does not stop early.
        for (int i = 0; i < valueNames.length; i++) {
            if (data.equals(valueNames[i])) {
                m_Value = i;
            }
        }
    }

    /** Reset choice to initial value. */
    public void reset() {
        m_Value = m_InitValue;
    }

    /**
     * Get value.
     *
     * @return Value of choice attribute
     */
    public int getValue() {
        return m_Value;
    }

    /** Initialize choice. */
    public void initialize() {
        // Makes the current choice the value that reset() returns to.
        m_InitValue = m_Value;
    }

}
