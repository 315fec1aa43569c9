package ro.evvono.dvt.utils;

/**
 * Measures how far a string is from a pattern; 0 means equal, higher means less alike.
 */
public interface IPhoneticDistanceAlgorithm {

	/**
	 * Must give 0 for equal strings, since callers rank by the result.
	 */
	int computeDistance(String str, String pattern);
}
