package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Wildcard patterns ('*', '?') that select what elaboration skips (or black-boxes). A pattern given
 * with "+not+" selects everything it does not match.
 */
public abstract class ElaborationSkipFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One pattern and its polarity. Equality compares both, so the same pattern with and without
	 * +not+ gives two different entries.
	 */
	private static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		final StringMatcher matcher;
		final boolean allExcept;

		Entry(String pattern, boolean allExcept) {
			this.matcher = new StringMatcher(pattern, false, false, true);
			this.allExcept = allExcept;
		}

		boolean selects(String text) {
			// An exclusive or with allExcept: a +not+ entry selects exactly the texts its pattern
			// does not match.
			return matcher.match(text) != allExcept;
		}

		@Override
		public int hashCode() {
			return Objects.hash(matcher, allExcept);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Entry && ((Entry) obj).allExcept == allExcept && ((Entry) obj).matcher.equals(matcher);
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	/**
	 * @param allExcept select what the pattern does not match
	 */
	public void add(String pattern, boolean allExcept) {
		// Null and empty patterns are dropped, so they never select anything.
		if (pattern != null && !pattern.isEmpty())
			entries.add(new Entry(pattern, allExcept));
	}

	public void mergeFilter(ElaborationSkipFilter other) {
		if (other != null)
			entries.addAll(other.entries);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * @return true if the filter has patterns, so it can skip anything
	 */
	public boolean isEnabled() {
		return !entries.isEmpty();
	}

	/**
	 * @return true if any pattern selects the text
	 */
	protected boolean selects(String text) {
		// A null text is never selected, not even by a +not+ entry.
		if (text == null)
			return false;
		// The entries are OR-ed, so their order does not change the result.
		for (Entry entry : entries) {
			if (entry.selects(text))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class check keeps an instance filter from equaling a module filter that has
		// the same patterns.
		return obj != null && obj.getClass() == getClass() && ((ElaborationSkipFilter) obj).entries.equals(entries);
	}
}
