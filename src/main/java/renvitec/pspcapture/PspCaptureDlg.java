/*
 * Drives a modal capture session for a PSP scanner that hands over its results through files. A
 * Swing Timer polls for a ".flag" file beside an info file; the info file's first line names a
 * directory and the scanned image files, and once they exist the subclass's imageReady hook is
 * called. saveImage first derives format and bit depth from settings. storeImage then reads the
 * file, may re-encode it or wrap it as DICOM, adds parameters from the image's ".txt" sidecar and
 * inserts it through the imaging proxy, updating the preview, m_SavedImage and m_SavedImages.
 * addSavedImageToStudy links the last saved image to a study template slot, creating the study
 * first when it has no ID, and initialization runs on a background thread that done waits up to
 * ten seconds for.
 */
package renvitec.pspcapture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import belsatec.res.img.ResImg;
import belsatec.ui.IntraOffsetPanel;
import belsatec.uikit.LayoutTools;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.RxDialog;

import romexis_lib_base.res.RxText;
import romexis_lib_base.tools.FileTools;
import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_base.tools.RxTimeTools;
import romexis_lib_base.tools.StrTools;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.types.RxSettings;

import romexis_lib_dicom.pmdicom.MppsSenderThread;
import romexis_lib_dicom.pmdicom.PMDcmTools;
import romexis_lib_dicom.service.DcmImage;
import romexis_lib_dicom.service.DcmMppsScu;
import romexis_lib_dicom.types.CSeries;
import romexis_lib_dicom.types.CWorklistEntry;
import romexis_lib_dicom.types.PerformedProcedureStep;

import sellemex.iserver.IImagingProxy;
import sellemex.tools.DicomTools;
import sellemex.tools.ImageTools;
import sellemex.tools.IpFile;
import sellemex.types.CDecodedImage;
import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CImagingPlan;
import sellemex.types.CStudy;
import sellemex.types.CStudyImage;
import sellemex.types.CTemplateImage;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImageParam;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;

import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.types.CUser;

import romexisdidapiw.DidapiWrapper;

/**
 * Generic capture dialog for PSP scanner devices
 */
public abstract class PspCaptureDlg extends RxDialog
{
    /**
     * Also used as the timer's initial delay in initCapture, so the first poll comes one interval
     * after the timer starts.
     */
    private static final int POLL_INTERVAL = 200; // Default value 200 ms

    /**
     * Minimum dialog size handed to resizeWithOwner in initUI; the status panel then takes the
     * width that call returns.
     */
    protected final static int MIN_DLG_WIDTH = 1024;
    protected final static int MIN_DLG_HEIGHT = 750;

    /**
     * Fixed height of the status strip; the font height below is a point size that keeps the
     * dialog font's name and style.
     */
    protected final static int STATUS_PANEL_HEIGHT = 98;
    protected final static int STATUS_FONT_HEIGHT = 64;
    
    /**
     * Every database write, plan update and image decode in this dialog goes through this proxy.
     */
    protected final IImagingProxy m_ImagingProxy;
    protected final CPatient m_CPatient;
    /**
     * When true, storeImage sets attribute 50 to 1 on each stored image.
     */
    protected final boolean m_IsPregnant;
    /**
     * May be null; when set, storeImage copies its data into each image and addSavedImageToStudy
     * takes a missing study UID and accession number from it.
     */
    protected final CWorklistEntry m_WorklistEntry;
    protected final CUser m_CUser;
    /**
     * Passed to insertImage, to the client AE title lookup for the DICOM export and to the MPPS
     * sender.
     */
    protected final int m_ClientWsID;
    protected final Frame m_FrameOwner;

    /**
     * Created by initCapture, started by initExp only when not running, and stopped when a flag
     * file is found and in done.
     */
    protected Timer m_PollTimer;
    /**
     * Set only after initCapture completes; later initCapture calls then return at once and
     * windowOpened starts no second init thread.
     */
    protected volatile boolean m_bInitialized = false;
    /**
     * Reentry guard for the poll handler; it is set and cleared around each pollScanner call.
     */
    private volatile boolean m_bInPollScanner = false;
    /**
     * Set by saveImageInfo from the format setting; storeImage treats the value 4 as DICOM output.
     */
    private int m_ImageFormat; 

    protected int m_ToothMask;
    /**
     * Exposure state: m_bGrabReady becomes true when a flag file is seen, and m_bWaitExp is set on
     * the first poll without one so the waiting text is written once per wait; initExp clears all
     * four flags.
     */
    protected volatile boolean m_bGrabReady = false;
    protected volatile boolean m_bWaitReady = false;
    protected volatile boolean m_bWaitExp = false;
    protected volatile boolean m_bExpDone = false;
    /**
     * Reset to 0 by initExp and whenever a flag file is found.
     */
    protected long m_ExpDoneTime = 0;
    protected boolean m_bAlwaysOn = false;
    /**
     * Cleared by every poll that finds no flag; once false, onCancel asks for confirmation before
     * closing.
     */
    protected boolean m_CancelEnabled = true;
    /**
     * True only when local setting 301 equals 1, as read in the constructor.
     */
    protected boolean m_CancelAllowed = false;
    /**
     * Read by done, which waits while it is false; windowOpened clears it before starting the init
     * thread, and the thread sets it after initCapture returns or throws.
     */
    protected boolean m_initDone = false;
    // device information:
    protected short m_DeviceType;
    protected int m_ImageWidth;
    protected int m_ImageHeight;
    protected short m_PixelDepth;
    protected short m_PixelSize;
    protected byte[] m_arrPreviewImage;

    /**
     * Starts as an empty decoded image rather than null, so pollScanner can test getOrigImage
     * without a null check; it is reset to an empty image whenever a flag file is found.
     */
    protected volatile  CDecodedImage m_CDPreviewImage;
    // last saved image:
    protected volatile  CDecodedImage m_SavedImage;
    /**
     * Every image stored during this dialog, in order; storeImage appends even when m_PreviewSet
     * pins the preview, and m_SavedImage above holds the latest one, which saveImage and
     * addSavedImageToStudy read.
     */
    protected volatile  LinkedList<CDecodedImage> m_SavedImages;
    // record the current plan - useful for updating the plan once a new image is saved:
    protected volatile  CImagingPlan m_CImagingPlan;
    protected volatile  String[] m_SmartPanImageFilenames;
    protected volatile ImageInfo[] m_SmartPanImageImageInfos;
    protected volatile  boolean[] m_SmartPanImagesSaved;

    // when set, newly saved images do not replace the preview image
    protected boolean m_PreviewSet = false;

    /**
     * Shows each newly stored image unless m_PreviewSet is true.
     */
    protected final PreviewPanel m_PreviewPanel = new PreviewPanel();
    protected final JPanel m_StatusPanel = PanelFactory.createEmptyPanel(FlowLayout.CENTER);
    protected final JLabel m_LabelStatus = new JLabel();

    /**
     * Status strip colours: gray while waiting for a scan, and m_ColorDone, which the constructor
     * copies from the panel's initial background, after an image has been handled.
     */
    protected final Color m_ColorWaitReady = Color.WHITE;
    protected final Color m_ColorWaitExp = Color.GRAY;
    protected final Color m_ColorDone;
    /**
     * Title without the plan suffix; setDialogTitle always rebuilds from it, so repeated calls do
     * not stack suffixes.
     */
    protected String m_OrigTitle = null;

    //Local settings.
    protected CLocalSettings m_CLocalSettings;

    // To support MPPS:
    protected CDicomAe m_CAe = null;
    /**
     * Gates both the series update in storeImage and the N-SET sent by onOK; m_CSeries must be
     * non-null whenever this is true.
     */
    protected boolean m_MppsEnabled = false;
    protected CStudy m_CStudy = null;
    protected MppsSenderThread m_MppsSenderThread = null;
    protected CSeries m_CSeries = null;
    protected PerformedProcedureStep m_PerformedProcedureStep = null;
    
    protected boolean m_bDicomLicensed = false;
    protected boolean m_bIsProScan = false;
    /**
     * Set by setNtoNMode; together with m_bIsProScan it selects the status texts that compare
     * getNtoNReady with getNtoNCnt.
     */
    protected boolean m_bIsNtoNMode = false;
    /**
     * Full path of the scanner's info file, built by setInfoFile; the flag file is this path plus
     * ".flag".
     */
    protected String m_scannedPathsInfoFile;
    /**
     * Path of the last image named in the info line, set by pollScanner; storeImage reads it and
     * updateCImageParams reads the same path with ".txt" appended.
     */
    private String m_SavedFileName;
    /**
     * Directory prefix joined by setInfoFile with no separator added, so it must be set, with its
     * trailing separator, before setInfoFile is called.
     */
    protected String m_tempDirOS;
    protected JButton m_ButtonScan;
    /**
     * These labels are created only when m_bIsProScan is true and stay null otherwise.
     */
    protected JLabel m_proscStatus;
    protected JLabel m_proscMode;
    protected JLabel m_proscReso;
    protected JLabel m_proscSize;
    protected JLabel m_proscProID;
    protected JLabel m_proscSN;

    /**
     * Order matters: m_OrigTitle and m_CImagingPlan are assigned before setDialogTitle reads them,
     * initUI builds the status panel before m_ColorDone copies its background, and the window
     * listener is added last so initialization starts only once the dialog opens.
     */
    public PspCaptureDlg(Frame frmParent, String dlgTitle, IImagingProxy imagingProxy, CPatient cPatient, boolean isPregnant, 
                               CWorklistEntry cWorklistEntry, CUser cUser, int clientWsID, CImagingPlan cImagingPlan, CLocalSettings cLocalSettings,  boolean DicomLicensed, boolean isProScan)
    {
        super(frmParent, dlgTitle, true);
        m_OrigTitle = dlgTitle;
        m_FrameOwner = frmParent;
        m_ImagingProxy = imagingProxy;
        m_CPatient = cPatient;
        m_IsPregnant = isPregnant;
        m_WorklistEntry = cWorklistEntry;
        m_CUser = cUser;
        m_ClientWsID = clientWsID;
        m_CImagingPlan = cImagingPlan;
        m_CLocalSettings = cLocalSettings;
        m_bDicomLicensed = DicomLicensed;
        m_bIsProScan = isProScan;

        m_ToothMask = 0;
        // Device type stays 4 until a subclass calls setDeviceType; 4 selects the parseScannerMsg
        // poll path and readProScannerImageParams, 5 selects the JPEG-capable settings, and any
        // other value takes the remaining branches.
        m_DeviceType = 4;
        ImageInfo ii = new ImageInfo();
        m_CDPreviewImage = new CDecodedImage(ii, null);
        setDialogTitle();
        initUI();
        m_SavedImages = new LinkedList<CDecodedImage>();
        m_ColorDone = m_StatusPanel.getBackground();
        int iDoCancel =  CLocalSettings.getIntVal(301);
        // For example setting 301 = 1 gives true; 0, 2 or any other value gives false.
        m_CancelAllowed = (iDoCancel == 1) ? true : false; 
        addWindowListener(new DCaptureAdapter());
    }
    
    protected void setDeviceType(short type) 
    { 
    	m_DeviceType = type; 
    }

    
    /**
     * Subclass hooks: pollScanner calls imageReady once every file in the info line exists, the
     * scan button calls startNewScan, pollScanner calls parseScannerMsg on each flag-less poll for
     * device 4, and the two N-to-N counters choose the status texts.
     */
    protected abstract void imageReady();
    protected abstract void startNewScan();
    protected abstract void parseScannerMsg();
    protected abstract int getNtoNReady();
    protected abstract int getNtoNCnt();

    
    
    /**
     * Set the dialog title to contain the plan information if a plan has been provided
     */
    protected void setDialogTitle()
    {
        // Without a plan the title stays exactly as passed to the constructor.
        if (m_CImagingPlan != null)
        {
            // An updated date of 0 shows today's date instead, which is the case after
            // addSavedImageToStudy resets the plan's dates.
            String strDate = m_CImagingPlan.getPlan().getUpdatedDate() == 0 ? RxTimeTools.formatDate(RxTimeTools.getDateInt()) : 
                RxTimeTools.formatDate(m_CImagingPlan.getPlan().getUpdatedDate());
            String str = StrTools.stripTags(m_CImagingPlan.getPlanTitle()) + "  " + strDate;
            setTitle(m_OrigTitle + "    Plan: " + str);
       }
    }

    /**
     * Builds the status grid used when m_bIsProScan is true: an unlabelled first cell followed by
     * six labels with placeholder texts, each kept in a field so its text can be changed later.
     */
    private JPanel createProscStatPanel() {
    	
    	// Zero rows lets the grid add rows as needed; the seven cells fill exactly one row of
    	// seven columns.
    	GridLayout gridLayout = new GridLayout(0, 7);
    	
    	JPanel proscProPanel = new JPanel();
    	proscProPanel.setLayout(gridLayout);
    	
    	JLabel proScanLbl = new JLabel();
    	proscProPanel.add(proScanLbl);
    	
    	m_proscStatus = new JLabel();
    	m_proscStatus.setText("None");
    	
    	proscProPanel.add(m_proscStatus);
    	
    	m_proscMode = new JLabel();
    	m_proscMode.setText("---");
       	proscProPanel.add(m_proscMode);
       	
       	m_proscReso = new JLabel();
       	m_proscReso.setText("HD");
       	proscProPanel.add(m_proscReso);
       	
       	m_proscSize = new JLabel();
       	m_proscSize.setText("No IP");
       	proscProPanel.add(m_proscSize);
       	
       	m_proscProID = new JLabel();
       	m_proscProID.setText("No ProID");
       	proscProPanel.add(m_proscProID);
       	
       	m_proscSN = new JLabel();
       	m_proscSN.setText("SN: 0");
       	proscProPanel.add(m_proscSN);

       	
       	return proscProPanel;
	}
    
    /**
     * Layout: status strip in the north, preview in the centre and the button row in the south;
     * the m_bIsProScan grid, when present, precedes the status label in the strip.
     */
    private void initUI()
    {
        if(m_bIsProScan){
        	JPanel proStatPanel = createProscStatPanel();
        	m_StatusPanel.add(proStatPanel);
        }
    		
        m_StatusPanel.add(m_LabelStatus);
        m_LabelStatus.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Only the button text differs by mode; both labels run startNewScan.
        String scanButStr = ResImg.L_SCAN_NEW_IMAGES;
        if(m_bIsProScan) {
        	scanButStr = ResImg.L_BROWSE_SD_CARD;
        }
        AbstractAction scanAction = new AbstractAction(scanButStr){
            public void actionPerformed(ActionEvent evt)
            {
            	startNewScan();
            }
        };
        m_ButtonScan = new JButton(scanAction);
        m_ButtonScan.setEnabled(true);
        
        JPanel bottomPanel = addCustomButtonsPanel(new JButton[]{m_ButtonScan});
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,2));
        m_ButtonOK.setText(RxText.L_DONE);
        m_ButtonOK.requestFocusInWindow();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_StatusPanel, BorderLayout.NORTH);
        getContentPane().add(m_PreviewPanel, BorderLayout.CENTER);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        // Glue after the first component and at the end of the button row pushes the buttons
        // apart.
        bottomPanel.add(Box.createHorizontalGlue(), 1);
        bottomPanel.add(Box.createHorizontalGlue());
        //
        // Scale the status font size using the dialog font:
        Font fontLabel = getFont();
        // With no dialog font the status label keeps its default font.
        if (fontLabel != null)
        {
            String fontName = fontLabel.getName();
            int fontStyle = fontLabel.getStyle();
            Font fontStatus = new Font(fontName, fontStyle, STATUS_FONT_HEIGHT);
            m_LabelStatus.setFont(fontStatus);
        }
        //
        Rectangle bound = resizeWithOwner(m_FrameOwner, MIN_DLG_WIDTH, MIN_DLG_HEIGHT);
        // The status strip gets the width returned by resizeWithOwner and the fixed
        // STATUS_PANEL_HEIGHT.
        LayoutTools.setComponentSize(m_StatusPanel, bound.width, STATUS_PANEL_HEIGHT);
    }
    
    /**
     * Resets the status text and exposure flags so the next flag-less poll writes the waiting
     * status again, enables the Done button and starts polling; m_PollTimer must already exist, so
     * this runs only after initCapture has created it. It returns true in every case.
     */
    protected boolean initExp()
    {
        int status = -1;

            m_LabelStatus.setText("");
            //
            m_bGrabReady = false;
            m_bWaitReady = false;
            m_bWaitExp = false;
            m_bExpDone = false;
            //
            m_ExpDoneTime = 0; // reset time of exposure
            //
            if (m_ButtonOK != null) m_ButtonOK.setEnabled(true);
            //
            if (!m_PollTimer.isRunning()) m_PollTimer.start();
        return true;
    }
    
    /**
     * Initialize common items for the capture
     */
    protected boolean initCapture()
    {
        // A second call returns at once and keeps the existing timer.
        if (m_bInitialized)
        {
            return true;
        }
        m_LabelStatus.setText(ResImg.L_INITIALIZING_CONNECTION);
        //
        ActionListener pollTask = new ActionListener() {
            // Swing Timer ticks arrive on the event dispatch thread, so pollScanner and the
            // imageReady it calls run there.
            public void actionPerformed(ActionEvent evt)
            {
                if (!m_bInPollScanner)
                {
                    m_bInPollScanner = true; // prevents reentry
                    pollScanner();
                    m_bInPollScanner = false;
                }
            }
        };
        // A timer left running would keep polling alongside the new one, so it is stopped before
        // being replaced.
        if ((m_PollTimer != null) && m_PollTimer.isRunning())
        {
            // something is wrong, we want to stop it before reinitiating the polling for it
            RxLogWriter.writeLogMsg("PspCaptureDlg:initCapture:m_PollTimer is still running, stopping it");
            m_PollTimer.stop();
        }
        m_PollTimer = new Timer(POLL_INTERVAL, pollTask);
        m_PollTimer.setInitialDelay(POLL_INTERVAL); 
        //
        if (!initExp())
        {
            // When initExp fails, m_bInitialized stays false so a later call retries.
            return false;
        }

        m_bInitialized = true;
        // m_initDone is also set by the init thread; setting it here lets done stop waiting as
        // soon as initialization succeeds.
        m_initDone = true;
        return true;
    }
        
    /**
     * For example m_tempDirOS "/tmp/scan/" and f "info" give "/tmp/scan/info", and pollScanner
     * then looks for "/tmp/scan/info.flag".
     */
    protected void setInfoFile(String f) {
    	m_scannedPathsInfoFile = m_tempDirOS + f;
    }
    
    /**
     * The mode stays on for the rest of the dialog; nothing here clears it.
     */
    protected void setNtoNMode() {
    	m_bIsNtoNMode = true;
    }
    
    /**
     * Polls for the scanner flag file and handles the scanned images
     */
    protected boolean pollScanner()
    {
    	
        // Runs on each timer tick; the existence of the ".flag" file is the only signal that a
        // scan finished, and device 4 also lets parseScannerMsg handle scanner messages while no
        // flag is present. It returns false only when the info line cannot be parsed or a listed
        // file is missing, and those returns leave the timer stopped and skip the status reset at
        // the end.
        boolean imgRdy = false;
        String infoline = null;

    	if(m_DeviceType == 4){
    		//Check File-Flag in Temp/Radi as signal..
    		String flgFile = m_scannedPathsInfoFile + ".flag";
    		File file = new File(flgFile);
    		imgRdy = file.exists();
    		if(!imgRdy){
        		parseScannerMsg();
    		}
    	}
    	else {
    		String flgFile = m_scannedPathsInfoFile + ".flag";
    		File file = new File(flgFile);
    		imgRdy = file.exists();
    	}

    	// Polling stops first, so no further tick runs until initExp starts the timer again, and
    	// the exposure flags move to the grab-ready state.
    	if (imgRdy)
        {
            m_PollTimer.stop();
            m_bWaitReady = false;
            m_bWaitExp = false;
            m_bGrabReady = true;
            m_bExpDone = false;
            m_ExpDoneTime = 0;
            //
            File file = new File(m_scannedPathsInfoFile);
            // A missing or empty info file leaves infoline null, which is logged and rejected
            // below.
            if (file.exists())
            {
                // get the file name from the file:
            	if(file.length() > 0) {
            		 
            		 FileReader fileReader = null;
            		 try {
            		 fileReader =  new FileReader(file);
            		 
            		 
            		 BufferedReader bufferedReader = new BufferedReader(fileReader);
            		 try {
						// Only the first line is read; any further lines are ignored.
						infoline = bufferedReader.readLine();
						
					} catch (IOException e) {
						 // A read failure is only printed and leaves infoline null.
						 e.printStackTrace();
					}
					try {
						bufferedReader.close();
						fileReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            		 }
            		 catch (FileNotFoundException e) {
                         e.printStackTrace();
                     } 
            	}

            }
            // The preview buffer is dropped once a scan has arrived.
            if (m_CDPreviewImage.getOrigImage() != null)
            {
                // release the preview image, it is no longer used
                ImageInfo ii = new ImageInfo();
                m_CDPreviewImage = new CDecodedImage(ii, null);
            }
            // The line must contain at least one ';' separating the directory from the file names.
            if(infoline == null || !infoline.contains(";")){
            	try {
					RxLogWriter.writeLogMsg("Could not parse file name from info file\n" + file.getCanonicalPath(), false);
				} catch (IOException e) {
					e.printStackTrace();
				}
                return false;
            }
            else {
            	// Example: "C:/scans;a.tif;b.tif" gives path "C:/scans" and cnt 3, then checks
            	// "C:/scans/a.tif" and "C:/scans/b.tif", leaving m_SavedFileName at the last one,
            	// which storeImage reads; a line holding only "C:/scans;" runs no loop pass and
            	// keeps m_SavedFileName as before.
            	StringTokenizer st = new StringTokenizer(infoline,";");
            	if(!st.hasMoreTokens())
            		return false;
            	
            	String path = st.nextToken();
            	int cnt = st.countTokens() + 1;
            	int currImgNum = 1;
            	while(st.hasMoreTokens()){
            		currImgNum++;
            		String  fName = st.nextToken();
            		m_SavedFileName = path + "/" + fName;
            		file = new File(m_SavedFileName);
            		// Stops at the first missing file without calling imageReady.
            		if (!file.exists())
                    {
                        try {
							RxLogWriter.writeLogMsg("File from scanner does not exist\n" + file.getCanonicalPath(), false);
						} catch (IOException e) {
							e.printStackTrace();
						}
                        return false;
                    }
            	}
                m_LabelStatus.setText(ResImg.L_SAVING_IMAGE_TO_DATABASE);
                // imageReady runs to completion on this thread before the status below is reset.
                imageReady();
            }

            // After imageReady the strip returns to the done colour and the Done button is
            // enabled; the text then depends on the mode, e.g. in m_bIsProScan N-to-N mode
            // getNtoNReady 3 with getNtoNCnt 3 shows the all-scanned text, while 2 of 3 shows the
            // ready text.
            m_LabelStatus.setText("");
            m_StatusPanel.setBackground(m_ColorDone);
            m_ButtonOK.setEnabled(true); // enables the Done button
            if(m_bIsProScan) {
            	if(m_bIsNtoNMode) {
            		if(getNtoNReady() >= getNtoNCnt()) {
            			m_LabelStatus.setText("All Images Scanned. Close App");
            		}
            		else {
                		m_LabelStatus.setText(ResImg.L_READY_FOR_SCANNING);
                	}
            	}
            	else {
            		m_LabelStatus.setText(ResImg.L_WAITING_FOR_READY);
            	}
            }
            else {
            	m_LabelStatus.setText(ResImg.L_WAITING_FOR_READY);
            }
        }
        else
        {
            m_bGrabReady = false;
            // The waiting status is written only on the first flag-less poll, since m_bWaitExp
            // stays true until a flag arrives or initExp clears it.
            if (!m_bWaitExp)
            {
                m_bWaitExp = true;
                m_bWaitReady = false;
                m_StatusPanel.setBackground(m_ColorWaitExp);
                if(m_bIsProScan) {
                	if(m_bIsNtoNMode) {
                		// In N-to-N mode the RFID wait text shows until at least one image has
                		// been saved in this dialog.
                		if(m_SavedImages.size()>0) {
                			if(getNtoNReady() >= getNtoNCnt()) {
                				m_LabelStatus.setText("All Images Scanned. Close App");
                			}
                			else {
                        		m_LabelStatus.setText(ResImg.L_READY_FOR_SCANNING);
                        	}
                		}
                		else {
                			m_LabelStatus.setText(ResImg.L_WAITING_FOR_RFID);
                    	}
                	}
                	else {
                		m_LabelStatus.setText(ResImg.L_READY_FOR_SCANNING);
                	}
                }
                else {
                	m_LabelStatus.setText(ResImg.L_WAITING_FOR_SCAN);
                }
            }
            m_CancelEnabled = false; //Can not cancel exposure anymore
            m_ButtonOK.requestFocusInWindow();
        }
        return true;
    }


    /**
     * After a successful store the plan image gets placeholder ID 1; that copy becomes the
     * original for the proxy update and the ID of m_SavedImage the new value. A failed plan update
     * is only logged, the title refresh and plan-change notice still run, and the method still
     * returns true.
     */
    protected boolean saveImage(ImageInfo ii, PlanImage planImage)
    { 
        // saveImageInfo must run before storeImage because it sets m_ImageFormat, which storeImage
        // uses to decide on DICOM conversion. A failed store leaves the plan image as it was.
        saveImageInfo(ii);
		if (!storeImage(ii, m_SavedFileName, (short) 1, 0)) return false;
    	if (planImage != null) planImage.setImageID(1);

        // Make sure the dialog title is consistent with the plan image as it is registered to the plan
        if (planImage != null) 
        {
            PlanImage planImageOri = new PlanImage(planImage);
            // m_SavedImage is the image storeImage just stored.
            planImage.setImageID(m_SavedImage.getImageID());
            try
            {
                m_ImagingProxy.updatePlanImage(planImageOri, planImage);
            }
            catch (Throwable t)
            {
                 RxLogWriter.writeLogMsg("PspCaptureDlg: Failed to update PlanImage\n" + t, true);
            }
            setDialogTitle();
            if (m_CImagingPlan != null)
            {
                // notify that the plan has changed:
                CImagingPlan.planChanged(m_CImagingPlan);
            }
        }
        return true;

    }
    /**
     * Device 5 reads settings 142 and 140, other devices 222 and 220, defaulting to format 0 and
     * depth 16; only bit depth and format suffix are written to ii. For example device 5 with
     * format 1 and depth 8 gives descriptor 7 and "jpg", and device 4 with format 4 and depth 12
     * gives descriptor 4 and "dcm". It always returns true.
     */
    private boolean saveImageInfo(ImageInfo ii)
    {
        int imageDescriptor = 0;
        short imageDepth = 16;
        String nfSuffix = "tif";
        int imgFormat;
        int formatSetting;
        int depthSetting;

        // pick the settings for the image format and depth:
        if(m_DeviceType == 5){
            formatSetting = 142;
            depthSetting = 140;
        }
        else{
            formatSetting = 222;
            depthSetting = 220;
        }
        imgFormat = RxSettings.getGN(formatSetting, 0);
        imageDepth = (short)RxSettings.getGN(depthSetting, 16);
        m_ImageFormat = imgFormat;
        // Format 1 gives "jpg" where storeImage converts to JPEG (device 5), 4 gives "dcm", anything
        // else "tif". Only depth 8 selects the 8-bit descriptor; every other depth the 16-bit one.
        if (imgFormat == 1 && m_DeviceType == 5) // JPEG
        {
            imageDescriptor = imageDepth == 8 ? 7 /*IMAGE_EXT_MONO8*/ : 8 /*IMAGE_EXT_MONO16*/; 
            nfSuffix = "jpg"; 
        }
        else
        {
            imageDescriptor = imageDepth == 8 ? 3 /*IMAGE_INT_NF_GRAY8*/ : 4 /*IMAGE_INT_NF_GRAY16*/; 
            nfSuffix = "tif"; 
            if (imgFormat == 4) // DICOM
            {
                nfSuffix = "dcm"; 
            }
        }
        ii.setBitDepth(imageDepth);
        ii.setImageFormat(nfSuffix);
        return true;
    }
    
    /**
     * Reads the captured image file, converts it if needed and stores it in the database.
     */
    private boolean storeImage(ImageInfo ii, String imageFile, short ImageSource, int imgOffset)
    {
    	// Reads the file only for ImageSource 1, the value saveImage passes; any other source
    	// leaves the buffer null and fails the check below. After that come an optional device-5
    	// re-encode, image info and attributes, preprocessing, sidecar parameters, an optional
    	// DICOM wrap, the insert, the preview and saved-list update, size attributes and the MPPS
    	// series; every false return shows a message first.
    	byte[] fileBuffer = null;
        if (ImageSource == 1)
        {
            try
            {
                fileBuffer = FileTools.readAsBytes(imageFile);
            }
            catch (Throwable t)
            {
                showErrorMsg(this, "Failed to read image " + imageFile + "\n" + t, null, ImageSource, null);
                return false;
            }

        }
        // A buffer of 0 or 1 byte counts as a failed read.
        if (fileBuffer == null || fileBuffer.length <= 1)
        {
            showErrorMsg(this, "Failed to save image to file", null, ImageSource, null);
            return false;
        }
        //
        // update the image properties:
        if(m_DeviceType == 5){
            // might need to convert to JPEG, if enabled:
            int ss = 3;
            // With ss set to 3 this selects settings 142, 143 and 140, the same format and depth
            // settings saveImageInfo reads for device 5.
            if (ss == 2 || ss == 3 || ss == 1)
            {
                int formatSetting;
                int qualitySetting;
                int depthSetting;
                if (ss == 2)
                {
                    formatSetting = 127;
                    qualitySetting = 128;
                    depthSetting = 125;
                }
                else if (ss == 3)
                {
                    formatSetting = 142;
                    qualitySetting = 143;
                    depthSetting = 140;
                }
                else
                {
                    formatSetting = 112;
                    qualitySetting = 113;
                    depthSetting = 110;
                }
               	int format =  RxSettings.getGN(formatSetting, 0);
                short bitDepth =  (short)RxSettings.getGN(depthSetting, 16);
                int fQuality = RxSettings.getGN(qualitySetting, -1);
                String ext = "jpg";
                // Quality outside 70 to 100, including the -1 default, becomes 100; e.g. 85 stays
                // 85 and reaches the encoder as 0.85.
                if (fQuality < 70 || fQuality > 100)
                {
                    fQuality = 100;// force max quality to prevent losing information
                }
                boolean convert = false;
                // Conversion is needed when the depth class changes or JPEG is chosen: original 8
                // with target 16 converts, original 12 with target 16 does not, original 16 with
                // target 8 converts, and format 1 always converts.
                int bitDepthOrig = ii.getBitDepth();
                if (bitDepthOrig == 8 && bitDepth != 8)
                {
                    convert = true;
                }
                else if ((bitDepthOrig == 12 || bitDepthOrig == 16) && (bitDepth != 12 && bitDepth != 16))
                {
                    convert = true;
                }
                if (format == 1) // JPEG
                {
                    ext = "jpg";
                    convert = true;
                }
                if (convert)
                {
                    // convert the image to new file
                    CDecodedImage cdImage = new CDecodedImage(ii, fileBuffer);
                    try 
                    {
                        cdImage.setImage(m_ImagingProxy.readAsTransferImage(fileBuffer, ii.getImageFormat())
                                .getAsBufferedImage());
                        int dpi = 0;
                        double scale = cdImage.getCImage().getCalibScale();
                        // Taking the calibration scale as millimetres per pixel, 0.05 gives 25.4 /
                        // 0.05 = 508 dpi; a scale of 0 or less leaves dpi 0.
                        if (scale > 0)
                        {
                            // dpi is the number of pixels in an inch (25.4 mm)
                            dpi = (int)(25.4 / scale);
                        }
                        System.out.println("PspCaptureDlg:StoreImage:need to reformat image from TWAIN:" + format +
                                            ":" + fQuality + ":" + bitDepth + " - " + cdImage.getImageInfo().getImageFormat() + ":100:" + bitDepthOrig);
                        // If decoding or encoding fails the exception is only printed and the
                        // original file buffer is stored unchanged.
                        try 
                        {
                            fileBuffer = IpFile.writeImageToArray(cdImage.getOrigImage(), ext, (float)fQuality / 100,dpi);
                        } 
                        catch (IOException e) 
                        {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } 
                    } 
                    catch (RemoteException e) 
                    {
                        e.printStackTrace();
                    } catch (Exception e) {
						e.printStackTrace();
					}
                }
            }
        }
        //Now since what we are getting may be in different format we just safe it like it is
        ii.setImageSize(fileBuffer.length);
        ii.setPatientID(m_CPatient.getPersonID());
        ii.setUpdatedBy(m_CUser.getPersonID());
        // relatedImageID and attribType is always null when setting the image as part of creating it:
        CImage savedImage = new CImage(ii, fileBuffer);
        // Attributes go on the CImage wrapper before insertion; attribute 23 receives the
        // operator's person ID.
        if (m_IsPregnant)
        {
            savedImage.replaceAttribute(50, 1);
        }
        savedImage.replaceAttribute(23, m_CUser.getPersonID());
        ii.setOperatorID(m_CUser.getPersonID());
        // getParamsFromImage returns null in this class, so a subclass that does not override it
        // adds no parameters here, and updateCImageParams may replace the list below.
        savedImage.setImageParams(getParamsFromImage());
        // add information from the worklist entry as well:
        if (m_WorklistEntry != null)
        {
            PMDcmTools.addWorklistInfo(savedImage, m_WorklistEntry);
        }
        PMDcmTools.addWorkstationInfo(savedImage);
        // Device 5 gets source 5 and type 3, every other device source 4, type 3 and subtype 50;
        // each uses custom preprocessing when its setting (1301 or 1304) is above 0, otherwise an
        // operation built from five settings. For devices other than 4, updateCImageParams may
        // later replace the type.
        if(m_DeviceType == 5)
        {
            ii.setImageSource(5);
            ii.setImageType(3);
            if (RxSettings.getGN(1301, 0) > 0)
            {
                ImageTools.applyCustomPreprocessOps(savedImage);
            }
            else
            {
                ImageTools.addPreprocessOp(savedImage, 146, 147, 148, 149, 150);
            }
       }
        else {
            ii.setImageSource(4);
            ii.setImageType(3);
            ii.setImageSubType(50);
            if (RxSettings.getGN(1304, 0) > 0)
            {
                ImageTools.applyCustomPreprocessOps(savedImage);
            }
            else
            {
                ImageTools.addPreprocessOp(savedImage, 226, 227, 228, 229, 230);
            }
        }
        // Must come before the DICOM conversion and insertImage, because it sets pixel size,
        // image type and params from the scanner's ".txt" file.
        updateCImageParams(savedImage, ii);
        // DICOM output decodes the buffer as TIFF, writes it with the patient, m_CStudy and the
        // workstation's AE title to "LastExp.dcm" in the temp directory, and stores those bytes
        // instead; any failure shows a message and returns before the insert.
        if (m_ImageFormat == 4) // DICOM
        {
        	System.out.println("DidapiCaptureDlg:storeImage:storing capture in DICOM format...");
        	try
            {
	            // convert the image into the dicom format and write to temporary file
        		BufferedImage bImg = m_ImagingProxy.readAsTransferImage(fileBuffer, "tif").getAsBufferedImage();
        		CDecodedImage cDImg = new CDecodedImage(savedImage);
        		cDImg.setImage(bImg);
	            String dcmFile = new File(System.getProperty("java.io.tmpdir"), "LastExp.dcm").getPath();
			   	DcmImage.saveImage(m_CLocalSettings.getDefaultClientAeTitle(m_ClientWsID), m_CPatient, cDImg,
			                    false, false, m_CStudy, dcmFile, null, 
			                    false, false,                     
			                    1, false, null, null);
			   	fileBuffer = FileTools.readAsBytes(dcmFile);
            }
            catch (Exception ex)
            {
                ex.printStackTrace(System.out);
                showErrorMsg(this, "Failed to save image to file:" + ex.getMessage());
                return false;
            }
        }
        CImage cImage = null;
    	
    	boolean threadedCall = true;
    	
        try
        {
        	// The inserted image comes back with its database ID, which is copied into ii for the
        	// caller.
        	cImage = m_ImagingProxy.insertImage(m_CPatient, null, savedImage, fileBuffer, m_ClientWsID, threadedCall);
       	 	ii.setImageID(cImage.getImageID());
       	 
        	//To Show what was saved we need to decode and regenerate it
            m_SavedImage = new CDecodedImage(cImage);
            // Decoding and regenerating the stored image gives the pixel dimensions written below
            // as attributes 600 and 601.
            m_SavedImage.decode(true);
            m_SavedImage.regenerateImage();
            
            // set up to be displayed in the preview:
            if (!m_PreviewSet) 
            {
                // The preview shows the newest image unless m_PreviewSet pins an earlier one.
                m_PreviewPanel.setImage(m_SavedImage);
            }
            m_PreviewPanel.repaint();
            getContentPane().repaint();
            
            // add this image to the list of saved images:
            m_SavedImages.add(m_SavedImage);
            //
			// Update the width and height attributes of the saved image
			ImageAttrib iaWidth = new ImageAttrib();
			iaWidth.setAttribType(600);
			iaWidth.setIntValue(m_SavedImage.getWidth());
			iaWidth.setImageID(m_SavedImage.getImageID());
			m_ImagingProxy.updateImageAttrib(null, iaWidth);
			
			ImageAttrib iaHeight = new ImageAttrib();
			iaHeight.setAttribType(601);
			iaHeight.setIntValue(m_SavedImage.getHeight());
			iaHeight.setImageID(m_SavedImage.getImageID());
			m_ImagingProxy.updateImageAttrib(null, iaHeight);
			
            //Clean up
            System.gc();
        }
        catch (Throwable t)
        {
            // A failure at any step from the insert to the size attributes reports a database
            // error and returns false; an image already added to m_SavedImages stays there.
            t.printStackTrace(System.out);
            showMsgLater(this, "Database error\n" + t.getMessage()
                    , "Romexis", JOptionPane.ERROR_MESSAGE);
           RxLogWriter.writeLogMsg("DidapiCaptureDlg: Failed to save image to database\n" + t, true);
            return false;
        }
        // Each stored image is copied into the MPPS series that onOK later sends.
        if (m_MppsEnabled)
        {
	        // Add the image obj to the series:
			CDecodedImage cImageCopy = new CDecodedImage(cImage);
	
	        m_CSeries.addImage(cImageCopy);
		}	
        return true;
    }
    
    /** 
     * Reads the ProScanner image parameters from the given info file.
     */
	public LinkedList<ImageParam> readProScannerImageParams(String filePath )
	{	
    	// Parses the sidecar as a Java properties file and returns either an empty list, when the
    	// file is missing or unreadable, or four entries in fixed order: the 9999 marker, 19 with
    	// RFID, 151 with PN and 20 with the pixel size in metres; a missing key gives a null
    	// string.
    	int mefitImgTyp = CLocalSettings.getIntVal(87, 2);
    						
		double pixSizeUm = -1;
		LinkedList<ImageParam> mefitParams = new LinkedList<ImageParam>();
	
		File file = new File(filePath);
		if (file.exists()) {
			
			Properties pro = new Properties();
			FileInputStream fIn = null;
			
			try {
				fIn = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				System.out.println("Could not open info file: "+filePath);
				return mefitParams;
			}
			try{
				pro.load(fIn);
			}
			catch (IOException e) {
				System.out.println("Could not load content from info file: "+filePath);
				try { fIn.close(); } catch (IOException ce) { }
				return mefitParams;
			}
			String devicePN = pro.getProperty("PN");
			String sizeStr = pro.getProperty("SIZE");
			String rfid =  pro.getProperty("RFID");
			//retrieve the image resolution while parsing
			String xRes = pro.getProperty("RES");
			double pixSize = 0;
			int xResI;
			try {
				xResI = Integer.parseInt(xRes);
				// RES "0" gives 64 µm and any other integer 35 µm, so pixSize becomes 6.4e-5 or
				// 3.5e-5 metres; a missing or non-numeric RES leaves pixSize 0.
				pixSizeUm = xResI == 0 ? 64 : 35;
				pixSize = pixSizeUm * 1e-6;   
			}
			catch (NumberFormatException npe){    	 
			}
			System.out.println("XRayModule:fetchProScannerFiles:param file:" + mefitImgTyp + "/SIZE:" + sizeStr + "/RFID:" + 
					rfid + "/devicePN:" + devicePN + ":resolution:" + pixSizeUm);
			
            try 
            {
            	fIn.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }            	
		    // marker parameter: the list holds parsed ProScanner values
		    ImageParam IpNF =new ImageParam();
		    IpNF.setParamNumber(9999);
		    mefitParams.add(IpNF);
		  
			ImageParam IpRFID =new ImageParam();
			IpRFID.setParamNumber(19);
			IpRFID.setStringValue(rfid);
			mefitParams.add(IpRFID);
			
			ImageParam IpDevPN =new ImageParam();
			IpDevPN.setParamNumber(151);
			IpDevPN.setStringValue(devicePN);
			mefitParams.add(IpDevPN);
			
			ImageParam Ip =new ImageParam();
			Ip.setParamNumber(20);
			Ip.setDoubleValue(pixSize);
			mefitParams.add(Ip);
		}		
		return mefitParams;
	}	
    
    /**
     * Adds the sidecar data from the image path plus ".txt" to the image before insertion; device
     * 4 reads it through readProScannerImageParams, and every other device parses Device,
     * Resolution and Imagetype itself.
     */
    public void updateCImageParams(CImage savedImage, ImageInfo ii){

    	String infoFile = m_SavedFileName + ".txt";
    	if(m_DeviceType ==  4) {
    		LinkedList<ImageParam> mefitParams = readProScannerImageParams(infoFile);
    		String iRfid = "";
    		String devPN  = "";
    		double pixSize = 0, pixSizeI = 0;
    		
    		if(mefitParams != null){
    			// An empty list, from a missing or unreadable file, returns without touching the
    			// image.
    			if(mefitParams.size() == 0)
    				return;
        	
    			// After the marker, entry 20 sets the pixel size in micrometres, e.g. 3.5e-5 /
    			// 1e-6 = 35, and entry 19 the RFID attribute; a value at or below 1e-9, such as
    			// the 0 from an unreadable RES, leaves the pixel size unchanged but still writes
    			// attribute 20. An exception ends the loop quietly, keeping what was applied
    			// before it.
    			if(mefitParams.getFirst().getParamNumber() == 9999){
    				try{
	        			Iterator<ImageParam> it = mefitParams.iterator();
	        			ImageParam Temp = it.next();
	        			while(it.hasNext()){
	        				Temp = it.next();
	        				int pn =  Temp.getParamNumber();
	        				String pv = Temp.getStringValue();
	        				switch (pn) {
	    	        		case 151:
	    	        			//device part number
	    	        			devPN = Temp.getStringValue();
	    						break;
	    	        		case 20:
	    	        			pixSizeI = Temp.getDoubleValue();
	    	        			if(pixSizeI > 0.000000001){
	    	        				pixSize = pixSizeI;
	    	        				pixSize /= 1e-6;
	    	        				ii.setPixelSize((int)pixSize);
	    	        				m_PixelSize = (short)pixSize;
	    	        			}
	    						savedImage.replaceAttribute(pn, Temp.getDoubleValue());
	    	        			break;
	    	        		case 19:
	    	        			iRfid = Temp.getStringValue();
	    	        			savedImage.replaceAttribute(pn, Temp.getStringValue());
	    	        			break;
	    					default:
	    						break;
	    	        		}
	        			}
    				}
    				catch(Exception t){
        			
    				}
            	}
            	else{
            		savedImage.setImageParams(mefitParams);
            	}
       		}
    		
    		// With an RFID, entries 500 (RFID) and 110 (device text built from PN) are appended
    		// and the whole list, marker and raw entries included, replaces the image's
    		// parameters, dropping any set earlier; without an RFID the parameters stay as they
    		// were.
    		if(iRfid != null && !iRfid.isEmpty()){
        		ImageParam ip =new ImageParam();
    			ip.setParamNumber(500);
    			ip.setStringValue(iRfid);
    			mefitParams.add(ip);
    			if(!devPN.isEmpty()){
        			ImageParam ipC =new ImageParam();
        			ipC.setParamNumber(110);
        			ipC.setStringValue("ProScanner S/N:"+devPN);
        			mefitParams.add(ipC);
    			}
        		savedImage.setImageParams(mefitParams);
        		System.out.println("ImageParamDlg:saveImage:sensor id string:"+iRfid);
    		}	
    	}
    	else{
    		// Defaults used when there is no sidecar file: device "Unknown", no pixel size and
    		// image type 3.
    		String device = "Unknown";
    		double pixSizeUm = -1;
    		int intImgType = 3;
    		File file = new File(infoFile);
    		if (file.exists()) {
    			
    			Properties pro = new Properties();
    			FileInputStream fIn = null;
    			
    			try {
    				fIn = new FileInputStream(file);
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			}
    			// A file that cannot be opened is read as an empty one. A missing resolution keeps
    			// its default -1.
    			try{
    				if (fIn != null) pro.load(fIn);
    			}
    			catch (IOException e) {
    				e.printStackTrace();
    			}
    			// A missing Device key yields null, which is still stored in parameter 500 below.
    			device = pro.getProperty("Device");
    			// Resolution is read as micrometres; e.g. "42.5" gives pixel size 42 after
    			// truncation, and the default "-1" or a non-numeric value leaves the pixel size
    			// unset.
    			String xRes = pro.getProperty("Resolution", "-1");
    			
    			try {
					pixSizeUm = Double.parseDouble(xRes);
				} catch (NumberFormatException e) {
				}
    			
    			String devImgSrc = pro.getProperty("Imagetype");
    			int ty = 0;
    			try{
        			ty = Integer.parseInt(devImgSrc);
            	} 
            	catch (NumberFormatException nfe){
            	}    				
    			
    			// Imagetype 1 maps to type 3, 16 to 1 and 32 to 2; any other or unparsable value
    			// keeps 3.
    			switch(ty){
    			case 1:
    				intImgType = 3;
    				break;
    			case 16:
    				intImgType = 1;
    				break;
    			case 32:
    				intImgType = 2;
    				break;
    			default:
    			}
    			
    			System.out.println("updateCImageParams:param file:type:" + intImgType + "/" + ty + ":device:" + 
    					device + ":resolution:" + pixSizeUm);
    			
                try 
                {
                	if (fIn != null) fIn.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }    	        	
    		}	
    		ii.setImageType(intImgType);    
    		
    		// Unlike the device 4 path, this appends parameter 500 to the existing list instead of
    		// replacing it.
    		LinkedList<ImageParam> mefitParams = savedImage.getImageParams();
			if (mefitParams == null) 
			{
				mefitParams = new LinkedList<ImageParam>();
			}
    	    ImageParam iParam;
    		iParam = new ImageParam();
        	iParam.setParamNumber(500);
        	iParam.setStringValue(device);
            mefitParams.add(iParam);
            savedImage.setImageParams(mefitParams);
            if(pixSizeUm > 0){
            	m_PixelSize = (short)pixSizeUm;
            	ii.setPixelSize((int)pixSizeUm);
            }
    		
    	}
	}

    /**
     * addSavedImageToStudy
     * @param windowOwner
     * @param cStudy
     * @param cTemplateImage
     * @return True if successful.
     */
    public boolean addSavedImageToStudy(Frame windowOwner, CStudy cStudy, CTemplateImage cTemplateImage, int outVal)
    {
        // Registers m_SavedImage under the template slot of cStudy. A study ID of 0 means the
        // study exists only through the plan, so it is inserted first, with a missing UID and
        // accession number taken from the worklist entry, and the plan is updated to point at it.
        // Any failure shows a database error on windowOwner, or this dialog when null, and returns
        // false; steps already done stay done.
        Window tmpOwner = windowOwner != null ? windowOwner : this;
       try
        {
            // check if a study has been set for the existing imaging plan:
            Study study = cStudy.getStudy();
            if (study.getStudyID() == 0)
            {
                // need to generate a new study id since there is only an imaging plan so far:
                if (m_WorklistEntry != null)
                {
                    // might have incomplete worklist entry
                    if (study.getStudyInstanceUID() == null)
                    {
                        study.setStudyInstanceUID(m_WorklistEntry.getStudyInstanceUID());
                    }
                    if (study.getAccessionNumber() == null)
                    {
                        study.setAccessionNumber(m_WorklistEntry.getAccessionNumber());
                    }
                }
                study = insertStudy(study);
                cStudy.setStudy(study);
                if (m_CImagingPlan != null)
                {
                    // get the existing imaging plan:
                    ImagingPlan imagingPlan = m_CImagingPlan.getPlan();
                    ImagingPlan imagingPlanOriginal = new ImagingPlan(imagingPlan);
                    imagingPlan.setStudyID(study.getStudyID());
                    imagingPlan.setUpdatedBy(m_CUser.getPersonID());
                    // Zero dates make setDialogTitle below show today's date.
                    imagingPlan.setUpdatedDate(0);
                    imagingPlan.setUpdatedTime(0);
                    ImagingPlan imagingPlanUpdated = m_ImagingProxy.updateImagingPlan(imagingPlanOriginal, imagingPlan);
                    // Only the history ID returned by the proxy is copied back into the local
                    // plan.
                    m_CImagingPlan.getPlan().setHistoryID(imagingPlanUpdated.getHistoryID());
                    setDialogTitle();
                }
            }
            // The list holds only m_SavedImage, so one study image is inserted; if no image has
            // been saved, the ID lookup throws and is reported as a database error.
            ArrayList imageList = new ArrayList(1); 
            imageList.add(m_SavedImage);
            
            //
            // Now register the image(s) to the study->templateImage slot:
            if (imageList != null) 
            {
                for (Object image : imageList)
                {
                    // if there is no existing studyimage, insert new one:
                    StudyImage studyImage = new StudyImage();
                    studyImage.setStudyID(study.getStudyID());
                    studyImage.setTemplateImageID(cTemplateImage.getTemplateImageID());
                    studyImage.setImageID(((CDecodedImage)image).getImageID());
                    //
                    studyImage.setUpdatedBy(m_CUser.getPersonID());
                    //
                    StudyImage studyImageInserted = m_ImagingProxy.insertStudyImage(studyImage);
                    //
                    CStudyImage cStudyImageInserted = new CStudyImage(studyImageInserted);
                    cStudyImageInserted.setCDecodedImage((CDecodedImage)image);
                    cTemplateImage.addCStudyImage(cStudyImageInserted);
                }
                imageList.clear(); // se we don't reutilize the images
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            showMsgLater(tmpOwner, "Database error\n" + t.getMessage(), "Romexis", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Inserts a study into the DB. 
     * @param study
     * @return Throws if operation failed.
     */
    private Study insertStudy(Study study) throws Exception
    {
        // A UID already taken from the worklist is kept; otherwise a new one is generated. Patient
        // and updater are always overwritten, a zero study date becomes the current date and time,
        // and the returned study carries the database ID that callers store.
        if (study.getStudyInstanceUID() == null)
        {
            // the UID might be set when the study is derived from the worklist entry
            study.setStudyInstanceUID(DicomTools.generateUID(1));
        }
        study.setPatientID(m_CPatient.getPersonID());
        study.setUpdatedBy(m_CUser.getPersonID());
        if (study.getStudyDate() == 0)
        {
            RxDateTime rxDateTime = RxTimeTools.getRxDateTime();
            study.setStudyDate(rxDateTime.m_Date);
            study.setStudyTime(rxDateTime.m_Time);
        }
        return m_ImagingProxy.insertStudy(study);
    }

    /**
     * Hook for subclasses; the null returned here is passed to setImageParams in storeImage.
     */
    protected LinkedList<ImageParam> getParamsFromImage(){
    	return null;
    }
    
    /**
     * 
     * @param parent
     * @param message
     * @param function
     * @param status
     * @param didApi
     */
    public static void showErrorMsg(Component parent, String message, String function, int status, DidapiWrapper didApi)
    {
        // For example message "Failed", status 1 and no function give "Failed", a blank line, then
        // the code label followed by ": 1"; storeImage passes the image source as status.
        String title = ResImg.T_DIDAPI_ERROR;
        String ext = null;
        if (function != null)
        {
            ext = "\n\n" + ResImg.L_DIDAPI_CODE + ": " + status + " Function: " + function;
        }
        else
        {
            ext = "\n\n" + ResImg.L_DIDAPI_CODE + ": " + status;
        }
        showMsgLater(parent, message + ext, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showErrorMsg(Component parent, String message)
    {
        // Same title as the static variant but without a code line.
        showMsgLater(parent, message, ResImg.T_DIDAPI_ERROR, JOptionPane.ERROR_MESSAGE);
    }


    protected static void showMsgLater(final Component fparent, final String fmsg, final String ftitle, final int fmessageType)
    {
        // Off the event dispatch thread this blocks in invokeAndWait until the message is closed;
        // on it the modal message is shown directly. An invokeAndWait failure is only printed.
        if (!EventQueue.isDispatchThread()){
	        Runnable doSwingDispatch = new Runnable() {
	            public void run() {
	                JOptionPane.showMessageDialog(fparent, fmsg, ftitle, fmessageType);
	            }
	        };
	
	        try {
	            EventQueue.invokeAndWait(doSwingDispatch);
	        } catch (Throwable t) {
	            System.out.println("invokeAndWait failed");
	        }
        }
        else {
        	JOptionPane.showMessageDialog(fparent, fmsg, ftitle, fmessageType);
        }
    }

    
    /**
     * Cleans up the resources and exit the dialog
     */
    protected void done()
    {
        // wait for the initialization to finish
        boolean waiting = false;
        // Waits at most 10 one-second sleeps for m_initDone, since cnt-- counts 10 down to 1, then
        // stops polling and disposes even if initialization is still running.
        int cnt = 10;
        while (!m_initDone && cnt-- > 0) {
            try {
                waiting = true;
                Thread.sleep(1000);
            } catch (InterruptedException se) {
                // nothing
            }
        }
        if (m_PollTimer != null) m_PollTimer.stop();
        dispose();
    }

    /**
     * Closes the dialog and sends the performed procedure step when MPPS is enabled
     */
    @Override
    protected void onOK()
    {
        // The dialog is disposed first; with MPPS enabled and the create step reported OK, any
        // running sender is interrupted and a new thread sends the N-SET with the collected
        // series.
        done();
        if (m_MppsEnabled && m_MppsSenderThread != null && m_MppsSenderThread.getCreateOK()) 
		{
			if (m_MppsSenderThread != null) 
			{
				m_MppsSenderThread.interruptThread();
			}	

			//send PerformedProcedureStep as N-set			
			m_MppsSenderThread = new MppsSenderThread(DcmMppsScu.N_SET, null, m_PerformedProcedureStep, 
												m_CPatient, 
												m_WorklistEntry, 
												m_CStudy, m_CSeries, 
												m_ClientWsID, 
												m_CAe, 
												m_CLocalSettings); 
			m_MppsSenderThread.startThread();		
		}	
    }

    /**
     * Asks for confirmation when the exposure can no longer be cancelled, then closes the dialog
     */
    @Override
    protected void onCancel()
    {
        // Confirmation is asked only after a flag-less poll has cleared m_CancelEnabled; closing
        // the prompt without an answer returns a value other than NO_OPTION, so it closes the
        // dialog like YES.
        if (!m_CancelEnabled)
        {
            int response = JOptionPane.showConfirmDialog(this, ResImg.MSG_CANCEL_EXPOSURE,
                ResImg.L_CANCEL_EXPOSURE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.NO_OPTION)
            {
                return;
            }
        }
        done();
    }

    /**
     * Preview area that receives its image through the inherited setImage in storeImage or through
     * setPreviewImage.
     */
    protected final class PreviewPanel extends IntraOffsetPanel
    {
        Rectangle m_Rect = new Rectangle( 0, 0, 0, 0 );

        //
        public PreviewPanel()
        {
            setLayout(new BorderLayout());
            m_PaintOrigImage = false;
        }

        /**
         * Replaces the image shown in the preview.
         */
        public void setPreviewImage(CDecodedImage cDImage)
        {
            super.replaceImage(cDImage);
        }

        /**
         * Implement the paintComponent method to copy the image to the component
         */
        @Override
        public void paintComponent(Graphics g)
        {
            if (m_CDImage == null)
            {
                super.paintComponent(g);
                return;
            }
            super.paintComponent(g);
        }
    }

    // ================
    // EVENT ADAPTORS
    // ================

    /**
     * Starts the capture initialization in a background thread when the window is opened.
     */
    class DCaptureAdapter extends WindowAdapter // Window Show Adapter
    {
        @Override
        public void windowOpened(WindowEvent e)
        {
            // Only an open before a successful init starts a thread; initCapture itself also
            // returns early when already initialized.
            if (!m_bInitialized)
            {
                m_LabelStatus.setText(ResImg.L_INITIALIZING_CONNECTION);

                final Runnable runInitCapture = new Runnable()
                {
                    public void run()
                    {
                        // Any throwable from initCapture is swallowed, but m_initDone is still set
                        // so done stops waiting.
                        try
                        {
                            initCapture();
                        }
                        catch (Throwable t)
                        { }
                        m_initDone = true;
                    }
                };
                try
                {
                    Thread captureThread = new Thread(runInitCapture, "CaptureThread " + RxTimeTools.getDateTimeString());
                    // One below the caller's priority, never below 1: e.g. 5 gives 4, and 1 gives
                    // 0, which is raised to 1.
                    int prio = Thread.currentThread().getPriority() - 1;
                    captureThread.setPriority(prio > 1 ? prio : 1);
                    // Cleared before start so a done call racing the new thread waits for it; if
                    // starting fails it stays false and done waits its full ten seconds.
                    m_initDone = false;
                    captureThread.start();
                }
                catch (Throwable t)
                {
                    RxLogWriter.writeLogMsg("Failed to create capture thread", t);
                    RxLogWriter.writeAllStackTraces();
                }
            }
        }
    }
}
