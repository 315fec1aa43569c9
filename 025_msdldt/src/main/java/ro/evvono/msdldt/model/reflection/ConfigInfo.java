/*
 * Builds the base config from the project's mixed-language parent rather than the project itself,
 * passing null as the last base argument.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public class ConfigInfo extends BaseConfigInfo {

    public ConfigInfo(boolean incremental, IRfSingleLangProject rfProject, boolean disableRTLChecks) {
        super(incremental, rfProject.getMixedLangProjectParent(), disableRTLChecks, null);
    }
}
