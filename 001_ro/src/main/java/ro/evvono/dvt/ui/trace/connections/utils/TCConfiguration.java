package ro.evvono.dvt.ui.trace.connections.utils;

public enum TCConfiguration 
{
	/**
	 * When this flag is set the connectivity graph is an undirected graph.
	 */
	IGNORE_DIRECTION,
	
	IGNORE_CONCAT_AND_ASSIGN_PATTERNS,
	
	IGNORE_CONTINUOUS_ASSIGNS,
	
	IGNORE_PORT_EXPRESSIONS,
	
	IGNORE_COMBINATIONAL_ALWAYS_BLOCKS,
	
	IGNORE_PROCESSES,
	
	IGNORE_NONBLOCKING_ASSIGNMENTS,
	
	/**
	 * Unlike the other flags, this one adds work instead of leaving statements out.
	 */
	COLLECT_WRITERS_AND_READERS
	
	
}
