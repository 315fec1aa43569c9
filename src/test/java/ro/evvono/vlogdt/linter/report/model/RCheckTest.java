package ro.evvono.vlogdt.linter.report.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ro.evvono.vlogdt.linter.CheckStatus;

class RCheckTest {

	private static RCheck check() {
		return new RCheck("R.1", "summary", "a.sv", null, "", 0, 1, 0, "title", CheckStatus.ERROR, 0L, false,
				false, true, "");
	}

	@Test
	void countsOnlyDisabledHits() {
		RCheck check = check();
		Set<RHit> hits = new LinkedHashSet<>();
		// Three distinct hits, two of them DISABLED in different files. Only the status decides
		// the expected count of 2.
		hits.add(new RHit(CheckStatus.DISABLED.ordinal(), 3, 1, 1, "R.1", "a.sv", false, true));
		hits.add(new RHit(CheckStatus.ERROR.ordinal(), 5, 1, 1, "R.1", "a.sv", false, true));
		hits.add(new RHit(CheckStatus.DISABLED.ordinal(), 9, 1, 1, "R.1", "b.sv", false, true));
		check.setHits(hits);

		assertEquals(2, check.countDisabledHits());
	}

	@Test
	void dropsParametersWhoseValueIsNullText() {
		RCheck check = check();
		// A parameter whose value is the text "null" is dropped. The one with value "2" is kept.
		check.addInputParameter(new RParameter("max", "maximum", "4", "null"));
		check.addInputParameter(new RParameter("min", "minimum", "0", "2"));

		assertEquals(1, check.getInputParameters().size());
		assertEquals("min", check.getInputParameters().get(0).getName());
	}
}
