/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import romexis_lib_base.typesg.GlobalSetting;
import romexis_lib_base.typesg.LaunchTarget;
import romexis_lib_base.typesg.LocalSetting;

/**
 * Proxy of the base server: settings, launch targets and files.
 */
public interface IBaseProxy extends Remote {

	LocalSetting updateLocalSetting(LocalSetting oldSetting, LocalSetting newSetting) throws Exception;

	LocalSetting insertLocalSetting(LocalSetting setting) throws Exception;

	/** The local settings of the workstation set in the example. */
	LinkedList<LocalSetting> selectLocalSettings(LocalSetting example) throws Exception;

	LinkedList<GlobalSetting> selectGlobalSettings() throws Exception;

	GlobalSetting replaceGlobalSettingValue(GlobalSetting setting) throws Exception;

	LinkedList<LaunchTarget> selectLaunchTargets(LaunchTarget example) throws Exception;

	/** The content of a file in a server folder, or null if there is none. */
	byte[] readFile(String serverDir, String relPath) throws Exception;
}
