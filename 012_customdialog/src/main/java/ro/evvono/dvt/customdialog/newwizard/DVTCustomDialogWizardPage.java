/*
 * Wizard page whose name field and container selection together name the new .swtxml file. Edits
 * to either widget call updateMessage, which sets or clears the page error message, and the
 * wizard's canFinish reads only that message. getSelectedFile builds the workspace file from the
 * selected container path and the typed name.
 */
package ro.evvono.dvt.customdialog.newwizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.ui.ContainerSelectionGroup;

/**
 * WizardPage for selecting DVT Custom Dialog name and location. 
 *
 */
public class DVTCustomDialogWizardPage extends WizardPage {

  /**
   * Widget for selecting project and folder.
   */
  private ContainerSelectionGroup containerSelectionGroup;
  
  /**
   * Text field for specifying dialog name.
   */
  private Text fNameText;
  
  /**
   * Listener for the page's widgets.
   */
  private Listener fListener = new Listener() {
    @Override
    public void handleEvent(Event event) {
      updateMessage();
    }
  };
  
  /**
   * Creates a new instance.
   *
   * @param pageName the name of the page
   * @param title the title of the page
   */
  protected DVTCustomDialogWizardPage(String pageName, String title) {
    super(pageName, title, null);
  }

  @Override
  public void createControl(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    
    Label nameLabel = new Label(composite, SWT.NONE);
    nameLabel.setText("Custom Dialog Name: ");
    nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    
    fNameText = new Text(composite, SWT.BORDER);
    fNameText.setText("customdialog");
    fNameText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    // The listener is added after the default text is set, so updateMessage cannot run before
    // containerSelectionGroup exists, which getSelectedFile needs.
    fNameText.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        updateMessage();
      }
    });
    
    containerSelectionGroup = new ContainerSelectionGroup(
        ResourcesPlugin.getWorkspace().getRoot(), composite, fListener, true, null, false, true, true);
    GridData containerSelectionData = new GridData(SWT.FILL, SWT.FILL, true, true);
    containerSelectionGroup.setLayoutData(containerSelectionData);
    // A span of 2 stretches the selection group across both grid columns, below the label and the
    // text field.
    containerSelectionData.horizontalSpan = 2;
    containerSelectionGroup.setLayoutData(containerSelectionData);

    setControl(composite);

  }
  
  /**
   * Updates the page message.
   */
  private void updateMessage() {
    // The checks run in order and only the first problem is shown: no folder, then a blank or
    // whitespace-only name, then a file that already exists.
    if (getSelectedFile() == null) {
      setErrorMessage("Please select a parent folder for the Custom Dialog");
    } else if (fNameText.getText().trim().length() == 0) {
      setErrorMessage("Please type a name for the Custom Dialog");
    } else if (getSelectedFile().exists()) {
      setErrorMessage("There is already a Custom Dialog called '" + 
          fNameText.getText() + "' in the folder you selected.");
    } else {
      setErrorMessage(null);
    }
    
  }
  
  /**
   * @return the {@link IFile} described by the selected location, or null if no folder is selected. 
   */
  public IFile getSelectedFile() {
    IPath fp = containerSelectionGroup.getContainerFullPath();
    if (fp == null) {
      return null;
    }
    // The file name uses the typed name plus .swtxml, e.g. container /proj/dialogs with name
    // customdialog gives /proj/dialogs/customdialog.swtxml.
    IPath resultPath = fp.append(fNameText.getText() + ".swtxml");
    return ResourcesPlugin.getWorkspace().getRoot().getFile(resultPath);
  }
  
  @Override
  public void setVisible(boolean visible) {
    // Validating before the page is shown sets the error message for the initial selection, so
    // canFinish is right from the start.
    updateMessage();
    super.setVisible(visible);
  }

}
