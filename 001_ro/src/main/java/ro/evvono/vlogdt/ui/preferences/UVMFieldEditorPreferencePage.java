package ro.evvono.vlogdt.ui.preferences;

/**
 * The class that creates the presentation of the UVM preferences page
 * 
 */
public class UVMFieldEditorPreferencePage extends XVMParentPreferencePage 
{
	/**
	 * Default constructor.
	 */
	public UVMFieldEditorPreferencePage()
	{
		// Passes 1 to XVMParentPreferencePage, whose handling of it is defined there.
		super(1);
	}
}
