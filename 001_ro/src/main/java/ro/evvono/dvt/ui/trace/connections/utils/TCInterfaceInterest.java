package ro.evvono.dvt.ui.trace.connections.utils;

/**
 * Describes how a SystemVerilog interface is involved in a connection statement.
 */
public enum  TCInterfaceInterest 
{
	/**
	 * The statement has nothing to do with a SystemVerilog interface
	 */
	NO_INTEREST,
	
	/**
	 * The statement has an interface port that is not associated with a modport. In this case all ports
	 * of the interface are considered
	 */
	INTERFACE_AS_PORT,
	
	/**
	 * The statement has a modport selector.
	 */
	MODPORT_AS_PORT,
	
	/**
	 * the statement is a port connection in which the formal parameter is a port of a SystemVerilog interface. 
	 * This is considered to be a special usage of such a port
	 */
	PORT_OF_INTERFACE,
	
	/**
	 * the statement is a non-port connection in which the expression is a field of a SystemVerilog interface.
	 */
	FIELD_OF_INTERFACE,
	
	/**
	 * the statement is a non-port connection in which the expression is a modport of a SystemVerilog interface.
	 */
	MODPORT_OF_INTERFACE,
	
	/**
	 * the statement is a non-port connection in which the expression is a port of a modport or of a modport clocking block.
	 */
	PORT_OF_MODPORT_OR_CLOCKING_BLOCK,
	
	/**
	 * The statement has an interface port that is not associated with a modport referenced by an instance name.
	 * In this case all ports of the interface are considered.
	 * For example: top.instAxi
	 */
	INTERFACE_AS_INSTANCE,	
	
	/**
	 * The statement has a virtual interface port that is not associated with a modport. In this case all ports
	 * of the interface are considered.
	 */
	VIRTUAL_INTERFACE,
	
	/**
	 * The statement has a virtual modport port.
	 */
	VIRTUAL_MODPORT
	
}
