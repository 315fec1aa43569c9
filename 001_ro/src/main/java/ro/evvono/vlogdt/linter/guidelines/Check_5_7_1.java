package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Implementation of the guideline XVM.5.7.1 - Do not use do_* methods
 * directly.
 */
@CheckDate("2013-05-30")
@CheckID("XVM.5.7.1")
@CheckName("XVM.5.7.1")
@CheckTitle("Do not use do_* methods directly")
@CheckDescription("The do_* methods are intended to be implemented for internal calls.\n\n" +
		"Exception: A do_* implementation can call its own super method of the same name.\n\n" +
		"Not Allowed:\n do_print\n do_compare\n do_copy\n do_pack\ndo_unpack")
public class Check_5_7_1 extends OVMComplianceCheck {

	/**
	 * Create new instance of the check
	 * 
	 * @param ovmProject
	 *           your project under check
	 * @param category
	 *           the category the check belongs to
	 */
	public Check_5_7_1(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		String methodName;

		// Check all function calls in user code for do_* methods
		for (RfNamedElement callContainer: project.getAllNonXVMFunctionCallContainers()) {
			checkTimeout();

			// The empty prefix matches every call name, so filtering happens below in
			// isForbiddenMethod; the meaning of the second argument is not visible here.
			List<RfFunctionCall> allCalls = callContainer.getFunctionCallsWithPrefix("", 2);
			if (allCalls == null || allCalls.isEmpty()) {
				continue;
			}

			for (RfFunctionCall call : allCalls) {
				methodName = call.getFunctionName();
				if (isForbiddenMethod(methodName)) {

					RfNamedElement scope = call.getEnclosingScope();
					// Skips nested action blocks so the test below sees the enclosing function,
					// not a begin/end block inside it.
					while (scope != null && scope instanceof RfActionBlock) {
						scope = scope.getEnclosingScope();
					}

					// Allowed when the call is made from within a function of the same name.
					if (scope instanceof RfFunction && scope.getName().equals(methodName)) {
						continue;
					}
					addHit(call, "Not allowed '" + methodName + "' call");
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match on five names; other do_* methods and names differing in case
	 * are not flagged.
	 */
	private boolean isForbiddenMethod(String methodName) {
		if ("do_print".equals(methodName) || "do_pack".equals(methodName) || "do_unpack".equals(methodName)
				|| "do_compare".equals(methodName) || "do_copy".equals(methodName)) {
			return true;
		} else {
			return false;
		}
	}
}
