/*
 * Enforces a naming regular expression on assertions, limited to the kinds chosen in
 * assertionKinds. validateParameters reports each configured kind missing from validAssertionKinds
 * as a configuration error. runCheck converts the kinds to integer assert type codes through
 * toAssertTypes, then walks every assert and expect the project lists. An assertion of a selected
 * kind is reported when it is anonymous or when its name does not fully match namePattern.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.8")
@CheckID("SVTB.27.18")
@CheckName("SVTB.27.18")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ASSERTION })
@CheckTitle("Assertion naming pattern")
@CheckDescription("All assertions of kind <assertionKind> must match the <namePattern>.\n\n"
		+ "Examples for default assetionKind and namePattern='ALL_[A-Z_]*':\n\n"
		+ "ALL_AP_ASSERT_PROP : assert property(A == B); // allowed\n"
		+ "CONCURENT_AP_ASSERT_PROP : assert property(A == B); // not allowed\n"
		+ "ALL_IMMEDIATE_EXPECT: expect (A == B) $display (\"OK.\"); // allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_27_18 extends OVMComplianceCheck {

	@CheckParameter(
			defaultValue = "",
			description = "The assertion name pattern.",
			name = "namePattern",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.REGEX)
	private Pattern namePattern;

	// Parsed from a comma separated list into a set; the default selects all nine kinds.
	@CheckParameter(
			defaultValue = "concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property,"
					+ " expect, immediate_assert, immediate_assume, immediate_cover, restrict",
			description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence,"
					+ " concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict.",
			name = "assertionKind",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> assertionKinds;

	// The only names validateParameters accepts, and the names toAssertTypes maps to codes.
	private Set<String> validAssertionKinds = new HashSet<>(Arrays.asList(
			"concurrent_assert",
			"concurrent_assume",
			"concurrent_cover_sequence",
			"concurrent_cover_property",
			"expect",
			"immediate_assert",
			"immediate_assume",
			"immediate_cover",
			"restrict"));

	public Check_SVTB_27_18(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();

		for (String assertKind : assertionKinds) {
			if (!validAssertionKinds.contains(assertKind)) {
				addConfigError("Invalid assertion kind: " + assertKind + "!", true);
			}
		}
	}

	@Override
	public void runCheck() {
		// Nothing runs when the mandatory pattern is empty or no kind is selected.
		if (namePattern.pattern().isEmpty() || assertionKinds.isEmpty()) {
			return;
		}

		Set<Integer> assertTypes = toAssertTypes(this.assertionKinds);

		for (RfNamedElement assertNamedObj : project.getAllAssertsExpects()) {
			if (!(assertNamedObj instanceof RfAssertExpect)) {
				continue;
			}

			RfAssertExpect assertExpect = (RfAssertExpect) assertNamedObj;

			RfFileDef rfFileDef = assertNamedObj.getFile();
			// Assertions without a file, or in a waived path, are skipped.
			if (rfFileDef == null || project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			int assertType = assertExpect.getAssertType();
			// If every configured kind were unknown, assertTypes would be empty and no assertion
			// would be filtered out here. validateParameters reports such kinds as configuration
			// errors.
			if (!assertTypes.isEmpty() && !assertTypes.contains(assertType)) {
				continue;
			}

			// An anonymous assertion of a selected kind is always reported, whatever the pattern.
			if (assertExpect.isAnonymous()) {
				addHit(assertNamedObj, "The " + LintUtils.describeElementKind(assertNamedObj) + " does not have a name!");
			} else {
				String assertName = assertExpect.getName();
				// matches() requires the whole name to fit. With 'ALL_[A-Z_]*', the name ALL_x is
				// reported because of its lowercase letter.
				if (assertName != null && !namePattern.matcher(assertName).matches()) {
					addHit(
							assertNamedObj,
							"The name of " + LintUtils.describeElementKind(assertNamedObj) + " '" + assertNamedObj.getName()
									+ "' does not match" + " the specified pattern '" + namePattern.pattern() + "'!");
				}
			}
		}
	}

	// maps the assertion kind names to the assert type codes of RfAssertExpect
	private Set<Integer> toAssertTypes(HashSet<String> assertTypesAsStrings) {
		Set<Integer> result = new HashSet<>();

		// Each string is compared with every kind name, and an unrecognised string adds no code.
		// Selecting expect and restrict yields {1, 8}.
		for (String assertTypeAsString : assertTypesAsStrings) {
			if (assertTypeAsString.equals("immediate_assert"))
				result.add(0);
			if (assertTypeAsString.equals("concurrent_assert"))
				result.add(2);
			if (assertTypeAsString.equals("expect"))
				result.add(1);
			if (assertTypeAsString.equals("immediate_assume"))
				result.add(3);
			if (assertTypeAsString.equals("concurrent_assume"))
				result.add(4);
			if (assertTypeAsString.equals("immediate_cover"))
				result.add(5);
			if (assertTypeAsString.equals("concurrent_cover_sequence"))
				result.add(7);
			if (assertTypeAsString.equals("concurrent_cover_property"))
				result.add(6);
			if (assertTypeAsString.equals("restrict"))
				result.add(8);
		}

		return result;
	}

}
