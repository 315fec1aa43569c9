package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Describes diagrams containing multiple FSM instances.
 */
public class FSMDiagramBatch extends DNamedElementDiagram {

	private final FSMDiagramConfiguration configuration;

	/**
	 * The FSM model to import.
	 */
	private final FSMModel model;

	private final String title;

	private final FSMTransitionTableData transitionTableData;

	/**
	 * The diagram generator.
	 */
	private static final DGenerator.Builder<FSMDiagramBatch, FSMDScene> generatorBuilder = DGenerator.Builder
			.create(FSMDiagramBatch.class)
			.addPhase((DPhase<FSMDiagramBatch, KNode>) FSMDiagramPhases::makeBatchDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph)
			.addPhase(FSMDiagramPhases::convertToScene);

	/**
	 * Creates a Diagram
	 * 
	 * @param element
	 *            where we will execute the diagram.
	 * @param title
	 *            the diagram title
	 * @param model
	 *            FSM model to convert.
	 * @param transitionTableData
	 *            the transition table data
	 * @param configuration
	 *            the diagram configuration
	 */
	public FSMDiagramBatch(IRfNamedElement element, String title,
			FSMModel model, FSMTransitionTableData transitionTableData,
			FSMDiagramConfiguration configuration) {
		// The base class receives a fixed prefix and a null third argument; the title is kept
		// separately in this class.
		super(element, "FSMs of ", null);

		this.title = title;
		this.model = model;
		this.configuration = configuration;
		this.transitionTableData = transitionTableData;
	}

	/**
	 * @return the generator of this diagram
	 */
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		// Each call builds a new generator for this instance from a shared static builder.
		return generatorBuilder.build(this);
	}

	public FSMDiagramConfiguration getConfiguration() {
		return configuration;
	}

	public FSMModel getModel() {
		return model;
	}

	public String getTitle() {
		return title;
	}

	public FSMTransitionTableData getTransitionTableData() {
		return transitionTableData;
	}

}
