package ro.evvono.dvt.diagrams.fsm.editor;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * The factory holds a single FSM diagram; instances come only from forDiagram or forElement since
 * the constructor is private.
 */
public class DFSMEditorFactory extends DDiagramEditorFactory {

	/**
	 * Creates a {@link DFSMEditorFactory} instance for a {@link FSMDiagram}
	 * object
	 * 
	 * @param diagram
	 *            to create the editor factory for
	 * @return {@link DFSMEditorFactory} instance build for the provided fsm
	 *         diagram
	 */
	public static DFSMEditorFactory forDiagram(FSMDiagram diagram) {
		return new DFSMEditorFactory(diagram);
	}

	/**
	 * Creates a {@link DFSMEditorFactory} instance for a {@link FSMDiagram}
	 * diagram that is build from the element given, the superclass,
	 * the diagram transitions table data and the diagram config.
	 * 
	 * @param element
	 *            to be used to build a new diagram
	 * @param superclass
	 *            of the diagram to be used to build a new diagram
	 * @param stateData
	 *            the transitions table data of the new fsm diagram
	 * @param config
	 *            the configuration of the new fsm diagram
	 * @return {@link DFSMEditorFactory} instance for the new fsm diagram
	 */
	public static DFSMEditorFactory forElement(IRfFieldElement element, IRfNamedElement superclass,
			FSMTransitionTableData stateData, FSMDiagramConfiguration config) {
		// The diagram is built eagerly from the element, superclass, table data and configuration
		// before the factory exists.
		FSMDiagram fsmDiagram = new FSMDiagram(element, superclass, stateData, config);

		return new DFSMEditorFactory(fsmDiagram);
	}

	/**
	 * Create factory instance with a diagram
	 */
	private DFSMEditorFactory(FSMDiagram fsmDiagram) {
		this.diagram = fsmDiagram;
	}

	@Override
	public DDiagramEditorInput createInput(DDiagram diagram) {
		// Wires the FSM callbacks into the editor input: context menu items, selection expansion
		// and table filling all go through DFSMEditorContributorsCommon.
		return new DDiagramEditorInput(diagram,
				DFSMEditorContributorsCommon::getContextMenuItems,
				DFSMEditorContributorsCommon::collectSelectionMap,
				DFSMEditorContributorsCommon::fillTransitionTable,
				DFocusContributor.DEFAULT);
	}

}
