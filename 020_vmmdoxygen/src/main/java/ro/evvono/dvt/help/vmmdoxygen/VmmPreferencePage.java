/*
 * Preference page for the VMM Doxygen manual: a check box switches the manual on or off, and a
 * radio group, built only when DVTHelp.getHelpTest passes, picks the VMM version. addContents
 * builds the check box and the composite that createFieldEditors then fills, so addContents has to
 * run first. The enabled flag is kept as the string "true" or "false", and any other value, unset
 * included, reads as enabled. On OK, a change to the version or the enabled flag requests a help
 * reindex.
 */
package ro.evvono.dvt.help.vmmdoxygen;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.help.HelpPopupMessage;
import ro.evvono.dvt.help.HelpPreferencePage;

public class VmmPreferencePage extends HelpPreferencePage {

  private Composite fFieldComposite;
  private RadioGroupFieldEditor fRadioGroupFieldEditor;
  private Button fEnabledButton;

  public VmmPreferencePage() {
    super("VMM Doxygen", Activator.PLUGIN_ID, "", "");
  }
  
  @Override
  protected void createFieldEditors() {
    // Without a license the version selector is never built, so fRadioGroupFieldEditor stays null.
    // performOk then has nothing to save and returns at once.
    if (!DVTHelp.getHelpTest()) {
      return;
    }
    
    // Stored values are "101" for VMM 1.0.1 and the empty string for VMM 1.1; readers of this key
    // map the empty string to the vmm11 folders.
    fRadioGroupFieldEditor = new RadioGroupFieldEditor("ro.evvono.dvt.help.vmmdoxygen.version",
        "\n\nSelect the VMM Version:\n", 1, new String[][] {{"VMM 1.0.1", "101"},{"VMM 1.1", ""}}, fFieldComposite);
    addField(fRadioGroupFieldEditor);
    
    // Greyed out only when the enabled flag is exactly "false", matching the check box state set
    // in addContents.
    fRadioGroupFieldEditor.setEnabled(!getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.enabled").equals("false"), fFieldComposite);
  }
  
  /**
   * Keeps the radio group's enabled state in step with the check box; the null check covers the
   * unlicensed page, where no radio group exists.
   */
  public class EnableHandler extends MouseAdapter {
    @Override
    public void mouseUp(MouseEvent e) {
      if (fRadioGroupFieldEditor != null) {
        fRadioGroupFieldEditor.setEnabled(fEnabledButton.getSelection(), fFieldComposite);
      }
    }
  }
  
  @Override
  protected void addContents(Composite parent) {
    fEnabledButton = new Button(parent, SWT.CHECK);
    fEnabledButton.setFont(parent.getFont());
    fEnabledButton.setText("Enable this manual");
    fEnabledButton.addMouseListener(new EnableHandler());
    fEnabledButton.setSelection(!getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.enabled").equals("false"));
    
    fFieldComposite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, true);
    fFieldComposite.setLayout(layout);
    GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
    fFieldComposite.setLayoutData(layoutData);
    fFieldComposite.setFont(parent.getFont());
    
    GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, true);
    Rectangle rect = parent.getMonitor().getClientArea();
    // A quarter of the monitor's client width, e.g. 480 pixels on a 1920-pixel screen, gives the
    // wrapping note a bounded width.
    labelData.widthHint = rect.width/4;
    Label label = new Label(parent, SWT.WRAP);
    label.setText("\n\n\nNote: Changes will be reflected in the table of contents only after you reopen the Help Contents window.");
    label.setFont(parent.getFont());
    label.setLayoutData(labelData);
  }
  
  public boolean performOk() {
    // Null when no license was loaded; the check box was not built either, so there is nothing to save.
    if (fRadioGroupFieldEditor == null) {
      return true;
    }
    // The version is read before and after store so a change can be detected; e.g. "101" before
    // and "" after counts as changed.
    String oldVersion = DVTPlugin.getInstance().getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.version");
    fRadioGroupFieldEditor.store();
    String newVersion = DVTPlugin.getInstance().getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.version");
    boolean oldEnabled = !getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.enabled").equals("false");
    // "" + boolean writes "true" or "false", the form every reader compares against.
    getPreferenceStore().setValue("ro.evvono.dvt.help.vmmdoxygen.enabled", "" + fEnabledButton.getSelection());
    boolean newEnabled = fEnabledButton.getSelection();
    
    // The reindex flag and popup are set only when a help configuration directory is known;
    // otherwise the change is saved without either.
    if ((!oldVersion.equals(newVersion) || oldEnabled != newEnabled) && DVTHelp.getHelpConfigurationDirectory() != null) { 
      DVTPlugin.getInstance().getPreferenceStore().setValue("ro.evvono.dvt.help.reindex", true);
      new HelpPopupMessage().open();
    }
    
    return true;
  }

}
