/*
 * Base class for info holders that keep a count; getRelevantMetrics passes that count to a
 * RelevantInfo, which divides by it for the average.
 */
package ro.evvono.dvt.statistics;

import java.util.Collections;
import java.util.List;

public abstract class Info {
    public int count;

    public List<Metric> getMetrics() {
        return Collections.emptyList();
    }
    
    public List<Metric> getRelevantMetrics(String singleName, RelevantInfo info) {
        return info.toMetrics(singleName, count);
    }    
}
