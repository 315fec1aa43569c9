/*
 * Reports variables whose names match a mandatory regular expression, so a match is the violation.
 * runCheck wraps the single namePattern in a set and hands it to the inherited checkNamedElements.
 * isElementExempt narrows the candidates to fields by exempting every element that is not an
 * RfField.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.6")
@CheckID("SVTB.27.17")
@CheckName("SVTB.27.17")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("Variable naming pattern")
@CheckDescription(
		"Do not use variable names that match the <namePattern>.\n\n"
				+ "\n"
				+ "Examples for namePattern='var\\d':\n"
				+ "\n"
				+ "int x; // allowed\n"
				+ "int var1; // not allowed\n"
				+ "int my_var; // allowed\n\n"
				+ "Check supports pre-waiving.")
public class Check_SVTB_27_17 extends AbstractBannedIdentifierCheck {

	// Mandatory with an empty default, so the check relies on the user supplying a pattern.
	@CheckParameter(
			defaultValue = "",
			description = "The variable name pattern.",
			name = "namePattern",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.REGEX)
	private Pattern namePattern;

	public Check_SVTB_27_17(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		HashSet<Pattern> patterns = new HashSet<>();
		patterns.add(namePattern);
		checkNamedElements(patterns, true);
	}

	// Returns true for every non-field element, so only RfField elements reach the pattern test.
	@Override
	protected boolean isElementExempt(RfNamedElement rfObject) {
		return !(rfObject instanceof RfField);
	}

}
