/*
 * Flags self-vacuous implications whose antecedent is the constant 0, as in (0 |-> A), by giving
 * the inherited pattern detector one pattern and a message. The assertion kinds come from the
 * assertionKind parameter and are converted to assert and property types first.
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
@CheckID("SVTB.14.10.6")
@CheckName("SVTB.14.10.6")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.OPERATOR, RuleLabel.PERFORMANCE })
@CheckTitle("Do not use self vacuous expressions (0 |-> A) in assertions")
@CheckDescription(
		"Do not use self vacuous expressions (0 |-> A) in assertions. " 
		+ "Macros might expand to these expressions and can cause severe simulation performance problems.\n\n"
		+ "Examples\n" 
		+ "assert1:assert property (0 |-> A); // not allowed\n"
		+ "assert2:assert property (B |-> A);  // allowed"
)
public class Check_SVTB_14_10_6 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Takes the comma-separated assertionKind parameter; by default it names concurrent_assert,
	// sequence and property.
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
		String message = "Self-vacuous expression ''{0}'' found on ''{1}''!";
	
		// Convert parameters to assertion and property types
		Set assertTypes = toAssertTypes(assertionKinds);
		// Assert types and property types are both derived from the same configured kinds.
		Set propertyTypes = toPropertyTypes(assertionKinds);

		// Unlike the other patterns, the antecedent here is the literal 0 rather than a
		// placeholder; only the consequent is written as _A_.
		checkPatterns(project, 
				new HashSet<String>(Arrays.asList("(0 |-> _A_)")),
				message, 
				assertTypes, 
				propertyTypes);
	}
}
