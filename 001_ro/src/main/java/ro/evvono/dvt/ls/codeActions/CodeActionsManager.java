package ro.evvono.dvt.ls.codeActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionDisabled;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CreateFile;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.ltk.core.refactoring.Change;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.contentAssist.SnippetsManager;
import ro.evvono.dvt.ls.contentAssist.TemplateConverter;
import ro.evvono.dvt.ls.extendedDataTypes.AfterCodeActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.CodeActionProposalKind;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateCompiledFileDecorationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AdditionalDataParams;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.IQuickCompletion;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.ISnippetQuickProposal;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistChangeMethodSignatureProposal;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CreateIncludedFileQuickFix;

/**
 * Main class responsible with sending, gathering CodeAction responses
 * 
 *
 */

public enum CodeActionsManager {

	INSTANCE;

	/**
	 * Map storing as key the unique code action that has a converted quick fix/assist
	 *
	 */
	Map<CodeAction, ICompletionProposal> codeActionToCompletionProposal = new HashMap<CodeAction, ICompletionProposal>();

	/**
	 * The selected quick fix after user choose that code action
	 * 
	 */
	private ICompletionProposal selectedProposal;

	/**
	 * Regex used to identify linked positions sections from a text to edit
	 * 
	 */
	private final String linkedPositionRegex = "\\$\\{(\\d+):(.*?)\\}"; //$NON-NLS-1$

	/**
	 * Compiled pattern for {@linkplain #linkedPositionRegex}
	 * 
	 */
	private final Pattern linkedPositionPattern = Pattern.compile(linkedPositionRegex);

	private boolean onlyDisabledQuickAssist;

	/**
	 * Subtracting enum ordinals cannot overflow. It sorts by the priority enum's declaration
	 * order, earliest constant first. Collections.sort is stable, so equal priorities keep their
	 * diagnostic order.
	 */
	public final static Comparator<QuickFixCommmandsPriority> QUICK_FIX_PRIORITY_COMPARATOR = (p1, p2) -> {
		int ret = p1.getPriority().ordinal() - p2.getPriority().ordinal();
		return ret;
	};

	/**
	 * Processes the diagnostics given in {@code params} and returns a list of
	 * {@link CodeAction}.
	 * 
	 * @param cancelIndicator
	 *            used to verify cancellation
	 * @param params
	 *            initial {@link CodeActionParams} received from client
	 * @return the resulted list of {@link CodeAction}
	 */
	public List<Either<Command, CodeAction>> codeAction(BooleanSupplier cancelIndicator, CodeActionParams params) {
		// The map and flag describe only the latest request. Resolving an action from an older
		// request finds no proposal and returns null.
		codeActionToCompletionProposal.clear();
		this.onlyDisabledQuickAssist = true;

		if (cancelIndicator.getAsBoolean()) {
			return null;
		}

		CodeActionContext context = params.getContext();
		List<Diagnostic> diagnostics = context.getDiagnostics();
		List<String> only = context.getOnly();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		List<Either<Command, CodeAction>> codeActions = new ArrayList<>();
		List<Either<Command, CodeAction>> quickFixes = null;
		List<Either<Command, CodeAction>> quickAsists = null;

		// quickfixes processing
		if (wantsQuickFix(only) && diagnostics != null) {
			quickFixes = getQuickFixesForDiagnostics(cancelIndicator, editor, params.getRange(), diagnostics);
			if (quickFixes != null) {
				codeActions.addAll(quickFixes);
			}
		}

		// quickassist processing
		if (wantsRefactor(only)) {

			quickAsists = getQuickAssistActions(cancelIndicator, editor, params.getRange());
			if (quickAsists != null) {
				codeActions.addAll(quickAsists);
			}
		}

		// The placeholder "No DVT refactorings available" is added only when no enabled quick
		// assist was produced and no quick fixes exist. It goes at index 0 so it is listed first.
		// The flag stays true when refactor kinds were not requested, so the placeholder can
		// appear even for a quick-fix-only request.
		if (onlyDisabledQuickAssist && (quickFixes == null || quickFixes.isEmpty())) {
			CodeAction disabledRefactoring = new CodeAction("No DVT refactorings available");
			disabledRefactoring.setKind(CodeActionKind.Refactor);
			codeActions.add(0, Either.forRight(disabledRefactoring));
		}

		return codeActions;
	}

	/**
	 * Resolve the given {@code codeAction} from a client request
	 * 
	 * @param cancelIndicator
	 *            used to verify cancellation
	 * @param codeAction
	 *            received from client
	 * 
	 * @return the resolved {@link CodeAction}
	 */
	@SuppressWarnings("rawtypes")
	public CodeAction resolveCodeAction(BooleanSupplier cancelIndicator, CodeAction codeAction) {
		if (cancelIndicator.getAsBoolean()) {
			return null;
		}
		SnippetsManager.INSTANCE.clearCache();

		Object data = codeAction.getData();
		CodeActionDataParams params = JSONConverter.INSTANCE.toModel(data, CodeActionDataParams.class);

		if (params == null) {
			return null;
		}
		
		codeAction.setData(params);

		// Lookup depends on the CodeAction's equals/hashCode, so the data must be replaced with
		// the parsed model first. A resolve request that does not match an action from the latest
		// codeAction call returns null.
		if (!codeActionToCompletionProposal.containsKey(codeAction)) {
			return null;
		}

		selectedProposal = codeActionToCompletionProposal.get(codeAction);
		if (selectedProposal == null) {
			return null;
		}
		if (selectedProposal instanceof QuickAssistChangeMethodSignatureProposal) {
			QuickAssistChangeMethodSignatureProposal cProposal = (QuickAssistChangeMethodSignatureProposal) selectedProposal;
			AdditionalDataParams dataParams = params.getAdditionalData();
			if (!(dataParams instanceof ChangeMethodSignatureDataParams)) {
				return null;
			}

			ChangeMethodSignatureDataParams cParams = (ChangeMethodSignatureDataParams) dataParams;
			cProposal.clearChangeState();
			String methDef = cParams.getKind();
			List<?> filterParams = cParams.getParameters();
			// Change method signature is not resolved into edits here. The client runs this
			// command with the method definition and the filter params.
			codeAction.setCommand(new Command("", "dvt.codeActions.changeMethodSignature",
					Arrays.asList(methDef, filterParams)));

		} else if (selectedProposal instanceof IOpenWizardQuickProposal
				&& ((IOpenWizardQuickProposal) selectedProposal).isEnabled()) {
			// quick proposal with wizard from quick pick
			CodeActionDataParams nParams = new CodeActionDataParams(params.getKind(), " ",
					params.getAdditionalData(),
					selectedProposal instanceof DVTAbstractQuickAssistProposal);
			// Wizard proposals chosen through a quick pick get no edit now. The client calls back
			// with the chosen data, which reaches resolveQuickPickCodeAction.
			codeAction.setCommand(new Command("", "dvt.textEditor.afterQuickPickCodeAction", Collections.singletonList(nParams)));
		} else {
			codeAction.setCommand(((IQuickCompletion) selectedProposal).getCommand());
			Change change = ((IQuickCompletion) selectedProposal).getChange();
			if (change == null) {
				return codeAction;
			}

			WorkspaceEdit workspaceEdit = toWorkspaceEdit(change);
			adjustTextEdits(workspaceEdit, selectedProposal instanceof ISnippetQuickProposal);
			notifyCreatedFiles(workspaceEdit);
			codeAction.setEdit(workspaceEdit);

			String uri = ((IQuickCompletion) selectedProposal).getFilePathToBeFocusedAfterApply();
			if (uri != null) {
				uri = LSUtils.INSTANCE.convertFilePathToFileURI(uri);
			}

			List<String> toBeSchedule = new ArrayList<>();

			// look for a created file to focus
			if (workspaceEdit != null && uri == null) {
				for (Either<TextDocumentEdit, ResourceOperation> entry : workspaceEdit.getDocumentChanges()) {
					if (entry.isRight() && entry.getRight() instanceof CreateFile) {
						uri = ((CreateFile) entry.getRight()).getUri();
					}
				}
			}

			// The trigger document is assumed to be an LSDocument, as set in
			// getQuickAssistActions. That file is scheduled for an incremental build after the
			// edit is applied.
			toBeSchedule.add(((LSDocument) ((IQuickCompletion) selectedProposal).getTriggerDocument()).getFilePath());

			AfterCodeActionParams afterParams = new AfterCodeActionParams(null, toBeSchedule);

			if (uri != null) {
				ShowDocumentParams show = new ShowDocumentParams(uri);
				show.setTakeFocus(true);
				// compute selectionRange to be highlighted
				Range selectionRange = ((IQuickCompletion) selectedProposal).getFocusedRangeAfterApply();

				if (selectionRange != null) {
					show.setSelection(selectionRange);
				}
				afterParams.setShowDocument(show);
			}

			// This replaces the proposal's own command that was set earlier in this branch. The
			// client must call afterCodeAction, which performs the build and shows the document.
			codeAction.setCommand(new Command("", "dvt/textEditor/afterCodeAction",
					Collections.singletonList(afterParams)));
		}

		return codeAction;
	}

	/**
	 * Notify client side (the extension) to update the included files list from
	 * {@code workspaceEdit}
	 * 
	 * @param workspaceEdit
	 *            the {@link WorkspaceEdit} with the changes that can have a file
	 *            creation
	 */
	private void notifyCreatedFiles(WorkspaceEdit workspaceEdit) {
		if (workspaceEdit == null)
			return;
		for (Either<TextDocumentEdit, ResourceOperation> docChange : workspaceEdit.getDocumentChanges()) {
			// is create file operation
			if (docChange.isRight() && docChange.getRight().getKind().equals("create")) {
				String uri = ((CreateFile) docChange.getRight()).getUri();
				if (uri == null)
					continue;
				LClient.INSTANCE.run(extension -> {
					extension.updateCompiledDecoration(new UpdateCompiledFileDecorationsParams(Arrays.asList(new TextDocumentIdentifier(uri)), new ArrayList<>()));
				});
			}
		}
	}

	/**
	 * Gather all quick fixes for each diagnostics
	 * 
	 * @param cancelIndicator
	 *            used to verify cancellation
	 * @param editor
	 *            the current editor
	 * @param range
	 *            the client selection range
	 * @param diagnostics
	 *            the problems to be resolved
	 * @return the resulted list of {@link Command}
	 */
	private List<Either<Command, CodeAction>> getQuickFixesForDiagnostics(BooleanSupplier cancelIndicator,
			DVTEditor editor, Range range, List<Diagnostic> diagnostics) {

		if (diagnostics == null || diagnostics.isEmpty()) {
			return null;
		}
		List<QuickFixCommmandsPriority> quickFixCommandsWithPriority = new ArrayList<>();
		// This set is shared across all diagnostics of one request and handed to the quick fix
		// manager each time.
		HashSet<String> addedProblem2FixMap = new HashSet<>();

		List<Either<Command, CodeAction>> quickFixesProp = new ArrayList<>();

		// On cancellation the loop stops, and the fixes gathered so far are still sorted and
		// returned.
		for (Diagnostic diagnostic : diagnostics) {
			if (cancelIndicator.getAsBoolean()) {
				break;
			}
			List<QuickFixCommmandsPriority> propForDiagnostic = QuickFixActionsManager.INSTANCE
					.getQuickFixesForDiagnostic(cancelIndicator, editor, diagnostic, range, addedProblem2FixMap);
			if (propForDiagnostic == null) {
				continue;
			}

			quickFixCommandsWithPriority.addAll(propForDiagnostic);
		}

		// sort the commands
		Collections.sort(quickFixCommandsWithPriority, QUICK_FIX_PRIORITY_COMPARATOR);

		for (QuickFixCommmandsPriority commandWithPriority : quickFixCommandsWithPriority) {
			quickFixesProp.add(commandWithPriority.getEither());
		}

		return quickFixesProp;
	}

	/**
	 * Process quick assist for current selection
	 * 
	 * @param cancelIndicator
	 *            used to verify cancellation
	 * @param editor
	 *            current editor
	 * @param range
	 *            the client selection
	 * @return the list of {@link Command} quick assist actions
	 */
	private List<Either<Command, CodeAction>> getQuickAssistActions(BooleanSupplier cancelIndicator, DVTEditor editor,
			Range range) {
		try {
			IDocument doc = editor.getDocument();

			if (doc == null) {
				return Collections.emptyList();
			}

			Map<?, List<ICompletionProposal>> quickAssistActions = QuickAssistActionsManager.INSTANCE
					.getQuickAssistActionsProposal(cancelIndicator, editor, range);

			if (quickAssistActions.isEmpty()) {
				return Collections.emptyList();
			}

			List<Either<Command, CodeAction>> quickAssistActionCodeActions = new ArrayList<>();

			for (Map.Entry<?, List<ICompletionProposal>> entry : quickAssistActions.entrySet()) {
				if (cancelIndicator.getAsBoolean()) {
					return quickAssistActionCodeActions;
				}

				List<ICompletionProposal> proposals = entry.getValue();

				// A null proposal list means the assist is known but not applicable here. It
				// becomes a disabled Refactor action with no data, so it is never put in the
				// lookup map and cannot be resolved.
				if (proposals == null) {
					// create code action with no command and no data set
					CodeAction disabledQuickAssistAction = new CodeAction(
							CodeActionsUtils.INSTANCE.CODE_ACTIONS_MESSAGES.get(entry.getKey()));
					disabledQuickAssistAction.setKind(CodeActionKind.Refactor);
					disabledQuickAssistAction.setDisabled(new CodeActionDisabled("Refactor operation is not available in the current context"));
					quickAssistActionCodeActions.add(Either.forRight(disabledQuickAssistAction));
					continue;
				}

				for (ICompletionProposal proposal : proposals) {
					if (cancelIndicator.getAsBoolean()) {
						break;
					}

					// Only DVTAbstractQuickAssistProposal instances are kept, because the code
					// action kind is read from that type below.
					if (!(proposal instanceof DVTAbstractQuickAssistProposal)) {
						continue;
					}

					AdditionalDataParams paramsObject = null;
					if (proposal instanceof QuickAssistChangeMethodSignatureProposal) {
						// fill the model
						QuickAssistChangeMethodSignatureProposal cProposal = (QuickAssistChangeMethodSignatureProposal) proposal;
						paramsObject = (AdditionalDataParams) cProposal.createDataParams();
					}

					// These checks are not exclusive. When a proposal implements several
					// interfaces, the last matching one decides the data params. Wizard proposals
					// are initialized with the document before their params are read.
					if (proposal instanceof IOpenWizardQuickProposal) {
						IOpenWizardQuickProposal wProposal = (IOpenWizardQuickProposal) proposal;
						wProposal.initDocument(doc);
						paramsObject = (AdditionalDataParams) wProposal.getData();
					}

					if (proposal instanceof ISnippetQuickProposal) {
						ISnippetQuickProposal sProposal = (ISnippetQuickProposal) proposal;
						paramsObject = sProposal.getAdditionalData();
					}

					// set the trigger document
					((IQuickCompletion) proposal).setTriggerDocument(doc);

					CodeActionProposalKind dvtKind = CodeActionsUtils.INSTANCE.proposalToKind.get(proposal.getClass());
					if (dvtKind == null) {
						dvtKind = CodeActionProposalKind.DEFAULT_CODE_ACTION;
					}

					CodeAction action = new CodeAction(proposal.getDisplayString());
					action.setData(new CodeActionDataParams(dvtKind, ((DVTAbstractQuickAssistProposal) proposal).getDialogMessage(doc), paramsObject, true));
					action.setKind(((DVTAbstractQuickAssistProposal) proposal).getCategory());
					INSTANCE.codeActionToCompletionProposal.put(action, proposal);
					// This is set for any enabled assist. It suppresses the "No DVT refactorings
					// available" placeholder in codeAction.
					onlyDisabledQuickAssist = false;
					quickAssistActionCodeActions.add(Either.forRight(action));
				}
			}

			return quickAssistActionCodeActions;

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return Collections.emptyList();
	}

	/**
	 * Method for handling the after code action requests, in order to fully apply
	 * a QuickFixProposal
	 * 
	 * @param cancel
	 *            request cancel indicator
	 * @param params
	 *            additional data
	 * 
	 * @return always null
	 */
	public Void afterCodeAction(BooleanSupplier cancel, AfterCodeActionParams params) {
		// It relies on selectedProposal still being the one from the last resolve. A newer resolve
		// in between would change which proposal is finished here.
		if (selectedProposal instanceof CreateIncludedFileQuickFix) {
			((CreateIncludedFileQuickFix) selectedProposal).refreshModule();
		}
		if (params.getFilesToBuild() != null) {
			for (String path : params.getFilesToBuild()) {
				LSIncrementalBuildManager.INSTANCE.scheduleIncremental(path);
			}
		}

		// handle show document request
		ShowDocumentParams showDocument = params.getShowDocument();
		if (showDocument != null) {
			LClient.INSTANCE.run(extension -> extension.showDocument(showDocument));
		}
		return null;
	}
	
	/**
	 * Resolve a code action which has a dialog quick proposal from selected quick pick
	 * @param cancel indicator request
	 * @param model the model from client
	 * @return the workspace edit or null if there is a problem
	 */
	public WorkspaceEdit resolveQuickPickCodeAction(BooleanSupplier cancel, CodeActionDataParams model) {
		try {
			if (selectedProposal == null) {
				return null;
			}
			if (selectedProposal instanceof IOpenWizardQuickProposal) {
				IOpenWizardQuickProposal wProposal = (IOpenWizardQuickProposal) selectedProposal;
				// The wizard runs with the data picked on the client before the change is read.
				// For other proposal types the change is read directly.
				wProposal.accept(model.getAdditionalData());
				wProposal.waitUntilReady();
			}
			
			Change change = ((IQuickCompletion) selectedProposal).getChange();
			return toWorkspaceEdit(change);
		} catch (InterruptedException | CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	/**
	 * Converts a {@code change} to a {@link WorkspaceEdit} model from lsp4j library
	 * 
	 * @param change
	 * @return the changes as {@link WorkspaceEdit}
	 */
	private WorkspaceEdit toWorkspaceEdit(Change change) {
		WorkspaceEdit workspaceEdit = null;
		List<Either<TextDocumentEdit, ResourceOperation>> editsOfChange = LSUtils.INSTANCE.convertChangeToEdits(change);
		// No edits give null rather than an empty WorkspaceEdit. Callers check for null before
		// iterating.
		if (editsOfChange != null && !editsOfChange.isEmpty()) {
			workspaceEdit = new WorkspaceEdit(editsOfChange);
		}
		return workspaceEdit;
	}

	/**
	 * Adjust indentation for text changes
	 * 
	 * @param workspaceEdit
	 *            a {@link WorkspaceEdit}.
	 */
	private void adjustTextEdits(WorkspaceEdit workspaceEdit, boolean isProposalSnippet) {
		if (workspaceEdit == null) {
			return;
		}
		for (Either<TextDocumentEdit, ResourceOperation> entry : workspaceEdit.getDocumentChanges()) {
			if (entry.isRight()) {
				continue;
			}
			TextDocumentEdit docChange = entry.getLeft();
			List<TextEdit> edits = docChange.getEdits();
			if (edits == null || edits.isEmpty()) {
				continue;
			}
			String file = docChange.getTextDocument().getUri();

			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(file);

			IDocument document = LSDocumentManager.INSTANCE.getDocument(filePath);
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);

			// get tab width used for formatting
			int tabWidth = getTabWidth(editor);

			// check if one of the edit has a linked section
			boolean snippetChangesProposal = isProposalSnippet;
			// A non-snippet proposal is treated as a snippet for this document if any of its edits
			// has "$0" or a "${n:...}" placeholder. This decision covers all edits of the same
			// file.
			if (!snippetChangesProposal) {
				for (TextEdit edit : edits) {
					String newText = edit.getNewText();
					Matcher matcher = linkedPositionPattern.matcher(newText);
					if (newText.contains("$0") || matcher.find()) {
						snippetChangesProposal = true;
						break;
					}
				}
			}

			// adjust each text edit
			for (int i = 0; i < edits.size(); i++) {
				adjustTextEdit(edits.get(i), document, i == 0, tabWidth, snippetChangesProposal, isProposalSnippet);
			}
		}
	}

	/**
	 * @param editor
	 *            the {@link DVTEditor} instance
	 * @return the tab width as integer using the proper format;
	 */
	public int getTabWidth(DVTEditor editor) {
		int tabWidth = 0;
		if (editor != null) {
			// tab size from editor
			tabWidth = editor.getTabSize();
		} else {
			// tab size using the default settings
			tabWidth = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
		}
		return tabWidth;
	}

	/**
	 * Adapt the indentation of a {@link TextEdit}
	 * 
	 * @param edit
	 * @param doc
	 * @param isFirst
	 * @param tabWidth
	 * @param snippetVariablesExist
	 * @param isProposalSnippet
	 */
	private void adjustTextEdit(TextEdit edit, IDocument doc, boolean isFirst, int tabWidth,
			boolean snippetVariablesExist, boolean isProposalSnippet) {
		if (!snippetVariablesExist) {
			return;
		}
		String newText = edit.getNewText();
		if (newText == null || newText.isEmpty()) {
			return;
		}
		Range range = edit.getRange();
		if (range == null) {
			return;
		}
		Position oStart = range.getStart();
		if (oStart == null) {
			return;
		}
		Matcher matcher = linkedPositionPattern.matcher(newText);
		int oiPosStartCol = oStart.getCharacter();
		// Edits are reindented only when they carry snippet markers and start past column 0. For
		// an ordinary edit this holds only for the first edit or one whose text has "$0" or a
		// "${n:...}" placeholder. An edit starting at column 0 is left unchanged.
		if ((isProposalSnippet || isFirst || newText.contains("$0") || matcher.find()) && oiPosStartCol != 0) { //$NON-NLS-1$
			if (!isProposalSnippet) {
				// escape $ sign in template:
				newText = TemplateConverter.INSTANCE.escapeDollarSignsInTemplate(newText);
			}

			// determine base target indentation string
			String indentBase = DVTDocumentCommon.getLineIndentation(doc, oStart.getLine(), -1);

			String[] newTextLines = DVTStringUtil.splitLiteral("\n", newText);

			boolean shiftLine = isFirst || isProposalSnippet;

			// sb to store new line text, already containing first line
			StringBuilder resultText = new StringBuilder(newTextLines[0]).append("\n"); 

			if (!isFirst && isProposalSnippet) {
				// add a fake variable at beginning to make a non-global edit when applying
				// snippet
				resultText.insert(0,"$dummy");
			}

			// adjust following lines
			for (int lineIdx = 1; lineIdx < newTextLines.length; lineIdx++) {
				String lineText = newTextLines[lineIdx];
				if (lineText == null) {
					continue;
				}
				if (shiftLine) {
					// shift text
					String adjustedLine = SnippetsManager.INSTANCE.removeLineIndentation(lineText, indentBase, tabWidth);
					resultText.append(adjustedLine + '\n');
				} else {
					resultText.append(lineText + '\n');
				}
				Matcher linesMatcher = linkedPositionPattern.matcher(lineText);

				// A later edit starts unshifted, and shifting turns on only at the first line
				// holding a snippet placeholder. That line itself is appended as is, and every
				// line after it is reindented. Snippet proposals already shift from the start, so
				// this check never applies to them.
				if (!isProposalSnippet && !shiftLine && (linesMatcher.find() || lineText.contains("$0"))) {
					// if we didn't shift the text (tab offset == 0),
					// shift following lines, but we also need to take into consideration snippet variable positions
					shiftLine = true;
				}
			}
			// Every split line was appended with a trailing newline. The last one is dropped
			// unless the original text ended in "\n", so the line count of the edit is preserved.
			if (!newText.endsWith("\n")) {
				resultText.deleteCharAt(resultText.length() - 1);
			}
			edit.setNewText(resultText.toString());
		}

	}

	/**
	 * @param only
	 *            param coming from the code action context
	 * @return true if it wants quickfix at all, false otherwise
	 */
	private boolean wantsQuickFix(List<String> only) {
		if (only != null && !only.contains(CodeActionKind.QuickFix)) {
			return false;
		}
		return true;
	}

	/**
	 * @param only
	 *            param coming from the code action context
	 * @return true if it wants refactor at all, false otherwise
	 */
	private boolean wantsRefactor(List<String> only) {
		if (only != null && !only.contains(CodeActionKind.Refactor)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the selectedProposal
	 */
	public ICompletionProposal getSelectedProposal() {
		return selectedProposal;
	}

}
