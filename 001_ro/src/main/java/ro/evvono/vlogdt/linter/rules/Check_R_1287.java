/*
 * Flags predictor fields in environment classes whose map is never set from a register block map
 * in connect_phase. runCheck first resolves the env, register block and predictor base classes. If
 * any of them is absent, it reports one hit with no location and stops. For each env subclass that
 * is not waived, it sorts the class's fields into register block fields and predictor fields by
 * the ancestry of their resolved type. ConnectPhaseVisitor then walks connect_phase and removes
 * matched pairs from both sets in place, and every predictor field still left afterwards is
 * reported.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * For each env with a register block and predictor, it's mandatory to assign the register block map to the preditor map in the connect phase.
 * </br>
 * </br>
 * Example:
 * </br>
 * {@code uvm_reg_predictor predictor;    // allowed}
 * </br>
 * {@code uvm_reg_predictor predictor2;   // not allowed}
 * </br>
 * </br>
 * {@code virtual function void connect_phase(uvm_phase phase);}
 * </br>
 * {@code predictor.map = regmodel.map;}
 * </br>
 * {@code endfunction}
 * </br>
 * </br>
 * Check supports pre-waiving.
 */
@CheckVersion("23.2.26")
@CheckID("R.1287")
@CheckName("R.1287")
@CheckLabel(labels = { RuleLabel.CONNECT_PHASE, RuleLabel.REGISTER_BLOCK, RuleLabel.REGISTER_MAP, RuleLabel.RAL,
        RuleLabel.VERIFICATION })
@CheckTitle("The address map variable of the predictor in each child register block should "
        + "be assigned to the corresponding address map of the top level register block")
@CheckDescription(""
        + "For each env with a register block and predictor, it's mandatory to assign the register block map to the preditor map in the connect phase."
        + "\n"
        + "\nExample:"
        + "\nuvm_reg_predictor predictor;    // allowed"
        + "\nuvm_reg_predictor predictor2;   // not allowed"
        + "\n"
        + "\nvirtual function void connect_phase(uvm_phase phase);"
        + "\n  predictor.map = regmodel.map;"
        + "\nendfunction"
        + "\n"
        + "\nCheck supports pre-waiving.")
public class Check_R_1287 extends OVMComplianceCheck {

    // These names are looked up in the project; the env name is used only in the message, because
    // the env class itself comes from project.envClass.
    private static final String ENV_CLASS_NAME  = "uvm_pkg::uvm_env";
    private static final String REG_BLOCK_CLASS_NAME    = "uvm_pkg::uvm_reg_block";
    private static final String PREDICTOR_CLASS_NAME    = "uvm_pkg::uvm_reg_predictor";

    // runCheck sets these before the class scan, and they are the ancestors used to classify each
    // field's type.
    private RfClass regBlockClass;
    private RfClass predictorClass;

    public Check_R_1287(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        // Without an env base class there is nothing to scan, so one hit with no macro location is
        // reported and the check stops; the two lookups below work the same way.
        if (project.envClass == null) {
            addMacroHit((VlogMacroInfo) null, "Class '" + ENV_CLASS_NAME + "' not found!");
            return;
        }
        regBlockClass = project.getRfProject().getClass(REG_BLOCK_CLASS_NAME, true);
        if (regBlockClass == null) {
            addMacroHit((VlogMacroInfo) null, "Class '" + REG_BLOCK_CLASS_NAME + "' not found!");
            return;
        }
        predictorClass = project.getRfProject().getClass(PREDICTOR_CLASS_NAME, true);
        if (predictorClass == null) {
            addMacroHit((VlogMacroInfo) null, "Class '" + PREDICTOR_CLASS_NAME + "' not found!");
            return;
        }

        Set<RfClass> descendantClasses = project.getAllXVMSubClasses(project.envClass);
        for (RfClass envClass : descendantClasses) {
            // Waivers apply per env class and are matched on the parser path of its declaration.
            if (project.getProjectWaivers().isPathWaived(envClass.getDeclaration().getParserPath(), this)) {
                continue;
            }
            checkTimeout();

            // A class with no declared fields cannot hold a predictor.
            List<RfField> classFields = envClass.getFields();
            if (classFields == null || classFields.isEmpty()) {
                continue;
            }

            Set<RfField> regBlockFields = new HashSet<>();
            Set<RfField> predictorFields = new HashSet<>();
            for (RfField field : classFields) {
                if (field == null) {
                    continue;
                }
                // Fields whose type does not resolve to a class are ignored.
                RfClass fieldClass = LintUtils.getClassOfField(field);
                if (fieldClass == null) {
                    continue;
                } else if (LintUtils.hasAncestor(fieldClass, regBlockClass)) {
                    regBlockFields.add(field);
                } else if (LintUtils.hasAncestor(fieldClass, predictorClass)) {
                    predictorFields.add(field);
                }
            }
            // With no predictor there is nothing to report, so connect_phase is not searched.
            if (predictorFields.isEmpty()) {
                continue;
            }

            // If the env has no connect_phase, no predictor can be matched, and every predictor
            // field collected above is reported.
            RfFunction connectPhase = envClass.getFunctionWithPrefix(
                    "connect_phase", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (connectPhase != null) {
                // The visitor removes entries from these same two sets, so after this call
                // predictorFields holds only the predictors whose map was not assigned from a
                // register block field's map.
                connectPhase.visitHidObject(null, new ConnectPhaseVisitor(regBlockFields, predictorFields));
            }
            if (predictorFields.isEmpty()) {
                continue;
            }

            // Example: take fields regmodel (a register block), predictor and predictor2, with
            // connect_phase containing predictor.map = regmodel.map. The visitor drops regmodel
            // and predictor, so only predictor2 is reported here.
            for (RfField field : predictorFields) {
                addHit(field,
                        "The address map variable of the predictor '" + ((RfNamedElement) field).getName()
                                + "' should be assigned to a register block map variable!");
            }
        }
    }

    /**
     * Visits the connect_phase method and, for each predictor whose map is assigned
     * a register block map, removes the predictor from predictorFields and the
     * register block from blockFields
     */
    private static class ConnectPhaseVisitor extends HidOperatorVisitor {
        /**
         * These are the sets runCheck passed in, so the removals made here are what runCheck sees
         * afterwards.
         */
        Set<RfField> blockFields;
        Set<RfField> predictorFields;

        public ConnectPhaseVisitor(Set<RfField> blockFields, Set<RfField> predictorFields) {
            super(null, false);
            this.blockFields = blockFields;
            this.predictorFields = predictorFields;
        }

        @Override
        public boolean visit(HidOperator hidOperator) {
            // Only assignments can pair maps; every path of this method returns true.
            if (!hidOperator.isAssignment()) {
                return true;
            }
            // The left side must be a map reached through a field, such as predictor.map; its
            // owner is the candidate predictor.
            RfField lhsOwner = getMapOwnerField(hidOperator.getLHValue());
            if (lhsOwner == null) {
                return true;
            }

            ListContainer rhValues = hidOperator.getRHValues();
            if (rhValues == null || rhValues.isEmpty()) {
                return true;
            }
            // Only the first right-hand value is examined, and it must also have the form
            // field.map.
            RfField rhsOwner = getMapOwnerField((IHidObject) rhValues.get(0));
            if (rhsOwner == null) {
                return true;
            }

            // A match needs the right-hand owner to be a register block field not yet matched.
            // Because that field is removed, each block field can clear at most one predictor. If
            // the left-hand owner is not a predictor field, its removal changes nothing.
            if (blockFields.remove(rhsOwner)) {
                predictorFields.remove(lhsOwner);
            }
            return true;
        }

        /**
         * For {@code this.m_reg_block.map} it returns the {@code m_reg_block} field,
         * null otherwise
         */
        private RfField getMapOwnerField(IHidObject value) {
            if (value == null || !(value instanceof RfHid)) {
                return null;
            }
            RfHid rhsValue = (RfHid) value;
            // Only identifiers whose last segment is named map qualify.
            if (!("map".equals(rhsValue.getName()))) {
                return null;
            }

            // The access before the final segment links map to the element it is selected from; a
            // bare map has no such access and gives null.
            HidAccess lastAccess = rhsValue.getParentAccess();
            if (lastAccess == null) {
                return null;
            }
            // For regmodel.map this is the regmodel segment.
            Hid penultimateValue = lastAccess.getParentHid();
            if (penultimateValue == null) {
                return null;
            }

            // Only a segment that resolves to a field counts; any other element gives null.
            IRfNamedElement element = penultimateValue.getElement();
            if (element != null && element instanceof RfField) {
                return (RfField) element;
            }
            return null;
        }
    }
}
