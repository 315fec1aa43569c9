/*
 * Serves language-server requests for design diagrams (schematic, block and flow). It finds the
 * element under the cursor or selected in a view and resolves it through breadcrumb segments. It
 * then builds a diagram with a netlist configuration, opens it in a diagram editor and returns the
 * content of the editor that is active afterwards. showDiagram goes through findDiagram and
 * createDiagram, updateDiagram rebuilds a diagram from client menu settings, getDiagramContent
 * reapplies filters, and openDiagramFromBreadcrumb rebuilds from the quick breadcrumb. Each
 * response is read from DiagramsManager's active editor, so it is built only after openEditor has
 * run.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionOnPortSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.design.editor.actions.DDesignFiltersDialogUtils;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.AMenuCommandDelegateUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Holds no per-request fields apart from the singleton; each request reads its context from shared
 * managers such as LSManager, DiagramsManager and BreadcrumbManager.
 */
public class DesignDiagramsManager implements IDiagramsManager {

    /**
     * Shared manager handed out by getInstance.
     */
    private static DesignDiagramsManager instance;
        private static final Object lock = new Object();

    /**
     * Returns the shared manager, creating it while holding lock when no instance has been stored
     * yet.
     */
    public static DesignDiagramsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DesignDiagramsManager();
            }
        }
        return instance;
    }

    /**
     * Depth for diagrams built by showDiagram, and the depth applyDiagramSettings uses when no
     * depth item is sent.
     */
    private static final int DEFAULT_DEPTH = 1;
    /**
     * Filter name meaning no filter bundle; createDiagramEditorFactory then passes null instead of
     * a serialized bundle.
     */
    private static final String NONE = "None";

    /**
     * Builds the diagram for the request, opens it and returns the active editor's content.
     * Returns null when no diagram could be built or, for a port action, when no editor or editor
     * input is active after opening. The type argument is not read; the kind comes from params.
     */
    @Override
    public ShowDiagramResponse showDiagram(ShowDiagramParams params, IDocument doc, int offset, String type) {
        DTopPathDiagram diagram = findDiagram(params, doc, offset);
        if (diagram == null) {
            return null;
        }

        // A port-action schematic has its port and the sibling to ignore copied onto the input of
        // the editor that openEditor made active, so these setters have to run after opening.
        if (diagram instanceof DActionOnPortSchematicDiagram) {
            IRfPortElement portElement = ((DActionOnPortSchematicDiagram) diagram).getPortElement();
            IRfNamedElement ignoreSibling = ((DActionOnPortSchematicDiagram) diagram).getIgnoreSibling();
            DDesignEditorFactory.getInstance().wrapDiagram(diagram).openEditor();
            DDiagramEditor activeEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
            if (activeEditor == null) return null;
            DDiagramEditorInput input = activeEditor.getDiagramEditorInput();
            if (input == null) return null;

            input.setPortElement(portElement);
            input.setNamedElement(ignoreSibling);
        } else {
            DDesignEditorFactory.getInstance().wrapDiagram(diagram).openEditor();
        }

        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(params.getKind(), DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    /**
     * Any exception raised while resolving is logged and turned into null, so callers only ever
     * receive a diagram or null.
     */
    private DTopPathDiagram findDiagram(ShowDiagramParams params, IDocument doc, int offset) {
        try {
            if (params == null) return null;

            // Element under the offset; without one there is nothing to diagram.
            IRfNamedElement hoveredElement = LSUtils.INSTANCE.getNamedElementAtOffset(doc, offset, true);
            if (hoveredElement == null) return null;

            IProject project = LSManager.INSTANCE.getIProject();
            // Elaboration manager of the current project, used below for the fallback lookup of
            // elaborated instances.
            ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
            if (elManager == null) return null;

            LSConstants.PartsIDs id = params.getPartId();
            if (id == null) return null;

            // Breadcrumb segments that place the element in the design hierarchy; where they come
            // from depends on which UI part sent the request.
            List segments = null;
            switch (id) {
                case EDITOR:
                    // From an editor, the file path comes from the location's URI. The design path
                    // is then looked up at the named element's offset in the open editor.
                    String editorPath = toFilePath(params.getLocation());
                    if(editorPath == null) return null;

                    DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(editorPath);
                    IRfNamedElement named = resolveNamedElement(hoveredElement, doc, offset);
                    ElementPath path = named == null ? null : DesignPathManager.getInstance().findElementPathAt(editor, named.getOffset(), named, null, true, false, true);
                    // The NO_PATH sentinel is turned into null before it reaches buildSegments.
                    if (path == DesignPathManager.NO_PATH) path = null;
                    segments = DHBreadcrumbUtils.buildSegments(path, true);
                    break;
                case LAZY_DH_VIEW_INSTANCE_PANEL:
                    // From the instance panel, segments come from the tree path of the selected
                    // element.
                    TreePath treePath = DiagramsManager.INSTANCE.getSelectedElementTreePath();
                    segments = DHBreadcrumbUtilsCommon.buildSegmentsFromTree(treePath, true);
                    break;
                case LAZY_DH_VIEW_PORTS_PANEL:
                    TreePath path3 = DiagramsManager.INSTANCE.getSelectedElementTreePath();
                    // From the ports panel, a missing or root selection is treated as a container.
                    boolean isContainer = path3 == null || path3.equals(TreePath.ROOT);
                    segments = DHBreadcrumbUtils.buildSegmentsFromTree(path3, isContainer);
                    break;
                default:
                    // From any other part, the quick breadcrumb input is used; when there is none,
                    // no diagram is built.
                    BreadcrumbInput bi = BreadcrumbManager.INSTANCE.getQPBCInput();
                    if (bi == null) return null;
                    segments = bi.getSegments2();
                    break;
            }

            // without a breadcrumb, use the first elaborated instance of the design element
            if (segments == null && (hoveredElement instanceof IRfDesignElement || hoveredElement instanceof IRfInstanceElement)) {
                // The path of the first instance returned becomes the breadcrumb; when none is
                // found, segments stay null.
                IRfDesignElement designElement = DesignUtils.getDesignElement(hoveredElement, DiagramsManager.INSTANCE.getSelectedElementTreePath());
                List<ELInstance> instances = elManager.getMemory().findInstancesOf(designElement, false, 1);
                if (instances != null && !instances.isEmpty()) {
                    segments = DHBreadcrumbUtils.buildSegments(instances.get(0).getPath(), true);
                }
            }

            // Resolves the hovered element against the segments to the element the diagram is
            // drawn for.
            IRfNamedElement resolvedElement = AMenuCommandDelegateUtils.getInstance().resolveElement(project, hoveredElement, segments);
            if (resolvedElement == null) return null;

            // Starts from the factory's default configuration; the enabled flag follows the
            // boundary-connections preference.
            NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultConfigurations());
            config.setEnabled(PrefConst.isDesignDiagramsFlowShowBoundaryConnections());
            // A request from the ports panel marks the configuration for showing connections.
            if(LSConstants.PartsIDs.LAZY_DH_VIEW_PORTS_PANEL.equals(id)) config.setMenuActionKind(DMenuActionKind.SHOW_CONNECTIONS);

            // The same BreadcrumbInput is stored in the config and supplies the element path.
            // applyDiagramSettings and createDiagramEditorFactory later read the path back from
            // the config.
            BreadcrumbInput bi = new BreadcrumbInput(project, segments, DiagramBreadcrumbUtils.getInstance().getSerializer());
            config.setBreadcrumbInput(bi);

            return createDiagram(params.getKind(), id, DEFAULT_DEPTH, resolvedElement, config, bi.getElementPath());
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
            return null;
        }
    }

    /**
     * Converts the location's file URI to a path; returns null when the location or its URI is
     * missing.
     */
    private String toFilePath(Location loc) {
        if(loc == null) return null;
        String path = loc.getUri();
        if(path == null) return null;
        return LSUtils.INSTANCE.convertFileURIToFilePath(path);
    }

    /**
     * For a design element, returns the scope element at the offset, and only when doc is an
     * LSDocument. For an instance element, returns the element itself; for anything else, returns
     * null, which leaves the editor path null.
     */
    private IRfNamedElement resolveNamedElement(IRfNamedElement hoveredElement, IDocument doc, int offset) {
        IRfNamedElement named = null;
        if (hoveredElement instanceof IRfDesignElement) {
            if(! (doc instanceof LSDocument)) return null;
            named = AMenuCommandDelegateUtils.getInstance().getScopeElement(LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(doc, offset), true);
        } else if (hoveredElement instanceof IRfInstanceElement) {
            named = hoveredElement;
        }
        return named;
    }

    /**
     * Maps a kind to a diagram class and returns null for any other kind. partID matters only for
     * SCHEMATIC. For example, from the ports panel with selected tree path a/b, a's element is the
     * container, b's element is ignored and designElement is the port.
     */
    public DTopPathDiagram createDiagram(LSConstants.DiagramKinds type, LSConstants.PartsIDs partID, int depth, IRfNamedElement designElement, NLConfig config, ElementPath path) {
        switch (type) {
            case SCHEMATIC:
                if (LSConstants.PartsIDs.LAZY_DH_VIEW_PORTS_PANEL.equals(partID)) {
                    TreePath bottom = DiagramsManager.INSTANCE.getSelectedElementTreePath();
                    if (bottom == null) return null;

                    TreePath top = bottom.getParentPath();
                    if (top == null) return null;

                    IRfNamedElement ignoreElement = bottom.getNamedElement();
                    IRfNamedElement containerElement = top.getNamedElement();
                    // The cast requires designElement to be a port whenever the request comes from
                    // the ports panel.
                    return new DActionOnPortSchematicDiagram(depth, containerElement, ignoreElement, (IRfPortElement) designElement, config, path);
                } else {
                    return new DSchematicDiagram(depth, designElement, config, path, true);
                }
            case BLOCK:
                return new DBlockDiagram(designElement, config, path);
            case FLOW:
                return new DFlowDiagram(designElement, config, path, true);
            default:
                return null;
        }
    }

    /**
     * Rebuilds the diagram from menu items and opens it. The kind is read from the new diagram's
     * class because the menu may have changed it. Returns null when the diagram is not a top-path
     * diagram, items is null, or the rebuild or kind lookup fails.
     */
    @Override
    public ShowDiagramContentResponse updateDiagram(DDiagram diagram, JsonArray items) {
        ShowDiagramContentResponse response = null;
        if ((diagram instanceof DTopPathDiagram) && items != null) {
            DTopPathDiagram newDiagram = applyDiagramSettings((DTopPathDiagram) diagram, items);
            if (newDiagram == null) return null;
            DDesignEditorFactory.getInstance().wrapDiagram(newDiagram).openEditor();
            LSConstants.DiagramKinds diagType = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(newDiagram);
            if (diagType == null) return null;
            response = DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(diagType, DiagramsManager.INSTANCE.getActiveDiagramEditor());
        }
        return response;
    }

    /**
     * Reads name/value items, skipping those that lack either field and ignoring unknown names.
     * The old diagram's config object is changed in place and reused. Example: type "flow" and
     * depth 3 give a FLOW diagram, and depth 3 is not used because only schematics take a depth.
     */
    private DTopPathDiagram applyDiagramSettings(DTopPathDiagram oldDiagram, JsonArray diagramMenuItems) {
        if (oldDiagram == null) return null;

        int newDepth = DEFAULT_DEPTH;
        LSConstants.DiagramKinds newType = null;

        IRfNamedElement namedElement = oldDiagram.resolveElement();

        NLConfig config = oldDiagram.getConfig();
        BreadcrumbInput bi = config.getBreadcrumbInput();
        // The path stored in the config's breadcrumb takes precedence over the diagram's own path.
        ElementPath elementPath = bi != null ? bi.getElementPath() : oldDiagram.getElementPath();
        for (JsonElement menuItem : diagramMenuItems) {
            JsonObject menuObject = menuItem.getAsJsonObject();
            if (menuObject == null) continue;

            JsonElement menuName = menuObject.get("name");
            if (menuName == null) continue;

            JsonElement menuValue = menuObject.get("value");
            if (menuValue == null) continue;

            switch (menuName.getAsString()) {
                // schematic diagram menu settings here
                case "DVT.diagrams.schematic.depth":
                    newDepth = menuValue.getAsInt();
                    break;

                case "DVT.diagrams.design.type":
                    String newTypeStr = menuValue.getAsString();
                    if("Block".equalsIgnoreCase(newTypeStr)) {
                        newType = LSConstants.DiagramKinds.BLOCK;
                    } else if("Flow".equalsIgnoreCase(newTypeStr)) {
                        newType = LSConstants.DiagramKinds.FLOW;
                    } else {
                        // fall back to Schematic diagram
                        newType = LSConstants.DiagramKinds.SCHEMATIC;
                    }
                    break;

                case "DVT.diagrams.design.showConstants":
                    config.setShowConstants(menuValue.getAsBoolean());
                    // Besides the config, the choice is written to the language-server preference
                    // store under a fixed key.
                    DVTPlugin.getInstance().getLsPreferenceStore().setValue("designdiagrams.schematic_show_constants", menuValue.getAsBoolean());
                    break;

                case "DVT.diagrams.design.showWaveformInfo":
                    config.setShowWaveformInfo(menuValue.getAsBoolean());
                    DVTPlugin.getInstance().getLsPreferenceStore().setValue("designdiagrams.schematic_show_waveform_info", menuValue.getAsBoolean());
                    break;

                // flow diagram menu settings here
                case "DVT.diagrams.design.showBoundaryConnections":
                    // Boundary connections map to the config's enabled flag, the same flag
                    // findDiagram sets from the preference; unlike the two settings above, it is
                    // not written to the store.
                    config.setEnabled(menuValue.getAsBoolean());
                    break;
            }
        }

        // partID is null, so a schematic rebuilt here is never a port-action diagram.
        return createDiagram(newType, null, newDepth, namedElement, config, elementPath);
    }

    /**
     * Applies the named filter to the diagram's configuration, opens the resulting editor and
     * returns its content for the given kind; returns null for diagrams that are not top-path
     * diagrams or when no factory can be made.
     */
    @Override
    public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds type, DDiagram diagram, String key, String filter,
                                                        boolean refresh, boolean fetchOnly) {
        if (!(diagram instanceof DTopPathDiagram)) return null;

        DDiagramEditorFactory factory = createDiagramEditorFactory(type, (DTopPathDiagram) diagram, key, filter, refresh, fetchOnly);
        if (factory == null) return null;

        factory.openEditor();
        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(type, DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    private DDiagramEditorFactory createDiagramEditorFactory(LSConstants.DiagramKinds type, DTopPathDiagram diagram, String key, String filter, boolean refresh, boolean fetchOnly) {
        if (diagram == null) return null;

        // Bundle looked up by the filters key and filter name.
        DiagramFiltersUtils.FilterBundle filterBundle = DiagramsManagerUtils.INSTANCE.getFilterByName(key, filter);

        NLConfig diagramConfig = diagram.getConfig();
        // With the NONE filter, no serialized bundle is passed; otherwise the bundle is serialized
        // into the new configuration.
        NLConfig newConfig = !NONE.equals(filter) ?
                DDesignFiltersDialogUtils.INSTANCE.getConfig(diagramConfig, filter, filterBundle.serialize(), refresh, fetchOnly, false)
                        :
                DDesignFiltersDialogUtils.INSTANCE.getConfig(diagramConfig, filter, null, refresh, fetchOnly, false);
        if (newConfig == null) return null;

        // Depth is taken only from a schematic requested as SCHEMATIC and is -1 otherwise; only
        // the schematic factories receive it.
        int depth = type == LSConstants.DiagramKinds.SCHEMATIC && diagram instanceof DSchematicDiagram ? ((DSchematicDiagram)diagram).getDepth() : -1;
        IRfNamedElement input = diagram.resolveElement();
        BreadcrumbInput bi = newConfig.getBreadcrumbInput();
        ElementPath elementPath = bi != null ? bi.getElementPath() : diagram.getElementPath();

        // The first matching diagram class picks the editor factory; a diagram matching none of
        // them gives null.
        if (diagram instanceof DBlockDiagram) return DDesignEditorFactory.getInstance().createBlockEditor(input, newConfig, elementPath);
        else if (diagram instanceof DActionSchematicDiagram) return DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(depth, input, newConfig, elementPath);
        else if (diagram instanceof DActionFlowDiagram) return DDesignEditorFactory.getInstance().createActionFlowEditor(input, newConfig, elementPath);
        else if (diagram instanceof DFlowDiagram) return DDesignEditorFactory.getInstance().createFlowEditor(input, newConfig, elementPath);
        else if (diagram instanceof DSchematicDiagram) return DDesignEditorFactory.getInstance().createSchematicEditorAtLevel(depth, input, newConfig, elementPath);
        return null;
    }

    /**
     * Rebuilds a diagram of the given kind for the last element of the quick breadcrumb. It needs
     * an active diagram editor holding a top-path diagram, keeps that diagram's filter set and
     * otherwise starts from default settings.
     */
    public ShowDiagramContentResponse openDiagramFromBreadcrumb(LSConstants.DiagramKinds type) {
        BreadcrumbInput breadcrumb = BreadcrumbManager.INSTANCE.getQPBCInput();
        if(breadcrumb == null) return null;

        IRfBreadcrumbElement bc_element = breadcrumb.getLast();
        ElementPath elementPath = breadcrumb.getElementPath();

        IProject project = LSManager.INSTANCE.getIProject();
        IRfNamedElement el = DHBreadcrumbUtilsCommon.findInstanceElement(project, bc_element, false);
        if(el == null) return null;

        DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
        if(diagramEditor == null) return null;

        DDiagramEditorInput input = diagramEditor.getDiagramEditorInput();
        if(input == null) return null;

        DDiagram oldDiagram = input.getDiagram();
        if(! (oldDiagram instanceof DTopPathDiagram)) return null;

        NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultConfigurations());
        // The new breadcrumb input copies the quick breadcrumb's segments and uses the active
        // diagram editor's project.
        config.setBreadcrumbInput(new BreadcrumbInput(diagramEditor.getProject(), breadcrumb.getSegments2(), DiagramBreadcrumbUtils.getInstance().getSerializer()));

        NLConfig oldConfig = ((DTopPathDiagram) oldDiagram).getConfig();
        if(oldConfig != null) {
            config.setFilterSet(oldConfig.getFilterSet());
        }

        // When the last breadcrumb element is itself an ElementPath, its first segment is dropped
        // from the element path before building.
        if(bc_element instanceof ElementPath) elementPath.removeFirstSegment();

        // No part id is given, so a schematic here is a plain schematic at depth 1.
        DTopPathDiagram diagram = createDiagram(type, null, 1, el, config, elementPath);
        if(diagram == null) return null;

        DDesignEditorFactory.getInstance().wrapDiagram(diagram).openEditor();

        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(type, DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    /**
     * Every diagram kind shares one filters key, so the type argument is not read.
     */
    @Override
    public String getDiagramKey(LSConstants.DiagramKinds type) {
        // all design diagram kinds share the same filters key
        return "diagramfilters.all_design_diagrams_filters";
    }

    /**
     * Reports the current settings with the same names that applyDiagramSettings reads, so the
     * client can send them back. The type value is upper case, which the case-insensitive
     * comparison there accepts. A diagram of any other class gets a type item with a name but no
     * value.
     */
    @Override
    public JsonArray getDiagramMenuItems(DDiagram diagram) {
        JsonArray json = new JsonArray();

        JsonObject item1 = new JsonObject();
        item1.addProperty("name", "DVT.diagrams.design.type");
        if (diagram instanceof DBlockDiagram) {
            item1.addProperty("value", "BLOCK");
        } else if ((diagram instanceof DFlowDiagram) || (diagram instanceof DActionFlowDiagram)) {
            item1.addProperty("value", "FLOW");
        } else if ((diagram instanceof DSchematicDiagram) || (diagram instanceof DActionSchematicDiagram)) {
            item1.addProperty("value", "SCHEMATIC");
        }
        json.add(item1);

        // Schematics also report their depth and the waveform-info flag; the flag is false when
        // the config is null.
        if ((diagram instanceof DSchematicDiagram) || (diagram instanceof DActionSchematicDiagram)) {
            JsonObject schematic_item = new JsonObject();
            schematic_item.addProperty("name", "DVT.diagrams.schematic.depth");
            schematic_item.addProperty("value", ((DSchematicDiagram) diagram).getDepth());
            json.add(schematic_item);

            NLConfig config = ((DSchematicDiagram) diagram).getConfig();

            JsonObject waveform_info_item = new JsonObject();
            waveform_info_item.addProperty("name", "DVT.diagrams.design.showWaveformInfo");
            waveform_info_item.addProperty("value", config != null && config.isShowWaveformInfo());
            json.add(waveform_info_item);
        }
        // Flow diagrams report the boundary-connections flag, which is the config's enabled flag.
        if ((diagram instanceof DFlowDiagram) || (diagram instanceof DActionFlowDiagram)) {
            NLConfig config = ((DFlowDiagram) diagram).getConfig();

            JsonObject flow_item = new JsonObject();
            flow_item.addProperty("name", "DVT.diagrams.design.showBoundaryConnections");
            flow_item.addProperty("value", config.isEnabled());
            json.add(flow_item);
        }
        return json;
    }
}
