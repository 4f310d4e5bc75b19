package torrotor.module;

/**
 * The hand's movement since the last state.
 */
public class LeapMotionPos
{
	public float dx;
	public float dy;
}
