package ro.evvono.dvt.ui.editor.emulation;

/**
 * Action that switches the editor emulation mode.
 */
public class EditorEmulationAction
{
	public EditorEmulationAction(boolean checked)
	{
	}
}
