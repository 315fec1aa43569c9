package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Overridden component phases must call super
 *
 */
@CheckVersion("23.1.8")
@CheckID("R.1204")
@CheckName("R.1204")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.OVERRIDE, RuleLabel.COMPONENT, RuleLabel.SUPER, RuleLabel.VERIFICATION, RuleLabel.PHASE })
@CheckTitle("Overridden component phases must call super")
@CheckDescription("All classes that inherit from xvm_component and implement any phase method must call super of that method.\n"
        + "\n"
        + "Examples:\n"
        + "\n"
        + "class child extends uvm_component;\n"
        + "  function void build_phase(uvm_phase phase);\n"
        + "    super.build_phase(phase); // allowed\n"
        + "  endfunction\n"
        + "  function void final_phase(uvm_phase phase); // not allowed\n"
        + "  endfunction\n"
        + "endclass\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1204 extends OVMComplianceCheck {

    /** Qualified name of the component class */
    protected String componentClassName;
    /** Names of the phase methods */
    protected Set<String> phaseMethodNames;
    // Declared here but never read or written in this class.
    protected boolean phaseSetReady;

    /**
     * Creates the check for the given project and category.
     */
    public Check_R_1204(OVMProject prj, OVMComplianceCategory cat) {
        // The super constructor runs first, so the project field used below is already set.
        super(prj, cat);

        // choose the component class and phase names of the methodology in use
        if (project.getLibraryKind() == 1) {
            phaseMethodNames = LintUtilsConstants.OVM_COMPONENT_PHASES_NAMES;
            componentClassName = "ovm_pkg::ovm_component";
        } else if (project.getLibraryKind() == 2) {
            phaseMethodNames = LintUtilsConstants.UVM_COMPONENT_PHASES_NAMES;
            componentClassName = "uvm_pkg::uvm_component";
        }
    }

    /**
     * The gist of the check:
     * <ul>
     * <li>For every class in the project
     * <li>Check if class extends uvm_component
     * <li>if so, check if there is any phase method implemented
     * <li>if so, search for super.<phase_name> call on the same phase
     * <li>if not, report it
     * </ul>
     * <p>
     * One should use {@link OVMProject#getSpecializations(ro.evvono.vlogdt.model.reflection.RfClass)}
     * </p>
     */
    @Override
    public void runCheck() {
        // Without the component class there is nothing to compare against, so a single message is
        // reported and the run stops.
        RfClass rfClassOfOvmComponent = project.getRfProject().getClass(componentClassName, true);
        if (rfClassOfOvmComponent == null) {
            addMacroHit((VlogMacroInfo) null, "Class '" + componentClassName + "' not found!");
            return;
        }

        // Every class derived from the component class; an empty set means the project declares no
        // components.
        Set<RfClass> specializations = project.getAllXVMSubClasses(rfClassOfOvmComponent);
        if (specializations.isEmpty()) {
            return;
        }

        checkClasses(specializations);

    }

    private void checkClasses(Set<RfClass> specializations) {
        for (RfClass rc : specializations) {
            // A class whose file is waived is skipped completely; a class with no file is never
            // waived.
            if (isWaived(rc.getFile())) {
                continue;
            }
            // Called once per class that is not waived, before its methods are examined.
            checkTimeout();
            checkOverrides(rc);
        }
    }

    private void checkOverrides(RfClass rc) {
        // Only methods declared in this class are examined, so a phase method inherited without
        // being overridden is never reported.
        for (RfFunction f : rc.getLocalMembers(RfFunction.class)) {

            // make sure that method's name is a phase name
            if (!phaseMethodNames.contains(f.getName())) {
                continue;
            }
            // check if there 's a super.method call in all implementations of that method
            Collection<Boolean> result = LintUtils.collectHids(f, context -> {
                RfHid hid = context.getHid();
                return matchesSuperCall(hid, f.getName());
            }, this);

            // if we didn't found any super.method calls in all implementations of method
            // then create the hit
            if (result.stream().allMatch(r -> r.equals(false))) {
                addHit(f, "'" + ((RfNamedElement) f).getFullName() + "()' does not call 'super." + f.getName() + "()'!");
            }
        }

    }

    /** Returns true if the hid has a certain structure: super.method() */
    private boolean matchesSuperCall(RfHid head, String methodName) {
        // first find if its super
        if (!(head.getElement() instanceof RfFunction)) {
            return false;
        }

        RfFunction method = (RfFunction) head.getElement();

        if (!method.getName().equals(methodName)) {
            return false;
        }

        // The instanceof test also rejects a null parent, which is the case for an unqualified
        // call.
        if (!(head.getParentHid() instanceof RfHid)) {
            return false;
        }

        RfHid parentHid = (RfHid) head.getParentHid();
        if (!(parentHid.getElement() instanceof RfSuperImplicitVariable)) {
            return false;
        }
        return true;
    }

    private boolean isWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }

        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }

}
