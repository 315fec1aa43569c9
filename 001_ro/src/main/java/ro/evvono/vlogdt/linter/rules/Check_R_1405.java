/*
 * Reports explicitly automatic variables whose names fully match none of the configured regexes.
 * runCheck passes one lambda visitor to the reflection project. The visitor keeps only
 * non-predefined RfField elements that have a declaration and an unwaived parser path. For fields
 * with a storage or object automatic qualifier, it tries each pattern and adds one hit when none
 * matches.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/** Check that automatic variables follow specified name pattern. */

@CheckVersion("25.3.19")
@CheckID("R.1405")
@CheckName("R.1405")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("Automatic variables naming pattern")
@CheckDescription("Explicitly declared automatic variables should be named after the specified patterns.\n\n"
				    + "Example when " + "automaticNamePatterns" + " is \".*_a\":\n\n" 
					+ "automatic int var_a;   // allowed\n" + "automatic int my_var;   // not allowed\n\n" + "Check supports pre-waiving.")

public class Check_R_1405 extends OVMComplianceCheck {

	// Each name is tested with matches(), so a pattern must cover the whole name, and one matching
	// pattern is enough.
	@CheckParameter(name = "automaticNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = ".*_a", description = "Comma separated list of allowed patterns for the name of the explicitly declared automatic variables.")
	private Set<Pattern> automaticNamePatterns;

	public Check_R_1405(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (project == null) {
			return;
		}

		if (project.getRfProject() == null) {
			return;
		}

		IRfNamedElementVisitor visitor = element -> {

				if (!(element instanceof RfField)) {
					return true;
				}

				if (element.isPredefined()) {
					return true;
				}

				checkTimeout();

				// A field without a declaration has no parser path for the waiver test, so it is
				// skipped.
				if (element.getDeclaration() == null) {
					return true;
				}

				if (isExcludedPath(element.getDeclaration().getParserPath())) {
					return true;
				}

				/**
				 * Explicitly declared automatic variable:
				 * 
				 * check automatic variables
				 */
				if (element.hasStorageAutomaticQualifier() || element.hasObjectAutomaticQualifier()) {
					// Example with the default .*_a: var_a matches and returns early, while my_var
					// fails the only pattern and falls through to one hit. An empty pattern set
					// reports every explicitly automatic variable.
					for (Pattern pattern : automaticNamePatterns) {
						/** No need to continue if name follows pattern */
						if (pattern.matcher(element.getName()).matches())
							return true;
					}

					addHit(element, "The automatic variable '" + element.getName()
							+ "' does not follow the specified name patterns!");

				}
				return true;
		};

		project.getRfProject().accept(visitor);
	}

	public boolean isExcludedPath(ParserPath name) {
		if (name == null)
			return true;
		return project.getProjectWaivers().isPathWaived(name, this);
	}
}
