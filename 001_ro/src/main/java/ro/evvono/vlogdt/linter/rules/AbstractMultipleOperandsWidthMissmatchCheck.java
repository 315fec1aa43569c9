/*
 * Supplies the operand collection and bit-width arithmetic shared by width-mismatch rules that
 * compare several operands of one expression. collectOperands flattens an operator tree into leaf
 * operands and folds replications into literals. collectWidthOperands filters leaves down to
 * integral fields and functions and records their data in parallel lists. applyImplicitWidth
 * stores ranges for implicit operands in a shared map. computeWidths then walks the operator tree
 * and combines the ranges from that map by operator kind, so the map must be filled first. A range
 * is an int array of msb/lsb pairs, an empty array is a scalar, and any null makes the combined
 * result null.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Abstract version of the "width mismatch" lint rules.
 * Provides common functionality for named or associated type objects with integral
 * data types.
 *
 */
public abstract class AbstractMultipleOperandsWidthMissmatchCheck extends AbstractWidthMissmatchCheck {

    protected AbstractMultipleOperandsWidthMissmatchCheck(OVMProject project,
            OVMComplianceCategory complianceCategory) {
        super(project, complianceCategory);
    }

    /**
     * Literal names that applyImplicitWidth records as scalars with an empty range, instead of the
     * 32-bit default it gives to other plain numbers.
     */
    public static final Set<String> literalTokens = new HashSet<String>();

    static {
        literalTokens.add("'z");
        literalTokens.add("'Z");
        literalTokens.add("'x");
        literalTokens.add("'X");
        literalTokens.add("'0");
        literalTokens.add("0");
        literalTokens.add("'1");
        literalTokens.add("1");
    }

    /**
     * Accepts the operand only if, after unwrapping, it names a field or function with a
     * resolvable, non-string type, and not int when ignoreIntTypeVariables is set. Its ancestor
     * and top declaration must also be fields or functions. On acceptance it appends exactly one
     * entry to each of the ten output lists, so index i in every list describes the same operand.
     * On rejection nothing is appended. The hidObject as passed in, not the unwrapped hid, is what
     * goes into operands.
     */
    public boolean collectWidthOperands(IHidObject hidObject, List<IHidObject> operands, List<RfHid> hids, List<IRfNamedElement> named, List<RfNamedElement> namedType, List<Hid> topHid,
            List<IRfNamedElement> parentNamed, List<IRfNamedElement> topNamed, List<IRfScopeElement> enclScopes, List<IRfScopeElement> parentScopes, List<Boolean> isTypeParameter) {
        IHidObject hObj = hidObject;

        // The argument access is peeled first, then a member access, so both wrapper layers are
        // removed before the underlying hid is inspected.
        if (hObj instanceof RfHidAccessArgs) {
            hObj = ((RfHidAccessArgs) hObj).getParentHid();
        }

        if (hObj instanceof RfHidAccess) {
            hObj = ((RfHidAccess) hObj).getParentHid();
        }

        if ((hObj instanceof RfHid) && (((RfHid) hObj).getElement() instanceof RfField || ((RfHid) hObj).getElement() instanceof RfFunction)) {
            // first process the hid object
            RfHid hid = (RfHid) hObj;
            IRfNamedElement rfNamed = hid.getElement();

            if (!(rfNamed instanceof RfField) && !(rfNamed instanceof RfFunction)) {
                return false;
            }

            if ((rfNamed instanceof RfField) && ((RfField) rfNamed).isGenvar()) {
                return false;
            }

            // filter the parameters which have no data_type specified
            if (rfNamed instanceof RfField && ((RfField) rfNamed).isParameterNoDataType()) {
                return false;
            }

            // When no named type comes back the operand is dropped, since no width can be derived
            // from it.
            RfNamedElement resolvedType = resolveNamedType((RfAssociatedType) rfNamed);
            if (resolvedType == null) {
                return false;
            }

            // Bit-vector scalars are replaced by their default-signed form and enums by their base
            // type, so the filters below and the recorded namedType see the underlying integral
            // type.
            if (resolvedType instanceof RfBitVectorScalarType) {
                resolvedType = ((RfBitVectorScalarType) resolvedType).getScalarWithDefaultSign();
            }

            if (resolvedType instanceof RfStruct && ((RfStruct) resolvedType).getEnumBaseType() instanceof RfNamedElement) {
                resolvedType = (RfNamedElement) ((RfStruct) resolvedType).getEnumBaseType();
            }

            String unresolvedTypeString = resolvedType.getName();
            if ("string".equals(unresolvedTypeString)) {
                return false;
            }
            
            // filter "int" if the corresponding option is enabled
            if (ignoreIntTypeVariables && "int".equals(unresolvedTypeString)) {
                return false;
            }
            
            if (!(hid.getAncestorHid().getElement() instanceof RfField)
                    && !(hid.getAncestorHid().getElement() instanceof RfFunction)) {
                return false;
            }

            IRfNamedElement rfParentNamed = hid.getAncestorHid().getElement();
            if (rfParentNamed == null) {
                return false;
            }

            Hid topDeclHid = getTopHid(hid);
            if (topDeclHid == null) {
                return false;
            }

            if (!(topDeclHid.getElement() instanceof RfField)
                    && !(topDeclHid.getElement() instanceof RfFunction)) {
                return false;
            }

            IRfNamedElement topElement = topDeclHid.getElement();

            // Both scopes are the nearest enclosing module or interface: one for the ancestor
            // element, one for the operand's own element. Whatever is returned, null included, is
            // appended so the lists stay aligned.
            IRfScopeElement enclScope = rfParentNamed.getEnclosingScope(new HashSet<Class<? extends IRfScopeElement>>(Arrays.asList(RfModule.class, RfInterface.class)));
            IRfScopeElement parentElementScope = rfNamed.getEnclosingScope(new HashSet<Class<? extends IRfScopeElement>>(Arrays.asList(RfModule.class, RfInterface.class)));
            
            operands.add(hidObject);
            hids.add(hid);
            named.add(rfNamed);
            namedType.add(resolvedType);
            parentNamed.add(rfParentNamed);
            topHid.add(topDeclHid);
            topNamed.add(topElement);
            enclScopes.add(enclScope);
            parentScopes.add(parentElementScope);
            // True only when the resolved type is itself a field flagged as a type parameter.
            isTypeParameter.add(resolvedType instanceof RfField && ((RfField) resolvedType).isTypeParameter());
            
            return true;
        }

        return false;
    }

    /**
     * Reports whether the operand, unwrapped as in collectWidthOperands, is a field or function
     * whose type has a name in typeNames after the same scalar and enum normalisation. It resolves
     * through resolveAliasedElement. It applies none of the genvar, parameter, string or int
     * filters.
     */
    public boolean matchesTypeName(IHidObject hidObject, Set<String> typeNames) {
        IHidObject hObj = hidObject;

        if (hObj instanceof RfHidAccessArgs) {
            hObj = ((RfHidAccessArgs) hObj).getParentHid();
        }

        if (hObj instanceof RfHidAccess) {
            hObj = ((RfHidAccess) hObj).getParentHid();
        }

        if ((hObj instanceof RfHid)) {
            // first process the hid object
            RfHid hid = (RfHid) hObj;
            IRfNamedElement rfNamed = hid.getElement();

            if (!(rfNamed instanceof RfField) && !(rfNamed instanceof RfFunction)) {
                return false;
            }

            RfNamedElement resolvedType = resolveAliasedElement((RfAssociatedType) rfNamed);

            if (resolvedType instanceof RfBitVectorScalarType) {
                resolvedType = ((RfBitVectorScalarType) resolvedType).getScalarWithDefaultSign();
            }

            if (resolvedType instanceof RfStruct && ((RfStruct) resolvedType).getEnumBaseType() instanceof RfNamedElement) {
                resolvedType = (RfNamedElement) ((RfStruct) resolvedType).getEnumBaseType();
            }

            // The null check can come after normalisation because instanceof is false for null, so
            // a null result passes through both steps unchanged.
            if (resolvedType == null) {
                return false;
            }

            if (typeNames.contains(resolvedType.getName())) {
                return true;
            }
        }

        return false;
    };

    /**
     * Stores the range of an implicit operand under the object itself. Plain numbers default to
     * {31, 0}, i.e. 32 bits, except the literal tokens, which become scalars. Anything else is
     * evaluated with no parameter values in the context of namedElement. If evaluation yields null
     * nothing is stored, so a later lookup gives null and the combined width of the expression
     * becomes null.
     */
    protected void applyImplicitWidth(RfHidImplicit hidObject, Map<IHidObject, int[]> operandRanges, IRfNamedElement namedElement) {

        // find the calculated range for an implicit object
    	
    	// evaluate the implicit object
    	int[] evalRanges = null;
    	if (LintUtils.isPlainNumber(hidObject)) {
    		// handle the case where the implicit hid object is a magic literal
    		evalRanges = new int[] {31, 0};
    		
            if (literalTokens.contains(hidObject.getName())) {
                // scalar literal so just return an empty array
                operandRanges.put(hidObject, new int[0]);
                return;
            }
    	} else {
    		evalRanges = evaluateBounds(hidObject, null, null, ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(namedElement, null, elaborationManager), null, namedElement);
    	}

        if (evalRanges == null) {
            return;
        }

        // A one-element result is a value rather than a range and becomes a range starting at bit
        // 0. A value v becomes {bitWidth(v) - 1, 0}, so if bitWidth(5) is 3 the range is {2, 0}.
        if (evalRanges.length == 1) {
            operandRanges.put(hidObject, new int[] {bitWidth(evalRanges[0]) - 1, 0});
        } else {
            operandRanges.put(hidObject, evalRanges);
        }
    }

    /**
     * Decides which operator nodes collectOperands descends into. An unsupported operator
     * contributes no operands, and neither does anything below it.
     */
    protected abstract boolean isSupportedOperator(RfHidOperator operator);

    /**
     * Starts at position 0, which only matters when the top node is itself a replication.
     */
    protected int[][] computeWidths(IHidObject operand, Map<IHidObject, int[]> operandRanges) {
        return computeWidthsAt(operand, operandRanges, 0);
    }

    /**
     * Returns a list of candidate ranges for the expression; after any combining step each has lsb
     * 0. Binary combiners pair every candidate on one side with every candidate on the other, so
     * the count can multiply. A leaf yields one candidate looked up in operandRanges, which is
     * null when the operand has no entry. index is the operand's position inside an enclosing
     * concatenation and is used only to pick a replication's range.
     */
    protected int[][] computeWidthsAt(IHidObject operand, Map<IHidObject, int[]> operandRanges, int index) {
        if (operand instanceof RfHidOperator) {
            RfHidOperator operator = ((RfHidOperator) operand);
            IHidObject lhValue = operator.getLHValue();
            if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
                IHidObject firstRHValue = operator.getFirstRHValue();

                // Addition takes the wider operand plus one carry bit: {7, 0} and {3, 0} give max
                // {7, 0}, then {8, 0}.
                if (operator.isPlus()) {
                    return incrementWidths(maxWidths(computeWidths(lhValue, operandRanges), computeWidths(firstRHValue, operandRanges)));
                }

                if (operator.isMinus() || operator.isBinaryBitwiseAnd() || operator.isBitwiseOr() || operator.isBinaryBitwiseXor() || operator.isBinaryBitwiseXnor()) {
                    return maxWidths(computeWidths(lhValue, operandRanges), computeWidths(firstRHValue, operandRanges));
                }

                // Multiplication adds the bit counts: 8 bits times 4 bits gives 12 bits, i.e. {11,
                // 0}.
                if (operator.isMultiply()) {
                    return sumWidths(computeWidths(lhValue, operandRanges), computeWidths(firstRHValue, operandRanges));
                }

                // Shifts, division and modulo keep the left operand's width; the right operand
                // does not affect it.
                if (operator.isLogicalLeftShift() || operator.isLogicalRightShift() || operator.isArithmeticShift() || operator.isDivision() || operator.isModulo()) {
                    return computeWidths(lhValue, operandRanges);
                }

                // Power multiplies the bit counts: 8 bits and 4 bits give 32 bits, i.e. {31, 0}.
                if (operator.isPower()) {
                    return productWidths(computeWidths(lhValue, operandRanges), computeWidths(firstRHValue, operandRanges));
                }

                // Inside yields the single candidate {0, 0}, a one-bit result.
                if (operator.isInside() || operator.isInsideSet()) {
                    int[][] result = new int[1][];
                    result[0] = new int[2];
                    return result;
                }

                // all the rest
                if ((operator.getOperatorType() == 534) || operator.isLogical()
                        || operator.isRelational() || operator.isEqualityOrInequality() || operator.isConstraintOperator()) {
                    // Comparisons, logical operators and the operator type tested above keep the
                    // shape of the left operand's candidates but zero every value. An 8-bit
                    // operand therefore yields {0, 0}, one bit.
                    return zeroWidths(computeWidths(lhValue, operandRanges));
                }
            } else if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {

                // Unary negation and sign keep the operand width, while a reduction below
                // collapses it to one bit.
                if (operator.isBitwiseNegation() || operator.isPlus() || operator.isMinus()) {
                    return computeWidths(lhValue, operandRanges);
                }

                if (operator.isReduction()) {
                    return zeroWidths(computeWidths(lhValue, operandRanges));
                }
            } else {
                // A ternary contributes every right-hand value's width as a separate candidate.
                if (operator.isConditionalTernary()) {
                    return collectOperandWidths(operator, operandRanges);
                }

                // A replication's range is taken by position: the values of operandRanges are
                // walked in the map's iteration order and the one at position index is returned.
                // The result is null when the map has fewer entries. The outcome therefore depends
                // on the order in which the map iterates its values.
                if (operator.hasReplicationOperand()) {
                    Iterator<int[]> iterator = operandRanges.values().iterator();
                    for (int i = index; i != 0 && iterator.hasNext(); i--) {
                        iterator.next();
                    }
                    
                    if (!iterator.hasNext()) {
                    	return null;
                    }
                    
                    int[] rangeAtIndex = iterator.next();
                    return new int[][] {rangeAtIndex};
                }
                
                // A concatenation sums the widths of its right-hand values and leaves the
                // left-hand value out. Each value after the first gets its position, so a nested
                // replication picks the matching range; the first is computed at position 0.
                if (operator.isVLOGConcatenation(true)) {
                    if (operator.getFirstRHValue() == null) {
                        return null;
                    }

                    int[][] result = computeWidths(operator.getFirstRHValue(), operandRanges);
                    for (int i = 1; i < operator.getRHValues().size(); i++) {
                        int[][] partialResult = computeWidthsAt(operator.getRHValues().get(i), operandRanges, i);
                        result = sumWidths(result, partialResult);
                    }

                    return result;
                }
            }

            // Any operator not matched above takes the width of its left-hand value.
            return computeWidths(lhValue, operandRanges);
        }

        // A leaf's single candidate is null when no range was stored, and the combiners then
        // return null for the whole expression.
        int[][] result = new int[1][];
        result[0] = operandRanges.getOrDefault(operand, null);
        return result;
    }

    /**
     * Pairs every candidate of ranges1 with every candidate of ranges2, giving ranges1.length *
     * ranges2.length results; a null list or candidate makes the result null. For each pair the
     * longer array is copied and an empty partner is replaced by it. Each pair the shorter array
     * covers becomes the larger msb-minus-lsb difference with lsb 0, while pairs beyond it keep
     * the longer array's values. Example: {7, 0} and {15, 8} give {7, 0}, both being 8 bits.
     */
    protected int[][] maxWidths(int[][] ranges1, int[][] ranges2) {
        if (ranges1 == null || ranges2 == null) {
            return null;
        }

        int[][] widths = new int[ranges1.length * ranges2.length][];
        
        int index = 0;
        for (int i = 0; i < ranges1.length; i++) {
            if (ranges1[i] == null) {
                return null;
            }
            for (int j = 0; j < ranges2.length; j++) {
                if (ranges2[j] == null) {
                    return null;
                }

                // With equal lengths the candidate from ranges2 is taken as r1.
                int[] r1 = ranges1[i].length > ranges2[j].length ? ranges1[i] : ranges2[j];
                int[] r2 = ranges1[i].length > ranges2[j].length ? ranges2[j] : ranges1[i];

                widths[index] = Arrays.copyOf(r1, r1.length);

                if (r2.length == 0) {
                    r2 = r1;
                }

                for (int k = 0; k < r2.length; k = k + 2) {
                    widths[index][k] = Math.max(Math.abs(r1[k] - r1[k + 1]), Math.abs(r2[k] - r2[k + 1]));
                    widths[index][k + 1] = 0;
                }
                
                index++;
            }
        }

        return widths;
    }

    /**
     * Adds one to every msb and sets every lsb to 0, so {7, 0} becomes {8, 0}, and empty arrays
     * stay empty. Inputs from maxWidths already have lsb 0, so the msb is the width minus one.
     * Arrays.copyOf copies only the outer array, so each inner array of ranges is updated in place
     * and is shared with the result.
     */
    protected int[][] incrementWidths(int[][] ranges) {
        if (ranges == null) {
            return null;
        }

        int[][] result = Arrays.copyOf(ranges, ranges.length);

        // increment all the elements from the array containing the ranges
        for (int i = 0; i < ranges.length; i++) {
            for (int j = 0; j < ranges[i].length; j = j + 2) {
                result[i][j] = ranges[i][j] + 1;
                result[i][j + 1] = 0;
            }
        }

        return result;
    }

    /**
     * Pairs candidates as maxWidths does, but each covered msb/lsb pair becomes the total bit
     * count of both operands minus one. {7, 0} and {3, 0} give 8 + 4 = 12 bits, i.e. {11, 0}.
     */
    protected int[][] sumWidths(int[][] ranges1, int[][] ranges2) {
        if (ranges1 == null || ranges2 == null) {
            return null;
        }

        int[][] widths = new int[ranges1.length * ranges2.length][];
        
        int index = 0;
        for (int i = 0; i < ranges1.length; i++) {
            if (ranges1[i] == null) {
                return null;
            }
            for (int j = 0; j < ranges2.length; j++) {
                if (ranges2[j] == null) {
                    return null;
                }

                int[] r1 = ranges1[i].length > ranges2[j].length ? ranges1[i] : ranges2[j];
                int[] r2 = ranges1[i].length > ranges2[j].length ? ranges2[j] : ranges1[i];

                widths[index] = Arrays.copyOf(r1, r1.length);

                if (r2.length == 0) {
                    r2 = r1;
                }

                for (int k = 0; k < r2.length; k = k + 2) {
                    widths[index][k] = sumOperandWidth(r1[k], r1[k + 1], r2[k], r2[k + 1]) - 1;
                    widths[index][k + 1] = 0;
                }
                
                index++;
            }
        }

        return widths;
    }

    /**
     * Returns a bit count, not an msb: each |msb - lsb| is one less than its width, hence the + 2.
     */
    protected int sumOperandWidth(int leftMsb, int leftLsb, int rightMsb, int rightLsb) {
        return Math.abs(leftMsb - leftLsb) + Math.abs(rightMsb - rightLsb) + 2;
    }

    /**
     * Pairs candidates as maxWidths does; each covered pair becomes the product of the two bit
     * counts minus one.
     */
    protected int[][] productWidths(int[][] ranges1, int[][] ranges2) {
        if (ranges1 == null || ranges2 == null) {
            return null;
        }

        int[][] widths = new int[ranges1.length * ranges2.length][];
        
        int index = 0;
        for (int i = 0; i < ranges1.length; i++) {
            if (ranges1[i] == null) {
                return null;
            }
            for (int j = 0; j < ranges2.length; j++) {
                if (ranges2[j] == null) {
                    return null;
                }

                int[] r1 = ranges1[i].length > ranges2[j].length ? ranges1[i] : ranges2[j];
                int[] r2 = ranges1[i].length > ranges2[j].length ? ranges2[j] : ranges1[i];

                widths[index] = Arrays.copyOf(r1, r1.length);

                if (r2.length == 0) {
                    r2 = r1;
                }

                for (int k = 0; k < r2.length; k = k + 2) {
                    widths[index][k] = productOperandWidth(r1[k], r1[k + 1], r2[k], r2[k + 1]) - 1;
                    widths[index][k + 1] = 0;
                }
                
                index++;
            }
        }

        return widths;
    }

    /**
     * Bit counts are |msb - lsb| + 1, so {3, 0} and {1, 0} give 4 * 2 = 8.
     */
    protected int productOperandWidth(int leftMsb, int leftLsb, int rightMsb, int rightLsb) {
        return (Math.abs(leftMsb - leftLsb) + 1) * (Math.abs(rightMsb - rightLsb) + 1);
    }

    /**
     * Keeps the number and length of the candidates but fills them with zeros, so every pair reads
     * {0, 0}, one bit, and a scalar stays empty. A null list or candidate yields null.
     */
    protected int[][] zeroWidths(int[][] ranges) {
        if (ranges == null) {
            return null;
        }

        int[][] widths = new int[ranges.length][];
        for (int i = 0; i < widths.length; i++) {
            if (ranges[i] == null) {
                return null;
            }
            widths[i] = new int[ranges[i].length];
        }

        return widths;
    }

    /**
     * Flattens the operator tree into leaf operands, left-hand side before right-hand values,
     * recursing into nested operators without adding the operators themselves. A replication
     * outside an assignment pattern is replaced by the literals it evaluates to. An operator
     * rejected by isSupportedOperator contributes nothing.
     */
    protected Collection<IHidObject> collectOperands(RfHidOperator hidOperator, IRfNamedElement namedElement) {
        Collection<IHidObject> result = new ArrayList<>();
        if (hidOperator.hasReplicationOperand() && !hidOperator.isAssignmentPattern()) {
            // evaluate the operator to constant literals
            result.addAll(evaluateLiteralOperands(hidOperator, namedElement));
            return result;
        }

        if (!isSupportedOperator(hidOperator)) {
            return result;
        }

        // A minus with no right-hand values is the unary form, whose only operand is its left-hand
        // value.
        if (hidOperator.getRHValues() == null && hidOperator.isMinus()) {
            result.add(hidOperator.getLHValue());
            return result;
        }

        // For a concatenation the left-hand value is skipped, matching computeWidthsAt, which sums
        // only the right-hand values.
        if (!(hidOperator.getLHValue() instanceof RfHidOperator) && !hidOperator.isVLOGConcatenation(true)) {
            result.add(hidOperator.getLHValue());
        }

        if (hidOperator.getLHValue() instanceof RfHidOperator) {
            RfHidOperator lhOperator = null;
            if (hidOperator.getLHValue() instanceof RfHidOperator) {
                lhOperator = (RfHidOperator) hidOperator.getLHValue();
                result.addAll(collectOperands(lhOperator, namedElement));
            }
        }

        if (hidOperator.getRHValues() != null) {
            for (IHidObject rhValue : hidOperator.getRHValues()) {
                RfHidOperator rhOperator = null;
                if ((rhValue) instanceof RfHidOperator) {
                    rhOperator = (RfHidOperator) rhValue;
                    result.addAll(collectOperands(rhOperator, namedElement));
                } else {
                    result.add(rhValue);
                }
            }
        }

        return result;
    }
    
    /**
     * Evaluates the replication to constants and wraps each numeric result as an implicit literal
     * of the form <length>'b<number>. The length is the character count of the number's string
     * form, so a string 1010 gives 4'b1010. Empty or non-numeric results add nothing.
     */
    private Collection<IHidObject> evaluateLiteralOperands(RfHidOperator hidOperator, IRfNamedElement namedElement) {
        Collection<IHidObject> result = new ArrayList<>();

        BitVectorContext bvc = BitVectorContext.forElement(namedElement, false);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, namedElement, null, false, elaborationManager);

        // find the first enclosing module
        IRfScopeElement scope = namedElement.getEnclosingScope(RfModule.class);
        // If the enclosing module has specializations in linterElabSpecs, the expression is
        // evaluated once per specialization and may yield one literal each. Otherwise it is
        // evaluated once with no parameter values.
        Map<?, ELSpecializationWrapper> specs = null;
        if (scope != null) {
            specs = linterElabSpecs.get(scope);
        }

        if (specs == null || specs.isEmpty()) {
            IHidEvaluator evaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(namedElement, null, elaborationManager);
            // Each evaluation receives its own copy of the guardian rather than the shared
            // instance.
            IELParamValue evalResultWrapper = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hidOperator, evaluator, bvc, guardian.copy()));

            if (!ELUtils.isEmptyParamValue(evalResultWrapper)) {
                if (evalResultWrapper instanceof ELParamValues.ParamValueNumber) {
                    String binString = evalResultWrapper.getNumber().toString();
                    result.add(RfHidImplicit.makeImplicit(binString.length() + "'b" + evalResultWrapper.getNumber(), 282));
                }
            }
        } else {
            for (ELSpecializationWrapper sw : specs.values()) {
                IHidEvaluator evaluator = sw.getHidEvaluator(elaborationManager);
                // A specialization without an evaluator is skipped and contributes no literal.
                if (evaluator == null) {
                    continue;
                }
                IELParamValue evalResultWrapper = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hidOperator, evaluator, bvc, guardian.copy()));
                
                if (!ELUtils.isEmptyParamValue(evalResultWrapper)) {
                    if (evalResultWrapper instanceof ELParamValues.ParamValueNumber) {
                        String binString = evalResultWrapper.getNumber().toString();
                        result.add(RfHidImplicit.makeImplicit(binString.length() + "'b" + evalResultWrapper.getNumber(), 282));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gathers the widths of every right-hand value into one flat candidate list, leaving out the
     * left-hand value, so each value stays a separate candidate for the caller to compare. Values
     * whose width is null are dropped. If all are dropped the result is an empty array rather than
     * null.
     */
    protected int[][] collectOperandWidths(RfHidOperator ternaryOperator, Map<IHidObject, int[]> result) {
        if (ternaryOperator.getFirstRHValue() == null) {
            return null;
        }

        List<int[]> operandRanges = new ArrayList<int[]>();
        for (IHidObject operand : ternaryOperator.getRHValues()) {
            int[][] operandWidths = computeWidths(operand, result);
            if (operandWidths != null) {
                Collections.addAll(operandRanges, operandWidths);
            }
        }

        return operandRanges.toArray(new int[][] {});
    }
}
