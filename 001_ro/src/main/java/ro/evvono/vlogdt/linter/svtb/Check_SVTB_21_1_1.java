/*
 * Reports declarations made directly in a package scope. Variables, functions and tasks are always
 * examined; covergroups and checkers are examined unless their allow parameters are set. runCheck
 * goes through every package of the project and hands each local member collection to
 * reportDeclarations with a label for the message. reportDeclarations drops DPI imports and
 * exports and, when allowed, const fields, relabels nets, and adds one hit per remaining
 * declaration.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion("3.1")
@CheckID("SVTB.21.1.1")
@CheckName("SVTB.21.1.1")
@CheckLabel(labels = {RuleLabel.PACKAGE, RuleLabel.METHOD})
@CheckTitle("Allowed Members in Package Scope")
@CheckDescription("Only types like structs, unions, classes or typedefs should be declared in the package scope.\n" +
        "Functions or tasks declared in the package scope are static. This isn't typically what the user expects.\n\n" +
          "Implementation Notes:\n" +
          " This check iterates over all functions, tasks, variables, covergroups and checkers in the package scope.\n" +
          " DPI imports/exports are allowed.\n\n" +
          "Examples:\n\n" +
          "package my_pkg;\n\ttypedef struct { int a;} my_struct; // allowed\n\n\t" +
          "function void foo(); // not allowed\n\t" +
          "endfunction\n" +
          "endpackage")
@CheckReapplyDisable
public class Check_SVTB_21_1_1 extends OVMComplianceCheck {

    // When true, reportDeclarations skips fields marked const; non-const fields are still
    // reported.
    @CheckParameter(name = "allowConstVariables", required = CheckParameterRequired.OPTIONAL, description = "",
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean allowConstVariables;

    // When true, runCheck never gathers package-level covergroups.
    @CheckParameter(name = "allowCovergroups", required = CheckParameterRequired.OPTIONAL, description = "",
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean allowCovergroups;

    // When true, runCheck never gathers package-level checkers.
    @CheckParameter(name = "allowCheckers", required = CheckParameterRequired.OPTIONAL, description = "",
            type = CheckParameterType.BOOLEAN, defaultValue = "false")
    protected boolean allowCheckers;

    public Check_SVTB_21_1_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        for (RfPackage rfPkg : this.project.getAllPackages()) {
                // Timeout is polled once per package, before its members are examined.
                checkTimeout();
                // Fields are passed with the label 'variable'; any that are nets get relabelled
                // inside reportDeclarations.
                reportDeclarations(rfPkg.getLocalFields(), "variable");

                // functions and tasks should not be declared in package scope unless
                // they are DPI exports or imports
                reportDeclarations(rfPkg.getLocalFunctions(), "function");
                reportDeclarations(rfPkg.getLocalTasks(), "task");

                if (!allowCovergroups) {
                    reportDeclarations(rfPkg.getLocalMembers(RfCovergroup.class), "covegroup");
                }

                if (!allowCheckers) {
                    reportDeclarations(rfPkg.getLocalMembers(RfChecker.class), "checker");
                }
            }
    }

    // Returns true when at least one hit was added; a null or empty collection returns false at
    // once.
    private boolean reportDeclarations(Collection<? extends RfNamedElement> declarations, String memberType) {
        boolean isViolation = false;
        // there are no such declarations, nothing to do here
        if (declarations == null || declarations.isEmpty()) {
            return isViolation;
        }
        for (RfNamedElement decl : declarations) {
            // DPI import or export functions are exempt, whichever list they arrive in.
            if (decl instanceof RfFunction
                    && (((RfFunction) decl).isImportDPI() || ((RfFunction) decl).isExportDPI())) {
                continue;
            }

            if(allowConstVariables && (decl instanceof RfField) && ((RfField) decl).isConst()) {
                continue;
            }

            // in case we flag a net declared in the package scope, we need to highlight its special type
            String type = memberType;
            // A field for which isNet() is true, such as 'w', gives "'w' net is declared in the
            // package space" instead of using the passed label.
            if(decl instanceof RfField && ((RfField) decl).isNet()
                    ) {
                type = "net";
            }

            // create the hit
            addHit(decl, "'" + decl.getName() + "' " + type + " is declared in the package space");
            isViolation = true;
        }
        return isViolation;
    }
}
