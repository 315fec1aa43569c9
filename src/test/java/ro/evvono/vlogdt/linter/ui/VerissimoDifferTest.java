/*
 * Computes one patch, maps a line forward and then maps the same number backward, so the second
 * lookup must follow its own direction.
 */
package ro.evvono.vlogdt.linter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A position is mapped according to the direction asked for, whatever was asked before.
 */
class VerissimoDifferTest {

	@Test
	void lookupFromOtherSideIsNotAnsweredFromFirstDirection() {
		VerissimoDiffer differ = new VerissimoDiffer(null, true);
		differ.computePatch("f.sv", List.of("a", "b", "c"), List.of("a", "x", "y", "b", "c"));

		// Two lines are inserted after the first, so the forward lookup of 2 is shifted by two, to
		// 4.
		VerissimoDiffer.Range forward = differ.getRange("f.sv", 2);
		assertEquals(4, forward.getStart());

		VerissimoDiffer.Range backward = differ.findRange("f.sv", 2, false);
		assertEquals(1, backward.getStart());
		assertEquals(1, backward.getEnd());
	}
}
