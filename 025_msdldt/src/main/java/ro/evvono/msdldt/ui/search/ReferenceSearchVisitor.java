package ro.evvono.msdldt.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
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
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.ui.NewSearchUI;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;

/**
 *  Class used for search references
 */

@SuppressWarnings("restriction")
public class ReferenceSearchVisitor {

	/**
	 * Mutable match holder that is refilled for every hit and handed to the collector, so a
	 * collector must copy any value it wants to keep past acceptPatternMatch.
	 */
	public static class ReusableMatchAccess extends TextSearchMatchAccess {

		private int fOffset;
		private int fLength;
		private IFile fFile;
		private CharSequence fContent;
		private boolean fPossibleMatch;
		private String fSearchedElement;
		private int fSearchedElementOffset;

		/**
		 * Clears the searched element and resets its offset to -1 each time, so a hit that never
		 * calls setSearchedElement cannot carry over the previous hit's name.
		 */
		public void initialize(IFile file, int offset, int length, CharSequence content, boolean possibleMatch) {
			fFile = file;
			fOffset = offset;
			fLength = length;
			fContent = content;
			fPossibleMatch = possibleMatch;
			fSearchedElement = null;
			fSearchedElementOffset = -1;
		}

		public IFile getFile() {
			return fFile;
		}

		public int getMatchOffset() {
			return fOffset;
		}

		public int getMatchLength() {
			return fLength;
		}

		public boolean isPossibleMatch() {
			return fPossibleMatch;
		}

		public void setPossibleMatch(boolean isPossibleMatch) {
			this.fPossibleMatch = isPossibleMatch;
		}

		public int getFileContentLength() {
			return fContent.length();
		}

		public char getFileContentChar(int offset) {
			return fContent.charAt(offset);
		}

		/**
		 * The range is offset to offset + length, so the caller must keep it inside
		 * getFileContentLength().
		 */
		public String getFileContent(int offset, int length) {
			return fContent.subSequence(offset, offset + length).toString();
		}

		public void setSearchedElement(String searchedElement, int searchedElementOffset) {
			this.fSearchedElement = searchedElement;
			fSearchedElementOffset = searchedElementOffset;
		}

		public String getSearchedElement() {
			return this.fSearchedElement;
		}

		public int getSearchedElementOffset() {
			return this.fSearchedElementOffset;
		}
	}

	/**
	 * Upper bound on how many characters hasBinaryContent inspects: 512 * 1024 = 524288.
	 */
	public final static int BUFFER_SIZE = 512 * 1024;

	private final TextSearchRequestor fCollector;

	private Matcher fMatcher;
	private Map<IFile, IDocument> fDocumentsInEditors;
	private IProgressMonitor fProgressMonitor;
	private int fNumberOfScannedFiles;
	private int fNumberOfFilesToScan;
	private IFile fCurrentFile;
	private RfProject fRfProject;

	private final MultiStatus fStatus;
	private final ReusableMatchAccess fMatchAccess;

	private boolean fRemoveComments;

	private IRfNamedElement fRfElement;

	// search type to be performed (all results or only filtered search results)
	private boolean fIsIncludeAll;

	private int fPossibleMatchesCount;

	// if the search query contains 'struct1.struct2.struct3.field'
	// fSearchStructs is a array with ["struct1","struct2","struct3"]
	// and fMatcher contains the field name
	// if the search query contains 'field'
	// fSearchStructs is null and fMatcher contains the field name
	private String[] fSearchStructs;

	// check if the search query is a regular expression.
	private boolean fRegexp;

	// inital search query
	private String fSearchString;

	// element type that is searched
	private String fSearchType;

	// check if the query contains wildcards
	private boolean fIsWildcardSearch;

	/**
	 * @param rfElement 
	 * 				the initial element used to search reference
	 * @param collector 
	 * 				requestor to which the results are reported
	 * @param searchPattern 
	 * 				search pattern (compiled) 
	 * @param searchType 
	 * 			    the type of item that is search by user 
	 * @param removeComments 
	 * 				the decision to remove all the comments from the text on which the regexp will be applied
	 * @param includeAll 
	 * 				search type to be performed (all results or only filtered search results)
	 * @param regexp 
	 * 				check if the search query is a regular expression.
	 * @param searchString 
	 * 				inital search query 
	 *
	 */
	public ReferenceSearchVisitor(IRfNamedElement rfElement, TextSearchRequestor collector, Pattern searchPattern,
			String searchType, boolean removeComments, boolean includeAll, boolean regexp, String searchString) {

		this.fCollector = collector;
		fStatus = new MultiStatus(NewSearchUI.PLUGIN_ID, IStatus.OK, SearchMessages.TextSearchEngine_statusMessage,
				null);

		this.fRegexp = regexp;
		this.fSearchString = searchString;
		this.fSearchType = searchType;

		String tempStr = "";

		// An empty pattern leaves fMatcher null, and processFile then skips every file. search()
		// still calls fMatcher.pattern(), so it needs a non-empty pattern.
		if (searchPattern.pattern().length() != 0) {
			// CASE_INSENSITIVE is added to the caller's flags and does not replace them. The
			// prefix is an empty string, so the pattern text stays the same.
			searchPattern = Pattern.compile(tempStr + searchPattern.pattern(), searchPattern.flags()
					| Pattern.CASE_INSENSITIVE);
			fMatcher = searchPattern.matcher(""); //$NON-NLS-1$			
		} else {
			fMatcher = null;
		}
		this.fRemoveComments = removeComments;
		fMatchAccess = new ReusableMatchAccess();
		this.fRfElement = rfElement;

		this.fIsIncludeAll = includeAll;

		// Finds a '*' or '?' that has no backslash before it, so "a\*b" does not count as a
		// wildcard. A wildcard query skips the hasHits pre-filter in processFiles.
		fIsWildcardSearch = Pattern.compile("(?<!\\\\)[*?]").matcher(searchString).find();
	}

	public IStatus search(IFile[] files, IProgressMonitor monitor) {
		fProgressMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		fNumberOfScannedFiles = 0;
		fNumberOfFilesToScan = files.length;
		fCurrentFile = null;

		// Background job that polls every 100 ms. It reads fCurrentFile and fNumberOfScannedFiles
		// without locking and reports only the files scanned since the last poll. For example,
		// counters of 3 and then 7 give worked(4).
		Job monitorUpdateJob = new Job(SearchMessages.TextSearchVisitor_progress_updating_job) {
			private int fLastNumberOfScannedFiles;

			@Override
			public IStatus run(IProgressMonitor inner) {
				while (!inner.isCanceled()) {
					IFile file = fCurrentFile;
					if (file != null) {
						String fileName = file.getName();

						Object[] runtimeArgs = new Object[] { fileName, fNumberOfScannedFiles, fNumberOfFilesToScan };

						fProgressMonitor.subTask(MessageFormat.format(SearchMessages.TextSearchVisitor_scanning,
								runtimeArgs));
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

		// Splits the pattern on escaped dots. For example, "s1\.s2\.f" gives the struct chain
		// ["s1","s2"], and the matcher becomes "f". "blk::f" gives a matcher of "f". The rebuilt
		// matchers use only CASE_INSENSITIVE, so any other flags from the caller are dropped.
		fSearchStructs = null;
		// reference search - prepare match patterns
		String[] tempMatchPatterns = DVTStringUtil.split(DVTStringUtil.escapedDotPattern, fMatcher.pattern().pattern());
		// if only one word to be searched
		if (tempMatchPatterns.length == 1) {
			// split string to obtain only field or ::field e.g. Vartype::t or block::name
			// for improvement: better way to do this is to parse tempMatchPatterns[0] string
			String[] tempStringSplit = DVTStringUtil.split(DVTStringUtil.doubleColonPattern, tempMatchPatterns[0]);
						
			// if the search pattern contains only the field e.g. VarTtpe
			// we compile a field pattern from only the word typed
			if ((tempStringSplit.length == 2)) {
					fMatcher = Pattern.compile(tempStringSplit[1], Pattern.CASE_INSENSITIVE).matcher("");
			}
		} else if (tempMatchPatterns.length > 1) {
			 // remove blocks prefixes from tempMatchPatterns[0]
			int index = tempMatchPatterns[0].indexOf("::");
			// removing the first part until we reach the last ::
			// e.g. block:: reg_layer:: name 
			if (tempMatchPatterns.length > 0 && index > 0) {
				// Cuts the text up to the first "::" and keeps what follows it. For example,
				// "blk::s1" becomes "s1". A "::" at index 0 is left alone.
				tempMatchPatterns[0] = tempMatchPatterns[0].substring(index + 2);
			}
			// if the query contains struct1.filed
			fSearchStructs = new String[tempMatchPatterns.length - 1];
			// Copies every segment except the last one, which is the element that is matched.
			for (int i = 0; i < tempMatchPatterns.length - 1; i++) {
				fSearchStructs[i] = tempMatchPatterns[i];
			}
			fMatcher = Pattern.compile(tempMatchPatterns[tempMatchPatterns.length - 1], Pattern.CASE_INSENSITIVE).matcher("");
		}

		try {
			String taskName = (fMatcher == null) ? SearchMessages.TextSearchVisitor_filesearch_task_label
					: MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, this.fSearchType.toLowerCase(),
							fMatcher.pattern().pattern());
			
			fProgressMonitor.beginTask(taskName, fNumberOfFilesToScan);

			monitorUpdateJob.setSystem(true);
			monitorUpdateJob.schedule();

			// The nested finally blocks cancel the progress job before done() and endReporting
			// run, and they run whether the search ends normally, is cancelled or fails.
			try {
				fCollector.beginReporting();
				processFiles(files);
				return this.fStatus;
			} finally {
				monitorUpdateJob.cancel();
			}
		} finally {
			fProgressMonitor.done();
			fCollector.endReporting();
		}
	}

	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		// Problems found while evaluating the scope are added to the same fStatus that search
		// returns.
		return search(scope.evaluateFilesInScope(fStatus), monitor);
	}

	private void processFiles(IFile[] files) {

		// Editor documents are captured once for the whole run and released afterwards.
		// getOpenDocument depends on this map not being null.
		fDocumentsInEditors = DVTFileUtils.getInstance().evalNonFileBufferDocuments();
		boolean res;

		for (int i = 0; i < files.length; i++) {
			IProject project;

			fCurrentFile = files[i];

			if (fCurrentFile != null) {
				project = fCurrentFile.getProject();
				if (project != null) {

					// The project is looked up again for every file, so a single search can cover
					// files from several projects.
					fRfProject = RfManager.getInstance().getRfProject(project);

					if ((fRfProject != null) && (fCurrentFile != null) && (fCurrentFile.getLocation() != null)) {
						IRfFileDef file = fRfProject.getFile(fCurrentFile);

						if (file == null) {
							// Files that the project does not own directly are resolved through
							// the mixed-language parent. Files found in neither place are skipped
							// and not counted as scanned.
							file = fRfProject.getMixedLangProjectParent().getFile(fRfProject, fCurrentFile);
							if (file == null) {
								continue;
							}
						}
						// Check if all the search pattern from input field exist in the searched file.
						// If not we skip to the next file
						String[] tempSearch = new String[1];
						tempSearch[0] = fSearchString;

						// Cheap pre-check that skips a file when the query text does not occur in
						// it. A wildcard query cannot be checked this way, so every file is
						// scanned.
						if (!fIsWildcardSearch) {
							boolean hasHist = RfMixedLangManager.getInstance().hasHits(fCurrentFile, tempSearch,
									fMatcher, fRegexp);
							if (!hasHist) {
								continue;
							}
						}

						res = processFile(fCurrentFile);

						// processFile returns false only after a fatal error, such as a pattern
						// that is too complex or an unexpected exception. That error stops the
						// remaining files.
						if (!res) {
							break;
						}

					}
				}
			}
		}
		fDocumentsInEditors = null;
	}

	/**
	 * Returns false to stop the whole search. A warning or error recorded in fStatus still lets
	 * the search continue. The scanned count goes up for every file that reaches this point.
	 */
	private boolean processFile(IFile file) {

		try {
			if (!fCollector.acceptFile(file))
				return true;

			if (fMatcher == null)
				return true;

			if (!DVTFileUtils.getInstance().validateResource(file, fProgressMonitor))
				return true;

			IDocument document = getOpenDocument(file);

			if (document != null) {
				DocumentCharSequence documentCharSequence = new DocumentCharSequence(document, fRemoveComments);
				locateMatches(file, documentCharSequence);
			} else {
				ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo tfbi = DVTFileUtils.getInstance().getBufferInfo(file);
				IPath path = tfbi.getPath();
				LocationKind locKind = tfbi.getLocationKind();
				ITextFileBuffer fileBuffer = manager.getTextFileBuffer(path, locKind);
				boolean discadBuffer = false;
				if (fileBuffer == null) {
					// Connects only when no buffer exists yet. It disconnects afterwards unless
					// MultipleSearchTextFileBufferManager reports that it manages this path, so
					// buffers that were already open stay connected.
					discadBuffer = !MultipleSearchTextFileBufferManager.manage(file.getFullPath());
					manager.connect(path, locKind, null);
				}
				fileBuffer = manager.getTextFileBuffer(path, locKind);
				DocumentCharSequence documentCharSequence = new DocumentCharSequence(fileBuffer.getDocument(),
						fRemoveComments);
				{
					if (!hasBinaryContent(documentCharSequence, file) || fCollector.reportBinaryFile(file)) {
						locateMatches(file, documentCharSequence);
					} else {
						// skipped binary file: release the buffer and go on without the cancel check
						if (discadBuffer) {
							manager.disconnect(path, locKind, null);
						}
						return true;
					}
					if (discadBuffer) {
						manager.disconnect(path, locKind, null);
					}
				}
			}

		} catch (UnsupportedCharsetException e) {
			Object[] args = new Object[] { getCharSetName(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_unsupportedcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e));
		} catch (IllegalCharsetNameException e) {
			Object[] args = new Object[] { getCharSetName(file), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_illegalcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e));

		} catch (CoreException e) {
			Object[] args = new Object[] { getExceptionMessage(e), file.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_error, args);
			fStatus.add(new Status(IStatus.ERROR, NewSearchUI.PLUGIN_ID, IStatus.ERROR, message, e));
		} catch (StackOverflowError e) {
			String message = SearchMessages.TextSearchVisitor_patterntoocomplex0;
			fStatus.add(new Status(IStatus.ERROR, NewSearchUI.PLUGIN_ID, IStatus.ERROR, message, e));
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		} finally {
			fNumberOfScannedFiles++;
		}

		// Cancellation is checked once per file after the finally block, so the scanned count
		// already includes this file.
		if (fProgressMonitor.isCanceled()) {
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		}

		return true;
	}

	/**
	 * Returns <code>true</code> if the first x bytes contain a NULL-byte.
	 */
	private boolean hasBinaryContent(CharSequence seq, IFile file) throws CoreException {
		IContentDescription description = file.getContentDescription();
		if (description != null) {
			IContentType contentType = description.getContentType();
			if (contentType != null) {
				// A content type derived from the runtime text type counts as text at once, with
				// no byte scan.
				if (contentType.isKindOf(Platform.getContentTypeManager().getContentType(Platform.PI_RUNTIME + ".text")))
					return false;
			}
		}
		try {
			int size = BUFFER_SIZE; // only the first BUFFER_SIZE characters are checked
			for (int i = 0; i < size; i++) {
				// Reading past the end of a shorter sequence throws IndexOutOfBoundsException,
				// which ends the scan with a result of false.
				if (seq.charAt(i) == '\0') {
					return true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
		return false;
	}

	/**
	 * Only hits inside a document that is open or buffered are resolved against the model. Each
	 * hit is reported as a confirmed match, as a possible match when the model cannot resolve it,
	 * or dropped.
	 */
	private void locateMatches(IFile file, DocumentCharSequence searchInput) throws CoreException {
		try {
			int k = 0;
			fMatcher.reset(searchInput);
			while (fMatcher.find()) {
				int start = fMatcher.start();
				int end = fMatcher.end();

				// Matches are discarded when the file has no open or buffered document, because
				// line data comes from that document.
				IDocument openDocument = getOpenDocument(file);

				if (openDocument == null) {
					continue;
				}
				
				int startOffsetLine = openDocument.getLineOfOffset(start);
				// end is exclusive, so a match that ends exactly at a line break maps to the next
				// line.
				int endOffsetLine = openDocument.getLineOfOffset(end);
				IRegion startLineInfo = openDocument.getLineInformation(startOffsetLine);
				int lineStart = openDocument.getLineOffset(startOffsetLine);
				fMatchAccess.initialize(file, start, end - start, searchInput, false);
				
				// check if the file content is up-to-date with
				// the file used for the intellisense
				RfMixedLangManager.getInstance().installPartitionerForFile(file, searchInput.getDocument());
				// end - 1 is the last character of the match, so the check uses the partition that
				// the match itself falls in.
				boolean validContentType = RfMixedLangManager.getInstance().validContentType(file.getProject(),
						searchInput.getDocument(), end - 1);

				if (!validContentType) {
					// if the search item is in a different context than the
					// active editor file skip this result
					continue;
				}

				// check if the searched item is a known RfNamedElement Object.
				IRfNamedElementAndScope rfNamedElementAndScope = RfMixedLangManager.getInstance().getRfElement(
						file, searchInput.getDocument(), end);
															
				IRfNamedElement namedElement = null;

				if ((rfNamedElementAndScope != null)
						&& ((namedElement = rfNamedElementAndScope.getIRfNamedElement()) != null)) {					
					Collection<? extends IRfDefElement> elementDeclarations = namedElement.getDeclarations();
					if (fRfElement instanceof RfSearchQueryElement) {
						RfSearchQueryElement rfElement = (RfSearchQueryElement) fRfElement;

						boolean match = ((rfElement.isField() && (namedElement instanceof RfField))
								|| (rfElement.isType() && (namedElement instanceof RfStruct || namedElement instanceof RfEnumType)) || (rfElement
								.isFunction() && (namedElement instanceof RfMethod)));
						if (!match) {
							continue;
						}

						if (!fIsIncludeAll) {
							// check if the searched item is a declaration and if it is skip it.
							// get details about the current found item
							boolean isDeclaration = false;
							// Model start lines are 1-based and document lines are 0-based.
							int currentMatchStartLine = startOffsetLine + 1;
							ParserPath currentFilePath = DVTFileUtils.getInstance().toParserPath(file);
							if ((namedElement instanceof RfNamedElement) && (elementDeclarations != null)) {
								Iterator<? extends IRfDefElement> iterator = elementDeclarations.iterator();
								while (iterator.hasNext()) {
									IRfDefElement typeLayer = iterator.next();
									if ((typeLayer.getDefFile() == null)
											|| !(typeLayer.getDefFile().getParserPath().equals(currentFilePath))) {
										continue;
									}

									// Treats the hit as a declaration when it shares the start
									// line or the end line of a declaration in the same file.
									if ((typeLayer.getStartLine() == currentMatchStartLine)
											|| (openDocument.getLineOfOffset(typeLayer.getEndOffset()) == endOffsetLine)) {
										isDeclaration = true;
										break;
									}
								}
							}

							if (isDeclaration) {
								continue;
							}
						}
						
						int counter = countStartWS(openDocument, startLineInfo);

						if (counter >= 0) {
							// Column within the trimmed preview line. For example, a match at line
							// offset 10 with 4 leading blanks gives 6.
							fMatchAccess.setSearchedElement(namedElement.getName(), start - lineStart - counter);
						}

						// The collector returning false stops this file but not the search.
						if (!fCollector.acceptPatternMatch(fMatchAccess)) {
							return;
						}

					} else {
						boolean isSameField = fRfElement.checkEquals(namedElement);						
						// The declaration filter applies only when the found element has the same
						// runtime class as the searched one.
						boolean canVarToVarCompare = ((Object) fRfElement).getClass().equals(((Object) namedElement).getClass());
						if (isSameField) {
							if (!fIsIncludeAll && canVarToVarCompare ) {
								// check if the searched item is a declaration and if it is skip it.
								// get details about the current found item
								boolean isDeclaration = false;
								ParserPath currentFilePath = DVTFileUtils.getInstance().toParserPath(file);
								int currentMatchStartLine = startOffsetLine + 1;
								
								if ((namedElement instanceof RfNamedElement) && (elementDeclarations != null)) {
									Iterator<? extends IRfDefElement> iterator = elementDeclarations.iterator();
									while (iterator.hasNext()) {
										IRfDefElement typeLayer = iterator.next();
										// stop the declaration check when the found element
										// is not the searched element itself
										if ((fRfElement instanceof RfNamedElement) && (namedElement != fRfElement)) {
											break;
										}
										
										if ((typeLayer.getDefFile() == null)
												|| !(typeLayer.getDefFile().getParserPath().equals(currentFilePath))) {
											continue;
										}

										if ((typeLayer.getStartLine() == currentMatchStartLine)
												|| (openDocument.getLineOfOffset(typeLayer.getEndOffset()) == endOffsetLine)) {
											isDeclaration = true;										
											break;
										}
									}
								}

								if (isDeclaration) {
									continue;
								}
							}

							int counter = countStartWS(openDocument, startLineInfo);

							if (counter >= 0) {
								fMatchAccess.setSearchedElement(namedElement.getName(), start - lineStart - counter);
							}

							if (!fCollector.acceptPatternMatch(fMatchAccess)) {
								return;
							}
						}
					}

					// Checks for cancellation on every 21st resolved hit, to keep the checks
					// cheap. Possible matches do not advance this counter.
					if (k++ == 20) {
						if (fProgressMonitor.isCanceled()) {
							throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
						}
						k = 0;
					}
				} else {
					// if the found item is not known as an RfNamedElement.
					// check if we need to show the possbile matches and if not skip to the next
					// match
					if (arePotentialMatchesIgnored()) {
						continue;
					}
					fMatchAccess.setPossibleMatch(true);
					fPossibleMatchesCount++;

					int counter = countStartWS(openDocument, startLineInfo);

					// namedElement may still be null in this branch, so the searched element is
					// only set when both values are available.
					if ((counter >= 0) && (namedElement != null)) {	
						fMatchAccess.setSearchedElement(namedElement.getName(), start - lineStart - counter);
					}

					if (!fCollector.acceptPatternMatch(fMatchAccess)) {
						return;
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
			// Drops references to the file and its content so the reusable holder does not keep
			// the document alive.
			fMatchAccess.initialize(null, 0, 0, "", false); //$NON-NLS-1$
		}
	}

	/**
	 *  Function used to count the number of characters
	 *  removed from the line to remove the indentation on preview 
	 */
	private int countStartWS(IDocument openDocument, IRegion startLineInfo) throws BadLocationException {
		try {
			String lineText;
			lineText = openDocument.get(startLineInfo.getOffset(), startLineInfo.getLength());
			int counter = 0;
			// A line made only of whitespace, or an empty line, runs past its end. The exception
			// is logged and -1 is returned, so callers skip the offset.
			while (Character.isWhitespace(lineText.charAt(counter))) {
				counter++;
			}
			return counter;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	/**
	 *  Function that wraps the 
	 *  {@link org.eclipse.search.ui.NewSearchUI#arePotentialMatchesIgnored}
	 * 
	 */
	private boolean arePotentialMatchesIgnored() {
		return NewSearchUI.arePotentialMatchesIgnored();
	}

	private String getExceptionMessage(Exception e) {
		String message = e.getLocalizedMessage();
		if (message == null) {
			return e.getClass().getName();
		} else {
			return message;
		}
	}

	private IDocument getOpenDocument(IFile file) {
		IDocument document = fDocumentsInEditors.get(file);
		if (document == null) {
			ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo tfbi = DVTFileUtils.getInstance().getBufferInfo(file);
			IPath path = tfbi.getPath();
			LocationKind locKind = tfbi.getLocationKind();
			ITextFileBuffer fileBuffer = manager.getTextFileBuffer(path, locKind);
			if (fileBuffer != null) {
				document = fileBuffer.getDocument();
			}
		}
		return document;
	}

	/**
	 *  Function that returned the number of possible maches found
	 *
	 */
	public int getPossibleMachesCount() {
		return fPossibleMatchesCount;
	}

	private String getCharSetName(IFile file) {
		try {
			return file.getCharset();
		} catch (CoreException ex) {
			return "unknown"; //$NON-NLS-1$
		}
	}
}
