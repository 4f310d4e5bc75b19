package belsatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import belsatec.uikit.LayoutTools;
import belsatec.uikit.UITools;

import romexis_lib_base.res.RxText;

public class GridSelectionDlg extends JDialog
{
    JPanel m_SelectionPanel = new JPanel();
    JPanel m_GridPanel = new JPanel();
    JButton m_DoneButton = new JButton(RxText.L_DONE);
    Border m_EtchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));
    Border m_EtchedBorder2 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, UITools.DEFAULT_BACKGROUND_COLOR,
                    new Color(178, 178, 178));
    LinkedList<GridPart> m_Grid = new LinkedList<GridPart>();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    private int m_XDim = 1;
    private int m_YDim = 1;
    private int m_SqrSize;
    private int m_CurrentX = -1;
    private int m_CurrentY = -1;
    private IGridSizeReceiver m_Receiver;
    private JPanel m_SliderPanel;
    private Dimension m_DialogDimensions;
	private int m_SelectionPanelFill = GridBagConstraints.NONE;
    
    
    /**
     * Creates a selection grid for r*c settings. 
     * 
     * @param owner
     * @param receiver
     * @param slider
     * @param xp
     * @param yp
     * @param size
     */
    public GridSelectionDlg(Frame owner, IGridSizeReceiver receiver, JPanel slider, int xp, int yp, int size)
    {
        super(owner, null, false);
        if (m_XDim<xp)
        	m_XDim = xp;
        if (m_YDim<yp)
        	m_YDim = yp;
        m_Receiver = receiver;
        m_SliderPanel = slider;
        m_SqrSize = size;
        if (m_SliderPanel != null)
        {
        	int width = slider.getWidth();
        	int height = slider.getHeight();
        	
        	if (m_XDim*m_SqrSize>width)
        		m_SqrSize = width/m_XDim;
        	else
        	{
	        	m_SqrSize = size;
	        	m_SelectionPanelFill = GridBagConstraints.VERTICAL;
        	}
        	m_DialogDimensions = new Dimension(width+20, height+70+m_YDim*m_SqrSize);
        }
        else
        	m_DialogDimensions = new Dimension(m_XDim*m_SqrSize + 20, m_YDim*m_SqrSize + 70);
        createPanel();
        m_SelectionPanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
				handleMousePress(event);
            }
            
            public void mouseExited(MouseEvent event)
            {
                handleMouseExit(event);
            }            
        });
        m_DoneButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				m_Receiver.setGlassPanelVisible(false);
				dispose();
			}	
		});
        this.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
				handleMousePress(event);
            }
            
            public void mouseExited(MouseEvent event)
            {
                handleMouseExit(event);
            }            
        });
        setUndecorated(true);
        Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
        Border border2 = BorderFactory.createLineBorder(UITools.DEFAULT_BACKGROUND_COLOR, 1);
        getRootPane().setBorder(BorderFactory.createCompoundBorder(border2, border));
        getRootPane().setDefaultButton(m_DoneButton);
        
    }
    
	/**
	 * Needs to be overridden so that dialog won't be shown off-screen.
	 */
	 public void setVisible(boolean b) 
	 {
        if (b)
        {
       		int xOff = 0;
       		int yOff = 0;
       		Point loc = getLocation();
       		Dimension ss = UITools.getScreenSize(this);
       		if ((loc.x+getWidth())>ss.width)
       			xOff = ss.width - (loc.x+getWidth());
       		if ((loc.y+getHeight())>ss.height)
       			yOff = ss.height - (loc.y+getHeight());
       		if ((yOff !=0) || (xOff !=0))
       			this.setLocation(loc.x+xOff, loc.y+yOff);
	    }
	    super.setVisible(b);
	}
    
    public void handleMousePress(MouseEvent event)
    {
		m_Receiver.setGridSize(m_CurrentX, m_CurrentY, false);
    }
    
    public int getCurrentX()
    {
    	return m_CurrentX;
    }
    
    public int getCurrentY()
    {
    	return m_CurrentY;
    }
    
    public void setCurrentValues(int x, int y)
    {
        m_CurrentX = x;
        m_CurrentY = y;
        paintSelection(x,y,false);
    }    
    
    /**
	 * Restores the selection
     * @param event
	 */
	public void handleMouseExit(MouseEvent event)
	{
		paintSelection(-1, -1, true);
		m_DoneButton.setText(RxText.L_DONE);
	}	
    
	private void undoSelection()
	{
        for (int i=0; i< m_Grid.size(); i++) {
            GridPart gp = m_Grid.get(i);
            gp.setBackground(Color.WHITE);
        } 
        m_CurrentX = -1;
        m_CurrentY = -1;
	}

    private void paintSelection(int x,int y, boolean set)
    {
        for (int i=0; i< m_Grid.size(); i++) {
            GridPart gp = m_Grid.get(i);        
            if ((gp.m_x <= x) && (gp.m_y <= y) && !set)
                gp.setBackground(Color.ORANGE);
            else  if ((gp.m_x <= m_CurrentX) && (gp.m_y <= m_CurrentY))
                gp.setBackground(Color.LIGHT_GRAY);
            else
                gp.setBackground(Color.WHITE);
        }
    }
    
    private void createPanel()
    {
        m_GridPanel.setLayout(gridBagLayout1);
        GridBagConstraints gbc;
        m_GridPanel.setBackground(UITools.DEFAULT_BACKGROUND_COLOR);
        m_DoneButton.setBackground(UITools.DEFAULT_BACKGROUND_COLOR);
        m_SelectionPanel.setLayout(gridBagLayout2);
        m_SelectionPanel.setBackground(UITools.DEFAULT_BACKGROUND_COLOR);
        m_DoneButton.setHorizontalAlignment(SwingConstants.CENTER);
		gbc = new GridBagConstraints();
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipadx = m_SqrSize;
		gbc.ipady = m_SqrSize;
        for (int i = 0; i < m_YDim; i++)
        {
            for (int j = 0; j < m_XDim; j++) 
            {
                GridPart gridPart = new GridPart(j+1, i+1);
                gridPart.setBorder(m_EtchedBorder);
        		gbc.gridx = j;
        		gbc.gridy = i;
        		gbc.insets = new Insets((i == 0) ? 5 : 0, (j == 0) ? 5 : 0, (i == m_YDim-1) ? 5 : 0,
        				(j == m_XDim-1) ? 5 : 0);
                m_SelectionPanel.add(gridPart, gbc);
                m_Grid.add(gridPart);
            }
        }

		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.ipadx = m_XDim*m_SqrSize;
		gbc.ipady = 5;
		gbc.gridx = 0;
		gbc.gridy = 1;
        m_GridPanel.add(m_DoneButton, gbc);

        
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = m_XDim*m_SqrSize;
		gbc.ipady = m_YDim*m_SqrSize;
		gbc.gridx = 0;
		gbc.gridy = 0;
        m_GridPanel.add(m_SelectionPanel, gbc);
        if (m_SliderPanel != null)
        {
        	JPanel mPanel = new JPanel(new BorderLayout());
        	mPanel.add(m_SliderPanel, BorderLayout.NORTH);
        	mPanel.add(m_GridPanel, BorderLayout.CENTER);
        	mPanel.setBorder(m_EtchedBorder2);
        	getContentPane().add(mPanel);
        }
        else
        	getContentPane().add(m_GridPanel);
        LayoutTools.setComponentSize(this, m_DialogDimensions.width, m_DialogDimensions.height);
    }    
    
    private class GridPart extends JPanel {
        
        private int m_x;
        private int m_y;
        
        GridPart(int x, int y) {
            this.m_x = x;
            this.m_y = y;
            this.setBackground(Color.WHITE);
            addMouseListener(new MouseAdapter()
            {
                public void mouseEntered(MouseEvent event)
                {
                    paintSelection(m_x, m_y, false);
                    m_DoneButton.setText(m_y + " x " + m_x);
                }
            	
            	public void mousePressed(MouseEvent event){
                	m_CurrentX = m_x;
                	m_CurrentY = m_y;
					m_Receiver.setGridSize(m_CurrentX, m_CurrentY, false);
		            paintSelection(m_x, m_y, true);
                    m_DoneButton.setText("Done");
            	}
            });
        }
    }
}
