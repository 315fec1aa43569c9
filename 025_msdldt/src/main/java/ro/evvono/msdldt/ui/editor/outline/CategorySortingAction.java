/*
 * Check-box action that toggles category sorting of the outline by writing its checked state to
 * the plugin preference store under outline.category_sort. Changes come back through
 * propertyChange. A change to its own key updates the check mark and tooltip through valueChanged.
 * A change to the lexical key disables this action while alphabetical sorting is on, which keeps
 * the two sorts exclusive.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.core.MSDLPlugin;

public class CategorySortingAction extends Action implements IPropertyChangeListener {

    public CategorySortingAction() {
        super("Category Sort", Action.AS_CHECK_BOX);
        setDescription("Sort by Category");
        setToolTipText("Sort Outline Elements by Category");
        setImageDescriptor(DVTImages.CATEGORY_SORT);
    }

    @Override
    public void run() {
        // Only the preference is written here. Applying the sort is left to valueChanged, which
        // runs when the change is reported to propertyChange.
        MSDLPlugin.getInstance().getPreferenceStore().setValue("outline.category_sort", isChecked());
    }

    protected void valueChanged(boolean isChecked) {
        setChecked(isChecked);
        setToolTipText("Category Sort: " + (isChecked ? "On" : "Off"));
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getProperty().equals("outline.category_sort")) {
            IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
            boolean newValue = store.getBoolean("outline.category_sort");
            valueChanged(newValue);
        }
        else if (event.getProperty().equals("outline.lexical_sort")) {
            IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
            boolean newValue = store.getBoolean("outline.lexical_sort");
            setEnabled(!newValue);
        }
    }

}
