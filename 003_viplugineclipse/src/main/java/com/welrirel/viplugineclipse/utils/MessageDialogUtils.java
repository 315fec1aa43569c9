package com.welrirel.viplugineclipse.utils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MessageDialogUtils
{

	/**
	 * Displays a popup window
	 * 
	 * @param title
	 * @param message
	 * @category popupmessage
	 */
	public static void showDialog(String title, String message)
	{
		// Must run on the UI thread. Display.getCurrent() returns null on any other thread.
		Shell shell = Display.getCurrent().getActiveShell();
		MessageDialog.openInformation(shell, title, message);
	}

	/**
	 * Displays a popup window with current plugin version
	 */
	public static void showVersionInformation()
	{
		// The version shown is the one of the bundle with this symbolic name, not of the bundle
		// holding this class.
		Bundle bundle = Platform.getBundle("com.welrirel.viplugin.eclipse.layer");
		Version version = bundle.getVersion();
		Shell shell = Display.getCurrent().getActiveShell();
		MessageDialog.openInformation(shell, "Version information", version.toString());
	}

}
