package ro.evvono.dvt.diagrams.uml;

import org.eclipse.core.resources.IProject;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * A UML diagram of a model: collected into a KLay graph, laid out and converted to a scene.
 */
public class UMLDiagram implements DDiagram {

	/**
	 * Shared by every diagram. The phases run in order: model to KLay graph, layout, then scene.
	 * Each phase's output type must match the next phase's input type.
	 */
	private static final DGenerator.Builder<UMLDiagram, DUMLScene> generatorBuilder = DGenerator.Builder
			.create(UMLDiagram.class)
			.addPhase((DPhase<UMLDiagram, KNode>) UMLDiagramPhases::collectDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph)
			.addPhase(UMLDiagramPhases::toScene);

	private final String label;
	private final String diagramName;
	private final UMLModel model;

	/**
	 * @param label the long title
	 * @param diagramName the short title, also used as file name on export
	 * @param model the model drawn
	 */
	public UMLDiagram(String label, String diagramName, UMLModel model) {
		this.label = label;
		this.diagramName = diagramName;
		this.model = model;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return generatorBuilder.build(this);
	}

	public UMLModel getModel() {
		return model;
	}

	public String getDiagramName() {
		return diagramName;
	}

	@Override
	public IProject getProject2() {
		// A diagram without a model has no project.
		return model != null ? model.getProject() : null;
	}

	@Override
	public String getName() {
		// getName and getDiagramName both return the short title.
		return diagramName;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
