/*
 * Offers a suggested name in place of the marked text and applies it as a text-file change on a
 * given target file rather than by editing the document directly. prepareChange builds the change,
 * getAffectedFiles reads the files it touches, and finishChange hands it to
 * DVTTextChangePerformer, so prepareChange must run before both. Only the five-argument
 * constructor sets the proposal, image and target file that these methods read.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.ui.refactor.PSSTextFileChange;

public class DidYouMeanQuickFix extends BaseAbstractQuickFix {
	private RfFileDef fTargetFile;
	private String fProposalName;
	private Image fTypeImage;
	
	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}
	
	public DidYouMeanQuickFix(IMarker marker, ITextViewer textViewer, String replacementString, 
			Image image, RfFileDef targetFile) {
		super(marker, textViewer);
		this.fTypeImage = image;
		this.fTargetFile = targetFile;
		this.fProposalName = replacementString;
	}

	@Override
	public void prepareChange(IDocument document,
			boolean updateDocument) throws Exception {
		// The ReplaceEdit applies the marker position's offset and length to fTargetFile's
		// content, under a MultiTextEdit root.
		textChange = new PSSTextFileChange(fTargetFile.getName(),
				(IFile) fTargetFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		textChange.addEdit(new ReplaceEdit(position.getOffset(),
				position.getLength(), fProposalName));
		
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		List<IFile> affectedFiles = new ArrayList<IFile>();
		// Reads textChange, which prepareChange sets, so that must run first.
		for (Object o : textChange.getAffectedObjects()) {
			if (o instanceof IFile) {
				affectedFiles.add((IFile) o);
			}
		}

		return affectedFiles.toArray(new IFile[affectedFiles.size()]);
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		// Failures are logged and swallowed, so the caller never sees an exception from applying
		// the change.
		try {
			// Passes the document field, not the document parameter.
			DVTTextChangePerformer.getInstance().perform(
					editor, this.document, getDisplayString(), textChange);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Did you mean '").append(fProposalName).append("'?").toString();
	}

	@Override
	public Image getImage() {
		return fTypeImage;
	}

}
