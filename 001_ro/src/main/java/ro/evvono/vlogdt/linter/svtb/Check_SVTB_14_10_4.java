/*
 * Flags assertions shaped like (A |-> B || !C || !D), where the implication's consequent is an OR
 * with negated terms, and suggests moving those terms into the antecedent. It gives the inherited
 * pattern detector one pattern, a message, and the assert and property types derived from the
 * assertionKind parameter.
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
@CheckID("SVTB.14.10.4")
@CheckName("SVTB.14.10.4")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.OPERATOR })
@CheckTitle("Do not use (A |-> B || !C || !D) in assertions")
@CheckDescription(
		"Do not use (A |-> B || !C || !D), use instead (A && C && D |-> B).\n\n" 
		+ "Examples\n" 
		+ "assert1:assert property (A |-> B || !C || !D); // not allowed\n"
		+ "assert2:assert property (A && C && D |-> B);  // allowed"
)
public class Check_SVTB_14_10_4 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Filled from the comma-separated assertionKind parameter; by default it names
	// concurrent_assert, sequence and property.
	@CheckParameter(
			name = "assertionKind",
			type = CheckParameterType.CSL_STRING,
			description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.",
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "concurrent_assert, sequence, property"
			)
	private HashSet<String> assertionKinds = new HashSet<>();

	@Override
	public void runCheck() {
		// The alert message
		String message = "Forbidden pattern ''{0}'' found on ''{1}''! Use ''A && C && D |-> B'' instead.";
	
		// Convert parameters to assertion and property types
		Set assertTypes = toAssertTypes(assertionKinds);
		// The same parsed kinds produce both the assert types and the property types.
		Set propertyTypes = toPropertyTypes(assertionKinds);

		// The pattern's _A_ to _D_ take the places of A to D in the described form, so the
		// negations and the || order are written out as they appear there.
		checkPatterns(project, 
				new HashSet<String>(Arrays.asList("(_A_ |-> _B_ || !_C_ || !_D_)")),
				message, 
				assertTypes, 
				propertyTypes);
	}

}
