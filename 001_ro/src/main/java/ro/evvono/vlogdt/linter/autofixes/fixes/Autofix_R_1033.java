/*
 * Builds the text that an instruction-insert autofix adds to a function: a backtick followed by
 * the macro name, which is read from the check's "macroName" string parameter.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;

public class Autofix_R_1033 extends AbstractInstructionInsertAutofix {

	public Autofix_R_1033(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected String computeInsertText(RfFunction function) {
		// Incorporate the macro into a macro call statement
		StringBuilder macroCall = new StringBuilder("`");
		// The function argument is not consulted, so every function gets the same text; a
		// macroName of "foo" yields "`foo" with no arguments or semicolon appended.
		macroCall.append(VerissimoAutofixUtils.getInstance().getStringParameter(getCheck(), "macroName"));
		return macroCall.toString();
	}

	@Override
	protected void onUnfixable(VerissimoAutofixError error) {
		// Gives the error a detail message when a hit cannot be fixed.
		error.setDetail("cannot fix wrongly placed macro!");
	}
	
}
