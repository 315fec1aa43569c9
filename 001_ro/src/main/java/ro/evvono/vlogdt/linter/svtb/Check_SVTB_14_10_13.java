/*
 * Flags not applied directly to an overlapping (|->) or non-overlapping (|=>) implication in the
 * configured assertion kinds. runCheck derives assert and property type sets from assertionKinds
 * and passes them, two static patterns and a message to the inherited checkPatterns.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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
@CheckID("SVTB.14.10.13")
@CheckName("SVTB.14.10.13")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle(value = "Do not use negated implication in concurrent assertions")
@CheckDescription(value = "Do not use negated implication in concurrent assertions.\n"
		+ "'(not (a |-> b))' is equivalent with '(a && !b)' and it means 'a' must be true every cycle and must always result in '!b'.\n"
		+ "In most cases the intention is that if 'a' occurs it always results in '!b'.\n"
		+ "\n"
		+ "Examples\n"
		+ "assert1: assert property (not (a |-> b)); // not allowed\n"
		+ "assert2: assert property ((a && !b));  // allowed")
public class Check_SVTB_14_10_13 extends AbstractSVAPatternDetector {

	// Optional comma-separated assertionKind parameter, defaulting to concurrent_assert, sequence
	// and property. runCheck reads it only through toAssertTypes and toPropertyTypes.
	@CheckParameter(description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property")
	private HashSet<String> assertionKinds = new HashSet<String>();

	public Check_SVTB_14_10_13(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Unlike the sibling checks, this template has no {0} slot, so only the {1} value is
		// inserted.
		String message = "Forbidden negated implication found on ''{1}''.";
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);
		// HashSet copy, so the order of the two patterns is not kept.
		checkPatterns(project, new HashSet<String>(negatedImplicationPatterns), message, assertTypes, propertyTypes);
	}

	// Both operands are _ANY_, so any antecedent and consequent fit. The outer not with its
	// parentheses is what separates these from the plain implication patterns of SVTB.14.10.14.
	private static final List<String> negatedImplicationPatterns = Arrays.asList(
			"(not (_ANY_ |-> _ANY_))",
			"(not (_ANY_ |=> _ANY_))");
}
