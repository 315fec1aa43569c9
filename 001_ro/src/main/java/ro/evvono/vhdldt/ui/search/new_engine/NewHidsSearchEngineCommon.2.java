/*
 * Runs a reference search or a semantic search for a named element and feeds the results into an
 * Eclipse text search result. runSearch stores the target, result and monitor in fields and builds
 * a scope calculator, a file-availability manager and a deduplicating hits listener.
 * dispatchSearch then chooses subclass-specific semantic matching (computeMatches) or reference
 * computation. The listener turns each new SearchHit into a FileMatch and buffers it in
 * fileMatches. The buffer is flushed to the result whenever the hit's file path changes and again
 * when the search ends. The two inherited search methods do no work; only runSearch searches.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.FilesAndProjectsOfScopeCalculator;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfGUIReferencesUtils;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfReferencesUtils;
import ro.evvono.vhdldt.ui.search.text.FileMatch;
import ro.evvono.vhdldt.ui.search.text.FileSearchQuery;

@SuppressWarnings("restriction")
abstract public class NewHidsSearchEngineCommon extends TextSearchEngine {
	
	/**
	 * Prefix of the benchmark messages for the references search time.
	 */
	public static final String BENCHMARK_MESSAGE = "[REFERENCES ENGINE BENCHMARK] VHDLDT - NEW SEARCH ENGINE - time for references of ";
	protected boolean caseSensitive = false;
	private boolean ignoreCase = false;
	private String operationName;
	protected IRfNamedElement target;
	private IProject project;
	private AbstractTextSearchResult searchResult;
	/**
	 * Buffer of matches waiting to be pushed to searchResult; it is flushed on a path change and
	 * at the end of runSearch.
	 */
	private HashSet<BaseFileMatch> fileMatches;
	private boolean searchAll;
	protected IProgressMonitor progressMonitor;
	protected FilesAndProjectsOfScopeCalculator scopeCalculator;
	/**
	 * Path of the previous hit; starting as null makes the first hit count as a path change.
	 */
	private ParserPath lastPath;
	private RWSearchTypeEnum accessType;
	private FileSearchQuery searchQuery;

	protected NewHidsSearchEngineCommon(boolean caseSensitive, String operationName, RWSearchTypeEnum accessType, IProject project, FileSearchQuery searchQuery) {
		this.caseSensitive = caseSensitive;
		fileMatches = new HashSet<BaseFileMatch>();
		lastPath = null;
		this.operationName = operationName;
		this.accessType = accessType;
		this.project = project;
		this.searchQuery = searchQuery;
	}
	
	// the two methods below are not supported by this engine and always return null
	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern pattern,
			IProgressMonitor monitor) {
		return null;
	}

	@Override
	public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
		return null;
	}	

	public IStatus runSearch(IRfNamedElement element, FileTextSearchScope scope, AbstractTextSearchResult textResult,
			Pattern searchPattern, IProgressMonitor monitor, DVTEditor editor, int offset, IRfScopeElement scopeElement) {
		try {
			target = element;
			searchResult = textResult;
			// A null monitor is replaced so that the later beginTask and done calls need no null
			// checks.
			progressMonitor = monitor == null ? new NullProgressMonitor() : monitor;
			scopeCalculator = new FilesAndProjectsOfScopeCalculator(scope);
			final String name = target.getName();
			final String opDescription = operationName.toLowerCase();
			final String description = MessageFormat.format(SearchMessages.searchProgressMessage, opDescription, name);
			progressMonitor.beginTask(description, 100);
			
			//start time for computing references of name
			long start = System.currentTimeMillis();

			// Duplicate detection depends on SearchHit equality; a new set per run keeps runs
			// independent.
			final Set<SearchHit> hits = new HashSet<SearchHit>();
			IReportHitsListener<SearchHit> hitsListener = createHitsListener(hits);

			// used to check whether the searched files are available
			FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(scopeCalculator.getFilesAndProjects()),
					monitor, false);

			// dispatch the implementation of the search - it depends on the search kind
			dispatchSearch(hitsListener, searchPattern, fileManager, editor, offset, scopeElement);

			// Publishes the matches of the last file, which no path change would ever flush.
			VHDLRfReferencesUtils.flushMatches(fileMatches, searchResult);

			VHDLRfGUIReferencesUtils.logComputeReferencesTime(target, start);
			// Paths found out of sync during the search are handed to the query so it can report
			// them.
			searchQuery.setUnsyncedPaths(fileManager.getUnsyncedPaths());
		} catch (final RfNamedElementVisitorException e) {
			// Cancellation arrives wrapped in this exception and is not logged; other causes are.
			if (!(e.getCause() instanceof OperationCanceledException)) {
				DVTLogger.INSTANCE.logError(e.getCause());
			}
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			progressMonitor.done();
			// Flushing again here makes sure matches buffered before an exception or cancellation
			// still reach the result.
			VHDLRfReferencesUtils.flushMatches(fileMatches, searchResult);
		}

		// OK is returned even when an error was caught; failures are only logged.
		return Status.OK_STATUS;
	}

	// additional wrapper for the hit listener that stores the matches and 
	// also the search engine uses this to push the file data in the search result window
	// + eliminates duplicates
	private IReportHitsListener<SearchHit> createHitsListener(final Set<SearchHit> hits) {
		// Raw listener type: addMatch receives Object and casts it to SearchHit. getMatches
		// returns null, so hits reach callers only through searchResult.
		return new IReportHitsListener() {
			@Override
			public Set<SearchHit> getMatches() {
				return null;
			}

			@Override
			public void addMatch(Object obj) {
				processHit((SearchHit) obj);
			}
			
			public void processHit(SearchHit searchHit) {
				try {
					// A hit reported twice, for example by both searches in computeReferences, is
					// converted only once.
					if (hits.contains(searchHit)) {
						return; // hit already processed
					}
					hits.add(searchHit);
					ParserPath path = searchHit.getParserPath();
					// If hits from one file arrive interleaved with hits from other files, that
					// file's matches are flushed in several batches.
					if (!path.equals(lastPath)) {
						lastPath = path;
						// when the file changed, flush the matches already computed
						VHDLRfReferencesUtils.flushMatches(fileMatches, searchResult);
					}
	
					IFile file = DVTFileUtils.getInstance().getFile(searchHit.getProject(), path.path);
					// A hit whose workspace file cannot be resolved is dropped, although it stays
					// in hits.
					if (file == null) {
						return;
					}
	
					LineElement elem = new LineElement(file, searchHit.getLineNumber(), searchHit.getOffset(), searchHit.getLineContents());
					elem.setPackage(searchHit.getPackage());
					elem.setScopeInfo(searchHit.getScopeInfo());
					elem.setHighlight(searchHit.getHighlightText(), searchHit.getHighlightOffset(), searchHit.isPotential());
					elem.setLineLength(searchHit.getLineLength());
					
					int length = searchHit.getLength();
					FileMatch fileMatch = new FileMatch(file, searchHit.getOffset(), length, searchHit.isPotential(), elem, searchHit.isReadAccess(), searchHit.isWriteAccess());
					fileMatch.setElement(searchHit.getElement());
					fileMatch.setContext(searchHit.getContext());
	
					// The access-type filter runs after the match is built; a skipped hit stays in
					// hits, so a repeat of it is not reconsidered.
					if (VHDLRfReferencesUtils.shouldSkipReadersWritersUsages(accessType, searchHit.getScopeInfo())) {
						return;
					}
					fileMatches.add(fileMatch);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	
	private void dispatchSearch(final IReportHitsListener<SearchHit> hitsListener, Pattern searchPattern,
			final FileSynchedAndAvailableManager fileManager, DVTEditor editor, final int offset, final IRfScopeElement scopeElement) throws Exception {
		// Semantic targets go to the subclass's computeMatches; all others go to
		// computeReferences.
		if (VHDLRfReferencesUtils.isSemanticSearch(target)) { // search only for semantic nodes
			VHDLRfReferencesUtils.logDebug("[SEARCH ENGINE TRIGGERED FROM VHDL FILE] Computing semantic search for " + target.getKindName() + " '" + target.getName() + "'");
			computeMatches(hitsListener, searchPattern, fileManager);
		} else {
			VHDLRfReferencesUtils.logDebug("[SEARCH ENGINE TRIGGERED FROM VHDL FILE] Computing references for " + target.getKindName() + " '" + target.getName() + "'");
			// compute references
			computeReferences(hitsListener, editor, offset, scopeElement, fileManager);
		}
	}

	/**
	 * Implemented by subclasses; it must report hits through hitsListener so that they are
	 * deduplicated and buffered.
	 */
	abstract void computeMatches(IReportHitsListener<SearchHit> hitsListener, Pattern searchPattern,
			FileSynchedAndAvailableManager fileManager) throws Exception;
	
	/**
	 * First searches the target itself. When an editor and a valid offset are given, it also asks
	 * RfSearchUtils for the element at that editor position and, if checkEquals says it differs
	 * from the target, searches it too with its own name. Both searches share the listener, so
	 * overlapping hits are merged.
	 */
	void computeReferences(IReportHitsListener<SearchHit> hitsListener, final DVTEditor editor, final int offset,
			final IRfScopeElement scopeElement, final FileSynchedAndAvailableManager fileManager) {
		
		// search for the received node
		RfSearchUtils.computeReferences(hitsListener, project, target, null, target.getName(), progressMonitor,
				new HashMap(), fileManager, caseSensitive, ignoreCase, searchAll, false, false);
		// Without an editor, or with offset -1, there is no position to resolve, so only the
		// target is searched.
		if (editor == null || offset == -1) {
			return;
		}

		// try to see if other elements can be searched
		IRfNamedElement elementToSearch = RfSearchUtils.getElementToSearch(target, scopeElement, editor, offset);
		if (!target.checkEquals(elementToSearch)) {
			// if a different element is found, search it as well
			RfSearchUtils.computeReferences(hitsListener, project, elementToSearch, null, elementToSearch.getName(),
					progressMonitor, new HashMap(), fileManager, caseSensitive, ignoreCase, searchAll, true, false);
		}
	}

}
