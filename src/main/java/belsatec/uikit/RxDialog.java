package belsatec.uikit;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import belsatec.res.ResBase;

/**
 * The program's standard dialog. Its content root is m_OutermostPanel (a vertical box); the OK and
 * Cancel buttons call onOK and onCancel, and getReturnValue tells which one closed it.
 */
public abstract class RxDialog extends JDialog {

	protected JPanel m_OutermostPanel;
	protected JButton m_ButtonOK;
	protected JButton m_ButtonCancel;
	/** Opacity of the dialog, 1 = opaque. */
	protected float m_Transparency = 1.0f;
	private int m_ReturnValue = JOptionPane.CLOSED_OPTION;

	public RxDialog(Frame owner, String title, boolean modal) {
		this(owner, title, modal, true, false);
	}

	/**
	 * @param escCancels Escape and the window's close button cancel the dialog
	 */
	public RxDialog(Frame owner, String title, boolean modal, boolean escCancels) {
		this(owner, title, modal, escCancels, false);
	}

	public RxDialog(Dialog owner, String title, boolean modal, boolean escCancels) {
		super(owner, title, modal);
		init(escCancels, false);
	}

	/**
	 * @param resizable the user can resize the dialog
	 */
	public RxDialog(Frame owner, String title, boolean modal, boolean escCancels, boolean resizable) {
		super(owner, title, modal);
		init(escCancels, resizable);
	}

	private void init(boolean escCancels, boolean resizable) {
		m_OutermostPanel = new JPanel();
		m_OutermostPanel.setLayout(new BoxLayout(m_OutermostPanel, BoxLayout.Y_AXIS));
		setContentPane(m_OutermostPanel);
		setResizable(resizable);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		m_ButtonOK = new JButton(new AbstractAction(ResBase.L_OK) {
			public void actionPerformed(ActionEvent e) {
				m_ReturnValue = JOptionPane.OK_OPTION;
				onOK();
			}
		});
		m_ButtonCancel = new JButton(new AbstractAction(ResBase.L_CANCEL) {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		if (escCancels) {
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			});
			getRootPane().registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	private void cancel() {
		m_ReturnValue = JOptionPane.CANCEL_OPTION;
		conclude();
		onCancel();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			m_ReturnValue = JOptionPane.CLOSED_OPTION;
		super.setVisible(visible);
	}

	protected abstract void onOK();

	protected abstract void onCancel();

	/** The help page of the dialog; 0 = none. */
	protected int getHelpCode() {
		return 0;
	}

	/** Finishes what the dialog leaves pending when it is cancelled; nothing by default. */
	public void conclude() {
	}

	/** JOptionPane.OK_OPTION after OK, CANCEL_OPTION after Cancel, CLOSED_OPTION while open. */
	public int getReturnValue() {
		return m_ReturnValue;
	}

	/** Adds the OK and Cancel buttons at the bottom of the dialog. */
	protected void addOkCancelPanel() {
		addCustomButtonsPanel(new JButton[0]);
	}

	/**
	 * Adds a button row at the bottom: the given buttons, then OK and Cancel. Returns the row.
	 */
	protected JPanel addCustomButtonsPanel(JButton[] buttons) {
		JPanel panel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		for (JButton b : buttons) {
			panel.add(b);
			panel.add(Box.createHorizontalStrut(6));
		}
		panel.add(Box.createHorizontalGlue());
		panel.add(m_ButtonOK);
		panel.add(Box.createHorizontalStrut(6));
		panel.add(m_ButtonCancel);
		getContentPane().add(panel);
		getRootPane().setDefaultButton(m_ButtonOK);
		return panel;
	}

	/**
	 * Sizes the dialog to at least minW x minH and at most its owner's size, and centres it on the
	 * owner. Returns the new bounds.
	 */
	protected Rectangle resizeWithOwner(Frame owner, int minW, int minH) {
		// from the preferred size, not by pack(): on X11 a window packed and resized at once can
		// end up at its packed size
		Dimension pref = getPreferredSize();
		int w = Math.max(minW, pref.width);
		int h = Math.max(minH, pref.height);
		if (owner != null && owner.getWidth() > minW && owner.getHeight() > minH) {
			w = Math.min(w, owner.getWidth());
			h = Math.min(h, owner.getHeight());
		}
		setSize(w, h);
		setLocationRelativeTo(owner);
		return getBounds();
	}
}
