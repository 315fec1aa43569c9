/*
 * Inserts the qualifier held in fImportName just before the marked text in the current document,
 * replacing nothing. prepareChange must run before finishChange, which inserts the string
 * prepareChange stored.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public class FullyQualifyQuickFix extends BaseImportOrFullyQualifyQuickFix{

	/**
	 * String that will be added before the sub-segment under the cursor.
	 */
	private String fReplacementString;
	public FullyQualifyQuickFix(IMarker marker, ITextViewer textViewer, String qualifiedName) {
		super(marker, textViewer, qualifiedName);
	}

	@Override
	public void prepareChange(IDocument document,
			boolean updateDocument) throws Exception {
		
		StringBuilder qualifySeg = new StringBuilder();
		qualifySeg.append(fImportName);
		// Only stores the qualifier; the document is not changed until finishChange.
		fReplacementString = qualifySeg.toString();
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[] {});
		}
		return null;
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		// A zero length makes this a pure insert: with fImportName 'p.' and marked text 'x' at
		// offset 10, the document reads 'p.x' from offset 10.
		document.replace(position.offset, 0, fReplacementString);
	}

	@Override
	public String getDisplayString() {
		// fImportName and sourcePath are joined with no separator, so 'p.' and 'x' give the label
		// Fully qualify 'p.x'.
		return new StringBuilder().append("Fully qualify '").append(fImportName).append(sourcePath).append("'").toString();
	}

}
