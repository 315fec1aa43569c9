/*
 * Flags the constraint implication operator -> used inside assertions, where the description asks
 * for |-> instead. It passes the pattern (_A_ -> _B_), a message, and the assert and property
 * types built from the assertionKind parameter to the inherited checkPatterns.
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
@CheckID("SVTB.14.10.7")
@CheckName("SVTB.14.10.7")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.OPERATOR })
@CheckTitle("Do not use -> operator")
@CheckDescription(
		"Do not use '''->''' operator, it is the implication operator for constraints and it must not be used in assertions. "  
		+ "Use instead the assertion implication operator '|->' .\n\n" 
		+ "Examples\n" 
		+ "assert1:assert property (A -> !B || C); // not allowed\n"
		+ "assert2:assert property (A |-> !B || C);  // allowed"
)
public class Check_SVTB_14_10_7 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Holds the kinds named in the comma-separated assertionKind parameter. The annotation's
	// default covers concurrent_assert, sequence and property.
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
		String message = "Forbidden usage of operator ''{0}'' found on ''{1}''!";
	
		// Convert parameters to assertion and property types
		Set assertTypes = toAssertTypes(assertionKinds);
		// The same kind set is converted twice, once into assert types and once into property
		// types.
		Set propertyTypes = toPropertyTypes(assertionKinds);

		// The pattern places _A_ and _B_ on either side of -> to cover any operands.
		checkPatterns(project, 
				new HashSet<String>(Arrays.asList("(_A_ -> _B_)")),
				message, 
				assertTypes, 
				propertyTypes);
		
	}
}
