package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * A bit set of port label options; it can come from saved preferences, from diagram parameters or
 * from explicit flags.
 */
public class NLPortLabelOptions {

	public static enum NLPortLabelOptionsFlag {
		
		DIAGRAM_SHOW_PORT_WIDTH,
		DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE;
		
		/**
		 * Bit for this flag: ordinal 0 gives 1 and ordinal 1 gives 2.
		 */
		public long value() {
			return 1L << ordinal();
		}
		
	}
	
	private long flags;
	
	
	
	/**
	 * Used when there are no parameters; it reads the current preference values.
	 */
	private static NLPortLabelOptions defaultOptions() {
		NLPortLabelOptions options = new NLPortLabelOptions();
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, PrefConst.isDiagramShowPortWidth());
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, PrefConst.isDiagramShowPortFullyQualifiedType());
		return options;
	}

	
	public static NLPortLabelOptions fromParameters(NLParameters params) {
		if (params == null) {
			return defaultOptions();
		}
		NLPortLabelOptions options = new NLPortLabelOptions();
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, params.showsPortWidth());
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, params.showsFullyQualifiedPortName());
		return options;
	}
	
	
	/**
	 * Null varargs or null entries give options with no flags set.
	 */
	public static NLPortLabelOptions fromFlags(NLPortLabelOptionsFlag... flags) {
		NLPortLabelOptions options = new NLPortLabelOptions();
		if (flags == null) {
			return options;
		}
		for (NLPortLabelOptionsFlag flag : flags) {
			options.addFlag(flag);
		}
		return options;
	}
	
	
	private NLPortLabelOptions addFlag(NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return this;
		}
		this.flags |= flag.value();
		return this;
	}
	
	
	private NLPortLabelOptions removeFlag(NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return this;
		}
		long value = flag.value();
		if ((flags & value) != 0) {
			flags &= ~value;
		}
		return this;
	}
	
	
	private NLPortLabelOptions setFlag(NLPortLabelOptionsFlag flag, boolean value) {
		if (value) {
			addFlag(flag);
		}
		else {
			removeFlag(flag);
		}
		return this;
	}
	
	
	/**
	 * A null flag asks whether no option is set at all.
	 */
	public boolean hasFlag(NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return flags == 0L ? true : false;
		}
		return (flags & flag.value()) != 0 ? true : false; 
	}
	
	
	
}
