/*
 * Offers a suggested name and, when it is chosen, overwrites the marked range with it. The
 * five-argument constructor supplies the suggestion, its icon and the file to edit. prepareChange
 * builds one ReplaceEdit against that file, performChange applies it, and getAffectedFiles reads
 * the files back from the prepared change. Both of those later calls depend on prepareChange
 * having run.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Replaces the marked range in the target file with a suggested name.
 */
public class DidYouMeanQuickFix extends BaseAbstractQuickFix {

	
	/**
	 * File the edit is built against, instead of the inherited resource. The two-argument
	 * constructor leaves this null, so prepareChange needs an instance made with the five-argument
	 * constructor.
	 */
	private RfFileDef targetFile;
	private String suggestion;
	private Image suggestionImage;
	
	/**
	 * Constructor
	 * 
	 * @param marker the marker for which this quick fix is designed
	 * @param sourceViewer the viewer of the editor
	 */
	public DidYouMeanQuickFix(IMarker marker, ITextViewer sourceViewer) {
		super(marker, sourceViewer);
	}

	public DidYouMeanQuickFix(IMarker marker, ITextViewer sourceViewer, String suggestion, Image displayImage, RfFileDef targetFile) {
		super(marker, sourceViewer);
		this.suggestionImage = displayImage;
		this.targetFile = targetFile;
		this.suggestion = suggestion;
	}

	@Override
	public void prepareChange(IDocument iDoc, boolean unused) throws Exception {
		
		// Replace the range with the new suggestion
		textFileChange = new VhdlTextFileChange(targetFile.getName(), (IFile)targetFile.getFileAdapter());
		textFileChange.setEdit(new MultiTextEdit());
		
		
		ReplaceEdit replaceEdit = new ReplaceEdit(range.getOffset(), range.getLength(), suggestion);
		textFileChange.addEdit(replaceEdit);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		
		List<IFile> fileList = new ArrayList<IFile>();
		// Only the IFile entries among the change's affected objects are kept. The array is sized
		// to the filtered count, so it is empty rather than null when none match.
		Iterator<?> iter = Arrays.asList(textFileChange.getAffectedObjects()).iterator();
		
		while(iter.hasNext()) {
			Object obj = iter.next();
			if(obj instanceof IFile) {
				fileList.add((IFile) obj);
			}
		}
		
		return fileList.toArray(new IFile[fileList.size()]);
		
	}

	@Override
	public void performChange(IDocument iDoc, boolean unused) throws Exception {
		try {
			// Applies the change to sourceDocument, not to the iDoc argument. Any failure is
			// logged and swallowed, so callers never see an exception from here.
			DVTTextChangePerformer.getInstance().perform(editorPart, sourceDocument, getDisplayString(), textFileChange); 
		} catch(Exception e) { 
			DVTLogger.INSTANCE.logError(e);
		
		}
	}

	
	@Override
	public String getDisplayString() {
		return "Did you mean '" + suggestion + "'?";
	}

	@Override
	public Image getImage() {
		return suggestionImage;
	}
}
