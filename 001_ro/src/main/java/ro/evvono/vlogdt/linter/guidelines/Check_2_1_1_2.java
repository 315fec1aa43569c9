package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * Do not use virtual keyword with component classes. Components declared with the
 * virtual keyword are abstract.<br>Such components cannot use `xvm_component_utils
 * since factory registration uses "new" which is illegal for abstract classes.
 *
 * <p>Check supports pre-waiving.</p>
 */
@CheckID("XVM.2.1.1.2")
@CheckName("XVM.2.1.1.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.COMPONENT, RuleLabel.VERIFICATION })
@CheckTitle("Forbidden abstract components")
@CheckVersion("3.1")
@CheckDescription("Do not use virtual keyword with component classes. Components declared with the virtual keyword are abstract." +
		"\nSuch components cannot use `xvm_component_utils since factory registration uses \"new\" which is illegal for abstract classes." +
		"\n\nCheck supports pre-waiving.")
public class Check_2_1_1_2 extends OVMComplianceCheck {

	public Check_2_1_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfClass rc : this.project.getAllComponents().values()) {
			checkTimeout();
			// check if the class is declared as virtual
			if (isWaived(rc.getFile()) || !rc.hasVirtualQualifier())
				continue;
			addHit(rc, "Component '" + rc.getName() + "' is declared virtual!");
		}
	}

	/**
	 * Takes into account the pre-waivers specific information to this rule.
	 *
	 * @param fileDef the file of the target model element
	 */
	private boolean isWaived(RfFileDef fileDef) {
		// Elements without a file cannot be waived and are always subject to the check.
		if (fileDef == null)
			return false;
		return this.project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}
}
