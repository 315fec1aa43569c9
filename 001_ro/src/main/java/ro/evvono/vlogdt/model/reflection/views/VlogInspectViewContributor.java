/*
 * Provides the inspect view contributor through getInstance, which creates it on the first call
 * that finds the field null, and keeps all behavior from its base class except the previewer
 * update, which ignores its arguments and does nothing.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;

public class VlogInspectViewContributor extends VlogInspectViewContributorCommon {
	private static VlogInspectViewContributor instance;
	private static final Object lock = new Object();
	
	public static VlogInspectViewContributor getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogInspectViewContributor();
			}
		}
		return instance;
	}

	@Override
	public void updatePreviewer(DVTPreviewSourceViewer previewer, IHyperlinkDetector detector, boolean isLockEditor) {
	}
}
