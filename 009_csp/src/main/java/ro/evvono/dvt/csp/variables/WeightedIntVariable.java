/*
 * Draws an index into a weight array, the domain being 0 to weights.length - 1, with probability
 * in proportion to the weights of the indices still in the domain.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

import ro.evvono.dvt.csp.constraints.ConstraintConstants;
import ro.evvono.dvt.csp.solver.Model;

public class WeightedIntVariable extends IntVariable {

	private BigInteger[] weights;

	public WeightedIntVariable(Model model, final BigInteger[] weights) {
		super(model, false, 1, new IntDomain(BigInteger.ZERO,
				BigInteger.valueOf(weights.length - 1L)), null);

		this.weights = weights;
	}

	@Override
	public String getName() {
		return "____dst_" + getIndex();
	}

	@Override
	public int nofBits() {
		return 1;
	}

	@Override
	public BigInteger randomCandidate(Random random, DomainHistory domainSnapshot) {
		IDomain domain = getDomain();

		if(domain.isEmpty()) throw new UnsupportedOperationException();

		if(randomDelegate != null) {
			try {
				return randomDelegate.randomCandidate(domain, searchStrategy, random,
						domainSnapshot);
			} finally {
				if(randomDelegate instanceof ChainedRandomDelegate) {
					randomDelegate = ((ChainedRandomDelegate) randomDelegate).unwrap();
				}
			}
		} else if(searchStrategy == IDomain.SearchStrategy.LOWER_BOUND) {
			return domain.getLowerBound();
		} else if(searchStrategy == IDomain.SearchStrategy.UPPER_BOUND) {
			return domain.getUpperBound();
		} else {
			if(weights.length == 0)
				return domain.randomCandidate(searchStrategy, random);

			BigInteger sum = BigInteger.ZERO;

			// The total covers only indices still in the domain, so removed ones get no share.
			for(int i = 0; i < weights.length; ++i) {
				if(domain.contains(BigInteger.valueOf(i)))
					sum = sum.add(weights[i]);
			}

			// With zero total weight a fixed constant is returned instead of drawing.
			if(sum.signum() == 0)
				return ConstraintConstants.ZERO_WEIGHT_VALUE;

			BigInteger r = IntDomain.nextInt(random, sum);

			sum = BigInteger.ZERO;

			// Returns the first allowed index whose running sum exceeds r; with weights {1, 0, 3},
			// r = 0 picks 0, r = 1, 2 or 3 picks 2, and index 1 never wins.
			for(int i = 0; i < weights.length; ++i) {
				BigInteger n = BigInteger.valueOf(i);

				if(domain.contains(n)) {
					sum = sum.add(weights[i]);

					if(r.compareTo(sum) < 0) {
						return n;
					}
				}
			}

			throw new UnsupportedOperationException();
		}
	}
}
