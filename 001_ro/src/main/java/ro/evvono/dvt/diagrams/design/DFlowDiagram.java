package ro.evvono.dvt.diagrams.design;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A flow diagram of a design element: its processes and the signals between them, one level deep.
 */
public class DFlowDiagram extends DTopPathDiagram {

	private static final DGenerator.Builder<DFlowDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DFlowDiagram.class)
			.addPhase((DPhase<DFlowDiagram, KNode>) DDesignPhases::collectFlowDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	public DFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath path, boolean elaborate) {
		super(namedElement, "Flow of ", config, path, elaborate);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}
}
