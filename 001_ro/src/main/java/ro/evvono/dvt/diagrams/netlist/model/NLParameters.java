/*
 * Bit set of display and state flags plus two optional element paths, passed between netlist
 * gates, ports and connections. Each NLParametersFlag maps to one bit of a long through its
 * ordinal, and the mutators return this so calls can be chained. copy produces a flag set that
 * changes independently but still points to the same path objects.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Various properties that are passed between NL elements (gates, ports).
 */
public class NLParameters {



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
		
		// enables port width visualization
		DIAGRAM_SHOW_PORT_WIDTH, 
		DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME;
		
		/**
		 * The bit is 1 shifted by the ordinal, e.g. IS_FOCUSED with ordinal 3 gives 8. Reordering
		 * the constants changes every stored bit, and a long holds at most 64 of them, since Java
		 * uses only the low six bits of the shift count.
		 */
		public long value() {
			long shiftValue = ordinal();
			return 1L << shiftValue;
		}
	}


	private long flags = 0L;
	private ElementPath elementPath;

	public static final NLParameters ofVisible() {
		final NLParameters params = new NLParameters();
		return params.addFlag(NLParametersFlag.IS_VISIBLE);
	}

	public NLParameters addFlag(final NLParametersFlag flag) {
		if(flag == null) return this;
		flags |= flag.value();
		return this;
	}
	
	public NLParameters removeFlag(final NLParametersFlag flag) {
		if(flag == null) return this;
		final long flagValue = flag.value();
		if((flags & flagValue) != 0L) {
			flags &= ~flagValue;
		}
		return this;
	}
	
	public NLParameters clearFlags() {
		flags = 0L;
		return this;
	}

	public NLParameters setFlag(final NLParametersFlag flag, final boolean value) {
		if(value) {
			addFlag(flag);
		} else {
			removeFlag(flag);
		}
		return this;
	}
	
	public boolean hasFlag(final NLParametersFlag flag) {
		// A null flag asks whether the set is empty: the result is true only when no bit is set at
		// all.
		if(flag == null) return (flags == 0L);
		
		if((flags & flag.value()) != 0L) return true;
		return false;
	}
	
	/**
	 * Takes a raw mask, e.g. IS_VISIBLE.value() | IS_FOCUSED.value(), which is 1 | 8 = 9, and is
	 * true when at least one of those bits is set.
	 */
	public boolean hasAnyFlag(final long flagsMask) {
		if((flags & flagsMask) != 0L) return true;
		return false;
	}
	
	// helpers
	public boolean isVisible() {
		return hasFlag(NLParametersFlag.IS_VISIBLE);
	}

	public boolean isShowPortWidth() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH);
	}
	
	public boolean isShowFullyQualifiedName() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME);
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final NLParametersFlag flag : NLParametersFlag.values()) {
			if((flags & flag.value()) != 0L) {
				// Set flags are listed in ordinal order, each followed by a vertical bar
				// separator, so the text keeps a trailing separator and is empty when no flag is
				// set.
				sb.append(flag).append(" | ");
			}
		}
		
		return sb.toString();
	}
	
	// =================================

	public NLParameters setElementPath(final ElementPath path) {
		this.elementPath = path;
		return this;
	}
	
	public ElementPath getElementPath() {
		return elementPath;
	}
	
	public boolean hasElementPath() {
		if(elementPath == null) return false;
		return true;
	}
	
	// ================
	
	public NLParameters copy() {
		final NLParameters copy = new NLParameters();
		copy.flags = this.flags;
		// Only the references are copied, so both instances share the same ElementPath objects
		// while their flags change independently.
		copy.elementPath = this.elementPath;
		copy.path = this.path;
		return copy;
	}
	private ElementPath path;
	
	
	
	public static final NLParameters defaults() {
		return new NLParameters().addFlag(NLParametersFlag.IS_VISIBLE);
	}
	
	public boolean showsPortWidth() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH);
	}
	
	public boolean showsFullyQualifiedPortName() {
		return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME);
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


}
