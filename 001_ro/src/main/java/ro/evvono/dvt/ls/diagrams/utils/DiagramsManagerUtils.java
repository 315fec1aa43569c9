/*
 * Works out which diagram kinds apply at a cursor position and turns an open diagram editor into a
 * JSON-ready ShowDiagramContentResponse. getDiagramTypesAtOffset checks the file type, the comment
 * partition and the reflected element under the offset, and returns a list of DiagramKinds names.
 * getDiagramsManager and getDiagramKindFromInstanceType link a diagram object to its kind and its
 * manager, and buildDiagramContentResponse uses both to fill in the id, drawing instructions,
 * preferences, filters, location and focus data. Editor ids come from the shared editor map held
 * by DiagramsManager.INSTANCE, and the menu and filter helpers turn DMenuItem trees and filter
 * bundles into JSON.
 */
package ro.evvono.dvt.ls.diagrams.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.bitfield.BitFieldUtils;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DStepIntoMenuAction;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils.FilterBundle;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableRow;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.JavascriptDiagramTrigger;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.render.canvas.DCanvasExporter;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.CHDiagramsManager;
import ro.evvono.dvt.ls.diagrams.DesignDiagramsManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.FSMDiagramsManager;
import ro.evvono.dvt.ls.diagrams.IDiagramsManager;
import ro.evvono.dvt.ls.diagrams.UMLDiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * This enum contains diagrams manager utils.
 * 
 */
public enum DiagramsManagerUtils implements IDiagramsManagerUtils {

    /**
     * Singleton instance of {@link DiagramsManagerUtils}.
     */
    INSTANCE;

    /**
     * Compared against a class's qualified name while getDiagramTypesAtOffset walks up the class
     * parent chain; a match with either this name or the one below adds the CH kind.
     */
    private static final String UVM_COMPONENT_NAME = "uvm_component"; // $NON-NLS-1$

    private static final String OVM_COMPONENT_NAME = "ovm_component"; // $NON-NLS-1$

    /**
     * Current ID for the diagram.
     */
    int id;

    /**
     * Get the next ID for a diagram; IDs wrap around after 8192.
     * 
     * @return next ID.
     */
    public int getID() {
        // The modulo runs before the increment, so the results stay within 1..8192: when id is
        // 8192 it becomes 0 and then 1, and when id is 5 the call returns 6.
        this.id = this.id % (1 << 13);
        this.id++;
        return this.id;
    }

    /**
     * Get the last ID used for the diagram.
     * 
     * @return current ID.
     */
    public int getCurrentID() {
        // Returns 0 if getID has never been called, and otherwise the value most recently handed
        // out by getID.
        return this.id;
    }

    /**
     * Returns a JSON array of DiagramKinds names, which may be empty, or null when the editor,
     * partition, reflection project or file can't be resolved or the document rejects the offset.
     * A JsonArray keeps duplicates, so a kind such as UML or CH can appear more than once when
     * several checks below match.
     */
    public JsonArray getDiagramTypesAtOffset(final IDocument document, final int offset, final String filePath) {

        try {

            final JsonArray result = new JsonArray();
            // A WaveDrom file short-circuits everything else, so no editor, project or element
            // lookup takes place for it.
            if (LSUtils.INSTANCE.isWaveDromFile(filePath)) {
                result.add(DiagramKinds.WAVEDROM.name());
                return result;
            }

            /* First retrieve the editor */
            final DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
            if (editor == null) {
                return null;
            }

            final LanguageKind languageKind = editor.getLanguageKind();
            final String editorKind = editor.getEditorKind();

            // The partition is looked up with the editor kind as the partitioning id, and this
            // call is what can throw BadLocationException or BadPartitioningException, both caught
            // below.
            final String partition = ((IDocumentExtension3) document).getContentType(editorKind, offset, false);
            if (partition == null) {
                return null;
            }

            // Without a reflection project for this language no element can be resolved, so the
            // method returns null instead of an empty array.
            if (LSManager.INSTANCE.getIRfProject(languageKind) == null) {
                return null;
            }

            final IFile currentFile = LSManager.INSTANCE.getIProject().getFile(filePath);

            if (currentFile == null) {
                return null;
            }

            // WaveDrom and Mermaid are offered only when the offset is inside a comment partition,
            // and only if the matching diagram comment is found there. Both checks run
            // independently, so both kinds can be added.
            if (LSUtils.INSTANCE.isCommentPartition(partition)) {
                if (JavascriptDiagramCommentParser.findWaveDromComment(document, currentFile, offset, editorKind,
                        partition, JavascriptDiagramTrigger.SHOW_DIAGRAM).isSuccess()) {
                    result.add(DiagramKinds.WAVEDROM.name());
                }

                if (JavascriptDiagramCommentParser.findMermaidComment(document, currentFile, offset, editorKind,
                        partition, JavascriptDiagramTrigger.INSPECT).isSuccess()) {
                    result.add(DiagramKinds.MERMAID.name());
                }

            }

            final IRfNamedElementAndScope namedElemAndCtx = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document,
                    offset);

            // Comment-based kinds collected above are still returned when no named element sits at
            // the offset.
            if (namedElemAndCtx == null) {
                return result;
            }

            // Any element that resolves to a design element gets all three design views at once:
            // block, flow and schematic.
            if (DesignUtils.getDesignElement(namedElemAndCtx.getIRfNamedElement(), null) != null) {
                result.add(DiagramKinds.BLOCK.name());
                result.add(DiagramKinds.FLOW.name());
                result.add(DiagramKinds.SCHEMATIC.name());
            }

            final IRfNamedElement namedElement = namedElemAndCtx.getIRfNamedElement();

            if (VlogUMLModel.hasClassDiagram(namedElement)) {
                result.add(DiagramKinds.UML.name());
            }

            if (EUMLModel.isStructOrLayer(namedElement)) {
                result.add(DiagramKinds.UML.name());
            }

            // A bit-field model depends on the editor and the offset as well as the element, which
            // is why all three are passed.
            final Object bitFieldModel = BitFieldUtils.getModelForEditor(editor, namedElemAndCtx, offset);

            if (bitFieldModel != null) {
                result.add(DiagramKinds.BITFIELD.name());
            }

            // FSM is offered for field elements but not for instance elements, even though an
            // instance element may also be a field element.
            if (namedElement instanceof IRfFieldElement && !(namedElement instanceof IRfInstanceElement)) {
                result.add(DiagramKinds.FSM.name());
            }

            if ((namedElement instanceof RfXvmObject) || (namedElement instanceof RfXvmObjectInstance)) {
                result.add(DiagramKinds.CH.name());
            }

            if (namedElement instanceof RfStruct) {
                result.add(DiagramKinds.CH.name());
            }

            // Walks from the class through getParent until a parent matches one of the component
            // names or the chain ends at null. On a match CH is added and the method returns at
            // once, so it adds CH at most once from this loop.
            if (namedElement instanceof RfClass) {
                RfClass rfClass = (RfClass) namedElement;
                while (rfClass != null) {
                    if (UVM_COMPONENT_NAME.equals(rfClass.getQualifiedName(4)) ||
                            OVM_COMPONENT_NAME.equals(rfClass.getQualifiedName(4))) {
                        result.add(DiagramKinds.CH.name());
                        return result;
                    }
                    rfClass = rfClass.getParent();
                }
            }

            return result;

        } catch (BadLocationException | BadPartitioningException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;

        }
    }

    /**
     * @param diagram diagram
     * @param debugSender consumer of messages
     * @return diagram content
     */
    @Override
    public DObject getDiagramContent(final DDiagram diagram, final Consumer<String> debugSender) {
        if (diagram == null) {
            return null;
        }
        // The progress monitor wraps the active monitor of DiagramsManager together with
        // debugSender, and DNullDebug::new is passed as a supplier. Whatever the generator returns
        // is cast to DObject.
        return (DObject) diagram.getGenerator().generate(DProgressMonitor.create(
                DiagramsManager.INSTANCE.getActiveMonitor(), debugSender, DNullDebug::new));
    }

    /**
     * @param id id of the editor
     * @return editor
     */
    public DDiagramEditor getDiagramEditorByID(final int id) {
        // The ids used as keys here are those reported back to clients through addDiagramIDToResp.
        final HashMap<Integer, DDiagramEditor> diagramEditors = DiagramsManager.INSTANCE.getDiagramEditors();
        if (diagramEditors == null) {
            return null;
        }
        // An unknown id returns null from the map lookup.
        return diagramEditors.get(id);
    }

    /**
     * @param editor editor
     * @return ID of the editor
     */
    public int getDiagramIDByEditor(final DDiagramEditor editor) {
        if (editor == null) {
            return -1;
        }
        final DDiagramEditorInput editorInput = editor.getDiagramEditorInput();
        if (editorInput == null) {
            return -1;
        }

        final HashMap<Integer, DDiagramEditor> diagramEditors = DiagramsManager.INSTANCE.getDiagramEditors();
        if (diagramEditors == null) {
            return -1;
        }

        // A linear scan over a HashMap: if several registered editors have equal inputs, which key
        // is returned depends on the map's iteration order.
        for (final Map.Entry<Integer, DDiagramEditor> entry : diagramEditors.entrySet()) {
            final DDiagramEditor loopEditor = entry.getValue();
            if (loopEditor == null) {
                continue;
            }
            final DDiagramEditorInput loopInput = loopEditor.getDiagramEditorInput();
            if (loopInput == null) {
                continue;
            }
            if (loopInput.equals(editorInput)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * This method returns the diagram manager for the diagram type passed as parameter.
     * 
     * @param kind kind of the diagram
     * @return diagram manager, if found, or null
     */
    public IDiagramsManager getDiagramsManager(final DiagramKinds kind) {
        // Several kinds share one manager: Mermaid, bit-field and WaveDrom all go to
        // WaveDromManager, the three design kinds go to DesignDiagramsManager, and CH and CH_FILE
        // go to CHDiagramsManager.
        switch (kind) {
            case MERMAID:
            case BITFIELD:
            case WAVEDROM:
                return WaveDromManager.getInstance();
            case UML:
                return UMLDiagramsManager.getInstance();
            case BLOCK:
            case FLOW:
            case SCHEMATIC:
                return DesignDiagramsManager.getInstance();
            case FSM:
                return FSMDiagramsManager.getInstance();
            case CH:
            case CH_FILE:
                return CHDiagramsManager.getInstance();
            default:
                return null;
        }
    }

    /**
     * Determine the kind of a diagram from its instance type.
     * 
     * @param diagram diagram
     * @return kind
     */
    public DiagramKinds getDiagramKindFromInstanceType(final DDiagram diagram) {
        // The checks run in order and the first match wins; a null diagram fails every instanceof
        // check and yields null. The plain CHDiagram maps to CH_FILE, while CHDiagram2 and
        // CHActionDiagram map to CH.
        if (diagram instanceof DBlockDiagram) {
            return DiagramKinds.BLOCK;
        }
        if ((diagram instanceof DFlowDiagram) || (diagram instanceof DActionFlowDiagram)) {
            return DiagramKinds.FLOW;
        }
        if ((diagram instanceof DSchematicDiagram) || (diagram instanceof DActionSchematicDiagram)) {
            return DiagramKinds.SCHEMATIC;
        }
        if (diagram instanceof UMLDiagram) {
            return DiagramKinds.UML;
        }
        if (diagram instanceof FSMDiagram) {
            return DiagramKinds.FSM;
        }
        if (diagram instanceof CHDiagram) {
            return DiagramKinds.CH_FILE;
        }
        if ((diagram instanceof CHDiagram2) || (diagram instanceof CHActionDiagram)) {
            return DiagramKinds.CH;
        }
        return null;
    }

    /**
     * @param response response
     * @param editor editor
     */
    public void addDiagramIDToResp(final ShowDiagramContentResponse response, final DDiagramEditor editor) {
        if ((response == null) || (editor == null)) {
            return;
        }
        // Sets -1 when the editor is not present in the shared editor map.
        final int diagramID = getDiagramIDByEditor(editor);
        response.setId(diagramID);
    }

    /**
     * @param response response
     * @param editor editor
     */
    public void addDrawingInstructionsToResp(final ShowDiagramContentResponse response, final DDiagramEditor editor) {
        if ((response == null) || (editor == null)) {
            return;
        }
        final DObject rootObject = editor.getRootObject();
        if (rootObject == null) {
            return;
        }
        // The editor's root drawing object is exported as canvas instructions; an editor with no
        // root object leaves the instructions unset.
        final JsonArray exportedContent = DCanvasExporter.INSTANCE.export(rootObject);
        response.setInstructions(exportedContent);
    }

    /**
     * @param response response
     * @param editor editor
     */
    public void addDiagramPrefsToResp(final ShowDiagramContentResponse response, final DDiagramEditor editor) {
        if ((response == null) || (editor == null)) {
            return;
        }

        final DDiagramEditorInput editorInput = editor.getDiagramEditorInput();
        if (editorInput == null) {
            return;
        }
        final DDiagram diagram = editorInput.getDiagram();
        if (diagram == null) {
            return;
        }

        // The chain goes diagram to kind, kind to manager, and manager to menu items. A null at
        // any step returns early and leaves prefs unset, for example for a diagram type that
        // getDiagramKindFromInstanceType does not recognise.
        final DiagramKinds diagramType = getDiagramKindFromInstanceType(diagram);
        if (diagramType == null) {
            return;
        }
        final IDiagramsManager diagramsManager = getDiagramsManager(diagramType);
        if (diagramsManager == null) {
            return;
        }

        final JsonArray diagramPrefs = diagramsManager.getDiagramMenuItems(diagram);
        response.setPrefs(diagramPrefs);
    }

    /**
     * @return response
     */
    public ShowDiagramContentResponse buildEmptyDiagramContentResponse() {
        // Id -1 is the same "no diagram" value returned by getDiagramIDByEditor.
        final ShowDiagramContentResponse response = new ShowDiagramContentResponse();
        response.setId(-1);
        return response;
    }

    /**
     * @param diagramType diagramType
     * @param editor editor
     * @return response
     */
    public ShowDiagramContentResponse buildDiagramContentResponse(final DiagramKinds diagramType,
            final DDiagramEditor editor) {
        // Returns null when no diagram is reachable from the editor;
        // buildEmptyDiagramContentResponse is the variant with an id of -1.
        if (editor == null) {
            return null;
        }
        final DDiagramEditorInput editorInput = editor.getDiagramEditorInput();
        if (editorInput == null) {
            return null;
        }
        final DDiagram diagram = editorInput.getDiagram();
        if (diagram == null) {
            return null;
        }

        final ShowDiagramContentResponse response = new ShowDiagramContentResponse();

        addDiagramIDToResp(response, editor);
        addDrawingInstructionsToResp(response, editor);

        addDiagramPrefsToResp(response, editor);
        response.setKind(diagramType);
        response.setLanguageKind(editor.getLanguageKind());
        final String fontFamily = FontFactory.getInstance().getCssPath("Ubuntu Mono");
        response.setFontPath(fontFamily);

        // The blocks below are separate if statements, not else-if, so one diagram can take part
        // in several of them. A later setLocation or setFilters call replaces the value set by an
        // earlier block.
        if (diagram instanceof DSchematicDiagram) {
            final NLConfig config = ((DSchematicDiagram) diagram).getConfig();
            // Waveform signal values are added only when the schematic's netlist config asks for
            // them.
            if (config != null && config.isShowWaveformInfo()) {
                final String waves = DVTWaveViewIDEFactory.getInstance().getSignalValuesMessage(diagram.getProject2(),
                        false);
                response.setWaveformInfoBarString(waves);
            }
        }

        // The first filter entry, keyed "None", reflects the diagram's current reduce settings as
        // JSON booleans. It is followed by the named bundles from getFiltersAsJson, which carry
        // those flags as strings.
        if (diagram instanceof DTopPathDiagram) {
            final JsonArray filters = new JsonArray();
            final NLConfig config = ((DTopPathDiagram) diagram).getConfig();
            if (config != null) {
                final JsonObject item = new JsonObject();
                item.addProperty("key", "None");
                item.addProperty("reducePorts", config.isReducePortsEffective());
                item.addProperty("reduceGates", config.isReduceGatesEffective());
                filters.add(item);
            }
            filters.addAll(getFiltersAsJson("diagramfilters.all_design_diagrams_filters"));
            response.setFilters(filters);
            addFocusRectToResp(editor, editorInput, response);
        }

        if (diagram instanceof DNamedElementDiagram) {
            final DNamedElementDiagram namedElementDiagram = (DNamedElementDiagram) diagram;
            final IRfNamedElement namedElement = namedElementDiagram.getNamedElement();
            response.setLocation(LSUtils.INSTANCE.getLocationFromNamedElement(namedElement));
        }

        // For CH diagrams the location comes from the wrapper's target element. It replaces any
        // location set by the named-element block above, but only when a target element is found.
        if ((diagram instanceof CHDiagram2) || (diagram instanceof CHActionDiagram)) {
            if (diagram instanceof CHDiagram2) {
                final CHDiagram2 chDiagram2 = (CHDiagram2) diagram;
                response.setModified(chDiagram2.isModified());
            }
            final IDVTElementWrapper wrapper = ((ICHDiagram) diagram).getWrapper();
            if (wrapper != null) {
                final Object rfElement = wrapper.getRfElement();
                final IRfNamedElement contextedElement = CHDiagramsManagerUtils.INSTANCE.getTargetElement(rfElement,
                        wrapper.getLanguageKind());
                if (contextedElement != null) {
                    response.setLocation(LSUtils.INSTANCE.getLocationFromNamedElement(contextedElement));
                }
            }
        }

        if (diagram instanceof CHActionDiagram) {
            addFocusRectToResp(editor, editorInput, response);
        }

        if (diagram instanceof FSMDiagram) {
            final FSMDiagram fsmDiagram = (FSMDiagram) diagram;
            final FSMTransitionTableData fsmTransitionData = fsmDiagram.getTransitionTableData();
            if (fsmTransitionData != null) {
                final JsonArray fsmTransitionTableElems = new JsonArray();
                // Null rows are skipped, so the transition table can have fewer entries than
                // getRows returned.
                for (final FSMTransitionTableRow fsmTransitionTableRow : fsmTransitionData.getRows()) {
                    if (fsmTransitionTableRow == null) {
                        continue;
                    }
                    fsmTransitionTableElems.add(
                            FSMDiagramsManagerUtils.INSTANCE.convertFSMTransitionTableRowToJsonObject(
                                    fsmTransitionTableRow));
                }
                response.setTransitionTable(fsmTransitionTableElems);
            }
        }

        // The CH filters reuse the reducePorts and reduceGates keys of the design filters, filling
        // them from hidden-unconnected-ports and hidden-empty-containers.
        if (diagram instanceof ICHDiagram) {
            final JsonArray filters = new JsonArray();
            final CHConfig config = ((ICHDiagram) diagram).getConfig();
            if (config != null) {
                final JsonObject item = new JsonObject();
                item.addProperty("key", "None");
                item.addProperty("reducePorts", config.isHideUnconnectedPorts());
                item.addProperty("reduceGates", config.isHideEmptyContainers());
                filters.add(item);
            }
            filters.addAll(getFiltersAsJson("diagramfilters.all_ch_diagram_filters"));
            response.setFilters(filters);
        }

        return response;
    }

    /**
     * Adds to the response the rectangle that encloses all focused objects.
     * 
     * @param editor editor
     * @param editorInput editorInput
     * @param response response
     */
    private void addFocusRectToResp(
            final DDiagramEditor editor,
            final DDiagramEditorInput editorInput,
            final ShowDiagramContentResponse response) {
        final DObject rootObject = editor.getRootObject();
        // This dereferences the focus contributor without a null check, so the callers use it only
        // for top-path and CH action diagrams.
        final DObject[] focusedObjects = editorInput.getFocusContributor().getFocusedObjects(editor, rootObject);
        if (focusedObjects != null) {
            Rectangle bounds = null;
            for (final DObject object : focusedObjects) {
                final Rectangle boundsObj = object.getBounds();
                if (boundsObj != null) {
                    if (bounds == null) {
                        // The first bounds are copied, because SWT Rectangle.add changes its
                        // receiver and would otherwise alter the object's own bounds. For example,
                        // (0,0,10,10) joined with (20,5,5,5) gives (0,0,25,10).
                        bounds = new Rectangle(boundsObj.x, boundsObj.y, boundsObj.width, boundsObj.height);
                    } else {
                        bounds.add(boundsObj);
                    }
                }
            }
            // Objects without bounds are ignored, and if none have bounds no focusedObject is set.
            if (bounds != null) {
                final JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("x", bounds.x);
                jsonObj.addProperty("y", bounds.y);
                jsonObj.addProperty("width", bounds.width);
                jsonObj.addProperty("height", bounds.height);
                response.setFocusedObject(jsonObj);
            }
        }
    }

    public List<DMenuItem> getDefaultLSDiagramMenuItems() {
        // Returns a new empty mutable list on each call, so callers may add items without
        // affecting each other.
        return new ArrayList<>();
    }

    /**
     * Retrieve the menu items as array of JsonObjects.
     * 
     * @param items The list of menu items.
     * @return the items
     */
    public JsonArray getMenuItemsAsJsonArray(final List<DMenuItem> items) {

        // A null list gives an empty array, and items that menuItemToJson can't convert are
        // dropped at this top level.
        if (items == null) {
            return new JsonArray();
        }

        final JsonArray menuItems = new JsonArray();
        for (final DMenuItem item : items) {
            final JsonObject menuItemJson = menuItemToJson(item);
            if (menuItemJson != null) {
                menuItems.add(menuItemJson);
            }
        }
        return menuItems;
    }

    /**
     * @param item item
     * @return JSON
     */
    private JsonObject menuItemToJson(final DMenuItem item) {

        if (item == null) {
            return null;
        }

        // Actions serialise themselves. Step-into actions also report their wrapper count as
        // "selectable".
        if (item instanceof DMenuAction) {
            final JsonObject actionJson = ((DMenuAction) item).toJson();
            if (item instanceof DStepIntoMenuAction) {
                actionJson.addProperty("selectable", ((DStepIntoMenuAction) item).wrapperCount());
            }
            return actionJson;
        }

        // Separators become a bare object whose text is "Separator"; the client tells them apart
        // by that text.
        if (item instanceof DMenuSeparator) {
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("text", "Separator");
            return jsonObject;
        }

        if (item instanceof DMenuCascade) {
            final JsonObject cascadeJson = new JsonObject();
            final JsonArray cascadeItems = new JsonArray();
            // Converts cascades recursively, skipping null children. A child of a type this method
            // doesn't handle comes back as null, and Gson's JsonArray.add stores it as a JSON
            // null.
            for (final DMenuItem cascadeItem : ((DMenuCascade) item).getItems()) {
                if (cascadeItem == null) {
                    continue;
                }
                final JsonObject cascadeItemJson = menuItemToJson(cascadeItem);
                cascadeItems.add(cascadeItemJson);
            }
            cascadeJson.addProperty("text", ((DMenuCascade) item).getText());
            cascadeJson.add("children", cascadeItems);
            return cascadeJson;
        }
        return null;
    }

    /**
     * This method returns filters for design diagrams that will be shown in the LS diagram menu.
     * 
     * @param key this is the key that is used to retrieve the bundles.
     * @return Array of JsonObjects with the filters.
     */
    @SuppressWarnings("static-method")
    public JsonArray getFiltersAsJson(final String key) {

        final JsonArray result = new JsonArray();
        final Map<String, FilterBundle> bundles = DiagramFiltersUtils.loadBundles(key);

        bundles.forEach((final String filterName, final FilterBundle filterBundle) -> {
            final JsonObject filterObject = new JsonObject();
            filterObject.addProperty("key", filterName);
            filterObject.addProperty("contents", filterBundle.extraLines);
            filterObject.addProperty("reducePorts", String.valueOf(filterBundle.reducePorts));
            filterObject.addProperty("reduceGates", String.valueOf(filterBundle.reduceGates));
            result.add(filterObject);
        });

        return result;
    }

    /**
     * @param key filter key
     * @param name filter name
     * @return {@link FilterBundle} for a given key & name
     */
    public FilterBundle getFilterByName(final String key, final String name) {

        // A null name returns null without loading any bundles.
        if (name == null) {
            return null;
        }

        final Map<String, FilterBundle> loadBundles = DiagramFiltersUtils.loadBundles(key);
        // Looks through the bundles one by one for an exact, case-sensitive name match; entries
        // with null names are skipped.
        for (final Map.Entry<String, FilterBundle> entry : loadBundles.entrySet()) {
            final String filterName = entry.getKey();
            if ((filterName != null) &&
                    filterName.equals(name)) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * This method checks if we have an editor currently open with the same diagram input.
     * 
     * @param editorInput new editor input
     * @return an editor currently open with the same diagram input, or an empty Optional
     */
    public Optional<DDiagramEditor> checkSameInput(final DDiagramEditorInput editorInput) {

        // The editor map's values are copied into an array before streaming. The cast is a no-op
        // on elements that are already DDiagramEditor.
        final Collection<DDiagramEditor> editorsWithInput = DiagramsManager.INSTANCE.getDiagramEditors().values();
        DDiagramEditor[] editors = new DDiagramEditor[editorsWithInput.size()];
        editors = editorsWithInput.toArray(editors);
        // Inputs are compared with editorInput.equals, and the first match in map order is
        // returned; an editor whose input is null never matches.
        return Arrays.stream(editors)
                .map(editor -> DDiagramEditor.class.cast(editor))
                .filter(editor -> editorInput.equals(editor.getDiagramEditorInput()))
                .findFirst();
    }

}
