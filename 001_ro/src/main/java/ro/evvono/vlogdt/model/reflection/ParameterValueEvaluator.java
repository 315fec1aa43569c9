package ro.evvono.vlogdt.model.reflection;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.interpreter.XParameterValueEvaluator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

/**
 * Class that evaluates the actual values for the generics of the design elements.
 */
public class ParameterValueEvaluator {
  /**
   * The scope to seek in for the type parameter, when evaluating non-override type parameters.
   */
  protected RfNamedElement closestParamScopeDefaults;

  /**
   * The scope to seek in for the type parameter, when evaluating override type parameters.
   */
  protected RfNamedElement closestParamScopeOverrides;

  /**
   * Maps a type parameter name to it's evaluated value, in the context described by
   * {@link #closestParamScopeDefaults}.<br>
   * Saving the evaluated type parameter value to this cache avoids reevaluation.
   */
  protected Map<String, IParameterValue> typeDefaultsCache;

  /**
   * Maps a type parameter name to it's evaluated value, in the context described by
   * {@link #closestParamScopeOverrides}.<br>
   * Saving the evaluated type parameter value to this cache avoids reevaluation.
   */
  protected Map<String, IParameterValue> typeOverridesCache;

  /**
   * Saves non-type parameter values described by {@link #closestParamScopeDefaults}.
   */
  protected IHidEvaluator nonTypeDefaultsSubEvaluator;

  /**
   * Saves non-type parameter values described by {@link #closestParamScopeOverrides}.
   */
  protected IHidEvaluator nonTypeOverridesSubEvaluator;

  /**
   * Guardian, initiated in the context of the parameterized type, which is used to evaluate elaboration
   * expressions.
   */
  protected IHidEvaluationGuardian evalGuardian;

  /**
   * If {@code true}, this object is a dummy evaluator, which initializes itself when calling
   * {@link #update(RfParamElement, RfNamedElement)}.
   */
  protected boolean isDummy = true;

  /**
   * If {@code true}, the next update operation will create a new evaluator instance, not affecting the one being updated.
   */
  protected boolean copyOnNextUpdate;

  /**
   * The replace mode used in the next update operation.
   */
  protected ReplaceMode replaceMode;

  protected ELManager manager;


  /**
   * Defines the replace mode used when updating.
   * 
   *
   */
  public static enum ReplaceMode {
    /**
     * None defaults or override values are replaced (default behavior).
     */
    NONE,
    /**
     * Replaces the default values with the given ones.
     */
    DEFAULTS,
    /**
     * Replaces the override values with the given ones.
     */
    OVERRIDES,
    /**
     * Moves the current default values to the override values, and replaces the default values with the given ones.
     */
    OVERRIDES_WITH_DEFAULTS,
    /**
     * Replaces both default and override values with the given ones.
     */
    OVERRIDES_AND_DEFAULTS
  }



  /**
   * Creates a new instance of {@link ParameterValueEvaluator}.
   */
  protected ParameterValueEvaluator() {
  }


  /**
   * Gets the closest named element scope, starting with <code>element</code> itself, that is a {@link RfParamElement}.
   * 
   * @param element
   *          is the base element used for seeking.
   * @return the closest parameterizable element, the outermost enclosing scope if none was found, or {@code null} if
   *         <code>element</code> is {@code null}.
   */
  protected static final RfNamedElement getClosestParamScope(RfNamedElement element) {
    // Walks outward until a parameterizable element is reached or there is no enclosing scope; in
    // the latter case the outermost scope is returned, not null.
    if (element == null) {
      return null;
    }
    while ((element.getEnclosingScope() != null) && !(element instanceof RfParamElement)) {
      element = element.getEnclosingScope();
    }
    return element;
  }

  /**
   * Gets the parameter value of the <code>associatedParameter</code> type parameter.
   * 
   * @param associatedParameter
   *          is the type parameter, associated to some other parameter.
   * @return the value of the associated parameter.
   */
  protected static final IParameterValue getAssociatedParameterValue(RfField associatedParameter, DataType associationDataType,
      HashSet<IRfNamedElement> visited) {
    IRfNamedElement namedElement;
    // If the parameter belongs to a specialization, its value is already bound there and is taken
    // from it directly.
    if (associatedParameter.getEnclosingScope() instanceof IRfSpecializedParamElement) {
      return ((IRfSpecializedParamElement) associatedParameter.getEnclosingScope())
          .getParameterValue(visited, associatedParameter, false, associatedParameter);
    }

    // The visited set is copied so the lookup cannot add entries to the caller's set.
    namedElement = associatedParameter.getAssociatedType();

    return TypeParameterValue.of(namedElement, associationDataType, associatedParameter.isInParameterPortList());
  }



  /* Methods to initialize a new ParameterValueEvaluator */

  /**
   * Creates a new {@link ParameterValueEvaluator} instance.
   * 
   * @return a new instance of the evaluator.
   */
  public static final ParameterValueEvaluator create() {
    return new ParameterValueEvaluator();
  }

  /**
   * Creates a new {@link ParameterValueEvaluator} instance and initializes it using default and override parameter values
   * extracted from the given <code>type</code> and <code>occurenceEnclosing</code> parameters.
   * 
   * @param type
   *          is the parameterizable type, which declares the parameter.
   * @param occurenceEnclosing
   *          is the instance from where we take the override values.
   * @return a new instance of {@link ParameterValueEvaluator}.
   */
  public static final ParameterValueEvaluator create(RfParamElement type, RfNamedElement occurenceEnclosing) {
    return new ParameterValueEvaluator().update(type, occurenceEnclosing);
  }


  /**
   * Creates the elaboration manager used by this evaluator, configured with the elaboration settings of the RfProject.
   * Does nothing if the project of <code>source</code> is not a {@link RfProject}.
   *
   * @param source
   *          is the element whose project provides the configuration.
   */
  protected final void setManager(IRfNamedElement source) {
    IRfSingleLangProject singleLandProject = source.getRfProject();
    // Without an RfProject the manager stays unchanged, possibly null, and later evaluations use
    // it as it is.
    if (!(singleLandProject instanceof RfProject)) {
      return;
    }

    RfProject rfProject = (RfProject) singleLandProject;
    RfMixedLangProject mixedProject = rfProject.getMixedLangProjectParent();
    boolean skipLongExpression = rfProject.isElabSkipLongExpressions();
    Set<ElaborationExpressionControl> expressionControl = rfProject.getElabExpressionControl();
    Set<String> expressionOperatorControl = rfProject.getElabExpressionOperatorControl();
    boolean methodEvalDisabled = rfProject.isElabMethodEvalDisabled();

    manager = new ELManager(
        mixedProject, IELMemory.ELMemoryType.STANDARD, false,
        ELManagerConfiguration.newDummyWithControlConfig(skipLongExpression, expressionControl, expressionOperatorControl,
            methodEvalDisabled),
        mixedProject.getClassConstantsCache(), EnumSet.noneOf(ElaborationDebugZone.class));
  }



  /**
   * Recurses to the outermost scope first, so inner scopes update values last and override outer
   * values with the same name.
   */
  protected final void gatherNonTypeValues(IHidEvaluator evaluator, RfNamedElement source) {
    if (source.getEnclosingScope() != null) {
      gatherNonTypeValues(evaluator, source.getEnclosingScope());
    }
    if (source instanceof IRfSpecializedParamElement) {
      for (Map.Entry<String, IParameterValue> entry : ((IRfSpecializedParamElement) source).getParameterValues()
          .entrySet()) {
        // Type parameter values are skipped; only non-type actual values go into the evaluator.
        if (!entry.getValue().isTypeParameterValue()) {
          evaluator.updateValue(entry.getKey(), null, entry.getValue().getActualValue(), false);
        }
      }
    }
  }

  /* Methods to update ParameterValueEvaluator */


  /**
   * Updates this {@link ParameterValueEvaluator} instance and sets default and override values from the given
   * <code>type</code> and <code>occurenceEnclosing</code> parameters.
   * <p>
   * If {@link #replaceMode} is set to {@link ReplaceMode#DEFAULTS} or {@link ReplaceMode#OVERRIDES} then the corresponding
   * values are replaced with the ones from the given instance.<br>
   * If {@link #copyOnNextUpdate} is set to {@code true} then a new instance is created, thus not affecting this instance.
   * 
   * @param type
   *          is the parameterizable type, which declares the parameter.
   * @param occurenceEnclosing
   *          is the instance from where we take the override values.
   * @return an evaluator initialized with the given parameters.
   * @see #setReplaceMode(ReplaceMode)
   */
  public ParameterValueEvaluator update(RfParamElement type, RfNamedElement occurenceEnclosing) {
    // With copy-on-update the new instance is filled and returned while this one is left as it
    // was, except for the flags reset at the end.
    ParameterValueEvaluator evaluator = copyOnNextUpdate ? new ParameterValueEvaluator() : this;


    // A dummy evaluator is always fully initialized, whatever the replace mode.
    if (isDummy || (replaceMode == ReplaceMode.OVERRIDES_AND_DEFAULTS)) {

      // The manager must be set before the sub-evaluators and guardian are built because they are
      // passed the evaluator's manager.
      evaluator.setManager(type);

      evaluator.closestParamScopeDefaults = type.getEnclosingScope();
      evaluator.closestParamScopeOverrides = occurenceEnclosing;

      evaluator.typeDefaultsCache = new HashMap<>();
      evaluator.typeOverridesCache = new HashMap<>();

      evaluator.nonTypeDefaultsSubEvaluator = new ELParamValuesHidEvaluator(ELParamValues.createEmpty(true),
          evaluator.manager);
      evaluator.gatherNonTypeValues(evaluator.nonTypeDefaultsSubEvaluator, evaluator.closestParamScopeDefaults);

      evaluator.nonTypeOverridesSubEvaluator = new ELParamValuesHidEvaluator(
          ELParamValues.createEmpty(true), evaluator.manager);
      evaluator.gatherNonTypeValues(evaluator.nonTypeOverridesSubEvaluator, evaluator.closestParamScopeOverrides);

      evaluator.evalGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.INSTANCE_PARAM, type, null, false,
          evaluator.manager);
    } else {

      if (replaceMode == ReplaceMode.OVERRIDES_WITH_DEFAULTS) {
        evaluator.closestParamScopeDefaults = type.getEnclosingScope();
        evaluator.closestParamScopeOverrides = occurenceEnclosing;

        // The old defaults become the overrides; copying the cache keeps the original instance's
        // map from being shared.
        evaluator.typeOverridesCache = copyOnNextUpdate ? new HashMap<>(typeDefaultsCache) : typeDefaultsCache;
        evaluator.typeDefaultsCache = new HashMap<>();

        if (copyOnNextUpdate) {
          // A fresh evaluator with copied values keeps the copy independent of this instance's
          // default values.
          evaluator.nonTypeOverridesSubEvaluator = new ELParamValuesHidEvaluator(null, manager);
          evaluator.nonTypeOverridesSubEvaluator.copyValues(nonTypeDefaultsSubEvaluator);
          evaluator.manager = manager;
        } else {
          evaluator.nonTypeOverridesSubEvaluator = nonTypeDefaultsSubEvaluator;
        }
        evaluator.nonTypeDefaultsSubEvaluator = new ELParamValuesHidEvaluator(
            ELParamValues.createEmpty(true), manager);
        evaluator.gatherNonTypeValues(evaluator.nonTypeDefaultsSubEvaluator,
            evaluator.closestParamScopeDefaults);

        evaluator.evalGuardian = evalGuardian;
      } else if (replaceMode == ReplaceMode.DEFAULTS) {
        evaluator.closestParamScopeDefaults = type.getEnclosingScope();

        evaluator.typeDefaultsCache = new HashMap<>();

        // relevant scope to parameter values, relevant scope to instance parameter values
        // ============= --------------------------------- =================
        // | defaults |----- <closestParameterizable> ------| overrides |
        // ============= --------------------------------- =================
        evaluator.nonTypeDefaultsSubEvaluator = new ELParamValuesHidEvaluator(
            ELParamValues.createEmpty(true), manager);

        evaluator.gatherNonTypeValues(evaluator.nonTypeDefaultsSubEvaluator,
            evaluator.closestParamScopeDefaults);

        // Without copy mode, this instance already holds the overrides and guardian, so only the
        // defaults need replacing.
        if (copyOnNextUpdate) {
          evaluator.closestParamScopeOverrides = closestParamScopeOverrides;
          evaluator.typeOverridesCache = new HashMap<>(typeOverridesCache);
          evaluator.nonTypeOverridesSubEvaluator = new ELParamValuesHidEvaluator(null, manager);
          evaluator.nonTypeOverridesSubEvaluator.copyValues(nonTypeOverridesSubEvaluator);

          evaluator.evalGuardian = evalGuardian;
          evaluator.manager = manager;
        }
      } else if (replaceMode == ReplaceMode.OVERRIDES) {
        evaluator.closestParamScopeOverrides = occurenceEnclosing;
        evaluator.typeOverridesCache = new HashMap<>();

        // relevant scope to parameter values, relevant scope to instance parameter values
        // ============= --------------------------------- =================
        // | defaults |------- <closestParameterizable> ----| overrides |
        // ============= --------------------------------- =================
        evaluator.nonTypeOverridesSubEvaluator = new ELParamValuesHidEvaluator(
            ELParamValues.createEmpty(true), manager);
        evaluator.gatherNonTypeValues(evaluator.nonTypeOverridesSubEvaluator,
            evaluator.closestParamScopeOverrides);

        if (copyOnNextUpdate) {
          evaluator.closestParamScopeDefaults = closestParamScopeDefaults;
          evaluator.typeDefaultsCache = new HashMap<>(typeDefaultsCache);

          evaluator.nonTypeDefaultsSubEvaluator = new ELParamValuesHidEvaluator(null, manager);
          evaluator.nonTypeDefaultsSubEvaluator.copyValues(nonTypeDefaultsSubEvaluator);

          evaluator.evalGuardian = evalGuardian;
          evaluator.manager = manager;
        }
      } else if (copyOnNextUpdate) {
        evaluator.closestParamScopeDefaults = closestParamScopeDefaults;
        evaluator.closestParamScopeOverrides = closestParamScopeOverrides;

        evaluator.typeDefaultsCache = new HashMap<>(typeDefaultsCache);
        evaluator.typeOverridesCache = new HashMap<>(typeOverridesCache);

        evaluator.nonTypeDefaultsSubEvaluator = new ELParamValuesHidEvaluator(null, manager);
        evaluator.nonTypeDefaultsSubEvaluator.copyValues(nonTypeDefaultsSubEvaluator);

        evaluator.nonTypeOverridesSubEvaluator = new ELParamValuesHidEvaluator(null, manager);
        evaluator.nonTypeOverridesSubEvaluator.copyValues(nonTypeOverridesSubEvaluator);

        evaluator.evalGuardian = evalGuardian;
        evaluator.manager = manager;
      }
    }

    evaluator.isDummy = false;
    // Both flags are one-shot: they are cleared on this instance after every update, even when a
    // copy is returned.
    copyOnNextUpdate = false;
    replaceMode = ReplaceMode.NONE;

    return evaluator;
  }

  /**
   * Sets the replace mode used in the next update operation.
   * 
   * @param mode
   *          is the next update replace mode.
   * 
   * @see #resetReplaceMode()
   */
  public final void setReplaceMode(ReplaceMode mode) {
    this.replaceMode = mode;
  }

  /**
   * Resets the current replace mode for both default and override replacements.
   */
  public final void resetReplaceMode() {
    replaceMode = ReplaceMode.NONE;
  }


  /**
   * Sets the flag that indicates if the next update should create a new evaluator instance, not affecting the one being
   * updated.
   */
  public final void setCopyOnNextUpdate() {
    copyOnNextUpdate = true;
  }

  /**
   * Resets the flag that indicates if the next update should create a new evaluator instance, not affecting the one being
   * updated.
   */
  public final void resetCopyOnNextUpdate() {
    copyOnNextUpdate = false;
  }


  /**
   * Evaluates a type parameter's actual value, based on the <code>type</code> parameterizable type and knowing the
   * <code>parameter</code> to resolve and its actual <code>parameterDataType</code>.
   * 
   * @param type
   *          is the parameterizable type that declares the type parameter.
   * @param parameter
   *          is the type parameter to resolve.
   * @param parameterDataType
   *          is the actual {@link DataType} associated to the type parameter. If the <code>parameter</code> has no
   *          association type, then it's no longer needed to resolve it.
   * @param source is
   *          the name element from where we start resolving the value
   * 
   * @param visited
   *          is a set of elements from where this lookup has already been made, that should not be visited again, to prevent
   *          infinite loops.
   * @param translateParameters
   *          is {@code true} when parameters from the actual type should also be translated in the lookup process.
   * @param isOverride
   *          is {@code true} if we start the search from an overridden value.
   * @return the actual {@link TypeParameterValue} for this type parameter, having the actual type if any type parameters have
   *         been translated, or the {@link DataType type} considering <code>parameter</code> can be resolved directly.
   */
  public IParameterValue evaluateTypeParameterActualValue(IRfSpecializedParamElement type, RfField parameter,
      DataType parameterDataType, RfNamedElement source, HashSet<IRfNamedElement> visited, boolean translateParameters,
      boolean isOverride) {

    // A parameter without a data type has no association and needs no resolution.
    if (parameterDataType == null) {
      return null;
    }
    RfNamedElement closestParamScope = isOverride ? closestParamScopeOverrides : closestParamScopeDefaults;
    Map<String, IParameterValue> typeCache = isOverride ? typeOverridesCache : typeDefaultsCache;

    IParameterValue parameterValue = null;
    // A reference to an associated type is replaced by that type's own data type, and the lookup
    // continues in the scope that declares it.
    if (parameterDataType instanceof DataReferenceType) {
      IHidObject typeHidObject = ((DataReferenceType) parameterDataType).typeReference.getLHValue();
      if (typeHidObject instanceof RfHid) {
        IRfNamedElement element = ((RfHid) typeHidObject).getElement();
        if ((element instanceof RfAssociatedType) && !(element instanceof RfListType)) {
          parameterDataType = ((RfAssociatedType) element).getDataType();
          closestParamScope = ((RfAssociatedType) element).getEnclosingScope();
        } else if (DVTRfUtils.MEMBERS_TYPES.contains(element.getClass())) {
          /* other member like class should be considered, even if they're not associated types */
          parameterValue = TypeParameterValue.of(element, null, false);
        }
      } else if (typeHidObject instanceof RfHidAccess) {
        IRfNamedElement associatedType = ((RfHidAccess) typeHidObject).getAssociatedType();
        if ((associatedType instanceof RfAssociatedType) && !(associatedType instanceof RfListType)) {
          parameterDataType = ((RfAssociatedType) associatedType).getDataType();
          closestParamScope = ((RfAssociatedType) associatedType).getEnclosingScope();
        } else if (DVTRfUtils.MEMBERS_TYPES.contains(associatedType.getClass())) {
          /* other member like class should be considered, even if they're not associated types */
          parameterValue = TypeParameterValue.of(associatedType, null, false);
        }
      }
    }

    if (parameterValue == null) {
      if (parameterDataType.isEmpty()) {
        return null;
      }

      // The cache is keyed by the type name being looked up, but results are stored under the
      // parameter name below.
      parameterValue = typeCache.get(parameterDataType.fType);
      if (parameterValue == null) {
        IRfNamedElement associatedType = null;
        // The name may match a parameter of the enclosing parameterizable scope.
        RfField associatedParameter = closestParamScope.getParameterWithPrefix(parameterDataType.fType, 256, 1, 3);
        // Skipping visited parameters stops cycles where parameters refer to each other.
        if ((associatedParameter != null) && !visited.contains(associatedParameter)) {
          if (translateParameters) {
            HashSet<IRfNamedElement> localVisited = new HashSet<>(visited);
            localVisited.add(associatedParameter);
            // seek in list of values... and continue if needed
            parameterValue = getAssociatedParameterValue(associatedParameter, parameterDataType, localVisited);
          } else {
            // Without translation the value stays symbolic, forced to depend on the matched
            // parameter.
            return new DependentTypeParameterValue(associatedParameter, parameterDataType, true);
          }
        } else {
          /* the type parameter is not associated to a parameter */
          type.addParameter(parameter, TypeParameterValue.of(null, parameterDataType, false));

          // Resolving the same type twice in one lookup chain would recurse forever.
          if (visited.contains(type)) {
            return TypeParameterValue.UNDEFINED; // to avoid infinite loop
          }

          HashSet<IRfNamedElement> localVisited = new HashSet<>(visited);
          localVisited.add(type);

          RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(parameterDataType, closestParamScope);
          // The nested resolution must not disturb this evaluator: it gets a copy whose defaults
          // become overrides, or whose defaults are replaced when resolving an override.
          setCopyOnNextUpdate();
          setReplaceMode(isOverride ? ReplaceMode.DEFAULTS : ReplaceMode.OVERRIDES_WITH_DEFAULTS);
          associatedType = wrapper.getAssociatedType(translateParameters, localVisited, false, source, this);
          // An alias is resolved to its translated type, and its own data type replaces the one
          // being resolved.
          if (associatedType instanceof RfTypeAlias) {
            IRfNamedElement aliasAssociatedType = ((RfTypeAlias) associatedType)
                .getTranslatedType(new HashSet<IRfNamedElement>(localVisited));
            parameterDataType = ((RfTypeAlias) associatedType).getDataType();
            associatedType = aliasAssociatedType;
          }
          // Flags are reset here too, in case the wrapper never called update and left them set.
          resetCopyOnNextUpdate();
          resetReplaceMode();
          parameterValue = TypeParameterValue.of(associatedType, parameterDataType, false);
        }
      }
    }
    // The interpreter subclass also stores the resolved type as a value, so expressions that name
    // the type parameter can evaluate it.
    if (this instanceof XParameterValueEvaluator) {
      IHidEvaluator evaluator = isOverride ? nonTypeOverridesSubEvaluator : nonTypeDefaultsSubEvaluator;
      IRfNamedElement namedElement = parameterValue.getNamedElement();
      if (!(namedElement instanceof RfListType)) {
        ((XValueHolder) nonTypeDefaultsSubEvaluator).putValueDirectly(parameter.getName(),
            ((XValueHolder) evaluator).createValue(namedElement));
      }
    }
    // The result is always cached in the defaults cache, even for override lookups.
    typeDefaultsCache.put(parameter.getName(), parameterValue);
    return parameterValue;
  }


  /**
   * Evaluates the actual value for a parameter of {@link IRfSpecializedParamElement}.
   * 
   * @param type
   *          is the parameterizable type for which we evaluate the non-type the parameter.
   * @param parameter
   *          is the non-type parameter from <code>type</code> for which we need an evaluated actual value.
   * @param parameterAssociation
   *          is the default or override value for the parameter, or <code>null</code> if <code>parameter</code>
   *          doesn't have one.
   * @param isOverride
   *          should be <code>true</code> if the parameter value is an override
   * @return the evaluated actual value, or {@link NonTypeParameterValue#UNDEFINED} if the value couldn't be evaluated.
   */
  public IParameterValue evaluateNonTypeParameterActualValue(IRfSpecializedParamElement type, RfField parameter,
      IHidObject parameterAssociation, boolean isOverride) {

    IHidEvaluator evaluator = isOverride ? nonTypeOverridesSubEvaluator : nonTypeDefaultsSubEvaluator;

    BitVectorContext context = ELUtils.resolveBitVectorContext(evaluator,
        new RfParameterWrapper(parameter, (RfNamedElement) type), null, manager);
    // Override values are evaluated in the context of the instance scope rather than the declaring
    // type.
    if (isOverride && (context != null) && (closestParamScopeOverrides != null)) {
      context = BitVectorContext.forNumber(context.getNumber(), closestParamScopeOverrides);
    }
    IELParamValue parameterActualValue = XUtils
        .getScopeValue(ELUtils.evaluateHidObject(parameterAssociation, evaluator, context, evalGuardian));
    // Only successful evaluations are recorded for later parameters; a failure returns the shared
    // UNDEFINED constant.
    if ((parameterActualValue != null) && (parameterActualValue != IELParamValue.UNDEFINED)) {
      // we update the element value only, since it's override values are never updated
      nonTypeDefaultsSubEvaluator.updateValue(parameter.getName(), null, parameterActualValue, false);
      return new NonTypeParameterValue(parameterActualValue);
    }

    return NonTypeParameterValue.UNDEFINED;
  }


  /**
   * Always returns null here; subclasses may give a real evaluation.
   */
  public IParameterValue evaluateTypeParameterWithElabContext(IRfNamedElement typeParameter, boolean isOverride) {
    return null;
  }

}
