/*
 * Reports build-configuration properties read from an argument file whose path matches
 * argumentFilePatterns and whose value matches includedFilePatterns. runCheck walks each
 * invocation from BuildConfigManager and each of its properties. The antlr token stored under
 * "ATTRIBUTE_TOKEN" gives the source file name and line. A hit is placed on the argument file at
 * that line and names only the last path component of the value. Both helper methods use one rule:
 * a whole-string match against any pattern in their set.
 */
package ro.evvono.vlogdt.linter.svtb;

import antlr.Token;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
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

@CheckVersion("17.1.24")
@CheckID("SVTB.2.15")
@CheckName("SVTB.2.15")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.INCLUDE })
@CheckTitle("Do not explicitly include files inside argument files")
@CheckDescription("Do not explicitly include files matched by <includedFilePatterns> "
	+ "inside argument files matched by <argumentFilePatterns>.")
public class Check_SVTB_2_15 extends OVMComplianceCheck {

	@CheckParameter(name = "argumentFilePatterns", description = "Comma separated list of regexes matching "
		+ "argument files to look into.", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_REGEX, defaultValue = "")
	private Set<Pattern> argumentPatterns;

	@CheckParameter(name = "includedFilePatterns", description = "Comma separated list of "
		+ "regexes matching included files to search for.", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_REGEX, defaultValue = "")
	private Set<Pattern> includedPatterns;

	public Check_SVTB_2_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// look for project config invocations
		List<Invocation> invocations = BuildConfigManager.getInvocations(project.getProject());
		// Without invocations there are no properties to inspect, so no hits are produced.
		if (invocations == null || invocations.isEmpty()) {
			return;// something's wrong
		}

		// for each invocation, check each property
		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();

			if (properties == null) {
				return;
			}
			// check each property
			for (BuildConfigProperty property : properties) {

				// The attribute is cast to an antlr Token; a value of another type would throw
				// ClassCastException here.
				Token annexToken = (Token) property.getAttribute("ATTRIBUTE_TOKEN");
				if (annexToken == null) {
					// skip the properties that weren't annexed from file
					continue;
				}
				// The timeout is polled only for properties that carry a token.
				checkTimeout();

				String file = annexToken.getFilename();
				if (file == null || file.isEmpty()) {
					continue;
				}
				int lineNumber = annexToken.getLine();
				// A line of zero or less gives no usable location for the hit, so the property is
				// skipped.
				if (lineNumber <= 0) {
					continue;
				}

				// The value is the text tested against includedFilePatterns; for a value
				// "/src/pkg.sv" the message names "pkg.sv".
				String argument = property.getValue();
				if (argument == null || argument.isEmpty()) {
					continue;
				}

				// valid info, check for the patterns
				if (matchesArgumentFile(file) && matchesIncludedFile(argument)) {
					// found a file matching the patterns
					addHit(new ParserPath(file), lineNumber,
						"Arguments file includes '" + new File(argument).getName() + "'!", null);
				}
			}
		}
	}

	// Tests the argument file's full path as given by the token.
	private boolean matchesArgumentFile(String file) {
		for (Pattern pattern : argumentPatterns) {
			// Recompiles from the pattern's source and requires the whole string to match, so
			// "run\.f" rejects "/a/run.f" while ".*run\.f" accepts it.
			if (Pattern.matches(pattern.toString(), file)) {
				return true; // match found
			}
		}
		// An empty pattern set also ends here, so no property can be reported.
		return false;// no match found
	}

	// Applies the same whole-string rule to the property value instead of the file name.
	private boolean matchesIncludedFile(String file) {
		for (Pattern pattern : includedPatterns) {
			if (Pattern.matches(pattern.toString(), file)) {
				return true; // match found
			}
		}
		return false;// no match found
	}

}
