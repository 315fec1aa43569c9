/*
 * Reports assertion clocks that are constants: an implicit value such as the literal 1, or an
 * identifier bound to a parameter or const field. runCheck turns the configured assertion kinds
 * into sets of assert and property types and hands them to checkClockedAssertions from
 * AbstractSVAPatternDetector. reportClockingEvents is the overridden hook that takes a list of
 * clocking operators and the element they belong to. Each constant found in a clocking expression
 * yields its own hit on that element.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.1")
@CheckName("SVTB.14.10.1")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.CLOCK, RuleLabel.EVENT_CONTROL, RuleLabel.CONSTANT })
@CheckTitle("Do not use constant clocks in assertions")
@CheckDescription(""
		+ "Do not use constant clocks in assertions.\n"
		+ "Example:\n"
		+ "parameter ALWAYS_ON = 1;\n"
		+ "const int CONST_CLK;\n"
		+ "assert property (@(ALWAYS_ON) (a || b) ); // not allowed\n"
		+ "assert property (@(1) (a || b) );         // not allowed\n"
		+ "assert property (@(CONST_CLK) (a || b) ); // not allowed")
public class Check_SVTB_14_10_1 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_1(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	// Filled from the comma-separated parameter; with the default value, only concurrent asserts,
	// sequences and properties are selected.
	@CheckParameter(name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property", description = ""
			+ "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
	private HashSet<String> assertionKinds = new HashSet<>();

	@Override
	public void runCheck() {
		// Both sets are derived from the same kind list, so this one parameter drives both the
		// assertion-statement types and the property or sequence types passed on.
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);
		checkClockedAssertions(project, assertTypes, propertyTypes);
	}

	@Override
	public void reportClockingEvents(List<IHidOperator> clockings, RfNamedElement parent) {
		// A null list returns at once; an empty list passes through the loop and produces no hits.
		if (clockings == null) {
			return;
		}
		for (IHidOperator clocking : clockings) {
			// Flattening splits each clocking expression into its identifier leaves, so
			// @(ALWAYS_ON) yields the single hid ALWAYS_ON, and a compound expression yields each
			// leaf separately.
			for (IHid hid : HidUtils.flattenToHids(clocking, HidFlatteningOption.NONE_EXCLUDED)) {
				// An implicit hid stands for a literal clock such as the 1 in @(1); string
				// concatenation prints it through its toString.
				if (hid instanceof RfHidImplicit) {
					reportHit(parent, "Constant clock '" + hid + "' is used in " + parent.getSignature());
				}

				// Anything that is not an RfHid is skipped here, since only an identifier can lead
				// to a field.
				if (!(hid instanceof RfHid)) {
					continue;
				}
				IRfNamedElement element = ((RfHid) hid).getElement();
				if (element instanceof RfField == false) {
					continue;
				}
				RfField rfField = (RfField) element;
				// A field counts as constant when it is a parameter, like ALWAYS_ON in parameter
				// ALWAYS_ON = 1, or is declared const, like CONST_CLK; ordinary signals produce no
				// hit.
				if (rfField.isParameter() || ((RfElement) element).isConst()) {
					reportHit(parent,
							"Constant clock '" + rfField.elementPathName() + "' is used in " + parent.getSignature());
				}
			}
		}
	}

}
