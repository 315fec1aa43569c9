/*
 * Inserts the marked signal name into the sensitivity list of the process that encloses the
 * marker. prepareChange finds, among the process's declarations in the same file, the one whose
 * range strictly contains the marker offset. It then locates that declaration's closing ')' and
 * stores an insertion edit in textChange. finishChange applies the edit, and getAffectedFiles
 * reads the chosen declaration, so it relies on prepareChange having run.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class SensitivityAddQuickFix extends BaseAbstractQuickFix {
	
	/**
	 * Set by prepareChange to the process declaration containing the marker; read by
	 * getAffectedFiles.
	 */
	private IRfDefElement targetDeclaration;

	public SensitivityAddQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Add signal '").append(sourcePath).append("' to sensitivity list").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void prepareChange(IDocument document, boolean arg1) throws Exception {
		RfProcess rfProcess = defElement.getNamedElement().getEnclosingScope(RfProcess.class);
		
		// Reset before the search so that a result from an earlier call is not reused.
		targetDeclaration = null;
		for (IRfDefElement decl : rfProcess.getDeclarations()) {
			if( decl.getDefFile() == defElement.getDefFile() ) {
				// Both bounds are strict, so a marker exactly at a declaration's start or end
				// offset matches nothing.
				if(position.getOffset() > decl.getStartOffset() && position.getOffset() < decl.getEndOffset()) {
					targetDeclaration = decl;
					break;
				}
			}			
		}
				
		if(targetDeclaration == null) {
			throw new QuickFixException();
		}
		
		// Finds the position after the closing ')' of the sensitivity list, searching within the
		// process declaration.
		int openSensListPos = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ")", targetDeclaration.getStartOffset(), targetDeclaration.getEndOffset(), false);
		int afterReportPos = DVTDocumentUtils.adjustOffset(openSensListPos, viewer, document);
		// A negative adjusted offset silently skips the change; textChange is left as it was.
		if(afterReportPos < 0) {
			return;
		}
		
		textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());
		
		// Inserts ", name" one character before the offset after ')', which is just before the ')'
		// itself. For example, with "process (clk)" and ')' at 12, the scan gives 13 and the
		// insert goes at 12. If adjustOffset keeps the offset, the text becomes "process (clk,
		// rst)" for signal rst.
		ReplaceEdit replaceEdit = new ReplaceEdit(afterReportPos - 1, 0, new StringBuilder(", ").append(sourcePath).toString());
		textChange.addEdit(replaceEdit);
	}

	@Override
	public void finishChange(IDocument document, boolean arg1) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {		
		IResource targetDeclFileAdapter = targetDeclaration.getFileAdapter();
		// Returns a one-element array holding the declaration's file, or null when its resource is
		// not an IFile.
		if(targetDeclFileAdapter != null && targetDeclFileAdapter instanceof IFile) {
			List<IFile> iFiles = new ArrayList<IFile>();
			iFiles.add((IFile) targetDeclFileAdapter);			
			return iFiles.toArray(new IFile[1]);
		}	
		
		return null;
	}
}
