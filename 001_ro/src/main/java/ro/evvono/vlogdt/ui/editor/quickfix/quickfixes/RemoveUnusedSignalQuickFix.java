/*
 * Deletes the declaration of a signal reported as never used. resolveSignal turns the marker
 * position into the field's declaration. prepareChange then reads the first token at the
 * declaration start and the first non-whitespace character after the name, and these two choose
 * one of three deletion shapes. For a comma token it removes the list separator with the name. For
 * a comma after the name it also removes that comma. In all other cases it deletes up to and
 * including the statement's ';'. Each shape ends in a single DeleteEdit over [deleteStart,
 * deleteEnd) in the declaring file. Every failure to resolve or scan throws QuickFixException.
 */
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

public class RemoveUnusedSignalQuickFix extends BaseAbstractQuickFix 
{
	private IRfDefElement signal;
	
	/**
	 * Inclusive start of the range to delete; it is adjusted by the branch prepareChange takes.
	 */
	private int deleteStart;
	
	/**
	 * Exclusive end of the range to delete; DeleteEdit gets length deleteEnd - deleteStart.
	 */
	private int deleteEnd;
	
	private RfFileDef file;
	
	public RemoveUnusedSignalQuickFix(IMarker m, ITextViewer textViewer) {
		super(m, textViewer);
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
	}

	@Override
	public String getDisplayString() {
		return "Remove signal '" + sourcePath + "' (never used)";
	}

	@Override
	public void prepareChange(IDocument doc, boolean forcePrepare) throws Exception {
		resolveSignal(doc);
		
		// Token reader positioned at the declaration start.
		DocumentLineAccessor iterator = new DocumentLineAccessor(doc, signal.getStartOffset(), 2500);
		
		VlogCodeTokenProcessor.Token t = readFirstToken(iterator);

		Object[] tuple = findSignalNameEnd(doc);
		
		// A comma token moves deleteStart back onto it; e.g. a comma at offset 1 gives deleteStart
		// 1, and with the next character after the name at 4 the edit removes offsets 1 to 3.
		if (t.getText().equals(",")) {
			deleteStart--;
			textChange = new VlogTextFileChange(file.getName(), (IFile) file.getFileAdapter());
			textChange.setEdit(new MultiTextEdit());
			DeleteEdit edit = new DeleteEdit(deleteStart, deleteEnd - deleteStart);
			textChange.addEdit(edit);
			return;
		}
		
		// The comma after the name is included by moving deleteEnd past it, and the start is moved
		// back over whitespace.
		if (((Character) tuple[0]).charValue() == ',') {
			deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(doc, deleteStart, true, "__vlog_partitioning") - 1;
			deleteEnd++;
			textChange = new VlogTextFileChange(file.getName(), (IFile) file.getFileAdapter());
			textChange.setEdit(new MultiTextEdit());
			DeleteEdit edit = new DeleteEdit(deleteStart, deleteEnd - deleteStart);
			textChange.addEdit(edit);
			return;
		}
		
		// Neither comma case: the deletion runs to the ';' that ends the statement.
		skipToStatementEnd(doc, t, iterator);
	
		findStatementEnd(doc, tuple);
		
		textChange = new VlogTextFileChange(file.getName(), (IFile) file.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		DeleteEdit edit = new DeleteEdit(deleteStart, deleteEnd - deleteStart);
		textChange.addEdit(edit);
	}

	/**
	 * tuple[0] is the character found and tuple[1] its offset. The scan steps forward one
	 * non-whitespace character at a time until ';'; e.g. '=' at 10 and ';' at 15 give deleteEnd
	 * 16.
	 */
	private void findStatementEnd(IDocument doc, Object[] previousResult) throws Exception {
		Object[] tuple;
		tuple = previousResult;
		// Without defElement the limit is one past the first character found, capped at the
		// document length, so only a ';' found right away succeeds.
		int limit = defElement != null ? 
						defElement.getEndOffset() : 
						Math.min(doc.getLength(), ((Integer) tuple[1]).intValue() + 1);
		while (true) {
			if (((Character) tuple[0]).charValue() == ';') {
				deleteEnd = ((Integer) tuple[1]).intValue() + 1;
				break;
			}
			tuple = DVTDocumentUtils.findNonWhitespaceCharAndOffset(doc, ((Integer) tuple[1]).intValue() + 1, true, "__vlog_partitioning");
			// Passing the limit without a ';' aborts the fix.
			if (((Integer) tuple[1]) >= limit) {
				throw new QuickFixException();
			}
		}
	}

	/**
	 * Reads tokens until ';' or a closing keyword, then sets deleteStart from the end of that
	 * token, moved over whitespace and minus one.
	 */
	private void skipToStatementEnd(IDocument doc, VlogCodeTokenProcessor.Token t, DocumentLineAccessor iterator) {
		while (true) {
			if (t.getText().equals(";") || VlogAutoEditOldEngineKeywordSets.closingKeywords.contains(t.getText())){
				break;
			}
			t = iterator.nextToken();
		}
		deleteStart = DVTDocumentUtils.findNonWhitespaceOffset(doc, t.getOffset() + t.getText().length(), true, "__vlog_partitioning") - 1;
	}

	/**
	 * Only a field found at the marker position that has a declaration is accepted; anything else
	 * throws.
	 */
	private void resolveSignal(IDocument doc) throws QuickFixException {
		if(defElement == null) {
			throw new QuickFixException();
		}
		
		RfWNamedElementAndScope buffer = RfUtils.getNamedElementAndScope((RfProject) defElement.getRfProject(), editor, doc, position.getOffset());
		if (buffer == null) {
			throw new QuickFixException();
		}

		RfNamedElement rfNamedElement = buffer.getRfNamedElement();
		
		if (!(rfNamedElement instanceof RfField)) {
			throw new QuickFixException();
		}
		
		signal = rfNamedElement.getDeclaration();
		if (signal == null) {
			throw new QuickFixException();
		}
		
		// The declaring file named here receives the text change.
		file = (RfFileDef) signal.getDefFile();
	}

	/**
	 * Tokens of type 3 are passed over. Running out of tokens throws, and deleteStart starts at
	 * the end of the first token kept.
	 */
	private VlogCodeTokenProcessor.Token readFirstToken(DocumentLineAccessor iterator) throws QuickFixException {
		VlogCodeTokenProcessor.Token t;
		do {
			t = iterator.nextToken();
			if (t == null) {
				throw new QuickFixException();
			}
		} while (t.getType() == 3);
		
		deleteStart = t.getOffset() + t.getText().length();
		return t;
	}

	private Object[] findSignalNameEnd(IDocument doc) throws QuickFixException {
		// The name end is taken as the declaration start plus the length of sourcePath.
		Object[] tuple = DVTDocumentUtils.findNonWhitespaceCharAndOffset(doc, signal.getStartOffset() + sourcePath.length(), true, "__vlog_partitioning");
		if (tuple == null) {
			throw new QuickFixException();
		}
		deleteEnd = (Integer) tuple[1]; 
		return tuple;
	}
	
	@Override
	public void finishChange(IDocument doc, boolean forcePrepare) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, doc, getDisplayString(), textChange);
	}
	
	/**
	 * The array always has one slot, which stays null when the signal's resource is not an IFile.
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IFile[] toReturn = new IFile[1];
		IResource fileAdapter = signal.getFileAdapter();
		if (fileAdapter instanceof IFile) {
			toReturn[0] = (IFile) fileAdapter;
		}
		
		return toReturn;
	}

}
