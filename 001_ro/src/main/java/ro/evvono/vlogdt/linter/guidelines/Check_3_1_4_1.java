/*
 * Hands all sequence item classes to the inherited checkConstructors so their constructors are
 * tested against the required form. runCheck only guards against an empty project and supplies two
 * fixed flag values. The allowCoverageInstantiation parameter is hidden through its annotation
 * override.
 */
package ro.evvono.vlogdt.linter.guidelines;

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

//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.3.1.4.1")
@CheckName("XVM.3.1.4.1")
@CheckLabel( labels = {RuleLabel.SEQUENCE_ITEM, RuleLabel.CONSTRUCTOR, RuleLabel.SEQUENCE, RuleLabel.VERIFICATION} )
@CheckTitle( "Sequence Item Constructor" )
@CheckDescription ("The constructor for a sequence item must look as follows (except the name default value):\n\n"
		+ "function new(string name = \"sequence item name\");\n"
		+ "  super.new(name);\n"
		+ "endfunction\n\n"
		+ "Check supports pre-waiving."
	)
@CheckParameterOverride(name = "allowCoverageInstantiation", isVisible = false)
//@formatter:on
public class Check_3_1_4_1 extends AbstractConstructorCheck {

	public Check_3_1_4_1(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// With no sequence item classes, the check returns before checkConstructors is ever
		// called.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// The two literal flags, false then true, are fixed for this guideline and passed by
		// position, so their order matters.
		checkConstructors(project.sequenceItemClasses, false, true);

	}
}
