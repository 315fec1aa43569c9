/*
 * Kinds a gate can take; getInstanceAncestor climbs through BLOCK parents and stops at INSTANCE.
 */
package ro.evvono.dvt.diagrams.netlist.model;

public enum NLGateKind {

	INSTANCE,
	DESIGN,
	BLOCK,
	PORT,
	LOGIC,
	BUNDLE,

	POWER_DOMAIN,
	POWER_SWITCH,
	REFACTORING_OK,
	REFACTORING_SIDE_EFFECT,
	REFACTORING_SIDE_UNCONNECTED,
	REFACTORING_INVISIBLE_GATE,
	IMPLICIT

}
