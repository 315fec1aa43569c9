package ro.evvono.vlogdt.model.reflection;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELResolver;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Element that holds constants (localparams & parameters)
 * 
 */
public sealed interface IRfConstantsHolder extends IRfConstantsHolderElement
		permits RfOuterConstantsHolder, RfGenerateBlock, RfConfiguration, IRfInnerConstantsHolder {

	@Override
	RfNamedElement getEnclosingScope();

	@Override
	List<RfField> getLocalParameters();

	/**
	 * 
	 * @return list of constants whose values have to be determined through the
	 *         elaboration process.
	 */
	@Override
	@NotNull
	List<RfField> getLocalElabConstants();

	/**
	 * Entry point: elaborates this holder once per manager and stores resolved values for every
	 * holder touched in the local map.
	 */
	@Override
	default void elaborateConstants(final ELManager manager) {
		if (manager == null) {
			return;
		}

		if (manager.isStopped() || !manager.isEnabled()) {
			return;
		}

		// element is in progress or is resolved by now
		if (manager.getParamValues(this) != null) {
			return;
		}

		// Identity map: holders are keyed by instance, not by equals.
		final IdentityHashMap<IRfConstantsHolder, ELParamValues> localValues = new IdentityHashMap<IRfConstantsHolder, ELParamValues>(1);
		localValues.put(this, ELParamValues.create(true));

		manager.setParamValues(this, localValues.get(this));

		elaborateLocalConstants(null, manager, localValues);

		for (Map.Entry<IRfConstantsHolder, ELParamValues> e : localValues.entrySet()) {
			// Values are converted to resolved form only after all local constants were evaluated.
			manager.setParamValues(e.getKey(), ELUtils.toResolvedValues(e.getValue()));
		}
	}

	/**
	 * Evaluates each local constant in declaration order, so later constants can refer to earlier
	 * ones through the evaluator; inputMap must already hold an entry for this holder.
	 */
	default void elaborateLocalConstants(final ElementPath scopeEP, final ELManager manager,
			final IdentityHashMap<IRfConstantsHolder, ELParamValues> inputMap) {
		ELParamValues localValues = inputMap.get(this);

		final ELParamValuesHidEvaluator currentEvaluator = localValues.getEvaluatorFactory().createEvaluator(this, scopeEP, manager);

		// Inner holders such as functions and action blocks also see the values of enclosing
		// holders that are present in inputMap.
		if (this instanceof IRfInnerConstantsHolder) {
			// add the values already computed for the enclosing constant holders
			for (RfNamedElement enc = getEnclosingScope(); enc != null; enc = enc.getEnclosingScope()) {
				if (enc instanceof IRfConstantsHolder) {
					IRfConstantsHolder constantsHolder = (IRfConstantsHolder) enc;
					ELParamValues outerValues = inputMap.get(constantsHolder);

					if (outerValues != null && !outerValues.isEmpty()) {
						currentEvaluator.getLastValueContainer().addValues(outerValues);
					}
				}
			}
		}

		final List<RfField> localConstants = getLocalElabConstants();
		boolean isClass = (getEnclosingScope(RfClass.class) != null);

		// Statistics are skipped for constants inside a class.
		if (!isClass) {
			manager.stats.addConstantCount(localConstants.size());
		}

		// create an evaluation guardian with the local context as the elaboration owner
		IHidEvaluationGuardian freeEvaluationGuardian = ELUtils.createEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, this, scopeEP, false,
				manager);
		for (RfField p : localConstants) {
			if (manager.shouldMarkElaborated()) {
				if (p.getInitialValueOperator() != null) {
					p.getInitialValueOperator().addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
				}
			}

			boolean isValueUpdated = false;

			IHidObject expr = p.getInitialValueExpression();
			String paramName = p.getName();

			ElementPath localScopeEP = ELUtils.appendToPath(scopeEP, this);
			Map defparamMap = manager.getDefparams(localScopeEP);

			if (defparamMap != null) {
				isValueUpdated = ELResolver.computeConstantValueFromDefparamPart(false, localValues, paramName, p, defparamMap,
						manager.getScopeContext(scopeEP, ELUtils.getScopeName((IRfScopeElement) this)), currentEvaluator,
						true, localScopeEP, freeEvaluationGuardian, manager);
				// A defparam override wins over the declared initial value, and the rest of the
				// loop is skipped.
				if (isValueUpdated) {
					// update the evaluator with value from defparam
					currentEvaluator.putValueDirectly(paramName, localValues.getValue(paramName));
					continue;
				}
			}

			IELParamValue expressionValue = null;
			// Type parameters take their value from the data type, not from an initial value
			// expression.
			if (p.isTypeParameter()) {
				BitVectorContext paramTypeContext = p.getDataTypeBitVectorContext(currentEvaluator, true, null, manager);
				if (paramTypeContext != null && paramTypeContext.getType() != null) {
					expressionValue = ELParamValues.ParamValueType.create(paramTypeContext.getType(), paramTypeContext.getTypeName());
				}
			} else if (expr != null) {
				freeEvaluationGuardian.updateElement(p);
				expressionValue = XUtils.toParamValue(ELUtils.evaluate(expr, currentEvaluator,
						ELUtils.createEvaluationContext(currentEvaluator, p, scopeEP, manager), freeEvaluationGuardian));
			} else {
				// Constants with no initial value and that are not type parameters get no value at
				// all, not even UNRESOLVED.
				continue;
			}

			// An unevaluable expression is stored as UNRESOLVED and a problem is reported at the
			// declaration, spanning the parameter name.
			if (expressionValue == null) {
				expressionValue = IELParamValue.UNRESOLVED;

				IRfDefElement rfExp = p.getDeclaration();
				if (rfExp != null) {
					String errorMessage;
					if (ELUtils.isEnumName(p)) {
						errorMessage = "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}";
					} else {
						errorMessage = "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}";
					}
					int start = rfExp.getStartOffset();
					int stop = start + paramName.length();
					int line = rfExp.getStartLine();
					Map<String, String> pbAttrs = new HashMap<String, String>(4);
					// Only the parameter message, not the enum one, carries the element path
					// attribute.
					if (errorMessage.equals(
							"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}")) {
						if (scopeEP != null && !scopeEP.isEmpty()) {
							pbAttrs.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", scopeEP.toString());
						}
					}
					String paramTypeStr = "default";
					String exprStr = HidUtils.toNiceString(expr);
					manager.reportProblem(ElaborationDebugZone.SECOND_PASS, true, errorMessage, p, rfExp, start, stop, line,
							pbAttrs.isEmpty() ? null : pbAttrs, null, paramTypeStr, paramName, exprStr);
				}
			}

			localValues.setValue(paramName, expressionValue);
			// Stored in both places so later constants in this loop can use it.
			currentEvaluator.putValueDirectly(paramName, expressionValue);
			if (!isClass) {
				manager.stats.recordValue(expressionValue);

				manager.stats.incrementCount();
			}
		}
	}
}
