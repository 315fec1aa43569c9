/*
 * Flags empty if, else and else-if bodies by narrowing the base check's accepted kinds and picking
 * the message from each hit's kind.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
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
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("15.1.9")
@CheckID("SVTB.31.3.1")
@CheckName("SVTB.31.3.1")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.CONDITIONAL, RuleLabel.IF})
@CheckTitle("Empty if/else")
@CheckDescription("Flags empty conditional if/else statements.\n\n" +
		
		"Example:\n" +
		" if(...); // flagged\n" +
		" if(...) begin end // flagged, passes if allowEmptyBeginEnd\n\n" +
		
		"Check supports pre-waiving.")
@CheckParameterOverride(name =  "maxHitsPerFile", isVisible = false)
public class Check_SVTB_31_3_1 extends Check_SVTB_31_3_base {

	public Check_SVTB_31_3_1(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// These names are what the base compares with each hit's info, so only these three kinds
		// reach messageFor.
		qualifiers.add(BlockQualifier.IF.name());
		qualifiers.add(BlockQualifier.ELSE.name());
		qualifiers.add(BlockQualifier.ELSIF.name());		
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// The info string is matched against the enum name, so IF and ELSE get their own text,
		// while ELSIF, any other info or a null issue falls through to the combined message.
		if (issue != null && BlockQualifier.IF.name().equals(issue.getInfo())) {
			return "Empty if statement!";
		}
		
		if (issue != null && BlockQualifier.ELSE.name().equals(issue.getInfo())) {
			return "Empty else statement!";
		}

		return "Empty if/else statement!";
	}
}
