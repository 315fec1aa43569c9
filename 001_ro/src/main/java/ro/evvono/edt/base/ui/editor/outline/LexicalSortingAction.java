package ro.evvono.edt.base.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Action and supporting class for displaying a sorted view of its children
 * elements.
 */
public class LexicalSortingAction extends Action implements IPropertyChangeListener {
	/** The associated plugin. */
	private AbstractUIPlugin plugin;

	/**
	 * Default constructor 
	 * Used to create and initialize the action
	 * 
	 * @param plugin The associated plugin.
	 */
	public LexicalSortingAction(AbstractUIPlugin plugin) {
		// A check-box action; run() receives the state after it has toggled.
		super("Alphabetical Sort", AS_CHECK_BOX); //$NON-NLS-1$ 
		setDescription("Sort"); //$NON-NLS-1$ 
		setToolTipText("Sort Outline Elements Alphabetically"); //$NON-NLS-1$ 
		setImageDescriptor(DVTImages.ALPHAB_SORT);
		this.plugin = plugin;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// Persisting the new state fires propertyChange, which updates the check mark and the
		// tooltip.
		plugin.getPreferenceStore().setValue("outline.lexical_sort", isChecked());
	}

	/**
	 * Update the checked state and the tool tip of the button
	 * 
	 * @param on
	 */
	protected void valueChanged(boolean on) {
		setChecked(on);
		setToolTipText("Alphabetical Sort: " + (on ? "On" : "Off")); //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The value is read from the preference store, not from the event, so the store decides
		// the state.
		if (event.getProperty().equals("outline.lexical_sort")) {
			boolean checked = plugin.getPreferenceStore().getBoolean("outline.lexical_sort");
			valueChanged(checked);
		} else if (event.getProperty().equals("outline.category_sort")) {
			// While category sort is on, this action is greyed out, mirroring
			// CategorySortingAction.
			boolean checked = plugin.getPreferenceStore().getBoolean("outline.category_sort");
			setEnabled(!checked);
		}
	}
}
