/*
 * Creates editors for CH diagrams. Each static method builds or wraps a diagram and hands it to
 * the private constructor, which stores it in the inherited diagram field. createEditorInput
 * passes that stored diagram to createInput. createInput wires the diagram to the static
 * contributors in CHEditorContributorsCommon and to the default transition-table contributor.
 */
package ro.evvono.dvt.diagrams.ch.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.ICHModel;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * This class is responsible with generate the editor input for CH diagrams.
 */
public class CHEditorFactory extends DDiagramEditorFactory {
	
	/**
	 * Private, so instances come only from the static methods; the diagram goes into the field
	 * inherited from DDiagramEditorFactory.
	 */
	private CHEditorFactory(DDiagram p) {
		this.diagram = p;
	}
	
	public DDiagramEditorInput createEditorInput() {
		return createInput(diagram);
	}

	public void open() {
		openEditor();
	}
	
	/**
	 * Builds a fresh CHDiagram from a diagram file; the transitivity degree is passed straight
	 * through.
	 */
	public static CHEditorFactory forFile(IProject project, File diagramFile, CHConfig conf, int transitivityDegree) {
		return new CHEditorFactory(new CHDiagram(project, diagramFile, conf, transitivityDegree));
	}
	
	public static CHEditorFactory forDiagram(CHDiagram diag) {
		return new CHEditorFactory(diag);
	}

	/**
	 * Builds a CHDiagram2 rooted at a wrapped element of the given model.
	 */
	public static CHEditorFactory forElement(IDVTElementWrapper wrapper, IProject project, ICHModel model,
	  CHConfig conf, int transitivityDegree, boolean parentSubSystem) {
		return new CHEditorFactory(new CHDiagram2(wrapper, project, model, conf, transitivityDegree, parentSubSystem));
	}
	
	public static CHEditorFactory forDiagram2(CHDiagram2 diag) {
		return new CHEditorFactory(diag);
	}

	public static CHEditorFactory forComponent(ICHDiagram diag, CHUVMComponent component, CHConfig conf,
	  int transitivityDegree, boolean parentSubSystem) {
		// The component is set on the object returned by createCopy, not on diag, and that object
		// is the one the editor receives.
		final ICHDiagram result = diag.createCopy(conf, transitivityDegree, parentSubSystem);
		result.setUvmComponent(component);
		return new CHEditorFactory(result);
	}

	/**
	 * Wraps existent diagram into editor without copying it all or its model.
	 * @param diag diagram to wrap
	 */
	public static CHEditorFactory wrapDiagram(ICHDiagram diag) {
		// Identical to fromDiagram: both pass the diagram directly to the constructor.
		return new CHEditorFactory(diag);
	}

	public static CHEditorFactory forActionDiagram(IDVTElementWrapper moduleWrapper, IProject project,
	  ICHModel model, CHConfig conf, int transitivityDegree, CHPort sourcePort,  ArrayList<CHPort> allDestPorts, ArrayList<CHPort> allSourcePorts) {
		// The action diagram takes one source port along with the full destination and source port
		// lists.
		return new CHEditorFactory(new CHActionDiagram(moduleWrapper, project, model, conf, transitivityDegree, sourcePort, allDestPorts, allSourcePorts));
	}

	public static CHEditorFactory fromDiagram(ICHDiagram diagram){
		return new CHEditorFactory(diagram);
	}

	public static CHEditorFactory forContainers(ICHDiagram diagram,
			CHConfig cfg, Set<CHContainer> c) {
		// Containers are set on the new action diagram before the factory takes it over.
		CHActionDiagram d = new CHActionDiagram(diagram, cfg);
		d.setContainers(c);
		return new CHEditorFactory((d));
	}

	@Override
	public DDiagramEditorInput createInput(DDiagram diagram) {
    // The method reference is held as a DFocusContributor, so getSceneObjects must keep a
    // signature that matches that interface, as the two contributors passed below must for theirs.
    DFocusContributor focus = CHEditorContributorsCommon :: getSceneObjects;

		return new DDiagramEditorInput(
				diagram,
        CHEditorContributorsCommon :: getContextMenuItems,
        CHEditorContributorsCommon :: getSelectionContributors,
				DTransitionTableContributor.defaultContributor,
				focus);
	}
}
