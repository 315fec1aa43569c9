/*
 * Check-box action that keeps the alphabetical-sort choice in the plugin preference store and
 * follows that store back. run writes the checked state under outline.lexical_sort. When
 * registered as a store listener, propertyChange reads that key back into the check mark and
 * tooltip. It also disables the action whenever outline.category_sort is on.
 */
package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class LexicalSortingAction extends Action implements IPropertyChangeListener {

	public LexicalSortingAction() {
		super("Alphabetical Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort"); //$NON-NLS-1$	
		setToolTipText("Sort Outline Elements Alphabetically"); //$NON-NLS-1$
		setImageDescriptor(DVTImages.ALPHAB_SORT);
	}
	
	/*
	 * @see IAction#run()
	 * currently the checked state just got clicked
	 * switch alphabetical sorting off or on
	 */
	@Override
	public void run() {
		// For an AS_CHECK_BOX action the checked state has already flipped when run is called, so
		// isChecked gives the new value.
		VhdlPlugin.getInstance().getPreferenceStore().setValue("outline.lexical_sort", isChecked());
	}
	
	/**
	 * Called when the sorting state changes
	 */
	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Alphabetical Sort: " + (on ? "On" : "Off"));
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getProperty().equals("outline.lexical_sort")) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
			valueChanged(checked);
		}
		else if(event.getProperty().equals("outline.category_sort")) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
			setEnabled((!checked));
		}
	}
}
