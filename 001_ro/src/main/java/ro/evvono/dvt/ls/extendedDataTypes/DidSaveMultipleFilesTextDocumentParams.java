/*
 * Groups the save parameters of several documents into one set, keeping the exact set reference
 * passed to the constructor and returning it unchanged from the getter.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import java.util.Set;

import org.eclipse.lsp4j.DidSaveTextDocumentParams;

/**
 * Holds the save parameters of multiple saved files.
 */
@SuppressWarnings("unused")
public class DidSaveMultipleFilesTextDocumentParams {

	Set<DidSaveTextDocumentParams> documents;

	public DidSaveMultipleFilesTextDocumentParams(Set<DidSaveTextDocumentParams> documents) {
		this.documents = documents;
	}
	
	public Set<DidSaveTextDocumentParams> getDocuments() {
		return documents;
	}
}
