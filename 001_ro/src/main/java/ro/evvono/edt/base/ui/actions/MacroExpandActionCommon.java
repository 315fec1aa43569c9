package ro.evvono.edt.base.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfUtilsCommon;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.macroexpansion.MacroExpander;

/**
 * This class provides methods and fields common to all macro expansion user
 * interface actions. Implements the actual macro expansion functionality.
 * 
 */
public abstract class MacroExpandActionCommon extends TextEditorAction {

	/** The message shown when no macro is found at the current position. */
	public static final String NO_MACRO_FOUND_MESSAGE = "No macro call found at the current cursor position!";

	/** The macro expansion level. */
	private int maxLevel = Integer.MAX_VALUE;

	/** Inline the expansion or replace the original text. */
	private boolean inline;

	protected Shell shell;

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public boolean isInline() {
		return inline;
	}

	public void setInline(boolean inline) {
		this.inline = inline;
	}

	/** The current {@link AbstractRfManager} instance. */
	private AbstractRfManager rfManager;

	/**
	 * Construct a macro expand action for the given {@link ITextEditor}.
	 * 
	 * @param bundle
	 *            the resource bundle used to get action strings
	 * @param text
	 *            the name of this action
	 * @param editor
	 *            the text editor
	 * @param rfManager
	 *            the rfManager instance
	 */
	protected MacroExpandActionCommon(ResourceBundle bundle, String text,
			ITextEditor editor, AbstractRfManager rfManager) {
		super(bundle, text, editor);

		this.rfManager = rfManager;
	}

	/**
	 * Executes this action: expands the macro call found at the caret
	 * position, either inline or as a separate insertion.
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		try {

			// Every early return below still passes through the finally block, so the MACRO_EXPAND
			// objection is raised on each exit path, including errors.
			ITextEditor textEditor = getTextEditor();
			if (textEditor == null) {
				return;
			}

			IDocument document = getSourceDocument();
			if (document == null) {
				return;
			}
									
			prepareEditor(textEditor);

			// Subclasses decide readiness after prepareEditor has run, so the order of these two
			// calls matters.
			if (!isReadyToExpand()) {
				return;
			}

			ISelection selection = getSelection(textEditor.getSelectionProvider());

			String selectionText = null;
			if (selection instanceof TextSelection) {
				selectionText = ((TextSelection) selection).getText();
			}

			if (selection instanceof TextSelection) {

				TextSelection macroCallSelection = null;

				// Compute offset to insert text. When we insert some text, we
				// check
				// that all lines have the same indent.
				int indent = 0;
				/** The insert start offset. */
				int insertOffset = getCaretOffset();
				// The selection text adjusts the insert offset so that the macro lookup lands
				// inside the call rather than just past it or on leading whitespace.
				if (selectionText != null) {
					String trimmedText = selectionText.trim();
					if (trimmedText.length() > 0) {
						// When the selection ends in ';' and the caret sits at its end, the offset
						// moves to one character before the last ';'. For a selection at offset 10
						// whose text is "X(a);", lastIndexOf(';') is 4, so the offset becomes 13.
						if (trimmedText.endsWith(";")
								&& (insertOffset == ((TextSelection) selection)
										.getOffset()
										+ selectionText.length())) {
							// something like `XTFM.x(...);
							insertOffset = ((TextSelection) selection)
									.getOffset()
									+ selectionText
											.lastIndexOf(';')
									- 1;
						} else if (insertOffset == ((TextSelection) selection)
								.getOffset()
								&& Character.isWhitespace(selectionText
										.charAt(0))) {
							// something like `[\t ]X/ueXXX`
							insertOffset += selectionText.indexOf(trimmedText)
									+ 1;
						}
					}
				} 

				/** The project currently edited. */
				final RfProject project = ((AbstractEEditor) textEditor)
						.getRfProject3();
				// The cast to AbstractEEditor assumes this action is only attached to such
				// editors; any other editor type throws ClassCastException, which is then logged
				// by the catch below.
				if (project == null) {
					// the user tried to do this while the project data couldn't
					// be fetched
					return;
				}

				RfUtilsCommon.MacroRegion macroCall = RfUtils.getMacro(project, textEditor,
						document, insertOffset);
				if (macroCall == null) {
					// handle error
					MacroActionUtils.showErrorPopup(shell, "No macro found",
							NO_MACRO_FOUND_MESSAGE);
					return;
				}

				// Indent counts the leading whitespace characters of the caret line; a tab counts
				// as one, the same as a space.
				IRegion curLineInfo = document.getLineInformationOfOffset(insertOffset);
				String line = document.get(curLineInfo.getOffset(), curLineInfo.getLength());
				for (int i = 0;i < line.length();i++) {
					if (Character.isWhitespace(line.charAt(i))) {
						indent++;
					} else {
						break;
					}
				}
				
				macroCallSelection = new TextSelection(document,
						macroCall.getRegion().getOffset(), macroCall.getRegion()
								.getLength());
				String macroName = macroCallSelection.getText();
				// This relies on the document having the "__e_partitioning" partitioner installed
				// by the document setup participant; without it the lookup yields null and fails
				// here.
				String contentType = ((IDocumentExtension3)document).getDocumentPartitioner("__e_partitioning").getContentType(macroCallSelection.getOffset());
				
				
				String expansion = new MacroExpander().expandMacro(indent, macroName,project, contentType , maxLevel, macroCall.getUserDefineReplace());
				if (expansion == null){
					return;
				}
				
				if (inline) {
					wrapInlineExpansion(document, macroCallSelection,
							expansion);
					
				} else {
					// The literal 1 is passed as the noSemiColon argument of insertExpansion.
					insertExpansion(expansion, 1);
				}
			}
		} catch (Exception x) {
			// Any failure, including a cast or partitioning error, is logged and not rethrown.
			DVTLogger.INSTANCE.logError(x);
		} finally {			
			ObjectionManager.getInstance().raise(Objection.MACRO_EXPAND);
		}
	}

	/**
	 * Prefix each line of code with '// '
	 * 
	 * @param sourceCode
	 * @param lineSep
	 * @return
	 */
	private String prefixLines(String sourceCode, String lineSep) {
		// normalize newlines
		sourceCode = sourceCode.replace("\r\n", "\n").replace("\r", "\n");
		// comment out each line
		sourceCode = sourceCode.replace("\n", "\n// ").replace("\n", lineSep);

		return sourceCode;
	}

	/**
	 * It replaces the macro call with the inline expanded macro. The original
	 * call and the expansion are surrounded with commented marker lines.
	 * 
	 * @param document
	 *            the document being manipulated
	 * @param selection
	 *            the text selection containing the macro call
	 * @param expansion
	 *            the expansion text
	 */
	protected void wrapInlineExpansion(IDocument document,
			TextSelection selection, String expansion) {

		/** The original text. */
		String originalText = selection.getText();

		String text = "";
		String newlineSep = DVTDocumentCommon.getLineSeparator(getTextEditor());

		// The order is start marker, commented original, original marker, uncommented expansion,
		// end marker; the original call stays recoverable from the commented lines.
		text += prefixLines(newlineSep + "@DVT_EXPAND_MACRO_INLINE_START", newlineSep);
		text += prefixLines(newlineSep + originalText, newlineSep);
		text += prefixLines(newlineSep + "@DVT_EXPAND_MACRO_INLINE_ORIGINAL", newlineSep);
		text += newlineSep + expansion;
		text += prefixLines(newlineSep + "@DVT_EXPAND_MACRO_INLINE_END", newlineSep);
		text += newlineSep;

		replaceSelectionText(document, selection, text);

	}

	/**
	 * Returns the project of the file edited in the given editor.
	 * 
	 * @param textEditor
	 * @return
	 */
	protected IProject getEditorProject(ITextEditor textEditor) {
		// Returns null when there is no editor, no input, or the input does not adapt to a
		// workspace file.
		if (textEditor == null) {
			return null;
		}
		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		IFile file = editorInput.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		return file.getProject();
	}

	/**
	 * Replaces the text in the given selection with the given text.
	 * 
	 * @param document
	 *            the document being manipulated
	 * @param selection
	 *            the text selection to be replaced
	 * @param text
	 *            the new text for the selection
	 */
	public abstract void replaceSelectionText(IDocument document,
			TextSelection selection, String text);

	/**
	 * Offset used as the starting point for locating the macro call.
	 */
	protected abstract int getCaretOffset();

	/**
	 * Checks if enough work was done to proceed with macro expansion.
	 * 
	 * @return
	 */
	protected abstract boolean isReadyToExpand();

	/**
	 * Insert the expanded macro at current offset.
	 * 
	 * @param expansion
	 * @param noSemiColon
	 */
	protected abstract void insertExpansion(String expansion, int noSemiColon);

	/**
	 * Returns the text selection from the given selection provider.
	 * 
	 * @param provider
	 *            the selection provider
	 * @return the text selection or null if there is no selection
	 */
	protected abstract ISelection getSelection(ISelectionProvider provider);

	/**
	 * Prepare the editor for the expansion..
	 * 
	 * @param textEditor
	 */
	protected abstract void prepareEditor(ITextEditor textEditor);

	/**
	 * Document searched and edited by run(); a null result makes run() return without doing
	 * anything.
	 */
	protected abstract IDocument getSourceDocument();
}
