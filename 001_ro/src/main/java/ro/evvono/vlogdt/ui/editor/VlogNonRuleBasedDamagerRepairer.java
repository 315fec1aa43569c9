/*
 * Colours a whole partition with one fixed text attribute instead of scanning it into tokens, and
 * works out how much of a partition must be repainted after an edit. The viewer must call
 * setDocument before any damage or repair call, because every other method reads the document
 * field. A repair first drops folding positions that start inside the region, then adds one style
 * range covering the region, built from the current token's attribute. Failures are logged, and
 * damage falls back to the whole partition while repair adds no style.
 */
package ro.evvono.vlogdt.ui.editor;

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

public class VlogNonRuleBasedDamagerRepairer
	implements IPresentationDamager, IPresentationRepairer
{
	
	/**
	 * Set by setDocument; getDamageRegion, findLineEnd and removeFoldingPositions all dereference
	 * it, so it must be set before they run.
	 */
	protected IDocument document;
	/**
	 * Its data must be a TextAttribute or null: createPresentation casts it, and a null attribute
	 * adds no style; setToken replaces it.
	 */
	private IToken token;
	protected VlogStyle style;
	
	public VlogNonRuleBasedDamagerRepairer(IToken token) {
		this.token = token;
	}	
	
	@Override
	public void setDocument(IDocument document) {
		this.document = document;
	}	
	
	/*
	 * Finds the end of the line containing the given offset,
	 * or the end of the next line if the offset lies past it
	 */
	private int findLineEnd(int offset) throws BadLocationException { 
		// Line lengths exclude the delimiter, so an offset on the delimiter lies past the line
		// end. For a first line "ab\r\n" at 0, offset 3 gives 3 > 2 and the next line's end is
		// used, while offset 2 returns 2.
		try {
			IRegion lineInfo = document.getLineInformationOfOffset(offset);
			if (offset > lineInfo.getOffset() + lineInfo.getLength()) {
				int lin = document.getLineOfOffset(offset);
				IRegion nextLineInfo = document.getLineInformation(lin + 1);
				return nextLineInfo.getOffset() + nextLineInfo.getLength();
			}
			else {
				return lineInfo.getOffset() + lineInfo.getLength();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return document.getLength();
		}
	}
	
	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e,
		boolean documentPartitioningChanged) {
		// A partitioning change damages the whole partition.
		if (!documentPartitioningChanged) {
		
			try {
				// Damage starts at the start of the edited line, but never before the partition.
				IRegion info = document.getLineInformationOfOffset(e.getOffset());
				int start = Math.max(partition.getOffset(), info.getOffset());

				// End of the inserted text, or, when the text is null, of the replaced range; a
				// 3-character replacement at 10 by "xy" gives 12.
				int end = e.getOffset() +
          (e.getText() == null ? e.getLength() : e.getText().length());


				// An end on the start line extends only to that line's end; an end on a later line
				// extends to that line's end.
				if (info.getOffset() <= end && end <=
						info.getOffset() + info.getLength()) {

	        // optimize the case of the same line
					end = info.getOffset() + info.getLength();
				}
				else {
					end = findLineEnd(end);
				}

				// Clamped so damage never leaves the partition: a partition ending at 40 with a
				// computed line end of 55 gives 40.
				end = Math.min(partition.getOffset() + partition.getLength(), end);
				return new Region(start, end - start);
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
				return partition;
			}
		}

		return partition;
	}	
			
    @Override
	public void createPresentation(TextPresentation presentation,
            ITypedRegion region) {
        try {
        	
        	// Stale folding markers inside the repainted text are dropped before styling.
        	removeFoldingPositions(region.getOffset(), region.getOffset() + region.getLength());        	
            
            // A token whose data is not a TextAttribute throws a ClassCastException, which is
            // caught and logged, so no style is added.
            addStyle(presentation, region.getOffset(), region.getLength(), (TextAttribute) token.getData());
            
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        }                        
    }
    
	protected void addStyle(TextPresentation presentation, int offset,
			int length, TextAttribute data) {
        if (data != null) {

            // Only the bold and italic bits become the font style; strikethrough and underline map
            // to the range's own flags.
            int style = data.getStyle();
            StyleRange styleRange = new StyleRange(offset, length, data
                    .getForeground(), data.getBackground(), style & (SWT.BOLD | SWT.ITALIC));

            styleRange.strikeout = (style & TextAttribute.STRIKETHROUGH) != 0;
            styleRange.underline = (style & TextAttribute.UNDERLINE) != 0;
            presentation.addStyleRange(styleRange);
        }		
	}       
    
	/*
	 * remove folding positions (because position is not correct anymore)
	 */			
	private void removeFoldingPositions(int offset, int end) {		
		try {		
			// The same category string is used by VlogReconciler, so both repairers clear the same
			// set of positions.
			final String CATEGORY = "__dvt_folding_position";
			
			if(!document.containsPositionCategory(CATEGORY))
				return;
			
			Position[] positions = document.getPositions(CATEGORY);
			// Only positions that start within [offset, end) are removed; a position that begins
			// before the region and runs into it is kept.
			for(int i = positions.length - 1; i >= 0; i --) {
				Position p = positions[i];
				if(p.getOffset() >= offset && p.getOffset() < end)
					document.removePosition(CATEGORY, p);
			}
		}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}	

    
    /**
     * Affects only createPresentation calls made afterwards.
     */
    public void setToken(IToken token) {
    	this.token = token;
    }        
}
