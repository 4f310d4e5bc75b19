/*
 * Listener called when an action mode switches on or off.
 */
package torrotor.event;

import java.util.EventListener;

public interface ActionModeChangeListener extends EventListener
{
	public void actionModeChangePerformed(ActionModeChangeEvent e);
}
