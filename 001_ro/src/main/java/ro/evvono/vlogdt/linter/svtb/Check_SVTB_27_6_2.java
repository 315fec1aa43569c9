/*
 * Reports enum items that do not start with their enum type's prefix, using parser issues recorded
 * under kind 34. onProjectLoaded enables tracking of that kind, onElement returns the issues
 * grouped by file path, and messageFor gives every issue the same fixed text.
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

@CheckVersion("3.1")
@CheckID("SVTB.27.6.2")
@CheckName("SVTB.27.6.2")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ENUM })
@CheckTitle("All enumerated item names should have a common prefix that indicates their type")
@CheckDescription("This makes it clear which enum the member comes from when the enum is used external from the class / package where it is defined.\nThe name should match the enum type name.\n\nExample:\nmymedal = fooclass::MEDAL_GOLD;\nCommon prefix looks like this:\ntypedef enum { MEDAL_GOLD = 0,\n                 MEDAL_SILVER = 1,\n                 MEDAL_BRONZE = 2\n             } medal_e;\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name="maxHitsPerFile",isVisible=false)
public class Check_SVTB_27_6_2 extends AbstractSVTBSimpleIssues{
	
	public Check_SVTB_27_6_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	// Kind 34 must match the value read in onElement, since both calls refer to the same issue
	// kind.
	@Override
	public void onProjectLoaded(RfProject project) {
		project.lintTrackP2LInfo(34);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		// The issue argument is ignored, so every hit carries identical text whatever item
		// triggered it.
		return  "Enumerated name doesn't use enum type prefix!";
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		return project.getSVTBIssuesWithKind(34);
	}


}
