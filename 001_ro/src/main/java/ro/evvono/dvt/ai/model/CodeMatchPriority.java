package ro.evvono.dvt.ai.model;

/**
 * Where a code match was found; a lower priority value is listed first.
 */
public enum CodeMatchPriority {

	/**
	 * Lower numbers are listed first; keep the values distinct when adding a source.
	 */
	ACTIVE_EDITOR(0),
	OPEN_FILES(1),
	RECENT_FILES(2),
	GENERIC_MATCH(3);

	private final int priority;

	private CodeMatchPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
