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
 * Wrapper for a named element together with its scope.
 */
public class RfWNamedElementAndScope implements IRfNamedElementAndScope {

	private IRfNamedElement namedElement;
	private IRfScopeElement initialScope;

	private IRfScopeElement calledFromScope;
	private Deque<RfWNamedElementAndScope> elementAndScopeStack;
	private List<String> names;
	private DataTypeDimensions dimensions;

	private IRfNamedElement resolvedElement;
	private Hid hid;
	private Hid originalHid;
	private HidOperator hidOperator;

	/**
	 * The list of names, the dimensions, the hid fields and the stack stay null unless a wider
	 * constructor sets them.
	 */
	public RfWNamedElementAndScope(IRfNamedElement namedElement, IRfScopeElement initialScope) {
		this.namedElement = namedElement;
		this.initialScope = initialScope;
	}
	
	public RfWNamedElementAndScope(IRfNamedElement namedElement, IRfScopeElement initialScope, List<String> names,
			DataTypeDimensions dimensions) {

		this(namedElement, initialScope);
		this.names = names;
		this.dimensions = dimensions;

	}

	public RfWNamedElementAndScope(IRfNamedElement namedElement, IRfScopeElement initialScooe, IRfScopeElement calledFrom,
			Deque<RfWNamedElementAndScope> elementAndScopeStack, Hid hid, Hid originalHid, HidOperator hidOperator) {

		this(namedElement, initialScooe);
		this.calledFromScope = calledFrom;
		this.elementAndScopeStack = elementAndScopeStack;
		this.hid = hid;
		this.originalHid = originalHid;
		this.hidOperator = hidOperator;
	}

	/**
	 * Copy constructor that copies references only; the names list, the stack and the hids are
	 * shared with the source. A null source leaves every field null, and the resolved element is
	 * never copied.
	 */
	public RfWNamedElementAndScope(RfWNamedElementAndScope wNamedElementAndScope) {

		if (wNamedElementAndScope != null) {
			this.namedElement = wNamedElementAndScope.namedElement;
			this.initialScope = wNamedElementAndScope.initialScope;
			this.names = wNamedElementAndScope.names;
			this.dimensions = wNamedElementAndScope.dimensions;
			this.calledFromScope = wNamedElementAndScope.calledFromScope;
			this.elementAndScopeStack = wNamedElementAndScope.elementAndScopeStack;
			this.hid = wNamedElementAndScope.hid;
			this.hidOperator = wNamedElementAndScope.hidOperator;
			this.originalHid = wNamedElementAndScope.getOriginalHid();
			this.hid = wNamedElementAndScope.hid;
		}

	}

	@Override
	public HidOperator getHidContext() {
		return hidOperator;
	}

	/**
	 * Resolves the hid and caches the associated type of its parent access. A null result is not
	 * cached, so it is recomputed on every call. With no hid it returns null.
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
		// Predefined members, such as built-in methods, are resolved through their parent hid,
		// because the member itself carries no context to resolve in.
		if (el != null && el.isPredefined()) {
			Hid hidParent = hid.getParentHid();

			if (hidParent != null) {

				// Uses the named element's project, so the named element must not be null here.
				RfTypesResolver resolver = RfTypesResolver.create(scope, getIRfNamedElement().getRfProject(), 8);
				IHidEvaluationGuardian guardian = ELUtils.createGuardian(ELConstants.EvalExceptionZone.RANGE,
						hidParent.getElement(), null, true, resolver.getManager());

				resolver.resolveHidInContext(hidParent, guardian, hidParent.getElement().getParserPath(), false);

			}
		} else {
			// find the right scope
			// for the last hid in the class hierarchy, get the element to scope
			IRfNamedElement elToResolveTo = scope instanceof IRfDefElement ? ((IRfDefElement) scope).getNamedElement()
					: (IRfNamedElement) scope;

			RfTypesResolver resolver = RfTypesResolver.create(scope, getIRfNamedElement().getRfProject(), 8);
			IHidEvaluationGuardian guardian = ELUtils.createGuardian(ELConstants.EvalExceptionZone.RANGE,
					elToResolveTo, null, true, resolver.getManager());

			resolver.resolveHidInContext(hid, guardian, elToResolveTo.getParserPath(), false);
		}

		HidAccess parentHidAccess = hid.getParentAccess();
		if (parentHidAccess != null) {
			resolvedElement = parentHidAccess.getAssociatedType();
		}

		return resolvedElement;
	}

	@Override
	public IRfScopeElement getScope() {
		return initialScope;
	}

	@Override
	public Deque<RfWNamedElementAndScope> getElementAndScopeStack() {
		return elementAndScopeStack;
	}

	public RfNamedElement getCalledFromNamedElement() {

		if (calledFromScope instanceof RfNamedElement) {
			return (RfNamedElement) calledFromScope;
		}

		if (calledFromScope instanceof RfDefElement) {
			return ((RfDefElement) calledFromScope).getNamedElement();
		}

		return null;

	}

	public RfNamedElement getRfNamedElement() {
		return namedElement instanceof RfNamedElement ? (RfNamedElement) namedElement : null;
	}

	@Override
	public IRfNamedElement getIRfNamedElement() {
		return namedElement;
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
		this.namedElement = newNamedElement;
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

		// The tooltip signature has its newlines removed so the whole description fits on one
		// line.
		return "element: " + namedElement.getTooltipSignature(null, null, null, false).replace("\n", "")
				+ " initialScope: " + describeScope(initialScope) + " calledFromScope: " + describeScope(calledFromScope)
				+ " elementAndScopeStack.size(): " + (elementAndScopeStack == null ? "null" : elementAndScopeStack.size());
	}

	/**
	 * Only associated types are described, as "typeName.unpackedDimension" with "logic" passed as
	 * the default type name. Every other scope, including null, prints "null".
	 */
	private String describeScope(IRfScopeElement elementTmp) {

		String string = null;
		string = "null";
		if (elementTmp != null) {
			if (elementTmp instanceof RfAssociatedType) {
				DataType dataType = ((RfAssociatedType) elementTmp).getDataType();
				string = dataType != null
						? dataType.getTypeName("logic", null) + "." + dataType.getUnpackedDimension()
						: string;
			}
		}

		return string;
	}

	/**
	 * All elements resulting from a search in vlog are by default vlog
	 * elements.
	 * 
	 * @return {@link LanguageKind}.VLOG
	 */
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
		// The associated scope is the lazily resolved element, so calling this may trigger hid
		// resolution.
		return resolveElement();
	}

}
