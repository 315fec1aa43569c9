/*
 * Supplies the PSS lazy outline page for a DVT editor. It installs a PSSLazyOutlineProvider,
 * builds the element-filter action and the lexical and category sorting actions, and ties them to
 * the PSS plugin preference store. The sorting actions listen to that store, so a change to
 * "outline.lexical_sort" or "outline.category_sort" reaches them through valueChanged. dispose
 * removes each store listener added here before delegating to the superclass.
 */
package ro.evvono.pssdt.ui.editor.lazy.outline;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.pssdt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.pssdt.ui.editor.outline.IUpdateElement;

public class PSSLazyOutlinePage
extends DVTLazyOutlinePage
implements IUpdateElement
{

	public PSSLazyOutlinePage(DVTEditor editor)
	{
		super(editor);
		// Sets the provider field once the superclass constructor has returned;
		// createLanguageSpecificActions reads the label provider from this field.
		provider = new PSSLazyOutlineProvider(editor);
		propertyChangeListener = createPropertyChangeListener();
		// The listener is added to the PSS store rather than a generic one, and dispose removes it
		// again when the field is non-null.
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}
	
	@Override
	protected AbstractLazyOutlineProvider createOutlineProvider()
	{
		return new PSSLazyOutlineProvider(editor);
	}
	
	@Override
	protected void createLanguageSpecificActions()
	{
		// The filter menu is built from PSS_OUTLINE_FIELDS, which maps each menu label to the
		// boolean preference key it toggles.
		categorySelectAction = new CategorySelectAction(parent, 
		PSSPlugin.getDefault().getPreferenceStore(), 
		PSSLazyOutlineProvider.PSS_OUTLINE_FIELDS, 
		"Outline Element Filters",
		LanguageKind.PSS, "outline.prefs_changed");
		
		// Reacts only to the "outline.lexical_sort" key and rereads the stored boolean instead of
		// trusting the event's new value.
		lexicalSortingAction = new QuickViewLexicalSortingAction(provider.getLabelProvider(), this) {
			// TODO: the prop name should not be hardcoded
			public void propertyChange(PropertyChangeEvent event)
			{
				if(event.getProperty().equals("outline.lexical_sort"))
				{
					boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort");
					valueChanged(checked);
				}
			}
		};
		lexicalSortingAction.setEnabled(true);
		// Seeds the checked state from the store so the action matches the saved preference before
		// any change event arrives.
		lexicalSortingAction.setChecked(PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort"));
		
		categorySortingAction = new QuickViewCategorySortingAction(this) {
			// TODO: the prop name should not be hardcoded
			public void propertyChange(PropertyChangeEvent event)
			{
				if(event.getProperty().equals("outline.category_sort"))
				{
					boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort");
					valueChanged(checked);
				}
			}
		};
		categorySortingAction.setEnabled(true);
		categorySortingAction.setChecked(PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort"));
		
		// The casts expose the listener interface of the concrete actions; without these
		// registrations, preference changes would never reach propertyChange.
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
		
	
	}
	
	@Override
	public void dispose() {
		// The instanceof checks also reject null, so disposal works even when the actions were
		// never created.
		if (categorySortingAction instanceof IPropertyChangeListener)
		{
		PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener((IPropertyChangeListener) categorySortingAction);
		}
		if (lexicalSortingAction instanceof IPropertyChangeListener)
		{
		PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener((IPropertyChangeListener) lexicalSortingAction);
		}
		
		if(propertyChangeListener != null)
		{
			PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		}
		// Superclass disposal runs last, after the store no longer holds references to this page's
		// listeners.
		super.dispose();
	}

}
