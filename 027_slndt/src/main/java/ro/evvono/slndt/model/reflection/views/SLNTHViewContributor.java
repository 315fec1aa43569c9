/*
 * Adapts the type-hierarchy view to SLN. Besides the language kind, plugin config and a filter for
 * SLN tree wrappers, it keeps the last history item handed to it. It also fetches an editor's
 * document through that editor's document provider and reads supertype or subtype mode from the
 * shared preferences.
 */
package ro.evvono.slndt.model.reflection.views;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractETHViewContributor;
import ro.evvono.edt.base.model.reflection.views.THViewLabelProvider;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements AbstractETHViewContributor for SLN files
 */
public class SLNTHViewContributor extends AbstractETHViewContributor {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }
    
    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

    /**
     * Holds the last history element set by the view; it stays null until setHistoryElement is
     * first called.
     */
    private HistoryItem item;

    @Override
    public void setHistoryElement(HistoryItem item) {
        this.item = item;
    }

    @Override
    public HistoryItem getHistoryElement() {
        return this.item;
    }

    @Override
    public THViewLabelProvider getLabelProvider() {
        // Calls the base overload with a null argument and casts the result, so it relies on the
        // base returning a THViewLabelProvider.
        return (THViewLabelProvider) super.getLabelProvider(null);
    }

    
    @Override
    public boolean adaptsTo(Object pNode) {
        return (pNode instanceof RfTreeElementWrapper);
    }

    @Override
    protected IDocument getDocument(AbstractEEditor editor, IEditorInput input) {
        IDocumentProvider docProvider = (editor).getDocumentProvider();
        // A missing provider yields null, and so does a provider that has no document for this
        // input.
        if (docProvider == null) {
            return null;
        }

        IDocument document = docProvider.getDocument(input);
        if (document == null) {
            return null;
        }
        return document;
    }
    
    @Override
    protected boolean isSupertypeMode() {
        // Both modes come from global preferences, not from any per-view state.
        return PrefConst.isTypeHierarchyShowSupertypeHierarchy();
    }
    
    @Override
    protected boolean isSubtypeMode() {
        return PrefConst.isTypeHierarchyShowSubtypeHierarchy();
    }
}
