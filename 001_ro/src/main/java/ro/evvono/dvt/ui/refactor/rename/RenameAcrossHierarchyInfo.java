/*
 * Collects the state of one rename across a hierarchy: the chosen options, the items and element
 * being renamed, usages grouped per scope and per field, and a PreviewDiagramInfo built in the
 * constructor from the same options and items. Option changes go through setOptions, which updates
 * both this object and the diagram info so the two stay in step. Conflicts are not stored here;
 * both conflict methods forward straight to the diagram info. clearCaches empties the usage maps
 * and the diagram's instance infos but leaves options, items and element untouched.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

// Holds details about a rename operation across hierarchy, used during the refactoring actions
public class RenameAcrossHierarchyInfo {
	private int mode;
	private boolean includeComments, includeStrings, includeCode;
	private IRfNamedElement element;

	private List<IRfNamedElement> items;
	/**
	 * Each scope maps to a set, so recording the same usage twice for one scope keeps a single
	 * entry.
	 */
	private Map<IRfScopeElement, Set<IRfNamedElement>> scopeUsages = new HashMap<IRfScopeElement, Set<IRfNamedElement>>();
	/**
	 * One list per field; calling addFieldUsages again for the same field replaces the earlier
	 * list rather than merging with it.
	 */
	private Map<IRfNamedElement, List<IRfFieldElement>> fieldUsages = new HashMap<>();
	private PreviewDiagramInfo diagramInfo;

	public RenameAcrossHierarchyInfo(int mode, boolean includeComments, boolean includeStrings, boolean includeCode, List<IRfNamedElement> items, String language, IRfNamedElement element) {
		this.mode = mode;
		this.includeComments = includeComments;
		this.includeStrings = includeStrings;
		this.includeCode = includeCode;
		this.items = items;
		this.element = element;
		// Created once here and never replaced, so a caller holding the object from getDiagramInfo
		// keeps seeing later option changes and conflicts.
		this.diagramInfo = new PreviewDiagramInfo(language, this.mode, this.includeComments, this.includeStrings, this.includeCode, items, element);
	}

	public RenameAcrossHierarchyInfo(List<IRfNamedElement> items, String language, IRfNamedElement element) {
		// Defaults: mode 0, comments excluded, strings and code included.
		this(0, false, true, true, items, language, element);
	}

	public void setOptions(int mode, boolean includeComments, boolean includeStrings, boolean includeCode) {
		this.mode = mode;
		this.includeComments = includeComments;
		this.includeStrings = includeStrings;
		this.includeCode = includeCode;
		// Without this call the preview would keep using the options given at construction.
		this.diagramInfo.configure(mode, includeComments, includeStrings, includeCode);
	}

	public int getMode() {
		return mode;
	}

	public boolean getIncludeComments() {
		return includeComments;
	}

	public boolean getIncludeStrings() {
		return includeStrings;
	}

	public boolean getIncludeCode() {
		return includeCode;
	}

	public List<IRfNamedElement> getItems() {
		return items;
	}

	// helper structures
	public void addScopeUsage(IRfScopeElement scope, IRfNamedElement usage) {
		// The set for a scope is created on its first usage.
		Set<IRfNamedElement> rfUsages = scopeUsages.get(scope);
		if (rfUsages == null) {
			rfUsages = new HashSet<IRfNamedElement>();
			scopeUsages.put(scope, rfUsages);
		}
		rfUsages.add(usage);
	}

	public void addFieldUsages(IRfNamedElement field, List<IRfFieldElement> fieldUsages) {
		// The given list is stored as is, so later changes the caller makes to it show up here.
		this.fieldUsages.put(field, fieldUsages);
	}

	public Map<IRfNamedElement, List<IRfFieldElement>> getFieldUsages() {
		return fieldUsages;
	}

	public Map<IRfScopeElement, Set<IRfNamedElement>> getScopeUsages() {
		return scopeUsages;
	}

	public void addConflict(final IRfNamedElement item, final IRfNamedElement usage, boolean isCurrentElement, RenameConflictType conflictType, boolean conflictWasSolved,
			HidOperator fatherHidType) {
		// Passes isCurrentElement in the third argument slot, as addConflictWithFlags does, so the
		// two methods record the flag in the same position.
		diagramInfo.addConflictInfo(item, usage, isCurrentElement, false, false, conflictType, conflictWasSolved, fatherHidType);
	}

	public void addConflictWithFlags(final IRfNamedElement item, final IRfNamedElement usage, boolean isCurrentElement, boolean isHeader, RenameConflictType conflictType,
			boolean conflictWasSolved, HidOperator fatherHidType) {
		// Like addConflict, always passes false for the flag after isHeader; only this method lets
		// callers set isHeader.
		diagramInfo.addConflictInfo(item, usage, isCurrentElement, isHeader, false, conflictType, conflictWasSolved, fatherHidType);
	}

	public PreviewDiagramInfo getDiagramInfo() {
		return diagramInfo;
	}

	public IRfNamedElement getElement() {
		return element;
	}

	/**
	 * Only gathered data is reset; options, items and element stay as they are, and the diagram's
	 * instance-info collection is cleared in place.
	 */
	public void clearCaches() {
		scopeUsages.clear();
		fieldUsages.clear();
		diagramInfo.getInstanceInfos().clear();
	}
}
