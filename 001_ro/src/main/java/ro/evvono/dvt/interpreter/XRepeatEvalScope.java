/*
 * Runs a repeat loop: nextObject returns the body while count is below limit2, and evalStatement
 * increments count before each statement. Past the inherited limit it either logs an error and
 * throws, or, in UVM runtime elaboration, logs a warning and ends the scope. Outside run mode each
 * step publishes count under a per-loop key through the evaluator; in lint mode the guardian
 * decides whether the body runs.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;

public class XRepeatEvalScope extends XEvalScope {
	private IHidObject body;
	/**
	 * Increases once per evalStatement call.
	 */
	private int count;
	/**
	 * Requested number of repetitions; compared against count in nextObject.
	 */
	private int limit2;
	private String indexKey;

	public XRepeatEvalScope(IRfNamedElement currentScope,
			IHidOperator operator, IHidEvaluator evaluator,
			BitVectorContext context, IHidEvaluationGuardian guardian,
			IHidObject body, int limit2, int idx) {
		super(currentScope, operator, evaluator, context, guardian);
		this.body = body;
		this.limit2 = limit2;
		// The idx suffix keeps the keys of different repeat loops apart in the evaluator.
		this.indexKey = DVTStringUtil.concat("[repeat index @", idx, "]");
	}

	@Override
	protected final ELParamValueScope evalStatement(IHidObject statement) {
		// Post-increment compares the old value: with limit 100, the call made when count is
		// already 100 fails.
		if (count++ >= limit) {
			String msg = "Repeat loop counter > " + limit;
			if (!isUvmRuntimeElab(guardian)) {
				guardian.logError(msg);
				throw new MaxLoopCountEvaluationException(operator, limit);
			} else {
				guardian.logWarning(msg);
				// No return follows, so the current statement is still evaluated after end().
				end();
			}
		}
		// Update iterator value
		if (!guardian.isRunMode()) {
			IELParamValue idxVal = evaluator.getValueDirectly(indexKey);
			if (idxVal == null) {
				// Created once with bounds 31 and 0; since count was already incremented, the
				// first statement publishes 1.
				idxVal = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.createWithValue(true,
								31, 0, BigInteger.valueOf(count)));
				evaluator.putValueDirectly(indexKey, idxVal);
			} else {
				// Later steps reuse the stored vector's shape with withValue, changing only the
				// number.
				idxVal = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector
						.withValue((VlogBitVector) idxVal.getNumber(), BigInteger.valueOf(count)));
				evaluator.putValueDirectly(indexKey, idxVal);
			}
		}
		return super.evalStatement(statement);
	}

	@Override
	protected IHidObject nextObject() {
		if (ended) {
			return null;
		}
		if (guardian.isLinterStaticAnalysisMode()) {
			return guardian.guardControlFlowConditionTested(null, operator.getLHValue(),
					evaluator, count < limit2 ? VlogBitVector.ONE_BIT
							: VlogBitVector.ZERO_BIT, count) ? body : null;
		}
		// With limit2 3 the body is returned while count is 0, 1 or 2.
		return count < limit2 ? body : null;
	}

	@Override
	protected boolean isRepeating() {
		return true;
	}
	
	public void setBody(IHidObject newBody) {
		this.body = newBody;
	}

	@Override
	protected boolean isLoop() {
		return true;
	}
}
