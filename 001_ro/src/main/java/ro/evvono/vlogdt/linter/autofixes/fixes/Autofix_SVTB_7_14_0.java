/*
 * Builds the text of a call to the parent's version of a function, "super.name(args);", which
 * passes the function's own parameters on by name to the instruction-insert base class.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

public class Autofix_SVTB_7_14_0 extends AbstractInstructionInsertAutofix {

	public Autofix_SVTB_7_14_0(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected String computeInsertText(RfFunction function) {
		RfFunctionDef funcDef = (RfFunctionDef) function.getImplementation();
		// Returns null when the function has no implementation, because no argument names can be
		// read without it.
		if (funcDef == null) {
			return null;
		}
		StringBuilder buff = new StringBuilder("super.");
		buff.append(function.getName()).append("(");
		List<ArgInfo> argumentInfos = funcDef.getArgumentInfos();
		// Arguments are separated by commas. For parameters a and b of build, the text becomes
		// "super.build(a, b);". A null or empty list gives "super.build();".
		boolean first = true;
		if(argumentInfos!=null){
			for (ArgInfo argInfo : argumentInfos) {
				if (!first) {
					buff.append(", ");
				} else {
					first = false;
				}
				buff.append(argInfo.getName());
			}
		}
		buff.append(");");
		return buff.toString();
	}

}
