/*
 * Gives the quick outline popup the same MSDL behaviour as the outline page: an
 * MSDLLazyOutlineProvider, MSDL filter categories, and lexical and category sort toggles bound to
 * the MSDL plugin preference store. Listeners added in the constructor and in
 * createLanguageSpecificActions are removed in dispose, before the base view is disposed.
 */
package ro.evvono.msdldt.ui.editor.lazy.outline;

import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.msdldt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.msdldt.ui.editor.outline.IUpdateElement;

/**
 * The MSDL quick outline view, implemented with a lazy tree.
 * 
 */
public class MSDLQuickLazyOutlineView extends QuickLazyOutlineView implements IUpdateElement {

	public MSDLQuickLazyOutlineView(DVTEditor editor) {
		super(editor);
		// Adds the listener field held by the base view to the MSDL store. dispose removes it
		// unconditionally.
		MSDLPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}
	
	protected void createLanguageSpecificActions() {
		// The filter menu is attached to the lazy tree's control parent. It uses the same
		// MSDL_OUTLINE_FIELDS as the outline page, so both offer the same filter choices.
		categorySelectAction = new CategorySelectAction(getLazyTree().getControlParent(),
				MSDLPlugin.getInstance().getPreferenceStore(), MSDLLazyOutlineProvider.MSDL_OUTLINE_FIELDS, "Outline Element Filters",
				LanguageKind.MSDL, "outline.prefs_changed");

		lexicalSortingAction = new QuickViewLexicalSortingAction(provider.getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Reacts only to its own key and takes the new value from the store, not from the
				// event.
				if (event.getProperty().equals("outline.lexical_sort")) {
					boolean checked = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		// Starts in the stored state.
		lexicalSortingAction.setChecked(MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort"));

		categorySortingAction = new QuickViewCategorySortingAction(this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("outline.category_sort")) {
					boolean checked = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
					valueChanged(checked);
				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction
				.setChecked(MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort"));

		// Registered so that later preference changes update these toggles while the popup is
		// open.
		MSDLPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		MSDLPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}
	
	protected AbstractLazyOutlineProvider createProvider() {
		return new MSDLLazyOutlineProvider(editor);
	}
	
	@Override
	public void dispose() {
		MSDLPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		
		// The null checks cover a dispose that runs before createLanguageSpecificActions. Removing
		// the actions stops the store from calling into a closed popup.
		if (lexicalSortingAction != null) {
			MSDLPlugin.getInstance().getPreferenceStore()
					.removePropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		}

		if (categorySortingAction != null) {
			MSDLPlugin.getInstance().getPreferenceStore()
					.removePropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
		}
		
		super.dispose();
	}
}
