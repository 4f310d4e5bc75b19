package sellemex.types;

import java.awt.Color;

import sellemex.typesg.ImplantLib;

/**
 * Class handling implant library data.
 *
 */
public class CImplantLib 
    {
	// A copy of the ImplantLib object as it was when wrapped.
	private ImplantLib m_OldImplantLib;
	// The ImplantLib.
	private ImplantLib m_ImplantLib;
	/**
	 * Creates a new CImplantLib object from the given ImplantLib object.
	 * 
	 * @param implantLib
	 */
	public CImplantLib(ImplantLib implantLib)
	    {
	    // We store a copy and the given ImplantLib object.
	    m_OldImplantLib = new ImplantLib(implantLib);
	    m_ImplantLib = implantLib;
	    }
        /**
         * Creates a new CImplantLib object of an implant to be added into the library.
         * Model needs to be set separately.
         * 
         * @param implantLength implant length
         * @param collarLength collar length
         * @param occlusalDiam occlusal diameter
         * @param apicalDiam apical diameter
         * @param color color
         */
        public CImplantLib(double implantLength, double collarLength, double occlusalDiam, double apicalDiam, Color color)
            {
            m_ImplantLib = new ImplantLib();
            m_ImplantLib.setOcclusalDiam(occlusalDiam);
            m_ImplantLib.setApicalDiam(apicalDiam);
            m_ImplantLib.setImplantLength(implantLength);
            m_ImplantLib.setCollarLength(collarLength);
            m_ImplantLib.setColor(color.getRGB());
            }

    /**
     * Returns the ID of the implant lib object.
     * 
     * @return int
     */
    public int getLibId()
	{
	return m_ImplantLib.getImplantLibID();
	}
    /**
     * Sets the model name. 
     * 
     * @param model
     */
    public void setModel(String model)
    {
        m_ImplantLib.setModel(model);
    }

    /**
     * Returns the model name.
     * 
     * @return model name
     */
    public String getModel()
    {
        return m_ImplantLib.getModel();
    }

    /**
     * Sets the color.
     * 
     * @param color
     */
    public void setColor(Color color)
    {
        m_ImplantLib.setColor(color.getRGB());
    }

    /**
     * Returns the color of the model.
     * 
     * @return color
     */
    public Color getColor()
    {
        return new Color(m_ImplantLib.getColor());
    }

    /**
     * Sets the implant length.
     * 
     * @param length
     */
    public void setLength(double length) 
    {
        m_ImplantLib.setImplantLength(length);
    }

    /**
     * Returns the implant length.
     * 
     * @return Length
     */
    public double getLength() 
    {
        return m_ImplantLib.getImplantLength(); 
    }
    /**
     * Returns the total length.
     * @return
     */
    public double getTotalLength() 
        {
        return m_ImplantLib.getTotalLength(); 
        }
    /**
     * Returns the catalog length.
     * @return
     */
    public double getCatalogLength() 
        {
        return m_ImplantLib.getCatalogLength(); 
        }

    /**
     * Returns the catalog diameter.
     * @return Diameter
     */
    public double getCatalogDiameter() 
    {
        return m_ImplantLib.getCatalogDiam(); 
    }

    /**
     * Returns the platform diameter.
     * 
     * @return Platform diameter
     */
    public String getPlatformDiameter() 
    {
        return m_ImplantLib.getPlatformDiam(); 
    }

    /**
     * Returns the implant type.
     * 
     * @return Implant type
     */
    public int getImplantType() 
    {
        return m_ImplantLib.getImplantType(); 
    }

    /**
     * Return the intra osseous length.
     * 
     * @return IO length
     */
    public double getIntraOsseousLength() 
    {
        return m_ImplantLib.getIntraOssLength(); 
    }

    /**
     * Return the intra osseous diameter.
     * 
     * @return IO diameter
     */
    public double getIntraOsseousDiameter() 
    {
        return m_ImplantLib.getIntraOssDiam(); 
    }

    /**
     * Returns the Pivot height.
     * 
     * @return Pivot height
     */
    public double getPivotHeight() 
    {
        return m_ImplantLib.getPivotHeight(); 
    }

    /**
     * Retuns the extension angle.
     * 
     * @return Extension angle
     */
    public double getExtensionAngle() 
    {
        return m_ImplantLib.getExtensionAngle(); 
    }

    /**
     * Set the collar length.
     * 
     * @param collarLength
     */
    public void setCollarLength(double collarLength)
    {
        m_ImplantLib.setCollarLength(collarLength);
    }

    /**
     * Return the collar length.
     * 
     * @return Collar length
     */
    public double getCollarLength()
    {
        return m_ImplantLib.getCollarLength();
    }

    /**
     * Sets implant diameters
     * 
     * @param occlusalDiam
     * @param apicalDiam
     * @param displayDiam
     */
    public void setDiameters(double occlusalDiam, double apicalDiam, double displayDiam)
    {
        m_ImplantLib.setOcclusalDiam(occlusalDiam);
        m_ImplantLib.setApicalDiam(apicalDiam);
        m_ImplantLib.setDisplayDiam(displayDiam);
    }

    /**
     * Returns the occlusal diameter.
     * 
     * @return Diameter
     */
    public double getOcclusalDiameter()
    {
        return m_ImplantLib.getOcclusalDiam(); 
    }

    /**
     * Returns the apical diameter.
     * 
     * @return Diameter
     */
    public double getApicalDiameter()
    {
        return m_ImplantLib.getApicalDiam();
    }
    /**
     * Returns the display diameter, or the occlusal diameter if none is set.
     * 
     * @return Diameter
     */
    public double getDisplayDiameter()
    {
    	double displayDiam = m_ImplantLib.getDisplayDiam();
    	if (displayDiam == 0){
    		displayDiam = m_ImplantLib.getOcclusalDiam();
    	}
        return displayDiam;
    }
    public void setManufacturer(String manufacturer) 
        {
        m_ImplantLib.setManufacturer(manufacturer);
        }
    public String getManufacturer() 
        {
        return m_ImplantLib.getManufacturer();
        }
    /**
     * Returns true if this implant library is external.
     * 
     * @return true if external implant lib, false otherwise
     */
    public boolean external()
        {
        if (m_ImplantLib.getExternalID() > 0)
            return true;
        
        return false;
        }
    /**
     * Returns the external implant id.
     * 
     * @return external implant id
     */
    public int getExternalId()
    {
        return m_ImplantLib.getExternalID();
    }
    /**
     * Sets the product line.
     * 
     * @param productLine
     */
    public void setProductLine(String productLine) 
    {
        m_ImplantLib.setProductLine(productLine);
    }

    /**
     * Returns the product line.
     * 
     * @return Product line
     */
    public String getProductLine() 
    {
        return m_ImplantLib.getProductLine(); 
    }
    /**
     * Sets the source file name for the implant.
     * 
     * @param fileName
     */
    public void setSourceFile(String fileName) 
    {
        m_ImplantLib.setSourceFile(fileName);
    }
    /**
     * Returns the source file name for the implant.
     * 
     * @return source file name
     */
    public String getSourceFile() 
    {
        return m_ImplantLib.getSourceFile();
    }

    /**
     * Returns the Implant library object contained inside this ImplantLib object.
     * 
     * @return ImplantLib
     */
    public ImplantLib getImplantLib()
	{
	// Return the ImplantLib object.
	return m_ImplantLib;
	}
    /**
     * Returns the Old Implant library object contained inside this ImplantLib object.
     * It is saved when created.
     * 
     * @return ImplantLib
     */
    
    public ImplantLib getOldImplantLib()
	{
	return m_OldImplantLib;
	}
}
