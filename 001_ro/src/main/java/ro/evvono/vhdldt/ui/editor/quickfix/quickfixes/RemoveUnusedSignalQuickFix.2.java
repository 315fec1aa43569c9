package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.editor.edit.strategy.DocumentLineAccessor;
import ro.evvono.vhdldt.ui.editor.edit.strategy.VhdlCodeTokenProcessor.Token;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Quick fix for removing an unused signal. The signal is the one found at the
 * position of the problem marker.
 */
public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix {

	/**
	 * Defintion of the signal to be deleted.
	 */
	private IRfDefElement signalDeclaration;

	private int deleteStart;
	private int deleteEnd;

	private RfFileDef defFile;

	public RemoveUnusedSignalQuickFix(IMarker problemMarker, ITextViewer viewer) {
		super(problemMarker, viewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_SIGNAL);
	}

	@Override
	public String getDisplayString() {
		return "Remove signal '" + elementName + "' (never used)";
	}

	@Override
	public void computeEdit(IDocument doc, boolean isPreview) throws Exception {

		resolveSignal(doc);

		// 2.5 kChars
		DocumentLineAccessor docLA = new DocumentLineAccessor(doc, signalDeclaration.getStartOffset(), 2500);

		Token s1 = nextSignificantToken(docLA);
		Object[] s2 = findNameEnd(doc);

		// Preceded by a comma, as in a list of names: move the start back one to include that
		// comma.
		if (s1.getText().equals(",")) {
			// Try to eat the comma before
			this.deleteStart--;

			createChange();
			return;
		} else if (((Character) s2[0]).charValue() == ',') {
			// Try the comma below, offset must be moved to the start of current
			// line (no NL)
			this.deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(doc, this.deleteStart, true,
					"__vhdl_partitioning") - 1;

			// Also eat the comma
			this.deleteEnd++;

			createChange();
			return;
		}

		// Single declaration: skip up to ';' or 'is', then extend to the ';' ending the statement.
		skipToStatementEnd(doc, s1, docLA);

		findStatementEnd(doc, s2);

		createChange();

	}

	protected void createChange() {
		this.change = new VhdlTextFileChange(defFile.getName(), (IFile) defFile.getFileAdapter());
		this.change.setEdit(new MultiTextEdit());

		DeleteEdit hunkEdit = new DeleteEdit(this.deleteStart, this.deleteEnd - this.deleteStart);
		this.change.addEdit(hunkEdit);
	}

	/**
	 * Find the ';' from a statement.
	 *
	 * @param doc
	 * @param statementEnd
	 * @throws Exception
	 */
	private void findStatementEnd(IDocument doc, Object[] statementEnd) throws Exception {
		IRfDefElement defElem = this.defElement;

		/* Limit eventual search boundary to the end of the def element */
		if (defElem.getNamedElement() instanceof RfVariable) {
			IRfScopeElement scopeElement = defElem.getNamedElement().getEnclosingScope();
			if (scopeElement instanceof IRfDefElement) {
				defElem = ((IRfDefElement) scopeElement);
			} else if (scopeElement instanceof IRfNamedElement) {
				defElem = ((IRfNamedElement) scopeElement).getDeclaration();
			}
		}

		int endLimit = (defElem != null) ? defElem.getEndOffset()
				: Math.min(doc.getLength(), ((Integer) statementEnd[1]).intValue() + 1);

		// Runs at least once, so a ';' at the first position ends the search even when the limit
		// equals that offset plus one.
		do {
			if (((Character) statementEnd[0]).charValue() == ';') {
				this.deleteEnd = ((Integer) statementEnd[1]).intValue() + 1;
				return;
			}

			/* Next character */
			statementEnd = DVTDocumentUtils.findNonWhitespaceCharAndOffset(doc, ((Integer) statementEnd[1]).intValue() + 1, true,
					"__vhdl_partitioning");

		} while (((Integer) statementEnd[1]).intValue() < endLimit);

		// No ';' before the limit means the range can't be determined; the quick fix fails.
		throw new QuickFixException();
	}

	/**
	 * Skip '=' and value (does not work with functions or strings (quotes) if
	 * containing concatenations.
	 *
	 * @param doc
	 * @param s1
	 * @param docLA
	 */
	private void skipToStatementEnd(IDocument doc, Token s1, DocumentLineAccessor docLA) {
		while (!s1.getText().equals(";") && !s1.getText().equalsIgnoreCase("is")) {
			s1 = docLA.nextToken();
		}
		this.deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(doc, s1.getOffset() + s1.getText().length(), true,
				"__vhdl_partitioning") - 1;

	}

	private void resolveSignal(IDocument doc) throws QuickFixException {
		if (this.defElement == null)
			throw new QuickFixException();

		// Get element from the position
		RfWNamedElementAndScope elAndScope = RfUtils.getRfElement(this.dvtEditor, doc, problemRegion.getOffset());
		if (elAndScope == null)
			throw new QuickFixException();

		RfNamedElement rfeElement = elAndScope.getNamedElement();
		if (!(rfeElement instanceof RfVariable)) {
			throw new QuickFixException();
		}

		signalDeclaration = rfeElement.getDeclaration();
		if (signalDeclaration == null) {
			throw new QuickFixException();
		}

		this.defFile = (RfFileDef) signalDeclaration.getDefFile();
	}

	private Token nextSignificantToken(DocumentLineAccessor docLA) throws QuickFixException {
		// skip insignificant tokens
		Token s1 = docLA.nextToken();
		// Tokens of type 3 are skipped before the significant one.
		while (s1 != null && (s1.getType() == 3)) {
			s1 = docLA.nextToken();
		}

		if (s1 == null) {
			throw new QuickFixException();
		}

		this.deleteStart = s1.getOffset() + s1.getText().length();

		return s1;
	}

	/**
	 *
	 * @param doc
	 * @return an object[] with two elements: the char type position (Character)
	 *         and the offset (Integer) of the next non whitespace (space,
	 *         multiple spaces, CRs, etc) char
	 * @throws QuickFixException
	 */
	private Object[] findNameEnd(IDocument doc) throws QuickFixException {
		// Starts after the name, assuming the declaration begins with the name text exactly as
		// elementName spells it.
		Object[] result = DVTDocumentUtils.findNonWhitespaceCharAndOffset(doc,
				signalDeclaration.getStartOffset() + elementName.length(), true, "__vhdl_partitioning");

		if (result == null) {
			throw new QuickFixException();
		}

		this.deleteEnd = ((Integer) result[1]).intValue();
		return result;
	}

	@Override
	public void applyEdit(IDocument document, boolean isPreview) throws Exception {
		DVTTextChangePerformer.getInstance().perform(this.editorPart, document, this.getDisplayString(), this.change);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Always a one-element array; its element stays null when the declaration's file isn't an
		// IFile.
		IFile[] result = { null };

		IResource f = signalDeclaration.getFileAdapter();
		if (f instanceof IFile) {
			result[0] = (IFile) f;
		}

		return result;
	}
}
