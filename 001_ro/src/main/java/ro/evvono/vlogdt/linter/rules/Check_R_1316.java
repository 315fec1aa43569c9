/*
 * Reports classes whose names match a configurable pattern but do not extend the library's
 * sequencer base class specialized with the sequence item class. runCheck resolves both library
 * classes into fields that checkSequencerSpecialization reads, then filters every non-library
 * class by waiver and name. checkSequencerSpecialization walks the parent chain of the class's
 * default specialization to the first specialization of the sequencer base, then inspects the type
 * values bound to its parameters.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.model.ELParamValues;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

@CheckVersion("24.1.4")
@CheckID("R.1316")
@CheckName("R.1316")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.VIRTUAL_SEQUENCER, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.VERIFICATION})
@CheckTitle("Virtual sequencer base class name pattern")
@CheckDescription("This rule checks that classes matching the <namePattern> parameter extend the xvm_sequencer base class typed to the xvm_sequence_item class.\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1316 extends OVMComplianceCheck {

	// Configured through the namePattern check parameter; the default matches names ending in
	// _virtual_sequencer.
	@CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL, description = "All classes matching this pattern are considered virtual sequencer classes.", defaultValue = ".*_virtual_sequencer")
	protected Pattern sequencerNamePattern;

	// Both are set by runCheck before any class is checked and stay null when runCheck returns
	// early.
	private RfClass sequencerBaseClass;
	private RfClass sequenceItemClass;

	public Check_R_1316(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		String sequencerBaseClassName = OVMUtils.buildVersionedName(project.getLibraryKind(), "_pkg::") +
				OVMUtils.buildVersionedName(project.getLibraryKind(), "_sequencer");

		sequencerBaseClass = project.getRfProject().getClass(sequencerBaseClassName, true);
		// If either library class cannot be resolved, no class is checked and no hits are
		// reported.
		if (sequencerBaseClass == null) {
			return;
		}

		String sequenceItemName = OVMUtils.buildVersionedName(project.getLibraryKind(), "_pkg::") +
				OVMUtils.buildVersionedName(project.getLibraryKind(), "_sequence_item");

		sequenceItemClass = project.getRfProject().getClass(sequenceItemName, true);
		if (sequenceItemClass == null) {
			return;
		}

		for (RfNamedElement namedElement : project.getAllNonXVMClasses()) {

			if (project.getProjectWaivers().isPathWaived(namedElement.getDeclaration().getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			// matches() needs the whole name to fit, so with the default pattern
			// my_virtual_sequencer is checked while my_virtual_sequencer_base is not.
			if (!sequencerNamePattern.matcher(namedElement.getName()).matches()) {
				continue;
			}

			checkSequencerSpecialization((RfClass) namedElement);
		}
	}

	private void checkSequencerSpecialization(RfClass rfClass) {
		RfClass specialization = rfClass.getDefaultSpecialization(null);

		RfClass base = specialization.getParent();
		// The loop stops at the first ancestor that specializes the sequencer base; if there is
		// none it runs off the chain and base ends as null.
		while (base != null) {
			if (base instanceof RfSpecializedClass) {
				RfSpecializedClass sc = (RfSpecializedClass) base;
				if (sequencerBaseClass.equals(sc.getGenericClass())) {
					break;
				}
			}

			base = base.getParent();
		}

		// A null base fails this test and gives the must-extend hit.
		if (!(base instanceof RfSpecializedClass)) {
			addHit(specialization,
					"Class '" + ((RfNamedElement) specialization).getName() + "'" + " must extend '" +
							((RfNamedElement) sequencerBaseClass).getName() + "' class!");
			return;
		}

		RfSpecializedClass baseSpecialization = (RfSpecializedClass) base;

		Map<?, ?> localElabConstantValues = baseSpecialization.getLocalElabConstantValues();

		// A specialization with no local parameter values is accepted without a hit.
		if (localElabConstantValues.isEmpty()) {
			return;
		}

		boolean isSpecialized = true;

		// Each value must be a type naming a class that is the sequence item class or whose
		// generic class is it; the first failing value stops the scan, and a single hit is
		// reported.
		for (Map.Entry<?, ?> entry : localElabConstantValues.entrySet()) {

			if (!(entry.getValue() instanceof ELParamValues.ParamValueType)) {
				isSpecialized = false;
				break;
			}

			ELParamValues.ParamValueType paramValue = (ELParamValues.ParamValueType) entry.getValue();

			if (!(paramValue.getNamedElement() instanceof RfClass)) {
				isSpecialized = false;
				break;
			}

			RfClass valueClass = (RfClass) paramValue.getNamedElement();

			if (!valueClass.equals(sequenceItemClass) && !valueClass.getGenericClass().equals(sequenceItemClass)) {
				isSpecialized = false;
				break;
			}

		}

		if (!isSpecialized) {
			addHit(specialization,
					"Class '" + ((RfNamedElement) specialization).getName() + "'" + " must have '" +
							((RfNamedElement) sequenceItemClass).getName() + "' as the parameter for the '"
							+ ((RfNamedElement) sequencerBaseClass).getName() + "' base class!");
		}

	}
}
