/*
 * Serves UML structure diagram requests. The element at a document offset becomes a struct diagram
 * of that one element, built by one of two helpers chosen by the element's kind, and its editor is
 * opened. An update copies the diagram's model with a configuration decoded from client
 * preferences. It then sets member visibility on each node kept from the old model, according to
 * which options the utility singleton reports as changed, and wraps the copy in a new diagram.
 * Refresh turns signatures on in the model and then runs the interface's shared refresh.
 */
package ro.evvono.dvt.ls.diagrams;

import com.google.gson.JsonArray;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.UMLDiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.diagrams.uml.EUMLHelper;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.vlogdt.diagrams.uml.VlogUMLHelper;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;

public class UMLDiagramsManager implements IDiagramsManager {

	/**
	 * Created by getInstance on first use and then reused.
	 */
	private static UMLDiagramsManager instance;
	private static final Object lock = new Object();
	
	public static UMLDiagramsManager getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new UMLDiagramsManager();
			}
		}
		return instance;
	}
	
	@Override
	public ShowDiagramResponse showDiagram(ShowDiagramParams remoteParams, IDocument doc, int offset, String codeSelection) {
		// Null when there is no element at the offset, no project, or the element suits neither
		// helper.
		UMLDiagram diagram = findUMLDiagramAt(doc, offset);
		if (diagram == null)
			return null;
		
		// The editor is opened before the active diagram editor is read to build the reply.
		UMLDiagramsManagerUtils.INSTANCE.openUMLDiagramEditor(diagram);

		return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(LSConstants.DiagramKinds.UML, DiagramsManager.INSTANCE.getActiveDiagramEditor());
	}
	
	private UMLDiagram findUMLDiagramAt(IDocument document, int offset) {
		IRfNamedElement namedElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
		if (namedElement == null) {
			return null;
		}
		
		// Used only in the second branch, where it must be an AbstractEEditor to supply the plugin
		// configuration.
		DVTEditor activeEditor = LSEditorsManager.INSTANCE.getActiveEditor();
		IProject project = LSManager.INSTANCE.getIProject();
		// Without a project no diagram is built, even when an element was found.
		if (project == null) {
			return null;
		}
		
		// The Vlog check comes first, so an element that passes both checks goes to the Vlog
		// helper.
		if (VlogUMLModel.hasClassDiagram(namedElement)) {
			return VlogUMLHelper.INSTANCE.makeStructDiagramFor(Collections.singleton(namedElement), project);
		} else if (EUMLModel.isStructOrLayer(namedElement)) {
			return EUMLHelper.INSTANCE.makeStructDiagramFor(Collections.singleton(namedElement), project, 
					((AbstractEEditor)activeEditor).getEPluginConfig());
		}
		
		return null;
	}
	
	@Override
	public ShowDiagramContentResponse updateDiagram(DDiagram diagram, JsonArray preferences) {
		if (!(diagram instanceof UMLDiagram) || preferences == null)
			return null;
		
		// The diagram that was passed in is not changed; a new UMLDiagram is built around a copy
		// of its model.
		UMLDiagram copiedDiagram = applyConfiguration((UMLDiagram) diagram, preferences);
		
		if (copiedDiagram == null)
			return null;
	
		UMLDiagramsManagerUtils.INSTANCE.openUMLDiagramEditor(copiedDiagram);

		return DiagramsManagerUtils.INSTANCE.buildDiagramContentResponse(LSConstants.DiagramKinds.UML, DiagramsManager.INSTANCE.getActiveDiagramEditor());
	}
	
	private UMLDiagram applyConfiguration(UMLDiagram umlDiagram, JsonArray preferences) {
		UMLDiagramConfiguration umlConfig = UMLDiagramsManagerUtils.INSTANCE.convertPrefsToConfig(preferences);
		if (umlConfig == null)
			return null;
		
		UMLModel undoModelCopy = umlDiagram.getModel().copyWithConfiguration(umlConfig);
		if (undoModelCopy == null)
			return null;
		undoModelCopy.setConfiguration(umlConfig);

		for (UMLNode node : undoModelCopy.nodes.keySet()) {

			// update only the nodes that were neither removed from nor added to the model
			if (undoModelCopy.isPreserved(node.getElement()) == false)
				continue;

			// When the members option is NONE this is false, and any flag reassigned below becomes
			// false. For example, with members NONE and showMethods true, a change to showMethods
			// still sets node.showMethods to false.
			boolean oneMemberTypeShown = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.members)
					!= UMLDiagramConfiguration.MembersOption.NONE;
			
			// A change to members resets all three flags. The per-option checks after it compute
			// the same expressions, so they give the same values. showNested follows the
			// showEvents option.
			if (UMLDiagramsManagerUtils.INSTANCE.getMembersChanged() == true) {
				node.showMethods = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showMethods).booleanValue() && oneMemberTypeShown;
				node.showFields = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showFields).booleanValue() && oneMemberTypeShown;
				node.showNested = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showEvents).booleanValue() && oneMemberTypeShown;
			}
			if (UMLDiagramsManagerUtils.INSTANCE.getShowMethodsChanged() == true) {
				node.showMethods = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showMethods).booleanValue() && oneMemberTypeShown;
			}
			if (UMLDiagramsManagerUtils.INSTANCE.getShowFieldsChanged() == true) {
				node.showFields = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showFields).booleanValue() && oneMemberTypeShown;
			}
			if (UMLDiagramsManagerUtils.INSTANCE.getShowEventsChanged() == true) {
				node.showNested = umlConfig.getOption(UMLDiagramConfiguration.UMLConfigKey.showEvents).booleanValue() && oneMemberTypeShown;
			}
			
			// Only a change to the full-signature option rebuilds the node, using the flags just
			// set; the other changes only update the flags.
			if (UMLDiagramsManagerUtils.INSTANCE.getShowFullMethodSignatureChanged() == true) {
				node.refresh(undoModelCopy, node.showMethods, node.showNested, node.showFields);
			}
		}
		
		// The titles are rebuilt from the copied model, so they reflect the new configuration.
		return new UMLDiagram(undoModelCopy.buildLongTitle(),
											   undoModelCopy.buildTitle(),
											   undoModelCopy);
	}
	
	@Override
	public String getDiagramKey(LSConstants.DiagramKinds diagramKind) {
		return null;
	}

	@Override
	public ShowDiagramContentResponse getDiagramContent(LSConstants.DiagramKinds diagramKind, DDiagram diagram,
			String eltUri, String diagramKey, boolean isEditorPartActive, boolean diagramExists) {
		return null;
	}
	
	@Override
	public DiagramActionResponse refreshDiagram(LSConstants.DiagramKinds diagramKind, DDiagramEditor diagramEditor) {
		// These checks run here as well as in the shared refresh because the model is changed
		// before the shared refresh runs.
		if (diagramEditor == null)
			return null;
		
		DDiagramEditorInput input = diagramEditor.getDiagramEditorInput();
		if (input == null)
			return null;
		
		DDiagram diagram = input.getDiagram();
		// A diagram that is not a UML diagram gives null without any refresh.
		if (!(diagram instanceof UMLDiagram))
			return null;
		
		((UMLDiagram)diagram).getModel().setShowSignatures(true);
		// Signatures are turned on in the model on the line above, before the shared refresh
		// rebuilds the editor content.
		return IDiagramsManager.super.refreshDiagram(diagramKind, diagramEditor);
	}

	@Override
	public JsonArray getDiagramMenuItems(DDiagram diagram) {
		// Always an empty array for UML diagrams.
		return new JsonArray();
	}
}
