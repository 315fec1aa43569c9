package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Provides extended methods for HidOperators
 *
 */
public interface IRfHidOperatorLayer extends IHidOperator {
	/**
	 * Checks if this OPERATOR is conditional ternary (the ? choice operator)
	 *
	 */
	@Override
	default boolean isConditionalTernary() {
		// Both the kind and the type must match. The type code alone does not identify the ternary
		// operator.
		if (IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR == getOperatorKind() && 499 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current type is any constraint operator for comparisons
	 * 
	 * @return true if constraint operator, false otherwise
	 */
	default boolean isConstraintOperator() {
		int type = getOperatorType();
		if (502 == type || 503 == type || 504 == type || 505 == type) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if this OPERATOR is relational
	 *
	 */
	@Override
	default boolean isRelational() {
		int opType = getOperatorType();
		// Type 488 carries two meanings: with the non-blocking qualifier it is an assignment,
		// without it a comparison. The qualifier test keeps a non-blocking assignment out of the
		// relational set.
		if (486 == opType || 487 == opType
				|| (488 == opType && !hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER))
				|| 489 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is "LESS than" operator: "<"
	 *
	 */
	default boolean isLessThan() {
		if (486 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is blocking assignment: "="
	 *
	 */
	default boolean isBlockingAssignment() {
		// The plain assignment code 498 is the blocking assignment. A 488 without the non-blocking
		// qualifier is a comparison, which isRelational reports.
		if (498 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is "LESS or EQUAL than" operator: "<="
	 *
	 */
	default boolean isLessEqual() {
		if (487 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is LESS_EQUAL_OP or GREATER_EQUAL_OP (this is because a "<
	 * =" can be "<=" or ">=" depending on context)
	 *
	 */
	default boolean isLessEqualOrGreaterEqual() {
		int opType = getOperatorType();
		// Both codes are accepted because the same token pair may stand for either direction.
		if (487 == opType || 489 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Check if a part select is plus indexed part select
	 *
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isPlusIndexPartSelect() {
		if (522 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if a part select is minus indexed part select
	 *
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isMinusIndexPartSelect() {
		if (523 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * check if the current operator is an assignment
	 *
	 * @return true if current assignment is assignment, false otherwise
	 */
	@Override
	default boolean isAssignment() {
		// The && binds tighter than ||, so this reads as 498, or 488 together with the
		// non-blocking qualifier. A 488 without the qualifier is a relational operator here, not
		// an assignment.
		if (498 == getOperatorType() || 488 == getOperatorType()
				&& hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * Check if current operator is implication operator
	 *
	 * @return true operator in implication
	 */

	@Override
	default boolean isImply() {
		if (531 == getOperatorType())
			return true;
		return false;
	}

	/** Checks if this OPERATOR is the binary implication operator: "->" */
	default boolean isImplication() {
		return 534 == getOperatorType() && IHidOperatorConstants.OperatorKind.BINARY_OPERATOR == getOperatorKind();
	}

	/** Checks if this OPERATOR is the binary equivalence operator: "<->" */
	default boolean isEquivalence() {
		return 535 == getOperatorType() && IHidOperatorConstants.OperatorKind.BINARY_OPERATOR == getOperatorKind();
	}

	/**
	 * check if the assignment operator is of converage kind
	 *
	 * @return true if current assignment is BinAssignment, false otherwise
	 */
	@Override
	default boolean isBinAssignment() {
		if (498 == getOperatorType() && hasOccurrence(HidQualifierCache.IS_BIN_ASSIGNMENT_QUALIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * check if the assignment operator is of option kind
	 *
	 * @return true if current assignment is a coverage option assignment, false otherwise
	 */
	@Override
	default boolean isCoverageOptionAssignment() {
		if (498 == getOperatorType() && hasOccurrence(HidQualifierCache.IS_COVERAGE_OPTION_QUALIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks to see if the Sequential block is "<=" assignment.
	 */

	@Override
	default boolean isNBAssignment() {
		// Code 488 with the non-blocking qualifier; without it, 488 is a comparison (isRelational).
		if (488 == getOperatorType() && hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is logical NOT operator: "!"
	 *
	 */
	@Override
	default boolean isLogicalNot() {
		if (479 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the operator is logical AND or not
	 *
	 * @return true if this operator is logical AND, false otherwise
	 */
	@Override
	default boolean isLogicalAnd() {
		if (480 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is logical OR operator: "||"
	 *
	 */
	@Override
	default boolean isLogicalOr() {
		if (481 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a LOGICAL operator: "!||&"
	 *
	 */
	@Override
	default boolean isLogical() {
		int opType = getOperatorType();
		// Type 535 is included, so isLogicalXor implies isLogical.
		if (479 == opType || 480 == opType || 537 == opType || 481 == opType || 535 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a LOGICAL XOR operator: "^"
	 *
	 */
	default boolean isLogicalXor() {
		if (535 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BITWISE operator: &, |, ^, ~, ~&, ~|, ~^, ^~ If it is a bitwise we still need to
	 * check if it is also an unary or binary operator.
	 */
	@Override
	default boolean isBitwise() {
		// Type 478 is accepted whatever its kind. The other bitwise codes count only in their
		// binary form, so a unary reduction is not reported as bitwise here.
		return isBitwiseNand() || isBinaryBitwise();
	}

	/**
	 * Checks if this OPERATOR is a BITWISE NAND operator: ~&
	 */
	default boolean isBitwiseNand() {
		if (478 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BINARY BITWISE operator: &, |, ^, ~, ~&, ~|, ~^, ^~
	 *
	 */
	default boolean isBinaryBitwise() {
		IHidOperatorConstants.OperatorKind type = getOperatorKind();
		// Reduction operators share these codes in their unary form, so the kind check keeps them
		// out of the binary set. isReduction applies the opposite kind check to the same codes.
		if (IHidOperatorConstants.OperatorKind.BINARY_OPERATOR != type) {
			return false;
		}

		int realType = getOperatorType();
		// This list includes 514 to 516, which isShiftOperator also accepts, so one operator can
		// be both bitwise and a shift.
		if (471 == realType || 472 == realType || 473 == realType || 474 == realType || 475 == realType
				|| 476 == realType || 477 == realType || 514 == realType || 515 == realType || 516 == realType) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if this OPERATOR is a BINARY, BITWISE AND operator: "&"
	 *
	 */
	default boolean isBinaryBitwiseAnd() {
		IHidOperatorConstants.OperatorKind type = getOperatorKind();
		if (IHidOperatorConstants.OperatorKind.BINARY_OPERATOR != type) {
			return false;
		}

		if (471 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BINARY, BITWISE XOR operator: "^"
	 *
	 */
	default boolean isBinaryBitwiseXor() {
		IHidOperatorConstants.OperatorKind type = getOperatorKind();
		if (IHidOperatorConstants.OperatorKind.BINARY_OPERATOR != type) {
			return false;
		}

		if (475 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BINARY, BITWISE XNOR operator: ^~ or ~^
	 *
	 */
	default boolean isBinaryBitwiseXnor() {
		IHidOperatorConstants.OperatorKind type = getOperatorKind();
		if (IHidOperatorConstants.OperatorKind.BINARY_OPERATOR != type) {
			return false;
		}

		int realType = getOperatorType();
		if (476 == realType || 477 == realType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BINARY, BITWISE NOR operator: ~|
	 *
	 */
	default boolean isBinaryBitwiseNor() {
		IHidOperatorConstants.OperatorKind type = getOperatorKind();
		if (IHidOperatorConstants.OperatorKind.BINARY_OPERATOR != type) {
			return false;
		}

		if (474 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is shift type
	 *
	 */
	default boolean isShiftOperator() {
		int operator = getOperatorType();
		if (514 == operator || 515 == operator || 516 == operator || 517 == operator || 518 == operator) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is LOGICAL shift type: ">>" or "<<"
	 *
	 */
	@Override
	default boolean isLogicalShift() {
		int opType = getOperatorType();
		// 517 and 518 are also in the shift set of isShiftOperator, while 469 and 470 are checked
		// on their own by the left and right shift methods.
		if (469 == opType || 470 == opType || 517 == opType || 518 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is LOGICAL right shift: ">>"
	 */
	default boolean isLogicalRightShift() {
		if (470 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is LOGICAL left shift: "<<"
	 */
	default boolean isLogicalLeftShift() {
		if (469 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is BITWISE reduction type: &, |, ^, ~&, ~|, ~^, ^~
	 *
	 */
	@Override
	default boolean isReduction() {
		// A binary operator with one of these codes is a bitwise operation, not a reduction.
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
			return false;
		}

		int opType = getOperatorType();
		if (471 == opType || 472 == opType || 473 == opType || 474 == opType || 475 == opType || 476 == opType
				|| 477 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this expression is an overlapping implication "|->"
	 *
	 */
	default boolean isOverlappingImplication() {
		if (getOperatorType() == 527) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this expression is an non-overlapping implication "|=>"
	 *
	 */
	default boolean isNonOverlappingImplication() {
		if (getOperatorType() == 528) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is an arithmetic operator: ++, --, +, -, *, /, **, %,+=,-= But still not sure if the type
	 * is unary or binary
	 */
	@Override
	default boolean isArithmetic() {
		int opType = getOperatorType();
		// This set has no 464, so isModuloOrModuloEqual can be true while this is false. The
		// compound codes 509 to 512 are listed too, so they overlap with isCompoundAssignment.
		if (462 == opType || 506 == opType || 463 == opType || 465 == opType || 467 == opType || 509 == opType
				|| 510 == opType || 511 == opType || 512 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is MULTIPLY operator: "*"
	 *
	 */
	default boolean isMultiply() {
		if (462 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is POWER operator: "**"
	 *
	 */
	default boolean isPower() {
		if (506 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is PLUS EQUAL operator: "+="
	 */
	@Override
	default boolean isPlusEqual() {
		if (509 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a compound assignment
	 *
	 */
	default boolean isCompoundAssignment() {
		int opType = getOperatorType();
		// 519 and 520 are also counted as arithmetic shifts by isArithmeticShift.
		if (509 == opType || 510 == opType || 511 == opType || 512 == opType || 519 == opType || 520 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is an arithmetic shift operator: <<<,>>>
	 *
	 */
	@Override
	default boolean isArithmeticShift() {
		int op = getOperatorType();
		if (507 == op || 508 == op || 519 == op || 520 == op) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is arithmetic SRS: >>>
	 *
	 */
	default boolean isArithmeticRightShift() {
		if (508 == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isArithmeticLeftShift() {
		if (507 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current operation is a With Clause
	 *
	 * @return true if operator is with clause
	 */
	@Override
	default boolean isWithClause() {
		if (IHidOperatorConstants.OperatorType.WITH_CLAUSE.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	@Override
	default boolean isWith() {
		// isWithKeyword checks the same code 260, so both always return the same result.
		if (260 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current operation is a With Clause Constraint
	 *
	 * @return true if operator is with clause constraint
	 */
	@Override
	default boolean isWithClauseConstraint() {
		if (IHidOperatorConstants.OperatorType.WITH_CLAUSE_CONSTRAINT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current operation is With Coverpoint Bins Expression
	 *
	 * @return true if operator is with coverpoint bins expression
	 */
	@Override
	default boolean isWithCoverpointBinsExpression() {
		if (IHidOperatorConstants.OperatorType.WITH_COVER_POINT_BINS_EXPRESSION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current operator is a disable soft statement
	 *
	 * @return true if it is, false otherwise
	 */
	default boolean isDisableSoftConstraint() {
		if (IHidOperatorConstants.OperatorType.DISABLE_SOFT_CONSTRAINT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is "with" keyword
	 *
	 * @return true if operator is "with" keyword
	 */
	default boolean isWithKeyword() {
		if (260 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is DIVIDE OR DIVIDE EQUAL operator: "/" or "/="
	 *
	 */
	default boolean isDivideOrDivideEqual() {
		// Also covers "/=" by asking isDivideEqual, so changing that method changes this one too.
		if (463 == getOperatorType() || isDivideEqual()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is DIVIDE EQUAL operator: "/="
	 *
	 */
	default boolean isDivideEqual() {
		if (getOperatorType() == 512) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is MODULO or MODULO EQUAL operator: "%" or "%="
	 *
	 */
	default boolean isModuloOrModuloEqual() {
		// Also covers "%=" through isModuloEqual.
		if (464 == getOperatorType() || isModuloEqual()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is MODULO EQUAL operator: "%="
	 *
	 */
	default boolean isModuloEqual() {
		if (getOperatorType() == 513) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is EQUALITY operator: "=="
	 */
	@Override
	default boolean isEquality() {
		int opType = getOperatorType();
		// The parent interface's check is also consulted, so any type it reports as equality still
		// counts after this override.
		if (484 == opType || 482 == opType || IHidOperator.super.isEquality()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is "NOT EQUALITY" operator: "!="
	 *
	 */
	@Override
	default boolean isInequality() {
		int opType = getOperatorType();
		if (485 == opType || 483 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this operator is EQUALITY or INEQUALITY operator: "==" or "!="
	 *
	 */
	@Override
	default boolean isEqualityOrInequality() {
		// Goes through the overridable checks rather than raw codes, so an override of either
		// method also changes this result.
		if (isEquality() || isInequality()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a case equality or case inequality operator: "===" or "!=="
	 */
	default boolean isCaseEquality() {
		String text = getOperatorText();
		return "===".equals(text) || "!==".equals(text);
	}

	/**
	 * Checks if this OPERATOR is ANY_EDGE event: @(event)
	 */
	@Override
	default boolean isAnyEdgeEvent() {
		int opType = getOperatorType();
		// Covers the posedge, negedge and edge codes checked one by one below.
		if (169 == opType || 151 == opType || 73 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is POSEDGE event: @POSEDGE(event)
	 *
	 */
	default boolean isPosedgeEvent() {
		if (169 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is NEGEDGE event: @NEGEDGE(event)
	 *
	 */
	default boolean isNegedgeEvent() {
		if (151 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is EDGE event: @EDGE(event)
	 *
	 */
	default boolean isEdgeEvent() {
		if (73 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this operator is EVENT trigger: ->event ->> event
	 *
	 */
	default boolean isEventTrigger() {
		// The answer depends only on the qualifier, not on the operator type.
		return hasOccurrence(HidQualifierCache.IS_EVENT_TRIGGER_QUALIFIER);
	}

	/**
	 * Checks if this OPERATOR is ASCENDING RANGE operator: [x:y]
	 *
	 */
	default boolean isAscendingRange() {
		if (524 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is DESCENDING RANGE operator: [x:y]
	 *
	 */
	default boolean isDescendingRange() {
		if (525 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * <code>inside</code> operator... {@link IHidOperatorConstants.OperatorType#INSIDE_SET}
	 *
	 */
	@Override
	default boolean isInsideSet() {
		if (IHidOperatorConstants.OperatorType.INSIDE_SET.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isCovergroupRangeList() {
		if (IHidOperatorConstants.OperatorType.COVERGROUP_RANGE_LIST.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Identification of individual transition list ... {@link IHidOperatorConstants.OperatorType#TRANS_LIST}
	 *
	 * Example:
	 *
	 * <pre>
	 * ... bins b[] = (A, B, C, D => E, F);
	 *                     ^--------------- this one!
	 * </pre>
	 *
	 */
	@Override
	default boolean isTransList() {
		if (IHidOperatorConstants.OperatorType.TRANS_LIST.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is POUND ("#") operator type. If <code>true</code> it can be a POUND_POUND_OPERATOR.
	 *
	 */
	@Override
	default boolean isPound() {
		if (500 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is POUND POUND ("##") operator type.
	 *
	 */
	@Override
	default boolean isPoundPound() {
		if (526 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is COLON type
	 *
	 */
	@Override
	default boolean isColon() {
		if (461 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR type is binsof.
	 *
	 * @return true or false if this operator is binsof
	 */
	@Override
	default boolean isBinsof() {
		return (getOperatorType() == 40);
	}

	/**
	 * Checks if this expression is an intersect ...
	 *
	 */
	@Override
	default boolean isIntersect() {
		if (134 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this operator occurs in a part select
	 *
	 * @return true if it is, false otherwise
	 */
	default boolean isPartSelect() {
		// Depends on where the operator occurs, which the qualifier records, not on its type code.
		return hasOccurrence(HidQualifierCache.IS_PART_SELECT_QUALIFIER);
	}

	/**
	 * Checks if this operator occurs in a bit select
	 *
	 * @return true if it is, false otherwise
	 */
	default boolean isBitSelect() {
		return hasOccurrence(HidQualifierCache.IS_BIT_SELECT_QUALIFIER);
	}

	/**
	 * Checks if this operator occurs in a part/bit select and qualifies that the select is a range or part select or
	 * an index.
	 *
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isRangeOrPartSelect() {
		return hasOccurrence(HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
	}

	/**
	 * Checks if this operator occurs in a part/bit select and qualifies that the select is a expression or bit select
	 *
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isExprOrBitSelect() {
		return hasOccurrence(HidQualifierCache.IS_EXPR_OR_BIT_SELECT_QUALIFIER);
	}

	/**
	 * Checks if this OPERATOR is VOID cast type
	 * 
	 * @return true if the given RfOperator is a void cast operator.
	 */
	@Override
	default boolean isVoidCast() {
		if (251 == getOperatorType()) {
			return true;
		}

		return false;

	}

	default boolean isCastOperator() {
		if (496 == getOperatorType()) {
			return true;
		}

		return false;

	}

	/**
	 * Checks if this OPERATOR is a wait with event control or a wait statement
	 *
	 * @return true if the given RfOperator is a wait with/without event control operator
	 */
	@Override
	default boolean isWaitEventControl() {
		// True for both wait codes, 252 and 253, which isWaitStatement and isWaitEventStatement
		// report separately.
		if (252 == getOperatorType() || 253 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a WAIT_STATEMENT operator
	 *
	 * @return true if the given RfOperator is a wait statement operator
	 */
	@Override
	default boolean isWaitStatement() {
		if (252 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a WAIT_EVENT operator
	 *
	 * @return true if the given RfOperator is a wait event operator
	 */
	default boolean isWaitEventStatement() {
		if (253 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is INCREMENT OR DECREMENT operator: ++ --
	 *
	 */
	@Override
	default boolean isIncrementOrDecrement() {
		// Same codes as isIncrement and isDecrement put together.
		if (466 == getOperatorType() || 468 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is INCREMENT operator: ++
	 *
	 */
	@Override
	default boolean isIncrement() {
		if (466 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is DECREMENT operator: --
	 *
	 */
	@Override
	default boolean isDecrement() {
		if (468 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the given RfOperator is a tick cast operator.
	 */
	@Override
	default boolean isTickCast() {
		if (538 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is an "inside" operator.
	 */
	@Override
	default boolean isInside() {
		if (128 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if current operator is a distribution
	 * 
	 * @return true if operator is distribution
	 */
	default boolean isDistribution() {
		// Depends only on the distribution qualifier.
		return hasOccurrence(HidQualifierCache.IS_DISTRIBUTION_QUALIFIER);
	}

	/**
	 * Checks if this OPERATOR is COMMA type
	 *
	 */
	@Override
	default boolean isComma() {
		if (459 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a GENERATE block or OR-BLOCK
	 *
	 */
	default boolean isGenerateOrBlock() {
		// Accepts either of two types, each reported as this one category.
		if (210 == getOperatorType() || 36 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a BLOCK_START operator.
	 *
	 */
	default boolean isBlockStart() {
		if (74 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * true if it is simple assignment.
	 *
	 */
	default boolean isPlainAssignment() {
		if (498 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * true if it is return statement
	 *
	 */
	@Override
	default boolean isReturnStatement() {
		if (194 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * true if it is break statement
	 *
	 */
	@Override
	default boolean isBreakStatement() {
		if (42 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * true if it is continue statement
	 *
	 */
	@Override
	default boolean isContinueStatement() {
		if (59 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a MINUS operator
	 *
	 */
	@Override
	default boolean isMinus() {
		if (467 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is an "MINUS EQUAL" operator
	 */
	@Override
	default boolean isMinusEqual() {
		if (510 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is a PLUS unary or binary operator
	 *
	 */
	@Override
	default boolean isPlus() {
		if (465 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this OPERATOR is an unary operator (can be PLUS_UNARY_OPERATOR or MINUS_UNARY_OPERATOR)
	 *
	 */
	default boolean isUnaryPlusOrMinus() {
		// The plus and minus codes are shared with the binary forms, so the kind check is what
		// limits this to unary use.
		if (getOperatorKind() != IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
			return false;
		}

		int opType = getOperatorType();
		if (465 == opType || 467 == opType) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the current operator is an illegal bins type.
	 * 
	 * @return true if the current operator is of the illegal bins type, false otherwise.
	 */
	@Override
	default boolean isIllegalBins() {
		if (120 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the current operator is a bins type.
	 * 
	 * @return true if the current operator is of the bins type, false otherwise.
	 */
	@Override
	default boolean isBins() {
		if (39 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the current operator is an ignore bins type.
	 * 
	 * @return true if the current operator is of the ignore bins type, false otherwise.
	 */
	@Override
	default boolean isIgnoreBins() {
		if (119 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if coverpoint expression
	 *
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isCoverpointExpression() {
		if (IHidOperatorConstants.OperatorType.COVERPOINT_EXPRESSION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is a property literal
	 *
	 * @return true if the operator is a property literal, false otherwise
	 */
	default boolean isPropertyLiteral() {
		// The same code 153 makes isSequenceLiteral true as well, so these two checks cannot tell
		// the literals apart.
		if (153 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is cross items
	 *
	 */
	default boolean isCrossItems() {
		if (IHidOperatorConstants.OperatorType.CROSS_ITEMS.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is disable statement
	 *
	 * @return true if the operator is disable statement, false otherwise
	 */
	@Override
	default boolean isDisableStatement() {
		if (68 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is a sequence literal
	 *
	 * @return <code>true</code> if the operator is a sequence literal
	 */
	default boolean isSequenceLiteral() {
		if (153 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if this operator has a replication operand such as a concatenation replication like <code>{ 3, A, B }</code>.
	 */
	default boolean hasReplicationOperand() {
		// The replication marker is looked for in the second to last right-hand value, and only
		// when there are at least three values. With values [a, b, marker, c] the marker sits at
		// index 4 - 2 = 2. With two or fewer values, or a null list, the result is false.
		final ListContainer RHValues = getRHValues();
		final IHidObject preLastObj = RHValues != null && RHValues.size() > 2
				? (IHidObject) RHValues.get(RHValues.size() - 2) : null;
		// instanceof is false for null, so a missing element needs no separate check.
		if (preLastObj instanceof HidImplicit && ((HidImplicit) preLastObj).isConcatenationReplication()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is an initial operator
	 *
	 * @return true if the operator is an initial, false otherwise
	 */
	default boolean isInitialOperator() {
		if (242 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is soft constraint
	 * 
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isSoftConstraint() {
		if (209 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the operator is constraint seq block
	 * 
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isConstraintSeqBlock() {
		// Type 459 is also the comma code. Only the variadic kind makes it a constraint sequence
		// block.
		if (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR == getOperatorKind() && 459 == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Check if operator is a repeat statement
	 * 
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isRepeat() {
		if (192 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator is a min typ max kind operator for specify blocks
	 * 
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isMinTypMax() {
		// The min:typ:max form shares the colon code, so the qualifier is what marks it apart from
		// an ordinary colon.
		if (isColon() && hasOccurrence(HidQualifierCache.IS_IS_MIN_TYP_MAX_QUALIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator is type reference
	 * 
	 * @return true if it is, false otherwise
	 */
	@Override
	default boolean isTypeReference() {
		if (238 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if current operation is release statement
	 * 
	 * @return true if release statement
	 */
	@Override
	default boolean isRelease() {
		if (191 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if current operation is a deasign statement
	 * 
	 * @return true if deassign statement
	 */
	@Override
	default boolean isDeassign() {
		if (64 == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if current operator is a deposit assignment
	 * 
	 * @return true if deposit
	 */
	@Override
	default boolean isDeposit() {
		// Depends on isAssignment, so only type 498, or 488 with the non-blocking qualifier, can
		// be a deposit.
		if (isAssignment() && hasOccurrence(HidQualifierCache.IS_PROCEDURAL_DEPOSIT_QUALIFIER)) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator is concatenation range
	 * 
	 * @return true if it is, false otherwise
	 */
	default boolean isConcatenationRange() {
		if (IHidOperatorConstants.OperatorType.CONCATENATION_RANGE.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	/** check if operator describes a driving strenght */
	@Override
	default boolean isDriveStrength() {
		if (IHidOperatorConstants.OperatorType.DRIVE_STRENGTH.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator describes an entry in a combinational UDP table
	 * 
	 * @return true if it is, false otherwise
	 */
	default boolean isCombinationalUdpEntry() {
		if (IHidOperatorConstants.OperatorType.COMBINATIONAL_UDP_ENTRY.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator describes an entry in a sequential UDP table
	 * 
	 * @return true if it is, false otherwise
	 */
	default boolean isSequentialUdpEntry() {
		if (IHidOperatorConstants.OperatorType.SEQUENTIAL_UDP_ENTRY.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	/**
	 * Check if operator describes an edge indicator in a sequential UDP table entry
	 * 
	 * @return true if it is, false otherwise
	 */
	default boolean isSequentialUdpEdgeIndicator() {
		if (IHidOperatorConstants.OperatorType.SEQUENTIAL_UDP_EDGE_INDICATOR.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	@Override
	default boolean isIfElseStatement() {
		// Only the named constant counts as an if-else statement.
		if (IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id == getOperatorType()) {
			return true;
		}

		return false;
	}

	default boolean isClockingEvent() {

		if (228 == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isClockingDecl() {

		if (227 == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isClockingInputSkew() {

		if (IHidOperatorConstants.OperatorType.CLOCKING_INPUT_SKEW.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isClockingOutputSkew() {

		if (IHidOperatorConstants.OperatorType.CLOCKING_OUTPUT_SKEW.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isClockingInputOutputSkew() {

		if (IHidOperatorConstants.OperatorType.CLOCKING_INPUT_OUTPUT_SKEW.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	default boolean isClockingDefaultSkew() {

		if (IHidOperatorConstants.OperatorType.CLOCKING_DEFAULT_SKEW.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isAssertBinary() {
		int t = getOperatorType();
		// 134 is also the intersect code, so every isIntersect operator is an assert binary
		// operator.
		if (t == 30 || t == 161 || t == 134) {
			return true;
		}
		return false;
	}

	default boolean isPropertySpec() {
		if (getOperatorType() == IHidOperatorConstants.OperatorType.PROPERTY_SPEC.id) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isAssertSequential() {
		int t = getOperatorType();
		// Mixes named constants with the raw 452, so any of these four types counts as sequential.
		if (t == IHidOperatorConstants.OperatorType.SEQ_EXPR_CYCLE_DELAY_RANGE.id
				|| t == IHidOperatorConstants.OperatorType.PROPERTY_SPEC.id
				|| t == IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_PROPERTY_EXPR.id || t == 452) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isAssertDisableIff() {
		if (getOperatorType() == IHidOperatorConstants.OperatorType.DISABLE_IFF_ASSERT.id) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isAssertOverlappingImplication() {
		// Only wraps the plain implication check, so both always agree.
		return (isOverlappingImplication());
	}

	@Override
	default boolean isAssertNonOverlappingImplication() {
		return (isNonOverlappingImplication());
	}

	/**
	 * A "##" operator counts as a plain cycle delay only when its left operand is not a colon
	 * operator; a colon on the left means a delay range such as ##[1:3], which isCycleDelayRange
	 * reports instead. The two methods split every "##" operator between them, so a change to one
	 * test must be mirrored in the other.
	 */
	@Override
	default boolean isCycleDelay() {
		if (getOperatorType() != 526) {
			return false;
		} else {
			IHidObject LHValue = getLHValue();
			if (LHValue instanceof IHidOperator) {
				IHidOperator LHOperator = (IHidOperator) LHValue;
				// The identity comparison always holds because LHOperator is the same reference
				// cast from LHValue; only the operator type test decides the result.
				if (LHOperator == (IHidOperator) LHValue && LHOperator.getOperatorType() == 461) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
	}

	@Override
	default boolean isCycleDelayRange() {
		if (getOperatorType() != 526) {
			return false;
		} else {
			IHidObject LHValue = getLHValue();
			if (LHValue instanceof IHidOperator) {
				IHidOperator LHOperator = (IHidOperator) LHValue;
				if (LHOperator == (IHidOperator) LHValue && LHOperator.getOperatorType() == 461) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	@Override
	default boolean isPropertyNot() {
		if (getOperatorType() == 157) {
			return true;
		}
		return false;
	}

	/**
	 * check if the seq expression match item list from sequence expr cycle delay range
	 *
	 * @return true if is seq expr match item list
	 */
	default boolean isSeqExprMatchItemList() {
		return getOperatorType() == IHidOperatorConstants.OperatorType.SEQ_EXPR_MATCH_ITEM_LIST.id;
	}

	/**
	 * check if the seq match item list from sequence 
	 *
	 * @return true if is seq match item list
	 */
	default boolean isSeqMatchItemList() {
		return getOperatorType() == IHidOperatorConstants.OperatorType.SEQ_MATCH_ITEM_LIST.id;
	}

	/** Checks if this OPERATOR is the division operator: "/" */
	default boolean isDivision() {
		return 463 == getOperatorType();
	}

	/** Checks if this OPERATOR is the modulo operator: "%" */
	default boolean isModulo() {
		return 464 == getOperatorType();
	}

	/** Checks if this OPERATOR is the greater than operator: ">" */
	default boolean isGreaterThan() {
		return 487 == getOperatorType();
	}

	/** Checks if this OPERATOR is the greater or equal operator: ">=" */
	default boolean isGreaterEqual() {
		return 489 == getOperatorType();
	}

	/** Checks if this OPERATOR is the ":=" operator. */
	default boolean isColonEqual() {
		return 524 == getOperatorType();
	}

	/** Checks if this OPERATOR is the ":/" operator. */
	default boolean isColonSlash() {
		return 525 == getOperatorType();
	}

	/** Checks if this OPERATOR is a "new" call (code 153, the new keyword). */
	default boolean isNewCall() {
		return 153 == getOperatorType();
	}

	/** Checks if this OPERATOR is the bitwise OR operator: "|" */
	default boolean isBitwiseOr() {
		return 473 == getOperatorType() && IHidOperatorConstants.OperatorKind.BINARY_OPERATOR == getOperatorKind();
	}

	/** Checks if this OPERATOR is the bitwise negation operator: "~" */
	default boolean isBitwiseNegation() {
		return 478 == getOperatorType() && IHidOperatorConstants.OperatorKind.UNARY_OPERATOR == getOperatorKind();
	}

	default boolean isSelect() {
		return isPartSelect() || isBitSelect();
	}

	/** Checks if this OPERATOR is typed by a real keyword: real (187), realtime (188), shortreal (205). */
	default boolean isRealOperator() {
		int opType = getOperatorType();
		return 187 == opType || 188 == opType || 205 == opType;
	}

	/** Checks if this OPERATOR is typed by the signed keyword (207). */
	default boolean isSignedOperator() {
		return 207 == getOperatorType();
	}

	/** Checks if this OPERATOR wraps a sequence given as its left operand: first_match (101), strong (18), weak (19). */
	default boolean isSequenceWrapper() {
		int opType = getOperatorType();
		return 101 == opType || 18 == opType || 19 == opType;
	}

	/** Checks if this OPERATOR yields a boolean not covered by the equality/relational checks: wildcard equality, implication "->" and equivalence "<->". */
	default boolean isBooleanResult() {
		return isConstraintOperator() || isImplication() || isEquivalence();
	}

	/** Checks if this OPERATOR is a statement that only holds other statements: block, fork-join, loop, if-else or case. */
	default boolean isAllowedStatement() {
		int opType = getOperatorType();
		for (IHidOperatorConstants.OperatorType t : new IHidOperatorConstants.OperatorType[] {
				IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT, IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT,
				IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT, IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT,
				IHidOperatorConstants.OperatorType.FOR_LOOP_STATEMENT, IHidOperatorConstants.OperatorType.FOREACH_LOOP_STATEMENT,
				IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT, IHidOperatorConstants.OperatorType.WHILE_LOOP_STATEMENT,
				IHidOperatorConstants.OperatorType.DO_WHILE_LOOP_STATEMENT, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT,
				IHidOperatorConstants.OperatorType.CASE_STATEMENT, IHidOperatorConstants.OperatorType.CASE_ITEM_STATEMENT }) {
			if (t.id == opType) {
				return true;
			}
		}
		return false;
	}
}
