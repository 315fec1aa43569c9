package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SDataType;

@CheckVersion("3.1.3")
@CheckID("SVTB.10.6.1.0") // rId
@CheckName("SVTB.10.6.1.0") // rId
@CheckLabel(labels = { RuleLabel.OPERATOR,
		RuleLabel.CONDITIONAL })
@CheckTitle("Type of conditional expression in ternary conditional operator") // Shortname
@CheckDescription("The conditional expression of the ternary conditional operator must be bit, logic or a type that can loosely cast to a boolean specified by the looselyCastToBoolTypes parameter.\n" + 
		"\n" + 
		"Examples:\n" + 
		"my_int = (my_bit == 1) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_bit) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_class == null) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_semaphore) ? 'd6 : 'd7; // not allowed, unless 'semaphore' is in the 'looselyCastToBoolTypes'\n" +
		"\n" + 
		"Check supports pre-waiving.") //Description

public class Check_SVTB_10_6_1_0 extends OVMComplianceCheck {

    @CheckParameter(required = CheckParameterRequired.OPTIONAL,
                    type = CheckParameterType.CSL_STRING,
                    name = "looselyCastToBoolTypes",
                    defaultValue = "",
                    description = "Comma separated list of allowed types other than bit or logic.")
    HashSet<String> looselyCastToBoolTypes;

    @CheckParameter(required = CheckParameterRequired.OPTIONAL,
                    type = CheckParameterType.CSL_STRING,
                    name = "allowedFunctions",
                    defaultValue = "$test$plusargs",
                    description = "Comma separated list of functions and tasks allowed as conditional expression.")
    HashSet<String> allowedFunctions;

    public Check_SVTB_10_6_1_0(OVMProject associatedProject, OVMComplianceCategory parentCategory) {
        super(associatedProject, parentCategory);
    }

    private final HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {

        @Override
        public boolean visit (HidOperator operator) {

            //Early check to find if current operator is a ternary operator
            if (! operator.isConditionalTernary()) {
                // Returning true keeps the traversal going into the children, so ternaries nested
                // anywhere are still reached.
                return true;
            }

            if (isWaived(parserPath)) {
                // return true in order to continue visiting this element
                return true;
            }

            IHidObject lhValue = operator.getLHValue();
            // Verify if the ternary checks for a correct type only if the scope is a named element
            if (scope != null && scope instanceof RfNamedElement) {
                checkTimeout();
                // Only the conditional (left-hand) operand of the ternary is examined. Operators
                // whose result is already boolean-like are accepted here without looking at their
                // own operands.
                if (lhValue instanceof RfHidOperator) {
                    RfHidOperator hidOperator = (RfHidOperator) lhValue;
                    //We don't check nested operators:
                    // FIXME is there any condition when the nested operator is an invalid logical operator ?
                    if (hidOperator.isEqualityOrInequality() ||
                        hidOperator.isLogical() ||
                        hidOperator.isInside() ||
                        hidOperator.isInsideSet() ||
                        hidOperator.isBooleanResult() ||
                        hidOperator.isRelational() ||
                        hidOperator.isReduction()) {
                        return true;
                    }
                    //When a nested ?: operator occurs we check for the type of the operands
                    else if (hidOperator.isConditionalTernary()) {
                        checkTernaryOperands(hidOperator);
                        //and then we don't check this operator
                        return true;
                    }
                    // other operators the same checks should apply
                    else {
                        checkOperatorOperand(hidOperator);
                    }
                }
                else if (lhValue instanceof RfHid) {
                    checkHidOperand((RfHid) lhValue, operator, false);
                }
                else if (lhValue instanceof RfHidAccess) {
                    checkAccessOperand((RfHidAccess) lhValue, operator, false);
                }
                else if (lhValue instanceof RfHidImplicit) {
                    checkImplicitOperand((RfHidImplicit) lhValue, operator, false);
                }
            }
            return true;
        }

        /**
         * Will report implicit values other than 0 or 1
         *
         * @param implicitOperand
         *            the implicit value
         * @param topOperator
         *            the top operator
         * @param isNested
         *            if {@code true} then the current operand is nested
         */
        private void checkImplicitOperand (RfHidImplicit implicitOperand, HidOperator topOperator, boolean isNested) {
            String implVal = implicitOperand.getName();
            // Literal names "0" and "1" are accepted without parsing. Other literals such as 1'b1
            // are parsed, and only a value of 0 or 1 passes.
            if (implVal.equals("0") || implVal.equals("1")) {
                return;
            }
            else {
                Number value = implicitOperand.parseNumberValue();
                if (value != null) {
                    // intValue truncates, so a literal whose value does not fit in an int may wrap
                    // to 0 or 1 and pass.
                    if (value.intValue() == 0 || value.intValue() == 1) {
                        return;
                    }
                }
            }
            // A nested operand is reported with the whole nested ternary. A top-level one is
            // reported with the outer condition.
            addHit(
                    parserPath, topOperator.getOccurrence(),
                    isNested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
        }

        /**
         * Operands of type RfAccess are valid if they use elements of alias type defined as bit or logic or if they use
         * functions that always return valid types.
         *
         * @param hidAccess
         *            The expression to be checked
         * @param topOperator
         *            The top operator if current operand is nested otherwise top ternary operator
         * @param isNested
         *            {@code true} if current operand is within a nested ternary operator
         *
         */
        private void checkAccessOperand (RfHidAccess hidAccess, HidOperator topOperator, boolean isNested) {

            // Accesses whose selects all have identical operands are allowed
            List<? extends IHidObject> mixed = hidAccess.getSelects();
            if (mixed != null) {
                boolean allOperandsAreNested = true;
                for (IHidObject object : mixed) {
                    // An access whose selects are all operators with a single right-hand operand
                    // equal to the left-hand one counts as a single-bit style select and is
                    // accepted. An empty select list also passes this test.
                    if (!(object instanceof RfHidOperator) || !isSameOperand((RfHidOperator) object)) {
                        allOperandsAreNested = false;
                        break;
                    }
                }
                if (allOperandsAreNested) {
                    return;
                }
            }

            if (hidAccess.getParentHid() != null) {
                Hid parent = hidAccess.getParentHid();

                // ternary conditional operator contains a cast operator
                if (parent.getName().equals("$cast")) { // FIXME change to some static field of RfHidCast class
                    return;
                }

                // ternary operator contains a function call of a function
                // that comes from the list of allowed functions
                if (parent.getElement() instanceof RfFunction) {
                    RfFunction function = (RfFunction) parent.getElement();
                    // The match is on the function's full name, so an entry in allowedFunctions
                    // must use the same qualified form. The default admits only $test$plusargs.
                    if (allowedFunctions.contains(function.getFullName())) {
                        return;
                    }
                }

                // ternary conditional operator contains a function call
                // that always returns a valid boolean type
                if (parent.getElement() instanceof RfFunction) {
                    IRfNamedElement type = ((RfFunction) parent.getElement()).getAssociatedType();
                    if (type instanceof RfNamedElement) {
                        // if the function returns bit or logic type then it
                        // is an allowed type
                        // otherwise check if the type is an allowed name
                        if (type instanceof RfTypeAlias) {
                            String aliasedTypeName = ((RfTypeAlias) type).getAssociatedType().getName();
                            if (isAllowedName(aliasedTypeName, looselyCastToBoolTypes)) {
                                return;
                            }
                        }
                        String typeId = ((RfNamedElement) type).getFullName();
                        if (isAllowedName(typeId, looselyCastToBoolTypes)) {
                            return;
                        }
                        // After this hit there is no return, so the access's own associated type
                        // is still checked below. If that check also fails, the same occurrence
                        // gets a second hit.
                        addHit(
                                parserPath,
                                topOperator.getOccurrence(),
                                isNested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
                    }
                }
            }

            IRfNamedElement type = hidAccess.getAssociatedType();
            // The unresolved type is tried first, so an alias named in looselyCastToBoolTypes
            // passes before it is resolved to its underlying type.
            if (type instanceof RfNamedElement && isAllowedType(type, looselyCastToBoolTypes)) {
                return;
            }

            //simplify the type of operand
            if (type instanceof RfTypeAlias) {
                // Aliases are unwrapped before the second try, so an alias whose base type is bit
                // or logic is accepted.
                type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfTypeAlias) type);
            }

            if (isAllowedType(type, looselyCastToBoolTypes)) {
                return;
            }

            addHit(
                    parserPath, topOperator.getOccurrence(),
                    isNested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
        }

        /**
         * Operands of type Hid are valid if their associated type are bit or logic or some other type defined by the
         * user as valid type. Dynamically sized types are not valid operands.
         *
         * @param hid
         *            The expression to be checked
         * @param topOperator
         *            The top operator if current operand is nested otherwise top ternary operator
         * @param nested
         *            {@code true} if current operand is within a nested ternary operator
         */
        private void checkHidOperand (RfHid hid, HidOperator topOperator, boolean nested) {
            IRfNamedElement hidElement = hid.getElement();
            if (hidElement instanceof RfAssociatedType) {
                IRfNamedElement hidType = ((RfAssociatedType)hidElement).getAssociatedType();
                if (hidType instanceof RfListType) {
                    // check if the list type is dynamic array.
                    if (RfListType.isNotFixedArray(hidType) || hidType instanceof RfInstance.RfInstanceList) {
                        addHit(
                                parserPath,
                                topOperator.getOccurrence(),
                                nested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
                        return;
                    }
                    else {
                        List<IndexType> indices = ((RfListType)hidType).getDataType().getPackedDimension();
                        if (indices != null) {
                            for (IndexType indice : indices) {
                                // A packed dimension given as an operator passes only when both of
                                // its bounds are the same operand, for example [3:3]. Any other
                                // operator range is reported.
                                if (indice.getRangeObject() instanceof RfHidOperator) {
                                    if (isSameOperand((RfHidOperator) indice.getRangeObject())) {
                                        continue;
                                    }
                                    addHit(
                                            parserPath,
                                            topOperator.getOccurrence(),
                                            nested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
                                    return;
                                }
                            }
                        }
                    }
                }
                //simplify the type, comparing with the resolved type only if they are primitive, class or alias type
                hidElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType)hidElement);
                // Either the resolved type or the declared type may match. This lets an allowed
                // alias name or its bit/logic base satisfy the rule.
                if (isAllowedType(hidElement, looselyCastToBoolTypes) || isAllowedType(hidType, looselyCastToBoolTypes)) {
                    return;
                }
                addHit(
                        parserPath, topOperator.getOccurrence(),
                        nested ? buildMessage(topOperator) : buildMessage(topOperator.getLHValue()));
            }
        }

        /**
         * Operands of operator type are valid if their associated type are bit or logic or some other type defined by
         * the user as valid type.
         *
         * @param operand
         *            The expression to be checked
         */
        private void checkOperatorOperand (RfHidOperator operand) {

            // An operator with no left-hand operand is always reported, with the hit placed on the
            // operator itself.
            if (operand.getLHValue() == null) {
                addHit(parserPath, operand.getOccurrence(), buildMessage(operand));
                return;
            }

            // check for alias operator first
            if (!isUnderAliasOperator(operand)) {

                IRfNamedElement opType = resolveOperatorType(operand);

                if (opType == null || !(opType instanceof RfNamedElement)) {
                    addHit(parserPath, operand.getOccurrence(), buildMessage(operand));
                    return;
                }

                //simplify the type
                if (opType instanceof RfTypeAlias) {
                    opType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfTypeAlias) opType);
                }

                if (isAllowedType(opType, looselyCastToBoolTypes)) {
                    return;
                }

                addHit(parserPath, operand.getOccurrence(), buildMessage(operand));
            }
            // for types under alias operator (e.g. bit logic) the check must be done again against an allowlist with
            // alias types
            else {
                IRfNamedElement opType = resolveOperatorType(operand);
                // An unresolvable type under an alias is skipped silently, while the non-alias
                // branch reports it.
                if (opType == null) {
                    return;
                }

                String typeName = opType.getName();
                if (typeName.equals("bit") || typeName.equals("logic")) {
                    return;
                }

                typeName = describeOperator(operand);
                if (! isAllowedName(typeName, looselyCastToBoolTypes)) {
                    addHit(parserPath, operand.getOccurrence(), buildMessage(operand));
                }
            }
        }

        // Builds a scope-qualified name, for example pkg::my_t, by recursing into the parent hid.
        // Elements of other kinds add nothing, so the result can be "".
        private String describeHid (RfHid hid) {

            IRfNamedElement elem = hid.getElement();
            StringBuilder builder = new StringBuilder();
            Hid hidParent = hid.getParentHid();
            if (hidParent != null) {
                builder.append(describe(hidParent));
                builder.append("::");
            }
            if (elem instanceof RfTypeAlias) {
                builder.append(((RfTypeAlias) elem).getName());
            }
            else if (elem instanceof RfPackage) {
                builder.append(((RfPackage) elem).getName());
            }
            else if (elem instanceof RfAssociatedType) {
                builder.append(((RfAssociatedType) elem).getAssociatedTypeName());
            }
            return builder.toString();
        }

        // Only the declared return type of a called function is described. Every other kind of
        // access describes as "".
        private String describeAccessArgs (RfHidAccessArgs hid) {

            if (!(hid.getParentHid() instanceof RfHid)) {
                return "";
            }

            RfHid parentHid = (RfHid)hid.getParentHid();
            if (parentHid.getElement() instanceof RfFunction) {
                DataType RfEquivalent = ((RfFunction)parentHid.getElement()).getDataType();
                return RfEquivalent != null ? RfEquivalent.getTypeName(null, null) : "";
            }

            return "";
        }

        /**
         * Depending on the given type, calls the suitable describing method
         */
        public String describe (IHidObject hdlObject) {

            if (hdlObject instanceof RfHidOperator) {
                return describeOperator((RfHidOperator) hdlObject);
            }
            else if (hdlObject instanceof RfHid) {
                return describeHid((RfHid) hdlObject);
            }
            else if (hdlObject instanceof RfHidAccessArgs) {
                return describeAccessArgs((RfHidAccessArgs) hdlObject);
            }
            else {
                return "";
            }
        }

        private String describeOperator (RfHidOperator operator) {

            IHidObject lh, rh;
            String lhStr;
            ListContainer rhsContainer;

            lh = operator.getLHValue();
            rhsContainer = operator.getRHValues();
            lhStr = describe(lh);

            //check if it is a cast operator
            if (operator.isTickCast()) {
                return lhStr;
            }

            if (rhsContainer != null) {
                // The first RHS operand that describes differently from the LHS gives the alias name of the
                // resolved type
                Iterator<IHidObject> iter = (Iterator<IHidObject>) rhsContainer.iterator();
                while (iter.hasNext()) {
                    rh = iter.next();
                    // Right-hand operands that describe the same as the left-hand one give no new
                    // information. When every operand matches, the LHS description is returned.
                    if (lhStr.equals(describe(rh))) {
                        continue;
                    }

                    ISDataType sDt = SDataUtils.getDataType(operator.getOperatorResolvedType());
                    if (!(sDt instanceof SDataType)) {
                        return lhStr;
                    }
                    IRfTypeAliasElement aliasType = ((SDataType)sDt).getAliasType();
                    // A resolved type with no alias yields "", and "" passes isAllowedName only if
                    // the parameter list contains an empty entry.
                    return aliasType != null ? aliasType.getName() : "";
                }
            }

            return lhStr;
        }

        private boolean isUnderAliasOperator (RfHidOperator operator) {

            ISDataType sDt = SDataUtils.getDataType(operator.getOperatorResolvedType());
            if (sDt == null) {
                return false;
            }

            return sDt.isUnderAlias();
        }

        // This recurses through chains of nested ternaries such as C1?C2?C3?A:B:C:D. Null operands
        // are skipped, and operand kinds not handled below are ignored.
        private void checkTernaryOperands (RfHidOperator ternary) {

            ListContainer operands = ternary.getRHValues();
            if (operands == null) {
                return;
            }
            for (IHidObject object : (ListContainer<IHidObject>) operands) {
                if (object == null)
                    continue;

                //SVTB_10_6_1 case e.g. STR1 = COND1?COND2?COND3?COND4:"XXXX":COND5:"XXXX"
                if (object instanceof RfHidOperator) {
                    //e.g. COND3?COND4:"XXXX" this is a ternary operator inside a ternary
                    if (((RfHidOperator) object).isConditionalTernary()) {
                        // used to check the operands
                        checkTernaryOperands((RfHidOperator) object);
                    }
                    else {
                        checkOperatorOperand((RfHidOperator) object);
                    }
                }
                else if (object instanceof RfHid) {
                    checkHidOperand((RfHid) object, ternary, true);
                }
                else if (object instanceof RfHidAccess) {
                    checkAccessOperand((RfHidAccess) object, ternary, true);
                }
                else if (object instanceof RfHidImplicit) {
                    checkImplicitOperand((RfHidImplicit) object, ternary, true);
                }
            }
        }

        /**
         * Checks whether the operator has a single RHS operand identical to its LHS operand.
         */
        private boolean isSameOperand (RfHidOperator operator) {
            IHidObject lhValue = operator.getLHValue();
            ListContainer rhValues = operator.getRHValues();

            // Only binary-shaped operators with exactly one right-hand operand can qualify.
            if (rhValues == null || rhValues.size() != 1) {
                return false;
            }

            IHidObject rhValue = (IHidObject) rhValues.get(0);

            if (lhValue instanceof RfHidImplicit && rhValue instanceof RfHidImplicit) {
                String lhsString = ((RfHidImplicit) lhValue).getName();
                String rhsString = ((RfHidImplicit) rhValue).getName();
                if (lhsString.equals(rhsString)) {
                    return true;
                }
            }
            if (lhValue instanceof RfHid && rhValue instanceof RfHid) {
                // This relies on hid elements having equals, and a left-hand hid with a null
                // element never matches.
                if (((RfHid) lhValue).getElement() != null
                    && ((RfHid) lhValue).getElement().equals(((RfHid) rhValue).getElement())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Retrieves the resolved type of the given operator
         */
        private IRfNamedElement resolveOperatorType (HidOperator operand) {
            ISDataType operatorType = SDataUtils.getDataType(operand.getOperatorResolvedType());
            // ILLEGAL and UNDEFINED resolutions are treated like an absent type, so callers either
            // report them or skip them.
            if (operatorType == null || operatorType == SDataAbstracts.ILLEGAL
                || operatorType == SDataAbstracts.UNDEFINED) {
                return null;
            }

            return operatorType.getType();
        }
    };

    @Override
    public void runCheck() {

        // The whole design model is walked once. The visitor returns true everywhere, so nested
        // operators are still visited, and a nested ternary may also be seen on its own as a top
        // ternary.
        project.getRfProject().visitHidObject(null, visitor);
    }

    protected String buildMessage (IHidObject operand) {
        return "The conditional expression '" + HidUtils.toNiceString(operand)
                + "' of the ternary operator is not bit, logic or a type that can be loosely cast to boolean!";
    }

    /**
     * Verify if the given type is allowed.
     */
    boolean isAllowedType (IRfNamedElement type, HashSet<String> allowedTypes) {
        // Only predefined scalars, classes and aliases can match. Any other kind of type is never
        // allowed, even when its name is listed.
        if (type == null) {
            return false;
        }
        else if (type instanceof RfPredefinedScalarType || type instanceof RfClass || type instanceof RfTypeAlias) {
            // it's allowed if it is bit or logic
            String typeFullName = ((RfNamedElement) type).getFullName();
            if (typeFullName.equals("bit") || typeFullName.equals("logic")) {
                return true;
            }
            return allowedTypes.contains(typeFullName);
        }

        return false;
    }

    private boolean isAllowedName(String typeName, HashSet<String> allowedTypes) {
        // The bit and logic names are accepted without the parameter, and other names must match a
        // listed entry exactly.
        if (typeName.equals("bit") || typeName.equals("logic")) {
            return true;
        }
        return allowedTypes.contains(typeName);
    }

    private boolean isWaived (ParserPath hitPath) {
        return project.getProjectWaivers().isPathWaived(hitPath, this);
    }
}
