package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;

/**
 * Data shared by the netlist gates while they are built: the dummy ports created for instances whose design is not
 * known, so each instance gets the same dummy ports each time its ports are looked up.
 */
public enum NLCache {
	/**
	 * A single map serves the whole application, across every netlist build.
	 */
	INSTANCE;

	/**
	 * Keyed by identity, so instance elements are matched by reference and not by equals.
	 */
	private final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = Collections
			.synchronizedMap(new IdentityHashMap<IRfInstanceElement, Set<DummyPort>>());

	/**
	 * Returns the synchronized map itself, so iterating over it must hold the map's lock.
	 */
	public Map<IRfInstanceElement, Set<DummyPort>> getDummyPortMap() {
		return dummyPortMap;
	}
}
