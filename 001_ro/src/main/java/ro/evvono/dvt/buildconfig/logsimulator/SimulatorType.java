/*
 * Links each supported simulator to its log parser, a case-insensitive whole-word pattern that
 * recognizes it in a log, and the tool compatibility modes it stands for. SimulatorDetection tries
 * the constants in declaration order and scans the file for each one, so the first constant whose
 * pattern matches wins. LogSimulatorManager then calls getParser to scan the logs and
 * getToolCompat to build the +dvt_init+ header.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import java.util.EnumSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;

/**
 * This enumeration lists the types of simulators that can be handled by the
 * automated simulator log file parsing.
 */
public enum SimulatorType {
	//@formatter:off
	VCS   (VCSLogSimulatorParser  .INSTANCE,  Constants.VCS_PATTERN,   IBuildConfigParserConstants.vcsToolCompat           ),
	/**
	 * Declaration order decides detection. VCS is checked against the whole scanned range first,
	 * so a log that mentions both vcs and irun is classified as VCS.
	 */
	IRUN  (IRunLogSimulatorParser .INSTANCE,  Constants.IRUN_PATTERN,  EnumSet.of(ToolCompat.IUS_IRUN)     ),
	XRUN  (XRunLogSimulatorParser .INSTANCE,  Constants.XRUN_PATTERN,  EnumSet.of(ToolCompat.XCELIUM_XRUN)),
	QRUN  (QRunLogSimulatorParser .INSTANCE,  Constants.QRUN_PATTERN,  EnumSet.of(ToolCompat.QUESTA_QRUN) ),
	/**
	 * QUESTA is tried after QRUN, so a log that contains both a qrun line and a vlog line is
	 * classified as QRUN.
	 */
	QUESTA(QuestaLogSimulatorParser.INSTANCE, Constants.QUESTA_PATTERN, IBuildConfigParserConstants.questaToolCompat),
	;
	//@formatter:on

	/* Patterns used to detect the simulator type. */
	private static class Constants {
		/**
		 * The \b word boundaries require whole words. "vcs -full64" matches, while "vcsx" and
		 * "my_vcs" do not, because letters and underscore are word characters.
		 */
		public static final Pattern VCS_PATTERN = Pattern.compile("\\bvcs\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern XRUN_PATTERN = Pattern.compile("\\bxrun\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern IRUN_PATTERN = Pattern.compile("\\birun\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern QRUN_PATTERN = Pattern.compile("\\bqrun\\b", Pattern.CASE_INSENSITIVE);
		/**
		 * Either vcom or vlog identifies a Questa log. The group only joins the two alternatives.
		 */
		public static final Pattern QUESTA_PATTERN = Pattern.compile("\\b(vcom|vlog)\\b", Pattern.CASE_INSENSITIVE);

        public static final Pattern vcsPattern = Pattern.compile("\\bvcs\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern xrunPattern = Pattern.compile("\\bxrun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern irunPattern = Pattern.compile("\\birun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern qrunPattern = Pattern.compile("\\bqrun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern vcomVlogPattern = Pattern.compile("\\b(vcom|vlog)\\b", Pattern.CASE_INSENSITIVE);
	}

	private final LogSimulatorParser parser;
	private final Pattern detectionPattern;
	/**
	 * EnumSet iterates in ToolCompat declaration order rather than insertion order.
	 */
	private final EnumSet<ToolCompat> toolCompats;

	/**
	 * Constructs a new SimulatorType.
	 */
	private SimulatorType(LogSimulatorParser parser, Pattern detectionPattern, EnumSet<ToolCompat> toolCompats) {
		this.parser = parser;
		this.detectionPattern = detectionPattern;
		this.toolCompats = toolCompats;
	}

	public LogSimulatorParser getParser() {
		return this.parser;
	}

	public Pattern getDetectionPattern() {
		return this.detectionPattern;
	}

	public ToolCompat getToolCompat() {
		// Picks the lowest-ordinal mode in the set. An empty set would make next() throw
		// NoSuchElementException.
		return toolCompats.iterator().next();
	}

	/**
	 * Compares against the constant names ignoring case, after trimming. For example, " qrun "
	 * gives QRUN, while null, blank or unknown text gives null.
	 */
	public static SimulatorType from(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();

		if (s.isEmpty()) {
			return null;
		}

		for (SimulatorType simulator : values()) {
			if (simulator.name().equalsIgnoreCase(s)) {
				return simulator;
			}
		}

		return null;
	}
}
