/*
 * Builds and applies an edit that deletes the declaration of a signal reported as never used.
 * prepareChange must run first. It resolves the variable under the marker to its declaration and
 * file. It then picks a half-open range [deleteStart, deleteEnd) from two things: the first
 * significant token read from the declaration start, and the first non-whitespace character after
 * the name. createChange wraps that range in one DeleteEdit. finishChange applies the stored
 * textChange, and getAffectedFiles reports the declaration's file.
 */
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

public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix {
	
	/**
	 * Range to delete, with deleteEnd exclusive, so createChange passes deleteEnd - deleteStart as
	 * the length.
	 */
	private int deleteStart;
	private int deleteEnd;
	/**
	 * Set by resolveDeclaration and read later by getAffectedFiles, so that method depends on
	 * prepareChange having run.
	 */
	private IRfDefElement declaration;
	private RfFileDef defFile;
	
	public RemoveUnusedSignalQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_SIGNAL);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove signal '").append(sourcePath).append("' (never used)").toString();
	}

	@Override
	public void prepareChange(IDocument document, boolean previewMode) throws Exception {
		// Must come first, because every later step reads declaration or defFile, and a failed
		// lookup throws QuickFixException before any edit is built.
		resolveDeclaration(document);

		DocumentLineAccessor lineAccessor = new DocumentLineAccessor(document, declaration.getStartOffset(), 2500);
		Token afterKeyword = nextSignificantToken(lineAccessor);
		// Both helpers write fields as they go: nextSignificantToken sets deleteStart just past
		// its token, and scanAfterName sets deleteEnd at the first non-whitespace character after
		// the name.
		Object[] scanResult = scanAfterName(document);
		
		// The token is a comma: deleteStart was one past it, so moving back one puts it on the
		// comma, and the deletion runs from that comma up to the character after the name.
		if(afterKeyword.getText().equals(",")) {
			deleteStart--;
			createChange();
			return;
		}
		
		// A comma follows the name, so deleteEnd grows by one to take that comma in. deleteStart
		// moves to one before the non-whitespace offset found from its current value.
		if( ((Character)scanResult[0]) == ',' ) {
			deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(document, deleteStart, true, "__vhdl_partitioning") - 1;
			deleteEnd += 1;
			createChange();
			return;
		}
		
		// Neither comma case applies, so the start is placed after the next ';' or 'is' token and
		// the end is searched for as the next ';'.
		setDeleteStart(document, afterKeyword, lineAccessor);
		findDeleteEnd(document, scanResult);
		createChange();
	}

	protected void createChange() {
		// The change targets defFile, the file holding the declaration, rather than the marker's
		// file.
		textChange = new VhdlTextFileChange(defFile.getName(), (IFile) defFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		
		DeleteEdit deleteEdit = new DeleteEdit(deleteStart, deleteEnd-deleteStart);
		textChange.addEdit(deleteEdit);
	}

	private void findDeleteEnd(IDocument document, Object[] scanResult) throws Exception {
		// Bounds the search for ';' by the end of the def element or, for a variable, by the end
		// of its enclosing scope's declaration.
		IRfDefElement scopeEndElement = defElement;
		if(scopeEndElement.getNamedElement() instanceof RfVariable) {
			IRfScopeElement enclosing = scopeEndElement.getNamedElement().getEnclosingScope();
			if(enclosing instanceof IRfDefElement) {
				scopeEndElement = (IRfDefElement) enclosing;
			} else if(enclosing instanceof IRfNamedElement) {
				scopeEndElement = ((IRfNamedElement) enclosing).getDeclaration();
			}
		}
		
		// With no scope element, the bound is one past the first scanned offset, capped at the
		// document length.
		int scopeEnd = scopeEndElement != null? scopeEndElement.getEndOffset() : Math.min(document.getLength(), ((Integer) scanResult[1]) + 1) ;
		
		// This is a do-while, so the first scanned character is tested even when it already lies
		// past scopeEnd. For example, a scan that reaches ';' at offset 60 sets deleteEnd to 61,
		// so the semicolon is deleted too.
		do {
			if((Character)scanResult[0] == ';') {
				deleteEnd = ((Integer) scanResult[1]) + 1;
				return;
			}
			scanResult = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, ((Integer) scanResult[1]) + 1, true, "__vhdl_partitioning");
		} while (((Integer) scanResult[1]) < scopeEnd);
		
		// No ';' was found before scopeEnd, so the quick fix is abandoned rather than deleting an
		// unbounded range.
		throw new QuickFixException();
	}

	private void setDeleteStart(IDocument document, Token afterKeyword, DocumentLineAccessor lineAccessor) {
		Token token = afterKeyword;
		// 'is' is compared ignoring case, since VHDL keywords are case-insensitive.
		while(!token.getText().equals(";") && !token.getText().equalsIgnoreCase("is")) {
			token = lineAccessor.nextToken();
		}
		deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(document, token.getOffset() + token.getText().length(), true, "__vhdl_partitioning") - 1;
	}

	private void resolveDeclaration(IDocument document) throws QuickFixException {
		// Each failed lookup throws QuickFixException: no def element, nothing at the marker
		// offset, an element that is not an RfVariable, or one with no declaration.
		if(defElement == null) {
			throw new QuickFixException();
		}
		
		RfWNamedElementAndScope namedElemAndScope = RfUtils.getRfElement(editor, document, position.getOffset());
		if(namedElemAndScope == null) {
			throw new QuickFixException();
		}
		
		RfNamedElement namedElem = namedElemAndScope.getNamedElement();
		if(!(namedElem instanceof RfVariable)) {
			throw new QuickFixException();
		}
		
		declaration = namedElem.getDeclaration();
		if(declaration == null) {
			throw new QuickFixException();
		}
		
		defFile = (RfFileDef) declaration.getDefFile();
	}

	private Token nextSignificantToken(DocumentLineAccessor lineAccessor) throws QuickFixException {
		Token afterKeyword = lineAccessor.nextToken();	
		// Tokens of type 3 are passed over, and running out of tokens throws instead of returning
		// null.
		while(afterKeyword != null && afterKeyword.getType() == 3) {
			afterKeyword = lineAccessor.nextToken();			
		}
		if(afterKeyword == null) {
			throw new QuickFixException();
		}
		deleteStart = afterKeyword.getOffset() + afterKeyword.getText().length();
		return afterKeyword;
	}

	private Object[] scanAfterName(IDocument document) throws QuickFixException {
		// Skips sourcePath.length() characters from the declaration start, so the scan begins just
		// past the name.
		Object[] scanResult = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, declaration.getStartOffset() + sourcePath.length(), true, "__vhdl_partitioning");
		if(scanResult == null) {
			throw new QuickFixException();
		}
		
		deleteEnd = (Integer)scanResult[1];
		return scanResult;
	}

	@Override
	public void finishChange(IDocument document, boolean previewMode) throws Exception {
		// Applies the change built by prepareChange, labelled with the display string.
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// The array always has one slot, which stays null when the declaration's resource is not
		// an IFile.
		IFile[] ret = new IFile[1];
		IResource declFileAdapter = declaration.getFileAdapter();
		if(declFileAdapter instanceof IFile) {			
			ret[0] = (IFile) declFileAdapter;
		}				
		return ret;
	}
}
