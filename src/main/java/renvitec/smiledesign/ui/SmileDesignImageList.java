/*
 * Builds a Swing side panel that shows each image of a project's shells as a thumbnail tile,
 * stacked vertically in a scroll pane below an import-button panel. createTaskGroup walks the
 * shells and wraps each image in an ImageItem with a rounded 56x56 thumbnail, a click action and a
 * popup menu, then copies them into the parallel arrays of a TaskPanelGroup. createTaskPanel turns
 * those arrays into PseudoButtonPanel tiles with a date label, an angle icon for non-zero image
 * types and an inline comment editor. The constructor builds the GUI before a project can be set,
 * so the list stays empty until setProject is followed by updateUI. m_SelectedPanelIndex is shared
 * by the click actions, the rebuild and updateSelectedPanel to keep the highlighted tile in step
 * with the project.
 */
package renvitec.smiledesign.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import belsatec.imodule.IRxApplication;
import belsatec.res.img.ResImg;
import belsatec.ui.PseudoButtonPanel;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.TagLabel;
import belsatec.uikit.UITools;

import romexis_client_dr.res.ResDR;

import renvitec.smiledesign.Project;
import renvitec.smiledesign.interfaces.IShell;

import romexis_laf.RomexisLookAndFeel;

import romexis_lib_base.res.RxText;

import sellemex.tools.ImageTools;
import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.typesg.ImageAttrib;

public class SmileDesignImageList {

	/**
	 * Outer panel returned by getPanel; holds the import buttons above the scroll pane.
	 */
	JPanel m_Panel;
	JPanel m_ImportButtonPanel;
	/**
	 * Receives the tiles; emptied and refilled on every rebuild.
	 */
	JPanel m_ImageTreePanel;
	/**
	 * Null until setProject; every build step checks it or runs only after such a check.
	 */
	private Project m_Project;

	/**
	 * Thumbnail size passed to getRoundedScaledImage; IMAGE_WIDTH is also subtracted in the
	 * comment-editor hit test.
	 */
	final int IMAGE_HEIGHT = 56;
	final int IMAGE_WIDTH = 56;

	/**
	 * Position i here is tile i in the panel and in every TaskPanelGroup array.
	 */
	ArrayList<ImageItem> m_ImageList = new ArrayList<ImageItem>();
	final JList presetList = new JList();
	JScrollPane sp;
	DefaultListModel listModel = new DefaultListModel();
	ListCellRenderer lcr;
	ListSelectionListener selectionListener;
	Font m_Font = RomexisLookAndFeel.getFont();
	
	protected IRxApplication m_App;
	 private TaskPanelGroup m_taskGroup;

	 
	/**
	 * Tile index to highlight, -1 for none; set when a rebuilt image is the project's selected
	 * image and when a tile is left-clicked.
	 */
	private int m_SelectedPanelIndex = -1;
	/**
	 * Gates part of the console output; some prints below run regardless.
	 */
	private boolean DEBUG = false;
	
	/* List element holder */
	final class ImageItem {
		/**
		 * title is the image date and time. hint is taken from the comment
		 * attribute.
		 */
		public ImageItem(BufferedImage img, String title, String hint) {
			bi = img;
			this.title = title;
			this.hint = hint;
		}

		BufferedImage bi;
		String title;
		String hint;
		/**
		 * shellid is the shell's position in project order and imageid the image's position within
		 * that shell; the click and menu actions pass both to the project.
		 */
		public IShell shell;
		public int imageid;
		public int imagecount;
		public int shellid;
		/**
		 * 0 when the layer image type is 0, otherwise 1; a value above 0 adds the angle icon and
		 * narrows the comment hit area.
		 */
		public int type;
		public boolean selected=false;
		public AbstractAction action;
		public JPopupMenu popupmenu;
	}
	

	/**
	 * createGUI runs while m_Project is still null, so the first tree panel is empty and a message
	 * is printed.
	 */
	public SmileDesignImageList(IRxApplication app, JPanel buttonPanel) {
		m_App=app;
		m_ImportButtonPanel = buttonPanel;
		
		createGUI();
		presetList.setModel(listModel);
	}

	/**
	 * Create the image catalog gui
	 */
	public void createGUI() {
		// the panel holds the import buttons and the scrollable image panel

		m_Panel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_Panel.setOpaque(false);
		m_Panel.add(m_ImportButtonPanel);
		
		m_ImageTreePanel = new JPanel();
		m_ImageTreePanel.setLayout(new BoxLayout(m_ImageTreePanel, BoxLayout.Y_AXIS));
		
		m_ImageTreePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_ImageTreePanel.setAlignmentY(Component.TOP_ALIGNMENT);
		m_ImageTreePanel.setOpaque(false);
		m_ImageTreePanel.setBorder(BorderFactory.createEmptyBorder());
		
		// Without a project no tiles are built here; updateUI fills the panel later.
		if (m_Project != null) {
			
			createImportTasksPanel(m_ImageTreePanel);
	
			
		}
		else
			System.out.println("SmileDesignImageList::createGUI() project is null");
			
		// The scroll pane wraps the tree panel; tiles built by later rebuilds receive it through
		// sp.
		sp = createScrollPanel(m_ImageTreePanel);

		m_Panel.add(sp);
	}


	/**
	 * Create the image tasks panel, one pseudo button panel per project image
	 * 
	 * @param root The parent root
	 */
	public void createImportTasksPanel(JPanel root) {

		// The group arrays are filled first, then createTaskPanel creates the tiles and stores
		// them in the group's input_pbps.
		TaskPanelGroup taskgroup = createTaskGroup(root);
		
		createTaskPanel(taskgroup);
		
		// Stored last so clearSelectedPanel and updateSelectedPanel reach the tiles just created.
		m_taskGroup=taskgroup;
		
	}

	
	public TaskPanelGroup createTaskGroup(JPanel root) {

		// Cleared so tile indices restart at 0 on every rebuild.
		m_ImageList.clear();

		ArrayList<CDecodedImage> images= new ArrayList<CDecodedImage>();
		
		ArrayList<IShell> shells = m_Project.getItems();
	
		// Iterate shells and add the images to browser
		int shellIndex=0;
		// Shells are visited in project order. For example, with two shells of 3 and 2 images,
		// shell 1 image 0 becomes entry 3.
		for (IShell shell : shells) {
			if (DEBUG)
				System.out.println("ProjectImageBrower adding shell :" + shellIndex);
			for (int imgId = 0; imgId < shell.getImageCount(); imgId++) {

				// Expects every shell image to be a LayerImage; any other type throws
				// ClassCastException here.
				LayerImage limage = (LayerImage)shell.getImage(imgId);
				BufferedImage thumb = shell.getImageThumb(imgId);

				CImage cimage = limage.getDecodedImage().getCImage();

				String text = cimage.getImageDateTime();
				// Attribute type 2 is the comment, the same attribute the inline editor reads and
				// writes.
				String comment = cimage.getStringAttrib(2);


				BufferedImage roundedScaledImage = ImageTools.getRoundedScaledImage(thumb, IMAGE_WIDTH, IMAGE_HEIGHT);
				/* Create an ImageItem and add to the list */

				final ImageItem ii = new ImageItem(roundedScaledImage, text, comment);
				ii.shell = shell;
				ii.imageid = imgId;
				ii.shellid = shellIndex;
				// Taken from the size of the shell's thumbnail list rather than from
				// getImageCount.
				ii.imagecount = shell.getImageThumbs().size();
				ii.type = limage.getType() == 0 ? 0 : 1;
				// Captured final so the click action knows its own tile index after the loop has
				// moved on.
				final int idx=m_ImageList.size();				
				// Reference comparison with the project's selected image restores the highlight
				// after a rebuild.
				if (limage == m_Project.getSelectedImage())
					m_SelectedPanelIndex = idx;
				ii.action = new AbstractAction() {
					public void actionPerformed(ActionEvent e) {

						if (DEBUG)
							System.out.println("createImportTasksPanel click (): shell: " + ii.shellid + " imageId :" + ii.imageid);

						// Only clicks reported by a PseudoButtonPanel are handled.
						if (e.getSource() instanceof PseudoButtonPanel) {
							int modifiers = e.getModifiers();
							// Right clicks carry BUTTON3_MASK and change nothing here; the tile's
							// popup set in createTaskPanel serves them.
							if ((modifiers & KeyEvent.BUTTON3_MASK) == KeyEvent.BUTTON3_MASK)
								if (DEBUG)
									System.out.println("Right button pressed: modifiersEx");
							if ((modifiers & KeyEvent.BUTTON3_MASK) == KeyEvent.BUTTON3_MASK) {
								if (DEBUG)
									System.out.println("Right button pressed.");
							} else {
								System.out.println("Left button pressed.");
								// The project is told first, then every item's selected flag is
								// cleared so only this item keeps it.
								m_Project.onSelectImage(ii.shellid, ii.imageid);

								for (ImageItem item : m_ImageList) {
									if (item!=null && item.selected )
										item.selected=false;
								}
								ii.selected=true;
								
								// remember the selected panel
								m_SelectedPanelIndex =idx;
								// Unhighlights every tile and highlights the one at idx.
								updateSelectedPanel();
								

							}
						}				
					}
				};
				ii.popupmenu = createPopupMenu(ii);

				System.out.println("\tImageBrowser AddItem: shellIndex: " + ii.shellid + ", imageIndex " + ii.imageid + " datetime: " + text);
				m_ImageList.add(ii);

				// Appended once per image, like m_ImageList, so index i in both lists refers to
				// the same image.
				images.add(limage.getDecodedImage());
			}
			shellIndex++;
		}

		/* Arrange array items */
		String taskTitles[] = new String[m_ImageList.size()];
		// All arrays have one slot per item, and slot i describes tile i.
		String taskHints[] = new String[m_ImageList.size()];
		Icon taskIcons[] = new Icon[m_ImageList.size()];
		Integer taskTypes[] = new Integer[m_ImageList.size()];
		AbstractAction taskActions[]= new AbstractAction[m_ImageList.size()];
		JPopupMenu taskPopupmenus[]=new JPopupMenu[m_ImageList.size()];
		CDecodedImage taskimages[]=new CDecodedImage[m_ImageList.size()];
		
		/* Put data into arrays */
		for (int cnti = 0; cnti < m_ImageList.size(); cnti++) {
			ImageItem item = m_ImageList.get(cnti);
			taskTitles[cnti] = item.title;
			taskHints[cnti] = item.hint; // UI Text
			taskIcons[cnti] = new ImageIcon(item.bi);
			taskTypes[cnti] = item.type;
			taskActions[cnti]=item.action;
			taskPopupmenus[cnti]= item.popupmenu;
			// Relies on images and m_ImageList having been filled in step.
			taskimages[cnti]=images.get(cnti);
		}

		TaskPanelGroup taskgroup = new TaskPanelGroup();
		// The panel that createTaskPanel adds the tiles to.
		taskgroup.panel=root;
		taskgroup.task_titles=taskTitles;
		taskgroup.task_hints=taskHints;
		taskgroup.task_icons=taskIcons;
		taskgroup.task_types=taskTypes;
		taskgroup.actions=taskActions;
		taskgroup.task_popupmenus=taskPopupmenus;
		taskgroup.images=taskimages;
		return taskgroup;
		
		
	}
	
	/**
	 * Builds a tile's right-click menu with an assign-photo entry and a delete entry that call the
	 * project with the tile's shell and image indices.
	 */
	protected JPopupMenu createPopupMenu(ImageItem ii) {
		JPopupMenu popupmenu = new JPopupMenu("PopupMenu");

		JMenuItem item = new JMenuItem(RxText.L_INACTIVATE);

		AbstractAction aa = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Uses the indices captured at build time, so the menu targets the image at that
				// position when the list was last rebuilt.
				m_Project.onAssignPhoto(ii.shellid, ii.imageid);
			}
		};

		item = new JMenuItem(ResImg.L_ASSIGN_PHOTO);
		item.addActionListener(aa);
		
		popupmenu.addSeparator();
		popupmenu.add(item);
		popupmenu.addSeparator();

		/**
		 *  Add delete action to menu
		 */
		ImageIcon icon = ResImg.loadIcon("icon_delete.png");
		// Delete deactivates the image in the project; the list only changes once it is rebuilt.
		aa = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Delete image");
				m_Project.onDeactivateImage(ii.shellid, ii.imageid);
			}
		};


		JMenuItem menuitem = new JMenuItem(RxText.L_DELETE, icon);
		menuitem.addActionListener(aa);

		popupmenu.add(menuitem);
		
		return popupmenu;
	}

	
	 /**
	  * Parallel arrays indexed by tile position; input_pbps stays null until createTaskPanel fills
	  * it.
	  */
	 private class TaskPanelGroup {
	        JPanel panel;
	        String[] task_titles;
	        String[] task_hints;
	        Icon[] task_icons;
	        Integer[] task_types;
	        AbstractAction[] actions;
	        public JPopupMenu[] task_popupmenus;
	        CDecodedImage[] images;
	        public PseudoButtonPanel[] input_pbps;
	        
	    }
	 
	/**
	 * Builds one PseudoButtonPanel per title, wires its label, popup, angle icon and comment
	 * editor, then adds all tiles to the group's panel.
	 */
	public void createTaskPanel(TaskPanelGroup taskgroup) {

		                JPanel root = taskgroup.panel;
		                String[] taskTitles = taskgroup.task_titles;
		                String[] taskHints = taskgroup.task_hints;
		                Icon[] taskIcons = taskgroup.task_icons;
		                AbstractAction[] taskActions = taskgroup.actions;
		                Integer[] taskTypes = taskgroup.task_types;
		                JPopupMenu[] taskPopups = taskgroup.task_popupmenus;
		             
		                
		
		// one entry per task; only used to drive the loop below
		JPanel[] mContentPanel = new JPanel[taskTitles.length];
		PseudoButtonPanel[] input_pbps = new PseudoButtonPanel[taskTitles.length];

		 // Stored at once so the group owns the tile array as it is filled.
		 taskgroup.input_pbps=input_pbps;
		int idx = 0;
		// The scroll pane handed to every tile.
		JScrollPane scrollPane = sp;

		JPanel panel = root;

		for (JPanel pcp : mContentPanel) {

			String desc = "";

			if (UITools.isInSmallYMode())
				desc = null;

			// The tooltip always starts with a space; a null hint leaves just " ".
			String toolTip = " ";
			if (taskHints[idx] != null )
				toolTip += taskHints[idx];
			
			input_pbps[idx] = new PseudoButtonPanel(scrollPane, idx, taskActions[idx], taskIcons[idx], toolTip, desc);
			
			// After a rebuild, the tile of the project's selected image is highlighted again.
			if (idx==this.m_SelectedPanelIndex)
				input_pbps[idx].setSelected(true);
			
			final JLabel org_label = new TagLabel(taskTitles[idx]);
			org_label.setHorizontalTextPosition(SwingConstants.CENTER);
			org_label.setHorizontalAlignment(SwingConstants.CENTER);

			// Preferred, minimum and maximum sizes are all fixed at the minimum width plus 20, so
			// BoxLayout cannot stretch the label; a label 80 pixels wide at minimum becomes 100.
			int labelMinimumWidth = org_label.getMinimumSize().width;
			org_label.setPreferredSize(new Dimension(labelMinimumWidth + 20, org_label.getMinimumSize().height));
			org_label.setMinimumSize(new Dimension(labelMinimumWidth + 20, org_label.getMinimumSize().height));
			org_label.setMaximumSize(new Dimension(labelMinimumWidth + 20, org_label.getMinimumSize().height));
			input_pbps[idx].m_DateLabel = org_label;

			/** add title **/
			// in small y mode add some space between text and image
			if (UITools.isInSmallYMode()) {
				((JPanel) input_pbps[idx].getContents().getComponent(1)).add(Box.createVerticalStrut(6));
			}
			((JPanel) input_pbps[idx].getContents().getComponent(1)).add(org_label);
			// Gives the tile the menu from createPopupMenu.
			input_pbps[idx].setPopup(taskPopups[idx]);
			
			
			
			// Only type 1 images, type 0 being the other value, get the angle icon.
			if (taskTypes[idx] > 0) // add the angle icon next to the image
			{
				final JPanel anglePanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

				anglePanel.setOpaque(false);
				anglePanel.add(Box.createVerticalStrut(18));
				JLabel angleLabel = new JLabel(ResDR.loadIcon("i_dt_angle2.png"));
				angleLabel.setOpaque(false);
				anglePanel.add(angleLabel);
				// description label height is fixed, fix the panel height too or
				// the top items will not align with others
				Dimension size = anglePanel.getMinimumSize();
				anglePanel.setMaximumSize(size);
				anglePanel.setPreferredSize(size);
				anglePanel.setSize(size);

				// Both are inserted at position 1, so the angle panel ends up at 1 with the strut
				// after it at 2.
				input_pbps[idx].add(Box.createHorizontalStrut(4), 1);
				input_pbps[idx].add(anglePanel, 1);
			}

			// Final copies for the listeners, which outlive this loop iteration.
			final PseudoButtonPanel current = input_pbps[idx];
			final CDecodedImage cdimage = taskgroup.images[idx];
			final String current_comment = taskHints[idx];
			final boolean indented = taskTypes[idx] > 0;

			
			// Each tile gets its own adapter holding its fade state and the comment it currently
			// shows.
			input_pbps[idx].addMouseListener(new MouseAdapter() {
				float m_AddCommentFadeCount = 0f;
				Timer fadetimer = null;
				String comment = current_comment;

				// Only tiles without a comment show the add-comment hint, fading from 0.1 in steps
				// of 0.1 every 50 ms; after about ten ticks the value exceeds 1.0 and the timer
				// stops.
				public void mouseEntered(MouseEvent e) {
					if (comment == null) {
						current.m_TitleLabel.setText(" " + ResImg.L_BROWSER_ADD_COMMENT);
						m_AddCommentFadeCount = 0.1f;
						current.setFadeValue(m_AddCommentFadeCount);
						fadetimer = new Timer(50, new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								m_AddCommentFadeCount = m_AddCommentFadeCount + 0.1f;
								if (m_AddCommentFadeCount > 1.0f) {
									if (fadetimer != null)
										fadetimer.stop();
									fadetimer = null;
								} else
									current.setFadeValue(m_AddCommentFadeCount);
							}
						});
						fadetimer.setRepeats(true);
						fadetimer.start();
					}
				}

				// Undoes the hover hint and fade, again only for tiles without a comment.
				public void mouseExited(MouseEvent e) {
					if (comment == null) {
						current.m_TitleLabel.setText(" ");
						if (fadetimer != null) {
							m_AddCommentFadeCount = 0f;
							fadetimer.stop();
						}
						current.setFadeValue(0f);
					}
				}

				// A left click on the date label area opens the editor. The area starts at the
				// label's screen position and is the tile width minus 56 minus 30 wide; a
				// 300-pixel tile gives 214, or 194 with the angle icon.
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 1) {
						try {
							Point cloc = new Point(org_label.getLocationOnScreen());
							Point mloc = new Point(e.getLocationOnScreen());
							int h = org_label.getHeight();
							int w = current.getWidth() - IMAGE_WIDTH - 30;
							if (indented) {
								w -= 20;
							}
							Rectangle d = new Rectangle(cloc.x, cloc.y, w, h);
							if (d.contains(mloc)) {
								final int label_width = w;
								final String cancel_text = org_label.getText();
								// Builds and shows the editor after the current event has been
								// handled.
								SwingUtilities.invokeLater(new Runnable() {
									int m_PopX;
									int m_PopY;
									boolean m_PopWasCanceled = false;

									public void run() {
										if (!org_label.isVisible())
											return;
										Point cloc = org_label.getLocation();
										Point cloco = SwingUtilities.convertPoint(org_label, cloc, current);
										// Height 100 is a placeholder; it is replaced below by the
										// text field's preferred height.
										Rectangle d = new Rectangle(cloco.x, cloco.y, label_width, 100);

										final JPopupMenu pop = new JPopupMenu();
										pop.setLayout(new BoxLayout(pop, BoxLayout.X_AXIS));
										pop.setBorderPainted(false);
										// Prefilled with the stored comment, read fresh from the
										// image rather than from the captured hint.
										final JTextField jt = new JTextField(cdimage.getCImage().getStringAttrib(2));
										jt.setBorder(null);
										jt.setFont(org_label.getFont());
										pop.add(jt);
										jt.setCaretPosition(0);
									
										// Asks for focus again on the next event cycle while the
										// popup is not yet showing.
										jt.addPropertyChangeListener(new PropertyChangeListener() {
											@Override
											public void propertyChange(PropertyChangeEvent pce) {
												// refocus the text field while the popup is not showing
												if (!pop.isShowing()) {
													SwingUtilities.invokeLater(new Runnable() {
														@Override
														public void run() {
															jt.requestFocus(true);
														}
													});
												}
											}
										}); 
										jt.requestFocus();
										
										// Enter only hides the popup; saving happens in
										// popupMenuWillBecomeInvisible.
										jt.addActionListener(new ActionListener() {
											@Override
											public void actionPerformed(ActionEvent ae) {												
												pop.setVisible(false);
											}
										});

								// Escape sets the cancel flag before hiding, so the hide listener
								// restores the label and saves nothing.
								jt.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent evt) {
												if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
													m_PopWasCanceled = true;
													jt.setText(cdimage.getCImage().getStringAttrib(2)); 
																														
													pop.setVisible(false);
													org_label.setText(cancel_text);
													current.repaint();
												}
											}
										});

										
										// The popup sits 4 pixels right of and 4 pixels above the
										// label's top-left corner in tile coordinates.
										m_PopX = d.x + 4;
										m_PopY = d.y - 4;
										d.height = jt.getPreferredSize().height;
										
										Dimension mmax = new Dimension(d.width, d.height);
										jt.setMinimumSize(mmax);
										jt.setPreferredSize(mmax);
										jt.setMaximumSize(mmax);
										jt.setSize(mmax);
										// The date is blanked while editing; every exit path of
										// the hide listener sets it back to cancel_text.
										org_label.setText(" ");
										
										// show the popup
										pop.show(current, m_PopX, m_PopY);
										// Registered after show, so only the hide event does work.
										pop.addPopupMenuListener(new PopupMenuListener() {
											@Override
											public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
											}

											@Override
											public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
												if (m_PopWasCanceled) {
													org_label.setText(cancel_text);
													return;
												}
												String cmnt = jt.getText();
												// Empty or whitespace-only input is treated as no
												// comment.
												if (cmnt.trim().length() < 1)
													cmnt = null;
												// The old attribute is copied, along with its
												// string, so later changes to nattr leave the value
												// passed to the proxy as it was.
												ImageAttrib oattr = cdimage.getCImage().getAttrib(2);
												String old_cmnt = null;
												if (oattr != null && oattr.getStringValue() != null)
													old_cmnt = new String(oattr.getStringValue());
												System.out.println("OLDSVAL:" + old_cmnt);
												if (oattr != null) {
													oattr = new ImageAttrib(oattr);
													if (oattr.getStringValue() != null)
														oattr.setStringValue(new String(oattr.getStringValue()));
												}
												ImageAttrib nattr = null;
												// No stored attribute, or one with an id below 1,
												// means a new attribute is inserted and null is
												// passed as the old one.
												if (oattr == null || oattr.getAttribID() < 1) {
													System.out.println("ImageBrowserPanel:insert new comment attrib:" + cmnt);
													oattr = null;
													nattr = new ImageAttrib();
													nattr.setAttribType(2);
													nattr.setImageID(cdimage.getCImage().getImageID());
													// Nothing stored and nothing typed: there is nothing
													// to save.
													if (cmnt == null) {
														System.out.println("ImageBrowserPanel:no need to insert new null attrib:" + cmnt);
														org_label.setText(cancel_text);
														current.repaint();
														return;
													}
												} else {
													System.out.println("ImageBrowserPanel:update comment attrib:" + cmnt);
													nattr = new ImageAttrib(oattr);
													// Unchanged text is not sent; clearing an existing
													// comment still goes through as null.
													if (old_cmnt != null && old_cmnt.equals(cmnt)) {
														System.out.println("ImageBrowserPanel:no need to update duplicate attrib:" + cmnt);
														org_label.setText(cancel_text);
														current.repaint();
														return;
													}
												}
												nattr.setStringValue(cmnt);
												// Records the current user as the one who made the
												// change.
												nattr.setUpdatedBy(m_App.getCurrentUser().getPersonID());
												try {
													// The attribute returned by the proxy replaces the
													// local one. If the call throws, the comment is not
													// stored and the tile keeps the old one.
													oattr = m_App.getImagingProxy().updateImageAttrib(oattr, nattr);
													cdimage.getCImage().replaceAttribute(oattr);
												} catch (Exception ex) {
													System.out.println("ImageBrowserPanel:error updating comment attrib");
													ex.printStackTrace(System.out);
													org_label.setText(cancel_text);
													current.repaint();
													return;
												}
												// The stored comment shows on the tile as a rebuilt
												// tile does: date label, comment as title and tooltip.
												cdimage.getCImage().replaceAttribute(2, cmnt);
												org_label.setText(cancel_text);
												current.m_TitleLabel.setText(cmnt != null ? " " + cmnt : " ");
												current.setToolTipText(cmnt != null ? " " + cmnt : null);
												if (fadetimer != null)
													fadetimer.stop();
												current.setFadeValue(1f);
												// Saving a comment stops the hover hint for this
												// tile; saving an empty one brings it back.
												comment = cmnt;
												current.repaint();
											}

											@Override
											public void popupMenuCanceled(PopupMenuEvent e) {
											}
										});

									}
								});
							}
						} catch (Exception ex) {
							// the label may not be on screen; ignore the click
						}
					}
				}
			});

			idx++;
		}

		Dimension rdim;

		// input_pbps is never null here; a project with no images adds no tiles.
		if (input_pbps != null && input_pbps.length > 0) {
			// The size comes from the first tile's minimum size with a width of 9999, so tiles
			// stretch across the panel but keep that height.
			rdim = input_pbps[0].getMinimumSize();
			rdim.width = 9999;
			for (PseudoButtonPanel pbp : input_pbps) {

				// Removes the third component of each tile's contents before the tile is added.
				pbp.getContents().remove(2);
				pbp.invalidate();
				pbp.setMaximumSize(rdim);
				panel.add(pbp);
			}
		}

	}

	
	/**
	 * Only stores the project; updateUI must run to rebuild the tiles.
	 */
	public void setProject(Project project)
	{
		m_Project=project;
	}
	 /**
	  * Unhighlights every tile but leaves m_SelectedPanelIndex, so a later updateSelectedPanel
	  * restores the highlight.
	  */
	 public  void clearSelectedPanel()
	 {
		 if(m_taskGroup!=null && m_taskGroup.input_pbps!=null)
		 {
	 for(PseudoButtonPanel pbs : m_taskGroup.input_pbps)
	 {
		 if(pbs!=null)
			 pbs.setSelected(false);
	 }
		 }
	 }
	
	
	 
	 /**
	  * Clears every highlight, then highlights the tile at m_SelectedPanelIndex; -1 or an index
	  * past the last tile leaves none highlighted.
	  */
	 public  void updateSelectedPanel()
	 {
		 int index=m_SelectedPanelIndex; 
		
		

		 if(m_taskGroup!=null && m_taskGroup.input_pbps!=null)
		 {
	 for(PseudoButtonPanel pbs : m_taskGroup.input_pbps)
	 {
		 if(pbs!=null)
			 pbs.setSelected(false);
	 }
	
	 if(index>-1 && index < m_taskGroup.input_pbps.length)
	 {
		 m_taskGroup.input_pbps[index].setSelected(true);
		 System.out.println("updateSelectedPanel - idx: " + index);
		 
	 }
	 
		 }
		 
	 }
	 
	 
	/**
	 * Resets the index to -1 so the rebuild sets it only if one image matches the project's
	 * selected image.
	 */
	public void updateUI() {
		System.out.println("SmileDesignImageList::updateUI()");
		// redraw image list
		m_SelectedPanelIndex=-1;
		/** recreate the tree **/
		m_ImageList.clear();
		// Tiles are only ever appended, so the old ones must go before the rebuild.
		this.m_ImageTreePanel.removeAll();
		if (m_Project != null)
		{			
			createImportTasksPanel(m_ImageTreePanel);
			// Applies the index found during the rebuild to the new tiles.
			updateSelectedPanel();
		}
			
		/** repaint **/
		m_Panel.revalidate();
		m_Panel.repaint();
	}
	
	/**
	 * Wraps the tree panel in a transparent, borderless scroll pane, aligned top-left for the
	 * outer BoxLayout.
	 */
	public JScrollPane createScrollPanel(JPanel treePanel) {

		JScrollPane scrollPane = new JScrollPane(treePanel);
	
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		 scrollPane.setOpaque(false);
		 scrollPane.getViewport().setOpaque(false);

		 scrollPane.setBorder(BorderFactory.createEmptyBorder());
		 scrollPane.setAlignmentX(scrollPane.LEFT_ALIGNMENT);
		 scrollPane.setAlignmentY(scrollPane.TOP_ALIGNMENT);
		 scrollPane.setWheelScrollingEnabled(true);

		// A block scroll moves the view by one pixel.
		scrollPane.getVerticalScrollBar().setBlockIncrement(1);
		scrollPane.getVerticalScrollBar().setOpaque(true);
		scrollPane.getHorizontalScrollBar().setOpaque(true);

		return scrollPane;
	}

	public JPanel getPanel() {
		return m_Panel;
	}
	
	
	
	public JPanel getImagePanel() {
		return this.m_ImageTreePanel;
	}

	public JScrollPane getScrollPane() {
		return sp;
	}
	/**
	 * Empties the item list and the tile panel; m_taskGroup and m_SelectedPanelIndex are left
	 * unchanged.
	 */
	public void cleanup() {
		if(m_ImageList!=null)
			m_ImageList.clear();
		if(m_ImageTreePanel!=null)
			m_ImageTreePanel.removeAll();
		if(sp!=null)
		{
			sp.revalidate();
			sp.repaint();
		}
	}

	public JPanel getImportButtonPanel() {
		return m_ImportButtonPanel;
	}

	/**
	 * Only replaces the field; m_Panel keeps the button panel added in createGUI.
	 */
	public void setImportButtonPanel(JPanel importButtonPanel) {
		m_ImportButtonPanel = importButtonPanel;
	}

}
