package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.DataExpressionType;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickassist.util.CollectHidsFromSelectionVisitor;
import ro.evvono.vlogdt.ui.editor.quickassist.util.CollectOperatorHidsInSelection;
import ro.evvono.vlogdt.ui.editor.quickassist.util.QuickAssistInputOutputHidsVisitor;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.CollectMethodCallsInRegionVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Common quick assist extract method proposal. Abstract class for both extract
 * method quick assist and extract task quickassist.
 * 
 */

@SuppressWarnings("restriction")
public abstract class QuickAssistExtractMethodProposalCommon extends DVTAbstractQuickAssistProposal {

	// constants
	/**
	 * Statement terminator.
	 */
	private static final String STATEMENT_TERMINATOR = ";";
	/**
	 * The system-dependent line separator.
	 */
	private static final String LINE_SEPARATOR = System.lineSeparator();
	/**
	 * The default procedure name.
	 */
	private static final String DEFAULT_PROCEDURE_NAME = "extracted";
	/**
	 * The type void.
	 */
	private static final String VOID_TYPE = "void";
	/**
	 * String constants marking on parameter lists whether the corresponding, subsequent parameters are input, output, inout or ref parameters.
	 */
	private static final String INPUT_KEYWORD = "input";
	/**
	 * String constants marking on parameter lists whether the corresponding, subsequent parameters are input, output, inout or ref parameters.
	 */
	private static final String OUTPUT_KEYWORD = "output";
	/**
	 * String constants marking on parameter lists whether the corresponding, subsequent parameters are input, output, inout or ref parameters.
	 */
	private static final String INOUT_KEYWORD = "inout";
	/**
	 * String constants marking on parameter lists whether the corresponding, subsequent parameters are input, output, inout or ref parameters.
	 */
	private static final String REF_KEYWORD = "ref";

	/**
	 * The label.
	 */
	private String label;

	/**
	 * The editor of the trigger document.
	 */
	private DVTEditor editor2;

	/**
	 * The active editor.
	 */
	protected DVTEditor activeEditor;

	/**
	 * The linked mode model.
	 */
	protected LinkedModeModel linkedModeModel;

	/**
	 * The source change.
	 */
	protected VlogTextFileChange sourceChange;

	/**
	 * The external change.
	 */
	protected VlogTextFileChange externalChange;

	/**
	 * The linked position provider.
	 */
	protected DVTLinkedPositionProvider linkedPositionProvider;

	/**
	 * Start of text currently selected in the quick assist popup.
	 * 
	 */
	private int selectionStart;

	/**
	 * End of text currently selected in the quick assist popup.
	 * 
	 */
	private int selectionEnd;

	/**
	 * Text currently selected in the quick assist popup.
	 * 
	 */
	private String selectedText;

	/**
	 * Function within which the selection is made.
	 * 
	 */
	private RfDefElement defElement;

	/**
	 * File in which the selection is made.
	 * 
	 */
	private IFile file2;

	/**
	 * Whether the extracted procedure is a task rather than a function.
	 * 
	 */
	protected boolean task;

	/**
	 * The document where the extracted procedure is inserted. It differs from the original document when the enclosing function
	 * is extern and its prototype is declared in another file.
	 */
	protected IDocument targetDocument;

	/**
	 * The original document.
	 */
	protected IDocument originalDocument;

	/**
	 * Whether the function containing the selection is an extern function.
	 */
	protected boolean extern;

	/**
	 * The external file.
	 */
	private IFile externalFile;

	/**
	 * Whether the connect of the document of the external file was performed by Eclipse or done here. Needed by disconnect method.
	 */
	protected boolean connectedHere;

	/**
	 * The buffer manager.
	 */
	protected ITextFileBufferManager bufferManager;

	/**
	 * The HID operators.
	 */
	private Set<RfHidOperator> hidOperators;

	/**
	 * The return value.
	 */
	private String returnValue;

	/**
	 * The name chosen by the user for the extracted procedure.
	 * 
	 */
	protected String procedureName = "";

	/**
	 * Result of the selection analysis; when set, performChange() is consulted before extracting.
	 * 
	 */
	protected boolean canExtract;

	/**
	 * Whether the analysis has already been completed.
	 * 
	 */
	private boolean analysed;

	/**
	 * Location and location kind for the current buffer, used for disconnect.
	 */
	protected IPath location;

	/**
	 * The location kind for the current buffer, used for disconnect.
	 */
	protected LocationKind locationKind;

	/**
	 * Parameterized constructor.
	 * @param aLabel - the label
	 * @param aSelectionStart - start of text currently selected in the quick assist popup
	 * @param aSelectionEnd - end of text currently selected in the quick assist popup
	 * @param aSelectedText - text currently selected in the quick assist popup
	 * @param aDefElement - function within which the selection is made
	 * @param aFile - file in which the selection is made
	 * @param aTask - true if this is an extract task, false if extract method
	 * @param hidOperators - the set of hid operators
	 */
	protected QuickAssistExtractMethodProposalCommon(String aLabel, int aSelectionStart, int aSelectionEnd, String aSelectedText,
			RfDefElement aDefElement, IFile aFile, boolean aTask, Set<RfHidOperator> hidOperators) {
		super();

		label = aLabel;
		selectionStart = aSelectionStart;
		selectionEnd = aSelectionEnd;
		selectedText = aSelectedText;
		defElement = aDefElement;
		file2 = aFile;
		task = aTask;
		linkedModeModel = new LinkedModeModel();
		procedureName = DEFAULT_PROCEDURE_NAME;
		this.hidOperators = hidOperators;
	}

	@Override
	protected void prepare(IDocument triggerDocument) {
		this.triggerDocument = targetDocument = triggerDocument;
		activeEditor = editor2 = DVTUiUtils.getEditorForDocument(triggerDocument);
		if (editor2 == null) {
			DVTQuickAssistUtil.showError(label);
			return;
		}
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		CreateChangeStatus status = performExtraction();
		if (status != CreateChangeStatus.OK) {
			return status;
		}
		compositeChange = createChange();
		if (compositeChange == null) {
			return CreateChangeStatus.ERROR;
		}
		return CreateChangeStatus.OK;
	}

	/**
	 * Create the quick assist proposal change.
	 * @return the change.
	 */
	private CompositeChange createChange() {
		CompositeChange resultChange = new CompositeChange("Quick fix extract method");

		if ((externalChange != null) && !targetDocument.equals(originalDocument)) {
			// Add the changes in the correct order, taking into consideration whether the target or the original document is the affected file
			VlogQuickFixUtil.getInstance().addChangesOrdered(resultChange, sourceChange, externalChange);
		} else {
			resultChange.add(sourceChange);
		}
		return resultChange;
	}

	/**
	 * Final phase for any linked editing: position linking commands, open linked mode.
	 *
	 * @param firstDocument
	 *            the document where linked mode is opened
	 * @param firstChange
	 *            the change for the first document
	 * @param secondChange
	 *            the other change, may be null
	 * @param secondDocument
	 *            the document of the other change
	 * @throws Exception
	 *             if applying the linked regions fails
	 */
	protected void applyChanges(IDocument firstDocument, VlogTextFileChange firstChange, VlogTextFileChange secondChange, IDocument secondDocument)
			throws Exception {
		List changesList = new ArrayList<>();

		changesList.addAll(firstChange.getAllRegions());

		if (secondChange != null) {
			Collection values = secondChange.getAllRegions();

			if (firstDocument.equals(secondDocument)) {
				changesList.addAll(values);
			}
		}

		linkedPositionProvider.applyRegions(changesList, firstDocument, -1);

		linkedPositionProvider.insertExitPolicy(firstDocument, null);

	}

	/**
	 * Computes the edits that extract the selection into a new procedure.
	 * 
	 * @return the status of the change creation
	 * @throws Exception
	 *             if the change cannot be computed
	 */
	public final CreateChangeStatus performExtraction() throws Exception {

		RfNamedElement namedElt = defElement.getNamedElement();
		originalDocument = triggerDocument;
		// Create file
		sourceChange = new VlogTextFileChange(file2.getProjectRelativePath().toOSString(), file2);

		// Only an extern RfFunction is redirected to its prototype's file; tasks and non-extern
		// functions always insert into the trigger document.
		extern = (namedElt instanceof RfFunction) && namedElt.isExtern();

		int lastLineOffset = 0;
		if (extern) {
			RfDefElement prototypeDeclaration = VlogQuickFixUtil.getInstance().findPrototypeDeclaration(namedElt);
			namedElt = prototypeDeclaration.getNamedElement();
			if (namedElt == null) {
				return CreateChangeStatus.ERROR;
			}

			RfNamedElement enclosingScope = namedElt.getEnclosingScope();
			if (enclosingScope == null) {
				// A prototype without an enclosing scope cannot host the new procedure, so the
				// whole computation is cancelled rather than reported as an error.
				throw new CoreException(Status.CANCEL_STATUS);
			}

			// For an extern function the new procedure goes into the file declaring the prototype;
			// on success targetDocument points at that file's buffer and externalChange is created
			// for it.
			if (!connectDocument(enclosingScope.getDeclaration())) {
				return CreateChangeStatus.ERROR;
			}

			// find end line of the prototype declaration
			IRegion lastLine = targetDocument.getLineInformationOfOffset(prototypeDeclaration.getEndOffset());
			// Insertion point is the end of the prototype's last line, so the extracted procedure
			// lands right after the prototype declaration rather than after the extern body.
			lastLineOffset = lastLine.getOffset() + lastLine.getLength();

		} else {
			// find end line for proposed extracted procedure
			IRegion lastLine = triggerDocument.getLineInformationOfOffset(defElement.getEndOffset());
			// Insertion point is the end of the line holding the end of the enclosing element, so
			// the new procedure follows it on fresh lines.
			lastLineOffset = lastLine.getOffset() + lastLine.getLength();
		}

		if (namedElt == null) {
			return CreateChangeStatus.ERROR;
		}

		// find inputs, outputs, inouts
		QuickAssistInputOutputHidsVisitor inputOutputVisitor = collectInputOutputHids(namedElt);
		if (inputOutputVisitor == null) {
			return CreateChangeStatus.ERROR;
		}

		// The analysis runs once; a subclass may already have run analyzeSelection(), and
		// canExtract is then reused as is.
		if (!analysed) {
			analyzeSelection();
		}

		// performChange() is consulted only when the selection references outputs or refs; a
		// CANCEL from it stops the extraction before any edit is built.
		if (canExtract && performChange() == CreateChangeStatus.CANCEL) {
			return CreateChangeStatus.CANCEL;
		}

		applyExtraction(inputOutputVisitor, extern, namedElt, lastLineOffset);

		return CreateChangeStatus.OK;
	}

	/**
	 * Verify whether or not the specified inputs, outputs and inouts are part of the selection to be extracted.
	 */
	protected void analyzeSelection() {
		RfNamedElement namedElt = defElement.getNamedElement();
		QuickAssistInputOutputHidsVisitor inputOutputVisitor = collectInputOutputHids(namedElt);
		canExtract = referencesSelection(inputOutputVisitor, namedElt);
		analysed = true;
	}

	/**
	 * Verify whether the specified outputs and refs are referenced by operators within the selection to be extracted.
	 * @param inputOutputVisitor the visitor holding the collected hids.
	 * @param namedElt the namedElt we are in
	 * @return true if the selection to be extracted has them, else false
	 */
	protected boolean referencesSelection(QuickAssistInputOutputHidsVisitor inputOutputVisitor, RfNamedElement namedElt) {
		if (namedElt == null) {
			return false;
		}

		// collect output and ref hids
		Collection<IHid> allExternallyReferencedHids = inputOutputVisitor.getOutputHids();
		// The output collection returned by the visitor receives the ref hids directly, so after
		// this call the visitor's output collection also holds the refs.
		allExternallyReferencedHids.addAll(inputOutputVisitor.getRefHids());

		// no references to any variable outside the selection
		if (allExternallyReferencedHids.isEmpty()) {
			return false;
		}

		// iterate in the list and search for direct references to any of the hids
		Iterator<IHid> iterator = allExternallyReferencedHids.iterator();

		// create visitor
		CollectOperatorHidsInSelection visitor = new CollectOperatorHidsInSelection(defElement.getParserPath(), selectionStart,
				selectionEnd);

		while (iterator.hasNext()) {
			IHid hid = iterator.next();
			// Each externally referenced hid is looked up only inside the selected region; a
			// negative offset means it does not occur there and is skipped.
			int occurrenceOffset = VlogQuickFixUtil.getInstance().getOccurrenceOffsetInRegion(hid,
					new Region(selectionStart, selectionEnd - selectionStart));
			if (occurrenceOffset < 0) {
				continue;
			}

			// One visitor is reused for every hid; only the occurrence offset changes between
			// searches, and the first match ends the loop with true.
			visitor.setSelectionStart(occurrenceOffset);

			// search the occurrence in the function
			namedElt.visitHidObject(null, visitor);

			if (visitor.hasTimingControl()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Connects to the text file buffer of the file declaring the given element. If no buffer exists yet, the buffer is
	 * connected here and disconnected later.
	 *
	 * @param rfDefElement
	 *            of the foreign(external) namedElement
	 * @throws CoreException
	 *             if the document cannot be connected to a text file buffer
	 * @return true, if the connect is performed
	 */
	private boolean connectDocument(RfDefElement rfDefElement) throws CoreException {
		// First try to get the File from the DefElement, via the DefFile - the moment there's
		// no File, there's no chance of obtaining a document for it.
		IResource fileAdapter = rfDefElement.getDefFile().getFileAdapter();
		if (!(fileAdapter instanceof IFile)) {
			return false;
		}

		externalFile = (IFile) fileAdapter;

		// Associate this file to a text buffer - if there isn't already one, connect it here.
		bufferManager = FileBuffers.getTextFileBufferManager();

		TextFileBufferInfo tfbi = DVTFileUtils.getInstance().getBufferInfo(externalFile);
		location = tfbi.getPath();
		locationKind = tfbi.getLocationKind();
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(location, locationKind);

		connectedHere = false;
		// No existing buffer means nobody has this file open, so the buffer is connected here and
		// connectedHere makes applyAndDisconnect() release it later; an existing buffer is left to
		// its owner.
		if (textFileBuffer == null) {
			connectedHere = true;
			bufferManager.connect(location, locationKind, null);
			textFileBuffer = bufferManager.getTextFileBuffer(location, locationKind);
		}

		IDocument doc = null;
		if (textFileBuffer != null) {
			doc = textFileBuffer.getDocument();
		}

		// A missing document leaves targetDocument unchanged and externalChange null, so the
		// caller treats the extraction as failed.
		if (doc == null) {
			return false;
		}
		targetDocument = doc;

		externalChange = new VlogTextFileChange(fileAdapter.getProjectRelativePath().toOSString(), (IFile) fileAdapter);

		return true;
	}

	/**
	 * Collect input output parameters using the visitor
	 * @param namedElt - the function where input output parameters are collected
	 * @return the input output visitor
	 */
	private QuickAssistInputOutputHidsVisitor collectInputOutputHids(RfNamedElement namedElt) {
		// find inputs, outputs, inouts
		QuickAssistInputOutputHidsVisitor inputOutputVisitor = new QuickAssistInputOutputHidsVisitor(selectionStart, selectionEnd);
		// Order matters: direct input/output hids first, then method calls in the region, then
		// classification, and only afterwards the hids missing from occurrences, which are added
		// unclassified.
		namedElt.visitHidObject(null, inputOutputVisitor);

		// populate the list with function calls that occur in the selected region
		CollectMethodCallsInRegionVisitor functionCallsVisitor = new CollectMethodCallsInRegionVisitor(new Region(selectionStart,
				selectionEnd - selectionStart));
		namedElt.visitHidObject(null, functionCallsVisitor);
		inputOutputVisitor.addUnlistedHids(functionCallsVisitor.getMethodCallHids());

		// add operator hids to the list of inputs, outputs, inouts in this region
		inputOutputVisitor.classifyHids();

		// also collect hids that are not listed in occurrences
		CollectHidsFromSelectionVisitor selectionHidsVisitor = new CollectHidsFromSelectionVisitor(selectionStart, selectionEnd);
		namedElt.visitHidObject(null, selectionHidsVisitor);
		inputOutputVisitor.addUnlistedHids(selectionHidsVisitor.getHids());

		return inputOutputVisitor;
	}

	/**
	 * Apply extraction.
	 * @param inputOutputVisitor - used for input, output, inout parameters
	 * @param extern - true if for an external file, false otherwise.
	 * @param namedElt - the named element
	 * @param lastLineOffset - the offset of the last line
	 * @throws Exception in case of failure.
	 */
	private void applyExtraction(QuickAssistInputOutputHidsVisitor inputOutputVisitor, boolean extern, RfNamedElement namedElt, int lastLineOffset)
			throws Exception {
		// Set the text to be inserted in editor
		RfNamedElement enclosingScope = namedElt.getEnclosingScope();

		String returnType = determineReturnType(namedElt);

		// Syntax for arguments list
		String parameterList = buildParameterList(inputOutputVisitor, false, false, false, false);

		// Check if selection contains any full statement
		boolean entireStatementSelected = encapsulatesSelection(namedElt);

		// Next token in the text document; if it is ';',
		// remove semicolon, because the user's selection already has it
		boolean hasTerminator = isFollowedBySemicolon();

		// Build call statement
		String functionCall = buildCallStatement(parameterList, entireStatementSelected, hasTerminator);

		// Offset of the procedure name within the call text, used for the linked region that
		// renames the call together with the declaration; the name is always the first token, so
		// this is 0.
		int procNameOffset = functionCall.indexOf(procedureName);
		// The replaced length is the selected text's length, so selectedText must match the
		// document between selectionStart and selectionEnd.
		ReplaceEdit originalSelectionEdit = new ReplaceEdit(selectionStart, selectedText.length(), functionCall);

		String extractedProcedureParamList = buildParameterList(inputOutputVisitor, true, true, true, true);

		// Both the call replacement and the new procedure go into sourceChange unless the function
		// is extern and its prototype lives in another document.
		if ((extern && targetDocument.equals(originalDocument)) || !extern) {
			sourceChange.setEdit(new MultiTextEdit());
			sourceChange.addEditRegion(originalSelectionEdit, new Region(procNameOffset, procedureName.length()));

			// Insert the method in the default document
			insertMethodDeclaration(sourceChange, enclosingScope, extractedProcedureParamList, parameterList, lastLineOffset, returnType,
					hasTerminator);

		} else {
			sourceChange.setEdit(new MultiTextEdit());
			sourceChange.addEditRegion(originalSelectionEdit, new Region(procNameOffset, procedureName.length()));

			externalChange.setEdit(new MultiTextEdit());

			// The active editor is reset to the trigger document's editor, so the template is
			// configured with the editor of the original file even though it is inserted in the
			// external document.
			activeEditor = DVTUiUtils.getEditorForDocument(triggerDocument);
			// Insert the method in the external document
			insertMethodDeclaration(externalChange, enclosingScope, extractedProcedureParamList, parameterList, lastLineOffset, returnType,
					hasTerminator);

		}
	}

	/**
	 * Build the call statement.
	 *
	 * @param parameterList
	 *            - parameter list of the extracted procedure
	 * @param entireStatementSelected
	 *            - true if an operator encloses the selection, false otherwise
	 * @param hasTerminator
	 *            - true if the selection is followed by a terminator, false otherwise
	 * @throws BadLocationException
	 *             - if a position after the selection is outside the document
	 */
	private String buildCallStatement(String parameterList, boolean entireStatementSelected, boolean hasTerminator) throws BadLocationException {
		String statement = procedureName + "(" + parameterList + ")";

		// if following user's selection is no statement terminator, and the user's selection is'nt a statement
		if (!entireStatementSelected && !hasTerminator) {
			statement = new StringBuilder(statement).append(STATEMENT_TERMINATOR).toString();
		}

		// ends with statement terminator
		if (entireStatementSelected && selectedText.endsWith(STATEMENT_TERMINATOR)) {
			statement = new StringBuilder(statement).append(STATEMENT_TERMINATOR).toString();
		}

		int offset = selectionEnd;

		// check if there is something following selectionEnd before a new line
		boolean onlySpaces = true;
		int i = 0;
		// Reads characters after the selection until one equals the whole line separator; the
		// comparison is against a one-character string, so a two-character separator such as
		// "\r\n" never matches and the scan ends only at a non-whitespace character or a
		// BadLocationException at document end.
		char c = triggerDocument.getChar(offset);

		while (!LINE_SEPARATOR.equals(String.valueOf(c))) {
			if (!Character.isWhitespace(c)) {
				onlySpaces = false;
				break;
			}

			c = triggerDocument.getChar(offset + (++i));
		}

		// If only whitespace follows up to the line end, the call is terminated with a line
		// separator.
		if (onlySpaces) {
			statement = new StringBuilder(statement).append(LINE_SEPARATOR).toString();
		}

		return statement;
	}

	/**
	 * Check if an operator encloses the selection.
	 *
	 * @param namedElt
	 *            - the function where the selection is
	 */
	private boolean encapsulatesSelection(RfNamedElement namedElt) {
		final AtomicBoolean containsHole = new AtomicBoolean(false);

		// Rectify selection start and end to not contain leading or trailing
		// whitespaces
		final int leadingWhitespacesChars = DVTStringUtil.leadingWhitespaceCount(selectedText);
		final int trailingWhitespacesChars = DVTStringUtil.trailingWhitespaceCount(selectedText);

		namedElt.getNamedElement().visitHidObject(null, new HidOperatorVisitor(null, false) {

			// Locate any expression that encapsulates the selection
			@Override
			public boolean visit(HidOperator node) {
				int openBoundary = node.getOpenBoundary();
				int closeBoundary = node.getCloseBoundary();

				// Leading and trailing whitespace counts shrink the selection, so an operator
				// covering only the trimmed text still encloses it; e.g. "  a = b;" from 10 to 18
				// is checked as 12 to 18.
				if ((openBoundary <= selectionStart + leadingWhitespacesChars) && (closeBoundary >= selectionEnd - trailingWhitespacesChars)) {
					IHidObject rhVal = node.getFirstRHValue();

					// An operator whose right-hand value has reparse info does not count,
					// terminate the search
					if (rhVal != null && rhVal instanceof IHid) {
						if (((IHid) rhVal).getReparseInfo() != null) {
							return false;
						}
					}
					containsHole.set(true);
					return false;
				}
				return true;
			}
		});
		return containsHole.get();
	}

	/**
	 * Check whether the next token is ';'.
	 *
	 * @throws BadLocationException
	 *             if the offset is outside the document
	 */
	private boolean isFollowedBySemicolon() throws BadLocationException {
		// Skip whitespaces
		int trailingStartOffset = DVTDocumentUtils.findNonWhitespaceOffsetStrict(triggerDocument, selectionEnd, true, "__vlog_partitioning", false, false);

		if (triggerDocument.getChar(trailingStartOffset - 1) == ';') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine the return type of the extracted procedure from the selected text.
	 *
	 * @param namedElt
	 *            - the function where the selection is
	 * @return the return type, or null if none is found
	 */
	private String determineReturnType(RfNamedElement namedElt) {
		// A trailing ';' (after trimming) is dropped from the analysed text together with any
		// whitespace after it; e.g. "a + b;" gives "a + b" and the selection end moves back past it.
		int trailingWhitespace = DVTStringUtil.trailingWhitespaceCount(selectedText);
		int conditionalOffset = (selectedText.trim().endsWith(STATEMENT_TERMINATOR)) ? -1 - trailingWhitespace : 0;

		// selected text to create appropriate statement
		String text = selectedText.substring(0, selectedText.length() + conditionalOffset);
		returnValue = VlogQuickAssistUtil.stripOuterParentheses(text);

		TypeName type = VlogQuickAssistUtil.resolveExpressionType(defElement.getRfProject(), triggerDocument, defElement.getParserPath(), null, selectionStart,
				selectionEnd + conditionalOffset, text, namedElt.getNamedElement(), defElement, hidOperators, false);

		if (type == null) {
			return null;
		} else {
			return type.getName();
		}
	}

	/**
	 * Inserts the new method and set up links for renaming its declaration.
	 *
	 * @param tfc
	 *            the change object where it will be added
	 * @param sourceNamedElt
	 *            the source named element of the function
	 * @param extractedProcedureParamList
	 *            list of procedure parameters in declaration
	 * @param parameterList
	 *            list of procedure parameters in assignment
	 * @param lastLineOffset
	 *            offset of the last line before inserting new procedure
	 * @param returnType
	 *            string representing the return type of the procedure
	 * @param hasSemicolon
	 *            whether the selection is followed by a semicolon
	 */
	private void insertMethodDeclaration(VlogTextFileChange tfc, RfNamedElement sourceNamedElt, String extractedProcedureParamList, String parameterList,
			int lastLineOffset, String returnType, boolean hasSemicolon) {

		// Build the body
		String body = buildBody(returnType, hasSemicolon);

		// Create method template
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig();
		String declaredMethodObjectType = task ? "task" : "function";
		// Tasks get no return type; a function without a computed type is declared void.
		String declaredMethodReturnedType = task ? "" : returnType != null ? returnType : VOID_TYPE;

		config = ((((config.setPrefix("method_implementation")).setEditor(activeEditor)).setDocument(targetDocument)).setOffset(lastLineOffset)).setContainer(sourceNamedElt).setKind(declaredMethodObjectType)
				.setReturnType(declaredMethodReturnedType).setIdentifier(procedureName).setUnqualifiedIdentifier(procedureName).setArguments(extractedProcedureParamList)
				.setArgumentNames(parameterList).setIndentation(DVTDocumentUtils.getLineIndent(selectionStart, originalDocument));
		config = ((config.formatResult(body, true, true, true)).setEndKeyword(task ? "endtask" : "endfunction").setLeadingBlankLines(2)).setTodoComment("");
		config = (config.setScoped(false)).setIndentFirstLine(true);

		VlogMethodTemplateInserter inserter = new VlogMethodTemplateInserter(config);
		String newMethod = inserter.expand();

		// Procedure name position in template
		int firstOffset = newMethod.indexOf(procedureName);

		// Procedure name position in template
		int secondOffset = newMethod.lastIndexOf(procedureName);

		Map<String, List<IRegion>> linkedRegionsMap = Collections.singletonMap(procedureName,
				Arrays.asList(new IRegion[] { new Region(firstOffset, procedureName.length()), new Region(secondOffset, procedureName.length()), }));

		InsertEdit methodEdit = new InsertEdit(lastLineOffset, newMethod);

		tfc.addEditRegions(methodEdit, linkedRegionsMap);
	}

	/**
	 * Builds the body, depending on conditions.
	 *
	 * @param returnType
	 *            - returnType of extracted function
	 * @param hasSemicolon
	 *            - whether the selection is followed by a semicolon
	 */
	private String buildBody(String returnType, boolean hasSemicolon) {
		String body;
		// With a computed return type the body only returns the value derived from the selection;
		// otherwise the selected text itself becomes the body, with a ';' appended when one
		// followed the selection.
		if (returnType != null) {
			body = "return " + returnValue + STATEMENT_TERMINATOR;
		} else {
			if (hasSemicolon) {
				body = new StringBuilder(selectedText).append(STATEMENT_TERMINATOR).toString();
			} else {
				body = selectedText;
			}
		}
		return body;
	}

	/**
	 * Iterate through hids and select input, inout and output variables to be added in the parameter lists.
	 * @param inputOutputVisitor - used to get input, output, inout parameters
	 * @param addInputOutputType - if true add output, inout, ref keywords
	 * @param addTypes - if true add the type of the parameters
	 * @param builtForDeclaration - if true build list for declaration, otherwise for call
	 * @param addSize - if true add the size of the parameters
	 * @return a string representing the list of parameters
	 */
	private String buildParameterList(QuickAssistInputOutputHidsVisitor inputOutputVisitor, boolean addInputOutputType, boolean addTypes,
			boolean builtForDeclaration, boolean addSize) {
		StringBuilder builder = new StringBuilder();
		Collection<IHid> inputs = inputOutputVisitor.getInputHids();
		if ((inputs != null) && !inputs.isEmpty()) {
			// Inputs never get a direction keyword, since input is the default direction; outputs,
			// inouts and refs get theirs only when addInputOutputType is set.
			builder.append(formatParameters(inputs, INPUT_KEYWORD, false, addTypes, builtForDeclaration, addSize));
		}
		Collection<IHid> outputs = inputOutputVisitor.getOutputHids();
		if ((outputs != null) && !outputs.isEmpty()) {
			String outputString = formatParameters(outputs, OUTPUT_KEYWORD, addInputOutputType, addTypes, builtForDeclaration, addSize);
			// A separator is written only between two non-empty parts, because formatParameters
			// can return an empty string when all hids are filtered out.
			if (!builder.toString().isEmpty() && !outputString.isEmpty()) {
				builder.append(", ");
			}
			builder.append(outputString);
		}
		Collection<IHid> inouts = inputOutputVisitor.getInoutHids();
		if ((inouts != null) && !inouts.isEmpty()) {
			String inoutString = formatParameters(inouts, INOUT_KEYWORD, addInputOutputType, addTypes, builtForDeclaration, addSize);
			if (!builder.toString().isEmpty() && !inoutString.isEmpty()) {
				builder.append(", ");
			}
			builder.append(inoutString);
		}
		Collection<IHid> refHids = inputOutputVisitor.getRefHids();
		if ((refHids != null) && !refHids.isEmpty()) {
			String refHidsString = formatParameters(refHids, REF_KEYWORD, addInputOutputType, addTypes, builtForDeclaration, addSize);
			if (!builder.toString().isEmpty() && !refHidsString.isEmpty()) {
				builder.append(", ");
			}
			builder.append(refHidsString);
		}
		return builder.toString();
	}

	/**
	 * Get all args for a parameter list and return them joined in a string.
	 * @param hids - the hids to format
	 * @param parameterType - input output type keyword
	 * @param addInputOutputType - add input output type
	 * @param addTypes - if true add the type of the parameter
	 * @param builtForDeclaration - if true build list for declaration, otherwise for call
	 * @param addSize - if true add the size of the parameter
	 * @return a new string containing all parameters
	 */
	private String formatParameters(Collection<IHid> hids, String parameterType, boolean addInputOutputType, boolean addTypes, boolean builtForDeclaration,
			boolean addSize) {
		List<String> params = new ArrayList<>();
		for (IHid iHid : hids) {
			StringBuilder param = new StringBuilder();
			if (addInputOutputType) {
				// The direction keyword is appended before the filters below, but a skipped hid
				// discards its builder, so it never reaches the result.
				param.append(parameterType).append(" ");
			}
			IRfNamedElement element = iHid.getElement();

			if ((element == null) || !(element instanceof RfField)) {
				continue;
			}
			RfField field = (RfField) element;
			RfDefElement fieldDeclaration = field.getDeclaration();
			if (fieldDeclaration == null) {
				continue;
			}

			// field has function context
			RfDefElement functionDef = null;

			Set<Class<? extends IRfNamedElement>> acceptedParentTypes = new HashSet<Class<? extends IRfNamedElement>>();
			acceptedParentTypes.add(RfFunction.class);
			acceptedParentTypes.add(RfActionBlock.class);

			functionDef = VlogQuickFixUtil.getInstance().findEnclosingDeclaration(fieldDeclaration, acceptedParentTypes);

			if (functionDef == null) {
				continue;
			}

			List<?> arguments = defElement.getArgumentsWithPrefix("", 2);
			// A field declared in another function or action block is kept only if it is one of
			// the enclosing element's arguments; a null argument list keeps it.
			if (!functionDef.equals(defElement) && ((arguments != null) && !arguments.contains(field))) {
				continue;
			}

			int declarationOffset = fieldDeclaration.getStartOffset();

			// Variables declared inside the selection move into the new procedure with it and so
			// are not parameters.
			if ((declarationOffset >= selectionStart) && (declarationOffset <= selectionEnd)) {
				// the declaration is in the selection to be extracted
				continue;
			}

			if (addTypes) {
				DataType argDataType = field.getDataType();

				// Fields without a data type default to "integer".
				String type = "integer";

				if (argDataType instanceof DataExpressionType) {
					type = field.getAssociatedTypeName();
				} else if (argDataType != null) {
					type = argDataType.getTypeNameWithParamAssignments(defElement.getParserPath(), true, false);
				}

				param.append(type).append(" ");
			}

			param.append(field.getName());

			if (addSize) {
				String dimension = field.getUnpackedDimensionWithMacros();
				if (!dimension.isEmpty()) {
					param.append(" ").append(dimension);
				}
			}
			params.add(param.toString());
		}
		// Zero parameters yield the joined result of an empty array; one parameter is returned
		// unchanged.
		return (params.size() == 1) ? params.get(0) : DVTStringUtil.joinArray(params.toArray(), ", ");
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		Object[] affectedObjects = compositeChange.getAffectedObjects();
		// Non-file affected objects leave null entries, so the result array keeps the same length
		// as the affected objects.
		IFile[] result = new IFile[affectedObjects.length];

		for (int i = 0; i < affectedObjects.length; i++) {
			Object object = affectedObjects[i];
			if (object instanceof IFile) {
				result[i] = (IFile) object;
			}
		}
		return result;
	}

	@Override
	public String computeDisplayString() {
		return label;
	}

	@Override
	public Image getImage() {
		return task ? DVTImages.imageCache.get(DVTImages.OUTLINE_TASK) : DVTImages.imageCache.get(DVTImages.OUTLINE_METHOD);
	}

	protected String categoryId() {
		return "QuickAssistProposalCategory_" + this.toString();
	}

	@Override
	protected String getProposalName() {
		return "Extract to " + (task ? "task" : "function");
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	protected abstract CreateChangeStatus performChange();

	/**
	 * Apply changes in the document and disconnect.
	 * @throws Exception in case of failure.
	 */
	protected void applyAndDisconnect() throws Exception {
		// Linked mode opens in the document that received the new procedure; regions of the other
		// change are added only when both changes target the same document.
		if (extern && !targetDocument.equals(originalDocument)) {
			applyChanges(targetDocument, externalChange, sourceChange, originalDocument);
		} else {
			applyChanges(originalDocument, sourceChange, externalChange, targetDocument);
		}

		// The buffer is disconnected only when this class connected it, keeping connect and
		// disconnect balanced.
		if (connectedHere) {
			bufferManager.disconnect(location, locationKind, null);
		}
	}

}
