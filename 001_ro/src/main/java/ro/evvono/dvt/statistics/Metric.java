/*
 * Named report entries that StatisticsUtilProviderBase.generateReport turns into text: a separator
 * becomes a blank line, a simple metric prints only its name, and a long or string metric prints
 * as name : value.
 */
package ro.evvono.dvt.statistics;

public abstract class Metric {
    protected String name;

    Metric(String name) {
        this.name = name;
    }

    /**
     * SimpleMetric and SeparatorMetric return this empty default because neither overrides it.
     */
    public String getValue() {
        return "";
    }

    public static class SimpleMetric extends Metric {

        SimpleMetric(String name) {
            super(name);
        }
    }

    public static class SeparatorMetric extends Metric {

        public SeparatorMetric() {
            super("");
        }
    }

    public static class LongMetric extends Metric {
        long value;

        public LongMetric(String name, long value) {
            super(name);
            this.value = value;
        }

        @Override
        public String getValue() {
            return String.valueOf(value);
        }
    }

    public static class StringMetric extends Metric {
        String value;

        public StringMetric(String name, String value) {
            super(name);
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }    
}
