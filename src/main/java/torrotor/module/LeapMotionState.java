package torrotor.module;

/**
 * A state of the hand-gesture device: the gesture type (101 open hand, 102 finger circle, 103
 * fingers up/down, 104 swipe, 105 pinch, 106 grab, 107 point, 109 palm up), its state (10 and 11
 * switch the cursor off), the swipe direction (1000 next, 1001 previous) and the hand's movement.
 */
public class LeapMotionState
{
	public int m_Type;
	public int m_State;
	public int m_direction;
	public LeapMotionPos m_HandPos;
}
