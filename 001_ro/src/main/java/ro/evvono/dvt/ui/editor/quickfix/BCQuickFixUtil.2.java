package ro.evvono.dvt.ui.editor.quickfix;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * Util class for build config content helps to create quick fixes;
 */
public class BCQuickFixUtil extends BCQuickFixUtilCommon {

	private static BCQuickFixUtil instance;

	private final static Object lock = new Object();

	/**
	 * Lazily creates the shared instance. The null check sits outside the lock, so two threads
	 * passing it together each build an instance and the last write wins.
	 */
	public static BCQuickFixUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new BCQuickFixUtil();
			}
		}
		return instance;
	}

	@Override
	protected Image resolveImage(String sourcePath, IMarker marker, Path filePath, String syntaxName) {
		return null;
	}

	@Override
	public List<ICompletionProposal> getQuickFixProposals(int kind, boolean isIgnorable, IMarker marker,
			ITextViewer viewer, IRfScopeElement scopeElement, int caretOffset, Position position, String sourcePath,
			List<ICompletionProposal> proposals) {

		// The scope element and the caller's proposal list are not forwarded; only the returned
		// list carries the fixes.
		return collectQuickFixes(kind, isIgnorable, marker, viewer, caretOffset, position, sourcePath, proposals,
				new NullProgressMonitor());
	}

	@Override
	public CompletableFuture<Boolean> promptRebuild(IProject project, org.eclipse.core.runtime.Path filePath)
			throws CoreException {

		CompletableFuture<Boolean> promptFuture = new CompletableFuture<>();

		// The returned future completes only when the popup's answer arrives, on another thread,
		// so callers must not block the UI waiting on it.
		LClient.INSTANCE
				.showPopupWithActionsAsync(MessageType.Info,
						"The error you are trying to fix might be obsolete. This file already exists:\n\n " + filePath.toOSString() +
								"\n\nIt is recommended to rebuild the project.", "Build Now", "Cancel")
				.thenAcceptAsync(answer -> {
					// A dismissed popup yields null and is treated like "Cancel", completing with
					// false.
					if (answer == null || "Cancel".equals(answer)) {
						promptFuture.complete(false);
					} else {
						// The full build is scheduled, not run, so the future is already true
						// before the build starts.
						LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
						promptFuture.complete(true);
					}
				});
		return promptFuture;
	}
}
