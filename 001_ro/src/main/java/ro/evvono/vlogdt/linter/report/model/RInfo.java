/*
 * Carries the metadata of one linter run for a report: source and target refs, tool and ruleset,
 * timing, exit code, per-name counts, status flags and project details. Instances come from the
 * nested Builder, which fills in defaults for missing input, or from the copy constructor, and
 * setters can adjust them later. Getters return fields as stored, except summary and details,
 * which read as empty strings when unset.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RInfo {
    private String name;
    private String sourceRef;
    private String targetRef;
    private String commitId;
    private String ruleSet;
    private String tool;
    private String version;
    private List<String> warnings;
    private String reportPath;
    /**
     * Filled from text by withComplete but from a boolean by setComplete.
     */
    private boolean complete;
    private int exitCode;
    /**
     * Maps a name to a count. withCounts turns null into an empty map, while setCounts stores
     * whatever it is given, including null.
     */
    private Map<String, Integer> counts;
    private long startTime;
    private long endTime;
    /**
     * Stored separately from startTime and endTime; this class never derives one value from the
     * others.
     */
    private long duration;
    private boolean changed;
    private boolean failed;
    private boolean skipped;
    private String summary;
    private String details;
    private boolean enabled;
    private boolean verified;
    /**
     * Kept as a string. The builder stores undefined for null, while setHitChunkCount stores null
     * as given.
     */
    private String hitChunkCount;
    private String date;
    private String projectName;
    private String projectPath;
    private boolean incremental;
    private int hitLimit;
    private boolean preWaiversEnabled;
    private boolean multiReport;
    private String firstReportName;
    private String secondReportName;
    private boolean preview;
    private String rulesetPath;
    /** RFC 1123 time of the run, read when the date is in another form */
    private String timestamp;
    private boolean compilationErrors;

    /**
     * Leaves every field at its Java default: null references, false flags and zero numbers. The
     * Builder starts from this state.
     */
    public RInfo() {
    }

    /**
     * Copies each field by assignment, so warnings and counts are the same list and map objects as
     * other's. Changes to their contents show in both instances.
     */
    public RInfo(RInfo other) {
        super();

        this.name = other.name;
        this.sourceRef = other.sourceRef;
        this.targetRef = other.targetRef;
        this.commitId = other.commitId;
        this.ruleSet = other.ruleSet;
        this.tool = other.tool;
        this.version = other.version;
        this.warnings = other.warnings;
        this.reportPath = other.reportPath;
        this.complete = other.complete;
        this.exitCode = other.exitCode;
        this.counts = other.counts;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.duration = other.duration;
        this.changed = other.changed;
        this.failed = other.failed;
        this.skipped = other.skipped;
        this.summary = other.summary;
        this.details = other.details;
        this.enabled = other.enabled;
        this.verified = other.verified;
        this.hitChunkCount = other.hitChunkCount;
        this.date = other.date;
        this.projectName = other.projectName;
        this.projectPath = other.projectPath;
        this.incremental = other.incremental;
        this.hitLimit = other.hitLimit;
        this.preWaiversEnabled = other.preWaiversEnabled;
        this.multiReport = other.multiReport;
        this.firstReportName = other.firstReportName;
        this.secondReportName = other.secondReportName;
        this.preview = other.preview;
        this.rulesetPath = other.rulesetPath;
        this.timestamp = other.timestamp;
        this.compilationErrors = other.compilationErrors;
    }

    /**
     * Writes straight into the single RInfo created in its constructor. Each string method
     * replaces null with undefined, so a string field passed through the builder reads undefined
     * rather than null. Fields never passed to the builder keep their defaults.
     */
    public static class Builder {
        private static String DEFAULT_VALUE = "undefined";
        private RInfo info;

        public Builder() {
            info = new RInfo();
        }

        public Builder withName(String name) {
            info.name = name == null ? DEFAULT_VALUE : name;
            return this;
        }

        public Builder withSourceRef(String sourceRef) {
            info.sourceRef = sourceRef == null ? DEFAULT_VALUE : sourceRef;
            return this;
        }

        public Builder withTargetRef(String targetRef) {
            info.targetRef = targetRef == null ? DEFAULT_VALUE : targetRef;
            return this;
        }

        public Builder withCommitId(String commitId) {
            info.commitId = commitId == null ? DEFAULT_VALUE : commitId;
            return this;
        }

        public Builder withRuleSet(String ruleSet) {
            info.ruleSet = ruleSet == null ? DEFAULT_VALUE : ruleSet;
            return this;
        }

        public Builder withTool(String tool) {
            info.tool = tool == null ? DEFAULT_VALUE : tool;
            return this;
        }

        public Builder withVersion(String version) {
            info.version = version == null ? DEFAULT_VALUE : version;
            return this;
        }

        public Builder withWarnings(List<String> warnings) {
            // Copies the list, so later changes to the caller's list do not reach the info. Null
            // becomes a one-element list holding undefined, not an empty list.
            info.warnings = new ArrayList<String>(warnings == null ? Arrays.asList(DEFAULT_VALUE) : warnings);
            return this;
        }

        public Builder withReportPath(String reportPath) {
            info.reportPath = reportPath == null ? DEFAULT_VALUE : reportPath;
            return this;
        }

        public Builder withComplete(String complete) {
            // Parses text: only true, in any letter case, gives true. Null and any other text give
            // false.
            info.complete = complete == null ? false : Boolean.parseBoolean(complete);
            return this;
        }

        public Builder withExitCode(int exitCode) {
            info.exitCode = exitCode;
            return this;
        }

        public Builder withCounts(Map<String, Integer> counts) {
            // Null becomes an empty map here, unlike the string fields, which become undefined.
            info.counts = counts != null ? counts : new HashMap<>();
            return this;
        }

        public Builder withStartTime(long startTime) {
            info.startTime = startTime;
            return this;
        }

        public Builder withEndTime(long endTime) {
            info.endTime = endTime;
            return this;
        }

        public Builder withDuration(long duration) {
            info.duration = duration;
            return this;
        }

        public Builder withChanged(boolean changed) {
            info.changed = changed;
            return this;
        }

        public Builder withFailed(boolean failed) {
            info.failed = failed;
            return this;
        }

        public Builder withSkipped(boolean skipped) {
            info.skipped = skipped;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            info.enabled = enabled;
            return this;
        }

        public Builder withVerified(boolean verified) {
            info.verified = verified;
            return this;
        }

        public Builder withHitChunkCount(String hitChunkCount) {
            info.hitChunkCount = hitChunkCount == null ? DEFAULT_VALUE : hitChunkCount;
            return this;
        }

        public Builder withDate(String date) {
            info.date = date == null ? DEFAULT_VALUE : date;
            return this;
        }

        public Builder withProjectName(String projectName) {
            info.projectName = projectName == null ? DEFAULT_VALUE : projectName;
            return this;
        }

        public Builder withProjectPath(String projectPath) {
            info.projectPath = projectPath == null ? DEFAULT_VALUE : projectPath;
            return this;
        }

        public Builder withIncremental(boolean incremental) {
            info.incremental = incremental;
            return this;
        }

        public Builder withHitLimit(int hitLimit) {
            info.hitLimit = hitLimit;
            return this;
        }

        public Builder withPreWaiversEnabled(boolean preWaiversEnabled) {
            info.preWaiversEnabled = preWaiversEnabled;
            return this;
        }

        public Builder withPreview(boolean preview) {
            info.preview = preview;
            return this;
        }

        public Builder withRulesetPath(String rulesetPath) {
            info.rulesetPath = rulesetPath == null ? DEFAULT_VALUE : rulesetPath;
            return this;
        }

        public Builder withCompilationErrors(boolean compilationErrors) {
            info.compilationErrors = compilationErrors;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Calling with methods after build changes
         * the info already returned, and a second build returns the same object.
         */
        public RInfo build() {
            return info;
        }

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an empty string when no summary was set. The builder has no method for summary, so
     * only setSummary or the copy constructor fills it.
     */
    public String getSummary() {
        return summary != null ? summary : "";
    }

    public String getDetails() {
        return details != null ? details : "";
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    /**
     * Null becomes an empty string here, while withRuleSet stores undefined for null, so ruleSet
     * can hold either form.
     */
    public void setRuleSet(String ruleSet) {
        this.ruleSet = ruleSet == null ? "" : ruleSet;
    }

    public String getCommitId() {
        return commitId;
    }

    public String getRuleSet() {
        return ruleSet;
    }

    public String getTool() {
        return tool;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    /**
     * Stores the list as given, including null, without the copy and default that withWarnings
     * applies.
     */
    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }

    public void setCounts(Map<String, Integer> counts) {
        this.counts = counts;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Filled by withCompilationErrors or the copy constructor, since the class has no setter for
     * it.
     */
    public boolean hasCompilationErrors() {
        return compilationErrors;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getHitChunkCount() {
        return hitChunkCount;
    }

    public String getDate() {
        return date;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public int getHitLimit() {
        return hitLimit;
    }

    public boolean isPreWaiversEnabled() {
        return preWaiversEnabled;
    }

    public boolean isMultiReport() {
        return multiReport;
    }

    public String getFirstReportName() {
        return firstReportName;
    }

    public String getSecondReportName() {
        return secondReportName;
    }

    public boolean isPreview() {
        return preview;
    }

    public String getRulesetPath() {
        return rulesetPath;
    }

    /**
     * The builder has no methods for multiReport or the two report names, so these setters or the
     * copy constructor fill them.
     */
    public void setMultiReport(boolean multiReport) {
        this.multiReport = multiReport;
    }

    public void setFirstReportName(String firstReportName) {
        this.firstReportName = firstReportName;
    }

    public void setSecondReportName(String secondReportName) {
        this.secondReportName = secondReportName;
    }

    /** The number of hit chunks (js/data1.js ...) the report is split into. */
    public void setHitChunkCount(String hitChunkCount) {
        this.hitChunkCount = hitChunkCount;
    }

}
