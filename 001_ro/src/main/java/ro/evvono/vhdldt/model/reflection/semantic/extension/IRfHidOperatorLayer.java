/*
 * Classifies an operator node by its numeric operator type code. As default methods, it gives VHDL
 * meanings to the predicates of IHidOperator and adds predicates of its own. Each test reads
 * getOperatorType() and compares it with literal codes or OperatorType constants; the assignment
 * and release tests also check qualifier occurrences or the first right-hand value. Several
 * predicates share a code, so one node can satisfy more than one. Composite tests such as
 * isAssignment and isEqualityOrInequality call other predicates, so overriding one predicate
 * changes them too.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;

public interface IRfHidOperatorLayer extends IHidOperator {

    @Override
    default public boolean isRangeOrPartSelect() {
        // Codes 38 and 145 are the ones isDirectionDownto and isDirectionTo test, so a node of
        // either range direction counts as a range or part select.
        int type = getOperatorType();
        if (38 == type || 145 == type) {
            return true;
        }
        return false;
    }

    default boolean isConstraint() {
        int type = getOperatorType();

        // Any of three constraint kinds counts here; their ids come from the shared constants
        // rather than literals.
        if (IHidOperatorConstants.OperatorType.ARRAY_CONSTRAINT.id == type
                || IHidOperatorConstants.OperatorType.INDEX_CONSTRAINT.id == type
                || IHidOperatorConstants.OperatorType.RECORD_ELEMENT_CONSTRAINT.id == type) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isLiteralRange() {
        if (113 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isReturnStatement() {
        if (120 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isArithmetic() {
        int type = getOperatorType();
        // The set includes 225 and 226, the codes that isPlus and isMinus test, so a plus or minus
        // node is also arithmetic.
        if (223 == type || 226 == type || 224 == type || 225 == type || 76 == type || 118 == type) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isVHDLConcatenation() {
        // Tests the same code as isConcatenation, so the two give the same answer for every node.
        if (233 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isEquality() {
        int type = getOperatorType();
        // Falls back to the inherited IHidOperator test, so codes accepted there count here as
        // well, in addition to 229 and 212.
        if (229 == type || 212 == type || IHidOperator.super.isEquality()) {
            return true;
        }
        return false;
    }

    default boolean isConcatenation() {
        if (getOperatorType() == 233) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isInequality() {
        int operatorType = getOperatorType();

        // Only codes 193 and 208 mark an inequality; any other code gives false.
        if (193 == operatorType) {
            return true;
        } else if (208 == operatorType) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isEqualityOrInequality() {
        // Calls the overridable isEquality and isInequality rather than testing codes, so an
        // implementation that overrides either one changes this result too.
        if (isEquality() || isInequality()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    default public boolean isWaitEventControl() {
        // isWaitStatement tests the same code 159, so every node that passes one of these tests
        // passes the other.
        if (159 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isWaitStatement() {
        if (159 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isMinus() {
        if (226 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isPlus() {
        if (225 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isLogical() {
        int type = getOperatorType();
        if (83 == type || 10 == type || 96 == type || 77 == type || 82 == type || 165 == type || 164 == type) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isLogicalShift() {
        int type = getOperatorType();
        if (132 == type || 135 == type || 131 == type || 134 == type || 121 == type || 122 == type) {
            return true;
        }
        return false;
    }

    default boolean isComparison() {
        int type = getOperatorType();
        // Code 190 is in this set and is also the code the signal and nonblocking assignment tests
        // start from, so such a node also reports as a comparison.
        if (227 == type || 228 == type || 190 == type || 191 == type || 213 == type) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isBar() {
        // isChoicesOR tests the same code 230.
        if (230 == getOperatorType()) {
            return true;
        }
        return false;
    }

    default public boolean isQualifiedExpression() {
        if (214 == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isCaseCondition() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.CASE_CONDITION.id) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isComma() {
        if (getOperatorType() == 198) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isDeclarationList() {
        if (IHidOperatorConstants.OperatorType.DECLARATION_LIST.id == getOperatorType()) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isAssignment() {
        // Code 194 counts directly; code 190 counts only when isSignalAssignment finds one of its
        // qualifiers on the node.
        if (194 == getOperatorType() || isSignalAssignment()) { 
            return true;
        }
        return false;
    }

    @Override
    default public boolean isNBAssignment() {
        // Example: a type-190 node carrying only IS_CONTINUOUS_ASSIGN is a signal assignment but
        // not a nonblocking one, because this test needs IS_NONBLOCKING_ASSIGN or
        // IS_SELECT_NONBLOCKING_ASSIGN.
        if (190 == getOperatorType()) {
            if (hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN) ||
                    hasOccurrence(HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN)) {
                return true;
            }
        }
        return false;
    }

    @Override
    default public boolean isSignalAssignment() {
        if (190 == getOperatorType()) {
            // Any one of the four qualifiers is enough; a type-190 node with none of them is not a
            // signal assignment and, through isAssignment, not an assignment.
            if (hasOccurrence(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN) ||
                    hasOccurrence(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN) ||
                    hasOccurrence(HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN) ||
                    hasOccurrence(HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN)) {
                return true;
            }
        }
        return false;
    }

    default boolean isForLoopExpression() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.FOR_CONDITION.id) {
            return true;
        }
        return false;
    }

    default boolean isAbs() {
        if (getOperatorType() == 4) {
            return true;
        }
        return false;
    }

    default boolean isExponentiation() {
        if (188 == getOperatorType()) {
            return true;
        }
        return false;
    }

    default boolean isConditionalOperator() {
        if (getOperatorType() == 211) {
            return true;
        }
        return false;
    }

    default boolean isUntilClause() {
        if (getOperatorType() == 151) {
            return true;
        }
        return false;
    }

    default boolean isWaitTimeoutClause() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.WAIT_TIMEOUT_CLAUSE.id) {
            return true;
        }
        return false;
    }

    default boolean isAssert() {
        if (getOperatorType() == 13) {
            return true;
        }
        return false;
    }

    default boolean isWhile() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isNext() {
        if (getOperatorType() == 80) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isExit() {
        if (getOperatorType() == 44) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isExternalName() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.EXTERNAL_NAME.id) {
            return true;
        }
        return false;
    }

    default boolean isWhen() {
        if (getOperatorType() == 160) {
            return true;
        }
        return false;
    }

    @Override
    default public boolean isReport() {
        if (getOperatorType() == 119) {
            return true;
        }
        return false;
    }

    default boolean isSeverity() {
        if (getOperatorType() == 128) {
            return true;
        }
        return false;
    }

    default boolean isAfter() {
        if (getOperatorType() == 7) {
            return true;
        }
        return false;
    }

    default boolean isSelectAssignment() {
        if (getOperatorType() == 127) {
            return true;
        }
        return false;
    }
    
    @Override
    default public boolean isChoicesOR() {
        // Tests the same code as isBar.
        if (getOperatorType() == 230) {
            return true;
        }
        return false;
    }

    default boolean isConfigRuleSpecification() {
        if (getOperatorType() == IHidOperatorConstants.OperatorType.CONFIG_RULE_SPECIFICATION.id) {
            return true;
        }
        return false;
    }

    default boolean isDirectionTo() {
        // Together, this code and the one isDirectionDownto tests form exactly the set that
        // isRangeOrPartSelect accepts.
        if (145 == getOperatorType()) {
            return true;
        }
        return false;
    }

    default boolean isDirectionDownto() {
        if (38 == getOperatorType()) {
            return true;
        }
        return false;
    }
    
    @Override
    default public boolean isRelease() {
        // A node carrying the procedural continuous assign qualifier is never a release, whatever
        // its right-hand value.
        if (hasOccurrence(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER)) {
            return false;
        }
        IHidObject firstRHValue = getFirstRHValue();
        // Otherwise the first right-hand value decides, and only when it is an
        // IRfHidImplicitLayer; a null value or any other kind of value gives false.
        if (firstRHValue instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) firstRHValue).isRelease()) {
            return true;
        }
        return false;
    }

    default boolean isArrow() {
        if (192 == getOperatorType()) {
            return true;
        }
        return false;
    }
}
