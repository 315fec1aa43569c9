/*
 * Holds the data one custom build report is rendered from: the collected problems, waivers and
 * files, the build stop watch, the line total, the arguments and the filter paths. It also holds
 * environment details captured at construction. Counts are exposed as strings for the template.
 */
package ro.evvono.dvt.model.customreport;

import java.util.List;

import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class CustomBuildReportModel {
	private List<CRProblem> problems;
	private List<CRProblemWaiver> waivers;
	private List<CRFile> files;
	private StopWatch stopWatch;
	private int nofCompiledLines;
	private String version;
	private long heapSize;
	private String workingDirectory;
	private List<String> arguments;
	private List<String> filterPaths;

	public CustomBuildReportModel(List<CRProblem> problems, List<CRProblemWaiver> waivers, List<CRFile> files
			,StopWatch stopWatch, int nofCompiledLines, List<String> arguments, List<String> filterPaths) {
		super();
		this.problems = problems;
		this.waivers = waivers;
		this.files = files;
		this.stopWatch = stopWatch;
		this.nofCompiledLines = nofCompiledLines;
		this.arguments = arguments;
		this.filterPaths = filterPaths;
		// Working directory, tool version and maximum heap are read once here, so they describe
		// the JVM at the moment the model is built.
		this.workingDirectory = System.getProperty("user.dir");
		this.version = Utils.getVersion();
		// maxMemory is in bytes; the helper turns it into megabytes for display.
		this.heapSize = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().maxMemory());
	}

	public List<CRProblem> getAllProblems() {
		return problems;
	}
	
	public List<CRProblemWaiver> getAllWaivers(){
		return waivers;
	}
	
	public List<CRFile> getAllFiles(){
		return files;
	}

	/**
	 * Reads the stop watch when called, not at construction, so the time shown depends on when the
	 * template asks for it.
	 */
	public String getTotalCompilationTimeFormatted() {
		return stopWatch.getFormattedElapsed();
	}
	
	public String getTotalCompilationTimeMilliseconds(){
		return Long.toString(stopWatch.getElapsedMillis());
	}
	
	public String getNofCompiledLines() {
		return Long.toString(nofCompiledLines);
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public List<String> getArguments() {
		return arguments;
	}

	public List<String> getFilterPaths() {
		return filterPaths;
	}
	
	public String getVersion() {
		return version;
	}

	public long getHeapSize() {
		return heapSize;
	}


  /* Data coming from the main builder */
  private List<CRProblem> allProblems;
  private List<CRProblemWaiver> allWaivers;
  private List<CRFile> allFiles;

}
