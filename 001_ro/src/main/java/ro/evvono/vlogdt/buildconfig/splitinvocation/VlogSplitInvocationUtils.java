/*
 * Language-server entry point for splitting invocations. It runs the shared split logic under a
 * cancellable progress notification, with a monitor tied to that notification's cancel action. It
 * also supplies helpers that open a build config file in the client and show a warning popup.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ShowDocumentParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WithProgressManager;

public class VlogSplitInvocationUtils extends VlogSplitInvocationUtilsCommon {

	/**
	 * Runs the split invocation under a cancellable progress notification when the project has the Verilog
	 * nature and a split is pending.
	 */
	public static void splitIfPending(IProject project) {
		Set<String> natures = project.getNatures();
		// Created before the check so that the cancel callback and the monitor share one instance;
		// the callback only flips it, and the split run reads it through
		// SplitInvocationMonitor.isCancelled.
		AtomicBoolean cancelled = new AtomicBoolean(false);
		if (natures.contains(LanguageKind.VLOG.NATURE_ID) && SplitInvocationUtils.isSplitPending(project)) {
			WithProgressManager.INSTANCE.startProgressNotification("Split invocation ...", true, () -> {
				cancelled.set(true);
			});
			performSplit(project, new SplitInvocationMonitor(cancelled));
			// The same title string passed to startProgressNotification is used here to stop that
			// notification.
			WithProgressManager.INSTANCE.stopProgressNotification("Split invocation ...");
		}

	}

	protected static void showDocument(IFile builConfigFile) {
		ShowDocumentParams showDoc = new ShowDocumentParams(
				LSUtils.INSTANCE.convertFilePathToFileURI(builConfigFile.getPath()));
		// Asks the client to focus the editor it opens for the converted file URI.
		showDoc.setTakeFocus(true);
		LClient.INSTANCE.run(client -> client.showDocument(showDoc));
	}

	protected static void showWarning(String msg) {
		LClient.INSTANCE.showPopupMessage(MessageType.Warning, msg);
	}

}
