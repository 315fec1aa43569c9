package ro.evvono.dvt.ui.editor.emulation;

import org.eclipse.jface.action.ContributionItem;

/**
 * Status line item that shows the editor emulation mode.
 */
public class EditorEmulationContributionItem extends ContributionItem
{
	public EditorEmulationContributionItem(EditorEmulationAction action)
	{
	}
}
