/*
 * At workbench early startup, looks up a public field named dvtTerminalMouseListener on the
 * terminal's TextCanvas class by reflection and stores a new TerminalMouseListener in it. Success
 * is logged as info, and any exception is logged as an error instead of being propagated.
 */
package ro.evvono.dvt.tm.terminal;

import java.lang.reflect.Field;

import org.eclipse.tm.internal.terminal.textcanvas.TextCanvas;
import org.eclipse.ui.IStartup;

import ro.evvono.dvt.startup.core.DVTLogger;

public class Startup implements IStartup {

	/** {@inheritDoc} */
	@Override
	public void earlyStartup() {
		try {
			// Class.getField only finds public fields, inherited ones included, and throws
			// NoSuchFieldException when none matches, which the catch below logs.
			Field mouseListenerObject = TextCanvas.class.getField("dvtTerminalMouseListener");
			if (mouseListenerObject == null) {
				DVTLogger.INSTANCE.logInfo("Could not enable DVT terminal mouse listener");
				return;
			}
			mouseListenerObject.setAccessible(true);
			mouseListenerObject.set(mouseListenerObject, new TerminalMouseListener());
			DVTLogger.INSTANCE.logInfo("Enabled DVT terminal mouse listener");
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError("Could not enable DVT terminal mouse listener", e);
		}
	}
}
