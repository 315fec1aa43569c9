/*
 * Supplies documents for the files a refactoring touches and tracks the text file buffers it
 * connected itself. getDocument first reuses a document already known for the file and otherwise
 * goes through the platform buffer manager, connecting a buffer when none exists. Paths it
 * connected are queued in pendingPaths, and releaseBuffers disconnects them and empties the queue
 * once the documents are no longer needed.
 */
package ro.evvono.vlogdt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.search.MultipleSearchTextFileBufferManager;

public class DocManager {
	private List<IPath> pendingPaths = new ArrayList<IPath>();

	public IFile getFile(RfNamedElement namedElement) {
		return (IFile) namedElement.getFileAdapter();
	}

	public IDocument getDocument(IFile file) {
		try {
			IDocument document = findDocument(file);
			if (document != null)
				return document;

			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo dvtFileUtils = DVTFileUtils.getInstance().getBufferInfo(file);
			IPath path = dvtFileUtils.getPath();
			LocationKind locationKind = dvtFileUtils.getLocationKind();
			ITextFileBuffer buffer = manager.getTextFileBuffer(path, locationKind);
			boolean connected = false;
			if (buffer == null) {
				// buffers not tracked elsewhere are disconnected in releaseBuffers()
				connected = !MultipleSearchTextFileBufferManager.trackPath(file.getLocation());
				// The buffer is connected whether or not the path was tracked elsewhere; only the
				// untracked case is queued for release.
				manager.connect(path, locationKind, null);
			}
			// The buffer is looked up again because the first lookup returned null before the
			// connect.
			buffer = manager.getTextFileBuffer(path, locationKind);
			if (connected) {
				pendingPaths.add(file.getLocation());
			}

			document = buffer.getDocument();
			return document;

		} catch (Exception e) {
			// Any failure is logged and the method returns null, so callers must handle a missing
			// document.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private IDocument findDocument(IFile fileIn) {
		return DVTFileUtils.getInstance().getDocumentsByFile(fileIn).get(fileIn);
	}

	public void releaseBuffers() {
		try {
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			for (IPath path : pendingPaths) {
				// Each queued location is disconnected once per entry; clearing the list
				// afterwards keeps a second release from disconnecting them again.
				manager.disconnect(path, LocationKind.NORMALIZE, null);
			}
			pendingPaths.clear();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
