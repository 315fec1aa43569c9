/*
 * Flags tab characters in source files and attaches an automatic fix. onProjectLoaded passes the
 * value 25 to lintTrackP2LInfo, and onElement later passes the same value to
 * getSVTBCharIssuesWithKind, along with a parser config built from skipComments, to get the issues
 * grouped by file path. messageFor supplies one fixed message for every issue. The value must stay
 * the same in both calls.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.1.1.1")
@CheckName("SVTB.1.1.1")
@CheckLabel(labels = { RuleLabel.STYLING })
@CheckTitle("Tab characters are not allowed")
@CheckDescription("Use spaces instead of tab. Every editor displays tabs differently - and with the spacing wrong your code will look horrible.\n\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckParametersOverrides({
		// The inherited maxHitsPerFile defaults to 1 here, and skipSectionsWithFormatterDisabled
		// is made visible to users.
		@CheckParameterOverride(name = "maxHitsPerFile", defaultValue = "1"),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true) })
@CheckAutofix(Autofix_SVTB_1_1_1.class)
public class Check_SVTB_1_1_1 extends AbstractSVTBSimpleIssues {

	// Passed to SVTBCharParser.Config in onElement. It defaults to false, so tabs inside comments
	// are reported too.
	@CheckParameter(description = "When true tab characters in comments are skipped.", defaultValue = "false", name = "skipComments", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	protected boolean skipComments;
	
	public Check_SVTB_1_1_1(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject project) {
		// Must match the value queried in onElement.
		project.lintTrackP2LInfo(25);
	}

	@Override
	protected String messageFor(SVTBIssues issues) {
		// The issue argument is ignored; every hit carries this text.
		return "Tab character found!";
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Collects issues across the project for this check, keyed by file path.
		return project.getSVTBCharIssuesWithKind(new SVTBCharParser.Config(skipComments), 25, this);
	}
}
