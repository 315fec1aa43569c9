/*
 * Flags #0, ##0 and #1step delays. onProjectLoaded registers kinds 106, 11, 107 and 105, and
 * runCheck reads each of them back as issues grouped by parser path. runCheck opens a
 * DocumentManager, sends kinds 106 and 107 to reportIssues and kinds 11 and 105 to
 * reportZeroDelayIssues, then deactivates the manager. Both report paths load each file's document
 * to turn an offset into a column for the message. Every hit carries a
 * VerissimoAutofixAdditionalInfo built from its issue, for use by the autofix class named in the
 * annotation.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_10_7_3;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.10.7.3")
@CheckName("SVTB.10.7.3")
@CheckLabel(labels={RuleLabel.OPERATOR, RuleLabel.DELAY})
@CheckTitle("Do not use #0, ##0, #1step")
@CheckDescription("Do not use #0, ##0 or #1step to make your code 'work'.\n " +
		"#1step and #0 are allowed inside clocking blocks.\n" +
		"\n" +
		"Examples:\n" +
		"clocking clock1 @(posedge inout_name);\n" +
		"  output #0 output_name; // allowed\n" +
		"endclocking\n" +
		"\n" +
		"initial begin\n" +
		"  #1step input_name = 3; // not allowed\n" +
		"end\n" +
		"\n" +
		"Check supports auto-correcting.\n" +
		"Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_10_7_3.class)
public class Check_SVTB_10_7_3 extends OVMComplianceCheck {
	// Only takes effect for kind 105, the one call where reportZeroDelayIssues gets
	// allowCycleInAssertionsDelay true; with both set, issues are first filtered through
	// LintUtils.filterIssuesOnDirectiveScopes.
	@CheckParameter(name="skipCycleDelayInAssertions",
			defaultValue="true",
			description="When true, the check will not flag ##0 in assertions.",
			required=CheckParameterRequired.OPTIONAL,
			type=CheckParameterType.BOOLEAN)
	private boolean skipCycleDelayInAssertions;
	
	/* used for getting the column position (on which the #0, ##0, #1step is) */
	private DocumentManager documentManager;
	
	public Check_SVTB_10_7_3(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		rfProject.lintTrackP2LInfo(106);
		rfProject.lintTrackP2LInfo(11);
		rfProject.lintTrackP2LInfo(107);
		rfProject.lintTrackP2LInfo(105);
	}
	
	// Example: formatMessage("#0", 12) returns "#0 was used at line offset 12!".
	protected String formatMessage(String delayCycles, int columnOffset) {
		return delayCycles + " was used at line offset " + columnOffset + "!";
	}
	
	@Override
	public void runCheck() {
		Map<ParserPath, List<SVTBIssues>> assAlways = project.getSVTBIssuesWithKind(106);
		Map<ParserPath, List<SVTBIssues>> assSync = project.getSVTBIssuesWithKind(107);
		Map<ParserPath, List<SVTBIssues>> zeroDelays = project.getSVTBIssuesWithKind(11);
		Map<ParserPath, List<SVTBIssues>> assignInits = project.getSVTBIssuesWithKind(105);

		// The manager has to exist before the report passes, because each of them calls
		// getDocument on it; it is deactivated only after all four passes.
		documentManager = createDocumentManager();
		reportIssues(assAlways, true);
		reportIssues(assSync, true);
		reportZeroDelayIssues(zeroDelays, false);
		reportZeroDelayIssues(assignInits, true);
		documentManager.deactivate();
	}
	
	// When the flag is true, issues whose innermost scope is a clocking block are skipped;
	// otherwise every issue is reported. runCheck passes true for both kinds it sends here.
	private void reportIssues(Map<ParserPath, List<SVTBIssues>> backingAssignments, boolean allowZeroDelayWithIdenticalAsgn) {
		for (ParserPath fi : backingAssignments.keySet()) {
			if (project.getProjectWaivers().isPathWaived(fi, this))
				continue;
								
			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(fi);
			if (fileDef == null)
				continue;
			
			List<SVTBIssues> offsets = backingAssignments.get(fi);
			if (offsets == null || offsets.isEmpty())
				continue;
			
			checkTimeout();

			IDocument doc = documentManager.getDocument(fi, getEclipseProject());
			
			for (SVTBIssues each : offsets) {
				if (allowZeroDelayWithIdenticalAsgn) {
					RfNamedElement enclosingScope = fileDef.getScope(each.getOffset(), true).getNamedElement();
					
					if (enclosingScope instanceof RfClockingBlock)
						continue;
					
					int columnOffset = getColumnOffset(doc, each);
					
					addHit(
							fi,
							each.getLine(),
							formatMessage(each.getInfo(), columnOffset),
							each.getReparseInfo(),
							new VerissimoAutofixAdditionalInfo(each));
				}
				else {
					int columnOffset = getColumnOffset(doc, each);
					
					addHit(
							fi,
							each.getLine(),
							formatMessage(each.getInfo(), columnOffset),
							each.getReparseInfo(),
							new VerissimoAutofixAdditionalInfo(each));
				}
			}
		}
	}
	
	// Literal "#0" and "##0" are reported at once. Any other info is read as a name, with an
	// optional "#" or "##" prefix, and resolved to a field, which is reported only if it is a
	// parameter or const whose initial value is 0 or 1step.
	private void reportZeroDelayIssues(Map<ParserPath, 
			List<SVTBIssues>> offsets, 
			boolean allowCycleInAssertionsDelay) {
		
		if(allowCycleInAssertionsDelay && skipCycleDelayInAssertions)
			offsets = LintUtils.filterIssuesOnDirectiveScopes(project.getRfProject(), offsets);
		
		for (ParserPath fi : offsets.keySet()) {
			if (project.getProjectWaivers().isPathWaived(fi, this))
				continue;
			
			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(fi);
			if (fileDef == null)
				continue;
			
			List<SVTBIssues> issues = offsets.get(fi);
			if (issues == null || issues.isEmpty())
				continue;
			
			checkTimeout();
			
			IDocument doc = documentManager.getDocument(fi, getEclipseProject());
			
			for (SVTBIssues each : issues) {
				// Literal zero delays are reported without resolving any name, and continue skips
				// the identifier handling below.
				if ("##0".equals(each.getInfo()) || "#0".equals(each.getInfo())) {
					int columnOffset = getColumnOffset(doc, each);
					
					addHit(
							fi,
							each.getLine(),
							formatMessage(each.getInfo(), columnOffset),
							each.getReparseInfo(),
							new VerissimoAutofixAdditionalInfo(each));
					continue;
				}
				
				String id = each.getInfo();
				// This tag is used when the info has no prefix: "#" for kind 11, empty for kind
				// 105. Example: info "##N", where N is a parameter initialised to 0, strips to
				// "N", sets the tag to "##", and gives the message "##0 was used at line offset
				// …".
				String cycleDelayTag = allowCycleInAssertionsDelay ? "" : "#";
				
				if (id == null)
					continue;
				
				if (id.startsWith("##")) {
					id = id.substring(2);
					cycleDelayTag = "##";
				} else if (id.startsWith("#")) {
					id = id.substring(1);
					cycleDelayTag = "#";
				}
			
				// The scope at the issue's offset is where the name lookup starts.
				RfNamedElement enclosingScope = fileDef.getScope(each.getOffset(), true).getNamedElement();
				
				RfNamedElement foundField = LintUtils.resolveExprElement(project.getRfProject(), enclosingScope, each.getOffset(), id);
				
				if (foundField != null &&
						foundField instanceof RfField) {
					// Only parameters or constants are considered, because only their initial
					// value is a fixed delay; the message shows that value rather than the name.
					if ((((RfField) foundField).isParameter() || foundField.isConst()) &&
							isZeroOrOneStep(((RfField) foundField).getInitialValue(false))) {
						int columnOffset = getColumnOffset(doc, each);
						
						addHit(
								fi,
								each.getLine(),
								formatMessage(cycleDelayTag + ((RfField) foundField).getInitialValue(false), columnOffset),
								each.getReparseInfo(),
								new VerissimoAutofixAdditionalInfo(each));
					}
				}
			}
		}
	}
	
	// The whole string must equal "0" or "1step"; values such as "00" or " 0" do not match, and
	// null gives false.
	private boolean isZeroOrOneStep(String constValue) {
		if (constValue == null)
			return false;
		
		return constValue.matches("0|1step");
	}
	
	private DocumentManager createDocumentManager() {
		DocumentManager dm = new DocumentManager();
		
		// An IllegalStateException from activate is ignored, and the manager is returned either
		// way.
		try {
			dm.activate();
		} catch (IllegalStateException e) { }
		
		return dm;
	}
	
	private int getColumnOffset(IDocument doc, SVTBIssues lInfo) {
		int docOffset = 0;
		int columnOffset = 0;
		
		try {
			docOffset = doc.getLineOffset(lInfo.getLine() - 1);
			columnOffset = lInfo.getOffset() - docOffset;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return columnOffset;
	}
}
