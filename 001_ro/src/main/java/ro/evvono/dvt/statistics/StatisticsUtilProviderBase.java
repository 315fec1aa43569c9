/*
 * Base class for language-specific statistics reports. generateReport stores the preferences and
 * runs collectMetrics, which fills a metric list through the add methods. It then renders each
 * metric as a line of text and drops the list. collectMetrics reads build duration and memory from
 * the project given by getLangProject, then walks getParserPaths, skipping paths for which accept
 * is true, and sums the FileInfo counts from analyzeFile. A cancel seen by reportProgress stops
 * collection early, and the report keeps whatever was added before it; buildSummary is a separate
 * static header that never touches the list.
 */
package ro.evvono.dvt.statistics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.MemUtils;

public abstract class StatisticsUtilProviderBase {
    
    /**
     * collectMetrics stores this for reportProgress; when it is null, progress is never shown and
     * cancellation is never seen.
     */
    protected IProgressMonitor progressMonitor;    
    
    /**
     * This is null except between initMetrics and clearMetrics, so every add method needs
     * initMetrics to have run first, as collectMetrics ensures.
     */
    private ArrayList<Metric> metrics;
    
    protected static final String NOT_AVAILABLE = "N/A";
    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");    
    
    protected StatisticsPreferenceModel preferences;
    
    public void addInfo(Info info) {
        metrics.addAll(info.getMetrics());        
    }
    
    public void addLongMetric(String name, long value) {
        metrics.add(new Metric.LongMetric(name,value));
    }
    
    public void addStringMetric(String name, String value) {
        metrics.add(new Metric.StringMetric(name,value));
    }
    
    public void addSimpleMetric(String name) {
        metrics.add(new Metric.SimpleMetric(name));
    }  
    
    /**
     * A null list is ignored; otherwise the entries are appended after those already added, in
     * their own order.
     */
    public void addMetrics(ArrayList<Metric> metrics) {
        if (metrics == null) {
            return;
        } 
        this.metrics.addAll(metrics);            
    }

    public void addSeparator() {
        metrics.add(new Metric.SeparatorMetric());            
    }    
    
    public void initMetrics() {
        metrics = new ArrayList<Metric>();
    }

    public void clearMetrics() {
        metrics = null;
    }    
    
    /**
     * Puts one '=' under each character of the text, so "Abc" becomes Abc, a line break and ===,
     * with no line break at the end.
     */
    private static String underline(String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(value + LINE_SEPARATOR);
        for (int i=0; i < value.length(); i++) builder.append('=');         
        return builder.toString();
    }
    
    /**
     * Built without the metric list. The four system lines depend on the collect-system-info
     * preference, and the load line after that block is appended whatever the setting.
     */
    public static String buildSummary(IProject project,
            StatisticsPreferenceModel preferences) 
    {                  
        StringBuilder result = new StringBuilder();        
        result.append(underline("General statistics") + LINE_SEPARATOR + LINE_SEPARATOR);
        result.append("Project name : \"" + project.getName() + "\"" + LINE_SEPARATOR);
        if(preferences.isCollectSystemInfo()) {            
            result.append("OS information : " + DVTProfilingUtils.getOSInfo() + LINE_SEPARATOR);            
            result.append("CPU information : " + DVTProfilingUtils.getCPUInfo() + LINE_SEPARATOR);         
            result.append("Memory information : " + DVTProfilingUtils.getMemoryInfo() + LINE_SEPARATOR);             
            result.append("Load information : " + DVTProfilingUtils.getLoadInfo() + LINE_SEPARATOR);             
        }       
        result.append("Load information : " + DVTProfilingUtils.getLoadInfo() + LINE_SEPARATOR);                     
        return result.toString();
    }
    
    public String generateReport(IProject project, 
            IProgressMonitor progressMonitor, StatisticsPreferenceModel preferences) 
    {        
        // Set before collecting so that subclass hooks can read the preferences while
        // collectMetrics runs.
        this.preferences = preferences;
        collectMetrics(project,progressMonitor);                
        StringBuilder result = new StringBuilder("");        
        // Separator and simple metrics are checked before the general case, because otherwise they
        // would print as a name followed by " : " and an empty value.
        for(Metric metric : metrics) {
            if(metric instanceof  Metric.SeparatorMetric) {
                result.append(LINE_SEPARATOR);                                
            } else if(metric instanceof  Metric.SimpleMetric) {
                result.append(metric.name + LINE_SEPARATOR);                                
            } else {
                result.append(metric.name + " : " + metric.getValue() + LINE_SEPARATOR);                    
            }
        }        
        // Drops the rendered list so that the next call starts from a fresh one built by
        // initMetrics.
        clearMetrics();
        return result.toString();
    }    
    
    protected void collectMetrics(IProject project, IProgressMonitor progressMonitor) {
       
        // initialize        
        this.progressMonitor = progressMonitor;
        reportProgress("Initializing ...", false);
        initMetrics();
        // The heading is added first as a simple metric, after two line breaks and underlined, so
        // it prints as a title block.
        addSimpleMetric(LINE_SEPARATOR + LINE_SEPARATOR 
                + underline(getHeading()) + LINE_SEPARATOR);
        IRfSingleLangProject langProject = getLangProject(project);
        // With no language project, the report holds only the heading.
        if (langProject == null) return;
        long lastBuildTimeS = langProject.getLastFullBuildDuration();        
        long lastBuildMemorySize = langProject.getLastFullBuildMemoryAllocation();
        // performance statistics
        if (!reportProgress("Collecting performance statistics ...", false)) return;
        addLongMetric("Full Build Duration (sec)", lastBuildTimeS);
        // When memory statistics are off, a hint string takes the place of the value, so the row
        // still appears.
        if(MemUtils.collectMemoryStatistics) {            
			addLongMetric("Full Build Memory (MB)", lastBuildMemorySize);
        } else {
            addStringMetric("Full Build Memory (MB)",
                    "Set $DVT_COLLECT_MEMORY_STATISTICS to 'true' for memory statistics.");
        }
        // file statistics
        if (!reportProgress("Collecting file statistics ...", true)) return;
        FileInfoWrapper fileInfoWrapper = collectFileStatistics(langProject);
        // Null means a cancel came during the file loop; the performance rows added before it stay
        // in the report.
        if(fileInfoWrapper == null) return;
        addSeparator();
        addLongMetric("Nof Files", fileInfoWrapper.fileCount);         
        addLongMetric("Nof Lines", fileInfoWrapper.totals.lineCount);         
        addLongMetric("Nof Code Lines", fileInfoWrapper.totals.codeLines);
        // This is integer division of two longs, so 12000 code lines over 7 seconds gives 1714; a
        // zero duration shows N/A instead of dividing by zero.
        addStringMetric("Nof Code Lines/sec", 
            lastBuildTimeS == 0 ? "N/A" : String.valueOf(fileInfoWrapper.totals.codeLines / lastBuildTimeS));
        addLongMetric("Nof Code Chars", fileInfoWrapper.totals.codeChars);
        addLongMetric("Nof Comment Lines", fileInfoWrapper.totals.commentLines);
        addLongMetric("Nof Empty Lines", fileInfoWrapper.totals.emptyLines);
        // minFile and maxFile stay null when no path passed the accept filter, and these rows are
        // then left out.
        if(fileInfoWrapper.minFile != null) {
        	addLongMetric("Min File Size (lines)", fileInfoWrapper.minFile.lineCount);            
            addStringMetric("Min File Name", fileInfoWrapper.minFile.getFileName());
        }            
        if(fileInfoWrapper.maxFile != null) {
        	addLongMetric("Max File Size (lines)", fileInfoWrapper.maxFile.lineCount);
            addStringMetric("Max File Name", fileInfoWrapper.maxFile.getFileName());            
        }
        // Rounded float division: 1000 lines over 3 files is 333.33, shown as 333; with no counted
        // files the value is N/A.
        addStringMetric("Average File Size", 
                fileInfoWrapper.fileCount == 0 ? "N/A" :  
                    String.valueOf(Math.round((float)fileInfoWrapper.totals.lineCount /
                                              fileInfoWrapper.fileCount)));
        // Code characters per code line, e.g. 4500 characters over 100 lines gives 45; with no
        // code lines the value is N/A.
        addStringMetric("Average Line Size (chars)", 
                fileInfoWrapper.totals.codeLines == 0 ? "N/A" : 
                    String.valueOf(Math.round((float)fileInfoWrapper.totals.codeChars /
                                               fileInfoWrapper.totals.codeLines)));
    }

    /**
     * Returns null if a cancel is seen before any path, which discards the partial totals;
     * otherwise the counts cover only the paths that accept did not skip.
     */
    private FileInfoWrapper collectFileStatistics(IRfSingleLangProject langProject) {
        List<ParserPath> parserPaths = getParserPaths(langProject);
        FileInfoWrapper fileInfoWrapper = new FileInfoWrapper();
        for (ParserPath parserPath : parserPaths) {
            if (!reportProgress("Collecting file statistics for " + parserPath + " ...", false)) return null;
            if(accept(parserPath.path)) continue;
            fileInfoWrapper.fileCount++;
            FileInfo fileInfo = analyzeFile(parserPath.path);
            // The strict comparisons keep the first file among equals: line counts 10, 4, 4, 20
            // pick the first 4-line file as min and the 20-line file as max.
            if(fileInfoWrapper.minFile != null) {
                if(fileInfoWrapper.minFile.lineCount > fileInfo.lineCount) {
                    fileInfoWrapper.minFile = fileInfo;
                }
            } else {
                fileInfoWrapper.minFile = fileInfo;
            }
            if(fileInfoWrapper.maxFile != null) {                    
                if(fileInfoWrapper.maxFile.lineCount < fileInfo.lineCount) {
                    fileInfoWrapper.maxFile = fileInfo;
                }
            } else {
                fileInfoWrapper.maxFile = fileInfo;
            }              
            fileInfoWrapper.totals.lineCount += fileInfo.lineCount;
            fileInfoWrapper.totals.commentLines += fileInfo.commentLines;  
            fileInfoWrapper.totals.codeLines += fileInfo.codeLines;
            fileInfoWrapper.totals.emptyLines += fileInfo.emptyLines;   
            fileInfoWrapper.totals.codeChars += fileInfo.codeChars;
        }    
        return fileInfoWrapper;
    }
    
    /**
     * Returns false only when a monitor exists and reports a cancel, and callers then abandon
     * collection.
     */
    protected boolean reportProgress(String taskName, boolean incrementWorked) {
        if (progressMonitor == null) return true;
        if (progressMonitor.isCanceled()) return false;
        progressMonitor.setTaskName(taskName); 
        if (incrementWorked) progressMonitor.worked(1);
        return true;
    }

    // true for paths that are left out of the file statistics
    protected abstract boolean accept(Object value);
    
    // true when the list is null or holds an element for which accept is false
    protected boolean acceptAll(List<?> list) {
        if (list == null) return true;
        for (Object value : list) {
            if (!accept(value)) return true;
        }
        return false;
    }

    /**
     * Running state of one file-statistics pass: the summed counts, the number of counted files,
     * and the smallest and largest file by line count.
     */
    private static class FileInfoWrapper {
        /**
         * Accumulator for the summed counts; it gets the N/A placeholder as its name because it
         * stands for no single file.
         */
        public FileInfo totals = new FileInfo(NOT_AVAILABLE);
        public int fileCount;
        public FileInfo minFile;
        public FileInfo maxFile;
    }
    
    /**
     * These are the hooks for subclasses. getHeading gives the underlined heading, and
     * getLangProject may return null to end the report after the heading. getParserPaths lists the
     * files, and analyzeFile has to return a non-null FileInfo because its fields are read at
     * once.
     */
    public abstract String getTitle();
    protected abstract String getHeading();
    protected abstract IRfSingleLangProject getLangProject(IProject project);
    protected abstract List<ParserPath> getParserPaths(IRfSingleLangProject langProject);
    protected abstract FileInfo analyzeFile(String fileName);
}
