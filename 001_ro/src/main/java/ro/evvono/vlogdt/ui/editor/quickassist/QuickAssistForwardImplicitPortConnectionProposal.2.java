/*
 * Single-signal proposal whose apply step refreshes the defining-file change's tracked regions
 * against the current document, enters linked mode over them, then rewrites the change with tab
 * stops; any exception is logged, not thrown.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class QuickAssistForwardImplicitPortConnectionProposal extends QuickAssistForwardImplicitPortConnectionProposalCommon
{

	protected QuickAssistForwardImplicitPortConnectionProposal(IFile file, DVTEditor editor, IDocument document,
			RfNamedElement source, RfNamedElement module, RfPort port)
	{
		// The superclass takes the port before the module, so the arguments are reordered here.
		super(file, editor, document, source, port, module);
	}

	@Override
	protected void applyChange(IDocument document)
	{
		try
		{
			// No change targeted the module's defining file, so there are no regions to link.
			if (fileChange2 == null)
				return;
			fileChange2.refreshRegions(document2);
			enterLinkedMode();
			fileChange2.rewriteWithTabStops();
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
