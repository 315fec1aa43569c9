/*
 * Supplies the two predicates the inherited forbidden-methods check asks for. Names must be
 * exactly min, max, unique or unique_index, and the method's scope must be an RfListType; the
 * constructor passes the label "array" to the parent.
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
@CheckID("SVTB.29.1.4.1")
@CheckName("SVTB.29.1.4.1")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.PREDEFINED_METHOD, RuleLabel.ARRAY})
@CheckTitle("Banned array methods min(), max(), unique(), unique_index() calls")
@CheckDescription(
		"Do not use the array methods min(), max(), unique(), unique_index().\n" +
		"\n" +
		"Examples:\n" +
		"module m1;\n" +
		"	int A[10:1];\n" +
		"	function void foo();\n" +
		"		int min_A[$] = A.min(); // not allowed\n" +
		"		int max_A[$] = A.max(); // not allowed\n" +
		"		int unique_A[$] = A.unique(); // not allowed\n" +
		"		int unique_index[$] = A.unique_index(); // not allowed\n" +
		"	endfunction\n" +
		"endmodule"
		)
public class Check_SVTB_29_1_4_1 extends AbstractForbiddenMethodsCheck {

	public Check_SVTB_29_1_4_1(OVMProject project, OVMComplianceCategory category) {
		// The "array" argument goes to AbstractForbiddenMethodsCheck; its use is defined there.
		super(project, category, "array");
	}
	
	@Override
	protected boolean isForbiddenName(String name) {
		// Exact, case-sensitive comparison; for example "Min" or "unique_idx" returns false.
		if ("max".equals(name) || "min".equals(name) || 
				"unique".equals(name) || "unique_index".equals(name)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	protected boolean isForbiddenScope(IRfScope scope) {
		// Only RfListType scopes qualify, so a method named min on any other scope, such as a
		// class, is not treated as forbidden by this predicate.
		return scope instanceof RfListType;
	}
}
// @formatter:on
