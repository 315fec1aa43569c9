/*
 * Enforces the do_print rule for derived sequence items through the shared base walk also used by
 * the do_compare and do_copy checks. runCheck selects do_print methods, and checkPrefixedMethod
 * routes each one to the base class's do_print validator. No state or parameters are declared
 * here.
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
@CheckID("XVM.3.2.3.1")
@CheckName("XVM.3.2.3.1")
@CheckLabel( labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.SUPER, RuleLabel.METHOD,
        RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION })

@CheckTitle("Super Call in do_print")

@CheckDescription(
        "If derived sequence item has a do_print method defined it must call the parent's do_print "
        + "method and add prints for the added members.\n"
        + "Example:\n"
        + "class derived_sequence_item extends base_sequence_item;\n"
        + "  ...\n"
        + "  function void do_print(xvm_printer printer);\n"
        + "    // Super Call to Parent Print Method\n"
        + "    super.do_print(printer);\n"
        + "\n"
        + "    printer.print_field(\"m_newone\", m_newone, $bits(m_newone));\n"
        + "    ...\n"
        + "  endfunction: do_print\n"
        + "endclass\n"
        + "For all the added fields in a sequence item the rule checks that there is a print method "
        + "called on the printer argument of the enclosing do_print, with the field as argument for "
        + "the compare method.\n"
        + "When <checkRegisteredFields> is set to true, the check will flag the following fields: "
        + "unregistered fields, fields registered with XVM_NOPRINT, fields registered without "
        + "XVM_PRINT.")

public class Check_3_2_3_1 extends AbstractAdditionalMembersExtendedItemCheck {

    // Only forwards project and category to the base constructor.
    public Check_3_2_3_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // The 'do_print' name picks which methods of each item the base walk examines; changing it
    // would make this check inspect a different method.
    @Override
    public void runCheck() {
        checkPrefixedMethodsCallSuper("do_print");
    }

    // The annotated and not annotated field lists and the allAnnotated flag reach checkDoPrint
    // unchanged; this override only chooses the validator.
    @Override
    protected void checkPrefixedMethod(RfFunction function, List<RfField> annotated,
            List<RfField> notAnnotated, boolean allAnnotated) {
        checkDoPrint(function, annotated, notAnnotated, allAnnotated);
    }

}
