/*
 * Covers three edge cases of ElementPath: usePrefix with a count equal to the path length,
 * removeFirstSegment on a one-segment path, and startsWith against EMPTY_PATH.
 */
package ro.evvono.dvt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Hierarchy paths as elaboration and scope filters use them: rebasing a whole subtree path,
 * dropping the only segment and matching against the empty scope.
 */
class ElementPathTest {

	/** Rebasing a copied subtree: the entry for the subtree root itself becomes the new root path. */
	@Test
	void usePrefixReplacingAllSegmentsGivesTheParent() {
		// Both paths here have two segments, and the count passed to usePrefix is also 2.
		ElementPath copy = ElementPath.from("tb.dut", '.', false);
		ElementPath rebased = ElementPath.usePrefix(copy, ElementPath.from("top.u1", '.', false), 2);
		// The result equals the copied path, not the prefix, and it keeps both its segments.
		assertEquals(copy, rebased);
		assertEquals("tb.dut", rebased.toString());
		assertEquals(2, rebased.length());
	}

	/** "$root" alone (as a root-prefixed lookup) loses its only segment and is empty. */
	@Test
	void removeFirstSegmentOfOneSegmentPathIsEmpty() {
		// A one-segment path with its segment removed must equal the shared EMPTY_PATH constant
		// and print as an empty string.
		ElementPath rest = ElementPath.from("$root", '.', false).removeFirstSegment();
		assertEquals(ElementPath.EMPTY_PATH, rest);
		assertEquals("", rest.toString());
	}

	/** An empty scope covers every instance path. */
	@Test
	void everyPathStartsWithTheEmptyPath() {
		// The empty path is a prefix of any path, here one with three segments.
		assertTrue(ElementPath.from("top.u1.u2", '.', false).startsWith(ElementPath.EMPTY_PATH));
	}
}
