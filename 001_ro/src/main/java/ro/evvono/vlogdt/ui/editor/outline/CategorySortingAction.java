package ro.evvono.vlogdt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Action used by the outline view to enable/disable the category sort; mirror of
 * LexicalSortingAction for "outline.category_sort", the two disable each other. The sorting hooks
 * deliberately do nothing.
 */
public class CategorySortingAction extends Action implements IPropertyChangeListener {

	/**
	 * A check-box action whose state lives in the "outline.category_sort" preference.
	 */
	public CategorySortingAction() {
		super("Category Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort by Category");
		setToolTipText("Sort Outline Elements by Category");
		setImageDescriptor(DVTImages.CATEGORY_SORT);
	}

	@Override
	public void run() {
		// Only the preference is written here; listeners, including this action, react to the
		// change.
		VlogPlugin.getInstance().getPreferenceStore().setValue("outline.category_sort", isChecked());
	}

	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Category Sort: " + (on ? "On" : "Off"));
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Turning lexical sort on disables this action, since the two sorts exclude each other.
		if (event.getProperty().equals("outline.category_sort")) {
			boolean categorySort = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.category_sort");
			valueChanged(categorySort);
		} else if (event.getProperty().equals("outline.lexical_sort")) {
			boolean lexicalSort = VlogPlugin.getInstance().getPreferenceStore().getBoolean("outline.lexical_sort");
			setEnabled(!lexicalSort);
		}
	}

	protected void applySorting(boolean sort) {}

	public void setSorting(boolean sort) {}
}
