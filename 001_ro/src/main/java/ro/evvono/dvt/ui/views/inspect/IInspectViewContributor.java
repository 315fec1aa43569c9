/*
 * The contract for a view contributor. It turns inspect-view update events into view input,
 * updates a source previewer, and reports the compile info for a file. Element names default to
 * null for a contributor that supplies none.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

public interface IInspectViewContributor extends IDVTViewContributor
{
	InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent event);
	InspectViewInput getInput(InspectViewUpdateEvent event);
	
	public void updatePreviewer(
			final DVTPreviewSourceViewer previewer, 
			final IHyperlinkDetector hyperlinkDetector, 
			final boolean forDetail
	);
	
	public FileCompileInfo getCompileInfo(IFile file);
	
	default public List<String> getElementNames(Object element) {
		return null;
	}
}
