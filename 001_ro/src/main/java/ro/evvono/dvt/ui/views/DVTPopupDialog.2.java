package ro.evvono.dvt.ui.views;

import org.eclipse.swt.widgets.Shell;

/**
 * Constructor accepts all popup options but stores none of them.
 */
public abstract class DVTPopupDialog {

  protected DVTPopupDialog(Shell parent,
                           int shellStyle,
                           boolean takeFocusOnOpen,
                           boolean persistSize,
                           boolean persistBounds,
                           boolean showDialogMenu,
                           boolean showPersistAction,
                           String titleText,
                           String infoText) {

  }
}
