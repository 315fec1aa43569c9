/*
 * Measures how long a save takes after an edit, once per token in an exploratory run. For each
 * token it swaps the token's text for a generated placeholder through LSDocumentManager.didChange,
 * times didSave and logs that time. It then puts the original text back and times and logs a
 * second save. The change, event and range objects are built once and rewritten on every call, and
 * setCurrentPath must set the document identifiers before any token runs. A failure part-way
 * restores the token whenever the placeholder is still in the document.
 */
package ro.evvono.dvt.exploratory.incremental;

import antlr.Token;

import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseIncrementalCommand extends BaseExplorationCommand {

	private static final int SLOW_THRESHOLD_MS = 3000;
	private static final int PAGE_SIZE = 100;
	private static final int MAX_DEPTH = 10;
	private static final int VERY_SLOW_THRESHOLD_MS = 10000;

	/**
	 * A placeholder is this prefix followed by replacementCounter, for example
	 * DVT_EXPLORATORY_REPLACEMENT7.
	 */
	private static final String REPLACEMENT_PREFIX = "DVT_EXPLORATORY_REPLACEMENT";

	private DidSaveTextDocumentParams saveParams;
	private DidChangeTextDocumentParams changeParams;
	private TextDocumentContentChangeEvent changeEvent;
	private Range changeRange;

	private IncrementalLogger logger;
	/**
	 * Increases once per completed token, so successive tokens get different placeholders.
	 */
	private long replacementCounter;

	public BaseIncrementalCommand(boolean commandEnabled) {
		super(commandEnabled);

		saveParams = new DidSaveTextDocumentParams();
		changeParams = new DidChangeTextDocumentParams();

		changeEvent = new TextDocumentContentChangeEvent();
		changeRange = new Range();
	}

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editor,
			Token token, IXPLConfig xplConfig, IExploratoryCommandContributor contributor) {

		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(
				false, null);
		IDocument document = editor.getDocument();
		DVTEditor dvtEditor = editor.getEditor();
		StopWatch sw = new StopWatch("");
		// Holds the placeholder while it is in the document, so the catch block knows whether the
		// token must be restored.
		String applied = null;
		try {
			if (document == null) {
				return result;
			}

			StringBuilder bld = new StringBuilder(REPLACEMENT_PREFIX);
			bld.append(replacementCounter);
			String replacement = bld.toString();

			// A placeholder equal to the token's own text would make the edit a no-op, so the
			// counter moves on: with counter 3 and token text ending in 3, the placeholder ends in
			// 4, and the increment at the end leaves the counter at 5.
			if (replacement.equals(token.getText())) {
				bld = new StringBuilder(REPLACEMENT_PREFIX);
				bld.append(++replacementCounter);
				replacement = bld.toString();
			}

			// Make a replacement change
			changeRange.setStart(new Position(token.getLine() - 1, token.getColumn() - 1));
			// The end column adds the token length to the start, so the range covers just the
			// token on its line; a token of length 4 at column 10 spans zero-based columns 9 to
			// 13.
			changeRange.setEnd(new Position(token.getLine() - 1, token.getColumn() + token.getLength() - 1));
			changeEvent.setRange(changeRange);
			changeEvent.setText(replacement);
			changeParams.setContentChanges(Collections.singletonList(changeEvent));
			LSDocumentManager.INSTANCE.didChange(changeParams);
			// Set only after didChange returns, so from here on a failure reverts the edit.
			applied = replacement;
			// Only didSave is timed; the didChange before it falls outside the measurement.
			sw.reset().start();
			LSDocumentManager.INSTANCE.didSave(saveParams);
			sw.stop();
			long saveTime = sw.getMillisExcludingGc();
			// A save over 10000 ms marks the result handled, and either of the two saves can
			// trigger it.
			if (saveTime > VERY_SLOW_THRESHOLD_MS) {
				result.handled = true;
			}
			// logger is set by createExtraLoggers, which must run before this method; until then
			// the call throws, the exception is logged and the change is undone.
			logger.logOperationTime(token, true, replacement, saveTime, dvtEditor.getFile2());

			// Restore old version
			restoreToken(token, replacement);
			// Cleared right after the restore, so a later failure does not restore the token a
			// second time.
			applied = null;
			sw.reset().start();
			LSDocumentManager.INSTANCE.didSave(saveParams);
			sw.stop();
			saveTime = sw.getMillisExcludingGc();
			if (saveTime > VERY_SLOW_THRESHOLD_MS) {
				result.handled = true;
			}
			logger.logOperationTime(token, false, replacement, saveTime, dvtEditor.getFile2());

			replacementCounter++;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// Restores and saves again only when the placeholder is still in place; a failure
			// during this step is logged and not rethrown.
			if (applied != null) {
				try {
					restoreToken(token, applied);
					LSDocumentManager.INSTANCE.didSave(saveParams);
				} catch (Exception restoreError) {
					DVTLogger.INSTANCE.logError(restoreError);
				}
			}
		}
		return result;

	}

	/**
	 * Puts the token's text back in place of the replacement the document holds.
	 */
	private void restoreToken(Token token, String replacement) {
		changeRange.setStart(new Position(token.getLine() - 1, token.getColumn() - 1));
		// The end column uses the placeholder's length, because the document now holds the
		// placeholder rather than the original token text.
		changeRange.setEnd(new Position(token.getLine() - 1, token.getColumn() + replacement.length() - 1));
		changeEvent.setRange(changeRange);
		changeEvent.setText(token.getText());
		changeParams.setContentChanges(Collections.singletonList(changeEvent));
		LSDocumentManager.INSTANCE.didChange(changeParams);
	}

	/**
	 * Sets which file is currently tested.
	 */
	@Override
	protected void setCurrentPath(String absoluteProjectPath) {
		String uri = LSUtils.INSTANCE.convertFilePathToFileURI(absoluteProjectPath);
		TextDocumentIdentifier id = new TextDocumentIdentifier(uri);
		// Every change sent through changeParams carries version 1.
		VersionedTextDocumentIdentifier versionedId = new VersionedTextDocumentIdentifier(uri, 1);

		saveParams.setTextDocument(id);
		changeParams.setTextDocument(versionedId);
	}

	@Override
	protected List<XplLogger> createExtraLoggers(Writer fullWriter, Writer maskedWriter, IProject currentProject) {

		// Stores the logger that runFunctionality writes both save times to, passing along the
		// running value from the base command.
		logger = new IncrementalLogger(fullWriter, maskedWriter, currentProject, running);

		return Arrays.asList(new XplLogger[] { logger });
	}

	@Override
	protected String getRunId() {
		return "incremental";
	}

	@Override
	protected int getTimeout() {
		// Returns SLOW_THRESHOLD_MS, 3000, as the timeout.
		return SLOW_THRESHOLD_MS;
	}

	@Override
	protected int getDumpInterval() {
		return PAGE_SIZE;
	}

	@Override
	protected int getDumpCount() {
		return MAX_DEPTH;
	}

	@Override
	protected boolean isContentFilterEnabled() {
		return true;
	}

	@Override
	protected boolean isSkipReadOnly() {
		// Returns true, unlike the three query commands above, which return false; this command
		// edits the document.
		return true;
	}

}
