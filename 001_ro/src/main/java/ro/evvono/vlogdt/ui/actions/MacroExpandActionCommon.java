/*
 * Finds a macro call from the editor's selection or cursor, expands it in a background job, and
 * hands the result to subclass hooks for display or insertion. run checks the editor, selection,
 * document, resource, project and parser path in turn, and returns at the first one that is
 * missing, showing a popup for the later ones. It then widens the selection to a whole call region
 * when needed and schedules a user Job that calls expandMacroText and then showExpansionResult.
 * Subclasses supply the selection, document, cursor offset and UI behaviour through the abstract
 * methods. applyExpansion uses inlineMode to choose between replacing text in place and notifying.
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

/**
 * This is the abstract implementation of the "Macro expand" action.
 */
public abstract class MacroExpandActionCommon extends TextEditorAction {
	protected static final String noMacroMessage = "No macro call found in the current file!";
	/**
	 * Defaults to Integer.MAX_VALUE and is passed unchanged to MacroExpander.expand by
	 * expandMacroText; getMaxLevels and setMaxLevels read and write this same field.
	 */
	protected int maxOffset = Integer.MAX_VALUE;
	/**
	 * When true, applyExpansion edits the document in place; when false, it calls expandAndNotify
	 * and raises the MACRO_EXPAND objection.
	 */
	protected boolean inlineMode;
	/**
	 * Not assigned in this class; it is only read as the parent for the error popups.
	 */
	protected Shell shell;
	/**
	 * Passed to RfBatchUtils.getCallRegion as the search bound when a call region is located
	 * around an offset.
	 */
	protected static final int searchLimit = 1000;
	/**
	 * When true, run skips the call-region lookup and the nested-expansion check, so the selected
	 * text is expanded exactly as selected.
	 */
	protected boolean selectionOnly;

	protected MacroExpandActionCommon(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public int getMaxLevels() {
		return maxOffset;
	}

	public void setMaxLevels(int maxOffset) {
		this.maxOffset = maxOffset;
	}

	public boolean isInline() {
		return inlineMode;
	}

	public void setInline(boolean inlineMode) {
		this.inlineMode = inlineMode;
	}

	public void setSelectionOnly(boolean selectionOnly) {
		this.selectionOnly = selectionOnly;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void run() {
		try {
			ITextEditor textEditor = getTextEditor();
			if (textEditor == null)
				return;

			// Anything other than a TextSelection gives offset -1, which ends run at the next
			// check.
			ISelection selection = selectionOf(textEditor
					.getSelectionProvider());
			String selectedText = (selection instanceof TextSelection) ? ((TextSelection) selection)
					.getText() : null;
			int offset = (selection instanceof TextSelection) ? ((TextSelection) selection)
					.getOffset() : -1;

			if (offset < 0)
				return;

			IDocument doc = getDocument();
			if (doc == null)
				return;

			// prepareEditor is called before canExpand, so canExpand sees the editor after the
			// subclass has prepared it.
			prepareEditor(textEditor);

			if (!canExpand()) {
				return;
			}

			IFile file = (IFile) textEditor.getAdapter(IResource.class);
			if (file == null) {
				MacroExpandAction.showErrorPopup(shell, "No macro found",
						getNoCursorMacroMessage());
				return;
			}

			// The cast requires a VlogEditor; any other editor throws ClassCastException, which
			// the outer catch only logs.
			RfProject rfProject = ((VlogEditor) textEditor).getRfProject();
			if (rfProject == null) {
				MacroExpandAction.showErrorPopup(shell, "No macro found",
						getNoCursorMacroMessage());
				return;
			}
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			if (parserPath == null) {
				MacroExpandAction.showErrorPopup(shell, "No macro found",
						getNoCursorMacroMessage());
				return;
			}

			if (!selectionOnly) {
				// A blank selection is replaced by the call region found around getCursorOffset,
				// so placing the caret on a call is enough to expand it.
				if (selectedText == null || selectedText.trim().length() == 0) {
					IRegion region = RfBatchUtils.getCallRegion(rfProject,
							parserPath, doc, getCursorOffset(), searchLimit);
					if (region == null) {
						MacroExpandAction.showErrorPopup(shell, "No macro found",
								getNoCursorMacroMessage());
						return;
					}

					selection = new TextSelection(doc, region.getOffset(), region.getLength());
					selectedText = ((TextSelection)selection).getText();
				} else if (isParameterizedMacro(textEditor, selectedText,
						doc.getLineOfOffset(offset))) {
					IRegion region = RfBatchUtils.getCallRegion(rfProject, parserPath,
							doc, offset
									+ ((selection instanceof TextSelection) ? ((TextSelection) selection)
											.getLength() : 0), searchLimit);
					if (region == null) {
						MacroExpandAction.showErrorPopup(shell, "No macro found",
								getNoSelectionMacroMessage());
						return;
					}

					selection = new TextSelection(doc, region.getOffset(),
							region.getLength());
					selectedText = ((TextSelection) selection).getText();
				}

				// Text that already holds an inline expansion marker is refused, so one expansion
				// is never nested inside another.
				if (selectedText.contains("@DVT_EXPAND_MACRO_INLINE_")) {
					MacroExpandAction.showErrorPopup(
							shell,
							"Cannot expand selection",
							"The current selection cannot be expanded because it contains another macro expansion!");
					return;
				}
			}

			final VlogFileInstance topInst = rfProject
					.getPreprocessingTable().getTopFileInstance();
			IWorkbench wb = PlatformUI.getWorkbench();
			final Display display = wb != null ? wb.getDisplay() : null;
			// Without a top file instance there is no preprocessing context, so the subclass
			// reports the failure instead of expanding.
			if (topInst == null) {
				showMacroFailure(display, rfProject.getProject());
				return;
			}

			// Requires an IDocumentExtension3 with the "__vlog_partitioning" partitioner, and uses
			// the content type at the original offset, not at the start of a widened region.
			final String contentType = ((IDocumentExtension3) doc)
					.getDocumentPartitioner("__vlog_partitioning")
					.getContentType(offset);
			final int endlinen = (selection instanceof TextSelection) ? ((TextSelection) selection)
					.getEndLine() : -1;
			final int startlinen = (selection instanceof TextSelection) ? ((TextSelection) selection)
					.getStartLine() : -1;
			// The job body runs later on a worker thread, and the anonymous class can only capture
			// final locals, hence these copies.
			final String finalSelectedText = selectedText;
			final ISelection finalSelection = selection;
			final ParserPath pp = parserPath;
			Job job = new Job("Macro expand") {
				@SuppressWarnings("unchecked")
				@Override
				protected IStatus run(IProgressMonitor agent) {
					try {
						agent.beginTask("Macro expand", IProgressMonitor.UNKNOWN);

						// Only the first file instance for the path is used; with none, a null
						// defines provider is passed on.
						List fileInstances = topInst.getFileInstances(pp);
						VlogFileInstance fileInstance = (fileInstances == null || fileInstances
								.isEmpty()) ? null : (VlogFileInstance) fileInstances
								.get(0);

						String result = expandMacroText(
								agent,
								fileInstance,
								finalSelectedText,
								rfProject,
								contentType,
								startlinen + 1,
								endlinen,
								pp);

						// A cancelled job returns without showing anything; note that agent.done
						// is skipped on this path.
						if (agent.isCanceled()) {
							return Status.CANCEL_STATUS;
						} else {
							agent.done();
							showExpansionResult(display, doc, result,
									(TextSelection) finalSelection,
									finalSelectedText);
						}
					} catch (Exception ex) {
						DVTLogger.INSTANCE.logError(ex);
					}

					return Status.OK_STATUS;
				}
			};
			// Marks the job as started by the user, so the workbench shows its progress.
			job.setUser(true);
			job.schedule();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Strips one leading backtick, then checks whether the macro defined before the given line in
	 * this file takes parameters; a missing file, project, parser path or definition gives false.
	 */
	private boolean isParameterizedMacro(ITextEditor textEditor,
			String macroName, int lineno) {
		if (macroName.startsWith("`")) {
			macroName = macroName.substring(1);
		}

		IFile file = (IFile) textEditor.getAdapter(IResource.class);
		if (file == null)
			return false;

		RfProject rfProj = ((VlogEditor) textEditor).getRfProject();
		if (rfProj == null)
			return false;
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
		if (parserPath == null)
			return false;

		VlogMacroInfo vlogMacroInfo = rfProj.getMacroBeforeLineInFile(
				macroName, parserPath, lineno);
		if (vlogMacroInfo != null && vlogMacroInfo.hasParams())
			return true;

		return false;
	}

	/**
	 * In inline mode the file must pass DVTFileModificationValidator; a CoreException from it ends
	 * the method without changing the document.
	 */
	public void applyExpansion(String result, IDocument doc,
			TextSelection sel) {
		if (inlineMode) {
			ITextEditor textEditor = getTextEditor();
			if (textEditor == null)
				return;

			Object adapter = textEditor.getAdapter(IResource.class);
			if (!(adapter instanceof IResource))
				return;

			try {
				DVTFileModificationValidator.validateFile((IFile) adapter);
			} catch (CoreException e) {
				return;
			}

			applyExpandedText(doc, sel, result);
		} else {
			expandAndNotify(result);
			ObjectionManager.getInstance().raise(Objection.MACRO_EXPAND);
		}
	}

	/**
	 * The expansion is wrapped together with the original selected text by MacroExpandActionUtils
	 * before applyPlainExpansion inserts it.
	 */
	public void applyExpandedText(IDocument doc, TextSelection sel,
			String result) {
		applyPlainExpansion(doc, sel,
				MacroExpandActionUtils.wrapInlineExpansion(sel.getText(), result,
						getTextEditor()));
	}

	/**
	 * A result equal to the selected macro once surrounding whitespace is trimmed means nothing
	 * was expanded, so only a popup is shown; a null result is still passed to applyExpansion, and
	 * selectedMacro must be non-null.
	 */
	protected void handleEmptyExpansion(IDocument doc, String result,
			TextSelection region, String selectedMacro) {
		if (result != null && result.trim().equals(selectedMacro.trim())) {
			MacroExpandAction.showErrorPopup(shell, "No macro found",
					getNoSelectionMacroMessage());
		} else {
			applyExpansion(result, doc, region);
		}
	}

	/**
	 * Builds a new MacroScanner for each call and passes maxOffset as the limit.
	 */
	protected String expandMacroText(IProgressMonitor monitor,
			IDefinesProvider defs, String macroCall,
			RfProject rfProject, String contentType, int startLine,
			int endLine, ParserPath parserPath) throws VlogException {
		return MacroExpander.expand(new MacroScanner(), monitor, defs, macroCall, rfProject,
				contentType, maxOffset, startLine, endLine, parserPath, true,
				false, false);
	}

	protected String getNoCursorMacroMessage() {
		return "No macro call found at the current cursor position!";
	}

	protected String getNoSelectionMacroMessage() {
		return "The selected text does not contain any macro calls!";
	}

	/**
	 * run and applyExpansion reach the editor only through the hooks below, so each concrete
	 * action decides where the selection, document and cursor come from and how results and
	 * failures are shown.
	 */
	protected abstract ISelection selectionOf(ISelectionProvider sp);

	protected abstract IDocument getDocument();

	protected abstract void prepareEditor(ITextEditor textEditor);

	protected abstract boolean canExpand();

	protected abstract void showExpansionResult(Display display, IDocument doc,
			String result, TextSelection region, String originalText);

	protected abstract void applyPlainExpansion(IDocument doc,
			TextSelection region, String result);

	protected abstract void expandAndNotify(String result);

	protected abstract int getCursorOffset();

	protected abstract void showMacroFailure(Display display, IProject project);
}
