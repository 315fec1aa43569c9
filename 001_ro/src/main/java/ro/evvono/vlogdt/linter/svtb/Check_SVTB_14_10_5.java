/*
 * Flags trivially true comparisons such as (A == A) in assertions by matching the pattern (_A_ ==
 * _A_) through the inherited pattern detector. matchesExpression is overridden so that, for assert
 * and expect elements, the base matcher also runs against the element's disable iff expression and
 * a hit is created directly when it succeeds. The message is an instance field, shared by runCheck
 * and the override.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.5")
@CheckName("SVTB.14.10.5")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.OPERATOR, RuleLabel.PERFORMANCE })
@CheckTitle("Do not use trivially true expressions (A == A) in assertions")
@CheckDescription(
		"Do not use trivially true expressions (A == A) in assertions. " 
		+ "Macros might expand to these expressions and can cause severe simulation performance problems.\n\n"
		+ "Examples\n" 
		+ "assert1:assert property (A == A); // not allowed\n"
		+ "assert2:assert property (A == B);  // allowed"
)
public class Check_SVTB_14_10_5 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Holds the kinds named in the comma-separated assertionKind parameter. The annotation's
	// default selects concurrent_assert, sequence and property.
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
		// Convert parameters to assertion and property types
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);

		// message here is the field declared at the end of the class, not a local variable as in
		// the sibling checks.
		checkPatterns(project, 
				new HashSet<String>(Arrays.asList("(_A_ == _A_)")),
				message, 
				assertTypes, 
				propertyTypes);
	}

	@Override
	protected boolean matchesExpression(IHidObject expression, IHidObject pattern, StringBuilder out,
			RfNamedElement elem) {
		// Only RfAssertExpect elements get the extra disable iff match; every other element goes
		// straight to the base match below.
		if (elem instanceof RfAssertExpect) {
			RfAssertExpect expect = (RfAssertExpect) elem;
			IHidObject disableIff = findDisableIff(expect);
			// The base matcher is called with the disable iff expression in the pattern position,
			// sharing the same out builder.
			boolean result = super.matchesExpression(expression, disableIff, out, elem);
			// A true result creates a hit immediately, with the fixed pattern text as {0} and the
			// contents of out as {1}.
			if (result) {
				// report the match
				createElementHit(elem, MessageFormat.format(message, "(_A_ == _A_)", out), false);
			}
		}
		// The value returned comes only from matching against the given pattern, whatever the
		// disable iff match found.
		return super.matchesExpression(expression, pattern, out, elem);
				
	}

	// As an instance field it is set when the object is constructed, so it is ready before
	// runCheck or matchesExpression reads it. The doubled quotes follow MessageFormat's escape for
	// a literal quote.
	String message = "Trivially true expression ''{0}'' found on ''{1}''!";
}
