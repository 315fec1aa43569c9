/*
 * Reports each component class that has no enclosing package, with one hit per class naming it.
 * runCheck goes over project.getAllComponents() and calls checkTimeout before each class. It skips
 * classes whose file path the project waivers mark as waived for this check, which is how
 * pre-waiving works.
 */
package ro.evvono.vlogdt.linter.guidelines;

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
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * Tests if all the components are defined in packages
 *
 */
@CheckVersion("17.1.24")
@CheckID("XVM.9.2.8")
@CheckName("XVM.9.2.8")
@CheckLabel(labels = {RuleLabel.NAME_SPACE, RuleLabel.PACKAGE, RuleLabel.COMPONENT, RuleLabel.VERIFICATION})
@CheckTitle("Each verification component should be defined within a package")
@CheckDescription("You can have more than one package, and more than one class within each package. The same class name can be used in more than one package, in which case each occurrence would define a distinct class.\n"
        + "\n" + "Check supports pre-waiving.")
public class Check_9_2_8 extends OVMComplianceCheck {
    public Check_9_2_8(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void runCheck() {
        for (RfClass cls : project.getAllComponents().values()) {
            checkTimeout();
            //skip classes from waived files or classes defined in a package
            if (isLibraryFile(cls.getFile()) || cls.getEnclosingPackage() != null)
                continue;

            // Reached only for a class outside any package whose file is not waived.
            addHit(cls, "Component '" + cls.getName() + "' is not defined inside a package!");
        }
    }


    /**
     * Checks if the file is waived for this check
     */
    private boolean isLibraryFile(RfFileDef file) {
        // A class with no file cannot be matched against waivers, so it is still checked.
        if (file == null)
            return false;

        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
