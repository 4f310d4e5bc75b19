/*
 * Modal dialog that loads the current nerve's name, diameter and colour from the plan controller
 * and lets the user edit them. On OK it passes them to the controller's updateNerve. Call
 * setValues before showing the dialog: it picks the nerve, and without it OK stores nothing. The
 * colour button opens a chooser that reports back through setColor.
 */
package torrotor.implant;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import belsatec.ui.ColorChooserDlg;
import belsatec.ui.IColorReceiver;
import belsatec.uikit.RxDialog;

import romexis_lib_base.res.RxText;

import torrotor.panoramic.ActionController;
import torrotor.panoramic.SplineModel;
import torrotor.res.ResImg3D;

/**
 * Edits the name, diameter and colour of the active nerve; OK stores them through the controller.
 */
public class NervePropertiesDlg extends RxDialog implements IColorReceiver
{
	private ActionController m_Controller;
	private SplineModel m_Nerve;
	private Color m_Color;
	private JTextField m_NameField = new JTextField(20);
	/**
	 * Range 0.1 to 20.0 in steps of 0.1, starting at 2.5 until setValues loads a nerve; the editor
	 * shows two decimals.
	 */
	private JSpinner m_DiameterSpinner = new JSpinner(new SpinnerNumberModel(2.5, 0.1, 20.0, 0.1));
	private JButton m_ColorButton = new JButton(" ");
	
	public NervePropertiesDlg (Frame owner, ActionController controller)
	{
		super(owner, ResImg3D.L_NERVE_PROPERTIES, true);
		m_Controller = controller;
		
		JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel(RxText.L_NAME));
		fields.add(m_NameField);
		fields.add(new JLabel(ResImg3D.L_DIAMETER_MM));
		m_DiameterSpinner.setEditor(new JSpinner.NumberEditor(m_DiameterSpinner, "0.00"));
		fields.add(m_DiameterSpinner);
		fields.add(new JLabel(ResImg3D.L_COLOR));
		fields.add(m_ColorButton);
		m_ColorButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				// The dialog is both the owner and the colour receiver, so the chosen colour comes
				// back through setColor; the chooser opens on the current colour.
				ColorChooserDlg dlg = new ColorChooserDlg(NervePropertiesDlg.this, NervePropertiesDlg.this, m_ColorButton, true);
				dlg.setColor(m_Color);
				dlg.setVisible(true);
			}
		});
		m_OutermostPanel.add(fields);
		addOkCancelPanel();
		pack();
		setLocationRelativeTo(owner);
	}
	
	/**
	 * Loads the active nerve.
	 */
	public void setValues ()
	{
		// The nerve is fetched anew on each call, so reopening shows the nerve that is active now.
		// If there is none, the fields keep their earlier values and OK stores nothing.
		m_Nerve = m_Controller.getPlanController().getCurrentNerve();
		if (m_Nerve == null)
			return;
		m_NameField.setText(m_Nerve.getName());
		m_DiameterSpinner.setValue(m_Nerve.getDiameter_mm());
		setColor(m_Nerve.getColor());
	}
	
	/**
	 * The colour picked for the nerve.
	 */
	public void setColor (Color color)
	{
		m_Color = color;
		m_ColorButton.setBackground(color);
	}
	
	@Override
	protected void onOK ()
	{
		// Only here is the nerve changed, by its id, with the spinner value read as a Number;
		// Cancel and the chooser touch only the dialog.
		if (m_Nerve != null)
			m_Controller.updateNerve(m_Nerve.getId(), m_NameField.getText(),
					((Number) m_DiameterSpinner.getValue()).doubleValue(), m_Color);
		setVisible(false);
	}
	
	@Override
	protected void onCancel ()
	{
		setVisible(false);
	}
}
