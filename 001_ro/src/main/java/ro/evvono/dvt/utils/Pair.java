package ro.evvono.dvt.utils;

/**
 * A pair read as first and second; the same value pair as DVTPair (key is first, value is second).
 */
public class Pair<F, S> extends DVTPair<F, S> {

	private static final long serialVersionUID = 1L;

	/**
	 * Equality comes from DVTPair, so a Pair and a DVTPair with equal members are equal both ways.
	 */
	public Pair(F first, S second) {
		super(first, second);
	}

	public F first() {
		return getKey();
	}

	public S second() {
		return getValue();
	}
}
