/*
 * Declares how a holder of elaboration constants computes their values. elaborateConstants is the
 * entry point: when parameter evaluation is enabled and the manager is idle, it registers an empty
 * value container, has evaluateLocalConstants fill it, then registers normalized values. Each
 * constant takes its value from a defparam when one applies, otherwise from its type context or
 * initial expression. Each value is written both to the container and to a running evaluator, so
 * later constants can refer to earlier ones. Inner holders also see values already stored for
 * enclosing holders.
 */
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
 * Sealed to four permitted kinds, so a new holder type has to be added to the permits list.
 * IRfInnerConstantsHolder narrows further with its own permits.
 */
public sealed interface IRfConstantsHolder
    extends
      IRfConstantsHolderElement
    permits
      RfOuterConstantsHolder,
      RfGenerateBlock,
      RfConfiguration,
      IRfInnerConstantsHolder {

  @Override
  RfNamedElement getEnclosingScope();

  @Override
  List<RfField> getLocalParameters();

  @Override
  @NotNull
  List<RfField> getLocalElabConstants();

  /** The default (initial value) expression of each local elaboration constant, by name. */
  default Map<String, IHidObject> getElabConstantDefaultExpressions() {
    // Entries follow getLocalElabConstants order. A repeated name keeps the last constant's
    // expression, and a constant without an expression maps to null.
    Map<String, IHidObject> expressions = new HashMap<>();
    for (RfField constant : getLocalElabConstants()) {
      expressions.put(constant.getName(), constant.getInitialValueExpression());
    }
    return expressions;
  }

  @Override
  default void elaborateConstants(ELManager mgr) {
    if (mgr == null) {
      return;
    }

    // Outside the idle phase, or with parameter evaluation disabled, nothing is computed and no
    // container is registered.
    if (!mgr.isParamEvalDisabled() && mgr.isIdlePhase()) {

      // don't enter paramvalues twice
      if (mgr.getParamValues(this) != null) {
        // already done
        return;
      }

      // create param values
      IdentityHashMap<IRfConstantsHolder, ELParamValues> values = new IdentityHashMap<>(1);
      {
        // The empty container is registered before evaluating, so the already-done check above
        // treats this holder as entered while its constants are still being computed.
        values.put(this, ELParamValues.createEmpty(true));
        mgr.addParamValues(this, values.get(this));
      }

      // No element path is passed in; evaluateLocalConstants joins this holder onto it for the
      // defparam lookup.
      evaluateLocalConstants(null, mgr, values);

      // normalize values and insert in elaboration manager only after
      // paramvalues have been evaluated
      {
        // The map holds this holder's container, which evaluateLocalConstants filled in place. Its
        // normalized form replaces the container registered at the start.
        for (Map.Entry<IRfConstantsHolder, ELParamValues> e : values.entrySet()) {
          mgr.addParamValues(e.getKey(), ELUtils.normalizeValues(e.getValue()));
        }
      }
    }
  }

  /**
   * Fills the container that valuesData holds for this holder, one constant at a time in
   * declaration order. valuesData must contain an entry for this holder, because its copy seeds
   * the evaluator.
   */
  default void evaluateLocalConstants(ElementPath elementPath, ELManager mgr,
      IdentityHashMap<IRfConstantsHolder, ELParamValues> valuesData) {
    ELParamValues values = valuesData.get(this);
    // The evaluator works on a copy, so every value is written to both values and the evaluator.
    // Without that, B = A * 2 could not see A = 4 and would not get 8.
    ELParamValuesHidEvaluator evaluator = values.copy().createHidEvaluator(this, elementPath, mgr);
    if (this instanceof IRfInnerConstantsHolder) {
      // The walk starts at the nearest enclosing scope and uses putAllIfAbsent. Names the
      // evaluator already holds win, then nearer holders win over farther ones.
      for (RfNamedElement scopeElement = getEnclosingScope(); //
          scopeElement != null; //
          scopeElement = scopeElement.getEnclosingScope()) {
        if (scopeElement instanceof IRfConstantsHolder) {
          IRfConstantsHolder scope = (IRfConstantsHolder) scopeElement;
          if (scope == scopeElement) {
            ELParamValues scopeValues = valuesData.get(scope);
            if (scopeValues != null && !scopeValues.isEmpty()) {
              evaluator.getLastValueContainer().putAllIfAbsent(scopeValues);
            }
          }
        }
      }
    }

    List<RfField> paramDecls = getLocalElabConstants();
    // Parameter statistics are kept in the manager state only outside classes.
    boolean purgeShadowedParamDecls =
        getEnclosingScope(RfClass.class) == null;

    if (purgeShadowedParamDecls) {
      // Counts the declarations; every evaluated field then counts one evaluation and one default
      // evaluation.
      mgr.state.recordParameterCount(paramDecls.size());
    }

    // One guardian serves the whole loop; updateElement points it at each field before that
    // field's expression is evaluated.
    IHidEvaluationGuardian guardian = //
        ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM,
            this, elementPath, false, mgr);

    for (RfField field : paramDecls) {
      // With HID resolution disabled, the initial-value operator is only tagged as elaborated;
      // evaluation below still goes ahead.
      if (mgr.isHidResolutionDisabled()
          && field.getInitialValueOperator() != null) {
        field.getInitialValueOperator().addQualifier(//
            HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
      }

      IHidObject initialValueExpression = field.getInitialValueExpression();
      String fieldKey = field.getName();
      ElementPath fullElementPath =
          ELUtils.joinPathWith(elementPath, this);
      Map defparams = mgr.getDefparams(fullElementPath);
      // A true result means a defparam supplied the value into values, and the else branch only
      // copies it into the evaluator. With no defparams, or no match, the constant is evaluated
      // from its own declaration.
      if (defparams == null || !ELResolver.computeConstantValueFromDefparamPart(false, values, fieldKey,
          field, defparams,
          mgr.getBuildConfigDefparams(elementPath, ELUtils.isVlogElement((IRfScopeElement) this)),
          evaluator, true, fullElementPath, guardian, mgr)) {

        IELParamValue paramValue = null;
        if (field.isTypeParameter()) {
          // A type parameter's value is the context type and number of its data type. A missing
          // context or type leaves it null, which becomes EMPTY with a reported problem below.
          BitVectorContext bvCtx =
              field.getDataTypeBitVectorContext(evaluator, true, null, mgr);
          paramValue = bvCtx == null || bvCtx.getContextType() == null //
              ? null //
              : ELParamValues.ParamValueType.of(bvCtx.getContextType(), bvCtx.getNumber());
        } else {
          if (initialValueExpression == null) {
            // A value parameter without an initial expression gets no value, no error and is not
            // counted; an enum literal without one has the one after the literal before it.
            IELParamValue enumValue = ELUtils.implicitEnumLiteralValue(field);
            if (enumValue != null) {
              values.put2(fieldKey, enumValue);
              evaluator.putValueDirectly(fieldKey, values.getSingle(fieldKey));
            }
            continue;
          }
          guardian.updateElement(field);
          paramValue =
              XUtils.getSelectProxy(ELUtils.evaluateHidObject(initialValueExpression, evaluator,
                  ELUtils.resolveBitVectorContext(evaluator, field, elementPath, mgr), guardian));
        }
        if (paramValue == null) {
          // Unresolved values fall back to EMPTY so later lookups still find the key.
          paramValue = IELParamValue.EMPTY;
          // Only a field with a declaration gets a problem reported; without one, EMPTY is stored
          // silently.
          IRfDefElement decl = field.getDeclaration();
          if (decl != null) {
            // The enum-name message is used for fields that ELUtils.isFieldKindEight accepts, and
            // the parameter message otherwise.
            String errorCode = ELUtils.isFieldKindEight(field)
                ? "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}"
                : "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}";

            int start = decl.getStartOffset();
            // The problem spans the name from the declaration start: a parameter WIDTH declared at
            // offset 120 covers 120 to 125.
            int end = start + fieldKey.length();
            int line = decl.getStartLine();
            Map<String, Object> problemArgs = new HashMap<>(4);
            // The element path is attached only for the parameter message and only when the path
            // is non-empty. An empty attribute map is passed as null.
            if (errorCode.equals("UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}") &&
                !(elementPath == null) && !elementPath.isEmpty()) {
              problemArgs.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", elementPath.toString());
            }
            mgr.logDeclarationError(ElaborationDebugZone.SECOND_PASS, //
                true, //
                errorCode, field, decl, start, end, line, problemArgs.isEmpty() ? null : problemArgs,
                null, //
                "default", fieldKey, //
                HidUtils.toNiceString(initialValueExpression));
          }
        }

        // Both writes keep the container and the evaluator in step before the next constant is
        // evaluated.
        values.put2(fieldKey, paramValue);
        evaluator.putValueDirectly(fieldKey, paramValue);

        // Counted once per stored value, EMPTY included. Values taken from defparams and constants
        // skipped by continue are not counted.
        if (purgeShadowedParamDecls) {
          mgr.state.countParameterEvaluation(paramValue);
          mgr.state.countParameterDefaultEvaluation();
        }
      } else {
        evaluator.putValueDirectly(fieldKey, values.getSingle(fieldKey));
      }
    }
  }


	/**
	 * Follows the same steps as evaluateLocalConstants. The difference is that a constant which is
	 * neither a type parameter nor has an initial expression is skipped outright, with no implicit
	 * enum value.
	 */
	default void elaborateLocalConstants(final ElementPath scopeEP, final ELManager manager,
			final IdentityHashMap<IRfConstantsHolder, ELParamValues> inputMap) {
		ELParamValues localValues = inputMap.get(this);

		// A copy seeds the evaluator, so each computed value is put into both localValues and the
		// evaluator.
		final ELParamValuesHidEvaluator currentEvaluator = localValues.copy().createHidEvaluator(this, scopeEP, manager);

		if (this instanceof IRfInnerConstantsHolder) {
			// add the values already computed for the enclosing constant holders
			for (RfNamedElement enc = getEnclosingScope(); enc != null; enc = enc.getEnclosingScope()) {
				if (enc instanceof IRfConstantsHolder) {
					IRfConstantsHolder constantsHolder = (IRfConstantsHolder) enc;
					ELParamValues outerValues = inputMap.get(constantsHolder);

					if (outerValues != null && !outerValues.isEmpty()) {
						// Enclosing holders are visited nearest first, and putAllIfAbsent keeps
						// names already present, so nearer values win over outer ones.
						currentEvaluator.getLastValueContainer().putAllIfAbsent(outerValues);
					}
				}
			}
		}

		final List<RfField> localConstants = getLocalElabConstants();
		// Parameter statistics are recorded only when there is no enclosing class. isClass gates
		// both this count and the per-constant counts below.
		boolean isClass = (getEnclosingScope(RfClass.class) != null);

		if (!isClass) {
			manager.state.recordParameterCount(localConstants.size());
		}

		// create an evaluation guardian with the local context as the elaboration owner
		IHidEvaluationGuardian freeEvaluationGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, this, scopeEP, false,
				manager);
		for (RfField p : localConstants) {
			if (manager.isHidResolutionDisabled()) {
				if (p.getInitialValueOperator() != null) {
					p.getInitialValueOperator().addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);
				}
			}

			boolean isValueUpdated = false;

			IHidObject expr = p.getInitialValueExpression();
			String paramName = p.getName();

			ElementPath localScopeEP = ELUtils.joinPathWith(scopeEP, this);
			Map defparamMap = manager.getDefparams(localScopeEP);

			// A successful defparam resolution stores its value in localValues; the evaluator is
			// then refreshed and no statistics are counted. A failed one falls through to normal
			// evaluation.
			if (defparamMap != null) {
				isValueUpdated = ELResolver.computeConstantValueFromDefparamPart(false, localValues, paramName, p, defparamMap,
						manager.getBuildConfigDefparams(scopeEP, ELUtils.isVlogElement((IRfScopeElement) this)), currentEvaluator,
						true, localScopeEP, freeEvaluationGuardian, manager);
				if (isValueUpdated) {
					// update the evaluator with value from defparam
					currentEvaluator.putValueDirectly(paramName, localValues.getSingle(paramName));
					continue;
				}
			}

			IELParamValue expressionValue = null;
			if (p.isTypeParameter()) {
				BitVectorContext paramTypeContext = p.getDataTypeBitVectorContext(currentEvaluator, true, null, manager);
				if (paramTypeContext != null && paramTypeContext.getContextType() != null) {
					expressionValue = ELParamValues.ParamValueType.of(paramTypeContext.getContextType(), paramTypeContext.getNumber());
				}
			} else if (expr != null) {
				freeEvaluationGuardian.updateElement(p);
				expressionValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(expr, currentEvaluator,
						ELUtils.resolveBitVectorContext(currentEvaluator, p, scopeEP, manager), freeEvaluationGuardian));
			} else {
				// Constants with no initial value and that are not type parameters get no value at
				// all, not even EMPTY.
				continue;
			}

			// An unevaluable expression is stored as EMPTY and a problem is reported at the
			// declaration, spanning the parameter name.
			if (expressionValue == null) {
				expressionValue = IELParamValue.EMPTY;

				IRfDefElement rfExp = p.getDeclaration();
				if (rfExp != null) {
					String errorMessage;
					if (ELUtils.isFieldKindEight(p)) {
						errorMessage = "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}";
					} else {
						errorMessage = "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}";
					}
					int start = rfExp.getStartOffset();
					// For a parameter named DEPTH at offset 40, the problem covers offsets 40 to
					// 45.
					int stop = start + paramName.length();
					int line = rfExp.getStartLine();
					Map<String, Object> pbAttrs = new HashMap<String, Object>(4);
					if (errorMessage.equals(
							"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}")) {
						if (scopeEP != null && !scopeEP.isEmpty()) {
							pbAttrs.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", scopeEP.toString());
						}
					}
					String paramTypeStr = "default";
					String exprStr = HidUtils.toNiceString(expr);
					manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true, errorMessage, p, rfExp, start, stop, line,
							pbAttrs.isEmpty() ? null : pbAttrs, null, paramTypeStr, paramName, exprStr);
				}
			}

			// Stored even when EMPTY, then counted once per value when outside a class.
			localValues.put2(paramName, expressionValue);
			currentEvaluator.putValueDirectly(paramName, expressionValue);
			if (!isClass) {
				manager.state.countParameterEvaluation(expressionValue);

				manager.state.countParameterDefaultEvaluation();
			}
		}
	}
}
