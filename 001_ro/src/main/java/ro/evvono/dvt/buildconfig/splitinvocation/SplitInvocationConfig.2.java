package ro.evvono.dvt.buildconfig.splitinvocation;

public class SplitInvocationConfig {
    /**
     * Used when no explicit maxSize is given; maxSize itself may be null.
     */
    public final static Long defaultMaxSize = 100000L;

    private boolean parallel;
    private boolean verbose;
    private Long maxSize;
    private boolean enabled;

    public SplitInvocationConfig(boolean parallel, boolean verbose, Long maxSize, boolean enabled) {
        this.parallel = parallel;
        this.verbose = verbose;
        this.maxSize = maxSize;
        this.enabled = enabled;
    }

    public boolean isParallel() {
        return parallel;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
