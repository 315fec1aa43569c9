/*
 * Reports module instances whose names break the configured naming pattern. The class supplies two
 * hooks to AbstractInstanceNamingCheck: appliesTo limits the rule to module elements, and
 * reportViolation turns a rejected name into a hit. Matching names against namePattern, including
 * the $type_name form shown in the description, is left to the base class that calls these hooks.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * error message: Illegal name for module instance 'module_type.instance_name'.
 * description: Module instances name patter.
 */
@CheckVersion("22.1.28")
@CheckID("R.1168")
@CheckName("R.1168")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.MODULE})
@CheckTitle("Module instances naming pattern")
@CheckDescription("All module instances must match the namePattern pattern.\n\n"
        + "Implementation Notes:\nModule instances inside modules are checked.\n\n"
        + "Examples for namePattern='mod\\d':\nmodule my_mod;\nendmodule\n\n"
        + "module m;\n"
        + "\tmy_mod a(); // not allowed\n"
        + "\tmy_mod mod1(); // allowed\n"
        + "endmodule\n"
        + "Examples for namePattern='$type_name_inst':\n\n"
        + "module m;\n"
        + "\tmy_mod my_inst(); // not allowed\n"
        + "\tmy_mod my_mod_inst(); // allowed\n"
        + "endmodule")
public class Check_R_1168 extends AbstractInstanceNamingCheck {
    public Check_R_1168(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    protected boolean appliesTo(RfNamedElement element) {
        // Returns true only for RfModule elements; any other element kind is not checked by this
        // rule.
        return element instanceof RfModule;
    }

    @Override
    protected void reportViolation(RfNamedElement testedElement, String instanceImp, String namedInstanceName) {
        // The hit sits on testedElement and joins type and instance name with a dot, so type
        // my_mod and name my_inst give "Illegal name for module instance 'my_mod.my_inst'!".
        addHit(testedElement, 
                "Illegal name for module instance '" + instanceImp + "." + namedInstanceName + "'!");
   }
    
}
