/*
 * Keeps one text buffer per file path for documents edited in memory, and attaches a
 * language-specific setup participant to each document. Connecting by path reads the file, decodes
 * it with the encoding preference, and passes the text to the content overload. That overload
 * builds the document and its buffer, stores the buffer, tells the listeners and picks a
 * participant from the file name. Connecting an existing document does the same from the
 * document's own path, with the language supplied by the caller. Disconnect reverses this in
 * order: it removes the buffer, tells the listeners, disposes the buffer and disconnects the
 * participants.
 */
package org.eclipse.core.internal.filebuffers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageKindDispatcher;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.preferences.PreferenceValuesMapper;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.ui.editor.EDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;

public class TextFileBufferManager implements ITextFileBufferManager {

	/**
	 * One buffer per location; connecting the same location again replaces the stored buffer.
	 */
	private Map<IPath, ITextFileBuffer> buffers = new ConcurrentHashMap<>();
	/**
	 * Participants by location, one map per language kind; connect(IDocument, ...) reuses an
	 * entry, while connecting by path always stores a new one.
	 */
	private Map<IPath, VlogDocumentSetupParticipant> vlogParticipants = new HashMap<>();
	private Map<IPath, VhdlDocumentSetupParticipant> vhdlParticipants = new HashMap<>();
	private Map<IPath, EDocumentSetupParticipant> eParticipants = new HashMap<>();
	/**
	 * Copy-on-write, so a listener may be added or removed while the notification loops below
	 * iterate.
	 */
	private final List<IFileBufferListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public ITextFileBuffer getTextFileBuffer(IPath location, LocationKind locationKind) {
		// Keyed by location only; the location kind is not used, and an unconnected location gives
		// null.
		return buffers.get(location);

	}

	@Override
	public void connect(IPath location, LocationKind locationKind, IProgressMonitor monitor) {
		String fileContent = "";
		// A missing file connects nothing: no buffer is stored and no listener is called.
		if (!LSUtils.INSTANCE.fileExists(location.toOSString())) {
			return;
		}
		try {
			byte[] encoded = Files.readAllBytes(Paths.get(location.toOSString()));
			// The encoding preference is mapped to a charset name; if either step gives null, the
			// platform default charset decodes the bytes.
			String fileEncoding = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsString("files.encoding");
			String nameOfCharset = null;
			if (fileEncoding != null) {
				nameOfCharset = PreferenceValuesMapper.INSTANCE.convertEncoding(fileEncoding);
			}
			if (nameOfCharset != null) {
				// An unknown charset name throws UnsupportedEncodingException, an IOException, so
				// it is caught below like a read failure.
				fileContent = new String(encoded, nameOfCharset);
			} else {
				fileContent = new String(encoded); // platform default
			}

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			// A read or decode failure still connects the file, with empty content.
			fileContent = "";
		}
		connect(location, locationKind, monitor, fileContent);
	}

	@Override
	public void connect(IPath location, LocationKind locationKind, IProgressMonitor monitor, String content) {
		String osPath = location.toOSString();
		// Checked again because callers can reach this overload directly with their own content.
		if (!LSUtils.INSTANCE.fileExists(osPath)) {
			return;
		}
		// The buffer and the participant set up below share this one document.
		final LSDocument lsDocument = new LSDocument(content, osPath);
		ITextFileBuffer resourceTextFileBuffer = new ResourceTextFileBuffer(lsDocument);
		buffers.put(location, resourceTextFileBuffer);
		// Listeners hear of the buffer before any participant is set up on its document.
		for (IFileBufferListener listener : listeners)
			listener.bufferCreated(resourceTextFileBuffer);
		// Language comes from the file path; a kind other than VLOG, VHDL or E leaves the document
		// without a participant.
		LanguageKind languageKindForFile = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(osPath);
		if (LanguageKind.VLOG.equals(languageKindForFile)) {
			VlogDocumentSetupParticipant participant = new VlogDocumentSetupParticipant();
			participant.setup(lsDocument);
			vlogParticipants.put(location, participant);
		} else if (LanguageKind.VHDL.equals(languageKindForFile)) {
			VhdlDocumentSetupParticipant participant = new VhdlDocumentSetupParticipant();
			participant.setup(lsDocument);
			vhdlParticipants.put(location, participant);
		} else if (LanguageKind.E.equals(languageKindForFile)) {
			EDocumentSetupParticipant participant = new EDocumentSetupParticipant();
			participant.setup(lsDocument);
			eParticipants.put(location, participant);
		}

	}

	@Override
	public void connect(IDocument document, LanguageKind languageKind) {
		// Only an LSDocument carries the file path used as the key, so any other document is
		// ignored.
		if (!(document instanceof LSDocument)) {
			return;
		}
		LSDocument lsDocument = (LSDocument) document;
		// The key is rebuilt from the document's path and matches a path-connected entry only when
		// both give equal IPaths.
		IPath location = Path.fromOSString(lsDocument.getFilePath());
		ITextFileBuffer resourceTextFileBuffer = new ResourceTextFileBuffer(document);
		buffers.put(location, resourceTextFileBuffer);
		for (IFileBufferListener listener : listeners)
			listener.bufferCreated(resourceTextFileBuffer);
		// Here the language kind comes from the caller, not from the file name.
		if (LanguageKind.VLOG.equals(languageKind)) {
			VlogDocumentSetupParticipant participant = vlogParticipants.get(location);
			// Reuses a participant left by an earlier connect or disconnect for this location, and
			// creates one only when none exists.
			if (participant == null) {
				participant = new VlogDocumentSetupParticipant();
				vlogParticipants.put(location, participant);
			}
			participant.setup(document);
		} else if (LanguageKind.VHDL.equals(languageKind)) {
			VhdlDocumentSetupParticipant participant = vhdlParticipants.get(location);
			if (participant == null) {
				participant = new VhdlDocumentSetupParticipant();
				vhdlParticipants.put(location, participant);
			}
			participant.setup(document);
		} else if (LanguageKind.E.equals(languageKind)) {
			EDocumentSetupParticipant participant = eParticipants.get(location);
			if (participant == null) {
				participant = new EDocumentSetupParticipant();
				eParticipants.put(location, participant);
			}
			participant.setup(document);
		}
	}

	@Override
	public void disconnect(IPath location, LocationKind locationKind, IProgressMonitor monitor) {

		// Removing first means a repeated disconnect for the same location finds nothing and
		// returns early.
		ITextFileBuffer fileBuffer = buffers.remove(location);
		if (fileBuffer == null) {
			return;
		}
		// Listeners are told before dispose, while the buffer still holds its document.
		for (IFileBufferListener listener : listeners)
			listener.bufferDisposed(fileBuffer);
		fileBuffer.dispose();
		// Participants are disconnected but stay in their maps, so a later connect(IDocument, ...)
		// reuses the disconnected instance.
		VlogDocumentSetupParticipant vlogParticipant = vlogParticipants.get(location);
		if (vlogParticipant != null) {
			vlogParticipant.disconnect();
		}
		VhdlDocumentSetupParticipant vhdlParticipant = vhdlParticipants.get(location);
		if (vhdlParticipant != null) {
			vhdlParticipant.disconnect();
		}
		EDocumentSetupParticipant eParticipant = eParticipants.get(location);
		if (eParticipant != null) {
			eParticipant.disconnectPartitioner();
		}
	}

	@Override
	public ITextFileBuffer getTextFileBuffer(IDocument document) {
		// Documents are not mapped to buffers, so this lookup gives null for any document.
		return null;
	}

	@Override
	public void addFileBufferListener(IFileBufferListener listener) {
		// Duplicates are kept: a listener added twice is notified twice, and each remove drops one
		// occurrence.
		listeners.add(listener);
	}

	@Override
	public void removeFileBufferListener(IFileBufferListener listener) {
		listeners.remove(listener);
	}

}
