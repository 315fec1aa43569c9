/*
 * Builds the inputs shown by DHBreadcrumbViewer in design breadcrumb mode, turning elaborated
 * instance paths into lists of breadcrumb segments. A host's cursor position or scope is resolved
 * to an ElementPath through the DesignPathManager singleton. That path is converted to its
 * elaboration form and split into one segment per path prefix, plus a virtual root segment built
 * on $ROOT_NAME_PATH. Child and top-level instances come from the elaboration memory of the
 * project's ELManager, looked up on each call through RfMixedLangManager. Inputs are computed only
 * once the editor is ready and the project is built, restored or being built; concrete subclasses
 * supply buildInput, isHostSupported, refreshPath and updateEditor.
 */
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProviderCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * resolveElement and normalizeElement return their argument unchanged here, so design matching in
 * findMatchingBreadcrumb and findSegmentElement compares plain references unless the
 * DHBreadcrumbUtils instance passed in overrides them.
 */
public abstract class DHBreadcrumbUtilsCommon extends ThickBreadcrumbUtils {

    /**
     * Passed to IELMemory.findInstancesFor by buildInstanceSegments; only the first instance in
     * the returned list is used.
     */
    public static final int DEFAULT_FLAG = 1;

    /**
     * Returns BreadcrumbInput.removeInput for diagrams that are not top-path diagrams, null when
     * no input can be built yet, and otherwise the subclass's buildInput result; any Throwable is
     * logged and becomes null.
     */
    @Override
    public BreadcrumbInput computeInput(IDVTBreadcrumbHost host,
            AbstractBreadcrumbConfiguration config, boolean forceRefresh) {
        try {
            // Checked before editor readiness, so a non-top-path diagram clears the viewer's input
            // even when the path manager is not ready for it.
            if (isDiagramWithoutTopPath(host)) {
                host.setInput((BreadcrumbInput) null, DHBreadcrumbViewer.class);
                return BreadcrumbInput.removeInput;
            }

            final DesignPathManager pathManager = DesignPathManager.getInstance();
            if (!pathManager.isEditorReady(host)) {
                return null;
            }
            final RfMixedLangProject mxProject = //
                    RfMixedLangManager.getInstance().getRfMixedLangProject(
                            host.getProject(), false);
            // Going on needs one of three conditions: the build is done, the project state is
            // RESTORED, or the global buildRunning flag is set. With all three false, the method
            // returns null and the input is retried on a later call.
            if (!mxProject.isBuildDone()
                    && !mxProject.isState(RfProjectState.RESTORED)
                    && !DVTStartupConstants.buildRunning.get()) {
                return null;
            }

            // A true result from the subclass's isHostSupported ends the computation with null;
            // only hosts for which it returns false reach buildInput.
            if (isHostSupported(host)) {
                return null;
            }

            // buildInput takes a DHBreadcrumbConfiguration, so any other configuration type yields
            // no input.
            if (!(config instanceof DHBreadcrumbConfiguration)) {
                return null;
            }
            // A host that is not a DVTEditor throws ClassCastException here, which the catch below
            // logs and turns into null.
            return buildInput((DVTEditor) host, (DHBreadcrumbConfiguration) config, forceRefresh);

        } catch (Throwable th) {
            DVTLogger.INSTANCE.logError(th);
            return null;
        }
    }

    /**
     * Resolves the path for the text host using the configuration's limit, and replaces a missing
     * input by one of two markers so the viewer can still show a state.
     */
    protected BreadcrumbInput resolveInput(IDVTBreadcrumbTextHost textHost,
            AbstractBreadcrumbConfiguration config) {
        if (!(config instanceof DHBreadcrumbConfiguration)) {
            return null;
        }
        final DesignPathManager pathManager = DesignPathManager.getInstance();
        ElementPath elPath = pathManager.findElementPath(textHost,
                ((DHBreadcrumbConfiguration) config).getLimit(), true, true);

        final BreadcrumbInput newInput = createInput(elPath, textHost);

        // newInput is null when no path was found or the host has no project; an active region
        // means something is elaborated in the file but not at the cursor.
        if (newInput == null) {
            if (pathManager.isRegionActive((IDVTBreadcrumbHost) textHost)) {
                return BreadcrumbInput.noElabAtCursor;
            } else {
                return BreadcrumbInput.noElabInFile;
            }
        }
        return newInput;
    }

    /**
     * Returns null when the path, host or project is missing; segments are built root first, so
     * the breadcrumb reads from the virtual root down to the path's last element.
     */
    public BreadcrumbInput createInput(ElementPath elpath, IDVTBreadcrumbHost host) {
        if (elpath == null || host == null) {
            return null;
        }
        final IProject project = host.getProject();
        if (project == null) {
            return null;
        }

        return new BreadcrumbInput(project, buildSegments(elpath, true), getSerializer());
    }

    /**
     * Returns an empty list for a null or empty path, with no root segment. Otherwise, for an
     * elaboration path with segments x, y, z and ensureRoot true, the result is root, x, x.y,
     * x.y.z; with ensureRoot false it is x.y.z, x.y, x, root. So the flag only sets the order, and
     * the root segment is always included.
     */
    public static List<BreadcrumbSegment> buildSegments(ElementPath path, boolean ensureRoot) {
        if ((path == null) || path.isEmpty()) {
            return Collections.emptyList();
        }

        // Each segment path is rebuilt below by joining $ROOT_NAME_PATH with the elaboration-form
        // segments, so every segment shares the same root.
        path = path.toElaborationForm();

        // A LinkedList so that addFirst is cheap when building the root-first order.
        final LinkedList<BreadcrumbSegment> result = new LinkedList<BreadcrumbSegment>();
        while (!path.isEmpty()) {
            final BreadcrumbSegment newSegment = new BreadcrumbSegment(ElementPath.join(
                    ElementPath.$ROOT_NAME_PATH, Arrays.asList(path.getSegments())));
            if (ensureRoot) {
                result.addFirst(newSegment);
            } else {
                result.add(newSegment);
            }
            // Dropping the last segment shortens the path by one each turn, so the loop runs once
            // per path segment and ends on the empty path.
            path = path.removeLastSegment();
        }
        final BreadcrumbSegment virtualRootSegment = new BreadcrumbSegment(
                ElementPath.$ROOT_NAME_PATH);
        if (ensureRoot) {
            result.addFirst(virtualRootSegment);
        } else {
            result.add(virtualRootSegment);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when createBreadcrumbInput finds no input for the element.
     */
    public static List<BreadcrumbSegment> buildSegmentsForElement(IDVTBreadcrumbHost host,
            BreadcrumbInput currentInput, IELMemory memory, IRfNamedElement element) {
        final BreadcrumbInput newInput = createBreadcrumbInput(host, currentInput, memory,
                element);
        return (newInput != null) ? newInput.getSegments2() : null;
    }

    /**
     * Tries four ways in turn: reuse the prefix of currentInput ending at the element's design;
     * locate a bindable instance in the elaboration memory; give a library-scoped element a single
     * segment; or find the element as a child instance of currentInput's last path, when its
     * enclosing scope lies within the current design's declaration.
     */
    public static BreadcrumbInput createBreadcrumbInput(IDVTBreadcrumbHost host,
            final BreadcrumbInput currentInput, IELMemory memory, IRfNamedElement element) {
        final AbstractBreadcrumbUtils utils = host.getUtils(DHBreadcrumbViewer.class);

        IRfBreadcrumbElement matchingElement = findMatchingBreadcrumb(currentInput, element,
                utils);
        if (matchingElement != null) {
            // getSegmentsUpTo cuts the current input at the matching segment, so navigating to a
            // design already on the breadcrumb keeps the existing ancestors instead of rebuilding
            // them.
            final List<BreadcrumbSegment> segments = currentInput.getSegmentsUpTo(matchingElement);
            return new BreadcrumbInput(element.getRfProject().getProject(), segments,
                    utils.getSerializer());
        }

        if (element == null) {
            return null;
        }

        // Only instance elements that report isInstanceToBind take the memory-lookup branch below;
        // any other element goes on to the scope checks.
        final boolean isInstance = (element instanceof IRfInstanceElement)
                && ((IRfInstanceElement) element).isInstanceToBind();

        // The memory is needed only for bindable instances; the other branches can still succeed
        // without it.
        if (memory == null && isInstance) {
            return null;
        }

        if (isInstance) {
            final List<BreadcrumbSegment> instanceSegments = buildInstanceSegments(
                    (IRfInstanceElement) element, memory);
            // buildInstanceSegments returns an empty list when no instance is found, so this still
            // produces an input, one with no segments.
            return new BreadcrumbInput(element.getRfProject().getProject(), instanceSegments,
                    utils.getSerializer());
        }

        final IRfScopeElement parent = element.getEnclosingScope();
        if (parent == null) {
            return null;
        }

        // Elements declared directly in a library get a single segment built from the element
        // itself rather than from an elaboration path.
        if (parent instanceof IRfLibraryElement) {
            List<BreadcrumbSegment> segs = new ArrayList<>(1);
            segs.add(new BreadcrumbSegment(element));
            return new BreadcrumbInput(element.getRfProject().getProject(), //
                    segs, utils.getSerializer());
        }

        final IRfDesignElement containerDesign = currentInput.getDesign();
        if (containerDesign == null) {
            return null;
        }

        final IRfDefElement containerDecl = containerDesign.getDeclaration();
        if (containerDecl == null) {
            return null;
        }

        // A negative offset is taken as an unknown position and gives no input.
        final int designStartOffset = containerDecl.getStartOffset();
        final int designEndOffset = containerDecl.getEndOffset();
        if (designStartOffset < 0 || designEndOffset < 0) {
            return null;
        }
        // Starting at -1 makes a parent that is neither named nor a definition fail the check just
        // below.
        int scopeStartOffset = -1;
        int scopeEndOffset = -1;
        if (parent instanceof IRfNamedElement) {
            // For a named parent, the bounds come from its declaration, not from the element
            // itself.
            scopeStartOffset = ((IRfNamedElement) parent).getDeclaration().getStartOffset();
            scopeEndOffset = ((IRfNamedElement) parent).getDeclaration().getEndOffset();
        } else if (parent instanceof IRfDefElement) {
            scopeStartOffset = ((IRfDefElement) parent).getStartOffset();
            scopeEndOffset = ((IRfDefElement) parent).getEndOffset();
        }
        if (scopeStartOffset < 0 || scopeEndOffset < 0) {
            return null;
        }
        // the enclosing scope must lie inside the current design
        boolean negligeParent = !((scopeStartOffset >= designStartOffset) && (scopeEndOffset <= designEndOffset));
        // Bounds are inclusive: with a design spanning 100..500, a scope at 120..300 or exactly
        // 100..500 passes, while 80..300 or 120..520 returns null.
        if (negligeParent) {
            return null;
        }



        // createInstanceInput accepts only IRfInstanceElement, so a non-instance element that
        // passes the scope check still yields null.
        return createInstanceInput(currentInput, element, memory, utils.getSerializer());
    }

    /**
     * Takes the last element of the current input as the parent path and looks up the element as
     * its child in the elaboration memory, then builds a root-first segment list for that child
     * path.
     */
    private static BreadcrumbInput createInstanceInput(BreadcrumbInput currentInput,
            IRfScopeElement element, IELMemory memory, IBreadcrumbSerializer serializer) {
        if (!(element instanceof IRfInstanceElement)) {
            return null;
        }
        IRfBreadcrumbElement lastElement = currentInput.getLast();
        // Only a path can serve as the parent here; any other kind of breadcrumb element at the
        // tip yields null.
        if (!(lastElement instanceof ElementPath)) {
            return null;
        }
        ElementPath path = ((ElementPath) lastElement).toElaborationForm();

        if (path.isEmpty()) {
            return null;
        }

        // The child lookup runs on the elaboration form of the tip path.
        ElementPath elemPath = IDesignPathProviderCommon.findChildPath(memory, path,
                (IRfInstanceElement) element, false);
        if (elemPath == null) {
            return null;
        }

        final List<BreadcrumbSegment> segList = buildSegments(elemPath, true);
        return new BreadcrumbInput(currentInput.getProject(), segList,
                serializer);
    }

    /**
     * Returns an empty list, never null, when the element is not bindable or the memory has no
     * instance for it; otherwise the segments follow the path of the first instance found.
     */
    private static List<BreadcrumbSegment> buildInstanceSegments(IRfInstanceElement instanceElem,
            IELMemory elabMemory) {
        if (!instanceElem.isInstanceToBind()) {
            return Collections.emptyList();
        }
        final List<ELInstance> instances = elabMemory.findInstancesFor(
                instanceElem, DEFAULT_FLAG);
        if (instances.isEmpty()) {
            return Collections.emptyList();
        }
        return buildSegments(instances.get(0).getPath(), true);
    }

    /**
     * A root path returns every local instance of the root design, with no cap from maxNoPaths.
     * For another path, only keys exactly one segment longer than its elaboration form are kept,
     * converted to root-joined paths. For example, under a path of length 2, keys of length 3 are
     * kept and keys of length 4 are skipped.
     */
    protected static List<ElementPath> listChildPaths(final IProject project,
            final ElementPath elpath, final int maxNoPaths) {
        final RfMixedLangManager langManager = RfMixedLangManager.getInstance();
        final ELManager elabManager = langManager.getELManager(project);
        if (elabManager == null) {
            return Collections.emptyList();
        }
        if (elpath == null || elpath.isEmpty()) {
            return Collections.emptyList();
        }

        if (ElementPath.$ROOT_NAME_PATH.equals(elpath)) {
            return listLocalInstancePaths(elabManager);
        }

        final ElementPath elabPath = elpath.toElaborationForm();

        // Only the keys of this map are used; when the cap is reached, which children are kept
        // depends on the map's iteration order.
        final Map<ElementPath, ?> instancesUnder = //
                elabManager.getMemory().getInstancesUnder(elabPath, false);

        if (instancesUnder == null) {
            return Collections.emptyList();
        }

        final List<ElementPath> result = new ArrayList<ElementPath>();
        for (final ElementPath resPath : instancesUnder.keySet()) {
            if (resPath.length() == elabPath.length() + 1) {
                final ElementPath converted = ElementPath.join(ElementPath.$ROOT_NAME_PATH,
                        Arrays.asList(resPath.getSegments()));
                result.add(converted);
            }
            // The cap is tested after every key, kept or skipped, so a maxNoPaths of zero or less
            // stops the loop after the first key.
            if (result.size() >= maxNoPaths) {
                break;
            }
        }


        return result;
    }

    /**
     * Gives one path per local instance of the root design, formed by joining $ROOT_NAME_PATH with
     * the instance name, with no limit; the list is empty when there is no root element or it has
     * no local instances.
     */
    public static List<ElementPath> listLocalInstancePaths(ELManager elabMgr) {
        RootDesignElement rootElement = elabMgr.getRootElement();
        if (rootElement == null) {
            return Collections.emptyList();
        }
        Collection<? extends IRfInstanceElement> localInstances = rootElement.getLocalInstances();
        if (localInstances == null || localInstances.isEmpty()) {
            return Collections.emptyList();
        }
        List<ElementPath> locals = new ArrayList<>();
        for (IRfInstanceElement element : localInstances) {
            locals.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, element.getName()));
        }
        return locals;
    }

    /**
     * Returns true only when the root design has at least two local instances; a missing
     * ELManager, root element or instance collection gives false.
     */
    public static boolean hasMultipleLocalInstances(IProject project) {
        final RfMixedLangManager langManager = RfMixedLangManager.getInstance();
        final ELManager elabManager = langManager.getELManager(project);
        if (elabManager == null) {
            return false;
        }
        RootDesignElement rootElement = elabManager.getRootElement();
        if (rootElement == null) {
            return false;
        }
        Collection<? extends IRfInstanceElement> localInstances = rootElement.getLocalInstances();
        if (localInstances == null || localInstances.isEmpty()) {
            return false;
        }
        if (localInstances.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Searches the RfElement object that corresponds to the passed in instance ElementPath
     */
    public static IRfNamedElement findInstanceElement(final IProject project, //
            final Object instancePath, //
            final boolean tryFindInstanceDefinition) {
        final RfMixedLangManager langManager = RfMixedLangManager.getInstance();
        final ELManager elabManager = langManager.getELManager(project);
        if (elabManager == null) {
            return null;
        }

        if (!(instancePath instanceof ElementPath)) {
            return null;
        }

        // Memory lookups are keyed by the elaboration form, so the path is converted first.
        ElementPath elabPath = ((ElementPath) instancePath).toElaborationForm();

        ELInstance instance = elabManager.getMemory().getInstance(elabPath);
        if (instance == null) {
            return null;
        }

        final IRfInstanceElement subElement = instance.getElement();

        // Without the flag, the instance element from the memory is returned as found.
        if (!tryFindInstanceDefinition) {
            return subElement;
        }

        // prefer the named element of the instance when it has a declaration
        IRfNamedElement instMatch = instance.getNamedElement(false);
        // Falls back to the instance element, so a non-null result is returned whenever the memory
        // has an instance for the path.
        if (instMatch == null || instMatch.getDeclaration() == null) {
            return subElement;
        }

        return instMatch;
    }

    /**
     * Returns an empty list unless the tree path's last segment is a breadcrumb element; otherwise
     * there is one segment per ancestor path from TreePathUtils, in the order that ensureRoot
     * gives.
     */
    public static List<BreadcrumbSegment> buildSegmentsFromTree(TreePath treePath,
            boolean ensureRoot) {
        if (treePath == null) {
            return Collections.emptyList();
        }

        final Object selected = treePath.getLastSegment();
        if (!(selected instanceof IRfBreadcrumbElement)) {
            return Collections.emptyList();
        }

        final List<ElementPath> refs = TreePathUtils.toAncestorElementPaths(treePath, ensureRoot);
        final List<BreadcrumbSegment> result = new ArrayList<BreadcrumbSegment>();
        for (ElementPath path : refs) {
            result.add(new BreadcrumbSegment(path));
        }

        return result;
    }

    /**
     * Returns null unless utils is a DHBreadcrumbUtils. Instance elements are first replaced by
     * their design, then compared with each segment's design for the input's project. Segments are
     * scanned from the front of the list, so the first match wins.
     */
    public static IRfBreadcrumbElement findMatchingBreadcrumb(final BreadcrumbInput input,
            IRfNamedElement element, final AbstractBreadcrumbUtils utils) {
        if (!(utils instanceof DHBreadcrumbUtils)) {
            return null;
        }

        if (element instanceof IRfInstanceElement) {
            element = DesignUtils.getDesign(DesignUtils.DesignRequest.of(element));
        }

        IProject project = input.getProject();
        for (BreadcrumbSegment segment : input.getSegments2()) {
            IRfNamedElement segElement = segment.getDesign(project);
            if (isSameDesignElement(element, segElement, (DHBreadcrumbUtils) utils)) {
                return segment.getElement();
            }
        }

        return null;
    }

    /**
     * Returns the element unchanged; a subclass can override it.
     */
    public IRfNamedElement normalizeElement(IRfNamedElement element) {
        return element;
    }

    /**
     * Compares the two elements after resolveElement by reference only; with the base
     * resolveElement, two null elements count as the same.
     */
    private static boolean isSameDesignElement(IRfNamedElement element1, IRfNamedElement element2,
            final DHBreadcrumbUtils utils) {

        final IRfNamedElement def1 = utils.resolveElement(element1);
        final IRfNamedElement def2 = utils.resolveElement(element2);
        if (def1 == def2) {
            return true;
        }
        return false;
    }

    /**
     * Returns its argument; isSameDesignElement and isSameDesign call it on the utils instance
     * passed to them, so that instance's override decides design equality.
     */
    public IRfNamedElement resolveElement(IRfNamedElement element) {
        return element;
    }

    public abstract void updateEditor(DVTEditor textEditor, boolean parseAgain);

    /**
     * True only for a DDiagramEditor whose input exists and whose diagram is not a
     * DTopPathDiagram; a diagram editor with no input returns false and goes on to the normal
     * checks.
     */
    protected boolean isDiagramWithoutTopPath(IDVTBreadcrumbHost host) {
        if (!(host instanceof DDiagramEditor)) {
            return false;
        }
        // a diagram editor whose diagram is not a top path diagram
        DDiagramEditor ddEditor = (DDiagramEditor) host;
        final DDiagramEditorInput editorInput = ddEditor.getDiagramEditorInput();
        if (editorInput == null) {
            return false;
        }
        return !(editorInput.getDiagram() instanceof DTopPathDiagram);
    }

    /**
     * No breadcrumb element is excluded in this mode.
     */
    @Override
    public boolean isExcluded(final IRfBreadcrumbElement brdCrumbElem) {
        return false;
    }

    /**
     * If the scope is a definition the editor's path provider treats as relevant, its named
     * element is used instead. An instance element is then located with findElementPathAt, and
     * anything else by offset with findElementPath. Returns null when the editor is not ready.
     */
    public ElementPath resolvePath(DVTEditor textEditor, IRfScopeElement scope, int offset) {

        final DesignPathManager pathManager = DesignPathManager.getInstance();
        if (!pathManager.isEditorReady((IDVTBreadcrumbHost) textEditor)) {
            return null;
        }
        IRfScopeElement foundElement = scope;

        ElementPath elpath = null;

        if (scope instanceof IRfDefElement) {
            final var pathProvider = textEditor.getPathProvider();
            if (pathProvider.isDefRelevant((IRfDefElement) scope)) {
                foundElement = ((IRfDefElement) scope).getNamedElement();
            }
        }

        if (foundElement instanceof IRfInstanceElement) {
            elpath = pathManager.findElementPathAt(textEditor, offset,
                    (IRfNamedElement) foundElement, null, true, TestHelper.isTestMode(), true);
        } else {
            elpath = pathManager.findElementPath(textEditor, offset, 
                    true, TestHelper.isTestMode());
        }

        // Raised after every lookup that reaches this point, even when the path found is null;
        // buildEditorPath clears the same objection.
        ObjectionManager.getInstance().raise(Objection.DESIGN_PATH_MANAGER_UPDATE);


        return elpath;

    }

    /**
     * Compares by reference with the $ROOT_NAME_PATH constant, so only items whose data is that
     * very object count as the root; an equal but distinct path does not.
     */
    @Override
    public boolean isRootItem(final AbstractBreadcrumbItem brdCrumbItem) {
        if (brdCrumbItem == null) {
            return false;
        }
        boolean ret = false;


        if (brdCrumbItem.getData() == ElementPath.$ROOT_NAME_PATH) {
            ret = true;
        }

        return ret;
    }

    @Override
    public String getModeName() {
        return BreadcrumbMode.DESIGN.getName();
    }

    @Override
    public String getViewerId() {
        return DHBreadcrumbViewer.class.getName();
    }

    /**
     * Returns an empty list for a null path or a project without an ELManager. The root path lists
     * the root design's local instances, up to maxNoResults; any other path lists direct child
     * instances of its elaboration form.
     */
    public static List<ELInstance> findInstances(ElementPath elpath,
            final IProject project, final int maxNoResults) {
        if (elpath == null) {
            return Collections.emptyList();
        }

        final RfMixedLangManager langManager = RfMixedLangManager.getInstance();
        final ELManager elabManager = langManager.getELManager(project);
        if (elabManager == null) {
            return Collections.emptyList();
        }

        if (ElementPath.$ROOT_NAME_PATH.equals(elpath)) {
            return collectInstances(elabManager, maxNoResults);
        }

        elpath = elpath.toElaborationForm();
        return //
                ELUtils.listDirectChildInstances(elabManager.getMemory(), elpath, maxNoResults);

    }

    /**
     * Each local path is converted back to its elaboration form and looked up in memory, and paths
     * with no instance are skipped. With max 2 and three local instances where the middle one is
     * missing, the result holds the first and third. Because the stop test uses ==, a max of zero
     * or less never stops the loop.
     */
    private static List<ELInstance> collectInstances(ELManager elabManager, final int max) {
        if (elabManager == null) {
            return Collections.emptyList();
        }
        List<ElementPath> instancePaths = listLocalInstancePaths(elabManager);
        if (instancePaths == null || instancePaths.isEmpty()) {
            return Collections.emptyList();
        }
        IELMemory elabMemory = elabManager.getMemory();
        if (elabMemory == null) {
            return Collections.emptyList();
        }
        List<ELInstance> instances = new ArrayList<>();

        for (ElementPath localPath : instancePaths) {
            ELInstance instance = elabMemory.getInstance(localPath.toElaborationForm());
            if (instance == null) {
                continue;
            }
            instances.add(instance);

            if (instances.size() == max) {
                break;
            }

        }

        return instances;
    }

	/**
	 * Applies the same gates in the same order as computeInput, but tests diagrams with
	 * isDiagramHost; any Throwable is logged and null is returned.
	 */
	@Override
	public BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean expand)
	{
		try
		{
			// Diagram editors, other than top-path diagrams, clear the design viewer's input and
			// get the removeInput marker instead.
			if (isDiagramHost(host))
			{
				host.setInput((BreadcrumbInput) null, DHBreadcrumbViewer.class);

				return BreadcrumbInput.removeInput;
			}

			if (!DesignPathManager.getInstance().isEditorReady(host))
			{
				return null;
			}

			RfMixedLangProject project = RfMixedLangManager.getInstance().getRfMixedLangProject(host.getProject(), false);
			// Returns null only when the build is not done, the project is not restored and no
			// build is running.
			if (!project.isBuildDone() && !project.isState(RfProjectState.RESTORED) && !DVTStartupConstants.buildRunning.get())
			{
				return null;
			}
			
			// A true result from isHostSupported means no input is built for this host.
			if (isHostSupported(host))
			{
				return null;
			}

			if (!(config instanceof DHBreadcrumbConfiguration))
			{
				return null;
			}
			// As in computeInput, a host that is not a DVTEditor throws here, and the catch logs
			// it and returns null.
			return buildInput((DVTEditor) host, (DHBreadcrumbConfiguration) config, expand);
		}
		catch (Throwable t)
		{
			DVTLogger.INSTANCE.logError(t);
		}
		return null;
	}

	/**
	 * Needs a DHBreadcrumbConfiguration for its limit; the path is looked up for the host with
	 * that limit.
	 */
	protected BreadcrumbInput createTextInput(IDVTBreadcrumbTextHost host, AbstractBreadcrumbConfiguration config)
	{
		if (!(config instanceof DHBreadcrumbConfiguration))
		{
			return null;
		}
		DesignPathManager pathManager = DesignPathManager.getInstance();
		int limit = ((DHBreadcrumbConfiguration) config).getLimit();
		ElementPath elPath = pathManager.findElementPath(host, limit, true, true);

		BreadcrumbInput input = createPathInput(elPath, host);
		// With no path, the marker tells a design elaborated elsewhere in the file apart from a
		// file with nothing elaborated.
		return input != null ? input : (DesignPathManager.getInstance().isRegionActive((IDVTBreadcrumbHost) host) ? BreadcrumbInput.noElabAtCursor : BreadcrumbInput.noElabInFile);
	}

	/**
	 * Returns null when the path, host or project is missing; segments are built with down set to
	 * true, root first.
	 */
	public BreadcrumbInput createPathInput(ElementPath elPath, IDVTBreadcrumbHost host)
	{
		if (elPath == null || host == null)
		{
			return null;
		}
		
		IProject project = host.getProject();
		if (project == null)
		{
			return null;
		}

		return new BreadcrumbInput(project, toSegments(elPath, true), getSerializer());
	}

	/**
	 * With down true, a path with segments x, y gives root, x, x.y; with down false, it gives x.y,
	 * x, root. A null or empty path gives an empty list without a root segment.
	 */
	public static List<BreadcrumbSegment> toSegments(ElementPath elPath, boolean down)
	{
		if (elPath == null || elPath.isEmpty())
		{
			return Collections.emptyList();
		}

		ElementPath clone = elPath.toElaborationForm();
		LinkedList<BreadcrumbSegment> segments = new LinkedList<BreadcrumbSegment>();
		while (!clone.isEmpty())
		{
			BreadcrumbSegment segment = new BreadcrumbSegment(ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(clone.getSegments())));
			if (down)
			{
				segments.addFirst(segment);
			}
			else
			{
				segments.add(segment);
			}
			clone = clone.removeLastSegment();
		}
		BreadcrumbSegment segment = new BreadcrumbSegment(ElementPath.$ROOT_NAME_PATH);
		if (down)
		{
			segments.addFirst(segment);
		}
		else
		{
			segments.add(segment);
		}

		return segments;
	}

	/**
	 * Returns null, not an empty list, when createInputFor finds no input.
	 */
	public static List<BreadcrumbSegment> getSegments(IDVTBreadcrumbHost host, BreadcrumbInput currentInput, IELMemory memory,
			IRfNamedElement element)
	{
		BreadcrumbInput input = createInputFor(host, currentInput, memory, element);
		if (input != null)
		{
			return input.getSegments2();
		}
		return null;
	}

	/**
	 * Tries in turn: the prefix of currentInput ending at the element's design, a bindable
	 * instance from memory, a single segment for a library-scoped element, or a child instance
	 * under currentInput's last path when the enclosing scope lies within the current design.
	 */
	public static BreadcrumbInput createInputFor(IDVTBreadcrumbHost host, BreadcrumbInput currentInput, IELMemory memory, IRfNamedElement element)
	{
		AbstractBreadcrumbUtils abstractBreadcrumbUtils = host.getUtils(DHBreadcrumbViewer.class);
		// Try to cherry pick the segment from current input
		IRfBreadcrumbElement segmentElement = findSegmentElement(currentInput, element, abstractBreadcrumbUtils);
		if (segmentElement != null)
		{
			List<BreadcrumbSegment> segments = currentInput.getSegmentsUpTo(segmentElement);
			return new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
		}

		// Reached only when no segment of the current input matched the element.
		if (element == null)
		{
			return null;
		}

		// Only bindable instance elements need the elaboration memory; the other branches can
		// proceed when it is null.
		boolean toBind = element instanceof IRfInstanceElement && ((IRfInstanceElement) element).isInstanceToBind();
		if (memory == null && toBind)
		{
			return null;
		}

		if (toBind)
		{
			List<BreadcrumbSegment> segments = getBoundSegments((IRfInstanceElement) element, memory);
			return new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
		}

		IRfScopeElement enclosingScope = element.getEnclosingScope();
		if (enclosingScope == null)
		{
			return null;
		}

		// An element declared directly in a library gets one segment built from the element
		// itself.
		if (enclosingScope instanceof IRfLibraryElement)
		{
			List<BreadcrumbSegment> segments = new ArrayList<BreadcrumbSegment>(1);
			segments.add(new BreadcrumbSegment(element));
			return new BreadcrumbInput(element.getRfProject().getProject(), segments, abstractBreadcrumbUtils.getSerializer());
		}

		IRfDesignElement host_element = currentInput.getDesign();
		if (host_element == null)
		{
			return null;
		}
		IRfDefElement hostDefElement = host_element.getDeclaration();
		if (hostDefElement == null)
		{
			return null;
		}

		// Negative offsets mean the design's position is unknown, and no input is built.
		int hostStartOffset = hostDefElement.getStartOffset();
		int hostEndOffset = hostDefElement.getEndOffset();

		if (hostStartOffset < 0 || hostEndOffset < 0)
		{
			return null;
		}

		// Starting at -1 sends a scope that is neither named nor a definition to the null return
		// below.
		int scopeElementStartOffset = -1;
		int scopeElementEndOffset = -1;
		if (enclosingScope instanceof IRfNamedElement)
		{
			scopeElementStartOffset = ((IRfNamedElement) enclosingScope).getDeclaration().getStartOffset();
			scopeElementEndOffset = ((IRfNamedElement) enclosingScope).getDeclaration().getEndOffset();
		}
		else if (enclosingScope instanceof IRfDefElement)
		{
			scopeElementStartOffset = ((IRfDefElement) enclosingScope).getStartOffset();
			scopeElementEndOffset = ((IRfDefElement) enclosingScope).getEndOffset();
		}

		if (scopeElementStartOffset < 0 || scopeElementEndOffset < 0)
		{
			return null;
		}

		BreadcrumbInput breadcrumbInput;
		// Bounds are inclusive: with the host design at 100..500, a scope at 100..500 is kept,
		// while 90..500 or 100..510 gives null.
		if (scopeElementStartOffset < hostStartOffset || scopeElementEndOffset > hostEndOffset)
		{
			return null;
		}
		// createScopedInput gives null unless the element is an IRfInstanceElement whose child
		// path exists under the current tip.
		breadcrumbInput = createScopedInput(currentInput, element, memory, abstractBreadcrumbUtils.getSerializer());
		return breadcrumbInput;

	}

	/**
	 * Uses the current input's last element as parent path, converted to elaboration form, and
	 * looks the element up as its child in memory; a non-path tip, an empty path or a missing
	 * child gives null.
	 */
	private static BreadcrumbInput createScopedInput(BreadcrumbInput currentInput, IRfScopeElement element, IELMemory memory,
			IBreadcrumbSerializer serializer)
	{
		if (!(element instanceof IRfInstanceElement))
		{
			return null;
		}

		IRfBreadcrumbElement currentTip = currentInput.getLast();
		if (!(currentTip instanceof ElementPath))
		{
			return null;
		}
		ElementPath currentPath = ((ElementPath) currentTip).toElaborationForm();
		if (currentPath.isEmpty())
		{
			return null;
		}

		ElementPath instancePath = IDesignPathProviderCommon
				.findChildPath(memory, currentPath, (IRfInstanceElement) element, false);
		if (instancePath == null)
		{
			return null;
		}
		return new BreadcrumbInput(currentInput.getProject(), toSegments(instancePath, true), serializer);
	}

	/**
	 * Returns an empty list, not null, when the element is not bindable or no instance exists;
	 * otherwise the segments follow the first instance returned for flag 1.
	 */
	private static List<BreadcrumbSegment> getBoundSegments(IRfInstanceElement element, IELMemory memory)
	{
		if (!element.isInstanceToBind())
		{
			return Collections.emptyList();
		}
		List<ELInstance> elements = memory.findInstancesFor(element, 1);
		if (elements.isEmpty())
		{
			return Collections.emptyList();
		}
		ElementPath elementPath = elements.get(0).getPath();

		return toSegments(elementPath, true);
	}

	/**
	 * A root path returns all local instance paths with no cap. Other paths keep only keys one
	 * segment longer than their elaboration form, joined under $ROOT_NAME_PATH, and stop as soon
	 * as the result reaches the limit.
	 */
	protected static List<ElementPath> findChildPaths(IProject iProj, ElementPath elPath, int limit)
	{
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProj);
		if (elManager == null)
		{
			return Collections.emptyList();
		}

		if (elPath == null || elPath.isEmpty())
		{
			return Collections.emptyList();
		}

		if (ElementPath.$ROOT_NAME_PATH.equals(elPath))
		{
			return getLocalInstancePaths(elManager);
		}

		ElementPath clone = elPath.toElaborationForm();
		Map<ElementPath, ?> children = elManager.getMemory().getInstancesUnder(clone, false);
		if (children == null)
		{
			return Collections.emptyList();
		}

		List<ElementPath> results = new ArrayList<ElementPath>();
		for (ElementPath path : children.keySet())
		{
			// keep only the direct children of the path
			if (path.length() == clone.length() + 1)
			{
				results.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(path.getSegments())));
			}
			// Tested after every key, so a limit of zero or less returns after the first key is
			// examined.
			if (results.size() >= limit)
			{
				return results;
			}
		}
		return results;
	}

	/**
	 * Builds one path per local instance of the root design from $ROOT_NAME_PATH and the instance
	 * name; empty when there is no root or there are no local instances.
	 */
	public static List<ElementPath> getLocalInstancePaths(ELManager elManager)
	{
		RootDesignElement root = elManager.getRootElement();
		if (root == null)
		{
			return Collections.emptyList();
		}
		Collection<? extends IRfInstanceElement> localInstances = root.getLocalInstances();
		if (localInstances == null || localInstances.isEmpty())
		{
			return Collections.emptyList();
		}
		List<ElementPath> results = new ArrayList<ElementPath>();
		for (IRfInstanceElement instance : localInstances)
		{
			results.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, instance.getName()));
		}
		return results;
	}

	/**
	 * Returns null unless data is an ElementPath whose elaboration form has an instance in memory.
	 * With forceDefinition set, the instance's named element is preferred when it has a
	 * declaration; otherwise, and as a fallback, the instance element is returned.
	 */
	public static IRfNamedElement findNamedElement(IProject iProj, Object data, boolean forceDefinition)
	{
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(iProj);
		if (elManager == null)
		{
			return null;
		}

		if (!(data instanceof ElementPath))
		{
			return null;
		}
		ElementPath clone = ((ElementPath) data).toElaborationForm();

		ELInstance element = elManager.getMemory().getInstance(clone);
		if (element == null)
		{
			return null;
		}

		IRfInstanceElement instance = element.getElement();
		if (!forceDefinition)
		{
			return instance;
		}

		IRfNamedElement named = element.getNamedElement(false);
		if (named != null && named.getDeclaration() != null)
		{
			return named;
		}

		return instance;
	}

	/**
	 * Requires the tree path's element to be a breadcrumb element and builds one segment per
	 * ancestor path from TreePathUtils.buildAncestorPaths, in the order given by down.
	 */
	public static List<BreadcrumbSegment> treePathToSegments(TreePath treePath, boolean down)
	{
		if (treePath == null || !(treePath.getElement() instanceof IRfBreadcrumbElement))
		{
			return Collections.emptyList();
		}
		List<ElementPath> ancestorPaths = TreePathUtils.buildAncestorPaths(treePath, down);

		List<BreadcrumbSegment> segments = new ArrayList<BreadcrumbSegment>();
		for (ElementPath path : ancestorPaths)
		{
			segments.add(new BreadcrumbSegment(path));
		}
		return segments;
	}

	/**
	 * True only for a DDiagramEditor with a diagram input whose diagram is not a DTopPathDiagram;
	 * a missing input counts as false.
	 */
	protected boolean isDiagramHost(IDVTBreadcrumbHost host)
	{
		if (!(host instanceof DDiagramEditor))
		{
			return false;
		}
		DDiagramEditor diagramEditor = (DDiagramEditor) host;
		DDiagramEditorInput diagramInput = diagramEditor.getDiagramInput();
		if (diagramInput == null)
		{
			return false;
		}
		Object diagram = diagramInput.getDiagram();
		if (diagram instanceof DTopPathDiagram)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns false for every breadcrumb element.
	 */
	@Override
	public boolean accepts(IRfBreadcrumbElement element)
	{
		return false;
	}

	/**
	 * A relevant definition element is replaced by its named element. Instance elements are
	 * located with findElementPathAt and everything else with findElementPath, both passing
	 * nbOfInstances as the position argument. The DESIGN_PATH_MANAGER_UPDATE objection is cleared
	 * after the lookup, whether or not a path was found.
	 */
	public ElementPath buildEditorPath(DVTEditor editor, IRfScopeElement element, int nbOfInstances)
	{
		if (!DesignPathManager.getInstance().isEditorReady((IDVTBreadcrumbHost) editor))
		{
			return null;
		}

		if (element instanceof IRfDefElement && editor.getPathProvider().isDefRelevant((IRfDefElement) element))
		{
			element = ((IRfDefElement) element).getNamedElement();
		}

		ElementPath path = null;
		if (element instanceof IRfInstanceElement)
		{
			path = DesignPathManager.getInstance().findElementPathAt(editor, nbOfInstances, (IRfNamedElement) element, null, true, TestHelper.isPluginPathSet(), true);
		}
		else
		{
			path = DesignPathManager.getInstance().findElementPath(editor, nbOfInstances, true, TestHelper.isPluginPathSet());
		}
		ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
		return path;
	}

	/**
	 * Returns null unless the utils is a DHBreadcrumbUtils. An instance element is replaced by its
	 * design, and segments are scanned in list order, so the first segment whose design resolves
	 * to the same object is chosen.
	 */
	public static IRfBreadcrumbElement findSegmentElement(BreadcrumbInput currentInput, IRfNamedElement element, AbstractBreadcrumbUtils abstractBreadcrumbUtils)
	{
		if (!(abstractBreadcrumbUtils instanceof DHBreadcrumbUtils))
		{
			return null;
		}
		IRfNamedElement current = (element instanceof IRfInstanceElement) ? DesignUtils.getDesign(DesignUtils.DesignRequest.of(element)) : element;
		IProject project = currentInput.getProject();
		for (BreadcrumbSegment segment : currentInput.getSegments2())
		{
			if (isSameDesign(current, segment.getDesign(project), (DHBreadcrumbUtils) abstractBreadcrumbUtils))
			{
				return segment.getElement();
			}
		}

		return null;
	}

	/**
	 * Both sides go through resolveElement on the given utils, and the results are compared by
	 * reference.
	 */
	private static boolean isSameDesign(IRfNamedElement element, IRfNamedElement other, DHBreadcrumbUtils abstractBreadcrumbUtils)
	{
		IRfNamedElement first = abstractBreadcrumbUtils.resolveElement(other);
		IRfNamedElement second = abstractBreadcrumbUtils.resolveElement(element);
		if (second == first)
		{
			return true;
		}
		return false;
	}

	/**
	 * Called by computeInput and createInput once every readiness and type check has passed.
	 */
	protected abstract BreadcrumbInput buildInput(IDVTBreadcrumbTextHost host, DHBreadcrumbConfiguration config, boolean expand);

	protected abstract void refreshPath(IDVTBreadcrumbHost host, boolean forceRefresh, IRfDesignElement base, boolean fromActiveEditor, boolean forceRebind);

	/**
	 * A true result makes computeInput and createInput return null for the host.
	 */
	protected abstract boolean isHostSupported(IDVTBreadcrumbHost host);

	/**
	 * Looks up each local instance path in elaboration form, skipping missing instances, and
	 * returns once the list size equals limit; a limit of zero or less never triggers that early
	 * return.
	 */
	private static List<ELInstance> findInstancesIn(ELManager elManager, int limit)
	{
		if (elManager == null)
		{
			return Collections.emptyList();
		}

		List<ElementPath> localInstancePaths = getLocalInstancePaths(elManager);
		if (localInstancePaths == null || localInstancePaths.isEmpty())
		{
			return Collections.emptyList();
		}
		IELMemory memory = elManager.getMemory();
		if (memory == null)
		{
			return Collections.emptyList();
		}

		List<ELInstance> instances = new ArrayList<ELInstance>();
		for (ElementPath path : localInstancePaths)
		{
			ELInstance instance = memory.getInstance(path.toElaborationForm());
			if (instance == null)
			{
				continue;
			}
			instances.add(instance);
			if (instances.size() == limit)
			{
				return instances;
			}
		}
		return instances;
	}
}
