/*
 * Keeps the per-node state of a call-hierarchy tree on top of the generic tree wrapper: the
 * wrapped element, its parser path, a WrapperKind tag, a macro call location (file, line, offset),
 * an override base name and flags for static access, overrides and conditional methods. A new node
 * starts collapsed, with its children marked as not yet computed. The copy constructor carries
 * over each of this class's fields plus the expansion state and the children-computed attribute.
 * All state stays mutable through setters, and setRfElement and setKind can retarget a node after
 * it is built.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * General Call Hierarchy Wrapper for E Language.
 * 
 */
public abstract class AbstractCallHierarchyTreeElementWrapper extends AbstractRfTreeElementWrapper {

	/**
	 * kind of this wrapper
	 */
	private WrapperKind wrapperKind;

	/* If the method is a redefinition then this will hold its base */
	private String overrideParentName;
	/**
	 * Remain 0 until a setter or the copy constructor assigns them, so 0 also means no macro
	 * location was recorded.
	 */
	private int macroLine;
	private int macroOffset;

	private IFile macroCallFile;
	private String parserPath;

	/**
	 * replaces wrapper that is the same RfElement and that is a child of the
	 * current wrapper
	 */

	private AbstractRfTreeElementWrapper recurrenceWrapper;
	private boolean staticAccess;
	private boolean overrides;
	private boolean conditionalMethod;

	/** Enum to specify what kind of an element this wrapper wraps. */
	public enum WrapperKind {
		RECURRENCE, POTENTIAL, ACTION_BLOCK, OVERRIDE, UPDATING, MACRO, NORMAL
	}

	/**
	 * Only the parser path and kind are set here; the macro, override and flag fields keep their
	 * Java defaults (null, 0, false) until their setters are called.
	 */
	public AbstractCallHierarchyTreeElementWrapper(Object rfElement, String parserPath, WrapperKind wrapperKind) {
		super(rfElement);
		this.parserPath = parserPath;
		this.wrapperKind = wrapperKind;
		// by default this wrapper will not be expanded
		setExpanded(-2);
		// and its children are not computed yet
		setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, false);
	}

	/**
	 * Copy constructor
	 */
	public AbstractCallHierarchyTreeElementWrapper(AbstractCallHierarchyTreeElementWrapper other) {
		// Object fields such as the recurrence wrapper and the macro call file are assigned by
		// reference, so the copy and other share those objects rather than getting clones.
		super(other.getRfElement());
		this.parserPath = other.getParserPath();
		setRecurenceWrapper(other.getRecurenceWrapper());
		setMacroLine(other.getMacroLine());
		setMacroOffset(other.getMacroOffset());
		setMacroCallFile(other.getMacroCallFile());
		setOverrideParentName(other.getOverrideParentName());
		setOverrides(other.hasOverrides());
		setStaticAccess(other.isStaticAccess());
		setIsConditionalMethod(other.isConditionalMethod());
		this.wrapperKind = other.getWrapperKind();
		setExpanded(other.getExpanded());
		setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, other.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED));
	}

	public AbstractRfTreeElementWrapper getRecurenceWrapper() {
		return recurrenceWrapper;
	}

	public void setRecurenceWrapper(AbstractRfTreeElementWrapper wrapper) {
		this.recurrenceWrapper = wrapper;
	}

	public IFile getMacroCallFile() {
		return macroCallFile;
	}

	public void setMacroCallFile(IFile file) {
		this.macroCallFile = file;
	}

	public int getMacroLine() {
		return macroLine;
	}

	public void setMacroLine(int macroLine) {
		this.macroLine = macroLine;
	}

	public int getMacroOffset() {
		return macroOffset;
	}

	public void setMacroOffset(int macroOffset) {
		this.macroOffset = macroOffset;
	}

	public WrapperKind getWrapperKind() {
		return wrapperKind;
	}

	public String getParserPath() {
		return parserPath;
	}

	public void setOverrideParentName(String overrideParentName) {
		this.overrideParentName = overrideParentName;
	}

	public String getOverrideParentName() {
		return overrideParentName;
	}

	public void setOverrides(boolean overrides) {
		this.overrides = overrides;
	}

	public boolean hasOverrides() {
		return overrides;
	}

	public void setStaticAccess(boolean access) {
		this.staticAccess = access;
	}

	public boolean isStaticAccess() {
		return staticAccess;
	}

	public void setIsConditionalMethod(boolean conditionalMethod) {
		this.conditionalMethod = conditionalMethod;
	}

	public boolean isConditionalMethod() {
		return conditionalMethod;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("");

		// Expects the wrapped element to be an RfNamedElement or null; a null element yields an
		// empty string instead of a name.
		RfNamedElement rfNamed = (RfNamedElement) this.getRfElement();
		if (rfNamed != null)
			result.append(rfNamed.getName());

		return result.toString();
	}

	public void setRfElement(Object rfElement) {
		this.rfElement = rfElement;
	}

	public void setKind(WrapperKind kind) {
		this.wrapperKind = kind;
	}

}
