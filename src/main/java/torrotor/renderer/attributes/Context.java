package torrotor.renderer.attributes;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A container class for Attr's
 *
 */
public class Context {

    /**
     * Keeps insertion order for reset, initialize and save. A duplicate name replaces the lookup
     * entry, but both stay in this list.
     */
    Vector attrs = new Vector();
    Hashtable lookup = new Hashtable();
    // file mark
    String ident = "Java3D Volume Rendering Demo Attrs";
    URL codebase;
    int[] m_LookupTable;
    int[] m_ColorLookupTable;
    public boolean m_LookupUpdated = false;
    public boolean m_FalseColor = true;
    public boolean m_HQ = false;

    /**
     * -1 marks a crop bound that has not been set.
     */
    int minX = -1;
    int maxX = -1;
    int minY = -1;
    int maxY = -1;
    int minZ = -1;
    int maxZ = -1;

    /**
     * Set crop values.
     *
     * @param min_X Minimum voxels for X
     * @param max_X Maximum voxels for X
     * @param min_Y Minimum voxels for Y
     * @param max_Y Maximum voxels for Y
     * @param min_Z Minimum voxels for Z
     * @param max_Z Maximum voxels for Z
     */
    public void setCrop(int min_X, int max_X, int min_Y, int max_Y, int min_Z, int max_Z) {
        this.minX = min_X;
        this.maxX = max_X;
        this.minY = min_Y;
        this.maxY = max_Y;
        this.minZ = min_Z;
        this.maxZ = max_Z;
    }

    /**
     * Get crop.
     *
     * @return Crop values
     */
    public int[] getCrop() {
        // Order is minX, maxX, minY, maxY, minZ, maxZ.
        return new int[]{this.minX, this.maxX, this.minY, this.maxY, this.minZ, maxZ};
    }

    public void addAttr(Attr a) {
        attrs.add(a);
        lookup.put(a.getName(), a);
    }

    /**
     * Get lookup table.
     *
     * @return Lookup table
     */
    public int[] getLookupTable() {
        // Reading the table clears the update flag, so only the first reader after a change sees
        // it set.
        m_LookupUpdated = false;
        return m_LookupTable;
    }

    /**
     * Get color lookup table.
     *
     * @return Color lookup table.
     */
    public int[] getColorLookupTable() {
        return m_ColorLookupTable;
    }

    /**
     * Set the lookup table, only the necessary values are computed.
     *
     * @param lookUpTableArg Lookup table with original resolution values
     */
    public void setLookupTable(short[] lookUpTableArg) {
        int len = lookUpTableArg.length;

        // Optimization
        if (m_LookupTable != null && m_LookupTable.length == len) {
            boolean bNotEqual = false;
            for (int i = len; --i >= 0;) {
                // Integer division by 16 with a floor of 1, e.g. 4095 becomes 255, while 15 and
                // negatives become 1.
                int luArg = lookUpTableArg[i] / 16;
                if (luArg <= 0) {
                    luArg = 1; // No the optimal place for this code
                }

                if (luArg != m_LookupTable[i]) {
                    bNotEqual = true;
                    break;
                }
            }

            // An unchanged table returns early without touching m_LookupUpdated.
            if (!bNotEqual) // Old lookup table value is ok
            {
                return;
            }
        }

        m_LookupTable = new int[len];
        for (int i = 0; i < len; i++) {
            int luTabVal = lookUpTableArg[i] / 16;
            if (luTabVal <= 0) {
                luTabVal = 1; // No the optimal place for this code
            }
            m_LookupTable[i] = luTabVal;
        }
        m_LookupUpdated = true;
    }

    /**
     * Set the lookup table.
     *
     * @param lookUpTableArg Lookup table with original resolution values
     */
    public void setLookupTable(int[] lookUpTableArg) {
        int len = lookUpTableArg.length;

        // Optimization
        if (m_LookupTable != null && m_LookupTable.length == len) {
            boolean bNotEqual = false;
            for (int i = len; --i >= 0;) {
                if (lookUpTableArg[i] != m_LookupTable[i]) {
                    bNotEqual = true;
                    break;
                }
            }

            if (!bNotEqual) // Old lookup table value is ok
            {
                return;
            }
        }

        // The caller's array is kept as is, so later changes to it also change the stored table.
        m_LookupTable = lookUpTableArg;
        m_LookupUpdated = true;
    }

    /**
     * Set the color lookup table.
     *
     * @param lookUpTableArg Lookup table with original resolution values
     */
    public void setColorLookupTable(int[] lookUpTableArg) {
        // Always flags an update; no comparison is made here.
        m_ColorLookupTable = lookUpTableArg;
        m_LookupUpdated = true;
    }

    /**
     * Requires a registered "Pseudo" ToggleAttr, otherwise getAttr() throws.
     */
    public void setFalseColor(boolean bPseudo) {
        m_FalseColor = bPseudo;
        ((ToggleAttr) getAttr("Pseudo")).set(bPseudo);
    }

    public boolean getFalseColor() {

        // Reads the toggle, not m_FalseColor, so only setFalseColor() keeps the two in step.
        return ((ToggleAttr) getAttr("Pseudo")).getValue();
    }

    public void reset() {
        Enumeration e = attrs.elements();
        while (e.hasMoreElements()) {
            ((Attr) e.nextElement()).reset();
        }
    }

    public void initialize() {
        Enumeration e = attrs.elements();
        while (e.hasMoreElements()) {
            ((Attr) e.nextElement()).initialize();
        }
    }

    /**
     * Writes the ident line, the description, then one toString() line per attribute. Errors are
     * printed, not thrown.
     */
    public void save(String filename, String preamble) {
        try {
            PrintWriter print =
                    new PrintWriter(new FileWriter(filename));
            print.println(ident);
            print.println("Description: " + preamble);
            Enumeration e = attrs.elements();
            while (e.hasMoreElements()) {
                print.println(e.nextElement());
            }
            print.close();
        } catch (Exception e) {
            System.out.println("Exception " + e + " writing attrs");
        }
    }

    public Attr getAttr(String name) {
        // Accepts either a label or a name, since both normalise to the same key.
        name = Attr.toName(name);
        Attr attr = (Attr) lookup.get(name);
        if (attr != null) {
            return attr;
        } else {
            System.err.println("Attr not found: " + name);
            // A missing attribute is logged and then raises NullPointerException instead of
            // returning null.
            throw new NullPointerException();
        }
    }

    public URL getCodeBase() {
        return codebase;
    }
}
