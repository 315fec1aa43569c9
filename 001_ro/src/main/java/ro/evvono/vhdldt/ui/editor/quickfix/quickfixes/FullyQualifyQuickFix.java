/*
 * Qualifies a name by inserting the prefix given at construction at the stored position offset.
 * prepareChange builds the InsertEdit inside a VhdlTextFileChange held in textChange. finishChange
 * then applies it through DVTTextChangePerformer, using the prefix as the change label, so
 * prepareChange must run first.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Fully qualifies an element by inserting its qualifying prefix before the name.
 */
public class FullyQualifyQuickFix extends BaseImportOrFullyQualifyQuickFix {

	/**
	 * Exactly the qualifying prefix. It is also used as the change label in finishChange.
	 */
	private String qualifiedText;

	/**
	 * Constructor
	 * 
	 * @param marker
	 * @param sourceViewer
	 * @param typeName the qualifying prefix inserted before the name
	 */
	public FullyQualifyQuickFix(IMarker marker, ITextViewer sourceViewer, String typeName) {
		super(marker, sourceViewer, typeName);
	}

	@Override
	public void prepareChange(IDocument iDoc, boolean unused) throws Exception {

		StringBuilder sb = new StringBuilder();
		
		sb.append(typeName);
		
		// The builder holds only typeName, so qualifiedText equals it exactly. For example, a
		// prefix of 'work.pkg.' inserts those nine characters before the name.
		qualifiedText = sb.toString();

		textChange = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());

		InsertEdit prefixEdit = new InsertEdit(position.offset, qualifiedText);
		textChange.addEdit(prefixEdit);
		textChange.addRegion(new Region(qualifiedText.length(), qualifiedText.length()));

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		
		// Reports the file of the inherited defElement rather than that of a marked element.
		// Returns null when that file is not an IFile.
		IResource elementFile = defElement.getFileAdapter();
		if (elementFile != null && elementFile instanceof IFile) {
			List<IFile> list = new ArrayList<IFile>();
			list.add((IFile) elementFile);
		
			return list.toArray(new IFile[1]);
		}
		return null;
	}

	@Override
	public void finishChange(IDocument iDoc, boolean unused) throws Exception {

		DVTTextChangePerformer.getInstance().perform(editor,iDoc,qualifiedText, textChange);
		
	}

	@Override
	public String getDisplayString() {
		// typeName and sourcePath are joined with no separator between them, so any separator must
		// already be part of one of the two strings.
		return "Fully qualify '" + typeName + sourcePath + "'";
	}

}
