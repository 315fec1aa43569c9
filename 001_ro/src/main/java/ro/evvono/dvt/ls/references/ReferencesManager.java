/*
 * Answers language-server references requests for Verilog, VHDL and e sources by running
 * model-based or query-based searches and turning their hits into LSP locations. A show* call
 * first records a special search kind (readers, writers, TLM ports, bindings, emitters,
 * constraints or instances), sometimes with the cursor parameters, and restarts a timer. The next
 * references call dispatches on that kind and falls back to a plain usage search once more than
 * three seconds have passed. Each search resolves the element under the cursor from the editor's
 * document, lets a hit listener filter results by cancellation, preferences and GUI filters, and
 * converts offsets to line/character positions. The recorded kind, the cursor parameters and the
 * cancel flag are shared singleton state, and references resets all three after every request.
 */
package ro.evvono.dvt.ls.references;

import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WorkDoneProgressManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.lazyTree.LazyTreeProgressMonitor;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.BaseInstancesSearchQuery;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceActionCommon;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.InstanceMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfPropConstraint;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceActionCommon;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.ui.search.EmittersSearchQuery;
import ro.evvono.edt.base.ui.search.ReferenceSearchPageInput;
import ro.evvono.edt.base.ui.search.SearchQueryProvider;
import ro.evvono.edt.base.ui.search.constraints.ConstraintFileMatch;
import ro.evvono.edt.base.ui.search.constraints.ConstraintLineElement;
import ro.evvono.edt.base.ui.search.constraints.ConstraintsSearchQuery;
import ro.evvono.edt.base.ui.search.constraints.InstancesSearchQuery;
import ro.evvono.edt.base.ui.search.text.FileMatch;
import ro.evvono.edt.base.ui.search.text.FileSearchResult;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.edt.base.utils.Utils;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogUsagesFilteringWrapper;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfHyperlinkDetectorCommon;
import ro.evvono.vlogdt.ui.editor.hyperlink.VlogRfHyperlinkDetector;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintSearchHit;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintsVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

/**
 * Single-constant enum used as a process-wide singleton; its fields carry one pending search
 * request from a show* call to the following references call, so concurrent requests share and
 * overwrite the same state.
 */
public enum ReferencesManager {

    INSTANCE;

    /**
     * Each progress message labels one search kind and is passed to the work-done begin, report
     * and end calls under that request's token.
     */
    private static final String referencesProgressMessage = "[dvt] Searching for references...";
    private static final String constraintsProgressMessage = "[dvt] Searching for constraints...";
    private static final String instancesProgressMessage = "[dvt] Searching for instances...";
    private static final String emittersProgressMessage = "[dvt] Searching for emitters...";
    /**
     * Holds every call kind except NO_MATCH, STRICT and CHILDREN. When the hide-overridden
     * preference is on, a Verilog hit whose call kind is in this set is dropped, so only no-match,
     * strict and children hits survive that filter.
     */
    private static final EnumSet<RfFunction.FunctionCallKind> matchingCallKinds = EnumSet.complementOf(
            EnumSet.of(RfFunction.FunctionCallKind.NO_MATCH, RfFunction.FunctionCallKind.STRICT,
                    RfFunction.FunctionCallKind.CHILDREN));
    /**
     * Pending search kind; USAGES is the default that references restores after each request, and
     * computeVlogReferences switches it temporarily to GETTERS and SETTERS so the hit listener can
     * tag accessor hits.
     */
    private RWSearchTypeEnum searchType = RWSearchTypeEnum.USAGES;
    /**
     * Cursor document and position recorded by showEmitters, showConstraints or showInstances;
     * those three searches read the element from here rather than from the references request, and
     * references clears it afterwards.
     */
    private TextDocumentPositionParams advancedReferencesParams;
    /**
     * System temporary directory, under whose "__vhdl__" subfolder collectHitLocations skips hits.
     */
    private static final String tempDirectory = System.getProperty("java.io.tmpdir");
    // flag for reference search
    private final AtomicBoolean referencesCanceled = new AtomicBoolean(false);
    // timer started when an advanced search type is requested
    private final StopWatch timeoutCustomState = new StopWatch(null);

    /**
     * Only raises the flag; running searches notice it through isCanceled, and references,
     * getReferences and the advanced searches clear it again in their finally blocks.
     */
    public void cancelReferences() {
        this.referencesCanceled.set(true);
    }

    /**
     * Restarts the timeout from zero, so the three-second window in references is measured from
     * the latest show* call.
     */
    private void resetSearchState() {
        this.timeoutCustomState.reset();
        this.timeoutCustomState.start();
    }

    /**
     * A search stops when either the caller's supplier reports cancellation or cancelReferences
     * has raised the shared flag.
     */
    private boolean isCanceled(BooleanSupplier shouldCancel) {
        return (shouldCancel.getAsBoolean() || this.referencesCanceled.get());
    }

    /**
     * Readers and writers have no dedicated branch in references; they run getReferences, where
     * this search type makes the hit listener drop usages of the other access kind.
     */
    public void showReaders() {
        this.searchType = RWSearchTypeEnum.READERS;
        this.resetSearchState();
    }

    public void showWriters() {
        this.searchType = RWSearchTypeEnum.WRITERS;
        this.resetSearchState();
    }

    /**
     * Consumed by references, which routes this kind to getConnectedTLMPorts when the call comes
     * within three seconds.
     */
    public void showConnectedTLMPorts() {
        this.searchType = RWSearchTypeEnum.CONNECTED_TLM_PORTS;
        this.resetSearchState();
    }

    /**
     * Consumed by references, which routes this kind to getBindings when the call comes within
     * three seconds.
     */
    public void showBindings() {
        this.searchType = RWSearchTypeEnum.BINDINGS;
        this.resetSearchState();
    }

    /**
     * The params are kept so getEmitters can resolve the event at this cursor even though the
     * later references request carries its own position.
     */
    public void showEmitters(final TextDocumentPositionParams params) {
        this.advancedReferencesParams = params;
        this.searchType = RWSearchTypeEnum.EMITTERS;
        this.resetSearchState();
    }

    /**
     * Like showEmitters, records the cursor for getConstraints and arms the three-second timeout.
     */
    public void showConstraints(final TextDocumentPositionParams params) {
        this.advancedReferencesParams = params;
        this.searchType = RWSearchTypeEnum.CONSTRAINTS;
        this.resetSearchState();
    }

    /**
     * Records the cursor for getInstances and arms the three-second timeout.
     */
    public void showInstances(final TextDocumentPositionParams params) {
        this.advancedReferencesParams = params;
        this.searchType = RWSearchTypeEnum.INSTANCES;
        this.resetSearchState();
    }

    /**
     * Entry point for a references request; the pending search type decides which search runs, and
     * the finally block restores defaults whether the search returns, yields null or throws.
     */
    public List<? extends Location> references(BooleanSupplier shouldCancel, ReferenceParams params) {
        try {
            // Enable timeout mechanism
            // if the timer has elapsed more than 3 seconds, the requested search type
            // has timed out
            // in this case we redirect to USAGES search
            this.timeoutCustomState.stop();
            // Example: showWriters followed by a request 1200 ms later keeps WRITERS; a request
            // 4000 ms later turns it into an ordinary usage search, so a stale show* call cannot
            // change an unrelated later request.
            if (this.timeoutCustomState.getElapsedMillis() > 3000L) {
                this.searchType = RWSearchTypeEnum.USAGES;
            }

            // if the search type is for showing emitters
            if (this.searchType == RWSearchTypeEnum.EMITTERS) {
                return this.getEmitters(shouldCancel, params);
            }

            // if the search type is for showing constraints
            if (this.searchType == RWSearchTypeEnum.CONSTRAINTS) {
                return this.getConstraints(shouldCancel, params);
            }

            // if the search type is for showing instances
            if (this.searchType == RWSearchTypeEnum.INSTANCES) {
                return this.getInstances(shouldCancel, params);
            }

            // if the search type is for showing connected TLM ports
            if (this.searchType == RWSearchTypeEnum.CONNECTED_TLM_PORTS) {
                return this.getConnectedTLMPorts(shouldCancel, params);
            }

            // if the search type is bindings
            if (this.searchType == RWSearchTypeEnum.BINDINGS) {
                return this.getBindings(shouldCancel, params);
            }

            // if the search type is for showing references -> do the search
            return this.getReferences(shouldCancel, params);
        } finally {
            // reset the advanced references params
            this.advancedReferencesParams = null;
            // reset the search type to default value
            this.searchType = RWSearchTypeEnum.USAGES;
            // even on cancel, reset the cancel flag (we want it to be reset no matter what)
            this.referencesCanceled.set(false);
        }
    }

    /**
     * Shows where an e event is emitted. The element comes from advancedReferencesParams; the
     * request params only supply the work-done token. Returns null when nothing was recorded, on
     * cancellation, on an unsuitable selection or on any exception, which is logged.
     */
    List<? extends Location> getEmitters(BooleanSupplier shouldCancel, ReferenceParams params) {
        if (this.advancedReferencesParams == null) {
            return null;
        }
        if (shouldCancel.getAsBoolean()) {
            return null;
        }

        // get the document and the element
        final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(this.advancedReferencesParams.getTextDocument().getUri());
        // The document manager is activated inside the try and deactivated in the finally, so
        // every early return still releases it.
        final DocumentManager documentManager = new DocumentManager();
        try {
            documentManager.activate();
            // The document is loaded through the document manager with a partitioner; anything
            // other than an LSDocument ends the search with null.
            IDocument document = documentManager.getDocumentWithPartitioner(new ParserPath(filePath), false, LSManager.INSTANCE.getIProject());
            if (!(document instanceof LSDocument)) {
                return null;
            }
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return null;
            }
            // The offset is taken from the recorded cursor, not from the references request.
            final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, this.advancedReferencesParams.getPosition());
            if (this.isCanceled(shouldCancel)) {
                return null;
            }

            final IRfNamedElementAndScope names = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
            if (names == null) {
                return null;
            }
            final IRfNamedElement element = names.getIRfNamedElement();
            if (element == null) {
                return null;
            }

            // we accept only events or event methods on this search type
            if (!Utils.isEventOrEventMethod(element)) {
                LClient.INSTANCE.showPopupMessage(MessageType.Error,
                        "The operation is not available on the current selection. Please select an event to use Show Emitters.");
                return null;
            }

            // resolve the event
            final RfNamedElement ev = Utils.findEventOfMethod((RfNamedElement) element);
            // An element can pass the event-or-event-method check yet have no resolvable event,
            // which leads to the same error popup.
            if (ev == null) {
                LClient.INSTANCE.showPopupMessage(MessageType.Error,
                        "The operation is not available on the current selection. Please select an event to use Show Emitters.");
                return null;
            }

            // start the search for Show Emitters - analog to e search for show emitters
            final EmittersSearchQuery searchQuery = new EmittersSearchQuery(EPluginConfig.getInstance(), ev);
            // The progress monitor wraps shouldCancel, so the emitter query can stop when the
            // client cancels.
            final LazyTreeProgressMonitor monitor = new LazyTreeProgressMonitor(shouldCancel);
            searchQuery.run(monitor);

            // A set, so a location reported by two matches appears only once; the order of the
            // returned list follows HashSet iteration.
            final Set<Location> locations = new HashSet<>();
            // parse the results and create the locations
            convertSearchResultToLocation(locations, searchQuery.getSearchResult(), false);
            return Lists.newArrayList(locations);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        } finally {
            documentManager.deactivate();
            // Ends progress under the request's token and clears the cancel flag even when this
            // method is reached directly rather than through references.
            WorkDoneProgressManager.INSTANCE.endProgress(params.getWorkDoneToken(), emittersProgressMessage);
            // even on cancel, reset the cancel flag (we want it to be reset no matter what)
            this.referencesCanceled.set(false);
        }
    }

    /**
     * Finds references to a TLM port that are really connected to it. Hits are kept only when
     * RfHyperlinkDetectorCommon.matchesConnectHid accepts them, given the element path at the cursor
     * and the editor's breadcrumb. Returns an empty list, never null, when anything cannot be
     * resolved.
     */
    List<? extends Location> getConnectedTLMPorts(final BooleanSupplier shouldCancel,
                                                  final ReferenceParams params) {
        // Unlike the other searches, this one reads the element from the references request
        // position and the editor's own document; the document manager is only used to load
        // documents for each hit.
        final DocumentManager documentManager = new DocumentManager();
        try {
            documentManager.activate();
            final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return new ArrayList<>();
            }
            IDocument document = editor.getDocument();
            if (document == null) {
                return new ArrayList<>();
            }
            final Position position = params.getPosition();
            final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
            final IRfNamedElement element = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
            // Only UVM port fields qualify; any other element yields an empty list.
            if (element == null || !RfHyperlinkDetectorCommon.isUvmPortField(element)) {
                return new ArrayList<>();
            }

            final IRfNamedElementAndScope itemAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset,
                    editor.getLanguageKind());
            if (itemAndScope == null) {
                return new ArrayList<>();
            }

            // obtain the final list with the path of resolved element
            final List<RfWNamedElementAndScope> path = new ArrayList<>();
            // Polling from the end of the deque reverses it: a stack [a, b, c] becomes the path
            // [c, b, a]. A single entry that is not an RfWNamedElementAndScope abandons the whole
            // search.
            final Deque<?> elemStack = itemAndScope.getElementAndScopeStack();
            while (!elemStack.isEmpty()) {
                if (!(elemStack.peekLast() instanceof RfWNamedElementAndScope)) {
                    return new ArrayList<>();
                }
                path.add((RfWNamedElementAndScope) elemStack.pollLast());
            }

            // get last correspondent of the path on breadcrumb component
            final BreadcrumbInput breadcrumbInput = BreadcrumbManager.INSTANCE.getCachedBreadcrumb(editor);
            if (breadcrumbInput == null) {
                return new ArrayList<>();
            }

            final List<BreadcrumbSegment> breadcrumbs = breadcrumbInput.getSegments2();
            if (breadcrumbs == null) {
                return new ArrayList<>();
            }
            final List<RfXvmBase> breadcrumbBases = new ArrayList<>();
            // The breadcrumb segments are copied in reverse as well, e.g. [top, env, agent]
            // becomes [agent, env, top]; any segment whose element is not an RfXvmBase makes the
            // result empty.
            for (int i = breadcrumbs.size() - 1; i >= 0; i--) {
                final IRfBreadcrumbElement element2 = breadcrumbs.get(i).getElement();
                if (!(element2 instanceof RfXvmBase)) {
                    return new ArrayList<>();
                }
                breadcrumbBases.add((RfXvmBase) element2);
            }

            // Each candidate hit is accepted only if matchesConnectHid relates it to the port at
            // the cursor through both the breadcrumb bases and the reversed element path built
            // above.
            final BiPredicate<IHidObject, IRfClassElement> filter = (hidObject,
                                                                     propertyElement) -> RfHyperlinkDetectorCommon.matchesConnectHid(hidObject,
                                                                                                                           propertyElement,
                                                                                                                           element, breadcrumbBases, path);
            VlogUsagesFilteringWrapper filteringWrapper = new VlogUsagesFilteringWrapper(filter, false);
            final Set<SearchHit> hits = VlogRfGUIReferencesUtils.collectReferences(element, itemAndScope.getScope(),
                                                                                                        LSManager.INSTANCE.getIProject(),
                                                                                                        filteringWrapper);
            if (hits == null || hits.isEmpty()) {
                return new ArrayList<>();
            }
            final List<SearchHit> list = new ArrayList<>();
            list.addAll(hits);
            // sort the search hits
            Collections.sort(list, (hit1, hit2) -> {
                // Hits are ordered by file path and then by start offset, so results from one file
                // come together in document order.
                final int cmp = hit1.getPath().compareTo(hit2.getPath());
                if (cmp != 0) {
                    return cmp;
                }
                return Integer.valueOf(hit1.getStartOffset()).compareTo(Integer.valueOf(hit2.getStartOffset()));
            });

            // generate the locations for the search hits
            final List<Location> locations = new ArrayList<>();
            for (final SearchHit hit : list) {
                // Each hit's document is loaded separately; hits whose document is not an
                // LSDocument are skipped.
                document = documentManager.getDocument(hit.getPath(), false, LSManager.INSTANCE.getIProject());
                if (!(document instanceof LSDocument)) {
                    continue;
                }
                // The range starts at the hit's end offset and spans getRank characters from
                // there; collectHitLocations and getConstraintsVlog build their ranges the same
                // way.
                final Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset());
                final Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset() + hit.getRank());
                locations.add(new Location(LSUtils.INSTANCE.convertFilePathToFileURI(hit.getPath().path), new Range(pos1, pos2)));
            }
            return locations;
        } finally {
            documentManager.deactivate();
        }
    }

    /**
     * Returns the binding locations for the provided {@code params} element.
     *
     * @param shouldCancel cancel flag object
     * @param params       the current position params for which the bindings should be returned
     * @return the list of binding locations for the provided {@code params} element, or {@code null}
     *         if the current element has no bindings
     */
    List<? extends Location> getBindings(BooleanSupplier shouldCancel, TextDocumentPositionParams params) {
        // Resolves action hyperlinks at the cursor and keeps those flagged force-open as binding
        // targets. Returns null for cancellation, missing params, editor or document, or when no
        // hyperlink exists; an empty list when links exist but none yield a location.
        if (this.isCanceled(shouldCancel)) {
            return null;
        }

        if (params == null || params.getTextDocument() == null) {
            return null;
        }

        final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        if (filePath == null) {
            return null;
        }
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
        if (editor == null) {
            return null;
        }
        IDocument document = editor.getDocument();
        if (document == null) {
            return null;
        }
        final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, params.getPosition());
        final IProject iProject = LSManager.INSTANCE.getIProject();
        // Hyperlinks are computed for the cursor offset in the editor's document against the
        // current project.
        final List<RfNamedElementActionHyperlink> hyperlink = RfUtils.getRfNamedElementActionHyperlink(
                EPluginConfig.getInstance(), editor, iProject, document, offset, true, false);
        if (hyperlink == null || hyperlink.isEmpty()) {
            return null;
        }
        // Only force-open links are turned into locations; any link that fails a later step maps
        // to null and is removed by the final filter.
        final List<Location> locations = hyperlink.stream().filter(link -> {
            return link.isForceOpen();
        }).map(link -> {
            final RfNamedElement elem = link.getElement2();
            if (elem == null) {
                return null;
            }
            // The link's kind label is used as the file path of the definition document.
            final String defFilePath = link.getKindLabel();
            if (defFilePath == null) {
                return null;
            }
            try {
                IDocument defDocument = LSDocumentManager.INSTANCE.getDocument(defFilePath);
                if (defDocument == null) {
                    return null;
                }
                final int elementOffset = link.getPosition();
                // findWordRange must give exactly a start offset and a length. Any other result
                // drops this link.
                int[] couple = EDTFileUtils.getInstance2().findWordRange(elementOffset, elem.getName(), defDocument, -1);
                if (couple == null || couple.length != 2) {
                    return null;
                }
                int bindOffset = couple[0];
                // Example: findWordRange returns {120, 0}; the line holding offset 120 is 40
                // characters long, so the range covers 40 characters. A nonzero second value, such
                // as {120, 7}, is used directly as the length.
                int offsetLen = couple[1] == 0 ? defDocument.getLineLength(defDocument.getLineOfOffset(bindOffset)) : couple[1];
                String importPath = LSUtils.INSTANCE.convertFilePathToFileURI(defFilePath);
                Position start = LSUtils.INSTANCE.convertOffsetToPosition(defDocument, bindOffset);
                // The end stays on the start line, adding the length to the start character, so a
                // range never spans lines.
                Position end = new Position(start.getLine(), start.getCharacter() + offsetLen);
                Range range = new Range(start, end);
                return new Location(importPath, range);
            } catch (BadPartitioningException | BadLocationException ex) {
                DVTLogger.INSTANCE.logError(ex);
                return null;
            }
        }).filter(loc -> loc != null).collect(Collectors.toList());
        return locations;
    }

    /**
     * Runs the usage search for the element under the cursor and honours the readers or writers
     * mode set earlier. Verilog and VHDL searches feed the shared hit listener, whose accepted
     * hits become locations; e searches add locations directly. Returns null on early cancellation
     * or an unusable selection and an empty list on any exception.
     */
    public List<Location> getReferences(final BooleanSupplier shouldCancel, final ReferenceParams params) {
        if (this.isCanceled(shouldCancel)) {
            return null;
        }

        final IProject project = LSManager.INSTANCE.getIProject();

        // get the document and the element
        final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        // This search calls getOrInitializeEditor, whereas the other searches use getEditor and
        // give up when no editor exists.
        final DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath);
        if (editor == null) {
            return null;
        }
        LanguageKind language = editor.getLanguageKind();
        // No reflection project for the editor's language means no model to search, so the request
        // ends with null.
        if (LSManager.INSTANCE.getIRfProject(language) == null) {
            return null;
        }
        IDocument document = editor.getDocument();
        if (document == null) {
            return null;
        }
        final Position position = params.getPosition();
        int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
        // The element is resolved with the search-specific lookup for the editor's language; the
        // returned scope is reused below for the Verilog and VHDL searches.
        final IRfNamedElementAndScope elementAndScope = LSUtils.INSTANCE.getNamedElementAndScopeAtOffsetForSearch(
                document, offset, language);
        // Instance lists are replaced by their associated type; a list without one leaves null,
        // which the following validity check reports as an invalid selection.
        IRfNamedElement element = this.unwrapInstanceList(elementAndScope);
        // report an error if no valid element was found
        if (RfSearchUtils.isInvalidElement(element)) {
            // For a language other than Verilog, VHDL or e the popup is shown with an empty
            // message.
            String message = "";
            if (LanguageKind.VLOG.equals(language)) {
                message = "The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location.";
            } else if (LanguageKind.VHDL.equals(language)) {
                message = "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location.";
            } else if (LanguageKind.E.equals(language)) {
                message = "The operation is unavailable on the current selection (the scope could not be determined). Please select another e-Language element name or the same element from another location.";
            }
            LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
            return null;
        }

        // first check if declaration should be included or not
        boolean includeDeclaration = false;
        // The client's includeDeclaration flag is only read when TestHelper reports a plugin path;
        // otherwise declarations are always left out.
        if (TestHelper.isPluginPathSet()) {
            includeDeclaration = params.getContext().isIncludeDeclaration();
        }

        DocumentManager documentManager = new DocumentManager();
        try {
            // A fresh work-done token is created and stored on params, so the progress ended in
            // the finally block belongs to this request.
            params.setWorkDoneToken(WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("references-"));
            WorkDoneProgressManager.INSTANCE.beginProgress(params.getWorkDoneToken(), null, referencesProgressMessage);

            // Read preference values
            final boolean ignorePotentialMatches = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.references.ignorePotentialMatches");
            // Preferences are read once per request and captured by the listener, so changing them
            // mid-search has no effect on that search.
            final boolean hideOverridden = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.references.hideReferencesToOverriddenFunction");
            final boolean hideUnelaborated = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.references.hideUnelaboratedDesignReferences");
            final boolean hideTypeIncompatible = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.references.hideTypeIncompatibleSpecializations");
            final boolean hideOutsideInstancePath = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.references.hideReferencesOutsideInstancePath");
            final boolean disableMacroArgDetection = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                    "DVT.systemVerilog.references.disableMacroCallArgumentDetection");

            // the resulting locations, in insertion order
            Set<Location> locations = new LinkedHashSet<>();
            // the accepted hits, in the order in which they were found
            Set<SearchHit> hits = new LinkedHashSet<>();
            // Records every hit reported so far, including rejected ones, so a hit reported again
            // by a later pass (for example a getter search) is not processed twice.
            Set<SearchHit> seenHits = new HashSet<>();
            // getters and setters of a class field
            final Set<RfFunction> getterMethods = new LinkedHashSet<>();
            final Set<RfFunction> setterMethods = new LinkedHashSet<>();
            // for VLOG: the design element enclosing each hit, used for pruning by design path
            final Map<SearchHit, IRfNamedElement> hitElements = new HashMap<>();
            // collects and filters the hits reported by the search
            IReportHitsListener reportHits = new IReportHitsListener() {
                // Called for each hit from every search pass. Filters run in a fixed order:
                // cancellation, duplicates, accessor tagging, read/write kind, potential matches,
                // accessor collection, GUI text filter, then the Verilog preference filters; an
                // accepted hit is added to hits.
                public void reportHit(final SearchHit hit) {
                    // Throwing aborts the running search; getReferences catches it, logs it and
                    // returns an empty list.
                    if (ReferencesManager.this.isCanceled(shouldCancel)) {
                        throw new OperationCanceledException();
                    }

                    if (seenHits.contains(hit)) {
                        return;
                    }
                    seenHits.add(hit);

                    // if the search type is getter -> set the RWKind to GETTER
                    if (ReferencesManager.this.searchType == RWSearchTypeEnum.GETTERS) {
                        // computeVlogReferences sets the search type to GETTERS or SETTERS while
                        // searching accessor methods, so hits from those passes are tagged here
                        // before the read/write filter runs.
                        hit.setRWKind(RWKind.GETTER);
                    } else if (ReferencesManager.this.searchType == RWSearchTypeEnum.SETTERS) {
                        hit.setRWKind(RWKind.SETTER);
                    }

                    // check if reader/writer usages should be skipped or not
                    if (RfReferencesUtils.shouldSkipReadersWritersUsages(ReferencesManager.this.searchType, hit.getRWKind())) {
                        return;
                    }

                    // if potential matches are ignored and the search returns potential matches,
                    // skip them here as well
                    if (hit.isContextual() && ignorePotentialMatches) {
                        return;
                    }

                    // if the element is a field and the enclosing type is a class:
                    // try to collect the getters and setters
                    if (element instanceof RfField && ((RfField) element).isField() && element.getEnclosingScope() instanceof RfClass) {
                        // Getters and setters are gathered while the field's own hits arrive;
                        // computeVlogReferences searches them only after the main pass, so these
                        // sets must be filled first.
                        VlogRfReferencesUtils.collectReadersWriters(ReferencesManager.this.searchType, hit,
                                (RfClass) element.getEnclosingScope(), element, (Set) getterMethods, (Set) setterMethods);
                    }

                    // check if match is text filtered
                    ParserPath path = hit.getPath();

                    // A hit is kept only when the search view's GUI filter leaves its file and
                    // text NOT_FILTERED; any other filter result drops it.
                    if (DVTSearchGUIFilterMatcher.getFilterResult(ViewSet.ViewName.SEARCH, path.path, hit.getSearchText(),
                                                                                      hit.getProject())
                            != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                        return;
                    }

                    // Preference based filtering:
                    if (hit instanceof VlogSearchHit) {
                        // Match kinds may be null, in which case the overridden and
                        // type-compatibility filters let the hit through.
                        SearchMatchKindsWrapper matchKinds = ((VlogSearchHit) hit).getMatchKinds();

                        // 1. hide overridden functions
                        if (hideOverridden && matchKinds != null
                                && ReferencesManager.matchingCallKinds.contains(matchKinds.getCallKind())) {
                            // The hit's call kind is one of those in matchingCallKinds, so it is
                            // dropped as a reference through an overriding or overridden function.
                            return;
                        }

                        // 2. hide type incompatible matches
                        if (hideTypeIncompatible && matchKinds != null
                                && matchKinds.getTypeMatchKind() == RfField.TypeCompatibilityMatchKind.NON_TYPE_COMPATIBLE_MATCH) {
                            return;
                        }

                        // 3. hide unelaborated instances matches
                        if (hideUnelaborated && ((VlogSearchHit) hit).isLowSemantic()) {
                            return;
                        }

                        // 4. hide references outside design path
                        if (hideOutsideInstancePath) {
                            // The hit is added first, so an unmapped hit can be removed again.
                            hits.add(hit);
                            // The hit is then tied to its enclosing design element, which
                            // pruneHits later uses to keep only hits on the cursor's design path;
                            // the return skips the second add below.
                            mapHitToScopeElement(hit, project);
                            return;
                        }
                    }

                    // all is good - add it to the results list
                    hits.add(hit);
                }

                /**
                 * Removes the hit when its enclosing design element cannot be determined, otherwise records
                 * that element so the hits can later be pruned by design path.
                 *
                 * @param hit     the search hit
                 * @param project the project searched in
                 */
                private void mapHitToScopeElement(SearchHit hit, IProject project) {
                    final IRfDefElement defElement = RfSearchUtils.getScope(project, hit.getPath(), hit.getStartOffset(),
                                                                                         hit.getEndOffset());
                    if (defElement == null) {
                        hits.remove(hit);
                        return;
                    }
                    // A scope that is not an RfDefElement leaves the hit in place with no element
                    // recorded.
                    if (!(defElement instanceof RfDefElement)) {
                        return;
                    }

                    // A hit inside a definition that has no enclosing instance or design is
                    // removed, since it could not be matched against a design path.
                    final IRfNamedElement enclosedElem = VlogRfReferencesUtils.findEnclosingInstanceOrDesign(defElement.getNamedElement());
                    if (enclosedElem == null) {
                        hits.remove(hit);
                        return;
                    }

                    hitElements.put(hit, enclosedElem);
                }

                @Override
                public Set<SearchHit> getMatches() {
                    // Returns the live accepted set, so search code calling this sees the
                    // filtering done so far.
                    return hits;
                }

                @Override
                public void addMatch(final Object match) {
                    // Every match added through the listener interface goes through the same
                    // filtering as a direct report.
                    reportHit((SearchHit) match);
                }
            };
            // Both flags are fixed to false for the main search; only the getter and setter passes
            // request soft references.
            final boolean isStrict = false;
            final boolean isSoftReference = false;

            if (this.isCanceled(shouldCancel)) {
                return null;
            }

            // For Verilog the raw word at the cursor replaces the element name as the search text.
            String searchText = element != null ? element.getName() : null;
            if (LanguageKind.VLOG.equals(language)) {
                searchText = VlogRfReferencesUtils.getWordAt(document, offset);
            }

            WorkDoneProgressManager.INSTANCE.reportProgress(params.getWorkDoneToken(), referencesProgressMessage);
            // Activated before any search pass loads documents and deactivated in the finally
            // block.
            documentManager.activate();

            if (LanguageKind.VLOG.equals(language)) {
                // The associated scope is preferred over the plain scope when present; both are
                // null when no element and scope were found.
                final IRfScopeElement scope = elementAndScope == null ? null : elementAndScope.getAssocScope() != null
                        ? elementAndScope.getAssocScope() : elementAndScope.getScope();

                ElementPath elementPath = null;
                // A design path is only computed for elements readable or writable in a design;
                // with no path, pruning by design path is skipped.
                if (VlogRfReferencesUtils.isReadableOrWritableInDesign(element)) {
                    // use the design path at the cursor, when supported for the element
                    elementPath = DesignPathManager.getInstance().findElementPathAt(editor, offset, element, scope, false,
                            false, true);
                }

                final HidOperator hidOperator = elementAndScope == null ? null : elementAndScope.getHidContext();
                IRfNamedElement namedElement = element;
                // A writers search on an input port, or a readers search on an output port, of an
                // implicit named connection searches the implicitly connected element in the
                // instance scope instead.
                if ((this.searchType == RWSearchTypeEnum.WRITERS
                        && RfSearchUtils.isInputPortInImplicitNamedConnection(element, scope, hidOperator))
                            || (this.searchType == RWSearchTypeEnum.READERS
                                && RfSearchUtils.isOutputPortInImplicitNamedConnection(element, scope, hidOperator))) {
                    // for ports in implicit named connections search the implicitly connected element
                    namedElement = RfSearchUtils.getImplicitNamedElement(element, (IRfInstanceElement) scope);
                    // The path is shortened by its last segment and trimmed to the original
                    // element's scope so it matches the connected element's level.
                    if (elementPath != null) {
                        elementPath = DesignPathManager.getInstance().trimPathToScope(project, element,
                                elementPath.removeLastSegment());
                    }
                }
                // The substituted element is searched, while the getter and setter sets are filled
                // during this call by the listener.
                computeVlogReferences(reportHits, namedElement, scope, searchText, includeDeclaration, isStrict,
                                      isSoftReference, setterMethods, getterMethods, disableMacroArgDetection);

                if (elementPath != null) {
                    // Runs after all passes so hits can be dropped using the design elements
                    // recorded in hitElements.
                    VlogRfReferencesUtils.pruneHits(hits, hitElements, elementPath, project);
                }
            } else if (LanguageKind.VHDL.equals(language)) {
                // VHDL searches use the plain scope and the editor offset so a related element can
                // be searched as well.
                computeVhdlReferences(reportHits, element, searchText, editor, offset,
                                      elementAndScope != null ? elementAndScope.getScope() : null, includeDeclaration,
                                      isStrict, isSoftReference);
            } else if (LanguageKind.E.equals(language)) {
                // The e search writes locations directly and never reports to the listener, so
                // hits stays empty and the next step adds nothing for e.
                searchEReferences(project, element, shouldCancel, locations);
            }

            // generate the locations
            collectHitLocations(locations, hits, documentManager, project);

            // and return
            return new ArrayList<>(locations);
        } catch (final Exception e) {
            // Any failure, including a cancellation thrown from the listener, is logged and turned
            // into an empty list rather than null.
            DVTLogger.INSTANCE.logError(e);
            // return an empty list on error
            return new ArrayList<>(0);
        } finally {
            // Progress is ended, the cancel flag cleared and the document manager released on
            // every exit, including the early null returns inside the try.
            WorkDoneProgressManager.INSTANCE.endProgress(params.getWorkDoneToken(), referencesProgressMessage);
            // even on cancel, reset the cancel flag (we want it to be reset no matter what)
            this.referencesCanceled.set(false);
            documentManager.deactivate();
        }
    }

    /**
     * Collects the {@link Location}s from given search hits.
     *
     * @param locations  the {@link Location} results
     * @param hits       the search hits to collect
     * @param docManager document manager
     * @param iProject   project
     */
    private void collectHitLocations(Set<Location> locations, Set<SearchHit> hits, DocumentManager docManager,
                                     IProject iProject) {
        // Example: with a temp directory of /tmp the skipped prefix is /tmp/__vhdl__; the check
        // compares path strings, so any hit file below that folder is left out.
        Path vhdtScratchPath = Paths.get(tempDirectory, "__vhdl__");
        for (SearchHit hit : hits) {
            // do not add the references made to VHDL scratch files
            if (hit.getPath().path.startsWith(vhdtScratchPath.toAbsolutePath().toString())) {
                continue;
            }
            // Hits whose document cannot be loaded as an LSDocument are skipped.
            IDocument document = docManager.getDocument(hit.getPath(), false, iProject);
            if (!(document instanceof LSDocument)) {
                continue;
            }
            // As for TLM ports, the range runs from the hit's end offset over getRank characters;
            // adding to a LinkedHashSet keeps the order of hits while dropping repeated locations.
            final Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset());
            final Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset() + hit.getRank());
            locations.add(new Location(LSUtils.INSTANCE.convertFilePathToFileURI(hit.getPath().path), new Range(pos1, pos2)));
        }
    }

    /**
     * Builds a workspace text search over the project's source files and converts its matches into
     * locations; the query carries the current search type so readers or writers modes reach the e
     * search as well.
     */
    private void searchEReferences(IProject iProject, IRfNamedElement element, BooleanSupplier shouldCancel,
                                   Set<Location> locations) throws CoreException {
        // Create search scope
        final FileTextSearchScope scope = FileTextSearchScope.newWorkspaceScope(
                BaseReferencesInWorkspaceActionCommon.collectSourceFiles(iProject), false);

        // Create query
        RfNamedElement element2 = (RfNamedElement) element;
        TextSearchPageInput searchPageInput = null;
        RfEnum rfEnum = null;
        // A struct qualifier is searched as its enum type, a non-preprocessing macro by its string
        // literal as plain text, and any other element as itself.
        if (element2 instanceof RfStructQualifier) {
            rfEnum = ((RfStructQualifier) element2).getEnum();
            searchPageInput = new ReferenceSearchPageInput(rfEnum, true, false, true, scope);
        } else if (element2 instanceof RfMacro && !((RfMacro) element2).isPreprocessing()) {
            searchPageInput = new TextSearchPageInput(((RfMacro) element2).getStringLiteral(), true, false, true, scope);
        } else {
            searchPageInput = new ReferenceSearchPageInput(element2, true, false, true, scope);
        }

        // The search type constant is derived from the original element, even when the page input
        // was built for an enum or a macro literal.
        final SearchQueryProvider queryProvider = new SearchQueryProvider(EPluginConfig.getInstance(),
                1, ReferencesInWorkspaceActionCommon.getSearchTypeConstant((RfNamedElement) element),
                false, true, this.searchType);
        final ISearchQuery searchQuery2 = queryProvider.createQuery(searchPageInput);

        // Run search
        final LazyTreeProgressMonitor monitor = new LazyTreeProgressMonitor(shouldCancel);
        searchQuery2.run(monitor);
        final ISearchResult searchResult2 = searchQuery2.getSearchResult();
        // Only a FileSearchResult is converted; any other result leaves locations unchanged.
        if (!(searchResult2 instanceof FileSearchResult)) {
            return;
        }
        convertSearchResultToLocation(locations, searchResult2, false);
    }

    /**
     * Converts the given {@link ISearchResult} to a set of {@link Location}.
     *
     * @param locations         {@link Location} collection in which all the search results are stored
     * @param searchResult      the search result to convert
     * @param filterConstraints whether hidden constraint matches are skipped
     */
    public void convertSearchResultToLocation(Set<Location> locations, ISearchResult searchResult,
                                              boolean filterConstraints) {
        // Shared by the emitters, e reference and e constraint searches. For every file element of
        // the result, each match's offset and length become a location in that file, unless
        // skipped by the constraint filters or the potential-match preference.
        String path;
        Match match;
        boolean ignorePotential = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean(
                "DVT.references.ignorePotentialMatches");
        // The result is cast unconditionally, so callers must pass an AbstractTextSearchResult.
        final AbstractTextSearchResult searchRes = (AbstractTextSearchResult) searchResult;
        Object[] searchElements = searchRes.getElements();
        for (int i = 0; i < searchElements.length; i++) {
            // Each result element is cast to a workspace file, and its path is used to load the
            // document and to build the location URI.
            path = ((File) searchElements[i]).getPath();
            IDocument document = LSDocumentManager.INSTANCE.getDocument(path);
            Match[] hits = searchRes.getMatches(searchElements[i]);
            for (int j = 0; j < hits.length; j++) {
                match = hits[j];
                // Constraint filtering applies only when requested, which getConstraints does for
                // e.
                if (filterConstraints && isHiddenConstraintMatch(match)) {
                    continue;
                }
                // potential matches are skipped when the preference asks for it
                if (ignorePotential && match instanceof FileMatch && ((FileMatch) match).isInScope()) {
                    // A FileMatch that is in scope counts as a potential match and is dropped when
                    // the ignore-potential-matches preference is set.
                    continue;
                }
                // add the locations
                final Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(document, match.getOffset());
                // Unlike the hit-based searches, these ranges run from the match offset over the
                // match length.
                final Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(document, match.getOffset() + match.getLength());
                locations.add(
                        new Location(LSUtils.INSTANCE.convertFilePathToFileURI(path), new Range(pos1, pos2)));
            }
        }
    }

    /**
     * Applies the constraint filters and check whether the given {@code match} is
     * hidden or not.
     *
     * @param match the match to check
     * @return {@code true} if the {@code match} is to be filtered out of the
     *         results, {@code false} otherwise.
     */
    private boolean isHiddenConstraintMatch(Match match) {
        // check if it's a constraint match
        if (!(match instanceof ConstraintFileMatch)) {
            // Any match that is not a constraint match with a constraint line element is never
            // hidden.
            return false;
        }
        // check if it's a constraint line element
        final LineElement elem = ((ConstraintFileMatch) match).getLineElement();
        if (!(elem instanceof ConstraintLineElement)) {
            return false;
        }
        // check if it passes the filters
        final RfConstraintKind constraintType = ((ConstraintLineElement) elem).getKind();
        // Each of the four preferences hides one constraint kind: DO, GEN, NEW or NEW_WITH; a kind
        // whose preference is off stays visible.
        if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("searchViewEdtHideDo")
                && constraintType == RfConstraintKind.DO) {
            return true;
        }
        if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("searchViewEdtHideGen")
                && constraintType == RfConstraintKind.GEN) {
            return true;
        }
        if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("searchViewEdtHideNew")
                && constraintType == RfConstraintKind.NEW) {
            return true;
        }
        if (DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("searchViewEdtHideNewWith")
                && constraintType == RfConstraintKind.NEW_WITH) {
            return true;
        }
        return false;
    }

    /*
     * Unwraps instance lists to their associated type; returns null if a list has
     * no associated type.
     */
    private IRfNamedElement unwrapInstanceList(IRfNamedElementAndScope elementScope) {
        // A missing element and scope yields null, as does a list without an associated type.
        if (elementScope == null) {
            return null;
        }

        IRfNamedElement rfElement = elementScope.getIRfNamedElement();
        // Unwrapping repeats, so a list of lists resolves through both levels to the innermost
        // associated type; a non-list element is returned unchanged.
        while (rfElement instanceof RfInstance.RfInstanceList) {
            IRfNamedElement type = ((RfInstance.RfInstanceList) rfElement).getAssociatedType();
            if (type == null) {
                return null;
            }
            rfElement = type;
        }

        return rfElement;
    }

    /**
     * Runs the main reference search for the element and then one soft-reference pass for each
     * collected getter and setter, all feeding the same listener.
     */
    private void computeVlogReferences(final IReportHitsListener<SearchHit> reportHits, final IRfNamedElement element,
                                       final IRfScopeElement scope, final String searchText,
                                       final boolean includeDeclaration, final boolean isStrict,
                                       final boolean isSoftReferences, final Set<RfFunction> setters,
                                       final Set<RfFunction> getters, final boolean disableMacroArgDetection) {
        final IProject project = LSManager.INSTANCE.getIProject();
        // The document cache and the file-sync manager are shared by all passes so files loaded
        // once are reused.
        final Map cachedDocs = new HashMap<>();
        final NullProgressMonitor monitor = new NullProgressMonitor();
        final FileSynchedAndAvailableManager synchManager = new FileSynchedAndAvailableManager(
                RfReferencesUtils.getSearchedFiles(cachedDocs), monitor);

        // create the resolver to be used
        final RfTypesResolver resolver = RfTypesResolver.forProject(scope, element.getRfProject(), 12);
        // The element is searched with a types resolver built for its scope and project; this
        // first pass is what fills the getter and setter sets through the listener.
        RfSearchUtils.computeReferences(reportHits, project, element, resolver, searchText, monitor, cachedDocs,
                synchManager, includeDeclaration, isStrict, isSoftReferences, false, disableMacroArgDetection);

        // record the current search type
        final RWSearchTypeEnum targetSearchType = this.searchType;
        // update search type to GETTERS
        this.searchType = RWSearchTypeEnum.GETTERS;
        // also search for the getters
        for (final RfFunction getter : getters) {
            // Each getter is searched by its own name as a soft reference while the search type is
            // GETTERS, so the listener tags these hits as getter usages.
            RfSearchUtils.computeReferences(reportHits, project, getter, resolver, getter.getName(), monitor,
                    cachedDocs, synchManager, includeDeclaration, isStrict, true, false, disableMacroArgDetection);
        }
        // then search for the setters of the class property
        this.searchType = RWSearchTypeEnum.SETTERS;
        for (final RfFunction setter : setters) {
            RfSearchUtils.computeReferences(reportHits, project, setter, resolver, setter.getName(), monitor,
                    cachedDocs, synchManager, includeDeclaration, isStrict, true, false, disableMacroArgDetection);
        }
        // and reset back to the target search type
        this.searchType = targetSearchType;
    }

    /**
     * Searches the element, then, when a different related element can be derived from the editor
     * position, searches that one too with the same listener.
     */
    private void computeVhdlReferences(final IReportHitsListener<SearchHit> reportHits, final IRfNamedElement element,
                                       final String searchText, final DVTEditor editor, final int offset,
                                       final IRfScopeElement scope, final boolean includeDeclaration,
                                       final boolean isStrict, final boolean isSoftReferences) {
        final IProject project = LSManager.INSTANCE.getIProject();
        final Map cachedDocs = new HashMap<>();
        final NullProgressMonitor monitor = new NullProgressMonitor();
        final FileSynchedAndAvailableManager synchManager = new FileSynchedAndAvailableManager(
                RfReferencesUtils.getSearchedFiles(cachedDocs), monitor);

        RfSearchUtils.computeReferences(reportHits, project, element, null, searchText, monitor, cachedDocs,
                synchManager, includeDeclaration, isStrict, isSoftReferences, false, false);

        final IRfSingleLangProject rfProject = element.getRfProject();
        // Without a project, an EL manager, an editor or a valid offset only the first pass runs.
        if (rfProject == null || rfProject.getELManager() == null || editor == null || offset == -1) {
            return;
        }
        // The derived element depends on the scope and cursor; when it equals the original element
        // a second search would only repeat the first.
        final IRfNamedElement searchElement = RfSearchUtils.getElementToSearch(element, scope, editor, offset);
        if (element.checkEquals(searchElement)) {
            return;
        }
        // The second pass uses the derived element's name and sets the extra flag that the first
        // pass left false.
        RfSearchUtils.computeReferences(reportHits, project, searchElement, null, searchElement.getName(), monitor,
                cachedDocs, synchManager, includeDeclaration, isStrict, isSoftReferences, true, false);
    }

    /**
     * Shows constraints on the selected field, using the cursor recorded by showConstraints.
     * Verilog fields go through getConstraintsVlog; e fields and variables through a constraints
     * query with constraint filtering. Null is returned on cancellation, unsuitable selections and
     * exceptions.
     */
    private List<Location> getConstraints(BooleanSupplier shouldCancel, ReferenceParams params) {
        if (this.advancedReferencesParams == null) {
            return null;
        }
        if (shouldCancel.getAsBoolean()) {
            return null;
        }

        // get the document and the element
        final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(this.advancedReferencesParams.getTextDocument().getUri());
        final DocumentManager documentManager = new DocumentManager();
        try {
            documentManager.activate();
            IDocument document = documentManager.getDocumentWithPartitioner(new ParserPath(filePath), false, LSManager.INSTANCE.getIProject());
            if (!(document instanceof LSDocument)) {
                return null;
            }
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return null;
            }
            final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, this.advancedReferencesParams.getPosition());
            if (this.isCanceled(shouldCancel)) {
                return null;
            }
            // A reflection project for the editor's language is required; getConstraintsVlog
            // visits it.
            final IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(editor.getLanguageKind());
            if (rfProject == null) {
                return null;
            }
            final IRfNamedElementAndScope names = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
            if (names == null) {
                return null;
            }
            final IRfNamedElement element = names.getIRfNamedElement();
            if (element == null) {
                return null;
            }

            // find the constraints according to the language type
            Set<Location> locations = new HashSet<>();

            // Verilog only accepts fields; for languages other than Verilog and e the set stays
            // empty and an empty list is returned.
            if (LanguageKind.VLOG.equals(editor.getLanguageKind())) {
                if (!(element instanceof RfField)) {
                    LClient.INSTANCE.showPopupMessage(MessageType.Error,
                            "The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location.");
                    return null;
                }
                locations = this.getConstraintsVlog(shouldCancel, params, documentManager, rfProject, element);
            } else if (LanguageKind.E.equals(editor.getLanguageKind())) {
                // for property constraints search for the constrained field
                IRfNamedElement namedElement = element;
                // Selecting a property constraint searches the constraints of the field it
                // constrains.
                if (namedElement instanceof RfPropConstraint) {
                    namedElement = ((RfPropConstraint) namedElement).getField();
                }

                // The check uses the e model's field class, not the Verilog RfField imported for
                // the branch above.
                if (!(namedElement instanceof ro.evvono.edt.base.model.reflection.RfField)
                        && !(namedElement instanceof RfVar)) {
                    LClient.INSTANCE.showPopupMessage(MessageType.Error,
                            "The operation is not available on the current selection. Please select a variable or field to use Show Constraints.");
                    return null;
                }

                // create the query
                final ConstraintsSearchQuery searchQuery = new ConstraintsSearchQuery((RfNamedElement) namedElement);
                // run the search
                final LazyTreeProgressMonitor monitor = new LazyTreeProgressMonitor(shouldCancel);
                searchQuery.run(monitor);
                // and collect the results from the search
                final AbstractTextSearchResult constrsResult = searchQuery.getTextSearchResult();
                // A result that is not an AbstractTextSearchResult, including null, ends the
                // search with null.
                if (!(constrsResult instanceof AbstractTextSearchResult)) {
                    return null;
                }

                // parse the returned results
                convertSearchResultToLocation(locations, constrsResult, true);
            }
            // Duplicate locations collapse in the HashSet, so the list has no fixed order.
            return Lists.newArrayList(locations);
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            documentManager.deactivate();
            WorkDoneProgressManager.INSTANCE.endProgress(params.getWorkDoneToken(), constraintsProgressMessage);
            // even on cancel, reset the cancel flag (we want it to be reset no matter what)
            this.referencesCanceled.set(false);
        }
        // Reached only after an exception has been logged.
        return null;
    }

    /**
     * Visits the project's hierarchy with a constraints visitor for the field, turning each
     * constraint hit into a location as it is reported. Starts its own work-done progress on
     * params; the caller ends it. Returns null if cancelled before the visit.
     */
    public Set<Location> getConstraintsVlog(final BooleanSupplier shouldCancel, final ReferenceParams params,
                                            final DocumentManager documentManager, final IRfSingleLangProject rfProject,
                                            final IRfNamedElement element) {
        final Set<ConstraintSearchHit> hits = new HashSet<>();
        final Set<Location> locations = new HashSet<>();
        // The new token replaces any on params, so getConstraints ends this progress in its
        // finally block.
        params.setWorkDoneToken(WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("references-"));
        WorkDoneProgressManager.INSTANCE.beginProgress(params.getWorkDoneToken(), constraintsProgressMessage, null);
        final IReportHitsListener reportHits = new IReportHitsListener() {
            public void reportHit(final ConstraintSearchHit hit) {
                if (ReferencesManager.this.isCanceled(shouldCancel)) {
                    throw new OperationCanceledException();
                }
                // Every hit is recorded even when its document cannot be loaded; only the location
                // is skipped then.
                hits.add(hit);
                // and add the location for the hit
                final IDocument document = documentManager.getDocument(hit.getPath(), false, LSManager.INSTANCE.getIProject());
                if (!(document instanceof LSDocument)) {
                    return;
                }
                // The range runs from the hit's end offset over getRank characters, and the URI
                // comes from the loaded document's file path.
                final Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset());
                final Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset() + hit.getRank());
                final Location location = new Location(
                        LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument) document).getFilePath()),
                        new Range(pos1, pos2));
                locations.add(location);
            }

            @Override
            public Set<ConstraintSearchHit> getMatches() {
                return hits;
            }

            @Override
            public void addMatch(final Object match) {
                reportHit((ConstraintSearchHit) match);
            }
        };

        // The element is cast to the Verilog RfField, which getConstraints checked before calling.
        final ConstraintsVisitor visitor = new ConstraintsVisitor((RfField) element, new NullProgressMonitor(), reportHits,
                                                                          documentManager);
        // A cancellation before the visit returns null; during the visit the listener throws
        // instead.
        if (this.isCanceled(shouldCancel)) {
            return null;
        }
        // The whole project is visited starting from a null object, and reportHits fills locations
        // during the visit.
        WorkDoneProgressManager.INSTANCE.reportProgress(params.getWorkDoneToken(), constraintsProgressMessage);
        ((RfProject) rfProject).visitHidObject(null, visitor);
        return locations;
    }

    /**
     * Shows instances of the selected element, using the cursor recorded by showInstances. e needs
     * a unit struct; Verilog and VHDL need an instantiable element. The language-specific query
     * reports matches to a listener that builds locations. Null is returned on cancellation, bad
     * selection, unsupported language or exception.
     */
    private List<Location> getInstances(BooleanSupplier shouldCancel, ReferenceParams params) {
        if (this.advancedReferencesParams == null) {
            return null;
        }
        if (shouldCancel.getAsBoolean()) {
            return null;
        }

        // get the document and the element
        final DocumentManager documentManager = new DocumentManager();
        try {
            documentManager.activate();
            final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(this.advancedReferencesParams.getTextDocument().getUri());
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return null;
            }
            // The editor's own document is used; one that is not an LSDocument ends the search.
            IDocument document = editor.getDocument();
            if (!(document instanceof LSDocument)) {
                return null;
            }

            final int offset = LSUtils.INSTANCE.convertPositionToOffset(document, this.advancedReferencesParams.getPosition());
            final IRfNamedElementAndScope names = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
            if (names == null) {
                return null;
            }
            final IRfNamedElement element = names.getIRfNamedElement();
            // For e the element must be a struct marked as a unit; any other element, including
            // null, shows the popup.
            if (LanguageKind.E.equals(editor.getLanguageKind())) {
                if (!(element instanceof RfStruct) || !((RfStruct) element).isUnit()) {
                    LClient.INSTANCE.showPopupMessage(MessageType.Error,
                            "The operation is not available on the current selection. Please select an unit to use Show Instances.");
                    return null;
                }
            } else if (!RfSearchUtils.isInstantiable(element)) {
                // The popup text names Verilog for Verilog editors and VHDL for every other non-e
                // language.
                LClient.INSTANCE.showPopupMessage(MessageType.Error,
                        LanguageKind.VLOG.equals(editor.getLanguageKind())
                                ? "The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location."
                                : "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location.");
                return null;
            }

            if (this.isCanceled(shouldCancel)) {
                return null;
            }

            // collect the instance matches and their locations
            final Set<InstanceMatch> matches = new HashSet<>();
            final Set<Location> locations = new HashSet<>();
            // Progress is begun before the query runs and ended in the finally block under the
            // same token.
            params.setWorkDoneToken(WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("references-"));
            WorkDoneProgressManager.INSTANCE.beginProgress(params.getWorkDoneToken(), instancesProgressMessage, null);
            // create report hits listener for the search
            final IReportHitsListener reportHits = new IReportHitsListener() {
                public void reportHit(final InstanceMatch hit) {
                    if (ReferencesManager.this.isCanceled(shouldCancel)) {
                        throw new OperationCanceledException();
                    }
                    matches.add(hit);
                    // and add the location for the hit
                    final IDocument document = documentManager.getDocument(hit.getParserPath(), false,
                            LSManager.INSTANCE.getIProject());
                    if (!(document instanceof LSDocument)) {
                        return;
                    }
                    // Instance ranges run from the match's start offset to its end offset, unlike
                    // the end-plus-rank ranges of reference hits.
                    final Position pos1 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getStartOffset());
                    final Position pos2 = LSUtils.INSTANCE.convertOffsetToPosition(document, hit.getEndOffset());
                    final Location location = new Location(
                            LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument) document).getFilePath()),
                            new Range(pos1, pos2));
                    locations.add(location);
                }

                @Override
                public Set<InstanceMatch> getMatches() {
                    return matches;
                }

                @Override
                public void addMatch(final Object match) {
                    reportHit((InstanceMatch) match);
                }
            };
            // start search for instances
            final LanguageKind language = editor.getLanguageKind();
            BaseInstancesSearchQuery query = null;

            IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(language);
            if (rfProject == null) {
                return null;
            }

            final NullProgressMonitor monitor = new NullProgressMonitor();
            // Each language has its own query class; any other language returns null before a
            // query runs.
            switch (language) {
                case E:
                    query = new InstancesSearchQuery(element);
                    break;
                case VLOG:
                    query = new ro.evvono.vlogdt.ui.search.instances.InstancesSearchQuery(element);
                    break;
                case VHDL:
                    query = new ro.evvono.vhdldt.ui.search.instances.InstancesSearchQuery(element);
                    break;
                default:
                    return null;
            }
            // Matches arrive through reportHits during this call, so locations is complete when it
            // returns unless cancellation was raised.
            query.reportInstances(monitor, reportHits, element);
            if (this.isCanceled(shouldCancel)) {
                return null;
            }

            WorkDoneProgressManager.INSTANCE.reportProgress(params.getWorkDoneToken(), instancesProgressMessage);

            // and return
            return Lists.newArrayList(locations);
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // close
            documentManager.deactivate();
            WorkDoneProgressManager.INSTANCE.endProgress(params.getWorkDoneToken(), instancesProgressMessage);
            // even on cancel, reset the cancel flag (we want it to be reset no matter what)
            this.referencesCanceled.set(false);
        }

        // Reached only after an exception has been logged in the catch block.
        return null;
    }
}
