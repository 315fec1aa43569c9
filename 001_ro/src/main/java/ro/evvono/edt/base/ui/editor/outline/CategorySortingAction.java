package ro.evvono.edt.base.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Action and supporting class for displaying a sort of current view by
 * categories of its elements.
 */
public class CategorySortingAction extends Action implements IPropertyChangeListener {
	/** The associated plugin. */
	private AbstractUIPlugin plugin;

	/**
	 * Default constructor 
	 * Used to create and initialize the action
	 * 
	 * @param plugin The associated plugin.
	 */
	public CategorySortingAction(AbstractUIPlugin plugin) {
		// AS_CHECK_BOX makes the checked state toggle before run() is called, so run() stores the
		// new state.
		super("Category Sort", AS_CHECK_BOX); //$NON-NLS-1$ 
		setDescription("Sort by Category"); //$NON-NLS-1$ 
		setToolTipText("Sort Outline Elements by Category"); //$NON-NLS-1$ 
		setImageDescriptor(DVTImages.CATEGORY_SORT);
		this.plugin = plugin;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// The store change is echoed back through propertyChange, which refreshes the checked
		// state and the tooltip.
		plugin.getPreferenceStore().setValue("outline.category_sort", isChecked());
	}

	/**
	 * Update the checked state and the tool tip of the button
	 * 
	 * @param on
	 */
	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Category Sort: " + (on ? "On" : "Off")); //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The check state is reread from the store rather than from the event value, so the store
		// stays the only source of truth.
		if (event.getProperty().equals("outline.category_sort")) {
			boolean checked = plugin.getPreferenceStore().getBoolean("outline.category_sort");
			valueChanged(checked);
		}
		// when the lexical sort is on, disable the category by calling the setEnable(false) method
		else if (event.getProperty().equals("outline.lexical_sort")) {
			// Category sort and lexical sort exclude each other: while lexical sort is on, this
			// button is disabled.
			boolean checked = plugin.getPreferenceStore().getBoolean("outline.lexical_sort");
			// with the negation of checked we disable the button when its checked value in the preferences is true
			setEnabled(!checked);
		}
	}
}
