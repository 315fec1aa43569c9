/*
 * Configures the inherited class-name suffix check for OVM code through annotations alone.
 * Check_SVTB_27_2_0 does all the checking; this class only supplies OVM defaults, hides the
 * parameters that do not apply, and forwards its constructor arguments. The defaults set
 * ovm_pkg::ovm_object as baseClass and "_obj" as suffix.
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
@CheckID("OVM.4.14")
@CheckName("OVM.4.14")
@CheckTitle("Object Class Name")
@CheckDescription("All classes that extend from ovm_object and don't have a more direct naming requirement should have the \"_obj\" suffix")
@CheckParametersOverrides({
        // Only baseClass and suffix stay visible. The three typeParam parameters and
        // classNameExceptions are hidden and get no default here, so they keep whatever the parent
        // declares. The hidden skipBaseClasses default is one comma-separated string of
        // package-qualified OVM library classes. Each continuation piece starts with a space after
        // the previous trailing comma, so keep that pattern when adding names.
        @CheckParameterOverride(name = "baseClass", defaultValue = "ovm_pkg::ovm_object",
                isVisible = true),
        @CheckParameterOverride(name = "suffix", defaultValue = "_obj",
                isVisible = true),
        @CheckParameterOverride(name = "typeParamName", isVisible = false),
        @CheckParameterOverride(name = "typeParamEquals", isVisible = false),
        @CheckParameterOverride(name = "typeParamValue", isVisible = false),
        @CheckParameterOverride(name = "skipBaseClasses",
                defaultValue = "ovm_pkg::ovm_report_object, ovm_pkg::ovm_pool,"
                        + " ovm_pkg::ovm_barrier, ovm_pkg::ovm_event,"
                        + " ovm_pkg::ovm_queue, ovm_pkg::ovm_event_callback,"
                        + " ovm_pkg::ovm_transaction, ovm_pkg::ovm_callback,"
                        + " ovm_pkg::ovm_urm_override_request,"
                        + " ovm_pkg::ovm_urm_override_operator,"
                        + " ovm_pkg::ovm_port_base",
                isVisible = false),
        @CheckParameterOverride(name = "classNameExceptions", isVisible = false)
})
public class Check_OVM_4_14 extends Check_SVTB_27_2_0 {

    // Passes the project and category straight to the parent and sets up no state of its own.
    public Check_OVM_4_14(OVMProject svProject, OVMComplianceCategory svComplianceCategory) {
        super(svProject, svComplianceCategory);
    }
}
