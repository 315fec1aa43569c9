/*
 * Collects linked-mode edit data into one DVTTextFileChange rather than acting on an editor.
 * Region groups, single regions and exit-marker inserts are all forwarded to that change, and a
 * separate flag records whether positions were produced. The IDocument arguments of the add and
 * apply methods are never read; only offsets, lengths, regions and the exit policy matter. The
 * pairs applyRegions/addSortedRegions, insertExitPolicy/addExitEdit and applyRegion/addRegion do
 * the same work under two names.
 */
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

	/**
	 * Receives every add and apply call; only the two constructors that take it assign it.
	 */
	private DVTTextFileChange textFileChange;

	/** Set by the proposals once they record linked positions; read back when they are applied. */
	private boolean hasPositions;
	
	/**
	 * Of its arguments only textFileChange is kept; the editor, model, text and flags are ignored.
	 */
	public DVTLinkedPositionProvider(DVTEditor vlgEditor,
			LinkedModeModel model, String text,
			boolean addToSelectionGroup, DVTTextFileChange textFileChange) {
		this.textFileChange = textFileChange;
	}

	public DVTLinkedPositionProvider(DVTEditor vlgEditor,
			DVTEditor vlgHdlEditorToUse, LinkedModeModel model, String text,
			boolean isInstanceElement, boolean addToSelectionGroup,
			DVTTextFileChange textFileChange) {
		this.textFileChange = textFileChange;
	}

	/**
	 * This constructor and the next keep no change object, so textFileChange is not assigned.
	 */
	public DVTLinkedPositionProvider(DVTEditor vlgEditor,
			LinkedModeModel model, String text,
			boolean isInstanceElement) {
		// do nothing
	}

	public DVTLinkedPositionProvider(DVTEditor vlgEditor,
			DVTEditor vlgHdlEditorToUse, LinkedModeModel model, String text,
			boolean isInstanceElement, boolean addToSelectionGroup) {
		// do nothing
	}

	@SuppressWarnings("unused")
	public void applyRegions(Collection<IRegion> regions, IDocument preChangeDoc,
			int current) {
		// The regions pass through sortRegions with current, and the result is added as a single
		// group.
		List textEditGroup = sortRegions(regions, current);
		
		// add the objects to the current document change
		textFileChange.addRegionGroup(textEditGroup);
		
	}

	@SuppressWarnings("unused")
	public void insertExitPolicy(IDocument doc, DVTExitPolicyConfig exitPolicy) {
		// A null policy adds no edit and leaves the change as it was.
		if (exitPolicy == null) {
			return;
		}
		// Adds a zero-length insert of the literal text "$0" at the policy offset; for example,
		// offset 40 inserts at 40.
		InsertEdit insertEdit = new InsertEdit(exitPolicy.getOffset(), "$0"); //$NON-NLS-1$
		
		textFileChange.addEdit(insertEdit);
	}

	@SuppressWarnings("unused")
	public void applyRegion(int start, int length, IDocument preChangeDoc) {
		textFileChange.addRegion(new Region(start, length));
	}

    public void addSortedRegions(Collection<IRegion> filteredOccurrencesRegions, IDocument document, int lineNumberStart) {
        // Does the same as applyRegions, passing lineNumberStart to sortRegions where that method
        // passes current.
        final List<IRegion> sorted = sortRegions(filteredOccurrencesRegions, lineNumberStart);

        textFileChange.addRegionGroup(sorted);
    }

    public void addExitEdit(IDocument document, DVTExitPolicyConfig exitPolicy) {
        if (exitPolicy == null) {
            return;
        }
        textFileChange.addEdit(new InsertEdit(exitPolicy.getOffset(), "$0"));
    }

    public void setHasPositions(boolean hasPositions) {
        this.hasPositions = hasPositions;
    }

    public boolean hasPositions() {
        return hasPositions;
    }

    public void addRegion(int offset, int length, IDocument document) {
        textFileChange.addRegion(new Region(offset, length));
        
    }
}
