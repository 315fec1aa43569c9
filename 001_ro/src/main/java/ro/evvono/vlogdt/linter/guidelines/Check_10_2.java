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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_1_0;

/**
 * <p>
 * <b>Do not use 'set_config_int, set_config_string, set_config_object'</b>
 * </p>
 * Check ID: XVM.10.2 <br>
 * 
 * <h1>Guideline Description</h1>
 * <p>
 * This rule prohibits calls to the removed set_config_int, set_config_string and
 * set_config_object functions.
 * </p>
 * 
 * <h1>Rationale</h1>
 * <p>
 * The following functions are no longer available in the UVM IEEE 1800.2-2020 standard or
 * the implementation library.
 *    - uvm_pkg::set_config_int() is replaced by uvm_config_db#(int)::set()
 *    - uvm_pkg::set_config_string() is replaced by uvm_config_db#(string)::set()
 *    - uvm_pkg::set_config_object() is replaced by uvm_config_db#(uvm_object)::set()
 *    - uvm_pkg::uvm_component.set_config_int()
 *    - uvm_pkg::uvm_component.set_config_string()
 *    - uvm_pkg::uvm_component.set_config_object()
 * </p>
 * 
 * <h1>Example</h1>
 * <p>
 * The following example shows violation of this rule.
 * </p>
 * <blockquote>
 * 
 * <pre>
 * class my_class extends uvm_refmod;
 *   // code here
 *   function new(string name, uvm_component parent, ...);
 *     super.new(name, parent);
 *     set_config_string("sb", "m_console_enable_path", top.enable_path);
 *     set_config_int("sb", m_factory_enable_path, top.enable_path);
 *   endfunction
 * endclass // Non-Compliant
 * </pre>
 * 
 * </blockquote>
 * 
 * <p>
 * The following example shows how set_config_string should be replaced.
 * </p>
 * <blockquote>
 * 
 * <pre>
 * class my_class extends uvm_refmod;
 *   // code here
 *   function new(string name, uvm_component parent, ...);
 *     super.new(name, parent);
 *     uvm_config_db#(string)::set(this, "sb", "m_console_enable_path", top.enable_path);
 *     uvm_config_db#(int)::set(this, "sb", m_factory_enable_path, 1'b1);
 *   endfunction
 * endclass // Compliant
 * </pre>
 * 
 * </blockquote>
 * 
 * <p>
 * <b>Note:</b><br>
 * Adding uvm_objects to the configuration database in this fashion will not clone those objects,
 * but will instead push a reference.
 * </p>
 */
@CheckVersion(value = "3.2")
@CheckID(value = "XVM.10.2")
@CheckName(value = "XVM.10.2")
@CheckLabel(labels = { RuleLabel.DEPRECATED_API, RuleLabel.METHOD,
    RuleLabel.UVM_IEEE, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not use 'set_config_int, set_config_string, set_config_object'")
@CheckDescription(value = "The following functions are no longer available in the UVM IEEE 1800.2-2020 standard or the implementation library:\n"
    + " - uvm_pkg::set_config_int()\n"
    + " - uvm_pkg::set_config_string()\n"
    + " - uvm_pkg::set_config_object()\n"
    + " - uvm_pkg::uvm_component.set_config_int()\n"
    + " - uvm_pkg::uvm_component.set_config_string()\n"
    + " - uvm_pkg::uvm_component.set_config_object()\n"
    + " Use instead:\n"
    + " - uvm_config_db#(int)::set(this, \"*\", \"int_field_name\", value);\n"
    + " - uvm_config_db#(string)::set(this, \"*\", \"str_field_name\", value);\n"
    + " - uvm_config_db#(uvm_object)::set(this, \"*\", \"obj_field_name\", obj);\n"
    + " Note that adding uvm_objects to the configuration database in this fashion will not clone those objects, but will instead push a reference.\n"
    + "\n"
    + "Check supports pre-waiving.")
@CheckParametersOverrides({ 
    // An empty deprecatedComments default means only the listed method names are reported. The
    // remaining parameters are hidden, so users cannot change the fixed list of six methods.
    @CheckParameterOverride(name = "deprecatedComments", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "deprecatedMethods", defaultValue = "uvm_pkg::set_config_int, uvm_pkg::set_config_string, uvm_pkg::set_config_object,"
        + " uvm_pkg::uvm_component.set_config_int, uvm_pkg::uvm_component.set_config_string, uvm_pkg::uvm_component.set_config_object", isVisible = false),
        @CheckParameterOverride(name = "allowedPaths", isVisible = false),
        @CheckParameterOverride(name = "invertedFilter", isVisible = false)
})
public class Check_10_2 extends Check_SVTB_30_1_0 {
  /**
   * Constructor
   */
  public Check_10_2(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }
  
  @Override
  protected String buildMessage(String methodName) {
    return "Removed method call '" + methodName + "()'!";
  }
}
