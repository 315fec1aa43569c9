package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.design.block.BlockDiagram2Engine;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A block diagram of a design element drawn without a graph layout: the element as one block with
 * its ports listed on its sides, as the block diagram engine draws it.
 */
public class DBlockDiagram2 extends DNamedElementDiagram {

	/**
	 * This builder has a single phase. The engine returns the drawn group directly, so there is no
	 * graph layout and no scene conversion.
	 */
	private static final DGenerator.Builder<DBlockDiagram2, DGroup> GENERATOR_BUILDER = DGenerator.Builder
			.create(DBlockDiagram2.class)
			.addPhase((DPhase<DBlockDiagram2, DGroup>) (diagram, monitor) -> BlockDiagram2Engine.INSTANCE
					.makeBlockDiagram2(diagram.getNamedElement(), monitor));

	public DBlockDiagram2(IRfNamedElement namedElement) {
		// This diagram has no config and no element path.
		super(namedElement, "Block of ", null);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}
}
