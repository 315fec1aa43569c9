package ro.evvono.vlogdt.linter.report;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Converts OVMProject objects to RReport objects that can then be exported to
 * XML format. The conversion also moves the compliance categories/checks/hits 
 * from the OOP structure to an array-based matrix structure.
 */
public class VerissimoReportConverter extends VerissimoReportConverterCommon {
	
	/**
	 * While a build is running the path comes from the active build's configuration file;
	 * otherwise it is the path of the lint project's current build config file.
	 */
	public static String getActiveBuildConfigPath(OVMProject project) {
		if (DVTStartupConstants.buildRunning.get() == false) {
			return BuildConfigManager.getBuildConfigFile(project.getProject()).getPath();
		} else {
			return BuildUtils.INSTANCE.getActiveBuildConfigFile().toString();
		}
	}
}
