package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Applies an import through linked edits.
 */
public class ImportQuickFix extends ImportQuickFixCommon {

	public ImportQuickFix(IMarker marker, ITextViewer sourceViewer, RfNamedElement updatedElement, RfDefElement definedElement, String pkgNameNoSuffix, String library) {
		super(marker,sourceViewer, updatedElement, definedElement, pkgNameNoSuffix, library);
	}
	
	@Override
	public void finishChange(IDocument iDoc, boolean unused) throws Exception {
		
			// The regions must be refreshed before linked mode is entered and the edits are
			// rewritten with tab stops. Any failure is logged, not rethrown.
			try {
				// Refresh the regions of the import edit
				textChange.refreshRegions(triggerDocument);

				enterLinkedMode(false);
				
				textChange.rewriteWithTabStops();
			} catch(Exception e) { 
				DVTLogger.INSTANCE.logError(e);
			}
		
	}
}
