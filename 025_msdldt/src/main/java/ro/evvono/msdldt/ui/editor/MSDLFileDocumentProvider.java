/*
 * Document provider for MSDL files. It wraps a text-file provider in a ForwardingDocumentProvider
 * that applies MSDLDocumentSetupParticipant under the MSDL partitioning.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.ui.editors.text.ForwardingDocumentProvider;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ui.editor.DVTFileDocumentProvider;

public class MSDLFileDocumentProvider extends DVTFileDocumentProvider {

	public MSDLFileDocumentProvider() {
		IDocumentProvider provider     = new TextFileDocumentProvider();
		// Must come before the forwarding provider is built, because that provider reads
		// getDocumentSetupParticipant.
		setDocumentSetupParticipant(new MSDLDocumentSetupParticipant());

		provider = new ForwardingDocumentProvider("__msdl_partitioning", getDocumentSetupParticipant(), provider);
		setParentDocumentProvider(provider);
	}

}
