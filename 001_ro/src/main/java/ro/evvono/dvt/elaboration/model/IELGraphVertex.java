package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.utils.IDVTMapElement;

/**
 * Vertex of an elaboration graph
 *
 * @param <P>
 *            the key type
 */
public interface IELGraphVertex<P> extends IDVTMapElement<P> {
	/**
	 * Reset
	 */
	void reset();

	/**
	 * Mark element as visited
	 */
	void markVisited();

	/**
	 * Return the index of this vertex
	 */
	int getIndex();

	/**
	 * Compute key. Used as the map key of this vertex.
	 */
	P computeKey();

	/**
	 * The key is recomputed on every call and is not cached, so it follows any change to the
	 * fields computeKey reads.
	 */
	@Override
	public default P getKey() {
		return computeKey();
	}

	/**
	 * Vertices hold nothing extra to release by default.
	 */
	@Override
	public default void deepClean() {
	}
}
