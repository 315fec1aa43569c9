/*
 * Builds the SLN provider chain: a text file provider wrapped so that the SLN setup participant
 * runs under the editor's partitioning.
 */
package ro.evvono.slndt.ui.editor;

import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ui.editor.DVTFileDocumentProvider;

public class SLNFileDocumentProvider extends DVTFileDocumentProvider {

	public SLNFileDocumentProvider() {
		IDocumentProvider prov;
		prov = new TextFileDocumentProvider();
		// Must precede the next statement, which reads the participant back.
		setDocumentSetupParticipant(new SLNDocumentSetupParticipant());
		prov = new ForwardingDocumentProvider(
				"__e_partitioning",
				getDocumentSetupParticipant(), prov);
		setParentDocumentProvider(prov);
	}

}
