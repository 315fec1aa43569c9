/*
 * Flags calls to the root object's run_test task, reached through the methodology package, and
 * points to the package-level run_test() instead. Both the banned full name and the replacement
 * text are built per instance from the project's library kind, so one class serves whichever
 * methodology prefix the project uses. runCheck gives an inner visitor to the reflection model.
 * Each hid whose element is an RfFunction is compared by full name with the banned name unless its
 * path is waived.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * R.1026 - Do not use xvm_root.run_test()
 */

@CheckVersion("21.1.26")
@CheckID("R.1026")
@CheckName("R.1026")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.METHOD, RuleLabel.TEST, RuleLabel.VERIFICATION})
@CheckTitle("Do not use xvm_root.run_test()")
@CheckDescription("Do not use xvm_root.run_test(), use the convenience method xvm_pkg::run_test() instead.\n\n"
                  + "Check supports pre-waiving.")
public class Check_R_1026 extends OVMComplianceCheck {

    public Check_R_1026(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Inner visitor that reads parserPath inherited from RfHidVisitor and the banned and
    // replacement strings of the enclosing instance.
    private final class LocalHidVisitor extends RfHidVisitor {

        /**
         * Casts every visited object to RfHid, so only RfHid instances may reach this visitor.
         */
        @Override
        public boolean visit(IHidObject object) {return checkHid((RfHid) object);}

        public boolean checkHid(RfHid hid) {
            // Null hids and references to anything other than an RfFunction element are skipped,
            // and each path returns true.
            if (hid == null) {
                return true;
            }
            if (!(hid.getElement() instanceof RfFunction func)) {
                return true;
            }
            // The waiver test on the current parserPath comes before the timeout check and the
            // name comparison.
            if(isWaived(parserPath)==true){
                return true;
            }
            checkTimeout();
            // The resolved function's full name must equal bannedTaskName exactly; a call that
            // resolves elsewhere is not reported.
            final String funcName = func.getFullName();
            if (funcName.equals(bannedTaskName)) {
                addHits(parserPath, hid,"Do not use the '"+funcName+"' task, use instead '"+replacementCall+"'!");
            }
            return true;
        }
    }

    // Instance field initializers run after the superclass constructor returns, so project is
    // already set when the library kind is read here. The banned name joins the prefixed package
    // part and the prefixed root.run_test part with '::'.
    private final String bannedTaskName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_root.run_test");

    // Replacement text shown in the hit message, built from the same library kind as the banned
    // name.
    private final String replacementCall = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg::run_test()");

    @Override
    public void runCheck() {
        project.getLibraryKind();

        RfProject rfProject = project.getRfProject();
        // No reflection model means nothing to visit and no hits.
        if (rfProject == null) {
            return;
        }
        RfHidVisitor localHidVisitor = new LocalHidVisitor();
        rfProject.visitHidObject(rfProject, localHidVisitor);
    }

    // Delegates to the project's waiver set, keyed by the path and this check.
    public boolean isWaived(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
