/*
 * Keeps a toggle command's state and the compare plugin's synchronize-scrolling preference in step
 * in both directions. Executing the handler flips the command's toggleState and writes the result
 * to the preference. A static listener on the preference store copies preference changes back into
 * that same command state. Each handler instance adds the shared listener in its constructor and
 * removes it in dispose.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.compare.internal.CompareUIPlugin;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.State;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.ui.Utils;

public class CompareViewerSyncScrollHandler extends AbstractHandler {

	private static final String SYNCHRONIZE_SCROLLING_PREF_ID = "org.eclipse.compare.SynchronizeScrolling";

	public static final String COMMAND_ID = "ro.evvono.vlogdt.ui.actions.ToggleSyncScroll";

	/**
	 * Static, so every handler instance adds this same object. It ignores other preference keys
	 * and stops quietly when no command service is available.
	 */
	private static final IPropertyChangeListener preferenceChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!SYNCHRONIZE_SCROLLING_PREF_ID.equals(event.getProperty())) {
				return;
			}
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			if (commandService == null) {
				return;
			}
			ParameterizedCommand actualCommand = ParameterizedCommand.generateCommand(commandService.getCommand(COMMAND_ID), null);

			State state = actualCommand.getCommand().getState("org.eclipse.ui.commands.toggleState");

			Object newValue = event.getNewValue();
			if (newValue instanceof Boolean) {
				state.setValue(newValue);
			} else if (newValue instanceof String) {
				// new Boolean(String) gives true only for "true" in any letter case, so any other
				// text sets the state to false.
				state.setValue(new Boolean((String) newValue));
			}
		}
	};

	public CompareViewerSyncScrollHandler() {
		CompareUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceChangeListener);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		HandlerUtil.toggleCommandState(event.getCommand());
		// The toggle must come first because the preference is written from the state just
		// flipped. That state is read back through isSyncScrollEnabled, which returns false with
		// no active window, so the preference is then set to false.
		CompareUIPlugin.getDefault().getPreferenceStore().setValue(SYNCHRONIZE_SCROLLING_PREF_ID, isSyncScrollEnabled());
		return null;
	}

	public static boolean isSyncScrollEnabled() {
		if (Utils.getActiveWindow() == null) {
			return false;
		}
		ICommandService commandService = Utils.getActiveWindow().getService(ICommandService.class);
		ParameterizedCommand actualCommand = ParameterizedCommand.generateCommand(commandService.getCommand(COMMAND_ID), null);

		State state = actualCommand.getCommand().getState("org.eclipse.ui.commands.toggleState");

		if (state.getValue() instanceof Boolean) {
			return (Boolean) state.getValue();
		}

		return false;
	}

	@Override
	public void dispose() {
		CompareUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceChangeListener);
		super.dispose();
	}

}
