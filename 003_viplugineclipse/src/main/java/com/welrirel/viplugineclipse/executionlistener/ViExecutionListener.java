/*
 * Registers one shared listener with a workbench window's command service so that the Vi layer
 * reacts just before certain commands run. The other callbacks only write debug output. enable
 * creates the instance on its first call and adds it to the given window's service. disable
 * removes that same instance, and does nothing if enable was never called. Before the Java
 * rename-element command, a current layer in command mode is put into insert mode. Before a save,
 * if the preference is on, the current layer is put into command mode.
 */
package com.welrirel.viplugineclipse.executionlistener;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;

/**
 * This class implements several ExecutionListeners
 */
public class ViExecutionListener implements IExecutionListener {

	/**
	 * Created once and reused for every window, so disable removes exactly the object that enable
	 * added.
	 */
	private static ViExecutionListener instance = null;

	public static void enable(IWorkbenchWindow window) {
		if (instance == null) {
			instance = new ViExecutionListener();
		}
		ICommandService service = window.getService(ICommandService.class);
		service.addExecutionListener(instance);
	}

	public static void disable(IWorkbenchWindow window) {
		if (instance == null) {
			return;
		}
		ICommandService service = window.getService(ICommandService.class);
		service.removeExecutionListener(instance);
	}

	public void notHandled(String commandId, NotHandledException exception) {
		Activator.getDefault().debug("ViExecutionListener.notHandled(): " + commandId, exception);

	}

	public void postExecuteFailure(String commandId, ExecutionException exception) {
		Activator.getDefault().debug("ViExecutionListener.postExecuteFailure(): " + commandId, exception);
	}

	public void postExecuteSuccess(String commandId, Object returnValue) {
		Activator.getDefault().debug("ViExecutionListener.postExecuteSuccess(): " + commandId + ", " + returnValue);
	}

	public void preExecute(String commandId, ExecutionEvent event) {
		Activator.getDefault().debug("ViExecutionListener.preExecute(): " + commandId + ", " + event);
		// A null current layer skips the switch, as on the save path below.
		if ("org.eclipse.jdt.ui.edit.text.java.rename.element".equals(commandId)) {
			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
			if (layer != null && layer.isInCommandMode()) {
				layer.switchToInsertMode();
			}
		} else if ("org.eclipse.ui.file.save".equals(commandId)) {
			// The preference is read on every save, so changing it takes effect without calling
			// enable again.
			if (PreferenceService.getInstance().getBoolean("switchtocommandmodewhensaving")) {
				ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
				if (layer != null) {
					layer.switchToCommandMode();
				}
			}
		}
	}

}
