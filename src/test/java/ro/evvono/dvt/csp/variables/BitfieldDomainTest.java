/*
 * Restricts an IntDomain with BitfieldDomain.restrictDomain, passing ONE and ONE as the pattern
 * arguments. It then checks two things: values drawn at random from the restricted domain stay
 * inside it, and a domain left with no matching value is empty.
 */
package ro.evvono.dvt.csp.variables;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Random;

import org.junit.jupiter.api.Test;

class BitfieldDomainTest {

	@Test
	void randomCandidateOfANegativeRangeStaysInTheRangeAndPattern() {
		// the odd values of [-11, -7]: -11, -9, -7
		IntDomain odd = BitfieldDomain.restrictDomain(
				new IntDomain(BigInteger.valueOf(-11), BigInteger.valueOf(-7)), BigInteger.ONE, BigInteger.ONE);
		// A fixed seed makes the fifty RANDOM draws the same on every run, so a failing value can
		// be reproduced.
		Random random = new Random(1);
		for (int i = 0; i < 50; i++) {
			BigInteger v = odd.randomCandidate(IDomain.SearchStrategy.RANDOM, random);
			assertTrue(odd.contains(v), v + " is not in " + odd);
		}
	}

	@Test
	void zeroIsDroppedWhenThePatternFixesABitToOne() {
		// The single value 0 has bit 0 clear, so the pattern leaves nothing.
		IntDomain odd = BitfieldDomain.restrictDomain(new IntDomain(BigInteger.ZERO), BigInteger.ONE, BigInteger.ONE);
		assertTrue(odd.isEmpty(), odd.toString());
	}
}
