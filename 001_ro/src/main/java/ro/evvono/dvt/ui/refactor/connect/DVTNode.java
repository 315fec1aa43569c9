package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * One node of the design hierarchy tree built by the hook; children may be null for a leaf.
 */
public class DVTNode {
	
	/** Unique id within the hierarchy tree. */
	public long uniqueId;
	public DVTNode parent;
	public ArrayList<DVTNode> children;
	
	public IRfNamedElement rfElement;
	
	/** Type of the instance/variable that instantiates the current rfElement. */
	public IRfNamedElement instanceType;
	
	/** True if the node is a child of a VHDL block or Verilog generate node. */
	public boolean fromBlock;
	
}
