/*
 * Searches a list of workspace files for a regular expression and reports each match through a
 * text search requestor. The file loop skips entries without a file, location or project, and,
 * when asked, files outside a module; each remaining file is read from an already loaded document
 * or a temporarily connected file buffer. For message kinds 6, 7 and 8, matches are sought only
 * inside the argument lists of message, dut_error or error calls found by the nested finder.
 * Per-file failures are gathered in a shared status, while runSearch adds a background job that
 * turns the processed count into progress updates.
 */
package ro.evvono.edt.base.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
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

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfProject;

public abstract class TextSearchVisitorCommon extends AbstractSearchVisitor {

	/**
	 * Locates calls of a keyword in source text; after a successful findNextCall the match spans
	 * from the keyword through the bracket closing its argument list. For the source x message
	 * ("a(") ; and the keyword message, the span runs from 2 to 16, covering message ("a(").
	 */
	public static class MessageFinder {
		private String source;
		private int matchEnd;
		private int matchStart;
		private String pattern;
		
		private static final int STATE_CODE = 0;
		private static final int STATE_IN_STRING = 1;
		private static final int STATE_AFTER_STRING = 2;
		
		public MessageFinder(String source, String pattern) {
			this.source = source;
			this.matchEnd = 0;
			this.matchStart = 0;
			this.pattern = pattern;
		}
		
		/**
		 * Finds the next call of the searched keyword and moves past its argument list.
		 */
		public boolean findNextCall() {
			if (this.source == null) {
				return false;
			}
			
			int len = this.source.length();
			// Each search resumes at matchEnd, so neither a rejected hit nor a found call is
			// scanned twice.
			while ((this.matchStart = this.source.indexOf(this.pattern, this.matchEnd)) >= 0) {
				this.matchEnd = this.matchStart + this.pattern.length();
				// Rejects hits inside a longer identifier or at the very end of the text: error
				// inside dut_error is skipped because it follows an underscore, and errors is
				// skipped because an s follows.
				if (this.matchStart != 0
						&& Character.isJavaIdentifierPart(this.source.charAt(this.matchStart - 1))
						|| this.matchEnd >= len
						|| Character.isJavaIdentifierPart(this.source.charAt(this.matchEnd)))
					continue;
				
				char ch = ' ';
				while (this.matchEnd < len) {
					ch = this.source.charAt(this.matchEnd);
					if (!Character.isWhitespace(ch))
						break;
					this.matchEnd++;
				}
				// Only a parenthesis after optional whitespace makes a call; otherwise the outer
				// loop keeps looking from past the whitespace.
				if (ch == '(') {
					// An unclosed argument list leaves matchEnd at the parenthesis, so the span is
					// just the keyword and whitespace, yet the call still counts.
					this.matchEnd = findArgsEnd(len, this.matchEnd);
					return true;
				}
			}
			
			return false;
		}

		/**
		 * Returns the position after the bracket that closes the argument list
		 * starting at argsStart, or argsStart if it is never closed.
		 */
		private int findArgsEnd(int len, int argsStart) {
			// Counts all three bracket kinds together in one level and ignores brackets inside
			// double-quoted strings; a quote right after a backslash does not toggle the string
			// state.
			int parenLevel = 0;
			int index = argsStart;
			int state = STATE_CODE;
			char prev = ' ';
			while (index < len) {
				char ch = this.source.charAt(index++);
				switch (state) {
				case STATE_CODE:
					if (prev != '\\' && ch == '\"')
						state = STATE_IN_STRING;
					else if (ch == '(' || ch == '{' || ch == '[')
						parenLevel++;
					else if (ch == ')' || ch == '}' || ch == ']')
						parenLevel--;
					// The first character read is the opening parenthesis, so the level falls back
					// to zero only at its matching close, and the returned index is just past it.
					if (parenLevel == 0)
						return index;
					break;
					
				case STATE_IN_STRING:
					if (prev != '\\' && ch == '\"')
						state = STATE_AFTER_STRING;
					break;
					
				// After a string the rules are the same as in code, so more arguments and further
				// strings can follow.
				case STATE_AFTER_STRING:
				default:
					if (prev != '\\' && ch == '\"')
						state = STATE_IN_STRING;
					else if (ch == '(' || ch == '{' || ch == '[')
						parenLevel++;
					else if (ch == ')' || ch == '}' || ch == ']')
						parenLevel--;
					if (parenLevel == 0)
						return index;
					break;
				}
				
				prev = ch;
			}

			return argsStart;
		}

		public int getMatchEnd() {
			return this.matchEnd;
		}
		
		public int getMatchStart() {
			return this.matchStart;
		}
	}
	
	/**
	 * A single instance is refilled for every match, so a requestor sees valid values only during
	 * its acceptPatternMatch call.
	 */
	public static class ReusableMatchAccess extends TextSearchMatchAccess {
		private int matchOffset;
		private int matchLength;
		private IFile file;
		private CharSequence content;

		public void setMatch(IFile file, int matchOffset, int matchLength, CharSequence content) {
			this.file= file;
			this.matchOffset= matchOffset;
			this.matchLength= matchLength;
			this.content= content;
		}

		public IFile getFile() {
			return this.file;
		}

		public int getMatchOffset() {
			return this.matchOffset;
		}

		public int getMatchLength() {
			return this.matchLength;
		}

		public int getFileContentLength() {
			return this.content.length();
		}

		public char getFileContentChar(int offset) {
			return this.content.charAt(offset);
		}

		public String getFileContent(int offset, int length) {
			return this.content.subSequence(offset, offset + length).toString();
		}
	}

	/**
	 * Number of leading characters scanned for a NUL character when deciding
	 * whether a file is binary (512K).
	 */
	public static final int BINARY_CHECK_LIMIT = 512 * 1024;
	protected final TextSearchRequestor requestor;
	private final Matcher matcher;
	protected IProgressMonitor monitor;
	private int processedCount;
	private int totalFiles;
	private IFile currentFile;
	private int messageKind = -1;
	protected final MultiStatus status;
	private final ReusableMatchAccess matchAccess;
	private boolean normalizeLineEnds;
	private boolean onlyModuleFiles;
	private IEPluginConfig pluginConfig;

	protected TextSearchVisitorCommon(IEPluginConfig pluginConfig, TextSearchRequestor requestor, Pattern searchPattern,
			int messageKind, boolean normalizeLineEnds, boolean onlyModuleFiles) {
		this.requestor = requestor;
		this.status = new MultiStatus("org.eclipse.search", IStatus.OK, SearchMessages.statusMessage, null);

		// An empty pattern leaves no matcher: files are still offered to the requestor but never
		// read. Otherwise one matcher is built once and reset onto each text.
		this.matcher = searchPattern.pattern().length() == 0 ? null : searchPattern.matcher("");
		this.normalizeLineEnds = normalizeLineEnds;
		this.messageKind = messageKind;

		this.matchAccess = new ReusableMatchAccess();
		this.pluginConfig = pluginConfig;
		this.onlyModuleFiles = onlyModuleFiles;
	}

	/**
	 * Once started, the progress job is always cancelled, and the monitor is always finished and
	 * reporting closed, even if the file loop throws.
	 */
	protected IStatus runSearch(IFile[] files, IProgressMonitor monitor) {
		this.monitor = monitor == null ? new NullProgressMonitor() : monitor;
		this.processedCount = 0;
		this.totalFiles = files.length;
		this.currentFile = null;

		// running the progress monitor in a job will update the monitor in real
		// time
		Job job = new Job(SearchMessages.progressJobName) {
			private int lastWorked;

			@Override
			public IStatus run(IProgressMonitor innerMonitor) {
				// Polls every 100 ms until cancelled, reading the counters the search thread
				// writes; with 7 files processed and 4 already reported, it calls worked(3) and
				// remembers 7.
				while (!innerMonitor.isCanceled()) {
					IFile current = currentFile;
					if (current != null) {
						String taskName = current.getName();
						Object[] args = { taskName, processedCount, totalFiles };
						String message = MessageFormat.format(SearchMessages.scanningFile, args);
						TextSearchVisitorCommon.this.monitor.subTask(message);
						// update the progress bar
						int increment = processedCount - lastWorked;
						TextSearchVisitorCommon.this.monitor.worked(increment);
						lastWorked = lastWorked + increment;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return Status.OK_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		}; // end job

		try {
			final String pattern;
			// With no matcher the task is labelled as a file search, without a pattern.
			if (this.matcher == null) {
				pattern = SearchMessages.fileSearchTaskLabel;
			} else {
				pattern = MessageFormat.format(SearchMessages.textSearchTaskLabel, this.matcher.pattern().pattern());
			}

			this.monitor.beginTask(pattern, this.totalFiles);

			job.setSystem(true);
			job.schedule();

			try {
				this.requestor.beginReporting();
				searchFiles(files);
				return this.status;
			} finally {
				job.cancel();
			}
		} finally {
			this.monitor.done();
			this.requestor.endReporting();
		}
	}

	/**
	 * prepare runs once before the loop, and clearDocuments once after it when the loop ends
	 * normally or stops early.
	 */
	protected void searchFiles(IFile[] files) {
		prepare();

		for (int i = 0; i < files.length; i++) {
			this.currentFile = files[i];

			if (this.currentFile == null || this.currentFile.getLocation() == null) {
				// skip missing files and files without a local location
				continue;
			}

			IProject project = currentFile.getProject();

			if (project == null) {
				continue;
			}

			// Limit search to module files if requested
			if (onlyModuleFiles) {
				RfProject efProject = pluginConfig.getRfManager().getRfProject(project);
				if (efProject == null || efProject.getModule(currentFile) == null) {
					continue;
				}
			}

			// searchFile fails only when the pattern overflowed the stack, which ends the search
			// of all remaining files.
			boolean ok = searchFile(this.currentFile);
			if (!ok) {
				break;
			}
		}

		clearDocuments();
	}

	/**
	 * Returns false only to stop the whole search; read and charset errors become status entries
	 * and the loop goes on. processedCount grows for every file that reaches here, skipped or
	 * failed, and after a file that was read or failed to read, a cancelled monitor throws.
	 */
	private boolean searchFile(IFile file) {
		try {
			if (!this.requestor.acceptFile(file) || matcher == null) {
				return true;
			}

			IDocument document = loadDocument(file);
			if (document != null) {
				searchContent(file, new DocumentCharSequence(document, this.normalizeLineEnds));

			} else {
				ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				IPath location = bufferInfo.getPath();
				LocationKind locationKind = bufferInfo.getLocationKind();
				ITextFileBuffer buf = bufferManager.getTextFileBuffer(location, locationKind);
				// Connects a buffer only if none exists, and disconnects only that one afterwards,
				// leaving buffers opened elsewhere connected.
				boolean mustDisconnect = buf == null;
				if (mustDisconnect) {
					bufferManager.connect(location, locationKind, null);
					buf = bufferManager.getTextFileBuffer(location, locationKind);
				}
				try {
					DocumentCharSequence docStr = new DocumentCharSequence(buf.getDocument(), this.normalizeLineEnds);
					// Binary files are searched only if the requestor asks for them.
					if (!isBinaryFile(docStr, file) || this.requestor.reportBinaryFile(file)) {
						searchContent(file, docStr);
					} else {
						// binary file the requestor does not want: skipped
						return true;
					}
				} finally {
					if (mustDisconnect) {
						bufferManager.disconnect(location, locationKind, null);
					}
				}
			}

		} catch (UnsupportedCharsetException e) {
			Object[] args = new Object[] { describeResource(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.unsupportedCharset, args);
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));

		} catch (IllegalCharsetNameException e) {
			Object[] args = new Object[] { describeResource(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.illegalCharset, args);
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));

		} catch (CoreException e) {
			Object[] args = new Object[] { describeError(e), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.readError, args);
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));

		} catch (StackOverflowError e) {
			// Deep regular-expression recursion can overflow the stack; this is reported as a
			// too-complex pattern and stops the search.
			String message = SearchMessages.patternTooComplex;
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));

			return false;

		} finally {
			this.processedCount++;
		}

		if (this.monitor.isCanceled()) {
			throw new OperationCanceledException(SearchMessages.searchCanceled);
		}
		return true;
	}

	/**
	 * A file that fails validation counts as binary, a file whose content type is a kind of plain
	 * text is never binary, and any other file is binary if a NUL appears in its first 524,288
	 * characters.
	 */
	private boolean isBinaryFile(CharSequence chrSequ, IFile file) throws CoreException {
		if (!DVTFileUtils.getInstance().validateResource(file, this.monitor)) {
			return true;
		}

		IContentDescription description = file.getContentDescription();
		if (description != null) {
			IContentType contentType = description.getContentType();
			if (contentType != null && contentType.isKindOf(
					Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"))) {
				return false;
			}
		}
		try {
			int count = BINARY_CHECK_LIMIT;
			for (int i = 0; i < count; i++) {
				if (chrSequ.charAt(i) == '\0') {
					return true;
				}
			}

		} catch (IndexOutOfBoundsException e) {
			// content is shorter than the limit
		}

		return false;
	}

	/**
	 * Reports non-empty matches outside comments, and in message mode only those on literals. It
	 * returns early if the file fails validation or the requestor rejects a match, which ends only
	 * this file.
	 */
	private void searchContent(IFile file, DocumentCharSequence charSequence) throws CoreException {

		try {
			if (!DVTFileUtils.getInstance().validateResource(file, this.monitor)) {
				return;
			}

			// message searches only look inside the arguments of message, dut_error and error calls
			if (messageKind == 6 || messageKind == 7 || messageKind == 8) {
				String pattern = null;
				switch (messageKind) {
				case 6:
					pattern = "message";
					break;
				case 7:
					pattern = "dut_error";
					break;
				case 8:
					pattern = "error";
					break;
				default:
					return;
				}
				String fileText = charSequence.getDocument().get();
				MessageFinder mf = new MessageFinder(fileText, pattern);
				while (mf.findNextCall()) {
					// The matcher runs on the call span alone, so offsets are shifted back: a span
					// starting at 120 with a hit at 5 to 9 reports 125 to 129.
					this.matcher.reset(charSequence.subSequence(mf.getMatchStart(), mf.getMatchEnd()));
					int i = 0;
					while (this.matcher.find()) {
						int start = this.matcher.start() + mf.getMatchStart();
						int end = this.matcher.end() + mf.getMatchStart();

						RfMixedLangManager.getInstance().installPartitionerForFile(file, charSequence.getDocument());

						if (end != start && charSequence.isNotComment(start)
								&& charSequence.isLiteral(start)) {

							this.matchAccess.setMatch(file, start, end - start, charSequence);
							if (!this.requestor.acceptPatternMatch(this.matchAccess)) {
								return;
							}
						}

						// i is compared before it is incremented, so cancellation is polled on
						// every 21st match.
						if (i++ == 20) {
							if (this.monitor.isCanceled()) {
								throw new OperationCanceledException(SearchMessages.searchCanceled);
							}
							i = 0;
						}
					}
				}
			} else {
				// Outside message mode the whole file is matched, and only comments are excluded.
				this.matcher.reset(charSequence);
				int i = 0;
				while (this.matcher.find()) {

					int start = this.matcher.start();
					int end = this.matcher.end();

					if (end != start && charSequence.isNotComment(start)) {

						this.matchAccess.setMatch(file, start, end - start, charSequence);
						if (!this.requestor.acceptPatternMatch(this.matchAccess)) {
							return;
						}
					}

					if (i++ == 20) {
						if (this.monitor.isCanceled()) {
							throw new OperationCanceledException(SearchMessages.searchCanceled);
						}
						i = 0;
					}
				}
			}
		} finally {
			// Clears the shared match access so it holds no reference to this file or its content
			// after the search.
			this.matchAccess.setMatch(null, 0, 0, "");
		}

	}

	/**
	 * Entry point that subclasses implement to choose the files and run the file loop.
	 */
	public abstract IStatus search(TextSearchScope scope, IProgressMonitor monitor);
}
