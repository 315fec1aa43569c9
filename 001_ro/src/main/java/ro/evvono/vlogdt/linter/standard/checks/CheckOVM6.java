/*
 * For each sequence class that is neither virtual nor a library element, looks up body among its
 * functions, then among its tasks. Every such class gets one hit: "not found" on the class, or
 * "found" on the first body method.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Check OVM6
 * Sequence.body().
 *
 *
 * Verify the existence of the body() method in the code of a sequence.
 * Exception: Virtual sequences are not checked.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM6")
@CheckName("XVM6")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD,
		RuleLabel.VERIFICATION })
@CheckTitle("Sequence.body()")
@CheckDescription("Verify the existence of the body() method in the code of a sequence."
		+ "\n\nException: Virtual sequences are not checked.")
public class CheckOVM6 extends OVMComplianceCheck {

	public CheckOVM6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		for (RfClass rc : project.sequenceClasses.values()) {
			if ((!rc.hasVirtualQualifier()) && 
					(!project.isOVMElement((RfNamedElement) rc))) {
				checkTimeout();
				// Functions are searched first; tasks only when no function named body exists.
				List<RfFunction> body = rc.getFunctionsWithPrefix("body", 1, 2,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);

				if (body == null || body.isEmpty()) {
					body = rc.getTasksWithPrefix("body", 1, 2,
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				// A body whose enclosing scope is a library element counts as missing, so a
				// sequence that only inherits body from the library is reported.
				if ((body == null) || (body.isEmpty()) || 
						(project.isOVMElement(body.get(0).getEnclosingScope()))) {
					addHit(rc, "body() method not found!");
				} else {
					// A hit is added here too, so a class with its own body still gets one, marked
					// on the method rather than the class.
					addHit((RfNamedElement) body.get(0), "body() method found");
				}
			}
		}
	}
}
