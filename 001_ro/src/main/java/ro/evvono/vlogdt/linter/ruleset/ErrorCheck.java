/*
 * Base for placeholder checks that report a ruleset problem. It accepts every parameter key, so
 * ruleset parameters never fail validation against it, and running it does nothing.
 */
package ro.evvono.vlogdt.linter.ruleset;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

public abstract class ErrorCheck extends OVMComplianceCheck {

    public ErrorCheck(OVMProject project,OVMComplianceCategory category) {
        super(project,category);
    }

    @Override
    public boolean hasParameterField(String fieldId) {
        return true;
    }

    @Override
    public void runCheck() {
    }

}
