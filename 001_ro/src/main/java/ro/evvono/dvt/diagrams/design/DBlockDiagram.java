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
 * A block diagram of a design element: the element as one block with its ports.
 */
public class DBlockDiagram extends DTopPathDiagram {

	/**
	 * Unlike schematic and flow diagrams, block collection creates no memory accessor.
	 */
	private static final DGenerator.Builder<DBlockDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DBlockDiagram.class)
			.addPhase((DPhase<DBlockDiagram, KNode>) DDesignPhases::collectBlockDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	public DBlockDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath path) {
		// Block diagrams are not elaborated.
		super(namedElement, "Block of ", config, path, false);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}
}
