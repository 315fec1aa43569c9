/*
 * Holds the inputs of one trace-path diagram on top of the title, trace node and config kept by
 * the parent class: a start and end path point, their end sets and chains, and an operation. Its
 * generator runs three phases in order: it collects the diagram into a KNode graph, lays that
 * graph out, then converts it into a design scene. Equality and hashing depend only on the parent
 * state plus the operation and the two path points.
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
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

@SuppressWarnings({ "PMD.CyclomaticComplexity" })
public class DTracePathDiagram extends DTraceDiagram {
	// Each phase's output type feeds the next phase's input: this diagram becomes a KNode, layout
	// maps KNode to KNode, and conversion yields the DDesignScene, so the phases must stay in this
	// order.
	private static final DGenerator.Builder<DTracePathDiagram, DDesignScene> GENERATOR = DGenerator.Builder
			.create(DTracePathDiagram.class)
			.addPhase((DPhase<DTracePathDiagram, KNode>) DDesignPhases::collectTracePathDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph)
			.addPhase(DDesignPhases::convertToScene);

	private final TCPathPoint startPoint;
	private final TCEndSet startEnds;
	private final TCPathChain startChain;

	private final TCEndSet endEnds;
	private final TCPathChain endChain;
	private final TCPathPoint endPoint;

	private final TCOperation operation;

	// Stores every argument as given, with no null checks; all fields are final, so a diagram's
	// trace inputs cannot change after construction.
	public DTracePathDiagram(final String title, final TCNode traceNode, final TCPathPoint startPoint,
			final TCEndSet startEnds, final TCPathChain startChain, final TCEndSet endEnds,
			final TCPathChain endChain, final TCPathPoint endPoint, final TCOperation operation,
			final NLConfig config) {
		super(title, traceNode, config);

		this.startPoint = startPoint;
		this.startEnds = startEnds;
		this.startChain = startChain;

		this.endEnds = endEnds;
		this.endChain = endChain;
		this.endPoint = endPoint;

		this.operation = operation;
	}

	public TCPathPoint getStartPoint() {
		return startPoint;
	}

	public TCEndSet getStartEnds() {
		return startEnds;
	}

	public TCPathChain getStartChain() {
		return startChain;
	}

	public TCEndSet getEndEnds() {
		return endEnds;
	}

	public TCPathChain getEndChain() {
		return endChain;
	}

	public TCPathPoint getEndPoint() {
		return endPoint;
	}

	public TCOperation getOperation() {
		return operation;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		// Binds the shared static builder to this instance on each call.
		return GENERATOR.build(this);
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares; the end sets and chains are left out
		// of both, so two diagrams that differ only there are equal and hash alike.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (operation == null ? 0 : operation.hashCode());
		result = prime * result + (startPoint == null ? 0 : startPoint.hashCode());
		result = prime * result + (endPoint == null ? 0 : endPoint.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain
		// DTracePathDiagram even when all fields agree.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DTracePathDiagram other = (DTracePathDiagram) obj;
		// Operations are compared by reference, not with equals.
		if (operation != other.operation) {
			return false;
		}
		// Path points are compared with equals, and two nulls count as equal.
		if (startPoint == null) {
			if (other.startPoint != null) {
				return false;
			}
		} else if (!startPoint.equals(other.startPoint)) {
			return false;
		}
		if (endPoint == null) {
			if (other.endPoint != null) {
				return false;
			}
		} else if (!endPoint.equals(other.endPoint)) {
			return false;
		}
		return true;
	}
}
