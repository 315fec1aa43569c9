package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

/**
 * Values shared by the constraints and the variables they make.
 */
public final class ConstraintConstants {

	/**
	 * What a weighted variable draws when every value left has weight zero: no index, so the
	 * choice it stands for fails.
	 */
	public static final BigInteger ZERO_WEIGHT_VALUE = BigInteger.ONE.negate();

	private ConstraintConstants() {
	}
}
