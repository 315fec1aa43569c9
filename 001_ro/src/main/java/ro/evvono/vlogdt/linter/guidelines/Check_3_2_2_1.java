/*
 * Enforces the do_copy rule for derived sequence items through the same base walk as the
 * do_compare and do_print checks. runCheck selects do_copy methods, and checkPrefixedMethod routes
 * each one to the base class's do_copy validator. No state or parameters are declared here.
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
@CheckID("XVM.3.2.2.1")
@CheckName("XVM.3.2.2.1")
@CheckLabel( labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.SUPER, RuleLabel.METHOD,
        RuleLabel.VERIFICATION })

@CheckTitle("Super Call in do_copy")

@CheckDescription(
        "If derived sequence item has a do_copy method defined it must call the parent's copy method "
        + "and add assignments for the added members.\n"
        + "Example:\n"
        + "class derived_sequence_item extends base_sequence_item;\n"
        + "  ...\n"
        + "  function void do_copy(xvm_object rhs);\n"
        + "    derived_sequence_item rhs_;\n"
        + "    // Super Call to Parent Copy Method\n"
        + "    super.do_copy(rhs);\n"
        + "\n"
        + "    m_newone = rhs_.m_newone;\n"
        + "    ...\n"
        + "  endfunction: do_copy\n"
        + "endclass\n"
        + "When <checkRegisteredFields> is set to true, the check will flag the following fields: "
        + "unregistered fields, fields registered with XVM_COPY, fields registered without "
        + "XVM_COPY.")

public class Check_3_2_2_1 extends AbstractAdditionalMembersExtendedItemCheck {

    // Only forwards project and category to the base constructor.
    public Check_3_2_2_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // The 'do_copy' name picks which methods of each item the base walk examines.
    @Override
    public void runCheck() {

        checkPrefixedMethodsCallSuper("do_copy");
    }

    // The annotated and not annotated field lists and the allAnnotated flag reach checkDoCopy
    // unchanged; this override only chooses the validator.
    @Override
    protected void checkPrefixedMethod(RfFunction function, List<RfField> annotated,
            List<RfField> notAnnotated, boolean allAnnotated) {
        checkDoCopy(function, annotated, notAnnotated, allAnnotated);
    }

}
