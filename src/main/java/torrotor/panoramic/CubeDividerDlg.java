/*
 * Lets the user pick a vertical row range on one or two preview images and hands that range to the
 * controller. setImage scales the previews to fit 450x300, stores the row count and start and end
 * rows, and sets both vertical sliders without firing their listeners; it is expected to run
 * before the dialog is painted, since paint scales rows by m_CubeMax. The upper slider sets m_MinY
 * and the lower one sets m_MaxY. When the bounds cross, each listener moves the other slider; the
 * listeners also enable OK only for a gap above 3 and repaint, and the image panel grays the rows
 * outside the range. onOK passes the range to setDataRange with m_UIKey, and both OK and cancel
 * reset the sliders and dispose the dialog.
 */
package torrotor.panoramic;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belsatec.res.ResBase;
import belsatec.res.img.ResImg;
import belsatec.uikit.LayoutTools;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.RxDialog;

import torrotor.res.ResImg3D;

public class CubeDividerDlg extends RxDialog
{

	JPanel m_ImagePanel = new JPanel();
	JSlider m_UpperSlider = new JSlider();
	JSlider m_LowerSlider = new JSlider();

	private JLabel m_UpperValueLb;
	private JLabel m_LowerValueLb;
	private JPanel m_LowerSliderPanel;
	private JPanel m_UpperSliderPanel;

	private BufferedImage m_Image1;
	private BufferedImage m_Image2;

	protected ActionController m_Controller;

	
	/**
	 * Top bound of the selection as a row index in 0..m_CubeMax, driven by the upper slider;
	 * m_MaxY is the bottom bound, driven by the lower slider as m_CubeMax minus its value.
	 */
	private int m_MinY;
	private int m_MaxY;
	/**
	 * Height in pixels of the scaled preview, paired with the largest row index (maxY - 1); paint
	 * maps a row r to pixel r * m_RelativeCubeMax / m_CubeMax.
	 */
	private int m_RelativeCubeMax;
	private int m_CubeMax;


	String m_UIKey;


	/**
	 * Kept in fields so setImage can detach and reattach them while it reprograms the sliders.
	 */
	private ChangeListener m_UpperSliderListener;
	private ChangeListener m_LowerSliderListener;
	private JButton m_ButtonOK;


	public CubeDividerDlg(Frame parent, ActionController controller, String uiKey)
	{
		super(parent, ResImg3D.L_DATA_RANGE, true, true, true);
		
		m_Controller = controller;
		m_UIKey = uiKey;
		 
		createGUI();
		
		m_Transparency = 1.0f;
	}
	
	private void createGUI()
	{
		JPanel lbxPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		
		lbxPanel.setOpaque(false);
		
		
		JPanel sliderRow = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		sliderRow.setOpaque(false);

		JPanel row1 = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		row1.setOpaque(false);
		
		m_UpperSliderPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_UpperSliderPanel.setOpaque(false);
		
		m_LowerSliderPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_LowerSliderPanel.setOpaque(false);
		
		JPanel buttonRow = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		buttonRow.setOpaque(false);
		
		// Draws the scaled previews side by side with a 10-pixel gap and lays a half-transparent
		// gray band over the rows above m_MinY and below m_MaxY.
		m_ImagePanel = new JPanel() {
			
			@Override
			public void paint(Graphics g)
			{
				super.paint(g);
				int width1 = 0; 
				int width2 = 0; 
				
				// Multiplying before dividing keeps precision in integer math; with m_CubeMax 511,
				// a 300-pixel image and m_MinY 100, dataHigh is 30000 / 511 = 58.
				int dataHigh = m_MinY * m_RelativeCubeMax / m_CubeMax;
				int dataLow = m_MaxY * m_RelativeCubeMax / m_CubeMax;
				
				Graphics2D g2 = (Graphics2D)g;
				
				if(m_Image1 != null)
				{
					width1 = m_Image1.getWidth();
					
					g.drawImage(m_Image1, 0,0,null);
					
					if(m_Image2 != null)
					{
						width2 = m_Image2.getWidth();
						g.drawImage(m_Image2, width1 + 10,0,null);
					}
				
					
					
					// The composite is set only after the images are drawn, so only the gray bands
					// are blended at 50%.
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
					g2.setColor(Color.GRAY);
					
					g2.fillRect(0, 0, width1, dataHigh);
					g2.fillRect(0, dataLow, width1, m_Image1.getHeight());
					
					if(m_Image2 != null)
					{
						g2.fillRect(width1 + 10, 0, width2, dataHigh);
						g2.fillRect(width1 + 10, dataLow, width2, m_Image2.getHeight());
					}
				}

			}
		};
		
		LayoutTools.setComponentSize(m_ImagePanel, 450, 300);

		m_ImagePanel.setBackground(Color.BLACK);
		m_ImagePanel.setBorder(BorderFactory.createEtchedBorder());
		
		// These 20-pixel struts above and below the image are why setImage makes the slider panels
		// 40 pixels taller than the image.
		row1.add(Box.createVerticalStrut(20));
		row1.add(m_ImagePanel);
		row1.add(Box.createVerticalStrut(20));

		lbxPanel.add(Box.createGlue());
		
		lbxPanel.add(row1);
		
		// Upper slider components.
		m_UpperValueLb = new JLabel("2000");
		m_UpperValueLb.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_UpperValueLb.setOpaque(false);
		m_UpperValueLb.setForeground(Color.WHITE);
		
		ImageIcon icon = ResImg.loadIcon("d_threshold_down.png");
		
		JLabel windowLabel = new JLabel(icon);
		windowLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// Inverted so value 0 sits at the top, matching row 0 of the image; setImage replaces the
		// 0..500 range.
		m_UpperSlider = new JSlider(SwingConstants.VERTICAL, 0,500,0);
		m_UpperSlider.setOpaque(false);
		m_UpperSlider.setInverted(true);
		m_UpperSlider.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_UpperSlider.setAlignmentY(Component.TOP_ALIGNMENT);
		
		m_UpperSliderListener = new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent event)
			{
				int val = m_UpperSlider.getValue();

				m_MinY = val;

				m_UpperValueLb.setText("" +  m_MinY + "");
				
				// If the new top passes the bottom, the lower slider moves to the matching
				// position, and its listener sets m_MaxY equal to m_MinY; with m_CubeMax 499,
				// m_MaxY 300 and val 350, the lower slider goes to 149 and m_MaxY becomes 350.
				if(m_MaxY < m_MinY)
				{
					m_LowerSlider.setValue(m_CubeMax - val);
				}
				
				// OK needs more than three rows between the bounds: 200 and 203 disable it, 200
				// and 204 enable it.
				if(m_MaxY - m_MinY > 3)
				{
					m_ButtonOK.setEnabled(true);
				}
				else
				{
					m_ButtonOK.setEnabled(false);
				}
								
				
				repaint();
			}
		};
		
		m_UpperSlider.addChangeListener(m_UpperSliderListener);
		
		m_UpperSliderPanel.add(m_UpperValueLb);
		m_UpperSliderPanel.add(m_UpperSlider);
		m_UpperSliderPanel.add(windowLabel);
		
		// Lower slider components.
		m_LowerValueLb = new JLabel("2000");
		m_LowerValueLb.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_LowerValueLb.setOpaque(false);
		m_LowerValueLb.setForeground(Color.WHITE);

		icon = ResImg.loadIcon("d_threshold_up.png");
		
		windowLabel = new JLabel(icon);
		windowLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// Not inverted, so value 0 sits at the bottom and maps to m_MaxY = m_CubeMax; with both
		// sliders at 0 the whole range is selected.
		m_LowerSlider = new JSlider(SwingConstants.VERTICAL, 0,500,0);
		m_LowerSlider.setOpaque(false);
		m_LowerSlider.setAlignmentX(Component.CENTER_ALIGNMENT);
		m_LowerSlider.setAlignmentY(Component.TOP_ALIGNMENT);

		
		m_LowerSliderListener = new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent event)
			{
				int val = m_LowerSlider.getValue();

				m_MaxY = m_CubeMax - val;
				
				m_LowerValueLb.setText("" +  m_MaxY + "");
				
				// Crossing the top bound drags the upper slider to m_MaxY, and its listener then
				// sets m_MinY to the same value.
				if(m_MaxY < m_MinY)
				{
					m_UpperSlider.setValue(m_MaxY);
				}
				
				if(m_MaxY - m_MinY > 3)
				{
					m_ButtonOK.setEnabled(true);
				}
				else
				{
					m_ButtonOK.setEnabled(false);
				}
				
				repaint();
			}
		};
		
		m_LowerSlider.addChangeListener(m_LowerSliderListener);
		
		m_LowerSliderPanel.add(m_LowerValueLb);
		m_LowerSliderPanel.add(m_LowerSlider);
		m_LowerSliderPanel.add(windowLabel);
		

		// Buttons
		JButton okBtn = new JButton(ResBase.L_OK);
		m_ButtonOK = okBtn;
		okBtn.setOpaque(false);
		
		PanelFactory.createRoundShadedBorder(okBtn);
		
		okBtn.putClientProperty("ROMEXIS_LAF_PLAIN_BUTTON", true);
		
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(okBtn);
		buttonRow.add(Box.createHorizontalStrut(8));
		
		okBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				onOK();
			}
		});
		
		
		// Both slider columns take the lower panel's preferred size so they line up at equal
		// width.
		Dimension sliderPanelDim = m_LowerSliderPanel.getPreferredSize();
				
		LayoutTools.setComponentSize(m_LowerSliderPanel, sliderPanelDim.width, sliderPanelDim.height);
		LayoutTools.setComponentSize(m_UpperSliderPanel, sliderPanelDim.width, sliderPanelDim.height);
		
		sliderRow.add(Box.createHorizontalGlue());
		// row1 was already added to lbxPanel, but a Swing component has one parent, so adding it
		// here moves it into sliderRow, left of the sliders.
		sliderRow.add(row1);
		sliderRow.add(m_UpperSliderPanel);		
		sliderRow.add(Box.createHorizontalStrut(2));
		sliderRow.add(m_LowerSliderPanel);
		sliderRow.add(Box.createHorizontalGlue());
		
		lbxPanel.add(Box.createVerticalStrut(8));
		lbxPanel.add(sliderRow);
		lbxPanel.add(Box.createVerticalStrut(8));
		lbxPanel.add(buttonRow);
		lbxPanel.add(Box.createVerticalStrut(8));
		
		m_OutermostPanel.add(lbxPanel);
		
		pack();
	}
	
	/**
	 * maxY is the number of source rows, and startY and endY are the initial bounds as row indices
	 * from 0 to maxY - 1.
	 */
	public void setImage(BufferedImage preview1, BufferedImage preview2, int maxY, int startY, int endY)
	{
		Dimension dim = null;
		int height = 0;
		int width = 0;
		if(preview1 != null)
		{
			width = preview1.getWidth();
			if(preview2 != null)
			{
				width += preview2.getWidth();
			}

			// Scale the images to fit into a 450x300 area
			double scaleFactor = Math.min(450.0/(width + 10), 300.0/preview1.getHeight());
			
			// The +10 in the factor above reserves the gap paint leaves between the images; for
			// two 400x400 previews the factor is min(450/810, 300/400), about 0.556, giving images
			// about 222 pixels wide.
			AffineTransform at = new AffineTransform();		
			at.scale(scaleFactor, scaleFactor);
			AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
			
			m_Image1 = op.filter(preview1, null);

			if(preview2 != null)
			{
				m_Image2 = op.filter(preview2, null);
				// The width is recomputed from the scaled images so the image panel matches what
				// paint draws, gap included.
				width = m_Image1.getWidth() + m_Image2.getWidth() + 10;
			}
			else
			{
				width = m_Image1.getWidth();
			}
			
			height = m_Image1.getHeight();
			
			dim = new Dimension(width, height);
			
			Dimension spDim = m_LowerSliderPanel.getPreferredSize();
			
			// 40 matches the two 20-pixel struts around the image panel, so the sliders span the
			// same height as the image column.
			spDim.height = height + 40;
			
			LayoutTools.setComponentSize(m_ImagePanel, dim.width, dim.height);
			LayoutTools.setComponentSize(m_LowerSliderPanel, spDim.width, spDim.height);
			LayoutTools.setComponentSize(m_UpperSliderPanel, spDim.width, spDim.height);
		}
		else if(preview2 != null)
		{
			double scaleFactor = Math.min(450.0/(preview2.getWidth() + 10), 300.0/preview2.getHeight());
			AffineTransform at = new AffineTransform();		
			at.scale(scaleFactor, scaleFactor);
			AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
			
			// When only preview2 is given it is shown in the first image slot, so paint treats it
			// as m_Image1.
			m_Image1 = op.filter(preview2, null);
			
			width = m_Image1.getWidth();
			height = m_Image1.getHeight();
			
			dim = new Dimension(width, height);
			
			Dimension spDim = m_LowerSliderPanel.getPreferredSize();
			
			spDim.height = height + 40;
			
			LayoutTools.setComponentSize(m_ImagePanel, dim.width, dim.height);
			LayoutTools.setComponentSize(m_LowerSliderPanel, spDim.width, spDim.height);
			LayoutTools.setComponentSize(m_UpperSliderPanel, spDim.width, spDim.height);
		}
		
		// If both previews are null, height stays 0 and the gray overlay has no height.
		m_RelativeCubeMax = height;
		
		// Row indices run from 0 to maxY - 1, so m_CubeMax is the last one and both sliders take
		// it as their maximum.
		m_CubeMax = maxY - 1;
		
		m_MinY = startY;
		m_MaxY = endY;
		
		// Detaching the listeners keeps the crossing logic and the OK check from running on
		// half-updated bounds while maxima and values change; the labels are therefore set by hand
		// below.
		m_UpperSlider.removeChangeListener(m_UpperSliderListener);
		m_LowerSlider.removeChangeListener(m_LowerSliderListener);
		
		m_UpperSlider.setMaximum(maxY - 1);
		m_LowerSlider.setMaximum(maxY - 1);
		
		m_UpperSlider.setValue(m_MinY);
		// The lower slider counts from the bottom: with maxY 512 and endY 511 its value is 511 -
		// 511 = 0.
		m_LowerSlider.setValue(m_CubeMax - m_MaxY);
		
		m_UpperSlider.addChangeListener(m_UpperSliderListener);
		m_LowerSlider.addChangeListener(m_LowerSliderListener);
		
		m_UpperValueLb.setText("" +  m_MinY + "");
		m_LowerValueLb.setText("" +  m_MaxY + "");
		
		// OK is enabled here whatever the gap between startY and endY.
		m_ButtonOK.setEnabled(true);
	}
	
	@Override
	protected void onOK()
	{
		// The controller gets the range before the reset below overwrites it.
		m_Controller.setDataRange(m_UIKey, m_MinY, m_MaxY);
		
		// With the listeners attached, these calls move the bounds back to 0 and m_CubeMax;
		// setValue fires only on a change, so the bounds are also assigned directly.
		m_UpperSlider.setValue(0);
		m_LowerSlider.setValue(0);
		
		m_MinY = 0;
		m_MaxY = m_CubeMax;
		
		// Re-enabled after the reset, whatever state the listeners left it in.
		m_ButtonOK.setEnabled(true);
		
		dispose();
	}

	@Override
	protected int getHelpCode()
	{
		return 0;
	}

	@Override
	protected void onCancel()
	{
		// Same reset as onOK, but without reporting the range, so the chosen selection is dropped.
		m_UpperSlider.setValue(0);
		m_LowerSlider.setValue(0);
		
		m_MinY = 0;
		m_MaxY = m_CubeMax;
		
		m_ButtonOK.setEnabled(true);
		
		dispose();
	}

	
}
