/*
 * Check-box action for category sorting in the outline, kept in step with the
 * "outline.category_sort" preference. run only writes the preference. The checked state and
 * tooltip follow when propertyChange sees the event, and the action is disabled while the
 * lexical-sort preference is on.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.core.PSSPlugin;

public class CategorySortingAction extends Action implements IPropertyChangeListener {
	public CategorySortingAction() {
		super("Category Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort by Category");
		setToolTipText("Sort Outline Elements by Category");
		setImageDescriptor(DVTImages.CATEGORY_SORT);

	}

	@Override
	public void run() {
		PSSPlugin.getDefault().getPreferenceStore().setValue("outline.category_sort", isChecked());
	}

	/**
	 * Subclasses override this to swap the viewer sorter as well, so they must keep the super
	 * call.
	 */
	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Category Sort: " + (on ? "On" : "Off"));
	}

	public void propertyChange(PropertyChangeEvent event) {
		// The new value is read back from the store instead of from the event.
		if (event.getProperty().equals("outline.category_sort")) {
			boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort");
			valueChanged(checked);
		} else if (event.getProperty().equals("outline.lexical_sort")) {
			boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort");
			setEnabled(!checked);
		}
	}
}
