package torrotor.event;

import java.util.EventObject;

/**
 * An action mode switched on or off; the id is the action mode.
 */
public class ActionModeChangeEvent extends EventObject
{
	protected int m_Id;      // Action mode
	protected boolean m_On;  // On/Off

	public ActionModeChangeEvent(Object source, int actionMode, boolean on)
	{
		super(source);
		m_Id = actionMode;
		m_On = on;
	}

	public int getID() { return m_Id; }

	public boolean on() { return m_On; }
}
