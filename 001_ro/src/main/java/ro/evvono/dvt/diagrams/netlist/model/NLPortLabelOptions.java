package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Port label display options packed as bits of a long, one bit per flag ordinal.
 * <p>
 * A bit set of port label options; it can come from saved preferences, from diagram parameters or
 * from explicit flags.
 */
public class NLPortLabelOptions {



	public static enum NLPortLabelOptionsFlag {
		// enables port width visualization
		DIAGRAM_SHOW_PORT_WIDTH, 
		DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE;
		
		/**
		 * DIAGRAM_SHOW_PORT_WIDTH is 1, DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE is 2.
		 */
		public long value() {
			long shiftValue = ordinal();
			return 1L << shiftValue;
		}
	}

	private long flags;
	
	// ================

	/**
	 * Creates the options using default values loaded from preferences store 
	 */
	private static NLPortLabelOptions fromPreferences() {

		final NLPortLabelOptions opts = new NLPortLabelOptions();
		opts.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, PrefConst.isDesignDiagramsDiagramPortLabelInfos());
		opts.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, PrefConst.isDesignDiagramsDiagramShowFullyQualifiedType());
		return opts;
	}

	/*
	 * Loads options state from given parameters
	 */
	public static NLPortLabelOptions fromParameters(final NLParameters params) {
		// Null parameters fall back to the preference store defaults.
		if(params == null) return fromPreferences();
		
		final NLPortLabelOptions opts = new NLPortLabelOptions();
		
		opts.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, params.isShowPortWidth());
		// The fully qualified name parameter drives the fully qualified type option.
		opts.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, params.isShowFullyQualifiedName());
		return opts;
	}
	
	/**
	 * Creates the options using the given flags 
	 */
	public static NLPortLabelOptions ofFlags(final NLPortLabelOptionsFlag... flags) {
		final NLPortLabelOptions opts = new NLPortLabelOptions();
		// A null varargs array gives options with no flags; null entries in the array are skipped
		// by addFlag().
		if(flags == null) return opts;
		for(final NLPortLabelOptionsFlag flag : flags) {
			opts.addFlag(flag);
		}
		return opts;
	}
	
	// ================ private methods
	
	private NLPortLabelOptions addFlag(final NLPortLabelOptionsFlag flag) {
		if(flag == null) return this;
		flags |= flag.value();
		return this;
	}
	
	private NLPortLabelOptions removeFlag(final NLPortLabelOptionsFlag flag) {
		if(flag == null) return this;
		final long flagValue = flag.value();
		if((flags & flagValue) != 0L) {
			flags &= ~flagValue;
		}
		return this;
	}
	
	private NLPortLabelOptions setFlag(final NLPortLabelOptionsFlag flag, final boolean value) {
		if(value) {
			addFlag(flag);
		} else {
			removeFlag(flag);
		}
		return this;
	}
	
	// ================ public methods
	
	public boolean hasFlag(final NLPortLabelOptionsFlag flag) {
		// A null flag asks whether no option is set at all.
		if(flag == null) return (flags == 0L);
		
		if((flags & flag.value()) != 0L) return true;
		return false;
	}
	
	
	
	/**
	 * Used when there are no parameters; it reads the current preference values.
	 */
	private static NLPortLabelOptions defaultOptions() {
		NLPortLabelOptions options = new NLPortLabelOptions();
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, PrefConst.isDesignDiagramsDiagramPortLabelInfos());
		options.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, PrefConst.isDesignDiagramsDiagramShowFullyQualifiedType());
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
	
	
	
}
