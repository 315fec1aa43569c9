/*
 * Shared flow for macro-expansion editor actions. run resolves the selection, document, file,
 * project model and parser path, and widens an empty selection or a parameterised macro name to a
 * macro region. It then expands the text in a user Job. The result passes through runExpansion and
 * checkAndExpand to expand, which either replaces the selection with a commented inline block or
 * hands the text to expandMacroToFile. run calls the subclass hooks in this order, skipping those
 * its checks rule out: getSelection, getDocument, prepareEditor, canExpand, getStartOffset, then
 * handleNoTopFile, or expandMacros followed by runExpansion.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.IDefinesProvider;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpander;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

public abstract class MacroExpandActionCommon extends TextEditorAction {

	protected static final String NO_MACRO_CALL_MESSAGE = "No macro call found in the current file!";
	/**
	 * Limit passed to both findMacroRegion calls in run.
	 */
	protected static final int MAX_ITERATIONS = 1000;

	/**
	 * Expansion depth handed to MacroExpander.expand. It is Integer.MAX_VALUE by default, and the
	 * one-level actions set it to 1.
	 */
	protected int maxLevels;
	/**
	 * True replaces the selection in place through replaceWithInlineExpansion; false sends the
	 * text to expandMacroToFile.
	 */
	protected boolean inline;
	protected Shell shell;
	/**
	 * When true, run skips the macro-region search and the nested-expansion check and uses the
	 * selection as it is.
	 */
	protected boolean wholeFile;

	protected MacroExpandActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.maxLevels = Integer.MAX_VALUE;
	}

	public int getMaxLevels() {
		return maxLevels;
	}

	public void setMaxLevels(int maxLevels) {
		this.maxLevels = maxLevels;
	}

	public boolean isInline() {
		return inline;
	}

	public void setInline(boolean inline) {
		this.inline = inline;
	}

	public void setWholeFile(boolean wholeFile) {
		this.wholeFile = wholeFile;
	}

	/**
	 * Every check that fails before the job starts ends quietly or with an error popup.
	 * Exceptions, including the class cast when the editor is not a VlogEditor, are logged rather
	 * than thrown.
	 */
	@Override
	public void run() {
		try {
			final ITextEditor editor = getTextEditor();

			if (editor == null) {
				return;
			}

			final ISelection primarySelection = getSelection(editor.getSelectionProvider());
			String selectedText = (primarySelection instanceof TextSelection) ? ((TextSelection) primarySelection).getText() : null;
			// An offset of -1 marks a selection that is not a TextSelection, and the next check
			// turns that into an early return.
			int textSelectionOffset = (primarySelection instanceof TextSelection) ? ((TextSelection) primarySelection).getOffset() : -1;

			if (textSelectionOffset < 0) {
				// Not a TextSelection
				return;
			}

			final IDocument document = getDocument();
			if (document == null) {
				return;
			}

			prepareEditor(editor);

			if (!canExpand()) {
				return;
			}

			// The file, project and parser-path lookups must all succeed; if any returns null, the
			// no-macro-call popup is shown.
			final IFile file = (IFile) editor.getAdapter(IResource.class);
			if (file == null){
				MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroCallMessage());
				return;
			}
			
			final RfProject rfProject = ((VlogEditor) editor).getRfProject();
			if (rfProject == null) {
				MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroCallMessage());
				return;
			}

			final ParserPath parserPath = DVTFileUtils.getInstance().getParserPath(file);
			if (parserPath == null) {
				MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroCallMessage());
				return;
			}

			ISelection selection = primarySelection;

			if (!this.wholeFile) {
				// With nothing selected, the macro region is searched from getStartOffset() rather
				// than from the selection, and the region found becomes the new selection and
				// text.
				if (selectedText == null || selectedText.trim().length() == 0) {
					final IRegion updatedSource = RfBatchUtils.findMacroRegion(rfProject, parserPath, document,
							getStartOffset(), MAX_ITERATIONS);
					if (updatedSource == null) {
						MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroCallMessage());
						return;
					}

					selection = new TextSelection(document, updatedSource.getOffset(),
							updatedSource.getLength());
					selectedText = ((TextSelection) selection).getText();
				} else {
					// When the selected macro name has parameters, the search starts at the
					// selection end and the region found replaces the selection. For example,
					// offset 40 with length 4 searches from offset 44.
					if (hasMacroWithParams(editor, selectedText,
							document.getLineOfOffset(textSelectionOffset))) {
						final IRegion updatedSource = RfBatchUtils.findMacroRegion(rfProject, parserPath, document,
								textSelectionOffset + ((selection instanceof TextSelection)
										? ((TextSelection) selection).getLength() : 0),
								MAX_ITERATIONS);
						if (updatedSource == null) {
							MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroInSelectionMessage());
							return;
						}
						selection = new TextSelection(document, updatedSource.getOffset(),
								updatedSource.getLength());
						selectedText = ((TextSelection) selection).getText();
					}
				}

				// This prefix is shared by the START, ORIGINAL and END markers that
				// wrapInlineExpansion writes, so text containing it already holds an inline block
				// and is refused.
				if (selectedText.contains("@DVT_EXPAND_MACRO_INLINE_")) {
					MacroExpandAction.showErrorPopup(shell, "Cannot expand selection",
							"The current selection cannot be expanded because it contains another macro expansion!");
					return;
				}
			}

			// Copies into final locals so that the anonymous Job can capture them.
			final String finalSelectedText = selectedText;

			final VlogFileInstance topFileInstance = rfProject.getPreprocessingTable()
					.getTopFileInstance();
			final IWorkbench workbench = PlatformUI.getWorkbench();
			// Display is null when no workbench exists; it is only passed on to handleNoTopFile
			// and runExpansion.
			final Display display = workbench != null ? workbench.getDisplay() : null;

			if (topFileInstance == null) {
				handleNoTopFile(display, rfProject.getProject());

				return;
			}

			// The document must implement IDocumentExtension3 and carry the __vlog_partitioning
			// partitioner. The content type is taken at the original selection offset, not at the
			// widened region.
			final IDocumentExtension3 doc = (IDocumentExtension3) document;
			final String contentType = doc.getDocumentPartitioner("__vlog_partitioning")
					.getContentType(textSelectionOffset);

			final int endLine = (selection instanceof TextSelection)
					? ((TextSelection) selection).getEndLine() : -1;
			final int startLine = (selection instanceof TextSelection)
					? ((TextSelection) selection).getStartLine() : -1;

			final ISelection finalSelection = selection;

			// The expansion runs in a background Job marked as a user job, so the model queries
			// and runExpansion run off the UI thread.
			Job job = new Job("Macro expand") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Macro expand", IProgressMonitor.UNKNOWN);

						final List<VlogFileInstance> fileInstances = topFileInstance
								.getFileInstances(parserPath);
						// Only the first file instance of the parser path is used as the defines
						// context; when there are none, null is passed.
						final VlogFileInstance fileInstance = ((fileInstances == null)
								|| fileInstances.isEmpty()) ? null : fileInstances.get(0);

						final String expandedText = expandMacros(monitor, fileInstance, finalSelectedText,
								rfProject, contentType, startLine + 1, endLine, parserPath);

						// A cancelled job returns CANCEL_STATUS without ever reaching
						// runExpansion.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						monitor.done();

						runExpansion(display, document, expandedText, (TextSelection) finalSelection, finalSelectedText);
					} catch (Exception e) {
						// Failures inside the job are logged, and the job still reports OK_STATUS.
						DVTLogger.INSTANCE.logError(e);
					}

					return Status.OK_STATUS;
				}

			};

			job.setUser(true);
			job.schedule();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Strips one leading backtick, so "`FOO" is looked up as "FOO", then asks the project for the
	 * macro defined before the selection's line. Returns true only when that macro exists and
	 * takes parameters. It repeats run's file, project and parser-path lookups and returns false
	 * wherever one of them fails.
	 */
	private boolean hasMacroWithParams(ITextEditor editor, String _selection, int selectionStartLine) {
		String selection = _selection;
		if(selection.startsWith("`")){
			selection = selection.substring(1);
		}
		IFile file = (IFile) editor.getAdapter(IResource.class);
		if (file == null){
			return false;
		}
		
		final RfProject rfProject = ((VlogEditor) editor).getRfProject();
		if (rfProject == null) {
			return false;
		}

		final ParserPath parserPath = DVTFileUtils.getInstance().getParserPath(file);
		if (parserPath == null) {
			return false;
		}
		
		VlogMacroInfo macroInfo = rfProject.getMacroBeforeLineInFile(selection, parserPath, selectionStartLine);
		if (macroInfo != null && macroInfo.hasParams()){
			return true;
		}
		
		return false;
	}

	/**
	 * The inline path needs an editor whose adapter is an IResource and a file that passes
	 * validateFile. If validation throws CoreException, nothing is changed and no message is
	 * shown. On the file path, the MACRO_EXPAND objection is signalled after expandMacroToFile
	 * returns.
	 */
	public void expand(String expandedText, final IDocument document, final TextSelection selection) {
		if (inline) {

			final ITextEditor editor = getTextEditor();
			if (editor == null) {
				return;
			}

			final Object ed = editor.getAdapter(IResource.class);

			if (!(ed instanceof IResource)) {
				return;
			}

			try {
				DVTFileModificationValidator.validateFile((IFile) ed);
			} catch (CoreException e) {
				return;
			}

			replaceWithInlineExpansion(document, selection, expandedText);

		} else {
			this.expandMacroToFile(expandedText);
			ObjectionManager.getInstance().signalObjection(Objection.MACRO_EXPAND);
		}
	}

	/**
	 * Wraps the original selection and the expansion into a commented block, then hands it to
	 * replaceSelection, which performs the actual edit.
	 */
	public void replaceWithInlineExpansion(final IDocument document, final TextSelection selection, String expandedText) {
		String inlineExpansionContent = MacroExpandActionUtils.wrapInlineExpansion(selection.getText(), expandedText, getTextEditor());
		this.replaceSelection(document, selection, inlineExpansionContent);

	}

	/**
	 * An expansion equal to the selected text after trimming means nothing was expanded, so the
	 * no-macro-in-selection popup is shown instead. For example, "`FOO " expanding to "`FOO"
	 * counts as unchanged. A null expansion skips this comparison and goes on to expand.
	 */
	protected void checkAndExpand(final IDocument document, String expandedText, final TextSelection selection, final String selectedText) {
		if (expandedText != null && expandedText.trim().equals(selectedText.trim())) {
			MacroExpandAction.showErrorPopup(shell, "No macro found", getNoMacroInSelectionMessage());
		} else {
			expand(expandedText, document, selection);
		}
	}
	
	/**
	 * Each call uses a new MacroScanner and the current maxLevels; offsetLine and endLine come
	 * from the lines of run's selection.
	 */
	protected String expandMacros(IProgressMonitor pm, IDefinesProvider fileContext, String text,
			RfProject rfProject, String fileContentType, int offsetLine, int endLine, ParserPath parserPath)
			throws VlogException {
		return MacroExpander.expand(new MacroScanner(), pm, fileContext, text, rfProject, fileContentType,
				maxLevels, offsetLine, endLine, parserPath, true, false, false);
	}

	/**
	 * Shown when no macro region is found at the cursor, or when the file, project or parser path
	 * is missing.
	 */
	protected String getNoMacroCallMessage(){
		return "No macro call found at the current cursor position!";
	}
	
	/**
	 * Shown when a search from a selected parameterised macro finds no region, and when the
	 * expansion leaves the text unchanged.
	 */
	protected String getNoMacroInSelectionMessage(){
		return "The selected text does not contain any macro calls!";
	}
	
	/**
	 * First hook that run calls; any result other than a TextSelection stops the action.
	 */
	protected abstract ISelection getSelection(ISelectionProvider selectionProvider);

	/**
	 * A null result stops run before any popup.
	 */
	protected abstract IDocument getDocument();

	protected abstract void prepareEditor(ITextEditor editor);
	
	/**
	 * False stops run quietly, right after prepareEditor.
	 */
	protected abstract boolean canExpand();
	
	/**
	 * Called from the background job with the finished expansion.
	 */
	protected abstract void runExpansion(Display display, IDocument document, String expandedText, TextSelection selection, final String selectedText);

	/**
	 * Performs the edit for the inline path, using the wrapped content.
	 */
	protected abstract void replaceSelection(final IDocument document, final TextSelection selection, String content);

	protected abstract void expandMacroToFile(String content);
	
	/**
	 * Offset searched for a macro region when the selection is empty and wholeFile is false.
	 */
	protected abstract int getStartOffset();
	
	/**
	 * Called when the project has no top file instance, after which run ends.
	 */
	protected abstract void handleNoTopFile(Display display, IProject rfProject);

}
