/*
 * Check-box action that toggles alphabetical sorting of the outline by writing its checked state
 * to the preference store under outline.lexical_sort. In propertyChange, its own key refreshes the
 * check mark and tooltip through valueChanged. The category key disables this action while
 * category sorting is on, so only one sort can be active.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.core.MSDLPlugin;

public class LexicalSortingAction extends Action implements IPropertyChangeListener {

    public LexicalSortingAction() {
        super("Alphabetical Sort", Action.AS_CHECK_BOX);
        setDescription("Sort");
        setToolTipText("Sort Outline Elements Alphabetically");
        setImageDescriptor(DVTImages.ALPHAB_SORT);
    }

    @Override
    public void run() {
        // Only the preference is stored here. The viewer changes later, through valueChanged, once
        // propertyChange reports the new value.
        MSDLPlugin.getInstance().getPreferenceStore().setValue("outline.lexical_sort", isChecked());
    }

    protected void valueChanged(boolean isChecked) {
        setChecked(isChecked);
        setToolTipText("Alphabetical Sort: " + (isChecked ? "On" : "Off"));
    }

    public void propertyChange(PropertyChangeEvent event) {

        if (event.getProperty().equals("outline.lexical_sort")) {
            IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
            boolean newValue = store.getBoolean("outline.lexical_sort");
            valueChanged(newValue);
        }

        else if (event.getProperty().equals("outline.category_sort")) {
            IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
            boolean newValue = store.getBoolean("outline.category_sort");
            setEnabled(!newValue);
        }

    }

}
