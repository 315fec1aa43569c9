/*
 * Inserts the keyword "virtual" followed by a space at the marker's position in the file that
 * holds the defining element. prepareChange builds the single-insert change, getAffectedFiles
 * reports that same file, and finishChange applies the change through the shared performer, so
 * prepareChange must run first.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public class AddVirtualToInterfaceReferenceQuickFix extends BaseAbstractQuickFix {
    private static final String VIRTUAL_KEYWORD = "virtual";
    private static final String SPACE = " ";

    public AddVirtualToInterfaceReferenceQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        if (defElement == null) {
            return null;
        }
        // The file adapter is reported only when it is an IFile; any other resource, or none,
        // yields null.
        IResource resource = defElement.getFileAdapter();
        if (resource != null && resource instanceof IFile) {
            List<IFile> files = new ArrayList<IFile>();
            files.add((IFile) resource);
            return files.toArray(new IFile[1]);
        }
        return null;
    }

    @Override
    public void prepareChange(IDocument document, boolean connected) throws Exception {
        if (document == null) {
            return;
        }
        // Without a defining element or a non-negative offset no change is built, and textChange
        // keeps its earlier value.
        if (defElement != null && position != null && position.offset >= 0) {
            RfFileDef def = (RfFileDef) defElement.getDefFile();
            textChange = new VlogTextFileChange(def.getName(), (IFile) def.getFileAdapter());
            // For offset 10, the eight inserted characters move the existing reference to offset
            // 18.
            InsertEdit insertEdit = new InsertEdit(position.offset, VIRTUAL_KEYWORD + SPACE);
            textChange.setEdit(insertEdit);
        }
    }

    @Override
    public void finishChange(IDocument document, boolean connected) throws Exception {
        // Applies the change to the document field rather than the parameter, labelled with the
        // display string.
        DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), textChange);
    }

    @Override
    public String getDisplayString() {
        return "Add 'virtual' qualifier";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    }
}
