/*
 * Models one assertion-machine state for a repetition (abbreviated delay) operator.
 * computeAbbrevDetails turns the operator's text and left operand into lower and upper bounds,
 * evaluating expressions in the given scope. Those bounds and the delay operator are fixed per
 * instance. execute routes by the state's qualifier to prev, start or end behaviour. Start and end
 * share a repetition count kept in the cursor's runtime info, so a cursor must pass the start
 * state before the end state.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

public class AssertTMStateAbbrevDelay extends AssertTMStateExecute {

	protected AbbrevTuple abbrevTuple;

	public static enum AssertAbbrevKind {
		/**
		 * getText supplies this label for the error messages built in computeAbbrevDetails.
		 */
		CONSECUTIVE("Consecutive"), GOTO("Goto"), NONCONSECUTIVE("Nonconsecutive");

		private final String text;

		private AssertAbbrevKind(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	public static class AbbrevDetails {
		/**
		 * Minimum number of evaluation
		 */
		public final int left;
		/**
		 * Maximum number of evaluations, -2 used for finding placeholder and -1 is unlimited
		 */
		public final int right;

		public final AssertAbbrevKind kind;

		public final IHidOperatorConstants.OperatorKind operatorKind;
		/**
		 * Finding markers
		 */
		public static final int UNLIMITED = -1;
		/**
		 * UNLIMITED in right means no upper bound; EMPTY is set when the operand gave a single
		 * count and no upper bound at all.
		 */
		public static final int EMPTY = -2;

		public AbbrevDetails(int left, int right, AssertAbbrevKind kind) {
			this.left = left;
			this.right = right;
			this.kind = kind;

			// Since UNLIMITED differs from EMPTY, this reduces to right != EMPTY: right -1 or 5
			// gives a binary kind, and only -2 gives a unary one.
			this.operatorKind = (right == UNLIMITED || right != EMPTY) ? IHidOperatorConstants.OperatorKind.BINARY_OPERATOR
					: IHidOperatorConstants.OperatorKind.UNARY_OPERATOR;
		}

	}

	public static class AbbrevTuple {
		public final AssertTMStateAbbrevDelay prevState;
		public final AssertTMStateAbbrevDelay endState;
		public final AssertTMStateAbbrevDelay startState;

		/**
		 * Takes the states in prev, start, end order, which differs from the field declaration
		 * order.
		 */
		public AbbrevTuple(AssertTMStateAbbrevDelay prevAbbrev, AssertTMStateAbbrevDelay startAbbrev,
				AssertTMStateAbbrevDelay endAbbrev) {
			this.prevState = prevAbbrev;
			this.endState = endAbbrev;
			this.startState = startAbbrev;
		}
	}

	/**
	 * Classifies by substring in the order tested, so the first match wins; for example, text with
	 * both '*' and '=' is CONSECUTIVE. Null text throws IllegalStateException, and text with none
	 * of the four throws UnsupportedOperationException.
	 */
	public static final AssertAbbrevKind getAbbreKind(String operatorText) {
		if (operatorText == null) {
			throw new IllegalStateException("Null operator text when creating abbrev state");
		} else if (operatorText.indexOf("*") >= 0) {
			return AssertAbbrevKind.CONSECUTIVE;
		} else if (operatorText.indexOf("+") >= 0) {
			return AssertAbbrevKind.CONSECUTIVE;
		} else if (operatorText.indexOf("->") >= 0) {
			return AssertAbbrevKind.GOTO;
		} else if (operatorText.indexOf("=") >= 0) {
			return AssertAbbrevKind.NONCONSECUTIVE;
		} else {
			throw new UnsupportedOperationException(
					"Unknown operator text '" + operatorText + "' when creating abbrev state");
		}
	}

	/**
	 * Each failed evaluation throws UnknownHidObjectEvaluationException instead of falling back to
	 * defaults.
	 */
	public static final AbbrevDetails computeAbbrevDetails(IHidOperator operator, IHidEvaluator scope) {
		final AssertAbbrevKind kind = getAbbreKind(operator.getOperatorText());
		final IHidObject lh = operator.getLHValue();
		// for cases where the delay operator is composed of ##[var_expr or range], ##[*] and ##[+] operators
		// where the first argument of repetition is dollar or unbounded
		// TODO review: IHidImplicitConstants.isUndefinedId(name) instead?
		if (lh instanceof IHidImplicit) {
			IHidImplicit lhImp = (IHidImplicit) lh;
			if (lhImp == lh) { // ensure that the hidObject is actually implicit (direct call)
				String name = lhImp.getName();
				// An unnamed implicit operand means no count was written: the lower bound is 0
				// when the text contains '*' and 1 otherwise, with no upper bound.
				if (name == null || name.isEmpty()) {
					// 0 or 1 depending on the `[*`,
					// +1 should be done by the delay operator?? 
					return new AbbrevDetails(operator.getOperatorText().contains("*") ? 0 : 1, AbbrevDetails.UNLIMITED,
							kind);
				}
			}
			// fall-back model
		}
		// delay operator where the first argument is an expression
		IHidEvaluationGuardian guardian = scope.getCachedSimGuardian(false);

		// single repetition count: evaluate the argument, no upper bound is given
		if (lh instanceof IHidImplicit || lh instanceof IHid || lh instanceof IHidAccessArgs) {
			// A single value becomes the lower bound, and right is set to EMPTY so the details are
			// unary; a named implicit also lands here. For example, an operand evaluating to 3
			// gives left 3, right -2.
			ELParamValueScope lhScope = ELUtils.evaluateHidObject(lh, scope, (BitVectorContext) null, guardian);
			if (ELUtils.isEmptyScope(lhScope)) {
				throw new UnknownHidObjectEvaluationException(lh,
						"Fail to evaluate '" + lh + "' in scope '" + scope + "' while computing " + kind.getText()
								+ " in sequence repetition + '" + operator + "'.");
			}

			int min = lhScope.value.getIntValue();
			return new AbbrevDetails(min, AbbrevDetails.EMPTY, kind);
		} else if (lh instanceof IHidOperator) {
			// A nested operator holds a range: its left operand is the lower bound, and its first
			// right operand is the upper bound. Operands evaluating to 2 and 5 give left 2, right
			// 5 and a binary kind.
			IHidObject innerLhHidObj = ((IHidOperator) lh).getLHValue();
			ELParamValueScope lhScope = ELUtils.evaluateHidObject(innerLhHidObj, scope, (BitVectorContext) null,
					guardian);

			if (ELUtils.isEmptyScope(lhScope)) {
				throw new UnknownHidObjectEvaluationException(innerLhHidObj,
						"Fail to evaluate '" + innerLhHidObj + "' in scope '" + scope + "' while computing "
								+ kind.getText() + " in sequence repetition + '" + operator + "'.");
			}

			int min = lhScope.value.getIntValue();
			IHidObject rhPlaceHolder = ((IHidOperator) lh).getFirstRHValue();
			if (rhPlaceHolder instanceof IHidImplicit) {
				IHidImplicit ihl = (IHidImplicit) rhPlaceHolder;

				// parameterized delay range containing unlimited upper bound
				if (ihl == rhPlaceHolder) {
					String name = ihl.getName();
					// An unnamed implicit or '$' upper bound means unbounded, so right becomes
					// UNLIMITED without being evaluated.
					if (name == null || name.isEmpty() || "$".equals(name))
						return new AbbrevDetails(min, AbbrevDetails.UNLIMITED, kind);
				}
			}

			lhScope = ELUtils.evaluateHidObject(rhPlaceHolder, scope, (BitVectorContext) null, guardian);
			if (ELUtils.isEmptyScope(lhScope)) {
				throw new UnknownHidObjectEvaluationException(innerLhHidObj,
						"Fail to evaluate '" + rhPlaceHolder + "' in scope '" + scope + "' while computing "
								+ kind.getText() + " in sequence repetition + '" + operator + "'.");
			}

			int max = lhScope.value.getIntValue();
			return new AbbrevDetails(min, max, kind);
		} else {
			throw new UnknownHidObjectEvaluationException(operator, "Fail to evaluate '" + operator + "' in scope '"
					+ scope + "' while computing " + kind.getText() + " in sequence repetition.");
		}
	}

	public final AbbrevDetails abbrevDetails;
	/**
	 * Returned by the end state while the lower bound is not yet reached, so another repetition
	 * runs.
	 */
	protected final IHidOperator delayOperator;

	protected AssertTMStateAbbrevDelay(AssertStateKind kind, IHidOperator hidObject, IHidEvaluator hidEvaluator,
			AbbrevDetails abbrevDetails, IHidOperator delayOperator, AssertTM transitionMachine) {
		super(kind, hidObject, transitionMachine);
		this.abbrevDetails = abbrevDetails;
		this.delayOperator = delayOperator;
	}

	@Override
	public final IHidObject execute(AssertTMCursor cursor) {
		// Qualifiers are tested in prev, start, end order, so a state carrying several runs only
		// the first; a state with none throws.
		if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_PREV)) {
			return this.executePrevState(cursor);
		} else if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_START)) {
			return this.executeStartState(cursor);
		} else if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.ABBREV_END)) {
			return this.executeEndState(cursor);
		} else {
			throw new UnknownHidObjectEvaluationException(this.getHidObject());
		}
	}

	protected IHidObject executePrevState(AssertTMCursor cursor) {
		return IXSampledValueFactory.ONE_IMPLICIT;
	}

	protected IHidObject executeStartState(AssertTMCursor cursor) {
		// The count is kept in the cursor's runtime info rather than in this state. When it is
		// absent it counts as 0, so the first pass stores 1.
		Integer counter = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		if (counter == null) {
			counter = 0;
		}

		counter = counter + 1;
		cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT, counter);
		return IXSampledValueFactory.ONE_IMPLICIT;
	}

	protected IHidObject executeEndState(AssertTMCursor cursor) {
		// Expects executeStartState to have stored the count first. The upper bound is not
		// checked: with left 2, a count of 1 returns the delay operator for another pass, and a
		// count of 2 returns ONE_IMPLICIT.
		Integer counter = (Integer) cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.ABBREV_COUNT);
		if (counter >= abbrevDetails.left) {
			// the upper limit is neglected --> * means zero or more, while + means one or more
			return IXSampledValueFactory.ONE_IMPLICIT;
		}
		return this.delayOperator;
	}

	/**
	 * The constructor does not set this field, so it stays null until this is called.
	 */
	public void setAbbrevTuple(AbbrevTuple abbrevTuple) {
		this.abbrevTuple = abbrevTuple;
	}

}
