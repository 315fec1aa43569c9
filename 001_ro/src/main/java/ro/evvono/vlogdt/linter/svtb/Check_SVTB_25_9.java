/*
 * Flags comments that match any of the configured regular expressions. runCheck hands the compiled
 * pattern set to checkComments, inherited from AbstractBannedIdentifierCheck, which does the
 * matching and reporting. onProjectLoaded only passes a fixed code to the project's
 * lintTrackP2LInfo.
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
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Checks the banned comments in a testbench.
 *
 */
@CheckVersion("17.1.16")
@CheckID("SVTB.25.9")
@CheckName("SVTB.25.9")
@CheckLabel(labels = {
		RuleLabel.COMMENT
})
@CheckTitle("Banned comments content")
@CheckDescription("Fails when any of the <commentPatterns> match inside the comments.\n" +
		"\n" +
		"Examples for commentPatterns='comment\\d':\n" +
		"/* a simple comment which is allowed */\n" +
		"// comment1 is not allowed\n" +
		"/* comment7 is not allowed too */\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_25_9 extends AbstractBannedIdentifierCheck {
	
	// Holds the patterns from the mandatory comma-separated regex parameter. Its default is empty,
	// and with no patterns runCheck does nothing.
	@CheckParameter(
			defaultValue = "", 
			description = "Comma separated list of patterns.", 
			name = "commentPatterns",
			required = CheckParameterRequired.MANDATORY, 
			type = CheckParameterType.CSL_REGEX)
	private HashSet<Pattern> commentPatterns;
	
	public Check_SVTB_25_9(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	@Override
	public void onProjectLoaded(RfProject pr) {
		pr.lintTrackP2LInfo(136);
	}
	
	@Override
	public void runCheck() {
		// A missing or empty pattern set returns early, so checkComments is never called without
		// patterns.
		if (commentPatterns == null || commentPatterns.isEmpty())
			return;
		checkComments(commentPatterns);
	}

	

}
