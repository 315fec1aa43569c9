/*
 * Runs LocalMatcher on a pattern whose ids each repeat, captures a name against it, and then asks
 * findIdMismatch for a report on the id whose two captured values disagree.
 */
package ro.evvono.vlogdt.linter.svtb;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * An id that repeats in a name pattern must take the same value at every place; a matching
 * repeat does not end the comparison of the ids that follow it.
 */
class AbstractPatternCheckTest {

	@Test
	void reportsMismatchAfterMatchingRepeatedId() {
		// In the pattern (a)_(a)_(b)_(b) matched against x_x_y_z, a captures x twice and agrees,
		// while b captures y and then z.
		AbstractPatternCheck.LocalMatcher matcher = new AbstractPatternCheck.LocalMatcher("(a)_(a)_(b)_(b)");
		assertTrue(matcher.matchAndCapture("x_x_y_z"));

		String mismatch = matcher.findIdMismatch(new HashMap<>(), new HashMap<>(), "File");

		assertNotNull(mismatch);
		assertTrue(mismatch.contains("Unexpected value for id 'b'"), mismatch);
	}
}
