/*
 * Runs a references or semantic search for one named element and collects the hits as file matches
 * for the search view. runSearch sets up shared state (target, result, monitor, scope calculator),
 * then dispatchSearch picks either the subclass's semantic search or the reference search, both
 * reporting to a listener from createHitListener. That listener drops duplicate hits, turns each
 * hit into a FileMatch and queues it in matches, flushing the queue into searchResult whenever the
 * hit's file changes and again when runSearch ends. Of the search methods here, only runSearch
 * does any work; the TextSearchEngine overrides return null.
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

/**
 * Subclasses only have to supply searchSemantic; targetElement, progressMonitor, scopeCalculator
 * and includeReaders are protected so that it can reach them.
 */
public abstract class NewHidsSearchEngineCommon extends TextSearchEngine {

    public static final String benchmarkPrefix = "[REFERENCES ENGINE BENCHMARK] VHDLDT - NEW SEARCH ENGINE - time for references of ";

    protected boolean includeReaders;
    private boolean includeWriters;
    private String searchKind;

    protected IRfNamedElement targetElement;
    private IProject project;
    private AbstractTextSearchResult searchResult;
    /**
     * Matches waiting to be flushed, shared by the hit listener and runSearch; being a HashSet, an
     * equal match is held only once per batch.
     */
    private HashSet<BaseFileMatch> matches;
    private boolean includeExternal;
    protected IProgressMonitor progressMonitor;
    protected FilesAndProjectsOfScopeCalculator scopeCalculator;
    /**
     * File of the last handled hit; a different path triggers a flush, so starting at null makes
     * the first hit flush the still empty queue.
     */
    private ParserPath lastPath;
    private RWSearchTypeEnum rwSearchType;
    private FileSearchQuery query;

    protected NewHidsSearchEngineCommon(boolean includeReaders, String searchKind,
            RWSearchTypeEnum rwSearchType, IProject project,
            FileSearchQuery query) {
        super();
        this.includeReaders = includeReaders;
        this.matches = new HashSet<>();
        lastPath = null; //initially no file is selected
        this.searchKind = searchKind;
        this.rwSearchType = rwSearchType;
        this.project = project;
        this.query = query;
    }
    
    @Override
    public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
        // Not supported by this engine.
        return null;
    }

    @Override
    public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
        // Not supported by this engine.
        return null;
    }

    /**
     * Always returns OK_STATUS, since failures are logged and cancellation is swallowed. caller
     * and offset are optional: a null caller or an offset of -1 skips the extra cursor-element
     * pass in searchByReferences.
     */
    public IStatus runSearch(IRfNamedElement element, FileTextSearchScope scope, AbstractTextSearchResult result, Pattern searchPattern, IProgressMonitor monitor, DVTEditor caller, int offset, IRfScopeElement curScope) {
        try {
            targetElement = element;
            searchResult = result;
            // A null monitor is replaced so the progress calls below and in finally need no null
            // checks; the availability manager is still given the original argument.
            progressMonitor = monitor == null ? new NullProgressMonitor() : monitor;
            scopeCalculator = new FilesAndProjectsOfScopeCalculator(scope);
            String elementName = targetElement.getName();
            String iRfNamedElementKind = searchKind.toLowerCase();
            String message = MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, iRfNamedElementKind, elementName);
            progressMonitor.beginTask(message, 100);
            long timeBeforeCompute = System.currentTimeMillis();
            // hitSet lives for this run only, so duplicate suppression covers hits reported by
            // both reference passes but not hits from earlier runs.
            HashSet<SearchHit> hitSet = new HashSet<>();
            IReportHitsListener reportHitsListener = createHitListener(hitSet);
            FileSynchedAndAvailableManager synchedAndAvailableManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(scopeCalculator.getFilesByProject()), monitor, false);
            dispatchSearch(reportHitsListener, searchPattern, synchedAndAvailableManager, caller, offset, curScope);
            // Flushes the last file's queued matches, which no later path change would send.
            VHDLRfReferencesUtils.flushMatches(this.matches, searchResult);
            VHDLRfGUIReferencesUtils.logComputeReferencesTime(targetElement, timeBeforeCompute);
            query.setParserPaths(synchedAndAvailableManager.getUnavailablePaths());
        } catch (RfNamedElementVisitorException ex) {
            // An RfNamedElementVisitorException wrapping OperationCanceledException signals
            // cancellation, so nothing is logged; any other cause is logged unwrapped.
            if (!(ex.getCause() instanceof OperationCanceledException)) {
                DVTLogger.INSTANCE.logError(ex.getCause());
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        } finally {
            // The flush is repeated here so matches queued before an exception still reach
            // searchResult.
            progressMonitor.done();
            VHDLRfReferencesUtils.flushMatches(this.matches, searchResult);
        }
        return Status.OK_STATUS;
    }

    /**
     * Creates a listener that turns each distinct search hit into a file match.
     */
    private IReportHitsListener<SearchHit> createHitListener(Set<SearchHit> hits) {
        // A hit is recorded in the set before its file is resolved, so a hit whose file cannot be
        // resolved, or whose read/write kind is filtered out, is not handled again if reported
        // twice.
        return new IReportHitsListener() {
            public void handleHit(SearchHit hit) {
                try {
                    if (hits.contains(hit)) {
                        return;
                    }
                    hits.add(hit);
                    ParserPath parserPath = hit.getPath();
                    // A change of file flushes the queue before this hit's match is added, so when
                    // hits come grouped by file each flush carries the matches of one path.
                    if (!parserPath.equals(lastPath)) {
                        lastPath = parserPath;
                        VHDLRfReferencesUtils.flushMatches(matches, searchResult);
                    }
                    IFile iFile = DVTFileUtils.getInstance().resolveRelativeFile(hit.getProject(), parserPath.path);
                    if (iFile == null) {
                        return;
                    }
                    LineElement lineElement = new LineElement(iFile, hit.getStartOffset(), hit.getEndOffset(), hit.getSearchText());
                    lineElement.setLabel(hit.getDescription());
                    lineElement.setRWKind(hit.getRWKind());
                    lineElement.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());
                    lineElement.setMarked(hit.isNotified());
                    int rank = hit.getRank();
                    FileMatch fileMatch = new FileMatch(iFile, hit.getEndOffset(), rank, hit.isContextual(), lineElement, hit.isSuppressed(), hit.isExact());
                    fileMatch.setInstanceElement(hit.getInstance());
                    fileMatch.setHitType(hit.getHitType());
                    // The read/write filter runs after the path bookkeeping, so an excluded hit
                    // can still close the previous file's batch.
                    if (VHDLRfReferencesUtils.shouldSkipReadersWritersUsages(rwSearchType, hit.getRWKind()))
                        return;
                    matches.add(fileMatch);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            // The listener keeps no collection of its own; hits are tracked in the set given to
            // createHitListener and matches in the outer queue.
            @Override
            public Set<SearchHit> getMatches() {
                return null;
            }

            // The cast runs outside handleHit's try block, so an argument that is not a SearchHit
            // throws ClassCastException back to the reporter.
            @Override
            public void addMatch(Object hit) {
                handleHit((SearchHit) hit);
            }
        };
    }

    /**
     * VHDLRfReferencesUtils.isSemanticSearch decides the branch; each branch first logs a debug
     * line naming the element's kind and name.
     */
    private void dispatchSearch(IReportHitsListener<SearchHit> reportHitsListener, Pattern searchPattern,
            FileSynchedAndAvailableManager synchedAndAvailableFiles, DVTEditor caller, int offset, IRfScopeElement curScope) throws Exception {
        if (VHDLRfReferencesUtils.isSemanticSearch(targetElement)) {
            VHDLRfReferencesUtils.logDebug(new StringBuilder().append("[SEARCH ENGINE TRIGGERED FROM VHDL FILE] Computing semantic search for ").append(targetElement.getKindName()).append(" '").append(targetElement.getName()).append("'").toString()); //$NON-NLS-2$ //$NON-NLS-3$
            searchSemantic(reportHitsListener, searchPattern, synchedAndAvailableFiles);
        } else {
            VHDLRfReferencesUtils.logDebug(new StringBuilder().append("[SEARCH ENGINE TRIGGERED FROM VHDL FILE] Computing references for ").append(targetElement.getKindName()).append(" '").append(targetElement.getName()).append("'").toString()); //$NON-NLS-2$ //$NON-NLS-3$
            searchByReferences(reportHitsListener, caller, offset, curScope, synchedAndAvailableFiles);
        }
    }
    
    /**
     * First collects the references of targetElement. When called from an editor with a known
     * offset, it also resolves the element at that position and, if it differs from the target,
     * collects its references too, with the flag that the first call passes as false set to true.
     * Both calls get a fresh map and share one listener, so a hit found by both is kept once.
     */
    void searchByReferences(IReportHitsListener<SearchHit> reportHitsListener, DVTEditor caller,
            int offset, IRfScopeElement curScope, FileSynchedAndAvailableManager synchedAndAvailableFiles) {
        RfSearchUtils.computeReferences(reportHitsListener, project, targetElement, null, targetElement.getName(), progressMonitor, new HashMap(), synchedAndAvailableFiles, includeReaders, includeWriters, includeExternal, false, false);
        if (caller != null && offset != -1) {
            IRfNamedElement mainElement = RfSearchUtils.getElementToSearch(targetElement, curScope, caller, offset);
            if (!targetElement.checkEquals(mainElement)) {
                RfSearchUtils.computeReferences(reportHitsListener, project, mainElement, null, mainElement.getName(), progressMonitor, new HashMap(), synchedAndAvailableFiles, includeReaders, includeWriters, includeExternal, true, false);
            }
        }
    }
    
    /**
     * Supplied by subclasses; reports hits through the given listener, and any exception it throws
     * is logged by runSearch.
     */
    abstract void searchSemantic(IReportHitsListener<SearchHit> reportHitsListener, Pattern searchPattern,
            FileSynchedAndAvailableManager synchedAndAvailableFiles) throws Exception;
}
