/*
 * Checks that sequence class constructors follow the form shown in the description. It does this
 * by handing the project's sequence classes to the constructor routine of
 * AbstractConstructorCheck.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractConstructorCheck;

/**
 * The override annotation below hides the base check's allowCoverageInstantiation parameter from
 * users of this rule.
 */
@CheckVersion("21.1.33")

@CheckID("R.1036")
@CheckName("R.1036")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE,  RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION})
@CheckTitle("XVM Sequence constructor")
@CheckDescription("The constructor for a XVM sequence must look as follows:\n\n" +
        "function new(string name = \"\");\n" +
        "  super.new(name);\n" +
        "endfunction\n\n" +
        "Check supports pre-waiving.")
@CheckParameterOverride(name = "allowCoverageInstantiation", isVisible = false)
public class Check_R_1036 extends AbstractConstructorCheck {

    /**
     * Constructor
     * @param project project
     * @param definition rule details
     */
    public Check_R_1036(OVMProject project, OVMComplianceCategory definition) {
        super(project, definition);
    }

    /**
     * Runs the rule.
     */
    @Override
    public void runCheck() {
        // A project without sequence classes produces no hits, and the constructor walk is
        // skipped.
        if (project.sequenceClasses.isEmpty())
            return;

        // Every class in project.sequenceClasses goes through one checkConstructors call with the
        // fixed flags false, true and true, so this rule has no visible parameters of its own.
        checkConstructors(project.sequenceClasses, false, true, true);
    }
}
