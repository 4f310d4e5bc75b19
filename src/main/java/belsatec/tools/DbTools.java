package belsatec.tools;

import java.awt.Component;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import belsatec.res.AdmText;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_base.res.RxText;
import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.types.RxSettings;
import romexis_lib_base.typesg.GlobalSetting;
import romexis_lib_base.typesg.LaunchTarget;
import romexis_lib_base.typesg.LocalSetting;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDicomAe;
import sellemex.typesg.DicomAe;

import romexis_lib_resource.iserver.IResourceProxy;
import romexis_lib_resource.typesg.Device;
import romexis_lib_resource.typesg.Person;

/**
 * Static helpers for settings, launch targets, DICOM AEs and cached names. The name caches only
 * ever grow, so a name changed on the server keeps its cached value for the life of the process.
 */
public class DbTools {

	/**
	 * Must be assigned before name lookups happen. While it is null, getDeviceName and getName
	 * return the numeric ID as text.
	 */
	public static IResourceProxy m_ResourceProxy = null;
	private static Hashtable<Integer, String> m_DeviceNames = null;
	private static Hashtable<Integer, String> m_Names = null;

	private DbTools() {
		// Data base tools do not need an instance
	}

	/**
	 * This method updates a local setting. If the value was already there it is
	 * updated in DB. If not, it is saved.
	 * 
	 * @param proxy
	 *            The communication proxy to be used
	 * @param localSettings
	 *            Hold to get the local settings
	 * @param sKey
	 *            ID of the setting which will be updated
	 * @param clientWsID
	 *            ID of the workstation where the client is. Updated settings
	 *            will be stored with this id
	 * @param localSetting
	 *            The new value to be saved. The other values will be updated
	 *            from existing values
	 * @throws Exception
	 *             If the setting cannot be saved
	 */
	public static void updateSetting(IBaseProxy proxy,
			CLocalSettings localSettings, int sKey, int clientWsID,
			LocalSetting localSetting) throws Exception {

		// The static CLocalSettings cache decides between update and insert.
		LocalSetting ls = CLocalSettings.getSetting(sKey);
		localSetting.setSKey(sKey);
		localSetting.setClientWsID(clientWsID);

		try {
			if (ls != null) {
				/*
				 * Here we use the new value with the left values taken from the
				 * old item
				 */

				localSetting.setSettingID(ls.getSettingID());
				// The proxy returns the stored setting, and that result is what gets cached.
				ls = proxy.updateLocalSetting(ls, localSetting);
			} else {
				ls = proxy.insertLocalSetting(localSetting);
			}
			// The cache is refreshed only after the server call succeeds. On failure the old
			// cached value remains.
			CLocalSettings.replaceSetting(ls);
		} catch (Exception e) {
			// The error is logged and rethrown as a plain Exception that carries only the message
			// text.
			String errMsg = RxText.E_UPDATE_LOCAL_SETTINGS_FAILED + " Key: "
					+ sKey + "\n" + e.getMessage();
			RxLogWriter.writeLogMsg(errMsg, false);
			throw new Exception(errMsg);
		}
	}

	/**
	 * Integer counterpart of updateSetting that builds the setting from scratch instead of using a
	 * caller-supplied object.
	 */
	public static void updateSettingN(IBaseProxy proxy, int clientWsID,
			int sKey, int value) throws Exception {

		LocalSetting ls = CLocalSettings.getSetting(sKey);
		LocalSetting newls = new LocalSetting();
		newls.setSKey(sKey);
		newls.setClientWsID(clientWsID);
		newls.setIntValue(value);

		try {
			if (ls != null) {
				/*
				 * Here we use the new value with the left values taken from the
				 * old item
				 */

				newls.setSettingID(ls.getSettingID());
				newls = proxy.updateLocalSetting(ls, newls);
			} else {
				newls = proxy.insertLocalSetting(newls);
			}
			CLocalSettings.replaceSetting(newls);
		} catch (Exception e) {
			String errMsg = RxText.E_UPDATE_LOCAL_SETTINGS_FAILED + " Key: "
					+ sKey + "\n" + e.getMessage();
			RxLogWriter.writeLogMsg(errMsg, false);
			throw new Exception(errMsg);
		}
	}

	/**
	 * Returns null, not an empty list, when the query fails. The failure is only logged.
	 */
	public static LinkedList<LaunchTarget> getLaunchTargets(
			IBaseProxy baseproxy, int moduleID) {

		LaunchTarget lt = new LaunchTarget();
		lt.setModuleID(moduleID);
		LinkedList<LaunchTarget> ltlist = null;

		try {
			ltlist = baseproxy.selectLaunchTargets(lt);

		} catch (Exception e) {
			String errMsg = "Failed to get LaunchTargets"
					+ " from database\n" + e;
			RxLogWriter.writeLogMsg(errMsg, false);
		}
		return ltlist;
	}

	/**
	 * A given list is used as is; otherwise targets are fetched. A single target wins without
	 * consulting the setting. Otherwise the local setting picks by ID. The result is null when
	 * fetching fails, the setting is negative or unset, or no ID matches; an empty list always
	 * ends in null.
	 */
	public static LaunchTarget getDefaultLaunchTarget(IBaseProxy baseproxy,
			int moduleID, LinkedList<LaunchTarget> ltlist,
			CLocalSettings localSettings, int setting) {

		if (ltlist == null) {

			ltlist = getLaunchTargets(baseproxy, moduleID);

			if (ltlist == null) {
				return null;
			}
		}

		if (ltlist.size() == 1)
			return ltlist.getFirst();

		int defaultlt = CLocalSettings.getIntVal(setting, -1);

		if (defaultlt < 0) {
			return null;
		}

		for (LaunchTarget lt : ltlist) {
			if (lt.getLtID() == defaultlt) {
				return lt;
			}
		}

		return null;
	}

	/**
	 * Updates the value of global setting with the given value
	 * 
	 * This method is a slightly different from the other updateGlobalSetting
	 * method which only defines the key and the value and not the whole global
	 * setting.
	 * 
	 * @param baseProxy
	 *            communication proxy
	 * @param key
	 *            key to be updated
	 * @param value
	 *            value to put in place
	 * @return A succesfull update
	 */
	public static boolean replaceGlobalSettingS(IBaseProxy baseProxy, int key,
			String value, JComponent c) {

		// Only the key and string value are filled in, and the value returned by the server is
		// what gets cached.
		GlobalSetting gs = new GlobalSetting();
		gs.setSKey(key);
		gs.setStringValue(value);
		try {
			gs = baseProxy.replaceGlobalSettingValue(gs);
			RxSettings.replaceGS(gs.getSKey(), gs.getStringValue());
			return true;
		} catch (Exception e) {
			String errMsg = RxText.E_UPDATE_GLOBAL_SETTINGS_FAILED + " Key: "
					+ key + "\n" + e;
			RxLogWriter.writeLogMsg(errMsg, false);
			// Failures are shown to the user on c and reported as false instead of being thrown.
			JOptionPane.showMessageDialog(c,
					RxText.E_UPDATE_GLOBAL_SETTINGS_FAILED + " Key: " + key
							+ "\n" + e.getMessage(), RxText.T_ERR_DB,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Updates the global setting with the given GlobalSetting in the database
	 * and updates the global settings in memory accordingly.
	 * 
	 * @param baseProxy
	 *            communication proxy
	 * @param globalSetting
	 *            a Global setting class to connect to databasetable and update
	 *            the global settings in memory
	 * @throws Exception
	 *             if the setting could not be updated
	 */
	public static boolean replaceGlobalSetting(IBaseProxy baseProxy,
			GlobalSetting globalSetting) throws Exception {
		globalSetting = baseProxy.replaceGlobalSettingValue(globalSetting);

		/*
		 * Update the value in memory also
		 */

		if (globalSetting.getIntValue() > 0) {
			// Integer values of zero or below are not written to memory, so the previous cached
			// integer stays.
			RxSettings.replaceGN(globalSetting.getSKey(),
					globalSetting.getIntValue());
		}

		// Any non-null string value is cached, including an empty one.
		if (globalSetting.getStringValue() != null) {
			RxSettings.replaceGS(globalSetting.getSKey(),
					globalSetting.getStringValue());
		}

		return true;
	}

	/**
	 * Updates the value of global setting with the given value
	 * 
	 * This method is a slightly different from the other updateGlobalSetting
	 * method which only defines the key and the value and not the whole global
	 * setting.
	 * 
	 * @param baseproxy
	 *            communication proxy
	 * @param key
	 *            key to be updated
	 * @param value
	 *            value to put in place
	 * @return A succesfull update
	 */
	public static boolean replaceGlobalSettingN(IBaseProxy baseproxy, int key,
			int value, JComponent c) {

		GlobalSetting gs = new GlobalSetting();
		gs.setSKey(key);
		gs.setIntValue(value);
		try {
			gs = baseproxy.replaceGlobalSettingValue(gs);
			RxSettings.replaceGN(gs.getSKey(), gs.getIntValue());
			return true;
		} catch (Exception e) {
			String errMsg = RxText.E_UPDATE_GLOBAL_SETTINGS_FAILED + " Key: "
					+ key + "\n" + e;
			RxLogWriter.writeLogMsg(errMsg, false);
			JOptionPane.showMessageDialog(c,
					RxText.E_UPDATE_GLOBAL_SETTINGS_FAILED + " Key: " + key
							+ "\n" + e.getMessage(), RxText.T_ERR_DB,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public static CDicomAe getDicomAE(IImagingProxy ip, Component parent,
			int sKey, String title) {
		// Dialogs are shown only when a parent component is given.
		return getDicomAE(ip, parent, sKey, title, parent != null);
	}

	public static CDicomAe getDicomAE(IImagingProxy ip, Component parent,
			int sKey, String title, boolean visual) {

		CDicomAe dae = null;
		int AEID = RxSettings.getGN(sKey, -1);

		// A negative ID, including the -1 default, means no AE is configured.
		if (AEID < 0) {
			if (visual) {
				JOptionPane.showMessageDialog(parent,
						AdmText.MSG_DICOM_AE_NOT_DEFINED, title,
						JOptionPane.WARNING_MESSAGE);
			}
			return dae;
		}

		DicomAe example = new DicomAe();
		example.setAeID(AEID);
		try {
			dae = ip.selectDicomAe(example);
		} catch (Throwable e) {
			if (visual) {
				JOptionPane.showMessageDialog(parent,
						AdmText.MSG_FAILED_TO_GET_DICOM_AE + "\n" + e, title,
						JOptionPane.WARNING_MESSAGE);
			}
			return null;
		}
		if (dae == null) {
			if (visual) {
				JOptionPane.showMessageDialog(parent,
						AdmText.MSG_DICOM_AE_IS_NOT_CORRECTLY_SET_UP, title,
						JOptionPane.WARNING_MESSAGE);
			}
			return null;
		}

		return dae;
	}

	/**
	 * IDs of 0 or below give "" and are not cached. A failed or empty lookup caches the numeric ID
	 * text, so it is not retried.
	 */
	public static String getDeviceName(int deviceID) {
		if (m_ResourceProxy == null)
			return Integer.toString(deviceID);

		String name = "";

		if (m_DeviceNames == null) {
			m_DeviceNames = new Hashtable<Integer, String>();
		}

		if (deviceID <= 0)
			return name;

		if (m_DeviceNames.get(deviceID) != null)
			return m_DeviceNames.get(deviceID);

		LinkedList<Device> devices = null;
		Device d = new Device();
		d.setDeviceID(deviceID);
		try {
			devices = m_ResourceProxy.getDevices(d);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (devices == null || devices.size() == 0)
			name += "" + deviceID;
		else
			name += devices.getFirst().getDeviceName();

		m_DeviceNames.put(deviceID, name);

		return name;
	}

	/**
	 * The name order follows global setting 51 at the time of the first lookup. Cached names do
	 * not change if that setting changes later.
	 */
	public static String getName(int personID) {
		if (m_ResourceProxy == null)
			return Integer.toString(personID);

		String name = "";

		if (m_Names == null)
			m_Names = new Hashtable<Integer, String>();

		if (personID <= 0)
			return name;

		if (m_Names.get(personID) != null)
			return m_Names.get(personID);

		LinkedList<Person> persons = null;
		Person p = new Person();
		p.setPersonID(personID);

		try {
			persons = m_ResourceProxy.selectPerson(p);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (persons == null || persons.size() == 0)
			name += "" + personID;
		else {
			// global setting 51 selects whether the first name is shown first
			if (RxSettings.getGN(51, 0) == 1) {
				name += persons.getFirst().getFirstName() + " "
						+ persons.getFirst().getLastName();
			} else {
				name += persons.getFirst().getLastName() + " "
						+ persons.getFirst().getFirstName();
			}

		}

		m_Names.put(personID, name);

		return name;
	}
}
