/*
 * Reports enum items that are not written in uppercase, using issues the parser records under kind
 * 35. onProjectLoaded asks the project to track that kind, and onElement returns the recorded
 * issues grouped by file path. messageFor turns each issue into hit text. getFixFailureDetail
 * names the offending item when the attached autofix cannot be applied.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_6_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
@CheckID("SVTB.27.6.1")
@CheckName("SVTB.27.6.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ENUM })
@CheckTitle("Uppercase enumerated item names")
@CheckDescription("All enum elements must be capitalized.\n\nExample:\ntypedef enum { MEDAL_GOLD = 0,\n                 MEDAL_SILVER = 1,\n                 MEDAL_BRONZE = 2\n             } medal_e;\n\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckParameterOverride(name="maxHitsPerFile",isVisible=false)
@CheckAutofix(Autofix_SVTB_27_6_1.class)
public class Check_SVTB_27_6_1 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_27_6_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	// Kind 35 here must stay equal to the kind read in onElement; otherwise the check would query
	// issues that were never tracked.
	@Override
	public void onProjectLoaded(RfProject project) {
		project.lintTrackP2LInfo(35);
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		String message = "Enumerated name should be capitalized!";
		if(issue!=null && issue.getInfo()!=null) {
			message = "'"+issue.getInfo()+"' enumerated name should be capitalized!"; 
		}
		return message;
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		return project.getSVTBIssuesWithKind(35);
	}
	
	// Returns null unless the hit carries autofix info whose element is an SVTBIssues; a null
	// element also fails the instanceof test. Otherwise it yields text such as "enum item 'red'".
	@Override
	public String getFixFailureDetail(OVMComplianceCheckHit hit) {
		VerissimoAutofixAdditionalInfo af = hit.getAutofixInfo();		
		if(af == null)
			return null;
		
		Object data = af.getElement();
		if(!(data instanceof SVTBIssues))
			return null;
		
		SVTBIssues issue = (SVTBIssues)data;
		return "enum item '" + issue.getInfo() + "'";
	}
}
