/*
 * Concrete VHDL inspect view contributor whose preview update does nothing, leaving all other
 * behavior to VhdlInspectViewContributorCommon.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;

public class VhdlInspectViewContributor extends VhdlInspectViewContributorCommon {

	@Override
	public void updatePreviewer(DVTPreviewSourceViewer previewer, IHyperlinkDetector hyperLinkDetector,
			boolean operatorOn) {
	}

}
