/*
 * Flags calls to the uvm_component methods get_config_int, get_config_string and
 * get_config_object, which the description lists as removed. All scanning comes from
 * Check_SVTB_30_1_0. This class only fixes that parent's method list through hidden parameter
 * overrides and rewords the hit message.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_1_0;

@CheckVersion("21.1.40")

@CheckID("R.1040")
@CheckName("R.1040")
@CheckLabel(labels = {RuleLabel.UVM_IEEE,  RuleLabel.METHOD, RuleLabel.REMOVED_API, RuleLabel.VERIFICATION})
@CheckTitle("Do not use 'get_config_int, get_config_string, get_config_object'")
@CheckDescription("The following functions are no longer available in the UVM IEEE 1800.2-2020 standard or the implementation library:\n" +
            " - uvm_pkg::uvm_component.get_config_int()\n" +
            " - uvm_pkg::uvm_component.get_config_string()\n" +
            " - uvm_pkg::uvm_component.get_config_object()\n" +
            " Use instead:\n" +
            " - uvm_config_db#(int)::get(this, \"*\", \"int_field_name\", value);\n" +
            " - uvm_config_db#(string)::get(this, \"*\", \"str_field_name\", value);\n" +
            " - uvm_config_db#(uvm_object)::get(this, \"*\", \"obj_field_name\", obj);\n" +
            "\n" +
            "Check supports pre-waiving.")
@CheckParametersOverrides({
        // deprecatedMethods lists the three qualified method names separated by commas. Every
        // parameter here is marked not visible, so users of this rule cannot change any of them.
        @CheckParameterOverride(name = "deprecatedComments", isVisible = false, defaultValue = ""),
        @CheckParameterOverride(name = "deprecatedMethods", isVisible = false, defaultValue = "uvm_pkg::uvm_component.get_config_int, " +
                                "uvm_pkg::uvm_component.get_config_string, uvm_pkg::uvm_component.get_config_object"),
        @CheckParameterOverride(name = "allowedPaths", isVisible = false),
        @CheckParameterOverride(name = "invertedFilter", isVisible = false)
})


public class Check_R_1040 extends Check_SVTB_30_1_0 {
    
    /**
     * Constructor
     * 
     * @param project project
     * @param definition rule definition
     */
    public Check_R_1040(OVMProject project, OVMComplianceCategory definition) {
        // Only passes its arguments to the parent, since the rule keeps no state of its own.
        super(project, definition);
    }
   
    /**
     * Build message to be shown in hit
     * @param name -method name
     * @return message
     */
    @Override
    protected String buildMessage(String name) {
        // Overrides the parent's hit text. For a name argument get_config_int it returns Removed
        // method call 'get_config_int()'!, so only the name differs between hits.
        return "Removed method call '" + name + "()'!";
    }
}
