/*
 * Holds a named string value with a saved copy: initialize records the current value, reset goes
 * back to it, and toString joins name and value with a space.
 */
package torrotor.renderer.attributes;

public class StringAttr extends Attr
{
  String m_Value;
  String m_InitValue;
  
  public StringAttr(String name, String value)
  {
    super(name);
    m_Value = value;
    m_InitValue = value;
  }
  
  public void set(String value)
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
  
  public String getValue()
  {
    return(m_Value);
  }
  
  public void initialize()
  {
    m_InitValue = m_Value;
  }
}
