/*
 * Holds the settings read from a ruleset's configuration section: architecture, module name and
 * path, annotations, flags, length limits, line ranges and ignored rules. Ruleset.loadChecks
 * copies most of these into the project's own configuration, while line ranges and ignored rules
 * are only passed on for building checks. The booleans default to false and the two length limits
 * default to 0 when they are never set.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;

public class RulesetConfiguration {
    private RulesetArchitecture architecture;
    private String moduleName;
    private String modulePath;
    private AnnotationManager annotations;
    private boolean strict;
    private boolean verbose;
    private boolean reportOnly;
    private int maxLineLength;
    private int maxNameLength;

    /**
     * Maps a string key to a pair of integers. The map is kept by reference, so clear also empties
     * the map of whoever supplied it.
     */
    private Map<String, DVTPair<Integer, Integer>> lineRanges;
    private Set<String> ignoredRules;

    private boolean active;

    public RulesetArchitecture getArchitecture() {
        return architecture;
    }

    public void setArchitecture(RulesetArchitecture architecture) {
        this.architecture = architecture;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModulePath() {
        return modulePath;
    }

    public void setModulePath(String modulePath) {
        this.modulePath = modulePath;
    }

    public AnnotationManager getAnnotations() {
        return annotations;
    }

    public void setAnnotations(AnnotationManager annotations) {
        this.annotations = annotations;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setReportOnly(boolean reportOnly) {
        this.reportOnly = reportOnly;
    }

    public boolean isReportOnly() {
        return reportOnly;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxNameLength(int maxNameLength) {
        this.maxNameLength = maxNameLength;
    }

    public int getMaxNameLength() {
        return maxNameLength;
    }

    public void setLineRanges(Map<String, DVTPair<Integer, Integer>> lineRanges) {
        this.lineRanges = lineRanges;
    }

    public Map<String, DVTPair<Integer, Integer>> getLineRanges() {
        return lineRanges;
    }

    public void setIgnoredRules(Set<String> ignoredRules) {
        this.ignoredRules = ignoredRules;
    }

    public Set<String> getIgnoredRules() {
        return ignoredRules;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Only the two collections are emptied in place; every other setting is kept.
     */
    public void clear() {
        if (lineRanges != null) {
            lineRanges.clear();
        }
        if (ignoredRules != null) {
            ignoredRules.clear();
        }
    }
}
