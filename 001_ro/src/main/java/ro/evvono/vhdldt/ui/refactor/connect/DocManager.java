package ro.evvono.vhdldt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vhdldt.ui.search.MultipleSearchTextFileBufferManager;

/**
 * This manager is used to get document from the EDITOR or a closed file without
 * refreshing the SourceViewer shown to the user.
 */
public class DocManager {
	/**
	 * Only paths this manager connected itself are kept here, so disconnectAll never releases a
	 * buffer that the editor or the search manager still holds.
	 */
	private List<IPath> connectedPaths = new ArrayList<IPath>();

	/**
	 * 
	 * @param file
	 *            The file for which we get the document
	 * @return the document, or null if it could not be obtained
	 */
	public IDocument getDocument(IFile file) {
		ITextFileBuffer buffer = null;
		boolean isConnected = false;

		try {
			// An editor copy is returned first so unsaved edits are seen and no second buffer is
			// connected for the same file.
			IDocument doc = findOpenDocument(file);
			if (doc != null) {
				return doc;
			}

			ITextFileBufferManager bufferManager = FileBuffers
					.getTextFileBufferManager();
			// Get the location information of the file
			TextFileBufferInfo info = DVTFileUtils.getInstance()
					.getBufferInfo(file);

			// Use the received parameters for connecting and later subsequent
			// calls to methods of ITextFileBufferManager
			IPath path = info.getPath();
			LocationKind ledge = info.getLocationKind();

			buffer = bufferManager.getTextFileBuffer(path, ledge);
			if (buffer == null) {
				// The path is recorded for later disconnection only when the search manager has
				// not already connected this location; otherwise the connect here is not tracked.
				isConnected = !MultipleSearchTextFileBufferManager
						.isAlreadyConnected(file.getLocation());
				bufferManager.connect(path, ledge, null);

			}
			// Fetched again because connect creates the buffer and the earlier lookup may have
			// returned null.
			buffer = bufferManager.getTextFileBuffer(path, ledge);

			if (isConnected){
				connectedPaths.add(file.getLocation());
			}

			// Each document obtained through a new connection stays connected until disconnectAll
			// is called.
			return buffer.getDocument();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}

	/**
	 * Find the open document for this text file.
	 * 
	 * @param file
	 * @return the open document, or null if there is none
	 */
	private IDocument findOpenDocument(IFile file) {

		Map<IFile, IDocument> docs = DVTFileUtils.getInstance()
				.getDocumentsByFile(file);

		// The map is keyed by file, so a file with no open editor yields null here.
		return docs.get(file);

	}

	/**
	 * Disconnect from all the text file buffers connected by this manager.
	 */
	public void disconnectAll() {
		ITextFileBufferManager bufferManager;
		try {
			bufferManager = FileBuffers.getTextFileBufferManager();
			for (IPath path : connectedPaths) {
				// Paths are stored without their location kind, so every disconnect uses NORMALIZE
				// regardless of the kind used to connect.
				LocationKind ledge = LocationKind.NORMALIZE;
				bufferManager.disconnect(path, ledge, null);
			}
			// Cleared only after every disconnect succeeds; an exception leaves the list intact,
			// so a later call retries all paths, including any already released.
			connectedPaths.clear();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
