package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * The root change of a refactoring: groups the file changes under the refactoring's name.
 */
public class DVTCompositeChange extends CompositeChange {

	public DVTCompositeChange(String name) {
		// The name labels the root of the change tree.
		super(name);
	}
}
