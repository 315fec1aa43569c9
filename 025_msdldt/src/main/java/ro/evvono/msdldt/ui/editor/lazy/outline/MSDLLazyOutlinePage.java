/*
 * Adapts the shared lazy outline page to MSDL. An MSDLLazyOutlineProvider fills the tree, and the
 * element filter and the lexical and category sort toggles are tied to the MSDL plugin preference
 * store. Each listener the page adds to that store, in the constructor or in
 * createLanguageSpecificActions, is removed in dispose before the base class disposes.
 */
package ro.evvono.msdldt.ui.editor.lazy.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.msdldt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.msdldt.ui.editor.outline.IUpdateElement;

/**
 * The MSDL-specific implementation of the lazy outline page.
 */
public class MSDLLazyOutlinePage extends DVTLazyOutlinePage implements IUpdateElement {

	/**
	 * Constructs the MSDL-lazy outline page.
	 */
	public MSDLLazyOutlinePage(DVTEditor editor) {
		super(editor);

		// Replaces the provider right after the base constructor, so MSDL rules decide which
		// elements, children and categories the outline shows.
		provider = new MSDLLazyOutlineProvider(editor);

		propertyChangeListener = createPropertyChangeListener();
		// Registered on the MSDL store so that MSDL preference changes reach the page; dispose
		// takes it off again.
		MSDLPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}

	protected AbstractLazyOutlineProvider createOutlineProvider() {
		return new MSDLLazyOutlineProvider(editor);
	}

	protected void createLanguageSpecificActions() {
		// Builds the element filter from MSDL_OUTLINE_FIELDS, pairing each label with its
		// preference key in the MSDL store.
		categorySelectAction = new CategorySelectAction(parent, MSDLPlugin.getInstance().getPreferenceStore(),
				MSDLLazyOutlineProvider.MSDL_OUTLINE_FIELDS, "Outline Element Filters", LanguageKind.MSDL,
				"outline.prefs_changed");

		lexicalSortingAction = new QuickViewLexicalSortingAction(provider.getLabelProvider(), this) {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Every store change reaches each listener, so the key is checked first. The new
				// value is read back from the store rather than from the event, and valueChanged
				// applies it.
				if (event.getProperty().equals("outline.lexical_sort")) {
					boolean checked = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		// The toggle starts in the stored state, so a reopened outline keeps the last sort choice.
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

		// Registering the actions makes them follow later changes to their keys. The casts hold
		// because the fields were just assigned these subclasses.
		MSDLPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		MSDLPlugin.getInstance().getPreferenceStore()
				.addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
	}

	@Override
	public void dispose() {
		// instanceof is also false for null, so dispose still works if the actions were never
		// created.
		if (categorySortingAction instanceof IPropertyChangeListener) {
			MSDLPlugin.getInstance().getPreferenceStore()
					.removePropertyChangeListener((IPropertyChangeListener) categorySortingAction);
		}

		if (lexicalSortingAction instanceof IPropertyChangeListener) {
			MSDLPlugin.getInstance().getPreferenceStore()
					.removePropertyChangeListener((IPropertyChangeListener) lexicalSortingAction);
		}

		if (propertyChangeListener != null) {
			MSDLPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		}

		super.dispose();
	}

}
