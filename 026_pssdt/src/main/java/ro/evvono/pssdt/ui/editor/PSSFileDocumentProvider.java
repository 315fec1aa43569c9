/*
 * Puts a TextFileDocumentProvider behind a ForwardingDocumentProvider for "__pss_partitioning", so
 * each document it loads is prepared by a PSSDocumentSetupParticipant.
 */
package ro.evvono.pssdt.ui.editor;

import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ui.editor.DVTFileDocumentProvider;

public class PSSFileDocumentProvider extends DVTFileDocumentProvider {

	// constructor

	public PSSFileDocumentProvider() {
		IDocumentProvider parent = new TextFileDocumentProvider();
		setDocumentSetupParticipant(new PSSDocumentSetupParticipant());

		// The participant must already be set, because getDocumentSetupParticipant supplies it to
		// the forwarding provider here.
		parent = new ForwardingDocumentProvider("__pss_partitioning", getDocumentSetupParticipant(), parent);

		setParentDocumentProvider(parent);
	}

}
