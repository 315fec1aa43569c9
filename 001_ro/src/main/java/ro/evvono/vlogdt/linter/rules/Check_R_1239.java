/*
 * Reports each direct subclass of the project's sequence class that never uses the
 * uvm_declare_p_sequencer macro. runCheck goes through the sequence class's children, skips waived
 * files and classes whose parent is not the sequence class, and calls hasDeclareMacro. That method
 * runs a fresh HidVisitor over the class's hid objects and reads back whether any of them was last
 * reparsed from the macro.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IReparseInfo;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.22")
@CheckID("R.1239")
@CheckName("R.1239")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.MACRO, RuleLabel.SEQUENCER, RuleLabel.VERIFICATION })
@CheckTitle("Use the `uvm_declare_p_sequencer macro to declare the p_sequencer variable inside sequences")
@CheckDescription("First level sequences (ones that inherit directly from uvm_sequence) must call the `uvm_declare_p_sequencer macro.\n"
        + "To get the sequencer on which the sequence is running uvm_sequence_item::get_sequencer() can also be used, but it's return type is uvm_sequencer_base.\n"
        + "The macro `uvm_declare_p_sequencer allows you to define a specific sequencer type.\n" + "\n"
        + "Example:\n" + "class my_seq extends uvm_sequence;       // not allowed\n"
        + "endclass\n" + "\n"
        + "class my_seq extends uvm_sequence;       // allowed\n"
        + "	`uvm_declare_p_sequencer(SEQUENCER);\n"
        + "endclass\n" + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1239 extends OVMComplianceCheck {

    public Check_R_1239(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Written without the leading backtick because it is compared with the reparse macro name.
    private final String pSequencerMacro = "uvm_declare_p_sequencer";

    // Records whether any visited hid object came from the given macro. Once found is set it stays
    // true, so each instance is meant for a single traversal.
    private static class HidVisitor extends RfHidVisitor {
        private String macroName;
        private boolean found;

        public HidVisitor(String macroName) {
            this.macroName = macroName;
            this.found = false;
        }

        /**
         * Returns false as soon as a match is seen and true otherwise; visit passes this value
         * back to the traversal.
         */
        public boolean checkHid(RfHid rfHid) {
            IReparseInfo reparseInfo = rfHid.getReparseInfo();
            if (reparseInfo != null) {
                String macroName = reparseInfo.getLastReparseMacroName();
                if (this.macroName.equals(macroName)) {
                    found = true;
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // The cast assumes every object handed to this visitor is an RfHid.
            return checkHid((RfHid) hidObject);
        }
    }

    @Override
    public void runCheck() {
        // Without a sequence class in the project there is nothing to check.
        RfClass rfUvmSequence = project.sequenceClass;
        if (rfUvmSequence == null) {
            return;
        }

        // The children are filtered below by comparing the parent's full name, not by identity, so
        // any child whose direct parent has the same full name is checked.
        Collection<RfClass> children = rfUvmSequence.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (RfClass child : children) {
            checkTimeout();
            if (isFileWaived(child.getFile())) {
                continue;
            }

            if (child.equals(rfUvmSequence) || child.getParent() == null || !child.getParent().getFullName().equals(rfUvmSequence.getFullName())) {
                // check only the direct children of the sequence class
                continue;
            }

            // Each class without the macro gets one hit, however many other sequences it shares a
            // file with.
            if (!hasDeclareMacro(child)) {
                addHit(child,
                        "The `uvm_declare_p_sequencer macro is not called inside the sequence class '" +
                                ((RfNamedElement) child).getName() + "'!");
            }
        }
    }

    // A new visitor is made for each class so one class's result never carries over to the next.
    protected boolean hasDeclareMacro(RfClass sequenceClass) {
        HidVisitor visitor = new HidVisitor(pSequencerMacro);

        sequenceClass.visitHidObject(project.getRfProject(), visitor);

        return visitor.found;
    }

    // A class with no file is treated as not waived and is still checked.
    private boolean isFileWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }

}
