/*
 * A JFace title-area dialog that collects a type, name and value for a method parameter and writes
 * each edit straight into a parameter model. Each text field's modify listener copies its text
 * into the model and reruns validation, which checks type, then name, then value, and enables OK
 * only when all three pass. The type and name checks are delegated to a shared utility, while the
 * value is required only when the model's declaration index is -1. The fields are seeded from the
 * model when the dialog area is built, so a caller sets the model before opening and reads it back
 * afterwards.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtilsCommon;

public class VlogRefactorChangeMethodSignatureParameterDialog extends TitleAreaDialog {
  private static final String VALUE_TEXT = "value to be used in method calls";
  private static final String DEFAULT_VALUE = "Value:";
  private static final String TYPE = "Type:";
  private static final String MODIFY_PARAMETER = "Add Argument";
  private static final String NAME = "Name:";

  private Text fNameText;
  private Text fTypeText;
  private Text fDefaultValueText;

  /**
   * The default has index -1 and empty strings, so a value is required. The dialog mutates
   * whichever model object it holds rather than a copy.
   */
  private VlogRefactorChangeMethodSignatureParameterModel parameterData = new VlogRefactorChangeMethodSignatureParameterModel(-1, "",
      "", "");

  private Button okButton;

  public VlogRefactorChangeMethodSignatureParameterModel getParameterData() {
    return parameterData;
  }

  /**
   * This must be called before the dialog area is built for the fields to show this model's
   * values. A later call only changes which object later edits are written into.
   */
  public void setParameterData(VlogRefactorChangeMethodSignatureParameterModel parameterData) {
    this.parameterData = parameterData;
  }

  public VlogRefactorChangeMethodSignatureParameterDialog(final Shell parentShell) {
    super(parentShell);
    setHelpAvailable(false);
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite area = (Composite) super.createDialogArea(parent);
    final Composite container = new Composite(area, SWT.NONE);
    final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    container.setLayoutData(data);
    final GridLayout generalLayout = new GridLayout(2, false);
    container.setLayout(generalLayout);

    // With the two-column grid, each label followed by its text field fills one row, giving three
    // rows in this order.
    createTypeLabel(container);
    createTypeText(container);
    createNameLabel(container);
    createNameText(container);
    createDefaultValueLabel(container);
    createDefaultValueText(container);

    return area;
  }

  private void createDefaultValueText(Composite container) {
    fDefaultValueText = new Text(container, SWT.BORDER);
    fDefaultValueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    fDefaultValueText.setText(parameterData.getDefaultValue());
    fDefaultValueText.setMessage(VALUE_TEXT);
    // The listener is attached after setText, so seeding the field does not run performCheck. That
    // matters because performCheck uses okButton, which the button bar creates only after the
    // dialog area.
    fDefaultValueText.addModifyListener(e -> {
      parameterData.setDefaultValue(fDefaultValueText.getText());
      performCheck();
    });
  }

  private void createDefaultValueLabel(Composite container) {
    Label parameterDefaultValue = new Label(container, SWT.NONE);
    parameterDefaultValue.setText(DEFAULT_VALUE);
    parameterDefaultValue.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
  }

  private void createTypeText(Composite container) {
    fTypeText = new Text(container, SWT.BORDER);
    fTypeText.setText(parameterData.getType());
    fTypeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    fTypeText.addModifyListener(e -> {
      parameterData.setType(fTypeText.getText());
      performCheck();
    });
  }

  /**
   * On success both messages are cleared. On failure the message set by the failing validator
   * stays visible.
   */
  private void performCheck() {
    if (validateInput()) {
      setErrorMessage(null);
      setMessage(null);
      okButton.setEnabled(true);
    } else {
      okButton.setEnabled(false);
    }
  }

  private void createTypeLabel(Composite container) {
    Label parameterType = new Label(container, SWT.NONE);
    parameterType.setText(TYPE);
    parameterType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
  }

  private void createNameText(Composite container) {
    fNameText = new Text(container, SWT.BORDER);
    fNameText.setText(parameterData.getName());
    fNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    fNameText.addModifyListener(e -> {
      parameterData.setName(fNameText.getText());
      performCheck();
    });
  }

  private void createNameLabel(Composite container) {
    Label parameterName = new Label(container, SWT.NONE);
    parameterName.setText(NAME);
    parameterName.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(MODIFY_PARAMETER);
    // The fixed size is applied before reading the bounds, so the centering uses it. For example,
    // with a parent at x=100 and width 1000, the shell x is (1000-350)/2+100 = 425.
    newShell.setSize(350, 300);

    Rectangle parentSize = newShell.getParent().getBounds();
    Rectangle shellSize = newShell.getBounds();

    // Center the dialog over its parent shell
    int locationX, locationY;
    locationX = (parentSize.width - shellSize.width) / 2 + parentSize.x;
    locationY = (parentSize.height - shellSize.height) / 2 + parentSize.y;

    newShell.setLocation(new Point(locationX, locationY));
  }

  private boolean validateInput() {

    // The && short-circuits, so only the first failing check runs its message and the later ones
    // are skipped.
    if (updateAndValidateType() && updateAndValidateParamName() && updateAndValidateDefaultValue()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if the typed in parameter type is valid, false otherwise.
   * 
   * @return true if the typed in parameter type is valid, false otherwise.
   */

  private boolean updateAndValidateType() {

    String textValue = fTypeText.getText();

    VlogRefactorChangeMethodSignatureUtilsCommon.ChangeMethodSignatureWizardState validationResp = VlogRefactorChangeMethodSignatureUtils.INSTANCE
        .validateArgumentType(textValue);

    // A type result that is invalid with a severity other than ERROR falls through and counts as
    // valid.
    if (!validationResp.isValid()) {

      int messageType = validationResp.getSeverity();
      String message = validationResp.getMessage();

      if (messageType == IMessageProvider.ERROR) {
        setErrorMessage(message);
        return false;
      }
    }

    setErrorMessage(null);
    return true;

  }

  private boolean updateAndValidateDefaultValue() {

    // Any declaration index other than -1 skips the value check entirely, so an empty value is
    // accepted.
    if (parameterData.getDeclarationIndex() != -1) {

      return true;
    }

    String textValue = fDefaultValueText.getText();

    if (parameterData.getDeclarationIndex() == -1 && textValue.isEmpty()) {

      setErrorMessage("Value cannot be empty");

      return false;
    }

    setErrorMessage(null);

    return true;
  }

  private boolean updateAndValidateParamName() {

    String textValue = fNameText.getText();

    VlogRefactorChangeMethodSignatureUtilsCommon.ChangeMethodSignatureWizardState validationResp = VlogRefactorChangeMethodSignatureUtils.INSTANCE
        .validateArgumentName(textValue);

    if (!validationResp.isValid()) {

      int messageType = validationResp.getSeverity();
      String message = validationResp.getMessage();

      if (messageType == IMessageProvider.ERROR) {
        setErrorMessage(message);
        return false;
      }

      // For names, a warning also blocks OK but is shown as a normal message, not an error.
      // performCheck clears it once all checks pass.
      if (messageType == IMessageProvider.WARNING) {
        setMessage(message, IMessageProvider.WARNING);
        return false;
      }

    }

    setErrorMessage(null);
    return true;
  }

  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    // OK starts disabled and is enabled only after some edit passes all three checks, even if the
    // seeded values are already valid.
    okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    okButton.setEnabled(false);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

}
