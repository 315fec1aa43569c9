package ro.evvono.dvt.utils;

import java.util.concurrent.atomic.AtomicLong;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

/**
 * Provides random number distribution functions based on a simple linear congruential generator.
 */
public enum DistributionFunctions {

	/**
	 * Singleton class instance
	 */
	INSTANCE;

	/**
	 * Returns an integer between start and end arguments subject to a uniform distribution.
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param start a minimum number of the distribution
	 * @param end a maximum number of the distribution
	 * @return a generated number
	 */
	public long rtl_dist_uniform(XValueHolderFactory factory, AtomicLong seed, long start, long end) {
		// An empty or reversed range always yields start and does not advance the seed.
		if (start >= end) {
			return start;
		}

		long u;
		// check for edge cases
		if (end != Long.MAX_VALUE) { // avoid overflow end + 1
			// generate a value between the two limits, making sure that it is >= start and < end + 1
			final long endPlusOne = end + 1;
			final double temp = uniform(seed, start, endPlusOne);
			if (temp >= 0.0) {
				u = (long) temp;
			} else {
				// Flooring toward minus infinity for negatives; a plain cast would truncate toward
				// zero and pile two ranges onto 0.
				u = (long) (temp - 1.0);
			}
			if (u < start) {
				u = start;
			}
			if (u >= endPlusOne) {
				u = endPlusOne - 1;
			}
		} else {
			if (start != Long.MIN_VALUE) {
				// When end is Long.MAX_VALUE, end+1 would overflow, so the interval is shifted
				// down by one and 1.0 is added back to the sample.
				final long sPm = start - 1;
				final double temp = uniform(seed, sPm, end) + 1.0;
				if (temp >= 0.0) {
					u = (long) temp;
				} else {
					u = (long) (temp - 1.0);
				}
				if (u <= sPm) {
					u = sPm + 1;
				}
				if (u > end) {
					u = end;
				}
			} else {
				// there is no trick to use, just use the full range
				final double temp = (uniform(seed, start, end) + 2147483648.0) / 4294967295.0 * 4294967296.0 - 2147483648.0;
				// then convert to the proper integer size
				if (temp >= 0.0) {
					u = (long) temp;
				} else {
					u = (long) (temp - 1.0);
				}
			}
		}

		return u;
	}

	/**
	 * Returns an integer subject to a normal distribution with a specified mean and standard deviation.
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param mean a mean of the normal distribution
	 * @param std a standard deviation of the normal distribution
	 * @return a random variable, having a normal distribution with a mean equal to mean and standard
	 *         deviation equal to std
	 */
	public long rtl_dist_normal(XValueHolderFactory f, AtomicLong seed, long mean, long std) {
		final double temp = gaussian(seed, mean, std);
		if (temp >= 0.0) {
			// Rounds half away from zero, so that 2.5 gives 3 and -2.5 gives -3.
			return (long) (temp + 0.5);
		} else {
			return -(long) (-temp + 0.5);
		}
	}

	/**
	 * Returns a random integer subject to the Poisson distribution with a specified mean.
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param mean a mean of the Poisson distribution
	 * @return generated integer number that has a Poisson distribution
	 */
	public long rtl_dist_poisson(XValueHolderFactory factory, AtomicLong seed, long mean) {
		if (mean > 0) {
			return poisson(seed, mean);
		} else {
			factory.reportError("Poisson distribution must have a positive mean");
			return 0;
		}
	}

	/**
	 * Returns a random number subject to the exponential distribution with a specified mean number.
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param mean a mean of the exponential distribution
	 * @return a random number, rounded to the nearest integer, that has an exponential distribution
	 */
	public long rtl_dist_exponential(XValueHolderFactory factory, AtomicLong seed, long mean) {
		if (mean > 0) {
			final double temp = exponential(seed, mean);
			if (temp >= 0.0) {
				return (long) (temp + 0.5);
			} else {
				return -(long) (-temp + 0.5);
			}
		} else {
			factory.reportError("Exponential distribution must have a positive mean");
			return 0;
		}
	}

	/**
	 * Returns a Chi-square distributed random number
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param df degrees of freedom for the Chi-square distribution
	 * @return a random number obtained from the Chi-square distribution generator with the df degree of
	 *         freedom
	 */
	public long rtl_dist_chi_square(XValueHolderFactory factory, AtomicLong seed, long df) {
		if (df > 0) {
			final double temp = chiSquare(seed, df);
			if (temp >= 0.0) {
				return (long) (temp + 0.5);
			} else {
				return -(long) (-temp + 0.5);
			}
		} else {
			factory.reportError("Chi_square distribution must have positive degree of freedom");
			return 0;
		}
	}

	/**
	 * Returns a Student's t distributed random number
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param df degrees of freedom for the Student's t distribution
	 * @return a random number obtained from the Student's t distribution generator with the df degree of
	 *         freedom
	 */
	public long rtl_dist_t(XValueHolderFactory factory, AtomicLong seed, long df) {
		if (df > 0) {
			final double temp = studentT(seed, df);
			if (temp >= 0.0) {
				return (long) (temp + 0.5);
			} else {
				return -(long) (-temp + 0.5);
			}
		} else {
			factory.reportError("t distribution must have positive degree of freedom");
			return 0;
		}
	}

	/**
	 * Returns an Erlangian distributed random number
	 *
	 * @param seed a reference to an integer variable that acts as the seed to the random number generator
	 * @param k k-stage erlang distribution
	 * @param mean average/expected value of the distribution
	 * @return a random number obtained from the Erlang distribution generator
	 */
	public long rtl_dist_erlang(XValueHolderFactory factory, AtomicLong seed, long k, long mean) {
		if (k > 0) {
			final double temp = erlang(seed, k, mean);
			if (temp >= 0.0) {
				return (long) (temp + 0.5);
			} else {
				return -(long) (-temp + 0.5);
			}
		} else {
			factory.reportError("k-stage erlangian distribution must have positive k");
			return 0;
		}
	}

	private double uniform(final AtomicLong seed, final long start, final long end) {
		long k;

		// A zero seed is replaced by a fixed nonzero start value before the first step.
		if (seed.get() == 0) {
			seed.set(259341593L);
		}

		// Linear congruential step modulo 2^32: the next value is 69069*seed+1, keeping the low 32
		// bits.
		k = (69069 * seed.get() + 1) & 0xffffffffl;
		seed.set(k);

		// The stored seed is kept as a signed 32-bit value, while k keeps the unsigned value used
		// for the sample below.
		if (seed.get() > 2147483647) {
			seed.set(seed.get() - 0x100000000l);
		}

		// build a float in [1, 2) from the upper bits of the seed
		long lTemp = (k & 0xffffffffl) >> 9 | 0x3F800000;
		float fTemp = Float.intBitsToFloat((int) lTemp);
		return (end - start) * ((float) (fTemp + fTemp * (1.0 / (1 << 23))) - 1.0) + start;
	}

	private double gaussian(final AtomicLong seed, final long mean, final long std) {
		double x1, x2, w;
		// use polar method
		do {
			x1 = uniform(seed, -1, 1);
			x2 = uniform(seed, -1, 1);
			w = x1 * x1 + x2 * x2;
		} while (w >= 1.0 || w == 0.0);

		return x1 * StrictMath.sqrt(-2.0 * StrictMath.log(w) / w) * std + mean;
	}

	private double exponential(final AtomicLong seed, final long mean) {
		double temp = uniform(seed, 0, 1);
		// A zero sample is returned as 0 rather than taking log(0), which would be infinite.
		if (temp != 0.0) {
			temp = -StrictMath.log(temp) * mean;
		}
		return temp;
	}

	private long poisson(final AtomicLong seed, final long mean) {
		long k = 0;
		// Multiplies uniforms until the product drops to e^-mean; the count of extra factors is
		// the result. A large mean makes e^-mean underflow to 0, and the loop then runs until the
		// product reaches 0.
		final double penta = StrictMath.exp(-mean);

		double uni = uniform(seed, 0, 1);
		while (penta < uni) {
			k++;
			uni *= uniform(seed, 0, 1);
		}

		return k;
	}

	private double chiSquare(final AtomicLong seed, final long df) {
		double value = 0.0;

		if (df % 2 == 1) { // we have an odd degree of freedom
			/*
			 * We calculate the chi-squared distribution with n degrees of freedom as the sum of 2*exponential
			 * deviates for each pair of degrees, plus the square of a Gaussian (0,1) deviate if n is odd.
			 */
			final double t = gaussian(seed, 0, 1);
			value = t * t;
		}
		// Each pair of degrees of freedom adds twice an exponential deviate of mean 1. For df 5,
		// that is one squared Gaussian plus two such terms.
		for (int i = 2; i <= df; i += 2) {
			value += 2 * exponential(seed, 1);
		}

		return value;
	}

	private double studentT(final AtomicLong seed, final long df) {
		final double q = chiSquare(seed, df);
		final double n = gaussian(seed, 0, 1);
		final double z = StrictMath.sqrt(q / df);

		return n / z;
	}

	private double erlang(final AtomicLong seed, final long k, final long meanPerStage) {
		double temp = 1.0;

        for (int i = 1; i <= k; i++) {
            temp *= uniform(seed, 0, 1);
        }
        // The product of k uniforms gives a sum of k exponentials; dividing by k makes mean the
        // overall mean instead of the mean per stage.
        temp = -meanPerStage * StrictMath.log(temp) / k;

        return temp;
	}
}
