/*
 * Flags $isunknown applied separately to two operands joined by |, or applied to an | of two
 * operands, in the configured assertion kinds. runCheck derives assert and property type sets from
 * assertionKinds and hands them, two inline patterns and a message to the inherited checkPatterns.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.11")
@CheckName("SVTB.14.10.11")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.SIGNAL, RuleLabel.ARGUMENT, RuleLabel.PERFORMANCE,
		RuleLabel.CONCATENATION, RuleLabel.PREDEFINED_METHOD })
@CheckTitle(value = "Concatenate signals before using them as arguments for $isunknown()")
@CheckDescription(value = "Do not use '$isunknown(A) | $isunknown(B)' or '$isunknown(A | B)', use instead a faster equivalent '$isunknown({A, B})'.\n"
		+ "\n"
		+ "Examples\n"
		+ "assert1: assert property (($isunknown(A | B) or $isunknown(A) | $isunknown(B))); // not allowed\n"
		+ "assert2: assert property (($isunknown({A, B})));  // allowed")
public class Check_SVTB_14_10_11 extends AbstractSVAPatternDetector {

	// Optional comma-separated assertionKind parameter, defaulting to concurrent_assert, sequence
	// and property. runCheck reads it only through toAssertTypes and toPropertyTypes.
	@CheckParameter(description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property")
	private HashSet<String> assertionKinds = new HashSet<String>();

	public Check_SVTB_14_10_11(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Doubled quotes stand for one literal quote each. The single quotes around the braces
		// keep { A, B } from being read as a placeholder slot, so the hint prints the
		// concatenation literally.
		String message = "Forbidden pattern ''{0}'' found on ''{1}''! Use ''$isunknown( '{ A, B '} )'' instead.";
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);
		// The two forms named in the description become two set entries. A further banned form is
		// one more string in this list, and every operand position uses _ANY_ as written.
		checkPatterns(
				project,
				new HashSet<String>(Arrays.asList("($isunknown(_ANY_) | $isunknown(_ANY_))", "($isunknown(_ANY_ | _ANY_))")),
				message, assertTypes, propertyTypes);
	}

}
