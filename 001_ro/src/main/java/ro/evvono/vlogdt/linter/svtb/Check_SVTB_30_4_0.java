/*
 * Reports uses of deprecated macros inside classes. runCheck first scans every project macro and
 * collects into flaggedMacros those whose name is listed in deprecatedMacros or whose comment
 * block contains any deprecatedComments marker, and it stops there if none were collected. It then
 * walks each class that is neither in a waived file nor under a skipped prefix with two visitors,
 * one over the class's hid occurrences and one over its declaration. Both pass every layer of a
 * macro expansion's reparse stack to reportDeprecatedMacro, which adds a hit only for flagged
 * macros.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion(value = "3.2")
@CheckID("SVTB.30.4.0")
@CheckName("SVTB.30.4.0")
@CheckLabel(labels = {RuleLabel.DEPRECATED_API, RuleLabel.MACRO})
@CheckTitle("Do not use deprecated macros")
@CheckDescription("Do not use 'deprecatedMacros' or macros that contain 'deprecatedComments'.\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ " Iterate over all classes and check that 'deprecatedMacros' or macros marked with "
		+ "'deprecatedComments' are not used for class items, nor in any of its functions or tasks.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_30_4_0 extends OVMComplianceCheck{

	@CheckParameter(	name = "deprecatedMacros", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "", description = "Comma separated list of deprecated macros, for example `deprecatedMacro1, `deprecatedMacro2.")
	protected HashSet<String> deprecatedMacros;

	@CheckParameter(	name = "deprecatedComments", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "deprecated,DEPRECATED.", description = "Comma separated list of comments that indicate deprecation.")
	protected HashSet<String> deprecatedComments;

	@CheckParameter(	name = "skipClassesWithPrefixes", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "", description = "Comma separated list of class prefixes to skip checking, for example "
					+ "uvm_pkg::uvm_.")
	protected HashSet<String> skipClassesWithPrefixes;
	
	public Check_SVTB_30_4_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Filled by runCheck and kept until unregisterCache clears it; reportDeprecatedMacro tests
	// each expansion layer's macro info against it.
	Set<VlogMacroInfo> flaggedMacros = new HashSet<VlogMacroInfo>();

	@Override
	public void runCheck() {

		for (VlogMacroInfo macroInfo : project.getAllMacros()) {
			boolean isFlagged = false;
			
			// An exact name match is enough; the comment test below can only set the flag, never
			// clear it.
			if (deprecatedMacros.contains(macroInfo.getName())) {
				isFlagged = true;
			}
			
			
			// A macro with no comment block has no markers to test, so only its listed name can
			// flag it.
			CommentBlock commentBlock = macroInfo.getCommentBlock();
			if (commentBlock != null) {
				// Any one marker found in the comment block flags the macro.
				for (String deprecatedComment : deprecatedComments) {
					if (commentBlock.contains(deprecatedComment)) {
						isFlagged = true;
					}
				}
			}
			
			if (isFlagged) {
				flaggedMacros.add(macroInfo);
			}
		}
		
		// With nothing flagged no hit is possible, so the class walk is skipped entirely.
		if (flaggedMacros.isEmpty()) {
			return;
		}
		
		MacroCallVisitor visitor = new MacroCallVisitor();
		MacroDefVisitor defVisitor = new MacroDefVisitor();
		
		for (RfClass rc : project.getAllClasses()) {
			// Called once per class so a long run can be cut off between classes; both visitors
			// also call it from onStep.
			checkTimeout();
			RfFileDef file = rc.getFile();

			// A class without a file has no path to report against, and a class in a waived file
			// is skipped as a whole.
			if (file == null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
				continue;
			}
			if (isSkippedClass(rc)) {
				continue;
			}
			
			rc.visitHidObject(null, visitor);
			
			// The declaration walk is guarded so an exception in one class is reported and logged
			// and the loop moves on to the next class, while hits already added stay.
			try {
				rc.getDeclaration().visit(defVisitor);
			}
			catch (Exception e) {
				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	// Reports flagged macros among hid occurrences, placing each hit at the occurrence's line.
	private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {

		@Override
		protected void onStep() {
			checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo ri, HidOccurrence hid) {
			ReparseElement[] elements = ri.getReparseStack();
			// Each layer of the reparse stack is tested, so a flagged macro reached through a
			// nested expansion is reported too, once per flagged layer.
			for (int i = 0; i < elements.length; ++i) {
				reportDeprecatedMacro(elements[i], i, elements,  currentPath, hid.getLine());
			}
			
			return true;
		}
		
		
		@Override
		protected boolean isSkippedPath(ParserPath path) {
			return isPathWaived(path);
		}
		
	};
	
	// Reports flagged macros found while visiting a class declaration, placing each hit at the
	// start line of the definition element that holds the call.
	private class MacroDefVisitor extends LintUtils.MacroCallDefVisitor {
		@Override
		protected void visitMacroCall(RfDefElement def, ReparseInfo ri, RfNamedElement context) {
			ReparseElement[] elements = ri.getReparseStack();
			for (int i = 0; i < elements.length; ++i) {
				ReparseElement element = elements[i];
				reportDeprecatedMacro(element, i, elements, def.getParserPath(), def.getStartLine());
			}
		}
		
		@Override
		protected boolean isSkippedPath(ParserPath path) {
			return isPathWaived(path);
		}
		
		@Override
		protected void onStep() {
			checkTimeout();
		}
	};
	
	// Adds one hit for the layer at index i when its macro is flagged; elements and i are used
	// only to build the expansion trace attached to the hit.
	private void reportDeprecatedMacro(ReparseElement element, int i, ReparseElement[] elements, ParserPath path, int line) {
		if (!flaggedMacros.contains(element.getTransientReparseMacroInfo())) {
			return;
		}
		
		// expansion trace made of the stack elements following the flagged one
		ReparseInfo trace = null;
		// The last layer of the stack gets no trace.
		if (i < elements.length - 1) {
			// The copy starts after i and stops before the final element: with 4 elements and i =
			// 1 the trace holds only element 2; with i = 2 it is empty.
			ReparseElement[] traceElements = new ReparseElement[elements.length - i - 2];
			System.arraycopy(elements, i + 1, traceElements, 0, elements.length - i - 2);
			trace = new ReparseInfo(traceElements, null);
		}
		
		addHit(path, line, "Deprecated macro " + element.getReparseMacroName() + "!", trace);
	}
	
	private boolean isSkippedClass(RfClass rc) {
		return LintUtils.startsWithAny(rc.getFullName(), skipClassesWithPrefixes);
	}
	
	private boolean isPathWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		flaggedMacros.clear();
	}
}
