/*
 * Sets up a VHDL preference page that carries only a description. createContents returns null, and
 * init, createFieldEditors and performDefaults have empty bodies.
 */
package ro.evvono.vhdldt.ui.preferences.language;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.vhdldt.core.VhdlPlugin;

/**
 * Manages the preference page for the VHDL syntactic constructs.
 * 
 */
public class VhdlLanguageConstructsPage extends
FieldEditorPreferencePage implements IWorkbenchPreferencePage{
	

	public VhdlLanguageConstructsPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		setDescription("VHDL Language Settings for Syntactic Constructs");
		// JFace requires this to be called before createContents, which is why it sits in the
		// constructor. It removes the Restore Defaults and Apply buttons.
		noDefaultAndApplyButton();		
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite _parent)
    {
        // Returns no control, so the base class's field-editor layout is never built for this
        // page.
        return null;
    }

	public void init(IWorkbench _workbench)
	{				
	}
	
	protected void createFieldEditors()
	{
	}

	@Override
	protected void performDefaults()
	{
	}

	@Override
	public boolean performOk()
	{
		// Always accepts OK without storing anything.
		return true;
	}

}
