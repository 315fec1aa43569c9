package ro.evvono.vhdldt.test;

import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.ProductSafe;
import ro.evvono.vhdldt.model.reflection.IncrementalDeltaContainer;

@ForTestingOrDebuggingOnly
public class TestHelper extends ro.evvono.dvt.test.TestHelper {
	@ProductSafe
	public static IncrementalDeltaContainer deltaContainer;

}
