package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Various properties that are passed between NL elements (gates, ports).
 * 
 */
public class NLParameters {

	/**
	 * Each flag is one bit of a long, so the enum can hold at most 64 constants. Reordering the
	 * constants changes their bit values.
	 */
	public static enum NLParametersFlag {
		IS_VISIBLE,
		INNER_VISIBLE,
		OUTER_VISIBLE,
		IS_FOCUSED,
		IS_ACTION_SELECTED,
		IS_ENCLOSING_ACTION_SELECTED,
		IS_RELEVANT,
		IS_DELETED,
		IS_FILTERED,
		TO_EXPAND,
		TO_COLLAPSE,
		
		IS_PLAIN_ASSIGN,
		IS_BIDIRECTIONAL_EDGE,
		IS_GATE_WITH_FLOW_CONNECTION,
		IS_GATE_AS_BLOCK,		
		IS_PRIMITIVE_INSTANCE,
		IS_UNKNOWN_DESIGN_PORT,
		IS_PORT_IN_PORT_CONNECTION,
		
		IS_TRACE_SOURCE,
		IS_TRACE_DESTINATION,
		IS_TRACE_START,
		IS_DETAILED_LOGIC_GATE,
		SHOW_SOURCES,
		SHOW_DESTINATIONS,
		
		IS_REFACTORING_CONFLICT,
		IS_REFACTORING_INITIAL_GATE,
		
		SCHEMATIC_SHOW_CONSTANTS,
		
		DIAGRAM_SHOW_PORT_WIDTH,
		DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME;
		
		/**
		 * Bit for this flag, e.g. IS_VISIBLE (ordinal 0) gives 1 and IS_FOCUSED (ordinal 3) gives
		 * 8.
		 */
		public long value() {
			return 1L << ordinal();
		}
		
	}
	
	private long flags = 0L;
	private ElementPath path;
	
	
	
	/**
	 * Fresh parameters that start with only IS_VISIBLE set.
	 */
	public static final NLParameters defaults() {
		return new NLParameters().addFlag(NLParametersFlag.IS_VISIBLE);
	}
	
	
	public NLParameters addFlag(NLParametersFlag flag) {
		if (flag == null) {
			return this;
		}
		this.flags |= flag.value();
		return this;
	}
	
	
	public NLParameters removeFlag(NLParametersFlag flag) {
		if (flag == null) {
			return this;
		}
		long value = flag.value();
		if ((flags & value) != 0) {
			flags &= ~value;
		}
		return this;
	}
	
	
	public NLParameters clearFlags() {
		flags = 0L;
		return this;
	}
	
	
	public NLParameters setFlag(NLParametersFlag flag, boolean value) {
		if (value) {
			addFlag(flag);
		}
		else {
			removeFlag(flag);
		}
		return this;
	}
	
	
	/**
	 * A null flag asks whether no flag is set at all, so it returns true only when the mask is
	 * zero.
	 */
	public boolean hasFlag(NLParametersFlag flag) {
		if (flag == null) {
			return flags == 0L ? true : false;
		}
		return (flags & flag.value()) != 0 ? true : false; 
	}
	
	
	/**
	 * True if any bit of the mask is set, e.g. mask 0b11 matches IS_VISIBLE or INNER_VISIBLE.
	 */
	public boolean hasAnyFlag(long mask) {
		return (flags & mask) != 0 ? true : false;
	}
	
	
	public boolean isVisible() {
		return hasFlag(NLParametersFlag.IS_VISIBLE);
	}
	
	public boolean showsPortWidth() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH);
	}
	
	public boolean showsFullyQualifiedPortName() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME);
	}
	
	
	/**
	 * Flags are listed in declaration order, each followed by " | ", trailing separator included;
	 * empty when no flag is set.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (NLParametersFlag flag : NLParametersFlag.values()) {
			if ((flags & flag.value()) != 0) {
				sb.append(flag).append(" | ");
			}
		}
		return sb.toString();
	}
	


	public NLParameters setPath(ElementPath path) {
		this.path = path;
		return this;
	}
	
	
	public ElementPath getPath() {
		return path;
	}
	
	
	public boolean hasPath() {
		if (path != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Flags are copied by value, but the path reference is shared with the copy.
	 */
	public NLParameters copy() {
		NLParameters params = new NLParameters();
		params.flags = flags;
		params.path = path;
		return params;
	}


}
