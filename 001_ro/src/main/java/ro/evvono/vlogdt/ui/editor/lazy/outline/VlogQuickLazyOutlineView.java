/*
 * Gives the Vlog quick outline view preference-driven filter and sort actions built on the lazy
 * tree's control parent. The constructor registers the inherited propertyChangeListener with the
 * Vlog preference store. The sort actions are registered as listeners when they are created.
 * dispose removes all three listeners before the superclass disposes the view.
 */
package ro.evvono.vlogdt.ui.editor.lazy.outline;

import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.vlogdt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.vlogdt.ui.editor.outline.IUpdateElement;

/**
 * Vlog Quick view implementation.
 * 
 */
public class VlogQuickLazyOutlineView extends QuickLazyOutlineView implements IUpdateElement {

	public VlogQuickLazyOutlineView(DVTEditor editor) {
		super(editor);
		// This listener is removed without a null check in dispose, unlike the two sort actions.
		VlogPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}

	protected void createLanguageSpecificActions() {
		// getLazyTree() must already return a tree when this runs, because its control parent
		// becomes the filter action's parent.
		categorySelectAction = new CategorySelectAction(getLazyTree().getControlParent(),
				VlogPlugin.getInstance().getPreferenceStore(), VlogLazyOutlineProvider.VLOG_OUTLINE_FIELDS, "Outline Element Filters",
				LanguageKind.VLOG, "outline.prefs_changed");
		// Create a lexical sort action using an anonymous class.
		lexicalSortingAction = new QuickViewLexicalSortingAction(getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Only this key triggers an update, and valueChanged receives the boolean read
				// back from the store.
				if (event.getProperty().equals("outline.lexical_sort")) {
					boolean checked = VlogPlugin.getInstance().getPreferenceStore()
							.getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		lexicalSortingAction
				.setChecked(VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort"));
		// Create a category sort action using an anonymous class.
		categorySortingAction = new QuickViewCategorySortingAction(this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("outline.category_sort")) {
					boolean checked = VlogPlugin.getInstance().getPreferenceStore()
							.getBoolean("outline.category_sort");
					valueChanged(checked);
				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction.setChecked(
				VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort"));
		// Registration comes after setChecked, so the initial state is set directly and only later
		// changes arrive through propertyChange.
		VlogPlugin.getInstance().getPreferenceStore().addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		VlogPlugin.getInstance().getPreferenceStore().addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}

	/**
	 * Returns a new VlogLazyOutlineProvider for this view's editor on each call.
	 */
	protected AbstractLazyOutlineProvider createProvider() {
		return new VlogLazyOutlineProvider(editor);
	}
	
	@Override
	public void dispose() {
		VlogPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		
		// The null checks cover dispose running before createLanguageSpecificActions has assigned
		// the actions.
		if (lexicalSortingAction != null) {
			VlogPlugin.getInstance().getPreferenceStore().removePropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		}
		
		if (categorySortingAction != null) {
			VlogPlugin.getInstance().getPreferenceStore().removePropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
		}

		super.dispose();
	}
}
