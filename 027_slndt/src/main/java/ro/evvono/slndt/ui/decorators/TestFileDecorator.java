/*
 * Reuses the inherited test-file decoration for SLN and supplies only its decorator ID and the SLN
 * project nature ID.
 */
package ro.evvono.slndt.ui.decorators;

import ro.evvono.edt.base.ui.decorators.AbstractTestFileDecorator;

public class TestFileDecorator extends AbstractTestFileDecorator {
	/**
	 * Decorator ID.
	 */
	public static final String ID = "ro.evvono.slndt.TestFileDecorator";

	public TestFileDecorator() {
		super();
	}

	@Override
	public String getNature() {
		return "ro.evvono.slndt.slnnature";
	}

}
