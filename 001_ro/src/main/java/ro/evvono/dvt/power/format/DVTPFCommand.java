package ro.evvono.dvt.power.format;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Shared parts of the power format commands.
 */
public class DVTPFCommand {

	/**
	 * Orders paths by their "/"-joined text, so the paths of a command come out in the order a
	 * user reads them.
	 */
	public static final Comparator<ElementPath> ePComparator = new Comparator<ElementPath>() {
		@Override
		public int compare(ElementPath p1, ElementPath p2) {
			// The comparison is case-sensitive and character by character, so "top/u10" sorts
			// before "top/u2"; a null path throws.
			return p1.toString("/").compareTo(p2.toString("/"));
		}
	};
}
