package renvitec.pspcapture;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.JOptionPane;

import belsatec.imodule.IRxApplication;
import belsatec.res.img.ResImg;

import platescanner.PlateScanner;

import romexis_lib_base.res.RxText;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.types.RxSettings;

import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.types.CUser;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CImagingPlan;
import sellemex.types.CStudy;
import sellemex.types.CTemplateImage;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;

/**
 * Capture dialog of the image-plate scanner (device type 4). Each plate the scanner software
 * reads is saved as the plan's next image and registered in the study's slot for it.
 */
@SuppressWarnings("serial")
public class PlateScannerCaptureDlg extends PspCaptureDlg
{
    /** Global setting: 1 = DICOM is licensed. */
    public static final int GN_DICOM_LICENSED = 2111;

    private static final String INFO_FILE = "scanned.txt";

    // the plan's images, in order; an image ID of 0 is still to be taken
    private final LinkedList<PlanImage> m_PlanImages;

    public PlateScannerCaptureDlg(Frame owner, IImagingProxy imagingProxy, CPatient cPatient, CUser cUser,
            int clientWsID, CImagingPlan cImagingPlan, LinkedList<PlanImage> planImages, CStudy cStudy,
            CLocalSettings cLocalSettings, boolean dicomLicensed)
    {
        super(owner, ResImg.T_PSP_CAPTURE, imagingProxy, cPatient, false, null, cUser, clientWsID, cImagingPlan,
                cLocalSettings, dicomLicensed, true);
        m_PlanImages = planImages;
        m_CStudy = cStudy;
        m_tempDirOS = new File(System.getProperty("java.io.tmpdir"), "pspscan").getPath() + File.separator;
        new File(m_tempDirOS).mkdirs();
        setInfoFile(INFO_FILE);
        if (cImagingPlan != null)
        {
            setNtoNMode();
        }
        // a plate left over from an earlier session is not scanned again
        new File(m_scannedPathsInfoFile + ".flag").delete();
    }

    /**
     * Opens the dialog for the application's current patient with the patient's (newest) imaging
     * plan, its study and template, or without a plan if the patient has none.
     */
    public static void open(IRxApplication app)
    {
        CPatient cPatient = app.getCurrentPatient();
        if (cPatient == null)
        {
            return;
        }
        IImagingProxy proxy = app.getImagingProxy();
        try
        {
            ImagingPlan example = new ImagingPlan();
            example.setPatientID(cPatient.getPersonID());
            LinkedList<CImagingPlan> plans = proxy.selectImagingPlans(example);
            CImagingPlan cPlan = plans.isEmpty() ? null : plans.getLast();
            LinkedList<PlanImage> planImages = new LinkedList<PlanImage>();
            CStudy cStudy = null;
            if (cPlan != null)
            {
                PlanImage planExample = new PlanImage();
                planExample.setPlanID(cPlan.getPlan().getPlanID());
                planImages = proxy.selectPlanImages(planExample);
                cStudy = proxy.readStudy(cPlan.getPlan());
            }
            new PlateScannerCaptureDlg(app.getMainFrame(), proxy, cPatient, app.getCurrentUser(),
                    app.getClientWsID(), cPlan, planImages, cStudy, new CLocalSettings(),
                    RxSettings.getGN(GN_DICOM_LICENSED, 0) == 1).setVisible(true);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(app.getMainFrame(), RxText.T_ERR_DB + "\n" + e, ResImg.T_PSP_CAPTURE,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Starts the scanner software for the next plate and polls for it.
     */
    @Override
    protected void startNewScan()
    {
        new File(m_scannedPathsInfoFile + ".flag").delete();
        new File(m_scannedPathsInfoFile).delete();
        PlateScanner.scan(new File(m_tempDirOS), INFO_FILE);
        // before the capture is initialized, its start begins the polling
        if (m_bInitialized)
        {
            initExp();
        }
    }

    /**
     * Shows the scanner's status file in the status row.
     */
    @Override
    protected void parseScannerMsg()
    {
        File file = new File(m_tempDirOS + PlateScanner.STATUS_FILE);
        if (!file.exists())
        {
            return;
        }
        Properties status = new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            status.load(in);
        }
        catch (IOException e)
        {
            return;
        }
        m_proscStatus.setText(status.getProperty("STATUS", ResImg.L_STATUS_NONE));
        m_proscMode.setText(status.getProperty("MODE", "---"));
        m_proscReso.setText(status.getProperty("RES", "HD"));
        m_proscSize.setText(status.getProperty("SIZE", ResImg.L_NO_IP));
        m_proscProID.setText(status.getProperty("PROID", ResImg.L_NO_PRO_ID));
        m_proscSN.setText(ResImg.L_SN + ": " + status.getProperty("SN", "0"));
    }

    /**
     * Saves the scanned image as the plan's next image and, once saved, registers it in the study's slot.
     * Without a plan image left, the image is saved without a plan.
     */
    @Override
    protected void imageReady()
    {
        // the status as the scanner left it with the plate
        parseScannerMsg();
        PlanImage planImage = null;
        for (PlanImage pi : m_PlanImages)
        {
            if (pi.getImageID() == 0)
            {
                planImage = pi;
                break;
            }
        }
        if (saveImage(new ImageInfo(), planImage) && planImage != null)
        {
            for (CTemplateImage slot : m_CStudy.getCTemplateImages())
            {
                if (slot.getTemplateImageID() == planImage.getTemplateImageID())
                {
                    addSavedImageToStudy(null, m_CStudy, slot, 0);
                }
            }
        }
    }

    @Override
    protected int getNtoNReady()
    {
        int ready = 0;
        for (PlanImage pi : m_PlanImages)
        {
            if (pi.getImageID() != 0)
            {
                ready++;
            }
        }
        return ready;
    }

    @Override
    protected int getNtoNCnt()
    {
        return m_PlanImages.size();
    }
}
