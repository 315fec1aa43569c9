/*
 * Serves the lazily loaded design hierarchy tree and its ports panel to a language client.
 * Requests arrive as LazyTreeRequest commands and are dispatched by command name in
 * handleOtherRequest. Answers go back either as return values or as notifyLazyTree notifications
 * sent through LClient. The chosen top, held in rootPath, decides whether the tree model is a
 * trimmed hierarchy under that top or the full hierarchy, and choosing a top saves it in
 * DHInMemoryTopSaver so that full builds restore it. The ports panel is rebuilt for the iterator's
 * focus path by buildPorts, which gives each row an id and records it in elementWrappers, so later
 * port requests resolve rows only after buildPorts has run for the current focus.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeNotification;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbDHParams;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtilCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.designhierarchy.DesignElementConfigurationPair;
import ro.evvono.dvt.ui.views.lazy.tree.ELTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddAllSignalsToWaveViewDHViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddDriversToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddLoadsToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddPortsToWaveViewDHViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTAddToWaveViewDHPortsViewAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTDHPortsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDHUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsViewCommon;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopDialogElement;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyELTrimDesignHierarchy;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyElDesignHierarchyModel;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtilCommon;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtilCommon;

/**
 * Lazy tree for the design hierarchy view; the tree rows come from treeModel through the inherited
 * iterator, and the ports rows are kept separately in elementWrappers and selectedWrappers.
 */
public class DesignHierarchyLazyTree extends LazyTree {

    /**
     * Candidate tops as filled by loadTops; the position of an entry is the topIndex that
     * selectTop and RESET_FOR_TOP receive, and it matches the order of the names returned for
     * GET_TOPS.
     */
    private List<LazyDesignHierarchyViewSelectTopDialogElement> topDialogElements = new ArrayList<>();

    /**
     * Produces the text and icon for each ports row; it is bound to portsView when the view is a
     * LazyDesignHierarchyView, and is a plain DHPortsLabelProvider otherwise.
     */
    private IMembersLabelProvider portsLabelProvider;

    /**
     * Maps each ports row id, as assigned in buildPorts, to its wrapper; port requests parse the
     * client's selection string to an Integer and use it as the key, and buildPorts clears the map
     * on every rebuild.
     */
    private Map<Object, IDVTElementWrapper> elementWrappers = new HashMap<>();
    /**
     * Ports rows chosen by the last SET_PORTS_SELECTION request; this list is replaced as a whole,
     * never edited in place.
     */
    private List<IDVTElementWrapper> selectedWrappers = new ArrayList<>();
    /**
     * Hierarchy model handed to the view: a LazyELTrimDesignHierarchy rooted at rootPath when a
     * top is chosen, otherwise a LazyElDesignHierarchyModel of the whole project.
     */
    private IELModel treeModel;
    /**
     * Ports view fed with the focus path on each selection; it is only created when the view is a
     * LazyDesignHierarchyView.
     */
    private LazyDesignHierarchyPortsView portsView;
    /**
     * Records the last scroll direction: true after scrolling to the top, false after scrolling to
     * the bottom; toggleHideGenerates reads it to choose the node the rebuilt tree is anchored on.
     */
    private boolean expanding = true;

    /**
     * Sets up the label provider, a full hierarchy model for the current project and a fresh
     * iterator, then pushes the text filter, model and label provider into the view, which must
     * therefore be a LazyDesignHierarchyView.
     */
    public DesignHierarchyLazyTree(DVTLazyView view) {
        super();
        this.labelProvider = new DVTDHLabelProvider();
        this.treeModel = new LazyElDesignHierarchyModel(LSManager.INSTANCE.getIProject());
        this.model = null;
        this.iterator = new ELTreeIterator(view);
        this.view = view;
        ((LazyDesignHierarchyView) this.view).setTextFilter(this.getTextFilter());
        ((LazyDesignHierarchyView) this.view).setModel(treeModel);
        ((LazyDesignHierarchyView) this.view).setLabelProvider(labelProvider);
        // Identifies this tree in every notifyLazyTree notification sent below.
        this.viewId = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";
        this.caseSensitive = true;
        // Only a LazyDesignHierarchyView gets a ports view, so the ports label provider can
        // reflect that view's state; any other view falls back to a label provider with no view
        // bound.
        if (view instanceof LazyDesignHierarchyView) {
            portsView = new LazyDesignHierarchyPortsView((LazyDesignHierarchyView) view);
            portsLabelProvider = new DVTDHPortsLabelProvider(portsView);
        } else {
            this.portsLabelProvider = new DHPortsLabelProvider();
        }
    }

    /**
     * Makes the top at topIndex the root, saves it, and rebuilds through notifyFullBuild, which
     * reads the saved top back and recomputes rootPath from it.
     */
    public void selectTop(int topIndex) {
        LazyDesignHierarchyViewSelectTopDialogElement top = topDialogElements.get(topIndex);

        if (top == null) {
            return;
        }
        // The "$root" entry stands for the whole hierarchy, so the root path is cleared and the
        // top is saved with no element; any other entry saves its own tree path's element.
        if (top.getLabel().equals("$root")) {
            rootPath = null;
            DHInMemoryTopSaver.INSTANCE.saveTop(top.getConfiguration(), null);
        } else {
            rootPath = top.getTreePath();
            DHInMemoryTopSaver.INSTANCE.saveTop(top.getConfiguration(), rootPath.getNamedElement());
        }
        this.notifyFullBuild(null);
    }

    /**
     * Rebuilds the model for the current rootPath, without consulting the saved top, then lets the
     * base class initialise the client view rooted at that path; a trim model that already exists
     * is retargeted instead of being recreated.
     */
    @Override
    protected Object initWebView(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (rootPath != null) {
            if (treeModel instanceof LazyELTrimDesignHierarchy) {
                ((LazyELTrimDesignHierarchy) treeModel).setTopPath(rootPath);
            } else {
                treeModel = new LazyELTrimDesignHierarchy(rootPath, LSManager.INSTANCE.getIProject());
            }
        } else {
            treeModel = new LazyElDesignHierarchyModel(LSManager.INSTANCE.getIProject());
        }
        // The model has to be initialised before the view receives it and before super.initView
        // walks it.
        treeModel.initialize(progressMonitor);
        ((LazyDesignHierarchyView) this.view).setModel(treeModel);
        super.initView(cancelled, request, rootPath);
        return null;
    }

    /**
     * After the base class moves the selection, the ports view is given the new focus path so that
     * it follows the focused instance.
     */
    @Override
    protected Object setSelection(BooleanSupplier cancelled, LazyTreeRequest request) {
        Object ret = super.setSelection(cancelled, request);

        portsView.setTreePath(iterator.getFocusPath());

        return ret;
    }

    /**
     * Restores the saved top for the current project and rebuilds the model, iterator and view
     * around it, then tells the client to rebuild the tree completely.
     */
    @Override
    public void notifyFullBuild(IProject project) {
        NamedElementAndConfigInfo top = DHInMemoryTopSaver.INSTANCE.restoreTop(LSManager.INSTANCE.getIProject());

        if (top != null) {
            // A saved element that is neither a VLOG nor a VHDL named element stops the rebuild
            // entirely: the model, iterator and client keep their previous state.
            if (this.kindOfInfo(top) == LanguageKind.UNKNOWN) {
                return;
            }
            // The saved element is turned back into a tree path on every full build, so the root
            // follows the current state of the design rather than a stale path.
            rootPath = computeTopPath(top.getNamedElement());
        } else {
            rootPath = null;
        }

        if (rootPath != null) {
            if (treeModel instanceof LazyELTrimDesignHierarchy) {
                ((LazyELTrimDesignHierarchy) treeModel).setTopPath(rootPath);
            } else {
                treeModel = new LazyELTrimDesignHierarchy(rootPath, LSManager.INSTANCE.getIProject());
            }
        } else {
            treeModel = new LazyElDesignHierarchyModel(LSManager.INSTANCE.getIProject());
        }
        treeModel.initialize(progressMonitor);
        // The base model is cleared and a new iterator is made, so the next request from the
        // client walks the freshly initialised treeModel from scratch.
        this.model = null;
        this.iterator = new ELTreeIterator(view);

        ((LazyDesignHierarchyView) this.view).setModel(treeModel);

        // FULL_BUILD carries no data; the client is expected to ask for its viewport again.
        LClient.INSTANCE.run(client -> client.notifyLazyTree(new LazyTreeNotification("viewport", this.viewId,
                this.getViewRoot(), Collections.singletonList(new LazyTreeCommand("FULL_BUILD", null)))));
    }

    /**
     * Tells the language of a saved top by the class of its element: the vlogdt RfNamedElement
     * gives VLOG, the vhdldt RfNamedElement gives VHDL, and anything else gives UNKNOWN, which
     * stops notifyFullBuild.
     */
    private LanguageKind kindOfInfo(NamedElementAndConfigInfo element) {
        if (element.getNamedElement() instanceof RfNamedElement) {
            return LanguageKind.VLOG;
        } else if (element.getNamedElement() instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement) {
            return LanguageKind.VHDL;
        }
        return LanguageKind.UNKNOWN;
    }

    /**
     * Refreshes the visible window after a build, keeping the window size and anchoring on the
     * first visible node, and streams the changed rows to the client as a partial replacement
     * bracketed by start and done commands.
     */
    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFilesInfos,
            Set<String> uri) {
        // Without a model there is nothing to refresh yet, for instance before the first view
        // initialisation.
        if (treeModel == null) {
            return;
        }
        // Cached row elements are dropped so that the rows produced by the refresh replace them
        // instead of mixing with old entries.
        elements.clear();
        // The window size is read before the reset and restored afterwards, so the refreshed
        // window covers as many rows as the client was showing.
        int windowSize = this.iterator.getWindowSize();
        // The first visible node is kept as the anchor only when it has a last segment; otherwise
        // the reset gets a null anchor.
        this.iterator.reset(this.iterator.getLazyView(), null,
                this.iterator.peekFirstVisibleNode() != null && this.iterator.peekFirstVisibleNode().getLastSegment() != null ? this.iterator.peekFirstVisibleNode() : null,
                this.getTextFilter(), false, true, true, true, true, this.progressMonitor);
        // When the reset leaves the iterator with no root path, the client is told to replace
        // everything instead of receiving partial updates.
        if (this.iterator.getRootPath() == null) {
            LClient.INSTANCE.run(
                    client -> client.notifyLazyTree(new LazyTreeNotification("viewport", this.viewId, this.getViewRoot(),
                            Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_ALL")))));
            return;
        }
        LClient.INSTANCE.run(
                client -> client.notifyLazyTree(new LazyTreeNotification("viewport", this.viewId, this.getViewRoot(),
                        Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL")))));
        // The listener is configured for INCREMENTAL and attached before refreshWindow, so that
        // the state changes produced by the refresh reach the client as incremental updates.
        this.iteratorListener.configure(true, "INCREMENTAL");
        this.iterator.addStateListener(iteratorListener);
        this.iterator.setWindowSize(windowSize, progressMonitor);
        this.iterator.refreshWindow(true, false, progressMonitor);
        // Detaching and unconfiguring the listener here keeps later iterator work from being
        // reported as part of this incremental update.
        this.iterator.clearStateListeners();
        this.iteratorListener.configure(false, null);
        LClient.INSTANCE.run(
                client -> client.notifyLazyTree(new LazyTreeNotification("viewport", this.viewId, this.getViewRoot(),
                        Collections.singletonList(new LazyTreeCommand("INCREMENTAL", "INCREMENTAL_REPLACE_PARTIAL_DONE")))));
    }

    /**
     * Takes the top tree path that computeTopArguments derives for the element in the current
     * project; it may be null, which notifyFullBuild treats as having no top.
     */
    private TreePath computeTopPath(IRfNamedElement designElement) {
        return DVTQuickViewersUtilCommon.computeTopArguments(LSManager.INSTANCE.getIProject(), designElement).top;
    }

    /**
     * Dispatches the commands that the base class does not handle itself; most of them act on the
     * focused instance or on ports rows looked up in elementWrappers.
     */
    @Override
    protected Object handleOtherRequest(BooleanSupplier cancelled, LazyTreeRequest request) {
        switch (request.payload.command) {
        case "GET_TOPS":
            return listTops();
        case "RESET_FOR_TOP":
            return resetForTop(cancelled, request);
        case "SHOW_PORTS":
            return buildPorts();
        case "RESET_FOR_TOP_AT_CURSOR":
            return resetForTopAtCursor(cancelled, request);
        case "HIDE_GENERATES_DH":
            return toggleHideGenerates(cancelled, request);
        case "SET_PORTS_SELECTION":
            return setPortsSelection(cancelled, request);
        case "TABLE_HEADER":
            return tableHeader();
        case "DH_SHOW_DIAGRAM":
            return showDiagram(cancelled, request);
        case "DH_COPY_HIERARCHY_PATH":
            return copyHierarchyPath(cancelled, request);
        case "GOTO_PORT":
            return gotoPort(cancelled, request);
        case "ADD_TO_DVT_WAVE_VIEW":
            return addToWaveView(cancelled, request);
        case "ADD_DRIVERS_TO_DVT_WAVE_VIEW":
            return addDriversToWaveView(cancelled, request);
        case "ADD_LOADS_TO_DVT_WAVE_VIEW":
            return addLoadsToWaveView(cancelled, request);
        case "REVEAL_IN_DVT_WAVE_VIEW":
            return revealInWaveView(cancelled, request);
        case "CONTEXT_MENU_OPERATIONS":
            return contextMenuOperations(cancelled, request);
        }
        // Commands not listed above get a null answer.
        return null;
    }

    /**
     * Gives the source location of the path's element, with the range that goToLocation derives
     * from its offset and highlight length.
     */
    @Override
    protected Location locationOf(TreePath path) {
        GoToInfo goToInfo = GoToInfo.sourceOf(path.getNamedElement());
        Location location = goToLocation(goToInfo);
        if (location == null) {
            return null;
        }
        return location;
    }

    /**
     * Updates the breadcrumb from the declaration of the selected hierarchy element, not from the
     * element itself.
     */
    @Override
    protected void onLocationSelected(TreePath path, Location location) {
        // Paths whose element is not a named element, such as message rows, leave the breadcrumb
        // unchanged.
        if (!(path.getNamedElement() instanceof IRfNamedElement)) {
            return;
        }
        IRfNamedElement dhElement = path.getNamedElement();

        // The chain runs element, then declaration, then defining file, then parser path; a
        // missing link at any point returns without a breadcrumb update.
        IRfDefElement defElement = dhElement.getDeclaration();
        if (defElement == null) {
            return;
        }

        IRfFileDef defFile = defElement.getDefFile();
        if (defFile == null) {
            return;
        }

        ParserPath parserPath = defFile.getParserPath();
        if (parserPath == null) {
            return;
        }

        // The canonical path keys the document lookup and also builds the URI, so the breadcrumb
        // position refers to the same file as the document passed along with it.
        String filePath = parserPath.getCanonicalPath();
        IDocument iDocument = LSDocumentManager.INSTANCE.getDocument(filePath);
        // The breadcrumb points at the start offset of the declaration, for instance the line that
        // declares the module, rather than at the instance.
        Position position = LSUtils.INSTANCE.convertOffsetToPosition(iDocument, defElement.getStartOffset());
        String absoluteFileURI = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
        TextDocumentPositionParams textDocumentPositionParams = new TextDocumentPositionParams(
                new TextDocumentIdentifier(absoluteFileURI), position);

        // The flag tells the breadcrumb whether the element is a generate block.
        UpdateBreadcrumbDHParams params = new UpdateBreadcrumbDHParams(textDocumentPositionParams, path, dhElement instanceof RfGenerateBlock);
        BreadcrumbManager.INSTANCE.updateBreadcrumbFromDH(params, iDocument);
    }

    /**
     * Turns an offset plus a highlight length into an LSP location; for instance, offset 120 with
     * length 5 gives a range from the position of offset 120 to the position of offset 125 in the
     * file's document.
     */
    private Location goToLocation(GoToInfoWithElementPath goToInfoWithElementPath) {
        IDocument iDocument = LSDocumentManager.INSTANCE.getDocument(goToInfoWithElementPath.filePath);
        Position start = LSUtils.INSTANCE.convertOffsetToPosition(iDocument, goToInfoWithElementPath.offset);
        Position end = LSUtils.INSTANCE.convertOffsetToPosition(iDocument, goToInfoWithElementPath.offset + goToInfoWithElementPath.highlightLength);
        Range range = new Range(start, end);
        return new Location(LSUtils.INSTANCE.convertFilePathToFileURI(goToInfoWithElementPath.filePath), range);
    }

    /**
     * Breadcrumb update after a jump from the ports panel: the hierarchy path is always the
     * iterator's focus path, and the text position is the start of the target location.
     */
    private void updateBreadcrumb(Location location) {
        TreePath path = iterator.getFocusPath();
        IRfNamedElement element = path.getNamedElement();
        if (element == null) {
            return;
        }
        TextDocumentPositionParams textDocumentPositionParams = new TextDocumentPositionParams(
                new TextDocumentIdentifier(location.getUri()), location.getRange().getStart());
        UpdateBreadcrumbDHParams params = new UpdateBreadcrumbDHParams(textDocumentPositionParams, path, element instanceof RfGenerateBlock);
        BreadcrumbManager.INSTANCE.updateBreadcrumb(params);
    }

    /**
     * Opens the source for the ports row whose id is in "selection", with focus, picking the
     * target by element kind, and then updates the breadcrumb for the focused instance.
     */
    private Object gotoPort(BooleanSupplier cancelled, LazyTreeRequest request) {
        String selection = (String) request.payload.params.get("selection");
        // The selection arrives as a decimal string holding a row id created by buildPorts.
        Integer index = Integer.parseInt(selection);
        Object elem = elementWrappers.get(index).getRfElement();
        // The design request is built from the focused instance and the row's instance type; when
        // it is null, the parameter and port branches are skipped and the element is handled by
        // the named element branch.
        DesignUtils.DesignRequest buildRequest = DesignUtils.DesignRequest.of(iterator.getFocusPath().getNamedElement(),
                DHViewUtilsCommon.instanceTypeOf(elementWrappers.get(index)));
        // Parameters and type parameters jump to where the focused instance assigns them, not to
        // their declaration.
        if (elem instanceof IRfFieldElement
                && (((IRfFieldElement) elem).isParameter() || ((IRfFieldElement) elem).isTypeParameter())
                && buildRequest != null) {
            LanguageKind kind = kindOfField((IRfFieldElement) elem);
            // The language kind chooses the project passed along, and the focus path's segments
            // identify which instantiation's assignment is meant.
            GoToInfoWithElementPath goToParamAssignment = DVTRfUtils.computeGoToParamAssignment(
                    (IRfFieldElement) elem,
                    LSManager.INSTANCE.getIRfProject(kind),
                    ElementPath.create(iterator.getFocusPath().getSegments()));

            Location location = goToLocation(goToParamAssignment);
            ShowDocumentParams param = new ShowDocumentParams(location.getUri());
            param.setSelection(location.getRange());
            param.setTakeFocus(true);
            LClient.INSTANCE.run(client -> client.showDocument(param));
            updateBreadcrumb(location);
            return null;
        } else if (elem instanceof IRfPortElement && buildRequest != null) {
            // An IdentityHashMap is passed in, so entries are matched by object identity, which is
            // why the row's own element object serves as the key below.
            Map<?, ?> map = DesignUtils.mapInstancePortConnections(buildRequest, new IdentityHashMap<>(),
                    EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

            Set<TCConnSignal> set = (Set<TCConnSignal>) map.get(elem);
            if (set != null && !set.isEmpty()) {
                // With several connected signals, the one that the set's iterator returns first is
                // used.
                TCConnSignal nextSignal = set.iterator().next();
                GoToInfo goalInfo = nextSignal.statement.goToInfo;
                // The port name is set as the text of that statement's GoToInfo before it is
                // turned into a location.
                goalInfo.text = ((IRfPortElement) elem).getName();

                Location location = goToLocation(goalInfo);
                if (location == null) {
                    return null;
                }
                ShowDocumentParams param = new ShowDocumentParams(location.getUri());
                param.setSelection(location.getRange());
                param.setTakeFocus(true);
                LClient.INSTANCE.run(client -> client.showDocument(param));
                updateBreadcrumb(location);
                return null;
            } else {
                // An unconnected port, or one absent from the map, jumps to its own declaration.
                Location location = goToLocation(GoToInfo.sourceOf((IRfPortElement) elem));
                if (location == null) {
                    return null;
                }
                ShowDocumentParams param = new ShowDocumentParams(location.getUri());
                param.setSelection(location.getRange());
                param.setTakeFocus(true);
                LClient.INSTANCE.run(client -> client.showDocument(param));
                updateBreadcrumb(location);
                return null;
            }
        } else if (elem instanceof IRfNamedElement) {
            GoToInfo goToInfo = GoToInfo.sourceOf((IRfNamedElement) elem);
            Location location = goToLocation(goToInfo);
            if (location == null) {
                return null;
            }
            ShowDocumentParams param = new ShowDocumentParams(location.getUri());
            param.setSelection(location.getRange());
            param.setTakeFocus(true);
            LClient.INSTANCE.run(client -> client.showDocument(param));
            updateBreadcrumb(location);
            return null;
        }
        return null;
    }

    /**
     * Same language test as kindOfInfo, applied to a field: a vlogdt element gives VLOG, a vhdldt
     * element gives VHDL, and anything else gives UNKNOWN.
     */
    private LanguageKind kindOfField(IRfFieldElement field) {
        if (field instanceof RfNamedElement) {
            return LanguageKind.VLOG;
        } else if (field instanceof ro.evvono.vhdldt.model.reflection.RfNamedElement) {
            return LanguageKind.VHDL;
        }
        return LanguageKind.UNKNOWN;
    }
    
    /**
     * Rebuilds the ports rows for the focused instance, applying the current member-name filter,
     * and returns them in one command with an empty name.
     */
    private Object buildPorts() {
        IDVTElementWrapper wrapper = LazyDesignHierarchyPortsViewCommon
                .createElementWrapper(iterator.getFocusPath(), iterator.getFocusPath().getNamedElement());
        // When no wrapper can be made for the focused instance, the previous rows and their ids
        // are left in elementWrappers.
        if (wrapper == null) {
            return null;
        }

        TextFilterObject textFilter = this.getTextFilter();
        // A filter with no member name means no matcher, so no row is marked as matching.
        String filterText = textFilter != null ? textFilter.getMemberName() : null;
        StringMatcher treeFilter = filterText == null ? null
                : ViewsUtilsCommon.createMatcher(filterText, true, false);
        List<IDVTElementWrapper> lists = LazyDesignHierarchyPortsViewCommon.buildWrappers(null, wrapper, portsLabelProvider,
                iterator.getFocusPath().getNamedElement(), treeFilter, null);
        // The old ids are dropped before the empty check, so after an empty rebuild no port
        // request can resolve a row left over from the previous instance.
        elementWrappers.clear();

        if (lists.isEmpty()) {
            return null;
        }
        List<TreeElement> treeElements = new ArrayList<>();
        // Each wrapper gets a new id from nextElementId, which becomes both the row id sent to the
        // client and the key in elementWrappers.
        for (IDVTElementWrapper wrapperCommon : lists) {
            TreeElement element = this.createTreeElement(wrapperCommon, treeFilter);
            treeElements.add(element);
            elementWrappers.put(element.id, wrapperCommon);
        }

        LazyTreeCommand command = new LazyTreeCommand("", treeElements);
        return Collections.singletonList(command);
    }

    /**
     * Records which ports rows the client selected and announces the first one as a view selection
     * event.
     */
    private Object setPortsSelection(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }
        Map<String, Object> parmMap = this.getPayloadMap(request);
        if (parmMap == null) {
            return null;
        }
        // The selection must be a list of string ids; any other shape leaves selectedWrappers
        // unchanged.
        Object selectionObj = parmMap.get("selection");
        if (selectionObj instanceof List) {
            List<Object> idObjs;
            if ((idObjs = (List<Object>) selectionObj) == (List<?>) selectionObj) {

                List<IDVTElementWrapper> selection = new ArrayList<IDVTElementWrapper>();

                // Entries that are not strings, that are negative, or that name no known row are
                // skipped; the remaining rows keep the client's order.
                for (int i = 0; i < idObjs.size(); i++) {
                    Object idObj = idObjs.get(i);

                    if (!(idObj instanceof String)) {
                        continue;
                    }

                    Integer index = Integer.parseInt((String) idObj);

                    if (index < 0) {
                        continue;
                    }
                    IDVTElementWrapper selectedWrapper = elementWrappers.get(index);
                    if (selectedWrapper == null) {
                        continue;
                    }

                    selection.add(selectedWrapper);
                    // The event fires only when the first entry itself resolves; for instance,
                    // with [5, "2", "7"] the number 5 is skipped, so no event fires and the
                    // selection becomes just row 2, assuming no row has id 7.
                    if (i == 0) {
                        view.fireSelectionChanged(new DVTSelectionChangedEvent(view, new StructuredSelection(selectedWrapper),
                                new DVTSyntheticEvent(true)));
                    }
                }
                // Replaces the whole selection, so an empty or fully unresolved list clears it.
                selectedWrappers = selection;
            }
        }
        return null;
    }

    /**
     * Returns the live list that the driver and load actions are given, not a copy.
     */
    public List<IDVTElementWrapper> getSelection() {
        return selectedWrappers;
    }

    /**
     * Builds the client row for one port wrapper, sending its icon to the client first if that has
     * not been done yet.
     */
    private TreeElement createTreeElement(IDVTElementWrapper wrapper, StringMatcher treeFilter) {
        Image image = portsLabelProvider.getImage(wrapper);
        String imageName = image != null ? image.getName() : "";
        // An icon is sent at most once per label provider and wrapper, and only when an image
        // folder is known; the file is named after the image, or is the bare folder when there is
        // no image.
        if (!LazyTreeIconManager.INSTANCE.isIconTransfered(portsLabelProvider, wrapper)
                && (imageFolder != null)) {
            Path imagePath = Paths.get(imageFolder, imageName);
            if (imagePath != null) {
                LazyTreeIconManager.INSTANCE.transferIconForObject(image, imagePath.toString());
            }
        }
        // The match flag compares the filter against the element's toString, while the label text
        // comes from the ports label provider.
        return new TreeElement(this.nextElementId(), imageName, 0, false, false,
                portsLabelProvider.getText(wrapper), false,
                (treeFilter == null) ? false
                        : ViewsUtilsCommon.matches(treeFilter, wrapper.getRfElement().toString()),
                false, false, true, null);
    }

    /**
     * Builds the header text: the top's path label followed by the instance count label.
     */
    private Object tableHeader() {
        LazyDesignHierarchyView dhView = (LazyDesignHierarchyView) view;
        // With no top, the left part is empty, so the text begins with a space before the count.
        String left = (rootPath == null ? "" : dhView.getPathLabel(rootPath)) + " " + dhView.getInstanceCountLabel();
        RfMixedLangProject mixedProject = LSManager.INSTANCE.getRfMixedLangProject();
        List<IRfDesignElement> tops = LazyDHUtils.getInstance().listTops(mixedProject);
        // With no top chosen and exactly one design top, the header names the first visible node
        // instead, since that node is the only top.
        if (rootPath == null && tops.size() == 1) {
            left = dhView.getPathLabel(iterator.peekFirstVisibleNode()) + " " + dhView.getInstanceCountLabel();
        }

        LazyTreeCommand command = new LazyTreeCommand("TABLE_HEADER", left);
        return Collections.singletonList(command);
    }

    /**
     * Same as selectTop but answers the current request: it reinitialises the view directly
     * instead of going through a full build.
     */
    private Object resetForTop(BooleanSupplier cancelled, LazyTreeRequest request) {
        // The cast requires the client to send topIndex as a Double; its fraction is dropped.
        int topIndex = ((Double) request.payload.params.get("topIndex")).intValue();
        LazyDesignHierarchyViewSelectTopDialogElement top = topDialogElements.get(topIndex);

        if (top == null) {
            return null;
        }
        if (top.getLabel().equals("$root")) {
            rootPath = null;
            DHInMemoryTopSaver.INSTANCE.saveTop(top.getConfiguration(), null);
        } else {
            rootPath = top.getTreePath();
            DHInMemoryTopSaver.INSTANCE.saveTop(top.getConfiguration(), rootPath.getNamedElement());
        }

        // initWebView uses the rootPath set above, with the top already saved for later full
        // builds.
        return initWebView(cancelled, request);
    }

    /**
     * Remembers that the last scroll went to the bottom before the base class scrolls.
     */
    @Override
    protected Object scrollToBottom(BooleanSupplier cancelled, LazyTreeRequest request) {
        expanding = false;
        return super.scrollToBottom(cancelled, request);
    }

    /**
     * Remembers that the last scroll went to the top before the base class scrolls.
     */
    @Override
    protected Object scrollToTop(BooleanSupplier cancelled, LazyTreeRequest request) {
        expanding = true;
        return super.scrollToTop(cancelled, request);
    }

    /**
     * Flips the hide-generates preference, rebuilds the expanded tree around an anchor chosen by
     * the last scroll direction, and asks the client to scroll to the focused row.
     */
    private Object toggleHideGenerates(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }

        elements.clear();

        // The preference is global, so the flip also affects later builds and other readers of the
        // setting.
        PrefConst.setDesignHierarchyHideGenerates(!PrefConst.isDesignHierarchyHideGenerates());

        // Source information is shown exactly when generate blocks are hidden.
        if (this.labelProvider instanceof DVTDHLabelProvider) {
            ((DVTDHLabelProvider) labelProvider).setShowSourceInfo(PrefConst.isDesignHierarchyHideGenerates());
        }

        int windowSize = this.iterator.getWindowSize();
        TreePath path;
        // After scrolling to the top, the first visible node is the anchor; after scrolling to the
        // bottom, the anchor is a child node that the iterator finds under rootPath.
        if (expanding) {
            path = this.iterator.peekFirstVisibleNode();
        } else {
            path = this.iterator.findChildNode(rootPath, progressMonitor);
        }
        // The request id is given to the listener so that the rows produced by the refresh are
        // sent as the answer to this request.
        iteratorListener.setRequestId(request.requestId);
        this.iterator.addStateListener(this.iteratorListener);
        // The reset forces the tree to the expanded state around the anchor, and the saved window
        // size is then restored before refreshing.
        this.iterator.reset(this.iterator.getLazyView(), ExpandCollapseState.EXPANDED, path,
                this.getTextFilter(), false, false, true, true, true, this.progressMonitor);
        this.iterator.setWindowSize(windowSize, progressMonitor);
        this.iterator.refreshWindow(false, true, progressMonitor);
        this.iterator.clearStateListeners();

        // Without a focus after the refresh, no scroll command is sent.
        if (this.iterator.getFocusPath() == null) {
            return null;
        }

        // scrolls by the index of the focused element, or by the element count when it is not listed
        int i = 0;
        for (Element element : elements) {
            if (element.path.equals(this.iterator.getFocusPath())) {
                break;
            }
            i++;
        }
        final int scrollIndex = i;
        LClient.INSTANCE.run(
                client -> client.notifyLazyTree(new LazyTreeNotification("viewport", this.viewId, this.getViewRoot(),
                        Collections.singletonList(new LazyTreeCommand("VIEWPORT_SCROLL_BY", Integer.toString(scrollIndex))))));
        return null;
    }

    /**
     * Makes the design element under the editor cursor the top, then reinitialises the view; where
     * no usable element is found, the view is reinitialised with the current top.
     */
    private Object resetForTopAtCursor(BooleanSupplier cancelled, LazyTreeRequest request) {
        // Line and column must arrive as Doubles and are truncated to ints.
        int line = ((Double) request.payload.params.get("line")).intValue();
        int column = ((Double) request.payload.params.get("column")).intValue();
        String fileName = (String) request.payload.params.get("filePath");
        String configName = null;
        IRfNamedElement designElement = null;
        try {
            // An unknown editor ends the request with no reinitialisation at all, unlike the later
            // failure cases.
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(fileName);
            if (editor == null) {
                return null;
            }

            IDocument document = editor.getDocument();
            if (document == null) {
                return initWebView(cancelled, request);
            }

            Position position = new Position(line, column);
            int offset = LSUtils.INSTANCE.convertPositionToOffset(document, position);
            designElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
            if (designElement == null) {
                return initWebView(cancelled, request);
            }

            // The element under the cursor is mapped to the element the hierarchy uses for the
            // editor's language; editors that are neither VLOG nor VHDL give null.
            designElement = dhElementFor(editor.getLanguageKind(), designElement);
            if (designElement == null) {
                return initWebView(cancelled, request);
            }

            // Elements without a project are not looked up in the mixed-language hierarchy.
            if (designElement.getRfProject() == null) {
                return initWebView(cancelled, request);
            }
            // Maps the element to the named element the design hierarchy uses across languages.
            designElement = RfMixedLangManager.getInstance().getNamedElementForDH(designElement);

            if (designElement == null) {
                return initWebView(cancelled, request);
            }

            // A null top path leaves rootPath and the saved top unchanged; the view is still
            // reinitialised.
            DVTQuickViewersUtilCommon.DHTopArguments dhTopArguments = DVTQuickViewersUtilCommon
                    .computeTopArguments(LSManager.INSTANCE.getIProject(), designElement);
            TreePath path = dhTopArguments.top;

            if (path != null) {
                this.rootPath = path;
                configName = dhTopArguments.configName;
                DHInMemoryTopSaver.INSTANCE.saveTop(configName, designElement);
            }
            return initWebView(cancelled, request);

        } catch (Exception e) {
            // Any exception is logged, and the request answers null without reinitialising the
            // view.
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Chooses the language-specific mapping to the hierarchy element; any other language gives
     * null.
     */
    private IRfNamedElement dhElementFor(LanguageKind language, IRfNamedElement namedElement) {
        if (language == LanguageKind.VLOG) {
            return VlogQuickViewersUtilCommon.toGenericElement(namedElement);
        } else if (language == LanguageKind.VHDL) {
            return VhdlQuickViewersUtilCommon.getNamedElementForDH(namedElement);
        }
        return null;
    }

    /**
     * Reloads the tops and returns one element per entry; an entry that carries a root element,
     * which is how the "$root" entry is built, is replaced by a dummy element named "$root".
     */
    public List<IRfNamedElement> getTopElements() {
        loadTops();
        return topDialogElements.stream()
                .map(element -> element.getRootElement() == null ? element.getElement() : new RfDummyElement("$root"))
                .collect(Collectors.toList());
    }

    /**
     * Reloads the tops and returns their labels in order, so that a label's position is the index
     * later sent back as topIndex.
     */
    private List<LazyTreeCommand> listTops() {
        loadTops();
        List<String> topNames = topDialogElements.stream().map(element -> element.getLabel()).collect(Collectors.toList());
        return Collections.singletonList(new LazyTreeCommand("GET_TOPS", topNames));
    }

    /**
     * Rebuilds topDialogElements from the project's design elements grouped by language, putting a
     * "$root" entry first when there is more than one top.
     */
    private void loadTops() {
        Map<LanguageKind, List<DesignElementConfigurationPair>> tops = LazyDesignHierarchyViewSelectTopUtils
                .groupDesignElementsByLanguage(LSManager.INSTANCE.getIProject());
        this.topDialogElements.clear();
        // Counts the pairs across all languages; for instance, one VLOG top and one VHDL top give
        // 2.
        int listsLength = 0;
        if (tops != null) {
            for (List<DesignElementConfigurationPair> pairs : tops.values()) {
                listsLength += pairs.size();
            }
        }

        // "$root" is offered only when there are at least two tops and the mixed-language project
        // and its ELManager exist; a single top gets no "$root" entry.
        if (LSManager.INSTANCE.getRfMixedLangProject() != null && tops != null && listsLength >= 2) {
            ELManager elManager = LSManager.INSTANCE.getRfMixedLangProject().getELManager();
            if (elManager != null) {
                LazyDesignHierarchyViewSelectTopDialogElement topElement = new LazyDesignHierarchyViewSelectTopDialogElement(
                        elManager.getRootElement(), "$root");
                this.topDialogElements.add(topElement);
            }
        }

        // With no tops the list stays empty, since the "$root" entry needs at least two tops.
        if (tops == null || listsLength < 1) {
            return;
        }

        // Tops are appended grouped by language, in the iteration order of the grouping map.
        for (List<DesignElementConfigurationPair> pairs : tops.values()) {
            for (DesignElementConfigurationPair pair : pairs) {
                LazyDesignHierarchyViewSelectTopDialogElement topElement = LazyDesignHierarchyViewSelectTopUtils
                        .createTopElement(pair.getDesignElement(), pair);
                this.topDialogElements.add(topElement);
            }
        }
    }

    /**
     * A node is expandable exactly when the model yields a first child path for it.
     */
    @Override
    protected boolean canExpand(TreePath path) {
        if (treeModel.getFirstTreePath(path, progressMonitor) != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the diagram request for a row of either panel; the kind of diagram depends on the
     * panel and on the row's element.
     */
    private ShowDiagramParams showDiagram(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }

        String selection = (String) request.payload.params.get("selection");
        Integer index = Integer.parseInt(selection);
        String panel = (String) request.payload.params.get("panel");

        // A missing panel or an unknown panel name gives no diagram.
        if (panel == null) {
            return null;
        }

        if (panel.equals("DH_INSTANCE_PANEL")) {
            // In the instance panel, the id is a tree row id, mapped first to its index among the
            // rows and then to its tree path.
            TreePath path = this.pathAt(this.indexOfElement(index));
            if (path == null) {
                return null;
            }
            Location location = this.locationOf(path);
            if (location == null) {
                return null;
            }

            DiagramsManager.INSTANCE.updateSelectedElementTreePath(path);
            return new ShowDiagramParams(location, LSConstants.DiagramKinds.SCHEMATIC,
                    LSConstants.PartsIDs.LAZY_DH_VIEW_INSTANCE_PANEL, null);
        }

        // In the ports panel, the id is looked up in elementWrappers, and only field elements can
        // produce a diagram.
        if (panel.equals("DH_PORTS_PANEL")) {
            IRfNamedElement design = elementWrappers.get(index)
                    .getRfElement(IRfNamedElement.class);

            if (!(design instanceof IRfFieldElement)) {
                return null;
            }

            Location location = LSUtils.INSTANCE.getLocationFromNamedElement(design);
            if (location == null) {
                return null;
            }

            // The diagram selection is the focused instance, since a port row has no tree path of
            // its own.
            DiagramsManager.INSTANCE.updateSelectedElementTreePath(this.iterator.getFocusPath());
            // Ports open a schematic; other fields, such as signals, open an FSM diagram.
            return new ShowDiagramParams(location,
                    design instanceof IRfPortElement ? LSConstants.DiagramKinds.SCHEMATIC
                            : LSConstants.DiagramKinds.FSM,
                    LSConstants.PartsIDs.LAZY_DH_VIEW_PORTS_PANEL, null);
        }

        return null;
    }

    /**
     * Returns the hierarchy path text for the focused instance, or for a port of it, joined with
     * the separator preference.
     */
    private String copyHierarchyPath(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }

        String panel = (String) request.payload.params.get("panel");

        if (panel == null) {
            return null;
        }

        // The separator is read from the preferences on every request.
        String separator = PrefConst.getCopyHierarchyPathSegmentSeparator();

        if (panel.equals("DH_INSTANCE_PANEL")) {
            return DHViewUtilsCommon.textOf((Object) this.iterator.getFocusPath(), separator);
        } else if (panel.equals("DH_PORTS_PANEL")) {
            // The port's text is appended after the instance text; for instance, instance text a/b
            // with port clk and separator "/" gives a/b/clk.
            String portIndex = (String) request.payload.params.get("selection");
            Integer index = Integer.parseInt(portIndex);
            IDVTElementWrapper wrapper = elementWrappers.get(index);
            return DHViewUtilsCommon.textOf((Object) this.iterator.getFocusPath(), separator) + separator
                    + DHViewUtilsCommon.textOf(wrapper, separator);
        }

        return null;
    }

    /**
     * Runs the wave view action named by "action" on the selected tree path; unknown actions do
     * nothing.
     */
    private Object addToWaveView(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }
        Map<String, Object> parms = this.getPayloadMap(request);
        if (parms == null) {
            return null;
        }
        String op = (String) parms.get("action");
        switch (op) {
        case "Add All Signals":
            DVTAddAllSignalsToWaveViewDHViewAction addAllSignalsAction = new DVTAddAllSignalsToWaveViewDHViewAction(
                    getSelectedPath());
            addAllSignalsAction.run();
            break;
        case "Add Ports":
            DVTAddPortsToWaveViewDHViewAction addPortAction = new DVTAddPortsToWaveViewDHViewAction(getSelectedPath());
            addPortAction.run();
            break;
        // "Add" only proceeds when the clicked row exists, but it then adds every row in the
        // current selection by name, not only the clicked one.
        case "Add":
            Integer selection = Integer.parseInt((String) parms.get("selection"));
            IDVTElementWrapper wrapper = elementWrappers.get(selection);
            if (wrapper == null) {
                break;
            }
            // The names come from selectedWrappers in selection order, as gathered by
            // collectSelectedNames.
            DVTAddToWaveViewDHPortsViewAction addAction = new DVTAddToWaveViewDHPortsViewAction(getSelectedPath(),
                    collectSelectedNames());
            addAction.run();
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * Gathers the port elements among the current ports rows in the map's iteration order,
     * skipping rows of any other kind.
     */
    private List<IRfNamedElement> collectPortElements() {
        List<IRfNamedElement> ports = new ArrayList<>();
        for (IDVTElementWrapper wrapper : elementWrappers.values()) {
            Object obj = wrapper.getRfElement();
            if (!(obj instanceof IRfPortElement)) {
                continue;
            }
            ports.add((IRfNamedElement) obj);
        }
        return ports;
    }


    /**
     * Adds the selected ports with their drivers to the wave view, provided the clicked row
     * exists; the action receives the whole current selection.
     */
    private Object addDriversToWaveView(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }
        Map<String, Object> parms = this.getPayloadMap(request);
        if (parms == null) {
            return null;
        }
        // The selection string must parse as an integer, otherwise parseInt throws.
        Integer selection = Integer.parseInt((String) parms.get("selection"));
        IDVTElementWrapper wrapper = elementWrappers.get(selection);
        if (wrapper == null) {
            return null;
        }
        DVTAddDriversToWaveViewDHPortsViewAction addDriversAction = new DVTAddDriversToWaveViewDHPortsViewAction(this.getSelectedPath(),
                this.getSelection(), LSManager.INSTANCE.getIProject());
        addDriversAction.run();
        return null;
    }

    /**
     * Same as addDriversToWaveView but adds the loads of the selected ports.
     */
    private Object addLoadsToWaveView(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }
        Map<String, Object> parms = this.getPayloadMap(request);
        if (parms == null) {
            return null;
        }
        Integer selection = Integer.parseInt((String) parms.get("selection"));
        IDVTElementWrapper wrapper = elementWrappers.get(selection);
        if (wrapper == null) {
            return null;
        }
        DVTAddLoadsToWaveViewDHPortsViewAction addLoadsAction = new DVTAddLoadsToWaveViewDHPortsViewAction(this.getSelectedPath(),
                this.getSelection(), LSManager.INSTANCE.getIProject());
        addLoadsAction.run();
        return null;
    }

    /**
     * Selects, in the wave view, the signal named like the clicked row, under the selected tree
     * path.
     */
    private Object revealInWaveView(BooleanSupplier cancelled, LazyTreeRequest request) {
        if (cancelled.getAsBoolean()) {
            return null;
        }
        Map<String, Object> parms = this.getPayloadMap(request);
        if (parms == null) {
            return null;
        }
        Integer selection = Integer.parseInt((String) parms.get("selection"));
        IDVTElementWrapper wrapper = elementWrappers.get(selection);
        if (wrapper == null) {
            return null;
        }

        // Without an element path for the selected tree node there is no scope to search, so
        // nothing is revealed.
        ElementPath selectedPath = TreePathUtils.toElementPath(this.getSelectedPath());
        if (selectedPath == null) {
            return null;
        }

        // Only named elements have a signal name to look up.
        Object obj = wrapper.getRfElement();
        if (!(obj instanceof IRfNamedElement)) {
            return null;
        }

        IRfNamedElement portElement = (IRfNamedElement) obj;
        String signalName = portElement.getName();

        DVTWaveViewIDEFactory.getInstance().selectSignalNamed(selectedPath, signalName);
        return null;
    }

    /**
     * Names of the selected rows whose element is named; other rows are skipped.
     */
    private List<String> collectSelectedNames() {
        List<String> names = new ArrayList<>();
        for (IDVTElementWrapper wrapper : selectedWrappers) {
            Object obj = wrapper.getRfElement();
            if (!(obj instanceof IRfNamedElement)) {
                continue;
            }
            names.add(((IRfNamedElement) obj).getName());
        }
        return names;
    }

    /**
     * Lists the wave view operations the client may offer for the clicked row; each early exit
     * returns an empty list rather than null.
     */
    private Object contextMenuOperations(BooleanSupplier cancelled, LazyTreeRequest request) {
        List<String> operations = new ArrayList<>();
        if (cancelled.getAsBoolean()) {
            return operations;
        }
        Map<String, Object> parms = this.getPayloadMap(request);
        if (parms == null) {
            return operations;
        }
        IProject currentProject = DVTVCDUtils.getInstance().getProject();
        if (currentProject == null) {
            return operations;
        }
        // Operations are offered only when the current project has an open wave view editor.
        boolean hasWaveViewEditor = DVTWaveViewIDEFactory.getInstance().hasEditor(currentProject);
        if (!hasWaveViewEditor) {
            return operations;
        }
        // The "selection" string must hold an integer; parseInt throws otherwise.
        Integer selection = Integer.parseInt((String) parms.get("selection"));
        IDVTElementWrapper wrapper = elementWrappers.get(selection);
        // A click on no known row offers the instance-level actions, and "Add Ports" only when the
        // ports panel has rows.
        if (wrapper == null) {
            operations.add("Add All Signals");
            if (!elementWrappers.isEmpty()) {
                operations.add("Add Ports");
            }
            return operations;
        }
        // For a known row: a port gets Add, Add With Drivers, Add With Loads and Reveal, four
        // entries in all, while any other row gets only Add and Reveal.
        operations.add("Add");
        if (wrapper.getRfElement() instanceof IRfPortElement) {
            operations.add("Add With Drivers");
            operations.add("Add With Loads");
        }
        operations.add("Reveal");
        return operations;
    }

    /**
     * Every path except message rows counts as selectable.
     */
    @Override
    protected boolean isSelected(TreePath path) {
        return !isMessage(path);
    }
}
