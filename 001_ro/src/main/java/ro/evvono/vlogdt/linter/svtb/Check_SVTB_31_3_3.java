/*
 * Flags empty loop bodies by handing the base check the six loop kinds and a fixed message.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_31_3_3;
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
@CheckID("SVTB.31.3.3")
@CheckName("SVTB.31.3.3")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.LOOP})
@CheckTitle("Empty loop")
@CheckDescription("Flags empty loop statements.\n\n" +
		
		"Example:\n" +
		" for(...); // flagged\n" +
		" while(...); // flagged\n" +
		" repeat(...); // flagged\n" +
		" foreach(...) begin end // flagged\n\n" +
		
		"Check supports pre-waiving.\n" +
		"Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_31_3_3.class)
@CheckParameterOverride(name =  "maxHitsPerFile", isVisible = false)
public class Check_SVTB_31_3_3 extends Check_SVTB_31_3_base {

	public Check_SVTB_31_3_3(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Order does not matter since qualifiers is a set; a kind not listed here, such as IF or
		// CASE_ITEM, is dropped by the base before any token scan.
		qualifiers.add(BlockQualifier.FOREVER.name());		
		qualifiers.add(BlockQualifier.REPEAT.name());	
		qualifiers.add(BlockQualifier.WHILE.name());
		qualifiers.add(BlockQualifier.FOR.name());
		qualifiers.add(BlockQualifier.DO.name());
		qualifiers.add(BlockQualifier.FOREACH.name());
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// Every surviving hit gets this text, whichever of the six loop kinds produced it.
		return "Empty loop statement!";
	}
}
