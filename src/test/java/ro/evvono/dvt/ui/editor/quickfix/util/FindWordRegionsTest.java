/*
 * Checks that DVTQuickFixUtil.findWordRegions finds only whole-word matches and shifts every match
 * by the given base offset.
 */
package ro.evvono.dvt.ui.editor.quickfix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.junit.jupiter.api.Test;

/**
 * The linked regions the port quick fixes and quick assists put on the direction and type they
 * insert: only whole words, not the start of a longer name such as the signal's.
 */
class FindWordRegionsTest {

	@Test
	void typeRegionIsNotFoundInsideTheSignalName() {
		String inserted = "input logic logic_q;\ninout logic io;";

		// The base offset 100 is added to each match. "logic" starts at 6 and 27 as a word, giving
		// 106 and 127. The "logic" at 12 starts "logic_q" and is skipped.
		List<IRegion> regions = DVTQuickFixUtil.findWordRegions(inserted, "logic", 100);

		assertEquals(List.of(new Region(106, 5), new Region(127, 5)), regions);
	}
}
