/*
 * Deletes the declaration of an unused field together with one neighbouring comma, or the whole
 * declaration up to its semicolon when no comma is next to it. prepareChange resolves the field
 * under the cursor, then computes startOffset and endOffset by tokenizing from the declaration and
 * scanning non-whitespace characters after its name. finishChange turns that range into one
 * DeleteEdit on the declaration's file and performs it. The offsets, declaration and targetFile
 * are shared state, so prepareChange must run before finishChange and getAffectedFiles, and each
 * failed check throws QuickFixException.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.ui.editor.edit.strategy.DocumentLineAccessor;
import ro.evvono.msdldt.ui.editor.edit.strategy.MSDLCodeTokenProcessor;
import ro.evvono.pssdt.ui.refactor.PSSTextFileChange;

public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix {

	private IRfDefElement declaration;

	/**
	 * First deleted offset, inclusive.
	 */
	private int startOffset;

	/**
	 * End of the deleted range, exclusive: finishChange deletes endOffset - startOffset
	 * characters.
	 */
	private int endOffset;

	private RfFileDef targetFile;

	public RemoveUnusedSignalQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Remove signal '").append(sourcePath).append("' (never used)").toString();
	}

	@Override
	public void prepareChange(IDocument document, boolean updateDocument) throws Exception {
		init(document);

		DocumentLineAccessor docLineAccessor = new DocumentLineAccessor(document, declaration.getStartOffset(), 2500);
		// Sets startOffset to the end of the first token that is not of type 3.
		MSDLCodeTokenProcessor.Token currentToken = getInitialStartOffset(docLineAccessor);
		Object[] endOffsetPair = getInitialEndOffset(document);

		// A leading comma token moves startOffset back onto the comma itself, a comma right after
		// the name extends the range over it, and otherwise the range runs from after the
		// preceding ';' or 'is' to the closing semicolon.
		if (currentToken.getValue().equals(",")) {
			// leading comma
			startOffset--;
		} else if (((Character)endOffsetPair[0]).charValue() == ',') {
			// trailing comma
			int nextCodeOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, startOffset, true, "__pss_partitioning");
			// The start moves to one before the next non-whitespace character found from
			// startOffset, and endOffset, which held the comma's offset, grows by one: a comma at
			// 20 gives endOffset 21, so the comma is deleted too.
			startOffset = nextCodeOffset - 1;
			endOffset++;
		} else {
			// no comma
			setStartOffset(document, currentToken, docLineAccessor);
			// setStartOffset marks running out of tokens with -1.
			if (startOffset < 0) {
				throw new QuickFixException();
			}
			setEndOffset(document, endOffsetPair);
		}
	}

	private void setEndOffset(IDocument document, Object[] endOffsetPair) throws Exception {
		// The search limit is the enclosing scope end. The fallback is never used, because init
		// has already thrown when defElement is null.
		int endOfDOM = (defElement != null) ? defElement.getEndOffset() :
			Math.min(document.getLength(), (int)endOffsetPair[1] + 1);
		do {
			// A semicolon at offset 40 gives endOffset 41, so the semicolon is deleted with the
			// declaration.
			if (((Character)endOffsetPair[0]).charValue() == ';') {
				endOffset = (int) endOffsetPair[1] + 1;
				return;
			}
			endOffsetPair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, (int)endOffsetPair[1] + 1, true, "__pss_partitioning");
			// The scan gives up once it reaches the end of defElement, which leads to the
			// exception below.
			if ((int)endOffsetPair[1] >= endOfDOM) {
				break;
			}
		} while (true);

		throw new QuickFixException();
	}

	private void setStartOffset(IDocument document, MSDLCodeTokenProcessor.Token currentToken, DocumentLineAccessor docLineAccessor) {
		while (!currentToken.getValue().equals(";") && !currentToken.getValue().equals("is")) {
			currentToken = docLineAccessor.nextToken();
			if (currentToken == null) {
				startOffset = -1;
				return;
			}
		}
		// For an 'is' token starting at 10 this is 12, the offset just past it.
		int currentEndOffset = currentToken.getStartOffset() + currentToken.getValue().length();
		int nextCodeOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, currentEndOffset, true, "__pss_partitioning");
		
		// The range starts one character before the next code after that token.
		startOffset = nextCodeOffset - 1;
	}

	private void init(IDocument document) throws QuickFixException {
		// Each check below throws QuickFixException, which stops prepareChange before any offset
		// is computed.
		if (defElement == null) {
			throw new QuickFixException();
		}

		RfWNamedElementAndScope rfWNamedElementAndScope = RfUtils.getRfElement(sourceEditor, document, position.getOffset());
		if (rfWNamedElementAndScope == null) {
			throw new QuickFixException();
		}

		RfNamedElement elem = rfWNamedElementAndScope.getNamedElement();
		// Only field elements can be removed by this fix.
		if (!(elem instanceof RfField)) {
			throw new QuickFixException();
		}

		declaration = elem.getDeclaration();
		if (declaration == null) {
			throw new QuickFixException();
		}
		targetFile = (RfFileDef) declaration.getDefFile();
	}

	private MSDLCodeTokenProcessor.Token getInitialStartOffset(DocumentLineAccessor docLineAccessor) throws QuickFixException {
		//find start offset, skipping tokens of type 3
		MSDLCodeTokenProcessor.Token currentToken = docLineAccessor.nextToken();
		while (currentToken != null && currentToken.getType() == 3) {
			currentToken = docLineAccessor.nextToken();
		}

		// With no usable token, no start offset can be found.
		if (currentToken == null) {
			throw new QuickFixException();
		}
		startOffset = currentToken.getStartOffset() + currentToken.getValue().length();
		return currentToken;
	}

	private Object[] getInitialEndOffset(IDocument document) throws QuickFixException {
		// The end search starts right after the name at the declaration, so sourcePath must have
		// the same length as the declared name.
		int currentEndOffset = declaration.getStartOffset() + sourcePath.length();
		Object[] endOffsetPair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, currentEndOffset, true, "__pss_partitioning");
		
		if (endOffsetPair == null) {
			throw new QuickFixException();
		}
		
		// endOffsetPair holds the character at index 0 and its offset at index 1, and endOffset
		// starts at that offset.
		endOffset = (Integer) endOffsetPair[1];
		return endOffsetPair;
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		textChange = new PSSTextFileChange(targetFile.getName(), (IFile) targetFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());

		// Uses the offsets prepareChange computed, and a single edit covers the whole range.
		DeleteEdit deleteEdit = new DeleteEdit(startOffset, endOffset - startOffset);
		textChange.addEdit(deleteEdit);

		DVTTextChangePerformer.getInstance().perform(editor, document,
				getDisplayString(), textChange);

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// The array always has exactly one slot, left null when the declaration's resource is not
		// an IFile.
		IFile[] result = new IFile[1];
		IResource funcResource = declaration.getFileAdapter();
		if (funcResource instanceof IFile) {
			result[0] = (IFile) funcResource;
		}
		return result;
	}

}
