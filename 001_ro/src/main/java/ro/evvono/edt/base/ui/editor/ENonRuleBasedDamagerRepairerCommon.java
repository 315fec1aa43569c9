package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.rules.IToken;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * It styles non-rule based partitions given as argument
 */
public abstract class ENonRuleBasedDamagerRepairerCommon implements IPresentationDamager,
        IPresentationRepairer {

    protected IToken token;
    private IDocument document;

    /**
     * @param defaultToken style for regions passed as parameter
     */
    protected ENonRuleBasedDamagerRepairerCommon(IToken defaultToken) {
        token = defaultToken;
    }

    /**
     * @see org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(org.eclipse.jface.text.IDocument)
     */
    @Override
    public void setDocument(IDocument document) {
        this.document = document;
    }

    /*
     * Returns the end offset of the line containing the given offset, or of the following line;
     * falls back to the document length on errors.
     */
    private int getLineEndOffset(int offset) throws BadLocationException {
        // Errors are logged and replaced by the document length, so callers always get an offset.
        try {
            IRegion info = document.getLineInformationOfOffset(offset);
            if (offset <= info.getOffset() + info.getLength()) {
                return info.getOffset() + info.getLength();
            }
            int line = document.getLineOfOffset(offset);
            // Reached when the offset lies past the end of its line; the next line's end is used
            // instead.
            info = document.getLineInformation(line + 1);
            return info.getOffset() + info.getLength();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return document.getLength();
        }
    }

    /* (non-Javadoc)
     * Method declared on IPresentationDamager
     */
    @Override
    public IRegion getDamageRegion(
            ITypedRegion partition,
            DocumentEvent event,
            boolean documentPartitioningChanged) {
        if (!documentPartitioningChanged) {
            try {
                // calculate damaged margins first
                IRegion info = document.getLineInformationOfOffset(event.getOffset());
                // Damage never starts before the partition or before the line holding the edit.
                int start = Math.max(partition.getOffset(), info.getOffset());
                // End of the inserted text, or of the deleted range for a pure deletion; e.g.
                // offset 10 with "abc" inserted gives 13.
                int end = event.getOffset()
                        + (event.getText() == null ? event.getLength() : event.getText().length());
                if (info.getOffset() <= end && end <= info.getOffset() + info.getLength()) {
                    end = info.getOffset() + info.getLength();
                } else {
                    end = getLineEndOffset(end);
                }
                // Clamped so the damage never extends past the partition end.
                end = Math.min(partition.getOffset() + partition.getLength(), end);
                return new Region(start, end - start);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
                return partition;
            }
        }
        return partition;
    }

    /**
     * Removes the positions of the given category that start inside [offset, end).
     * @param category
     * @param offset
     * @param end
     */
    protected void removePositionsInRange(String category, int offset, int end) {
        try {
            if (!document.containsPositionCategory(category)) {
                return;
            }
            Position[] positions = document.getPositions(category);
            // Walks backwards so removing positions does not disturb the indices still to visit.
            for (int i = positions.length - 1; i >= 0; --i) {
                Position position = positions[i];
                if (position.getOffset() >= offset
                        && position.getOffset() < end) {
                    document.removePosition(category, position);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void setToken(IToken token) {
        this.token = token;
    }

    /**
     * Applies a style given as a text atribute to a certain doc range
     * @param presentation text presentation
     * @param offset region start
     * @param length region length
     * @param data text attribute with style
     */
    protected abstract void applyStyleRange(TextPresentation presentation, int offset, int length, TextAttribute data);

}
