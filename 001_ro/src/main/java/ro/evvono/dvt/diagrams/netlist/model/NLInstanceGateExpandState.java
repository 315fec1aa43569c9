package ro.evvono.dvt.diagrams.netlist.model;

/**
 * How much of an instance gate's content the diagram shows.
 */
public enum NLInstanceGateExpandState {
	/** the content is hidden, the gate is drawn as a block */
	COLLAPSED,
	/** only part of the content is shown */
	PARTIALLY_EXPANDED,
	/** all of the content is shown */
	EXPANDED,
	/** the gate itself is not shown */
	INVISIBLE;
}
