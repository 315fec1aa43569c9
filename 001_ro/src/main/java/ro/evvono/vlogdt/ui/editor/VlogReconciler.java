/*
 * Damages and repairs scanner-coloured Vlog partitions. Damage is widened to whole lines but stays
 * inside the partition. Before repainting, a region longer than 50 characters may be narrowed
 * through Utils.getRegion. Folding positions starting inside the final region are then cleared,
 * and the inherited scanner-driven presentation does the colouring.
 */
package ro.evvono.vlogdt.ui.editor;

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

public class VlogReconciler extends DefaultDamagerRepairer
{
	ITextViewer viewer;

	public VlogReconciler(ITokenScanner scanner, ITextViewer viewer) {
		super(scanner);
		this.viewer = viewer;
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e,
																	boolean documentPartitioningChanged) {
		
		try {
			int partOffset = partition.getOffset();
			int partEnd = partOffset + partition.getLength();
			if (documentPartitioningChanged)
				return partition;
	
			int eventTextLength = e.getText() == null ? 0 : e.getText().length();
			int eventLength = e.getLength();
			int eventOffset = e.getOffset();
			
			if ((eventTextLength < 0) && (eventLength < 0)) {
				return partition;
			}
				
			// When characters were removed or replaced, damage starts one character before the
			// event offset.
			int start = eventLength > 0 ? eventOffset -1 : eventOffset;
			
			start = Math.max(start, partOffset);
			final int startLine = fDocument.getLineOfOffset(start);
			final int startLineStart = fDocument.getLineOffset(startLine);
			
			
			// End of the inserted text, capped at the partition end.
			final int end = Math.min(eventOffset +
						eventTextLength, partEnd);

			final int endLine = fDocument.getLineOfOffset(end);
			// The line length includes its delimiter. For an insert of "x" at 12 on a line
			// spanning 10 to 20 with its newline, inside a partition from 0 to 100, the damage is
			// (10, 11).
			final int endLineEnd = Math.min(fDocument.getLineOffset(endLine) + 
					fDocument.getLineLength(endLine), partEnd);

			final int startRet = Math.max(startLineStart, partOffset);
			
			// An empty or inverted range falls back to the whole partition.
			if (endLineEnd <= startRet)
				return partition;
				
			return new TypedRegion(startRet, 
					endLineEnd - startRet, partition.getType());
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return partition;
		}
	}

	@Override
	public void createPresentation(TextPresentation presentation,
																	ITypedRegion region) {
		
		// Regions longer than 50 characters may be narrowed by Utils.getRegion; a null result
		// keeps the original region.
		if (region.getLength() > 50) {
			ITypedRegion temp = Utils.getRegion(region, viewer);
			if ( temp!= null) {
				region = temp;
			}
		}
    // Cleared over the final, possibly narrowed, region, before the inherited repair repaints it.
    removeFoldingPositions(region.getOffset(), region.getOffset() + region.getLength());    
		super.createPresentation(presentation, region);
	}  
  
	/*
	 * remove folding positions (because position is not correct anymore)
	 */      
  private void removeFoldingPositions(int offset, int end)
  {    
    try {   
      final String CATEGORY = "__dvt_folding_position";
      
      if(!fDocument.containsPositionCategory(CATEGORY))
        return;
      
      // Only positions that start within [offset, end) are removed, matching
      // VlogNonRuleBasedDamagerRepairer.
      Position[] positions = fDocument.getPositions(CATEGORY);
      for(int i = positions.length - 1; i >= 0; i--) {
        Position p = positions[i];
        if(p.getOffset() >= offset && p.getOffset() < end)
          fDocument.removePosition(CATEGORY, p);
      }
    }
    catch(Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
