/*
 * Draws seeded random samples for the chi-square, Erlang, exponential, normal, Poisson, t and
 * uniform distributions. Where a parameter must be positive, the public rtl_dist_* methods print
 * an error through the XValueHolderFactory and return 0 on bad input. Otherwise they round the
 * double sample to a long. The public methods draw every sample from uniformRandom, which advances
 * the caller's AtomicLong seed in place, so each call changes what later calls on that seed
 * produce. The other distributions are built from uniform samples: normal by the polar method,
 * exponential by negative logarithm, Poisson by multiplying uniforms, and chi-square, t and Erlang
 * from those.
 */
package ro.evvono.dvt.utils;

import java.util.concurrent.atomic.AtomicLong;

import ro.evvono.dvt.interpreter.XValueHolderFactory;

public enum DistributionFunctions {
	INSTANCE;

	public long rtl_dist_chi_square(XValueHolderFactory pi, AtomicLong seed, long df) {
		if (df > 0) {
			double x = chiSquareRandom(seed, df);
			// Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
			return x >= 0 ? (long) (x + 0.5) : -(long) (-x + 0.5);
		} else {
			pi.printError("Chi_square distribution must have positive degree of freedom");
			return 0;
		}
	}

	public long rtl_dist_erlang(XValueHolderFactory pi, AtomicLong seed, long k_stage, long mean) {
		if (k_stage > 0) {
			double x = erlangRandom(seed, k_stage, mean);
			return x >= 0 ? (long) (x + 0.5) : -(long) (-x + 0.5);
		} else {
			pi.printError("k-stage erlangian distribution must have positive k");
			return 0;
		}
	}

	public long rtl_dist_exponential(XValueHolderFactory pi, AtomicLong seed, long mean) {
		if (mean > 0) {
			double x = exponentialRandom(seed, mean);
			return x >= 0 ? (long) (x + 0.5) : -(long) (-x + 0.5);
		} else {
			pi.printError("Exponential distribution must have a positive mean");
			return 0;
		}

	}

	/**
	 * No parameter check here; a zero deviation simply returns mean.
	 */
	public long rtl_dist_normal(XValueHolderFactory pi, AtomicLong seed, long mean, long std_deviation) {
		double x = normalRandom(seed, mean, std_deviation);
		return x >= 0 ? (long) (x + 0.5) : -(long) (-x + 0.5);
	}

	public long rtl_dist_poisson(XValueHolderFactory pi, AtomicLong seed, long mean) {
		if (mean > 0) {
			// The Poisson sample is already a count, so it needs no rounding.
			return poissonRandom(seed, mean);
		} else {
			pi.printError("Poisson distribution must have a positive mean");
			return 0;
		}
	}

	public long rtl_dist_t(XValueHolderFactory pi, AtomicLong seed, long df) {
		if (df > 0) {
			double x = tRandom(seed, df);
			return x >= 0 ? (long) (x + 0.5) : -(long) (-x + 0.5);
		} else {
			pi.printError("t distribution must have positive degree of freedom");
			return 0;
		}

	}

	public long rtl_dist_uniform(XValueHolderFactory pi, AtomicLong seed, long start, long end) {
		// An empty or reversed range returns start without drawing, so the seed is not advanced.
		if (start >= end) {
			return start;
		}

		long result;

		// Incrementing end makes it inclusive. For start 1 and end 6, samples lie in [1, 7) and
		// truncate to 1..6, and the clamps keep edge cases inside that range.
		if (end != Long.MAX_VALUE) {
			end++;

			double x = uniformRandom(seed, start, end);

			result = (long) (x >= 0 ? x : (x - 1));

			if (result < start) {
				result = start;
			}
			if (result >= end) {
				result = end - 1;
			}

		} else if (start != Long.MIN_VALUE) { // if end==MAX_VALUE

			// end cannot be incremented at Long.MAX_VALUE, so start is lowered by one and the
			// sample is shifted up by one instead.
			start--;
			double x = uniformRandom(seed, start, end) + 1;

			result = (long) (x >= 0 ? x : (x - 1));

			if (result <= start) {
				result = start + 1;
			}
			if (result > end) {
				result = end;
			}

		} else { // start == Long.MIN_VALUE && end == Long.MAX_VALUE
			double pressure_range = 0x10000;
			pressure_range *= 0x10000;

			double real_genRand = uniformRandom(seed, start, end);
			double v = (real_genRand + 2147483648.0) / 4294967295.0 * pressure_range + (double) Integer.MIN_VALUE;
			result = (long) (v >= 0 ? v : (v - 1));
		}

		return result;
	}

	/**
	 * Advances the seed as seed = 69069 * seed + 1, kept to 32 bits and then moved into signed
	 * 32-bit range, and stores it back. A zero seed is first replaced by a fixed start value. Seed
	 * 1 becomes 69070.
	 */
	private double uniformRandom(AtomicLong seed, long start, long end) {
		if (seed.get() == 0L) {
			seed.set(259341593L);
		}

		seed.set(69069 * seed.get() + 1);
		seed.set(seed.get() & 0xFFFFFFFFL);
		if (seed.get() > 2147483647) {
			seed.set(seed.get() - 4294967296l);
		}

		// 1.1920928955078125e-07f == 2^(-23)
		float g;
		{
			// The exponent bits of 1.0 with the seed's top 23 bits as mantissa give a float in [1,
			// 2). For seed 69070 the mantissa is 69070 >> 9 = 134. After subtracting 1, the
			// fraction is scaled to start + range * fraction.
			int i = (int) (127L << 23) | (int) ((seed.get() & 0xFFFFFFFFL) >> 9);
			g = Float.intBitsToFloat(i);
			g = (float) (g + g * 1.1920928955078125e-07);
		}

		double res = g - 1.0;

		double range = (double) end - start;
		res = range * res + start;
		return res;
	}

	/**
	 * Polar method: pairs are drawn from -1 to 1 until they fall strictly inside the unit circle
	 * and off the origin. Then x1 * sqrt(-2 ln w / w) is a standard normal sample, scaled by the
	 * deviation and shifted by mean.
	 */
	private double normalRandom(AtomicLong seed, long mean, long std_deviation) {

		double w = 1.0;
		double x1 = 0.0, x2 = 0.0;

		while (w >= 1.0 || w == 0.0) {

			x1 = uniformRandom(seed, -1, 1);

			x2 = uniformRandom(seed, -1, 1);

			w = x1 * x1 + x2 * x2;

		}

		w = StrictMath.sqrt(-2.0 * StrictMath.log(w) / w);

		return (x1 * w) * std_deviation + mean;
	}

	private double exponentialRandom(AtomicLong seed, long mean) {
		double x = uniformRandom(seed, 0, 1);
		// A zero uniform sample is returned as zero, because its logarithm is not finite.
		if (x != 0.0) {
			x = -StrictMath.log(x) * mean;
		}
		return x;
	}

	private long poissonRandom(AtomicLong seed, long mean) {
		long x = 0;
		// Counts how many more uniforms are multiplied in before the product falls to e^-mean or
		// below.
		double y1 = StrictMath.exp(-mean);
		double y2 = uniformRandom(seed, 0, 1);
		while (y1 < y2) {
			x++;
			y2 *= uniformRandom(seed, 0, 1);
		}
		return x;
	}

	private double chiSquareRandom(AtomicLong seed, long df) {
		double x = 0.0;

		// An odd df adds one squared normal sample, and each pair of degrees adds 2 *
		// exponential(1); df 3 uses one normal and one exponential.
		if (df % 2 == 1) {
			double v = normalRandom(seed, 0, 1);
			x = v * v;
		}

		for (int i = 2; i <= df; i += 2) {
			x += 2 * exponentialRandom(seed, 1);
		}

		return x;
	}

	private double tRandom(AtomicLong seed, long df) {

		// The chi-square sample is drawn before the normal one, which fixes the order in which the
		// seed is consumed.
		double x = chiSquareRandom(seed, df);

		x = StrictMath.sqrt(x / df);

		double y = normalRandom(seed, 0, 1);

		return y / x;

	}

	/**
	 * Multiplies k uniforms; -ln of the product is a sum of k unit exponentials, scaled here by
	 * mean / k.
	 */
	private double erlangRandom(AtomicLong seed, long k, long mean) {
		double y = 1.0;
		for (int i = 1; i <= k; i++) {

			double x = uniformRandom(seed, 0, 1);
			y *= x;
		}
		return (-mean * StrictMath.log(y) / k);
	}


	private double uniform(final AtomicLong seed, final long start, final long end) {
		long k;

		if (seed.get() == 0) {
			seed.set(259341593L);
		}

		k = (69069 * seed.get() + 1) & 0xffffffffl;
		seed.set(k);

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
		if (temp != 0.0) {
			temp = -StrictMath.log(temp) * mean;
		}
		return temp;
	}

	private long poisson(final AtomicLong seed, final long mean) {
		long k = 0;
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
        temp = -meanPerStage * StrictMath.log(temp) / k;

        return temp;
	}
}
