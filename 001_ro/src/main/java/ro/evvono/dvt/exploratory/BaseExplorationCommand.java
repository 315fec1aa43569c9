/*
 * Runs a performance exploration through the language-server layer. canExplore clears the shared
 * cancel flag, starts a work-done progress token and passes it, with a monitor, to the inherited
 * explore routine, then ends the progress even if exploring throws. Each file is opened by sending
 * a didOpen notification with its contents read from disk and making it the active editor, then
 * wrapped with its editor and document. The stage hooks report progress messages under that same
 * token, and most other hooks do nothing. The cancel flag is static, so one cancel() call is seen
 * by every instance through isEnabled and the monitor's isCanceled.
 */
package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WorkDoneProgressManager;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeActiveEditorParams;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * The string constants below are public labels for exploration kinds; nothing in this class reads
 * them.
 */
public abstract class BaseExplorationCommand extends BaseExplorationCommandCommon {

	public static final String CONTENT_ASSIST = "Content Assist";

	public static final String DECLARATION = "Declaration";

	public static final String DEFINITION = "Definition";

	public static final String REFERENCES = "References";

	public static final String SHOW_WRITERS = "Show Writers";

	public static final String SHOW_READERS = "Show Readers";

	public static final String SHOW_INSTANCES = "Show Instances";

	public static final String SHOW_CONNECTED_TLM_PORTS = "Show Connected TLM Ports";

	public static final String SHOW_CONSTRAINTS = "Show Constraints";

	public static final String SHOW_BINDINGS = "Show Bindings";

	public static final String SHOW_SUPER_IMPLEMENTATION = "Show Super Implementation";

	public static final String TYPE_DEFINITION = "Type Definition";

	public static final String JUMP_TO_ASSIGNMENT = "Jump To Assignment";

	public static final String HOVER = "Hover";

	public static final String INCREMENTAL = "Incremental";

	/**
	 * Static, so it is shared by all instances; cancel() sets it and canExplore clears it at the
	 * start of each run.
	 */
	protected static AtomicBoolean cancelRequested = new AtomicBoolean();

	protected BaseExplorationCommand(boolean sampled) {
		super(sampled);
	}

	protected BaseExplorationCommand(boolean sampled, int initialSampleSize, int contentSampleSize) {
		super(sampled, initialSampleSize, contentSampleSize);
	}

	@Override
	protected boolean canExplore(IProject project, List<IFile> files,
			List<IExploratoryCommandContributor> contributorsEnabled, IXPLConfig config) {
		// The token created here is passed to every progress hook below, from beginProgress in
		// prepareFiles to endProgress in the finally block.
		String progressToken = WorkDoneProgressManager.INSTANCE.initWorkDoneProgress("performance-exploration-");
		LSProgressMonitor progressMonitor = new LSProgressMonitor() {
			@Override
			public boolean isCanceled() {
				// Cancellation is reported whenever isEnabled is true, which happens only after
				// cancel() has set the shared flag.
				return BaseExplorationCommand.this.isEnabled();
			}
		};

		// Clearing the flag first keeps a cancel() from an earlier run from being reported as
		// cancellation in this one.
		cancelRequested.getAndSet(false);
		try {
			// The project is stored in the inherited field before explore runs, so the inherited
			// code sees the current project.
			this.project = project;
			explore(project, files, contributorsEnabled, config, progressToken, progressMonitor, null);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			hadErrors = true;
		} finally {
			WorkDoneProgressManager.INSTANCE.endProgress(Either.forLeft(progressToken),
					"Finished exploration for " + getRunId());
		}
		// Returns the inherited hadErrors flag, which this method sets to true when explore
		// throws; the exception is logged rather than rethrown.
		return hadErrors;
	}

	@Override
	protected EditorInfoWrapper wrapEditor(IFile file) {
		// openInEditor runs first, and the editor is then looked up using the same OS path string.
		String filePath = file.getLocation().toOSString();
		openInEditor(filePath);
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		IDocument doc = editor.getDocument();
		return new EditorInfoWrapper(editor, doc, file);
	}

	@Override
	protected void reportStatus(String progressToken) {
		DVTLogger.INSTANCE.logInfo("DVT Thread Dump Collector finished: " + progressToken);
	}

	protected void openInEditor(String filePath) {
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);

		String text = null;
		try {
			// Bytes are decoded with the platform default charset; if reading fails, the error is
			// logged, text stays null and the notification is still sent.
			text = new String(Files.readAllBytes(Paths.get(filePath)));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		TextDocumentItem item = new TextDocumentItem();
		item.setText(text);
		item.setUri(uri);
		DidOpenTextDocumentParams docOpenParams = new DidOpenTextDocumentParams(item);
		ChangeActiveEditorParams changeActiveEditorParams = new ChangeActiveEditorParams(filePath);

		// The document is announced as opened before it is made the active editor.
		LSDocumentManager.INSTANCE.didOpen(docOpenParams);
		LSEditorsManager.INSTANCE.changeActiveEditorNormalizedPath(() -> false, changeActiveEditorParams);
	}

	@Override
	protected boolean shouldSkipToken(EditorInfoWrapper editor, IXPLConfig config, IDocument doc,
			IExploratoryCommandContributor handler, CharScanner scanner, Token tok, String theAssistanceNode) {

		// Skip tokens for which the contributor resolves no scope
		if (handler.resolveScope(scanner, doc) == null) {
			return true;
		}
		return false;
	}

	@Override
	protected void checkScope(String scope) {
	}

	@Override
	protected boolean isExcluded(IFile file) throws IOException {
		return false;
	}

	@Override
	protected void finishFile() {
	}

	@Override
	protected void onExplorationStart(IProject project) {
	}

	@Override
	protected void onStepDone() {
	}

	@Override
	protected void notifyBuildDone(SubMonitor subMonitor, IBuildDoneListener monitor2) {

	}

	public static void cancel() {
		// Only sets the flag; a running exploration sees it through isEnabled and the progress
		// monitor.
		cancelRequested.getAndSet(true);
	}

	@Override
	public boolean isEnabled() {
		if (cancelRequested.get()) {
			return true;
		}
		return false;
	}

	@Override
	protected void finishTask(SubMonitor colabprogress, String progressToken) {
		WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(progressToken),
				"Measuring End Memory Usage");
	}

	@Override
	protected void cleanupTask(SubMonitor colabprogress, String progressToken) {
		WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(progressToken), "Reporting results...");
	}

	@Override
	protected void logBatch(String progressToken, List<IFile> files, int fileIndex) {
		// fileIndex is zero-based, so index 0 of 12 files is shown as "File 1 / 12".
		WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(progressToken),
				"File " + (fileIndex + 1) + " / " + files.size() + " for " + getRunId());
	}

	@Override
	protected void prepareFiles(SubMonitor subMonitor, List<IFile> files, String progressToken) {
		// The progress begins here under the token created in canExplore, and is ended by the
		// finally block there.
		WorkDoneProgressManager.INSTANCE.beginProgress(Either.forLeft(progressToken), "Performance exploration",
				getRunId());
	}

	@Override
	protected void setupTask(SubMonitor subMonitor, String progressToken) {
		WorkDoneProgressManager.INSTANCE.reportProgress(Either.forLeft(progressToken), "Creating Report Files");
	}

	@Override
	protected void beginFiles(SubMonitor subMonitor, List<IFile> files) {
	}

	@Override
	protected IBuildDoneListener createBuildListener() {
		return null;
	}

}
