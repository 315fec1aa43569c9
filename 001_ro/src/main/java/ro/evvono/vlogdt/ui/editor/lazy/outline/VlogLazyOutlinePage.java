/*
 * Connects a Vlog outline page to the plugin preference store. The constructor installs a
 * VlogLazyOutlineProvider and registers a page-level listener. createLanguageSpecificActions
 * builds a filter action and two sort actions, and each sort action follows one boolean
 * preference. dispose removes every listener added here before calling the superclass.
 */
package ro.evvono.vlogdt.ui.editor.lazy.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.vlogdt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.vlogdt.ui.editor.outline.IUpdateElement;

public class VlogLazyOutlinePage extends DVTLazyOutlinePage implements IUpdateElement {

	public VlogLazyOutlinePage(DVTEditor editor) {
		super(editor);
		// The provider is assigned only after super(editor) returns, so it is not yet set while
		// the superclass constructor runs.
		provider = new VlogLazyOutlineProvider(editor);
		// dispose removes this listener only when the field is non-null.
		propertyChangeListener = createPropertyChangeListener();
		VlogPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener(propertyChangeListener);
	}

	protected AbstractLazyOutlineProvider createOutlineProvider() {
		return new VlogLazyOutlineProvider(editor);
	}

	protected void createLanguageSpecificActions() {
		categorySelectAction = new CategorySelectAction(parent, VlogPlugin
				.getInstance().getPreferenceStore(), VlogLazyOutlineProvider.VLOG_OUTLINE_FIELDS,
				"Outline Element Filters", LanguageKind.VLOG,
				"outline.prefs_changed");
		// Create a lexical sort action using an anonymous class.
		lexicalSortingAction = new QuickViewLexicalSortingAction(
				provider.getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Events for other keys are ignored. For this key, the value is read back from the
				// store rather than from the event.
				if (event.getProperty().equals(
						"outline.lexical_sort")) {

					boolean checked = VlogPlugin
							.getInstance()
							.getPreferenceStore()
							.getBoolean(
									"outline.lexical_sort");

					valueChanged(checked);

				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		// The starting check state comes from the store, so a newly opened page matches the last
		// saved sort mode.
		lexicalSortingAction.setChecked(VlogPlugin.getInstance()
				.getPreferenceStore()
				.getBoolean("outline.lexical_sort"));

		categorySortingAction = new QuickViewCategorySortingAction(this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(
						"outline.category_sort")) {
					boolean checked = VlogPlugin
							.getInstance()
							.getPreferenceStore()
							.getBoolean(
									"outline.category_sort");

					valueChanged(checked);

				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction.setChecked(VlogPlugin
				.getInstance()
				.getPreferenceStore()
				.getBoolean("outline.category_sort"));

		// The casts hold because both fields were just given these anonymous subclasses.
		// Registering them lets later preference changes reach valueChanged.
		VlogPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		VlogPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}
	
	@Override
	public void dispose() {
		// The instanceof tests also skip a null field, for example when dispose runs before the
		// actions exist.
		if (categorySortingAction instanceof IPropertyChangeListener) {
			VlogPlugin
					.getInstance()
					.getPreferenceStore()
					.removePropertyChangeListener(
							(IPropertyChangeListener) categorySortingAction);
		}
		if (lexicalSortingAction instanceof IPropertyChangeListener) {
			VlogPlugin
					.getInstance()
					.getPreferenceStore()
					.removePropertyChangeListener(
							(IPropertyChangeListener) lexicalSortingAction);
		}
		
		if(propertyChangeListener !=null) {
			VlogPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		}
		// The superclass is disposed last, after all three listeners are detached from the store.
		super.dispose();
	}
}
