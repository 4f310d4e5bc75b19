package belsatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belsatec.uikit.PanelFactory;
import belsatec.uikit.RxDialog;

/**
 * Color picker dialog. m_SelectedColor follows the chooser live; m_CurrentColor changes only on OK
 * or setColor, and Cancel falls back to it.
 */
public final class ColorChooserDlg extends RxDialog
{
	Color m_SelectedColor = Color.blue, m_CurrentColor = Color.blue;
	protected JColorChooser m_ColorChooser;
	protected JLabel m_PreviewLabel;
	AbstractButton m_Source;
	IColorReceiver m_ColorReceiver;

	public ColorChooserDlg (Frame theFrame, IColorReceiver colorReceiver, AbstractButton source) {
		this (theFrame, colorReceiver, source, false /*nonmodal*/);
	}
	public ColorChooserDlg (Frame theFrame, IColorReceiver colorReceiver, AbstractButton source, boolean bModal) {
		super (theFrame, "", bModal, true);
		m_ColorReceiver = colorReceiver;
		m_Source = source;
		create_GUI ();

		if (theFrame != null)
			setLocationRelativeTo (theFrame);
		else if (source != null) {
			// Without an owner, the dialog opens at the source button, half its own height lower.
			// This needs the size set by pack in create_GUI, and getLocationOnScreen needs the
			// button to be showing.
			Point p = new Point (source.getLocationOnScreen ());
			p.y += this.getHeight () / 2;
			setLocation (p);
		}
	}

	public ColorChooserDlg (Dialog theDialog, IColorReceiver colorReceiver, AbstractButton source, boolean bModal) {
		super (theDialog, "", bModal, true);
		m_ColorReceiver = colorReceiver;
		m_Source = source;
		create_GUI ();

		if (theDialog != null)
			setLocationRelativeTo (theDialog);
		else if (source != null) {
			Point p = new Point (source.getLocationOnScreen ());
			p.y += this.getHeight () / 2;
			setLocation (p);
		}
	}

	/**
	 * Resets the preview to the accepted color, discarding an unconfirmed pick.
	 */
	public void conclude ()  {
		m_PreviewLabel.setBackground (m_CurrentColor);
	}

	protected void onOK ()  {
		m_CurrentColor = m_SelectedColor; //accept SelectedColor
		if (m_ColorReceiver != null)
			m_ColorReceiver.setColor (m_CurrentColor);
		if (m_Source != null) //make source (button) not selected
			m_Source.setSelected (false);
		setVisible (false);
	}

	protected int getHelpCode () {
		return 20;
	}

	protected void onCancel ()  {
		setColor (m_CurrentColor); //restore current color: preview, selection and chooser
		if (m_Source != null) //make specified source (button) not selected
			m_Source.setSelected (false);
		setVisible (false);
	}

	public Color getColor () {
		return m_CurrentColor;
	}

	public void setColor (Color newColor) {
		m_CurrentColor = newColor; //external update that will overwrite existing color
		m_SelectedColor = newColor; //also update the internal variable

		m_PreviewLabel.setBackground (m_CurrentColor); //Sets the background color of the component.
		// A null color is stored and used as the preview background, but it is not passed to the
		// chooser.
		if (m_ColorChooser != null && m_CurrentColor != null)
			m_ColorChooser.setColor (m_CurrentColor); //update jcolorchooser display
	}

	private void create_GUI () {
		final Container p = getContentPane ();
		JPanel pnlChooser = PanelFactory.createEmptyPanel (BoxLayout.Y_AXIS);
		{
			//Create the label.
			m_PreviewLabel = new JLabel ();
			m_PreviewLabel.setBackground (Color.blue);
			m_PreviewLabel.setOpaque (true);
			m_PreviewLabel.setPreferredSize (new Dimension (100, 65));
			JPanel pnlPreview = new JPanel (new BorderLayout ());
			pnlPreview.add (m_PreviewLabel, BorderLayout.CENTER);
			pnlPreview.setBorder (BorderFactory.createTitledBorder ("Preview"));

			//Set up color chooser for setting text color
			m_ColorChooser = new JColorChooser (Color.CYAN);
			m_ColorChooser.getSelectionModel ().addChangeListener (
				new ChangeListener () {
					public void stateChanged (ChangeEvent e) {
						Color newColor = m_ColorChooser.getColor ();
						//Not sure if we need to create a new instance here...
						//The ColorSelectionModel is a model for color selection. The ChangeEvent passed to its listeners contains the new selected Color.
						m_SelectedColor = new Color (newColor.getRed (), newColor.getGreen (), newColor.getBlue ());
						m_PreviewLabel.setBackground (m_SelectedColor);
					}
				}
			);
			m_ColorChooser.setBorder (BorderFactory.createTitledBorder ("Choose Color"));
			//hide the built-in preview panel
			m_ColorChooser.getPreviewPanel ().getParent ().setVisible (false); //getPreviewPanel() * where the chosen color is shown (if not set, a default preview panel is provided; use setPreviewPanel() to change the preview panel).

			// pnlChooser uses BoxLayout, so these BorderLayout constraints have no effect; the
			// chooser sits above the preview because it is added first.
			pnlChooser.add (m_ColorChooser, BorderLayout.CENTER);
			pnlChooser.add (pnlPreview, BorderLayout.PAGE_END);
		}

		p.add (pnlChooser);
		addOkCancelPanel ();
		pack (); //Causes this window to be sized to fit the preferred size and layouts of its subcomponents. The resulting width and height of the window are automatically enlarged if either of dimensions is less than the minimum size as specified by previous call to the setMinimumSize method.

		//modal dlg shall be wide enough to show its title completely
		String s = getTitle ();
		// Runs after the first pack, which makes the pane displayable and sets the width compared
		// below. Example: a title 300 px wide gives nWidth 328; a 250 px pane is then widened to
		// 328 and packed again.
		Graphics g = p.getGraphics ();
		FontMetrics fm = g.getFontMetrics ();
		Rectangle2D r2d = fm.getStringBounds (s, g);
		g.dispose ();
		int nWidth = (int)r2d.getWidth () + 28; //add space to avoid truncation of final letters due to roundoffs!
		int nTitleDlgWidth = p.getWidth ();
		if (nWidth > nTitleDlgWidth) {
			Dimension d;
			setResizable (true);
			d = p.getMinimumSize ();
			p.setMinimumSize (new Dimension (nWidth, d.height));
			p.setMaximumSize (new Dimension (nWidth, d.height));
			p.setPreferredSize (new Dimension (nWidth, d.height));
			p.setSize (new Dimension (nWidth, d.height));
			setResizable (false);
		}
		pack ();
	}
}
