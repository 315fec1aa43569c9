package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class QuickAssistForwardImplicitPortConnectionProposal extends QuickAssistForwardImplicitPortConnectionProposalCommon {
	
   /**
    * @param file - file in which the quickassist applies
    * @param editor - active editor
    * @param document - the document of the active editor
    * @param sourceElement - the element that must be connected
    * @param element - the target 
    * @param port - the target port
    */
   protected QuickAssistForwardImplicitPortConnectionProposal(IFile file, DVTEditor editor, IDocument document,
				RfNamedElement sourceElement, RfNamedElement element, RfPort port) {
			super(file, editor, document, sourceElement, port, element);
	}
   
   /**
    * Applies the computed file change to the document and opens the linked mode.
    */
   @Override
	protected void buildChange(IDocument currentDoc) {
		try {
			if(fileChange == null) {
				return;
			}

			// The change is applied to the active document field; openLinkedMode may later point
			// that field at the defining file's document.
			fileChange.applyToDocument(document);

			openLinkedMode();
			// Finishing comes after linked mode is opened, so the positions are set on the edited
			// text first.
			fileChange.rewriteWithTabStops();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
 	}
}
