package belsatec.implant;

import java.util.EventObject;

/**
 * "Model changed" notice. The id tells what changed (e.g. 1 implant edited, 2 replaced,
 * 3 implants, 5 abutments); the module key names the view a reload is meant for (id 28).
 */
public class ModelChangeEvent extends EventObject
{
  protected int m_Id;            // Event ID
  protected String m_ModuleKey;  // Module key, null when the event is meant for all

  public ModelChangeEvent(Object source, int id)
  {
    this(source, id, null);
  }

  public ModelChangeEvent(Object source, int id, String moduleKey)
  {
    super(source);
    m_Id = id;
    m_ModuleKey = moduleKey;
  }

  public int getID() { return m_Id; }

  public String getModuleKey() { return m_ModuleKey; }
}
