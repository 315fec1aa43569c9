package ro.evvono.vlogdt.interpreter;

import java.util.HashMap;
import java.util.HashSet;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownScopeEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IParameterValue;
import ro.evvono.vlogdt.model.reflection.IRfSpecializedParamElement;
import ro.evvono.vlogdt.model.reflection.NonTypeParameterValue;
import ro.evvono.vlogdt.model.reflection.ParameterValueEvaluator;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfParamElement;
import ro.evvono.vlogdt.model.reflection.RfParameterWrapper;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.TypeParameterValue;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Evaluates the value of Parameters using Runtime variables and specialized
 * classes. In order to obtain correct values for parameters we need an
 * evaluation context which has all parent scopes containing during the parsing
 * of the element which declares the parameter. This ensures that all variables
 * and specialized classes used to compute the parameters value are evaluated in
 * the correct manner.
 * <p>
 * In order to use partial evaluation we need to keep track of just the
 * parameters wherein value we are interested in. To do that, each non-type
 * parameter which is evaluated using this class is put in the defaults
 * evaluator (including those that are evaluated more than once).
 */
public final class XParameterValueEvaluator extends ParameterValueEvaluator {
	private XValueHolderFactory factory;

	/**
	 * Holds {@link XParameterValueEvaluator#nonTypeDefaultsSubEvaluator}
	 * when {@link XParameterValueEvaluator#closestParamScopeDefaults} has no
	 * value holder of its own.
	 */
	private static final class XNonTypeDefaultsSubEvaluator extends XValueHolder {
		/**
		 * Constructs the object by delegating to super class.
		 *
		 * @param xAssociatedType
		 *          the represented element
		 */
		public XNonTypeDefaultsSubEvaluator(XValueHolderFactory factory, XNamedElement xAssociatedType,
			IELParamValue enclosing, XInstValueHolder p_instance, boolean isStaticHolder,
			boolean shouldForceStaticHolder) {
			super(factory, xAssociatedType, enclosing, p_instance, isStaticHolder, shouldForceStaticHolder);
		}

		/**
		 * Simple setter for the {@link #_named} field.
		 *
		 * @param xAssociatedType
		 *          the new XNamedElement for the scope
		 */
		public void setXAssociatedType(XNamedElement xAssociatedType) {
			this._named = xAssociatedType;
		}
	}

	private XParameterValueEvaluator() {
	}

	private XParameterValueEvaluator(IHidEvaluator enclosing, XValueHolderFactory factory) {
		this.nonTypeOverridesSubEvaluator = enclosing;
		this.factory = factory;
	}

	/**
	 * Get the closest parameter value scope (from the parameters point of view).
	 * Represents the scope containing the instantiation of the parameterizable
	 * element. The instantiation site is the first non-action-block scope along
	 * the scope hierarchy.
	 *
	 * @param holder
	 *          represents the instance holding the occurrence of the element of
	 *          interest
	 * @return the scope of the parameterizable element instantiation
	 */
	protected final static RfNamedElement getClosestParamScope(XValueHolder holder) {
		XValueHolder p_instance = holder;
		// Action blocks are skipped because parameters are bound at the first enclosing scope that
		// is not an action block; the cast assumes every enclosing value met on the way is an
		// XValueHolder.
		while (p_instance.getNamedElement() instanceof RfActionBlock) {
			p_instance = (XValueHolder) p_instance.getOuterValue();
		}
		return (RfNamedElement) p_instance.getXElement().getNamedElement();
	}

	/**
	 * Does the actual setup for the
	 * {@link #nonTypeDefaultsSubEvaluator default parameters evaluator}. Tries to
	 * find the closest scope value holder (first from {@link #factory "factory"}
	 * and then from provided {@link #nonTypeOverridesSubEvaluator overrides
	 * itself}, even if this should not happend, by the logic) matching
	 * {@link #closestParamScopeDefaults the closest parameter scope default}. If
	 * nothing is found than the
	 * {@link XNonTypeDefaultsSubEvaluator x default evaluator} is being used
	 * instead. A found holder is always partially copied, thus its consistence
	 * must be rechecked any time the other fields are modified.
	 *
	 * @param copy
	 *          the actual evaluator to be set up
	 */
	private static void setNonTypeDefaultsSubEvaluator(XParameterValueEvaluator copy) {
		// The factory's static holder for the defaults scope is preferred; it is partially copied
		// so values written later through putValueDirectly stay in this evaluator's copy.
		XValueHolder defaultsSubEvaluator = copy.factory.getHolder(copy.closestParamScopeDefaults, null);
		if (defaultsSubEvaluator != null) {
			copy.nonTypeDefaultsSubEvaluator = defaultsSubEvaluator.shallowCopy();
		} else {
			XInstValueHolder p_instance = ((XValueHolder) copy.nonTypeOverridesSubEvaluator).getInstanceHolder();
			// The instance of the overrides holder is reused only when it is the defaults scope
			// itself; otherwise a static standalone holder is built with the enclosing scope's
			// static holder as parent.
			if (p_instance == null || p_instance.getNamedElement() != copy.closestParamScopeDefaults) {
				XNamedElement xNamedElement = XNamedElement.create(copy.closestParamScopeDefaults, null,
					copy.factory);
				XValueHolder xEnclosing = copy.factory.getHolder(copy.closestParamScopeDefaults.getEnclosingScope(),
					null);
				copy.nonTypeDefaultsSubEvaluator = new XNonTypeDefaultsSubEvaluator(copy.factory, xNamedElement, xEnclosing, null,
					true, false);
			} else {
				copy.nonTypeDefaultsSubEvaluator = p_instance.shallowCopy();
			}
		}
	}

	/**
	 * Does the actual setup for the
	 * {@link #nonTypeOverridesSubEvaluator nonTypeOverridesSubEvaluator overrides
	 * parameters evaluator}. Tries to find the closest scope value holder (first
	 * from {@link #factory} and then from
	 * {@link #nonTypeOverridesSubEvaluator provided evaluator} matching
	 * {@link #closestParamScopeOverrides the closest parameter scope overrides}.
	 * The field is not set to a default null evaluator, since it should be always
	 * instantiated if any parameter value override must be available for
	 * evaluation.
	 *
	 * @param copy
	 *          the actual evaluator to be set up
	 * @throws UnknownScopeEvaluationException
	 *           for the case when the closest parameter overrides scope cannot be
	 *           identified.
	 */
	private static void setNonTypeOverridesSubEvaluator(XParameterValueEvaluator copy) {
		XValueHolder subEvaluator = copy.factory.getHolder(copy.closestParamScopeOverrides, null);
		if (subEvaluator == null) {
			// Unlike the defaults setup there is no fallback holder: if neither the factory nor
			// the current overrides instance matches the scope, evaluation cannot proceed and an
			// exception is thrown.
			XInstValueHolder p_instance = ((XValueHolder) copy.nonTypeOverridesSubEvaluator).getInstanceHolder();
			if (p_instance != null && p_instance.getNamedElement() == copy.closestParamScopeOverrides) {
				subEvaluator = p_instance;
			} else {
				throw new UnknownScopeEvaluationException(
					new StringBuilder(String.valueOf(copy.closestParamScopeOverrides.getName())).append(" holder cannot be found").toString(), 0,
					0);
			}
		}
		copy.nonTypeOverridesSubEvaluator = subEvaluator.shallowCopy();
	}

	/**
	 * Creates a new {@link XParameterValueEvaluator} starting with a given
	 * evaluation context. Sets this as {@link #nonTypeOverridesSubEvaluator}.
	 *
	 * @param enclosing
	 *          the instance (or scope) in which we want to evaluate the
	 *          parameters
	 * @param factory
	 *          the factory responsible for managing the building of the
	 *          {@link XValueHolder} for this class
	 * @return a new XParameterValueEvaluator created for the given enclosing
	 *         element
	 */
	public static ParameterValueEvaluator create(IHidEvaluator enclosing, XValueHolderFactory factory) {
		return new XParameterValueEvaluator(enclosing, factory);
	}

	/**
	 * Same as
	 * {@link #create(IHidEvaluator, XValueHolderFactory) other create method},
	 * but calls {@link #update(RfParamElement, RfNamedElement) update} method with
	 * the element of the <code>enclosing</code> holder as overrides scope.
	 *
	 * @param initialScope
	 *          the parameterized element whose parameters are evaluated
	 * @param enclosing
	 *          the instance (or scope) in which we want to evaluate the
	 *          parameters
	 * @param factory
	 *          the factory responsible for managing the building of the
	 *          {@link XValueHolder} for this class
	 * @return a new XParameterValueEvaluator created for the given enclosing
	 *         element with given <code>initialScope</code>
	 */
	public static ParameterValueEvaluator create(RfParamElement initialScope, IHidEvaluator enclosing,
		XValueHolderFactory factory) {
		XParameterValueEvaluator newEvaluator = new XParameterValueEvaluator(enclosing, factory);
		// The enclosing argument must be an XValueHolder whose element is an RfNamedElement, since
		// both casts are unchecked.
		newEvaluator.update(initialScope, (RfNamedElement) ((XValueHolder) enclosing).getNamedElement());
		return newEvaluator;
	}

	/**
	 * Updates the set of scopes for this {@link XParameterValueEvaluator}.
	 * If {@link #copyOnNextUpdate} is enabled a new evaluator is updated and
	 * returned, otherwise this one. Depending on
	 * {@link ParameterValueEvaluator.ReplaceMode replace mode} the following
	 * cases hold:
	 *
	 * <ol>
	 * <li><i>if</i> {@link #isDummy} or {@link #replaceMode} =
	 * {@link ReplaceMode#OVERRIDES_AND_DEFAULTS} <i>then</i> both scopes,
	 * caches and the {@link #nonTypeDefaultsSubEvaluator} are reset. The
	 * overrides scope is determined with
	 * {@link #getClosestParamScope(XValueHolder)}; the
	 * {@link #nonTypeOverridesSubEvaluator} is set up again only for
	 * {@link ReplaceMode#OVERRIDES_AND_DEFAULTS}.
	 * <li><i>else if</i> {@link #replaceMode} =
	 * {@link ReplaceMode#OVERRIDES_WITH_DEFAULTS} then the current defaults
	 * become the overrides and new defaults are set up for <code>scope</code>.
	 * <li><i>else if</i> {@link #replaceMode} = {@link ReplaceMode#DEFAULTS} then
	 * only the defaults are updated for <code>scope</code>.
	 * <li><i>else if</i> {@link #replaceMode} = {@link ReplaceMode#OVERRIDES} then
	 * only the overrides are updated for <code>overridesScope</code>.
	 * <li><i>else if</i> {@link #copyOnNextUpdate} is enabled then nothing is
	 * changed, only the partial copy is made
	 * <li><i>else</i> no field is changed</ol>
	 *
	 * @param scope
	 *          represents the scope containing the instantiations of the
	 *          arguments to be evaluated
	 * @param overridesScope
	 *          scope which contains the elements that override the <code>scope
	 *          </code>'s ones
	 */
	@Override
	public ParameterValueEvaluator update(RfParamElement scope, RfNamedElement overridesScope) {
		XParameterValueEvaluator copy;
		if (copyOnNextUpdate) {
			copy = new XParameterValueEvaluator();
		} else {
			copy = this;
		}
		if (isDummy || replaceMode == ReplaceMode.OVERRIDES_AND_DEFAULTS) {
			copy.closestParamScopeDefaults = scope;
			// The overrides scope comes from the current overrides holder, walking out past action
			// blocks, not from the overridesScope argument, which this branch ignores.
			copy.closestParamScopeOverrides = getClosestParamScope((XValueHolder) nonTypeOverridesSubEvaluator);
			copy.typeDefaultsCache = new HashMap<>();
			copy.typeOverridesCache = new HashMap<>();
			copy.factory = this.factory;
			copy.manager = factory.getElManager();
			copy.evalGuardian = factory.getGuardian(true);
			copy.nonTypeOverridesSubEvaluator = nonTypeOverridesSubEvaluator;
			setNonTypeDefaultsSubEvaluator(copy);
			// The holder setup above looks up closestParamScopeDefaults as the parameterized scope
			// itself; only afterwards is the field moved to its enclosing scope, so swapping these
			// two lines would look up the wrong holder.
			copy.closestParamScopeDefaults = scope.getEnclosingScope();
			if (replaceMode == ReplaceMode.OVERRIDES_AND_DEFAULTS) {
				setNonTypeOverridesSubEvaluator(copy);
			} else {
				// In dummy mode the existing overrides holder is kept as is, or partially copied
				// when a copy is requested so the two evaluators do not share it.
				copy.nonTypeOverridesSubEvaluator = copyOnNextUpdate ? ((XValueHolder) nonTypeOverridesSubEvaluator).shallowCopy()
					: nonTypeOverridesSubEvaluator;
			}
		}
		// former defaults become overrides
		else if (replaceMode == ReplaceMode.OVERRIDES_WITH_DEFAULTS) {
			copy.closestParamScopeDefaults = scope;
			copy.closestParamScopeOverrides = overridesScope;
			// Without a copy the old defaults cache object is handed over as the new overrides
			// cache; with a copy it is duplicated so the original evaluator keeps its own map.
			copy.typeOverridesCache = copyOnNextUpdate ? new HashMap<>(typeDefaultsCache)
				: typeDefaultsCache;
			copy.typeDefaultsCache = new HashMap<>();
			// The former defaults holder becomes the overrides holder; this must happen before
			// setNonTypeDefaultsSubEvaluator, which reads nonTypeOverridesSubEvaluator as its
			// fallback source.
			copy.nonTypeOverridesSubEvaluator = copyOnNextUpdate ? ((XValueHolder) nonTypeDefaultsSubEvaluator).shallowCopy()
				: nonTypeDefaultsSubEvaluator;
			copy.evalGuardian = evalGuardian;
			copy.manager = manager;
			copy.factory = factory;
			setNonTypeDefaultsSubEvaluator(copy);
			copy.closestParamScopeDefaults = scope.getEnclosingScope();
		}
		// update only defaults
		else if (replaceMode == ReplaceMode.DEFAULTS) {
			copy.closestParamScopeDefaults = scope;
			copy.typeDefaultsCache = new HashMap<>();
			// When updating in place the other fields already hold their values; a fresh copy
			// starts empty, so every field not replaced by this mode is carried over here.
			if (copyOnNextUpdate) {
				copy.closestParamScopeOverrides = closestParamScopeOverrides;
				copy.typeOverridesCache = new HashMap<>(typeOverridesCache);
				copy.nonTypeOverridesSubEvaluator = ((XValueHolder) nonTypeOverridesSubEvaluator).shallowCopy();
				copy.evalGuardian = evalGuardian;
				copy.manager = manager;
				copy.factory = factory;
			}
			setNonTypeDefaultsSubEvaluator(copy);
			copy.closestParamScopeDefaults = scope.getEnclosingScope();
		} else if (replaceMode == ReplaceMode.OVERRIDES) {
			copy.closestParamScopeOverrides = overridesScope;
			copy.typeOverridesCache = new HashMap<>();
			// Same as the defaults branch: a fresh copy must receive everything this mode does not
			// rebuild before setNonTypeOverridesSubEvaluator runs.
			if (copyOnNextUpdate) {
				copy.closestParamScopeDefaults = closestParamScopeDefaults;
				copy.typeDefaultsCache = new HashMap<>(typeDefaultsCache);
				copy.nonTypeDefaultsSubEvaluator = ((XValueHolder) nonTypeDefaultsSubEvaluator).shallowCopy();
				copy.nonTypeOverridesSubEvaluator = nonTypeOverridesSubEvaluator;
				copy.evalGuardian = evalGuardian;
				copy.manager = manager;
				copy.factory = factory;
			}
			setNonTypeOverridesSubEvaluator(copy);
		} else if (copyOnNextUpdate) {
			copy.closestParamScopeDefaults = closestParamScopeDefaults;
			copy.closestParamScopeOverrides = closestParamScopeOverrides;
			copy.typeDefaultsCache = new HashMap<>(typeDefaultsCache);
			copy.typeOverridesCache = new HashMap<>(typeOverridesCache);
			copy.nonTypeDefaultsSubEvaluator = ((XValueHolder) nonTypeDefaultsSubEvaluator).shallowCopy();
			copy.nonTypeOverridesSubEvaluator = ((XValueHolder) nonTypeOverridesSubEvaluator).shallowCopy();
			copy.evalGuardian = evalGuardian;
			copy.manager = manager;
			copy.factory = factory;
		}
		// The flags are reset on this evaluator, not on the copy, so one request for copy or
		// replacement affects only the next update call.
		copy.isDummy = false;
		copyOnNextUpdate = false;
		replaceMode = ReplaceMode.NONE;
		return copy;
	}

	@Override
	public IParameterValue evaluateTypeParameterActualValue(IRfSpecializedParamElement source, RfField parameter,
		DataType parameterDataType, RfNamedElement sender, HashSet<IRfNamedElement> visited, boolean translateParameters,
		boolean isOverride) {
		// in case a different source for non-type default parameter values is given
		// the xAssociatedType field of the XNonTypeDefaultsSubEvaluator is updated
		if (nonTypeDefaultsSubEvaluator instanceof XNonTypeDefaultsSubEvaluator
			&& !(((XValueHolder) nonTypeDefaultsSubEvaluator).getNamedElement() instanceof RfSpecializedClass)) {
			((XNonTypeDefaultsSubEvaluator) nonTypeDefaultsSubEvaluator)
				.setXAssociatedType(XNamedElement.create(source, null));
		}
		return super.evaluateTypeParameterActualValue(source, parameter, parameterDataType, sender, visited,
			translateParameters, isOverride);
	}

	/**
	 * Computes the actual non-type parameter value given as an {@link IHidObject
	 * association} or {@link RfField parameter} default value to be evaluated.
	 *
	 * @param source
	 *          represents the instance against which the evaluation of parameter
	 *          value must be made
	 * @param parameter
	 *          the non-type parameter to be evaluated
	 * @param parameterAssociation
	 *          represents the object used to evaluate the actual value for the
	 *          given parameter
	 * @param isOverride
	 *          if the parameter to be evaluated is specified explicitly within
	 *          the instance parameter map, i.e. the evaluation of this parameter
	 *          cannot use {@link #nonTypeDefaultsSubEvaluator default
	 *          non-type parameters evaluator}, but {@link #nonTypeOverridesSubEvaluator
	 *          overridden non-type parameter evaluator}.
	 * @return the computed value for the given non-type parameter, as
	 *         {@link IParameterValue} object.
	 */
	@Override
	public IParameterValue evaluateNonTypeParameterActualValue(IRfSpecializedParamElement source, RfField parameter,
		IHidObject parameterAssociation, boolean isOverride) {
		// Overridden values are evaluated in the scope holding the instantiation; defaults are
		// evaluated in the scope of the parameterized element.
		IHidEvaluator evaluator = isOverride ? nonTypeOverridesSubEvaluator : nonTypeDefaultsSubEvaluator;
		BitVectorContext context = ELUtils
			.makeEvaluatorContext(evaluator, new RfParameterWrapper(parameter, (RfNamedElement) source), null, manager);
		// Map the actual parameter context number to the correct scope
		if (isOverride && context != null && closestParamScopeOverrides != null) {
			// The context number is kept but rebound to the overrides scope, so the evaluation
			// resolves names in the instantiating scope rather than the parameter's own.
			context = BitVectorContext.of(context.getContextNumber(), closestParamScopeOverrides);
		}
		IELParamValue parameterActualValue = XUtils
			.getScopeValue(ELUtils.evaluateHidObject(parameterAssociation, evaluator, context, evalGuardian));

		if (parameterActualValue != null && parameterActualValue != IELParamValue.UNDEFINED) {
			// Re-create the value in order to bind it to the correct parameter
			if (parameterActualValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element) {
				// A numeric value coming from another element is rebuilt around the same number
				// and enum holder but tied to this parameter.
				parameterActualValue = ELParamValues.ParamValueNumber
					.of(parameterActualValue.getDVTNumber(), parameter, parameterActualValue.getEnumValueHolder());
			}
			// Put the parameter value to the parameters value holder
			nonTypeDefaultsSubEvaluator.putValueDirectly(parameter.getName(), parameterActualValue);

			return new NonTypeParameterValue(parameterActualValue);
		}
		// A null or undefined evaluation yields the shared UNDEFINED value and stores nothing in
		// the defaults holder.
		return NonTypeParameterValue.UNDEFINED;
	}

	/**
	 * Evaluate a type parameter by transforming it with the overrides or defaults
	 * evaluator. Calls {@link TypeParameterValue#of} for the transformed element.
	 *
	 * @param typeParameter
	 *            to be evaluated
	 * @param isOverride
	 *            to know when the parameter is overridden
	 *
	 * @return the {@link TypeParameterValue} of the transformed element, or null if
	 *         no evaluation guardian is available or the transformation fails
	 */
	@Override
	public IParameterValue evaluateTypeParameterWithElabContext(IRfNamedElement typeParameter, boolean isOverride) {
		IHidEvaluator evaluator = isOverride ? nonTypeOverridesSubEvaluator : nonTypeDefaultsSubEvaluator;

		// Names in the type are resolved against the parent instance when the chosen holder is an
		// instance that has one, else against the scope enclosing the type parameter.
		IRfNamedElement source = (evaluator instanceof XInstValueHolder) && ((XInstValueHolder) evaluator).getParentInstance() != null
			? ((XInstValueHolder) evaluator).getParentInstance().getNamedElement() :
			(IRfNamedElement) typeParameter.getEnclosingScope();

		IHidEvaluationGuardian evaluationGuardian = this.evalGuardian;

		// A guardian is fetched from the factory when none was set, as on an evaluator built by
		// create without update; with neither, the type cannot be evaluated and null is returned.
		if (evaluationGuardian == null && factory != null) {
			evaluationGuardian = factory.getGuardian(true);
		}
		if (evaluationGuardian == null) {
			return null;
		}

		IRfNamedElement partialEvaluation = STransformer
			.transformWithEvaluator(typeParameter, evaluator, source, typeParameter, evaluationGuardian);
		return partialEvaluation != null ? TypeParameterValue.of(partialEvaluation, null, false) : null;
	}
}
