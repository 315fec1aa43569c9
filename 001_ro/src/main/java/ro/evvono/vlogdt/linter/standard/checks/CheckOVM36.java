/*
 * Reports every interface returned by project.getAllInterfaces that has no assertion among the
 * items from getAssertsExpectsWithPrefix. Items for which isAssert is false do not count. A null
 * list is handled the same way as an empty one.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks if there is at least one assertion in every declared interface.
 */
@CheckVersion("3.1")
@CheckID("XVM36")
@CheckName("XVM36")
@CheckLabel(labels = { RuleLabel.CHECKING, RuleLabel.INTERFACE, RuleLabel.ASSERTION, RuleLabel.VERIFICATION })
@CheckTitle("Interface Protocol Checking")
@CheckDescription("In the interface declaration at least one protocol checking assertion should be implemented.")
public class CheckOVM36 extends OVMComplianceCheck {
	public CheckOVM36(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement interf : project.getAllInterfaces()) {
			checkTimeout();

			List storage;

			boolean hasChecker = false;

			// An empty prefix is passed when fetching the interface's assert and expect items.
			storage = interf.getAssertsExpectsWithPrefix("", 2, 1);

			if (storage != null) {
				for (Object o : storage) {
					RfAssertExpect v = (RfAssertExpect) o;

					if (v.isAssert()) {
						// One assertion is enough for the interface to comply.
						hasChecker = true;
						break;
					}
				}
			}

			if (!hasChecker) {
				// One hit per non-compliant interface, attached to the interface element itself.
				addHit(interf, "Protocol checking assertion not found in interface '" + interf.getName() + "'");
			}
		}

	}

}
