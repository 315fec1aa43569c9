/*
 * Keeps a running total over the RelevantInfo objects merged into it, remembers the largest single
 * total and its name, and turns these into average, max and max-name metrics.
 */
package ro.evvono.dvt.statistics;

import java.util.ArrayList;
import java.util.List;

public class RelevantInfo {
    public int total;
    int max;
    String maxName;
    
    public RelevantInfo(String name) {
        maxName = name;
    }
    
    /**
     * The test is strict and max starts at 0, so ties keep the earlier name; merging totals 5, 9,
     * 9 gives total 23 and max 9, and the calls return true, true, false.
     */
    public boolean update(RelevantInfo other) {
        total += other.total;
        if(other.total > max) {
            max = other.total;
            maxName = other.maxName;
            return true;
        } else {
            return false;
        }
    }
    
    public List<Metric> toMetrics(String baseName, int count) {
        List<Metric> result = new ArrayList<Metric>();
        // Float division and then rounding: a total of 23 over a count of 3 is 7.67, reported as
        // 8.
        result.add(new Metric.LongMetric("Average " + baseName, (long)Math.round((float)total/count)));
        result.add(new Metric.LongMetric("Max " + baseName, max));
        result.add(new Metric.StringMetric("Max " + baseName + " Name",  maxName));
        return result;
    }
}
