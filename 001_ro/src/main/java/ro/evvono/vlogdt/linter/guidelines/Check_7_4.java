/*
 * Flags sequence-do macro calls inside the body task of each user sequence class. For every
 * sequence class that has a file, is not waived and is not an OVM element, a fresh visitor walks
 * the class's local body task. The visitor records, by line, each call whose first reparse entry
 * names an OVM or UVM do macro. After the walk, every recorded line becomes one hit naming the
 * macro and the sequence class. Waived paths are also skipped during the walk through the
 * visitor's path filter.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("3.1")
@CheckID("XVM.7.4")
@CheckName("XVM.7.4")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.MACRO, RuleLabel.METHOD, RuleLabel.UVM_SEQUENCE, RuleLabel.UVM_DO, RuleLabel.VERIFICATION})
@CheckTitle("Do not use the xvm_do macros")
@CheckDescription("The xvm_do (or xvm_do_*) macros make the simple sequence body method sequence "
		+ "unnecessarily complex.\n"
		+ "Additionally, macros are difficult to debug as macros are expanded prior to any compiler checking. "
		+ "This generates errors that, to most users, don't make sense.\n"
		+ "\nCheck supports pre-waiving.")
public class Check_7_4 extends OVMComplianceCheck {

	public Check_7_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Shared by all instances; entries carry a leading backtick, matching the key built in
	// visitMacroCall.
	private static HashSet<String> bannedSequenceMacros = new HashSet<String>();

	static {
		bannedSequenceMacros.addAll(Arrays.asList(XVMMacros.OVM_DO_MACRO_NAMES));
		bannedSequenceMacros.addAll(Arrays.asList(XVMMacros.UVM_DO_MACRO_NAMES));
	}

	@Override
	public void runCheck() {

		// Only classes in the project's sequence map are examined.
		for (RfClass rfClass : project.sequenceClasses.values()) {

			if ((rfClass.getFile() == null) || isExcludedPath(rfClass.getFile().getParserPath())) {
				continue;
			}

			// Classes the project identifies as OVM elements are passed over.
			if(project.isOVMElement((RfNamedElement) rfClass)){
				continue;
			}

			// Only a task named body declared in the class itself is walked; a class with no such
			// local task is skipped.
			RfFunction rfFunction = rfClass.getLocalTask("body");

			if (rfFunction == null) {
				continue;
			}

			checkTimeout();

			// A new visitor per class keeps one sequence's occurrences out of another's hits.
			MacroCallVisitor macroCallVisitor = new MacroCallVisitor();

			rfFunction.visitHidObject(null, macroCallVisitor);

			// The macro name in the message is read back from the first reparse entry of the
			// stored occurrence.
			for (Map.Entry<Integer, HidOccurrence> hidOccurrence : macroCallVisitor.getOccurrencesByLine().entrySet()) {
				String message = "Macro `" + ((ReparseInfo) hidOccurrence.getValue().getReparseInfo()).getReparseStack()[0].getReparseMacroName() + " found in '" + rfClass.getName() + "' sequence";
				addHit(rfClass.getFile().getParserPath(), hidOccurrence.getValue().getLine(), message, null);
			}

		}
	}

	private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {

		private Map<Integer, HidOccurrence> occurrencesByLine;

		public MacroCallVisitor() {
			occurrencesByLine = new HashMap<Integer, HidOccurrence>();
		}

		public Map<Integer, HidOccurrence> getOccurrencesByLine() {
			return occurrencesByLine;
		}

		@Override
		protected void onStep() {
			Check_7_4.this.checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo firstReparseInfo, HidOccurrence hidOccurrence) {

			ReparseInfo.ReparseElement topMacroCall = firstReparseInfo.getReparseStack()[0];

			// Only the first reparse entry is tested.
			if (Check_7_4.bannedSequenceMacros.contains("`" + topMacroCall.getReparseMacroName()))
				occurrencesByLine.put(hidOccurrence.getLine(), hidOccurrence);

			return true;
		}

		@Override
		protected boolean isSkippedPath(ParserPath fileId) {
			// Waived files are skipped during the walk as well.
			return Check_7_4.this.isExcludedPath(fileId);
		}
	}
	
	private boolean isExcludedPath(ParserPath fileId) {

		return project.getProjectWaivers().isPathWaived(fileId, this);
	}
}
