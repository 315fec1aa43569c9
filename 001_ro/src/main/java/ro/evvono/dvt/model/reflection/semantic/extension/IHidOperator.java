/*
 * Describes an operator node in the hid expression model: one left-hand value, an ordered
 * container of right-hand values, and many predicates that classify the operator. Most predicates
 * that compare OperatorType ids against getOperatorType() are complete here; the rest return false
 * until an implementation overrides them. The nested XEventControl and XEventControlValue types
 * handle event controls. XEventControl gathers the Hid references inside an event expression, and
 * XEventControlValue snapshots that expression's evaluated value. xGetCanonicEventControlKey
 * evaluates a list of event controls and turns it into one sorted, order-independent string key.
 * The copy defaults cast this to HidOperator, so each implementation is expected to be a
 * HidOperator.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

public interface IHidOperator extends IHidObject, IHidOccurrenceHolder,
		IHidOperatorConstants {
	/**
	 * Passes attachParent as true, so the added value gets this operator as its parent; the result
	 * is whatever the two-argument form returns.
	 */
	public default boolean addLHValue(IHidObject value) {
		return addLHValue(value, true);
	}

	/**
	 * Add the value at the left side of the operator
	 * @param value
	 * @param attachParent
	 * @return
	 */
	public boolean addLHValue(IHidObject value, boolean attachParent);

	/**
	 * Passes attachParent as true, like the left-hand overload.
	 */
	public default boolean addRHValue(IHidObject value) {
		return addRHValue(value, true);
	}

	public boolean addRHValue(IHidObject value, boolean attachParent);

	/**
	 * Return the left-hand value
	 * @return
	 */
	public IHidObject getLHValue();

	/**
	 * Returns container that holds the right-hand values
	 * @return
	 */
	public ListContainer<IHidObject> getRHValues();
	
	/**
	 * Treats a null container the same as an empty one, so callers can skip their own null check
	 * on getRHValues().
	 */
	public default boolean hasRHValues(){
		ListContainer<IHidObject> rhValues = getRHValues();
		return !(rhValues == null || rhValues.isEmpty());
	}

	/**
	 * Returns null both when no container exists and when it is empty, so a null result does not
	 * tell these two cases apart.
	 */
	public default IHidObject getFirstRHValue() {
		ListContainer<IHidObject> rhValues = getRHValues();

		return rhValues == null || rhValues.isEmpty() ? null : rhValues.get(0);
	}

	@Override
	public void deepClean();

	public IHidOperatorConstants.OperatorKind getOperatorKind();

	public int getOperatorType();

	public String getOperatorText();

	public Set<IHid> getLHHids(Set<HidFlatteningOption> flattenOpt);

	public Set<IHid> getRHHids(Set<HidFlatteningOption> flattenOpt);

	public boolean hasOccurrence(HidOperatorQualifier qualifier);

	@Override
	public @NotNull HidOperatorOccurrence getOccurrence();

	/**
	 * Defaults to null, meaning no resolved type; callers must handle null unless the
	 * implementation overrides this.
	 */
	public default ISDataAbstract getOperatorResolvedType() {
		return null;
	}

	/**
	 * The default is null, not an empty map, so callers have to null-check it before they iterate.
	 */
	public default Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> getSpecifiedArgumentValues() {
		return null;
	}

	/**
	 * Does this operator have its type(s) resolved?
	 * @return
	 */
	public boolean isOperatorResolved();

	/**
	 * Is this operator complete?
	 * @return
	 */
	public boolean isComplete();

	/**
	 * Returns the correspondent language
	 * @return
	 */
	public LanguageKind getLanguageKind();

	public default boolean isRangeOrPartSelect() {
		return false;
	}

	// utility
	public default boolean isAssociation() {
		// Predicates written this way depend only on the integer from getOperatorType(), so any
		// implementation that reports this id matches, whatever its class.
		if (OperatorType.ASSOCIATION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isEventControlOR() {
		if (OperatorType.EVENT_CONTROL_OR.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	/**
	 * Predicates that just return false here hold only when an implementation overrides them.
	 */
	public default boolean isAssignment() {
		return false;
	}

	public default boolean isImply() {
		return false;
	}

	public default boolean isNBAssignment() {
		return false;
	}

	public default boolean isInequality() {
		return false;
	}

	public default boolean isEqualityOrInequality() {
		return false;
	}

	public default boolean isEquality() {
		if (OperatorType.QUA_EQUALITY.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isMinus() {
		return false;
	}

	public default boolean isPlus() {
		return false;
	}

	public default boolean isArithmetic() {
		return false;
	}

	public default boolean isLogical() {
		return false;
	}

	public default boolean isLogicalNot() {
		return false;
	}

	public default boolean isLogicalShift() {
		return false;
	}

	public default boolean isColon() {
		return false;
	}

	public default boolean isIfCondition() {
		if (OperatorType.IF_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isCaseCondition() {
		if (OperatorType.CASE_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isCaseItemCondition() {
		if (OperatorType.CASE_ITEM_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isForCondition() {
		if (OperatorType.FOR_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isIfElseStatement() {
		if (OperatorType.IF_ELSE_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isForeachStatement() {
		if (OperatorType.FOREACH_LOOP_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isActionBlockCondition() {
		// True when any of the six condition predicates holds; an implementation that overrides
		// one of them changes this result too.
		if (isIfCondition() || isForCondition() || isCaseCondition() || isRepeatCondition()
				|| isWhileCondition() || isCaseItemCondition()) {
			return true;
		}
		return false;
	}

	public default boolean isAssertStatement() {
		if (OperatorType.ASSERT_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isReturnStatement() {
		return false;
	}

	public default boolean isSeqBlockStatement() {
		if (OperatorType.SEQ_BLOCK_STATEMENT.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isWaitEventControl() {
		return false;
	}

	public default boolean isWaitStatement() {
		return false;
	}

	public default boolean isForce() {
		// Unlike the id-based predicates, this checks an occurrence qualifier, so it can hold for
		// any operator type that carries that qualifier.
		return hasOccurrence(HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
	}

	public default boolean isRelease() {
		return false;
	}

	public default boolean isDeposit() {
		return false;
	}

	public default boolean isExprOrBitSelect() {
		return false;
	}

	public default boolean isAnyEdgeEvent() {
		return false;
	}

	public default boolean isTickCast() {
		return false;
	}

	public default boolean isInside() {
		return false;
	}

	public default boolean isConditionalTernary() {
		return false;
	}

	public default boolean isPlusIndexPartSelect() {
		return false;
	}

	public default boolean isMinusIndexPartSelect() {
		return false;
	}

	public default boolean isSequenceExprCycleDelayRange() {
		if (OperatorType.SEQ_EXPR_CYCLE_DELAY_RANGE.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isSequenceExprAbbrev() {
		if (OperatorType.SEQ_EXPR_ABBREV.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isSequenceRepetition() {
		if (OperatorType.SEQ_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isTransRepetition() {
		if (OperatorType.TRANS_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}


	public default boolean isTransItemRepetition() {
		if (OperatorType.TRANS_ITEM_REPETITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isVLOGConcatenation(boolean assigPatternAsConcat) {
		// With assigPatternAsConcat true, a NON_STANDARD_ASSIGNMENT_PATTERN also counts as a
		// concatenation; with false, only the CONCATENATION id matches.
		if (assigPatternAsConcat) {
			if (isNonStandardAssignmentPattern()) {
				return true;
			}
		}
		if (OperatorType.CONCATENATION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isStreamConcatenation() {
		if (OperatorType.STREAM_CONCATENATION_GT.id == getOperatorType()
				|| OperatorType.STREAM_CONCATENATION_LT.id == getOperatorType()) {
			return true;
		}
		return false;
	}


	public default boolean isInsideSet() {
		if (OperatorType.INSIDE_SET.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isDistSet() {
		if (OperatorType.DIST_SET.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isAssignmentPattern() {
		if (OperatorType.ASSIGNMENT_PATTERN.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isNonStandardAssignmentPattern() {
		if (OperatorType.NON_STANDARD_ASSIGNMENT_PATTERN.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isForeachCondition() {
		if (OperatorType.FOREACH_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isWhileCondition() {
		if (OperatorType.WHILE_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isRepeatCondition() {
		if (OperatorType.REPEAT_CONDITION.id == getOperatorType()) {
			return true;
		}
		return false;
	}
	
	public default boolean isForStep() {
		if (OperatorType.FOR_STEP.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isForInit() {
		if (OperatorType.FOR_INIT.id == getOperatorType()) {
			return true;
		}
		return false;
	}
	
	public default boolean isConcatOrAssignPatternOperator() {
		// Passes true, so non-standard assignment patterns are counted along with plain
		// concatenations, stream concatenations in either direction, and standard assignment
		// patterns.
		if (isVLOGConcatenation(true) || isStreamConcatenation() || isAssignmentPattern()) {
			return true;
		}
		return false;
	}
	
	public default boolean isIffExpression() {
		return false;
	}

	public default boolean isWithCoverpointBinsExpression() {
		return false;
	}

	public default boolean isCovergroupRangeList() {
		return false;
	}

	public default boolean isTransList() {
		return false;
	}

	public default boolean isIllegalBins() {
		return false;
	}

	public default boolean isBins() {
		return false;
	}

	public default boolean isBinsof() {
		return false;
	}

	public default boolean isIntersect() {
		return false;
	}

	public default boolean isIgnoreBins() {
		return false;
	}

	public default boolean isBinAssignment() {
		return false;
	}	

	public default boolean isCoverageOptionAssignment() {
		return false;
	}
	
	public default boolean isCoverpointExpression() {
		return false;
	}
	
	public default boolean isBreakStatement() {
		return false;
	}

	public default boolean isContinueStatement() {
		return false;
	}

	public default boolean isLetBody() {
		if (OperatorType.LET_BODY.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isVoidCast() {
		return false;
	}

	public default boolean isVlogDelayControlStatement() {
		return false;
	}

	public default boolean isDriveStrength() {
		return false;
	}

	public default boolean isDeassign() {
		return false;
	}

	public default boolean isVlogDisableForkStatement() {
		// isDisableStatement() defaults to false, so this stays false unless an implementation
		// overrides that predicate; even then, the left value must be an implicit object that
		// reports disable fork.
		if (!isDisableStatement()) {
			return false;
		}
		IHidObject lhValue = getLHValue();
		if (lhValue instanceof IHidImplicit && ((IHidImplicit) lhValue).isDisableFork()) {
			return true;
		}
		return false;
	}

	public default boolean isDisableStatement() {
		return false;
	}
	
	public default boolean isSoftConstraint() {
		return false;
	}
	
	public default boolean isConstraintSeqBlock() {
		return false;
	}
	
	/***
	 * Verilog ++ or --;
	 * @return
	 */
	public default boolean isIncrementOrDecrement() {
		return false;
	}

	/***
	 * Verilog ++;
	 * @return
	 */
	public default boolean isIncrement() {
		return false;
	}

	/***
	 * Verilog --;
	 * @return
	 */
	public default boolean isDecrement() {
		return false;
	}
	
	public default boolean isBitwise() {
		return false;
	}

	public default boolean isReduction() {
		return false;
	}

	public default boolean isRelational() {
		return false;
	}

	/**
	 * +=
	 * 
	 * @return
	 */
	public default boolean isPlusEqual() {
		return false;
	}

	/**
	 * -=
	 * 
	 * @return
	 */
	public default boolean isMinusEqual() {
		return false;
	}
	
	public default boolean isVlogEventControl() {
		return false;
	}
	
	public default boolean isVlogEventTrigger() {
		return false;
	}
	
	public default boolean isArithmeticShift() {
		return false;
	}

	public default boolean isWithClause(){
		return false;
	}
	
	/**
	 * <EXPR_COVERPOINT> with ( <EXPR_INTEGER> )
	 * <p>
	 * <SEQ_EXPR_CYCLE_DELAY_RANGE> with ( <EXPR_INTEGER> )
	 * @return
	 */
	public default boolean isWith() {
		return false;
	}
	
	public default boolean isLogicalAnd() {
		return false;
	}

	public default boolean isLogicalOr() {
		return false;
	}
	
	/**
	 * <EXPR_VARIABLE> with { ... }
	 * @return
	 */
	public default boolean isWithClauseConstraint() {
		return false;
	}
	
	public default boolean isPound() {
		return false;
	}

	public default boolean isPoundPound() {
		return false;
	}
	
	public default boolean isRepeat() {
		return false;
	}
	
	public default boolean isMinTypMax() {
		return false;
	}
	
	public default boolean isTypeReference() {
		return false;
	}
	
	public default boolean isComma() {
		return false;
	}

	/**
	 * <REPETITION_CYCLE_DELAY> *
	 * <p>
	 * <REPETITION_CYCLE_DELAY> ~*
	 * <p>
	 * <REPETITION_CYCLE_DELAY> +
	 *
	 * @return
	 */
	public default boolean isCycleDelay() {
		return false;
	}
	
	/**
	 * <SEQ_EXP_CYCLE_RANGE [X:Y]
	 * @return
	 */
	public default boolean isCycleDelayRange() {
		return false;
	}
	
	public default boolean isPropertyNot() {
		return false;
	}
	
	public default boolean isAssertBinary() {
		return false;
	}
	
	public default boolean isAssertSequential() {
		return false;
	}
	
	public default boolean isAssertDisableIff() {
		return false;
	}
	
	public default boolean isAssertImplication() {
		// Both parts default to false, so this holds only when an implementation overrides one of
		// them.
		if (isAssertOverlappingImplication() || isAssertNonOverlappingImplication()) {
			return true;
		}
		return false;
	}
	
	public default boolean isAssertOverlappingImplication() {
		return false;
	}
	
	public default boolean isAssertNonOverlappingImplication() {
		return false;
	}
	
	public default boolean isSignalAssignment() {
		return false;
	}
	
	public default boolean isLiteralRange() {
		return false;
	}
	
	/**
	 * { a, b } or { [a], [b] }
	 * @return
	 */
	public default boolean isAggregate() {
		// Needs both the variadic kind and the IS_AGGREGATE occurrence qualifier; either one alone
		// gives false.
		if(OperatorKind.VARIADIC_OPERATOR == getOperatorKind() 
				&& hasOccurrence(HidOperatorQualifier.IS_AGGREGATE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * <sname> of <sname> of <sname>
	 * Ex: signal a, b, c: STD.STANDARD.INTEGER
	 * <ENTITY>.a
	 * <ENTITY>.b
	 * <ENTITY>.c
	 * <ENTITY>.STD
	 * <STD>.STANDATD
	 * <STANDARD>.INTEGER 
	 * @return
	 */
	public default boolean isSelectList() {
		if (OperatorType.SELECT_LIST.id == getOperatorType()) {
			return true;
		}
		return false;
	}
	
	/////////////////////////////////////////////////////
	/// VHDL
	/////////////////////////////////////////////////////
	
	/**
	 * { a, b}
	 */
	public default boolean isVHDLConcatenation() {
		return false;
	}
	
	/**
	 * posedge|negedge <EXPR_BOOLEAN>
	 * edge <EXPR_BOOLEAN>
	 * @return
	 */
	public default boolean isVhdlEventControl() {
		return false;
	}
	
	/**
	 * <choices> { or <choices> }
	 * @return
	 */
	public default boolean isChoicesOR() {
		return false;
	}

	/**
	 *  <signature_separator>
	 *  
	 *  <signature_separator> 
	 *  signature_type+
	 *  <signature_separator> 
	 *  return signature_type
	 *  
	 *  VHDL 2008
	 * @return
	 */
	public default boolean isSignatureArgs() {
		if (OperatorType.SIGNATURE_ARGS.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isSignature() {
		if (OperatorType.SIGNATURE.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isExternalName() {
		if (OperatorType.EXTERNAL_NAME.id == getOperatorType()) {
			return true;
		}
		return false;
	}

	public default boolean isReport() {
		return false;
	}

	public default boolean isNext() {
		return false;
	}

	public default boolean isExit() {
		return false;
	}

	public default boolean isBar() {
		return false;
	}

	public default boolean isDeclarationList() {
		return false;
	}

	
	
	public default HidOperator shallowCopy() {
		// Returns this same object cast to HidOperator rather than a new instance; an
		// implementation that is not a HidOperator gets a ClassCastException.
		return (HidOperator) this;
	}

	@Override
	public default HidOperator hidObjectCopy() {
		return (HidOperator) this;
	}

	/**
	 * Ignores the additional masks and returns this same object, as the no-argument form does.
	 */
	public default HidOperator shallowCopy(MaskType[] additional) {
		return (HidOperator) this;
	}

	/**
	 * Inner class used to keep the track of the events that
	 * controls the blocking/no-blocking statements 
	 */
	class XEventControl {
		/**
		 * Event expression this control watches; the constructor collects the Hid references
		 * inside it into hids.
		 */
		public IHidObject hidObject;
		public XEventControlKind eventKind;
		
		public IHidObject iffCondOperator;
		public HidAccess cbAccessEval;
		
		/**
		 * A LinkedHashSet keeps each Hid once even when the traversal reaches it by several paths,
		 * and keeps them in traversal order.
		 */
		public Set<Hid> hids;
		
		public XEventControl(IHidObject hidObject, XEventControlKind eventKind, HidAccess cbAccessEval,
				IHidObject iffCondOperator) {
			this.hidObject = hidObject;
			this.eventKind = eventKind;
			this.iffCondOperator = iffCondOperator;
			this.cbAccessEval = cbAccessEval;
			// The set must exist before collectHids runs, because collectHids adds into it.
			this.hids = new LinkedHashSet<>();
			collectHids(this.hids, hidObject);
		}
		
		/**
		 * Walks the expression recursively. Implicit objects and connected-type hids add nothing;
		 * operators recurse into their left value and then each right value; accesses recurse into
		 * their parent and then their selects or arguments. Objects of any other kind are passed
		 * over silently.
		 */
		private void collectHids(Set<Hid> hids2, IHidObject hid) {
			if(HidUtils.isHidImplicit(hid)) {
				return;
			}
			else if(HidUtils.isHid(hid)) {
				// A connected-type hid is skipped whole, and none of its parents are added either.
				if (AssociationUtils.isConnectedType(hid)) {
					return;
				}
				hids2.add((Hid) hid);
				Hid parentHid = ((Hid) hid).getParentHid();
				// Walks up while the parent element has an associated type, and adds a parent only
				// if its alias-resolved type is a class or composite type. For a.b.c where b's
				// element is associated with a composite type, both c and b are collected.
				while (parentHid != null && parentHid.getElement() instanceof IRfAssociatedTypeElement) {
					IRfNamedElement assocType = XValueHolderFactory
							.resolveTypeAlias(((IRfAssociatedTypeElement) parentHid.getElement()).getAssociatedType());
					if (assocType instanceof IRfClassElement || assocType instanceof IRfCompositeTypeElement) {
						hids2.add(parentHid);
					}
					parentHid = parentHid.getParentHid();
				}
			}
			else if(HidUtils.isHidAccessArgs(hid)) {
				// This branch casts the object to HidAccess, so an args access is also an access;
				// it is tested before the plain access branch so that its arguments are not
				// skipped.
				collectHids(hids2, ((HidAccess)hid).getParentHid());
				List<?> hidEv = ((IHidAccessArgs)hid).getArgumentValues();
				if(hidEv != null) {
					// Each argument is cast to IHidObject, so the argument list must contain only
					// hid objects.
					for(Object arg : hidEv) {
						collectHids(hids2, (IHidObject)arg);
					}
				}
			}
			else if(HidUtils.isOperator(hid)) {
				// Reads the lhValue and rhValues fields directly and checks each one for null,
				// because either can be unset.
				if(((HidOperator)hid).lhValue != null) {
					collectHids(hids2, ((HidOperator)hid).lhValue);
				}
				if(((HidOperator)hid).rhValues != null) {
					for(IHidObject r : ((HidOperator)hid).rhValues) {
						collectHids(hids2, r);
					}
				}
			}
			else if(HidUtils.isHidAccess(hid)) {
				// Collects the parent first and then each select, so for a[i] the Hids of a come
				// before those of i.
				collectHids(hids2, ((HidAccess)hid).getParentHid());
				ListContainer<IHidObject> selects = ((HidAccess)hid).getSelectsContainer();
				if(selects != null) {
					for(IHidObject h : selects) {
						collectHids(hids2, h);
					}
				}
			}
		}

		
	}
	
	/**
	 * The constant name becomes part of each key that xGetCanonicEventControlKey builds, so
	 * renaming a constant changes those keys.
	 */
	enum XEventControlKind {
        /**
         * Posedge praram value kind.
         */
        POSEDGE, /**
                  * Negedge praram value kind.
                  */
        NEGEDGE, /**
                  * Edge praram value kind.
                  */
        EDGE, CHANGE; 
    }
	
	/**
	 * Inner class used to keep the track of the events that
	 * controls the blocking/no-blocking statements 
	 */
	class XEventControlValue {
		/**
		 * Snapshot of the evaluated value; the constructor fills it in a way that depends on the
		 * holder type, and it stays null when the scope or its value is null.
		 */
		public IELParamValue value;
		public XEventControlKind eventKind;
		/**
		 * Unwrapped live value, not a copy; getUniqueId looks it up in the factory.
		 */
		public IELParamValue original;
		
		public IHidObject hidObject;
		
		public IHidEvaluator scope;
		
		public boolean isIffCondTrue;
		
		public boolean isEvent;
		public boolean isArray;
		
		public XEventControlValue(IHidObject hidObject, ELParamValueScope scope, boolean isIffCondTrue, 
				XEventControlKind eventKind) {
			// The event-holder test comes first, so an event holder is captured by its number even
			// if a later branch would also match it.
			if(scope != null && scope.value instanceof XValueHolder.XEventValueHolder) {
				this.value = ELParamValues.ParamValueNumber.ofNumber(((XValueHolder.XEventValueHolder) scope.value).getNumber());
			}
			else if (scope != null && scope.value instanceof XArrayValueHolder) {
				// An array holder is captured through its deepCopy rather than shared.
				this.value = ((XArrayValueHolder) scope.value).deepCopy();
			}
			else if(scope != null && scope.value instanceof XValueHolder) {
				// Other holders are recorded by their tag as an integer bit vector, and a null
				// holder is recorded as -1; a holder with tag 4 becomes the number 4.
				this.value = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(scope.value.isNull() ? -1
						: ((XValueHolder) scope.value).getTag()));
			}
			else if(scope != null && scope.value != null) {
				// Any remaining non-null value is copied with copyOf.
				this.value = ELParamValues.ParamValueNumber.copyOf(scope.value);
			}
			this.hidObject = hidObject;
			// Stays null when scope is null, and then getUniqueId passes null to the factory.
			this.original = scope == null ? null : XUtils.unwrapValue(scope.value, true);
			this.isIffCondTrue = isIffCondTrue;
			this.eventKind = eventKind;
			// The flags are worked out from scope.value, following the same type tests as the
			// value branches above.
			this.isEvent = scope != null && scope.value instanceof XValueHolder.XEventValueHolder ? true : false;
			this.isArray = scope != null && scope.value instanceof XArrayValueHolder ? true : false;
			// Keeps only the evaluator from the scope; the scope object itself is not retained.
			this.scope = scope == null ? null : scope.evaluator;
		}
		
		/**
		 * Calls getIndex with false, where xGetCanonicEventControlKey calls it with true.
		 */
		public int getUniqueId(IHidEvaluationGuardian guard) {
			return guard.getFactory().getIndex(original, false);
		}
	}
	
	
	/**
	 * The default null means no event controls; xGetCanonicEventControlKey then returns null.
	 */
	public default List<XEventControl> xEventControls(IHidEvaluationGuardian guard) {
		return null;
	}
	
	public default List<XEventControlValue> xEventControlValues(List<XEventControl> eventControls, IHidEvaluator eval,
			BitVectorContext bitVectorContext, IHidEvaluationGuardian guard) {
		return null;
	}
	
	/**
	 * The default reports no trigger, so implementations without event handling never fire.
	 */
	public default boolean xEventTriggered(List<XEventControlValue> cbList, List<XEventControlValue> eventControlValues, 
			IHidEvaluationGuardian guard) {
		return false;
	}
	
	/**
	 * Returns the shared EMPTY scope rather than null.
	 */
	public default ELParamValueScope xPostMethodExecute(IELParamValue result, BitVectorContext bitVectorContext, 
			IHidEvaluationGuardian guard) {
		return ELParamValueScope.EMPTY;
	}
	
	public default String getLabel() {
		return null;
	}
	
	public default boolean xIsDriverOnLHS() {
		return false;
	}
	
	public default IHidObject xGetAssignmentLHS() {
		// By default the assignment target is just the left-hand value.
		return getLHValue();
	}
	
	/**
	 * Builds one key per event control as kind, "_", then either the factory index of its
	 * evaluated value or its text, and appends select text for accesses. The keys are sorted and
	 * joined with "|", so listing order does not matter. For example, NEGEDGE on an object with
	 * index 7 and POSEDGE on one with index 3 give "NEGEDGE_7|POSEDGE_3".
	 */
	public default String xGetCanonicEventControlKey(IHidEvaluator eval, IHidEvaluationGuardian guard) {
		try {
			List<IHidOperator.XEventControl> eventControls = this.xEventControls(guard);
			// Gives null rather than an empty string when there are no controls.
			if(eventControls == null || eventControls.isEmpty()) {
				return null;
			}
			
			XValueHolderFactory factory = guard.getFactory();
			List<String> ecKeys = new ArrayList<>(eventControls.size());
			for(IHidOperator.XEventControl xec : eventControls) {
				if(HidUtils.isHid(xec.hidObject)) {
					// The skip sentinel adds no key, so a list made only of skip controls produces
					// an empty joined string.
					if(xec.hidObject == Hid.EVALUATE_SKIP_HID) {
						continue;
					}
					// Each evaluation gets a fresh guard.copy(), so the guard passed in is never
					// given to the evaluator directly.
					IELParamValue toEventVal = XUtils.unwrapValue(XUtils.getSelectProxy(ELUtils.evaluateHidObject(xec.hidObject, eval,
							(BitVectorContext)null, guard.copy())), false);
					int eventObjId = factory.getIndex(toEventVal, true);
					String cbKey = DVTStringUtil.concat(new Object[] { xec.eventKind, "_", eventObjId });
					ecKeys.add(cbKey);
				}
				else if (HidUtils.isHidAccess(xec.hidObject)) {
					IELParamValue toEventVal = XUtils.unwrapValue(
							XUtils.getSelectProxy(ELUtils.evaluateHidObject((IHidObject)XUtils.asHid(xec.hidObject), eval,
									(BitVectorContext)null, guard.copy())),
							false);
					StringBuilder sd = new StringBuilder();
					ListContainer<IHidObject> selects = ((HidAccess)xec.hidObject).getSelectsContainer();
					if (selects != null && !selects.isEmpty()) {
						for (IHidObject select : selects) {
							// A range or part select is written as "[lhs : rhs]" and other selects
							// as their plain value, with no separator between them. Selecting 7
							// down to 0 on an object with index 5 under POSEDGE gives
							// "POSEDGE_5[[7 : 0]]".
							if(HidUtils.isOperator(select) && ((HidOperator) select).isRangeOrPartSelect()) {
								String lhs = getOperandStringValue(((HidOperator) select).lhValue, eval, guard);
								// Uses only the first right value, so a range select needs at
								// least one right value here.
								String rhs = getOperandStringValue(((HidOperator) select).rhValues.get(0), 
										eval, guard);
								sd.append("[").append(lhs).append(" : ").append(rhs).append("]");
							}
							else {
								sd.append(getOperandStringValue(select, eval, guard));
							}
						}
					}
					int eventObjId = factory.getIndex(toEventVal, true);
					String cbKey = DVTStringUtil.concat(new Object[] { xec.eventKind, "_", eventObjId,
							"[", sd, "]"});
					ecKeys.add(cbKey);
				}
				else {
					// Objects that are neither hids nor accesses are keyed by their text form
					// without being evaluated.
					String cbKey = DVTStringUtil.concat(new Object[] { xec.eventKind + "_"
							+ HidUtils.toString(xec.hidObject, true, true)});
					ecKeys.add(cbKey);
				}
			}
			// Sorting makes the key independent of the order of the controls, so the same events
			// in another order give the same key.
			Collections.sort(ecKeys);
			return String.join("|", ecKeys);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Inside an inst-block evaluator, a non-implicit operand is evaluated and its display string
	 * is used; otherwise the operand's source text is used. So a select index i holding 3 gives
	 * the value's display text in the first case and "i" in the second.
	 */
	static String getOperandStringValue(IHidObject operand, IHidEvaluator eval, IHidEvaluationGuardian guard) {
		boolean isInstBlock = XUtils.isInstBlock(eval);
		if(!HidUtils.isHidImplicit(operand) && isInstBlock) {
			return XUtils.getSelectProxy(ELUtils.evaluateHidObject(operand, eval, (BitVectorContext)null, guard.copy())).toDisplayString(null, 10, false, false);
		}
		
		return HidUtils.toString(operand, true, true);
	}
	
	/**
	 * Defaults to false for any object; only implementations that recognize null tests override
	 * it.
	 */
	public default boolean isNullTest(IHidObject hidObject) {
		return false;
	}
	
	public default boolean isNotNullTest(IHidObject hidObject) {
		return false;
	}
	
	/**
	 * The default null means no assertion transform is offered; callers must check for null.
	 */
	public default AssertTM transformConcurrentAssert(HidEvalCenter.ConcurrentAssertStatement stmt, IHidEvaluator eval,
			IRfAssertExpectElement hidAssert, HidOperator rootOperator, IHidEvaluationGuardian guard) {
		return null;
	}
}
