/*
 * Flags empty case items by reusing the base filtering with its accepted kinds narrowed to case
 * items and one fixed message.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_31_3_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("15.1.9")
@CheckID("SVTB.31.3.2")
@CheckName("SVTB.31.3.2")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.CONDITIONAL, RuleLabel.CASE})
@CheckTitle("Empty case item")
@CheckDescription("Flags empty case item statements.\n\n" +
		
		"Example:\n" +
		 " case(...)\n" +
		 "    1: ; // flagged\n" +
		 "    default: begin end; // flagged, passes iff allowEmptyBeginEnd\n\n" +
		
		"Check supports pre-waiving.\n" +
		"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_31_3_2.class)
@CheckParameterOverride(name =  "maxHitsPerFile", isVisible = false)
public class Check_SVTB_31_3_2 extends Check_SVTB_31_3_base {

	public Check_SVTB_31_3_2(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// With this single qualifier the base drops every hit whose info is not the CASE_ITEM
		// name, so the begin-end and macro options still apply, but only to case items.
		qualifiers.add(BlockQualifier.CASE_ITEM.name());
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// The text is the same for every hit, so it does not say whether the body was a bare
		// semicolon or an empty begin-end block.
		return "Empty case item statement!";
	}
}
