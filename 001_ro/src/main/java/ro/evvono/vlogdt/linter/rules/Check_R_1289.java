package ro.evvono.vlogdt.linter.rules;

import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * If a scoreboard is declaring multiple analysis implementations, they must be declared using
 * the `xvm_analysis_imp_decl(_SFX) macro in order to connect to monitor port and properly implement
 * the write method.
 * </br>
 * Example:
 * </br>
 * {@code `uvm_analysis_imp_decl(_ahb)}
 * </br>
 * </br>
 * Check supports pre-waiving.
 */
@CheckVersion("24.1.2")
@CheckID("R.1289")
@CheckName("R.1289")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MACRO, RuleLabel.MONITOR, RuleLabel.ANALYSIS_PORT,
        RuleLabel.SCOREBOARD, RuleLabel.VERIFICATION })
@CheckTitle("Use macro `xvm_analysis_imp_decl(_SFX) to declare the analysis implementation to connect to monitor port and implement the corresponding write method")
@CheckDescription(""
        + "If a scoreboard is declaring multiple analysis implementations, they must be declared using "
        + "the `xvm_analysis_imp_decl(_SFX) macro in order to connect to monitor port and properly implement "
        + "the write method."
        + "\n"
        + "\nExample:"
        + "\n`uvm_analysis_imp_decl(_ahb)"
        + "\n"
        + "\nCheck supports pre-waiving.")
public class Check_R_1289 extends AbstractAnalysisPortCheck {

    public Check_R_1289(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    /*
     * Search the fields that are using analysis ports in this scoreboard class and
     * if there are more than 1 analysis port in this class, then check if each one
     * is declared using the `xvm_analysis_imp_decl(_SFX) macro
     */
    @Override
    protected void checkClass(RfClass classElement) {
        Map<RfField, RfClass> analysisFields = findPortFields(classElement);
        // The rule applies only when a class has two or more analysis fields, so a class with a
        // single one is never reported however it is declared.
        if (analysisFields.size() < 2) {
            return;
        }
        for (Map.Entry<RfField, RfClass> entry : analysisFields.entrySet()) {
            RfField analysisPort = entry.getKey();
            // Fields whose port class came from the declaration macro are accepted; every other
            // field in the class is reported separately.
            if (isDeclaredByMacro(entry.getValue())) {
                continue;
            }
            addHit(analysisPort,
                    "Analysis implementation of field '" + ((RfNamedElement) analysisPort).getName()
                            + "' must be declared using the `" + analysisImpDeclMacro + " macro!");
        }
    }

    @Override
    protected Set<RfClass> onElement() {
        // Only scoreboard specializations are checked, even though the base class may cover other
        // components.
        return project.getAllXVMSubClasses(project.scoreboardClass);
    }
}
