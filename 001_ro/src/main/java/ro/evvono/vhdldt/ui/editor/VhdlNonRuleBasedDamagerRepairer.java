package ro.evvono.vhdldt.ui.editor;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * 
 * Damage and repair in an editor. Also ensures the deletion of folding
 * positions within the damaged region provided.
 * 
 */
public class VhdlNonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {
    /**
     * The document this damager / repairer works on
     */
    protected IDocument document;

    /**
     * The token to repair with
     */
    private IToken token;

    protected VhdlStyle style;

    /**
     * Constructor
     * 
     * @param token
     *            The token to repair with
     */
    public VhdlNonRuleBasedDamagerRepairer(IToken token) {
        this.token = token;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(
     * org.eclipse.jface.text.IDocument)
     */
    @Override
    public void setDocument(IDocument document) {
        // Must be called before damage or repair, since the other methods dereference the
        // document.
        this.document = document;
    }

    /**
     * Find the end of the line containing the offset
     * 
     * @param offset
     * @return
     * @throws BadLocationException
     */
    private int findLineEnd(int offset) throws BadLocationException {
        // Returns the end of the offset's line, or of the following line when the offset lies past
        // the found line; any failure falls back to the document length.
        try {
            // find the current line
            IRegion region = document.getLineInformationOfOffset(offset);

            // check if the offset is on this line
            if (offset <= (region.getOffset() + region.getLength())) {
                // fall inside the first line
                return region.getOffset() + region.getLength();
            }

            // get the line number
            int line = document.getLineOfOffset(offset);

            // get the next line
            region = document.getLineInformation(line + 1);

            // return the line end
            return region.getOffset() + region.getLength();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);

            // return whole file on error
            return document.getLength();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.text.presentation.IPresentationDamager#
     * getDamageRegion
     * (org.eclipse.jface.text.ITypedRegion,org.eclipse.jface.text.DocumentEvent
     * , boolean)
     */
    @Override
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {

        // When partitioning changed, the whole partition is damaged, as narrower damage could
        // leave stale styles.
        if (!documentPartitioningChanged) {
            try {
                // get the current line region
                IRegion lineInfo = document.getLineInformationOfOffset(event.getOffset());

                // Damage starts at the edited line's start but never before the partition.
                int start = Math.max(partition.getOffset(), lineInfo.getOffset());

                // get the damage end
                int end = event.getOffset() + (event.getText() == null ? event.getLength() //
                        : event.getText().length());

                // Example: an edit ending at 15 on a line spanning 10..20 extends the damage to
                // 20; ends outside the line go through findLineEnd.
                if ((lineInfo.getOffset() <= end) && (end <= (lineInfo.getOffset() + lineInfo.getLength()))) {
                    end = lineInfo.getOffset() + lineInfo.getLength();
                } else {
                    end = findLineEnd(end);
                }
                // Damage is clipped so it never extends past the partition end.
                end = Math.min(partition.getOffset() + partition.getLength(), end);

                return new Region(start, end - start);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
                // Any failure damages the whole partition instead.
                return partition;
            }
        } else {
            return partition;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation
     * (org.eclipse.jface.text.TextPresentation,
     * org.eclipse.jface.text.ITypedRegion)
     */
    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {
        // Stale folding positions inside the repaired region are dropped before restyling it.
        try {
            // remove the folding position which inside this region
            removeFoldingPositions(region.getOffset(), region.getOffset() + region.getLength());

            // repair the region
            addStyleRange(presentation, region.getOffset(), region.getLength(), (TextAttribute) token.getData());
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Set the damaged region to the mentioned attribute
     * 
     * @param presentation
     * @param offset
     * @param length
     * @param attr
     */
    protected void addStyleRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
        // A null attribute adds no style range, leaving the region unstyled.
        if (attr != null) {
            // Only the bold and italic bits go into the font style; strikethrough and underline
            // are separate flags.
            int style = attr.getStyle();
            StyleRange styleRange = new StyleRange(offset, length, attr //
                    .getForeground(), attr //
                    .getBackground(), //
                    style & (SWT.BOLD | SWT.ITALIC));
            styleRange.strikeout = (style & TextAttribute.STRIKETHROUGH) != 0;
            styleRange.underline = (style & TextAttribute.UNDERLINE) != 0;

            presentation.addStyleRange(styleRange);
        }
    }

    /**
     * Removes the folding positions which are inside this offset range
     * 
     * @param start
     * @param end
     */
    private void removeFoldingPositions(int start, int end) {
        try {
            if (!document.containsPositionCategory("__dvt_folding_position"))
                return;

            Position[] positions = document.getPositions("__dvt_folding_position");
            // Walks the snapshot backwards while removing positions from the document.
            for (int i = positions.length - 1; i >= 0; i--) {
                Position p = positions[i];
                // Positions starting in [start, end) are removed, regardless of where they end.
                if ((p.getOffset() >= start) && (p.getOffset() < end)) {
                    // remove the position
                    document.removePosition("__dvt_folding_position", p);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Changes the token used by this damager / repairer
     * 
     * @param token
     *            The new token
     */
    public void setToken(IToken token) {
        this.token = token;
    }
}
