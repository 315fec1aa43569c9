/*
 * Reports classes from a subclass-supplied collection that do not extend a configured base class,
 * either through any ancestor or, when directInheritanceOnly is set, as the immediate parent.
 * Subclasses supply the classes to check, the element word used in messages, and the resolved base
 * class through reportTimeouts. runCheck then skips classes in waived files and the base class
 * itself before testing inheritance.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

public abstract class AbstractBaseClassCheck extends AbstractNamePatternParametersCheck {

    @CheckParameter(description = "Only direct inheritance is allowed.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false", name = "directInheritanceOnly")
    protected boolean directInheritanceOnly;
    @CheckParameter(description = "Check if all components inherit from 'baseClass'.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING, defaultValue = "", name = "baseClass")
    protected String baseClass;

    protected AbstractBaseClassCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    protected abstract String onElement();

    protected abstract RfClass reportTimeouts();

    protected abstract Collection<RfClass> getComponentClasses();

    @Override
    public void runCheck() {
        Collection<RfClass> componentClasses = getComponentClasses();
        if (componentClasses == null || componentClasses.isEmpty()) {
            return;
        }

        // A null result means there is nothing to check against; a configuration error is raised
        // only when a baseClass name was actually configured (non-empty).
        RfClass baseClassToExtend = reportTimeouts();
        if (baseClassToExtend == null) {
            if (!baseClass.isEmpty()) {
                addConfigError("Class '" + this.baseClass + "' not found!", false);
            }
            return;
        }

        for (RfClass componentClass : componentClasses) {
            if (isExcludedFile(componentClass.getFile())) {
                continue;
            }

            // The base class is skipped so that it is not reported for failing to extend itself.
            if (componentClass.equals(baseClassToExtend)) {
                continue;
            }

            checkTimeout();
            // A class without a parent cannot have the base class as an ancestor, so it is
            // reported without running the ancestor search.
            if (componentClass.getParent() == null) {
                addHit(componentClass, capitalize(onElement()) + " '" + componentClass.getFullName() + "' must extend '"
                        + baseClassToExtend.getFullName() + "' class!");
                continue;
            }

            // Only the immediate parent's full name is compared, so a class C extending B, which
            // extends the base class, is reported here even though the base class is an ancestor.
            if (directInheritanceOnly) {
                if (!componentClass.getParent().getFullName().equals(baseClassToExtend.getFullName())) {
                    addHit(componentClass, capitalize(onElement()) + " '" + componentClass.getFullName() + "' must extend '"
                            + baseClassToExtend.getFullName() + "' class!");
                }
                continue;
            }

            // check all types of base classes
            if (!LintUtils.hasAncestor(componentClass, baseClassToExtend)) {
                addHit(componentClass, capitalize(onElement()) + " '" + componentClass.getFullName() + "' must extend '"
                        + baseClassToExtend.getFullName() + "' class!");
            }
        }
    }

    /**
     * Upper-cases only the first character, so "component" becomes "Component"; an empty string is
     * returned unchanged.
     */
    private String capitalize(String input) {
        if (input.length() > 0) {
            return Character.toUpperCase(input.charAt(0)) + input.substring(1);
        } else {
            return input;
        }
    }

    /**
     * A class with no file definition is never treated as waived; otherwise the project waivers
     * decide by the file's parser path for this check.
     */
    private boolean isExcludedFile(RfFileDef file) {
        if (file == null) {
            return false;
        }

        ParserPath relativePath = file.getParserPath();

        return project.getProjectWaivers().isPathWaived(relativePath, this);
    }

}
