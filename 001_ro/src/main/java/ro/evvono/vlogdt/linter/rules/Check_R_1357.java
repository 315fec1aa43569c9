/*
 * Reports sequences used as properties whose shape admits an empty match, by handing fixed textual
 * patterns to checkPatterns from AbstractSVAPatternDetector. The configured assertion kinds are
 * turned into assertion types and property types that restrict where the patterns apply. In each
 * pattern, the right operand ends with [*], a zero-or-more repetition, which can match empty.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.svtb.AbstractSVAPatternDetector;

@CheckVersion("24.2.25")
@CheckID("R.1357")
@CheckName("R.1357")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.SEQUENCE })
@CheckTitle("Do not use sequences as properties that admit empty match")
@CheckDescription("Do not use sequences as properties that admit empty match.\n"
		+ "Sequences created in a way that lacks potential matches can lead to incoherent and meaningless assertions.\n\n"
		+ "Examples\n"
		+ "assert property (\n" 
		+ "  @(posedge sysclk)\n" 
		+ "    !(hr) |=>  hr [->1] intersect (  ##1 hb) [*]);             // not allowed")
public class Check_R_1357 extends AbstractSVAPatternDetector {
	
	// A hidden comma-separated parameter; it defaults to concurrent_assert, sequence and property.
	@CheckParameter(description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", name = "assertionKind", 
			type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "concurrent_assert, sequence, property", isVisible = false)
	private HashSet<String> assertionKinds = new HashSet<String>();
	
	public Check_R_1357(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// _A_ and _B_ are placeholders for the left operand and for the repeated right operand around
	// each listed operator.
	private static final List<String> emptyMatchPatterns =
			Arrays.asList(
			"_A_ and _B_[*]",
			"_A_ intersect _B_[*]",
			"_A_ until _B_[*]",
			"_A_ #=# _B_[*]",
			"_A_ until_with _B_[*]",
			"_A_ implies _B_[*]",
			"_A_ iff _B_[*]"
		); 
	
	@Override
	public void runCheck() {
		// Both message placeholders are left for checkPatterns to fill.
		String msg = "Empty match ''{0}'' found on sequence used as property ''{1}''!";
		Set targetAssertTypes = toAssertTypes(assertionKinds);
		Set targetPropertyTypes = toPropertyTypes(assertionKinds);
		checkPatterns(project, new HashSet<String>(emptyMatchPatterns), msg, targetAssertTypes,
				targetPropertyTypes);
	}
}
