/*
 * Describes a schematic diagram of one named element down to a given depth, building on
 * DTopPathDiagram for the element, label, config and path. The generator collects a schematic
 * KNode graph, lays it out and converts it to a design scene. Depth is added to the label and to
 * equality, so schematics of the same element at different depths are distinct.
 */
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

public class DSchematicDiagram extends DTopPathDiagram {

	private final int depth;

	private static final DGenerator.Builder<DSchematicDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DSchematicDiagram.class)
			.addPhase((DPhase<DSchematicDiagram, KNode>) DDesignPhases::collectSchematicDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	/**
	 * Passes the fixed prefix "Schematic of " as the label and forwards the elaborate flag.
	 */
	public DSchematicDiagram(int depth, IRfNamedElement namedElement, NLConfig config, ElementPath path,
			boolean elaborate) {
		super(namedElement, "Schematic of ", config, path, elaborate);
		this.depth = depth;
	}
	
	/**
	 * Uses the caller's label unchanged and always passes false for elaborate.
	 */
	public DSchematicDiagram(int depth, IRfNamedElement namedElement, String label, NLConfig config, ElementPath path) {
		super(namedElement, label, config, path, false);
		this.depth = depth;
	}

	public int getDepth() {
		return depth;
	}

	@Override
	public String getLabel() {
		// Depths of 1 or less keep the parent label; depth 3 appends " depth 3".
		if (depth > 1) {
			return super.getLabel() + " depth " + depth;
		}

		return super.getLabel();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the parent hash so that two objects equal under equals, which requires equal
		// parents and equal depth, also hash alike.
		int result = super.hashCode();
		result = prime * result + depth;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Parent fields are checked first, then exact class, then depth, so a subclass instance
		// never equals a DSchematicDiagram.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DSchematicDiagram other = (DSchematicDiagram) obj;
		if (depth != other.depth)
			return false;
		return true;
	}

}
