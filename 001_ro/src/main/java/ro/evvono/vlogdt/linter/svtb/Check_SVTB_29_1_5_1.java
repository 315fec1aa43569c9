/*
 * Flags calls to num() on associative arrays by supplying two predicates to
 * AbstractForbiddenMethodsCheck: one tests the called method's name and one tests the scope it is
 * called on. This class adds no other behavior; finding the calls and reporting them is left to
 * the base class.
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

@CheckVersion ("3.1")
@CheckID ("SVTB.29.1.5.1")
@CheckName ("SVTB.29.1.5.1")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.PREDEFINED_METHOD,
        RuleLabel.ARRAY })
@CheckTitle ("Banned associative array num() calls")
@CheckDescription ("Do not use the associative array num() method.\n" +
        "The num() method is inconsistent with all of the other array methods. Use size() instead.\n\n" +
        "Examples:\n" +
        "module m1;\n" +
        "\tinteger arr1[*];\n" +
        "\tfunction void foo();\n" +
        "\t\tint length1 = arr1.num(); // not allowed\n" +
        "\t\tint length2 = arr1.size(); // allowed\n" +
        "\tendfunction\n" +
        "endmodule")
public class Check_SVTB_29_1_5_1 extends AbstractForbiddenMethodsCheck {

    public Check_SVTB_29_1_5_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category, "associative array");
    }

    @Override
    protected boolean isForbiddenName(String name) {
        // Matches exactly and case-sensitively, so 'Num' is not forbidden. Calling equals on the
        // literal also gives false for a null name instead of throwing.
        return "num".equals(name);
    }

    @Override
    protected boolean isForbiddenScope(IRfScope scope) {
        // Only a list type whose isAssociativeArray() is true qualifies. An RfListType that
        // reports false gives false, as does any scope that is not a list type. A null scope fails
        // the instanceof test and also gives false.
        if (scope instanceof RfListType && ((RfListType) scope).isAssociativeArray()) {
            return true;
        }
        return false;
    }
}
