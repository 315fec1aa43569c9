/*
 * Reports fields whose type is an array of a covergroup declared inside a class. A visitor walks
 * every named element of the project and acts only on fields that are not type parameters. It
 * follows the field's type through any chain of type aliases to the underlying type. A hit is
 * raised when that type is a list type whose element type is a covergroup whose enclosing scope is
 * a class.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

@CheckVersion(value = "20.1.27")
@CheckID(value = "SVTB.16.13")
@CheckName("SVTB.16.13")
@CheckLabel(labels = {RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.ARRAY, RuleLabel.VERIFICATION})
@CheckTitle("Do not declare embedded covergroup arrays")
@CheckDescription("Do not declare embedded covergroup arrays.\n" +
        "Example:\n" +
        "class T;\n" +
        "covergroup covergroup_name @ covergroup_event;\n" +
        "endgroup\n" +
        "\n" +
        "function foo();\n" +
        "\tcovergroup_name cg[4]; // not allowed\n" +
        "endfunction\n" +
        "endclass")
public class Check_SVTB_16_13 extends OVMComplianceCheck {

    public Check_SVTB_16_13(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // The lambda returns true for every element, including those that are not fields.
        IRfNamedElementVisitor visitor = element -> {
            if (element instanceof RfField) {
                RfField field = (RfField) element;
                if (field.isTypeParameter()) return true;
                run3();
                IRfNamedElement associatedType = field.getAssociatedType();
                // Unwraps typedef chains, so a field declared through `typedef covergroup_name
                // cg_arr_t[4];` is judged by the list type behind the alias.
                while (associatedType instanceof RfTypeAlias) {
                    associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
                }

                // Only the list's direct element type is tested, so a plain covergroup field,
                // which has no list type, never matches.
                if (associatedType instanceof RfListType &&
                        ((RfListType) associatedType).getAssociatedType() instanceof RfCovergroup) {
                    IRfNamedElement associatedType2 = ((RfListType) associatedType).getAssociatedType();
                    IRfScopeElement enclosingScope =
                            ((RfCovergroup) associatedType2).getEnclosingScope();
                    // Arrays of covergroups declared outside a class are not reported. The hit
                    // goes on the field and names the covergroup type.
                    if (enclosingScope instanceof RfClass) {
                        createElementHit(element,
                                "Array of type " +
                                        LintUtils.getElementName((RfNamedElement) associatedType2) + " declared!");
                    }
                }
            }
            return true;
        };
       // Visiting starts at the project's reflection root, and one pass covers the whole model.
       project.getRfProject().accept(visitor);
    }
}
