/*
 * Flags assertions shaped like (A |-> $past(B)) by giving the inherited pattern detector one
 * pattern and one message. The assertion kinds to scan come from the assertionKind parameter and
 * are turned into assert and property types before checkPatterns runs.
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
@CheckID("SVTB.14.10.3")
@CheckName("SVTB.14.10.3")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.OPERATOR, RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Do not use (A |-> $past(B)) in assertions")
@CheckDescription(
		"Do not use (A |-> $past(B)), use instead (!B |=> !A).\n\n" 
		+ "Examples\n" 
		+ "assert1:assert property ((A |-> $past(B))); // not allowed\n"
		+ "assert2:assert property ((!B |=> !A));  // allowed"
)
public class Check_SVTB_14_10_3 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Holds the kinds named in the comma-separated assertionKind parameter. The annotation's
	// default selects concurrent asserts, sequences and properties.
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
		// {0} and {1} are placeholders, and each doubled quote stands for one literal quote,
		// following MessageFormat conventions. The suggested replacement !B |=> !A is fixed text.
		String message = "Forbidden pattern ''{0}'' found on ''{1}''! Use ''!B |=> !A'' instead.";
		
		// Convert parameters to assertion and property types
		Set assertTypes = toAssertTypes(assertionKinds);
		// Both conversions read the same kind set.
		Set propertyTypes = toPropertyTypes(assertionKinds);

		// The only pattern mirrors the forbidden form from the description, with _A_ and _B_
		// standing where A and B appear there.
		checkPatterns(project, 
				new HashSet<String>(Arrays.asList("(_A_ |-> $past(_B_))")),
				message, 
				assertTypes, 
				propertyTypes);

	}
}
