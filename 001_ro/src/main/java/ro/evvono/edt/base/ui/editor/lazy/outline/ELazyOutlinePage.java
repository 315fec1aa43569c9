/*
 * Builds the outline page for an editor and ties its provider, its element filter action and two
 * sorting actions to the plugin's preference store. The constructor creates an
 * ELazyOutlineProvider and registers a property change listener on that store.
 * createLanguageSpecificActions builds the actions, seeds each sort toggle from the
 * "outline.lexical_sort" or "outline.category_sort" key, and registers both sorting actions as
 * store listeners. When a matching key changes, the action re-reads the stored boolean and passes
 * it to valueChanged. dispose removes all three listeners before the superclass cleans up.
 */
package ro.evvono.edt.base.ui.editor.lazy.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.edt.base.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.edt.base.ui.editor.outline.IUpdateElement;

/**
 * Lazy outline page for an e editor.
 */
public class ELazyOutlinePage extends DVTLazyOutlinePage implements IUpdateElement {

	/**
	 * Kept so that the actions and dispose reach the same preference store the listeners were
	 * added to.
	 */
	protected IEPluginConfig pluginConfig;

	public ELazyOutlinePage(IEPluginConfig pluginConfig, DVTEditor editor) {
		super(editor);
		// Uses the constructor parameter, because the pluginConfig field is only assigned on the
		// next line.
		provider = new ELazyOutlineProvider(editor, pluginConfig);
		this.pluginConfig = pluginConfig;
		// Stored in the inherited field so dispose can remove this exact listener instance.
		propertyChangeListener = createPropertyChangeListener();
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener(propertyChangeListener);
	}

	protected AbstractLazyOutlineProvider createOutlineProvider() {
		return new ELazyOutlineProvider(editor, pluginConfig);
	}

	protected void createLanguageSpecificActions() {
		// The filter choices come from E_OUTLINE_FIELDS for this config's language kind, and
		// changes are published under "outline.prefs_changed".
		categorySelectAction = new CategorySelectAction(parent, pluginConfig.getPlugin()
				.getPreferenceStore(),
				ELazyOutlineProvider.E_OUTLINE_FIELDS.get(pluginConfig.getLanguageKind()),
				"Outline Element Filters", pluginConfig.getLanguageKind(),
				"outline.prefs_changed");
		lexicalSortingAction = new QuickViewLexicalSortingAction(pluginConfig.getPlugin(),
				provider.getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Events for other store keys are ignored, so only the lexical sort key toggles
				// this action.
				if (event.getProperty().equals("outline.lexical_sort")) {
					boolean checked = ELazyOutlinePage.this.pluginConfig.getPlugin().getPreferenceStore()
							.getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		// The checked state is seeded from the stored preference so the toggle matches the saved
		// setting when the page opens.
		lexicalSortingAction.setEnabled(true);
		lexicalSortingAction.setChecked(pluginConfig.getPlugin().getPreferenceStore()
				.getBoolean("outline.lexical_sort"));
		categorySortingAction = new QuickViewCategorySortingAction(pluginConfig.getPlugin(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("outline.category_sort")) {
					boolean checked = ELazyOutlinePage.this.pluginConfig.getPlugin().getPreferenceStore()
							.getBoolean("outline.category_sort");
					valueChanged(checked);
				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction.setChecked(pluginConfig.getPlugin().getPreferenceStore()
				.getBoolean("outline.category_sort"));

		// Registering the actions is what makes the propertyChange overrides above fire; without
		// it, preference changes never reach them.
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}

	@Override
	public void dispose() {
		// A null field fails instanceof, so removal is skipped when the actions were never
		// created.
		if (categorySortingAction instanceof IPropertyChangeListener) {
			pluginConfig.getPlugin().getPreferenceStore()
					.removePropertyChangeListener((IPropertyChangeListener) categorySortingAction);
		}
		if (lexicalSortingAction instanceof IPropertyChangeListener) {
			pluginConfig.getPlugin().getPreferenceStore()
					.removePropertyChangeListener((IPropertyChangeListener) lexicalSortingAction);
		}
		if (propertyChangeListener != null) {
			pluginConfig.getPlugin().getPreferenceStore()
					.removePropertyChangeListener(propertyChangeListener);
		}
		// Called last, after this page's listeners are detached from the store.
		super.dispose();
	}
}
