/*
 * Matches a slash-delimited pattern using \y around foo, expecting a hit when foo stands alone in
 * "a foo b" and a miss inside "afoob".
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AsComputedBaseTest {

	@Test
	void wordBoundaryInSlashPatternMatches() {
		AsComputedBase base = new AsComputedBase();
		// A matcher is pushed before str_match and popped after it, so the push and pop stay
		// paired.
		base.__etools_push_matcher();
		assertTrue(base.str_match(new __etools_string("a foo b"), new __etools_string("/\\yfoo\\y/")));
		assertFalse(base.str_match(new __etools_string("afoob"), new __etools_string("/\\yfoo\\y/")));
		base.__etools_pop_matcher();
	}
}
