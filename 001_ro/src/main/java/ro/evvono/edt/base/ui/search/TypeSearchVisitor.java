/*
 * Finds declarations in the reflection model of each project that owns the given files, and
 * reports each one as a match on its declaration line. search groups the files by project name,
 * then walks the projects one at a time. A background job polls every 100 ms and pushes the
 * current project and the count of processed projects to the progress monitor. For each project,
 * searchProject splits the user regex into namespace, struct and member parts and queries the
 * model by search kind. reportElements then loads each element's document and finds the name on
 * its start line. Problems from each project are collected in one MultiStatus, which is returned
 * to the caller.
 */
package ro.evvono.edt.base.ui.search;

import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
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

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.search.DocumentCharSequence;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * This is a simplified search visitor used to search for declarations of classes, methods, 
 * struct members.
 */
public class TypeSearchVisitor extends AbstractSearchVisitor {
	private final TextSearchRequestor requestor;
	/**
	 * Only its pattern is ever used. It is null when the pattern text is empty, and then every
	 * model query below runs with null name filters.
	 */
	private final Matcher matcher;

	private IProgressMonitor monitor;
	/**
	 * Written by the search thread and read by the progress job's thread; the job reports the
	 * difference from its last reading as work done.
	 */
	private int processedProjects;
	private int projectCount;
	/**
	 * Project being searched, read by the progress job for its subtask label; it is null until the
	 * first project starts.
	 */
	private IProject currentProject;
	/**
	 * Counts elements between cancellation checks in reportElements. It is kept across projects,
	 * so checks fall every 21 elements over the whole search.
	 */
	private int cancelCheckCounter= 0;

	/**
	 * Collects warnings and errors from every project, so charset and read problems in one project
	 * do not stop the others.
	 */
	private final MultiStatus status;

	/**
	 * 0 searches types, 1 to 4 search struct members and 5 searches macros; kinds 3 and 4 also
	 * filter the elements by layer class in reportElements.
	 */
	private int searchKind;
	private boolean includeDerived;
	private TextSearchVisitorCommon.ReusableMatchAccess matchAccess;
	private boolean includeLocal;
	private IEPluginConfig pluginConfig;
	private String searchLabel;

	/**
	 * @param searchKind 0 searches types, 5 searches macros and the other kinds search struct members.
	 */
	public TypeSearchVisitor(IEPluginConfig pluginConfig, TextSearchRequestor requestor,
			Pattern pattern, String searchLabel, int searchKind, boolean includeDerived, 
			boolean includeLocal) {
		this.requestor= requestor;
		this.status= new MultiStatus("org.eclipse.search", IStatus.OK, SearchMessages.searchStatusTitle, null); //$NON-NLS-1$
		// An empty pattern leaves the matcher null, which search uses to pick the search-all task
		// name.
		this.matcher = pattern.pattern().length() == 0 ? null : pattern.matcher(""); //$NON-NLS-1$
		this.searchKind= searchKind;
		this.includeDerived= includeDerived;
		this.matchAccess= new TextSearchVisitorCommon.ReusableMatchAccess();
		this.pluginConfig = pluginConfig;
		this.searchLabel= searchLabel;
		this.includeLocal= includeLocal;
	}

	/**
	 * Runs the search and returns the collected status. The finally blocks stop the progress job
	 * first, then close the monitor and end reporting, even when a cancellation exception escapes.
	 */
	public IStatus search(IFile[] files, IProgressMonitor monitor) {
		this.monitor= monitor == null ? new NullProgressMonitor() : monitor;
		this.processedProjects= 0;

		// Keyed by project name so that files from the same project count once; for example, five
		// files in two projects give projectCount 2, which is also the monitor's total work.
		HashMap projectsMap= new HashMap();
		for (int i= 0; i < files.length; i++) {
			IProject proj= files[i].getProject();
			if (!projectsMap.containsKey(proj.getName())) {
				projectsMap.put(proj.getName(), proj);
			}
		}
		this.projectCount= projectsMap.size();
		this.currentProject= null;
		Job monitorUpdateJob= new Job(SearchMessages.progressJobName) {
			private int workedSoFar= 0;

			@Override
			public IStatus run(IProgressMonitor mon) {
				while (!mon.isCanceled()) {
					IProject project= currentProject;
					if (project != null) {
						String projectName= project.getName();
						Object[] args= new Object[]{projectName, processedProjects, projectCount};
						TypeSearchVisitor.this.monitor.subTask(MessageFormat.format(SearchMessages.progressSubTask, args));
						// Reports only the projects finished since the last poll; after readings
						// of 1 and then 3 it adds 2, so the total worked equals processedProjects.
						int steps= processedProjects - workedSoFar;
						TypeSearchVisitor.this.monitor.worked(steps);
						workedSoFar+= steps;
					}
					try {
						Thread.sleep(100); // refresh by 100 ms
					} catch (InterruptedException e) {
						// An interrupt ends the polling loop.
						return Status.OK_STATUS;
					}
				}
				return Status.OK_STATUS;
			}
		};
		try {
			String searchDescr= matcher == null ? SearchMessages.searchAllTaskName : MessageFormat.format(SearchMessages.searchPatternTaskName, 
					searchLabel.toLowerCase(), matcher.pattern().pattern());
			this.monitor.beginTask(searchDescr, projectCount);
			monitorUpdateJob.setSystem(true);
			// While a build runs the job is not scheduled, so no subtask or worked updates are
			// made during this search.
			if (!DVTStartupConstants.buildRunning.get())
				monitorUpdateJob.schedule();
			try {
				requestor.beginReporting();
				searchProjects(projectsMap);
				return this.status;
			} finally {
				monitorUpdateJob.cancel();
			}
		} finally {
			this.monitor.done();
			requestor.endReporting();
		}
	}
    
	public IStatus searchScope(TextSearchScope scope, IProgressMonitor monitor){
		return search(scope.evaluateFilesInScope(this.status), monitor);
	}

	/**
	 * Searches projects in the map's iteration order and stops early only when searchProject
	 * returns false; prepare and clearDocuments, from the base class, bracket the loop.
	 */
	private void searchProjects(HashMap projectsMap) {
		prepare();
		for (Iterator it= projectsMap.values().iterator(); it.hasNext();) {
			this.currentProject= (IProject) it.next();
			if (!searchProject(currentProject)) {
				break;
			}
		}
		clearDocuments();
	}
	
	/**
	 * Returns false only after a StackOverflowError, which ends the whole search. A project with
	 * no reflection model, no matching elements or a recorded error returns true, and the loop
	 * goes on.
	 */
	private boolean searchProject(IProject project) {
		try {
			RfProject proj = pluginConfig.getRfManager().getRfProject(project);
			if (proj == null) {
				return true;
			}
			
			ArrayList<RfDefElement> elements = new ArrayList<RfDefElement>();
			// Kind 4 always includes subtypes; kinds 0, 1, 2, 3 and 5 include them only when
			// includeDerived is set.
			boolean searchSubTypes = 
				(includeDerived && (searchKind == 0 
						|| searchKind == 1
						|| searchKind == 2
						|| searchKind == 3
						|| searchKind == 5))
				|| searchKind == 4;
			//find type
			Matcher m;
			// Tried in order on the user's regex text: namespace::struct\.member, namespace::name
			// and struct\.member, where \. is an escaped dot in that text. For example, the text
			// pkg::my_s\.len matches the first, giving pkg, my_s and len.
			String patterns[] = new String[]{"(.+)::(.+)\\\\\\.(.+)", "(.+)::(.+)", "(.+)\\\\\\.(.+)"};  //$NON-NLS-1$ $NON-NLS-2$
			// stays at patterns.length when no pattern matches
			int patternFound = patterns.length;
			m = null;
			// With no matcher (empty pattern) every sub-pattern stays null.
			String userRegex = matcher == null ? null : matcher.pattern().pattern();
			int userFlags = matcher == null ? 0 : matcher.pattern().flags();
			// The first match wins, so text holding both :: and \. is split by the first pattern,
			// not by the second or third.
			for (int i = 0; userRegex != null && i < patterns.length; i++) {
				Pattern pattern = Pattern.compile(patterns[i]);
				Matcher newM = pattern.matcher(userRegex);
				if (newM.matches()){
					m = newM;
					patternFound = i;
					break;
				}
			}
			
			if (searchKind == 0){
				// Two regex pattern need to be used. 
				// One to identify between multiple namespaces
				// Another to match classes inside namespaces
				
				String namespacesPattern = null;
				String typePattern = null;
				
				// Only a namespace::type split is used; any other text, including a struct\.member
				// form, becomes the type pattern as a whole.
				if (m!=null && patternFound == 1){
					namespacesPattern = m.group(1);
					typePattern = m.group(2);
				}else{
					typePattern = userRegex;
				}
				
				int flags = userFlags;
				// Each part is compiled with the user's flags, so options such as case
				// insensitivity carry over to every part.
				Pattern namespacesSearchPattern = namespacesPattern != null ? Pattern.compile(namespacesPattern, flags) : null;
				Pattern typeSearchPattern = typePattern != null ? Pattern.compile(typePattern, flags) : null;
				elements.addAll(proj.getTypes(7, searchSubTypes, 
						namespacesSearchPattern, typeSearchPattern));
			}else{ 
				if(searchKind == 5 ){
					Pattern searchPattern = matcher == null ? null : matcher.pattern();
					proj.getMacros(false, includeLocal, includeDerived, searchPattern).forEach(macro -> elements.addAll(macro.getLayers()));
				}else{
					
					String namespacesPattern = null;
					String structPattern = null;
					String memberPattern = null;
					// patternFound 3 means no split pattern matched, so the whole text filters
					// members only. A namespace::name form, handled just below, also falls back to
					// a whole-text member filter.
					if (patternFound == 3){
						memberPattern = userRegex;
					}else{
						if (m!=null && patternFound == 2){
							structPattern = m.group(1);
							memberPattern = m.group(2);
						}else{
							if (patternFound == 1){
								memberPattern = userRegex;
							}else{
								if (m!=null && patternFound == 0){
									namespacesPattern = m.group(1);
									structPattern = m.group(2);
									memberPattern = m.group(3);
								}
							}
						}
					}
					
					int flags = userFlags;
					Pattern namespacesSearchPattern = namespacesPattern != null ? Pattern.compile(namespacesPattern, flags) : null;
					Pattern structSearchPattern = structPattern != null ? Pattern.compile(structPattern, flags) : null;
					Pattern memberSearchPattern = memberPattern != null ? Pattern.compile(memberPattern, flags) : null;
					if (searchKind == 1){
						elements.addAll(proj.getStructMembers(1, searchSubTypes, namespacesSearchPattern, structSearchPattern, 
								memberSearchPattern));
					} else if (searchKind == 2){
						elements.addAll(proj.getStructMembers(4, searchSubTypes, namespacesSearchPattern, structSearchPattern, 
								memberSearchPattern));
					} else if (searchKind == 3 || searchKind == 4){
						elements.addAll(proj.getStructMembers(2, searchSubTypes, namespacesSearchPattern, structSearchPattern, 
								memberSearchPattern));
					}
				}
			}
			if (elements.isEmpty()){
				// nothing was found
				return true;
			}				
			return reportElements(elements);
		} catch (UnsupportedCharsetException e) {
			Object[] args = new Object[] { describeResource(project), project.getFullPath().makeRelative().toOSString()};
			String message = MessageFormat.format(SearchMessages.unsupportedCharsetError, args);
			// Charset problems are recorded as warnings, and the search goes on to the next
			// project.
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e)); //$NON-NLS-1$
		} catch (IllegalCharsetNameException e) {
			Object[] args= new Object[] { describeResource(project), project.getFullPath().makeRelative().toOSString()};
			String message= MessageFormat.format(SearchMessages.illegalCharsetError, args);
			status.add(new Status(IStatus.WARNING, "org.eclipse.search", IStatus.WARNING, message, e)); //$NON-NLS-1$
		} catch (CoreException e) {
			Object[] args= new Object[] { describeError(e), project.getFullPath().makeRelative().toOSString()};
			String message= MessageFormat.format(SearchMessages.readProjectError, args);
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e)); //$NON-NLS-1$
		} catch (StackOverflowError e) {
			// A regex too deep for the matcher overflows the stack; the error is recorded, and
			// false makes searchProjects stop at this project.
			String message= SearchMessages.patternTooComplexError;
			status.add(new Status(IStatus.ERROR, "org.eclipse.search", IStatus.ERROR, message, e)); //$NON-NLS-1$
			return false; //abort
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Counted even when the project failed, so progress still reaches projectCount.
			processedProjects++;
		}
		// Cancellation is checked here once per project, besides the check every 21 elements in
		// reportElements; the exception leaves through search's finally blocks.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException(SearchMessages.canceledMessage);
		}
		return true;
	}
	
	/**
	 * Reports each element as one match on its start line. Elements are skipped when they are
	 * null, filtered out by kind, without a file, rejected by the requestor or without a document.
	 * Returns true whenever it returns normally.
	 */
	private boolean reportElements(ArrayList<RfDefElement> elements) throws CoreException {
		try{
			for (RfDefElement element : elements){
				// Post-increment makes the check run when the counter reads 20, that is on every
				// 21st element, and the counter then restarts at 0.
				if (cancelCheckCounter++ == 20) {
					if (monitor.isCanceled()) {
						throw new OperationCanceledException("Operation Canceled");
					}
					cancelCheckCounter = 0;
				}
				// Kind 4 keeps only RfCoverLayer elements; kind 3 drops RfOnEventLayer and
				// RfCoverLayer ones.
				if (searchKind == 4 && 
						!(element instanceof RfCoverLayer))
					continue;
				
				if (searchKind == 3 && 
						(element instanceof RfOnEventLayer || element instanceof RfCoverLayer))
					continue;

				if (element == null)
					continue;
				
				IFile f = (IFile) element.getInternalAdapter(IResource.class);
				if (f != null && DVTFileUtils.getInstance().validateResource(f, monitor) 
						&& f.getFullPath() != null) {
					if (!requestor.acceptFile(f)) {
						continue;
					}
					TextFileBufferInfo fileBufInfo = DVTFileUtils.getInstance().getBufferInfo(f);
					IPath location = fileBufInfo.getPath();
					LocationKind locationKind = fileBufInfo.getLocationKind();
					
					// The base-class lookup is tried first. Otherwise the buffer manager supplies
					// the document; the buffer is connected only if it was not already open and is
					// disconnected right after, so its connection count is left as found.
					IDocument cachedDoc = findDocument(f);
					if (cachedDoc == null) {
						ITextFileBufferManager bufferManager= FileBuffers.getTextFileBufferManager();
						ITextFileBuffer cachedVersion= bufferManager.getTextFileBuffer(location, locationKind);
						boolean isCached= cachedVersion != null;
						if (!isCached) {
							bufferManager.connect(location, locationKind, null);
						}
						cachedDoc = bufferManager.getTextFileBuffer(location, locationKind).getDocument();
						if (!isCached) {
							bufferManager.disconnect(location, locationKind, null);
						}
					}
					
					if (cachedDoc == null) {
						continue;
					}
										
					int offsetA = 0;
					int offsetB = 0;
					
					DocumentCharSequence ds = new DocumentCharSequence(cachedDoc, true);
				    // getStartLine counts from 1 while document lines count from 0. The length
				    // from getLineLength includes the line delimiter, so a macro match covers the
				    // delimiter too.
				    int offset= cachedDoc.getLineOffset(element.getStartLine()-1);
				    String line = cachedDoc.get(offset, cachedDoc.getLineLength(element.getStartLine()-1));
				    
					// macros are reported on the whole line
					if (searchKind==5){
						offsetA = 0;
						offsetB = line.length();
					}else{
						// A whole-word hit is preferred: for name len in "int length; int len;",
						// indexOf alone would land inside length at 4, while the word-bounded
						// search finds 16. If neither finds the name, indexOf gives -1 and no
						// match is reported.
						Pattern searchPattern = Pattern.compile("\\b"+element.getName()+"\\b");
						Matcher searchMatcher = searchPattern.matcher(line);
						if (searchMatcher.find()){
							offsetA = searchMatcher.start();
						}else{
							offsetA = line.indexOf(element.getName());
						}
						offsetB = offsetA + element.getName().length();
					}
					if (offsetA >= 0) {
						// Adding the line start turns the column into a document offset; the same
						// match access instance is refilled for every match.
						matchAccess.setMatch(f, offset + offsetA, offsetB-offsetA, ds);
						if (!requestor.acceptPatternMatch(matchAccess))
							continue;
					}
				}
			}
			
		} catch (CoreException e) {
			// CoreException and runtime exceptions, cancellation included, go back to
			// searchProject; only other checked exceptions, such as BadLocationException from the
			// document, are logged here.
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}
	
	
}
