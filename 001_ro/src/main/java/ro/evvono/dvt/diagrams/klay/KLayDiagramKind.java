package ro.evvono.dvt.diagrams.klay;

/**
 * The different types of diagrams that can be classified by KLay
 */
public enum KLayDiagramKind {

	/**
	 * Block diagrams
	 */
	BLOCK,

	/**
	 * Flow Diagrams
	 */
	FLOW,

	/**
	 * Schematic
	 */
	SCHEMATIC,

	/**
	 * Hierarchical Schematic
	 */
	HIERARCHICAL_SCHEMATIC,

	/**
	 * Trace Connection
	 */
	TRACE_CONNECTIONS,

	/**
	 * States diagrams
	 */
	FSM,

	/**
	 * UML Class diagrams
	 */
	UML,

	/**
	 * UVM Component hierarchy diagrams
	 */
	COMPONENT,

	/**
	 * Action diagrams
	 */
	ACTION;

	/**
	 * Get the string identifying a diagram ({@link #toString()}).
	 */
	public String getName() {
		// The name is the lower-case constant name, for example HIERARCHICAL_SCHEMATIC gives
		// "hierarchical_schematic".
		return this.toString().toLowerCase();
	}
}
