/*
 * Flags set_sequencer calls on the default_map field of a register block held in a field, unless
 * an enclosing conditional compares that same field's get_parent() with null. runCheck resolves
 * uvm_reg_block, uvm_reg_map, the default_map field, set_sequencer and get_parent, and does
 * nothing if any of these five is missing. LocalRfHidVisitor receives them. Its setHolder and
 * setParserPath record the current scope and path, which checkSetSequencerCall reads for each
 * visited hid while climbing outward for the null guard, using isNullLiteral and isCallOnField on
 * the two sides of an equality.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.16")
@CheckID("R.1328")
@CheckName("R.1328")
@CheckTitle("Do not set register sequencer for the default register map of a non-top register block regmodel")
@CheckDescription("The register sequencer for the default register map should be set up only if the regmodel is the top register block.\n"
        + "This check flags calling 'xvm_pkg::xvm_reg_map.set_sequencer' without guarding this call with a conditional expression.\n"
        + "The conditional expression must check if the regmodel is the top register block.\n"
        + "\nExample:\n"
        + "\nfunction void connect_phase(uvm_phase phase);\n"
        + "    if (regmodel.get_parent() == null) begin\n"
        + "        regmodel.default_map.set_sequencer(sequencer, adapter); // allowed\n"
        + "    end\n"
        + "\n"
        + "    regmodel.default_map.set_sequencer(sequencer, adapter); // not allowed\n"
        + "endfunction\n"
        + "\nCheck supports pre-waiving.")
@CheckLabel(labels = {
    RuleLabel.ARCHITECTURE,
    RuleLabel.SEQUENCER,
    RuleLabel.REGISTER_MAP,
    RuleLabel.REGISTER_MODEL,
    RuleLabel.RAL,
    RuleLabel.VERIFICATION
})
public class Check_R_1328 extends OVMComplianceCheck {

    private static final String UVM_REG_BLOCK_NAME = "uvm_pkg::uvm_reg_block";
    private static final String UVM_REG_MAP_NAME = "uvm_pkg::uvm_reg_map";
    private static final String DEFAULT_MAP_NAME = "default_map";
    private static final String SET_SEQUENCER_NAME = "set_sequencer";
    private static final String GET_PARENT_NAME = "get_parent";

    public Check_R_1328(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        final RfClass uvmRegBlockClass = project.getRfProject().getClass(UVM_REG_BLOCK_NAME, true);
        if (uvmRegBlockClass == null) {
            return;
        }

        final RfClass uvmRegMapClass = project.getRfProject().getClass(UVM_REG_MAP_NAME, true);
        if (uvmRegMapClass == null) {
            return;
        }

        // default_map and get_parent are searched on uvm_reg_block and set_sequencer on
        // uvm_reg_map, each by prefix with private members shown; any null ends the check before
        // the traversal.
        final RfField defaultMapField = uvmRegBlockClass.getFieldWithPrefix(DEFAULT_MAP_NAME,
                1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (defaultMapField == null) {
            return;
        }

        final RfFunction setSequencerFunc = uvmRegMapClass.getFunctionWithPrefix(SET_SEQUENCER_NAME,
                1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (setSequencerFunc == null) {
            return;
        }

        final RfFunction getParentFunc = uvmRegBlockClass.getFunctionWithPrefix(GET_PARENT_NAME,
                1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
        if (getParentFunc == null) {
            return;
        }

        // A new visitor is made on each run, and the five resolved elements stay fixed for the
        // whole traversal.
        project.getRfProject().visitHidObject(null, new LocalRfHidVisitor(uvmRegBlockClass,
                defaultMapField, setSequencerFunc, getParentFunc));
    }

    private class LocalRfHidVisitor extends RfHidVisitor {

        private RfClass rootClass;
        private RfField defaultMapField;
        private RfFunction setSequencerFunction;
        private RfFunction getParentFunction;
        /**
         * Set only by setHolder, and only for RfHidHolder holders; for any other holder it keeps
         * its previous value, or null before the first.
         */
        private IRfNamedElement scope;

        public LocalRfHidVisitor(RfClass rootClass, RfField defaultMapField,
                RfFunction setSequencerFunction, RfFunction getParentFunction) {
            this.rootClass = rootClass;
            this.defaultMapField = defaultMapField;
            this.setSequencerFunction = setSequencerFunction;
            this.getParentFunction = getParentFunction;
        }

        /**
         * Returns true on every path, so a hit never stops the traversal.
         */
        public boolean checkSetSequencerCall(final RfHid hidObject) {
            final IRfNamedElement hidElement = hidObject.getElement();
            // Non-function hids return before the waiver lookup, so only calls reach isWaived and
            // checkTimeout.
            if (!(hidElement instanceof RfFunction)) {
                return true;
            }

            if (isWaived(parserPath)) {
                return true;
            }
            checkTimeout();

            RfFunction function = (RfFunction) hidElement;
            // Only a function equal to the resolved uvm_reg_map set_sequencer passes; calls to
            // anything else return here.
            if (!function.equals(setSequencerFunction)) {
                return true;
            }

            // Both the ancestor and the parent hid must resolve to fields; a call whose chain
            // holds no such fields, such as one on a function result, is skipped.
            if (hidObject.getAncestorHid() == null || !(hidObject.getAncestorHid().getElement() instanceof RfField)) {
                return true;
            }

            if (hidObject.getParentHid() == null || !(hidObject.getParentHid().getElement() instanceof RfField)) {
                return true;
            }

            RfField ancestorField = (RfField) hidObject.getAncestorHid().getElement();
            RfField parentField = (RfField) hidObject.getParentHid().getElement();

            // In regmodel.default_map.set_sequencer(sequencer, adapter) the parent field is
            // default_map, which must equal the resolved field, while the ancestor must be a
            // different field; in the description's example that is regmodel, the field the guard
            // must test.
            if (!parentField.equals(defaultMapField)) {
                return true;
            }

            // No hit is made when the ancestor equals the parent, or when its class cannot be
            // found or does not descend from uvm_reg_block.
            if (ancestorField != null && !parentField.equals(ancestorField)) {
                RfClass ancestorFieldClass = LintUtils.getClassOfField(ancestorField);
                if (ancestorFieldClass == null) {
                    return true;
                }

                if (LintUtils.hasAncestor(ancestorFieldClass, rootClass)) {
                    // The call is allowed when an enclosing condition compares get_parent() of the same regmodel with null
                    IRfScopeElement scopeElem = (IRfScopeElement) scope;
                    // Climbs from the call's scope outward, so any enclosing conditional can
                    // supply the guard, not only the nearest one.
                    while (scopeElem != null) {
                        if (scopeElem instanceof RfActionBlock) {
                            RfActionBlock conditionalBlock = (RfActionBlock) scopeElem;
                            if (conditionalBlock.isConditionalWithExpression()) {
                                IHidObject expressionHid = conditionalBlock.getConditionalBlockExpression();

                                // The guard must be the top-level operator of the condition: in if
                                // (regmodel.get_parent() == null && ok) the top operator is not an
                                // equality, so that block is passed over and the climb continues.
                                if (expressionHid instanceof RfHidOperator) {
                                    RfHidOperator hidOperator = (RfHidOperator) expressionHid;
                                    if (!hidOperator.isEquality()) {
                                        scopeElem = scopeElem.getEnclosingScope();
                                        continue;
                                    }

                                    IHidObject leftHsValue = hidOperator.getLHValue();
                                    ListContainer<IHidObject> rightHsValues = hidOperator.getRHValues();

                                    // Exactly one RH value is required, and the null literal may
                                    // be on either side, so both regmodel.get_parent() == null and
                                    // null == regmodel.get_parent() end the check with no hit.
                                    if (rightHsValues != null && rightHsValues.size() == 1) {
                                        if ((isNullLiteral(rightHsValues.get(0))
                                                && isCallOnField(leftHsValue, ancestorField, getParentFunction))
                                                || (isNullLiteral(leftHsValue)
                                                && isCallOnField(rightHsValues.get(0), ancestorField, getParentFunction))) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }

                        // Reaching a null scope means no guard was found, which falls through to
                        // the hit below.
                        scopeElem = scopeElem.getEnclosingScope();
                    }

                    // The message names the ancestor field, the regmodel whose top-level status
                    // was never tested.
                    addHit(parserPath, hidObject.getOccurrence(),
                            "Setting register sequencer for a regmodel that might not be the top register block: '"
                            + ancestorField.getName() + "'!");

                }
            }

            return true;
        }

        /**
         * True only for an implicit hid that reports itself as the null literal.
         */
        private boolean isNullLiteral(IHidObject hidObject) {
            if (!(hidObject instanceof RfHidImplicit)) {
                return false;
            }

            RfHidImplicit hidImplicit = (RfHidImplicit) hidObject;
            return hidImplicit.isLiteralNull();
        }

        /**
         * Matches the chain args, then function, then field: hidObject must be an access-args hid
         * whose parent resolves to getParentFunc and whose grandparent resolves to field. For
         * regmodel.get_parent() that is the argument list, then get_parent, then regmodel.
         */
        private boolean isCallOnField(IHidObject hidObject, RfField field, RfFunction getParentFunc) {
            if (!(hidObject instanceof RfHidAccessArgs)) {
                return false;
            }

            Hid hid = ((RfHidAccessArgs) hidObject).getParentHid();
            if (!(hid instanceof RfHid) || !(((RfHid) hid).getElement() instanceof RfFunction)) {
                return false;
            }

            if (!((RfFunction) ((RfHid) hid).getElement()).equals(getParentFunc)) {
                return false;
            }

            if (!(((RfHid) hid).getParentHid() instanceof RfHid)
                    || !(((RfHid) ((RfHid) hid).getParentHid()).getElement() instanceof RfField)) {
                return false;
            }

            return ((RfField) ((RfHid) ((RfHid) hid).getParentHid()).getElement()).equals(field);
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // The stored scope is later cast to IRfScopeElement when checkSetSequencerCall walks
            // outward from the call.
            if (holder instanceof RfHidHolder) {
                this.scope = ((RfHidHolder) holder).getScope();
            }
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            // Writes the inherited parserPath that checkSetSequencerCall uses for the waiver
            // lookup and for the hit location.
            this.parserPath = parserPath;
        }

        @Override
        public boolean visit(IHidObject hidObject) {
            // Every visited object is cast to RfHid, so the traversal must hand only RfHid
            // instances to this visitor.
            return checkSetSequencerCall((RfHid) hidObject);
        }
    }

    // Asks the project waivers whether the path is waived for this check.
    private boolean isWaived(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
