package ro.evvono.dvt.ui.decorators;

/**
 * Static-only holder for decoration entry points; has no instance state.
 */
public class DVTAbstractDecorator {
	// Decoration is disabled; this method does nothing.
	public static void decorate(String path, Object[] elements) {
	}
}
