package ro.evvono.dvt.model.customreport;

import java.util.List;

import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Root object handed to the Freemarker template under "builder"; numeric values are exposed mostly
 * as strings for direct printing.
 */
public class CustomBuildReportModel {

  /* Data coming from the main builder */
  private List<CRProblem> allProblems;
  private List<CRProblemWaiver> allWaivers;
  private List<CRFile> allFiles;
  private StopWatch stopWatch;
  private int nofCompiledLines;
  
  private String version;
  private long heapSize;  
  private String workingDirectory;
  private List<String> arguments;
  private List<String> filterPaths;
  
  public CustomBuildReportModel(List<CRProblem> allProblems,
                                List<CRProblemWaiver> allWaivers,
                                List<CRFile> allFiles,
                                StopWatch stopWatch,
                                int nofCompiledLines,
                                List<String> arguments,
                                List<String> filterPaths) {
    super();
    this.allProblems = allProblems;
    this.allWaivers = allWaivers;
    this.allFiles = allFiles;
    this.stopWatch = stopWatch;
    this.nofCompiledLines = nofCompiledLines;
    this.arguments = arguments;
    this.filterPaths = filterPaths;
    // Working directory, version and heap size are captured once at construction, describing the
    // process that built the report.
    this.workingDirectory = System.getProperty("user.dir");
    this.version = Utils.getVersion();
    // Uses the maximum heap the JVM may use, not the memory in use, converted from bytes to
    // megabytes.
    heapSize = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().maxMemory());
  }

  public List<CRProblem> getAllProblems() {
    return allProblems;
  }

  public List<CRProblemWaiver> getAllWaivers() {
    return allWaivers;
  }
  
  public List<CRFile> getAllFiles() {
    return allFiles;
  }
  /**
   * Returns the formatted total compilation time
   */
  public String getTotalCompilationTimeFormatted() {
    return stopWatch.getElapsedString();
  }
  
    /**
   * Returns the integer value for the total compilation time (in milliseconds)
   */
  public String getTotalCompilationTimeMilliseconds() {
    // Elapsed time is read from the stopwatch on each call, so the value reflects when the
    // template reads it.
    return Long.toString(stopWatch.getElapsedMillis());
  }
  
    /**
   * Returns the number of compiled lines
   */
  public String getNofCompiledLines() {
    return Long.toString(nofCompiledLines);
  }
  
  /**
   * Getter for the current working directory 
   * @return the working directory of the running process (the "user.dir" property)
   */
  public String getWorkingDirectory() {
    return workingDirectory;
  }
  
  /**
   * Getter for the compile arguments list
   * @return the compile arguments
   */
  public List<String> getArguments() {
    return arguments;
  }
  
  /**
   * Getter for the paths used in filtering the reports
   * @return the filter paths
   */
  public List<String> getFilterPaths() {
    return filterPaths;
  }
  
  /**
   * Getter for current version of DVT used in building the project
   * @return the version
   */
  public String getVersion() {
    return version;
  }
  
  /**
   * Getter for the maximum heap size in Mbytes
   * @return the heap size
   */
  public long getHeapSize() {
    return heapSize;
  }
}
