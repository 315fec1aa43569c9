/*
 * Reuses the inherited override decoration for SLN under its own decorator ID.
 */
package ro.evvono.slndt.ui.decorators;

import ro.evvono.edt.base.ui.decorators.AbstractOverrideDecorator;

public class OverrideDecorator extends AbstractOverrideDecorator {
	/**
	 * Decorator ID.
	 */
	public static final String ID = "ro.evvono.slndt.OverrideDecorator";
}
