/* Stand-in: replacement of the maker's romexis_lib_dicom library (DICOM files and services). This
 * sender would report a performed procedure step to the MPPS service of the DICOM AE; there is no
 * such service here (and nothing in the program switches MPPS on), so it only logs. */
package romexis_lib_dicom.pmdicom;

import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_dicom.types.CSeries;
import romexis_lib_dicom.types.CWorklistEntry;
import romexis_lib_dicom.types.PerformedProcedureStep;
import romexis_lib_resource.types.CPatient;
import sellemex.types.CDicomAe;
import sellemex.types.CStudy;

/**
 * Sends one MPPS command (a DcmMppsScu command, such as N_SET) in the background.
 */
public class MppsSenderThread {

	private final int m_Command;
	private Thread m_Thread;
	private volatile boolean m_CreateOK = false;

	public MppsSenderThread(int command, Object previous, PerformedProcedureStep step, CPatient patient,
			CWorklistEntry worklistEntry, CStudy study, CSeries series, int clientWsID, CDicomAe ae,
			CLocalSettings localSettings) {
		m_Command = command;
	}

	/** true once the step was created at the MPPS service; never here. */
	public boolean getCreateOK() {
		return m_CreateOK;
	}

	public void startThread() {
		m_Thread = new Thread(() -> RxLogWriter.writeLogMsg("MPPS command " + m_Command
				+ " not sent: no MPPS service is available", true), "MppsSender");
		m_Thread.start();
	}

	public void interruptThread() {
		if (m_Thread != null)
			m_Thread.interrupt();
	}
}
