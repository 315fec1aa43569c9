/*
 * Supplies the method names get_next_item and item_done, and a filter on calls, to
 * AbstractMandatoryMethodsDriverRunPhase, which runs the driver run phase check. The parameter
 * override hides skipClassesExtendingBaseClasses from the user and gives it an empty default.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.1")
@CheckID("XVM15b")
@CheckName("XVM15b")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory get_next_item(), item_done() calls in Driver Run Phase")
@CheckDescription("Inside the run phase method of a driver get_next_item() and item_done() should be called.\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "skipClassesExtendingBaseClasses", defaultValue = "", isVisible = false)
public class CheckOVM15b extends AbstractMandatoryMethodsDriverRunPhase {

	public CheckOVM15b(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Fixed set of unqualified names that onElement returns; the same instance is returned on
	// every call.
	private Set<String> methodNames = new HashSet<>(Arrays.asList( "get_next_item", "item_done" ));

	@Override
	protected Set<String> onElement() {
		return methodNames;
	}
	
	// A hid without a parent, for example a bare call with no prefix before the method name,
	// returns false and does not count as a mandatory call.
	@Override
	protected boolean isMandatoryCall(RfHid hid) {
		// only calls made through a parent hid match
		if (hid.getParentHid() != null) {
			return true;
		}
		return false;
	}
	
}
