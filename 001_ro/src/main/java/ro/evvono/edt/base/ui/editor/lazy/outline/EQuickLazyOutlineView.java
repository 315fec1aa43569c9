/*
 * Gives the quick outline popup of an AbstractEEditor the same preference-driven filter and
 * sorting behaviour as the outline page. The constructor takes the plugin config from the editor,
 * hands it to an existing provider and registers the view's property change listener on the
 * plugin's preference store. createLanguageSpecificActions creates the filter action on the lazy
 * tree's control parent and two sort toggles. Each toggle is seeded from its preference key and
 * updated through valueChanged whenever that key changes. dispose unregisters the view and both
 * actions from the store.
 */
package ro.evvono.edt.base.ui.editor.lazy.outline;

import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.edt.base.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.outline.IUpdateElement;

public class EQuickLazyOutlineView extends QuickLazyOutlineView implements IUpdateElement {

	public EQuickLazyOutlineView(AbstractEEditor editor) {
		super(editor);
		// Set after super(editor), so a provider that already exists at this point is given the
		// config through the setter below.
		pluginConfig = editor.getEPluginConfig();
		// The cast relies on the provider being an ELazyOutlineProvider, which is the type
		// createProvider returns.
		if (provider != null) {
			((ELazyOutlineProvider) provider).setPluginConfig((IEPluginConfig) pluginConfig);
		}
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener(propertyChangeListener);
	}

	protected void createLanguageSpecificActions() {
		// The filter action is parented on the lazy tree's control parent and publishes changes
		// under "outline.prefs_changed".
		categorySelectAction = new CategorySelectAction(getLazyTree().getControlParent(),
				pluginConfig.getPlugin().getPreferenceStore(), ELazyOutlineProvider.E_OUTLINE_FIELDS
						.get(pluginConfig.getLanguageKind()), "Outline Element Filters",
				pluginConfig.getLanguageKind(), "outline.prefs_changed");
		lexicalSortingAction = new QuickViewLexicalSortingAction(pluginConfig.getPlugin(), provider
				.getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Only the lexical sort key is handled, and the new value is read back from the
				// store rather than taken from the event.
				if (event.getProperty().equals("outline.lexical_sort")) {
					boolean checked = EQuickLazyOutlineView.this.pluginConfig.getPlugin().getPreferenceStore()
							.getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		// The toggle starts in the stored state, so the popup opens with the saved sort setting.
		lexicalSortingAction.setChecked(pluginConfig.getPlugin().getPreferenceStore()
				.getBoolean("outline.lexical_sort"));
		categorySortingAction = new QuickViewCategorySortingAction(pluginConfig.getPlugin(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("outline.category_sort")) {
					boolean checked = EQuickLazyOutlineView.this.pluginConfig.getPlugin().getPreferenceStore()
							.getBoolean("outline.category_sort");
					valueChanged(checked);
				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction.setChecked(pluginConfig.getPlugin().getPreferenceStore()
				.getBoolean("outline.category_sort"));

		// Without these registrations, the propertyChange overrides above would never receive
		// store changes.
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		pluginConfig.getPlugin().getPreferenceStore()
				.addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}

	protected AbstractLazyOutlineProvider createProvider() {
		// Casts the inherited config to IEPluginConfig, which the constructor set from the editor.
		return new ELazyOutlineProvider(editor, (IEPluginConfig) pluginConfig);
	}

	@Override
	public void dispose() {
		// Unlike the action removals below, this removal runs without a null check on the
		// listener.
		pluginConfig.getPlugin().getPreferenceStore()
				.removePropertyChangeListener(propertyChangeListener);
		// Skipped when the actions were never created.
		if (lexicalSortingAction != null) {
			pluginConfig.getPlugin()
					.getPreferenceStore()
					.removePropertyChangeListener(
							(QuickViewLexicalSortingAction) lexicalSortingAction);
		}
		if (categorySortingAction != null) {
			pluginConfig
					.getPlugin()
					.getPreferenceStore()
					.removePropertyChangeListener(
							(QuickViewCategorySortingAction) categorySortingAction);
		}
		super.dispose();
	}
}
