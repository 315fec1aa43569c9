/*
 * Reports concurrent assertions that lack an 'else' clause, using issues the parser has already
 * gathered rather than walking the model itself. onProjectLoaded asks the loaded project to track
 * issue kind 124, and onElement fetches the issues of that same kind grouped by parser path.
 * messageFor gives every issue the same fixed text. The two uses of 124 must stay equal, or the
 * requested issues would differ from the ones read back.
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
 * <p>
 * Reports concurrent assertions that have no 'else' clause.
 * </p>
 */
@CheckVersion("3.5.30")
@CheckID("SVTB.14.1.1")
@CheckName("SVTB.14.1.1")
@CheckLabel(labels = RuleLabel.ASSERTION)
@CheckTitle("Assert property must have 'else'")
@CheckDescription("All concurrent assertions must specify 'else' actions.\n"
        + "\n" + "Not allowed:\n"
        + "   assert property(...);\n"
        + "   assert property(...) $error(...); // typo missing else, wasted time debugging\n"
        + "\n" + "Allowed:\n"
        + "   assert(...) else ... ;\n"
        + "\n" 
        + "Check supports pre-waiving.")
@CheckParameterOverride(
        name = "maxHitsPerFile",
        isVisible = false
)
public class Check_SVTB_14_1_1 extends AbstractSVTBSimpleIssues{

    /**
     * The per-file hit limit is hidden from configuration by the class-level parameter override.
     */
    public Check_SVTB_14_1_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }
    
	/**
	 * Called with the loaded project so that issues of this kind are recorded; without this call
	 * onElement would have nothing to return.
	 */
	@Override
	public void onProjectLoaded(RfProject project) {
		project.lintTrackP2LInfo(124);
	}

	@Override
	protected String messageFor(SVTBIssues svtbIssue) {
		return "Missing 'else' clause!";
	}

	/**
	 * The map is keyed by parser path, so each file's issues are grouped together.
	 */
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		return project.getSVTBIssuesWithKind(124);
	}
    
}
