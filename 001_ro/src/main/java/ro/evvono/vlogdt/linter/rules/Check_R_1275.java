/*
 * Reports each environment subclass whose full name ends in _env when no class with the same stem
 * plus _config is among the classes isValidConfigClass accepts. The accepted config names are
 * gathered once into a list, and each env subclass is then compared against that list.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.2.26")
@CheckID("R.1275")
@CheckName("R.1275")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.ENVIRONMENT, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION })
@CheckTitle("Check that there is a config class for each environment class")
@CheckDescription("Define dedicated configuration objects using the suffix _config. To clearly identify the relation to the component and sequence, use the same class name as prefix.\n\n"
                + "Example:\n\n"
                + "class my_top_env extends uvm_env;\n"
                + "endclass\n\n"
                + "class my_top_config extends uvm_object;\n"
                + "endclass\n\n"
                + "Check supports pre-waiving.")
public class Check_R_1275 extends AbstractConfigClassCheck {

    private final static String ENV_SUFFIX = "_env";
    private final static String CONFIG_SUFFIX = "_config";

    public Check_R_1275(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        super.runCheck();

        // get the env class
        final RfClass envClass = project.envClass;
        // Without a resolved env base class there is nothing to compare against, so no hits are
        // added.
        if (envClass == null) {
            return;
        }

        // get all env subclasses
        Set<RfClass> envSubclasses = project.getAllXVMSubClasses(envClass);

		// collect the full names of all config classes
		List<String> configClassNames = new ArrayList<>();
		// Full names are collected, so a config class must share the env's package scope as well
		// as its stem.
		for (RfClass cls : project.getRfProject().getAllClasses()) {
			if (isValidConfigClass(cls)) {
				configClassNames.add(cls.getFullName());
			}
		}
		
		// process env subclasses
		for (RfClass envSubclass : envSubclasses) {
			// get env class name
			String name = envSubclass.getFullName();
			
			// For pkg::my_top_env, dropping four characters gives pkg::my_top, so the check looks
			// for pkg::my_top_config; names that do not end in _env are never flagged.
			if (name.endsWith(ENV_SUFFIX)
					&& !configClassNames.contains(name.substring(0, name.length() - ENV_SUFFIX.length()).concat(CONFIG_SUFFIX))) {
				addHit(envSubclass.getNamedElement(), "Environment '" + ((RfNamedElement) envSubclass).getName() + "' should have a dedicated configuration object!");
			}
		}
	}

}
