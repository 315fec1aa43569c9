/*
 * Flags assertion code that applies one sampled value function to two operands joined by &&, as in
 * $past(a) && $past(b). runCheck derives assert and property type sets from the configured kinds,
 * then passes them, six fixed patterns and a message template to the inherited checkPatterns.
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
@CheckID("SVTB.14.10.10")
@CheckName("SVTB.14.10.10")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.SIGNAL, RuleLabel.ARGUMENT, RuleLabel.PERFORMANCE,
		RuleLabel.PREDEFINED_METHOD })
@CheckTitle(value = "Group signals before using them as arguments for sampled value functions")
@CheckDescription(value = "Sampled value functions impose a performance overhead. Reducing the number of calls by grouping the signals can improve the performance.\n"
		+ "Example:\n"
		+ "$past(a) && $past(b) // not allowed\n"
		+ "$past(a && b) // allowed")
public class Check_SVTB_14_10_10 extends AbstractSVAPatternDetector {

	// Optional comma-separated assertionKind parameter, defaulting to concurrent_assert, sequence
	// and property. The initializer leaves it empty, and runCheck reads it only through
	// toAssertTypes and toPropertyTypes.
	@CheckParameter(description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property")
	private HashSet<String> assertionKinds = new HashSet<String>();

	public Check_SVTB_14_10_10(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Slots {0} and {1} are filled later. Each doubled single quote is MessageFormat quoting
		// for one literal quote.
		String message = "Not grouped together expressions for sampled value function ''{0}'' found on ''{1}''! Use ''$sampled_valued_function(A && B)'' instead.";
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);
		// Copying into a HashSet drops the list order and would merge duplicate patterns.
		checkPatterns(project, new HashSet<String>(sampledValueFunctionPatterns), message, assertTypes, propertyTypes);
	}

	// Static, so it is built at class load before runCheck can use it. Each line covers one
	// function with the same && shape.
	private static final List<String> sampledValueFunctionPatterns = Arrays.asList(
			"($fell(_A_) && $fell(_B_))",
			"($past(_A_) && $past(_B_))",
			"($stable(_A_) && $stable(_B_))",
			"($rose(_A_) && $rose(_B_))",
			"($sampled(_A_) && $sampled(_B_))",
			"($changed(_A_) && $changed(_B_))");
}
