/*
 * Flags the OpenVera string search methods search, match, prematch, postmatch, thismatch and
 * backref when they are called on the predefined string type. It does this by supplying a name
 * predicate and a scope predicate to AbstractForbiddenMethodsCheck. The two predicates are
 * independent of each other: one knows only the banned names and the other only the receiver type.
 * How they are combined when a call is examined is decided by the base class.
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
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

@CheckVersion ("3.1")
@CheckID ("SVTB.29.1.6.1")
@CheckName ("SVTB.29.1.6.1")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.PREDEFINED_METHOD,
        RuleLabel.STRING })
@CheckTitle ("Banned string search method calls")
@CheckDescription ("The string search methods from OpenVera are not included in the System Verilog LRM.\n" +
        "The methods are: search(), match(), postmatch(), prematch(), thismatch(), backref().\n\n" +
        "Examples:\n" +
        "module m1;\n" +
        "\tstring s1;\n" +
        "\tfunction void foo();\n" +
        "\t\ts1.search(\"abc\"); // not allowed\n" +
        "\t\ts1.match(\"abc\"); // not allowed\n" +
        "\t\ts1.postmatch(); // not allowed\n" +
        "\t\ts1.prematch(); // not allowed\n" +
        "\t\ts1.thismatch(); // not allowed\n" +
        "\t\ts1.backref(\"abc\"); // not allowed\n" +
        "\tendfunction\n" +
        "endmodule")
public class Check_SVTB_29_1_6_1 extends AbstractForbiddenMethodsCheck {

    public Check_SVTB_29_1_6_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category, "string");
    }

    @Override
    protected boolean isForbiddenName(String name) {
        // Six exact, case-sensitive names are tested one after another, and each returns true as
        // soon as it matches, so their order has no effect. A null name fails every equals and
        // reaches false. Banning another method needs another branch here.
        if ("search".equals(name)) {
            return true;
        }
        if ("match".equals(name)) {
            return true;
        }
        if ("prematch".equals(name)) {
            return true;
        }
        if ("postmatch".equals(name)) {
            return true;
        }
        if ("thismatch".equals(name)) {
            return true;
        }
        if ("backref".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isForbiddenScope(IRfScope scope) {
        // Both tests must pass. The scope must be a predefined scalar type, and its name must be
        // exactly 'string'. Another predefined scalar with a different name fails the name test. A
        // scope that is not an RfPredefinedScalarType fails whatever it is called, and null fails
        // the instanceof test.
        if (scope instanceof RfPredefinedScalarType && "string".equals(scope.getName())) {
            return true;
        }
        return false;

    }
}
