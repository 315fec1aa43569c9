/*
 * Provides a lazily created shared manager through which callers report a resource's errors,
 * warnings and tasks; reportErrors has an empty body, so reports are dropped.
 */
package ro.evvono.msdldt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IResource;

public class SyntaxErrorsManager {
	private static final Object LOCK = new Object();
	private static volatile SyntaxErrorsManager instance;

	public static SyntaxErrorsManager getInstance() {
		if (instance == null) {
			synchronized(LOCK) {
				instance = new SyntaxErrorsManager();
			}
		}

		return instance;
	}

	public void reportErrors(int version, int sourceId, IResource iresource,
			List<Object> errors, List<Object> warnings, List<Object> tasks) {
	}
}
