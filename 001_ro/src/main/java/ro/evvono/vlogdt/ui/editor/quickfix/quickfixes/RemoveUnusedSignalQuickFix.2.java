package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.edit.strategy.DocumentLineAccessor;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogAutoEditOldEngineKeywordSets;
import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeTokenProcessor;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Quick fix for removing one unused Vlog signal.
 */
public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix {

	/**
	 * Set by resolveSignal and read by every later step, so prepareChange must call resolveSignal
	 * first.
	 */
	private IRfDefElement declaration;
	/**
	 * Bounds of the single DeleteEdit; each branch of prepareChange moves them before the edit is
	 * built.
	 */
	private int deleteStart, deleteEnd;
	private RfFileDef fileDef;

	public RemoveUnusedSignalQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Remove signal '" + sourcePath + "' (never used)";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(final IDocument document, boolean oneResult) throws Exception {
		// Analyze the defElement to determine how that signal was declared (on its own or in a comma list)
		// To do that, find the first significant token on the left of the signal name

		resolveSignal(document);

		// The accessor walks tokens from the declaration start, so the first significant token
		// tells whether the name follows a comma.
		DocumentLineAccessor lineAccessor = new DocumentLineAccessor(document,
				declaration.getStartOffset(), 2500);

		// Take first significant token (start of statement)
		VlogCodeTokenProcessor.Token firstToken = nextSignificantToken(lineAccessor);

		// look for first significant token after declaration name
		Object[] afterName = findAfterDeclName(document);

		// A leading comma means the signal is not the first name in a comma list, so only ", name"
		// is removed and the statement stays.
		if (firstToken.getText().equals(",")) {
			// previous declaration. Remove comma and name
			deleteStart--;	//remove the comma

			textChange = new VlogTextFileChange(fileDef.getName(), (IFile) fileDef.getFileAdapter());
			textChange.setEdit(new MultiTextEdit());

			// Length is deleteEnd - deleteStart; deleteEnd is the offset of the first significant
			// character after the name.
			DeleteEdit deleteLeft = new DeleteEdit(deleteStart, (deleteEnd - deleteStart));
			textChange.addEdit(deleteLeft);

			return;

		} else if (((Character) afterName[0]).charValue() == ',') {
			// remove name and following comma
			// find the comma on the left as well ?
			deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(document, deleteStart, true, "__vlog_partitioning") - 1;

			// Include the comma that follows the name, so the next name takes its place in the
			// list.
			deleteEnd++;
			textChange = new VlogTextFileChange(fileDef.getName(), (IFile) fileDef.getFileAdapter());

			textChange.setEdit(new MultiTextEdit());

			DeleteEdit deleteExtra = new DeleteEdit(deleteStart, (deleteEnd - deleteStart));
			textChange.addEdit(deleteExtra);

			return;
		}

		// now for sure we're looking at a new statement
		skipToStatementEnd(document, firstToken, lineAccessor);

		// Throws if no semicolon lies before the bound, leaving textChange unset.
		findSemicolonEnd(document, afterName);

		textChange = new VlogTextFileChange(fileDef.getName(), (IFile) fileDef.getFileAdapter());

		textChange.setEdit(new MultiTextEdit());

		DeleteEdit deleteExtra = new DeleteEdit(deleteStart, (deleteEnd - deleteStart));
		textChange.addEdit(deleteExtra);
	}

	/**
	 * Skip to where in the document the decl statement ends.
	 * Used to find ourselves a place to start from to look for the semicolon
	 * @param document
	 * @param firstToken token found at the beginning of the statement
	 * @param lineAccessor
	 */
	private void skipToStatementEnd(IDocument document,
			VlogCodeTokenProcessor.Token firstToken, DocumentLineAccessor lineAccessor) {
		VlogCodeTokenProcessor.Token token = firstToken;
		// Stops at a semicolon or a block close keyword; if neither ever appears, nextToken's
		// end-of-input result decides what happens.
		while (!token.getText().equals(";") && !VlogAutoEditOldEngineKeywordSets.blockCloseKeywords.contains(token.getText())) {
			token = lineAccessor.nextToken();
		}
		// The deletion starts one character before the first significant offset after the end of
		// the previous statement, so the whole line of the declaration goes.
		deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(document,
				token.getOffset() + token.getText().length(), true, "__vlog_partitioning") - 1;
	}

	/**
	 * Find semicolon at the end of a {@link #declaration}, either close to the declaration
	 * name, or jump objects to find it. {@link #deleteEnd} is marked when found.
	 * @param document
	 * @param afterName last visited object when navigating after the declaration name. Will be iterated further
	 * @throws Exception Throws exception if no ; is found before the end of the current scope
	 */
	private void findSemicolonEnd(IDocument document, Object[] afterName)
			throws Exception {
		// The search is bounded by the end offset of defElement, or without one by the character
		// just after the name.
		int maxOffset = defElement != null ? defElement.getEndOffset()
				: Math.min(document.getLength(), ((Integer)afterName[1]) + 1);
		do {
			// The first visited character may already be the semicolon; then deleteEnd = its
			// offset + 1, so it is deleted too.
			if (((Character)afterName[0]) == ';') {
				deleteEnd = ((Integer)afterName[1]) + 1;
				return;
			}
			afterName = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, ((Integer)afterName[1]) + 1, true, "__vlog_partitioning");
		} while (((Integer)afterName[1]) < maxOffset);
		throw new QuickFixException();
	}

	/**
	 * Resolve {@link #declaration} based on the signal reference clicked by the user (base for the quick fix)
	 * @param document
	 * @throws QuickFixException
	 */
	private void resolveSignal(IDocument document) throws QuickFixException {
		// Throwing here makes the quick fix not apply when there is no element under the marker.
		if (defElement == null) {
			throw new QuickFixException();
		}

		RfWNamedElementAndScope elementAndScope = RfUtils.getNamedElementAndScope(
				(RfProject) defElement.getRfProject(), sourceEditor, document, position.getOffset());

		if (elementAndScope == null) {
			throw new QuickFixException();
		}

		RfNamedElement referee = elementAndScope.getNamedElement3();
		// Only field references count as signals; any other named element rejects the quick fix.
		if (!(referee instanceof RfField)) {
			throw new QuickFixException();
		}

		declaration = referee.getDeclaration();

		if (declaration == null) {
			throw new QuickFixException();
		}

		fileDef = (RfFileDef) declaration.getDefFile();
	}

	/**
	 * Traverse tokens until finding first statement token, return it
	 * @param lineAccessor
	 * @return
	 * @throws QuickFixException
	 */
	private VlogCodeTokenProcessor.Token nextSignificantToken(DocumentLineAccessor lineAccessor)
			throws QuickFixException {
		VlogCodeTokenProcessor.Token firstToken = lineAccessor.nextToken();
		// skip tokens of type 3
		while (firstToken != null
				&& firstToken.getType() == 3) {
			firstToken = lineAccessor.nextToken();
		}
		if (firstToken == null) {
			throw new QuickFixException();
		}

		// Deletion begins right after this token, e.g. a comma at offset 40 gives deleteStart 41.
		deleteStart = firstToken.getOffset() + firstToken.getText().length();
		return firstToken;
	}

	/**
	 * Find first significant token after the end of the declaration name
	 * @return The navigable object (0-Character, 1-Integer)
	 * @throws QuickFixException
	 */
	private Object[] findAfterDeclName(IDocument document)
			throws QuickFixException {
		// The scan starts at the name's end, i.e. declaration start plus the length of sourcePath,
		// so sourcePath must be exactly the declared name.
		Object[] afterName = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document,
				declaration.getStartOffset() + sourcePath.length(), true, "__vlog_partitioning");
		if (afterName == null) {
			throw new QuickFixException();
		}
		// Not inclusive: the character found is not deleted unless a branch moves deleteEnd past
		// it.
		deleteEnd = ((Integer)afterName[1]);
		return afterName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyChange(IDocument document, boolean oneResult) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, document,
				getDisplayString(), textChange);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getFilesToSave() throws Exception {
		// A one-element array is always returned; its element stays null when the resource is not
		// an IFile.
		IFile[] fileToSave = new IFile[1];
		IResource res = declaration.getFileAdapter();
		if (res instanceof IFile) {
			fileToSave[0] = (IFile) res;
		}
		return fileToSave;
	}

}
