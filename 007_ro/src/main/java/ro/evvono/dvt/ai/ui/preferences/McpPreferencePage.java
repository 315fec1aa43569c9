/*
 * Builds a preference page with a single checkbox for the DVT Agent Skills update notification.
 * The workbench calls init first, which sets the plugin's preference store. createContents then
 * builds the checkbox and reads its state from PrefConst. performDefaults resets only the checkbox
 * to the store default, and performOk writes the checkbox state through PrefConst and saves the
 * preferences.
 */
package ro.evvono.dvt.ai.ui.preferences;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class McpPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Kept as a field because performDefaults and performOk read the checkbox after createContents
     * has built it.
     */
    private Button enableSkillsUpdateNotificationButton;

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        // The page uses three columns to match the other AI preference pages. The single checkbox
        // spans all three.
        GridDataFactory.fillDefaults().hint(parent.computeSize(-1, -1)).applyTo(composite);
        
        insertEnableSkillsAutoInstallPref(composite);

        return composite;
    }

    @Override
    public void init(IWorkbench workbench) {
        setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
        // Reads the default for the key "mcp.agentSkillsEnable" and changes only the widget; the
        // stored value stays the same until OK is pressed.
        enableSkillsUpdateNotificationButton.setSelection(DVTPlugin.getInstance().getPreferenceStore().getDefaultBoolean("mcp.agentSkillsEnable"));
    }

    @Override
    public boolean performOk() {
        // The value is saved on every OK, whether or not it changed, and the method always returns
        // true because there is nothing to validate.
        PrefConst.setMcpAgentSkillsEnable(enableSkillsUpdateNotificationButton.getSelection());
        DVTPlugin.getInstance().savePreferences();
        return true;
    }

    private void insertEnableSkillsAutoInstallPref(Composite composite) {
        enableSkillsUpdateNotificationButton = new Button(composite, SWT.CHECK);
        enableSkillsUpdateNotificationButton.setFont(composite.getFont());
        enableSkillsUpdateNotificationButton.setText("Enable DVT Agent Skills update notification");
        // The initial state is the current stored setting, not the default.
        enableSkillsUpdateNotificationButton.setSelection(PrefConst.isMcpAgentSkillsEnable());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).grab(false, false).applyTo(enableSkillsUpdateNotificationButton);
        FieldDecoration insertUnmodifiedReplyInfoField = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
        ControlDecoration insertUnmodifiedReplyAutoDecoration = new ControlDecoration(enableSkillsUpdateNotificationButton, SWT.TOP | SWT.LEFT);
        insertUnmodifiedReplyAutoDecoration.setImage(insertUnmodifiedReplyInfoField.getImage());
        insertUnmodifiedReplyAutoDecoration.setDescriptionText("Controls whether DVT Agent Skills update notification is enabled");
    }
}
