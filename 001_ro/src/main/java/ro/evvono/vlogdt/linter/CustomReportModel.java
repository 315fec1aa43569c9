/*
 * Holds everything a custom lint report needs in one object: check, hit, file, autocorrect, waiver
 * and pre-waiver lists, the check, hit and compare summaries, the pass flag, timings and run
 * details. Nearly every value arrives through the constructor and is returned as stored, without
 * copying. The constructor also works out a split of hits into autocorrected and non-autocorrected
 * lists. It also captures the tool version, the working directory and the maximum heap size at
 * that moment. getFiles(boolean) chooses between two file lists, and getEnvVar is the only getter
 * that computes something when called.
 */
package ro.evvono.vlogdt.linter;

import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public class CustomReportModel {

	private List<CheckInfo> checks;
	private List<HitInfo> hits;
	/**
	 * Both lists are derived from hits in the constructor rather than passed in.
	 */
	private List<HitInfo> autocorrectedHits;
	private List<HitInfo> nonAutocorrectedHits;
	/**
	 * Both file lists are passed in; getFiles(boolean) returns allFiles for true and files for
	 * false, and getFiles() returns files.
	 */
	private List<FileInfo> allFiles;
	private List<FileInfo> files;
	private List<String> annotationNames;

	private ChecksSummary checksSummary;
	private HitsSummary hitsSummary;
	private CompareSummary compareSummary;

	private boolean passed;
	private int nofCompiledLines;
	private long lintRunTime;
	private long buildRunTime;
	private long licenseWaitTime;
	private String version;
	private List<EditInfo> autocorrectEdits;
	private List<ErrorInfo> autocorrectErrors;
	private List<WaiverInfo> waivers;
	private List<PreWaiverInfo> preWaivers;
	private List<CheckInfo> autocorrectEnabledChecks;
	private List<String> autocorrectedFiles;
	private List<String> versions;
	private List<String> upcomingMajorVersions;
	private String workingDirectory;
	/**
	 * Maximum JVM heap from Runtime.maxMemory, converted by convertByteToMb when the model is
	 * built.
	 */
	private long heapSize;
	private List<String> arguments;
	private List<String> filterPaths;

	/**
	 * Lists are kept by reference, so later changes made by the caller show through the getters.
	 * hits must not be null because it is streamed here.
	 */
	public CustomReportModel(List<CheckInfo> checks, List<HitInfo> hits,
			List<FileInfo> allFiles,
			List<FileInfo> files, List<EditInfo> autocorrectEdits, List<ErrorInfo> autocorrectErrors,
			List<WaiverInfo> waivers, List<PreWaiverInfo> preWaivers,
			List<CheckInfo> autocorrectEnabledChecks, List<String> annotationNames,
			ChecksSummary checksSummary, HitsSummary hitsSummary,
			CompareSummary compareSummary, boolean passed, int nofCompiledLines,
			long lintRunTime, long buildRunTime, long licenseWaitTime,
			List<String> autocorrectedFiles, List<String> versions, List<String> upcomingMajorVersions,
			List<String> arguments, List<String> filterPaths) {
		this.checks = checks;
		this.hits = hits;
		// Each entry of hits goes into exactly one list because the two filters are complements:
		// with three hits of which only one has a non-empty edit list, the lists get one and two
		// entries. The split is taken once, so edits attached to a hit after construction do not
		// move it.
		this.autocorrectedHits = hits.stream().filter(hit -> hit.isAutocorrected())
				.collect(Collectors.toList());
		this.nonAutocorrectedHits = hits.stream().filter(hit -> !hit.isAutocorrected())
				.collect(Collectors.toList());
		this.allFiles = allFiles;
		this.files = files;
		this.autocorrectEdits = autocorrectEdits;
		this.autocorrectErrors = autocorrectErrors;
		this.waivers = waivers;
		this.preWaivers = preWaivers;
		this.autocorrectEnabledChecks = autocorrectEnabledChecks;
		this.annotationNames = annotationNames;
		this.checksSummary = checksSummary;
		this.hitsSummary = hitsSummary;
		this.compareSummary = compareSummary;
		this.passed = passed;
		this.nofCompiledLines = nofCompiledLines;
		this.lintRunTime = lintRunTime;
		this.buildRunTime = buildRunTime;
		this.licenseWaitTime = licenseWaitTime;
		this.version = Utils.getVersion();
		this.autocorrectedFiles = autocorrectedFiles;
		this.versions = versions;
		this.upcomingMajorVersions = upcomingMajorVersions;
		this.arguments = arguments;
		this.filterPaths = filterPaths;
		// Read from the JVM user.dir property when the model is built, not when the report is
		// rendered.
		this.workingDirectory = System.getProperty("user.dir");
		this.heapSize = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().maxMemory());
	}

	public ChecksSummary getChecksSummary() {
		return checksSummary;
	}

	public HitsSummary getHitsSummary() {
		return hitsSummary;
	}

	public List<CheckInfo> getChecks() {
		return checks;
	}

	public List<HitInfo> getHits() {
		return hits;
	}

	public List<HitInfo> getAutocorrectedHits() {
		return autocorrectedHits;
	}

	public List<HitInfo> getNonAutocorrectedHits() {
		return nonAutocorrectedHits;
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	public List<FileInfo> getFiles(boolean useAllFiles) {
		if (!useAllFiles) {
			return files;
		}
		return allFiles;
	}

	public List<EditInfo> getAutocorrectEdits() {
		return autocorrectEdits;
	}

	public List<ErrorInfo> getAutocorrectErrors() {
		return autocorrectErrors;
	}

	public List<WaiverInfo> getWaivers() {
		return waivers;
	}

	public List<PreWaiverInfo> getPreWaivers() {
		return preWaivers;
	}

	public List<CheckInfo> getAutocorrectEnabledChecks() {
		return autocorrectEnabledChecks;
	}

	public boolean isPassed() {
		return passed;
	}
	
	public List<String> getAnnotationNames(){
		return annotationNames;
	}

	/**
	 * Expands system-variable references in the given text through DVTUtilsCommon with the
	 * LEAVE_UNREPLACED policy; nothing is cached, so each call resolves again.
	 */
	public String getEnvVar(String variable) {
		return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(variable,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED, null);
	}

	public int getNofCompiledLines() {
		return nofCompiledLines;
	}

	public String getVersion() {
		return version;
	}

	public long getLintRunTime() {
		return lintRunTime;
	}

	public long getBuildRunTime() {
		return buildRunTime;
	}

	public long getLicenseWaitTime() {
		return licenseWaitTime;
	}

	public CompareSummary getCompareSummary() {
		return compareSummary;
	}

	public List<String> getAutocorrectedFiles() {
		return this.autocorrectedFiles;
	}

	public List<String> getVersions() {
		return versions;
	}

	public List<String> getUpcomingMajorVersions() {
		return upcomingMajorVersions;
	}

    public String getWorkingDirectory() {
        return this.workingDirectory;
    }
    
    public long getHeapSize() {
        return this.heapSize;
    }
       
    public List<String> getArguments() {
		return arguments;
	}

	public List<String> getFilterPaths() {
		return filterPaths;
	}
}
