/* Stand-in for the Leap Motion hand-gesture device: there is none here. A small window of gesture
 * buttons hands the states the device would report to the 3D module's state handler: swipe forward
 * and back, palm up, and an open hand moving left, right, up or down (20 units a click). */
package leapmotion;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import torrotor.module.LeapMotionPos;
import torrotor.module.LeapMotionState;
import torrotor.module.StateHandler;

public class LeapMotionWindow extends JDialog {

	private final StateHandler m_Handler;
	private final JPanel m_Buttons = new JPanel(new GridLayout(0, 2, 4, 4));

	public LeapMotionWindow(Frame owner, StateHandler handler) {
		super(owner, "Leap Motion", false);
		m_Handler = handler;
		m_Buttons.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		addGesture("Swipe forward", 104, 1000, 0, 0);
		addGesture("Swipe back", 104, 1001, 0, 0);
		addGesture("Palm up", 109, 0, 0, 0);
		addGesture("Open hand up", 101, 0, 0, 20);
		addGesture("Open hand left", 101, 0, -20, 0);
		addGesture("Open hand right", 101, 0, 20, 0);
		addGesture("Open hand down", 101, 0, 0, -20);
		setContentPane(m_Buttons);
		pack();
		setLocation(owner.getX() + owner.getWidth() - getWidth() - 20, owner.getY() + 80);
	}

	private void addGesture(String text, int type, int direction, float dx, float dy) {
		JButton button = new JButton(text);
		button.addActionListener(e -> {
			LeapMotionState state = new LeapMotionState();
			state.m_Type = type;
			state.m_direction = direction;
			state.m_HandPos = new LeapMotionPos();
			state.m_HandPos.dx = dx;
			state.m_HandPos.dy = dy;
			m_Handler.handleState(state);
		});
		m_Buttons.add(button);
	}
}
