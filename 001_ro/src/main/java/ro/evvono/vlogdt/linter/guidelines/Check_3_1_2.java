/*
 * Configures the inherited base-class check for sequence items. Candidate classes come from
 * matching the user-visible sequenceItemClassNamePattern parameter. The label "sequence item"
 * names the element kind. reportTimeouts resolves the required ancestor class, which defaults to
 * xvm_pkg::xvm_sequence_item.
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

/**
 * 3-1-2 - Sequence Item Base Class
 */
@CheckVersion("3.1")
@CheckID("XVM.3.1.2")
@CheckName("XVM.3.1.2")
@CheckLabel(labels = {
		RuleLabel.BASE_CLASS,
		RuleLabel.SEQUENCE_ITEM,
		RuleLabel.VERIFICATION
})
@CheckTitle("Sequence Item Base Class")
@CheckDescription("All sequence items must extend the xvm_sequence_item base class.\n\nCheck supports pre-waiving.")
@CheckParametersOverrides(value = {
		@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence_item"),
		@CheckParameterOverride(name = "sequenceItemClassNamePattern", isVisible = true)
})
public class Check_3_1_2 extends AbstractBaseClassCheck {

	public Check_3_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String onElement() {
		// Noun naming the kind of element being checked.
		return "sequence item";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Only the map's values, the matched classes, are used; the keys are dropped.
		return getClassesByParam("sequenceItemClassNamePattern").values();
	}

	@Override
	protected RfClass reportTimeouts() {
		// A non-empty baseClass parameter is resolved by full name, e.g. the default
		// "xvm_pkg::xvm_sequence_item". An empty one falls back to the project's
		// sequenceItemClass. baseClass must be non-null here because isEmpty is called on it.
		return !baseClass.isEmpty() ? project.getRfProject().getClass(baseClass, true) :  project.sequenceItemClass;
	}

}
