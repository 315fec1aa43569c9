/*
 * Reports, for each component class whose file is not pre-waived, every local function with a
 * banned name. It also reports every reference inside those functions to a banned-name function
 * declared in the project's component class or a descendant of it. runCheck drives the scan,
 * isWaivedFile filters whole files, and LintUtils.collectHids supplies the references found in
 * each function. Matching is by exact name only.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * 2.1.6 Banned xvm_component methods <br>
 * <p>
 * <b>Description: </b> The xvm_component banned methods should not be overridden or called. <br>
 * <br>
 * <b>Implementation Notes: </b> Iterates on all classes derived from xvm_component and checks that none of the banned
 * methods are overridden and that they do not call a banned method<br>
 * <b>Check supports pre-waiving.</b><br>
 *
 */
/**
 * If a method is banned according to XVM guidelines, overriding it is not allowed and we shouldn't call it. Configurable
 * list.
 * <p>
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.6")
@CheckName("XVM.2.1.6")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.COMPONENT, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Banned xvm_component methods")
@CheckDescription("The xvm_component banned methods should not be overridden or called.\n\nImplementation Notes:\n"
        + "Iterates over all classes derived from xvm_component and checks that no banned method is overridden and that no method calls a banned method.\n\n"
        + "Check supports pre-waiving.")
public class Check_2_1_6 extends OVMComplianceCheck {

    // Defaults to timeout, extract and kill; entries are compared with contains against exact
    // function names.
    @CheckParameter(name = "bannedMethods",
                    description = "Comma separated list of banned methods names.",
                    defaultValue = "timeout, extract, kill", type = CheckParameterType.CSL_STRING,
                    required = CheckParameterRequired.OPTIONAL)
    private HashSet<String> bannedMethodNames;

    public Check_2_1_6(final OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    /* (non-Javadoc)
     * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#runCheck()
     */
    @Override
    public void runCheck() {

        // Waiving is decided per file, so every class in a waived file is skipped.
        for (RfClass componentClass : project.getAllComponents().values()) {

            if (isWaivedFile(componentClass.getFile())) {
                continue;
            }

            // Copying into a new list means a null result from getLocalMembers simply yields an
            // empty loop.
            ArrayList<RfFunction> functionList = new ArrayList<RfFunction>();
            List<RfFunction> tmpFunctionList = componentClass.getLocalMembers(RfFunction.class);
            if (tmpFunctionList != null) {
                functionList.addAll(tmpFunctionList);
            }
            for (RfFunction curentFunction : functionList) {
                // Functions without a declaration are skipped, because its parser path is needed
                // to place reference hits below.
                if (curentFunction == null || curentFunction.getDeclaration() == null) {
                    continue;
                }

                checkTimeout();

                // Any local function with a banned name is reported, whether or not a superclass
                // declares it. It is still scanned for calls afterwards, so one function can
                // produce several hits.
                if (bannedMethodNames.contains(curentFunction.getName())) {
                    addHit(curentFunction,
                    		new StringBuilder("Banned '").append(curentFunction.getName())
                            .append("()' is overridden in '").append(componentClass.getName()).append("'!").toString());
                }
                ParserPath path = curentFunction.getDeclaration().getParserPath();

                for (RfHid elemAccess : LintUtils.collectHids(curentFunction, LintUtils.HidVisitorContext::getHid, this)) {
                    IRfNamedElement tmpMember = elemAccess.getElement();
                    if (tmpMember instanceof RfFunction) {
                        RfFunction calledMethod = (RfFunction) tmpMember;
                        if (calledMethod != (RfFunction) tmpMember) {
                            continue;
                        }
                        // The called function's enclosing class must be the component class or
                        // inherit from it. A banned-name function in an unrelated class, or one
                        // with no enclosing class, is ignored. Example: kill() resolving to a
                        // method of a class derived from the component class produces a hit.
                        RfClass parent = calledMethod.getEnclosingScope(RfClass.class);
                        if (parent == null) {
                            continue;
                        }

                        if (!(parent.equals(project.componentClass) || LintUtils.hasAncestor(parent, project.componentClass))) {
                            continue;
                        }

                        if (bannedMethodNames.contains(calledMethod.getName())) {
                            // This hit is placed at the reference, using the calling function's
                            // declaration path, and names the scanned component rather than the
                            // class declaring the called method.
                            addHits(path, elemAccess,
                                    new StringBuilder("Banned '").append(calledMethod.getName())
                                    .append("()' is used in '").append(componentClass.getName())
                                    .append("'!").toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Test if FileDef is pre-waived for this check
     *
     * @param file
     * @return true if waived
     */
    private boolean isWaivedFile(RfFileDef file) {
        // A class without a file is never treated as waived.
        if (file == null) {
            return false;
        }
        // Waiving is looked up by the file's parser path for this particular check.
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }

}
