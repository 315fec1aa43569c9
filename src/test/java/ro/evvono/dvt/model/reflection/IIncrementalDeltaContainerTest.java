package ro.evvono.dvt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer.LogOption;

/**
 * Log options combined as the report-issue delta callback combines them: the combined mask leaves the
 * options it was built from as they were.
 */
class IIncrementalDeltaContainerTest {

	/** ALL without the named-element sections, then ALL again (as a delta container's toString asks). */
	@Test
	void excludingFromAllLeavesAllWhole() {
		LogOption withoutNamed = LogOption.ALL.exclude(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS);
		assertFalse(withoutNamed.hasOption(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS));
		assertTrue(withoutNamed.hasOption(LogOption.DELTA));
		assertTrue(LogOption.ALL.hasOption(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS));
	}
}
