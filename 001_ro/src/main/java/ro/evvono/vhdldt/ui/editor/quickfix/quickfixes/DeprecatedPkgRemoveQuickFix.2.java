/*
 * Removes the USE clause that imports a deprecated package by deleting the text from a 'use'
 * keyword found before the caret up to a ';' found after it. prepareChange finds both bounds and
 * builds one DeleteEdit inside a VhdlTextFileChange. performChange hands that change to
 * DVTTextChangePerformer, and getAffectedFiles reports the marked element's file. prepareChange
 * must run before performChange, because performChange uses the change that prepareChange stores.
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
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class DeprecatedPkgRemoveQuickFix extends BaseAbstractQuickFix {

	/**
	 * Constructor
	 * 
	 * @param marker the marker for which this quick fix is designed
	 * @param sourceViewer the viewer of the editor
	 */
	public DeprecatedPkgRemoveQuickFix(IMarker marker, ITextViewer sourceViewer) {
		super(marker, sourceViewer);
	}
	
	/**
	 * Bounds of the deleted text, set by prepareChange. If either search returns a negative value,
	 * prepareChange returns early and builds no change.
	 */
	private int startOffset;
	private int endOffset;
	
	@Override
	public String getDisplayString() {
		return "Remove deprecated package '" + name + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PACKAGE);
	}

	@Override
	public void performChange(IDocument iDoc, boolean unused) throws Exception {

		DVTTextChangePerformer.getInstance().perform(editorPart,iDoc,getDisplayString(), textFileChange);
	}

	@Override
	public void prepareChange(IDocument iDoc, boolean unused) throws Exception {
		
		// We have to find the USE statement that imported this pkg
		startOffset = VhdlQuickFixUtil.getInstance().findTokenStartOffset(iDoc, "use", Math.max(0,caretOffset-200), caretOffset, true, true);

		if(startOffset < 0) {
			return;
		}
		
		// The ';' is searched from the caret up to 1000 characters past the 'use' start. For
		// example, with 'use' at offset 100 the window ends at 1100.
		endOffset = VhdlQuickFixUtil.getInstance().findTokenOffset(iDoc, ";", caretOffset, startOffset + 1000, true);
	
		if(endOffset < 0) {
			return;
		}
		
		textFileChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile)resource);
		textFileChange.setEdit(new MultiTextEdit());
		
		// Deletes endOffset - startOffset characters from the 'use' start. For example, 'use' at
		// 100 and an end offset of 130 removes 30 characters.
		DeleteEdit removeColonEdit = new DeleteEdit(startOffset, endOffset-startOffset);
		
		textFileChange.addEdit(removeColonEdit);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		
		IResource elementFile = markedElement.getFileAdapter();
		if (elementFile != null && elementFile instanceof IFile) {
			List<IFile> list = new ArrayList<IFile>();
			list.add((IFile) elementFile);
		
			return list.toArray(new IFile[1]);
		}
		return null;
	}
}
