/*
 * Toolbar checkbox that stores the alphabetical outline sort choice in the plugin preference store
 * and mirrors that preference back into its checked state. run only writes the preference. The
 * change event that follows reaches propertyChange, which calls valueChanged to update the check
 * mark and tooltip, so subclasses override valueChanged to apply the sorting.
 */
package ro.evvono.vlogdt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 *
 * Action used by the outline view to enable/disable the lexical sort
 */
public class LexicalSortingAction extends Action implements IPropertyChangeListener{
	
	
	public LexicalSortingAction() {
	
		super("Alphabetical Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort");
		setToolTipText("Sort Outline Elements Alphabetically");
		setImageDescriptor(DVTImages.ALPHAB_SORT);
	}

	@Override
	public void run() {

		VlogPlugin.getInstance().getPreferenceStore().setValue("outline.lexical_sort",
				isChecked());
	}

	protected void valueChanged(boolean isChecked){
		
		setChecked(isChecked);
		setToolTipText("Alphabetical Sort: " + (isChecked ? "On" : "Off") );
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		
		if(event.getProperty().equals("outline.lexical_sort")){
			boolean lexicalSort = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
			valueChanged(lexicalSort);
		} else if (event.getProperty().equals("outline.category_sort")) {
			
			boolean categorySort = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
			// Category sorting takes precedence, so the action is greyed out while it is on; its
			// checked state is left unchanged.
			setEnabled(!categorySort);
		}
	}
	
}
