/*
 * Reports uses of uvm_printer_knobs fields, such as printer.knobs.depth, and asks for the
 * printer's accessor methods instead. runCheck hands a stateful visitor to the project's
 * reflection model. setHolder records the scope of the current holder and setParserPath its path,
 * and visit then judges each hid against those values. A hid is reported only when its scope is
 * not predefined and its path is not waived. Its name must be a listed knob name, it must be a
 * member of a parent hid, and that parent's access must resolve to the class uvm_printer_knobs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * R.1027 - Do not use uvm_printer_knobs fields
 */

@CheckVersion("21.1.40")
@CheckID("R.1027")
@CheckName("R.1027")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.FIELD, RuleLabel.VERIFICATION, RuleLabel.REMOVED_API})
@CheckTitle("Do not use uvm_printer_knobs fields")
@CheckDescription("Do not use uvm_printer_knobs fields, they are removed from UVM IEEE 1800.2-2020 standard and library, use uvm_printer accessor methods instead.\n\n"
                  + "Examples:\n"
                  + "my_uvm_printer my_printer;\n"
                  + "my_printer.knobs.separator = \"\\t\"; // not allowed\n"
                  + "my_printer.knobs.depth = 1;         // not allowed\n\n"
                  + "uvm_tree_printer my_printer = new();\n"
                  + "my_printer.set_separators(\"\\t\");   // allowed\n\n"
                  + "Check supports pre-waiving.")
public class Check_R_1027 extends OVMComplianceCheck {

    public Check_R_1027(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Knob names matched exactly against a hid's own name; built once in the static block and
    // shared by all instances. Membership only makes a hid a candidate; the parent-type test in
    // visit decides.
    private static final Set<String> printerKnobNames;

    static {
        printerKnobNames = new HashSet<String>(Arrays.asList(
                "identifier", "type_name", "size", "depth", "reference",
                "begin_elements", "end_elements", "prefix", "indent", "show_root", "mcd",
                "separator", "show_radix", "default_radix", "dec_radix", "bin_radix",
                "oct_radix", "unsigned_radix", "hex_radix", "max_width", "truncation",
                "name_width", "type_width", "size_width", "value_width", "sprint"));
    }

    // Implements IHidVisitor directly rather than extending RfHidVisitor, so it keeps its own
    // scope and path, filled in through setHolder and setParserPath.
    public class LocalHidVisitor implements IHidVisitor<IHidObject> {

        /**
         * Scope of the holder being visited; it is null until setHolder runs, and while it is null
         * every object is skipped.
         */
        RfNamedElement scope;
        /**
         * Path used for waiver checks and hits, set by setParserPath.
         */
        ParserPath path;

        @Override
        public boolean visit(IHidObject object) {

            if (scope == null) {
                return true;
            }

            // Objects inside predefined scopes are never reported.
            if (scope.isPredefined()) {
                return true;
            }

            if (isWaived(path) == true) {
                return true;
            }

            // Objects that are not RfHid are ignored; the tests above depend only on the holder,
            // not on the object.
            if (!(object instanceof RfHid)) {
                return true;
            }

            final RfHid hid = (RfHid) object;
            // Cheap name filter before checkTimeout and type resolution. Example: in
            // my_printer.knobs.depth = 1 the hid depth passes because depth is in the set, while a
            // hid named set_separators stops here.
            if (printerKnobNames.contains(hid.getName()) == false) {
                return true;
            }

            checkTimeout();

            // Only members of another hid count; a standalone variable named depth has no RfHid
            // parent and is skipped.
            if (!(hid.getParentHid() instanceof RfHid)) {
                return true;
            }

            // The parent access's associated type must be a class named exactly uvm_printer_knobs.
            // In my_printer.knobs.depth the parent knobs has that type, so depth is reported; in
            // other.depth, where other belongs to a different class, it is not.
            final IRfNamedElement realType = hid.getParentAccess().getAssociatedType();
            if ((realType instanceof RfClass) == false) {
                return true;
            }

            if ((realType.getName().equals("uvm_printer_knobs")) == false) {
                return true;
            }

            // Reparse info is passed on only when the hid holds one of type ReparseInfo; otherwise
            // null is given.
            ReparseInfo reparseInfo = null;
            if ((hid.getReparseInfo() != null) && (hid.getReparseInfo() instanceof ReparseInfo)) {
                reparseInfo = (ReparseInfo) hid.getReparseInfo();
            }
            // The hit is placed on the occurrence line of the hid under the current path.
            addHit(this.path, hid.getOccurrence().getLine(), "Do not use uvm_printer_knobs field '" + hid.getName() + "', use accessor methods instead!", reparseInfo, false);

            return true;
        }

        @Override
        public void setParserPath(ParserPath path) {
            this.path = path;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Assumes the holder is an RfHidHolder whose scope is an RfNamedElement; that scope
            // applies to every object visited until the next holder is set.
            scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public Class<IHidObject> getType() {
            // Asks for all IHidObject instances, which is why visit does its own RfHid test.
            return IHidObject.class;
        }
    }

    @Override
    public void runCheck() {
        LocalHidVisitor v = new LocalHidVisitor();
        // Passes null as the starting object and makes a new visitor for each run.
        project.getRfProject().visitHidObject(null, v);
    }

    public boolean isWaived(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
