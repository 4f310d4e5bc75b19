/*
 * Interface through which implant mode switches, such as adding an implant, reach their listeners.
 */
package belsatec.implant;

import java.util.EventListener;

public interface ActionStateChangeListener extends EventListener
{
  public void actionModeChangePerformed(ActionStateChangeEvent e);
}
