/*
 * Pairs a port instance and an optional pool item with an inferred-action index. Both getters
 * return the stored object resolved through the given scenario's restore. A null field returns
 * null without calling restore.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;

public class FieldPoolItemCandidate implements Serializable {

	private static final long serialVersionUID = 1L;

	private PortInstance portInstance;
	private PoolItem poolItem;
	/**
	 * Stored exactly as passed in; this class never checks or changes it.
	 */
	private int usedInferredActionIndex;

	public FieldPoolItemCandidate(PortInstance portInstance, PoolItem poolItem, int index) {
		this.portInstance = portInstance;
		this.poolItem = poolItem;
		usedInferredActionIndex = index;
	}

	public PortInstance getPortInstance(Scenario scenario) {
		if (portInstance == null) {
			return null;
		}

		return scenario.restore(this.portInstance);
	}

	public PoolItem getPoolItem(Scenario scenario) {
		if (poolItem == null) {
			return null;
		}

		return scenario.restore(this.poolItem);
	}

	public int getUsedInferredActionIndex() {
		return usedInferredActionIndex;
	}

	public boolean hasPool() {
		// Depends only on the pool item; the port may still be present when this is false.
		if (poolItem != null) {
			return true;
		}

		return false;
	}
}
