package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;

/**
 * This class is a specialization of the DefaultPositionUpdater and will be used to update
 * the position associated with a macro call.
 */
public class MacroPositionUpdater extends DefaultPositionUpdater{
    
    public MacroPositionUpdater(String category) {
        super(category);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.DefaultPositionUpdater#notDeleted()
     */
    @Override
    protected boolean notDeleted() {
        // Region is the deleted range [fOffset, fOffset+fLength); the position is [offset,
        // endPos). Any overlap between them counts as touching the macro.
        int regionStart= fOffset;
        int regionEnd= fOffset + fLength;
        int offset = fPosition.offset;
        int endPos = fPosition.offset + fPosition.length;
        
        if (((regionStart <= offset) && (regionEnd > offset) && (regionEnd <= endPos)) ||		// deletion starts before offset and ends inside position
                ((regionStart > offset) && (regionEnd < endPos)) ||							// deletion is inside position
                ((regionStart >= offset) && (regionStart < endPos) && (regionEnd >= endPos)) ||	// deletion starts inside position and ends after endPos
                ((regionStart <= offset) && (regionEnd >= endPos))) {		// deletion is a superset of position
            
            // A macro call that loses any of its characters is dropped entirely rather than
            // shrunk, so stale partial ranges never remain in the category.
            fPosition.delete();
            try {
				// The exception is ignored: if the category is already gone there is nothing left
				// to remove from.
				fDocument.removePosition(getCategory(), fPosition);
			} catch (BadPositionCategoryException e) {
			} 
            
            return false;
        }
        
        // No overlap, so the default updater goes on to shift the position by the edit's length.
        return true;
    }
    /**
	 * Delegates to the default update; a deletion that touches a position
	 * removes the position (see {@link #notDeleted()}).
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void update(DocumentEvent event) {
		super.update(event);
	}
}
