package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vhdldt.core.VhdlPlugin;

/* provide functionality by override this class */

/**
 * Mirror of LexicalSortingAction for "outline.category_sort"; the two disable each other.
 */
public class CategorySortingAction extends Action implements IPropertyChangeListener {

	public CategorySortingAction() {
		super("Category Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort by Category"); //$NON-NLS-1$
		setToolTipText("Sort Outline Elements by Category"); //$NON-NLS-1$
		setImageDescriptor(DVTImages.CATEGORY_SORT);
	}

	@Override
	public void run() {
		// Only the preference is written; the UI updates when the store notifies propertyChange.
		VhdlPlugin.getInstance().getPreferenceStore().setValue("outline.category_sort", isChecked());
	}

	/**
	 * Called when the sorting state changes
	 */
	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Category Sort: " + (on ? "On" : "Off"));
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Turning on lexical sort disables this action, so only one sorter is active at a time.
		if (event.getProperty().equals("outline.category_sort")) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
			valueChanged(checked);
		} else if (event.getProperty().equals("outline.lexical_sort")) {
			boolean checked = VhdlPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
			setEnabled(!checked);
		}
	}
	
	/**
	 * Does nothing here; subclasses supply the behavior.
	 */
	protected void applySorting(boolean _order) {
		
	}
	
	protected void applyCategories(boolean _isChecked) {
		
	}

}
