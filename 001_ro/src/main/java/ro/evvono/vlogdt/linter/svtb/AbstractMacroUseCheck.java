/*
 * Reports classes whose named method calls none of a given set of macros. checkMacroUsage looks up
 * the method in each class, walks its expression tree with a fresh MacroCallVisitor, and adds a
 * hit on the method when no macro on any reparse stack matches a name in macroNames.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.parser.ReparseInfo;

public abstract class AbstractMacroUseCheck extends OVMComplianceCheck {

	protected AbstractMacroUseCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Report missing macro uses in given classes in given functions
	 */
	protected void checkMacroUsage(Collection<RfClass> classes, String functionName, HashSet<String> macroNames, String macroKind) {
		if (classes == null || classes.isEmpty()) {
			return;
		}

		for (RfClass cls : classes) {
			if (isFileExcluded(cls.getFile())) {
				continue;
			}

			// Looks for a function first, then a constructor, then a task; a class with none of
			// them, or with only a predefined one, gets no hit at all.
			RfFunction doFunction = cls.getFunctionWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (doFunction == null) {
				doFunction = cls.getConstructorWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			if (doFunction == null) {
				doFunction = cls.getTaskWithPrefix(functionName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}

			if (doFunction == null || doFunction instanceof RfPredefinedFunction) {
				continue;
			}

			checkTimeout();

			// A new visitor per method, because macroFound is never reset once set.
			MacroCallVisitor macsVisitor = new MacroCallVisitor(macroNames);
			doFunction.visitHidObject(null, macsVisitor);
			if (!macsVisitor.macroFound) {
				addHit(doFunction, macroKind + " macros not found in class '" + cls.getFullName() + "'!");
			}
		}
	}

	private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {
		private HashSet<String> macroNames;

		private MacroCallVisitor(HashSet<String> macroNames) {
			this.macroNames = macroNames;
		}

		private boolean macroFound;

		@Override
		protected void onStep() {
			checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo macInfo, HidOccurrence hidOccurrence) {
			// Once a match has been seen, every later call returns false without looking at the
			// macro.
			if (macroFound) {
				return false;
			}

			// The whole reparse stack is searched, so a listed macro reached through another
			// macro's expansion also counts; a backtick is added before comparing, so macroNames
			// must hold entries such as "`foo" for a macro foo.
			for (ReparseInfo.ReparseElement reparseEl : macInfo.getReparseStack()) {
				if (this.macroNames.contains("`" + reparseEl.getReparseMacroName())) {
					macroFound = true;
					return false;
				}
			}

			return true;
		}

		@Override
		protected boolean isSkippedPath(ParserPath parserPath) {
			// This visitor skips no path.
			return false;
		}
	}

	/**
	 * Verify if an RfFileDef must be skipped from this check
	 */
	private boolean isFileExcluded(RfFileDef fileDef) {
		// A null file definition is treated as not waived.
		if (fileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}
}
