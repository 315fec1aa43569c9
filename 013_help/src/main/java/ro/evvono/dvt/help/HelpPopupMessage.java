/*
 * Shows a warning dialog asking whether to restart the workbench so the help search index is
 * rebuilt. Choosing the first button restarts at once. Any other button goes through the normal
 * dialog handling. A one-line text below the message tells the user where to restart later.
 */
package ro.evvono.dvt.help;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Custom message shown when the indexing of the new/removed books is required
 */
public class HelpPopupMessage extends MessageDialog {

    public HelpPopupMessage() {
        // The shell comes from the active workbench window, so the dialog must be built while a
        // workbench window is active. Default button index 0 makes Yes the default.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
              "Patform Restart Required", null,
              "It is recommended to restart the platform in order for Eclipse to update" +
              " the search index. \nDo you want to restart the platform now?"
              , MessageDialog.WARNING,
              new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
              0);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // button ids are the indexes in the labels array; 0 is "Yes"
        if (buttonId == 0) {
            // Restart is requested directly, and the base handling for this button is skipped.
            PlatformUI.getWorkbench().restart();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected Control createCustomArea(Composite parent) {
      Text text = new Text(parent, SWT.SINGLE);
      // The text takes the parent's background so the note blends into the dialog area.
      DVTColorUtil.INSTANCE.setBackground(
              text, DVTColorUtil.INSTANCE.getBackground(parent), true);
      text.setText("Note: You can restart the platform later by navigating to" +
                   " File -> Restart.");
      return text;
    }
}
