/*
 * Models a soft constraint as a one-bit variable over {0, 1} and flags its model as having soft
 * constraints; the candidate ignores strategy and delegate, choosing 1 whenever the domain still
 * allows it.
 */
package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

import ro.evvono.dvt.csp.solver.Model;

public class SoftConstraintVariable extends IntVariable {


	public SoftConstraintVariable(Model model) {
		super(model, false, 1, new IntDomain(BigInteger.ZERO, BigInteger.ONE), null);

		model.setHasSoftConstraints(true);
	}

	@Override
	public int nofBits() {
		return 1;
	}

	@Override
	public String getName() {
		return "____sft_" + getIndex();
	}

	@Override
	public BigInteger randomCandidate(Random random, DomainHistory domainSnapshot) {
		IDomain domain = getDomain();

		if(domain.isEmpty()) throw new UnsupportedOperationException();

		if(domain.contains(BigInteger.ONE))
			return BigInteger.ONE;
		else
			return BigInteger.ZERO;
	}
}
