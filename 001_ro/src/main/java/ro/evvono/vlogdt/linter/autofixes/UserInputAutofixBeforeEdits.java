/*
 * Collects an autofix's parameter values through a modal JFace dialog instead of a wizard page.
 * displayInputDialog builds the dialog on the active workbench shell and stores it in the dialog
 * field. startUICheckJob then writes the current error message into that dialog's red read-only
 * text, so it relies on displayInputDialog having run first.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * A user input autofix that asks for its parameter values in a dialog instead
 * of a wizard page, before the edits are generated.
 *
 */
public abstract class UserInputAutofixBeforeEdits extends UserInputAutofix {

  private InputDialog dialog;
  /**
   * Runtime class of the concrete subclass rather than this abstract type, set in the constructor
   * and passed to getParametersAndGetComposite when the dialog area is built.
   */
  private Class<?> currentClass;

  /**
   * Create a new user input fix based on the given parameters
   *
   * @param currentCheck
   * @param failureTargets
   */
  protected UserInputAutofixBeforeEdits(final OVMComplianceCheck currentCheck, final List<OVMComplianceCheckHit> failureTargets) {
    super(currentCheck, failureTargets);
    this.currentClass = this.getClass();
  }

  @Override
  public UserInputWizardPage getWizardPage(final VerissimoAutofix autofix) {
    // No wizard page is supplied because input is gathered by displayInputDialog.
    return null;
  }

  @Override
  protected void startUICheckJob() {
    // Clearing first means a null or empty errorMessage leaves the field blank instead of showing
    // a stale error.
    dialog.errorMessageText.setText("");
    if (errorMessage == null || errorMessage.isEmpty()) {
      return;
    }
    dialog.errorMessageText.setText(errorMessage);
  }

  /**
   * Returns a future that is already complete: a JFace Dialog blocks in open until it is closed,
   * so the result is known before this method returns.
   */
  public CompletableFuture<Boolean> displayInputDialog(final VerissimoAutofix autofix) {
    CompletableFuture<Boolean> dialogResult = new CompletableFuture<>();
    Shell currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    dialog = new InputDialog(currentShell, autofix);
    // On cancel the future gets false, and the later complete(true) has no effect because a
    // CompletableFuture keeps its first value. Pressing OK yields true.
    if (dialog.open() == Window.CANCEL) {
      dialogResult.complete(false);
    }
    dialogResult.complete(true);
    return dialogResult;
  }

  private class InputDialog extends Dialog {

    VerissimoAutofix autofix;
    Composite composite;
    Text errorMessageText;

    public InputDialog(Shell parent, VerissimoAutofix autofix) {
      super(parent);
      this.autofix = autofix;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      // The error text is created before the parameter controls so it sits above them in the
      // dialog area.
      errorMessageText = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
      errorMessageText.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
      errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      errorMessageText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
      // A SecurityException is only logged, and the method then returns whatever the composite
      // field holds.
      try {
        composite = getParametersAndGetComposite(autofix, currentClass, parent);
      } catch (SecurityException e) {
        DVTLogger.INSTANCE.logError(e);
      }
      return composite;
    }

    @Override
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Autocorrect input");
    }

    protected void createButtonsForButtonBar(Composite parent) {
      // OK is the default button, so pressing Enter confirms the input.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

  }
}
