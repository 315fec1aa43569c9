/*
 * Serves class-hierarchy (CH) diagram requests for the language server. It first resolves a tree
 * path, taken from the verification hierarchy view, an editor's breadcrumb or the quick breadcrumb
 * input, and builds an ICHDiagram from it. It then opens the diagram through the CHEditorFactory
 * method that matches its variant and builds a content response from whichever editor
 * DiagramsManager reports as active after that open call. Option and filter changes do not alter
 * the current diagram; they construct a new one that keeps its wrapper, project, model or file and
 * changes only the depth, view flag or config. Only refreshDiagram swaps the wrapper on an
 * existing diagram, and refreshBreadcrumbInputs rewrites breadcrumb segments across all open CH
 * editors.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.editor.actions.DCHFiltersDialogUtils;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.utils.CHDiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.edt.base.diagrams.chd.ECHModel;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;
import ro.evvono.vlogdt.diagrams.chd.VlogCHModel;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

/**
 * This class is used to interact with CH diagrams.
 *
 */
public class CHDiagramsManager implements IDiagramsManager {


    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static CHDiagramsManager instance;

    /**
     * Monitor object that getInstance synchronizes on while it creates the instance.
     */
    private static final Object LOCK = new Object();

    /**
     * Filter bundle name for which applyFilter passes no serialized filter bundle to the config
     * builder.
     */
    private static final String NONE="None";

    /**
     * @return CHDiagramsManager instance
     */
    public static CHDiagramsManager getInstance() {
        // Once set, the instance is returned without taking the lock.
        if (instance != null) {
            return instance;
        }
        synchronized (LOCK) {
            instance = new CHDiagramsManager();
        }
        return instance;
    }

    /**
     * Opens a CH diagram for the current selection. With the lazy verification hierarchy view as
     * the part, the path comes from that view's selection; otherwise it comes from the VH
     * breadcrumb of the editor registered under key. It returns null when any step yields nothing,
     * and an empty content response when DiagramsManager flags the diagram editor as already open.
     */
    @Override
    public ShowDiagramResponse showDiagram(ShowDiagramParams params, IDocument document, int position, String key) {
        TreePath treePath = null;
        if (LSConstants.PartsIDs.LAZY_VERIFICATION_HIERARCHY_VIEW.equals(params.getPartId())) {
            treePath = DiagramsManager.INSTANCE.getSelectedElementTreePath();
        } else {
            DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(key);
            if (editor == null) {
                return null;
            }
            BreadcrumbInput input = AbstractBreadcrumbUtils.forViewer(VHBreadcrumbViewer.class, editor);
            if (input == null) {
                return null;
            }
            // Converts breadcrumb segments into a tree path, using the label provider for the
            // editor's language, so both branches reach createDiagram in the same form.
            treePath = TreePathUtils.createPathFromBreadcrumbs(input.getSegments2(), CHDiagramsManagerUtils.INSTANCE.getLabelProvider(editor.getLanguageKind()));
        }
        if (treePath == null) {
            return null;
        }
        ICHDiagram diagram = createDiagram(treePath, null);
        if (diagram == null) {
            return null;
        }
        // A diagram that has a UVM component is opened through wrapDiagram, whatever its concrete
        // class. Only otherwise does the concrete type pick the factory method.
        if (diagram.getUvmComponent() != null) {
            CHEditorFactory.wrapDiagram(diagram).open();
        } else if (diagram instanceof CHDiagram) {
            CHEditorFactory.forDiagram((CHDiagram) diagram).open();
        } else if (diagram instanceof CHDiagram2) {
            CHEditorFactory.forDiagram2((CHDiagram2) diagram).open();
        }

        DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
        if (diagramEditor == null) {
            return null;
        }
        if (diagramEditor.getDiagramEditorInput() == null) {
            return null;
        }
        // For an editor that was already open, the client gets an empty payload and no full
        // content.
        if (DiagramsManager.INSTANCE.diagramEditorAlreadyOpen) {
            return DiagramsManagerUtils.INSTANCE.buildEmptyDiagramContentResponse();
        }
        // File-based CHDiagram instances are reported as CH_FILE; every other variant is reported
        // as CH.
        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(
                diagram instanceof CHDiagram ? LSConstants.DiagramKinds.CH_FILE : LSConstants.DiagramKinds.CH,
                DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    /**
     * Builds a CHDiagram2 for the last segment of treePath, with depth 2 and the view flag set to
     * true. Only the filters of prevConfig, when given, are carried into the new config, which
     * lets refresh and quick-breadcrumb navigation keep the user's filters. It returns null for a
     * null path, a null last segment or an element with no language kind.
     */
    public ICHDiagram createDiagram(TreePath treePath, CHConfig prevConfig) {
        if (treePath == null) {
            return null;
        }
        Object target = treePath.getLastSegment();
        if (target == null) {
            return null;
        }
        IProject project = LSManager.INSTANCE.getIProject();
        IDVTElementWrapper elementWrapper = null;
        // A segment that is already a wrapper is used as is. Any other segment is wrapped here,
        // and an RfDefElement is first replaced by its named element.
        if (target instanceof IDVTElementWrapper) {
            elementWrapper = (IDVTElementWrapper) target;
        } else {
            if (target instanceof RfDefElement) {
                target = ((RfDefElement) target).getNamedElement();
            }
            elementWrapper = new DVTTreeElementWrapper(target);
            elementWrapper.setProject(project);
            TreePath parentPath = treePath.getParentPath();
            // A parent wrapper is attached only when the parent path exists and equals the root
            // path.
            if (parentPath != null && parentPath.equals(TreePath.ROOT)) {
                elementWrapper.setParent(new DVTTreeElementWrapper(parentPath));
            }
        }
        // The full tree path is stored on the wrapper so that the diagram can reach the element's
        // position in the hierarchy.
        elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, treePath);	 
        LanguageKind languageKind = elementWrapper.getLanguageKind();
        if (languageKind == null) {
            return null;
        }
        CHConfig newConfig = new CHConfig(prevConfig != null ? prevConfig.getFilters() : null, languageKind);
        // Breadcrumb segments built from the same tree path are kept in the config with a
        // language-specific serializer, which is what refreshBreadcrumbInputs later uses to
        // rebuild them.
        List segments = TreePathUtils.createBreadcrumbSegments(treePath, true, true);
        // VLOG uses the Vlog model and serializer, and any other language kind falls through to
        // the E model branch.
        if (languageKind.equals(LanguageKind.VLOG)) {
            newConfig.setBreadcrumbInput(new BreadcrumbInput(project, segments, VlogVHBreadcrumbUtils.getInstance().getSerializer()));
            VlogCHModel chModel = VlogCHModel.getInstance();
            return new CHDiagram2(elementWrapper, project, chModel, newConfig, 2, true);
        }
        newConfig.setBreadcrumbInput(new BreadcrumbInput(project, segments, EVHBreadcrumbUtils.getInstance().getSerializer()));
        ECHModel chModel = ECHModel.getInstance();
        // The E model gets the plugin config set before the diagram is constructed around it.
        chModel.setPluginConfig(EPluginConfig.getInstance());
        return new CHDiagram2(elementWrapper, project, chModel, newConfig, 2, true);
    }

    /**
     * Builds a file-based CHDiagram at depth 2 with no filters, always for VLOG. It returns null
     * when fileName is null or no project is available.
     */
    public ICHDiagram createDiagramFromFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        IProject project = LSManager.INSTANCE.getIProject();
        if (project == null) {
            return null;
        }
        //we support only vlog for the moment
        LanguageKind languageKind = LanguageKind.VLOG;
        return new CHDiagram(project, new File(fileName), new CHConfig(null, languageKind), 2);
    }


    /**
     * Rebuild the breadcrumb segments of every CH diagram editor
     * from the serialized form kept in its breadcrumb input.
     */
    public void refreshBreadcrumbInputs() {
        // A null or empty editor map ends the method without doing anything.
        HashMap<Integer, DDiagramEditor> diagramEditors = DiagramsManager.INSTANCE.getDiagramEditors();
        if (diagramEditors == null || diagramEditors.isEmpty()) {
            return;
        }
        // Only editors whose diagram is a CHDiagram2 are processed; each editor whose config has
        // no breadcrumb input or no serializer is skipped.
        for (DDiagramEditor editor : diagramEditors.values()) {
            if (!(editor.getDiagramEditorInput().getDiagram() instanceof CHDiagram2)) {
                continue;
            }

            BreadcrumbInput breadcrumbInput = ((CHDiagram2) editor.getDiagramEditorInput().getDiagram()).getConfig().getBreadcrumbInput();
            if (breadcrumbInput == null) {
                continue;
            }
            IBreadcrumbSerializer serializer = breadcrumbInput.getSerializer();
            if (serializer == null) {
                continue;
            }
            Object serialized = breadcrumbInput.getSerialized();
            // The segments are rebuilt from the stored serialized form against the input's
            // project, which replaces any segments held before.
            List segements = serializer.deserialize(serialized, breadcrumbInput.getProject());
            breadcrumbInput.setSegments(segements);
        }
    }

    /**
     * Applies the depth and view options sent by the client, then opens the rebuilt diagram. It
     * returns null when the diagram is not a CH diagram, when params is null or when no
     * replacement diagram can be built. Unlike showDiagram, it also handles CHActionDiagram here.
     */
    @Override
    public ShowDiagramContentResponse updateDiagram(DDiagram diagram, JsonArray diagramParams) {
        if (!(diagram instanceof ICHDiagram)) {
            return null;
        }
        if (diagramParams == null) {
            return null;
        }
        ICHDiagram newDiagram = applyDiagramOptions((ICHDiagram) diagram, diagramParams);
        if (newDiagram == null) {
            return null;
        }
        if (newDiagram.getUvmComponent() != null) {
            CHEditorFactory.wrapDiagram(newDiagram).open();
        } else if (newDiagram instanceof CHDiagram) {
            CHEditorFactory.forDiagram((CHDiagram) newDiagram).open();
        } else if (newDiagram instanceof CHDiagram2) {
            CHEditorFactory.forDiagram2((CHDiagram2) newDiagram).open();
        } else if (newDiagram instanceof CHActionDiagram) {
            CHEditorFactory.fromDiagram((CHActionDiagram) newDiagram).open();
        }
        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(
                newDiagram instanceof CHDiagram ? LSConstants.DiagramKinds.CH_FILE : LSConstants.DiagramKinds.CH,
                DiagramsManager.INSTANCE.getActiveDiagramEditor());

    }

    /**
     * Reads name/value pairs from params, starting from depth 2 and showExplicitVifConnections
     * true. Entries lacking a name or value, and unknown names, are ignored, and a later entry
     * overrides an earlier one with the same name. For example,
     * [{"name":"DVT.diagrams.CH.depth","value":3}] yields depth 3 with the flag still true. Gson's
     * getAsJsonObject throws if an element is not a JSON object.
     */
    private ICHDiagram applyDiagramOptions(ICHDiagram diagram, JsonArray params) {
        int depth = 2;
        boolean showExplicitVifConnections = true;
        for (JsonElement element : params) {
            JsonObject paramObject = element.getAsJsonObject();
            if (paramObject == null) {
                continue;
            }
            JsonElement elementName = paramObject.get("name");
            if (elementName == null)
                continue;
            JsonElement elementValue = paramObject.get("value");
            if (elementValue == null) {
                continue;
            }
            switch (elementName.getAsString()) {
                case "DVT.diagrams.CH.depth":
                    depth = elementValue.getAsInt();
                    break;
                case "DVT.diagrams.CH.showExplicitVifConnections":
                    showExplicitVifConnections = elementValue.getAsBoolean();
                    break;

                default:
                    break;
            }
        }
        // A diagram with a UVM component is copied through createCopy, keeping its config, and the
        // component is set on the copy because it is not passed to createCopy.
        if (diagram.getUvmComponent() != null) {
            ICHDiagram newDiagram =  diagram.createCopy(diagram.getConfig(), depth, showExplicitVifConnections);
            newDiagram.setUvmComponent(diagram.getUvmComponent());
            return newDiagram;
        }
        // A file-based diagram takes only the new depth; it has no slot for the view flag.
        if (diagram instanceof CHDiagram) {
            CHDiagram chdiagram = (CHDiagram) diagram;
            return new CHDiagram(chdiagram.getProject(), chdiagram.getFile(), chdiagram.getConfig(), depth);
        }
        if (diagram instanceof CHDiagram2) {
            CHDiagram2 chdiagram = (CHDiagram2) diagram;
            return new CHDiagram2(chdiagram.getWrapper(), chdiagram.getProject2(), chdiagram.getModel(), chdiagram.getConfig(), depth, showExplicitVifConnections);
        }
        // A CHActionDiagram is turned into a plain CHDiagram2 with its wrapper, project, model and
        // config, so that changing options drops the action-specific port data. Any other type
        // gives null.
        return diagram instanceof CHActionDiagram && (CHActionDiagram)diagram == (CHActionDiagram)diagram ?  new CHDiagram2(diagram.getWrapper(), diagram.getProject2(), ((CHActionDiagram)diagram).getModel(), ((CHActionDiagram)diagram).getConfig(), depth, showExplicitVifConnections):null;
    }

    /**
     * Rebuilds the diagram under the named filter bundle and the two relation flags, then opens it
     * with the same dispatch as updateDiagram. It returns null for a non-CH diagram or when no new
     * config can be produced.
     */
    @Override
    public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds diagramKind, DDiagram diagram, String filterName, String bundleName,
        boolean showDeclaredRelations, boolean showInhertianceRelations) { 
        if (!(diagram instanceof ICHDiagram)) {
            return null;
        }
        ICHDiagram newDiagram = applyFilter((ICHDiagram) diagram, filterName, bundleName, showDeclaredRelations, showInhertianceRelations);
        if (newDiagram == null) {
            return null;
        }
        if (newDiagram.getUvmComponent() != null) {
            CHEditorFactory.wrapDiagram(newDiagram).open();
        } else if (newDiagram instanceof CHDiagram) {
            CHEditorFactory.forDiagram((CHDiagram) newDiagram).open();
        } else if (newDiagram instanceof CHDiagram2) {
            CHEditorFactory.forDiagram2((CHDiagram2) newDiagram).open();
        } else if (newDiagram instanceof CHActionDiagram) {
            CHEditorFactory.fromDiagram((CHActionDiagram) newDiagram).open();
        }
        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(
                newDiagram instanceof CHDiagram ? LSConstants.DiagramKinds.CH_FILE : LSConstants.DiagramKinds.CH,
                DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }
    
    private ICHDiagram applyFilter(ICHDiagram diagram, String filterName, String filterBundle, boolean showDeclaredRelations, boolean showInhertianceRelations) {
        // The bundle is looked up by filter name and bundle name. It is serialized into the new
        // config unless the bundle name is NONE, in which case null is passed instead.
        DiagramFiltersUtils.FilterBundle selectedBundle = DiagramsManagerUtils.INSTANCE.getFilterByName(filterName, filterBundle);
        CHConfig currentConfig = diagram.getConfig();
        LanguageKind languageKind = diagram.getLanguage();
        CHConfig newConfig = NONE.equals(filterBundle) ? DCHFiltersDialogUtils.INSTANCE.getConfig(currentConfig, languageKind, filterBundle,  null, showInhertianceRelations, showDeclaredRelations) :
            DCHFiltersDialogUtils.INSTANCE.getConfig(currentConfig, languageKind, filterBundle, selectedBundle.serialize(), showInhertianceRelations, showDeclaredRelations);
        if (newConfig == null) {
            return null;
        }
        // Each branch keeps the diagram's depth and view flag and swaps in only the new config. As
        // in applyDiagramOptions, a UVM component must be copied onto the new diagram explicitly.
        if (diagram.getUvmComponent() != null) {
            ICHDiagram chdiagram = diagram.createCopy(newConfig, diagram.getDepth(), diagram.isActiveView());
            chdiagram.setUvmComponent(diagram.getUvmComponent());
            return chdiagram;
        }
        if (diagram instanceof CHDiagram) {
            CHDiagram chdiagram = (CHDiagram) diagram;
            return new CHDiagram(chdiagram.getProject(), chdiagram.getFile(), newConfig, chdiagram.getDepth());
        }
        if (diagram instanceof CHDiagram2) {
            CHDiagram2 chdiagram = (CHDiagram2) diagram;
            return new CHDiagram2(chdiagram.getWrapper(), diagram.getProject2(), chdiagram.getModel(), newConfig, chdiagram.getDepth(), diagram.isActiveView());
        }
        // Unlike applyDiagramOptions, this branch keeps the action diagram type together with its
        // port and its source and destination ports.
        if (diagram instanceof CHActionDiagram) {
            CHActionDiagram chdiagram = (CHActionDiagram) diagram;
            return new CHActionDiagram(chdiagram.getWrapper(), diagram.getProject2(), chdiagram.getModel(), newConfig, chdiagram.getDepth(), chdiagram.getPort(), chdiagram.getSourcePorts(), chdiagram.getDestinationPorts());
        }
        return null;
    } 

    /**
     * The diagramKind argument is not used. The key is always built from CH, so for an enum
     * constant named CH the result is "diagramfilters.all_ch_diagram_filters".
     */
    @Override
    public String getDiagramKey(LSConstants.DiagramKinds diagramKind) { 
        return "diagramfilters.all_" + LSConstants.DiagramKinds.CH.name().toLowerCase() + "_diagram_filters";
    }

    /**
     * Rebuilds the element wrapper of a CHDiagram2 from the breadcrumb cached for diagramEditor
     * and then runs the interface's default refresh. It returns null when there is no input, the
     * diagram is not a CHDiagram2, it has no wrapper, nothing is cached or nothing can be rebuilt.
     */
    @Override
    public DiagramActionResponse refreshDiagram(LSConstants.DiagramKinds diagramKind, DDiagramEditor diagramEditor){
        DDiagramEditorInput input = diagramEditor.getDiagramEditorInput();
        if(input == null) {
            return null;
        }
        DDiagram diagram =  input.getDiagram();
        if(!(diagram instanceof CHDiagram2)) {
            return null;
        } 
        CHDiagram2 chdiagram = (CHDiagram2) diagram;
        if(chdiagram.getWrapper() == null){ 
            return null;
        }
        BreadcrumbInput breadcrumbInput = BreadcrumbManager.INSTANCE.getCachedBreadcrumb(diagramEditor);
        if(breadcrumbInput == null){ 
            return null;
        }

        // Passing the current config carries its filters into the rebuilt diagram. Only the new
        // wrapper is kept; the rest of newDiag is discarded.
        ICHDiagram newDiag = createDiagram(TreePathUtils.createPathFromBreadcrumbs(breadcrumbInput.getSegments2(),
            CHDiagramsManagerUtils.INSTANCE.getLabelProvider(chdiagram.getLanguage())), ((CHDiagram2)diagram).getConfig());
        if(newDiag == null){ 
            return null;
        }
        chdiagram.setWrapper(newDiag.getWrapper());
        // The default refresh receives the editor that DiagramsManager reports as active, not the
        // diagramEditor argument.
        return IDiagramsManager.super.refreshDiagram(diagramKind, DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    /**
     * Display the diagram of the element selected in the breadcrumb
     * view of the active editor
     *
     * @param diagramKind the kind of diagram to display
     * @return ShowDiagramContentResponse
     */
    public ShowDiagramContentResponse showQpbcDiagram(LSConstants.DiagramKinds diagramKind) { 
        // The quick breadcrumb input supplies the selection, and its last element must be a VH
        // breadcrumb element.
        BreadcrumbInput breadcrumbInput = BreadcrumbManager.INSTANCE.getQPBCInput();
        if (breadcrumbInput == null) {
            return null;
        }
        IRfBreadcrumbElement selectedBreadcrumbElement = breadcrumbInput.getLast();
        if (!(selectedBreadcrumbElement instanceof IRfVHBreadcrumbElement)) {
            return null;
        }

        // The active diagram editor must hold a CHDiagram2. Its language selects the label
        // provider, and its config supplies the filters that the new diagram keeps.
        DDiagramEditor vhditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
        if(vhditor == null){
         return null;
        }
        // The target element is resolved only as a guard; null stops the method, but the element
        // itself is not passed on. The diagram is built from the breadcrumb segments instead.
        Object targetElement = CHDiagramsManagerUtils.INSTANCE.getTargetElement(selectedBreadcrumbElement,  vhditor.getLanguageKind());
        if(targetElement == null){
            return null;
        }

        DDiagramEditorInput input = vhditor.getDiagramEditorInput();
        if(input == null){ 
            return null;
        }

        DDiagram chditDiagram =  input.getDiagram();
        if(!(chditDiagram instanceof CHDiagram2)) {
            return null;
        } 
        CHDiagram2 chdiagram = (CHDiagram2) chditDiagram;
        ICHDiagram newDiag = createDiagram(TreePathUtils.createPathFromBreadcrumbs(breadcrumbInput.getSegments2(),
            CHDiagramsManagerUtils.INSTANCE.getLabelProvider(chdiagram.getLanguage())), chdiagram.getConfig());
        if(newDiag == null){ 
            return null;
        }
        
        if( newDiag.getUvmComponent() != null) {
            CHEditorFactory.wrapDiagram(newDiag).open();
        } else if( newDiag instanceof CHDiagram ) {
            CHEditorFactory.forDiagram((CHDiagram) newDiag).open();
        } else if( newDiag instanceof CHDiagram2 ) {
            CHEditorFactory.forDiagram2((CHDiagram2)newDiag).open();
        }
        // Unlike the other methods, the response uses the diagramKind the caller passed, not a
        // kind derived from the diagram's class.
        return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(diagramKind, DiagramsManager.INSTANCE.getActiveDiagramEditor());
    }

    /**
     * Returns the two options that applyDiagramOptions reads, under the same names, so the client
     * can echo them back unchanged. Any diagram other than CHDiagram2 or CHActionDiagram gets an
     * empty array.
     */
    @Override
    public JsonArray getDiagramMenuItems(DDiagram diagram) {
        JsonArray menuArray = new JsonArray();
        if (!(diagram instanceof CHDiagram2) && !(diagram instanceof CHActionDiagram)){
            return menuArray;
        }
        JsonObject json = new JsonObject();
        json.addProperty("name", "DVT.diagrams.CH.depth");
        json.addProperty("value", ((ICHDiagram)diagram).getDepth());
        menuArray.add(json);
        JsonObject json2 = new JsonObject();
        json2.addProperty("name", "DVT.diagrams.CH.showExplicitVifConnections");
        // The showExplicitVifConnections value is taken from isActiveView, the same value that the
        // diagram constructors receive in that position.
        json2.addProperty("value", ((ICHDiagram)diagram).isActiveView());
        menuArray.add(json2);
        return menuArray;
    }
}
