/*
 * Searches the reflection model of every project that owns one of the given files for named
 * elements of one kind whose names match a pattern, and reports each one found in its
 * declaration's start line to a TextSearchRequestor. search collects the distinct projects and
 * splits the pattern into an optional "scope::" prefix, dotted enclosing-scope patterns and a
 * final name pattern. It then walks the projects through searchProject and searchElements, while a
 * background job copies the shared fields processedCount and currentProject into the progress
 * monitor. The document for a hit comes from the subclass's editor cache first, then from an
 * existing file buffer, and otherwise from a buffer connected only for the read.
 */
package ro.evvono.vhdldt.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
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
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.search.TextSearchVisitorCommon;

/**
 * This class searches in the RfProject model
 */
public abstract class TypeSearchVisitorCommon {
	private final TextSearchRequestor requestor;
	/**
	 * Null when the search pattern is empty, meaning every element name matches; search replaces
	 * it with the last dotted or scoped segment, compiled case-insensitively.
	 */
	private Matcher matcher;

	private IProgressMonitor progressMonitor;
	/**
	 * Incremented once per project in searchProject's finally block and read by the monitor job to
	 * compute progress.
	 */
	private int processedCount;
	private int projectCount;
	/**
	 * Read by the monitor job for the subtask label; while it is null the job reports nothing.
	 */
	private IProject currentProject;
	/**
	 * Counts elements across all projects of a search and is not reset between them; cancellation
	 * is polled when it reaches 20, so once every 21 elements.
	 */
	private int cancelCounter;

	/**
	 * Collects warnings and errors from scope evaluation and from each project; search returns it.
	 */
	private final MultiStatus status;

	/**
	 * Selects which element list searchProject asks the reflection project for; only 0 to 7 and 9
	 * select a list.
	 */
	private int searchType;

	private boolean searchFlag;

	/**
	 * Reused for every reported match
	 */
	private TextSearchVisitorCommon.ReusableMatchAccess matchAccess;

	/**
	 * For scoped search only e.g. "testbench::myVar."
	 */
	private String scopePattern;
	/**
	 * Name of the searched element kind, shown in the progress task
	 */
	private String searchName;
	/**
	 * Patterns of the enclosing scopes of a dotted search, e.g. "top.blk.myVar",
	 * innermost scope first
	 */
	private String[] enclosingPatterns;

	/**
	 * Filled by getDocuments once at the start of searchProjects, before any project is searched.
	 */
	protected Map<IFile, IDocument> documents;

	protected TypeSearchVisitorCommon(TextSearchRequestor requestor, Pattern searchPattern, String searchName, int searchType, boolean searchFlag) {
		this.requestor = requestor;
		status = new MultiStatus("org.eclipse.search", 0, SearchMessages.statusMessage, null);
		// An empty pattern text yields no matcher rather than one that matches only empty names.
		matcher = searchPattern.pattern().length() == 0 ? null : searchPattern.matcher("");
		this.searchType = searchType;
		this.searchFlag = searchFlag;
		this.matchAccess = new TextSearchVisitorCommon.ReusableMatchAccess();
		this.searchName = searchName;
	}

	/**
	 * Searches the reflection model of the projects of the given files for
	 * elements matching the pattern.
	 * 
	 * @param files
	 * @param monitor
	 * @return the search status
	 */
	public IStatus search(IFile[] files, IProgressMonitor monitor) {
		// A null monitor is replaced so the rest of the code can call it without checks.
		progressMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		processedCount = 0;
		// Keyed by project name, so many files of one project add it once; HashMap iteration
		// leaves the project order unspecified.
		HashMap<String, IProject> projects = new HashMap<String, IProject>();

		for (int i = 0; i < files.length; i++) {
			IFile file = files[i];
			IProject project = file.getProject();
			if (!projects.containsKey(project.getName())) {
				projects.put(project.getName(), project);
			}

		}
		projectCount = projects.size();
		currentProject = null;
		// Polls every 100 ms until canceled and reports only the work done since its last report,
		// e.g. processedCount 3 with workedSoFar 1 gives worked(2) and workedSoFar 3.
		Job monitorUpdateJob = new Job(SearchMessages.progressJobName) {

			private int workedSoFar;

			@Override
			public IStatus run(IProgressMonitor inner) {
				while (!inner.isCanceled()) {
					IProject project = currentProject;
					if (project != null) {
						String projectName = project.getName();
						Object[] args = { projectName, processedCount, projectCount };
						progressMonitor.subTask(MessageFormat.format(SearchMessages.scanningFormat, args));
						int worked = processedCount - workedSoFar;
						progressMonitor.worked(worked);
						workedSoFar += worked;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt ends the polling loop the same way a cancel does.
						return Status.OK_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Scope state is cleared on every call and rebuilt below from the current matcher's
		// pattern text.
		this.scopePattern = null;
		this.enclosingPatterns = null;

		// For segments top, blk and myVar this gives enclosingPatterns blk then top, and a matcher
		// for myVar; a single segment tb::x instead gives scopePattern tb and matcher x.
		String[] dotPatterns = matcher == null ? new String[0] : DVTStringUtil.split2(DVTStringUtil.escapedDotPattern, matcher.pattern().pattern());
		if (dotPatterns.length == 1) {
			String[] scopedPatterns = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, dotPatterns[0]);
			// A single segment that splits into anything other than two parts keeps the original
			// matcher and uses no scope.
			if (scopedPatterns.length == 2) {
				this.scopePattern = scopedPatterns[0];
				this.matcher = Pattern.compile(scopedPatterns[1], Pattern.CASE_INSENSITIVE).matcher("");
			}
		} else if (dotPatterns.length > 1) {
			// A scope prefix is taken only if "::" follows at least one character in the first
			// dotted segment, e.g. tb::top.x gives scope tb and first segment top.
			int dcIndex = dotPatterns[0].indexOf("::");
			if (dotPatterns.length > 0 && dcIndex > 0) {
				this.scopePattern = dotPatterns[0].substring(0, dcIndex);
				dotPatterns[0] = dotPatterns[0].substring(dcIndex + 2);
			}
			// Filled in reverse so index 0 is the innermost scope, the order searchElements walks
			// outward.
			this.enclosingPatterns = new String[dotPatterns.length - 1];
			for (int i = 0; i < dotPatterns.length - 1; i++) {
				enclosingPatterns[i] = dotPatterns[dotPatterns.length - 2 - i];
			}
			this.matcher = Pattern.compile(dotPatterns[dotPatterns.length - 1], Pattern.CASE_INSENSITIVE).matcher("");
		}
		try {
			String taskName = matcher == null ? SearchMessages.searchingTask : MessageFormat.format(SearchMessages.searchingForPatternFormat, this.searchName.toLowerCase(),
					matcher.pattern().pattern());
			progressMonitor.beginTask(taskName, projectCount);
			monitorUpdateJob.setSystem(true);
			// During a build the job is not scheduled, so the monitor gets beginTask and done but
			// no subtask updates.
			if (!DVTStartupConstants.buildRunning.get())
				monitorUpdateJob.schedule();
			try {
				requestor.beginReporting();
				searchProjects(projects);
			} finally {
				// Cancelling the job ends its polling loop whether the search finishes or throws.
				monitorUpdateJob.cancel();
			}
		} finally {
			progressMonitor.done();
			// endReporting runs even when the search is canceled or fails, matching the
			// beginReporting call made before it.
			requestor.endReporting();
		}
		return status;
	}

	/**
	 * @param scope
	 * @param monitor
	 * @return the search status
	 */
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		// Problems found while evaluating the scope go into the same status that the search
		// returns.
		IFile[] files = scope.evaluateFilesInScope(status);
		return search(files, monitor);
	}

	/**
	 * @param projects
	 */
	private void searchProjects(HashMap<String, IProject> projects) {
		documents = getDocuments();

		for (Iterator<IProject> iter = projects.values().iterator(); iter.hasNext();) {
			currentProject = iter.next();
			// A false result, which searchProject gives only after a stack overflow, stops all
			// remaining projects.
			if (!searchProject(currentProject))
				return;
		}
	}

	private boolean searchProject(IProject project) {
		try {
			RfProject rfProject = RfManager.getInstance().getRfProject(project);

			// A project without a reflection model is skipped, but the finally block still counts
			// it as processed.
			if (rfProject == null) {
				return true;
			}

			List<RfNamedElement> components;
			// Any other search type selects no list, so the project is counted and checked for
			// cancellation without reporting matches.
			switch (searchType) {
			case 0:
				components = rfProject.getAllTypes(false, false);
				return searchElements(components, project);
			case 1:
				components = rfProject.getAllFunctions(false);
				return searchElements(components, project);
			case 2:
				components = rfProject.getAllVariables(32768);
				return searchElements(components, project);
			case 3:
				components = rfProject.getAllComponents();
				return searchElements(components, project);
			case 4:
				components = rfProject.getAllPorts();
				return searchElements(components, project);
			case 5:
				components = rfProject.getAllFunctions(true);
				return searchElements(components, project);
			case 6:
				components = rfProject.getAllEntities();
				return searchElements(components, project);
			case 7:
				components = rfProject.getAllVariables(16384);
				return searchElements(components, project);
			case 9:
				components = rfProject.getAllTypes(true, false);
				return searchElements(components, project);
			default:
				break;
			}
		} catch (UnsupportedCharsetException e) {
			Object[] args = { getProjectLabel(project), project.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.unsupportedEncodingError, args);
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));
		} catch (IllegalCharsetNameException e) {
			Object[] args = { getProjectLabel(project), project.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.illegalEncodingError, args);
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e));
		} catch (CoreException e) {
			Object[] args = { getMessageText(e), project.getFullPath().makeRelative().toOSString() };
			String message = MessageFormat.format(SearchMessages.coreExceptionError, args);
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));
		} catch (StackOverflowError e) {
			String message = SearchMessages.stackOverflowMessage;
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e));
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			processedCount++;
		}
		// Skipped on the early return for a missing model, so cancellation is then noticed only at
		// the next element poll or project.
		if (progressMonitor.isCanceled())
			throw new OperationCanceledException(SearchMessages.canceledMessage);
		return true;
	}

	private boolean searchElements(List<RfNamedElement> elements, IProject project) throws CoreException, BadLocationException {
		String namePattern;
		try {
			elementMatch:			
			for (int i = 0; i < elements.size(); i++) {
				// poll for cancel status
				if (cancelCounter++ == 20) {
					if (progressMonitor.isCanceled()) {
						throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
					}
					cancelCounter = 0;
				}
				RfNamedElement element = elements.get(i);
				if (element == null)
					continue;
				namePattern = element.getName();

				// With no matcher (empty pattern) every element matches.
				if (matcher == null || matcher.reset(namePattern).matches()) {
					if (this.scopePattern != null || this.enclosingPatterns != null) {
						RfNamedElement tempElement = element;
						// Searching in enclosing scopes if there is a pattern
						// for it
						if (this.enclosingPatterns != null) {
							// Walks one scope outward per pattern; a missing scope or a scope name
							// that fails the case-sensitive Pattern.matches skips the element, and
							// an architecture is compared by its entity name.
							for (String scopename : this.enclosingPatterns) {
								tempElement = tempElement.getEnclosingScope();
								// architectures are matched by their entity name
								if (tempElement == null) {
									continue elementMatch;
								} else if (!Pattern.matches(scopename,
										tempElement instanceof RfArchitecture ? ((RfArchitecture) tempElement).getEntityName() : tempElement
												.getName())) {
									continue elementMatch;
								}
							}
						}

						// Checks the scope just above the last one walked, so for tb::top.x the
						// scope of x must match top and the scope of top must match tb.
						if (this.scopePattern != null) {
							// Searching in the first enclosing scope
							RfNamedElement enclosingElement = tempElement.getEnclosingScope();
							if (enclosingElement == null)
								continue;
							String enclosingScopeName = enclosingElement instanceof RfArchitecture ? 
									((RfArchitecture) enclosingElement).getEntityName() : 
										enclosingElement.getName();
							if (!Pattern.matches(this.scopePattern, enclosingScopeName))
								continue;
						}
					}
					RfDefElement declaration = element.getDeclaration();					
					IFile file = getDeclarationFile(declaration, project);
					// Elements whose declaration has no file, whose file fails validation or that
					// the requestor refuses are skipped silently.
					if (file != null && DVTFileUtils.getInstance().validateResource(file, progressMonitor) && requestor.acceptFile(file)) {
						IDocument doc = findDocument(file);
						// Connects a buffer only when none exists and disconnects only a buffer it
						// connected itself, leaving other owners' buffers open.
						if (doc == null) {
							ITextFileBufferManager fbm = FileBuffers.getTextFileBufferManager();
							TextFileBufferInfo fileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
							IPath path = fileBufferInfo.getPath();
							LocationKind locationKind = fileBufferInfo.getLocationKind();
							boolean connected = false;
							if (fbm.getTextFileBuffer(path, locationKind) == null) {
								connected = true;
								fbm.connect(path, locationKind, null);
							}
							doc = fbm.getTextFileBuffer(path, locationKind).getDocument();
							if (connected) {
								fbm.disconnect(path, locationKind, null);
							}
						}
						DocumentCharSequence cs = new DocumentCharSequence(doc, true);
						
						// Declaration start lines are 1-based while IDocument lines are 0-based,
						// hence the minus one.
						int offset = doc.getLineOffset(startLineOf(declaration) - 1);
						String declarationText = doc.get(offset, doc.getLineLength(startLineOf(declaration) - 1));
						// take the match on the start offset to prevent
						// cases like GET_ME,  G as G when viewing variables
						// also take first word occurrence  i.e. variable x : int  position 0 not to match for x
						
						int matchStartPosition;
						
						// A whole-word, case-insensitive search for the quoted name; for a line
						// containing GET_ME, G the element G matches the standalone G, since the
						// underscore counts as a word character.
						Matcher m =  Pattern.compile("\\b" + Pattern.quote(element.getName()) + "\\b", Pattern.CASE_INSENSITIVE).matcher(declarationText);
						if(m.find()){
							matchStartPosition = m.start();
						}else{
							// Falls back to a case-sensitive substring search; a result of -1
							// means no match is reported for this element.
							matchStartPosition = declarationText.indexOf(element.getName());
						}
						
						if (matchStartPosition >= 0) {
							// The reported length always equals the name length, e.g. line offset
							// 120, position 9 and name G give offset 129 and length 1.
							int endOffset = matchStartPosition + element.getName().length();
							this.matchAccess.update(file,
									offset + matchStartPosition, endOffset
											- matchStartPosition, cs);
							// The same matchAccess object is passed on every call and is
							// overwritten by the next update.
							this.requestor.acceptPatternMatch(matchAccess);
						}
					}
				}
			}
			return true;
		} catch (CoreException | RuntimeException e1) {
			throw e1;
		} catch (Exception e1){
			DVTLogger.INSTANCE.logError(e1);
		}
		return true;
	}

	/**
	 * Returns -1 for anything that is not an RfDefElement, including null.
	 */
	int startLineOf(Object element) {
		if (element instanceof RfDefElement)
			return ((RfDefElement) element).getStartLine();

		return -1;
	}

	/**
	 * Returns the file in which the given element is declared, or null.
	 * 
	 * @param declarationElement
	 * @param project
	 * @return the declaration file
	 */
	private IFile getDeclarationFile(Object declarationElement, IProject project) {
		// A named element resolves through its declaration, while a definition element gives its
		// own file adapter; any other input gives null.
		if (declarationElement instanceof RfNamedElement && ((RfNamedElement) declarationElement).getDeclaration() != null)
			return (IFile) ((RfNamedElement) declarationElement).getDeclaration().getFileAdapter();
		if (declarationElement instanceof RfDefElement)
			return (IFile) ((RfDefElement) declarationElement).getFileAdapter();

		return null;
	}

	/**
	 * Adds the document of the given editor to the map if the file is not
	 * there yet, preferring the file buffer's document over the editor's
	 * document provider.
	 * 
	 * @param documents
	 * @param editorPart
	 */
	protected void addEditorDocument(Map<IFile, IDocument> documents, IEditorPart editorPart) {
		// Only file-based editor inputs are handled, and an entry already in the map is never
		// replaced.
		IEditorInput editorInput = editorPart.getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			if (!documents.containsKey(file)) {
				ITextFileBufferManager fbm = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo fileBufInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				ITextFileBuffer textFileBuffer = fbm.getTextFileBuffer(fileBufInfo.getPath(), fileBufInfo.getLocationKind());
				if (textFileBuffer != null) {
					documents.put(file, textFileBuffer.getDocument());
				} else {
					// Falls back to the editor's document provider, which requires the editor to
					// be an ITextEditor.
					IDocument document = ((ITextEditor) editorPart).getDocumentProvider().getDocument(editorInput);
					if (document != null)
						documents.put(file, document);
				}
			}
		}
	}

	/**
	 * Uses the exception's class name when there is no localized message, so the status text is
	 * never null.
	 */
	private String getMessageText(Exception e) {
		String message = e.getLocalizedMessage();
		if (message == null)
			return e.getClass().getName();
		return message;
	}

	/**
	 * Tries the subclass's editor cache, then an already existing file buffer; a null result makes
	 * searchElements connect a buffer itself.
	 */
	private IDocument findDocument(IFile file) {

		IDocument doc = getDocument4(file);

		if (doc == null) {
			ITextFileBufferManager fbm = FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo fileBufInfo = DVTFileUtils.getInstance().getBufferInfo(file);
			ITextFileBuffer textFileBuffer = fbm.getTextFileBuffer(fileBufInfo.getPath(), fileBufInfo.getLocationKind());
			if (textFileBuffer != null)
				doc = textFileBuffer.getDocument();
		}
		return doc;
	}

	/**
	 * Returns all documents in text editors
	 * 
	 * @return
	 */
	protected abstract Map<IFile, IDocument> getDocuments();

	/**
	 * Returns project label for status message
	 * 
	 * @param project
	 * @return
	 */
	protected abstract String getProjectLabel(IProject project);

	/**
	 * Returns cached document in text editor
	 * 
	 * @param file
	 * @return
	 */
	protected abstract IDocument getDocument4(IFile file);

}
