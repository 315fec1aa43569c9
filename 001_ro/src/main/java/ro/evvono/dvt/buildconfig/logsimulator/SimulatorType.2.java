package ro.evvono.dvt.buildconfig.logsimulator;

import java.util.EnumSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;

/**
 * Declaration order matters: SimulatorDetection tries detection patterns in this order and picks
 * the first match.
 */
public enum SimulatorType {

    VCS(VCSLogSimulatorParser.INSTANCE, Constants.vcsPattern, IBuildConfigParserConstants.VCS_TOOL_COMPATS),
    IRUN(IRunLogSimulatorParser.INSTANCE, Constants.irunPattern, EnumSet.of(ToolCompat.IUS_IRUN)),
    XRUN(XRunLogSimulatorParser.INSTANCE, Constants.xrunPattern, EnumSet.of(ToolCompat.XCELIUM_XRUN)),
    QRUN(QRunLogSimulatorParser.INSTANCE, Constants.qrunPattern, EnumSet.of(ToolCompat.QUESTA_QRUN)),
    QUESTA(QuestaLogSimulatorParser.INSTANCE, Constants.vcomVlogPattern, IBuildConfigParserConstants.QUESTA_TOOL_COMPATS);

    private final LogSimulatorParser parser;
    private final Pattern detectionPattern;
    private final EnumSet<ToolCompat> toolCompats;


    private SimulatorType(LogSimulatorParser parser, Pattern detectionPattern, EnumSet<ToolCompat> toolCompats) {
        this.parser = parser;
        this.detectionPattern = detectionPattern;
        this.toolCompats = toolCompats;
    }

    public LogSimulatorParser getParser() {
        return this.parser;
    }

    public Pattern getDetectionPattern() {
        return detectionPattern;
    }

    /**
     * Returns the first element of the set in EnumSet iteration order, which is the ToolCompat
     * declaration order; the set must not be empty or this throws.
     */
    public ToolCompat getToolCompat() {
        return toolCompats.iterator().next();
    }

    /**
     * Case-insensitive lookup by constant name after trimming, so " xrun " yields XRUN; null,
     * blank or unknown names yield null.
     */
    public static SimulatorType from(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        if (name.isEmpty()) {
            return null;
        }
        for (SimulatorType simulator : SimulatorType.values()) {
            if (simulator.name().equalsIgnoreCase(name)) {
                return simulator;
            }
        }
        return null;
    }

    private static class Constants {
        /**
         * Word boundaries stop matches inside longer words, e.g. "vcs" in "vcsrc" does not match,
         * while "vcs:" does.
         */
        public static final Pattern vcsPattern = Pattern.compile("\\bvcs\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern xrunPattern = Pattern.compile("\\bxrun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern irunPattern = Pattern.compile("\\birun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern qrunPattern = Pattern.compile("\\bqrun\\b", Pattern.CASE_INSENSITIVE);
        public static final Pattern vcomVlogPattern = Pattern.compile("\\b(vcom|vlog)\\b", Pattern.CASE_INSENSITIVE);
    }
}
