/*
 * Callback through which a ModelChangeEvent reaches each registered listener.
 */
package belsatec.implant;

import java.util.EventListener;

public interface ModelChangeListener extends EventListener
{
  public void modelChangePerformed(ModelChangeEvent e);
}
