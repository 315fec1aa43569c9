package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.diagrams.filters.IDiagramFilter;

public interface ICHFilter extends IDiagramFilter {

	enum CHFilterKind {
		INSTANCE,
		TYPE,
		TRANSACTION_TYPE,
		PORT,
		PORT_TYPE
	}

	default boolean matchesPattern(String objectName) {

		Pattern namePattern = getNamePattern();

		// An empty name always matches, as does a filter without a name pattern.
		if (!objectName.isEmpty() && namePattern != null
				&& !namePattern.matcher(objectName).matches()) {
			return false;
		}

		return true;
	}
	
	default boolean matchesPath(String objectPath, boolean checkHidden) {

		if (objectPath == null || objectPath.isEmpty()) {
			return false;
		}

		// With checkHidden set, a filter that is neither hidden nor reduced never matches.
		if (!isHidden() && checkHidden && !isReduced()) {
			return false;
		}

		String path = "";
		if (objectPath.contains("/")) {
			// Splits "a/b/c" into path "a/b/" (keeping the trailing slash) and name "c"; with no
			// slash the path is empty.
			path = objectPath.substring(0, objectPath.lastIndexOf('/') + 1);
		}
		String name = objectPath.substring(objectPath.lastIndexOf('/') + 1);

		if (!getKey().isEmpty()) {
			Pattern pathPattern = getPathPattern();

			// With a non-empty key and a path pattern, a name with no path never matches.
			if (pathPattern != null
					&& (path.isEmpty() || !pathPattern.matcher(path).matches())) {
				return false;
			}
		}

		Pattern namePattern = getNamePattern();

		// A label of ".*" matches any non-empty name without using the name pattern.
		if ((name == null || name.isEmpty()) || (!getLabel().equals(".*") && (namePattern == null
				|| !namePattern.matcher(name).matches()))) {
			return false;
		}

		return true;
	}

	/**
	 * @return the kinds of the filter
	 */
	Set<CHFilterKind> getKinds();

	/**
	 * @return whether the rule is looked up by element kind (a color rule); the filter set keeps the
	 *         others in its global list, which is applied in order
	 */
	boolean isKindFilter();

	/**
	 * @return the name pattern of the filter
	 */
	Pattern getNamePattern();

	/**
	 * @return the path pattern of the filter
	 */
	Pattern getPathPattern();
}
