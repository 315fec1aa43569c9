/*
 * Offers a 'Did you mean' correction that replaces the marked text with a proposed name. The
 * second constructor supplies the proposal, the icon and the file to edit, while the first leaves
 * all three null. prepareChange builds a text change holding one replace edit over the marker's
 * range. getAffectedFiles reads its files from that change, and finishChange hands the change to
 * the shared change performer, so prepareChange has to run before either of them. Failures while
 * performing are logged rather than thrown.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.ui.refactor.MSDLTextFileChange;

public class DidYouMeanQuickFix extends BaseAbstractQuickFix {

	private RfFileDef fTargetFile;
	private String fProposalName;
	private Image fTypeImage;

	public DidYouMeanQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	public DidYouMeanQuickFix(IMarker marker, ITextViewer viewer, String proposalName, Image typeImage, RfFileDef file) {
		super(marker, viewer);

		fTypeImage = typeImage;
		fTargetFile = file;
		fProposalName = proposalName;
	}

	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// Each call creates a fresh change for the target file, replacing any earlier one, and
		// gives it a MultiTextEdit root for the replace edit to be added to.
		textChange = new MSDLTextFileChange(fTargetFile.getName(), (IFile) fTargetFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());

		// The edit covers the marker's offset and length, so the whole marked text is swapped for
		// the proposal.
		textChange.addEdit(new ReplaceEdit(position.getOffset(), position.getLength(), fProposalName));
	}

	/**
	 * Reads the files from the change built in prepareChange, so that method must run
	 * first or this fails on a null change.
	 */
	public IFile[] getAffectedFiles() throws Exception {

		List<IFile> affectedFiles = new ArrayList<>();

		for (Object o : textChange.getAffectedObjects()) {
			if (o instanceof IFile) {
				affectedFiles.add((IFile) o);
			}
		}

		return affectedFiles.toArray(new IFile[affectedFiles.size()]);
	}

	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		try {
			// Applies the change through the inherited editor and document fields, not the
			// document parameter, and uses the display string as the change's title.
			DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(),
					textChange);
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the caller returns normally even when the
			// edit did not apply.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Did you mean '").append(fProposalName).append("'?").toString();
	}

	public Image getImage() {
		return fTypeImage;
	}
}
