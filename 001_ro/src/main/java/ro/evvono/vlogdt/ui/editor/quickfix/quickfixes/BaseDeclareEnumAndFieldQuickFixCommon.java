package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * A base quickfix that is targeted at declaring an enum type before declaring an enum field.
 * 
 *
 */
public abstract class BaseDeclareEnumAndFieldQuickFixCommon extends AbstractVariableQuickFix {

    /**
     * Protected state shared with subclasses.
     */
    protected int index;

    /**
     * The element associated with this quick fix
     */
    protected RfNamedElement targetElement;

    protected String label;

    protected boolean pending;

    protected IRfDefElement defElement2;
    
    /**
     * Constructor
     *
     * @param marker            Used to identify the marker that triggers this quick fix
     * @param defaultViewer     Used for applying the fix
     * @param targetElement     The element associated with this quick fix
     */
    protected BaseDeclareEnumAndFieldQuickFixCommon(IMarker marker, ITextViewer defaultViewer, RfNamedElement targetElement) {
        super(marker, defaultViewer);
        this.linkedModel = new LinkedModeModel();
        this.targetElement = targetElement;
    }

    @Override
    public void initDocument(IDocument doc) throws Exception {
        // When the definition lives in another file, the edit targets that resource instead of the
        // marker's.
        if (defElement2 != null && defElement2.getDefFile() != null) {
            IResource definingResource = (IResource) defElement2.getDefFile().getAdapter(IResource.class);
            // Reference comparison: fileResource is replaced only when the resources are different
            // objects.
            if (definingResource != marker.getResource()) {
                this.fileResource = definingResource;
            }
        }
    }

    @Override
    public void finishChange(IDocument document, boolean restoreOld) throws Exception {
        // The change is applied first, so the regions it records exist in the document before
        // linked mode starts.
        DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(),
                textChange);
        enterLinkedMode();
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        // Returns null when the definition file was not set by initDocument.
        if (fileResource != null && fileResource instanceof IFile) {
            List<IFile> files = new ArrayList<IFile>();
            files.add((IFile) fileResource);
            return files.toArray(new IFile[1]);
        }
        return null;
    }

    /**
     * Enters the linked mode for this marking
     *
     * @throws Exception
     *             Thrown when the linked mode can't be entered
     */
    protected void enterLinkedMode() throws Exception {
        Collection<IRegion> regions = textChange.getAllRegions();
        // Nothing to link when the change recorded no regions.
        if (regions == null || regions.isEmpty()) {
            return;
        }
        linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getGroupName(), true,
                textChange);
        // The regions are ordered starting from the current caret offset.
        linkedPositions.addSortedRegions(regions, document, sourceEditor.getCursor());
        // A null exit policy is passed here, unlike AddPortQuickFixCommon, which sets one.
        linkedPositions.addExitEdit(document, null);
    }

    /**
     * Gets the description for this change
     *
     * @return The description for this change
     */
    protected abstract String getGroupName();
}
