/*
 * Builds and serves the UVM sequence tree for e projects: starting from a sequence struct, it
 * walks the pre_body, body and post_body method layers and nests a node for every sequence started
 * there, along with fork, process and method-call nodes. createHistoryItemForElementAtCursor turns
 * the element under the editor caret into an UpdateViewEvent that carries the determinant, parser
 * path and depth. getInput later reads that event and passes it through toWrappers, then
 * shouldPrune, then applyLabelFilter. State lives in fields shared across these calls: getInput
 * resets filterMatched, prependPackage and filterText and stores project before any tree is built.
 * createWrapper reads project and prependPackage, toWrappers rewrites filterText, and
 * isVisibleNode sets filterMatched.
 */
package ro.evvono.edt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersTopFilePatternExpander;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.uvmsequencetree.IUVMSequenceTreeViewContributor;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeViewInput;
import ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.EQuickViewersUtil;
import ro.evvono.edt.base.model.reflection.views.ESequenceTreeNode;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.SequenceTreeWalkerNode;
import ro.evvono.edt.base.model.reflection.views.SequenceTreeWalkerNodeType;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.EModelManager;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Contributor for UVM Sequence Tree view.
 */
public class EUVMSequenceTreeViewContributor implements IUVMSequenceTreeViewContributor {

    /** The label provider. */
    private EUVMSequenceTreeViewLabelProvider labelProvider = new EUVMSequenceTreeViewLabelProvider();

    /** The filter matched. */
    private boolean filterMatched;

    /** The prepend package. */
    private boolean prependPackage;

    /** The gui filters. */
    private List<GUIFilter> guiFilters;

    /** The project. */
    private IProject project;

    /** The text displayed by update view. */
    private String filterText;

    /**
     * Reports e as the language; getInput checks the same kind on the history item before doing
     * any work.
     */
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.E;
    }

    /**
     * Only the reflection tree wrappers built by createWrapper are claimed by this contributor.
     */
    @Override
    public boolean adaptsTo(Object element) {
        return element instanceof AbstractRfTreeElementWrapper;
    }

    /**
     * Newlines in the element comment are collapsed to single spaces so the comment fits one line;
     * nodes that do not wrap a named element give an empty string.
     */
    @Override
    public String getComment(Object node) {
        RfNamedElement elem = toNamedElement(node);
        if (elem == null) {
            return "";
        }
        return DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, elem.getComment(), " ");
    }

    /**
     * To named element.
     *
     * @param node
     *            the node
     * @return the rf named element
     */
    private RfNamedElement toNamedElement(Object node) {
        // Null means nothing to show; it covers both non-wrapper objects and wrappers whose
        // element is not a named element.
        if (!(node instanceof AbstractRfTreeElementWrapper)) {
            return null;
        }
        if (!(((AbstractRfTreeElementWrapper) node).getRfElement() instanceof RfNamedElement)) {
            return null;
        }
        return (RfNamedElement) ((AbstractRfTreeElementWrapper) node).getRfElement();
    }

    /**
     * Passes the node's parser path, line and label to the e model file utility; any exception,
     * including a failed cast when the wrapped element is not an ESequenceTreeNode, is logged and
     * not thrown.
     */
    @Override
    public void gotoElement(final IProject project, final Object o) {
        try {
            if (!(o instanceof AbstractRfTreeElementWrapper)) {
                return;
            }
            final ESequenceTreeNode node = (ESequenceTreeNode) ((AbstractRfTreeElementWrapper) o).getRfElement();
            if (node == null) {
                return;
            }
            // The anonymous Action is run at once on the calling thread; it is never registered
            // anywhere.
            new Action() {
                @Override
                public void run() {
                    EDTFileUtils.getInstance2().onEModelUpdate(EModelManager.getInstance(), project, node.getParserPath().path,
                            node.getLine(), node.getLabel());
                }
            }.run();
        } catch (Exception e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
    }

    @Override
    public UVMSequenceTreeViewInput getInput(UVMSequenceTreeViewInputConfigurator conf, IRfNamedElementAndScope ctxObject) {
        // Shared state is reset before any early return, so a rejected request reports no filter
        // match and an empty filter text instead of values left over from the previous call.
        filterMatched = false;
        prependPackage = PrefConst.isSequenceTreePrependPackage();
        final List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>();
        filterText = "";
        // Returned on every guard failure below: an empty tree built from the values just reset.
        UVMSequenceTreeViewInput unmodifiedInput = new UVMSequenceTreeViewInput(filterMatched, Collections.EMPTY_LIST, filterText);
        try {
            filterMatched = false;
            // only for e
            if (!conf.getHistoryItem().getLanguage().equals(LanguageKind.E)) {
                return unmodifiedInput;
            }
            // Only an UpdateViewEvent carries the source path, target name, determinant, parser
            // path and depth that toWrappers reads.
            if (!(conf.getHistoryItem() instanceof UpdateViewEvent)) {
                return unmodifiedInput;
            }
            UpdateViewEvent event = (UpdateViewEvent) conf.getHistoryItem();

            // check project is accessible
            if (!(conf.getTarget() instanceof IProject)) {
                return unmodifiedInput;
            }

            // Kept in a field because createWrapper attaches it to every wrapper built during this
            // call.
            project = (IProject) conf.getTarget();
            if (!project.isAccessible()) {
                return unmodifiedInput;
            }

            if (!project.hasNature("ro.evvono.edt.enature")) {
                return unmodifiedInput;
            }

            // check the feature is enabled
            if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F65")) {
                return unmodifiedInput;
            }

            // check project rf model exists
            RfProject rfprj = RfManager.getInstance().getRfProject(project);
            if (rfprj == null) {
                return unmodifiedInput;
            }
            // Rebuilt on every call so the top-file patterns follow the current project.
            initGuiFilters(project);

            // A null root means the target is not a sequence or has no module; both give an empty
            // view.
            IDVTElementWrapper rootWrapper = toWrappers(rfprj, event);

            if (rootWrapper == null) {
                return unmodifiedInput;
            }
            // Prunes invisible leaves and empty fork nodes in place; the return value is ignored,
            // so the root itself always stays even if it would be pruned.
            shouldPrune(rootWrapper);

            IDVTElementWrapper updateWrapper = rootWrapper;
            // Label matching runs after pruning, so only nodes that survived the GUI filters are
            // matched.
            updateWrapper = applyLabelFilter(updateWrapper, conf.getMatchers(), conf.getMatchFlags(), conf.getUpdateJob());

            wrappers.add(updateWrapper);

        } catch (Exception e) {
            // On failure the wrappers list is still empty, because the add is the last step of the
            // try, but filterMatched and filterText may already reflect partial work.
            DVTLogger.INSTANCE.logError(e);
        }

        return new UVMSequenceTreeViewInput(filterMatched, wrappers, filterText);
    }

    @Override
    public boolean isSelectable(Object o, Object parentEl, StringMatcher matcher) {
        // Anything other than a wrapper around a reflection element is never selectable.
        if (!(o instanceof AbstractRfTreeElementWrapper)) {
            return false;
        }
        if (((IDVTElementWrapper) o).getRfElement() == null) {
            return false;
        }
        // filter matchers
        if (matcher != null) {
            // A node passes the matcher if either its main label or its second column text
            // matches; with a null matcher every wrapper that holds an element passes.
            String name = labelProvider.getText(o);
            if (!ViewsUtils.matches(matcher, name) && !ViewsUtils.matches(matcher, labelProvider.getColumnText(o, 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * To wrappers.
     *
     * @param project
     *            the project
     * @param event
     *            the event
     * @return the i DVT element wrapper
     */
    public IDVTElementWrapper toWrappers(RfProject project, UpdateViewEvent event) {
        // Both the view's filter text and the root node come from the event; this method relies on
        // project and prependPackage already being set by getInput.
        if (project == null) {
            return null;
        }
        if (event == null) {
            return null;
        }

        String path = event.getSourcePath();
        FullName fqn = (FullName) event.getTarget();

        Determinant determinant = (Determinant) event.getResultData();

        // The filter text is the determinant, or else the target's plain name, plus the source
        // file without its extension; for example, name my_seq with parser path src/top.e gives
        // "my_seq [in top] ".
        filterText = "";
        if (determinant != null) {
            filterText += determinant.toString();
        } else {
            filterText += fqn.getName();
        }

        ParserPath parserPath = event.getParserPath();
        if (parserPath != null) {
            String fileName = Path.fromOSString(parserPath.path).removeFileExtension().lastSegment();
            if (!fileName.isEmpty()) {
                filterText += (" [in " + fileName + "] ");
            }
        }

        // Depth is the max module index stored by createHistoryItemForElementAtCursor; it is
        // passed to every layer lookup and node walk below.
        int depth = event.getDepth();

        // Lookup by name first; only for strict-match events does it fall back to the struct
        // stored as auxiliary, which is the associated type of a struct member under the caret.
        RfStruct sequence = findStruct(project, path, fqn);
        if (sequence == null) {
            if (event.isStrictMatch()) {
                sequence = (RfStruct) event.getAuxiliary();
            }
        }
        // Structs that are not sequences produce no tree.
        if (sequence == null || !sequence.isSequence()) {
            return null;
        }

        IDVTElementWrapper item = null;
        RfModule rfModule = sequence.getModule();
        if (rfModule == null) {
            return item;
        }

        String label = EUVMSequenceTreeUtils.computeNodeLabel(determinant, sequence.getName(), false);

        // The root starts at the module's parser path; its location is then replaced by the
        // declaration, and again by the first method layer's struct layer when there is one.
        ESequenceTreeNode tn = new ESequenceTreeNode(sequence, null, label, rfModule.getParserPath(), determinant,
                SequenceTreeWalkerNodeType.SEQUENCE);
        AbstractRfTreeElementWrapper wrapper = createWrapper(tn);

        RfDefElement sequenceModelItem = sequence.getDeclaration();
        if (sequenceModelItem != null) {
            tn.setLine(sequenceModelItem.getStartLine());
            tn.setOffset(sequenceModelItem.getStartOffset());
            tn.setParserPath(sequenceModelItem.getParserPath());
            tn.setMaxModuleIndex(sequenceModelItem.getMaxModuleIndex());
            tn.setCommentBlock(sequenceModelItem.getLayerComment());
        }
        // Layers come in a fixed order: pre_body, then body, then post_body, so children appear in
        // that order under the root.
        List<RfMethodLayer> methodLayers = collectTcmLayers(determinant, depth, parserPath, sequence);

        if (methodLayers.isEmpty()) {
            return wrapper;
        }
        RfStructLayer structLayer = methodLayers.get(0).getStructLayer();
        if (structLayer == null) {
            return wrapper;
        }

        // The first layer's struct layer wins over the declaration; it also becomes the first body
        // layer that getInspectContent shows.
        tn.setLine(structLayer.getStartLine());
        tn.setOffset(structLayer.getStartOffset());
        tn.setParserPath(structLayer.getParserPath());
        tn.setMaxModuleIndex(structLayer.getMaxModuleIndex());
        tn.setCommentBlock(structLayer.getLayerComment());
        tn.setFirstBodyLayer(structLayer);

        final List<AbstractRfTreeElementWrapper> children = new ArrayList<AbstractRfTreeElementWrapper>();

        for (RfMethodLayer methodLayer : methodLayers) {
            // Each top layer gets a fresh visited set, so a sequence reached from both body and
            // post_body is expanded under each one.
            Set<String> visitedNodes = new HashSet<String>();
            List<SequenceTreeWalkerNode> nodes = EUVMSequenceTreeUtils.getSequenceNodesFromLayer(methodLayer,
                    new HashSet<String>(), depth, parserPath);
            List<AbstractRfTreeElementWrapper> childrenLayerWrapper = buildSequenceNodes(tn, nodes, project, path, depth,
                    parserPath, visitedNodes);

            if (childrenLayerWrapper != null) {
                children.addAll(childrenLayerWrapper);
            }
        }

        wrapper.setChildren(children);
        return wrapper;
    }

    /**
     * Collect tcm layers.
     *
     * @param determinant
     *            the determinant
     * @param depth
     *            the depth
     * @param parserPath
     *            the parser path
     * @param sequence
     *            the sequence
     * @return the list
     */
    @NotNull
    private List<RfMethodLayer> collectTcmLayers(Determinant determinant, int depth, ParserPath parserPath, RfStruct sequence) {
        // Never returns null; a missing layer kind is skipped, so a sequence without pre_body or
        // post_body yields just its body layers, or an empty list.
        List<RfMethodLayer> methodLayers = new ArrayList<RfMethodLayer>();

        List<RfMethodLayer> preBodyLayers = EUVMSequenceTreeUtils.getSortedTcmLayers(sequence, determinant, depth, parserPath,
                "pre_body");
        if (preBodyLayers != null) {
            methodLayers.addAll(preBodyLayers);
        }

        List<RfMethodLayer> methodLayerList = EUVMSequenceTreeUtils.getSortedTcmLayers(sequence, determinant, depth, parserPath,
                "body");
        if (methodLayerList != null) {
            methodLayers.addAll(methodLayerList);
        }

        List<RfMethodLayer> postBodyLayers = EUVMSequenceTreeUtils.getSortedTcmLayers(sequence, determinant, depth, parserPath,
                "post_body");
        if (postBodyLayers != null) {
            methodLayers.addAll(postBodyLayers);
        }
        return methodLayers;
    }

    /**
     * Builds the sequence nodes.
     *
     * @param parentTreeNode
     *            the parent tree node
     * @param items
     *            the items
     * @param project
     *            the project
     * @param path
     *            the path
     * @param depth
     *            the depth
     * @param parserPath
     *            the parser path
     * @param visitedNodes
     *            the visited nodes
     * @return the list
     */
    private List<AbstractRfTreeElementWrapper> buildSequenceNodes(ESequenceTreeNode parentTreeNode,
            List<SequenceTreeWalkerNode> items, RfProject project, String path, int depth, ParserPath parserPath,
            Set<String> visitedNodes) {
        // An empty immutable list is safe here: shouldPrune only removes through the iterator, and
        // this list has no elements to remove.
        if (items == null) {
            return Collections.emptyList();
        }

        List<AbstractRfTreeElementWrapper> children = new ArrayList<AbstractRfTreeElementWrapper>();

        // newVisitedNodes keeps the incoming set untouched; currentVisitedNodes grows while one
        // item is expanded and is reset from that snapshot at the end of the loop body, so sibling
        // items may expand the same layer again.
        Set<String> newVisitedNodes = new HashSet<String>(visitedNodes);

        Set<String> currentVisitedNodes = new HashSet<String>(visitedNodes);
        for (SequenceTreeWalkerNode item : items) {
            RfNamedElement namedElement = item.getElement();

            // the visited set is only reset after a sequence node or an unhandled node type
            switch (item.getNodeType()) {
                // A call inside a start block becomes a fork node labelled with the fork prefix,
                // the method name and "()@" (for a method drive, the prefix followed by
                // "drive()@"), with children taken from the sequences it starts; other method
                // calls fall through to the sequence handling below.
                case METHOD_CALL: {
                    if (item.isInStartBlock()) {
                        String name = "";
                        if (namedElement != null) {
                            name = namedElement.getName();
                        }
                        ESequenceTreeNode fork = new ESequenceTreeNode(null, namedElement,
                                (EUVMSequenceTreeUtils.getForkNodeString(item.getNodeType()) + name + "()" + "@"),
                                item.getElementStartLine(), item.getElementEndLine(), item.getElementOffset(),
                                item.getParserPath(), null, item.getNodeType());
                        AbstractRfTreeElementWrapper forkTreeWrapper = createWrapper(fork);

                        List<AbstractRfTreeElementWrapper> childrenForkWrapper = buildSequenceNodes(fork,
                                item.getSequencesFromStart(), project, path, depth, parserPath, currentVisitedNodes);
                        forkTreeWrapper.setChildren(childrenForkWrapper);
                        children.add(forkTreeWrapper);
                        continue;
                    }
                }
                case SEQUENCE: {

                    // Only fields and vars whose associated type is a struct that is a sequence or
                    // like any_sequence_item become nodes; every other element is dropped without
                    // a node.
                    if (!(namedElement instanceof RfField) && !(namedElement instanceof RfVar)) {
                        continue;
                    }
                    Determinant nDet = null;
                    IRfNamedElement rfTypeElem = null;
                    if (namedElement instanceof IRfAssociatedType) {
                        nDet = ((IRfAssociatedType) namedElement).getAssociatedTypeDeterminant();
                        rfTypeElem = ((IRfAssociatedType) namedElement).getAssociatedType();
                    }

                    if (nDet == null || !(rfTypeElem instanceof RfStruct)) {
                        continue;
                    }
                    RfStruct seq = (RfStruct) rfTypeElem;
                    if (!seq.isSequence() && !seq.isLike("any_sequence_item")) {
                        continue;
                    }
                    // The layers are looked up with the field's own associated-type determinant,
                    // not with the root's.
                    List<RfMethodLayer> tcmLayers = collectTcmLayers(nDet, depth, parserPath, seq);

                    ESequenceTreeNode sequenceNode = new ESequenceTreeNode(seq, namedElement,
                            EUVMSequenceTreeUtils.computeNodeLabel(nDet, seq.getName(), item.isStartSequenceCall()),
                            item.getElementStartLine(), item.getElementEndLine(), item.getElementOffset(),
                            item.getParserPath(), nDet, item.getNodeType());
                    AbstractRfTreeElementWrapper seqNodeTreeWrapper = createWrapper(sequenceNode);
                    List<AbstractRfTreeElementWrapper> childrenWrapper = new ArrayList<AbstractRfTreeElementWrapper>();
                    sequenceNode.setCommentBlock(item.getComment());

                    // A layer is expanded at most once along the current chain of ancestors; a
                    // sequence that starts itself shows the inner node without children instead of
                    // recursing forever.
                    for (RfMethodLayer item1 : tcmLayers) {
                        List<SequenceTreeWalkerNode> layerItems = null;
                        // Layers are identified by file and offset, for example "/prj/seq.e 120";
                        // the key is added before recursing, so the recursive call already sees
                        // it.
                        String key = item1.getParserPath().path + " " + item1.getStartOffset();
                        if (currentVisitedNodes.contains(key)) {
                            continue;
                        }
                        currentVisitedNodes.add(key);
                        layerItems = EUVMSequenceTreeUtils.getSequenceNodesFromLayer(item1, new HashSet<String>(), depth,
                                parserPath);
                        List<AbstractRfTreeElementWrapper> items1 = buildSequenceNodes(sequenceNode, layerItems, project, path,
                                depth, parserPath, currentVisitedNodes);
                        if (items1 != null) {
                            childrenWrapper.addAll(items1);
                        }
                    }
                    seqNodeTreeWrapper.setChildren(childrenWrapper);
                    children.add(seqNodeTreeWrapper);
                    break;

                }
                // Fork-style blocks carry only a label and the nodes of their action blocks; they
                // are never visible on their own and survive pruning only while they have
                // children.
                case ALL_OF:
                case FIRST_OF:
                case PROCESS: {
                    ESequenceTreeNode fork = new ESequenceTreeNode(null, null,
                            EUVMSequenceTreeUtils.getForkNodeString(item.getNodeType()), item.getElementStartLine(),
                            item.getElementEndLine(), item.getElementOffset(), item.getParserPath(), null, item.getNodeType());
                    AbstractRfTreeElementWrapper forkTreeWrapper = createWrapper(fork);

                    List<AbstractRfTreeElementWrapper> childrenForkWrapper = buildSequenceNodes(fork,
                            item.getChildrenActionBlockLayers(), project, path, depth, parserPath, currentVisitedNodes);
                    forkTreeWrapper.setChildren(childrenForkWrapper);
                    children.add(forkTreeWrapper);
                    continue;
                }
                // Other node types add no node; they only reach the visited-set reset below.
                default: {
                    break;
                }
            }
            // Reached only after the SEQUENCE and default branches; the continue statements above
            // skip it, but they never add to the current set.
            currentVisitedNodes = new HashSet<String>(newVisitedNodes);
        }

        return children;
    }

    /**
     * Creates the wrapper.
     *
     * @param tn
     *            the tn
     * @return the abstract rf tree element wrapper
     */
    protected AbstractRfTreeElementWrapper createWrapper(ESequenceTreeNode tn) {
        // Uses the fields set by getInput; a wrapper created outside that call gets whatever
        // project and prepend setting were stored last.
        AbstractRfTreeElementWrapper w = new RfTreeElementWrapper(tn);
        w.setProject(project);

        if (prependPackage) {
            w.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
        }
        return w;
    }

    /**
     * Find struct.
     *
     * @param project
     *            the project
     * @param path
     *            the path
     * @param fqn
     *            the fqn
     * @return the rf struct
     */
    private RfStruct findStruct(RfProject project, String path, FullName fqn) {
        try {
            // A missing path or name gives null, and toWrappers then falls back to the auxiliary
            // struct.
            if (project == null || path == null || fqn == null || fqn.getName() == null) {
                return null;
            }
            return (RfStruct) project.getType(path, false, 1, fqn.getName(), -1);
        } catch (Exception e) {
            // A lookup failure, including a found type that is not an RfStruct, is logged and
            // treated as not found.
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Apply label filter.
     *
     * @param rootWrapper
     *            the root wrapper
     * @param pattern
     *            the pattern
     * @param strictMatch
     *            the strict match
     * @param updateJob
     *            the update job
     * @return the i DVT element wrapper
     */
    private IDVTElementWrapper applyLabelFilter(IDVTElementWrapper rootWrapper, StringMatcher[] pattern, boolean[] strictMatch,
            UpdateJob updateJob) {
        // Matching marks the tree in place and the same root comes back.
        ViewsUtils.matchesSegments(rootWrapper, labelProvider, updateJob, pattern, strictMatch);
        return rootWrapper;
    }

    /**
     * Inits the gui filters.
     *
     * @param project
     *            the project
     */
    private void initGuiFilters(IProject project) {
        // The library-hide filters are expanded with the project's top-file patterns.
        guiFilters = DVTPredefinedGUIFilters.createLibraryHideFilters();
        DVTGUIFiltersTopFilePatternExpander.expand(guiFilters, project);
    }

    /**
     * Should prune.
     *
     * @param parent
     *            the parent
     * @return true, if successful
     */
    private boolean shouldPrune(IDVTElementWrapper parent) {
        // Post-order walk: a leaf is pruned when it is not visible, and an inner node is pruned
        // only when all of its children were pruned and it is not visible itself.
        if (!parent.hasChildren()) {
            return !isVisibleNode(parent);
        }

        Iterator<IDVTElementWrapper> it = parent.getChildren().iterator();
        while (it.hasNext()) {
            IDVTElementWrapper item = it.next();
            if (shouldPrune(item)) {
                // Removal needs the children list to support Iterator.remove; the lists built in
                // this contributor are ArrayLists, apart from the empty list, which never reaches
                // this point.
                it.remove();
            }
        }

        if (parent.hasChildren()) {
            return false;
        }
        return !isVisibleNode(parent);

    }

    /**
     * Checks if is visible node.
     *
     * @param parent
     *            the parent
     * @return true, if is visible node
     */
    private boolean isVisibleNode(IDVTElementWrapper parent) {
        // Only sequence nodes can be visible, and only when no GUI filter hides their struct;
        // hiding one also sets filterMatched for the view input.
        if (parent == null) {
            return false;
        }
        Object rfElement = parent.getRfElement();
        if (!(rfElement instanceof ESequenceTreeNode)) {
            return false;
        }

        switch (((ESequenceTreeNode) rfElement).getNodeType()) {
            case METHOD_CALL:
            case PROCESS:
            case ALL_OF:
            case FIRST_OF:
                return false;
            case SEQUENCE: {
                RfStruct el = ((ESequenceTreeNode) rfElement).getSequence();
                // The label is supplied lazily, so getText runs only if the filter needs the
                // label.
                DVTGUIFilterMatcher.GUIFilterResult matchFilter = DVTNamedElementGUIFilterMatcher.filterElement(
                        ViewSet.ViewName.UVM_SEQUENCE_TREE, el, () -> labelProvider.getText(parent));
                if (matchFilter != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    filterMatched = true;
                    return false;
                }
            }
            default: {
                break;
            }
        }
        return true;
    }

    @Override
    public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor idvtEditor, int currentCaretOffset) {
        try {
            // we only deal with DVTEditor editor
            if (!(idvtEditor instanceof AbstractEEditor)) {
                return null;
            }
            AbstractEEditor editor = (AbstractEEditor) idvtEditor;

            IEditorInput editorInput = editor.getEditorInput();
            if (editorInput == null) {
                return null;
            }
            IFile file = editorInput.getAdapter(IFile.class);
            if (file == null) {
                return null;
            }

            IProject project = file.getProject();
            if (project == null) {
                return null;
            }

            // check rf project model
            RfProject iRfProject = RfManager.getInstance().getRfProject(project);
            if (iRfProject == null) {
                return null;
            }

            // obtain the selected element
            // get the document
            IDocumentProvider documentProvider = editor.getDocumentProvider();
            if (documentProvider == null) {
                return null;
            }
            IDocument document = documentProvider.getDocument(editorInput);
            if (document == null) {
                return null;
            }

            // the RfNamedElementActionHyperlink
            List<RfNamedElementActionHyperlink> dvtElementActionHyperlink = RfUtils
                    .getRfNamedElementActionHyperlink(EPluginConfig.getInstance(), editor, project, document, currentCaretOffset,
                            true);

            if (dvtElementActionHyperlink == null || dvtElementActionHyperlink.isEmpty()) {
                return null;
            }
            // The list is known to be non-empty here, so a fallback to the first entry always
            // exists.
            RfNamedElementActionHyperlink hyperlink = pickHyperlink(dvtElementActionHyperlink);

            RfNamedElement namedElement2 = hyperlink.getElement2();
            final IRfScope scope2 = hyperlink.getScope2();
            final RfDefElement defElement = hyperlink.getDefElement();
            if (namedElement2 == null) {
                return null;
            }
            // Package elements, check-that items and cover items are not offered for the sequence
            // tree.
            if (RfStruct.isPackageElement(namedElement2, false)) {
                return null;
            }

            if (namedElement2 instanceof RfCheckThat) {
                return null;
            }
            if (namedElement2 instanceof RfCoverItem) {
                return null;
            }

            RfStruct declarationStruct = EQuickViewersUtil.getInstance().getEnclosingStruct(hyperlink.getScope2());

            final UpdateViewEvent event = EQuickViewersUtil.getInstance().createViewUpdateEvent(EPluginConfig.getInstance(),
                    namedElement2, project, declarationStruct, true, 5);

            Determinant determinant = null;
            ParserPath parserPath = null;
            int lastIndex = 0;
            // Three cases set the determinant, parser path and module index: a struct's own layer
            // under the caret, a struct member whose associated type is used, or a plain struct
            // reference, where a struct-layer definition overrides the struct's determinant.
            if (namedElement2.equals(declarationStruct) && scope2 instanceof RfDefElement) {
                determinant = scope2.getDeterminant();
                parserPath = ((RfDefElement) scope2).getParserPath();
                lastIndex = ((RfDefElement) scope2).getMaxModuleIndex();
                // The scope, not the struct, becomes the event element, so the exact layer under
                // the caret is recorded.
                event.setElement(scope2);
            } else if (namedElement2 instanceof RfStructMember) {
                determinant = ((RfStructMember) namedElement2).getAssociatedTypeDeterminant();
                RfDefElement def = namedElement2.getDeclaration();
                if (def != null) {
                    parserPath = def.getParserPath();
                    lastIndex = def.getMaxModuleIndex();
                }

                // For strict matches the member's type is kept as auxiliary; toWrappers uses it
                // when the lookup by name fails.
                if (event.isStrictMatch()) {
                    event.setAuxiliary(((RfStructMember) namedElement2).getAssociatedType());
                }

            } else if (namedElement2 instanceof RfStruct) {
                determinant = ((RfStruct) namedElement2).getDeterminant();
                if (defElement == null && scope2 instanceof RfDefElement) {
                    parserPath = ((RfStructLayer) scope2).getParserPath();
                    lastIndex = ((RfStructLayer) scope2).getMaxModuleIndex();
                } else if (defElement instanceof RfStructLayer) {
                    determinant = ((RfStructLayer) defElement).getDeterminant();
                    parserPath = ((RfStructLayer) defElement).getParserPath();
                    lastIndex = ((RfStructLayer) defElement).getMaxModuleIndex();
                }

            }

            event.setResultData(determinant);
            // IDocument lines are zero-based, so a caret on the first line gives sort order 1.
            int line = document.getLineOfOffset(currentCaretOffset) + 1;
            event.setSortOrder(line);
            event.setDetail(file.getName());
            event.setParserPath(parserPath);
            // The module index travels as the depth that toWrappers reads back.
            event.setDepth(lastIndex);

            // Same text rule as the filter text in toWrappers, so the history entry and the view
            // header read the same for one event; an empty result leaves the event text unchanged.
            String text = "";
            if (determinant != null) {
                text += determinant.toString();
            } else {
                text += ((FullName) event.getTarget()).getName();
            }

            if (parserPath != null) {
                String fileName = Path.fromOSString(parserPath.path).removeFileExtension().lastSegment();
                if (!fileName.isEmpty()) {
                    text += (" [in " + fileName + "] ");
                }
            }
            if (!text.isEmpty()) {
                event.setText(text);
            }
            return event;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Pick hyperlink.
     *
     * @param dvtElementActionHyperlink
     *            the dvt element action hyperlink
     * @return the rf named element action hyperlink
     */
    private RfNamedElementActionHyperlink pickHyperlink(List<RfNamedElementActionHyperlink> dvtElementActionHyperlink) {
        // Prefers the first modifiable hyperlink and otherwise takes the first one.
        for (RfNamedElementActionHyperlink i : dvtElementActionHyperlink) {
            if (i.isModifiable()) {
                return i;
            }
        }
        return dvtElementActionHyperlink.get(0);
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
        // The same provider serves every wrapper; isSelectable and isVisibleNode use it for labels
        // too.
        return labelProvider;
    }

    public InspectViewInput getInspectContent(IDVTElementWrapper wrapper) {
        // Wrappers that do not hold a sequence tree node give no inspect content.
        if (!(wrapper.getRfElement() instanceof ESequenceTreeNode)) {
            return null;
        }
        ESequenceTreeNode node = (ESequenceTreeNode) wrapper.getRfElement();
        if (node == null) {
            return null;
        }

        // Only nodes with a first body layer, which toWrappers sets on the root, show a
        // declaration; all other nodes show a snippet at their own file, offset and line range.
        if (node.getFirstBodyLayer() != null) {
            return DVTInspectViewUtils.getInstance().declarationInput(wrapper.getProject(), node.getFirstBodyLayer(), "//", null,
                    0, null);

        }
        return DVTInspectViewUtils.getInstance().simpleSnippetInput(wrapper.getProject(),
                new InspectViewGoToInfo(GoToInfo.of(node.getParserPath().path, node.getOffset(), -1, node.getLine(),
                        node.getEndLine(), "", LanguageKind.E)),
                0);
    }
}
