/*
 * Provides the PSS quick (popup) lazy outline, mirroring the outline page. It uses the same
 * provider type, filter map and sorting actions, all bound to the PSS plugin preference store. The
 * constructor registers the inherited property listener, createLanguageSpecificActions registers
 * both sorting actions, and dispose removes all three before the superclass cleans up.
 */
package ro.evvono.pssdt.ui.editor.lazy.outline;

import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.CategorySelectAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.views.QuickViewCategorySortingAction;
import ro.evvono.pssdt.model.reflection.views.QuickViewLexicalSortingAction;
import ro.evvono.pssdt.ui.editor.outline.IUpdateElement;

/**
 * Custom lazy loading quick outline view
 * 
 * @see QuickLazyOutlineView
 */
public class PSSQuickLazyOutlineView
extends QuickLazyOutlineView
implements IUpdateElement
{
	
	/** Constructor */
	public PSSQuickLazyOutlineView(DVTEditor editor)
	{
		super(editor);
		// Registers the propertyChangeListener inherited from the superclass; this class never
		// assigns it, and dispose removes it again.
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}
	
	/**
	 * Unlike the outline page, the filter action is parented on the lazy tree's control parent, so
	 * its menu belongs to the popup.
	 */
	@Override
	protected void createLanguageSpecificActions()
	{
		
		// element filters
		categorySelectAction = new CategorySelectAction(getLazyTree().getControlParent(), 
				PSSPlugin.getDefault().getPreferenceStore(), 
				PSSLazyOutlineProvider.PSS_OUTLINE_FIELDS, 
				"Outline Element Filters",
				LanguageKind.PSS, "outline.prefs_changed");
		
		// Responds only to "outline.lexical_sort", rereading the stored boolean and passing it to
		// valueChanged.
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
		// The initial checked state comes from the store, so the popup opens in the sort mode last
		// saved.
		lexicalSortingAction.setChecked(PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort"));
		
		categorySortingAction = new QuickViewCategorySortingAction(this) {
			//TODO: the prop name should not be hardcoded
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
		
		// Without these registrations, a preference change made elsewhere would not update the
		// popup's sorting actions.
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		PSSPlugin.getDefault().getPreferenceStore().addPropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
		
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView#createProvider()
	 */
	@Override
	protected AbstractLazyOutlineProvider createProvider()
	{
		// Each quick view gets its own provider for the same editor, separate from the outline
		// page's provider.
		return new PSSLazyOutlineProvider(editor);
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView#dispose()
	 */
	public void dispose()
	{
		// Listeners are removed before super.dispose so the store keeps no reference to a disposed
		// view.
		PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		// Null checks skip the removal when the actions were never created.
		if (lexicalSortingAction != null)
		{
		PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener((QuickViewLexicalSortingAction) lexicalSortingAction);
		}
		if(categorySortingAction != null)
		{
		PSSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener((QuickViewCategorySortingAction) categorySortingAction);
		}
		super.dispose();
	}
	
}
