package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Random;

/**
 * Picks the next value the solver tries for a variable, in place of the domain's own choice.
 */
public interface IRandomDelegate {

	/**
	 * @param domain the variable's current domain, not empty
	 * @param strategy the variable's search strategy
	 * @param random the solver's random generator
	 * @param history the solver's domain history
	 * @return a value of the domain
	 */
	BigInteger randomCandidate(IDomain domain, IDomain.SearchStrategy strategy, Random random, DomainHistory history);
}
