/*
 * Supplies the concrete singleton behind the build-configuration quick fixes. It forwards proposal
 * requests to the shared collection logic with a fresh NullProgressMonitor. It gives no proposal
 * image, so proposals fall back to their default icon. When the file a fix would create already
 * exists, it asks the user whether to rebuild. Both rebuild prompts show the same popup through
 * the language client and return a future that completes once the user answers.
 */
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

public class BCQuickFixUtil extends BCQuickFixUtilCommon {
	/**
	 * Created lazily on the first getInstance call, then checked again under LOCK so that a thread
	 * that waited for the lock reuses the instance another thread has just made.
	 */
	private static BCQuickFixUtil instance;
	private static final Object LOCK = new Object();

	public static BCQuickFixUtil getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new BCQuickFixUtil();
				}
			}
		}
		return instance;
	}

	@Override
	protected Image resolveImage(String libName, IMarker marker, Path filePath, String languageSyntaxName) {
		// Null makes CreateFileFromBuildConfigQuickFixCommon.getImage use the outline-file image
		// instead.
		return null;
	}

	@Override
	public List<ICompletionProposal> collectProposals(int problemId, boolean problemArgumentDefault, IMarker marker, ITextViewer viewer, IRfScopeElement loadPaths, int lineOffset, Position range, String targetName, List<ICompletionProposal> fixes) {
		return collectFixes(problemId, problemArgumentDefault, marker, viewer, lineOffset, range, targetName, fixes, new NullProgressMonitor());
	}

	@Override
	public CompletableFuture<Boolean> offerRebuild(IProject project, org.eclipse.core.runtime.Path filePath) throws CoreException {

		CompletableFuture<Boolean> completableFuture = new CompletableFuture<Boolean>();
		// The popup is asynchronous, so the future is returned at once and completed later from
		// the thenAcceptAsync callback. Callers such as applyChange open the existing file only
		// when the future completes with true.
		LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Info,
				"The error you are trying to fix might be obsolete. This file already exists:\n\n "
						+ filePath.toOSString() + "\n\nIt is recommended to rebuild the project.",
				// Build now
				"Build Now", "Cancel").thenAcceptAsync(result -> {
					// A null answer or Cancel means no build. Any other answer, here the Build Now
					// action, schedules a full build under the dvt.build.startBuild id and reports
					// true.
					if (result == null || "Cancel".equals(result)) {
						completableFuture.complete(false);
					} else {
						LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
						completableFuture.complete(true);
					}
				});
		return completableFuture;
	}

	public List<ICompletionProposal> getQuickFixProposals(int kind, boolean isIgnorable, IMarker marker,
			ITextViewer viewer, IRfScopeElement scopeElement, int caretOffset, Position position, String sourcePath,
			List<ICompletionProposal> proposals) {

		return collectQuickFixes(kind, isIgnorable, marker, viewer, caretOffset, position, sourcePath, proposals,
				new NullProgressMonitor());
	}

	@Override
	public CompletableFuture<Boolean> promptRebuild(IProject project, org.eclipse.core.runtime.Path filePath)
			throws CoreException {

		CompletableFuture<Boolean> promptFuture = new CompletableFuture<>();

		LClient.INSTANCE
				.showPopupWithActionsAsync(MessageType.Info,
						"The error you are trying to fix might be obsolete. This file already exists:\n\n " + filePath.toOSString() +
								"\n\nIt is recommended to rebuild the project.", "Build Now", "Cancel")
				.thenAcceptAsync(answer -> {
					if (answer == null || "Cancel".equals(answer)) {
						promptFuture.complete(false);
					} else {
						LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
						promptFuture.complete(true);
					}
				});
		return promptFuture;
	}
}
