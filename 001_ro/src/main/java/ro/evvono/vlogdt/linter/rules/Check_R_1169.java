/*
 * Forbids calls to selected predefined system methods by reusing Check_SVTB_29_1_0. Before control
 * passes to the superclass runCheck, each name in bannedMethods is looked up in the project, first
 * as a function and then as a task. A name that resolves to nothing, or to something other than an
 * RfPredefinedFunction, is reported as a configuration error and removed from bannedMethods. The
 * pattern-based parameter is hidden from the UI, so only exact names drive the check.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_0;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * description: Banned predefined methods.
 */
@CheckVersion("22.1.28")
@CheckID("R.1169")
@CheckName("R.1169")
@CheckLabel(labels = {RuleLabel.BANNED_API,
    RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Banned predefined methods")
@CheckDescription("Calls to bannedMethods are forbidden."
        + "\n\nExamples for bannedMethods = '$display':\n"
        + "module my_module;\n"
        + "\tinitial begin\n"
        + "\t\t$display(\"Display call!\"); // not allowed\n"
        + "\tend\n"
        + "endmodule\n"
        + "\nCheck supports pre-waiving.")
@CheckParametersOverrides({
    // remove it from UI
    @CheckParameterOverride(name = "bannedMethodsPatterns",
            isVisible = false),
    @CheckParameterOverride(name = "bannedMethods",
            description = "Comma separated list of banned predefined method names.\n"
                    + "For example $stop, $display, $random.")
})
public class Check_R_1169 extends Check_SVTB_29_1_0 {
    public Check_R_1169(OVMProject project,
            OVMComplianceCategory category) {
        super(project, category);
    }
    
    @Override
    public void runCheck() {
        // Invalid names are gathered here and removed after the loop, because removing from
        // bannedMethods inside its own for-each loop would break the iteration.
        Set<String> invalidMethods = new HashSet<> ();
        for (String method : bannedMethods) {
            RfFunction rfPredefined = project.getRfProject()
                    .getFunctionWithPrefix(method, 1, 1, 
                    IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            // Tasks are searched only when no function matches, so a name found as a function
            // never reaches the task lookup.
            if ((rfPredefined == null)) {
                rfPredefined = project.getRfProject()
                    .getTaskWithPrefix(method, 1, 1, 
                    IRfNamedElement.AccessModifier.SHOW_PRIVATE);                         
            }
            
            // A user-defined function or task that shares a configured name fails the instanceof
            // test and is rejected as invalid rather than banned.
            if ((rfPredefined == null) || !(rfPredefined instanceof RfPredefinedFunction)) {
                this.addConfigError(method + " is not a valid predefined method name!",
                false);
                invalidMethods.add(method);
            }            
        }
        // Removal happens before super.runCheck, so the superclass sees only names that resolved
        // to predefined methods; bannedMethods itself is changed in place.
        if (!invalidMethods.isEmpty()) {
            bannedMethods.removeAll(invalidMethods);
        }
        super.runCheck();
    }

    @Override
    protected boolean onElement() {
        return false;
    }
}
