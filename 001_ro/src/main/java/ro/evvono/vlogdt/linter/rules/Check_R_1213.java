/*
 * Handles macro calls with a space before the open parenthesis. It runs the inherited parenthesis
 * check, then a second pass over the whole project with the base class's LocalDefVisitor. Its hook
 * maps each hid or operator that carries macro reparse info to the offset of its occurrence and
 * the macro name.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("23.1.9")
@CheckID("R.1213")
@CheckName("R.1213")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.MACRO, RuleLabel.PARENTHESIS })
@CheckTitle("Do not place space between macro call and open parenthesis")
@CheckDescription("When calling a macro, do not place a space between the name of the macro "
		+ "and the open parenthesis.\n\n" + "Examples:\n\n" + "`exampleMacro(a, b)     // allowed\n"
		+ "`exampleMacro (a, b)    // not allowed\n\n" + "Check supports pre-waiving.")
public class Check_R_1213 extends AbstractNoSpaceBeforeParanthesis {

	public Check_R_1213(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		super.runCheck();
		// A failure in the second pass is reported to the project and logged instead of
		// propagating out of runCheck.
		try {
			project.getRfProject().accept(new AbstractNoSpaceBeforeParanthesis.LocalDefVisitor());
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected DVTPair<Integer, String> findMacroPair(IHidObject hidObject) {
		HidOccurrence occurrence = null;
		IReparseInfo reparseInfo = null;
		// Both Hid and HidOperator supply reparse info and an occurrence; any other object leaves
		// both null and gives null.
		if (hidObject instanceof Hid) {
			Hid hid = (Hid) hidObject;
			reparseInfo = hid.getReparseInfo();
			occurrence = hid.getOccurrence();
		}
		if (hidObject instanceof HidOperator) {
			HidOperator hidOperator = (HidOperator) hidObject;
			reparseInfo = hidOperator.getReparseInfo();
			occurrence = hidOperator.getOccurrence();
		}
		// Only objects with reparse info qualify, the opposite of the method-call check R.1212,
		// which requires it to be absent.
		if (occurrence == null || reparseInfo == null) {
			return null;
		}
		if (!(reparseInfo instanceof ReparseInfo)) {
			return null;
		}
		ReparseInfo.ReparseElement[] reparseStack = ((ReparseInfo) reparseInfo).getReparseStack();
		if (reparseStack == null || reparseStack.length == 0) {
			return null;
		}
		if (reparseStack[0] == null) {
			return null;
		}
		// The macro name comes from the first entry of the reparse stack; an empty stack, a null
		// first entry or a missing name gives null.
		String macroName = reparseStack[0].getReparseMacroName();
		if (macroName == null) {
			return null;
		}
		// Example: macro exampleMacro gives the name `exampleMacro, which formatMacroName places
		// between the message parts.
		return new DVTPair<>(occurrence.getOffset(), new StringBuilder("`").append(macroName).toString());
	}

	@Override
	protected String formatMacroName(String name) {
		return new StringBuilder("Do not place space between macro call ")
				.append(name)
				.append(" and open parenthesis!")
				.toString();
	}
}
