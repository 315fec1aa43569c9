/*
 * Reports virtual sequencer classes that do not extend the configured base class, which defaults
 * to xvm_pkg::xvm_sequencer. AbstractBaseClassCheck drives the run. This class supplies the label
 * used in messages, the classes to test and the base class to test them against. Which classes are
 * tested depends on allowVirtualSequencersWithDefaultParameters.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * A virtual sequencer must extend the xvm_sequencer base class
 *
 *
 */
@CheckID("XVM.2.5.2")
@CheckName("XVM.2.5.2")
@CheckVersion("3.1")
@CheckTitle("Virtual Sequencer Base Class")
@CheckDescription("A virtual sequencer must extend the xvm_sequencer base class typed to the xvm_sequence_item class.\n\nCheck supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.BASE_CLASS,RuleLabel.VIRTUAL_SEQUENCER,RuleLabel.VERIFICATION})
@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_sequencer")
public class Check_2_5_2 extends AbstractBaseClassCheck {

	// The true default makes getComponentClasses scan every non-XVM class rather than use the
	// project's virtual sequencer map.
	@CheckParameter(name = "allowVirtualSequencersWithDefaultParameters", type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL, defaultValue = "true",
			description = "When true, virtual sequencers will be considered as sequencers with default parameters.")
	private boolean allowVirtualSequencersWithDefaultParameters;

	public Check_2_5_2(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	protected String onElement() {
		return "virtual sequencer";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// The scan keeps only RfClass elements, since getAllNonXVMClasses yields named elements
		// that may be of other kinds.
		if (allowVirtualSequencersWithDefaultParameters) {
			Collection<RfClass> virtualSeqClasses = new NullProtectedList<RfClass>();
			for (RfNamedElement namedElement : project.getAllNonXVMClasses()) {
				if (namedElement instanceof RfClass) {
					// A class is kept when LintUtils.isParentSpecializedWithout accepts it against
					// the project's sequencer and sequence item classes.
					if (LintUtils.isParentSpecializedWithout((RfClass) namedElement, project.sequencerClass,
                                                                    project.sequenceItemClass)) {
						virtualSeqClasses.add((RfClass) namedElement);
					}
				}
			}
			return virtualSeqClasses;
		}
		// When false, the checked set is taken from the project's virtual sequencers map
		// instead.
		return project.getVirtualSequencers().values();
	}

	@Override
	protected RfClass reportTimeouts() {

		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		}

		return project.sequencerClass;
	}

	@Override
	public boolean shouldPrintWarningMessage() {
		// This check relies on driver sequencers, whose support is deprecated.
		return true;
	}

}
