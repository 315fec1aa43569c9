package ro.evvono.dvt.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.StringMatcher;

class ViewsUtilsTest
{
	/** A view filter built from a plain name matches a label holding that name as one of its words. */
	@Test
	void viewFilterMatchesLabelByIdentifierWord()
	{
		StringMatcher matcher = ViewsUtils.createMatcher("addr", true, false);

		// "addr" is a whole word in "a.addr[3]", between '.' and '['.
		assertTrue(ViewsUtils.matches(matcher, "a.addr[3]"));
		assertFalse(ViewsUtils.matches(matcher, "data_in"));
	}

	/** A blank filter builds no matcher, and no matcher lets every label through. */
	@Test
	void blankFilterMatchesEverything()
	{
		// A filter of only spaces counts as blank.
		StringMatcher matcher = ViewsUtils.createMatcher("  ", true, false);

		assertTrue(ViewsUtils.matches(matcher, "anything"));
	}

	/** The count in a view header gets the plural unit unless it is exactly one. */
	@Test
	void headerUnitIsPluralUnlessOne()
	{
		// The result holds only the separator and the unit: the count itself is not printed.
		assertEquals(" check", ViewsUtils.formatCountLabel("check", 1, " ", ""));
		// Zero takes the plural, like any count but one.
		assertEquals(" checks", ViewsUtils.formatCountLabel("check", 0, " ", ""));
	}

	/** Long comments shown in a view column are flattened to one line and cut with an ellipsis. */
	@Test
	void commentColumnIsFlattenedAndCut()
	{
		// "first second line" is 17 characters. The first 12 are "first second", then "..." is
		// added.
		assertEquals("first second...", ViewsUtils.abbreviateText("first\nsecond line", 12, true));
	}
}
