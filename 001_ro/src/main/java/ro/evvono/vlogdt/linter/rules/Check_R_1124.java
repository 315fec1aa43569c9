/*
 * Counts `ovm_info or `uvm_info macro calls whose verbosity argument is in a banned set inside
 * each function and task, and reports every such call beyond an allowed number. The constructor
 * picks the macro name from the project's library kind. initParameters then fills in or validates
 * the banned verbosities, and runCheck passes each unwaived function and task to checkFunction.
 * checkFunction runs a MacroCallVisitor over the method, which collects matching calls keyed by
 * source offset. It then reports the calls that come after the first maxNofMacroCalls, in the
 * order the visitor recorded them.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("22.1.1")
@CheckID("R.1124")
@CheckName("R.1124")
@CheckLabel(labels = {
        RuleLabel.MESSAGING,
        RuleLabel.REPORTING_MACRO,
        RuleLabel.METHOD,
        RuleLabel.VERIFICATION
})
@CheckTitle("Do not use multiple `xvm_info macro calls inside methods")
@CheckDescription("In order to have only the necessary messages in logs, do not use multiple `xvm_info macro calls inside methods.\n\n"
        + "Check supports pre-waiving.")

public class Check_R_1124 extends OVMComplianceCheck {

    // Accepted verbosity names used to validate the parameter when the library kind is 1;
    // uvmVerbosities plays the same role for kind 2.
    private static Set<String> ovmVerbosities = new HashSet<String>(Arrays.asList("OVM_NONE", "OVM_LOW", "OVM_MEDIUM", "OVM_HIGH", "OVM_FULL",
            "OVM_DEBUG"));
    private static Set<String> uvmVerbosities = new HashSet<String>(Arrays.asList("UVM_NONE", "UVM_LOW", "UVM_MEDIUM", "UVM_HIGH", "UVM_FULL",
            "UVM_DEBUG"));

    // Entries are compared by exact string equality with the text of the macro's third argument.
    @CheckParameter(name = "bannedVerbosity", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list "
            + "of XVM verbosities. When empty XVM_NONE and XVM_LOW will be the checked verbosities",
            defaultValue = "", type = CheckParameterType.CSL_STRING)
    private HashSet<String> bannedVerbosities;

    // With the default of 2, the third and later banned-verbosity calls in a method are reported;
    // a value of 0 reports every such call.
    @CheckParameter(name = "maxNofMacroCalls", required = CheckParameterRequired.OPTIONAL, description = "Maximum number"
            + " of `xvm_info macro calls allowed.", defaultValue = "2", type = CheckParameterType.INTEGER)
    private int maxMacroCalls;

    private String macroName;

    public Check_R_1124(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
        // Library kind 1 selects the OVM macro name; every other kind, including 2, selects the
        // UVM one.
        if (project.getLibraryKind() == 1) {
            macroName = "ovm_info";
        } else {
            macroName = "uvm_info";
        }
    }

    @Override
    public void initParameters() {
        super.initParameters();

        // When nothing is configured, the two lowest levels are added with the prefix for the
        // project's library kind. Otherwise each configured name is validated against the list for
        // kind 1 or kind 2, and any other kind skips validation.
        if (bannedVerbosities.isEmpty()) {
            bannedVerbosities.add(OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_NONE"));
            bannedVerbosities.add(OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_LOW"));
        } else {
            for (String verbosity : bannedVerbosities) {
                if (project.getLibraryKind() == 1) {
                    if (!ovmVerbosities.contains(verbosity)) {
                        addConfigError("Invalid verbosity: '" + verbosity + "'!", true);
                    }
                } else if (project.getLibraryKind() == 2) {
                    if (!uvmVerbosities.contains(verbosity)) {
                        addConfigError("Invalid verbosity: '" + verbosity + "'!", true);
                    }
                }
            }
        }
    }

    @Override
    public void runCheck() {
        // A function is checked only if it has a declaration, its declaration path is not waived,
        // and it is an RfFunction instance.
        for (RfNamedElement element : project.getAllFunctions()) {
            checkTimeout();
            RfDefElement declaration = element.getDeclaration();
            if (declaration != null && !project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this)
                    && element instanceof RfFunction) {
                checkFunction((RfFunction) element);
            }
        }

        // Tasks pass through the same filter, including the RfFunction instance test, so a task
        // element that is not an RfFunction is not checked.
        for (RfNamedElement element : project.getAllTasks()) {
            checkTimeout();
            RfDefElement declaration = element.getDeclaration();
            if (declaration != null && !project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this)
                    && element instanceof RfFunction) {
                checkFunction((RfFunction) element);
            }
        }
    }

    private void checkFunction(RfFunction function) {
        // visitor
        MacroCallVisitor vis = new MacroCallVisitor();
        function.visitHidObject(null, vis);
        // hit or not

        int toSkip = maxMacroCalls;

        for (Map.Entry<Integer, HidOccurrence> entry : vis.getOccurrences().entrySet()) {
            if (toSkip != 0) {
                --toSkip;
            } else {
                // The hit is filed under the method's declaration path, at the line of the
                // offending macro occurrence.
                addHit(function.getDeclaration().getParserPath(), entry.getValue().getLine(),
                        "Multiple `" + macroName + " macro calls with banned verbosity inside method '"
                                + ((RfNamedElement) function).getName() + "'!", null);
            }
        }
    }

    private class MacroCallVisitor extends LintUtils.MacroCallHidVisitor {
        public MacroCallVisitor() {
            visitMacroCalls = true;
        }

        /**
         * Keyed by source offset in a LinkedHashMap, so a call recorded twice at the same offset
         * yields one entry and keeps its first insertion position; hits follow visiting order.
         */
        private Map<Integer, HidOccurrence> occurrences = new LinkedHashMap<Integer, HidOccurrence>();

        private Map<Integer, HidOccurrence> getOccurrences() {
            return occurrences;
        }

        @Override
        protected void onStep() {
            // Applies the linter timeout inside the traversal of a single method, not only between
            // methods.
            checkTimeout();
        }

        @Override
        protected boolean visitMacroCall(ReparseInfo macroReparseInfo, HidOccurrence occurrence) {
            // Every reparse-stack entry naming the configured macro is examined, and its third
            // parameter is taken as the verbosity. Calls with fewer than three parameters are
            // ignored. Several matching entries for one occurrence still add only one map entry,
            // because the key is the offset.
            ReparseInfo.ReparseElement reparseStack[] = macroReparseInfo.getReparseStack();
            for (ReparseInfo.ReparseElement reparseElement : reparseStack) {

                if (macroName.equals(reparseElement.getReparseMacroName())) {
                    String[] params = reparseElement.getReparseMacroParams();
                    if (params != null && params.length >= 3) {
                        if (bannedVerbosities.contains(params[2])) {
                            occurrences.put(occurrence.getOffset(), occurrence);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected boolean isSkippedPath(ParserPath macrosParserPath) {
            // No macro path is excluded, so every macro call reached by the traversal is examined.
            return false;
        }
    }
}
