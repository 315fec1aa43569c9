package ro.evvono.edt.base.ui.search;

import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;

public abstract class AbstractSearchVisitorCommon {

	protected Map<IFile, IDocument> documents;

	/**
	 * Loads a document for a given resource. It checks first if there are any opened editors for the given resource. If it
	 * does it load the document from the editor, else it loads it using the text file buffer manager.
	 *
	 * @param file
	 *            The file whose document we want to load.
	 * @return The document for the given file.
	 */
	protected IDocument loadDocument(IFile file) {
		IDocument loadedDoc = null;

		// Any exception from the lookup is logged and swallowed, so callers only ever see a
		// document or null.
		try {
			// search inside opened editors
			loadedDoc = findDocument(file);

			// Editors take precedence; the file buffer is consulted only when findDocument found
			// nothing.
			if (loadedDoc == null) {
				ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo buff = DVTFileUtils.getInstance().getBufferInfo(file);
				// getTextFileBuffer only returns a buffer that is already connected, so this never
				// connects a new one and the result may stay null.
				ITextFileBuffer textFileBuffer = manager.getTextFileBuffer(buff.getPath(), buff.getLocationKind());
				if (textFileBuffer != null) {
					loadedDoc = textFileBuffer.getDocument();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Null when neither an editor nor a connected buffer holds the file.
		return loadedDoc;
	}

	protected void clearDocuments() {
		// Drops the whole cache; code reading the map afterwards must cope with null.
		documents = null;
	}

	/**
	 * Caches the document of the file opened in an editor if it is not already cached. The document is taken from the text
	 * file buffer manager or, if it has none, from the editor's document provider.
	 *
	 * @param documentMap
	 *            The map of cached documents
	 * @param editor
	 *            The editor from which we might cache the document
	 */
	protected void cacheDocument(Map<IFile, IDocument> documentMap, IEditorPart editor) {
		// Editors whose input is not a workspace file are ignored, as are files already in the
		// map, so the first cached document wins.
		IEditorInput ei = editor.getEditorInput();
		if (ei instanceof IFileEditorInput) {
			// if editor has opened a resource
			IFile file = ((IFileEditorInput) ei).getFile();
			if (!documentMap.containsKey(file)) {
				// not already cached
				ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo buff = DVTFileUtils.getInstance().getBufferInfo(file);
				ITextFileBuffer textFileBuffer = manager.getTextFileBuffer(buff.getPath(), buff.getLocationKind());
				// A connected file buffer is preferred over the editor's own provider so both
				// paths yield the same shared document.
				if (textFileBuffer != null) {
					// in buffer manager cache ?
					documentMap.put(file, textFileBuffer.getDocument());
				} else if (editor instanceof ITextEditor) {
					// in editor cache ?
					IDocument doc = ((ITextEditor) editor).getDocumentProvider().getDocument(ei);

					// A null document from the provider leaves the file uncached rather than
					// mapped to null.
					if (doc != null) {
						documentMap.put(file, doc);
					}
				}
			}

		}
	}

	/**
	 * This method returns the document for a given resource only if there already is an opened editor for the provided file.
	 *
	 * @param file
	 *            The file of interest
	 * @return The document of the given file if there is any opened editor for it, <code>null</code> otherwise
	 */
	protected abstract IDocument findDocument(IFile file);

	protected abstract void prepare();

	protected abstract String describeError(Exception e);

	protected abstract String describeResource(IResource resource);

}
