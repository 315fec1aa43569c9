/*
 * Check-box action for alphabetical sorting in the outline, kept in step with the
 * "outline.lexical_sort" preference. run writes the preference, and propertyChange reflects it
 * into the checked state and tooltip through valueChanged. The action is disabled while category
 * sorting is on.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.core.PSSPlugin;

public class LexicalSortingAction extends Action implements IPropertyChangeListener {

    public LexicalSortingAction() {
        super("Alphabetical Sort", IAction.AS_CHECK_BOX);
        setDescription("Sort");
        setToolTipText("Sort Outline Elements Alphabetically");
        setImageDescriptor(DVTImages.ALPHAB_SORT);
    }

    public void run() {
        PSSPlugin.getDefault().getPreferenceStore().setValue("outline.lexical_sort", isChecked());
    }

    /**
     * Subclasses extend this to install or remove their sorter, so keep the super call.
     */
    protected void valueChanged(boolean on) {
        setChecked(on);
        setToolTipText("Alphabetical Sort: " + (on ? "On" : "Off"));

    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getProperty().equals("outline.lexical_sort")) {
            boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.lexical_sort");
            valueChanged(checked);
        } else if (event.getProperty().equals("outline.category_sort")) {
            boolean checked = PSSPlugin.getDefault().getPreferenceStore().getBoolean("outline.category_sort");
            setEnabled(!checked);
        }
    }
}
