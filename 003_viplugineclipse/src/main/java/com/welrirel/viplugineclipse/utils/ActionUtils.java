package com.welrirel.viplugineclipse.utils;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;

public class ActionUtils
{
	/**
	 * Runs the command with the given id through the handler service of the active window, e.g.
	 * "org.eclipse.ui.navigate.nextTab". A command without an enabled handler, or no active
	 * window, is logged and otherwise ignored.
	 */
	public static void callHandlerAction(String commandId)
	{
		try
		{
			// With no active window this gives null and the next call throws. The catch below logs
			// that.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IHandlerService handlerService = window.getService(IHandlerService.class);
			handlerService.executeCommand(commandId, null);
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError("Command " + commandId + " could not be run", e);
		}
	}
}
