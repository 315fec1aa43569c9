/*
 * Reports components that implement both run_phase and one or more sub-run-phase tasks, counting
 * their own class and their user-defined parents. runCheck first resolves the skipBaseClasses
 * names to classes. Then, for each non-waived component not derived from one of those classes, it
 * applies a cheap test on the component itself before the hierarchy-wide searches. findRunPhase
 * and collectSubRunPhases both climb parents recursively and stop at the first OVM element, so
 * library base classes never contribute.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This rule checks that components that use run phase to not use also sub-run-phases
 */
@CheckVersion("17.1.29")
@CheckID("XVM67")
@CheckName("XVM67")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.FUNCTIONAL, RuleLabel.SYNCRONIZATION, RuleLabel.COMPONENT, RuleLabel.VERIFICATION})
@CheckTitle("Do not use run phase and sub-run-phases at the same time in a component")
@CheckDescription("Component's run phase and sub-run-phases are executed in parallel.\n"
				+"Using them together without proper synchronization can lead to testbench bugs that are hard to debug.\n"
				+"Use either run phase or sub-run-phases.\n"
		+ "\n" + "Check supports pre-waiving.")
public class CheckOVM67 extends OVMComplianceCheck {

    // Names that do not resolve to a class are dropped without notice at the start of runCheck.
    @CheckParameter(type = CheckParameterType.CSL_STRING, name = "skipBaseClasses", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of classes full names. The check will be skipped in classes extending from the specified base classes.")
    private HashSet<String> skipBaseClasses;


	public CheckOVM67(OVMProject project, OVMComplianceCategory category) { super(project, category); }


    @Override
    public void runCheck() {

        List<RfClass> baseClasses = new ArrayList<>();
        for(String className:skipBaseClasses) {
            RfClass baseClass = project.getRfProject().getClass(className, true);
            if (baseClass==null)
                continue;
            baseClasses.add(baseClass);
        }

        for( RfClass component: project.getAllComponents().values()) {
            if (component==null)
                continue;

            RfFileDef file = component.getFile();
            // A component with no file or no parser path is skipped, not reported.
            if (file==null || file.getParserPath()==null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this))
                continue;
            checkTimeout();

            boolean skip = false;
            for(RfClass baseClass:baseClasses) {
                // A component that has any of the listed base classes among its ancestors is
                // skipped.
                if (LintUtils.hasAncestor(component, baseClass)) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                RfFunction run_phase = component.getTaskWithPrefix("run_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
                List<RfFunction> subPhases=getSubRunPhases(component);
                // This early exit uses only what getTaskWithPrefix and getSubRunPhases return for
                // the component itself. When both come back empty there, the hierarchy searches
                // below are not run.
                if (run_phase==null && subPhases.isEmpty()) {
                    continue;
                }
                ArrayList<RfFunction> usedSubRunPhases=new ArrayList<>();
                collectSubRunPhases(component, usedSubRunPhases);
                RfFunction runPhase= findRunPhase(component);
                // run_phase is reported only once per component, using the nearest declaration,
                // while all collected sub-run-phases are listed.
                if (runPhase!=null && !usedSubRunPhases.isEmpty()) {
                    // The reduce starts from an empty string and puts " \n\t" before every link.
                    // For example, links L1 and L2 give " \n\tL1 \n\tL2", which follows the colon
                    // in the message.
                    String usedSubRunPhasesStr=usedSubRunPhases.
                            stream().
                            map(t -> getElementLink(t)).
                            reduce("", (t1, t2) -> t1+" \n\t"+t2);
                    addHit(
                            component,
                            "Component '"+((RfNamedElement) component).getName()+"' uses both "+
                                    getElementLink(runPhase)+
                                    " and the following sub-run-phases:"+
                                    usedSubRunPhasesStr
                    );
                }
            }
        }

    }

    /**
     * collect sub phases implemented in the specified class and its hierarchy of parent classes.
     */
    public void collectSubRunPhases(RfClass c, ArrayList<RfFunction> subRunPhases) {
        // Recursion order puts the class's own sub-phases before its parents'. A sub-phase
        // declared in both a subclass and its parent therefore appears once for each declaring
        // class.
        if (c==null)
            return;
        if (project.isOVMElement((RfNamedElement) c)) {
            return;
        }
        subRunPhases.addAll(getSubRunPhases(c));
        collectSubRunPhases(c.getParent(), subRunPhases);
    }

    // The result follows the order of SUB_RUN_PHASE_FUNCTIONS; names the class lacks are left out.
    public List<RfFunction> getSubRunPhases(RfClass c) {
        ArrayList<RfFunction> subRunPhases=new ArrayList<>();
        // Each name in SUB_RUN_PHASE_FUNCTIONS is looked up on c alone, with no climb to parents.
        // Names that resolve to null are dropped by the filter.
        LintUtilsConstants.SUB_RUN_PHASE_FUNCTIONS.
                stream().
             map(t -> c.getTaskWithPrefix(t, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE)).
                filter(Objects::nonNull).
                forEach(t -> subRunPhases.add(t));
        return subRunPhases;
    }

    /**
     * find run_phase implemented in the specified class or its parents.
     */
    public RfFunction findRunPhase(RfClass c) {
        // Returns the nearest declaration, searching the class before its parents. It returns null
        // when the class is null or once an OVM element is reached.
        if (c==null)
            return null;
        if (project.isOVMElement((RfNamedElement) c)) {
            return null;
        }
        RfFunction run_phase = c.getTaskWithPrefix("run_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (run_phase!=null)
            return run_phase;
        return findRunPhase(c.getParent());
    }
}
