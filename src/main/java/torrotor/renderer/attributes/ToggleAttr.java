/*
 * Holds a named boolean with a saved copy that initialize records and reset restores.
 */
package torrotor.renderer.attributes;

public class ToggleAttr extends Attr
{
  boolean m_Value;
  boolean m_InitValue;
  
  public ToggleAttr(String name, boolean value)
  {
    super(name);
    
    m_Value = value;
    m_InitValue = value;
  }
  
  /**
   * Boolean.valueOf gives true only for "true" in any letter case, so "yes", "1" or null all set
   * the value to false.
   */
  public void set(String value)
  {
    set(Boolean.valueOf(value).booleanValue());
  }
  
  public void set(boolean value)
  {
    m_Value = value;
  }
  
  public void reset()
  {
    m_Value = m_InitValue;
  }
  
  public String toString()
  {
    return(m_Name + " " + m_Value);
  }
  
  public boolean getValue()
  {
    return(m_Value);
  }
  
  public void initialize()
  {
    m_InitValue = m_Value;
  }
}
