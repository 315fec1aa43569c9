/*
 * Reports named coverpoints or crosses in covergroups when their names do not fully match
 * namePattern, with memberKind choosing which of the two is checked. runCheck validates memberKind
 * once, then walks every covergroup outside waived files and scans its local RfCoverpoint members.
 * Members that are also RfCovercross count as crosses; all others count as coverpoints.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("16.1.16")
@CheckID("SVTB.27.9.4")
@CheckName("SVTB.27.9.4")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.COVERGROUP})
@CheckTitle("Covergroup member naming pattern")
@CheckDescription("Covergroup <memberKind> must match the <namePattern>.\n" +
			"\n" +
			"Examples for memberKind='coverpoint' and namePattern='cp_.':\n" +
			"\n" +
			"covergroup cov1 (ref int x, ref int y, input int c);\n" +
			"\tcoverpoint cp_10; // allowed\n" +
			"\tcp_11: coverpoint c1; // not allowed\n" +
			"endgroup\n" +
			"\n" +
			"Check supports pre-waiving.")
public class Check_SVTB_27_9_4 extends OVMComplianceCheck {
	// These two strings are the only accepted memberKind values, compared with case-sensitive
	// equals.
	private static final String COVERPOINT_KIND = "coverpoint";
	private static final String COVERCROSS_KIND = "covercross";
	
	@CheckParameter(
			name = "memberKind",
			description = "One of " + COVERPOINT_KIND + " or " + COVERCROSS_KIND + ".",
			required = CheckParameterRequired.MANDATORY,
			type = CheckParameterType.STRING,
			defaultValue = "")
	private String memberKind;
	// With the default empty pattern, matches() succeeds only on an empty name, so every named
	// member of the chosen kind is reported.
	@CheckParameter(
			name = "namePattern",
			description = "The member name pattern.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.REGEX,
			defaultValue = "")
	private Pattern namePattern;
	
	public Check_SVTB_27_9_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// Any other value yields one macro-level hit with null macro info and ends the run. For
		// example, "coverpoints" is rejected.
		boolean isCoverPoint = memberKind.equals(COVERPOINT_KIND);
		
		if (!isCoverPoint && !memberKind.equals(COVERCROSS_KIND)) {
			addMacroHit(((VlogMacroInfo) null), "Unrecognized element kind '" + memberKind + "'!");
			return;
		}
		
		for (RfNamedElement cg : project.getAllCovergroups()) {
			// Covergroups in waived paths are skipped before their members are read.
			if (isExcludedFile(cg.getFile())) {
				continue;
			}
			Collection<RfCoverpoint> coverpoints = cg.getLocalMembers(RfCoverpoint.class);
			if( (coverpoints == null) || (coverpoints.isEmpty())){
				continue;
			}
			
			// Checked once per covergroup that has members, not once per member.
			checkTimeout();
			
			for (RfCoverpoint coverpoint : coverpoints) {
				// Anonymous members carry no written label, so they are not checked.
				if (coverpoint.isAnonymous()) {
					continue;
				}
				
				if (isCoverPoint && coverpoint instanceof RfCovercross) {
					continue;
				}
				
				if (memberKind.equals(COVERCROSS_KIND) && !(coverpoint instanceof RfCovercross)) {
					continue;
				}
				
				// matches() requires the whole name to fit. With pattern 'cp_.', "cp_1" passes but
				// "cp_11" fails.
				Matcher m = namePattern.matcher(coverpoint.getName());
				if (m.matches()) {
					continue;
				}
				
				String type = LintUtils.describeElementKind((RfNamedElement) coverpoint);
				// Capitalizes the first letter of the kind description to start the message.
				String niceKind = Character.toUpperCase(type.charAt(0)) + type.substring(1);
				
				addHit(coverpoint,
							niceKind + " '" + coverpoint.getName() + "' does not match the pattern '" + namePattern.pattern() + "'!");
			}
		}
	}
	
	
	// A covergroup with no file is never treated as waived.
	private boolean isExcludedFile(RfFileDef file) {
		if (file == null) {
			return false;
		} else {
			return project.getProjectWaivers().isPathWaived(file.getParserPath(),this);
		}
	}
}
