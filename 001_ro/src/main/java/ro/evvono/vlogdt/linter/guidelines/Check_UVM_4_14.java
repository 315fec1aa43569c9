/*
 * Configures the inherited class-name suffix check for UVM code through annotations only.
 * Check_SVTB_27_2_0 does all the checking; this class sets UVM defaults, hides parameters that do
 * not apply, and forwards its constructor arguments. With the defaults, the base class is
 * uvm_pkg::uvm_object and the required suffix is "_obj". The labels and check version match the
 * OVM variant, so the two differ only in package names and in the skip list.
 */
package ro.evvono.vlogdt.linter.guidelines;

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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_2_0;

@CheckLabel(labels = {
        RuleLabel.CLASS,
        RuleLabel.NAME,
        RuleLabel.OBJECT,
        RuleLabel.STYLING,
        RuleLabel.VERIFICATION
})
@CheckVersion("20.1.39")
@CheckID("UVM.4.14")
@CheckName("UVM.4.14")
@CheckTitle("Object Class Name")
@CheckDescription("All classes that extend from uvm_object and don't have a more direct naming requirement should have the \"_obj\" suffix")
@CheckParametersOverrides({
        // Only baseClass and suffix stay visible. The typeParam parameters and classNameExceptions
        // are hidden with no default given here, so they keep the parent's values. The hidden
        // skipBaseClasses default is much longer than the OVM one. It covers reporting, phasing,
        // recording, callback, TLM extension and register-model classes such as uvm_reg,
        // uvm_reg_block, uvm_mem and uvm_reg_map. When editing it, keep every name
        // package-qualified and comma-separated, because the continuation strings are joined into
        // a single value.
        @CheckParameterOverride(name = "baseClass", defaultValue = "uvm_pkg::uvm_object",
                isVisible = true),
        @CheckParameterOverride(name = "suffix", defaultValue = "_obj",
                isVisible = true),
        @CheckParameterOverride(name = "typeParamName", isVisible = false),
        @CheckParameterOverride(name = "typeParamEquals", isVisible = false),
        @CheckParameterOverride(name = "typeParamValue", isVisible = false),
        @CheckParameterOverride(name = "skipBaseClasses",
                defaultValue = "uvm_pkg::uvm_report_server, uvm_pkg::uvm_visitor,"
                        + " uvm_pkg::uvm_tr_database, uvm_pkg::uvm_recorder,"
                        + " uvm_pkg::uvm_report_object, uvm_pkg::uvm_pool,"
                        + " uvm_pkg::uvm_barrier, uvm_pkg::uvm_queue,"
                        + " uvm_pkg::uvm_resource_base, uvm_pkg::uvm_phase,"
                        + " uvm_pkg::uvm_link_base, uvm_pkg::uvm_tr_stream, uvm_pkg::uvm_set_get_dap_base,"
                        + " uvm_pkg::uvm_report_message, uvm_pkg::uvm_event_callback, uvm_pkg::uvm_event_base,"
                        + " uvm_pkg::uvm_callback, uvm_pkg::uvm_callbacks_base, uvm_pkg::uvm_report_handler,"
                        + " uvm_pkg::uvm_report_message_element_container, uvm_pkg::uvm_transaction,"
                        + " uvm_pkg::uvm_phase_state_change, uvm_pkg::uvm_structure_proxy,"
                        + " uvm_pkg::uvm_visitor_adapter, uvm_pkg::uvm_heartbeat, uvm_pkg::uvm_class_pair,"
                        + " uvm_pkg::uvm_build_in_pair, uvm_pkg::uvm_sequence_library_cfg,"
                        + " uvm_pkg::uvm_tlm_extension_base, uvm_pkg::uvm_reg_field,"
                        + " uvm_pkg::uvm_vreg_field, uvm_pkg::uvm_reg, uvm_pkg::uvm_reg_file,"
                        + " uvm_pkg::uvm_vreg, uvm_pkg::uvm_reg_block, uvm_pkg::uvm_mem,"
                        + " uvm_pkg::uvm_reg_map, uvm_pkg::uvm_reg_adapter, uvm_pkg::uvm_reg_backdoor,"
                        + " uvm_pkg::uvm_reg_transaction_order_policy",
                isVisible = false),
        @CheckParameterOverride(name = "classNameExceptions", isVisible = false)
})
public class Check_UVM_4_14 extends Check_SVTB_27_2_0 {

    // Passes the project and category straight to the parent and adds no state.
    public Check_UVM_4_14(OVMProject svProject, OVMComplianceCategory svComplianceCategory) {
        super(svProject, svComplianceCategory);
    }
}
