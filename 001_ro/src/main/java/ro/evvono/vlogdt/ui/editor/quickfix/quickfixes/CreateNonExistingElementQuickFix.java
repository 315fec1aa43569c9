package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ltk.core.refactoring.CompositeChange;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ExtractToFileAdditionalDataParams;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;

public abstract class CreateNonExistingElementQuickFix extends CreateNonExistingElementQuickFixCommon
        implements IOpenWizardQuickProposal {

    /**
     * Instantiate a new element replacing a missing declaration in the file.
     * 
     * @param marker
     *            the marker that triggered this quick fix
     * @param viewer
     *            the text viewer
     */
    protected CreateNonExistingElementQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
    }

    @Override
    public void initDocument(IDocument document) throws Exception {
        // Changes are computed only once; later calls return at once while a text or composite
        // change exists.
        if (textChange != null || compositeChange != null) {
            return;
        }
        // The document is bound and initialised before the proposal, which reads defElement and
        // the source editor.
        bindDocument(document);
        super.initDocument(document);
        createNewFile(document);
    }

    @Override
    public void prepareChange(IDocument document, boolean force) throws Exception {
        // This assumes initDocument has already created moveProposal; if it is still null this
        // line throws.
        compositeChange = (CompositeChange) moveProposal.getChange();
    }

    @Override
    public Object getData() {
        ExtractToFileAdditionalDataParams data = (ExtractToFileAdditionalDataParams) moveProposal.getData();
        // The display string is written into the move proposal's data, so clients show the same
        // label as this quick fix.
        data.setDisplayString(getDisplayString());
        return data;
    }

    @Override
    public void accept(Object additionalData) {
        moveProposal.accept(additionalData);
    }
}
