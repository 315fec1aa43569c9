/*
 * Builds the VHDL quick outline pop-up on the shared lazy quick outline view. It uses the same
 * VHDL provider, element filter and two preference-driven sorting actions as the outline page.
 * Sorting state lives in the VHDL plugin preference store under outline.lexical_sort and
 * outline.category_sort, and each action re-reads its key when the store reports a change.
 * Listeners added in the constructor and in createLanguageSpecificActions are removed in dispose.
 */
package ro.evvono.vhdldt.ui.editor.lazy.outline;

import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.vhdldt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.vhdldt.ui.editor.outline.IUpdateElement;

public class VhdlQuickLazyOutlineView extends QuickLazyOutlineView implements IUpdateElement {

    /**
     * Registers the listener field inherited from the base view on the VHDL preference store; this
     * constructor neither creates nor assigns that field.
     */
    public VhdlQuickLazyOutlineView(DVTEditor editor) {
        super(editor);
        VhdlPlugin.getInstance().getPreferenceStore()
                .addPropertyChangeListener(propertyChangeListener);
    }

    protected void createLanguageSpecificActions() {
        // The filter action is parented on the lazy tree's control parent, so the tree must exist
        // when this runs.
        this.categorySelectAction = new CategorySelectAction(getLazyTree().getControlParent(),
                VhdlPlugin.getInstance().getPreferenceStore(),
                VhdlLazyOutlineProvider.VHDL_OUTLINE_FIELDS,
                "Outline Element Filters", LanguageKind.VHDL,
                "outline.prefs_changed");
        this.lexicalSortingAction = new QuickViewLexicalSortingAction(
                provider.getLabelProvider(), this) {
            // Only the lexical sort key is handled, and the stored value rather than the event's
            // value drives valueChanged.
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("outline.lexical_sort")) {
                    boolean checked = VhdlPlugin.getInstance().getPreferenceStore()
                            .getBoolean("outline.lexical_sort");
                    this.valueChanged(checked);
                }
            }
        };

        this.lexicalSortingAction.setEnabled(true);
        // Seeds the checked state from the store, because the listener reacts only to later
        // changes.
        this.lexicalSortingAction.setChecked(VhdlPlugin.getInstance().getPreferenceStore()
                .getBoolean("outline.lexical_sort"));

        this.categorySortingAction = new QuickViewCategorySortingAction(this) {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("outline.category_sort")) {
                    boolean checked = VhdlPlugin.getInstance().getPreferenceStore()
                            .getBoolean("outline.category_sort");
                    this.valueChanged(checked);
                }
            }
        };
        this.categorySortingAction.setEnabled(true);
        this.categorySortingAction.setChecked(VhdlPlugin.getInstance().getPreferenceStore()
                .getBoolean("outline.category_sort"));

        // Both actions listen to the store so that preference edits reach their overrides; dispose
        // removes these same instances.
        VhdlPlugin.getInstance().getPreferenceStore()
                .addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
        VhdlPlugin.getInstance().getPreferenceStore()
                .addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
    }

    /**
     * Supplies the VHDL provider for this view's editor; each call makes a new instance.
     */
    protected AbstractLazyOutlineProvider createProvider() {
        return new VhdlLazyOutlineProvider(this.editor);
    }

    @Override
    public void dispose() {
        // Removed without a null check, while each action listener below is skipped when its
        // action was never created.
        VhdlPlugin.getInstance().getPreferenceStore()
                .removePropertyChangeListener(propertyChangeListener);

        if (lexicalSortingAction != null) {
            VhdlPlugin.getInstance().getPreferenceStore()
                    .removePropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
        }

        if (categorySortingAction != null) {
            VhdlPlugin.getInstance().getPreferenceStore()
                    .removePropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
        }
        // Base disposal comes after the store no longer calls back into this view.
        super.dispose();
    }
}
