package ro.evvono.pssdt.model.reflection;

public enum ExecBlockKind {
	PRE_SOLVE, POST_SOLVE, POST_ACTIVITY, BODY, HEADER, DECLARATION, RUN_START, RUN_END, INIT_UP, INIT_DOWN, FILE, NONE, SOLVE_COMPOUND, SOLVE, SOLVE_REUSE_VALUE;

	@Override
	public String toString() {
		// The lower-cased constant name is the text shown for the kind, so renaming a constant
		// changes that text.
		return name().toLowerCase();
	}

	/**
	 * Consider run-time code all 3 exec block types: run_start, run_end, body
	 * 
	 * @return true for a run-time exec block
	 */
	public boolean isRuntime() {
		// Only run_start, run_end and body count as run-time; every other kind, NONE included, is
		// not.
		if (this != RUN_START && this != RUN_END && this != BODY)
			return false;

		return true;
	}

	public boolean isInit() {
		if (this != INIT_UP && this != INIT_DOWN)
			return false;

		return true;
	}

	/**
	 * Only the two init kinds are mutable, the inverse of isInit().
	 */
	public boolean isImmutable() {
		if (this == INIT_UP || this == INIT_DOWN) {
			return false;
		}

		return true;
	}

}
