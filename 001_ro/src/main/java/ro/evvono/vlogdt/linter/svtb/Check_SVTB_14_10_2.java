/*
 * Reports assertions written as (!A || B), the disjunctive spelling of an implication, and
 * suggests A |-> B instead. The whole rule is a single pattern string and a message format handed
 * to checkPatterns with the assertion kind filters built from the assertionKind parameter. No
 * matchesExpression override is present, so matching and reporting rest on checkPatterns.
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
@CheckID("SVTB.14.10.2")
@CheckName("SVTB.14.10.2")
@CheckLabel(labels = {RuleLabel.ASSERTION,RuleLabel.OPERATOR})
@CheckTitle("Do not use (!A || B) in assertions")
@CheckDescription("Do not use (!A || B), use instead (A |-> B).\n"+
"\n"+
"Examples\n"+
"assertion_name_1: assert property (!$fell(A) || $fell(B)) // not allowed\n"+
"assertion_name_2: assert property (!$fell(A) |-> $fell(B)) // allowed")
public class Check_SVTB_14_10_2 extends AbstractSVAPatternDetector {
	public Check_SVTB_14_10_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Comma-separated parameter value; runCheck converts it with toAssertTypes and toPropertyTypes
	// into the kind filters used to select which assertions are searched.
	@CheckParameter(defaultValue = "concurrent_assert, sequence, property", description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> assertionKinds = new HashSet<>();

	@Override
	public void runCheck() {
		// The text uses {0} and {1} placeholders with doubled single quotes. Under
		// java.text.MessageFormat rules, '' prints a single quote, so the output shows quoted
		// names rather than literal braces.
		String messageFormat = "Forbidden pattern ''{0}'' found on ''{1}''! Use ''A |-> B'' instead!";
		Set assertionKindSet = toAssertTypes(assertionKinds);
		Set propertyKindSet = toPropertyTypes(assertionKinds);

		// This is the only pattern. The negation sits on the left placeholder, _A_, and the
		// operator is a logical OR, so the check reports exactly the shape checkPatterns matches
		// against this one string.
		Set<String> patterns = new HashSet<>(Arrays.asList("(!_A_ || _B_)"));

		checkPatterns(project, patterns, messageFormat, assertionKindSet, propertyKindSet);
	}
}
