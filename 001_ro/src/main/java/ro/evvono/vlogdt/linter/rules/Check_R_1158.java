/*
 * Reports parameters declared in global scope. runCheck asks each library of the project for its
 * parameters and passes them to reportGlobalParameters. That method drops elements in waived files
 * or elements the project treats as OVM, then adds one hit per remaining RfField, naming its kind
 * and name. Nothing runs when the project model or its library collection is null.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;

import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("22.1.22")
@CheckID("R.1158")
@CheckName("R.1158")
@CheckLabel(labels = {RuleLabel.GLOBAL, RuleLabel.PARAMETER})
@CheckTitle("Do not declare parameters in global scope")
@CheckDescription("This check verifies there are no parameters declared in global scope.\n" +
        "Parameters should be declared in design elements or packages to prevent namespace collisions.\n\n" + "Check supports pre-waiving.")
public class Check_R_1158 extends OVMComplianceCheck {

    public Check_R_1158(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        if (rfProject == null)
            return;
        Collection<RfLibrary> rfLibraries = rfProject.getAllLibraries();
        if (rfLibraries == null)
            return;

        for (RfLibrary lib : rfLibraries) {
            // Results are reported library by library; a null or empty result is ignored by
            // reportGlobalParameters.
            reportGlobalParameters(lib.getParametersWithPrefix("", 384, 2, 1));
        }
    }

    /**
     * Creates the hits for global parameters
     *
     * @param parameters The collection of parameters
     */
    private void reportGlobalParameters(Collection<? extends RfNamedElement> parameters) {
        if (parameters == null || parameters.isEmpty())
            return;

        for (RfNamedElement parameterOrVar : parameters) {
            // checkTimeout is reached only for elements that pass this filter.
            if (isExcludedFile(parameterOrVar.getFile()) || project.isOVMElement(parameterOrVar))
                continue;
            checkTimeout();
            // Only RfField elements get a hit; any other element the library returns is passed
            // over silently.
            if (parameterOrVar instanceof RfField) {
                // The element kind from LintUtils is capitalised so that it starts the message.
                addHit(parameterOrVar, DVTStringUtil.capitalize(LintUtils.describeElementKind(parameterOrVar)) + " '" + parameterOrVar.getName() + "' declared in global scope!");
            }
        }
    }

    /**
     * Checks if the file is excluded
     *
     * @param rfFile The element's RfFileDef
     * @return true if the file of the element is excluded
     */
    private boolean isExcludedFile(RfFileDef rfFile) {
        // An element without a file is never treated as excluded, so it can still be reported.
        if (rfFile == null)
            return false;
        return project.getProjectWaivers().isPathWaived(rfFile.getParserPath(), this);
    }
}
