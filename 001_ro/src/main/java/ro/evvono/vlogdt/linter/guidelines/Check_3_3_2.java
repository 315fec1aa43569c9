/*
 * Requires every sequence class to extend a configured base class, leaving the inheritance test to
 * AbstractBaseClassCheck. The subclass supplies three hooks: the element word, the classes to test
 * and the base class to compare against. The classes to test are selected by the
 * sequenceNamePattern parameter, which the overrides make visible. The baseClass parameter
 * defaults to xvm_pkg::xvm_sequence.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM.3.3.2")
@CheckName("XVM.3.3.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.UVM_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Sequence Base Class")
@CheckDescription("All sequences must extend the xvm_sequence base class.\n\nCheck supports pre-waiving.")
@CheckParametersOverrides({ @CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence"),
		@CheckParameterOverride(name = "sequenceNamePattern", isVisible = true) })
public class Check_3_3_2 extends AbstractBaseClassCheck {

	public Check_3_3_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String onElement() {
		return "sequence";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Only the values of the map returned for the pattern are used, so the map's keys play no
		// part in which classes are tested.
		return getClassesByParam("sequenceNamePattern").values();
	}

	@Override
	protected RfClass reportTimeouts() {
		// A non-empty baseClass is looked up by name in the project; when it is empty, the
		// project's own sequenceClass is used instead.
		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		}
		return project.sequenceClass;
	}
}
