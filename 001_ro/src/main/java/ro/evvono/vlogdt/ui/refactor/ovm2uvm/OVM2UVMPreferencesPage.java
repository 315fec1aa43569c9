/*
 * Builds the only input page of the OVM to UVM migration wizard, where the user picks a refactor
 * script, either a bundled one from OVM2UVMVersions or a custom XML file, and chooses whether to
 * skip linked resources. Each edit, selection or checkbox toggle, and each time the page is shown
 * or hidden, runs updateAndValidate. That method resolves the choice to a URL, parses it, and on
 * success stores the script and the skip flag in the ScriptRefactorInfo shared with the wizard. A
 * failed custom parse sets an error message, and the overridden setErrorMessage ties page
 * completion to having no error.
 */
package ro.evvono.vlogdt.ui.refactor.ovm2uvm;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScript;
import ro.evvono.vlogdt.ui.refactor.scripts.RefactorScriptXMLParser;
import ro.evvono.vlogdt.ui.refactor.scripts.editor.RefactorScriptEditorDialog;

public class OVM2UVMPreferencesPage extends UserInputWizardPage {

  public static final String NAME = "OVM to UVM Migration Preferences Page";

  /**
   * Main composite
   */
  private Composite fMainComposite;

  /**
   * Composite configurable elements
   */

  private Label fVersionLabel;
  private Combo fVersionCombo;
  private Button inspectButton;

  /**
   * URL of the script last resolved by updateAndValidate; it is reset to null at each validation
   * and passed to the inspect dialog.
   */
  private URL fScriptUrl;

  public OVM2UVMPreferencesPage(String name, OVM2UVMRefactorInfo refactorInfo) {
    super(name);
    fRefactorInfo = refactorInfo;
    setTitle("Preferences");
    setDescription("Set OVM to UVM migration preferences");
  }

  /**
   * OVM 2 UVM refactor info
   */
  private OVM2UVMRefactorInfo fRefactorInfo;

  private Button fSkipLinkedResources;
  
  /**
   * Validates once right after building the controls, so the default bundled script is parsed and
   * stored before the user changes anything.
   */
  public void createControl(Composite parent) {
    getShell().setImage(DVTImages.imageCache.getImage(DVTImages.OVM_TO_UVM));

    Composite bigPapa = new Composite(parent, SWT.NONE);
    bigPapa.setLayout(new GridLayout());

    fMainComposite = new Composite(bigPapa, SWT.NONE);
    fMainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
    fMainComposite.setLayout(new GridLayout());

    createReplacementGroup();

    setControl(bigPapa);
    updateAndValidate();
  }

  private void createReplacementGroup() {
    Group replacementGroup = new Group(fMainComposite, SWT.NONE);
    // Four columns hold the label, combo, Browse and Inspect buttons on one row; the checkbox then
    // starts a new row.
    replacementGroup.setLayout(new GridLayout(4, false));
    replacementGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    replacementGroup.setText("Replacement");

    // version label
    fVersionLabel = new Label(replacementGroup, SWT.NONE);
    fVersionLabel.setText("Refactor script:");
    fVersionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    // version combo
    fVersionCombo = new Combo(replacementGroup, SWT.SINGLE);
    // Items come from getVersions, the same array updateAndValidate indexes, so a selection index
    // maps straight to a version name.
    fVersionCombo.setItems(OVM2UVMVersions.getVersions());
    // Index 0 makes the first bundled script the default choice.
    fVersionCombo.select(0);
    fVersionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    fVersionCombo.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        updateAndValidate();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
    // Typing changes the text without a selection event, so this listener makes edits to a custom
    // path revalidate as well.
    fVersionCombo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        updateAndValidate();
      }
    });

    // Browse button
    Button browseCustom = new Button(replacementGroup, SWT.NONE);
    browseCustom.setText("Browse...");
    browseCustom.setToolTipText("Browse for custom script");
    browseCustom.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
    browseCustom.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] { "*.xml" });
        fileDialog.setText("Select a custom refactor script to use for OVM to UVM migration");
        fileDialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());

        String path = fileDialog.open();

        // A cancelled dialog returns null, and the current choice is then kept.
        if (path == null || path.length() == 0) {
          return;
        }

        DVTFileUtils.getInstance().setLastDirectory(path);

        // Setting the text fires the modify listener above, which revalidates using the chosen
        // path.
        fVersionCombo.setText(path);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    // inspect button
    inspectButton = new Button(replacementGroup, SWT.NONE);
    inspectButton.setText("Inspect...");
    inspectButton.setToolTipText("Inspect script content");
    inspectButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
    inspectButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // The button is enabled only after a script has loaded, so the dialog gets the script
        // stored in the shared info together with its URL.
        new RefactorScriptEditorDialog(getShell(), fScriptUrl, fRefactorInfo.getScriptRefactorInfo().getScript()).open();
      }
    });

    //skip linked resources checkbox
    fSkipLinkedResources = new Button(replacementGroup, SWT.CHECK);
    fSkipLinkedResources.setSelection(false);
    fSkipLinkedResources.setText("Skip linked resources");
    // Spans three of the four grid columns.
    fSkipLinkedResources.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

    fSkipLinkedResources.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        updateAndValidate();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }

  private void updateAndValidate() {
    // reset the current script selection
    fScriptUrl = null;
    RefactorScript script = null;
    // An index of -1 means no list item is selected, as after typing or Browse, and the combo text
    // is then read as a file path.
    int selectionIndex = fVersionCombo.getSelectionIndex();

    if (selectionIndex != -1) {
      try {
        String selectedVersion = OVM2UVMVersions.getVersions()[selectionIndex];
        fScriptUrl = OVM2UVMVersions.getScriptURL(selectedVersion);
        script = OVM2UVMVersions.getScript(fScriptUrl);
      } catch (Exception e) {
        // Failure to load a bundled script is handled as an internal error: the user is told, the
        // exception is logged and the wizard window is closed.
        new MessageDialog(getShell(), "Internal error", MessageDialog.getDefaultImage(),
            "The wizard had encountered an unexpected error. Please report this problem.", MessageDialog.ERROR,
            new String[] { "OK" }, 0).open();
        DVTLogger.INSTANCE.logError(e);
        ((OVM2UVMRefactorWizard) getWizard()).getShell().close();
      }
    } else {
      // custom refactor script selected. now need to parse it
      try {
        // The combo text is turned into a file URL through java.io.File and then parsed the same
        // way as a bundled script.
        fScriptUrl = new File(fVersionCombo.getText()).toURI().toURL();
        RefactorScriptXMLParser parser = RefactorScriptXMLParser.newParser(fScriptUrl, true);
        script = parser.load();
      } catch (Exception e) {
        // Through the override below this also marks the page incomplete; script stays null, so
        // Inspect is disabled.
        setErrorMessage("The custom refactoring script is invalid.");
      }
    }

    if (script != null) {
      // Clearing the error also marks the page complete again.
      setErrorMessage(null);
      inspectButton.setEnabled(true);
      // The skip flag is stored only together with a valid script; toggling the checkbox reruns
      // this method, so its latest value is pushed here.
      fRefactorInfo.getScriptRefactorInfo().setSkipLinkedResources(fSkipLinkedResources.getSelection());
      fRefactorInfo.getScriptRefactorInfo().setScript(script);
    } else {
      inspectButton.setEnabled(false);
    }
  }

  @Override
  public void setErrorMessage(String error) {
    // Page completion follows the error state: any non-null message keeps the page incomplete, and
    // null marks it complete.
    setPageComplete(error == null);
    super.setErrorMessage(error);
  }

  @Override
  public void setVisible(boolean visible) {
    // Revalidates whenever the page is shown or hidden, so the shared info matches the current
    // controls.
    updateAndValidate();
    super.setVisible(visible);
  }


}
