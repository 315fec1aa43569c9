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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_3_0;

/**
 * <p>
 * <b>Do not use 'xvm_pkg::xvm_transaction'</b>
 * </p>
 * Check ID: XVM.10.1 <br>
 * 
 * <h1>Guideline Description</h1>
 * <p>
 * This rule prohibits the use of xvm_pkg::xvm_transaction in favor of
 * xvm_pkg::xvm_sequence_item.
 * </p>
 * 
 * <h1>Rationale</h1>
 * <p>
 * The xvm_transaction class is expected to be deprecated. The xvm_sequence_item
 * should be used instead.
 * </p>
 * 
 * <h1>Example</h1>
 * <p>
 * The following example shows violation of this rule.
 * </p>
 * <blockquote>
 * 
 * <pre>
 * class my_class extends xvm_pkg::xvm_transaction; // Non-Compliant
 *   // code here
 * endclass
 * </pre>
 * 
 * </blockquote>
 * 
 * <p>
 * The following example shows how a class should extend xvm_sequence_item.
 * </p>
 * <blockquote>
 * 
 * <pre>
 * class my_class extends xvm_pkg::xvm_sequence_item; // Compliant
 *   // code here
 * endclass
 * </pre>
 * 
 * </blockquote>
 */
@CheckVersion(value = "3.2")
@CheckID(value = "XVM.10.1")
@CheckName(value = "XVM.10.1")
@CheckLabel(labels = { RuleLabel.DEPRECATED_API, RuleLabel.CLASS,
    RuleLabel.TRANSACTION, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not use 'xvm_pkg::xvm_transaction'")
@CheckDescription(value = "'xvm_pkg::xvm_transaction' is expected to be deprecated."
    + " Use 'xvm_pkg::xvm_sequence_item' instead.\n"
    + "\n"
    + "Check supports pre-waiving.")
@CheckParametersOverrides({ 
    // The inherited deprecated-class check is reused, pointed at uvm_transaction. Classes whose
    // names start with "uvm_pkg::uvm_" are skipped, so the library's own subclasses are not
    // reported.
    @CheckParameterOverride(name = "deprecatedClasses", defaultValue = "uvm_pkg::uvm_transaction", isVisible = false),
    @CheckParameterOverride(name = "skipClassesWithPrefixes", defaultValue = "uvm_pkg::uvm_", isVisible = false),
    @CheckParameterOverride(name = "allowedPaths", isVisible = false),
    @CheckParameterOverride(name = "deprecatedComments", defaultValue = "", isVisible = false),
    @CheckParameterOverride(name = "invertedFilter", isVisible = false)
})
public class Check_10_1 extends Check_SVTB_30_3_0 {
  /**
   * Constructor
   */
  public Check_10_1(OVMProject ovmProject, OVMComplianceCategory category) {
    // All checking is inherited; this class only supplies the parameter overrides above.
    super(ovmProject, category);
  }
}
