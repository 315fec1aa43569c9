/*
 * Collapses an inline macro expansion in a Verilog editor back to its macro call, after first
 * regenerating what that call expands to now. collapseAt finds the marked block at the cursor
 * through MacroExpansionScanner, rejects illegal or broken blocks, and asks before touching nested
 * ones. collapseExpansion then cuts out the stored macro call and the expanded body and picks a
 * path. A non-nested block whose body has no backtick words other than directives goes to
 * collapseSimple; every other block goes to collapseNested, which also rebuilds the inner blocks.
 * Both run in a background Job and pass the editor's block and the rebuilt block to the abstract
 * applyCollapse; collapseIfChanged replaces at once when the normalized texts match, and only
 * after askConfirmation when they differ.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

public abstract class MacroCollapseInlineExpansionActionCommon extends TextEditorAction {

	/**
	 * Backtick words that are compiler directives, not macro uses. A body whose backtick words all
	 * fall in this set has no macro left to expand, so collapseExpansion can take the simple path.
	 */
	private static final Set<String> directiveKeywords = new HashSet<String>(
			Arrays.asList("define", "include", "timescale", "ifdef", "ifndef", "endif", "else", "elsif", "resetall",
					"undef", "begin_keywords", "end_keywords", "default_nettype", "pragma", "celldefine",
					"endcelldefine", "unconnected_drive", "nounconnected_drive", "undefineall"));

	/**
	 * Length of the marker line that ends the stored call and opens the expanded body: 38
	 * characters, counted with a one-character newline on each side. Adding it to
	 * getOriginalEndOffset gives the first offset of the expanded body.
	 */
	private static final int originalMarkerLength = "\n// @DVT_EXPAND_MACRO_INLINE_ORIGINAL\n".length();

	/**
	 * Length of the closing marker line, 33 characters with one-character newlines. Subtracting it
	 * from getEndOffset gives the end of the expanded body.
	 */
	private static final int endMarkerLength = "\n// @DVT_EXPAND_MACRO_INLINE_END\n".length();

	protected static final String mismatchMessage = "The expansion you are trying to collapse does not match the current macro definitions";
	protected static final String mismatchDetail = "Either the editor expansion or the definitions of the involved macros have been modified. Please review the diff below before continuing the operation.";

	/**
	 * When true, the mismatch prompt gets the whitespace-normalized texts instead of the raw ones.
	 */
	protected boolean showDiff;

	/**
	 * Context for one collapse, gathered on the calling side and read by the background jobs. If
	 * the editor has no input, or its input does not adapt to an IFile, the constructor returns
	 * early and path, fileInstance, lineDelimiter and scanner stay null.
	 */
	protected static class ExpandParams {
		private IDocument document;
		private RfProject project;
		private Display display;
		private ParserPath path;
		private int startLine;
		private String lineDelimiter;
		private VlogFileInstance fileInstance;
		private MacroScanner scanner;

		public ExpandParams(ITextEditor textEditor, IDocument document, RfProject project,
				Expansion expansion, Display display) {
			this.document = document;
			this.project = project;
			this.display = display;

			// Finds the line of the stored call. The selection starts three characters past
			// getOriginalStartOffset, and only its start line is used, so the length argument does
			// not change the result.
			startLine = new TextSelection(
					document,
					expansion.getOriginalStartOffset() + 3,
					expansion.getOriginalEndOffset() - expansion.getOriginalStartOffset() - 3).getStartLine();

			// The cast needs a VlogEditor; collapseAt checks this before reaching this point.
			final IEditorInput editorInput = ((VlogEditor) textEditor).getEditorInput();

			if (editorInput == null) {
				return;
			}

			IFile file = editorInput.getAdapter(IFile.class);

			if (file == null) {
				return;
			}

			path = DVTFileUtils.getInstance().toParserPath(file);

			// A file can have several preprocessing instances; the first one is used, and
			// fileInstance is null when there are none.
			List<?> fileInstances = project.getPreprocessingTable().getTopFileInstance()
					.getFileInstances(path);

			fileInstance = (fileInstances == null || fileInstances.isEmpty()) ? null
					: (VlogFileInstance) fileInstances.get(0);

			lineDelimiter = DVTDocumentCommon.getLineSeparator(textEditor);

			// One scanner per collapse, shared by every MacroExpander.expand call of that
			// collapse, including the inner ones in collapseNested.
			scanner = new MacroScanner();
		}

	}

	protected MacroCollapseInlineExpansionActionCommon(final ResourceBundle bundle, final String prefix, final ITextEditor editor, final boolean showDiff) {

		super(bundle, prefix, editor);
		this.showDiff = showDiff;
	}

	/**
	 * Splits on the given line-break regex, removes the first match of trailingWhitespacePattern
	 * from each line, and ends every line, the last one included, with lineDelimiter. String.split
	 * drops trailing empty pieces, so trailing blank lines vanish: "a\r\n\r\n" with "\n" becomes
	 * "a\n".
	 */
	private String joinLines(String text, final String lineDelimiter, final String lineSeparatorRegExp) {

		final StringBuilder result = new StringBuilder();

		Arrays.asList(text.split(lineSeparatorRegExp)).stream().forEach(line -> {
			result.append(DVTStringUtil.replaceFirst2(DVTStringUtil.trailingWhitespacePattern, line, ""));
			result.append(lineDelimiter);
		});

		return result.toString();
	}

	/**
	 * Compares the stored expansionText with originalRegionText after joinLines. If they are
	 * equal, the whole block from getStartOffset to getEndOffset is replaced by expandedText with
	 * no prompt. Any exception, including one from the replacement, is logged and swallowed.
	 */
	protected void collapseIfChanged(final String expansionText, final String originalRegionText,
			final String expandedText, final IDocument document, final String lineDelimiter,
			final Expansion expansion) {

		try {
			// The two-character breaks come first in the alternation so that \r\n counts as one
			// break rather than two, which would add a blank line.
			final String regexp = "\\r\\n|\\n\\r|\\n|\\r";
			
			final String normalizedExpansionText = joinLines(expansionText, lineDelimiter, regexp);
			
			final String normalizedOriginalRegionText = joinLines(originalRegionText, lineDelimiter, regexp);

			// check that the expandedText in the editor matches the new expansion. If it doesn't, ask for confirmation
			if (!normalizedExpansionText.equals(normalizedOriginalRegionText)) {
				confirmAndReplace(
						expandedText,
						document,
						expansion,
						showDiff ? normalizedExpansionText : expansionText,
						showDiff ? normalizedOriginalRegionText : originalRegionText);

			} else {
				// Matching texts mean the editor block needs no review, so the replacement happens
				// at once.
				replaceAndReveal(document, expansion.getStartOffset(),
						expansion.getEndOffset() - expansion.getStartOffset(), expandedText);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Replaces the expansion block with replacement only when the askConfirmation future completes
	 * with true, so the edit runs whenever, and on whatever thread, that future completes. When
	 * TestHelper reports a plugin path outside LS test mode, the method returns before asking and
	 * nothing is replaced.
	 */
	protected void confirmAndReplace(
			final String replacement,
			final IDocument document,
			final Expansion expansion,
			final String expansionText,
			final String setExpandedText) {

		if (TestHelper.isPluginPathSet() && !TestHelper.isLsTestMode()) {
			return;
		}

		askConfirmation(expansionText, setExpandedText).thenAccept(confirmed -> {
			if (!confirmed) {
				return;
			}

			replaceAndReveal(document, expansion.getStartOffset(),
					expansion.getEndOffset() - expansion.getStartOffset(), replacement);
		});
	}

	protected void replaceAndReveal(
			final IDocument document,
			final int offset,
			final int length,
			final String replacement) {

		// After the edit, the inserted text is selected starting at offset; the cast needs the
		// action's editor to be a DVTEditor.
		replaceRange(document, offset, length, replacement);

		((DVTEditor) getTextEditor()).selectAndReveal(offset, replacement.length());
	}

	@Override
	public void run() {
		try {
			collapseAt(getTextEditor(), -1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * An offset of -1 means the VlogEditor cursor is used. A null editor, an unusable shell, a
	 * null document or a non-VlogEditor each return silently; only a missing, illegal or broken
	 * expansion shows an error popup.
	 */
	public void collapseAt(final ITextEditor textEditor, final int offset) throws BadLocationException {

		if (textEditor == null) {
			return;
		}

		final Shell shell = getShell(textEditor);

		if (!isUsable(shell)) {
			return;
		}

		final IDocument document = getDocumentFor(textEditor);

		if (document == null) {
			return;
		}

		if (!(textEditor instanceof VlogEditor)) {
			return;
		}

		int qOffset = offset == -1 ? ((VlogEditor) textEditor).getCursor() : offset;

		final MacroExpansionScanner macroExpansionScanner = MacroExpansionScanner.INSTANCE;

		final Expansion expansion = macroExpansionScanner.getExpansion(document, qOffset);

		if (expansion == null || expansion.isIllegal()) {
			MacroExpandAction.showErrorPopup(shell, "No expansion detected",
					"There is no macro expansion starting at the current cursor position!");
			return;
		}

		if (expansion.isBroken()) {
			MacroExpandAction.showErrorPopup(shell, "Broken expansion",
					"The expansion you are trying to collapse has been broken! (DVT pragmas modified/removed)");
			return;
		}

		// check if there are nested expansions and ask for confirmation
		if (expansion.isNested()) {
			// The nested prompt is asynchronous: collapseAt returns at once, and the collapse runs
			// only if and when the user confirms. Failures at that point are logged because they
			// can no longer reach the caller.
			Integer iOffset = qOffset;
			
			MacroExpandAction.showConfirmPopup(shell, "Nested expansions detected", "There are nested expansions inside the expansion you want to collapse. Do you wish to proceed?")
					.thenAccept(confirmed -> {
						if (!confirmed) {
							return;
						}

						try {
							collapseExpansion(textEditor, iOffset, document, macroExpansionScanner, expansion);
						} catch (BadLocationException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					});
		} else {
			collapseExpansion(textEditor, qOffset, document, macroExpansionScanner, expansion);
		}
	}

	protected void collapseExpansion(
			final ITextEditor textEditor,
			final int qOffset,
			final IDocument document,
			final MacroExpansionScanner macroExpansionScanner,
			final Expansion expansion) throws BadLocationException {

		// The stored macro call, read between the original offsets with its comment prefixes
		// removed; this is the text that gets re-expanded.
		final String currentExpansionText = MacroExpandActionUtils.stripCommentPrefixes(
				document.get(expansion.getOriginalStartOffset(),
						expansion.getOriginalEndOffset() - expansion.getOriginalStartOffset()),
				DVTDocumentCommon.getLineSeparator(textEditor)
				);

		final RfProject project = ((VlogEditor) textEditor).getRfProject();

		if (project == null) {
			return;
		}

		final VlogFileInstance topFileInstance = project
				.getPreprocessingTable()
				.getTopFileInstance();

		final IWorkbench workbench = PlatformUI.getWorkbench();

		final Display display = workbench != null ? workbench.getDisplay() : null;

		// Preprocessing table was not built
		if (topFileInstance == null) {
			// Without a preprocessing table nothing can be expanded, so the subclass reports the
			// missing project and the collapse stops. display may be null when there is no
			// workbench.
			handleMissingProject(display, project.getProject());
			return;
		}

		// Reads the body between the two markers. For example, getOriginalEndOffset 100 and
		// getEndOffset 250 give start 138 and length 250 - 33 - 100 - 38 = 79, so the body ends at
		// 217, where the end marker line begins.
		final String expandedText = document.get(
				expansion.getOriginalEndOffset() + originalMarkerLength,
				expansion.getEndOffset() - endMarkerLength - expansion.getOriginalEndOffset() - originalMarkerLength);

		final ExpandParams expandParams = new ExpandParams(textEditor, document, project, expansion, display);

		final boolean done;

		// The scan stops at the first backtick word that is not a directive. For a non-nested
		// block, "`ifdef X" leaves done true, while "`FOO(a)" makes it false.
		if (!expansion.isNested()) {
			boolean contains = false;

			Matcher ref = DVTStringUtil.backtickWordPattern.matcher(expandedText);

			while (ref.find() && !contains) {

				// Drops the match's first character, the backtick, before the keyword lookup.
				String s = expandedText.substring(ref.start() + 1, ref.end());

				if (!directiveKeywords.contains(s)) {
					contains = true;
				}
			}

			done = !contains;
		} else {
			done = false;
		}

		if (done) {
			scheduleSimpleCollapse(expandParams,
					expansion,
					currentExpansionText);
		} else {

			// The nested path needs every block the scanner reports for this offset so it can
			// rebuild the inner ones.
			List<Expansion> allExpansions = macroExpansionScanner.getAllExpansions(document, qOffset);

			scheduleNestedCollapse(expandParams,
					expansion,
					currentExpansionText,
					expandedText,
					allExpansions);
		}
	}

	/**
	 * Runs collapseNested in a user Job. An exception is logged and the job still ends OK; CANCEL
	 * is returned only when the monitor was canceled.
	 */
	protected void scheduleNestedCollapse(
			final ExpandParams expandParams,
			final Expansion expansion,
			final String currentExpansionText,
			final String expandedText,
			final List<Expansion> allExpansions) {

		final Job formatter = new Job("Macro collapse") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					collapseNested(expandParams, expansion, currentExpansionText, expandedText, allExpansions,
							monitor);

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}

				return Status.OK_STATUS;
			}
		};

		formatter.setUser(true);
		formatter.schedule();
	}

	/**
	 * Re-expands the stored call, then rebuilds inside that fresh text each inner block found in
	 * the editor body, so nested blocks in the editor also appear in the text passed to
	 * applyCollapse. compairingBuilder collects these insertions across iterations;
	 * formattedBuilder is only a scratch copy of the editor body.
	 */
	@SuppressWarnings("null")
	protected void collapseNested(
			final ExpandParams expandParams,
			final Expansion expansion,
			final String currentExpansionText,
			final String expandedText,
			final List<Expansion> allExpansions,
			final IProgressMonitor monitor) throws BadLocationException, VlogException {

		if (monitor != null) {
			monitor.beginTask("Macro collapse", IProgressMonitor.UNKNOWN);
		}

		final IDocument document = expandParams.document;

		final String lineDelimiter = expandParams.lineDelimiter;

		// Passes 1 and startLine here, where collapseSimple passes Integer.MAX_VALUE and startLine
		// - 1.
		final String formatted = MacroExpander.expand(
				expandParams.scanner,
				monitor,
				expandParams.fileInstance,
				currentExpansionText,
				expandParams.project,
				null,
				1,
				expandParams.startLine,
				expandParams.path,
				true,
				false);

		if (monitor != null && monitor.isCanceled()) {
			return;
		}

		StringBuilder compairingBuilder = new StringBuilder(formatted);
		StringBuilder formattedBuilder = new StringBuilder(expandedText);

		for (int i = 0; i < allExpansions.size(); i++) {
			try {
				// Skips blocks whose stored call starts on the outer call's line, which excludes
				// the block being collapsed.
				if (expandParams.startLine == document.getLineOfOffset(allExpansions.get(i).getOriginalStartOffset())) {
					continue;
				}

				final String expansionText = MacroExpandActionUtils.stripCommentPrefixes(
						document.get(allExpansions.get(i).getOriginalStartOffset(),
								allExpansions.get(i).getOriginalEndOffset() - allExpansions.get(i).getOriginalStartOffset()),
						lineDelimiter);

				// Offsets are taken relative to the body start, getOriginalEndOffset plus
				// originalMarkerLength, so that the inner block in the scratch copy is swapped for
				// its plain call text.
				formattedBuilder.replace(
						allExpansions.get(i).getStartOffset() - expansion.getOriginalEndOffset() - originalMarkerLength, 
						allExpansions.get(i).getEndOffset() - expansion.getOriginalEndOffset() - originalMarkerLength,
						expansionText);

				// Lists every start of the call text in the swapped copy; because each search
				// resumes one character later, overlapping matches count too. index is then this
				// block's rank among them: with matches at 5, 40 and 90 and the block at 40, index
				// is 1.
				List<Integer> expCount = new ArrayList<>();
				int indexOf = 0;

				while (formattedBuilder.indexOf(expansionText, indexOf) != -1) {
					expCount.add(formattedBuilder.indexOf(expansionText, indexOf));
					indexOf = formattedBuilder.indexOf(expansionText, indexOf) + 1;
				}

				indexOf = 0;
				// Resets the copy so the next iteration's relative offsets again match the
				// untouched editor body.
				formattedBuilder = new StringBuilder(expandedText);
				int index = expCount.indexOf(allExpansions.get(i).getStartOffset()
						- (expansion.getOriginalEndOffset() + originalMarkerLength));

				// Each inner call is expanded at the line of its own stored call.
				String expanded = MacroExpander.expand(
						expandParams.scanner,
						null,
						expandParams.fileInstance,
						expansionText,
						expandParams.project,
						null,
						1,
						document.getLineOfOffset(allExpansions.get(i).getOriginalStartOffset()),
						expandParams.path,
						true,
						false);

				if (monitor != null && monitor.isCanceled()) {
					return;
				}

				// Builds the marker block for the inner expansion, in the same layout as the outer
				// block built after the loop.
				String rezultatText = "";
				rezultatText += MacroExpandActionUtils
						.prefixLinesWithComment(lineDelimiter
								+ "@DVT_EXPAND_MACRO_INLINE_START", lineDelimiter);
				rezultatText += MacroExpandActionUtils
						.prefixLinesWithComment(lineDelimiter + expansionText, lineDelimiter);
				rezultatText += MacroExpandActionUtils
						.prefixLinesWithComment(lineDelimiter
								+ "@DVT_EXPAND_MACRO_INLINE_ORIGINAL", lineDelimiter);
				rezultatText += lineDelimiter + expanded;
				rezultatText += MacroExpandActionUtils
						.prefixLinesWithComment(lineDelimiter
								+ "@DVT_EXPAND_MACRO_INLINE_END", lineDelimiter);
				rezultatText += lineDelimiter;

				// Collects at most index + 1 starts of the call text in the regenerated text, then
				// replaces the one with the same rank as in the editor body, so the n-th
				// occurrence maps to the n-th.
				List<Integer> compCount = new ArrayList<>();

				while (compairingBuilder.indexOf(expansionText, indexOf) != -1
						&& compCount.size() <= index) {
					compCount.add(compairingBuilder.indexOf(expansionText, indexOf));
					indexOf = compairingBuilder.indexOf(expansionText, indexOf) + 1;
				}

				if (compCount.size() - 1 == index) {
					compairingBuilder = compairingBuilder.replace(
							compCount.get(index),
							compCount.get(index) + expansionText.length(),
							rezultatText);
				}

			} catch (Exception e) {
				// A failing inner block is logged and skipped; the remaining blocks are still
				// processed.
				DVTLogger.INSTANCE.logError(e);
			}

		}

		// Builds the outer block in this order: start marker, stored call, original marker,
		// regenerated body, end marker. The markers and the call are comment-prefixed by
		// prefixLinesWithComment.
		String comparingText = compairingBuilder.toString();
		String returnedText = "";
		returnedText += MacroExpandActionUtils
				.prefixLinesWithComment(lineDelimiter
						+ "@DVT_EXPAND_MACRO_INLINE_START", lineDelimiter);
		returnedText += MacroExpandActionUtils.prefixLinesWithComment(lineDelimiter + currentExpansionText,
				lineDelimiter);
		returnedText += MacroExpandActionUtils
				.prefixLinesWithComment(lineDelimiter
						+ "@DVT_EXPAND_MACRO_INLINE_ORIGINAL", lineDelimiter);
		returnedText += lineDelimiter + comparingText;
		returnedText += MacroExpandActionUtils.prefixLinesWithComment(lineDelimiter
				+ "@DVT_EXPAND_MACRO_INLINE_END", lineDelimiter);
		returnedText += lineDelimiter;
		// Drops the first character so the block lines up with toReplace, which is also read from
		// one character after getStartOffset.
		returnedText = returnedText.substring(1);
				
		final String toReplace = document.get(
				expansion.getStartOffset() + 1,
				expansion.getEndOffset() - expansion.getStartOffset() - 1);

		if (monitor != null) {
			monitor.done();
		}

		// Passes the editor's current block, the regenerated block and the stored call text to the
		// subclass.
		applyCollapse(expandParams.display, toReplace, returnedText, currentExpansionText,
				document, lineDelimiter, expansion);
	}

	/**
	 * Same Job wrapper as scheduleNestedCollapse, here around collapseSimple.
	 */
	protected void scheduleSimpleCollapse(
			final ExpandParams expandParams,
			final Expansion expansion,
			final String currentExpansionText) {

		final Job formatter = new Job("Macro collapse") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					collapseSimple(expandParams, expansion, currentExpansionText, monitor);

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}

				return Status.OK_STATUS;
			}
		};

		formatter.setUser(true);
		formatter.schedule();
	}

	/**
	 * Re-expands the stored call without rebuilding inner blocks and wraps it in the same marker
	 * layout as collapseNested. An error before applyCollapse is logged and ends the collapse
	 * without calling it.
	 */
	protected void collapseSimple(
			final ExpandParams expandParams,
			final Expansion expansion,
			final String currentExpansionText,
			final IProgressMonitor monitor) {

		final IDocument document = expandParams.document;
		final String lineDelimiter = expandParams.lineDelimiter;

		try {
			if (monitor != null) {
				monitor.beginTask("Macro collapse", IProgressMonitor.UNKNOWN);
			}

			// The monitor is not passed to the expander here, so a cancel is only noticed after
			// expansion returns.
			String formatted = MacroExpander.expand(
					expandParams.scanner,
					null,
					expandParams.fileInstance,
					currentExpansionText,
					expandParams.project,
					null,
					Integer.MAX_VALUE,
					expandParams.startLine - 1,
					expandParams.path,
					true,
					false);

			if (monitor != null && monitor.isCanceled()) {
				return;
			}

			String returnedText = "";
			returnedText += MacroExpandActionUtils
					.prefixLinesWithComment(lineDelimiter
							+ "@DVT_EXPAND_MACRO_INLINE_START", lineDelimiter);
			returnedText += MacroExpandActionUtils
					.prefixLinesWithComment(lineDelimiter + currentExpansionText, lineDelimiter);
			returnedText += MacroExpandActionUtils
					.prefixLinesWithComment(lineDelimiter
							+ "@DVT_EXPAND_MACRO_INLINE_ORIGINAL", lineDelimiter);
			returnedText += lineDelimiter + formatted;
			returnedText += MacroExpandActionUtils.prefixLinesWithComment(lineDelimiter
					+ "@DVT_EXPAND_MACRO_INLINE_END", lineDelimiter);
			returnedText += lineDelimiter;
			returnedText = returnedText.substring(1);
			
			final String toReplace = document.get(
					expansion.getStartOffset() + 1,
					expansion.getEndOffset() - expansion.getStartOffset() - 1);

			if (monitor != null) {
				monitor.done();
			}

			applyCollapse(expandParams.display, toReplace, returnedText, currentExpansionText,
					document, lineDelimiter, expansion);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	
	/**
	 * Shell used for the popups.
	 */
	protected abstract Shell getShell(ITextEditor textEditor);

	/**
	 * A false result aborts collapseAt silently.
	 */
	protected abstract boolean isUsable(final Shell shell);

	/**
	 * Document that is read and edited; null aborts collapseAt.
	 */
	protected abstract IDocument getDocumentFor(ITextEditor editor);

	/**
	 * Future that completes with true to go ahead with the replacement.
	 */
	protected abstract CompletableFuture<Boolean> askConfirmation(final String expansionText,
			final String setExpandedText);

	/**
	 * Called when the preprocessing table has no top file instance.
	 */
	protected abstract void handleMissingProject(final Display display, final IProject project);

	/**
	 * Receives the editor block (toReplace) and the regenerated block (returnedText) for the final
	 * step of a collapse.
	 */
	protected abstract void applyCollapse(
			final Display display,
			final String toReplace,
			final String returnedText,
			final String currentExpansionText,
			final IDocument document,
			final String lineDelimiter,
			final Expansion expansion);

	/**
	 * Performs the raw text edit behind replaceAndReveal.
	 */
	protected abstract void replaceRange(
			final IDocument document,
			final int offset,
			final int length,
			final String replacement);
}
