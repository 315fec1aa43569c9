/*
 * Finds named elements of each project's reflection model whose names match a search pattern, and
 * reports each match to a TextSearchRequestor as a file range on the element's declaration line.
 * The entry point groups the input files by project and peels package and enclosing-struct parts
 * off the pattern. Then, for each project, it gathers elements of the requested kind with
 * RfElementVisitor and filters them by name and by their chain of enclosing scopes. Document text
 * comes from dirty editors first, then from already connected file buffers, and otherwise from a
 * buffer connected just for the lookup. A background system job polls the shared project counter
 * and current project to update the progress monitor, and problems collect in one MultiStatus that
 * is returned at the end.
 */
package ro.evvono.msdldt.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Collection;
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
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.ui.search.TextSearchVisitor;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfElementVisitor;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * TypeSearchVisitor searches the named elements of the projects' language model,
 * for languages with hierarchical scoping.
 */
public class TypeSearchVisitor
{
	
	/** Collector reporting the matches */
	private final TextSearchRequestor fCollector;
	
	/** The pattern matcher used by the search engine */
	private Matcher fMatcher;
	/**
	 * Set by search to the caller's monitor, or to a NullProgressMonitor when none is given, so
	 * later code never checks it for null.
	 */
	private IProgressMonitor fProgressMonitor;
	
	/** Map of currently opened documents in the editors */
	private Map<IFile,IDocument> fDocumentsInEditors;
	/**
	 * Counts elements across every project of a search, so the cancellation check in locateMatches
	 * runs once per 21 elements rather than once per element.
	 */
	private int fCheckForQueryInterruptionCounter= 0;
	
	/**
	 * Gathers warnings and errors for the whole search; scope evaluation, charset problems and a
	 * too complex pattern all add to it, and search returns it.
	 */
	private final MultiStatus fStatus;
	
	/**
	 * Kind of element to collect, handed on to RfElementVisitor.
	 */
	private int fSearchFor;
	private boolean fIsIncludeAll;
	/**
	 * One access object reused for every reported match and updated in place before each
	 * acceptPatternMatch call.
	 */
	private TextSearchVisitor.ReusableMatchAccess fMatchAccess;
	/**
	 * Pattern for the outermost enclosing scope, taken from the text before "::"; null when the
	 * search pattern names no package.
	 */
	private String fSearchPackage = null;
	private String fSearchType;
	/**
	 * Patterns for the enclosing structs, outermost first; the last one must match the element's
	 * direct enclosing scope.
	 */
	private String[] fSearchStructs = null;
	/**
	 * Read by the progress job on another thread and increased once per project in
	 * processProject's finally block, so skipped and failed projects still count.
	 */
	private int fNumberOfScannedProjects;
	private int fNumberOfProjectsToScan;
	/**
	 * The project being scanned, also read by the progress job; it is null until processProjects
	 * starts, so the job reports nothing before then.
	 */
	private IProject fCurrentProject;

	/**
	 * Create the type search visitor.
	 * 
	 * @param collector The requestor which will report matches - the results.
	 * @param searchPattern The search pattern.
	 */
	public TypeSearchVisitor(TextSearchRequestor collector, Pattern searchPattern, String searchType, int searchFor, boolean includeAll)
	{
		this.fCollector= collector;
		// Starts with OK severity; the child statuses added during the search decide the final
		// severity.
		this.fStatus= new MultiStatus(NewSearchUI.PLUGIN_ID, IStatus.OK, SearchMessages.TextSearchEngine_statusMessage, null);
		// An empty pattern leaves fMatcher null, and then every element matches.
		this.fMatcher= (searchPattern.pattern().length() == 0) ? null : searchPattern.matcher(""); //$NON-NLS-1$
		this.fSearchFor = searchFor;
		this.fIsIncludeAll = includeAll;
		this.fMatchAccess = new TextSearchVisitor.ReusableMatchAccess();
		// Only used, lowercased, in the task name shown by the progress monitor.
		this.fSearchType = searchType;
	}

	/**
	 * Search in the given resources.
	 * 
	 * @param files The files to be checked
	 * @param monitor The progress monitor
	 * @return The status result
	 */
	public IStatus search(IFile[] files, IProgressMonitor monitor)
	{
		fProgressMonitor= monitor == null ? new NullProgressMonitor() : monitor;
	
		fNumberOfScannedProjects = 0;
		// Keyed by project name so that several files of one project give a single entry; the
		// map's iteration order decides the scan order.
		HashMap<String, IProject> projectsList = new HashMap<String, IProject>();
		
		for (int i = 0; i < files.length; i++) {
			IProject project = files[i].getProject();
			if (!projectsList.containsKey(project.getName())) {
				projectsList.put(project.getName(), project);
			} 
		}
		
		fNumberOfProjectsToScan = projectsList.size();
		fCurrentProject = null;

		// Polls every 100 ms until canceled, showing the current project and advancing the monitor
		// by the projects finished since the previous poll; for example, with 2 done at the last
		// poll and 5 now, it calls worked(3).
		Job monitorUpdateJob= new Job(SearchMessages.TextSearchVisitor_progress_updating_job) {
			private int fLastNumberOfScannedProjects= 0;

			@Override
			public IStatus run(IProgressMonitor inner) {
				while (!inner.isCanceled()) {
					IProject project= fCurrentProject;
					if (project != null) {
						String projectName= project.getName();
						Object[] args= new Object[] {projectName, fNumberOfScannedProjects, 
								fNumberOfProjectsToScan};
						fProgressMonitor.subTask(MessageFormat.format(SearchMessages.TextSearchVisitor_scanning, args));
						int steps= fNumberOfScannedProjects-fLastNumberOfScannedProjects;
						fProgressMonitor.worked(steps);
						fLastNumberOfScannedProjects += steps;
					}
					try {
						// An interrupt ends the job early; progress then stops updating, but the
						// search itself goes on.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return Status.OK_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		};
		
		
		// Cleared so that values from an earlier call of search do not carry over into this one.
		fSearchPackage = null;
		fSearchStructs = null;
		// Splits the pattern text with escapedDotPattern; with no matcher there is nothing to
		// split and neither branch below runs. Each matcher built below is case-insensitive,
		// whatever flags the original pattern had.
		String[] tempMatchPatterns = fMatcher == null ? new String[0] : DVTStringUtil.split(DVTStringUtil.escapedDotPattern, fMatcher.pattern().pattern());
		if (tempMatchPatterns.length == 1)
		{
			// A single part may still carry a package prefix: for "p::f" the split gives p and f,
			// so p becomes the package pattern and f the name pattern. Any other count of parts
			// leaves the original matcher unchanged.
			tempMatchPatterns = DVTStringUtil.split(DVTStringUtil.doubleColonPattern, tempMatchPatterns[0]);
			if (tempMatchPatterns.length == 2)
			{
				fSearchPackage = tempMatchPatterns[0];
				fMatcher = Pattern.compile(tempMatchPatterns[1], Pattern.CASE_INSENSITIVE).matcher("");
			}
		}
		else if (tempMatchPatterns.length > 1)
		{
			// Only a "::" after the first character counts as a package prefix; the text after it
			// stays as the first struct pattern.
			int index = tempMatchPatterns[0].indexOf("::");
			if (tempMatchPatterns.length > 0 && index > 0)
			{
				fSearchPackage = tempMatchPatterns[0].substring(0, index);
				tempMatchPatterns[0] = tempMatchPatterns[0].substring(index + 2);
			}
				
			// Example: parts p::S, T and f give package p, structs S and T, and name pattern f, so
			// f must sit in T, inside S, inside p.
			fSearchStructs = new String[tempMatchPatterns.length - 1];
			for (int i = 0; i < tempMatchPatterns.length - 1; i++)
			{
				fSearchStructs[i] = tempMatchPatterns[i];
			}
			fMatcher = Pattern.compile(tempMatchPatterns[tempMatchPatterns.length - 1], Pattern.CASE_INSENSITIVE).matcher("");
		}
		
		try {
			// With no matcher the generic file-search label is used, since there is no pattern to
			// show.
			String taskName= fMatcher == null ? SearchMessages.TextSearchVisitor_filesearch_task_label: 
				MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, 
						new Object[] { fSearchType.toLowerCase(), fMatcher.pattern().pattern() });
			// Total work is the project count, which matches the per-project steps the progress
			// job reports.
			fProgressMonitor.beginTask(taskName, fNumberOfProjectsToScan);
			monitorUpdateJob.setSystem(true);
			monitorUpdateJob.schedule();
			try {
				fCollector.beginReporting();
				processProjects(projectsList);
			}
			finally {
				// Canceled whether the scan finishes or throws, so the job's polling loop ends
				// together with the search.
				monitorUpdateJob.cancel();
			}
		}
		finally {
			fProgressMonitor.done();
			// endReporting runs even when the scan throws, cancellation included.
			fCollector.endReporting();
		}
		return fStatus;
	}

	/**
	 * Search in the given resources.
	 * 
	 * @param scope The scope to search for the given pattern
	 * @param monitor The progress monitor
	 * @return The status result
	 */
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor)
	{
		// Problems met while evaluating the scope go into the same status that the search returns.
		return search(scope.evaluateFilesInScope(fStatus), monitor);
	}

	private void processProjects(HashMap<String, IProject> projectsList) {
		
		// Taken once before scanning, so unsaved editor contents are used for every project of
		// this search.
		fDocumentsInEditors= evalNonFileBufferDocuments();
		Collection<IProject> projects = projectsList.values();
		Iterator<IProject> iter = projects.iterator();
		while (iter.hasNext())
		{
			fCurrentProject= iter.next();		
			boolean res= processProject(fCurrentProject);
			// Only a StackOverflowError inside processProject makes it return false, which stops
			// the remaining projects.
			if (!res)
				break;
		}
	}

	private boolean processProject(IProject currentProject) {
		try {
			// Projects without a reflection model are skipped but still counted as scanned.
			RfProject rfProject = RfManager.getInstance().getRfProject(currentProject);
			if (rfProject == null)
				return true;
			List<RfNamedElement> namedElements = getAllElements(rfProject, fSearchFor);
			return locateMatches(namedElements, currentProject);
			
		}
// handle the possible exceptions      
		catch (UnsupportedCharsetException e) {
			Object[] args= new Object[] {getCharSetName(currentProject), currentProject.getFullPath().makeRelative().toOSString()};
			String message= MessageFormat.format(SearchMessages.TextSearchVisitor_unsupportedcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e));
		} catch (IllegalCharsetNameException e) {
			Object[] args= new Object[] {getCharSetName(currentProject), currentProject.getFullPath().makeRelative().toOSString()};
			String message= MessageFormat.format(SearchMessages.TextSearchVisitor_illegalcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e));
		} catch (StackOverflowError e) {
			String message= SearchMessages.TextSearchVisitor_patterntoocomplex0;
			fStatus.add(new Status(IStatus.ERROR, NewSearchUI.PLUGIN_ID, IStatus.ERROR, message, e));
			return false; 
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			fNumberOfScannedProjects++;
		}
		// Reached only after a caught exception, because the normal path returns from inside the
		// try; a canceled monitor then ends the search with an OperationCanceledException.
		if (fProgressMonitor.isCanceled())
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		return true;
	}
	
	private boolean locateMatches(List<RfNamedElement> namedElements, IProject currentProject) throws CoreException, BadLocationException {
		try 
		{
			nextElement : for (int i= 0; i < namedElements.size(); i++)
			{
				// Post-increment: the check runs when the counter has reached 20, which is every
				// 21st element, and then the counter restarts from zero.
				if (fCheckForQueryInterruptionCounter++ == 20)
				{
					if (fProgressMonitor.isCanceled())
						throw new OperationCanceledException("Operation Canceled");
					fCheckForQueryInterruptionCounter = 0;
				}
				
				RfNamedElement element= namedElements.get(i);
				
				if (element == null)
					continue;

				// With no matcher (empty pattern) every element matches.
				if (fMatcher == null || fMatcher.reset(element.getName()).matches())
				{	
					// Each enclosing scope, one per struct plus one for the package, must match the
					// corresponding part of the pattern.
					if (fSearchPackage != null || fSearchStructs != null)
					{
						RfNamedElement enclosing = element;
						if (fSearchStructs != null)
						{
							// Walks outward from the element: the last struct pattern is checked
							// against the direct enclosing scope and the first against the
							// outermost one; any mismatch or missing scope drops the element.
							for (int k = fSearchStructs.length - 1; k >= 0; k--)
							{
								enclosing = enclosing.getEnclosingScope();
								if (enclosing == null || !scopeMatches(fSearchStructs[k], enclosing)) {
									continue nextElement;
								}
							}
						}
						
						if (fSearchPackage != null)
						{
							// The package must be the scope directly around the outermost struct,
							// or around the element itself when no structs were given.
							enclosing = enclosing.getEnclosingScope();
							if (enclosing == null || !scopeMatches(fSearchPackage, enclosing))
								continue;
						}
					}
					// Matches are placed at the element's first declaration.
					RfDefElement elementLayer = element.getFirstDeclaration();
					IFile layerFile = getFile(elementLayer, currentProject);
					if (layerFile == null)
						continue;
					// Elements whose file fails validation or is refused by the collector's file
					// filter are skipped without a report.
					if (!DVTFileUtils.getInstance().validateResource(layerFile, fProgressMonitor))
						continue;
					if (!fCollector.acceptFile(layerFile))
						continue;
					
					// An open editor or a connected buffer gives the current text; otherwise the
					// buffer is connected just for this read and disconnected again if it was
					// connected here.
					IDocument document= getOpenDocument(layerFile);
					if (document == null) {
						ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
						TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(layerFile);
						IPath path= textFileBufferInfo.getPath();
						LocationKind locationKind = textFileBufferInfo.getLocationKind();
						ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer(path, locationKind);
						boolean shouldDisconnect = false;
						if (textFileBuffer == null) {
							shouldDisconnect = true;
							bufferManager.connect(path, locationKind, null);
						}
						textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
						document= textFileBuffer.getDocument();
						if (shouldDisconnect)
							bufferManager.disconnect(path, locationKind, null);
					} 
					
					DocumentCharSequence documentCharSequence= new DocumentCharSequence(document, true);
					// Model start lines are 1-based and document lines 0-based. An element with no
					// declaration line gives -2 and a BadLocationException, which is logged and
					// skips only this element.
					int offset;
					String lineContent;
					try {
						offset = document.getLineOffset(getStartLine(elementLayer) - 1);
						int length = document.getLineLength(getStartLine(elementLayer) - 1);
						lineContent = document.get(offset, length);
					} catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
						continue;
					}
					int start = 0;
					// Prefers a whole-word, case-insensitive hit of the name in the declaration
					// line; otherwise it falls back to a case-sensitive substring search, and when
					// both fail (-1) nothing is reported.
					java.util.regex.Matcher wordMatch = Pattern.compile("\\b" + element.getName() + "\\b", Pattern.CASE_INSENSITIVE).matcher(lineContent);
					if (wordMatch.find())
						start = wordMatch.start(); 
					else
						start = lineContent.indexOf(element.getName());
					// Example: a line offset of 120 and the name at column 8 with length 5 report
					// offset 128 and length 5.
					if (start >= 0) {
						int end= start + element.getName().length();
						fMatchAccess.update(layerFile, offset + start, end - start, documentCharSequence);
						if (!fCollector.acceptPatternMatch(fMatchAccess))
							continue;
					}

				}
			}
		} catch (CoreException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Other checked exceptions are logged and end this project's scan early; CoreException
			// and runtime exceptions are rethrown to processProject.
			DVTLogger.INSTANCE.logError(e);
		}
		// Always true, so a project scan never stops the remaining projects by itself; stopping
		// happens only through exceptions.
		return true;
	}

	private static boolean scopeMatches(String regex, RfNamedElement scope) {
		// The whole scope name must match, case-insensitively; a scope without a name never
		// matches.
		return scope.getName() != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(scope.getName()).matches();
	}

	/**
	 * Returns the model's 1-based start line, or -1 when the layer is not an RfDefElement.
	 */
	int getStartLine(Object layer) {
		if (layer instanceof RfDefElement)
			return ((RfDefElement)layer).getStartLine();
		return -1;
	}

	/**
	 * An RfNamedElement with a declaration resolves through that declaration's file; otherwise an
	 * RfDefElement gives its own file, and anything else gives null, which skips the element.
	 */
	private IFile getFile(Object element, IProject project) {
		if ((element instanceof RfNamedElement) && (((RfNamedElement)element).getDeclaration() != null))
			return (IFile)((RfNamedElement)element).getDeclaration().getFileAdapter();
		if (element instanceof RfDefElement)
			return (IFile)((RfDefElement)element).getFileAdapter();
		return null;
	}

	/**
	 * Collects the documents of dirty text editors, keyed by file, so the search sees unsaved
	 * edits; getEditor(false) does not restore editors that were never opened.
	 */
	private Map<IFile, IDocument> evalNonFileBufferDocuments() {
		Map<IFile,IDocument> result= new HashMap<IFile,IDocument>();
		IWorkbench workbench= MSDLPlugin.getInstance().getWorkbench();
		IWorkbenchWindow[] windows= workbench.getWorkbenchWindows();
		for (int i= 0; i < windows.length; i++) {
			IWorkbenchPage[] pages= windows[i].getPages();
			for (int x= 0; x < pages.length; x++) {
				IEditorReference[] editorRefs= pages[x].getEditorReferences();
				for (int z= 0; z < editorRefs.length; z++) {
					IEditorPart ep= editorRefs[z].getEditor(false);
					if (ep instanceof ITextEditor && ep.isDirty()) {
						evaluateTextEditor(result, ep);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The first editor seen for a file wins; its file buffer's document is preferred, and the
	 * editor's document provider is asked only when no buffer is connected.
	 */
	private void evaluateTextEditor(Map<IFile, IDocument> result, IEditorPart ep) {
		IEditorInput input= ep.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file= ((IFileEditorInput) input).getFile();
			if (!result.containsKey(file)) {
				ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
				IPath path= textFileBufferInfo.getPath();
				LocationKind locationKind = textFileBufferInfo.getLocationKind();
				ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer(path, locationKind);

				if (textFileBuffer != null) {
					result.put(file, textFileBuffer.getDocument());
				} else {
					IDocument document= ((ITextEditor) ep).getDocumentProvider().getDocument(input);
					if (document != null) {
						result.put(file, document);
					}
				}
			}
		}
	}

	/**
	 * Falls back to the exception's class name when it has no localized message.
	 */
	private String getExceptionMessage(Exception e) {
		String message= e.getLocalizedMessage();
		if (message == null) {
			return e.getClass().getName();
		}
		return message;
	}

	/**
	 * Never connects a buffer: returns the dirty editor's document or the document of an already
	 * connected buffer, and null otherwise.
	 */
	private IDocument getOpenDocument(IFile file) {
		IDocument document = fDocumentsInEditors.get(file);
		if (document == null)
		{
			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(file);
			IPath path= textFileBufferInfo.getPath();
			LocationKind locationKind = textFileBufferInfo.getLocationKind();
			ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer(path, locationKind);
			if (textFileBuffer != null)
				document = textFileBuffer.getDocument();
		}

		return document;
	}

	/**
	 * Used only to build charset warning messages, so a failure to read the charset yields
	 * placeholder text instead of a new exception.
	 */
	private String getCharSetName(IProject currentProject) {
		try {
			return currentProject.getDefaultCharset();
		} catch (CoreException ex) {
			return "unknown"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Collects the project's elements of the given kind through RfElementVisitor; an exception
	 * during the walk is logged and the visitor's result is returned anyway.
	 */
	public List<RfNamedElement> getAllElements(RfProject rfProject, int searchFor) {
		RfElementVisitor visitor = new RfElementVisitor(searchFor);
		try {
			rfProject.accept(visitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return visitor.getResult();
	}
}
