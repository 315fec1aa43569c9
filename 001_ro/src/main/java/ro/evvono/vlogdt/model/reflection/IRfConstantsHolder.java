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

  @Override
  default void elaborateConstants(ELManager mgr) {
    // A null manager means there is nothing to elaborate into, so the call is a no-op.
    if (mgr == null) {
      return;
    }

    if (!mgr.isParamEvalDisabled() && mgr.isIdlePhase()) {

      // don't enter paramvalues twice
      if (mgr.getParamValues(this) != null) {
        // already done
        return;
      }

      // create param values
      IdentityHashMap<IRfConstantsHolder, ELParamValues> values = new IdentityHashMap<>(1);
      {
        // An empty entry is registered before evaluation so a re-entrant call sees non-null values
        // and returns early instead of recursing.
        values.put(this, ELParamValues.createEmpty(true));
        mgr.addParamValues(this, values.get(this));
      }

      evaluateLocalConstants(null, mgr, values);

      // normalize values and insert in elaboration manager only after
      // paramvalues have been evaluated
      {
        // Values are normalized only after every constant has been evaluated, replacing the raw
        // entry registered above.
        for (Map.Entry<IRfConstantsHolder, ELParamValues> e : values.entrySet()) {
          mgr.addParamValues(e.getKey(), ELUtils.normalizeValues(e.getValue()));
        }
      }
    }
  }

  default void evaluateLocalConstants(ElementPath elementPath, ELManager mgr,
      IdentityHashMap<IRfConstantsHolder, ELParamValues> valuesData) {
    ELParamValues values = valuesData.get(this);
    // The evaluator works on a copy, so values inherited from enclosing scopes below never leak
    // into this holder's own entry.
    ELParamValuesHidEvaluator evaluator = values.copy().createHidEvaluator(this, elementPath, mgr);
    // Only inner holders inherit constants from enclosing holders; outer ones see just their own
    // values.
    if (this instanceof IRfInnerConstantsHolder) {
      for (RfNamedElement scopeElement = getEnclosingScope(); //
          scopeElement != null; //
          scopeElement = scopeElement.getEnclosingScope()) {
        if (scopeElement instanceof IRfConstantsHolder) {
          IRfConstantsHolder scope = (IRfConstantsHolder) scopeElement;
          if (scope == scopeElement) {
            ELParamValues scopeValues = valuesData.get(scope);
            if (scopeValues != null && !scopeValues.isEmpty()) {
              // Putting only absent keys means the nearest scope wins, since the walk runs from
              // the innermost scope outward.
              evaluator.getLastValueContainer().putAllIfAbsent(scopeValues);
            }
          }
        }
      }
    }

    List<RfField> paramDecls = getLocalElabConstants();
    // Shadowed declarations are tracked in the manager state only outside classes.
    boolean purgeShadowedParamDecls =
        getEnclosingScope(RfClass.class) == null;

    if (purgeShadowedParamDecls) {
      // Reserves one state slot per declaration; every evaluated field then adds one value and
      // advances once.
      mgr.state.reserve(paramDecls.size());
    }

    IHidEvaluationGuardian guardian = //
        ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM,
            this, elementPath, false, mgr);

    for (RfField field : paramDecls) {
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
      // A defparam override, when it applies, replaces evaluation of the default expression;
      // otherwise the default is computed below.
      if (defparams == null || !ELResolver.computeConstantValueFromDefparamPart(false, values, fieldKey,
          field, defparams,
          mgr.getBuildConfigDefparams(elementPath, ELUtils.isVlogElement((IRfScopeElement) this)),
          evaluator, true, fullElementPath, guardian, mgr)) {

        IELParamValue paramValue = null;
        if (field.isTypeParameter()) {
          BitVectorContext bvCtx =
              field.getDataTypeBitVectorContext(evaluator, true, null, mgr);
          paramValue = bvCtx == null || bvCtx.getContextType() == null //
              ? null //
              : ELParamValues.ParamValueType.of(bvCtx.getContextType(), bvCtx.getNumber());
        } else {
          if (initialValueExpression == null) {
            // A value parameter without an initial expression gets no value, no error and no state
            // slot.
            continue;
          }
          guardian.updateElement(field);
          paramValue =
              XUtils.getSelectProxy(ELUtils.evaluateHidObject(initialValueExpression, evaluator,
                  ELUtils.resolveBitVectorContext(evaluator, field, elementPath, mgr), guardian));
        }
        if (paramValue == null) {
          // Unresolved values fall back to UNKNOWN_VALUE so later lookups still find the key.
          paramValue = IELParamValue.UNKNOWN_VALUE;
          IRfDefElement decl = field.getDeclaration();
          if (decl != null) {
            String errorCode = ELUtils.isFieldKindEight(field)
                ? "UNRESOLVED_ENUM_NAME_VALUE: Cannot determine value of enum name ''{1}'' from expression: {2}"
                : "UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}";

            int start = decl.getStartOffset();
            // The reported range covers only the field name, from the declaration start to start
            // plus its length.
            int end = start + fieldKey.length();
            int line = decl.getStartLine();
            Map<String, Object> problemArgs = new HashMap<>(4);
            // The element path is attached only to parameter errors, not to enum name errors, and
            // only when the path is non-empty.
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

        values.putScoped(fieldKey, paramValue);
        // Storing the value in the evaluator as well lets later declarations in this loop refer to
        // it.
        evaluator.putValueDirectly(fieldKey, paramValue);

        if (purgeShadowedParamDecls) {
          mgr.state.addValue(paramValue);
          mgr.state.advance();
        }
      } else {
        // When a defparam supplied the value, the evaluator gets the non-shadowed value stored in
        // the values for this key.
        evaluator.putValueDirectly(fieldKey, values.getNonShadowed(fieldKey));
      }
    }
  }
}
