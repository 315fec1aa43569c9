/*
 * Carries the result of resolving a name: the element found and the scope it was resolved in.
 * Depending on the constructor, it also carries the calling scope, a stack of earlier
 * element-and-scope results, name segments with dimensions, or a hid with the first hid of its
 * chain and that hid's operator. Most getters return these fields as they were stored.
 * resolveAssocElement and resolveElement run an RfTypesResolver over the hid in the context of the
 * stored scope and read the associated type of the hid's parent access. That type is cached in
 * resolvedElement, and once it is non-null every later call returns it without resolving again.
 * getAssocScope exposes that cached or freshly resolved result through the interface.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.Deque;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Placeholder for the resolved element, along with the initial resolved scope override for the referenced element and
 * any other scopes from the hid traversal.
 */
public class RfWNamedElementAndScope implements IRfNamedElementAndScope {

	/**
	 * The element found; the constructors set it and both setters replace it.
	 */
	private IRfNamedElement namedElement;
	/**
	 * Filled only by the two resolve methods. The copy constructor does not carry it over, so a
	 * copy resolves again on first use.
	 */
	private IRfNamedElement resolvedElement;
	/**
	 * Returned by getScope and used as the resolution context, so it must be an IRfDefElement or
	 * an IRfNamedElement before a non-predefined hid is resolved.
	 */
	private IRfScopeElement initialScope;
    /**
     * May hold a named element or a def element; getCalledFromNamedElement unwraps both.
     */
    private IRfScopeElement calledFromScope;
    /**
     * Stored by reference, so a copy shares the same deque with its source.
     */
    private Deque<RfWNamedElementAndScope> elementAndScopeStack;
	/**
	 * names and dimensions are set only by the constructor that takes them and stay null
	 * otherwise.
	 */
	private List<String> names;
	private DataTypeDimensions dimensions;
	private Hid hid;
	/**
	 * The first hid of the chain; the six-argument constructor passes the same hid for both.
	 */
	private Hid originalHid;
	/**
	 * The operator of the first hid, exposed as getHidContext.
	 */
	private HidOperator hidOperator;

	public RfWNamedElementAndScope(IRfNamedElement elem, IRfScopeElement scope) {
		namedElement = elem;
		initialScope = scope;
	}

	public RfWNamedElementAndScope(IRfNamedElement elem, IRfScopeElement scope, List<String> names,
			DataTypeDimensions dimensions) {
		this(elem, scope);
		this.names = names;
		this.dimensions = dimensions;
	}

	/**
	 * The stored operator is firstHidOperator, so getHidContext reports the chain's first operator
	 * even when hid is a later link.
	 */
	public RfWNamedElementAndScope(IRfNamedElement elem, IRfScopeElement scope, IRfScopeElement calledFromScope,
			Deque<RfWNamedElementAndScope> elementAndScopeStack, Hid hid, Hid firstHid, HidOperator firstHidOperator) {
		this(elem, scope);
		this.calledFromScope = calledFromScope;
		this.elementAndScopeStack = elementAndScopeStack;
		this.hid = hid;
		this.originalHid = firstHid;
		this.hidOperator = firstHidOperator;
	}

	/**
	 * The hid given is also the first hid of the chain, its operator the first operator.
	 */
	public RfWNamedElementAndScope(IRfNamedElement elem, IRfScopeElement scope, IRfScopeElement calledFromScope,
			Deque<RfWNamedElementAndScope> elementAndScopeStack, Hid hid, HidOperator hidOperator) {
		this(elem, scope, calledFromScope, elementAndScopeStack, hid, hid, hidOperator);
	}

	/**
	 * A null source leaves every field null. Collections and hids are shared by reference, not
	 * duplicated.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope element) {
		if (element != null) {
			namedElement = element.namedElement;
			initialScope = element.initialScope;
			names = element.names;
			dimensions = element.dimensions;
			calledFromScope = element.calledFromScope;
			elementAndScopeStack = element.elementAndScopeStack;
			hid = element.hid;
			hidOperator = element.hidOperator;
			originalHid = element.getOriginalHid();
			hid = element.hid;
		}
	}

	@Override
	public HidOperator getHidContext() {
		return hidOperator;
	}

	public IRfNamedElement resolveAssocElement() {

		// Only a non-null result counts as cached; when the parent access has no type, every call
		// resolves again.
		if (resolvedElement != null) {
			return resolvedElement;
		}

		IRfScopeElement iscope = getScope();

		// Without a hid there is nothing to resolve. The method returns null before touching the
		// scope or the element, so neither needs to be set for this case.
		if (hid == null) {
			return null;
		}

		IRfNamedElement elementWhichStartedHier = hid.getElement();
		// For a predefined element, the parent hid is resolved in the context of the parent's own
		// element and parser path instead of the hid itself. When there is no parent hid, nothing
		// is resolved and only the parent access already present is read.
		if (elementWhichStartedHier != null && elementWhichStartedHier.isPredefined()) {
			Hid prevHid = hid.getParentHid();
			if (prevHid != null) {
				// The resolver is built from the stored scope and the named element's project, so
				// a null named element fails here with a NullPointerException.
				RfTypesResolver resolver = RfTypesResolver.forProject(iscope, getIRfNamedElement().getRfProject(), 8);
				IHidEvaluationGuardian evalGuard = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
						prevHid.getElement(), null, true, resolver.getManager());
				resolver.resolveHidInContext(prevHid, evalGuard, prevHid.getElement().getParserPath(), false);
			}
		} else {
			IRfNamedElement associatedElement = null;
			// A def element scope is unwrapped to its named element; any other scope is cast
			// straight to IRfNamedElement. A null scope fails at getParserPath.
			if (iscope instanceof IRfDefElement) {
				associatedElement = ((IRfDefElement) iscope).getNamedElement();
			} else {
				associatedElement = (IRfNamedElement) iscope;
			}

			RfTypesResolver resolver = RfTypesResolver.forProject(iscope, getIRfNamedElement().getRfProject(), 8);
			IHidEvaluationGuardian evalGuard = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
					associatedElement, null, true, resolver.getManager());
			resolver.resolveHidInContext(hid, evalGuard, associatedElement.getParserPath(), false);
		}

		// After resolution, the result is the associated type of the hid's parent access, or null
		// when there is no access.
		HidAccess finalAccess = hid.getParentAccess();
		if (finalAccess != null) {
			resolvedElement = finalAccess.getAssociatedType();
		}

		return resolvedElement;
	}

	/**
	 * @return the scope
	 */
	@Override
	public IRfScopeElement getScope() {
		return initialScope;
	}

	@Override
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		return elementAndScopeStack;
	}

	public RfNamedElement getCalledFromNamedElement() {
		// Returns null for a null scope or for any other kind of scope element.
		if (calledFromScope instanceof RfNamedElement) {
			return (RfNamedElement) calledFromScope;
		}
		if (calledFromScope instanceof RfDefElement) {
			return ((RfDefElement) calledFromScope).getNamedElement();
		}
		return null;
	}

	/**
	 * @return the Rf element
	 */
	public RfNamedElement getRfNamedElement() {
		// Returns null when the element is of another IRfNamedElement implementation.
		return namedElement instanceof RfNamedElement ? (RfNamedElement) namedElement : null;
	}

	@Override
	public IRfNamedElement getIRfNamedElement() {
		return namedElement;
	}

	/**
	 * Only the element changes; a result already in resolvedElement is kept and returned by later
	 * resolve calls.
	 */
	public void setIRfNamedElement(IRfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public List<String> getNames() {
		return names;
	}

	public DataTypeDimensions getDimensions() {
		return dimensions;
	}

	@Override
	public String toString() {
		if (namedElement == null) {
			return "element: null";
		}

		// Line breaks are removed from the tooltip signature so the whole description stays on one
		// line.
		return "element: " + namedElement.getTooltipSignature(null, null, null, false).replace("\n", "")
				+ " initialScope: " + describeScope(initialScope)
				+ " calledFromScope: " + describeScope(calledFromScope)
				+ " elementAndScopeStack.size(): " + (elementAndScopeStack == null ? "null" : elementAndScopeStack.size());
	}

	private String describeScope(IRfScopeElement scope) {
		String asString = "null";
		// Only associated-type scopes get a description; every other scope, even a non-null one,
		// is printed as "null", just like a scope whose data type is missing.
		if (scope != null && scope instanceof RfAssociatedType) {
			DataType dt = ((RfAssociatedType) scope).getDataType();
			if (dt == null) {
				return asString;
			}

			// Gives the type name, looked up with "logic" as its first argument, then a dot and
			// the unpacked dimension.
			return dt.getTypeName("logic", null) + "." + dt.getUnpackedDimension();
		}

		return asString;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public Hid getHid() {
		return hid;
	}

	@Override
	public Hid getOriginalHid() {
		return originalHid;
	}

	@Override
	public IRfScopeElement getAssocScope() {
		// May start a resolution, with the same caching and null results as resolveAssocElement.
		return resolveAssocElement();
	}
	


	/**
	 * Uses the same steps and the same cache field as resolveAssocElement, so whichever method
	 * fills the cache first also answers later calls to the other.
	 */
	public IRfNamedElement resolveElement() {

		if (resolvedElement != null) {
			return resolvedElement;
		}
		IRfScopeElement scope = getScope();

		if (hid == null) {
			return null;
		}

		IRfNamedElement el = hid.getElement();
		// Predefined element: the parent hid is resolved instead, in the context of its own
		// element.
		if (el != null && el.isPredefined()) {
			Hid hidParent = hid.getParentHid();

			if (hidParent != null) {

				RfTypesResolver resolver = RfTypesResolver.forProject(scope, getIRfNamedElement().getRfProject(), 8);
				IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
						hidParent.getElement(), null, true, resolver.getManager());

				resolver.resolveHidInContext(hidParent, guardian, hidParent.getElement().getParserPath(), false);

			}
		} else {
			// find the right scope
			// for the last hid in the class hierarchy, get the element to scope
			IRfNamedElement elToResolveTo = scope instanceof IRfDefElement ? ((IRfDefElement) scope).getNamedElement()
					: (IRfNamedElement) scope;

			RfTypesResolver resolver = RfTypesResolver.forProject(scope, getIRfNamedElement().getRfProject(), 8);
			IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE,
					elToResolveTo, null, true, resolver.getManager());

			resolver.resolveHidInContext(hid, guardian, elToResolveTo.getParserPath(), false);
		}

		// The cached value is the parent access's associated type; a missing access leaves the
		// result null.
		HidAccess parentHidAccess = hid.getParentAccess();
		if (parentHidAccess != null) {
			resolvedElement = parentHidAccess.getAssociatedType();
		}

		return resolvedElement;
	}

	/**
	 * Sets the {@link IRfNamedElement}.
	 * <p>
	 * NOTE: This is a dangerous method. Calling this method changes the
	 * internal state of the current object. Use with caution!
	 * 
	 * @param newNamedElement
	 *            - the values to set
	 */
	public void setNamedElement(IRfNamedElement newNamedElement) {
		// Does not clear resolvedElement, so a result cached for the previous element is still
		// returned.
		this.namedElement = newNamedElement;
	}
}
