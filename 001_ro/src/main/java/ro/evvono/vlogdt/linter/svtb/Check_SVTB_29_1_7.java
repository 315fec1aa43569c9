/*
 * Bans the $display and $write families of system tasks by reusing Check_SVTB_29_1_0 with a fixed,
 * hidden list of eight banned names. It adds two optional boolean parameters for calls inside
 * static functions and calls inside initial or final blocks. Before walking the whole RfProject
 * through checkElement, runCheck recomputes two inherited flags from the current parameter values.
 * For each call node the base class consults, isInBannedScope returns true in the cases the
 * parameter descriptions call skipped. onElement is overridden to return false.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion ("3.2")
@CheckID ("SVTB.29.1.7")
@CheckName ("SVTB.29.1.7")
@CheckLabel (labels = {
        RuleLabel.BANNED_API,
        RuleLabel.PREDEFINED_METHOD,
        RuleLabel.MESSAGING })
@CheckTitle ("Banned $display and $write I/O system tasks")
@CheckDescription ("Do not use:\n" +
        " $display, $displayb, $displayo, $displayh\n" +
        " $write, $writeb, $writeo, $writeh\n" +
        " Display/reporting is done by the methodology.\n\n" +
        "Examples:\n" +
        "class c1;\n" +
        "\tfunction void foo();\n" +
        "\t\t$display(\"abc\"); // not allowed\n" +
        "\tendfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
@CheckParametersOverrides ({
        @CheckParameterOverride (name = "bannedMethods",
                defaultValue = "$display, $displayb, $displayo, $displayh, $write, $writeb, $writeo, $writeh",
                isVisible = false),
        @CheckParameterOverride (name = "bannedMethodsPatterns", isVisible = false),
        @CheckParameterOverride (name = "bannedScopes", isVisible = false) })
public class Check_SVTB_29_1_7 extends Check_SVTB_29_1_0 {

    // Bound from the 'skipCallsInStaticMethods' parameter, default false. When true,
    // isInBannedScope returns true for any node whose enclosing RfFunction is object-static.
    @CheckParameter (defaultValue = "false",
            description = "When true, banned method calls from static methods are skipped.",
            name = "skipCallsInStaticMethods",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean skipStaticMethodCalls;

    // Bound from the 'skipCallsInInitialAndFinalBlocks' parameter, default false. When true,
    // isInBannedScope walks outward through enclosing action blocks looking for an initial or
    // final one.
    @CheckParameter (defaultValue = "false",
            description = "When true, banned method calls within initial and final blocks are skipped.",
            name = "skipCallsInInitialAndFinalBlocks",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN)
    protected boolean skipInitialAndFinalCalls;

    public Check_SVTB_29_1_7(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        // Without a reflection model there is nothing to traverse, so the run ends without hits or
        // errors.
        if (rfProject == null) {
            return;
        }

        // The flags are recomputed on every run because the parameters are injected before run is
        // called. When either skip flag is on, resolveFileScope is false, so the base class consults
        // isInBannedScope for each call.
        noClassFilters = skipBaseClassPatterns.isEmpty() && skipClassPatterns.isEmpty() && checkBaseClassPatterns.isEmpty();
        // Worked case with the default hidden parameter: bannedMethods holds the eight names and
        // is not empty, so resolveFileScope is already false before the skip flags are read.
        resolveFileScope = bannedMethods.isEmpty() && bannedMethodsPatterns.isEmpty() && !skipStaticMethodCalls &&
                !skipInitialAndFinalCalls;
        checkElement(rfProject);
    }

    @Override
    public boolean isInBannedScope(IRfScopeElement node) {
        // A null node is never reported as inside a skipped scope.
        if (node == null) {
            return false;
        }

        if (skipStaticMethodCalls) {
            // If no enclosing function exists, the static test is passed over and the
            // initial/final test below still runs when its flag is set.
            RfFunction function = node.getEnclosingScope(RfFunction.class);
            if (function != null && function.isObjectStatic()) {
                return true;
            }
        }

        if (skipInitialAndFinalCalls) {
            // A definition element is replaced by the element it names, so the walk starts from
            // that element rather than from the wrapper. A wrapper that is not itself an action
            // block would otherwise end the loop at once.
            if (node instanceof RfDefElement) {
                node = ((RfDefElement) node).getNamedElement();
            }

            // walk up through nested action blocks looking for an initial or final block
            while (node instanceof RfActionBlock) {
                RfActionBlock block = (RfActionBlock) node;
                // A block that is neither initial nor final sends the walk to its enclosing scope,
                // where the test repeats. The first scope that is not an RfActionBlock ends the
                // walk with false.
                if (block.isInitial() || block.isFinal()) {
                    return true;
                }
                node = node.getEnclosingScope();
            }
            return false;
        }

        return false;
    }

    @Override
    protected boolean onElement() {
        // Always false here; this check's work is started from runCheck.
        return false;
    }
}
