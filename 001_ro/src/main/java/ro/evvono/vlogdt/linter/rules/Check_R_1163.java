/*
 * Reports modules that are neither referenced by any hid in the project nor found instantiated in
 * the elaborated design. A visitor first gathers every RfModule that a non-waived hid resolves to.
 * The module list is then scanned, and each module outside that set and not waived is looked up in
 * the elaboration memory. Without elaboration memory the check stops after the visit and reports
 * nothing, so both steps must succeed before any hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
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
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("22.1.25")
@CheckID("R.1163")
@CheckName("R.1163")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.MODULE })
@CheckTitle("Unused module")
@CheckDescription("This check flags unused modules. Unused modules clutter the design and should be removed.\n" + 
"Implementation Notes: This rule flags uninstantiated modules based on the elaborated design hierarchy.\n" + 
"\n" + 
"Check supports pre-waiving.")
public class Check_R_1163 extends OVMComplianceCheck {

    public Check_R_1163(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    @Override
    public void runCheck() {
        // Modules referenced from at least one non-waived hid; being in this set alone exempts a
        // module from the elaboration lookup.
        Set<RfNamedElement> set = new HashSet<RfNamedElement>();

        RfHidVisitor visitor = new RfHidVisitor() {

            public boolean visitHid(RfHid hid) {
                // Hids at waived paths are not collected, so a reference only from waived code
                // does not by itself exempt a module.
                if (isWaived(parserPath)) {
                    return true;
                }

                IRfNamedElement declaration = hid.getElement();

                checkTimeout();

                if (declaration instanceof RfModule) {
                    set.add((RfNamedElement) declaration);
                }

                return true;
            }

            @Override
            public boolean visit(IHidObject hid) {
                return visitHid((RfHid) hid);
            }
        };

        project.getRfProject().visitHidObject(project.getRfProject(), visitor);

        IELMemory mem = RfMixedLangManager.getInstance().getELMemory(project.getProject());
        // With no elaboration memory for the project there is no instance data, so no module is
        // reported.
        if (mem == null)
            return;

        for (RfNamedElement mod : project.getAllModules()) {
            // This waiver is tested against the module declaration's path, separately from the hid
            // waivers above.
            if (set.contains(mod) || project.getProjectWaivers().isPathWaived(mod.getDeclaration().getParserPath(), this)) {
                continue;
            }

            checkTimeout();

            // A module is reported only when the elaboration memory returns no instance of it.
            if (mem.findInstancesOf(mod, false, 1).isEmpty()) {
                addHit(mod, "Module '" + mod.getName() + "' is not used!");
            }
        }
    }

    private boolean isWaived(ParserPath sourcePath) {
        return project.getProjectWaivers().isPathWaived(sourcePath, this);
    }
}
