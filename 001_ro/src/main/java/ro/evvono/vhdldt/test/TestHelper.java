package ro.evvono.vhdldt.test;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.vhdldt.model.reflection.IncrementalDeltaContainer;

/**
 * Test helper for utility functions.
 */
@ForTestingOrDebuggingOnly
public class TestHelper extends ro.evvono.dvt.test.TestHelper {
	/**
	 * A reference to the delta container
	 */
	@ProductSafe
	public static IncrementalDeltaContainer deltaContainer;
}
