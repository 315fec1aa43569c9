/*
 * Describes a trace diagram that covers a whole connection between two ends. Along with the node,
 * caption and config kept by DTraceDiagram, it holds a path point, a start and end set, chain and
 * redundance for each side, and the trace operation. These are handed to the collect phase through
 * getters, and the generator then lays out the graph and converts it to a design scene. Equality
 * and hashing build on the parent's fields. They add the operation, path point, chains and
 * redundances, but leave out the start and end sets.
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
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

public class DTraceAllDiagram extends DTraceDiagram {

	/**
	 * The fields are final and set once in the constructor, so hashCode stays the same for the
	 * object's whole life.
	 */
	private final TCPathPoint pathPoint;
	
	/**
	 * The start and end sets play no part in hashCode or equals, so two diagrams that differ only
	 * in these sets are equal.
	 */
	private final TCEndSet startSet;
	private final TCPathChain startChain;
	private final TCPathRedundance startRedundance;
	
	private final TCEndSet endSet;
	private final TCPathChain endChain;
	private final TCPathRedundance endRedundance;
	
	private final TCOperation operation;
	
	private static final DGenerator.Builder<DTraceAllDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DTraceAllDiagram.class)
			.addPhase((DPhase<DTraceAllDiagram, KNode>) DDesignPhases::collectTraceAllDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	public DTraceAllDiagram(String label, TCNode node, TCPathPoint point, TCEndSet startSet, TCPathChain startChain,
			TCPathRedundance startRedundance, TCEndSet endSet, TCPathChain endChain, TCPathRedundance endRedundance, TCOperation operation, NLConfig config) {
		// The parent derives the project and title from node, so node must not be null.
		super(label, node, config);
		this.pathPoint = point;
		this.startSet = startSet;
		this.startChain = startChain;
		this.startRedundance = startRedundance;
		this.endSet = endSet;
		this.endChain = endChain;
		this.endRedundance = endRedundance;
		this.operation = operation;
	}
	
	public TCPathPoint getPathPoint() {
		return pathPoint;
	}

	public TCEndSet getStartSet() {
		return startSet;
	}

	public TCPathChain getStartChain() {
		return startChain;
	}

	public TCPathRedundance getStartRedundance() {
		return startRedundance;
	}

	public TCEndSet getEndSet() {
		return endSet;
	}

	public TCPathChain getEndChain() {
		return endChain;
	}

	public TCPathRedundance getEndRedundance() {
		return endRedundance;
	}

	public TCOperation getOperation() {
		return operation;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Every null field adds 0. The order of these steps has to stay the same for hashes to be
		// comparable, and each field hashed here is also compared in equals.
		result = prime * result + (startChain == null ? 0 : startChain.hashCode());
		result = prime * result + (startRedundance == null ? 0 : startRedundance.hashCode());
		result = prime * result + (endChain== null ? 0 : endChain.hashCode());
		result = prime * result + (endRedundance == null ? 0 : endRedundance.hashCode());
		result = prime * result + (operation == null ? 0 : operation.hashCode());
		result = prime * result + (pathPoint == null ? 0 : pathPoint.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DTraceAllDiagram other = (DTraceAllDiagram) obj;
		// The operation is compared by reference, not with equals.
		if(operation != other.operation) {
			return false;
		}
		// A null path point matches only another null; the same null-safe pattern repeats for each
		// chain and redundance below.
		if (pathPoint == null) {
			if (other.pathPoint != null) {
				return false;
			}
		} else if (!pathPoint.equals(other.pathPoint))
			return false;
		if (startChain == null) {
			if (other.startChain != null) {
				return false;
			}
		} else if (!startChain.equals(other.startChain))
			return false;
		if (startRedundance == null) {
			if (other.startRedundance != null) {
				return false;
			}
		} else if (!startRedundance.equals(other.startRedundance))
			return false;
		if (endChain== null) {
			if (other.endChain!= null) {
				return false;
			}
		} else if (!endChain.equals(other.endChain))
			return false;
		if (endRedundance == null) {
			if (other.endRedundance!= null) {
				return false;
			}
		} else if (!endRedundance.equals(other.endRedundance))
			return false;
		return true;
	}

}
