package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/**
 * Type hierarchy contributor for Verilog whose direction follows the shared TypeHierarchyManager
 * setting.
 */
public class VlogTHViewContributor extends VlogTHViewContributorCommon {
	
	HistoryItem historyItem;
	
	public VlogTHViewContributor() {
	}
	
	public THViewLabelProvider getThLabelProvider() {
		return labelProvider;
	}

	@Override
	public HistoryItem getHistoryElement() {
		return historyItem;
	}

	@Override
	public void setHistoryElement(HistoryItem historyElement) {
		this.historyItem = historyElement;
	}
	
	@Override
	protected IDocument getDocument(VlogEditor editor, IEditorInput input) {		
		return editor.getDocument();	
	}
	
	@Override
	protected boolean isShowingSupertypes() {
		return TypeHierarchyManager.INSTANCE.isShowSupertype();
	}

	/**
	 * Exactly one direction is active: subtypes are shown whenever supertypes are not.
	 */
	@Override
	protected boolean isShowingSubtypes() {
		return !TypeHierarchyManager.INSTANCE.isShowSupertype();
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		// Returns the same label provider instance kept by the common base.
		return getThLabelProvider();
	}

}
