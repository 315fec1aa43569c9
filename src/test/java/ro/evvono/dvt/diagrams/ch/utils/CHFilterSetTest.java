package ro.evvono.dvt.diagrams.ch.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A component diagram filter set parsed from text keeps its show and hide rules in order, and its
 * hide rules, the invisible ones, also in its global list.
 */
class CHFilterSetTest {

	@Test
	void hideRulesAreTheGlobalFilters() {
		CHFilterSet set = CHFilterSet.parseFilterSet("Agents\nhide instances matching top/env/mon.*\n"
				+ "show instances matching top/env/agt.*\n", null);

		assertEquals(2, set.getFilters().size());
		List<ICHFilter> global = set.getGlobalFilters();
		assertEquals(1, global.size());
		assertEquals("top/env/mon.*", global.get(0).getDescription());
	}
}
