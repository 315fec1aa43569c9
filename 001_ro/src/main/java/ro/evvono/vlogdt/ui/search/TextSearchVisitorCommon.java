package ro.evvono.vlogdt.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Class that searches a text search scope for matches to a given
 * search string. All files in the scope are scanned and the matching
 * lines are forwarded to the
 * {@link TextSearchRequestor} collector.
 * <p>
 * Clients may extend this class.
 * </p>
 */
public abstract class TextSearchVisitorCommon {

	/**
	 * The limit the binary scanner looks into a file, counted in chars.
	 */
	public static final int BINARY_SCAN_LIMIT = 512 * 1024;

	/**
	 * The requestor for which the search runs.
	 */
	protected final TextSearchRequestor requestor;

	/**
	 * The matcher used to find the results.
	 */
	private final Matcher matcher;

	/**
	 * A map from IFiles to IDocuments, used when working
	 * on the file contents.
	 */
	private Map<IFile, IDocument> openDocuments;

	/**
	 * The progress monitor used (can be <code>null</code>).
	 */
	protected IProgressMonitor monitor;

	/**
	 * The number of visited files (used for progress).
	 */
	private int filesVisited;

	/**
	 * The total number of files in the search scope (used for progress).
	 */
	private int fileCount;

	/**
	 * The current file being processed (used for progress).
	 */
	private IFile currentFile;

	/**
	 * Status containing all errors that occurred during the search.
	 */
	protected final MultiStatus status;

	/**
	 * The current match accessor.
	 *
	 */
	public static class ReusableMatchAccess extends TextSearchMatchAccess {

		/**
		 * The offset of the current match.
		 */
		private int offset;

		/**
		 * The length of the current match.
		 */
		private int length;

		/**
		 * The file of the current match.
		 */
		private IFile file;

		/**
		 * The contents of the file.
		 */
		private CharSequence content;

		/**
		 * The single instance is overwritten for every match, so a requestor that keeps it past
		 * acceptPatternMatch sees later values.
		 */
		public void update(final IFile file, final int offset,
				final int length, final CharSequence content) {
			this.file = file;
			this.offset = offset;
			this.length = length;
			this.content = content;
		}

		@Override
		public IFile getFile() {
			return this.file;
		}

		@Override
		public int getMatchOffset() {
			return this.offset;
		}

		@Override
		public int getMatchLength() {
			return this.length;
		}

		@Override
		public int getFileContentLength() {
			return content.length();
		}

		@Override
		public char getFileContentChar(int pos) {
			return content.charAt(pos);
		}

		@Override
		public String getFileContent(int offset, int length) {
			// The end index is offset + length, so offset 10 and length 4 return chars 10 to 13.
			return content.subSequence(offset, offset + length).toString();
		}

	}

	/** reusable match accessor */
	private final ReusableMatchAccess matchAccess;

	/**
	 * Tells if line delimiters should be taken into account by the searcher.
	 */
	private boolean useLineDelimiters;

	/** skip non vlog files */
	private boolean requireProjectFile;

	/**
	 * Creates a new instance of the searcher.
	 * @param requestor the requestor that collects the results
	 * @param pattern the pattern to search
	 * @param useLineDelimiters whether line delimiters are taken into account
	 * @param requireProjectFile whether files not known to the vlog project are skipped
	 */
	protected TextSearchVisitorCommon(
			final TextSearchRequestor requestor,
			final Pattern pattern,
			boolean useLineDelimiters,
			boolean requireProjectFile) {
		this.requestor = requestor;
		this.status = new MultiStatus(
				"org.eclipse.search", //$NON-NLS-1$
				0,
				SearchMessages.statusMessage,
				null);
		// An empty pattern leaves the matcher null, so files are only offered to acceptFile and
		// never scanned for matches.
		this.matcher =
				(pattern.pattern().length() == 0) ?
						null : pattern.matcher(""); //$NON-NLS-1$
		this.useLineDelimiters = useLineDelimiters;
		this.matchAccess = new ReusableMatchAccess();
		this.requireProjectFile = requireProjectFile;
	}

	/**
	 * Runs the search.
	 * @param files list of files
	 * @param monitor the progress monitor, <code>null</code> causes no
	 * progress of monitor cancellation
	 * @return the status of the search
	 */
	public IStatus runSearch(final IFile[] files, final IProgressMonitor monitor) {
		// A null monitor is replaced so the rest of the search can call it without null checks.
		this.monitor = (monitor == null) ? new NullProgressMonitor() : monitor;

		filesVisited = 0;
		fileCount = files.length;
		currentFile = null;
		// This job polls every 100 ms, reports the current file name and forwards only the newly
		// visited files as work.
		Job progress = new Job(SearchMessages.progressJobName) {
			private int lastWorked = 0;
			@Override
			public IStatus run(IProgressMonitor mon) {
				// The loop stops when this job's own monitor is canceled (progress.cancel() below)
				// or the sleep is interrupted.
				while(!mon.isCanceled()) { // cancel job when monitor is canceled
					IFile file = currentFile;
					if (file != null) {
						String msg = file.getName();
						Object[] fmtParams = {msg, filesVisited, fileCount};
						TextSearchVisitorCommon.this.monitor.subTask(MessageFormat.format(SearchMessages.scanningFile, fmtParams));
						// Only the delta since the last report is passed, e.g. filesVisited 7 and
						// lastWorked 4 report 3.
						int worked = filesVisited - lastWorked;
						TextSearchVisitorCommon.this.monitor.worked(worked);
						lastWorked += worked;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				return Status.OK_STATUS;
			}
		};
		try {
			String beginDescription = this.matcher == null ? SearchMessages.fileSearchTaskLabel :
					MessageFormat.format(SearchMessages.textSearchTaskLabel,
							this.matcher.pattern().pattern());
			this.monitor.beginTask(beginDescription, fileCount);
			// A system job is hidden from the progress views; it only drives this.monitor.
			progress.setSystem(true);
			progress.schedule();
			try {
				this.requestor.beginReporting();
				searchFiles(files);
				return this.status;
			} finally {
				// The progress job is canceled before monitor.done() so it stops updating a
				// finished monitor.
				progress.cancel();
			}
		} finally {
			this.monitor.done();
			// endReporting runs even when the search ends with an exception such as
			// OperationCanceledException.
			this.requestor.endReporting();
		}
	}



	protected abstract Map<IFile, IDocument> getOpenDocuments();

	/**
	 * Performs the actual scanning of the files.
	 * @param files the files to scan
	 */
	protected void searchFiles(IFile[] files) {
		// The map is read once per run and dropped again after the loop.
		openDocuments = getOpenDocuments();
		for (int i = 0; i < files.length; i++) {
			currentFile = files[i];
			// Null entries and files without a local location are skipped and are not counted in
			// filesVisited.
			if(currentFile!=null && currentFile.getLocation()!=null){
				IProject project = currentFile.getProject();
				if (project != null) {
					if(requireProjectFile){
						// skip non vlog files
						RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
						// When requireProjectFile is set, only files known to the vlog project are
						// searched.
						if(vlogProject==null || vlogProject.getFile(currentFile)==null)
							continue;
					}
				} else {
					continue;
				}
				// A false result ends the whole search, not only this file.
				if (!visitFile(currentFile))
					break;
			}
		}
		this.openDocuments = null;
	}

	/**
	 * Implements an {@link ITextEditor} document retrieval mechanism.
	 * @param document document cache
	 * @param editor text editor
	 */
	protected void cacheEditorDocument(Map<IFile, IDocument> document, IEditorPart editor) {
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			// An existing entry for the file is kept as it is.
			if (!document.containsKey(file)) {
				ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo fileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				// The shared file buffer document is preferred; the editor's document provider is
				// the fallback.
				ITextFileBuffer fb = bufferManager.getTextFileBuffer(fileBufferInfo.getPath(), fileBufferInfo.getLocationKind());
				if (fb != null) {
					document.put(file, fb.getDocument());
				} else if (editor instanceof ITextEditor) {
					IDocument doc = ((ITextEditor)editor).getDocumentProvider().getDocument(editorInput);

					if (doc != null) {
						document.put(file, doc);
					}
				}
			}
		}
	}

	/**
	 * Visits a file.
	 * @param file the file to visit
	 * @return <code>true</code> to continue the visit, <code>false</code> to stop
	 * @throws OperationCanceledException if a progress monitor is set and the
	 * visiting has been canceled
	 */
	private boolean visitFile(IFile file) {
		try {
			// A rejected file is skipped, but the search goes on with the next one.
			if (!this.requestor.acceptFile(file))
				return true;

			if(matcher==null){
				// don't look for matches
				return true;
			}

			IDocument document = findDocument(file);
			if (document != null) {
				// Documents that are already open are searched without the binary check.
				matchPatterns(file, new DocumentCharSequence(document, useLineDelimiters));
			}
			else {
			    ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();

				TextFileBufferInfo fileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				IPath fileBufferPath = fileBufferInfo.getPath();
				LocationKind locationKind = fileBufferInfo.getLocationKind();
			    ITextFileBuffer fb = bufferManager.getTextFileBuffer(fileBufferPath, locationKind);
			    boolean buffer_opened_here = false;
			    // A buffer is connected only when none exists yet, and only that one is
			    // disconnected below, so buffers held by editors stay open.
			    if (fb == null) {
			    	buffer_opened_here = true;
				    bufferManager.connect(fileBufferPath, locationKind, null);
			    }
			    try {
		    		fb = bufferManager.getTextFileBuffer(fileBufferPath, locationKind);
		    		DocumentCharSequence content = new DocumentCharSequence(fb.getDocument(), useLineDelimiters);
		            boolean isBinary = isBinaryFile(content, file);
		            if (!isBinary || requestor.reportBinaryFile(file))
		                matchPatterns(file, content);
		            else
		                return true;
			    } finally {
			    	if (buffer_opened_here) {
			    		bufferManager.disconnect(fileBufferPath, locationKind, null);
			    	}
			    }
			}
		} catch (UnsupportedCharsetException ex) {
			Object[] args = {
					getCharsetName(file),
					file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.unsupportedCharset, args);
			status.add(new Status(
					IStatus.WARNING,
					"org.eclipse.search", //$NON-NLS-1$
					IStatus.WARNING,
					message,
					ex));
		} catch (IllegalCharsetNameException ex) {
			Object[] args = {
					getCharsetName(file),
					file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.illegalCharset, args);
			status.add(new Status(
					IStatus.WARNING,
					"org.eclipse.search", //$NON-NLS-1$
					IStatus.WARNING,
					message,
					ex));
		} catch (CoreException ex) {
			Object[] args = {
					describeException(ex),
					file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.readError, args);
			status.add(new Status(
					IStatus.ERROR,
					"org.eclipse.search", //$NON-NLS-1$
					IStatus.ERROR,
					message,
					ex));
		} catch (StackOverflowError ex) {
			String message = SearchMessages.patternTooComplex;
			status.add(new Status(
					IStatus.ERROR,
					"org.eclipse.search", //$NON-NLS-1$
					IStatus.ERROR,
					message,
					ex));
			return false;
		} finally {
			// Every visited file counts toward progress, including skipped and failed ones.
			filesVisited++;
		}
		// Cancellation is checked once per file, after its matches are reported.
		if (monitor.isCanceled())
			throw new OperationCanceledException(SearchMessages.searchCanceled);

		return true;
	}

	/**
	 * Determines whether the sequence appears to be the contents of a binary file.
	 * @param content the first characters of the file
	 * @param file the file
	 * @return <code>true</code> if the sequence appears to be the contents of a binary file
	 * @throws CoreException thrown when the contents of <code>file</code> can not be accessed
	 */
	private boolean isBinaryFile(CharSequence content, IFile file)
			throws CoreException {
		// A file that is not searchable is treated as binary.
		if (!DVTFileUtils.getInstance().validateResource(file, monitor))
			return true;

		IContentDescription description= file.getContentDescription();
		if (description != null) {
			IContentType contentType= description.getContentType();
			// A text content type is enough to treat the file as text without scanning.
			if (contentType != null && contentType.isKindOf(Platform.getContentTypeManager().getContentType(Platform.PI_RUNTIME + '.' + "text"))) //$NON-NLS-1$
				return false;
		}

		try {
			// At most BINARY_SCAN_LIMIT chars are scanned; any NUL char marks the file as binary.
			for (int i= 0, size= BINARY_SCAN_LIMIT; i < size; i++) {
				char ch= content.charAt(i);
				if (ch == 0)
					return true;
			}
		} catch (IndexOutOfBoundsException e) {
			// Running past the end of a shorter content means no NUL was found, so it counts as
			// text.
			return false;
		}
		return false;
	}
	/**
	 * Uses the matcher to check for patterns and creates
	 * results for the matches found.
	 *
	 * @param file the file to compute the results for
	 * @param contents the contents of the file as char sequence
	 * @throws CoreException thrown when a search problem occurs
	 */
	private void matchPatterns(final IFile file, final DocumentCharSequence contents)
	throws CoreException {

		try {
			if (!DVTFileUtils.getInstance().validateResource(file, this.monitor))
				return;

			matcher.reset(contents);
			int count = 0;
			final int TICK_COUNT = 20;

			while(matcher.find()) {
				int start= this.matcher.start();
				int end= this.matcher.end();

				// install verilog partitioner
				RfMixedLangManager.getInstance().installPartitionerForFile(file, contents.getDocument());

				// don't match comments
				if (end != start && contents.isNotComment(start)) {
					matchAccess.update(file, start, end - start, contents);
					// A false result stops matching in this file only; other files are still
					// visited.
					if (!requestor.acceptPatternMatch(matchAccess))
						break;
				}
				// Cancellation is checked on every 21st match, after which the counter starts
				// over.
				if (count++ == TICK_COUNT) {
					if (monitor.isCanceled())
						throw new OperationCanceledException(SearchMessages.searchCanceled);

					count = 0;
				}
			}
		} finally {
			// Clearing the accessor keeps it from holding the file or its content after the file
			// is done.
			matchAccess.update(null, 0, 0, ""); // flush access to current file //$NON-NLS-1$
		}
	}

	/**
	 * Returns <code>e.getLocalizedMessage()</code> if not <code>null</code> otherwise the
	 * name of the exceptions class.
	 * @param e the exception for which to create a description
	 * @return the exception's description
	 */
	private String describeException(Exception e) {
		String message= e.getLocalizedMessage();
		if(message == null)
			return e.getClass().getName();
		return message;
	}

	/**
	 * Returns the document to search for a given file.
	 * @param file the file to search
	 * @return the document of the file
	 */
	private IDocument findDocument(IFile file) {
		// Documents from the open map win; otherwise only an already existing shared buffer is
		// used, and none is connected here.
		IDocument document= openDocuments.get(file);
		if (document == null) {
			ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo fileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
			ITextFileBuffer fb = bufferManager.getTextFileBuffer(fileBufferInfo.getPath(), fileBufferInfo.getLocationKind());
			if (fb != null)
				document= fb.getDocument();
		}
		return document;
	}

	/**
	 * Returns the charset name for the given file.
	 *
	 * @param file the file for which to return the charset name
	 * @return the charset name for the given file
	 */
	private String getCharsetName(IFile file) {
		try {
			return file.getCharset();
		} catch (CoreException e) {
			// This text only fills the warning message when the charset cannot be read.
			return "unknown"; //$NON-NLS-1$
		}
	}

	/**
	 * Entry point for subclasses that turn a scope into a list of files.
	 */
	public abstract IStatus search(TextSearchScope searchScope, IProgressMonitor monitor);

}
