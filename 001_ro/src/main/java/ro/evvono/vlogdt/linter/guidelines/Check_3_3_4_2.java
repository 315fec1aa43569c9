/*
 * Reports, for each concrete sequence class, whether it has a body method, walking up the
 * superclass chain when inheritance is allowed. runCheck skips classes that are null, virtual, or
 * for which project.isOVMElement is true. It then skips classes whose file is waived. In each
 * class on the chain it looks for a body function first and a body task second. A found method is
 * reported on that method, while a missing one is added as a hit on the class. The walk stops at
 * any class named in searchInheritanceUpToClasses, so methods in those classes or above them never
 * count.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("XVM.3.3.4.2")
@CheckName("XVM.3.3.4.2")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Implement body - Main Sequence Method")
@CheckDescription(""
		+ "The body method defines the sequence, hence it must be implemented.\n"
		+ "It is not required for virtual classes.\n"
		+ "\nCheck supports pre-waiving."
		+ "")
public class Check_3_3_4_2 extends OVMComplianceCheck {
	@CheckParameter(description = "Allow sequence classes to inherit the body() method.", name = "allowInheritance", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false")
	private boolean allowInheritance;

	@CheckParameter(description = "Comma separated list of classes. It is legal to inherit body() up to this set of classes.", name = "searchInheritanceUpToClasses", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "uvm_pkg::uvm_sequence")
	private Set<String> searchInheritanceUpToClasses;

	public Check_3_3_4_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project.sequenceClasses.isEmpty()) {
			return;
		}

		for (RfClass cls : project.sequenceClasses.values()) {
			// The null test comes first, so isOVMElement and hasVirtualQualifier never see a null
			// class; virtual classes are exempt from the check.
			if ((cls != null) && !project.isOVMElement((RfNamedElement) cls) && !cls.hasVirtualQualifier()) {
				RfClass superCls = cls;
				RfFunction foundBody = null;

				// The timeout check runs once per candidate class, before the waiver test, so it
				// is reached even for classes that are then skipped.
				checkTimeout();

				if (isExcludedFile(cls.getFile())) {
					continue;
				}

				// If cls itself is in the stop set, the loop never runs and the class is reported
				// as missing body.
				while ((superCls != null) && !searchInheritanceUpToClasses.contains(superCls.getFullName())) {
					List bodyFcts = superCls.getFunctionsWithPrefix("body", 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

					if ((bodyFcts == null) || bodyFcts.isEmpty()) {
						// Tasks are searched only when no body function was found in this same
						// class, so a function always wins over a task.
						bodyFcts = superCls.getTasksWithPrefix("body", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					}

					if ((bodyFcts != null) && !bodyFcts.isEmpty()) {
						foundBody = (RfFunction) bodyFcts.get(0);
						break;
					} else if (!allowInheritance) {
						break;
					}

					// Reaching a class with no parent ends the loop with foundBody still null,
					// which leads to the failure hit below.
					superCls = superCls.getParent();
				}

				// A found body yields a passed report on the method; no body found yields a
				// failure hit on the class.
				if (foundBody != null) {
					reportHit((RfNamedElement) foundBody, foundBody.getFullName() + "() found for " + cls.getFullName());
				} else {
					addHit(cls, cls.getFullName() + ".body() method not found!");
				}
			}
		}
	}

	// A class with no file is never treated as excluded; otherwise the project waivers decide,
	// using the file's parser path and this check.
	private boolean isExcludedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
