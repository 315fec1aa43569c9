package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;

/**
 * An interval of integer values, the part that domains and their sub-domains share.
 */
public interface ISubDomain {

	/**
	 * @return the smallest value, null when empty
	 */
	BigInteger getLowerBound();

	/**
	 * @return the largest value, null when empty
	 */
	BigInteger getUpperBound();

	/**
	 * @return the number of values
	 */
	BigInteger size();

	/**
	 * Callers check this before reading the bounds, which are null for an empty interval.
	 */
	boolean isEmpty();

	/**
	 * @return a copy of this interval
	 */
	ISubDomain copy();

	/**
	 * Builds an interval of the same kind covering from to to.
	 */
	ISubDomain newDomain(BigInteger from, BigInteger to);
}
