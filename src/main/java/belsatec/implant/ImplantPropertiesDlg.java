/*
 * Shows a form with the name, model, five measurements and colour of the implant that the library
 * dialog holds as current, and builds a replacement implant from it. setValues copies the current
 * implant into the text fields and the colour button. OK reads the current implant again, copies
 * the values the form does not show, parses the five numbers and passes the new implant to the
 * controller's updateCurrentImplant before hiding. An optional toggle button follows the dialog's
 * visibility through setVisible and setSource. OK and Cancel hide the dialog rather than dispose
 * it, so one instance can be loaded and shown again.
 */
package belsatec.implant;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import belsatec.res.img.ResImg;
import belsatec.uikit.RxDialog;

import romexis_lib_base.res.RxText;

import sellemex.types.CImplant;
import sellemex.typesg.Implant;

/**
 * Edits the values of the current implant (the one the library dialog was told of). OK hands the
 * edited implant to the controller.
 */
public class ImplantPropertiesDlg extends RxDialog
{
    /**
     * Writes at most two decimals and no trailing zeros: 12.0 shows as 12 and 3.756 as 3.76, so OK
     * stores the rounded value. In some locales the separator is a comma, which parse turns back
     * into a point.
     */
    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.##");

    private IImplantActionController m_Controller;
    private ImplantLibraryDlg m_LibraryDlg;
    private JToggleButton m_Source;

    JTextField m_Name = new JTextField(14), m_Model = new JTextField(14);
    JTextField m_Length = new JTextField(6), m_CollarLength = new JTextField(6), m_OcclusalDiam = new JTextField(6);
    JTextField m_ApicalDiam = new JTextField(6), m_DisplayDiam = new JTextField(6);
    JButton m_Color = new JButton(" ");

    /**
     * @param source the button kept in step with the visibility, may be null
     * @param escCancels Escape and the close button cancel the dialog
     */
    public ImplantPropertiesDlg(Frame frame, IImplantActionController controller, ImplantLibraryDlg libraryDlg,
	    JToggleButton source, boolean modal, boolean escCancels)
    {
	super(frame, ResImg.L_IMPLANT_PROPERTIES, modal, escCancels);
	m_Controller = controller;
	m_LibraryDlg = libraryDlg;
	m_Source = source;

	// Any number of rows and two columns: label i and field i share row i, so the two arrays below
	// must keep the same length and order.
	JPanel grid = new JPanel(new GridLayout(0, 2, 6, 4));
	grid.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
	String[] labels = { RxText.L_NAME, ResImg.L_MODEL, ResImg.L_LENGTH_MM, ResImg.L_COLLAR_LENGTH_MM,
		ResImg.L_OCCLUSAL_DIAMETER_MM, ResImg.L_APICAL_DIAMETER_MM, ResImg.L_DISPLAY_DIAMETER_MM, ResImg.L_COLOUR };
	JComponent[] fields = { m_Name, m_Model, m_Length, m_CollarLength, m_OcclusalDiam, m_ApicalDiam,
		m_DisplayDiam, m_Color };
	for (int i = 0; i < labels.length; i++) {
	    grid.add(new JLabel(labels[i]));
	    grid.add(fields[i]);
	}
	m_Color.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Color c = JColorChooser.showDialog(ImplantPropertiesDlg.this, ResImg.L_COLOUR, m_Color.getBackground());
		if (c != null) m_Color.setBackground(c);
	    }
	});
	m_OutermostPanel.add(grid);
	addOkCancelPanel();
	pack();
	setLocationRelativeTo(frame);
    }

    public void setSource(JToggleButton source)
    {
	m_Source = source;
	// Brings a newly set button in line with the dialog's current state at once.
	if (m_Source != null) m_Source.setSelected(isVisible());
    }

    @Override
    public void setVisible(boolean visible)
    {
	super.setVisible(visible);
	// Runs after the super call, and also when onOK or onCancel hide the dialog, so the toggle
	// button is deselected on close.
	if (m_Source != null) m_Source.setSelected(visible);
    }

    /**
     * Loads the values of the current implant; false when there is none.
     */
    public boolean setValues()
    {
	CImplant current = m_LibraryDlg.getCurrentImplant();
	if (current == null) return false;
	Implant i = current.getImplant();
	m_Name.setText(i.getName());
	m_Model.setText(i.getModel());
	m_Length.setText(VALUE_FORMAT.format(i.getImplantLength()));
	m_CollarLength.setText(VALUE_FORMAT.format(i.getCollarLength()));
	m_OcclusalDiam.setText(VALUE_FORMAT.format(i.getOcclusalDiam()));
	m_ApicalDiam.setText(VALUE_FORMAT.format(i.getApicalDiam()));
	m_DisplayDiam.setText(VALUE_FORMAT.format(i.getDisplayDiam()));
	m_Color.setBackground(new Color(i.getColor()));
	return true;
    }

    @Override
    protected void onOK()
    {
	// Read again at OK time; with no current implant the dialog closes and nothing is sent.
	CImplant current = m_LibraryDlg.getCurrentImplant();
	if (current == null) {
	    setVisible(false);
	    return;
	}
	Implant old = current.getImplant();
	Implant i = new Implant();
	// what the dialog does not edit stays as it is
	i.setManufacturer(old.getManufacturer());
	i.setProductLine(old.getProductLine());
	i.setSourceFile(old.getSourceFile());
	i.setOcclusalX(old.getOcclusalX());
	i.setOcclusalY(old.getOcclusalY());
	i.setApicalX(old.getApicalX());
	i.setApicalY(old.getApicalY());
	try {
	    i.setName(m_Name.getText().trim());
	    i.setModel(m_Model.getText().trim());
	    i.setImplantLength(parse(m_Length));
	    // the apex is scaled by the ratio of the lengths: a length of 0 is refused
	    if (i.getImplantLength() == 0) throw new NumberFormatException(ResImg.MSG_LENGTH_ZERO);
	    i.setCollarLength(parse(m_CollarLength));
	    i.setOcclusalDiam(parse(m_OcclusalDiam));
	    i.setApicalDiam(parse(m_ApicalDiam));
	    i.setDisplayDiam(parse(m_DisplayDiam));
	} catch (NumberFormatException ex) {
	    // Shows parseDouble's own message for bad text, or the zero-length text; the return keeps
	    // the dialog open with the user's input.
	    JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
	    return;
	}
	i.setColor(m_Color.getBackground().getRGB());
	m_Controller.updateCurrentImplant(i);
	setVisible(false);
    }

    @Override
    protected void onCancel()
    {
	setVisible(false);
    }

    private static double parse(JTextField field)
    {
	// Commas count as decimal points, so "3,5" gives 3.5; empty text throws NumberFormatException,
	// which onOK catches.
	return Double.parseDouble(field.getText().trim().replace(',', '.'));
    }
}
