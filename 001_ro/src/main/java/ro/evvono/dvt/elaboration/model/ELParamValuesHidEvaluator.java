package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.IRfWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VhdlFunction;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vhdldt.model.reflection.RfEnum;

/**
 * An {@link IHidEvaluator} used during static elaboration which uses a single
 * {@link ELParamValues} instance to resolve all {@link Hid} objects
 *
 */
public class ELParamValuesHidEvaluator implements IHidEvaluator {
	// the parameter values used for hid evaluation
	protected ELParamValues paramValues;
	/**
	 * Manager used for constant holders and type contexts; when null, a hid without a local value
	 * fails with UnknownHidObjectEvaluationException.
	 */
	protected ELManager manager;
	protected IRfNamedElement scope;
	protected ElementPath hierarchyPath;
	/**
	 * Set once the first resolved parameter or constant reference is seen and never reset here;
	 * shared through hasParamReferences.
	 */
	private final AtomicBoolean paramReferences = new AtomicBoolean(false);

	/**
	 * When true, reported through noDataTypeCache; set on the access evaluator created while
	 * evaluating a type for size.
	 */
	protected boolean noDataType;

	public ELParamValuesHidEvaluator(IRfNamedElement scope, ELParamValues paramValues, ElementPath hierarchyPath, ELManager manager) {
		this.paramValues = paramValues;
		this.manager = manager;
		this.scope = scope;
		this.hierarchyPath = hierarchyPath;
		noDataType = false;
	}

	/**
	 * The base evaluator has a single container, so the name is ignored and the result is never
	 * null unless the container itself is null.
	 */
	public ELParamValues findValueContainer(String name) {
		return paramValues;
	}

	/**
	 * By default it returns the scope element passed as first parameter in the constructor. 
	 * Subclasses can override this method to use specific scopes.
	 */
	@Override
	public IRfNamedElement getNamedElement() {
		return scope;
	}

	@Override
	public void updateValue(String name, IRfNamedElement scope, IELParamValue paramValue, boolean useInnerScope) {
		// A null name or value is ignored so that no container gets a null key or entry.
		if (name == null || paramValue == null)
			return;

		ELParamValues pvs;
		// With an inner scope the value always goes to the innermost container, shadowing any
		// outer binding of the same name.
		if (useInnerScope) {
			pvs = getLastValueContainer();
			pvs.set(name, paramValue);
		} else {
			// Otherwise an existing binding is overwritten where it lives; a name not bound
			// anywhere goes to the innermost container.
			pvs = findValueContainer(name);
			if (pvs == null) {
				pvs = getLastValueContainer();
			}
			pvs.set(name, paramValue);
		}
	}

	@Override
	public ELParamValues getLastValueContainer() {
		return paramValues;
	}

	@Override
	public ELParamValues getFirstValueContainer() {
		return paramValues;
	}

	/**
	 * The base evaluator exposes its one container as an immutable single element list.
	 */
	protected Collection<ELParamValues> getValueContainers() {
		return Collections.singletonList(paramValues);
	}

	/**
	 * Single container evaluator: scopes are not tracked, so push and pop do nothing.
	 */
	@Override
	public void pushScope(IRfNamedElement scope) {
	}

	@Override
	public void popScope() {
	}

	@Override
	public ELManager getManager() {
		return manager;
	}

	@Override
	public ElementPath getHierarchyPath() {
		return hierarchyPath;
	}

	@Override
	public IELParamValue getValueDirectly(String name) {
		// A name not bound in any container yields null instead of an exception.
		ELParamValues pv = findValueContainer(name);
		return pv == null ? null : pv.get(name);
	}

	@Override
	public void putValueDirectly(String name, IELParamValue paramValue) {
		// Unlike updateValue, a name that is not already bound is dropped rather than added to the
		// innermost container.
		ELParamValues pv = findValueContainer(name);
		if (pv == null)
			return;
		pv.put2(name, paramValue);
	}

	/**
	 * Resolution order: local value, direct value of an expanded field, VHDL type alias value,
	 * constant value, type parameter value, and for size evaluation the width of the data type.
	 * The first non null result wins; otherwise EMPTY, or null for a method call evaluated without
	 * a VHDL function context.
	 */
	@Override
	public ELParamValueScope getValue(IHid hid, BitVectorContext context, IHidEvaluationGuardian xtClient) {
		boolean isHid = HidUtils.isHid(hid);
		HidAccess parentAccess = isHid ? ((Hid) hid).getParentAccess() : null;
		IRfNamedElement contextElement = context == null ? null : context.getScopeElement();
		ParserPath contextParserPath = contextElement == null ? null : contextElement.getParserPath();
		
		
		// Access kinds 0, 2 and 5 skip the local lookup and are resolved through the hierarchy.
		// Under size evaluation the local lookup is used only when the element is unresolved or
		// declared directly in a design element.
		IRfNamedElement hidElement = hid.getElement();
		// when evaluating for size, local values are used only for unresolved hids or design members
		if ((parentAccess == null  // hid without access
				|| (parentAccess != null && parentAccess.getAccessKind() != 2 && 
				parentAccess.getAccessKind() != 0 &&
				parentAccess.getAccessKind() != 5)) && 
			(!xtClient.isEvaluateForSize() || 
				hidElement == null || (hidElement != null && hidElement.getEnclosingScope() instanceof IRfDesignElement))) {
			
			// try a local variable
			IELParamValue paramValue = getValueDirectly(hid.getName());
			if (paramValue != null) {
				// local variable found
				
				Hid hidImpl = hid instanceof Hid ? (Hid) hid : null;
				
				// The hid is resolved and marked under the lock of its ancestor hid, so that
				// concurrent evaluations of the same hid chain do not resolve it twice.
				if (hidImpl != null) {
					synchronized (HidUtils.getAncestorHidFrom(hidImpl)) {
						if (hidImpl.getElement() == null)
							resolveHidInContext(hidImpl, xtClient, contextParserPath, false);
						markParamReferences(hidImpl.getElement());
					}
				}
				return ELParamValueScope.create(paramValue, this);
			}
		}

		// Past this point the manager is required, and the hid must be a Hid so its element and
		// parent access can be read.
		if (manager == null) {
			// unable to evaluate the hid element
			throw new UnknownHidObjectEvaluationException(hid);
		}
		IRfNamedElement hidTargetElement;

		if (!isHid) {
			// unable to evaluate the hid element
			throw new UnknownHidObjectEvaluationException(hid);
		}

		// These locals are never read below.
		int parametricDependencyValue = 0;
		IRfNamedElement elementScopeContext = null; // used with hid field
		ELWidthCheckContext accessContext = null;
		boolean methodCall;
		

		Hid hidImpl = (Hid) hid;
		// Resolution is repeated whenever there is a parent access, no element yet, or a
		// parametric dependency value of 15. Element, method call flag and cached access info are
		// read in the same locked section so they agree with each other.
		synchronized (HidUtils.getAncestorHidFrom(hidImpl)) {
			if (parentAccess != null || hidImpl.getElement() == null || hidImpl.getParametricDependencyValue() == 15)
				resolveHidInContext(hidImpl, xtClient, contextParserPath, false);

			hidTargetElement = hidImpl.getElement();
			methodCall = hidImpl.isMethodCall(false);

			// get cached context info
			if (parentAccess != null) {
				accessContext = hidImpl.getParentAccess().getElabContext();
				elementScopeContext = hidImpl.getParentAccess().getAssociatedType();
			}
		}
		
		if (methodCall) {
			ELParamValueScope systemFunctionValue = evaluateSystemFunction(hidImpl, hidTargetElement, xtClient);
			if (systemFunctionValue != null) {
				return systemFunctionValue;
			}
			// Method calls are evaluated only inside a VHDL function context; otherwise the result
			// is null, not EMPTY.
			if (context == null || !context.isVhdlFunction()) {
				// a method with context null does not exist
				return null;
			}

			// A wrapper is unwrapped to its method element before the generic check.
			if (hidTargetElement instanceof IRfWrapper) {
				hidTargetElement = ((IRfWrapper) hidTargetElement).getNamedElement(IRfMethodElement.class);
			}

			if (hidTargetElement instanceof IRfMethodElement && !((IRfMethodElement)hidTargetElement).isGeneric()) {
				// its a method but with less context; lets try a vhdl function approach
				VhdlFunction vf = new VhdlFunction((IRfMethodElement)hidTargetElement);
				return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(vf), this);
			}
		}

		// For an expanded field the stored value under its elaboration name is final, even when it
		// is null inside the returned scope.
		ELParamValueScope storedScopeValue = getDirectValueScope(hidTargetElement);

		if (storedScopeValue != null) {
			// we have a value for the given parameter
			return storedScopeValue;
		}
		
		IRfNamedElement scopeElement = hidTargetElement;

		/*
		 * find the value associated with the given hid; the hierarchy has already been resolved
		 * and as a result, the hid should know the exact element that should be used 
		 */
		IELParamValue paramValue = getTypeAliasValue(scopeElement, xtClient.getHierarchyPath());
		if (paramValue != null) {
			return ELParamValueScope.create(paramValue, this);
		}

		// Access kind 2 lets findConstantValue fall back to the class given as the parent access
		// type.
		paramValue = findConstantValue(hidImpl.getName(), scopeElement, elementScopeContext, accessContext,
				parentAccess != null && parentAccess.getAccessKind() == 2);
		if (paramValue != null) {
			return ELParamValueScope.create(paramValue, this);
		}

		paramValue = getTypeValue(scopeElement, context, xtClient);
		if (paramValue != null) {
			return ELParamValueScope.create(paramValue, this);
		}

		if (xtClient.isEvaluateForSize()) {
			if (scopeElement == null) {
				return ELParamValueScope.EMPTY;
			}
			if (scopeElement instanceof IRfDesignElement) {
				// that doesn't have size or width
				return ELParamValueScope.EMPTY;
			}
			// Fields that are type parameters or parameters without a data type are excluded,
			// since their width cannot come from a declared data type.
			if ((scopeElement instanceof IRfAssociatedTypeElement || scopeElement instanceof IRfTypeElement)
					&& !(scopeElement instanceof IRfFieldElement && (((IRfFieldElement) scopeElement).isTypeParameter() || ((IRfFieldElement) scopeElement).isParameterNoDataType()))) {
				ELParamValuesHidEvaluator pvHidEvaluator = this;
				// When the hid has its own access values, the width is evaluated with an evaluator
				// built from them and flagged as noDataType. Otherwise this evaluator is used.
				ELParamValues pvHidEvaluator1 = hidImpl.getAccessHidEvaluator(manager, xtClient);
				if (pvHidEvaluator1 != null) {
					pvHidEvaluator = pvHidEvaluator1.createHidEvaluator(scope, hierarchyPath, manager);
					pvHidEvaluator.setNoDataType(true);
				}
	
				BitVectorContext contextType = null;
				if (scopeElement instanceof IRfAssociatedTypeElement) {
					contextType = ((IRfAssociatedTypeElement) scopeElement).getDataTypeBitVectorContext(pvHidEvaluator, false, hierarchyPath, manager);
				} else if (scopeElement instanceof IRfTypeElement) {
					final BitVectorContext valueFromUserType = ((IRfTypeElement) scopeElement).getBitVectorContext(pvHidEvaluator, xtClient, contextElement);
					contextType = valueFromUserType;
				}
				if (contextType != null && contextType.getNumber() != null)
					return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(contextType.getNumber()), this);
			}
		}

		return ELParamValueScope.EMPTY;
	}

	/**
	 * The predefined $clog2 and $bits called with one argument: the number functions that compute
	 * them ({@link DVTNumber#negate2}: ceiling of the log base 2, {@link DVTNumber#widthOf}: the
	 * width of the value; a name is evaluated for its size, the width of its data type, and so is a
	 * select of an unpacked array) applied to the argument. Null for any other call, EMPTY when the
	 * argument has no value.
	 */
	private ELParamValueScope evaluateSystemFunction(Hid hid, IRfNamedElement function, IHidEvaluationGuardian guardian) {
		boolean bits = "$bits".equals(hid.getName());
		if (!(function instanceof IRfMethodElement) || !function.isPredefined() || !bits && !"$clog2".equals(hid.getName())
				|| !hid.hasAccesses() || hid.getAccesses().size() != 1 || !(hid.getAccesses().get(0) instanceof IHidAccessArgs)) {
			return null;
		}
		List<? extends IHidObject> arguments = ((IHidAccessArgs) hid.getAccesses().get(0)).getArgumentValues();
		if (arguments == null || arguments.size() != 1) {
			return null;
		}
		// the argument's value (an argument is the association of its position with the value)
		IHidObject argument0 = MethodCallUtils.getValue(arguments.get(0));
		ELParamValueScope argument;
		boolean forSize = guardian.setEvaluateForSize(bits);
		try {
			argument = bits && argument0 instanceof IHid ? getValue((IHid) argument0, null, guardian)
					: argument0.evaluate(this, null, guardian);
		} catch (UnknownHidObjectEvaluationException e) {
			// a select of an unpacked array has no value ($bits(mem[0])): it is sized by its type
			if (!bits || !(argument0 instanceof HidAccess) || !((HidAccess) argument0).isSelect()) {
				throw e;
			}
			argument = argument0.evaluateForSize(this, scope, guardian);
		} finally {
			guardian.setEvaluateForSize(forSize);
		}
		DVTNumber number = argument == null ? null : argument.getNumber();
		if (DVTNumber.isNullOrUndefined(number)) {
			return ELParamValueScope.EMPTY;
		}
		return ELParamValueScope.create(ELParamValues.ParamValueNumber.ofNumber(bits ? DVTNumber.widthOf(number)
				: DVTNumber.negate2(number)), this);
	}

	private IELParamValue getTypeValue(IRfNamedElement scopeElement, BitVectorContext context, IHidEvaluationGuardian xsClient) {
		// A value is produced only inside a type parameter context. It pairs the context type with
		// its numeric width, which may be null.
		if (context != null && context.isTypeParameterContext()) {
			if (scopeElement instanceof IRfTypeAliasElement) {
				BitVectorContext pvsiValue = ((IRfTypeAliasElement) scopeElement).getBitVectorContext(this, xsClient, scopeElement);
				if (pvsiValue != null)
					return ELParamValues.ParamValueType.of(pvsiValue.getContextType(), pvsiValue.getNumber());
			}
			else if (scopeElement instanceof IRfVhdlTypeElement) {
				BitVectorContext contextType = ((IRfVhdlTypeElement) scopeElement).getDataTypeBitVectorContext(this, false, xsClient.getHierarchyPath(), manager);
				if (contextType != null)
					return ELParamValues.ParamValueType.of(contextType.getContextType(), contextType.getNumber());
			}
			else if (scopeElement instanceof IRfTypeElement) {
				final BitVectorContext valueScopeContext = ((IRfTypeElement) scopeElement).getBitVectorContext(this, xsClient, scopeElement);
				// For a plain type element the element itself is the type, even when no width
				// could be computed.
				return ELParamValues.ParamValueType.of(scopeElement, valueScopeContext != null ? valueScopeContext.getNumber() : null);
			}
			else if (scopeElement instanceof IRfInterface || scopeElement instanceof IRfModportElement
					|| scopeElement instanceof IRfClockingBlockElement) {
				return ELParamValues.ParamValueType.of(scopeElement, null);
			}
		}
		return null;
	}

	/**
	 * Get the elaboration constant/parameter value 
	 * 
	 * @param name the name of the hid element; used when the element is not of expanded field kind
	 * @param scopeElement the element to resolve the value from; field, method, ...
	 * @param scopeContext the associated type of the parent access
	 * @param context the access context used for specialization
	 * @param defEliminated when set, the value is also searched in the class given as scope context
	 * @return the elaboration param value or null if none is found
	 */
	private IELParamValue findConstantValue(String name, IRfNamedElement scopeElement, IRfNamedElement scopeContext, ELWidthCheckContext context, boolean defEliminated) {
		boolean parameterValue = ELUtils.hasParameterFieldKind(scopeElement);
		if (scopeElement == null || !parameterValue && !ELUtils.isConstantOrVarField(scopeElement)) {
			return null;
		}

		// Expanded fields are stored under their elaboration name rather than the hid name.
		String   paramName = 
				ELUtils.isExpandedFieldKind(scopeElement) 
				? scopeElement.getElabName(false) : name;

		// An access context takes precedence: the value comes only from its evaluator, and no
		// holder search follows.
		if (context != null) {
			IHidEvaluator hidEvaluator = context.getEvaluator(null);
			return hidEvaluator.getValueDirectly(paramName);
		}

		// search in constants holder
		IRfScopeElement valuesHolder = scopeElement.getEnclosingScope();
		// Enum literals are looked up in the scope that encloses the enum.
		if (valuesHolder instanceof IRfEnumElement) {
			valuesHolder = valuesHolder.getEnclosingScope();
		}

		// Library elements count as holders only for parameters. Holder constants are elaborated
		// on first miss, and the lookup is then retried once.
		if (valuesHolder instanceof IRfPackageElement || (parameterValue && valuesHolder instanceof IRfLibraryElement)) {
			ELParamValues paramValues = manager.getParamValues((IRfConstantsHolderElement) valuesHolder);
			if (paramValues == null) {
				((IRfConstantsHolderElement) valuesHolder).elaborateConstants(manager);
				paramValues = manager.getParamValues((IRfConstantsHolderElement) valuesHolder);
				if (paramValues == null || paramValues.isEmpty())
					return null;
			}
			IELParamValue value = paramValues.get(paramName);
			// a VHDL enum literal is given no value there (no assign computes it): its position in its type
			return value != null ? value : enumPosition(scopeElement);
		}
		// so is one of a type declared out of a package (in an architecture or a function)
		IELParamValue position = enumPosition(scopeElement);
		if (position != null) {
			return position;
		}

		if (this instanceof ELParamValuesHidMethodEvaluator) {
			// inside a specialized type, use its elaboration constants
			ELParamValuesHidMethodEvaluator methodEvaluator = (ELParamValuesHidMethodEvaluator) this;

			IRfScopeElement methodElement = methodEvaluator.getMethodElement();
			// Composite types are skipped until the enclosing method or specialized type is
			// reached.
			while (methodElement instanceof IRfCompositeTypeElement) {
				methodElement = methodElement.getEnclosingScope();
			}
			
			if (methodElement instanceof IRfSpecializedTypeElement) {
				// A specialized type's constants are used only when the field is declared in its
				// generic element.
				if (((IRfSpecializedTypeElement) methodElement).getGenericElement() == valuesHolder) {
					return ((IRfSpecializedTypeElement) methodElement).getElabConstantValue(paramName);
				}
			}
		}
		
		if (defEliminated) {
			// search in the class' elaboration constant value
			if (scopeContext instanceof IRfClassElement) {
				return ((IRfClassElement)scopeContext).getElabConstantValue(paramName);
			}
		}
		
		return null;
	}

	/** The position of a VHDL enum literal in its type, as wide as the position, so that not true is false; null for another element */
	private static IELParamValue enumPosition(Object element) {
		if (!(element instanceof RfEnum) || ((RfEnum) element).getOrdinal() < 0) {
			return null;
		}
		BigInteger position = BigInteger.valueOf(((RfEnum) element).getOrdinal());
		int msb = Math.max(position.bitLength(), 1) - 1;
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, msb, 0, new int[] { msb, 0 }, false, false, position));
	}

	/**
	 * For an element of expanded field kind, returns the value stored under its elaboration name
	 * in the current scope.
	 *
	 * @param scopeElement the element to look up
	 * @return the stored value scope or null if the element is not of expanded field kind
	 */
	private ELParamValueScope getDirectValueScope(IRfNamedElement scopeElement) {
		// Returns null for non expanded elements, so the caller goes on to other lookups.
		if (scopeElement != null && ELUtils.isExpandedFieldKind(scopeElement)) {
			return ELParamValueScope.create(getValueDirectly(scopeElement.getElabName(false)), this);
		}
		return null;
	}

	/**
	 * Evaluates a type alias field through its data type bit vector context
	 *
	 * @param hidElement the resolved hid element
	 * @param resolutionContext the hierarchy path used for evaluation
	 * @return the numeric value or null
	 */
	private IELParamValue getTypeAliasValue(IRfNamedElement hidElement, ElementPath resolutionContext) {
		// The cast assumes the element is a scope element; only VHDL elements are evaluated here.
		if (!ELUtils.isVhdlElement((IRfScopeElement) hidElement)) {
			return null;
		}

		// use context for a type alias
		if (hidElement instanceof IRfTypeAliasElement && hidElement instanceof IRfFieldElement) {
			// Interface kind 2 is skipped, since in that case the alias holds a type, not a value.
			// Only function or package instantiation contexts yield a number.
			if (((IRfFieldElement) hidElement).getInterfaceKind() != 2) {
				// we can do it only when the value is not a type
				BitVectorContext pvsiFromTypeAlias = ((IRfTypeAliasElement) hidElement).getDataTypeBitVectorContext(this, false, resolutionContext, manager);
				if (pvsiFromTypeAlias != null && 
						(pvsiFromTypeAlias.isVhdlFunction() || pvsiFromTypeAlias.isPackageInstantiation())) {
					return ELParamValues.ParamValueNumber.ofNumber(pvsiFromTypeAlias.getNumber());
				}
			}
		}

		return null;
	}

	protected void markParamReferences(IRfNamedElement hidElement) {
		// Checked first so the lookup is skipped once the flag is already set.
		if (paramReferences.get()) 
			return;

		// mark param references
		if (ELUtils.hasParameterFieldKind(hidElement) || ELUtils.isConstantOrVarField(hidElement)) {
			paramReferences.set(true);
		}
	}

	@Override
	public AtomicBoolean hasParamReferences() {
		return paramReferences;
	}

	@Override
	public boolean noDataTypeCache() {
		return noDataType;
	}
	public void setNoDataType(boolean noDataType) {
		this.noDataType = noDataType;
	}

}
