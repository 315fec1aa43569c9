/*
 * Checks that each sequence item field created with new or the factory gets a name string equal to
 * the field name. It does this by handing the project's sequence item classes and this check's two
 * parameters to the shared created-instance-name routine of its base class. Nothing runs when the
 * project has no sequence item classes.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("XVM.3.1.9.1")
@CheckName("XVM.3.1.9.1")
@CheckLabel( labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.SEQUENCE_ITEM, RuleLabel.FIELD,
        RuleLabel.NAME, RuleLabel.VERIFICATION, RuleLabel.EXTEND })

@CheckTitle("For all fields of a type extending from xvm_sequence_item, the constructed string name must match the field name")

@CheckDescription(
        "The constructed string name (with either factory create or new) must exactly match the name "
        + "of the class member that is being created, because XVM builds the hierarchy tree for "
        + "instance overrides based on the provided string names.\n"
        + "\n"
        + "Implementation Notes:\n"
        + "For all new and create calls, if the created field is a XVM sequence item, perform the "
        + "check.\n"
        + "The check is performed only if the field class type has a constructor with the first "
        + "argument 'name'.\n"
        + "\n"
        + "Examples:\n"
        + "m_myifc_item_h = myifc_item::type_id::create(\"m_myifc_item_h\", , this);\n"
        + "Not allowed:\n"
        + "m_myifc_item_h = myifc_item::type_id::create(\"myifc_seq\", , this);")

public class Check_3_1_9_1 extends AbstractCreatedInstanceNameCheck {

    // Only forwards project and category to the base constructor; the parameter fields below are
    // not assigned here.
    public Check_3_1_9_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Field names listed here are exempt from the name match. It is declared as a comma separated
    // parameter whose default is rsp and req, and the set is handed to the base routine in
    // runCheck.
    @CheckParameter(
            name = "skipFields",
            type = CheckParameterType.CSL_STRING,
            defaultValue = "rsp, req",
            description = "Comma separated list of filed names for which the constructed string name doesn't have to match the field name.",
            required = CheckParameterRequired.OPTIONAL
    )
    protected HashSet<String> skipFields;

    // Defaults to false, so assignments through hierarchical handles such as a.b_h are checked
    // unless the user turns this on.
    @CheckParameter(
            name = "ignoreHierarchicalHandles",
            type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "When true, ignore assignments to hierarchical handles.",
            required = CheckParameterRequired.OPTIONAL
    )
    protected boolean ignoreHierarchicalHandles;

    @Override
    public void runCheck() {

        // An empty map means there is nothing to inspect, so the base routine is not called at
        // all.
        if (project.sequenceItemClasses.isEmpty())
        {
            return;
        }

        // The label 'sequence item', the skip set and the hierarchical-handle flag travel with the
        // class map; the two null arguments and the trailing false are fixed by this check rather
        // than configurable.
        checkCreatedInstanceNames(project.sequenceItemClasses, null,
                skipFields, "sequence item",
                ignoreHierarchicalHandles, null, false);
    }

}
