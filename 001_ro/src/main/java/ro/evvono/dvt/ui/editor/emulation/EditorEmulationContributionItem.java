package ro.evvono.dvt.ui.editor.emulation;

/**
 * Status line item that shows the editor emulation mode.
 */
public class EditorEmulationContributionItem
{
}
