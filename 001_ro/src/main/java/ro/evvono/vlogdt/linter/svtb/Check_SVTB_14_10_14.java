/*
 * Flags implication operators inside cover property statements. Unlike its siblings, it has no
 * assertionKind parameter: the kind is fixed to concurrent_cover_property. runCheck passes an
 * empty property type set, so only assert types derived from that one kind reach checkPatterns.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.14")
@CheckName("SVTB.14.10.14")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle(value = "Do not use implications in cover properties")
@CheckDescription(value = "Do not use implications in cover properties.\n"
		+ "The implication operators are commonly used to define assertions stating that an antecedent implies a consequent."
		+ " "
		+ "The result of the implication is either true or false.\n"
		+ "A common mistake is to use the implication in a cover property expression when the intent is to cover the case "
		+ "when the antecedent is true and the consequent follows.\n"
		+ "However, with these operators, if there is no match of the antecedent, the implication evaluation returns true by definition, "
		+ "creating a coverage report that is not useful.\n"
		+ "\n"
		+ "Example:\n"
		+ "cover property(valid |=> ready) // not allowed\n"
		+ "cover property(valid ##1 ready) // allowed")
public class Check_SVTB_14_10_14 extends AbstractSVAPatternDetector {

	public Check_SVTB_14_10_14(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	@Override
	public void runCheck() {
		// Only slot {1} is used. Doubled quotes follow MessageFormat quoting.
		String message = "Forbidden implication found in cover property ''{1}''.";

		// The fixed one-element kind list is wrapped in a HashSet, matching how the configurable
		// checks pass their kind names to toAssertTypes.
		Set assertTypes = toAssertTypes(new HashSet<String>(coverKinds));

		// Passing Collections.emptySet() as the property types leaves sequence and property
		// declarations out of this check. Covering a property kind would need a toPropertyTypes
		// call here as well.
		checkPatterns(
				project,
				new HashSet<String>(implicationPatterns),
				message,
				assertTypes,
				Collections.emptySet());
	}

	private static final List<String> coverKinds = Arrays.asList("concurrent_cover_property");

	// Both implication forms, with _ANY_ on each side. There is no outer not as in SVTB.14.10.13,
	// so any implication shape inside the selected cover statements fits.
	private static final List<String> implicationPatterns = Arrays.asList(
			"(_ANY_ |-> _ANY_)",
			"(_ANY_ |=> _ANY_)");
}
