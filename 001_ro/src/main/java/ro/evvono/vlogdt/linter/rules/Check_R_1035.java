/*
 * Flags each reference to a field named m_sequencer that is declared in a class descending from
 * the methodology's sequence item class. runCheck resolves that base class once into
 * sequenceItemClass, then walks every hid object of the project with LocalHidVisitor, whose
 * checkHid filters each reference and records a hit. The field has to be set before the walk
 * starts, because every candidate is tested against it. If the project model or the base class is
 * missing, nothing is visited and no hits are produced.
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Steps:
 * - first we get the uvm_sequence_item class
 * - search for a field M_SEQUENCER from the uvm_sequence_item class (all instances)
 * - raise a warning.
 *
 */
@CheckVersion("21.1.40")

@CheckID("R.1035")
@CheckName("R.1035")
@CheckLabel(labels = {RuleLabel.SEQUENCE_ITEM, RuleLabel.SEQUENCER, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Do not use the internal variable xvm_sequence_item::m_sequencer.")
@CheckDescription("This check flags the usage of the m_sequencer field of sequence items.\n" +
        "Use the macro `uvm_declare_p_sequencer to declare a variable p_sequencer in situations where a sequence needs " +
        "access to the sequencer on which it is running.\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1035 extends OVMComplianceCheck {
    // Qualified name of the base class, rebuilt on each runCheck from the project's library kind.
    private String sequenceItemClassName;
    // Resolved base class, set before the visitor runs and read by it for the ancestor test.
    private RfClass sequenceItemClass;

    public Check_R_1035(OVMProject project, OVMComplianceCategory definition) {
        super(project, definition);
    }

    /**
     * Runs the rule.
     */
    @Override
    public void runCheck() {

        // get the project
        final RfProject rfProject = this.project.getRfProject();
        if (rfProject == null) {
            return;
        }

        // Both parts get the same methodology prefix, so for a prefix p the name becomes
        // p_pkg::p_sequence_item.
        sequenceItemClassName = OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_pkg::")
                + OVMUtils.withMethodologyPrefix(project.getLibraryKind(), "_sequence_item");
        sequenceItemClass = rfProject.getClass(sequenceItemClassName, true);

        // A project without the base class is skipped, so the ancestor test below is never handed
        // a null class.
        if (sequenceItemClass == null) {
            return;
        }

        // visit all hid objects of the project
        rfProject.visitHidObject(rfProject, new LocalHidVisitor());
    }

    private final class LocalHidVisitor extends RfHidVisitor {

        @Override
        public boolean visit(IHidObject hidObject) {
            RfHid hidInstance = (RfHid) hidObject;

            return checkHid(hidInstance);
        }

        /**
         * Runs the cheap filters first (null hid, waived path, non-field element), then the
         * timeout check, then the name, kind and ancestry tests. Every branch returns true,
         * including the one that records a hit.
         */
        public boolean checkHid(final RfHid currentHid) {
            if (currentHid == null)
                return true;

            // process only the interesting paths
            ParserPath path = parserPath;
            // Waived paths are dropped before the element is looked up.
            if (isPathIgnored(path))
                return true;

            RfNamedElement element = (RfNamedElement) currentHid.getElement();
            if (!(element instanceof RfField))
                return true;

            Check_R_1035.this.checkTimeout();

            RfField field = (RfField) element;
            // The name is compared exactly and with case, so a field called M_SEQUENCER or
            // p_sequencer does not match.
            if (!field.getName().equals("m_sequencer"))
                return true;

            if (!field.isField())
                return true;

            RfClass namespace = field.getEnclosingScope(RfClass.class);
            if (namespace == null)
                return true;

            // A field named m_sequencer in an unrelated class is ignored, because only classes
            // that LintUtils.hasAncestor links to sequenceItemClass count.
            if (!LintUtils.hasAncestor(namespace, sequenceItemClass))
                return true;

            // create the code hit
            addHits(path, currentHid,
                    "Internal variable '" + field.getName() + "' found, use instead p_sequencer!");

            return true;
        }
    }

    // Asks the project's waivers whether path is waived for this particular check.
    public boolean isPathIgnored(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
