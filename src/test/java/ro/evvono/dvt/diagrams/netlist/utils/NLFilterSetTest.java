package ro.evvono.dvt.diagrams.netlist.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

/**
 * The tester's -diagram_hdl_filters text is parsed into a filter set: flag lines after the name,
 * then show/hide rules kept in order for the filter processors, with an optional parent path.
 */
class NLFilterSetTest {

	@Test
	void parsesFlagsAndOrderedShowHideRules() {
		// The first line is the set's name and the flag lines follow. The "# comment" line yields
		// no rule, leaving two.
		NLFilterSet set = NLFilterSet.parse("Clock\nreduceGates\nhide ports, signals matching .*\n"
				+ "# comment\nshow ports matching top/u1/(?i).*clk.*\n", null);

		assertEquals("Clock", set.getName());
		assertTrue(set.isReduceGates());
		assertFalse(set.isReducePorts());
		List<INLFilter> rules = set.getOtherFilters();
		assertEquals(2, rules.size());
		INLFilter hide = rules.get(0);
		INLFilter show = rules.get(1);
		assertTrue(hide.isHidden());
		// The key is the path before the pattern; the pattern is matched below it.
		assertEquals("top/u1/", show.getKey());
		// a hidden element is matched only by a hide rule; a show rule matches under its path only
		assertTrue(hide.isAccepted("top/u2/clk", LanguageKind.VLOG, true));
		assertFalse(show.isAccepted("top/u1/Clk_in", LanguageKind.VLOG, true));
		// (?i) lets "Clk_in" match .*clk.*.
		assertTrue(show.isAccepted("top/u1/Clk_in", LanguageKind.VLOG, false));
		// u2 lies outside the rule's path, so the same name is not accepted.
		assertFalse(show.isAccepted("top/u2/Clk_in", LanguageKind.VLOG, false));
	}
}
