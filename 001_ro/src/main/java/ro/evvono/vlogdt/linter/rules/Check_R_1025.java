/*
 * Reports each reference whose resolved element is the field uvm_pkg::uvm_top and suggests
 * uvm_root::get() instead. runCheck hands an inner visitor to the project's visitHidObject. For
 * each hid, checkHid keeps only references to an RfField, skips waived paths, and compares the
 * field's full name with the removed name. The visitor reads parserPath inherited from
 * RfHidVisitor and calls back into the enclosing check for waivers, timeouts and hits.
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * R.1025 - Do not use uvm_pkg::uvm_top
 */

@CheckVersion("21.1.26")
@CheckID("R.1025")
@CheckName("R.1025")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.FIELD, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use uvm_pkg::uvm_top")
@CheckDescription("Do not use uvm_pkg::uvm_top, it is removed from UVM IEEE 1800.2-2020 standard and library implementation, use uvm_root::get() instead.\n\n"
                  + "Check supports pre-waiving.")
public class Check_R_1025 extends OVMComplianceCheck {

    public Check_R_1025(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Exact, case-sensitive match target for the resolved field's full name; it is also quoted in
    // the hit message.
    private static final String removedGlobalName   = "uvm_pkg::uvm_top";
    private static final String replacementAccess   = "uvm_root::get()";

    // A non-static inner class, so it can call the enclosing check's isWaived and reach its
    // project.
    private final class LocalHidVisitor extends RfHidVisitor {

        /**
         * Casts every visited object to RfHid, so the traversal must only hand RfHid instances to
         * this visitor.
         */
        @Override
        public boolean visit(IHidObject object) {return checkHid((RfHid) object);}

        public boolean checkHid(RfHid hid) {
            // A null hid, or one whose element is not a field, is passed over; every branch
            // returns true, with or without a hit.
            if (hid == null) {
                return true;
            }
            if (!(hid.getElement() instanceof RfField field)) {
                return true;
            }
            // The waiver is tested on the visitor's current parserPath before any name comparison,
            // so a waived path yields no hits.
            if(isWaived(parserPath)==true){
                return true;
            }
            // checkTimeout runs once for each field reference that gets past the filters above.
            checkTimeout();
            // Uses the full name of the element the reference resolves to, not the hid's own name.
            final String globName = field.getFullName();
            if (globName.equals(removedGlobalName)) {
                addHits(parserPath, hid,"The global variable '"+globName+"' is removed from the UVM IEEE library, use instead '"+replacementAccess+"'!");
            }
            return true;
        }
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        // Without a reflection model there is nothing to visit, so the run ends with no hits.
        if (rfProject == null) {
            return;
        }
        RfHidVisitor localHidVisitor = new LocalHidVisitor();
        // A fresh visitor is made for each run, and the project model is passed as the starting
        // object.
        rfProject.visitHidObject(rfProject, localHidVisitor);
    }

    // Delegates to the project's waiver set, keyed by the path and this check.
    public boolean isWaived(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
