package ro.evvono.dvt.help;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * help preference page in Eclipse Preference window
 */
public class HelpPreferencePage extends FieldEditorPreferencePage
                                implements IWorkbenchPreferencePage {

    private String fPluginID; //!< prefix of the preference keys used to save this preference
    private String fLabelText; //!< text shown above the directory entry field
    private String fExamplePath; //!< text shown below the entry box
    private Composite fFieldComposite; //!< composite containing the directory field editor
    private Button fEnabledButton; //!< check button used for enable/disable the help
    private DirectoryFieldEditor fDirectoryFieldEditor; //!< editor storing the path to the location of the help files

    // -----------------------
    // -- Methods
    // -----------------------
    /**
     * Creates the preference page
     * @param  title description to be displayed in the top of the preference page
     * @param  pluginID the plugin id
     * @param  labelText the label that must appear above the path text field
     * @param  examplePath an example path of how the preference setting would look like
     */
    public HelpPreferencePage(String title, String pluginID,
                              String labelText, String examplePath) {
        // GRID layout makes each field editor take one grid row.
        super(GRID);
        fPluginID = pluginID;
        fLabelText = labelText;
        fExamplePath = examplePath;

        setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());

        setDescription(title);
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * Creates the contents of this preference page 
     * @param  parent the parent widget of this preference page
     */
    protected Control createContents(Composite parent) {

        // Without a license only the notice is shown and no field editors are created, leaving
        // fDirectoryFieldEditor null.
        if(!DVTHelp.getHelpTest()) {
            Text fLicenseData;
            fLicenseData = new Text(parent, SWT.MULTI);
            fLicenseData.setText("No DVT license loaded!");
            fLicenseData.setEditable(false);
            DVTColorUtil.INSTANCE.setBackground(fLicenseData,
                           DVTColorUtil.INSTANCE.getBackground(parent), true);
            fLicenseData.setFont(parent.getFont());

            return super.createContents(parent);
        }

        // The check box must exist before the field editors, whose enabled state follows the same
        // preference.
        addContents(parent);
        createFieldEditors();
        // Loads the stored path into the editor and then validates it.
        initialize();
        checkState();

        return parent;
    }

    /**
     * Handles clicking the "enable" checkbox
     */
    private class EnableHandler extends MouseAdapter {
        /**
         * Reacts to mouse release only, so toggling with the keyboard does not update the editor
         * state.
         */
        public void mouseUp(MouseEvent e) {
            fDirectoryFieldEditor.setEnabled(fEnabledButton.getSelection(),
                                             fFieldComposite);
        }
    }

	/**
	 * Adds a check box used to enable or disable the
	 * <code>DirectoryFieldEditor</code>, together with the explanatory labels
	 * @param  parent the parent widget of this preference page
	 */
    protected void addContents(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        fEnabledButton = new Button(parent, SWT.CHECK);
        fEnabledButton.setFont(parent.getFont());
        fEnabledButton.setText("Enable this manual");
        fEnabledButton.addMouseListener(new EnableHandler());

        // The enabled preference is stored as a string; anything other than "false", including an
        // unset value, counts as enabled.
        fEnabledButton.setSelection(!getPreferenceStore().
                     getString(fPluginID + ".enabled").equals("false"));

        Label label = new Label(parent, SWT.WRAP);
        label.setText("\nFill in the " + fLabelText + ".");
        label.setFont(parent.getFont());
        label.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
                                         true, false));

        fFieldComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        fFieldComposite.setLayout(layout);
        GridData layoutData = new GridData(GridData.FILL, SWT.TOP,
                                           true, false);
        fFieldComposite.setLayoutData(layoutData);
        fFieldComposite.setFont(parent.getFont());

        // Compute max label length on 1 line
        final GridData labelData = new GridData(GridData.FILL, GridData.FILL, true, true);
        Rectangle rect = parent.getMonitor().getClientArea();
        // Starts at a quarter of the monitor width so the long example text wraps before the first
        // layout.
        labelData.widthHint = rect.width / 4;
        Label label2 = new Label(parent, SWT.WRAP);
        label2.setText("\nFor example: " + fExamplePath +
                "\n\nNote: Changes will be reflected in the table of contents only after you reopen the Help Contents window.");
        label2.setFont(parent.getFont());
        label2.setLayoutData(labelData);

        // After the first resize the label wraps at the parent's width.
        parent.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                Rectangle bounds = parent.getBounds();
                labelData.widthHint = bounds.width;
                parent.layout();
            }
        });
    }

    /*
     * @see FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {

        if(!DVTHelp.getHelpTest()) {
            return;
        }

        fDirectoryFieldEditor = new HelpDirectoryFieldEditor (fPluginID + ".path",
                                                                  "", fFieldComposite);
        addField(fDirectoryFieldEditor);

        fDirectoryFieldEditor.setEnabled(!getPreferenceStore().
                        getString(fPluginID + ".enabled").equals("false"),
                                       fFieldComposite);
    }

    /**
     * Performs updates when the OK button is pressed
     */
    public boolean performOk() {

        // Null when no license was loaded; there is nothing to save.
        if (fDirectoryFieldEditor == null) {
            return true;
        }

        String oldPathString = getPreferenceStore().getString(fPluginID + ".path");
        String newPathString = fDirectoryFieldEditor.getStringValue();

        Path newPath = new Path(newPathString);
        Path oldPath = new Path(oldPathString);

        boolean oldEnabled = !getPreferenceStore().
                                        getString(fPluginID + ".enabled").
                                        equals("false");
        boolean newEnabled = fEnabledButton.getSelection();

        // Saves the path first; the enabled flag is not a field editor, so it is written by hand.
        super.performOk();
        getPreferenceStore().setValue(fPluginID + ".enabled",
                                      "" + fEnabledButton.getSelection());

        // No prompt when nothing changed, when a reindex is already pending, or when there is no
        // help configuration directory.
        if ((oldPath.equals(newPath) && oldEnabled == newEnabled) ||
            getPreferenceStore().getBoolean("ro.evvono.dvt.help.reindex") ||
            DVTHelp.getHelpConfigurationDirectory() == null) {
            return true;
        }

        if (!getPreferenceStore().getBoolean("ro.evvono.dvt.help.reindex")) {
            // Marks that the help search index must be rebuilt so a later change does not prompt
            // again.
            getPreferenceStore().setValue("ro.evvono.dvt.help.reindex", true);
        }

        HelpPopupMessage helpPopup = new HelpPopupMessage();
        helpPopup.open();
        return true;
    }
}
