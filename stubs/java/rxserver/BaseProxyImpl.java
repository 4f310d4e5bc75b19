/* Stand-in for the application server's base service: settings, launch targets and files, kept in memory. */
package rxserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_base.typesg.GlobalSetting;
import romexis_lib_base.typesg.LaunchTarget;
import romexis_lib_base.typesg.LocalSetting;

public class BaseProxyImpl implements IBaseProxy {

	/**
	 * Inserted, updated and replaced settings are kept as the caller's own objects, and the
	 * selects hand out the stored rows themselves. In this stub, a caller that later changes such
	 * an object changes the table. A client over RMI would only ever hold copies.
	 */
	private final LinkedList<LocalSetting> m_LocalSettings = new LinkedList<LocalSetting>();
	private final LinkedList<GlobalSetting> m_GlobalSettings = new LinkedList<GlobalSetting>();
	private final LinkedList<LaunchTarget> m_LaunchTargets = new LinkedList<LaunchTarget>();
	private final File m_FileDir;
	private int m_LastSettingID = 0;

	public BaseProxyImpl(File dataDir) throws IOException {
		m_FileDir = new File(dataDir, "files");
		for (String[] r : SeedData.read(dataDir, "localsettings")) {
			LocalSetting ls = new LocalSetting();
			ls.setSettingID(Integer.parseInt(r[0]));
			ls.setClientWsID(Integer.parseInt(r[1]));
			ls.setSKey(Integer.parseInt(r[2]));
			ls.setIntValue(Integer.parseInt(r[3]));
			if (r.length > 4 && !r[4].isEmpty())
				ls.setStringValue(r[4]);
			m_LocalSettings.add(ls);
			m_LastSettingID = Math.max(m_LastSettingID, ls.getSettingID());
		}
		for (String[] r : SeedData.read(dataDir, "globalsettings")) {
			GlobalSetting gs = new GlobalSetting();
			gs.setSKey(Integer.parseInt(r[0]));
			gs.setIntValue(Integer.parseInt(r[1]));
			gs.setStringValue(r[2].isEmpty() ? null : r[2]);
			m_GlobalSettings.add(gs);
		}
		for (String[] r : SeedData.read(dataDir, "launchtargets")) {
			LaunchTarget lt = new LaunchTarget();
			lt.setLtID(Integer.parseInt(r[0]));
			lt.setModuleID(Integer.parseInt(r[1]));
			m_LaunchTargets.add(lt);
		}
	}

	public synchronized LocalSetting updateLocalSetting(LocalSetting oldSetting, LocalSetting newSetting) throws Exception {
		for (int i = 0; i < m_LocalSettings.size(); i++) {
			if (m_LocalSettings.get(i).getSettingID() == newSetting.getSettingID()) {
				m_LocalSettings.set(i, newSetting);
				return newSetting;
			}
		}
		throw new Exception("No local setting " + newSetting.getSettingID());
	}

	public synchronized LocalSetting insertLocalSetting(LocalSetting setting) throws Exception {
		setting.setSettingID(++m_LastSettingID);
		m_LocalSettings.add(setting);
		return setting;
	}

	public synchronized LinkedList<LocalSetting> selectLocalSettings(LocalSetting example) throws Exception {
		LinkedList<LocalSetting> result = new LinkedList<LocalSetting>();
		for (LocalSetting ls : m_LocalSettings) {
			if ((example.getClientWsID() == 0 || ls.getClientWsID() == example.getClientWsID())
					&& (example.getSKey() == 0 || ls.getSKey() == example.getSKey()))
				result.add(ls);
		}
		return result;
	}

	public synchronized LinkedList<GlobalSetting> selectGlobalSettings() throws Exception {
		return new LinkedList<GlobalSetting>(m_GlobalSettings);
	}

	public synchronized GlobalSetting replaceGlobalSettingValue(GlobalSetting setting) throws Exception {
		m_GlobalSettings.removeIf(gs -> gs.getSKey() == setting.getSKey());
		m_GlobalSettings.add(setting);
		return setting;
	}

	public synchronized LinkedList<LaunchTarget> selectLaunchTargets(LaunchTarget example) throws Exception {
		LinkedList<LaunchTarget> result = new LinkedList<LaunchTarget>();
		for (LaunchTarget lt : m_LaunchTargets) {
			if ((example.getModuleID() == 0 || lt.getModuleID() == example.getModuleID())
					&& (example.getLtID() == 0 || lt.getLtID() == example.getLtID()))
				result.add(lt);
		}
		return result;
	}

	public byte[] readFile(String serverDir, String relPath) throws Exception {
		File f = new File(new File(m_FileDir, serverDir), relPath);
		if (!f.getCanonicalPath().startsWith(m_FileDir.getCanonicalPath()) || !f.isFile())
			return null;
		return Files.readAllBytes(f.toPath());
	}
}
