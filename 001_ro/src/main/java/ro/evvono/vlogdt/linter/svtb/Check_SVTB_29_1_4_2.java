/*
 * Plugs the array reduction-method rule into the inherited forbidden-methods check. A method is
 * forbidden when its name is exactly sum, product, and, or or xor and its scope is an RfListType;
 * the constructor passes the label "array" to the parent.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfListType;

// @formatter:off
@CheckVersion("3.1")
@CheckID("SVTB.29.1.4.2")
@CheckName("SVTB.29.1.4.2")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARRAY})
@CheckTitle("Banned array reduction methods sum(), product(), and(), or(), xor()")
@CheckDescription(
		"Do not use the array reduction methods.\n" +
		"If you need this functionality you can unroll the array in a loop.\n" +
		"\n" +
		"Examples:\n" +
		"module m1;\n" +
		"	int A[10:1];\n" +
		"	int arr1 [2][];\n" +
		"	function void foo();\n" +
		"		int x = A.xor() + A.or() + A.and(); // not allowed\n" +
		"		arr1[1][0] = arr1[1].sum() + arr1[1].product(); // not allowed\n" +
		"	endfunction\n" +
		"endmodule"
		)
public class Check_SVTB_29_1_4_2 extends AbstractForbiddenMethodsCheck {

	public Check_SVTB_29_1_4_2(OVMProject project, OVMComplianceCategory category) {
		// The "array" argument is handed to AbstractForbiddenMethodsCheck, which decides how it is
		// used.
		super(project, category, "array");
	}
	
	@Override
	protected boolean isForbiddenName(String name) {
		// Plain string equality, so the names must match exactly and in lower case; for example
		// "XOR" returns false.
		if ("sum".equals(name) || "product".equals(name) || 
				"and".equals(name) || "or".equals(name) || "xor".equals(name)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected boolean isForbiddenScope(IRfScope scope) {
		// The same scope rule as the min/max check: same-named methods outside RfListType scopes
		// are not matched here.
		return scope instanceof RfListType;
	}
}
// @formatter:on
