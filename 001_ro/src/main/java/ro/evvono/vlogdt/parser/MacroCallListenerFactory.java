package ro.evvono.vlogdt.parser;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Contains factory methods creating the listeners. The settings of the listeners will be set according to the project configuration.
 */
public class MacroCallListenerFactory {

	/**
	 * Read and written only inside the class lock in getInstance, so one instance is created even
	 * under concurrent calls.
	 */
	private static volatile MacroCallListenerFactory fInstance = null;

	private MacroCallListenerFactory() {
	}

	public static MacroCallListenerFactory getInstance() {
		synchronized (MacroCallListenerFactory.class) {
			if (fInstance == null) {
				fInstance = new MacroCallListenerFactory();
			}
		}
		return fInstance;
	}

	/**
	 * Creates a new listener configured with the parameters from the project specified as argument.
	 *
	 * @param scope The scope whose tracked macro names are added to those of {@link MacroCallListener#SCOPE_ALL}.
	 * @param rfProject The project providing the configuration; may be <code>null</code>.
	 * @return The created listener.
	 */
	public MacroCallListener createMacroCallListener(String scope, RfProject rfProject) {
		// The base listener tracks the SCOPE_ALL names; the given scope's names are then added on
		// top of them.
		MacroCallListener result = createBaseMacroCallListener(rfProject);

		if (rfProject != null) {
			// The set returned for the scope is only copied into the listener's own set, never
			// kept, so the project's sets are not changed.
			Set<String> scopeMacros = rfProject.lintGetTrackMacrosByNames(scope);
			if (scopeMacros != null) {
				result.addTrackByMacroNames(scopeMacros);
			}
		}

		return result;
	}

	private MacroCallListener createBaseMacroCallListener(RfProject rfProject) {
		// A fresh mutable set is always used, so names added later do not change the project's
		// SCOPE_ALL set.
		Set<String> relevantMacroNames = new HashSet<String>();
		if (rfProject != null) {
			Set<String> scopeMacros = rfProject.lintGetTrackMacrosByNames(MacroCallListener.SCOPE_ALL);
			if (scopeMacros != null) {
				relevantMacroNames.addAll(scopeMacros);
			}
		}

		Set<String> relevantComments = new HashSet<String>();
		if (rfProject != null && rfProject.lintGetTrackMacrosByDeprecatedComments() != null) {
			// Unlike the names, the project's comment set is passed on as is, not copied.
			relevantComments = rfProject.lintGetTrackMacrosByDeprecatedComments();
		}

		return new MacroCallListener(relevantMacroNames, relevantComments);
	}
}
