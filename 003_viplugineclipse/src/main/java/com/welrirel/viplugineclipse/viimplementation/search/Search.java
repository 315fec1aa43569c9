/*
 * Base for the search engines. Subclasses implement the full search with mode, and the other
 * overloads forward to it. The overloads that take a query and direction but no case argument, or
 * take a mode, record that query and direction so searchNext and searchPrevious can repeat them.
 * The nested classes are constants compared by identity.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

public abstract class Search {

	public static final class Direction {
		public static final Direction FORWARD = new Direction();
		public static final Direction BACKWARD = new Direction();
	}

	public static final class Mode {
		public static final Mode NEW = new Mode();
		public static final Mode NEXT = new Mode();
		public static final Mode PREVIOUS = new Mode();
	}

	public static final class CaseSensitive {
		public static final CaseSensitive DEFAULT = new CaseSensitive();
		public static final CaseSensitive TRUE = new CaseSensitive();
		public static final CaseSensitive FALSE = new CaseSensitive();
	}

	/**
	 * Starting at "" rather than null lets the null checks below pass before any search has run,
	 * with a null direction.
	 */
	private String _lastSearch = "";
	private Direction _lastDirection;

	protected Search() {
	}

	public Region searchNext(final String text, final int startPos, final CaseSensitive caseInSensitive, final long timestamp) {
		if (_lastSearch != null) {
			// Repeats the last query in its recorded direction, in NEXT mode.
			return search(text, _lastSearch, _lastDirection, Search.Mode.NEXT, startPos, caseInSensitive, timestamp);
		}
		return null;
	}

	public Region searchNext(final String text, final int startPos, final long timestamp) {
		if (_lastSearch != null) {
			return search(text, _lastSearch, _lastDirection, Search.Mode.NEXT, startPos, CaseSensitive.DEFAULT,
					timestamp);
		}
		return null;
	}

	/**
	 * PREVIOUS mode makes implementations step against the recorded direction.
	 */
	public Region searchPrevious(final String text, final int startPos, final long timestamp) {
		if (_lastSearch != null) {
			return search(text, _lastSearch, _lastDirection, Search.Mode.PREVIOUS, startPos, CaseSensitive.DEFAULT,
					timestamp);
		}
		return null;
	}

	public Region search(final String text, final String searchString, final Direction direction, final int startPos,
			final long timestamp) {
		return search(text, searchString, direction, startPos, CaseSensitive.DEFAULT, timestamp);
	}

	public Region search(final String text, final String searchString, final Direction direction, final int startPos,
			final CaseSensitive caseInSensitive, final long timestamp) {
		// A null query returns null without changing the recorded search.
		if (searchString == null) {
			return null;
		}

		this._lastSearch = searchString;
		this._lastDirection = direction;

		return search(text, searchString, direction, Search.Mode.NEW, startPos, caseInSensitive, timestamp);
	}

	public abstract Region search(String text, String searchString, Direction newdirection, Mode mode, int startPos,
			CaseSensitive caseInSensitive, long timestamp);

	/**
	 * Replaces only the query; the last direction stays as it was.
	 */
	public void setLastSearch(final String searchString) {
		_lastSearch = searchString;
	}

	public Region search(final String text, final String searchString, final Direction direction, final Search.Mode mode, final int startPos,
			final long timestamp) {
		if (searchString == null) {
			return null;
		}
		this._lastSearch = searchString;
		this._lastDirection = direction;
		return search(text, searchString, direction, mode, startPos, CaseSensitive.DEFAULT, timestamp);
	}
}
