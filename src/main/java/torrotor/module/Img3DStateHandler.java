package torrotor.module;

/**
 * The hand-gesture handler of the 3D module: swipes step through the saved views, palm up resets
 * the view, an open hand moving turns the rendering.
 */
public class Img3DStateHandler extends AbstractStateHandler
{
	@Override
	protected void handleStateOpenHand (LeapMotionState newState)
	{
		rotateRender(newState);
	}
}
