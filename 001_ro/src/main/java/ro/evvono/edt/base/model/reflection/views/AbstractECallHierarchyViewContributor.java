/*
 * Builds and maintains the call hierarchy tree for one language plugin: a cursor position becomes
 * an UpdateViewEvent, getInput turns that event into a root wrapper for the resolved method, and
 * the method's body layers are parsed to produce the call nodes beneath it. Children are computed
 * lazily, one or two levels at a time. A set of visited layer keys is carried down each path, so a
 * method reached again is marked as a recurrence instead of being expanded. Content filters prune
 * the tree after each build. A refresh snapshots the expanded tree into stateWrapper, and the next
 * build or expansion replays that snapshot rather than starting over.
 */
package ro.evvono.edt.base.model.reflection.views;

import antlr.RecognitionException;
import antlr.collections.AST;

import java.io.File;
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
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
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
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInput;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyViewInputConfigurator;
import ro.evvono.dvt.ui.views.callhierarchy.ICallHierarchyViewContributor;
import ro.evvono.dvt.ui.views.typehierarchy.GotoDataContainer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper.WrapperKind;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.utils.EASTUtils;
import ro.evvono.edt.base.utils.EDTFileUtils;

public abstract class AbstractECallHierarchyViewContributor implements ICallHierarchyViewContributor {

    /**
     * Created during construction by calling the abstract getPluginConfig, which runs before any
     * subclass constructor body or subclass field initializer, so an override must not rely on
     * subclass instance state. One provider serves every element and also supplies the text used
     * for titles, filters and saved state.
     */
    private ECallHierarchyLabelProvider labelProvider = new ECallHierarchyLabelProvider(getPluginConfig());

    /**
     * Reset at the start of each getInput and set to true by passesContentFilters whenever a GUI
     * filter hides an element; its value is handed to the CallHierarchyViewInput.
     */
    private boolean matchFound;

    private List<GUIFilter> guiFilters;

    /**
     * Copied from the configurator in getInput; while true, createWrapper adds the "package"
     * prepend text to every wrapper it makes.
     */
    private boolean packageMode;

    /**
     * Set by updateFilterOptions, each as the negation of a hide preference; all four start true.
     */
    private boolean showCallers = true;
    private boolean showCallees = true;
    private boolean showRecurrences = true;
    private boolean showMacros = true;
    private List<ECallHierarchyWalkerNode> callNodes = null;
    /**
     * Snapshot of a previously shown tree. When non-null, toWrappers and expandXLevels replay its
     * expansion instead of building fresh levels; triggerRefresh and setStateWrapper set it, and a
     * new cursor request clears it.
     */
    private CallHierarchyStateWrapper stateWrapper = null;

    /**
     * Assembled by toWrappers from the determinant or method name plus the file label, then
     * possibly prefixed with the package in getInput; early returns from getInput reuse the title
     * from the previous call.
     */
    private String viewTitle;

    /**
     * 
     * @return plugin specific configuration object
     */
    public abstract IEPluginConfig getPluginConfig();

    /**
     * Flattens the element's comment onto one line by replacing each newline match with a space;
     * wrappers that do not hold an RfNamedElement yield an empty string.
     */
    @Override
    public String getComment(Object rfElement) {
        RfNamedElement element = findNamedElement(rfElement);
        if (element == null) {
            return "";
        }
        return DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern, element.getComment(), " ");
    }

    /**
     * Unwraps the named model element, returning null for anything that is not a tree wrapper
     * around an RfNamedElement.
     */
    private RfNamedElement findNamedElement(Object rfElement) {
        if (!(rfElement instanceof AbstractRfTreeElementWrapper)) {
            return null;
        }
        if (!(((AbstractRfTreeElementWrapper) rfElement).getRfElement() instanceof RfNamedElement)) {
            return null;
        }
        return (RfNamedElement) ((AbstractRfTreeElementWrapper) rfElement).getRfElement();
    }

    /**
     * Accepts either a GotoDataContainer or a tree wrapper and opens the walker node's file in
     * this language's editor at the node's start line. Nodes without a parser path, and wrappers
     * that do not hold an ECallHierarchyWalkerNode, are ignored; any exception is logged rather
     * than propagated.
     */
    @Override
    public void gotoElement(final IProject project, final Object node) {
        try {
            IDVTElementWrapper wrapper = null;

            if (node instanceof GotoDataContainer) {
                wrapper = ((GotoDataContainer) node).getElement();
            } else if (node instanceof AbstractRfTreeElementWrapper) {
                wrapper = (AbstractRfTreeElementWrapper) node;
            }

            if (wrapper == null) {
                return;
            }

            if (!(wrapper.getRfElement() instanceof ECallHierarchyWalkerNode)) {
                return;
            }

            final ECallHierarchyWalkerNode walkerNode = (ECallHierarchyWalkerNode) wrapper.getRfElement();

            if (walkerNode == null) {
                return;
            }

            // The anonymous Action is run at once on the calling thread, not registered anywhere.
            new Action() {
                @Override
                public void run() {
                    if (walkerNode.getParserPath() == null) {
                        return;
                    }

                    EDTFileUtils.getInstance().openFileWithEditor(new File(walkerNode.getParserPath().path),
                            walkerNode.getElementStartLine(), getPluginConfig().getLanguageKind().EDITOR_ID);
                }

            }.run();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public DVTBaseLabelProvider getLabelProvider(Object rfElement) {
        return labelProvider;
    }

    /**
     * A node is selectable only if it is a tree wrapper with a non-null element that is not an
     * ELanguageElement and, when a matcher is given, its label text matches. A null matcher
     * accepts every remaining node.
     */
    @Override
    public boolean isSelectable(final Object newSelection, Object rfElement, StringMatcher sm) {

        if (!(newSelection instanceof AbstractRfTreeElementWrapper)) {
            return false;
        }

        final Object treeElement = ((IDVTElementWrapper) newSelection).getRfElement();
        if (treeElement == null) {
            return false;
        }

        if (treeElement instanceof ELanguageElement) {
            return false;
        }

        if (sm != null) {
            if (!ViewsUtils.matches(sm, labelProvider.getText(newSelection))) {
                return false;
            }
        }

        return true;

    }

    /**
     * Runs a fixed chain of guards: the history item's language, an open project with the plugin
     * nature, an enabled feature, a job and a reflection project. Failing any of them returns an
     * empty input. Otherwise the filters are rebuilt, toWrappers builds the root, its label
     * becomes the title, and content filtering prunes the tree before the root is returned as the
     * single top element.
     */
    @Override
    public CallHierarchyViewInput getInput(CallHierarchyViewInputConfigurator conf) {
        matchFound = false;

        packageMode = conf.isPackageMode();

        RfNamedElement rfElement = null;
        List<Object> elements = new ArrayList<Object>();

        // This fallback input is captured before any work, so early returns report no match, no
        // elements and the title left by the previous call.
        CallHierarchyViewInput input = new CallHierarchyViewInput(matchFound, Collections.<Object>emptyList(), viewTitle);
        try {
            matchFound = false;

            if (!conf.getHistoryItem().getLanguage().equals(getPluginConfig().getLanguageKind())) {
                return input;
            }

            IProject prj = conf.getProject();
            if ((prj == null) || !prj.isAccessible() || !prj.hasNature(getPluginConfig().getNatureId())) {
                return input;
            }
            if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(prj, getPluginConfig().getLanguageKind().NATURE_ID)) {
                return input;
            }

            if (conf.getJob() == null) {
                return input;
            }

            RfProject rfPrj = getPluginConfig().getRfManager().getRfProject(prj);
            if (rfPrj == null) {
                return input;
            }

            initFilters(prj);

            // The cast assumes the history item is an UpdateViewEvent; any other type raises an
            // exception that the catch below logs, leaving the element list empty.
            AbstractRfTreeElementWrapper elem = this.toWrappers(rfPrj, (UpdateViewEvent) conf.getHistoryItem(), conf.getJob());
            if (elem == null) {
                return input;
            }

            // The title is re-taken from the root's label here, replacing the one toWrappers
            // built.
            viewTitle = labelProvider.getTextUtil(elem, 0);

            filterNonTerminalLeafsAndApplyContentFilters(elem);

            elements.add(elem);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        // If the title has no package qualifier and the root holds an RfNamedElement whose module
        // has a package name, the package is prefixed; for example, title "run()" in package "pkg"
        // becomes "pkg::run()".
        if (!viewTitle.contains("::")) {
            if (!elements.isEmpty()
                    && ((IDVTElementWrapper)elements.get(0)).getRfElement() instanceof RfNamedElement) {

                RfNamedElement rfEl = (RfNamedElement)((IDVTElementWrapper)elements.get(0)).getRfElement();
                if (rfEl.getModule() != null && rfEl.getModule().getPackageName() != null) {
                    viewTitle = rfEl.getModule().getPackageName().concat("::").concat(viewTitle);
                }
            }
        }
        return new CallHierarchyViewInput(matchFound, elements, viewTitle);
    }

    /**
     * Resolves the method named by the event and wraps it as the root node. Children are built one
     * level deep (depth 1 here; deeper levels on expansion), or they are restored from stateWrapper
     * on a refresh. Returns null when neither a method lookup nor the event's own element gives an
     * RfMethod.
     */
    public AbstractRfTreeElementWrapper toWrappers(RfProject rfProject, final UpdateViewEvent updateViewEvent, IDVTJob job) {
        if ((rfProject == null) || (updateViewEvent == null)) {
            return null;
        }

        String typeName = updateViewEvent.getSourcePath();

        FullName qualifiedMethodName = (FullName) updateViewEvent.getTarget();

        Determinant determinantName = (Determinant) updateViewEvent.getDeterminant();

        // The title starts empty on every call so a previous title never leaks into it.
        viewTitle = "";

        if (determinantName != null) {
            viewTitle = viewTitle + determinantName.toString();
        } else {
            // With no determinant, the event target (the method name) must be non-null, or this line throws.
            viewTitle = viewTitle + qualifiedMethodName.getName();
        }

        ParserPath po = updateViewEvent.getParserPath();

        if (po != null) {

            // The label is the file name without directory or extension: a path ending in
            // "a/top.src" gives "top", and the title becomes "<name> [in top] " with a trailing
            // space.
            String label = Path.fromOSString(po.path).removeFileExtension().lastSegment();

            if (!label.isEmpty()) {
                viewTitle = viewTitle + " [in " + label + "] ";
            }
        }

        int defOffset = updateViewEvent.getMaxModuleIndex();

        Object init = updateViewEvent.getElement();

        // The event's source path is passed as the module reference and its scope as the type
        // name. When resolution fails, an RfMethod carried in the event's extra field is used
        // instead; anything else ends the build with null.
        RfMethod rfEl = resolveMethod(rfProject, qualifiedMethodName, (FullName) updateViewEvent.getScope(), typeName);

        if (rfEl == null) {
            Object obj = updateViewEvent.getExtra();
            if (obj != null) {
                if (obj instanceof RfMethod) {
                    rfEl = (RfMethod) obj;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        // The type name (the event scope) is dereferenced without a null check here, although resolveMethod
        // tolerates null.
        String label = computeNodeLabel(determinantName, ((FullName) updateViewEvent.getScope()).getName(), rfEl.getName(),
                rfEl.getAssociatedFullTypeName());

        ECallHierarchyWalkerNode rootElement = new ECallHierarchyWalkerNode(rfEl, label, po, determinantName,
                ECallHierarchyWalkerNodeType.METHOD);
        // Without a parser path the root is returned with no children and no enclosing layer,
        // because the code below uses that path for layer applicability and for the child
        // wrappers' file path.
        if (po == null) {
            return createWrapper(rootElement, null, WrapperKind.NORMAL, rfProject.getProject());
        }

        AbstractRfTreeElementWrapper parent = createWrapper(rootElement, po.toString(), WrapperKind.NORMAL, rfProject.getProject());

        List<RfMethodLayer> bodyLayers = new ArrayList<RfMethodLayer>();
        RfMethodLayer rfMethodLayer = null;
        // When the event's element is a method layer, the layer at the event's file and line is
        // used, either alone or, with the show-all-similar-layers preference, replaced by every
        // applicable layer of the determinant. Otherwise all applicable layers are walked and the
        // root shows the determinant's first layer, or the first collected one.
        if (init instanceof RfMethodLayer) {
            rfMethodLayer = rfEl.getLayer(determinantName, updateViewEvent.getParserPath(), updateViewEvent.getLine());
            if (!PrefConst.isCallHierarchyShowAllSimilarLayers()) {
                bodyLayers.add(rfMethodLayer);
            } else {
                List<RfMethodLayer> temp = collectLayers(rfEl, determinantName, defOffset, po);
                if (temp != null) {
                    bodyLayers.addAll(temp);
                }
            }
        } else {

            List<RfMethodLayer> temp = collectLayers(rfEl, determinantName, defOffset, po);
            if (temp != null) {
                bodyLayers.addAll(temp);
            }

            //            add first body layer of selected determinant
            RfMethodLayer firstBodyLayer = rfEl.getFirstLayerOfDeterminant(determinantName);

            // may be null; fall back to the first collected layer
            rfMethodLayer = firstBodyLayer != null ? firstBodyLayer : (temp != null && !temp.isEmpty() ? temp.get(0) : null);
        }

        // The root copies line, offset, path, module index and comment from the chosen layer, and
        // records that layer as both its enclosing and first body layer.
        if (rfMethodLayer != null) {
            rootElement.setEnclosingLayer(rfMethodLayer);

            rootElement.setElementLine(rfMethodLayer.getStartLine());
            rootElement.setElementOffset(rfMethodLayer.getStartOffset());
            rootElement.setParserPath(rfMethodLayer.getParserPath());
            rootElement.setMaxModuleIndex(rfMethodLayer.getMaxModuleIndex());
            rootElement.setComment(rfMethodLayer.getLayerComment());
            rootElement.setFirstBodyLayer(rfMethodLayer);
        }

        if (stateWrapper != null) {
            //this is a refresh event, and the hierarchy and expanded states need to be restored
            expandWithState(parent, stateWrapper, job);

            return parent;
        }
        // A fresh build uses an empty visited set and depth 1, which creates the root's direct
        // calls only; their own children wait for expandNode.
        Set<String> computedLayersCalls = new HashSet<String>();
        buildChildWrappers(parent, bodyLayers, computedLayersCalls, 1);

        return parent;
    }

    /**
     * Lazily computes the children of one node from the layers of its method. A non-walker node is
     * skipped, and so is any node once depth reaches 0.
     */
    private void buildChildren(AbstractRfTreeElementWrapper rootNode, Set<String> layers, int depth) {

        if ((rootNode == null)
                || !(rootNode.getRfElement() instanceof ECallHierarchyWalkerNode) || depth <= 0) {
            return;
        }

        AbstractRfTreeElementWrapper rootNodeWrapper = rootNode;

        ECallHierarchyWalkerNode rootNodeElem = (ECallHierarchyWalkerNode) rootNodeWrapper.getRfElement();

        // Layers are selected from the node's resolved element with its own determinant, module
        // index and path, the same selection collectLayers applies for the root.
        List<RfMethodLayer> rfMethodLayers = collectLayers(rootNodeElem.getElement(), rootNodeElem.getMethodDeterminant(),
                rootNodeElem.getMaxModuleIndex(), rootNodeElem.getParserPath());

        buildChildWrappers(rootNode, rfMethodLayers, layers, depth);
    }

    /**
     * For each body layer, builds one wrapper per call found in it and recurses with depth minus
     * one. The incoming set holds the keys of the layers on the path from the root and is only
     * copied, never changed. A layer whose key is already on the path marks this node as a
     * recurrence and contributes no children, which keeps recursive calls from expanding forever.
     */
    private void buildChildWrappers(AbstractRfTreeElementWrapper rootNode, List<RfMethodLayer> rfMethodLayers,
            Set<String> parentLayers, int depth) {
        ECallHierarchyWalkerNode rootNodeElem = (ECallHierarchyWalkerNode) rootNode.getRfElement();
        int defOffset = rootNodeElem.getMaxModuleIndex();
        ParserPath po = rootNodeElem.getParserPath();
        List<AbstractRfTreeElementWrapper> leafs = new ArrayList<AbstractRfTreeElementWrapper>();

        Set<String> templayers = new HashSet<String>(parentLayers);
        Set<String> layers = new HashSet<String>(templayers);
        for (RfMethodLayer layer : rfMethodLayers) {

            // For example, a layer in "/w/top.src" starting at offset 120 gives the key
            // "/w/top.src 120"; the same body reached again further down the path yields the same
            // key.
            String key = layer.getParserPath().path + " " + layer.getStartOffset();

            if (layers.contains(key)) {
                rootNodeElem.setNodeType(ECallHierarchyWalkerNodeType.RECCURENCE);
                continue;
            } else {
                layers.add(key);
            }

            // walkLayerCalls may return null on a parse error; that layer then adds no children.
            List<ECallHierarchyWalkerNode> elems = walkLayerCalls(layer, layers, defOffset, po);
            if (elems == null) {
                elems = Collections.emptyList();
            }

            for (ECallHierarchyWalkerNode elem : elems) {
                // Each child wrapper gets the expanded node's parser path and the project of the
                // layer the call was found in.
                AbstractRfTreeElementWrapper newChild = createWrapper(elem, po.path, WrapperKind.NORMAL,
                        layer.getRfProject_2().getProject());
                leafs.add(newChild);
                newChild.setParentWrapper(rootNode);

                // The depth goes down by one per level. When it reaches 0, buildChildren stops,
                // so deeper levels are left for lazy expansion.
                buildChildren(newChild, layers, depth - 1);

            }

            // Resetting to the parent's keys keeps sibling layers apart: with ancestors {A}, layer
            // B walks with {A, B}, then layer C starts again from {A} and walks with {A, C}.
            layers = new HashSet<String>(templayers);
        }

        // Children are attached only when some were found, so a node with no calls keeps a null
        // child list; expandXLevels does not descend into such nodes.
        if (!leafs.isEmpty()) {
            rootNode.setChildren(leafs);
        }

    }

    /**
     * Finds the layer's subtree in its module's parsed AST, runs an ECallHierarchyWalker over it
     * from the method_struct_member rule, and tags each returned call node with this layer as its
     * enclosing layer. Any missing link gives an empty list: a definition file that is not a
     * module, no project, no module info, no AST or no layer subtree. A null walker result or a
     * RecognitionException gives null.
     */
    private List<ECallHierarchyWalkerNode> walkLayerCalls(RfMethodLayer layer, Set<String> processedLayers, int defOffset,
            ParserPath enclosingTopPo) {
        try {
            if (layer == null) {
                return Collections.emptyList();
            }
            List<ECallHierarchyWalkerNode> nextElems = new ArrayList<ECallHierarchyWalkerNode>();

            if (!(layer.getDefFile() instanceof RfModule)) {
                return Collections.emptyList();
            }

            RfModule module = (RfModule) layer.getDefFile();

            RfProject rfProject = layer.getRfProject_2();
            if (rfProject == null) {
                return Collections.emptyList();
            }

            EModuleInfo moduleInfo = rfProject.getModuleInfo(module.getModuleReference());
            if (moduleInfo == null) {
                return Collections.emptyList();
            }

            AST module_declaration_ = moduleInfo.getModuleAST();
            if (module_declaration_ == null) {
                return Collections.emptyList();
            }
            AST node_ = EASTUtils.getInstance().getLayerAST(module_declaration_, layer);

            if (node_ == null) {
                return Collections.emptyList();
            }

            Set<String> procesedLayers = new HashSet<String>(processedLayers);

            ECallHierarchyWalker callHierarchyWalker = new ECallHierarchyWalker(module.getRfProject_2(), module.getParserPath(),
                    moduleInfo);
            callHierarchyWalker.setCommentsPreferences(BuildConfigManager.getCodeCommentsPreferences(rfProject.getProject()));
            callHierarchyWalker.method_struct_member(node_);

            List<ECallHierarchyWalkerNode> nodes = callHierarchyWalker.getCallHierarchyElements();

            if (nodes == null) {
                return null;
            }

            // Null entries from the walker are dropped.
            for (ECallHierarchyWalkerNode node : nodes) {
                if (node == null) {
                    continue;
                }
                node.setEnclosingLayer(layer);

                nextElems.add(node);
            }

            return nextElems;
        } catch (RecognitionException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Formats "Class.method()" with an optional ":Type" suffix. With a determinant, every token
     * but the last is prefixed, space separated: tokens ["a", "b", "C"], class "C", method "run"
     * and type "T" give "a b C.run():T". A single-token determinant adds nothing, the same as no
     * determinant.
     */
    public static String computeNodeLabel(Determinant determinantName, String className, String methodName, String typeName) {
        StringBuilder sb = new StringBuilder();

        if (determinantName == null) {

            sb.append(className).append(".").append(methodName).append("()").append(
                    typeName == null ? "" : ":" + typeName);
            return sb.toString();
        }

        String nbaName = "";

        String[] tokens = determinantName.toArray();
        for (int i = 0; i < tokens.length - 1; i++) {
            nbaName = (nbaName.isEmpty() ? "" : nbaName + " ") + tokens[i];
        }

        sb.append((!nbaName.isEmpty() ? nbaName + " " : "")).append(className).append(".").append(methodName).append("()").append(
                typeName == null ? "" : ":" + typeName);
        return sb.toString();
    }

    /**
     * Looks the type up and asks it for the method. A non-predefined template struct is replaced
     * by a new RfTemplateStructInstance whose parameter values are copied from the type name's
     * determinant, so the method comes from that instance. The original template then gets
     * setParamsValueOverride() with no arguments.
     */
    private RfMethod resolveMethod(RfProject rfProject, FullName qualifiedMethodName, FullName typeClassName,
            String defFileModuleRef) {
        RfStruct tcm = resolveType(rfProject, defFileModuleRef, typeClassName);

        if ((tcm instanceof RfTemplateStruct) && !(tcm instanceof RfPredefinedStruct)) {

            RfStruct aux = tcm;
            tcm = new RfTemplateStructInstance(rfProject, (RfTemplateStruct) tcm);
            List declaredParams = typeClassName.getDeterminant().getParameters();

            if (declaredParams != null) {
                ((RfTemplateStructInstance) tcm).setParamsValueOverride(new ArrayList(declaredParams));
            }

            // need to reset determinant params 
            aux.setParamsValueOverride();
        }

        if (tcm == null) {
            return null;
        }

        return tcm.getMethod(qualifiedMethodName);

    }

    /**
     * Returns null when any input or the type's name is null, when the project lookup finds
     * nothing, or when the lookup throws. A found type that is not an RfStruct fails the cast,
     * which is logged the same way.
     */
    private RfStruct resolveType(RfProject rfProject, String defFileModuleRef, FullName typeClassName) {
        try {
            if ((rfProject == null) || (defFileModuleRef == null)
                    || (typeClassName == null) || (typeClassName.getName() == null)) {
                return null;
            }

            return (RfStruct) rfProject.getType(defFileModuleRef, false, 1,
                    typeClassName.getName(), -1);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * For each struct layer whose determinant is contained in the given one and whose module index
     * does not exceed defOffset, takes the first child method layer named lName that applies to
     * enclosingTopPo and merges it through addLayerByKind. At most one method layer is taken per
     * struct layer. A null struct gives an empty list, and a null determinant on either side skips
     * the layer.
     */
    public static List<RfMethodLayer> getSortedTcmLayers(RfStruct tcm, Determinant nameForDetermination, int defOffset,
            ParserPath enclosingTopPo, String lName) {

        if (tcm == null) {
            return Collections.emptyList();
        }

        ArrayList<RfMethodLayer> levels = new ArrayList<RfMethodLayer>();
        for (RfDefElement node : tcm.getLayers()) {
            if (!(node instanceof RfStructLayer)) {
                continue;
            }
            RfStructLayer currLayer = (RfStructLayer) node;

            Determinant nbaDeterminedName = currLayer.getDeterminant();

            if ((nbaDeterminedName == null) || (nameForDetermination == null)
                    || !nameForDetermination.contains(nbaDeterminedName, true)) {
                continue;
            }

            List<RfDefElement> nodes = node.getChildren();
            if (nodes == null) {
                continue;
            }

            for (RfDefElement svel : nodes) {
                if (!(svel instanceof RfMethodLayer)) {
                    continue;
                }

                if (node.getMaxModuleIndex() <= defOffset) {
                    RfMethodLayer sVeLayer = (RfMethodLayer) svel;
                    if (lName.equals(sVeLayer.getName())) {

                        if (!isLayerApplicable(sVeLayer, enclosingTopPo)) {
                            continue;
                        }

                        addLayerByKind(levels, sVeLayer);

                        break;
                    }
                }

            }

        }
        return levels;
    }

    /**
     * Orders layers by their kind code. Kind 375 goes to the front, 376 to the back, and 377 or
     * 378 discards everything collected so far and becomes the only entry; other kinds are
     * dropped. For example, kinds 376 A, 375 B and 376 C give [B, A, C], and a later 377 D leaves
     * [D].
     */
    private static void addLayerByKind(ArrayList<RfMethodLayer> levels, RfMethodLayer sVeLayer) {
        switch (sVeLayer.getLayerKind()) {
            case 375: {
                levels.add(0, sVeLayer);
                break;
            }
            case 376: {
                levels.add(sVeLayer);
                break;
            }
            case 377:
            case 378: {
                levels.clear();
                levels.add(sVeLayer);
                break;
            }
            default:
                break;
        }
    }

    /**
     * With no enclosing top file, a layer applies only when the project returns no test files for
     * its module (null or an empty set). With one, the layer applies when the project reports both
     * files as imported by the same test. A null layer or a layer without a project never applies.
     */
    private static boolean isLayerApplicable(RfMethodLayer sVeLayer, ParserPath enclosingTopPo) {
        if (sVeLayer == null) {
            return false;
        }

        RfProject rfProject = sVeLayer.getRfProject_2();

        if (rfProject == null) {
            return false;
        }

        ParserPath layerPo = sVeLayer.getParserPath();

        if (enclosingTopPo == null) {
            Set<?> testFiles = rfProject.getTestFilesForModule(layerPo);

            if (testFiles == null || testFiles.isEmpty()) {
                return true;
            }

            return false;
        }

        return rfProject.importedBySameTest(layerPo, enclosingTopPo);
    }

    /**
     * Rebuilds the library-hide filter list on every getInput and expands its top-file patterns
     * for the given project.
     */
    private void initFilters(IProject project) {
        guiFilters = DVTPredefinedGUIFilters.createLibraryHideFilters();

        DVTGUIFiltersTopFilePatternExpander.expand(guiFilters, project);
    }

    /**
     * Resolves the element under the cursor through the editor's file and document and turns it
     * into an UpdateViewEvent for toWrappers. It returns null for editors of another kind, for a
     * missing input, file, project, document or element, and for files that are not modules.
     * Package elements, RfCheckThat and RfCoverItem also give null, and so does any exception,
     * which is logged.
     */
    @Override
    public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int offset) {
        try {
            if (!(editor instanceof AbstractEEditor)) {
                return null;
            }

            AbstractEEditor sveEditor = (AbstractEEditor) editor;

            IEditorInput iei = sveEditor.getEditorInput();
            if (iei == null) {
                return null;
            }

            IFile file = iei.getAdapter(IFile.class);
            if (file == null) {
                return null;
            }

            IProject prj = file.getProject();

            if (prj == null) {
                return null;
            }

            RfProject rfPrj = getPluginConfig().getRfManager().getRfProject(prj);

            if (rfPrj == null) {
                return null;
            }

            IDocumentProvider documentProvider = sveEditor.getDocumentProvider();

            if (documentProvider == null) {
                return null;
            }

            IDocument doc = documentProvider.getDocument(iei);

            if (doc == null) {
                return null;
            }

            RfWNamedElementAndScope rfv = RfUtils.internalGetRfElementForCallHierarchy(rfPrj, file, doc, offset);

            if (rfv == null) {
                return null;
            }

            // A predefined element is looked up again with RfUtils.getRfElement, and its result
            // replaces both the element and its scope.
            if ((rfv.getNamedElement() != null) && rfv.getNamedElement().isPredefined()) {
                rfv = RfUtils.getRfElement(rfPrj, file, doc, offset, true);
            }

            RfNamedElement rfEl = rfv.getNamedElement();
            IRfScope scope = rfv.getScope();

            if (!(rfPrj.getFile(file) instanceof RfModule)) {
                return null;
            }

            if ((rfEl == null)) {
                return null;
            }

            if (RfStruct.isPackageElement(rfEl, false)) {
                return null;
            }

            if (rfEl instanceof RfCheckThat) {
                return null;
            }

            if (rfEl instanceof RfCoverItem) {
                return null;
            }

            RfStruct rfStruct = EQuickViewersUtil.getInstance().getEnclosingStruct(rfv.getScope());

            UpdateViewEvent viewUpdateEvent = EQuickViewersUtil.getInstance().createViewUpdateEvent(getPluginConfig(), rfEl, prj,
                    rfStruct, true, 6);

            // Clearing the saved state makes the next toWrappers build a fresh tree for this
            // selection instead of replaying an old expansion.
            stateWrapper = null;
            viewUpdateEvent.setElement(scope);

            Determinant nbadName = null;
            ParserPath po = null;
            int defOffset = 0;

            // Determinant, path and module index come from the enclosing method layer when the
            // cursor is inside one, otherwise from a struct member's declaration. When neither
            // supplies a determinant, the scope's determinant is used; without a declaration, the
            // path stays null and the index 0.
            if (scope instanceof RfMethodLayer) {
                nbadName = scope.getDeterminant();
                po = ((RfDefElement) scope).getParserPath();
                defOffset = ((RfDefElement) scope).getMaxModuleIndex();

                viewUpdateEvent.setElement(scope);
            } else if (rfEl instanceof RfStructMember) {
                nbadName = ((RfStructMember) rfEl).getAssociatedTypeDeterminant();
                RfDefElement defEl = rfEl.getDeclaration();

                if (defEl != null) {
                    po = defEl.getParserPath();
                    defOffset = defEl.getMaxModuleIndex();
                }

                // For a strict match, the member's associated type is attached as the auxiliary
                // value.
                if (viewUpdateEvent.isStrictMatch()) {
                    viewUpdateEvent.setAuxiliary(((RfStructMember) rfEl).getAssociatedType());
                }
            }

            if (nbadName == null) {
                nbadName = rfv.getScopeDeterminant();
            }

            String packageName = rfStruct.getPackageName();

            viewUpdateEvent.setSourcePath(packageName);
            // IDocument lines count from 0, so one is added to store a 1-based line; toWrappers
            // later passes this line to getLayer.
            viewUpdateEvent.setLine(doc.getLineOfOffset(offset) + 1);
            viewUpdateEvent.setFileName(file.getName());
            viewUpdateEvent.setParserPath(po);

            viewUpdateEvent.setMaxModuleIndex(defOffset);

            viewUpdateEvent.setDeterminant(nbadName);

            String titleText = "";

            // The title is "<determinant>.<method>" or "<struct>.<method>", plus " [in file] "
            // when a path is known; for example, struct "S", method "run" and a path ending in
            // "top.src" give "S.run [in top] ".
            if (nbadName != null) {
                titleText = titleText + nbadName.toString() + ".";
            } else {
                titleText = titleText + rfStruct.getName() + ".";
            }

            titleText = titleText + ((FullName) viewUpdateEvent.getTarget()).getName();

            if (po != null) {
                String label = Path.fromOSString(po.path).removeFileExtension().lastSegment();

                if (!label.isEmpty()) {
                    titleText = titleText + " [in " + label + "] ";
                }
            }

            if (!titleText.isEmpty()) {
                viewUpdateEvent.setText(titleText);
            }

            return viewUpdateEvent;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * Each flag is the negation of its matching hide preference, so this has to run again to pick
     * up changed preferences.
     */
    @Override
    public void updateFilterOptions() {
        showCallers = !PrefConst.isCallHierarchyHideConditionals();
        showCallees = !PrefConst.isCallHierarchyHideForks();
        showRecurrences = !PrefConst.isCallHierarchyHideOverrides();
        showMacros = !PrefConst.isCallHierarchyHideNamedBeginEnds();
    }

    /**
     * Expands the node, replaying stateWrapper when present, and recurses with one level less into
     * children that already have a non-empty child list. For numberOfLevels 2, the parent is
     * expanded, each child with children is expanded with 1, and its children are reached with 0
     * and stop.
     */
    @Override
    public void expandXLevels(IDVTElementWrapper parentWrapper, int numberOfLevels, IDVTJob job) {
        // Expansion stops when the job is cancelled, the same as in expandWithState.
        if (ViewsUtils.isCanceled(job)) {
            return;
        }

        if (numberOfLevels <= 0) {
            return;
        }

        if (stateWrapper == null) {
            expandNode(parentWrapper, job);
        } else {
            expandWithState(parentWrapper, stateWrapper, job);
        }

        if (!parentWrapper.hasChildren()) {
            return;
        }
        for (IDVTElementWrapper childWrapper : parentWrapper.getChildren()) {
            if (childWrapper.getChildren() == null) {
                continue;
            }
            if (childWrapper.getChildren().isEmpty()) {
                continue;
            }
            expandXLevels(childWrapper, numberOfLevels - 1, job);
        }
    }

    /**
     * Expands the node, then pairs each child with the saved state through findPair and recurses
     * only where the saved child had children; children without a saved counterpart are not
     * expanded.
     */
    private void expandWithState(IDVTElementWrapper parentWrapper, CallHierarchyStateWrapper parentState, IDVTJob job) {

        if (ViewsUtils.isCanceled(job)) {
            return;
        }

        if (parentWrapper == null) {
            return;
        }

        expandNode(parentWrapper, job);

        if (parentWrapper.getChildren() == null) {
            return;
        }

        for (IDVTElementWrapper child : parentWrapper.getChildren()) {
            if (child == null) {
                continue;
            }

            if (parentState == null) {
                continue;
            }

            CallHierarchyStateWrapper childState = parentState.findPair(child);

            if ((childState == null) || !childState.hasChildren()) {
                continue;
            }

            //calculates the children - the actual lazy loading call
            expandWithState(child, childState, job);

        }

    }

    /**
     * Calls setExpanded(0) on every call-hierarchy wrapper, then computes children only once,
     * skipping everything else when CHILDREN_COMPUTED is already set. A missing child list is
     * built with depth 2: the node's calls are created, buildChildren at 1 creates their calls,
     * and the next call at 0 stops. The result is filtered before the flag is set.
     */
    private void expandNode(IDVTElementWrapper parentWrapper, IDVTJob job) {

        if (!(parentWrapper instanceof AbstractCallHierarchyTreeElementWrapper)) {
            return;
        }

        parentWrapper.setExpanded(0);
        if ((Boolean) parentWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED)) {
            return;
        }

        if (!(parentWrapper.getRfElement() instanceof ECallHierarchyWalkerNode)) {
            return;
        }

        if (parentWrapper.getChildren() == null) {

            buildChildren((AbstractRfTreeElementWrapper) parentWrapper, new HashSet<String>(), 2);

        }
        if (parentWrapper.getChildren() != null && !parentWrapper.getChildren().isEmpty()) {
            filterChildren(parentWrapper);
        }

        parentWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, true);
    }

    /**
     * Gathers the method's own layers whose determinant is contained in nbaName, falling back to
     * the method's determinant when nbaName is null, keeps only those that apply to
     * enclosingTopPo, and orders them through addLayerByKind. Non-methods and a still-null
     * determinant give an empty list.
     */
    private static List<RfMethodLayer> collectLayers(RfNamedElement methodUtType, Determinant nbaName, int defOffset,
            ParserPath enclosingTopPo) {
        if (!(methodUtType instanceof RfMethod)) {
            return Collections.emptyList();
        }

        if (nbaName == null) {
            nbaName = ((RfMethod) methodUtType).getDeterminant();
        }

        ArrayList<RfMethodLayer> levels = new ArrayList<RfMethodLayer>();
        for (RfDefElement node : methodUtType.getLayers()) {
            if (!(node instanceof RfMethodLayer)) {
                continue;
            }

            Determinant nbaDeterminedName = ((RfMethodLayer) node).getDeterminant();

            if ((nbaDeterminedName == null) || (nbaName == null) || !nbaName.contains(nbaDeterminedName, true)) {
                continue;
            }

            if (!isLayerApplicable((RfMethodLayer) node, enclosingTopPo)) {
                continue;
            }

            addLayerByKind(levels, (RfMethodLayer) node);

        }
        return levels;
    }

    /**
     * Applies the content filters below the wrapper; only its children can be removed, never the
     * wrapper itself.
     */
    private void filterChildren(IDVTElementWrapper parentWrapper) {
        filterNonTerminalLeafsAndApplyContentFilters(parentWrapper);

        if (parentWrapper.getChildren() == null) {
            return;
        }
    }

    /**
     * Macro wrappers sort at offset 0; other nodes use their element's offset, or -1 without an
     * element. The wrapper must hold an ECallHierarchyWalkerNode, or the cast fails.
     */
    private int getSortOffset(IDVTElementWrapper child1) {
        ECallHierarchyWalkerNode elem1 = (ECallHierarchyWalkerNode) ((AbstractCallHierarchyTreeElementWrapper) child1).getRfElement();

        if (((AbstractCallHierarchyTreeElementWrapper) child1).getWrapperKind() == AbstractCallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
            return 0;
        } else {
            RfNamedElement rw = elem1.getElement();
            if (rw == null) {
                return -1;
            }
            return rw.getOffset();
        }
    }

    /**
     * Gives -1 for non-walker nodes and for walker nodes without an element; macro wrappers get no
     * special case here, unlike getSortOffset.
     */
    private int getElementOffset(IDVTElementWrapper child1) {
        if (!(((AbstractCallHierarchyTreeElementWrapper) child1).getRfElement() instanceof ECallHierarchyWalkerNode)) {
            return -1;
        }

        ECallHierarchyWalkerNode elem1 = (ECallHierarchyWalkerNode) ((AbstractCallHierarchyTreeElementWrapper) child1).getRfElement();

        RfNamedElement rw = elem1.getElement();

        if (rw == null) {
            return -1;
        }

        return rw.getOffset();
    }

    /**
     * Picks the line case by case: a macro wrapper's macro line, a method's declaration start
     * line, or a dummy element's declaration line (0 without a declaration). Anything else,
     * including a method without a declaration, gets the walker node's own start line; non-walker
     * elements give -1.
     */
    @Override
    public int getLine(IDVTElementWrapper o2) {
        if (!(((AbstractCallHierarchyTreeElementWrapper) o2).getRfElement() instanceof ECallHierarchyWalkerNode)) {
            return -1;
        }

        ECallHierarchyWalkerNode walkerNode = (ECallHierarchyWalkerNode) ((AbstractCallHierarchyTreeElementWrapper) o2).getRfElement();

        if (((AbstractCallHierarchyTreeElementWrapper) o2).getWrapperKind() == AbstractCallHierarchyTreeElementWrapper.WrapperKind.MACRO) {
            return ((AbstractCallHierarchyTreeElementWrapper) o2).getMacroLine();
        }

        if (walkerNode.getElement() instanceof RfMethod) {
            if (((RfMethod) walkerNode.getElement()).getDeclaration() != null) {
                return ((RfMethod) walkerNode.getElement()).getDeclaration().getStartLine();
            }
        } else if (walkerNode.getElement() instanceof RfDummyElement) {
            RfDummyElement dummy = ((RfDummyElement) walkerNode.getElement());
            if (dummy.getDeclaration() != null) {
                return dummy.getDeclaration().getStartLine();
            }

            return 0;
        }

        return walkerNode.getElementStartLine();
    }

    /**
     * Every wrapper comes from the plugin config, so each language supplies its own wrapper class.
     */
    private AbstractCallHierarchyTreeElementWrapper createWrapper(Object element, String filePath, WrapperKind wrapperKind, IProject project) {
        AbstractCallHierarchyTreeElementWrapper wrapper = getPluginConfig().createCallHierarchyWrapper(element, filePath, wrapperKind, project);

        if (packageMode) {
            wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
        }

        return wrapper;
    }

    /**
     * Walks the tree depth first and regroups each child list with groupCallsInParameters over its
     * full index range.
     */
    private void sortChildrenRecursively(IDVTElementWrapper parentWrapper) {
        if (!(parentWrapper instanceof AbstractRfTreeElementWrapper)) {
            return;
        }

        List children = ((AbstractRfTreeElementWrapper) parentWrapper).getChildren();

        if (children == null) {
            return;
        }
        if (children.isEmpty()) {
            return;
        }

        groupCallsInParameters(children, 0, children.size() - 1);
        for (AbstractRfTreeElementWrapper wrapper : (List<AbstractRfTreeElementWrapper>) children) {
            sortChildrenRecursively(wrapper);
        }
    }

    /**
     * Scans the range for runs in which the following children are calls within the parameters of
     * the run's first child, as isCallInParameters reports. Each run's head is moved behind the
     * run by moveToEnd: children [A, B, C, D], with B and C inside A's parameters, become [B, C,
     * A, D]. Ranges with fewer than two entries are left alone.
     */
    private void groupCallsInParameters(List<AbstractRfTreeElementWrapper> children, int lowIndex, int highIndex) {
        if (children == null || children.isEmpty()) {
            return;
        }
        if (highIndex <= lowIndex) {
            return;
        }

        int currentIndex = 0;
        for (int i = lowIndex; i < highIndex;) {
            int lo = i;
            int hi = i;
            int j = i + 1;
            while (j <= highIndex && isCallInParameters((AbstractCallHierarchyTreeElementWrapper) children.get(lo),
                    (AbstractCallHierarchyTreeElementWrapper) children.get(j))) {
                hi = j;
                j = j + 1;
            }

            if (hi > lo) {
                moveToEnd(children, lo, hi);
                // currentIndex is 0 throughout, so the scan resumes at hi + 1.
                i = hi + currentIndex + 1;
            } else {
                i = i + 1;
            }
        }
    }

    /**
     * Rotates the slice lo..hi left by one, so the head lands at hi, then regroups lo..hi-1 so
     * that calls grouped among them are handled the same way.
     */
    private void moveToEnd(List<AbstractRfTreeElementWrapper> children, int lo, int hi) {

        // deposit current head
        AbstractRfTreeElementWrapper tmp = children.get(lo);
        for (int j = lo + 1; j <= hi; j++) {
            // swap positions with all but last
            children.set(j - 1, children.get(j));
        }

        children.set(hi, tmp);

        groupCallsInParameters(children, lo, hi - 1);
    }

    /**
     * Returns false for every pair, so grouping moves nothing unless a subclass overrides this
     * public method.
     */
    public boolean isCallInParameters(AbstractCallHierarchyTreeElementWrapper child1, AbstractCallHierarchyTreeElementWrapper child2) {

        return false;
    }

    /**
     * Post-order pass: children are filtered first and removed through the iterator when their
     * recursive call returns true, so the child list must support Iterator.remove. The result
     * means this node should be removed, which is true when it fails passesContentFilters; the
     * root has no parent and therefore always returns false.
     */
    @Override
    public boolean filterNonTerminalLeafsAndApplyContentFilters(IDVTElementWrapper parentWrapper) {

        if (!parentWrapper.hasChildren()) {
            return !passesContentFilters(parentWrapper);
        }
        Iterator<? extends IDVTElementWrapper> iterator = parentWrapper.getChildren().iterator();
        while (iterator.hasNext()) {
            IDVTElementWrapper childWrapper = iterator.next();

            if (filterNonTerminalLeafsAndApplyContentFilters(childWrapper)) {
                iterator.remove();
            }
        }

        return !passesContentFilters(parentWrapper);
    }

    /**
     * Judges a node by its parent's element: a call-hierarchy parent contributes the method behind
     * its walker node, and any other parent its own element. If that is an RfMethod or
     * RfMethodLayer filtered for the call hierarchy view, the node fails and matchFound is set.
     * Dummy elements and walker nodes pass, while every other element, including null, fails;
     * nodes without a parent always pass.
     */
    private boolean passesContentFilters(IDVTElementWrapper wrapper) {
        IDVTElementWrapper parent = wrapper.getParent();

        if (parent == null) {
            return true;
        }

        Object escW = null;

        if (parent instanceof AbstractCallHierarchyTreeElementWrapper) {
            Object elemOfParent = ((AbstractCallHierarchyTreeElementWrapper) parent).getRfElement();
            if (elemOfParent instanceof ECallHierarchyWalkerNode) {
                escW = ((ECallHierarchyWalkerNode) elemOfParent).getElement();
            }
        } else {
            escW = parent.getRfElement();
        }

        if ((escW instanceof RfMethod) || (escW instanceof RfMethodLayer)) {
            RfNamedElement namedElement = (RfNamedElement) escW;
            DVTGUIFilterMatcher.GUIFilterResult rv = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CALL_HIERARCHY, namedElement, () -> labelProvider.getTextUtil(wrapper, 0));

            if (rv != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                matchFound = true;
                return false;
            }
        } else if (escW instanceof RfDummyElement) {
            return true;
        } else if (escW instanceof ECallHierarchyWalkerNode) {
            return true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Copies the wrapper through the plugin config with the same element, adds an UPDATING
     * placeholder child labelled "Updating...", and calls setExpanded(0) on the copy.
     */
    @Override
    public IDVTElementWrapper copyWrapperWithUpdatingNode(IDVTElementWrapper wrapper) {
        AbstractCallHierarchyTreeElementWrapper currentWrapper = (AbstractCallHierarchyTreeElementWrapper) wrapper;
        AbstractCallHierarchyTreeElementWrapper wr = getPluginConfig().wrapCallHierarchyElement(currentWrapper);

        wr.setRfElement(wrapper.getRfElement());

        AbstractCallHierarchyTreeElementWrapper updatingChild = createWrapper(new RfDummyElement(null, "Updating..."), null,
                AbstractCallHierarchyTreeElementWrapper.WrapperKind.UPDATING, currentWrapper.getProject());

        if (packageMode) {
            updatingChild.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
        }

        wr.addChild(updatingChild);
        wr.setExpanded(0);

        return wr;
    }

    @Override
    public void goToWrapperDeclaration(IDVTElementWrapper prevWrapper, IProject project) {
        gotoElement(project, prevWrapper);
    }

    /**
     * Optionally reapplies the content filters, then snapshots the current tree into stateWrapper
     * so the next toWrappers or expandXLevels replays it.
     */
    @Override
    public void triggerRefresh(IDVTElementWrapper rfElement, boolean autoExpand) {
        if (autoExpand) {
            filterChildren(rfElement);

        }
        stateWrapper = createStateTree(rfElement);
    }

    /**
     * Mirrors the wrapper tree as CallHierarchyStateWrapper nodes built from label text, which
     * expandWithState later matches against rebuilt children through findPair. Roots that are not
     * call-hierarchy wrappers give null.
     */
    public CallHierarchyStateWrapper createStateTree(IDVTElementWrapper currentRootNode) {
        if ((currentRootNode == null)
                || !(currentRootNode instanceof AbstractCallHierarchyTreeElementWrapper)) {
            return null;
        }

        CallHierarchyStateWrapper currentWrapper = new CallHierarchyStateWrapper(labelProvider.getText(currentRootNode), labelProvider);

        currentWrapper = buildStateTree(currentRootNode, currentWrapper);

        return currentWrapper;
    }

    /**
     * Adds a state node for every non-null child and descends into each child whose expanded value
     * is not -2, filling the given state node in place and returning it.
     */
    private CallHierarchyStateWrapper buildStateTree(IDVTElementWrapper newRootNode, CallHierarchyStateWrapper newRootWrapper) {

        if (newRootNode.hasChildren()) {

            for (IDVTElementWrapper rootChild : newRootNode.getChildren()) {

                if (rootChild == null) {
                    continue;
                }

                CallHierarchyStateWrapper stateWrapper = new CallHierarchyStateWrapper(labelProvider.getText(rootChild), labelProvider);
                newRootWrapper.addChild(stateWrapper);

                if (rootChild.getExpanded() != -2) {
                    buildStateTree(rootChild, stateWrapper);
                }
            }

            return newRootWrapper;
        }

        return newRootWrapper;
    }

    /**
     * Delegates segment matching of labels to ViewsUtils; a null root does nothing.
     */
    @Override
    public void filterByName(IDVTElementWrapper filteredRootNode, StringMatcher[] namePatternSegments, boolean[] reverseMatches, UpdateJob job) {

        if (filteredRootNode == null) {
            return;
        }

        ViewsUtils.matchesSegments(filteredRootNode, labelProvider, job, namePatternSegments, reverseMatches, true);
    }

    /**
     * Navigation is offered only for a method that is neither predefined nor a POTENTIAL call. The
     * element is cast to ECallHierarchyWalkerNode directly, so the wrapper must hold one.
     */
    @Override
    public boolean canGoToDeclarationOnWrapper(IDVTElementWrapper previousWrapper) {

        if (previousWrapper == null) {
            return false;
        }

        ECallHierarchyWalkerNode dv = (ECallHierarchyWalkerNode) previousWrapper.getRfElement();

        RfNamedElement el = dv.getElement();

        if (!(el instanceof RfMethod)) {
            return false;

        }

        boolean isPendingCall = ((AbstractCallHierarchyTreeElementWrapper) previousWrapper).getWrapperKind() == AbstractCallHierarchyTreeElementWrapper.WrapperKind.POTENTIAL;

        if (((RfMethod) el).isPredefined() || isPendingCall) {
            return false;
        }

        return true;
    }

    @Override
    public IDVTElementWrapper getRecurrenceWrapper(IDVTElementWrapper previousWrapper) {
        return ((AbstractCallHierarchyTreeElementWrapper) previousWrapper).getRecurenceWrapper();
    }

    /**
     * True only for an UpdateViewEvent whose scope is an RfMethodLayer.
     */
    @Override
    public boolean enableAllLayers(HistoryItem item) {

        if (!(item instanceof UpdateViewEvent)) {
            return false;
        }

        if (((UpdateViewEvent) item).getScope() instanceof RfMethodLayer) {
            return true;
        }

        return false;
    }

    /**
     * Installs a snapshot from outside; a null argument makes the next build start fresh again.
     */
    @Override
    public void setStateWrapper(CallHierarchyStateWrapper wrapper) {
        stateWrapper = wrapper;
    }
}
