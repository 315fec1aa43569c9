/*
 * Reports types whose names match a forbidden regular expression. runCheck returns early when the
 * pattern is empty or the model project is missing. Otherwise it walks the array from getAllTypes,
 * skips types in waived or unlocated files through isInWaivedFile, and adds a hit for each named
 * type whose whole name matches namePattern.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("20.1.9")
@CheckID("SVTB.27.19")
@CheckName("SVTB.27.19")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING })
@CheckTitle("Type naming pattern")
@CheckDescription("Do not use type names that match the <namePattern>.\n\n"
		+ "Examples for default assetionKind and namePattern='.*_e':\n\n"
		+ "class my_class_e; // not allowed\n"
		+ "endclass\n"
		+ "class simple_class; // allowed\n"
		+ "endclass\n"
		+ "module my_module_e; // not allowed\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_27_19 extends OVMComplianceCheck {

	// Mandatory with an empty default; an empty pattern makes runCheck return without reporting
	// anything.
	@CheckParameter(
			defaultValue = "",
			description = "The type name pattern.",
			name = "namePattern",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.REGEX)
	private Pattern namePattern;

	/**
	 * Main Check class constructor
	 *
	 * @param project  The OVM Project
	 * @param category The OVM Compliance category
	 */
	public Check_SVTB_27_19(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		if (namePattern.pattern().isEmpty()) {
			return;
		}

		RfProject rfProj = project.getRfProject();
		if (rfProj == null) {
			return;
		}

		RfNamedElement[] types = rfProj.getAllTypes(true, true);
		for (RfNamedElement typeSymbol : types) {
			// Waiving is checked before checkTimeout, so skipped types do not reach the timeout
			// check.
			if (isInWaivedFile(typeSymbol)) {
				continue;
			}
			checkTimeout();

			String name = typeSymbol.getName();
			// Types without a name cannot be matched and are skipped.
			if (name == null) {
				continue;
			}

			// Matching covers the whole name. With '.*_e', my_class_e is reported while my_e_class
			// is not.
			Matcher m = namePattern.matcher(name);
			if (m != null && m.matches()) {
				// The message capitalizes the element kind description and quotes both the type
				// name and the pattern.
				addHit(typeSymbol, DVTStringUtil.capitalize(LintUtils.describeElementKind(typeSymbol)) + " name " + " '"
						+ typeSymbol.getName() + "' matches the forbidden pattern '" + namePattern.pattern() + "'!",
						null);
			}
		}
	}

	/**
	 * Return whether true if the file containing the element has been waived
	 *
	 * @param rfObject The element to be checked
	 * @return True if file is waived for the current check
	 */
	private boolean isInWaivedFile(RfNamedElement rfObject) {
		// A missing file or parser path is treated as waived, so types without a known location
		// are never reported.
		RfFileDef file = rfObject.getFile();
		if (file == null) {
			return true;
		}
		ParserPath path = file.getParserPath();
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
