/*
 * Adds a new value to an enum type by inserting ", <name>" at an offset stored on the marker,
 * possibly in a file other than the one holding the marker. initDocument resolves that target file
 * from a marker attribute, relative to the marker's project, and records the active editor.
 * prepareChange reads the insert offset and builds the text. finishChange inserts the text through
 * the inherited document and editor and selects it, and getAffectedFiles reports the resolved
 * file.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class DeclareEnumQuickFix extends BaseAbstractQuickFix {

	/**
	 * Insert offset taken from the marker; -1 when the marker lacks the attribute.
	 */
	private int insertOffset;
	private String insertText;

	public DeclareEnumQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Declare enum type value '").append(sourcePath).append("'").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
	}

	@Override
	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		int signedOffset = marker.getAttribute("QUICKFIX_ENUM_INSERT_OFFSET", -1);

		insertOffset = signedOffset;
		// Example: sourcePath "RED" gives ", RED", so the new name follows the existing last value
		// after a comma.
		insertText = new StringBuilder(", ").append(sourcePath).toString();
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		String parserPath = marker.getAttribute("QUICKFIX_INSERT_FILE", null);
		// Without the path attribute or a marker resource, resource and sourceEditor keep their
		// previous values.
		if (parserPath == null || marker.getResource() == null) {
			return;
		}
		IProject project = marker.getResource().getProject();
		// this will get the resource relative to this project...
		resource = getResource(project, parserPath);
		// The cast requires the active editor to be a DVTEditor; any other editor type throws
		// ClassCastException.
		sourceEditor = (DVTEditor) DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (resource != null && resource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) resource);
			return affectedFiles.toArray(new IFile[1]);
		}
		return null;
	}

	@Override
	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		// Writes into the inherited document field rather than the parameter. With insertOffset 40
		// and ", RED", the text occupies 40 to 45, and that 5-character range is selected and
		// revealed.
		this.document.replace(insertOffset, 0, insertText);
		editor.selectAndReveal(insertOffset, insertText.length());

	}

}
