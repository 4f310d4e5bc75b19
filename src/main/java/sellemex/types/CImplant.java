package sellemex.types;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import sellemex.typesg.Abutment;
import sellemex.typesg.Implant;
import sellemex.typesg.ImplantAttrib;

/**
 * A class to be used as a multi-purpose wrapper for Implant and Abutment objects. Will hold reference to the object in order to reduce redundancy between the objects.
 * All members declared private, can be accessed only be public methods. These methods are supposed to represent Implant objects attributes in a simplified manner, which
 * will make the implementation more readable and easy to use.
 */

@SuppressWarnings("serial")
public class CImplant implements Serializable {
    /**
     * A listing of the Abutment and Implant object attribute types.
     * These values are referenced when modifying, setting, or getting the value of the attributes.
     */
    public static final int AT_TYPE_ABUTMENT = 1;
    public static final int AT_STIF_OFFSET_XYZ = 2;
    public static final int AT_STIF_OFFSET_ROT_MATRIX = 3;
    public static final int AT_STIF_OFFSET_AUTO_XYZ = 4;
    public static final int AT_STIF_OFFSET_AUTO_ROT_XYZ = 5;
    public static final int AT_STIF_OFFSET_AUTO_ROT_CENTER_XYZ = 6;
    public static final int AT_TYPE_RENDERING_ORIENTATION = 7;

    public final static String SURFACE_SCAN = "Surface scan";

    // implant types
    public static final int TYPE_ONE_PIECE_REALISTIC = 1;
    public static final int TYPE_TWO_PIECE_REALISTIC = 2;
    public static final int TYPE_CROWN = 3;
    public static final int TYPE_IOSCAN = 4;
    public static final int TYPE_SEGMENTED_TOOTH = 5;

    public static final int POSITION_UPPER = 1;
    public static final int POSITION_LOWER = 2;

    /**
     * An object representing an Implant row in the Databank.
     */
    private Implant m_Implant;

    /**
     * An object reference to an Abutment placed on an Implant.
     */
    private Abutment m_Abutment;

    /**
     * Implant attribute objects.
     */
    private LinkedList<ImplantAttrib> m_ImplantAttribs;

    /**
     * For exporting.
     */
    private String m_ExportName;
    private Point3d m_ExportUpperCtrl;
    private Point3d m_ExportLowerCtrl;
    private double m_ExportLength;
    private double m_ExportDiam;
    private Point3f[] m_ExportCoords;

    /**
     * Expect true if implant is a surface scan.
     */
    private boolean m_IsSurfaceScan = false;

    /**
     * Constructor to be used when loading Implant and Abutment object data from the database and they need to be wrapped to a CImplant object.
     * 
     * @param implant
     */
    public CImplant(Implant implant)
    {
        // Store the given Implant object.
        m_Implant = implant;
    }

    /**
     * Constructor to be used when instantiating a new CImplant object with an Implant lib object.
     * 
     * @param implantLib
     */
    public CImplant(CImplantLib implantLib)
    {
        // Build the implant object.
        m_Implant = new Implant();
        m_Implant.setModel(implantLib.getModel());
        m_Implant.setProductLine(implantLib.getProductLine());
        m_Implant.setManufacturer(implantLib.getManufacturer());
        m_Implant.setColor(implantLib.getColor().getRGB());
        m_Implant.setImplantLength(implantLib.getLength());
        m_Implant.setCollarLength(implantLib.getCollarLength());
        m_Implant.setOcclusalDiam(implantLib.getOcclusalDiameter());
        m_Implant.setApicalDiam(implantLib.getApicalDiameter());
        m_Implant.setDisplayDiam(implantLib.getDisplayDiameter());
        m_Implant.setImplantLibID(implantLib.getExternalId());
        m_Implant.setSourceFile(implantLib.getSourceFile());

        m_Implant.setTotalLength(implantLib.getTotalLength());
        m_Implant.setCatalogLength(implantLib.getCatalogLength());
        m_Implant.setIntraOssLength(implantLib.getIntraOsseousLength());
        m_Implant.setIntraOssDiam(implantLib.getIntraOsseousDiameter());
        m_Implant.setPivotHeight(implantLib.getPivotHeight());
        m_Implant.setExtensionAngle(implantLib.getExtensionAngle());
        m_Implant.setPlatformDiam(implantLib.getPlatformDiameter());
        m_Implant.setCatalogDiam(implantLib.getCatalogDiameter());

        // type needs to be set
        m_Implant.setImplantType(implantLib.getImplantType());

        // a new implant should be visible
        m_Implant.setVisibility(2);
    }

    /**
     * Constructor which creates a new CImplant sharing the Implant, Abutment and attribute list of the given CImplant.
     * 
     * @param implant
     */
    public CImplant(CImplant implant)
    {
        m_Implant = implant.getImplant();
        m_Abutment = implant.getAbutment();
        m_ImplantAttribs = implant.getImplantAttribs();
    }

    /**
     * Returns the Implant object contained inside this CImplant object.
     * 
     * @return Implant
     */
    public Implant getImplant()
    {
        // Return the Implant object.
        return m_Implant;
    }

    /**
     * Returns the ID of the Implant object.
     * 
     * @return int
     */
    public int getImplantId()
    {
        // Get the ID.
        return m_Implant.getImplantID();
    }

    /**
     * Sets reference to an Abutment object to represent the Abutment which has been placed on an Implant.
     * Abutment is optional and can be null by itself.
     * References to Abutment and Implant can be deleted with the deleteAbutment() or delete() methods.
     * 
     * @param abutment
     */
    public void setAbutment(Abutment abutment)
    {
        m_Abutment = abutment;
    }

    /**
     * Returns a reference to an Abutment object to represent the Abutment which has been placed on an Implant.
     * The Abutment object is optional and can be null by itself.
     * 
     * @return Abutment
     */
    public Abutment getAbutment()
    {
        // Return the Abutment object or null
        // if no Abutment has been placed on the Implant.
        return m_Abutment;
    }

    /**
     * Sets a list of ImplantAttrib objects with a single call.
     * 
     * @param implantAttribs
     */
    public void setImplantAttribs(LinkedList<ImplantAttrib> implantAttribs)
    {
        // Set the list of ImplantAttrib objects.
        m_ImplantAttribs = implantAttribs;
    }

    /**
     * Returns a list with all the ImplantAttrib objects associated with an Implant.
     * 
     * @return LinkedList
     */
    public LinkedList<ImplantAttrib> getImplantAttribs()
    {
        // Return the list of ImplantAttrib objects.
        return m_ImplantAttribs;
    }

    /**
     * Returns the attribute as a string.
     * 
     * @return String
     */
    public String getStringAttrib(int type)
    {
        String stringValue = null;

        // Fetch the ImplantAttrib object.
        ImplantAttrib attrib = getImplantAttrib(type);

        if (attrib != null)
            stringValue = attrib.getStringValue();

        return stringValue;
    }

    /**
     * Returns the ImplantAttrib object representing the attribute.
     * This method can be used if we want to check the original string value.
     * 
     * @return ImplantAttrib
     */
    public ImplantAttrib getImplantAttrib(int type)
    {
        // No attributes available.
        if (m_ImplantAttribs == null)
        {
            return null;
        }

        // Search the ImplantAttrib objects for the attribute of the given type.
        Iterator<ImplantAttrib> attrIter = m_ImplantAttribs.iterator();

        while (attrIter.hasNext())
        {
            ImplantAttrib attrib = attrIter.next();

            if (type == (attrib.getAttribType()))
            {
                return attrib;
            }
        }

        // If we came here without getting a return statement reached, it means
        // that the given attribute does not exist in our ImplantAttrib objects.
        // We return an null object.
        return null;
    }

    /**
     * Adds or sets a new value in the ImplantAttributes list.
     * 
     */
    public void setImplantAttrib(ImplantAttrib attribute)
    {
        if (attribute == null)
            return;

        int type = attribute.getAttribType();

        // If the list is not initialized, create it with the given attribute.
        if (m_ImplantAttribs == null)
        {
            // Initialize the implant attribs.
            m_ImplantAttribs = new LinkedList<ImplantAttrib>();
            m_ImplantAttribs.add(attribute);
        }

        // Search the ImplantAttrib objects for the attribute of the given type.
        boolean found = false;

        Iterator<ImplantAttrib> attrIter = m_ImplantAttribs.iterator();

        while (attrIter.hasNext())
        {
            ImplantAttrib old = attrIter.next();

            if (type != old.getAttribType())
                continue;

            old.setIntValue(attribute.getIntValue());
            old.setStringValue(attribute.getStringValue());
            old.setDoubleValue(attribute.getDoubleValue());

            found = true;
            break;
        }

        if (!found)
            m_ImplantAttribs.add(attribute);
    }

    /**
     * Returns true if Implant is dirty.
     * 
     * @return boolean
     */
    public boolean isDirty()
    {
        if (m_Implant != null && m_Implant.isDirty())
            return true;

        if (m_Abutment != null && m_Abutment.isDirty())
            return true;

        if (m_ImplantAttribs != null)
        {
            Iterator<ImplantAttrib> iterator = m_ImplantAttribs.iterator();

            while (iterator.hasNext())
            {
                if (iterator.next().isDirty())
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the Implant has bean deleted in the GUI.
     * 
     * @return boolean
     */
    public boolean isDeleted()
    {
        // Check that CImplant has been deleted.
        if (m_Implant.getStatus() == 3)
            return true;

        return false;
    }

    /**
     * Returns true if the Implant has a reference to an Abutment object
     * which is not marked as deleted.
     * 
     * @return boolean
     */
    public boolean hasAbutment()
    {
        if (m_Abutment != null && m_Abutment.getStatus() != 3)
            return true;

        return false;
    }

    /**
     * Returns true if this instance represents a crown.
     * 
     * @return
     */
    public boolean isCrown()
    {
        // Check implant type.
        int implantType = m_Implant.getImplantType();

        if (implantType == 0)
        {
            // Type 0 carries no type information, so the implant lib ID
            // decides whether it is a crown.
            int implantLibID = m_Implant.getImplantLibID();

            if (implantLibID > 299 && implantLibID < 400)
                return true;

            return false;
        }
        else if (implantType == TYPE_CROWN)
            return true;

        return false;
    }

    /**
     * Returns true if the implant represents a 3D surface scan.
     * 
     * @return
     */
    public boolean isSurfaceScan()
    {
        // Check implant type.
        int implantType = m_Implant.getImplantType();

        if (implantType == 0)
        {
            // Type 0 may be a surface scan; check the attributes as well.
            ImplantAttrib ia = getImplantAttrib(CImplant.AT_STIF_OFFSET_ROT_MATRIX);

            if (ia != null)
                return true;

            // Without that attribute, recognise a surface scan by its model name,
            // source file and missing product line.
            String model = m_Implant.getModel();
            String sf = m_Implant.getSourceFile();
            String pl = m_Implant.getProductLine();

            if (model != null && sf != null && pl == null && model.equals(SURFACE_SCAN))
                return true;

            return false;
        }
        else if (implantType == TYPE_IOSCAN)
            return true;

        return false;
    }

    /**
     * Returns true if this instance represents a segmented tooth.
     * 
     * @return
     */
    public boolean isSegmentedTooth()
    {
        if (m_Implant.getImplantType() == TYPE_SEGMENTED_TOOTH)
            return true;

        return false;
    }

    /**
     * Returns true if this instance represents a realistic implant model.
     * 
     * @return
     */
    public boolean isRealistic()
    {
        // Get the implant type.
        int implantType = m_Implant.getImplantType();

        if (implantType == 0)
        {
            // Type 0 can either be a crown or realistic implant model.
            if (isCrown() == false && m_Implant.getManufacturer() != null)
                return true;
        }
        else if (implantType == TYPE_ONE_PIECE_REALISTIC)
            return true;
        else if (implantType == TYPE_TWO_PIECE_REALISTIC)
            return true;

        return false;
    }

    /**
     * Marks the Implant and possible Abutment objects as deleted.
     * Actual delete is done upon saving.
     * 
     */
    public void delete()
    {
        // Set Implant to be deleted.
        m_Implant.setStatus(3);

        // Set Abutment to be deleted if it is present in the CImplant.
        deleteAbutment();

        if (m_ImplantAttribs != null)
        {
            // Mark each of the ImplantAttrib objects as deleted in the
            // database.
            Iterator<ImplantAttrib> attrIter = m_ImplantAttribs.iterator();

            while (attrIter.hasNext())
            {
                ImplantAttrib attrib = attrIter.next();
                attrib.setStatus(3);
            }
        }
    }

    /**
     * Marks the Abutment referenced to the Implant object as deleted in the
     * database.
     * 
     */
    public void deleteAbutment()
    {
        if (m_Abutment != null)
        {
            // Set Abutment to be deleted.
            if (m_Abutment.getUpdatedDate() == 0)
            {
                // Not saved to DB so it can be deleted from here on.
                m_Abutment = null;

                // Delete reference from attributes as well.
                if (m_ImplantAttribs != null)
                {
                    // Find the first attribute declaring the Abutment and remove it
                    // after the iteration.
                    ImplantAttrib abutment = null;
                    Iterator<ImplantAttrib> attrIter = m_ImplantAttribs.iterator();

                    while (attrIter.hasNext())
                    {
                        ImplantAttrib attrib = attrIter.next();

                        if (attrib.getAttribType() == AT_TYPE_ABUTMENT)
                        {
                            abutment = attrib;
                            break;
                        }
                    }

                    if (abutment != null)
                        m_ImplantAttribs.remove(abutment);
                }
            }
            else
            {
                m_Abutment.setStatus(3);

                // Delete reference from attributes as well.
                if (m_ImplantAttribs != null)
                {
                    // Mark every abutment attribute as deleted.
                    Iterator<ImplantAttrib> attrIter = m_ImplantAttribs.iterator();

                    while (attrIter.hasNext())
                    {
                        ImplantAttrib attrib = attrIter.next();

                        if (attrib.getAttribType() == AT_TYPE_ABUTMENT)
                        {
                            attrib.setStatus(3);
                        }
                        else
                            continue;
                    }
                }
            }
        }
    }

    /**
     * Returns true if Implant object has been stored to the DB.
     * 
     * @return boolean
     */
    public boolean isStoredToDB()
    {
        return m_Implant.getUpdatedDate() != 0;
    }

    /**
     * Returns true if Abutment object has been stored to the DB.
     * 
     * @return boolean
     */
    public boolean abutmentStoredToDB()
    {
        if (m_Abutment != null)
            return m_Abutment.getUpdatedDate() != 0;
        else
            return false;
    }

    public void setExportName(String name)
    {
        m_ExportName = name;
    }

    public String getExportName()
    {
        return m_ExportName;
    }

    public void setExportCtrlPnts(float[] bnds, double sprd)
    {
        double x = bnds[1] - bnds[0];
        double y = bnds[3] - bnds[2];
        double z = bnds[5] - bnds[4];

        m_ExportLowerCtrl = new Point3d(bnds[0] + 0.5 * x, bnds[2] + 0.5 * y, bnds[5]);
        m_ExportUpperCtrl = new Point3d(bnds[0] + 0.5 * x, bnds[2] + 0.5 * y, bnds[4]);

        // Diameter: use the biggest of the xy-axes.
        m_ExportDiam = Math.max(x, y) * sprd;
        m_ExportLength = z * sprd;
    }

    public Point3d getExportUpperCtrl()
    {
        return m_ExportUpperCtrl;
    }

    public Point3d getExportLowerCtrl()
    {
        return m_ExportLowerCtrl;
    }

    public double getExportLength()
    {
        return m_ExportLength;
    }

    public double getExportDiam()
    {
        return m_ExportDiam;
    }

    public Point3f[] getExportCoords()
    {
        return m_ExportCoords;
    }

    public void setExportCoords(Point3f[] coords)
    {
        m_ExportCoords = coords;
    }

    public int getImplantType()
    {
        return m_Implant.getImplantType();
    }

    public double getCatalogDiameter()
    {
        return m_Implant.getCatalogDiam();
    }

    public double getCatalogLength()
    {
        return m_Implant.getCatalogLength();
    }

    /**
     * Returns true if the implant is visible.
     * 
     */
    public boolean isVisible()
    {
        return m_Implant.getVisibility() == 2;
    }

    /**
     * Sets the visibility of the implant true (visible) or false (not visible).
     * 
     */
    public void setVisible(boolean visible)
    {
        m_Implant.setVisibility(visible ? 2 : 1);
    }

    /**
     * Returns true if the data position has been set for the implant.
     * 
     */
    public boolean dataPositionSet()
    {
        return m_Implant.getDataPosition() > 0;
    }

    /**
     * Sets the data position as UPPER or LOWER; other values are ignored.
     * 
     */
    public void setDataPosition(int position)
    {
        if (isAllowedDataPosition(position))
            m_Implant.setDataPosition(position);
    }

    /**
     * Returns true if the input data position is allowed.
     * 
     */
    public static boolean isAllowedDataPosition(int position)
    {
        if (position != POSITION_UPPER && position != POSITION_LOWER)
            return false;

        return true;
    }

}
