package ro.evvono.vlogdt.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public abstract class TypeSearchVisitorCommon {

	private final TextSearchRequestor fRequestor;
	/** The pattern to search for */
	private Matcher fMatcher;
	/** The progress monitor passed to performSearch */
	private IProgressMonitor fProgressMonitor;	
	/** The number of projects that have been searched in */ 
	private int fNumberOfProjectsDone;
	
	/** The total number of projects to search in. The final scope. */
	private int fNumberOfProjects;	
	/** The project currently being searched */
	private IProject fCurrentProject;			
	/** Counts the visited elements; every 20 elements the monitor is checked for cancellation */
	private int fContinueCheckCounter;
	/** The status of the search */
	private final MultiStatus fStatus;
	
	/** Type of element to search for */
	private int elementKind;
	/** Whether all declarations of an element should be reported or just the first one */
	private boolean allOccurrences;
	/** Reused to report each match to the requestor */
	private TextSearchVisitorCommon.ReusableMatchAccess matchAccess;
	/** Pattern the name of the outermost checked enclosing scope must match (the part before "::") */
	private String scopePattern;
	/** The name of the kind of element searched for, shown in the task name */
	private String searchName;
	/** Patterns the enclosing scopes must match, innermost first */
	private String[] enclosingPatterns;
	
	/** A collection of open documents */
	protected Map<IFile, IDocument> documents;
	
	protected TypeSearchVisitorCommon(TextSearchRequestor requestor, Pattern searchPattern, String searchName,  int elementKind, boolean allOccurrences) {
		fRequestor= requestor;
		fStatus= new MultiStatus("org.eclipse.search", IStatus.OK, SearchMessages.TextSearchVisitor_status_ok_message, null); //$NON-NLS-1$
		if (searchPattern.pattern().length() == 0) { // empty pattern
			fMatcher= null;
		} else {
			fMatcher= searchPattern.matcher(""); //$NON-NLS-1$
		}
		this.elementKind = elementKind;
		this.allOccurrences = allOccurrences;
		this.matchAccess = new TextSearchVisitorCommon.ReusableMatchAccess();
		this.searchName = searchName;
	}
	
	/**
	 * Search in the given files.
	 */
	public IStatus search(IFile[] files, IProgressMonitor monitor) {
		fProgressMonitor= monitor == null ? new NullProgressMonitor() : monitor;
		fNumberOfProjectsDone= 0;
		// Files are grouped by project name, so each project is searched once however many of its
		// files are in scope.
		HashMap<String, IProject> projects = new HashMap<>();
		for (int i = 0; i < files.length; ++i) {
			IProject proj = files[i].getProject();
			if (!projects.containsKey(proj.getName())){
				projects.put(proj.getName(), proj);
			}
		}
		fNumberOfProjects = projects.size();		
		fCurrentProject= null;		
		
		Job progressUpdateJob= new Job(SearchMessages.TextSearchVisitor_progress_job_name) {
			private int worked;
		
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// Polls every 100 ms and reports only the growth in finished projects, since
				// worked() adds to the total already reported.
				while (!monitor.isCanceled()) {
					IProject currentProject= fCurrentProject;
					if (currentProject != null) {
						String name= currentProject.getName();
						
						Object[] args= new Object[] {name, new Integer(fNumberOfProjectsDone), new Integer(fNumberOfProjects)};
						fProgressMonitor.subTask(MessageFormat.format(SearchMessages.TextSearchVisitor_progress_update_job_subtask, args));
						
						int worked1= fNumberOfProjectsDone;
						fProgressMonitor.worked(worked1 - worked);
						worked+= worked1 - worked;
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
		
		scopePattern = null;
		enclosingPatterns = null;
		// Assumes a non-empty pattern: an empty one leaves fMatcher null and this line throws
		// NullPointerException before the task name's null check is reached.
		String pattern = fMatcher.pattern().pattern();
		// A leading backquote marks a macro search: the backquote is dropped and the rest is used
		// as the name pattern, with no scope or enclosing patterns.
		if (pattern.startsWith("`")) //$NON-NLS-1$
		{
			fMatcher = Pattern.compile(fMatcher.pattern().pattern().substring(1)).matcher(""); //$NON-NLS-1$
		}
		else
		{			
			// Splits on escaped dots, so "a\.b\.c" gives name pattern "c" and enclosing patterns
			// {"b", "a"}, innermost first.
			String [] patterns = DVTStringUtil.split2(DVTStringUtil.escapedDotPattern,  fMatcher.pattern().pattern());
			if (patterns.length == 1) {
				String [] testPatterns = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, patterns[0]);
				if ( testPatterns.length == 2)
				{
					scopePattern = testPatterns[0];
					fMatcher = Pattern.compile(testPatterns[1]).matcher(""); //$NON-NLS-1$;				
				}
			} else if (patterns.length > 1) {
				// Only the first segment may carry a "scope::" prefix; for "s::a\.b" scopePattern
				// is "s" and the segment becomes "a".
				int singleColon = patterns[0].indexOf("::"); //$NON-NLS-1$
				// The length check is always true here; the prefix is taken only when "::" is not
				// at index 0.
				if (patterns.length > 0 && singleColon  > 0) {
					scopePattern = patterns[0].substring(0, singleColon);
					patterns[0] = patterns[0].substring(singleColon+2);
				}
				enclosingPatterns = new String[patterns.length-1];
				for (int i = 0; i < patterns.length-1; i++)
				{
					// Reverses the segments between the scope and the name, so
					// enclosingPatterns[0] is checked against the nearest enclosing scope.
					enclosingPatterns[i] = patterns[patterns.length-2-i];
				}

				fMatcher = Pattern.compile(patterns[patterns.length - 1]).matcher( ""); //$NON-NLS-1$
				
			}
			
		}
		
		try {
			String taskName= (fMatcher == null
				? SearchMessages.TextSearchVisitor_file_search_task_name
				: MessageFormat.format(SearchMessages.TextSearchVisitor_task_name_message, searchName.toLowerCase(), fMatcher.pattern().pattern()));
			
			fProgressMonitor.beginTask(taskName, fNumberOfProjects);
			
			progressUpdateJob.setSystem(true);
			// The progress updater is not started while a build is running; the search itself
			// still goes ahead.
			if (!DVTStartupConstants.buildRunning.get())
			{
				progressUpdateJob.schedule();
			}
			try {				
				fRequestor.beginReporting();
				searchProjects(projects);
				return fStatus;
				
			} finally {
				// The progress job is cancelled before done() is called, so it never reports
				// progress after the task has ended.
				progressUpdateJob.cancel();
			}
		} finally {
			fProgressMonitor.done();			
			fRequestor.endReporting();
		}
	}
	
	/**
	 * @param scope the text search scope
	 * @param monitor the progress monitor
	 * @return IStatus the returned status
	 */
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		IFile[] files = scope.evaluateFilesInScope(fStatus);
		return search(files, monitor);
	}

	/* 
	 * Search in the given projects.
	 * Sets fCurrentProject to the project being searched
	 */
	private void searchProjects(HashMap<String, IProject> projectList) {
		// Open editor documents are gathered once per search and reused for every project.
		documents = getOpenDocuments();
		for (Iterator<IProject> iterator = projectList.values().iterator(); iterator.hasNext();) {
			IProject project= iterator.next();
			
			fCurrentProject= project;
			
			if (!searchProject(project))
				break;
		}
	}

	/*
	 * Returns false if the search should not continue with the next projects.
	 */
	@SuppressWarnings("unchecked")
	private boolean searchProject(IProject project) {
		try {
			RfProject rfProject = RfManager.getInstance().getVlogProject(project);
			if (rfProject == null)
				return true;
			switch (elementKind)
			{
				// Functions and tasks share one list; the kinds 1 and 5 are told apart later in
				// matchElements.
				case 0: // types
					return matchElements(rfProject.getAllTypes(false, false), project);
				case 1: // functions
				case 5: // tasks
					return matchElements(rfProject.getAllFunctionsAndTasks(), project);
				case 2: // fields
					return matchElements(rfProject.getAllFields(), project);
				case 3: // events
					return matchElements(rfProject.getAllEvents(),  project);
				case 4: // covergroups
					return matchElements(rfProject.getAllCovergroups(),  project);
				case 7: // macros
					List macros = rfProject.getAllMacros(); 
					if (macros == null) return true; 
					@SuppressWarnings("rawtypes")
					List tmpList = macros;					
					// The raw macro list is copied into an array so that it can go through the
					// same matching as the other kinds.
					return matchElements((RfNamedElement [])tmpList.toArray(new RfNamedElement[macros.size()]), project);				
			}
		} catch (UnsupportedCharsetException e) { 
			Object[] args= new Object[] { describeProject(project), project.getFullPath().makeRelative().toOSString()};
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_unsupportedcharset_message, args);		
			fStatus.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e)); //$NON-NLS-1$
		} catch (IllegalCharsetNameException e) { 
			Object[] args= new Object[] { describeProject(project), project.getFullPath().makeRelative().toOSString()};
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_illegalcharset_message, args);		
			fStatus.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e)); //$NON-NLS-1$
		
		} catch (CoreException e) {
			Object[] args= new Object[] { getMessageOf(e), project.getFullPath().makeRelative().toOSString()};
			String message = MessageFormat.format(SearchMessages.TextSearchVisitor_exception_message, args);
			fStatus.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e)); //$NON-NLS-1$
		} catch (StackOverflowError e) {
			String message = SearchMessages.TextSearchVisitor_stoverflow_message;
			fStatus.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e)); //$NON-NLS-1$
			return false;
		} 
		catch (Exception e1)
		{
			DVTLogger.INSTANCE.logError(e1);
		}
		finally {
			// increment the num of projects done to support the progress monitor (in all cases - safeguard in catch clauses)
			fNumberOfProjectsDone++;
		}
		
		if (fProgressMonitor.isCanceled())
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		
		return true;
	}
	
	/**
	 * @param elemsToSearch  The array of elements to search
	 * @param project The project it belongs to
	 * @return Return true if search should not be aborted
	 * @throws CoreException an exception during lookup
	 */
	private boolean matchElements(RfNamedElement[] elemsToSearch, IProject project) throws CoreException {
		try {
			Set<String> foundMacroNames = new HashSet<>();
			
			elementLoop:
			for (int i = 0; i < elemsToSearch.length; ++i) {
				// The counter is tested every 21 elements and is not reset between projects, so
				// the cancel check spans project boundaries.
				if (fContinueCheckCounter++ == 20)
				{
					// check for user abort
					if (fProgressMonitor.isCanceled())
					{
						throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
					}
					
					fContinueCheckCounter= 0;
				}
				
				RfNamedElement el = elemsToSearch[i];
				if (el == null)
					continue;
				if (elementKind == 1 &&
					(el instanceof RfFunction && ((RfFunction)el).isTask()))
					continue;
				else if (elementKind == 5 &&
						(el instanceof RfFunction && !((RfFunction)el).isTask()))
						continue;
				String elName = el.getName();
				
				boolean matches = false;
				fMatcher.reset(elName);
				matches = fMatcher.matches();
				if (matches)
				{
					if (scopePattern != null || enclosingPatterns != null)
					{
						RfNamedElement enclosing = el;					
						if (enclosingPatterns != null)
						{
							// Each pattern climbs one scope level; a missing scope or a mismatch
							// drops the element and moves on to the next one.
							for(String chk:enclosingPatterns) 
							{
								enclosing = enclosing.getEnclosingScope();
								if (enclosing == null || !Pattern.matches(chk, enclosing.getName()))
									continue elementLoop;
							}
						}
						
						if (scopePattern != null)
						{						
							// The scope pattern is checked one level above the last enclosing
							// pattern, or directly above the element when there are none.
							enclosing = enclosing.getEnclosingScope();
							if (enclosing == null || !Pattern.matches(scopePattern, enclosing.getName()))
								continue;
						}
					}					
										
					List<Object> elems = getLocations(el);
					// When only the first declaration is wanted this is 0 for an element with no
					// locations and 1 otherwise.
					int numOfMatches = allOccurrences ? elems.size() : Math.min(1, elems.size());
					// Macros defined in several places appear as separate elements with the same
					// name; without allOccurrences only the first one with a given name is
					// reported.
					if (el instanceof VlogMacroInfo && !allOccurrences) {
						if (foundMacroNames.contains(el.getName())) continue;
						foundMacroNames.add(el.getName());
					}
					for (int j = 0; j < numOfMatches; ++j) {
						Object o = elems.get(j);
						
						IFile file = getFileOf(o, project);						
						
						if (file != null && DVTFileUtils.getInstance().validateResource(file, fProgressMonitor) && fRequestor.acceptFile(file)) {
							IDocument document = getDocument3(file);
							if (document == null) {
								ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
								TextFileBufferInfo bufferData = DVTFileUtils.getInstance().getBufferInfo(file);
								IPath path = bufferData.getPath();
								LocationKind kind = bufferData.getLocationKind();
								ITextFileBuffer temporarilyConnectedBuffer = bufferManager.getTextFileBuffer(path, kind);
								// A buffer that no one holds is connected just long enough to read
								// its document and then released, so the search leaves no buffers
								// connected.
								boolean temporarilyConnected= temporarilyConnectedBuffer == null;
								if (temporarilyConnected) {
									bufferManager.connect(path, kind, null);
								}
								document = bufferManager.getTextFileBuffer(path, kind).getDocument();
								if (temporarilyConnected) {
									bufferManager.disconnect(path, kind, null);
								}
							}
							DocumentCharSequence contents = new DocumentCharSequence(document, true);
							
							int lineNo = getLineOf(o);
							// Declaration lines are 1-based while IDocument lines are 0-based; a
							// location with no known line, or one past the end of the document,
							// is skipped.
							if (lineNo < 1 || lineNo > document.getNumberOfLines())
								continue;
							int lineOffset = document.getLineOffset(lineNo-1);
							int matchLen = 0;
							
							// try to get the exact position of the name on that line
							int line[] = DVTFileUtils.getInstance().findWordRange(lineNo, elName, document, -1);
							if (line != null && line.length == 2)
							{
								lineOffset = line[0];
								matchLen = line[1];
							}				
					
							
							// A match is reported only when the name is found on the declaration
							// line; otherwise matchLen stays 0 and the declaration is skipped
							// silently.
							if (matchLen > 0)
							{	
								matchAccess.update(file, lineOffset, matchLen, contents);					
								fRequestor.acceptPatternMatch(matchAccess);
							}
						}
						
					}
				}
			}
		} catch (CoreException e)
		{
			// Checked core errors and runtime exceptions, including cancellation, go up to
			// searchProject; only other checked exceptions are logged and the project counts as
			// searched.
			throw e;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e1)
		{
			DVTLogger.INSTANCE.logError(e1);			
		}
		return true;
	}
		
	int getLineOf(Object o)
	{
		if (o instanceof RfDefElement) {
			return ((RfDefElement)o).getStartLine();
		}
		else if (o instanceof VlogMacroInfo) {
			return ((VlogMacroInfo)o).getLine();			
		}
		// -1 means the location type carries no line number.
		return -1;
	}
	
	List<Object> getLocations(RfNamedElement el)
	{
		if (el instanceof VlogMacroInfo) {
			// we have to search all the layers of the macro
			List<VlogMacroInfo> layers = ((VlogMacroInfo)el).getMacroZoneLayers();
			return new ArrayList<Object>(layers);			
		}
		// Non-macro elements are located by their declarations.
		return new ArrayList<Object>(el.getDeclarations());
	}
	
	private IFile getFileOf(Object o, IProject proj) {
		if (o instanceof VlogMacroInfo) {
			VlogMacroInfo macro = (VlogMacroInfo)o;
			VlogFileInstance fileInstance = macro.getFileInstance();
			if (fileInstance != null) {
				IFile file = DVTFileUtils.getInstance().getFile(proj, fileInstance.getParserPath().path);
				if (file != null) return file;
			}
		}
		else if (o instanceof RfNamedElement && ((RfNamedElement)o).getDeclaration() != null)
		{
			return (IFile)((RfNamedElement)o).getDeclaration().getFileAdapter();
		}
		else if (o instanceof RfDefElement)
		{
			return (IFile)((RfDefElement)o).getFileAdapter();
		}
		return null;
	}
	
	/** Registers the document of the given open editor 
	 * @param map - a map into which the document of the editor's file is inserted
	 * @param openEditor - a text editor to be added to the map
	 */
	protected void registerEditorDocument(Map<IFile, IDocument> map, IEditorPart openEditor) { 	
		IEditorInput input= openEditor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile fileOfDocument= ((IFileEditorInput)input).getFile();
			// Only the first editor seen for a file supplies its document.
			if (!map.containsKey(fileOfDocument)) {								
				ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo bufferData = DVTFileUtils.getInstance().getBufferInfo(fileOfDocument);
				ITextFileBuffer buffer= bufferManager.getTextFileBuffer(bufferData.getPath(), bufferData.getLocationKind());
				if (buffer != null) {
					IDocument document= buffer.getDocument();
					map.put(fileOfDocument, document);
				}
				else {
					// Assumes an editor on a file input without a connected buffer is a text
					// editor; any other editor makes this cast fail.
					ITextEditor textEditor= (ITextEditor)openEditor;
					IDocumentProvider provider= textEditor.getDocumentProvider();
					IDocument document= provider.getDocument(input);
					if (document != null)
						map.put(fileOfDocument, document);
				}					
			}
		}
	}	

	
	/** 
	 * Get the localized message or the best approximation thereof
	 * @param e the exception
	 * @return the message contained inside
	 */
	private String getMessageOf(Exception e) {
		String message= e.getLocalizedMessage();
		// Falls back to the class name when the exception has no message.
		if (message == null)
			message= e.getClass().getName();
		return message;
	}


	/** 
	 * Returns the document of the given file, either an open one or that of a connected buffer.
	 * 
	 * @param file the file for which to retrieve the document
	 * @return the document of the file or null if the file's buffer is not connected
	 */
	private IDocument getDocument3(IFile file) {
		// A document from an open editor is preferred over a connected buffer, so unsaved editor
		// text is what gets searched.
		IDocument document= getOpenDocument(file);
		if (document == null) {
			ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo bufferData = DVTFileUtils.getInstance().getBufferInfo(file);
			ITextFileBuffer buffer= bufferManager.getTextFileBuffer(bufferData.getPath(), bufferData.getLocationKind());
			if (buffer != null)
				document= buffer.getDocument();
		}
		return document;
	}		

		
	protected abstract Map<IFile, IDocument> getOpenDocuments();

	protected abstract IDocument getOpenDocument(IFile file);
	
	protected abstract String describeProject(IProject project) ;
	
}
