/*
 * Verilog contributor for the type hierarchy view: documents come straight from the open Verilog
 * editor, and the direction comes from the shared supertype flag of TypeHierarchyManager, so the
 * supertype and subtype queries always return opposite values. Both label provider getters return
 * the inherited labelProvider field.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

public class VlogTHViewContributor extends VlogTHViewContributorCommon{

	/**
	 * The history getter and setter read and write this field, not historyItem.
	 */
	HistoryItem historyElement;

	public THViewLabelProvider getTypeHierarchyLabelProvider() {
		return this.labelProvider;
	}

	@Override
	public HistoryItem getHistoryElement() {
		return historyElement;
	}

	@Override
	public void setHistoryElement(HistoryItem historyElement) {
		this.historyElement = historyElement;
	}

	@Override
	protected IDocument createDocument(VlogEditor editor, IEditorInput input) {
		return editor.getDocument();
	}

	@Override
	protected boolean isParentMode() {
		return TypeHierarchyManager.INSTANCE.isShowSupertype();
	}

	@Override
	protected boolean isSpecializationMode() {
		return !TypeHierarchyManager.INSTANCE.isShowSupertype();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		return getTypeHierarchyLabelProvider();
	}

	
	HistoryItem historyItem;
	
	public VlogTHViewContributor() {
	}
	
	public THViewLabelProvider getThLabelProvider() {
		return labelProvider;
	}
	
	/**
	 * Same result as createDocument: the editor's own document.
	 */
	protected IDocument getDocument(VlogEditor editor, IEditorInput input) {		
		return editor.getDocument();	
	}
	
	protected boolean isShowingSupertypes() {
		return TypeHierarchyManager.INSTANCE.isShowSupertype();
	}

	protected boolean isShowingSubtypes() {
		return !TypeHierarchyManager.INSTANCE.isShowSupertype();
	}
}
