/*
 * Limits restyling after an edit to the expression around it. getDamageRegion starts at the edit,
 * walks back to a delimiter and forward over expression characters, and clamps the result to the
 * partition. createPresentation may swap the region for one from Utils.getRegion, then removes the
 * folding positions that start inside it, and only then lets the default repairer rescan it.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;

/**
 * Damager/repairer that narrows damage regions around the edited expression and
 * clears folding positions before restyling.
 */
public class EReconciler extends DefaultDamagerRepairer {

    /**
     * When true, '{' and '}' do not stop the backward walk in getDamageRegion.
     */
    private boolean ignoreBraces;
    /**
     * Passed to Utils.getRegion in createPresentation.
     */
    private ITextViewer viewer;

    /**
     * @param scanner
     * @param ignoreBraces if true, braces do not delimit the damaged range
     */
    public EReconciler(ITokenScanner scanner, boolean ignoreBraces, ITextViewer viewer) {
        super(scanner);
        this.ignoreBraces = ignoreBraces;
        this.viewer = viewer;
    }

    /* (non-Javadoc)
     * Narrows the damage region around the edited text.
     * Method declared on IPresentationDamager
     */
    @Override
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
        // Any exception is logged and the whole partition is returned as the damage.
        try {
            int pStart = partition.getOffset();
            int pEnd = pStart + partition.getLength();
            // When partitioning changed, the whole partition is restyled without scanning.
            if (documentPartitioningChanged) {
                return partition;
            }
            int rStart;
            int rEnd;
            // Length of the inserted text, or 0 when the event has no text. For example, typing
            // "x" at offset 10 in a partition [0,100) gives eMarkSize 1, eDelSize 0 and eStart 10.
            int eMarkSize = event.getText() == null ? 0 : event.getText().length();
            int eDelSize = event.getLength();
            int eStart = event.getOffset();

            if (eMarkSize < 0 && eDelSize < 0) {
                return partition;
            }
            rStart = eStart;
            // get a shift backwards
            if (eDelSize > 0) {
                rStart--;
            }
            rStart = Math.max(rStart, pStart);
            DVTCharacterScanner s = new DVTCharacterScanner(50, fDocument, rStart, false);
            // Reads one character per step and moves rStart back by one. It stops at '=', ';', '+'
            // or '*', at '{' or '}' unless ignoreBraces is set, or when it reaches the partition
            // start.
            while ((rStart > pStart)) {
                char ch = (char) s.read();
                if (ch == '=' || !ignoreBraces && ch == '{' || !ignoreBraces && ch == '}' || ch == ';' || ch == '+' || ch == '*') {
                    break;
                }
                rStart--;
            }

            // The end begins right after the inserted text; in the example that is 11, which is
            // below pEnd, so the forward walk runs.
            rEnd = eStart + eMarkSize;
            rEnd = Math.min(rEnd, pEnd);
            s = new DVTCharacterScanner(50, fDocument, rEnd, true);
            // Moves rEnd forward while characters are identifier parts, a quote, ':', '.', '-',
            // '/', '(', ')', '>' or whitespace, and stops at the first other character or at the
            // partition end.
            while (rEnd < pEnd) {
                char ch = (char) s.read();
                if (!((Character.isJavaIdentifierPart(ch) || ch == '\'' || ch == ':' || ch == '.' || ch == '-' || ch == '/' || ch == ')' || ch == '(' || ch == '>') || Character
                        .isWhitespace(ch))) {
                    break;
                }
                rEnd++;
            }
            // Both bounds are clamped again so the region never leaves the partition.
            rEnd = Math.min(rEnd, pEnd);
            rStart = Math.max(rStart, pStart);
            ITypedRegion newDamagedRegion = null;
            // An empty or inverted range yields no narrowed region, and the whole partition is
            // returned instead.
            if (rEnd > rStart) {
                newDamagedRegion = new TypedRegion(rStart, rEnd - rStart, partition.getType());
            }
            return newDamagedRegion != null ? newDamagedRegion : partition;

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return partition;
        }
    }

    /**
     * Applies style ranges and positions
     * @see org.eclipse.jface.text.rules.DefaultDamagerRepairer#createPresentation(org.eclipse.jface.text.TextPresentation, org.eclipse.jface.text.ITypedRegion)
     */
    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {
        // A non-null result from Utils.getRegion replaces the incoming region for both the
        // position removal and the restyling.
        ITypedRegion newRegion = Utils.getRegion(region, viewer);
        if (newRegion != null) {
            // compute damage region from newRegion
            region = newRegion;
        }

        // remove positions for entire damaged region - this way overlapping positions will be removed
        removePositionsInRange("__dvt_folding_position", region.getOffset(), region.getOffset() + region.getLength());
        // Runs after the old folding positions are gone, so rescanning the region starts with none
        // of them left in its range.
        super.createPresentation(presentation, region);
    }

    /**
     * Removes positions whose start offset lies in [offset, end). A position that starts before
     * offset is kept even when it overlaps the range. The loop runs from last to first, and errors
     * are logged and swallowed.
     */
    protected void removePositionsInRange(String category, int offset, int end) {
        try {
            // A document without this category has nothing to remove.
            if (!fDocument.containsPositionCategory(category)) {
                return;
            }
            Position[] positions = fDocument.getPositions(category);
            for (int i = positions.length - 1; i >= 0; --i) {
                Position position = positions[i];
                if (position.getOffset() >= offset && position.getOffset() < end) {
                    fDocument.removePosition(category, position);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
