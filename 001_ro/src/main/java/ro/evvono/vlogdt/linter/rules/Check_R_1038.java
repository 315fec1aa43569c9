/*
 * Flags each reference in the project to the global variable uvm_pkg::factory. runCheck walks
 * every hid object of the project with LocalHidVisitor. checkHid keeps only references on
 * non-waived paths whose element is a field with exactly that full name, and records a hit at each
 * one. No state carries over between runs, since the only field is the constant name.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.51")

@CheckID("R.1038")
@CheckName("R.1038")
@CheckLabel(labels = {RuleLabel.FIELD, RuleLabel.GLOBAL, RuleLabel.VERIFICATION})
@CheckTitle("Do not use the global variable uvm_pkg::factory")
@CheckDescription("This check flags the usage of the global variable 'factory' from uvm_pkg package.\n" +
        "Call the static method uvm_factory::get() when you need access to the factory.\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1038 extends OVMComplianceCheck {

    // Compared against RfField.getFullName, so the value must include the package prefix.
    private final String globalFactoryName = "uvm_pkg::factory";

    public Check_R_1038(OVMProject project, OVMComplianceCategory definition) {
        super(project, definition);
    }

    /**
     * Runs the rule.
     */
    @Override
    public void runCheck() {

        // get the project
        final RfProject rfProject = this.project.getRfProject();
        // Without a project model there is nothing to visit.
        if (rfProject == null) {
            return;
        }

        // visit all hid objects of the project
        rfProject.visitHidObject(rfProject, new LocalHidVisitor());
    }

    private final class LocalHidVisitor extends RfHidVisitor {

        @Override
        public boolean visit(IHidObject hidObject) {
            RfHid hidInstance = (RfHid) hidObject;

            return checkHid(hidInstance);
        }

        /**
         * Every branch returns true, whether the reference is skipped or reported.
         */
        public boolean checkHid(final RfHid currentHid) {
            if (currentHid == null)
                return true;

            // process only the interesting paths
            ParserPath path = parserPath;
            // Waived paths are dropped before the element is looked up or the timeout is checked.
            if (isPathIgnored(path))
                return true;

            IRfNamedElement element = currentHid.getElement();
            if (!(element instanceof RfField))
                return true;

            // The timeout is checked only for references that resolved to a field, after the
            // cheaper filters.
            Check_R_1038.this.checkTimeout();

            RfField field = (RfField) element;
            // For example, a reference resolving to my_pkg::factory fails here, while
            // uvm_pkg::factory passes on to the field-kind test.
            if (!field.getFullName().equals(globalFactoryName))
                return true;

            // Only elements passing isField are reported. The message then uses getName, the short
            // name, so it reads 'factory' rather than the qualified name.
            if (!field.isField())
                return true;

            // create the code hit
            addHits(path, currentHid,
                    "Global variable '" + field.getName() + "' found, use uvm_factory::get() instead!");

            return true;
        }
    }

    // Asks the project's waivers whether path is waived for this check.
    public boolean isPathIgnored(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
