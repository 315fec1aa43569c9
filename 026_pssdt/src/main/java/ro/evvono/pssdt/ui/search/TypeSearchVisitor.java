/*
 * Searches each project's reflection model for named elements whose name, and optionally whose
 * enclosing scopes, match a pattern, and reports each hit at the element's name on its declaration
 * line. search groups the files by project and splits the pattern into package, struct and name
 * parts. It then scans the projects one at a time while a background job polls the shared progress
 * fields to update the monitor. Documents come first from dirty editors, then from already
 * connected file buffers, and otherwise from a buffer connected only for the read.
 */
package ro.evvono.pssdt.ui.search;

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
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * Visitor that collects all matches.
 */
public class TypeSearchVisitor {

	private final TextSearchRequestor fCollector;
	/**
	 * Null when the pattern is empty, and then every element matches; search replaces it with the
	 * last pattern part when the pattern has scope qualifiers.
	 */
	private Matcher fMatcher;
	private IProgressMonitor fProgressMonitor;
	private Map<IFile, IDocument> fDocumentsInEditors;
	/**
	 * Written by the search thread and read by the progress job, which reports the difference
	 * since its last pass as work.
	 */
	private int fNumberOfScannedProjects;
	private int fNumberOfProjectsToScan;
	/**
	 * The progress job names this project in its subtask and reports nothing while it is null.
	 */
	private IProject fCurrentProject;
	/**
	 * Kept as a field, so the count carries on from one project to the next.
	 */
	private int fCheckForQueryInterruptionCounter;
	private final MultiStatus fStatus;
	private int fSearchFor;

	private boolean fIncludeDeclarations;

	private TextSearchVisitor.ReusableMatchAccess fMatchAccess;

	private String fSearchPackage;

	private String fSearchType;

	/**
	 * Regexes for the scopes between the package and the element, outermost first; null when the
	 * pattern has a single part.
	 */
	private String[] fSearchStructs;

	public TypeSearchVisitor(TextSearchRequestor collector, Pattern searchPattern, String searchType, int searchFor, boolean includeDeclarations) {

		fCollector= collector;
		fStatus= new MultiStatus(NewSearchUI.PLUGIN_ID, IStatus.OK, SearchMessages.TextSearchEngine_statusMessage, null);
		// An empty pattern leaves the matcher null instead of building one that could only match
		// empty names.
		fMatcher=  (searchPattern.pattern().length() == 0 ? null : searchPattern.matcher("")); //$NON-NLS-1$
		
		fSearchFor = searchFor;
		fIncludeDeclarations = includeDeclarations;
		
	
		fMatchAccess= new TextSearchVisitor.ReusableMatchAccess();
		fSearchType = searchType;

	}

	public IStatus search(IFile[] files, IProgressMonitor monitor) {

		fProgressMonitor= (monitor == null ? new NullProgressMonitor() : monitor);

		fNumberOfScannedProjects = 0;
		
		// Keyed by project name, so a project is scanned once however many of its files are given.
		HashMap<String, IProject> projectsList = new HashMap<String, IProject>();
		for( int i = 0; i < files.length; i++ )
		{
			IProject project = files[i].getProject();
			
			if( !projectsList.containsKey( project.getName()))
			{
				projectsList.put( project.getName(), project);
			}
		}
		
		fNumberOfProjectsToScan= projectsList.size();
		fCurrentProject= null;

		// Polls every 100 ms until it is cancelled after processing or interrupted.
		Job monitorUpdateJob= new Job(SearchMessages.TextSearchVisitor_progress_updating_job) {
			private int fLastNumberOfScannedProjects;

			@Override
			public IStatus run(IProgressMonitor inner) {
				while (!inner.isCanceled()) {
					IProject project= fCurrentProject;
					if (project != null) {
						String projectName= project.getName();
						Object[] args= new Object[] { projectName, fNumberOfScannedProjects, fNumberOfProjectsToScan};
						fProgressMonitor.subTask(MessageFormat.format(SearchMessages.TextSearchVisitor_scanning, args));

						int steps= fNumberOfScannedProjects - fLastNumberOfScannedProjects;
						fProgressMonitor.worked(steps);
						fLastNumberOfScannedProjects+= steps;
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
		
		
		fSearchPackage = null;
		fSearchStructs = null;
		
		// Splitting with DVTStringUtil.escapedDotPattern gives the scope parts and a final name
		// part; an empty pattern gives no parts, so neither branch runs and the matcher stays
		// null.
		String[] tempMatchPatterns = fMatcher == null ? new String[0] : DVTStringUtil.split(DVTStringUtil.escapedDotPattern, fMatcher.pattern().pattern());
		
		//only the name was matched
		if( tempMatchPatterns.length == 1){
			
			// If splitting on the double-colon pattern gives exactly two parts, for example p and
			// f, then p becomes the package and f the name matcher; any other count keeps the
			// original matcher.
			tempMatchPatterns = DVTStringUtil.split(DVTStringUtil.doubleColonPattern, tempMatchPatterns[0]);
			
			if( tempMatchPatterns.length == 2 ){
				fSearchPackage = tempMatchPatterns[0];
				fMatcher = Pattern.compile(tempMatchPatterns[1] , Pattern.CASE_INSENSITIVE ).matcher("");
			}
		}
		
		else
			
		if( tempMatchPatterns.length > 1 ){
			
			// Example: the parts p::S1, S2 and f give package p, structs S1 and S2, and name f. A
			// package is taken only when :: follows at least one character.
			int index = tempMatchPatterns[0].indexOf("::");
			if( tempMatchPatterns.length > 0 && index > 0){
				fSearchPackage = tempMatchPatterns[0].substring( 0 , index);
				tempMatchPatterns[0] = tempMatchPatterns[0].substring( index + 2 );
			}
			
			fSearchStructs = new String[tempMatchPatterns.length - 1];
			for( int i = 0; i < tempMatchPatterns.length -1; i++){
				fSearchStructs[i] = tempMatchPatterns[i];
			}
			
			
			// Recompiled case-insensitively, whatever flags the original pattern had.
			fMatcher = Pattern.compile(tempMatchPatterns[ tempMatchPatterns.length -1 ] , Pattern.CASE_INSENSITIVE ).matcher("");
		}
		
		
		try {
			String taskName= fMatcher == null ? SearchMessages.TextSearchVisitor_filesearch_task_label : MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, new Object[] { fSearchType.toLowerCase(),fMatcher.pattern().pattern() });
			
			fProgressMonitor.beginTask(taskName, fNumberOfProjectsToScan);
			monitorUpdateJob.setSystem(true);
			monitorUpdateJob.schedule();
			try {
				fCollector.beginReporting();
				processProjects(projectsList);

			} finally {
				monitorUpdateJob.cancel();
			}

		} finally {
			fProgressMonitor.done();
			// Sits in the outer finally, so reporting is closed on every path.
			fCollector.endReporting();
		}
		return fStatus;
	}

	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {

		// Problems met while listing the scope's files go into the same status that is returned.
		return search(scope.evaluateFilesInScope(fStatus),monitor);

	}

	/**
	 * Searches the given projects one by one, stopping when a project cannot be processed.
	 * 
	 * @param projectsList
	 */
	private void processProjects(HashMap<String, IProject> projectsList) {
		fDocumentsInEditors = evalNonFileBufferDocuments();
		
		Collection<IProject> projects = projectsList.values();
		Iterator<IProject> iter = projects.iterator();
		
		while( iter.hasNext()){
			fCurrentProject = iter.next();
			boolean res= processProject( fCurrentProject);
			if (!res){
				break;
			}
			
		}
	}

	/**
	 * Returns false only after a StackOverflowError, which stops the remaining projects. Charset
	 * problems become warnings and other exceptions are only logged, so the scan moves on.
	 * Projects without a reflection model are skipped.
	 */
	private boolean processProject(IProject currentProject) {

		try {
		
			final RfProject rfProject = RfManager.getInstance().getRfProject( currentProject );
			if( null == rfProject){
				return true;
			}
			
			
			return locateMatches( rfProject.getAllElements( fSearchFor ) , currentProject);
			
		} catch (UnsupportedCharsetException e) {
			Object[] args= new Object[] { getCharSetName(currentProject), currentProject.getFullPath().makeRelative().toOSString() };
			String message=  MessageFormat.format(SearchMessages.TextSearchVisitor_unsupportedcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e)); 
		} catch (IllegalCharsetNameException e) {
			Object[] args= new Object[] { getCharSetName(currentProject), currentProject.getFullPath().makeRelative().toOSString() };
			String message= MessageFormat.format(SearchMessages.TextSearchVisitor_illegalcharset, args);
			fStatus.add(new Status(IStatus.WARNING, NewSearchUI.PLUGIN_ID, IStatus.WARNING, message, e)); 
		} catch (StackOverflowError e) {
			String message= SearchMessages.TextSearchVisitor_patterntoocomplex0;
			fStatus.add(new Status(IStatus.ERROR, NewSearchUI.PLUGIN_ID, IStatus.ERROR, message, e)); 
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Counted on every path, skips and failures included, so progress reaches the project
			// total.
			fNumberOfScannedProjects++;
		}

		// Reached only after a caught charset or logged exception, because the normal paths return
		// from inside the try.
		if (fProgressMonitor.isCanceled()) {
			throw new OperationCanceledException(SearchMessages.TextSearchVisitor_canceled);
		}
		return true;
	}

	/**
	 * Reports at most one match per element, on the first line of its declaration. It always
	 * returns true, while CoreException and runtime exceptions, cancellation included, pass to the
	 * caller.
	 */
	private boolean locateMatches(List<RfNamedElement> namedElements, IProject currentProject) throws CoreException, BadLocationException {

		 try {

			elements:
			for( int i = 0; i < namedElements.size(); i++)
			{
				// Check for cancellation every so often.
				if (this.fCheckForQueryInterruptionCounter++ == 20) {
					// The counter is compared before it is incremented, so the check runs once
					// every 21 elements: at 20 it becomes 21 and is then reset to 0.
					if (this.fProgressMonitor.isCanceled())
						throw new OperationCanceledException("Operation Canceled"); //$NON-NLS-1$
					this.fCheckForQueryInterruptionCounter = 0;
				}

				RfNamedElement element = namedElements.get(i);
				if( element != null ){
			
					// With no matcher (empty pattern) every element matches.
					if( this.fMatcher == null || this.fMatcher.reset( element.getName()).matches() )
					{
						
						// Each enclosing scope, one per struct part plus one more when a package
						// was given, must match the corresponding part of the pattern.
						if(  fSearchPackage != null || this.fSearchStructs != null){
							// Each struct part moves up one scope, innermost first. With structs
							// S1 and S2 and package p, the parent must match S2, the grandparent
							// S1 and the next scope p.
							RfNamedElement enclosing = element;
							
							if( this.fSearchStructs != null){
								for( int j = this.fSearchStructs.length - 1; j >= 0; j-- ){
									enclosing = enclosing.getEnclosingScope();
									if( enclosing ==null || !scopeMatches( this.fSearchStructs[j], enclosing ) ){
										continue elements;
									}
								}
							}
							
							
							if( fSearchPackage != null )
							{
								enclosing = enclosing.getEnclosingScope();
								if( enclosing == null || !scopeMatches( fSearchPackage, enclosing ) ){
									continue;
								}
							}
						}
						
						
						RfDefElement elementLayer = element.getDeclaration();
						
						// Elements with no file, or whose file fails validation, produce no match.
						IFile layerFile = getFile(elementLayer, currentProject);
						

						if (layerFile == null || !DVTFileUtils.getInstance().validateResource(layerFile, this.fProgressMonitor)) 	{
							continue;
						}
						// check abort search
						if (!this.fCollector.acceptFile(layerFile))
							continue;

						IDocument document = getOpenDocument(layerFile);
						if (document == null) {
							// Connects only when no buffer exists, and disconnects only in that
							// case, so buffers opened elsewhere stay connected.
							ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
							TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo( layerFile);
							IPath path = textFileBufferInfo.getPath();
							LocationKind locationKind = textFileBufferInfo.getLocationKind();
							
							ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer(path,  locationKind );
							boolean shouldDisconnect= false;
							
							if (textFileBuffer == null) {
								shouldDisconnect= true;
								bufferManager.connect(path, locationKind, null);
							}
							
							textFileBuffer= bufferManager.getTextFileBuffer( path , locationKind );
							document= textFileBuffer.getDocument();
							
							if (shouldDisconnect) {
								bufferManager.disconnect(path, locationKind, null);
							}
						}

						
						DocumentCharSequence documentCharSequence= new DocumentCharSequence(document, true);
						
						//calculate the offsets; a bad line skips only this element
						int offset;
						String lineContent;
						try {
							// Start lines are counted from 1 and document lines from 0.
							// getStartLine gives -1 for anything that is not a definition, which
							// becomes line -2, throws BadLocationException and skips only that
							// element.
							offset = document.getLineOffset( this.getStartLine( elementLayer ) -1);
							int length = document.getLineLength(this.getStartLine( elementLayer ) -1 );
							lineContent = document.get( offset, length );
						} catch (BadLocationException e) {
							DVTLogger.INSTANCE.logError(e);
							continue;
						}
						
						//do an exact match search..
						int start = 0;
						// Prefers a case-insensitive whole-word hit and otherwise falls back to a
						// case-sensitive substring search, where -1 reports nothing. For example,
						// foo_t on the line "  struct foo_t {" starts at 9, giving a match at
						// offset+9 with length 5.
						Matcher wordMatch = Pattern.compile("\\b" + element.getName() + "\\b", Pattern.CASE_INSENSITIVE ).matcher(lineContent);
						
						if( wordMatch.find() ){
							start = wordMatch.start();
						}else{
							start = lineContent.indexOf( element.getName() );
						}
						
						if( start >= 0 )
						{
							int end = start + element.getName().length();
							// One match-access object is overwritten for every hit, so its content
							// holds only during this call.
							fMatchAccess.update(layerFile, offset + start  , end - start , documentCharSequence);
							if (!fCollector.acceptPatternMatch(fMatchAccess)) {
				
							}
							
						}
						
					}
				
				}
				
			}

		} catch (CoreException e) {
			// Rethrowing keeps these exceptions away from the catch-all below, which only logs.
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return true;
	}

	/**
	 * Whole-name, case-insensitive match; a scope without a name never matches. The regex is
	 * compiled again on every call.
	 */
	private static boolean scopeMatches( String regex, RfNamedElement scope ){
		return scope.getName() != null && Pattern.compile( regex, Pattern.CASE_INSENSITIVE ).matcher( scope.getName() ).matches();
	}

	int getStartLine( Object layer ){

		if( layer instanceof RfDefElement){
			return ((RfDefElement) layer).getStartLine();
		}
		
		return -1;
	}

	/**
	 * A named element resolves through its declaration and a definition through its own file
	 * adapter; anything else, or a named element without a declaration, gives null.
	 */
	private IFile getFile( Object element, IProject project)
	{
		if ( element instanceof RfNamedElement && ((RfNamedElement)element).getDeclaration() != null){
			return (IFile) ((RfNamedElement)element).getDeclaration().getFileAdapter();
		}else if( element instanceof RfDefElement ){
			return (IFile) ((RfDefElement)element).getFileAdapter();
		}
		
		return null;
	}

	/**
	 * Only text editors that are already created and dirty contribute, because getEditor(false)
	 * does not restore editors that are not yet created.
	 */
	private Map<IFile, IDocument> evalNonFileBufferDocuments() {
		Map<IFile, IDocument> result= new HashMap<IFile,IDocument>();
		IWorkbench workbench= PSSPlugin.getDefault().getWorkbench();
		IWorkbenchWindow[] windows= workbench.getWorkbenchWindows();
		for (int i= 0; i < windows.length; i++) {
			IWorkbenchPage[] pages= windows[i].getPages();
			for (int x= 0; x < pages.length; x++) {
				IEditorReference[] editorRefs= pages[x].getEditorReferences();
				for (int z= 0; z < editorRefs.length; z++) {
					IEditorPart ep= editorRefs[z].getEditor(false);
					if (ep instanceof ITextEditor && ep.isDirty())
						evaluateTextEditor(result, ep);
				}
			}
		}
		return result;
	}

	/**
	 * The first document found for a file is kept; an existing file buffer wins over the editor's
	 * document provider, and a null provider document is skipped.
	 */
	private void evaluateTextEditor(Map<IFile, IDocument> result, IEditorPart ep) {
		IEditorInput input= ep.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file= ((IFileEditorInput) input).getFile();
			if (!result.containsKey(file)) {
				ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
				TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo( file );
				IPath path = textFileBufferInfo.getPath();
				LocationKind locationKind = textFileBufferInfo.getLocationKind();
				
				ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer( path , locationKind );
				if (textFileBuffer != null) { // use the buffer
					result.put(file, textFileBuffer.getDocument());
				} else { // use document provider
					IDocument document= ((ITextEditor) ep).getDocumentProvider().getDocument(input);
					if (document != null)
						result.put(file, document);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private String getExceptionMessage(Exception e) {
		String message= e.getLocalizedMessage();
		if (message == null) {
			return e.getClass().getName();
		}
		return message;
	}

	/**
	 * Falls back to an already connected buffer and never connects one itself, so null means
	 * neither source exists.
	 */
	private IDocument getOpenDocument(IFile file) {
		IDocument result= fDocumentsInEditors.get(file);
		if (result == null) {
			ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo( file );
			IPath path = textFileBufferInfo.getPath();
			LocationKind locationKind = textFileBufferInfo.getLocationKind();
			
			ITextFileBuffer textFileBuffer= bufferManager.getTextFileBuffer(path, locationKind);
			if (textFileBuffer != null)
				result= textFileBuffer.getDocument();
		}
		return result;
	}

	/**
	 * Used only in warning messages; gives unknown when the default charset cannot be read.
	 */
	private String getCharSetName(IProject currentProject) {
		try {
			return currentProject.getDefaultCharset();
		} catch (CoreException e) {
			return "unknown"; //$NON-NLS-1$
		}
	}
}
