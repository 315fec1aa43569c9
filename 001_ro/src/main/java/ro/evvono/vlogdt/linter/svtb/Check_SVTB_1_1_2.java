package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * This rule checks that each line starts with a spacing multiple of 2.<br/>
 * <br/>
 * <b>Check supports pre-waiving. <br/> *
 * </b><br/>
 * 
 * <pre>
 * Examples:
 * 
 * boo(a, b, c); // allowed
 *  moo = {a, b, c}; // not allowed
 *   boo(a,b,c); // allowed
 *    moo = {a,b,c}; // not allowed
 *     string too = "1,885" // allowed
 * </pre>
 */
@CheckVersion("3.1")
@CheckID("SVTB.1.1.2")
@CheckName("SVTB.1.1.2")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.INDENTATION })
@CheckTitle("Use 2 spaces for indentation")
@CheckDescription(""
		+ "This rule checks that each line starts with a spacing multiple of 2."
		+ "\n\n"
		+ "Examples:\n"
		+ "\n"
		+ "boo(a, b, c); // allowed\n"
		+ " moo = {a, b, c}; // not allowed\n"
		+ "  boo(a,b,c); // allowed\n"
		+ "   moo = {a,b,c}; // not allowed\n"
		+ "    string too = \"1,885\" // allowed\n\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckParametersOverrides({
		// At most one hit is raised per file by default, since misindentation usually repeats
		// across many lines.
		@CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
		@CheckParameterOverride(name = "nofSpaces", defaultValue = "2", isVisible = false),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true) })
@CheckAutofix(Autofix_SVTB_1_1_2.class)
public class Check_SVTB_1_1_2 extends Check_SVTB_1_1_2_0 {

	public Check_SVTB_1_1_2(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}
}
