/*
 * Enumerates the kinds of diagram menu actions. Actions that open a new editor store their kind,
 * such as SHOW_SOURCES or SHOW_CONNECTIONS_BETWEEN, in that editor's configuration.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

public enum DMenuActionKind {

	SEPARATOR, GO_TO_SOURCE, GO_TO_DECLARATION, 
	STEP_INTO, STEP_OUT, TRACE_DRIVE_AND_LOAD, 
	
	SHOW_CONNECTIONS, SHOW_CONNECTIONS_BETWEEN, 
	SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC, SHOW_IN_PF_DIAGRAM, 
	
	DELETE, 
	
	EXPAND, COLLAPSE, 
	
	SHOW_SOURCES, SHOW_DESTINATIONS, 
	
	ADD, ADD_WITH_DRIVERS, ADD_WITH_LOADS, 

	REVEAL, ADD_PORTS, ADD_ALL_SIGNALS

}
