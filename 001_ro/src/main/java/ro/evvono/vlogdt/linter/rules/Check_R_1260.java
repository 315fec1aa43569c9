/*
 * Reports each field, inside project subclasses of uvm_env, whose type resolves to a class
 * descending from uvm_reg_block and whose name is not regmodel. runCheck first resolves both
 * library base classes and stops with a single location-less hit when one is missing. It then
 * walks every environment subclass, skipping null entries and classes whose declaration path is
 * waived, and tests each field's resolved class. Fields whose type does not resolve to a class are
 * ignored, so only class-typed fields can be reported.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * In each class extending from uvm_env if there is a field of type extending
 * from uvm_reg_block it should be named <code>regmodel</code>. Supports pre-waiving.
 * <br><br>
 * Examples:
 * <br>
 * class env_class extends uvm_env; <br>
 *     uvm_reg_block my_reg;     // not allowed<br>
 *     uvm_reg_block regmodel;   // allowed<br>
 * endclass<br>
 * <br>
 */
@CheckVersion("23.2.25")
@CheckID("R.1260")
@CheckName("R.1260")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.ENVIRONMENT, RuleLabel.REGISTER_MODEL, RuleLabel.FIELD, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Any environment that uses a register model should have a variable named regmodel")
@CheckDescription("In each class extending from uvm_env if there is a field of type extending from uvm_reg_block it should be named 'regmodel'.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class env_class extends uvm_env;\n"
		+ "    uvm_reg_block my_reg;     // not allowed\n"
		+ "    uvm_reg_block regmodel;   // allowed\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1260 extends OVMComplianceCheck {

    private static final String envClassName = "uvm_pkg::uvm_env";
    private static final String regBlockClassName = "uvm_pkg::uvm_reg_block";
    // Both are set inside runCheck before they are read and are used only within that same run.
    private RfClass envClass;
    private RfClass regBlockClass;

    public Check_R_1260(OVMProject project, OVMComplianceCategory type) {
        super(project, type);
    }

    @Override
    public void runCheck() {
        // The register block class is resolved before the environment class, so when both are
        // missing only the uvm_reg_block message is reported.
        regBlockClass = project.getRfProject().getClass(regBlockClassName, true);
        if (regBlockClass == null) {
            // The cast selects the VlogMacroInfo overload of addHit, so the hit is attached to no
            // field; returning here leaves envClass unresolved for this run.
            addHit((VlogMacroInfo) null, "Class '" + regBlockClassName + "' not found!");
            return;
        }

        envClass = project.getRfProject().getClass(envClassName, true);
        if (envClass == null) {
            addHit((VlogMacroInfo) null, "Class '" + envClassName + "' not found!");
            return;
        }

        // Only subclasses of envClass are scanned, so a register block field declared in any other
        // kind of class is never reported by this rule.
        Set<RfClass> sClasses = project.getAllXVMSubClasses(envClass);
        if (sClasses.isEmpty()) return;

        // iterate over environment classes
        for (RfClass rClass : sClasses) {
            if (rClass == null) continue;
            // checkTimeout runs once per environment class, before the waiver lookup; no timeout
            // check happens inside the field loop below.
            checkTimeout();
            // skip pre waived files
            if (project.getProjectWaivers().isPathWaived(rClass.getDeclaration().getParserPath(), this)) {
                continue;
            }

            List<RfField> fields = rClass.getFields();
            if (fields == null || fields.isEmpty()) continue;
            // iterate around class fields
            for (RfField rField : fields) {
                if (rField == null) continue;
                // get field type
                RfClass fieldType = LintUtils.getClassOfField(rField);
                // check for register blocks that are not named 'regmodel'
                if (fieldType != null && LintUtils.hasAncestor(fieldType, regBlockClass) && !"regmodel".equals(rField.getName())) {
                    // The message quotes the offending field name so the user can see which
                    // declaration to rename.
                    String msg = "Register block '" + ((RfNamedElement) rField).getName() + "' inside environment class must be named 'regmodel'!";
                    addHit(rField, msg);
                }
            }
        }
    }

}
