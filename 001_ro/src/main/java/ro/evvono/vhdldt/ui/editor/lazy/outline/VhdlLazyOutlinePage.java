/*
 * Builds the VHDL editor's lazy outline page on the shared lazy outline base. It wires a VHDL tree
 * provider, an element filter action and two sorting actions to the VHDL plugin preference store.
 * Each sorting action listens to that store and re-reads its own boolean key when the store
 * reports a change, so a changed preference updates the page. The three store listeners registered
 * here are all removed in dispose before the base class is disposed.
 */
package ro.evvono.vhdldt.ui.editor.lazy.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.vhdldt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.vhdldt.ui.editor.outline.IUpdateElement;

public class VhdlLazyOutlinePage extends DVTLazyOutlinePage implements
        IUpdateElement {

    /**
     * After the base constructor runs, the provider is replaced with a VHDL one. A listener from
     * createPropertyChangeListener is then registered on the plugin's preference store, and
     * dispose removes that same instance.
     */
    public VhdlLazyOutlinePage(DVTEditor editor) {
        super(editor);

        this.provider = new VhdlLazyOutlineProvider(editor);
        this.propertyChangeListener = createPropertyChangeListener();
        VhdlPlugin.getInstance().getPreferenceStore()
                .addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Factory for the same VHDL provider type that the constructor assigns; each call makes a new
     * instance bound to the editor.
     */
    protected AbstractLazyOutlineProvider createOutlineProvider() {
        return new VhdlLazyOutlineProvider(editor);
    }

    /**
     * Reads provider for its label provider, so provider must already be set when this runs.
     */
    protected void createLanguageSpecificActions() {
        // The filter action keeps its choices in the VHDL preference store over the VHDL outline
        // fields and is given the outline.prefs_changed key.
        this.categorySelectAction = new CategorySelectAction(this.parent,
                VhdlPlugin.getInstance().getPreferenceStore(),
                VhdlLazyOutlineProvider.VHDL_OUTLINE_FIELDS,
                "Outline Element Filters", LanguageKind.VHDL,
                "outline.prefs_changed");
        this.lexicalSortingAction = new QuickViewLexicalSortingAction(
                provider.getLabelProvider(), this) {
            // Reacts only to the outline.lexical_sort key. The value is read back from the store
            // rather than from the event, so a stored true leads to valueChanged(true).
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals(
                        "outline.lexical_sort")) {
                    boolean checked = VhdlPlugin
                            .getInstance()
                            .getPreferenceStore()
                            .getBoolean("outline.lexical_sort");
                    this.valueChanged(checked);
                }

            }
        };

        this.lexicalSortingAction.setEnabled(true);
        // The initial checked state mirrors the stored preference, because the listener only fires
        // on later changes.
        this.lexicalSortingAction.setChecked(VhdlPlugin.getInstance()
                .getPreferenceStore()
                .getBoolean("outline.lexical_sort"));

        this.categorySortingAction = new QuickViewCategorySortingAction(this) {
            // Same pattern as the lexical action, keyed on outline.category_sort.
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals(
                        "outline.category_sort")) {
                    boolean checked = VhdlPlugin
                            .getInstance()
                            .getPreferenceStore()
                            .getBoolean("outline.category_sort");
                    this.valueChanged(checked);
                }
            }
        };
        this.categorySortingAction.setEnabled(true);
        this.categorySortingAction.setChecked(VhdlPlugin.getInstance()
                .getPreferenceStore()
                .getBoolean("outline.category_sort"));

        // Registering both actions as store listeners lets preference changes reach their
        // propertyChange overrides; dispose must remove these exact instances.
        VhdlPlugin
                .getInstance()
                .getPreferenceStore()
                .addPropertyChangeListener(
                        (QuickViewLexicalSortingAction) lexicalSortingAction);
        VhdlPlugin
                .getInstance()
                .getPreferenceStore()
                .addPropertyChangeListener(
                        (QuickViewCategorySortingAction) categorySortingAction);
    }

    @Override
    public void dispose() {
        // instanceof is false for null, so an action that was never created is skipped here, and
        // no null check is needed.
        if (categorySortingAction instanceof IPropertyChangeListener) {
            VhdlPlugin
                    .getInstance()
                    .getPreferenceStore()
                    .removePropertyChangeListener(
                            (IPropertyChangeListener) categorySortingAction);
        }
        if (lexicalSortingAction instanceof IPropertyChangeListener) {
            VhdlPlugin
                    .getInstance()
                    .getPreferenceStore()
                    .removePropertyChangeListener(
                            (IPropertyChangeListener) lexicalSortingAction);
        }
        if (propertyChangeListener != null) {
            VhdlPlugin.getInstance().getPreferenceStore()
                    .removePropertyChangeListener(propertyChangeListener);
        }

        // Base disposal runs only after the store has stopped calling back into this page.
        super.dispose();
    }
}
