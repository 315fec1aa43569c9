package ro.evvono.dvt.model;

/**
 * Holds the current stage of the batch build, set by the compilers and read from other threads.
 */
public class BuildStateProvider {

	private static final BuildStateProvider INSTANCE = new BuildStateProvider();

	/**
	 * Volatile, so a state set by a compiler thread is seen at once by readers on other threads.
	 */
	private volatile BuildState state = BuildState.NOT_BUILDING;

	public static BuildStateProvider getInstance() {
		return INSTANCE;
	}

	public void setState(BuildState state) {
		this.state = state;
	}

	public BuildState getBuildState() {
		return state;
	}
}
