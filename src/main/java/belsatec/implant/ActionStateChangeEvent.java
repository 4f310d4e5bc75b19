/*
 * Event object carrying a mode change to action state listeners: an integer id, compared against
 * the constants below, and an on/off flag given at construction.
 */
package belsatec.implant;

import java.util.EventObject;

public class ActionStateChangeEvent extends EventObject
{
  public static final int ADD_IMPLANT   = 1;
  public static final int DELETE_IMPLANT = 2;
  public static final int ADD_ABUTMENT  = 3;

  protected int m_Id;       // Event ID
  protected boolean m_On;   // On/Off
  protected boolean m_Mode;

  public ActionStateChangeEvent(Object source, int id, boolean on)
  {
    super(source);
    m_Id = id;
    m_On = on;
  }

  public int getID() { return m_Id; }

  public boolean on() { return m_On; }

  public boolean mode() { return m_Mode; }
}
