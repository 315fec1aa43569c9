/*
 * Reports uses of configured banned classes by supplying the policy hooks of
 * AbstractClassUseCheck. These hooks decide which classes are skipped, which parent classes are
 * acceptable, whether members are inspected and which label is returned for timeout reporting.
 * runCheck first requires a non-empty bannedClasses set; otherwise it adds a configuration error
 * and stops, and if the set is present it starts the inherited work through onElement. Classes are
 * matched by the string from getFullName(), so both banned names and skip prefixes must be written
 * in that form.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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

@CheckVersion ("3.2")
@CheckID ("SVTB.29.3.0")
@CheckName ("SVTB.29.3.0")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.CLASS })
@CheckTitle ("Banned classes")
@CheckDescription ("Do not use 'bannedClasses'.\n\n" +
        "Implementation Notes:\n" +
        "For each class not in 'skipClassesWithPrefixes' check that:\n" +
        " - It does not extend from a 'bannedClasses'.\n" +
        " - It does not have a type parameter of a 'bannedClasses' type.\n" +
        " - It does not contain fields of a 'bannedClasses' type.\n" +
        " - It does not contain methods with result or arguments of a 'bannedClasses' type.\n" +
        " The key type of associative arrays is also checked.\n\n" +
        "Examples for bannedClasses = 'A':\n" +
        "class A;\n" +
        "\tfunction foo(int a);\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "class A_helper extends A; // not allowed\n" +
        "\tfunction bar(int a);\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_29_3_0 extends AbstractClassUseCheck {

    // Entries are compared by exact equality with a parent's getFullName(), so a name that differs
    // in any way, including its qualifier, does not match.
    @CheckParameter (defaultValue = "",
            description = "Comma separated list of banned classes full names.",
            name = "bannedClasses",
            required = CheckParameterRequired.MANDATORY,
            type = CheckParameterType.CSL_STRING)
    protected HashSet<String> bannedClasses;

    // Tested with LintUtils.startsWithAny against each class's full name. It is empty by default.
    @CheckParameter (defaultValue = "",
            description = "Comma separated list of class prefixes to skip checking, " +
                    "for example uvm_pkg::uvm_.",
            name = "skipClassesWithPrefixes",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.CSL_STRING)
    protected HashSet<String> skipClassPrefixes;

    // Returned unchanged by skipMembers. The parameter description says that when it is true only
    // inheritance from a banned class is reported.
    @CheckParameter (defaultValue = "false",
            description = "When true signal only classes that extend from a ''bannedClasses''.",
            name = "inheritanceOnly",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean inheritanceOnly;

    public Check_SVTB_29_3_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Null and empty are both treated as a configuration error. With no banned names, contains
        // would be false for every parent, every parent would be allowed and the run could never
        // report anything.
        if (bannedClasses == null || bannedClasses.isEmpty()) {
            addConfigError("Parameter 'bannedClasses' not specified!", false);
            return;
        }

        // The boolean returned by onElement is discarded; runCheck only starts the inherited
        // traversal.
        onElement();
    }

    @Override
    protected boolean isExcludedClass(RfClass rfClass) {
        // Example: with the prefix 'uvm_pkg::uvm_', a class whose full name is
        // 'uvm_pkg::uvm_component' is excluded, while 'my_pkg::uvm_x' is not.
        return LintUtils.startsWithAny(rfClass.getFullName(), skipClassPrefixes);
    }

    @Override
    protected boolean isAllowedParent(RfClass rfClass, RfClass parent) {
        // A class compared with itself is always allowed, so a banned class is not reported for
        // being its own parent. A null parent is not allowed.
        if (rfClass != null && rfClass == parent) {
            return true;
        }
        if (parent == null) {
            return false;
        }

        // Example: with bannedClasses {'A'}, a class A_helper whose parent has the full name 'A'
        // gets false, meaning it is not allowed. A parent named 'B' gets true.
        return !bannedClasses.contains(parent.getFullName());
    }

    @Override
    protected String reportTimeouts() {
        // The fixed text this check returns from reportTimeouts to the base class.
        return "banned class type";
    }

    @Override
    protected boolean skipMembers() {
        // When true, the parameter description says checking is limited to inheritance.
        return inheritanceOnly;
    }
}
