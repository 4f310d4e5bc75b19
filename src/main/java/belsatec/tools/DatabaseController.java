package belsatec.tools;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

import belsatec.res.img.ResImg;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_base.res.RxText;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAbutmentLib;
import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.ImplantLib;

/**
 * Client-side access to the implant and abutment libraries through the imaging proxy. Without a
 * proxy, add and update return the caller's data wrapped again, and deletes do nothing.
 */
public class DatabaseController {

	/*
	 * Class members
	 */

	protected IImagingProxy m_ImagingProxy;
	protected IBaseProxy m_BaseProxy;
	protected Frame m_Frame;
	protected int m_ClientWsID;
	protected boolean m_LibImplantCheck = true;

	/**********************************************************************

	 !!! CONSTRUCTORS AND INITIALIZING !!!

	 **********************************************************************/

	public DatabaseController(Frame frame, IImagingProxy pr, IBaseProxy base) {
		this(frame, pr, base, 0);
	}

	/**
	 * @param clientWsID
	 *            the workstation whose local settings are stored
	 */
	public DatabaseController(Frame frame, IImagingProxy pr, IBaseProxy base, int clientWsID) {
		m_Frame = frame;
		m_ImagingProxy = pr;
		m_BaseProxy = base;
		m_ClientWsID = clientWsID;
	}

	/**
	 * This only checks that an imaging proxy was supplied. No server round trip is made.
	 */
	public boolean DBConnection() {
		if (m_ImagingProxy == null)
			return false;
		return true;
	}

	/**
	 * Adds an implant to the database
	 * 
	 * @param newImplant
	 *            Implant to be added
	 */
	public CImplantLib addLibraryImplant(CImplantLib newImplant)
			throws Exception {
		// The result starts from the caller's data, so a wrapper is still returned when there is
		// no connection.
		ImplantLib implantGS = newImplant.getImplantLib();
		if (DBConnection())
			implantGS = m_ImagingProxy.insertLibraryImplant(newImplant
					.getImplantLib());
		return new CImplantLib(implantGS);
	}

	/**
	 * Updates an existing implant to the database
	 * 
	 * @param implant
	 *            An existing implant
	 */
	public CImplantLib updateLibraryImplant(CImplantLib implant)
			throws Exception {
		// Both the previous and the edited entry are sent to the proxy. Without a connection the
		// edited entry is returned as it is.
		ImplantLib implantGS = implant.getImplantLib();
		if (DBConnection())
			implantGS = m_ImagingProxy.updateLibraryImplant(
					implant.getOldImplantLib(), implant.getImplantLib());
		return new CImplantLib(implantGS);
	}

	/**
	 * Updates an existing abutment to the database
	 * 
	 * @param abutment
	 *            An existing abutment
	 */
	public CAbutmentLib updateLibraryAbutment(CAbutmentLib abutment)
			throws Exception {
		AbutmentLib abutmentGS = abutment.getAbutmentLib();
		if (DBConnection())
			abutmentGS = m_ImagingProxy.updateLibraryAbutment(
					abutment.getOldAbutmentLib(), abutment.getAbutmentLib());
		return new CAbutmentLib(abutmentGS);
	}

	/**
	 * Stores the workstation's default implant: its external id in local setting 514.
	 */
	public void setDefaultImplant(CImplantLib implant) throws Exception {
		DbTools.updateSettingN(m_BaseProxy, m_ClientWsID, 514, implant.getExternalId());
	}

	/**
	 * Stores the edited values of an implant placed on an image
	 */
	public CImplant updateImplant(CImplant implant) throws Exception {
		return m_ImagingProxy.updateImplant(implant);
	}

	/**
	 * Deletes a list of implants from the database
	 * 
	 * @param implants
	 *            list of implants to be deleted
	 */
	public void deleteLibraryImplants(Vector<CImplantLib> implants)
			throws Exception {
		// The first failing delete stops the loop and its exception propagates. Items processed
		// before it stay deleted.
		for (CImplantLib i : implants)
			deleteLibraryImplant(i);
	}

	/**
	 * Deletes an implant from the database
	 * 
	 * @param implant
	 *            Implant to be deleted
	 */
	public void deleteLibraryImplant(CImplantLib implant) throws Exception {
		// Deletion is a status update, not a removal. Without a connection the entry is left
		// untouched, including its status.
		if (DBConnection()) {
			// status 3 marks the implant as deleted
			implant.getImplantLib().setStatus(3);
			m_ImagingProxy.updateLibraryImplant(implant.getOldImplantLib(),
					implant.getImplantLib());
		}
	}

	/**
	 * Deletes a list of abutments from the database
	 * 
	 * @param abutments
	 *            list of abutments to be deleted
	 */
	public void deleteLibraryAbutments(Vector<CAbutmentLib> abutments)
			throws Exception {
		for (CAbutmentLib i : abutments) {
			deleteLibraryAbutment(i);
		}
	}

	/**
	 * Deletes an abutment from the database
	 * 
	 * @param abutment
	 *            abutment to be deleted
	 */
	public void deleteLibraryAbutment(CAbutmentLib abutment) throws Exception {
		if (DBConnection()) {
			// status 3 marks the abutment as deleted
			abutment.getAbutmentLib().setStatus(3);
			m_ImagingProxy.updateLibraryAbutment(abutment.getOldAbutmentLib(),
					abutment.getAbutmentLib());
		}
	}

	/**
	 * Retrieves the list of implants from the Database if there is a DB
	 * connection and create a hashmap with manufacturer and system as key and
	 * the values connected to each key
	 * 
	 * @return HashMap<String, Vector<CImplantLib>>
	 */
	public HashMap<String, Vector<CImplantLib>> getLibraryImplants() {

		HashMap<String, Vector<CImplantLib>> listOfImplants = new HashMap<String, Vector<CImplantLib>>();

		try {
			LinkedList<ImplantLib> i = m_ImagingProxy.getLibraryImplants();

			// The flag is copied once per call. Implants with external ID 0 are still repaired for
			// the rest of this call after an alert clears m_LibImplantCheck. Later calls start
			// with the flag false, so they neither repair nor warn.
			boolean alert = m_LibImplantCheck;

			for (ImplantLib implant : i) {

				/*
				 * Implants without a display diameter get their diameters set
				 * from the occlusal and apical diameters
				 */

				if (implant.getStatus() == 1) {

					// Only active (status 1) implants with a zero display diameter are considered.
					// External ID 0 means a local entry, which is repaired; any other ID triggers
					// the one-time alert.
					if (alert && implant.getDisplayDiam() == 0.0) {
						if (implant.getExternalID() == 0) {
							CImplantLib tmpIm = new CImplantLib(implant);
							tmpIm.setDiameters(implant.getOcclusalDiam(),
									implant.getApicalDiam(),
									implant.getOcclusalDiam());
							this.updateLibraryImplant(tmpIm);
						} else {
							if (m_LibImplantCheck)
								libraryDeprecationAlert();
						}
					}

					// Manufacturer "A" and product line "B" give the key "A|B". A null part
					// appears as the text "null". Each group keeps the server's order.
					String makerSystemKey = implant.getManufacturer() + "|"
							+ implant.getProductLine();
					CImplantLib tempImplant = new CImplantLib(implant);

					if (listOfImplants.containsKey(makerSystemKey)) {
						Vector<CImplantLib> implantBox = listOfImplants
								.get(makerSystemKey);
						implantBox.add(tempImplant);
					} else {
						Vector<CImplantLib> implantBox = new Vector<CImplantLib>();
						implantBox.add(tempImplant);
						listOfImplants.put(makerSystemKey, implantBox);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing proxy, is only logged. The map built so far is
			// returned, which may be partial or empty.
			e.printStackTrace(System.out);
		}

		return listOfImplants;
	}

	/**
	 * Clearing the flag means the dialog appears at most once per controller.
	 */
	protected void libraryDeprecationAlert() {
		JOptionPane
				.showMessageDialog(m_Frame,
						ResImg.MSG_IMPLANT_LIBRARY_DEPRECATED,
						RxText.T_ERR_DB, JOptionPane.ERROR_MESSAGE);
		m_LibImplantCheck = false;
	}

	/**
	 * Download file into the temporal directory if it is not available from
	 * NDServer/geometries directory. The file is expected to be found in
	 * geometries/implants subdirectory.
	 * 
	 * @param stlFile
	 *            the relative file path in geometries/implants directory.
	 * @return the local file path of the implant stl file.
	 */
	public String getImplantStlFile(String stlFile) {

		/*
		 * Make the implant stl separator. Strip 'geometries' part if exists.
		 */

		if (stlFile.startsWith("geometries")) {
			// "geometries/implants/x/a.stl" finds "implants" at 11, so 11 + 8 + 1 = 20 and the
			// result is "x/a.stl".
			int beginIndex = stlFile
					.indexOf("implants")
					+ "implants".length() + 1;
			stlFile = stlFile.substring(beginIndex);
		}

		String implantFile = null;

		/*
		 * Get the implant base dir. The model file CAN be in the base dir, but
		 * it MUST be in the base dir or some of its subdirectories. If not
		 * found, then try to download the file.
		 */

		String userdir = System.getProperty("user.dir");
		String tmpdir = System.getProperty("java.io.tmpdir");
		File usf = new File(userdir);
		usf = usf.getParentFile();
		// The local tree is looked for under the parent of the working directory, not inside it.
		File localFile = new File(usf, "geometries/implants/" + stlFile);

		try {
			// The local file is used where it exists; otherwise it is downloaded.
			if (!localFile.exists()) {
				// Downloads land flat in the temp directory under the bare file name. Same-named
				// files from different subdirectories therefore share one temp path.
				implantFile = new File(tmpdir, localFile.getName())
						.getAbsolutePath();
				ExportTools.downloadFile(m_BaseProxy,
						"geometries/implants/",
						stlFile, implantFile);
			} else {
				implantFile = localFile.getAbsolutePath();
			}
		} catch (Exception e) {
			// Callers get null when the download fails.
			implantFile = null;
			e.printStackTrace(System.out);
		}

		return implantFile;
	}

	/**
	 * Download file into the temporal directory if it is not available from
	 * NDServer/geometries directory. The file is expected to be found in
	 * geometries/implants subdirectory.
	 * 
	 * @param stlFile
	 *            A file path which has the stl extension
	 * @return the local file path of the vox file
	 */
	public String getVoxFile(String stlFile) {
		/*
		 * Resolve the VoxFile simply by replacing stl part with vox
		 */

		String voxPath = stlFile.replace("/stl/", "/vox/");
		voxPath = voxPath.replace(".stl", ".vox");

		/*
		 * Make the vox separator. Strip 'geometries' part if exists.
		 */

		if (voxPath.startsWith("geometries")) {
			int beginIndex = voxPath
					.indexOf("implants")
					+ "implants".length() + 1;
			voxPath = voxPath.substring(beginIndex);
		}

		/*
		 * Get the implant base dir. The model file CAN be in the base dir, but
		 * it MUST be in the base dir or some of its subdirectories. If not
		 * found, then try to download the file.
		 */

		String userdir = System.getProperty("user.dir");
		String tmpdir = System.getProperty("java.io.tmpdir");
		File usf = new File(userdir);
		usf = usf.getParentFile();
		File localFile = new File(usf, "geometries/implants/" + voxPath);

		String voxFile = null;

		try {
			if (!localFile.exists()) {
				voxFile = new File(tmpdir, localFile.getName())
						.getAbsolutePath();
				ExportTools.downloadFile(m_BaseProxy,
						"geometries/implants/",
						voxPath, voxFile);
			} else {
				voxFile = localFile.getAbsolutePath();
			}
		} catch (Exception e) {
			// Unlike the stl variant, a failure here returns null without logging.
			voxFile = null;
		}

		return voxFile;
	}

	/**
	 * Retrieves the list of abutments from the Database if there is a DB
	 * connection and create a hashmap with manufacturer and system as key and
	 * the values connected to each key
	 * 
	 * @return HashMap<String, Vector<CAbutmentLib>>
	 */
	public HashMap<String, Vector<CAbutmentLib>> getLibraryAbutments() {

		HashMap<String, Vector<CAbutmentLib>> listOfAbutments = new HashMap<String, Vector<CAbutmentLib>>();
		try {
			LinkedList<AbutmentLib> a = m_ImagingProxy.getLibraryAbutments();

			for (AbutmentLib abutm : a) {

				if (abutm.getStatus() == 1) {

					String makerSystemKey = abutm.getManufacturer() + "|"
							+ abutm.getProductLine();
					CAbutmentLib tempAbut = new CAbutmentLib(abutm);

					if (listOfAbutments.containsKey(makerSystemKey)) {
						Vector<CAbutmentLib> abutmentBox = listOfAbutments
								.get(makerSystemKey);
						abutmentBox.add(tempAbut);
					} else {
						Vector<CAbutmentLib> abutmentBox = new Vector<CAbutmentLib>();
						abutmentBox.add(tempAbut);
						listOfAbutments.put(makerSystemKey, abutmentBox);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		return listOfAbutments;
	}

	public Color getDefaultImplantColor() {
		/*
		 * Implants will be blue as default.
		 */
		return Color.BLUE;
	}
}
