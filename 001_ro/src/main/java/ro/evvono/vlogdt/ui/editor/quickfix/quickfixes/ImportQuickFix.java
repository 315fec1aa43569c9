/*
 * Concrete import quick fix. Its finishing step re-reads the recorded regions against the trigger
 * document, links the wildcard of the inserted import and rewrites the change with tab stops.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class ImportQuickFix extends ImportQuickFixCommon {

	public ImportQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	public ImportQuickFix(IMarker marker, ITextViewer textViewer, RfNamedElement element, RfDefElement targetElement) {
		super(marker, textViewer, element, targetElement);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishChange(IDocument document, boolean suggestionField) throws Exception {
		// Any failure is logged rather than thrown, so the fix ends without linked editing instead
		// of failing.
		try {
			textChange.refreshRegions(triggerDocument);
			applyImport(false);
			textChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
