/*
 * Quick fix that qualifies a reference in place by inserting qualifiedName followed by "::" at the
 * marker's position offset, as a single edit in the marker's file. prepareChange builds the edit
 * into textChange, so it has to run before finishChange. finishChange applies the edit through
 * DVTTextChangePerformer, using the display string as its label.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class FullyQualifyQuickFix extends BaseImportOrFullyQualifyQuickFix {

    /**
     * Holds qualifiedName plus "::", rebuilt on each prepareChange call.
     */
    private String qualifiedPrefix;

    public FullyQualifyQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
    }

    public FullyQualifyQuickFix(IMarker marker, ITextViewer viewer, RfNamedElement element) {
        super(marker, viewer, element);
    }

    @Override
    public String getDisplayString() {
        // For qualifiedName "pkg" and sourcePath "x", this reads Fully qualify 'pkg::x'.
        return "Fully qualify '"+qualifiedName+"::"+sourcePath+"'";
    }

    @Override
    public void prepareChange(IDocument doc, boolean isPreview) throws Exception {
    	StringBuilder sbld = new StringBuilder();
    	sbld.append(qualifiedName);
    	sbld.append("::");
        qualifiedPrefix = sbld.toString();

        textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile)resource);
        textChange.setEdit(new MultiTextEdit());

        // Inserting at the offset leaves the existing text in place, so a name "x" starting there
        // becomes "pkg::x".
        InsertEdit newEdit = new InsertEdit(position.offset, qualifiedPrefix);
        textChange.addEdit(newEdit);
    }

    @Override
    public void finishChange(IDocument doc, boolean isPreview) throws BadLocationException, CoreException
    {
        DVTTextChangePerformer.getInstance().perform(editor, doc, getDisplayString(), textChange);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        // Only the editor's input file is reported; null is returned when there is no input or it
        // does not adapt to a file.
        IEditorInput input = editor.getEditorInput();
        if(input == null) {
            return null;
        }
        IResource res = input.getAdapter(IResource.class);
        if(res != null && res instanceof IFile) {
            List<IFile> files = new ArrayList<>();
            files.add((IFile)res);;
            return files.toArray(new IFile[files.size()]);
        }

        return null;
    }

}
