/*
 * Replaces the name of a deprecated package at the marker's range with numeric_std, matching the
 * case of the name's first letter. getReplacementName picks the text, and prepareChange wraps a
 * single ReplaceEdit over the range in a VhdlTextFileChange. performChange then applies it through
 * DVTTextChangePerformer with the display string as its label, so prepareChange must run first.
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

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class DeprecatedPkgReplaceQuickFix extends BaseAbstractQuickFix {

	/**
	 * Constructor
	 * 
	 * @param marker the marker for which this quick fix is designed
	 * @param sourceViewer the viewer of the editor
	 */
	public DeprecatedPkgReplaceQuickFix(IMarker marker, ITextViewer sourceViewer) {
		super(marker, sourceViewer);
	}

	private String replacementText;
	
	@Override
	public String getDisplayString() {
		return "Replace deprecated package '" + name + "' with '" + getReplacementName() + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PACKAGE);
	}

	/**
	 * Only the first character decides the case. A name starting with 'S' yields NUMERIC_STD,
	 * while one starting with 's' or a digit yields numeric_std; a null or empty name yields null.
	 */
	public String getReplacementName() {
		if(name == null || name.length() == 0) {
			return null;
		}
		
		if(Character.isUpperCase(name.charAt(0))) {
			return "NUMERIC_STD";
		} else {
			return "numeric_std";
		}
	}
	
	@Override
	public void performChange(IDocument iDoc, boolean unused) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editorPart, iDoc, getDisplayString(), textFileChange);
	}

	@Override
	public void prepareChange(IDocument iDoc, boolean unused) throws Exception {
	
		// Recomputed each time the change is prepared. The edit spans exactly range, so the whole
		// marked text is replaced.
		replacementText = getReplacementName();
		
		textFileChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile)resource);
		textFileChange.setEdit(new MultiTextEdit());
		
		ReplaceEdit replaceEdit = new ReplaceEdit(range.getOffset(), range.getLength(), replacementText);
		
		textFileChange.addEdit(replaceEdit);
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
