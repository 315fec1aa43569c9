package ro.evvono.dvt.buildconfig.splitinvocation;

/**
 * 
 * Container class for the split invocation options.
 * 
 * Two arguments are used for generating build config invocations: either number
 * of lines or number of dv files per build config invocation.
 * 
 * The enabled flag is used for enabling or disabling the split mode.
 * 
 */
public class SplitInvocationConfig {

	/* default build config split threshold */
	public static final Long DEFAULT_THRESHOLD = Long.valueOf(100000);

	private boolean dv;

	private boolean nofLines;

	private Long threshold;

	private boolean enabled;

	/**
	 * The threshold is stored as given and may be null; nothing here applies DEFAULT_THRESHOLD in
	 * its place.
	 */
	public SplitInvocationConfig(boolean dv, boolean nofLines, Long threshold, boolean enabled) {
		this.dv = dv;
		this.nofLines = nofLines;
		this.threshold = threshold;
		this.enabled = enabled;
	}

	public boolean getDv() {
		return dv;
	}

	public boolean getNofLines() {
		return nofLines;
	}

	public Long getThreshold() {
		return threshold;
	}

	public boolean getEnabled() {
		return enabled;
	}

    /**
     * Used when no explicit maxSize is given; maxSize itself may be null.
     */
    public final static Long defaultMaxSize = 100000L;

    private boolean parallel;
    private boolean verbose;
    private Long maxSize;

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
