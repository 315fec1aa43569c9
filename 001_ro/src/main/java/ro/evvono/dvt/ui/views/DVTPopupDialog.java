package ro.evvono.dvt.ui.views;

import org.eclipse.swt.widgets.Shell;

/**
 * Implement some sort of mock of a popup dialog class
 */
public abstract class DVTPopupDialog {

    /**
     * Arguments are accepted and ignored; subclasses only need the constructor signature.
     */
    protected DVTPopupDialog(Shell parent, int shellStyle, boolean takeFocusOnOpen, //
            boolean persistSize, boolean persistLocation, boolean showStatusAreaInitially, boolean showDialogMenu,
            String titleText, String dialogSettings) {
    // mock class
    }
}
