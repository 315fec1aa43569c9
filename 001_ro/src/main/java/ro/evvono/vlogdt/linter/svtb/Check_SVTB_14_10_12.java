/*
 * Flags unbounded ranges in SVA code: delay ranges ending in $, the ##[*] and ##[+] shorthands,
 * and consecutive, goto and nonconsecutive repetitions with a $ upper bound. runCheck derives type
 * sets from assertionKinds and passes them, the seven static patterns and a message to the
 * inherited checkPatterns.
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
@CheckID("SVTB.14.10.12")
@CheckName("SVTB.14.10.12")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.RANGE, RuleLabel.PERFORMANCE })
@CheckTitle(value = "Do not use unbounded ranges in concurrent assertions")
@CheckDescription(value = "Do not use unbounded ranges in concurrent assertions. They can cause severe simulation performance problems from launching a new "
		+ "checking thread every cycle and should be used with extreme caution.\n"
		+ "Example:\n"
		+ "##[0 : $], ##[1 : $] // not allowed\n"
		+ "##[*], ##[+] // not allowed\n"
		+ "[-> 1 : $] // not allowed\n"
		+ "[= 1 : $] // not allowed")
public class Check_SVTB_14_10_12 extends AbstractSVAPatternDetector {

	// Optional comma-separated assertionKind parameter, defaulting to concurrent_assert, sequence
	// and property. runCheck reads it only through toAssertTypes and toPropertyTypes.
	@CheckParameter(description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property")
	private HashSet<String> assertionKinds = new HashSet<String>();

	public Check_SVTB_14_10_12(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Both slots, {0} and {1}, are used. Doubled quotes are MessageFormat quoting for single
		// literal quotes.
		String message = "Forbidden unbound range ''{0}'' found on ''{1}''!";
		Set assertTypes = toAssertTypes(assertionKinds);
		Set propertyTypes = toPropertyTypes(assertionKinds);
		// A HashSet copy, so pattern order carries no meaning.
		checkPatterns(project, new HashSet<String>(unboundedRangePatterns), message, assertTypes, propertyTypes);
	}

	// Static and built at class load. Delay ranges appear twice, with and without a leading
	// operand, so a range at the very start of a sequence has its own shape. The three repetition
	// forms all keep $ as the upper bound after _B_.
	private static final List<String> unboundedRangePatterns = Arrays.asList(
			"(_A_ ##[_B_ : $] _C_)",
			"(##[_A_ : $] _B_)",
			"(_A_ ##[*] _B_)",
			"(_A_ ##[+] _B_)",
			"(_A_[* _B_ : $])",
			"(_A_[-> _B_ : $])",
			"(_A_[= _B_ : $])");

}
