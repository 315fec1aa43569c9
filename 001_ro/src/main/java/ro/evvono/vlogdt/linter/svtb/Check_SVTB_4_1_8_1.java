/*
 * Reports assignments that target a field of packed struct type and whose first right-hand value
 * is a concatenation. The walker hands the visitor its current holder through setHolder, and visit
 * uses that holder's scope to resolve bare names. The target field is found in one of three ways,
 * depending on the left-hand shape. Its type comes from the access node when there is one, and
 * otherwise from the field's own associated type. Only packed structs that are neither enums nor
 * unions are reported, and waived paths are skipped first.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.34")
@CheckID("SVTB.4.1.8.1")
@CheckName("SVTB.4.1.8.1")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.ASSIGNMENT, RuleLabel.STRUCT, RuleLabel.CONCATENATION})
@CheckTitle("Do not assign packed struct from concatenation")
@CheckDescription("Do not assign packed struct from concatenation, use struct assignment patterns '{...}\n\n" +
        "Example:\n" +
        "struct packed '{\n" +
        "  logic a;\n" +
        "  shortint b;\n" +
        "'} s;\n\n" +
        "Not allowed but works, value has exactly the size of the packed struct, 17 bits\n" +
        "s = { 1'b1, 16'h0 };\n\n" +
        "Not allowed and doesn't work, value has 2 bits and the packed struct has 17 bits\n" +
        "s = { 1'b1, 1'b1 };\n\n" +
        "Allowed, struct assignment patterns are used\n" +
        "s = '{ 1'b1, 1'b1 };\n" +
        "s = '{ a:1'b1, b:1'b1 };\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_4_1_8_1 extends OVMComplianceCheck {

    public Check_SVTB_4_1_8_1(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
    }

    @Override
    public void runCheck() {
        // here we use all assignments and check the type of the assigned element
        HidOperatorVisitor visitor = new HidOperatorVisitor(new HidOperatorQualifier[0], false) {
            // Written by setHolder and read in visit. While it is null or not an RfHidHolder,
            // visit returns before any hit.
            IHidHolder holder;

            @Override
            public boolean visit(HidOperator oper) {
                if (!(oper instanceof RfHidOperator)) return true;
                if (isExcluded(parserPath)) {
                    return true;
                }

                RfHidOperator operator = (RfHidOperator) oper;
                if (!operator.isAssignment()) return true;

                IHidObject lh = operator.getLHValue();
                ListContainer rhs = operator.getRHValues();
                // Several right-hand values are accepted here, but only the first is examined.
                if (rhs == null || rhs.isEmpty()) return true;

                checkTimeout();

                // the rhs must be a concatenation
                if (!(rhs.get(0) instanceof RfHidOperator)) return true;

                boolean isConcatenation = ((RfHidOperator) rhs.get(0)).isVLOGConcatenation(true);
                if (!isConcatenation) return true;

                // The holder's scope is needed only for bare names, yet a missing or unnamed scope
                // skips every left-hand shape.
                if (!(holder instanceof RfHidHolder)) return true;
                IRfNamedElement scope = ((RfHidHolder) holder).getScope();
                if (!(scope instanceof RfNamedElement)) return true;


                IRfNamedElement scopeElement = null;
                RfNamedElement typeNamedElement = null;
                // A member access takes its type from the access node itself and its field from
                // the parent hid's element. A bare name is looked up as a member of the holder's
                // scope. A resolved hid supplies its element directly. Any other left-hand shape
                // leaves scopeElement null and is skipped below.
                if (lh instanceof RfHidAccess) {
                    RfHidAccess hidAccess = ((RfHidAccess) lh);
                    if (!(hidAccess.getAssociatedType() instanceof RfNamedElement)) return true;
                    typeNamedElement = (RfNamedElement) hidAccess.getAssociatedType();

                    Hid parentHid = hidAccess.getParentHid();
                    // Without a resolved parent hid there is no field to name in the message, so
                    // the access is skipped.
                    if (parentHid instanceof RfHid == false) return true;
                    scopeElement = ((RfHid) parentHid).getElement();
                } else if (lh instanceof RfHidImplicit) {
                    scopeElement = ((RfNamedElement) scope).getMember(((RfHidImplicit) lh).getName(), null, null, true, false, false, false, false);
                } else if (lh instanceof RfHid) {
                    scopeElement = ((RfHid) lh).getElement();
                }

                //check that the scope element is a field
                if (!(scopeElement instanceof RfField)) return true;
                // Only assignments to fields are reported; targets that resolve to any other
                // element end the visit above.
                RfField hid = (RfField) scopeElement;
                // A bare name or a resolved hid takes its type from the field, once it is known to
                // be one.
                if (!(lh instanceof RfHidAccess))
                    typeNamedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) hid);

                // An unresolved type or a non-struct type ends the visit here.
                if (!(typeNamedElement instanceof RfStruct)) return true;

                RfStruct struct = (RfStruct) typeNamedElement;

                {
                    // is a struct
                    if (struct != typeNamedElement) return true;

                    // is packed
                    if (!struct.isPacked()) return true;

                    // is not enum
                    if (struct.isEnum()) return true;

                    // is not union
                    if (struct.isUnion()) return true;
                }

                // The message names the target field, not the struct type.
                addHit(this.parserPath, operator.getOccurrence(),
                        "Packed struct '" + ((RfNamedElement) hid).getName() + "' is assigned from concatenation!");

                return true;
            }

            // Keeps the holder of the objects being visited so that visit can reach its scope.
            @Override
            public void setHolder(IHidHolder holder) {
                this.holder = holder;
            }
        };

        // The same traversal entry point as the other checks: the whole project, starting from its
        // root.
        RfProject prj = project.getRfProject();
        prj.visitHidObject(prj, visitor);
    }

    // Skips paths that the project's waivers mark as waived for this check.
    private boolean isExcluded(ParserPath parserPath) {
        if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
            return true;
        }
        return false;
    }
}
