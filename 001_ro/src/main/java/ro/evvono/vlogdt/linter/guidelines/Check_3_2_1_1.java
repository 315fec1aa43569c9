/*
 * Enforces the do_compare rule for derived sequence items by plugging into the shared walk of
 * AbstractAdditionalMembersExtendedItemCheck. runCheck selects do_compare methods, and each one
 * found comes back with the item's added fields split by annotation state. That data is routed to
 * the base class's do_compare validator. No state or parameters are declared in this class.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;

@CheckVersion("3.1")
@CheckID("XVM.3.2.1.1")
@CheckName("XVM.3.2.1.1")
@CheckLabel( labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.SUPER, RuleLabel.METHOD,
        RuleLabel.VERIFICATION })

@CheckTitle("Super Call in do_compare")

@CheckDescription(
        "If derived sequence item has a do_compare method defined it must call the parent's compare "
        + "method and add comparisons for the added members.\n"
        + "Example:\n"
        + "class derived_sequence_item extends base_sequence_item;\n"
        + "  ...\n"
        + "  function bit do_compare(xvm_object rds, xvm_comparer comparer);\n"
        + "    derived_sequence_item rhs_;\n"
        + "    bit status;\n"
        + "\n"
        + "    status = 1;\n"
        + "    // Super Call to Parent Compare Method\n"
        + "    status &= super.do_compare(rhs, comparer);\n"
        + "\n"
        + "    status &= comparer.compare_field(\"m_newone\", m_newone, rhs_.m_newone, "
        + "$bits(m_newone));\n"
        + "    ...\n"
        + "    return(status);\n"
        + "  endfunction: do_compare\n"
        + "endclass\n"
        + "For all the added fields in a sequence item the rule checks that there is a print method "
        + "called on the printer argument of the enclosing do_print, with the field as argument for "
        + "the compare method.\n"
        + "When <checkRegisteredFields> is set to true, the check will flag the following fields: "
        + "unregistered fields, fields registered with XVM_NOCOMPARE, fields registered without "
        + "XVM_COMPARE.")

public class Check_3_2_1_1 extends AbstractAdditionalMembersExtendedItemCheck {

    // Only forwards project and category to the base constructor.
    public Check_3_2_1_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // The method name string is the only input here; it and the validator chosen below are all
    // that set this check apart from the do_copy and do_print checks.
    @Override
    public void runCheck() {

        // Delegates to the shared base walk, which calls checkPrefixedMethod for each matching
        // method.
        checkPrefixedMethodsCallSuper("do_compare");
    }

    // Receives one do_compare function, the added fields split into annotated and not annotated,
    // and the allAnnotated flag. It passes all four unchanged to checkDoCompare, so this override
    // adds no filtering of its own.
    @Override
    protected void checkPrefixedMethod(RfFunction function, List<RfField> annotated,
            List<RfField> notAnnotated, boolean allAnnotated) {
        checkDoCompare(function, annotated, notAnnotated, allAnnotated);
    }

}
