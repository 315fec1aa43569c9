/*
 * Shows language-client popups for macro actions: an error message, and a warning whose OK/Cancel
 * answer is turned into a future boolean.
 */
package ro.evvono.edt.base.ui.actions;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.ls.LClient;

public class MacroActionUtils {

	public static void showErrorPopup(Shell shell, String title, String name) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, name);
	}

	public static CompletableFuture<Boolean> confirmWarning(Shell shell, String title, String name) {
		CompletableFuture<Boolean> ret = new CompletableFuture<>();
		// The future completes with true only when the client returns the "OK" label; Cancel, or
		// any other or null answer, gives false. Completion happens asynchronously after the
		// client replies, so callers must chain on the returned future rather than read it at
		// once.
		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, name, "OK", "Cancel").thenAcceptAsync(
				res -> ret.complete("OK".equals(res)));
		return ret;
	}

}
