/*
 * Command handler that turns vi mode on or off for the active workbench window, based on a string
 * parameter parsed as a boolean. Enabling installs the window and part listeners, the execution
 * listener and the status line, then attaches a layer to the editor that is already active.
 * Disabling unloads all layers and removes the same listeners. The listeners are static, so each
 * remove call detaches the same instance that an earlier enable added.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.executionlistener.ExecutionListenerManager;
import com.welrirel.viplugineclipse.listeners.PartListener;
import com.welrirel.viplugineclipse.listeners.WindowListener;
import com.welrirel.viplugineclipse.viimplementation.layer.ViStatusLineManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class LoadViAction extends AbstractHandler {
	private static final String ACTIVATE_PARAM = "com.welrirel.viplugineclipse.LoadViAction.activateParameter";
	private static IWindowListener windowListener = new WindowListener();
	private static IPartListener partListener = new PartListener();

	@SuppressWarnings("deprecation")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Without the parameter the command does nothing. Any value other than "true", ignoring
		// case, disables vi mode.
		String activateParam = event.getParameter(ACTIVATE_PARAM);
		if (activateParam == null) {
			return null;
		}
		Boolean activate = Boolean.valueOf(activateParam);

		IWorkbench workbench = Activator.getDefault().getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// A new EditorManager bound to this window is installed whether enabling or disabling.
		ViLayerManager.getInstance().setEditorManager(new EditorManager(window));
		IPartService partService = window.getPartService();
		if (partService == null) {
			return null;
		}

		if (activate) {
			ViLayerManager.getInstance().isFullVersion();
			workbench.addWindowListener(windowListener);
			partService.addPartListener(partListener);
			ExecutionListenerManager.enableExecutionListener(window);
			ViStatusLineManager.setEnabled(true);
			IWorkbenchPage activePage = window.getActivePage();
			if (activePage != null) {
				IEditorPart editor = activePage.getActiveEditor();
				if (editor != null) {
					ActivateLayer.activateLayer(editor);
				}
			}
		} else {
        	// Also discards the manager singleton, so a later enable starts with no layers.
        	ViLayerManager.getInstance().removeAllLayers();
           	ViStatusLineManager.setEnabled(false);
			partService.removePartListener(partListener);
			ExecutionListenerManager.disableExecutionListener(window);
			workbench.removeWindowListener(windowListener);
		}

		return null;
	}

}
