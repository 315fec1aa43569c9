/*
 * Runs a search for one named element over the files of a scope and turns each reported hit into a
 * file match on a search result. runSearch stores the request in fields and builds the per-project
 * file map and a hit listener. dispatchSearch then picks either a subclass's searchSemantic or the
 * reference computation, and both report back through that listener. The listener shares state
 * with the engine: a per-file buffer of matches that is flushed whenever the hit path changes, the
 * getter and setter functions it collects for later passes, and a line-element map that is
 * resolved into paths after all hits arrive. rwSearchType is switched during the getter and setter
 * passes so the listener tags those hits.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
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

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.FilesAndProjectsOfScopeCalculator;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.text.FileMatch;
import ro.evvono.vlogdt.ui.search.text.FileSearchQuery;

/**
 * Base for engines driven through runSearch rather than the pattern-based TextSearchEngine entry
 * points; subclasses supply only searchSemantic.
 */
@SuppressWarnings("restriction")
public abstract class NewHidsSearchEngineCommon extends TextSearchEngine {

    public static final String REFERENCES_BENCHMARK_PREFIX = "[REFERENCES ENGINE BENCHMARK] VLOGDT - NEW SEARCH ENGINE - time for references of ";

    /**
     * Set once in the constructor; passed to every computeReferences call and, when false, allows
     * reader and writer collection for class fields.
     */
    protected boolean exactMatch;
    /**
     * Set on each runSearch call; when true, the listener collects no getter or setter functions.
     */
    protected boolean declarationsOnly;

    protected String queryLabel;
    /**
     * Taken from the query label and lowercased only to build the progress task text; queryLabel
     * above holds the query's search text instead.
     */
    private String searchTerm;
    protected IRfNamedElement targetElement;
    private ElementPath elementPath;
    private AbstractTextSearchResult searchResult;
    /**
     * Holds the matches of the file currently being reported; flushed into searchResult when a hit
     * from another path arrives and again when runSearch ends.
     */
    private HashSet<BaseFileMatch> fileMatches;
    protected boolean fullSearch;
    protected IProgressMonitor progressMonitor;

    /**
     * Path of the last processed hit; it starts null, so the first hit always triggers a flush of
     * the still-empty buffer.
     */
    private ParserPath lastParserPath = null;
    private IProject project;

    protected FilesAndProjectsOfScopeCalculator scopeCalculator;

    /**
     * Reader/writer mode of the search; computeAllReferences overwrites it for the getter and
     * setter passes and then restores it.
     */
    private RWSearchTypeEnum rwSearchType = null;

    /**
     * Filled by collectReadersWriters during the main pass; insertion-ordered sets drop
     * duplicates, so each function is searched once, in the order it was found.
     */
    private Set<RfFunction> getterFunctions = null;
    private Set<RfFunction> setterFunctions = null;

    /**
     * Maps each line element to its enclosing instance or design; updateLineElementPaths turns
     * these into element paths once the search has finished.
     */
    private Map<LineElement, IRfNamedElement> elementToNamedElement = null;

    private FileSearchQuery query;

    protected boolean includeInherited;

    protected NewHidsSearchEngineCommon(boolean exactMatch, FileSearchQuery query, RWSearchTypeEnum rwSearchTypeEnum, IProject project) {
        super();
        this.exactMatch = exactMatch;
        this.searchTerm = query.getQueryLabel();
        this.query = query;
        this.queryLabel = query.getSearchText();
        lastParserPath = null;
        this.project = project;
        this.rwSearchType = rwSearchTypeEnum;
        fileMatches = new HashSet<BaseFileMatch>();
        getterFunctions = new LinkedHashSet<RfFunction>();
        setterFunctions = new LinkedHashSet<RfFunction>();
        elementToNamedElement = new HashMap<LineElement, IRfNamedElement>();
    }

    /**
     * Returns null without searching; results of this engine come only from runSearch.
     */
    @Override
    public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
        return null;
    }

    @Override
    public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern pattern, IProgressMonitor monitor) {
        return null;
    }

    /**
     * Every path returns OK_STATUS, including failures: exceptions are only logged, and a
     * cancellation wrapped in RfNamedElementVisitorException is not logged at all.
     */
    public IStatus runSearch(IRfNamedElement targetElement, ElementPath elementPath, RfTypesResolver typesResolver, FileTextSearchScope scope, Pattern pattern,
                             IProgressMonitor monitor, boolean declarationsOnly, boolean fullSearch, AbstractTextSearchResult searchResult, String searchName,
                             BiPredicate<IHidObject, IRfClassElement> hidsWithSemanticChecker, boolean includeInherited) {
        this.targetElement = targetElement;
        this.includeInherited = includeInherited;

        this.elementPath = elementPath;
        // A forward typedef is replaced by the type it resolves to, so references are computed for
        // the real type.
        if (this.targetElement instanceof RfForwardTypedef) {
            this.targetElement = ((RfForwardTypedef) this.targetElement).getResolvedType(true);
        }
        scopeCalculator = new FilesAndProjectsOfScopeCalculator(scope);
        this.searchResult = searchResult;
        this.declarationsOnly = declarationsOnly;
        this.fullSearch = fullSearch;
        // A null monitor is replaced by a no-op one, so later progress calls need no null checks.
        this.progressMonitor = monitor == null ? new NullProgressMonitor() : monitor;

        // A null target ends the search before the try block, so no flush happens and the result
        // stays untouched.
        if (targetElement == null) {
            return Status.OK_STATUS;
        }
        try {
            String targetName = this.targetElement.getName();
            String searchTerm = this.searchTerm.toLowerCase();
            String taskDescription = MessageFormat.format(SearchMessages.TextSearchVisitor_hidssearch_task_label, searchTerm, targetName);
            final Set<SearchHit> hits = new HashSet<SearchHit>();
            Map<IProject, Set<ParserPath>> filesByProject = scopeCalculator.getFilesByProject();
            // Tracks which searched files are synced and available; its unavailable paths are
            // handed to the query after the search.
            FileSynchedAndAvailableManager fileSynchedAndAvailableManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(filesByProject),
                    progressMonitor, false);
            IReportHitsListener<SearchHit> hitsListener = createHitsListener(hits, hidsWithSemanticChecker);

            progressMonitor.beginTask(taskDescription, 100);
            long time1 = System.currentTimeMillis();

            dispatchSearch(hitsListener, typesResolver, pattern, filesByProject, fileSynchedAndAvailableManager, searchName);

            // Must follow dispatchSearch, because the listener fills elementToNamedElement and the
            // last file's buffered matches only while hits are reported.
            VlogRfReferencesUtils.updateLineElementPaths(elementToNamedElement, elementPath, project);
            VlogRfReferencesUtils.flushMatches(fileMatches, this.searchResult);

            VlogRfGUIReferencesUtils.logBenchmark(this.targetElement, time1);

            query.setParserPaths(fileSynchedAndAvailableManager.getUnavailablePaths());

            return Status.OK_STATUS;
        } catch (RfNamedElementVisitorException e) {
            if (!(e.getCause() instanceof OperationCanceledException)) {
                DVTLogger.INSTANCE.logError(e.getCause());
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            progressMonitor.done();
            VlogRfReferencesUtils.flushMatches(fileMatches, this.searchResult);
        }
        return Status.OK_STATUS;
    }

    /**
     * Builds the listener shared by every search pass; addMatch forwards to processHit, and
     * getMatches exposes the shared hits set.
     */
    private IReportHitsListener<SearchHit> createHitsListener(final Set<SearchHit> hits, BiPredicate<IHidObject, IRfClassElement> hidsWithSemanticChecker) {
        return new IReportHitsListener() {
            public void processHit(SearchHit hit) {
                try {
                    ParserPath path = hit.getPath();

                    // Hits without a path are dropped before any state changes.
                    if (path == null) {
                        return;
                    }
                    if (!path.equals(lastParserPath)) {
                        lastParserPath = path;
                        VlogRfReferencesUtils.flushMatches(fileMatches, searchResult);
                    }
                    IFile file = DVTFileUtils.getInstance().getFile(hit.getProject(), path.path);
                    if (file == null) {
                        return;
                    }
                    // Only a non-exact, non-declaration search for a class field gathers getter
                    // and setter functions; computeAllReferences searches those functions
                    // afterward.
                    if (!exactMatch && !declarationsOnly && targetElement instanceof RfField && ((RfField) targetElement).isField()
                            && targetElement.getEnclosingScope() instanceof RfClass) {
                        VlogRfReferencesUtils.collectReadersWriters(rwSearchType, hit, (RfClass) targetElement.getEnclosingScope(), targetElement, getterFunctions,
                                setterFunctions);
                    }
                    LineElement lineElement = VlogRfReferencesUtils.createLineElementForHit(file, hit);
                    lineElement.setLabel(hit.getDescription());
                    lineElement.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());

                    // During the getter or setter passes, the engine mode overrides the kind
                    // carried by the hit.
                    if (rwSearchType == RWSearchTypeEnum.GETTERS) {
                        hit.setRWKind(RWKind.GETTER);
                    } else if (rwSearchType == RWSearchTypeEnum.SETTERS) {
                        hit.setRWKind(RWKind.SETTER);
                    }
                    lineElement.setRWKind(hit.getRWKind());
                    lineElement.setMarked(hit.isNotified());
                    // The match is placed at the hit's end offset, with the hit's rank as its
                    // length.
                    int length = hit.getRank();
                    FileMatch match = new FileMatch(file, hit.getEndOffset(), length, hit.isContextual(), lineElement, hit.isSuppressed(), hit.isExact());
                    match.setHitType(hit.getHitType());
                    match.setInstanceElement(hit.getInstance());
                    // The match is marked for inherited hits, while the line element above is
                    // marked for notified hits.
                    match.setMarked(hit.isInherited());

                    setScopeInfo(hit, lineElement);
                    // A hit equal to one already seen adds no second match.
                    if (hits.contains(hit)) {
                        return;
                    }
                    hits.add(hit);

                    // A hit skipped here is still kept in the hits set, so getMatches includes it.
                    if (VlogRfReferencesUtils.shouldSkipReadersWritersUsages(rwSearchType, hit.getRWKind())) {
                        return;
                    }
                    fileMatches.add(match);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            // Decides whether the line element is hidden or records its enclosing instance or
            // design. Without an element path nothing is hidden, and a hit outside any definition
            // is hidden.
            private void setScopeInfo(SearchHit hit, LineElement lineElement) {
                if (elementPath == null) {
                    lineElement.setHidden(false);
                    return;
                }
                IRfDefElement defElement = RfSearchUtils.getScope(project, hit.getPath(), hit.getStartOffset(), hit.getEndOffset());
                if (defElement == null) {
                    lineElement.setHidden(true);
                    return;
                }
                // A reported hit whose hid path resolves into the line element needs no
                // enclosing-element mapping.
                if (hit.isReported() && VlogRfReferencesUtils.resolveHidPath(hit.getHid(), lineElement, elementPath, project)) {
                    return;
                }

                if (!(defElement instanceof RfDefElement)) {
                    // not a vlog file
                    lineElement.setHidden(false);
                    return;
                }

                // If no enclosing instance or design exists, the line stays visible and is left
                // out of the map.
                IRfNamedElement namedElement = VlogRfReferencesUtils.findEnclosingInstanceOrDesign(defElement.getNamedElement());
                if (namedElement == null) {
                    lineElement.setHidden(false);
                    return;
                }

                elementToNamedElement.put(lineElement, namedElement);
            }

            @Override
            public Set<SearchHit> getMatches() {
                return hits;
            }

            @Override
            public boolean shouldFilterIHidObject(IHidObject object, IRfClassElement elementForHierarchy) {
                // Without a checker, no hid object is ever filtered.
                if (hidsWithSemanticChecker == null) {
                    return false;
                }
                return hidsWithSemanticChecker.test(object, elementForHierarchy);
            }

            @Override
            public void addMatch(Object object) {
                processHit((SearchHit) object);
            }
        };
    }

    private void dispatchSearch(IReportHitsListener<SearchHit> hitsListener, RfTypesResolver typesResolver, Pattern pattern, Map<IProject, Set<ParserPath>> filesByProject,
                                FileSynchedAndAvailableManager fileSynchedAndAvailableManager, String searchName) {

        // isSearchQuery selects semantic search; otherwise full reference computation runs.
        if (VlogRfGUIReferencesUtils.isSearchQuery(targetElement)) {
            VlogRfReferencesUtils
                    .logDebug(new StringBuilder().append("[SEARCH ENGINE TRIGGERED FROM VLOG FILE] Computing semantic search for ").append(targetElement.getKindName())
                            .append(" '").append(targetElement.getName()).append("'").toString());
            searchSemantic(hitsListener, pattern, filesByProject, fileSynchedAndAvailableManager);
        } else {
            VlogRfReferencesUtils
                    .logDebug(new StringBuilder().append("[SEARCH ENGINE TRIGGERED FROM VLOG FILE] Computing references for ").append(targetElement.getKindName())
                            .append(" '").append(targetElement.getName()).append("'").toString());

            computeAllReferences(hitsListener, typesResolver, filesByProject, fileSynchedAndAvailableManager, searchName);
        }
    }


    /**
     * The main pass must run first, because the listener fills getterFunctions and setterFunctions
     * while it runs. The getter and setter passes then always use a full search, and the temporary
     * rwSearchType lets the listener tag their hits as GETTER or SETTER.
     */
    private void computeAllReferences(IReportHitsListener<SearchHit> hitsListener, RfTypesResolver typesResolver, Map<IProject, Set<ParserPath>> filesByProject,
                                      FileSynchedAndAvailableManager fileSynchedAndAvailableManager, String searchName) {
        RfSearchUtils.computeReferences(hitsListener, project, targetElement, typesResolver, searchName, progressMonitor, filesByProject,
                fileSynchedAndAvailableManager, exactMatch, declarationsOnly, fullSearch, false, includeInherited);

        RWSearchTypeEnum tmpRWType = rwSearchType;
        rwSearchType = RWSearchTypeEnum.GETTERS;
        for (RfFunction function : getterFunctions) {
            RfSearchUtils.computeReferences(hitsListener, project, function, typesResolver, function.getName(), progressMonitor, filesByProject,
                    fileSynchedAndAvailableManager, exactMatch, declarationsOnly, true, false, includeInherited);
        }

        rwSearchType = RWSearchTypeEnum.SETTERS;
        for (RfFunction function : setterFunctions) {
            RfSearchUtils.computeReferences(hitsListener, project, function, typesResolver, function.getName(), progressMonitor, filesByProject, fileSynchedAndAvailableManager,
                    exactMatch, declarationsOnly,
                    true, false, includeInherited);
        }

        // Restores the caller's mode, so later hits are not tagged as setters.
        rwSearchType = tmpRWType;
    }


    /**
     * Subclasses run the semantic search and report every hit through hitsListener.
     */
    abstract void searchSemantic(IReportHitsListener<SearchHit> hitsListener, Pattern pattern, Map<IProject, Set<ParserPath>> filesByProject,
                                 FileSynchedAndAvailableManager fileSynchedAndAvailableManager);
}
