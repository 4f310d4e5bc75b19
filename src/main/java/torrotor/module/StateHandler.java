package torrotor.module;

/**
 * Handler of the hand-gesture device's states.
 */
public interface StateHandler
{
	public void handleState (LeapMotionState newState);
}
