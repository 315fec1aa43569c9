/*
 * Solver settings with defaults: seed 0, no timeout, 32 attempts (one seed each in solve) and
 * incremental search on; Solver increments the seed when an iteration limit is hit.
 */
package ro.evvono.dvt.csp.solver;

public class Options {
	private long seed;
	/**
	 * Milliseconds; zero or less disables the clock check.
	 */
	private long timeout = -1;
	private int maxIterationLimit = 57199;
	private int maxSolverRetries = 32;
	private boolean incrementalSearch = true;

	public final void setSeed(long seed) {
		this.seed = seed;
	}

	public final long getSeed() {
		return seed;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public final void setMaxIterationLimit(int limit) {
		maxIterationLimit = limit;
	}

	public final int getMaxIterationLimit() {
		return maxIterationLimit;
	}

	public final int getMaxSolverRetries() {
		return maxSolverRetries;
	}

	public final void setMaxSolverRetries(int maxSolverSeed) {
		this.maxSolverRetries = maxSolverSeed;
	}

	public boolean isIncrementalSearch() {
		return incrementalSearch;
	}

	public void setIncrementalSearch(boolean incrementalSearch) {
		this.incrementalSearch = incrementalSearch;
	}
}
