/*
 * Runs a reference search over a set of files and reports to a TextSearchRequestor only the regex
 * hits that the language model can tie to the searched element, or that it cannot resolve at all.
 * search first splits the pattern text into optional package, struct and element parts and narrows
 * the matcher to the most specific part. processFiles then skips files without indexer hits and
 * hands each remaining file to processFile, which picks a document source. locateMatches resolves
 * the model element at each hit and filters by kind, struct family, package and declaration
 * position. A background job polls the shared fields fCurrentFile and fNumberOfScannedFiles to
 * update the progress monitor, and one ReusableMatchAccess is refilled for every reported match,
 * so a requestor must read it before the next report.
 */
package ro.evvono.edt.base.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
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
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfPseudoListField;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPseudoMethod;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;

/**
 * Text search algorithm, that is different from the base eclipse implementation in that it will filter the results using the
 * <code>RfMixedLangManager</code> API.
 */
public class ReferenceSearchVisitor {

	/**
	 * Finds a '*' or '?' that has no backslash before it. For "foo*" find() succeeds, while for
	 * "foo\*" it fails. The constructor uses the result to set fIsWildcardSearch, which turns off
	 * the indexer pre-filter.
	 */
	public static final Pattern WHILDCARD_PATTERN = Pattern.compile("(?<!\\\\)[*?]");

	/**
	 * A <code>TextSearchMatchAccess</code> that allows clients to reset the <code>TextSearchMatchAccess</code>
	 * information with new values.
	 */
	public static class ReusableMatchAccess extends TextSearchMatchAccess implements IImplicitDecl {

		/**
		 * Offset and length of the match in file characters. getFileContent(offset, length) reads
		 * up to offset + length, exclusive.
		 */
		private int fOffset;
		private int fLength;
		private IFile fFile;
		private CharSequence fContent;
		private boolean fPossibleMatch;
		private boolean fImplicitDecl;
		/**
		 * Starts at -1. initialize does not reset it, so a kind set for one match stays on later
		 * matches until setRfElementKind is called again.
		 */
		private int fRfElementKind = -1;
		/**
		 * Name shown for the match, set by locateMatches through setSearchedElement. It is null
		 * after initialize until then.
		 */
		private String fSearchedElement;
		/**
		 * Column of the match counted from the first non-whitespace character of its line. It is
		 * -1 when not set.
		 */
		private int fSearchedElementOffset;

		/**
		 * Resets the instance with new values.
		 * 
		 * @param file
		 *            the file associated with the match
		 * @param offset
		 *            the offset of the match within the <code>file</code>
		 * @param length
		 *            the length of the match within the <code>file</code>
		 * @param content
		 *            a character sequence with the content of the file
		 * @param value
		 *            <code>true</code> if this is a possible match, <code>false</code> if this is definite match
		 */
		public void initialize(IFile file, int offset, int length, CharSequence content, boolean value) {
			// Called once per regex hit with the sequence being scanned, and again with an empty
			// string when a file is finished. That second call makes the content methods see
			// length 0 between files.
			fFile = file;
			fOffset = offset;
			fLength = length;
			fContent = content;
			fPossibleMatch = value;
			fImplicitDecl = false;
			fSearchedElement = null;
			fSearchedElementOffset = -1;
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getFile()
		 */
		public IFile getFile() {
			return fFile;
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getMatchOffset()
		 */
		public int getMatchOffset() {
			return fOffset;
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getMatchLength()
		 */
		public int getMatchLength() {
			return fLength;
		}

		/**
		 * Returns <code>true</code> if this is a possible match, <code>false</code> if this is definite match
		 * 
		 * @return <code>true</code> if this is a possible match, <code>false</code> if this is definite match
		 */
		public boolean isPossibleMatch() {
			return fPossibleMatch;
		}

		/**
		 * The flag indicating whether this is a possible match or a definite match.
		 * 
		 * @param possibleMatch
		 *            <code>true</code> if this is a possible match, <code>false</code> if this is definite match
		 */
		public void setPossibleMatch(boolean possibleMatch) {
			fPossibleMatch = possibleMatch;
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getFileContentLength()
		 */
		public int getFileContentLength() {
			return fContent.length();
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getFileContentChar(int)
		 */
		public char getFileContentChar(int offset) {
			return fContent.charAt(offset);
		}

		/*
		 * @see org.eclipse.search.core.text.TextSearchMatchAccess#getFileContent(int, int)
		 */
		public String getFileContent(int offset, int length) {
			return fContent.subSequence(offset, offset + length).toString();
		}

		@Override
		public boolean isImplicit() {
			return fImplicitDecl;
		}

		@Override
		public void setImplicit(boolean implicitDecl) {
			fImplicitDecl = implicitDecl;
		}

		@Override
		public int getRfElementKind() {
			return fRfElementKind;
		}

		@Override
		public void setRfElementKind(int elementKind) {
			fRfElementKind = elementKind;
		}

		/**
		 * Callers pass start - lineOffset - leadingWhitespace. A match at offset 110 on a line
		 * starting at 100 with four leading spaces gives 6.
		 */
		public void setSearchedElement(String searchedElement, int offset) {
			fSearchedElement = searchedElement;
			fSearchedElementOffset = offset;
		}

		public String getSearchedElement() {
			return fSearchedElement;
		}

		public int getSearchedElementOffset() {
			return fSearchedElementOffset;
		}

	}

	/**
	 * Additional properties attached to a search match.
	 */
	public interface IImplicitDecl {

		/**
		 * check if element search from declaration
		 * 
		 * @return - true if search is from declaration
		 */
		public boolean isImplicit();

		/**
		 * Set the Declaration value
		 * 
		 * @param implicitDecl
		 *            - the value of the declaration
		 */
		public void setImplicit(boolean implicitDecl);

		/**
		 * Returns the value of the Rf Element Kind to be filtered
		 * 
		 * @return rfElementKind
		 */
		public int getRfElementKind();

		/**
		 * Set the Rf Element Kind to be filtered
		 * 
		 * @param rfElementKind
		 */
		public void setRfElementKind(int rfElementKind);
	}

	/** The collector to report matches to */
	private final TextSearchRequestor fCollector;
	/** Optional compiled pattern to look for */
	private Matcher fMatcher;
	/** Documents currently opened in editors, keyed by file */
	private Map<IFile, IDocument> fDocumentsInEditors;
	/** Progress monitor to report progress to */
	private IProgressMonitor fProgressMonitor;

	/**
	 * Read without locking by the progress job's thread. The count is raised only in processFile's
	 * finally block, so files skipped in processFiles never add to it.
	 */
	private int fNumberOfScannedFiles;
	private int fNumberOfFilesToScan;
	/**
	 * Set before each file's checks so the progress job can show the file name. It is also read by
	 * locateMatches to find the project.
	 */
	private IFile fCurrentFile;
	/**
	 * Collects per-file charset warnings and errors, plus any problems from scope evaluation. It
	 * is what search returns.
	 */
	private final MultiStatus fStatus;
	/**
	 * Single instance reused for every match of every file.
	 */
	private final ReusableMatchAccess fMatchAccess;
	private boolean fRemoveComments;
	private IRfNamedElement fRfElement;
	private boolean fIncludeDeclarations;
	/**
	 * Counts hits where no model element was resolved. It is never reset, so it adds up across
	 * search calls on the same visitor.
	 */
	private int fPossibleMatchesCount = 0;
	/**
	 * 0, 1 or 2 when the pattern text fit that form in search's matchPatterns; 3 when none fit or
	 * the pattern is empty.
	 */
	private int fPatternFormatIndex;
	private String fSearchPackage;
	private String fSearchStruct;
	private String fSearchElement;
	private boolean fRegexp;
	private String fSearchString;
	private String fSearchType;
	private IEPluginConfig fPluginConfig;
	private boolean fIsWildcardSearch;

	/**
	 * Number of characters (524288) checked for a NUL character by hasBinaryContent.
	 */
	public static final int BUFFER_SIZE = 512 * 1024;

	public ReferenceSearchVisitor(IEPluginConfig pluginConfig, IRfNamedElement element, TextSearchRequestor collector, Pattern searchPattern,
			String searchType, boolean removeComments, boolean includeDeclarations, boolean regexp, String searchString) {
		fCollector = collector;
		fStatus = new MultiStatus("org.eclipse.search", 0, SearchMessages.TextSearchEngine_statusMessage, null);

		// An empty pattern leaves fMatcher null. processFile then accepts every file without
		// scanning it, and search shows the plain file-search task label.
		fMatcher = searchPattern.pattern().length() == 0 ? null : searchPattern.matcher(""); //$NON-NLS-1$
		fRemoveComments = removeComments;
		fRegexp = regexp;
		fSearchString = searchString;
		fSearchType = searchType;

		fMatchAccess = new ReusableMatchAccess();
		fRfElement = element;
		fIncludeDeclarations = includeDeclarations;
		fPluginConfig = pluginConfig;
		// searchString must not be null, because matcher(null) throws NullPointerException.
		fIsWildcardSearch = WHILDCARD_PATTERN.matcher(searchString).find();
	}

	public IStatus search(IFile[] files, IProgressMonitor monitor) {
		// A null monitor is replaced by a no-op monitor, so later code never checks
		// fProgressMonitor for null.
		fProgressMonitor = monitor == null ? (IProgressMonitor) new NullProgressMonitor() : monitor;

		fNumberOfScannedFiles = 0;
		fNumberOfFilesToScan = files.length;
		fCurrentFile = null;

		// Polls every 100 ms until canceled or interrupted. Each pass reports only the files
		// scanned since the last pass: with 7 scanned and 4 already reported it calls worked(3)
		// and stores 7.
		Job monitorUpdateJob = new Job(SearchMessages.TextSearchVisitor_progress_updating_job) {
			private int fLastNumberOfScannedFiles = 0;

			@Override
			public IStatus run(IProgressMonitor inner) {
				while (!inner.isCanceled()) {
					IFile file = fCurrentFile;
					if (file != null) {
						String fileName = file.getName();
						Object[] args = { fileName, fNumberOfScannedFiles, fNumberOfFilesToScan };
						fProgressMonitor.subTask(MessageFormat.format(SearchMessages.TextSearchVisitor_scanning, args));

						int steps = fNumberOfScannedFiles - fLastNumberOfScannedFiles;
						fProgressMonitor.worked(steps);
						fLastNumberOfScannedFiles += steps;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return Status.OK_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		};

		// The three forms, in order, are package::struct\.element, package::struct and
		// struct\.element. Here "\." is the escaped dot as it appears in the pattern text. The
		// order matters: "p::s\.f" also fits the second form with struct "s\.f", so the three-part
		// form must be tried first.
		String[] matchPatterns = { "(.+)::(.+)\\\\\\.(.+)", "(.+)::(.+)", "(.+)\\\\\\.(.+)" };

		Matcher patternMatcher = null;

		// When none of the forms matches, the loop runs to the end and leaves fPatternFormatIndex
		// at 3. Later code reads 3 as a plain name search with no package or struct filter. This
		// loop is skipped for an empty search pattern (which left fMatcher null), also leaving
		// 3.
		for (fPatternFormatIndex = fMatcher == null ? matchPatterns.length : 0; fPatternFormatIndex < matchPatterns.length; fPatternFormatIndex++) {
			// matches() requires the whole pattern text to fit the form, not just part of it.
			patternMatcher = Pattern.compile(matchPatterns[fPatternFormatIndex]).matcher(fMatcher.pattern().pattern());
			if (patternMatcher.matches()) {
				break;
			}
		}

		fSearchPackage = null;
		fSearchStruct = null;
		fSearchElement = null;

		// The matcher is replaced by the most specific part. "s\.f" gives struct "s" and element
		// "f" and scans for "f". "p::s" gives package "p" and struct "s" and scans for "s".
		// "p::s\.f" scans for "f". The other parts are kept for filtering in locateMatches.
		if (fPatternFormatIndex != 3) {
			if ((patternMatcher != null) && (fPatternFormatIndex == 2)) {
				fSearchStruct = patternMatcher.group(1);
				fSearchElement = patternMatcher.group(2);
				fMatcher = Pattern.compile(fSearchElement).matcher("");
			} else if ((patternMatcher != null) && (fPatternFormatIndex == 1)) {
				fSearchPackage = patternMatcher.group(1);
				fSearchStruct = patternMatcher.group(2);
				fMatcher = Pattern.compile(fSearchStruct).matcher("");
			} else if ((patternMatcher != null) && (fPatternFormatIndex == 0)) {
				fSearchPackage = patternMatcher.group(1);
				fSearchStruct = patternMatcher.group(2);
				fSearchElement = patternMatcher.group(3);
				fMatcher = Pattern.compile(fSearchElement).matcher("");
			}
		}

		try {
			String taskName;
			if (fMatcher == null) {
				taskName = SearchMessages.TextSearchVisitor_filesearch_task_label;
			} else {
				taskName = MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, fSearchType.toLowerCase(), fMatcher
						.pattern().pattern());
			}
			fProgressMonitor.beginTask(taskName, fNumberOfFilesToScan);

			// Marks the job as a system job, so it is not listed as a user job.
			monitorUpdateJob.setSystem(true);
			// When a build runs headless or the language server has started (both set
			// DVTStartupConstants.buildRunning), the update job is never scheduled. Its cancel() call
			// below then has no effect.
			if (!DVTStartupConstants.buildRunning.get())
				monitorUpdateJob.schedule();

			try {
				// endReporting sits in the outer finally, so it runs even when processFiles throws
				// OperationCanceledException. That exception is not caught here and reaches the
				// caller of search.
				fCollector.beginReporting();
				processFiles(files);
			} finally {
				// Canceling makes the job's inner monitor report canceled, which ends its polling
				// loop.
				monitorUpdateJob.cancel();
			}
		} finally {
			fProgressMonitor.done();
			fCollector.endReporting();
		}
		return fStatus;
	}

	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		// Problems found while evaluating the scope go into the same fStatus that search returns.
		IFile[] files = scope.evaluateFilesInScope(fStatus);
		return search(files, monitor);
	}

	/**
	 * Evaluate the files to process.
	 * 
	 * @param files
	 *            the current set of files
	 */
	private void processFiles(IFile[] files) {

		// Documents from editors without a file buffer. getOpenDocument reads this map, so it must
		// be set before any file is processed; it is cleared after the loop.
		fDocumentsInEditors = DVTFileUtils.getInstance().evalNonFileBufferDocuments();

		String[] searchStrings = new String[] { fSearchString };

		// For an event "done" both "done" and "on_done" feed the indexer. The matcher becomes
		// \b(on_)?done\b, so either spelling matches as a whole word. This replaces any matcher
		// chosen in search.
		if (fRfElement instanceof RfEvent) {
			searchStrings = new String[] { fSearchString, "on_" + fSearchString };
			fMatcher = Pattern.compile("\\b(on_)?" + fSearchString + "\\b").matcher("");
		}
		if (fRfElement instanceof RfMethod) {
			if (((RfMethod) fRfElement).isByEvent()) {
				// Assumes the name starts with "on_": "on_done" gives eventName "done", and a name
				// shorter than three characters makes substring throw.
				String eventName = fSearchString.substring("on_".length());
				searchStrings = new String[] { fSearchString, eventName };
				fMatcher = Pattern.compile("\\b(on_)?" + eventName + "\\b").matcher("");
			}
		}
		for (int i = 0; i < files.length; ++i) {
			fCurrentFile = files[i];

			// A file with no location, project, model project or module is skipped without
			// counting it as scanned.
			if (fCurrentFile == null || fCurrentFile.getLocation() == null) {
				continue;
			}

			IProject project = fCurrentFile.getProject();

			if (project == null) {
				continue;
			}

			RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

			if (rfProject == null) {
				continue;
			}

			RfModule module = rfProject.getModule(fCurrentFile);

			if (module == null) {
				continue;
			}

			// Wildcard searches cannot use the identifier index, so every file is scanned.
			// Otherwise the index is asked about the most specific part parsed in search: element,
			// then struct, then package, and finally the plain search strings.
			if (!fIsWildcardSearch) {
				boolean hasHist = false;
				if (fSearchElement != null) {
					hasHist = IdentifierIndexerManager.getInstance().hasHits(fPluginConfig.getIndexerClass(), fCurrentFile,
							new String[] { fSearchElement }, fMatcher, fRegexp);
				} else if (fSearchStruct != null) {
					hasHist = IdentifierIndexerManager.getInstance().hasHits(fPluginConfig.getIndexerClass(), fCurrentFile,
							new String[] { fSearchStruct }, fMatcher, fRegexp);
				} else if (fSearchPackage != null) {
					hasHist = IdentifierIndexerManager.getInstance().hasHits(fPluginConfig.getIndexerClass(), fCurrentFile,
							new String[] { fSearchPackage }, fMatcher, fRegexp);
				} else {
					hasHist = IdentifierIndexerManager.getInstance().hasHits(fPluginConfig.getIndexerClass(), fCurrentFile, searchStrings,
							fMatcher, fRegexp);
				}

				if (!hasHist) {
					continue;
				}
			}
			// false means an error or a pattern too complex to run, and it ends the whole search.
			// Cancellation instead throws out of processFile.
			boolean res = processFile(fCurrentFile);
			if (!res) {
				break;
			}

		}
		fDocumentsInEditors = null;
	}

	/**
	 * Process a single file to find the occurence of a statement in it.
	 * 
	 * @param file
	 *            the currently processed file
	 * @return <code>true</code> if the processing was uninterrupted by cancellation or internal errors
	 */
	private boolean processFile(IFile file) {
		try {

			// A file the collector refuses still counts as scanned, through the finally block.
			if (!fCollector.acceptFile(file))
				return true;

			if (fMatcher == null)
				return true;

			// Local variables (arguments excepted) are only searched in the file whose name equals
			// their module's name.
			if (fRfElement instanceof RfVar && !(fRfElement instanceof RfArg)) {
				if (!((RfVar) fRfElement).getModule().getName().equals(file.getName())) {
					return true;
				}
			}
			if (!DVTFileUtils.getInstance().validateResource(file, fProgressMonitor)) {
				return true;
			}

			// An editor document comes first, so unsaved changes are searched.
			IDocument document = getOpenDocument(file);
			if (document != null) {
				DocumentCharSequence documentCharSequence = new DocumentCharSequence(document, fRemoveComments);
				locateMatches(file, documentCharSequence);
			} else {
				// Use ITextFileBuffer if available, to share the document with Eclipse text editor:
				ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				IPath path = textFileBufferInfo.getPath();
				LocationKind locationKind = textFileBufferInfo.getLocationKind();
				ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				// A buffer connected here is disconnected only after a search. The disconnect is
				// skipped when the file is reported as binary, and when an exception escapes
				// between connect and disconnect. MultipleSearchTextFileBufferManager.registerPath
				// decides whether this search treats the buffer as already present.
				boolean buffer_found = true;
				if (textFileBuffer == null) {
					buffer_found = MultipleSearchTextFileBufferManager.registerPath(file.getFullPath());
					bufferManager.connect(path, locationKind, null);
				}
				textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
				@SuppressWarnings("deprecation")
				DocumentCharSequence documentCharSequence = new DocumentCharSequence(textFileBuffer.getDocument(), fRemoveComments);

				// A binary file is scanned only if the collector asks for it through
				// reportBinaryFile.
				if ((!hasBinaryContent(documentCharSequence, file) || fCollector.reportBinaryFile(file))) {
					locateMatches(file, documentCharSequence);
					if (!buffer_found) {
						bufferManager.disconnect(path, locationKind, null);
					}
				} else {
					// skipped binary file, no cancellation check
					return true;
				}
			}
		} catch (UnsupportedCharsetException e) {
			// Charset and CoreException problems become status entries. The search then goes on
			// with the next file after the cancellation check below.
			String[] args = { getCharSetName(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_unsupportedcharset, (Object[]) args);
			fStatus.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));
		} catch (IllegalCharsetNameException e) {
			String[] args = { getCharSetName(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_illegalcharset, (Object[]) args);
			fStatus.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));
		} catch (CoreException e) {
			String[] args = { getExceptionMessage(e), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_error, (Object[]) args);
			fStatus.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));
		} catch (StackOverflowError e) {
			String message = SearchMessages.TextSearchVisitor_patterntoocomplex0;
			fStatus.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		} finally {
			// Runs on every path, including early returns and failures, so the progress job counts
			// the file.
			fNumberOfScannedFiles++;
		}

		// Checked only after a file completes. locateMatches adds a check every 21 resolved
		// matches.
		if (fProgressMonitor.isCanceled()) {
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		}

		return true;
	}

	/**
	 * A file whose content type is a kind of plain text is never treated as binary, so its
	 * characters are not scanned.
	 */
	private boolean hasBinaryContent(CharSequence seq, IFile file) throws CoreException {
		IContentDescription desc = file.getContentDescription();
		if (desc != null) {
			IContentType contentType = desc.getContentType();
			if (contentType != null) {
				IContentTypeManager manager = Platform.getContentTypeManager();
				IContentType textType = manager.getContentType("org.eclipse.core.runtime.text");
				if (contentType.isKindOf(textType)) {
					return false;
				}
			}
		}
		try {
			// A sequence shorter than BUFFER_SIZE ends the scan when charAt throws
			// IndexOutOfBoundsException, which is read as "no NUL, not binary".
			for (int i = 0; i < BUFFER_SIZE; i++) {
				if (seq.charAt(i) == 0)
					return true;
			}
			return false;
		} catch (IndexOutOfBoundsException ex) {
			return false;
		}
	}

	/**
	 * Proceed with search within the current file
	 * 
	 * @param file
	 *            the currently processed file
	 * @param searchInput
	 *            char sequence on which to look within
	 */
	private void locateMatches(IFile file, DocumentCharSequence searchInput) throws CoreException {
		try {
			int matchesSinceCheck = 0;
			// The matcher is shared state. Resetting it onto the file's sequence is what lets
			// find() walk this file from the start.
			fMatcher.reset(searchInput);

			while (fMatcher.find()) {
				int start = fMatcher.start();
				int end = fMatcher.end();

				// end == 0 happens only for an empty match at offset 0, which is skipped.
				if (end != 0) {
					// Line information comes from the open editor document or the connected
					// buffer. Without either, the hit is dropped.
					IDocument openDocument = getOpenDocument(file);
					if (openDocument == null) {
						continue;
					}
					// Zero-based line. It is converted to 1-based before comparing with layer
					// start lines.
					int line = openDocument.getLineOfOffset(start);
					IRegion startLineInfo = openDocument.getLineInformation(line);
					int lineOffset = openDocument.getLineOffset(line);

					// For event "done" a hit "on_done" at 10..17 is moved to start 13, giving
					// length 4, so only "done" is reported.
					if (fRfElement instanceof RfEvent) {
						if (fMatcher.group().equals("on_" + fRfElement.getName())) {
							start += 3;
						}
					}
					fMatchAccess.initialize(file, start, end - start, searchInput, false);

					IProject project = fCurrentFile.getProject();
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
					// The partitioner must be installed before validContentType asks about the
					// last character of the match (end - 1). Hits in regions of the wrong content
					// type are dropped.
					RfMixedLangManager.getInstance().installPartitionerForFile(file, searchInput.getDocument());
					boolean validContentType = RfMixedLangManager.getInstance().validContentType(file.getProject(), searchInput.getDocument(),
							end - 1);

					if (!validContentType) {
						continue;
					}

					// Resolves the element at the end of the hit. origElement is the element
					// before any mapping by the resolver, and is used for declaration checks
					// below.
					RfWNamedElementAndScope elementAndScope = RfUtils.getRfElementForSearch(rfProject, file, searchInput.getDocument(), end,
							fRfElement);
					RfNamedElement element = elementAndScope == null ? null : elementAndScope.getNamedElement();
					RfNamedElement origElement = elementAndScope == null ? null : elementAndScope.getOriginalElement();

					// Unresolved hits are reported as possible matches without any kind, package
					// or declaration filtering.
					boolean possibleMatch = element == null;
					if (possibleMatch) {
						fMatchAccess.setPossibleMatch(true);
						fPossibleMatchesCount++;
						int counter = countStartWS(openDocument, startLineInfo);
						if (counter >= 0) {
							fMatchAccess.setSearchedElement(fRfElement.getName(), start - lineOffset - counter);
						}

						// A false answer from the collector stops this file only. processFiles
						// still moves on to the next file.
						if (!fCollector.acceptPatternMatch(fMatchAccess))
							return;

					} else if (elementAndScope != null && element != null) {
						IRfScope scope = elementAndScope.getScope();
						// A query element carries kind flags instead of a concrete element. A hit
						// is kept when the resolved element's kind matches a set flag. Events and
						// by-event methods match an event query, or a method query whose name
						// starts with "on_".
						if (fRfElement instanceof RfSearchQueryElement
								&& ((element instanceof RfMethod && ((RfSearchQueryElement) fRfElement).isMethod())
								|| (element instanceof RfField && ((RfSearchQueryElement) fRfElement).isField())
								|| ((element instanceof RfEvent || (element instanceof RfMethod && ((RfMethod) element).isByEvent()))
										&& (((RfSearchQueryElement) fRfElement).isEvent() || (((RfSearchQueryElement) fRfElement)
												.isMethod() && fRfElement.getName().startsWith("on_"))))
								|| (element instanceof RfType && ((RfSearchQueryElement) fRfElement).isType())
								|| (element instanceof RfMacro && ((RfSearchQueryElement) fRfElement).isMacro()))) {

							// Only applies when the pattern text had a package or struct part.
							if (fPatternFormatIndex != 3) {

								if (element instanceof RfStructMember) {
									if (fSearchStruct != null) {
										if (scope == null) {
											continue;
										}

										IRfScope structScope = scope;

										// Walks outward from the hit's scope to the nearest
										// enclosing struct. If none is found, the hit is dropped.
										while (structScope != null && !(structScope instanceof RfStruct)) {
											structScope = structScope.getEnclosingScope();
										}

										RfStruct memberParent = (RfStruct) structScope;

										if (memberParent == null) {
											continue;
										}
										// The named struct is looked up in the project. If it is
										// not found, the member's own parent struct stands in.
										RfStruct firstParent = (RfStruct) rfProject.getType("main", false, 1, fSearchStruct, -1);

										if (firstParent == null) {
											firstParent = ((RfStructMember) element).getParentStruct();
										}

										// Holds the named struct plus every descendant. A member
										// of a struct derived from the named one therefore matches
										// a search on the named struct, compared by struct name.
										List<RfStruct> parentFamily = new ArrayList<RfStruct>();
										parentFamily.add(firstParent);
										getRecursiveStructChildren(parentFamily, firstParent);

										boolean hasMatch = false;
										for (RfStruct child : parentFamily) {
											if (memberParent.getName().equals(child.getName())) {
												hasMatch = true;
												break;
											}
										}

										if (!hasMatch) {
											continue;
										}
									}

									// Pattern.matches needs the whole package name to fit the
									// regex: "p.*" matches "pkg", but "p" does not.
									if ((fSearchPackage != null)
											&& !Pattern.matches(fSearchPackage, ((RfStructMember) element).getPackageName())) {
										continue;
									}
								} else if (element instanceof RfType) {
									if ((fSearchPackage != null) && !Pattern.matches(fSearchPackage, ((RfType) element).getPackageName())) {
										continue;
									}
								}
							}

							// A hit counts as a declaration when one of the element's layers in
							// this file starts on the hit's 1-based line. A by-event method found
							// by an event query is never treated as one.
							if (!fIncludeDeclarations) {
								ParserPath currentMatchFileParserPath = DVTFileUtils.getInstance().toParserPath(file);
								if (currentMatchFileParserPath == null) {
									continue;
								}

								int currentMatchStartLine = line + 1;
								boolean isDeclaration = isDeclarationLayer(element.getLayers(), currentMatchFileParserPath,
										currentMatchStartLine);

								if (element instanceof RfMethod && ((RfMethod) element).isByEvent()) {
									if (((RfSearchQueryElement) fRfElement).isEvent()) {
										isDeclaration = false;
									}
								}

								if (isDeclaration) {
									continue;
								}

							}
							int counter = countStartWS(openDocument, startLineInfo);
							if (counter >= 0) {
								fMatchAccess.setSearchedElement(fRfElement.getName(), start - lineOffset - counter);
							}

							if (!fCollector.acceptPatternMatch(fMatchAccess))
								return;
						} else if (element.checkEquals(fRfElement) && origElement != null) {
							ParserPath currentMatchFileParserPath = DVTFileUtils.getInstance().toParserPath(file);
							if (currentMatchFileParserPath == null) {
								continue;
							}

							int currentMatchStartLine = line + 1;
							boolean isFoundElemDecl = isDeclarationLayer(origElement.getLayers(), currentMatchFileParserPath, currentMatchStartLine);

							// When searching a type, a hit resolving to a variable or field is
							// kept only on that element's declaration line.
							if ((element instanceof RfVar || element instanceof RfField) && fRfElement instanceof RfType && !isFoundElemDecl) {
								continue;
							}

							if (!fIncludeDeclarations) {
								boolean isDeclaration = false;

								// Subtype wrappers and pseudo list fields are replaced by their
								// underlying element before the class comparison below. The
								// replaced element is also used for the implicit flag.
								if (element instanceof RfSubtypeElement) {
									element = ((RfSubtypeElement) element).getNamedElement();
								}

								if (element instanceof RfPseudoListField) {
									element = ((RfPseudoListField) element).getParentField();
								}
								// Only these pairings let isFoundElemDecl mark the hit as a
								// declaration. They are the same class (not a type constraint), a
								// field for a type-constraint query, a field for a
								// pseudo-list-field query, or a field for a list type's pseudo
								// method. Other pairings are never filtered as declarations.
								if (!(element instanceof RfFieldTypeConstraint) && fRfElement.getClass().equals(element.getClass()) ||
										(element instanceof RfField &&
												!(element instanceof RfFieldTypeConstraint) &&
												fRfElement instanceof RfFieldTypeConstraint)
										|| (element instanceof RfField &&
												!(element instanceof RfPseudoListField) &&
												fRfElement instanceof RfPseudoListField)
										||
										(fRfElement instanceof RfPseudoMethod &&
												((RfMethod) fRfElement).getParentStruct() instanceof RfListType &&
												element instanceof RfField)) {
									isDeclaration = isFoundElemDecl;
								}
								// A method query that resolves to an event is a declaration at the
								// event's declaration line. A by-event method query resolving to a
								// method is never one.
								if (fRfElement instanceof RfMethod && element instanceof RfEvent) {
									if (isFoundElemDecl) {
										isDeclaration = true;
									}
								} else {
									if (fRfElement instanceof RfMethod && element instanceof RfMethod) {
										if (((RfMethod) fRfElement).isByEvent()) {
											isDeclaration = false;
										}
									}
								}
								if (isDeclaration) {
									continue;
								}
							}
							// Cover items are never implicit. A variable or field whose type comes
							// from its name is implicit exactly at its declaration. Other elements
							// keep the false set by initialize.
							if (element instanceof RfCoverItem) {
								fMatchAccess.setImplicit(false);
							} else if (element instanceof RfVar) {
								if (((RfVar) element).hasTypeFromName()) {
									fMatchAccess.setImplicit(isFoundElemDecl);
								}
							} else if (element instanceof RfField) {
								if (((RfField) element).hasTypeFromName()) {
									fMatchAccess.setImplicit(isFoundElemDecl);
								}
							}

							// element kinds: 11 = argument, 10 = variable, 2 = field
							if (fRfElement instanceof RfArg) {
								fMatchAccess.setRfElementKind(11);
							} else if (fRfElement instanceof RfVar) {
								fMatchAccess.setRfElementKind(10);
							} else if (fRfElement instanceof RfField) {
								fMatchAccess.setRfElementKind(2);
							}

							// For a by-event method "on_done", the reported name becomes "done"
							// when the hit text is "done" or resolves to the event itself.
							int counter = countStartWS(openDocument, startLineInfo);
							String matchString = fRfElement.getName();
							if (fRfElement instanceof RfMethod) {
								if (((RfMethod) fRfElement).isByEvent()) {
									if (fMatcher.group().equals(fRfElement.getName().substring("on_".length()))
											|| element instanceof RfEvent) {
										matchString = fRfElement.getName().substring("on_".length());
									}
								}
							}
							if (counter >= 0) {
								fMatchAccess.setSearchedElement(matchString, start - lineOffset - counter);
							}

							if (!fCollector.acceptPatternMatch(fMatchAccess))
								return;
						}

						// The old value is compared before incrementing, so the monitor is checked
						// on every 21st resolved match and the counter then restarts at 0. Hits
						// that were skipped or only possible matches do not count.
						if (matchesSinceCheck++ == 20) {
							if (fProgressMonitor.isCanceled()) {
								throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
							}
							matchesSinceCheck = 0;
						}
					}
				}
			}
		} catch (CoreException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Drops the reference to this file's content so the shared match access does not keep
			// it between files.
			fMatchAccess.initialize(null, 0, 0, "", false);
		}
	}

	/**
	 * Counts the leading whitespace of the line. A line of only whitespace returns its full
	 * length, and any failure returns -1, in which case callers skip setSearchedElement.
	 */
	private int countStartWS(IDocument openDocument, IRegion startLineInfo) throws BadLocationException {

		try {
			String lineText = openDocument.get(startLineInfo.getOffset(), startLineInfo.getLength());
			int counter = 0;
			while ((counter < lineText.length()) && Character.isWhitespace(lineText.charAt(counter))) {
				counter++;
			}
			return counter;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return -1;
		}

	}

	/**
	 * Checks whether one of the given layers is declared in the given file at the given line.
	 * 
	 * @param layers
	 *            the layers of the found element, may be <code>null</code>
	 * @param parserPath
	 *            the parser path of the file containing the match
	 * @param currentMatchStartLine
	 *            the 1-based line of the match
	 * @return <code>true</code> if the match is at a declaration of the element
	 */
	private boolean isDeclarationLayer(List<RfDefElement> layers, ParserPath parserPath, int currentMatchStartLine) {
		// Conditional macro layers, on-event layers and cover layers never count as declarations.
		// The other layers must share the file's parser path and start on the given 1-based line.
		if (layers == null) {
			return false;
		}
		for (RfDefElement layer : layers) {
			if (layer instanceof RfMacroLayer) {
				if (((RfMacroLayer) layer).isConditional()) {
					continue;
				}
			}
			if (layer instanceof RfOnEventLayer) {
				continue;
			}
			if (layer instanceof RfCoverLayer) {
				continue;
			}
			if (layer.getLayerModule().getParserPath().equals(parserPath)) {
				if (layer.getStartLine() == currentMatchStartLine) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends all direct children before recursing into each one. List types are added, but their
	 * own children are not.
	 */
	private void getRecursiveStructChildren(List<RfStruct> result, RfStruct struct) {
		List<RfStruct> children = struct.getChildStructs();

		if (children == null) {
			return;
		} else {
			result.addAll(children);
		}

		for (RfStruct childStruct : children) {
			if (childStruct instanceof RfListType) {
				continue;
			} else {
				getRecursiveStructChildren(result, childStruct);
			}
		}
	}

	/**
	 * Some exceptions have no message, so the class name is used instead.
	 */
	private String getExceptionMessage(Exception e) {
		String message = e.getLocalizedMessage();
		if (message == null) {
			return e.getClass().getName();
		} else {
			return message;
		}
	}

	private IDocument getOpenDocument(IFile file) {
		// Only valid while processFiles runs, because the map is null outside it. Falls back to an
		// already existing file buffer and does not connect one itself.
		IDocument document = fDocumentsInEditors.get(file);

		if (document == null) {
			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

			TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
			IPath path = textFileBufferInfo.getPath();
			LocationKind locationKind = textFileBufferInfo.getLocationKind();

			ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);

			if (textFileBuffer != null) {
				document = textFileBuffer.getDocument();
			}
		}

		return document;
	}

	/**
	 * Total possible matches found by every search run on this visitor.
	 */
	public int getPossibleMachesCount() {
		return fPossibleMatchesCount;
	}

	private String getCharSetName(IFile file) {
		try {
			return file.getCharset();
		} catch (CoreException ex) {
			// Used only inside the charset warning text when the charset itself cannot be read.
			return "unknown"; // $NON-NLS-1$
		}
	}
}
