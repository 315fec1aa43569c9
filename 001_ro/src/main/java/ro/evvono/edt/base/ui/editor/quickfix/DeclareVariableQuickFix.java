/*
 * Concrete variable-declaration quick fix whose finishChange applies the prepared change to the
 * editor document and then sets up linked editing of the inserted type name.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;

public class DeclareVariableQuickFix extends DeclareVariableQuickFixCommon {

	public DeclareVariableQuickFix(IEPluginConfig config, IMarker marker, ITextViewer sourceViewer,
			RfDefElement targetDefElement, boolean useIdentifierPosition,
			RfModule.IdentifierPosition idPosition) {
		super(config, marker,sourceViewer, targetDefElement,useIdentifierPosition, idPosition);
	}

	@Override
	public void finishChange(IDocument document, boolean apply) throws Exception
	{
	    try
	    {
	        // The text must be in the document before linked positions are placed on it; any
	        // failure in these steps is logged and swallowed, so no exception reaches the caller.
	        textChange.applyToDocument(document);

	        /** add optional linked positions */
	        addLinkedPositions();
	        textChange.assignPlaceholders();

	    } catch(Exception e){
	        DVTLogger.INSTANCE.logError(e);
	    }
	}
}
