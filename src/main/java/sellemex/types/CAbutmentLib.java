package sellemex.types;

import java.awt.Color;

import sellemex.typesg.AbutmentLib;

/**
 * Class handling abutment library data.
 *
 */
public class CAbutmentLib 
    {
	// A copy of the AbutmentLib object as it was when wrapped.
	private AbutmentLib m_OldAbutmentLib;
	// The AbutmentLib.
	private AbutmentLib m_AbutmentLib;
	/**
	 * Creates a new CAbutmentLib object from the given AbutmentLib object.
	 * 
	 * @param abutmentLib
	 */
	public CAbutmentLib(AbutmentLib abutmentLib)
	    {
	    // We store a copy and the given AbutmentLib object.
	    m_OldAbutmentLib = new AbutmentLib(abutmentLib);
	    m_AbutmentLib = abutmentLib;
	    }

    public String getManufacturer() 
        {
        return m_AbutmentLib.getManufacturer();
        }

    public String getProductLine() 
        {
        return m_AbutmentLib.getProductLine();
        }

    /**
     * Returns the color of the model.
     * 
     * @return color
     */
    public Color getColor()
        {
        return new Color(m_AbutmentLib.getColor());
        }

    public double getAbutmentLength() 
        {
        return m_AbutmentLib.getAbutmentLength();
        }

    public double getPlatformDiameter() 
        {
        return m_AbutmentLib.getPlatformDiam();
        }

    /**
     * Returns the Abutment library object contained inside this object.
     * 
     * @return AbutmentLib
     */
    public AbutmentLib getAbutmentLib()
	{
	return m_AbutmentLib;
	}
    /**
     * Returns the Abutment library object as it was when wrapped.
     * 
     * @return AbutmentLib
     */
    public AbutmentLib getOldAbutmentLib()
	{
	return m_OldAbutmentLib;
	}
}
