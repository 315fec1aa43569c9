/*
 * Quick fix that replaces the text at the marker's position with one suggested string.
 * prepareChange builds the change against the module's file, and getAffectedFiles reads that
 * change, so it must run after prepareChange.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

public abstract class DidYouMeanQuickFixCommon extends BaseAbstractQuickFix {

    private Image image;
    RfModule module;
    private String suggestion;
    
    /**
     * This constructor leaves image, module and suggestion null; getImage then returns null, and
     * prepareChange needs module set through the package-visible field first.
     */
    protected DidYouMeanQuickFixCommon(IMarker marker, ITextViewer sourceViewer) {
        super(marker, sourceViewer);
    }
    
    protected DidYouMeanQuickFixCommon(IMarker marker, ITextViewer sourceViewer, String replString, Image image, RfModule module)
    {
        super(marker,sourceViewer);
        this.image = image;
        this.module=module;
        this.suggestion=replString;
    }

    @Override
    public void prepareChange(IDocument document, boolean apply) throws Exception{
        textChange = new ETextFileChange(module.getName(), (IFile) module.getFileAdapter());
        textChange.setEdit(new MultiTextEdit());
            // A single replace edit under the multi-edit root covers exactly the marker's offset
            // and length.
            textChange.addChildEdit(new ReplaceEdit(position.getOffset(), position.getLength(),suggestion));
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        List<IFile> files=new ArrayList<IFile>();
        // Affected objects that are not IFile instances are dropped.
        for (Object affectedFile : textChange.getAffectedObjects()) {
            if(affectedFile instanceof IFile){
                files.add((IFile) affectedFile);
            }
        }
        return files.toArray(new IFile[files.size()]);
    }

    @Override
    public String getDisplayString() {
        return "Did you mean '"+suggestion+"'?";
    }

    @Override
    public Image getImage() {
        return image;
    }

}
