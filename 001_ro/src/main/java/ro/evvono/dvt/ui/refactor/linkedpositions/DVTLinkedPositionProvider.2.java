package ro.evvono.dvt.ui.refactor.linkedpositions;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public class DVTLinkedPositionProvider implements DVTLinkedPositionProviderCommon {

    private DVTTextFileChange change;

    /**
     * Every method dereferences change, so instances built with the constructors lacking it must
     * not call them.
     */
    public DVTLinkedPositionProvider(DVTEditor editor, LinkedModeModel fModel, String fileName, boolean isReanimated,
            DVTTextFileChange change) {
        this.change=change;
    }

    
    public DVTLinkedPositionProvider(DVTEditor editor, LinkedModeModel fModel, String fileName, boolean isReanimated) {
    }

    public DVTLinkedPositionProvider(DVTEditor constraintEditor, DVTEditor sequenceEditor, LinkedModeModel fModel,
            String fileName, boolean isReanimated, boolean checkForSequenceStartInEditor) {
    }

    public DVTLinkedPositionProvider(DVTEditor constraintEditor, DVTEditor sequenceEditor, LinkedModeModel fModel,
            String fileName, boolean isReanimated, boolean checkForSequenceStartInEditor, DVTTextFileChange change) {
        this.change=change;
    }


    /**
     * The document and line arguments are not read beyond sorting; regions go to the change as one
     * group, ordered with the region containing lineNumberStart first, then by offset.
     */
    public void addSortedRegions(Collection<IRegion> filteredOccurrencesRegions, IDocument document, int lineNumberStart) {
        final List<IRegion> sorted = sortRegions(filteredOccurrencesRegions, lineNumberStart);

        change.addRegionGroup(sorted);
    }
    
    /**
     * A null exit policy adds nothing. Otherwise "$0" is inserted at the policy offset as a plain
     * text edit on the change.
     */
    public void addExitEdit(IDocument document, DVTExitPolicyConfig exitPolicy) {
        if (exitPolicy == null) {
            return;
        }
        change.addEdit(new InsertEdit(exitPolicy.getOffset(), "$0"));
    }

    /**
     * The region is recorded on the change; the document argument is not used.
     */
    public void addRegion(int offset, int length, IDocument document) {
        change.addRegion(new Region(offset, length));
        
    }
}
