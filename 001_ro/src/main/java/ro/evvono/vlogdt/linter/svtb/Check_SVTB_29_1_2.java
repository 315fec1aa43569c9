/*
 * Reports banned system math function calls using issues the parser has already collected. When
 * the project loads, onProjectLoaded asks the RfProject to track issue kind 31. onElement then
 * returns the issues of that kind, grouped by ParserPath, and messageFor gives each one the same
 * text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * The annotations supply the check's id, labels, title and the description shown to users. The
 * description lists each banned function and gives an example; the maxHitsPerFile parameter is
 * overridden as not visible.
 */
@CheckVersion("3.1")
@CheckID("SVTB.29.1.2")
@CheckName("SVTB.29.1.2")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Banned system math function calls")
@CheckDescription("Do not use $clog2 $asin $ln $acos $log10 $atan $exp $atan2 $sqrt $hypot $pow $sinh $floor $cosh " + "$ceil $tanh $sin $asinh $cos $acosh $tan $atanh.\n\n" 
		+ "Examples:\n" + "" + "class my_class;\n" + "\tfunction real compute(real x);\n" + "\t\treturn $ln($tan(x / 4) + $sin(x)); // not allowed\n" + "\tendfunction\n" + "endclass\n"
		+ "\n" 
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_29_1_2 extends AbstractSVTBSimpleIssues {
	public Check_SVTB_29_1_2(OVMProject aOVMProject, OVMComplianceCategory aCategory) {
		super(aOVMProject, aCategory);
	}

	// Reuses the issue kind 31 that onProjectLoaded asks the project to track; the two values
	// must stay equal or nothing is reported.
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// 31 is the issue kind for banned math function calls
		return project.getSVTBIssuesWithKind(31);
	}

	@Override
	protected String messageFor(SVTBIssues aIssue) {
		// The text is fixed, so the message does not name which function was called.
		return "Banned system math function call!";
	}

	@Override
	public void onProjectLoaded(RfProject aRfProject) {
		// This tracking request is what lets getSVTBIssuesWithKind(31) in onElement find issues.
		aRfProject.lintTrackP2LInfo(31);
	}
}
