package torrotor.renderer.attributes;

import java.text.NumberFormat;

/**
 * Simple base class for attribute tweakers.
 *
 */
public abstract class Attr {

    String m_Label;
    String m_Name;

    /** Format floating points nicely for attribute display */
    protected static NumberFormat numFormat = NumberFormat.getInstance();

    static {
        // Values are rounded to five decimals, e.g. 1.234567 prints as 1.23457.
        numFormat.setMaximumFractionDigits(5);
    }

    /**
     * Basic attribute constructor.
     * @param label
     *            Label of attribute
     */
    public Attr(String label) {
        m_Label = label;
        // Context looks attributes up by this derived name, not by the label.
        m_Name = toName(label);
    }

    /**
     * Get label.
     *
     * @return Label as text string
     */
    public String getLabel() {
        return m_Label;
    }

    /**
     * Get name.
     *
     * @return name as text string
     */
    public String getName() {
        return m_Name;
    }

    /**
     * Convert the label to a name by replacing spaces with underscores.
     *
     * @param label
     *            Name of label
     * @return Name of label with no spaces
     */
    public static String toName(String label) {
        // Only spaces are replaced, e.g. "Pseudo Color" becomes "Pseudo_Color". A null label
        // throws NullPointerException.
        return label.replace(' ', '_');
    }

    /**
     * Abstract set of parameter using string representation.
     *
     * @param data Text representation of property.
     */
    abstract public void set(String data);


    /** Abstract reset to initial value. */
    abstract public void reset();

    /** Abstract initialize. */
    abstract public void initialize();

}
