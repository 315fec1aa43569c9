/*
 * Keeps open Vlog editors in step with the "autoindent" preference and with workbench shutdown.
 * init registers the enum as a workbench listener and adds a preference listener; dispose removes
 * both. When a long strategy label is stored, the listener writes back its short value. When an
 * already-short or unknown value is stored, every open VlogEditor is flagged dirty and the active
 * one resets its strategies right away. Before shutdown the flags are cleared again.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/**
 * Class which wraps all the actions necessary on the auto-editor strategy.
 */
public enum VlogAutoEditStrategyManager implements IWorkbenchListener {

	INSTANCE;

	private IPropertyChangeListener fAutoEditStrategyPreferenceListener;

	/**
	 * Pairs each long label (key) with the short value that is written back to the store.
	 */
	private static enum AutoEditStrategiesMapping {

		ADVANCED("Advanced (new engine)", "Advanced"),

		DEFAULT("Default", "Old Engine"), DISABLED("Disabled", "Disable");

		private final String key;
		private final String value;

		private AutoEditStrategiesMapping (String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Unknown strings pass through unchanged. For example, "Default" yields "Old Engine",
		 * while "Old Engine" comes back as is, which is how the listener tells an already-mapped
		 * value apart.
		 */
		private static String computeAutoEditStrategyMapping (String autoEditStrategy) {
			if (ADVANCED.key.equals(autoEditStrategy))
				return ADVANCED.value;

			if (DEFAULT.key.equals(autoEditStrategy))
				return DEFAULT.value;

			if (DISABLED.key.equals(autoEditStrategy))
				return DISABLED.value;

			return autoEditStrategy;
		}

	}

	public void init () {
		PlatformUI.getWorkbench().addWorkbenchListener(this);
		installAutoEditStrategyPreferenceListener();
	}

	/**
	 * This method is used to add the listener for changes in the preference auto-editor strategy.
	 */
	private void installAutoEditStrategyPreferenceListener () {
		try {

			fAutoEditStrategyPreferenceListener = new IPropertyChangeListener() {
				public void propertyChange (PropertyChangeEvent event) {
					if (!"autoindent".equals(event.getProperty()))
						return;

					Object oldValue = event.getOldValue();
					Object newValue = event.getNewValue();

					// Only changes where both old and new values are strings are handled, so null
					// or other types are ignored.
					if (!(oldValue instanceof String && newValue instanceof String))
						return;

					if (oldValue.equals(newValue))
						return;

					// If the mapping changes the value, it is stored instead and editors are left
					// untouched in this call.
					String autoIndentStrategyMapping = AutoEditStrategiesMapping.computeAutoEditStrategyMapping((String) newValue);
					// flush the new mapping
					if (!newValue.equals(autoIndentStrategyMapping)) {
						VlogPlugin.getInstance().getPreferenceStore().setValue("autoindent", autoIndentStrategyMapping);
					} else {
						// the correct value is inside, notify all editors
						List<IEditorPart> currentlyOpenEditors = Utils.getEditorParts();
						for (IEditorPart editor : currentlyOpenEditors) {
							if (editor instanceof VlogEditor) {
								((VlogEditor) editor).setDirtyAutoEditStrategy(true);
							}
						}

						// Only the active editor is reset at once; the others just keep the dirty
						// flag.
						IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
						// check if the active part is also a editor
						if (activeEditor instanceof VlogEditor) {
							((VlogEditor) activeEditor).resetAutoEditStrategies();
						}
					}
				}
			};

			VlogPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(fAutoEditStrategyPreferenceListener);

		} catch (Throwable e) {
			// Failures during registration are logged rather than thrown, so init still returns.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public boolean preShutdown (IWorkbench workbench, boolean forced) {
		// tag all editors as unchanged
		List<IEditorPart> currentlyOpenEditors = Utils.getEditorParts();
		for (IEditorPart editor : currentlyOpenEditors) {
			if (editor instanceof VlogEditor) {
				((VlogEditor) editor).setDirtyAutoEditStrategy(false);
			}
		}
		// Returning true lets shutdown go ahead.
		return true;
	}

	public void postShutdown (IWorkbench workbench) {
	}

	public void dispose () {
		// unregister the change listener for the strategy selected by the user
		IWorkbench workbench = PlatformUI.getWorkbench();
		// With no workbench, neither listener is removed.
		if (workbench == null)
			return;

		workbench.removeWorkbenchListener(this);
		VlogPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(fAutoEditStrategyPreferenceListener);
	}

}
