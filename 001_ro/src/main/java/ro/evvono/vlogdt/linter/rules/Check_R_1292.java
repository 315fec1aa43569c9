package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * For each analysis port defined in a scoreboard or subscriber,
 * it's required to also implement a write<b>SFX</b> method, where <b>SFX</b> is the parameter
 * of the `uvm_analysis_imp_decl macro call.
 * </br>
 * This custom write method is called when the transaction is sent through the connected port.
 * </br>
 * </br>
 * Example:
 * </br>
 * {@code uvm_analysis_imp_ahb #(my_transfer, my_scoreboard) ahb_port;}
 * </br>
 * {@code virtual function void write_ahb(input my_transfer transfer);}
 * </br>
 * {@code    // method implementation}
 * </br>
 * {@code endfunction}
 * </br>
 * </br>
 * Check supports pre-waiving.
 */
@CheckVersion("24.1.2")
@CheckID("R.1292")
@CheckName("R.1292")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.METHOD, RuleLabel.SCOREBOARD, RuleLabel.SUBSCRIBER,
        RuleLabel.ANALYSIS_PORT, RuleLabel.VERIFICATION })
@CheckTitle("Define the write method to receive the transaction through an analysis port")
@CheckDescription(""
        + "For each analysis port defined in a scoreboard or subscriber, "
        + "it's required to also implement a writeSFX method, where SFX is the parameter "
        + "of the `uvm_analysis_imp_decl macro call."
        + "\nThis custom write method is called when the transaction is sent through the connected port."
        + "\n"
        + "\nExample:"
        + "\nuvm_analysis_imp_ahb #(my_transfer, my_scoreboard) ahb_port;"
        + "\nvirtual function void write_ahb(input my_transfer transfer);"
        + "\n  // method implementation"
        + "\nendfunction"
        + "\n"
        + "\nCheck supports pre-waiving.")
public class Check_R_1292 extends AbstractAnalysisPortCheck {

    private RfClass subscriberClass;

    public Check_R_1292(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        String className = OVMUtils.buildNameWithSuffix(project.getLibraryKind(), "_pkg::") +
                OVMUtils.buildNameWithSuffix(project.getLibraryKind(), "_subscriber");
        subscriberClass = project.getRfProject().getClass(className, true);
        // Without the subscriber base class no analysis-port check runs at all, not even for
        // scoreboards.
        if (subscriberClass == null) {
            return;
        }
        super.runCheck();
    }

    /*
     * Search the fields that are using analysis ports in this scoreboard class and
     * check if the corresponding write<b>SFX</b> method is defined
     */
    @Override
    protected void checkClass(RfClass classElement) {
        // Virtual classes are skipped, so only concrete scoreboards and subscribers must declare
        // the write method.
        if (classElement.isVirtual()) {
            return;
        }
        Map<RfField, RfClass> analysisFields = findPortFields(classElement);
        if (analysisFields.isEmpty()) {
            return;
        }

        for (Map.Entry<RfField, RfClass> entry : analysisFields.entrySet()) {
            RfField analysisField = entry.getKey();
            RfClass fieldClass = entry.getValue();
            if (!isDeclaredByMacro(fieldClass)) {
                continue;
            }

            // The implementation class is taken from the resolved type of the port's m_imp member,
            // using the port class itself as the resolution context.
            RfField impMember = fieldClass.getFieldWithPrefix("m_imp", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (impMember == null) {
                continue;
            }
            RfClass implClass = LintUtils.resolveFieldClass(
                    impMember, RfTypesResolver.forProject(fieldClass, fieldClass.getRfProject(), 6))
                    .getGenericClass();
            // A port whose implementation class is another class is reported, and its write method
            // is then not looked up.
            if (!(classElement.equals(implClass))) {
                // the implementation is parameterized with a class other than the enclosing one
                addHit(analysisField, "Analysis port '" + ((RfNamedElement) analysisField).getName()
                        + "' is not declared using the enclosed class!");
                continue;
            }

            // access implemented write<b>SFX</b> method
            String writeSuffix = fieldClass.getName().substring("uvm_analysis_imp".length());
            // The suffix is whatever follows "uvm_analysis_imp" in the port class name. For
            // example, uvm_analysis_imp_ahb gives "_ahb", so the method looked up is write_ahb.
            RfFunction writeImpl = classElement.getFunctionWithPrefix("write" + writeSuffix, 1, 1,
                    IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (writeImpl != null) {
                continue;
            }
            addHit(classElement, "Class '" + classElement.getName() + "' must declare a write method for "
                    + "the '" + ((RfNamedElement) analysisField).getName() + "' analysis port!");
        }
    }

    @Override
    protected Set<RfClass> onElement() {
        Set<RfClass> sbSubscClasses = new HashSet<RfClass>();
        // Using a set means a class that specializes both the scoreboard and the subscriber is
        // checked only once.
        sbSubscClasses.addAll(project.getAllXVMSubClasses(project.scoreboardClass));
        sbSubscClasses.addAll(project.getAllXVMSubClasses(subscriberClass));
        return sbSubscClasses;
    }
}
