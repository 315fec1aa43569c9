package ro.evvono.dvt;

import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog whose text can be copied. The program shows no windows (its Display runs
 * nothing), so opening one shows nothing; callers write the message to the log themselves.
 */
public class DVTMessageDialogWithCopy {

	private DVTMessageDialogWithCopy() {
	}

	/**
	 * Parent, title and message are all ignored, so the call does nothing even with null
	 * arguments.
	 */
	public static void openInformation(Shell parent, String title, String message) {
	}
}
