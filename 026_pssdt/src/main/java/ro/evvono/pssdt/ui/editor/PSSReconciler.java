package ro.evvono.pssdt.ui.editor;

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

/**
 * Damager and repairer for PSS that limits repair to the lines touched by an edit and to the
 * visible area.
 */
public class PSSReconciler extends DefaultDamagerRepairer {

  private ITextViewer fTextViewer;

  public PSSReconciler(ITokenScanner scanner, ITextViewer textViewer) {
    super(scanner);
    this.fTextViewer = textViewer;
  }

  /**
   * Computes the damaged region as the lines touched by the change, limited to
   * the given partition. Expansion partitions and partitioning changes damage
   * the whole partition.
   */
  @Override
  public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {

    try {
      // original partition offset
      int partitionStart = partition.getOffset();
      int partitionEnd = partitionStart + partition.getLength();

      // A partitioning change can move partition borders, so line-level damage would be too small.
      if (documentPartitioningChanged) {
        return partition;
      }
      
      // expansion regions are always damaged as a whole
      if ("__pss_expansion".equals(partition.getType())) {
        return partition;
      }

      // the event text may be null
      int inserted = (e.getText() == null) ? 0 : e.getText().length();
      int removed = e.getLength();
      int offset = e.getOffset();

      if (inserted < 0 && removed < 0) {
        return partition;
      }

      // trick: if we deleted some lines we actually need to retokenize the line before
      int start = Math.max(removed > 0 ? offset - 1 : offset, partitionStart);
      int line = fDocument.getLineOfOffset(start);
      start = fDocument.getLineOffset(line);

      int end = Math.min(offset + inserted, partitionEnd);
      line = fDocument.getLineOfOffset(end);
      // end = end of current line
      end = fDocument.getLineOffset(line) + fDocument.getLineLength(line);
      end = Math.min(end, partitionEnd);
      // keep start within the partition
      start = Math.max(start, partitionStart);

      if (end <= start) {
        // something wrong ... e.g. start line = end line,
        // document is empty and the user hits BACKSPACE
        return partition;
      }

      return new TypedRegion(start, end - start, partition.getType());
    } catch (Exception x) {
      // Any failure is logged and the whole partition is repaired instead.
      DVTLogger.INSTANCE.logError(x);
    }
    return partition;
  }

  @Override
  public void createPresentation(TextPresentation presentation, ITypedRegion region) {
    // restrict the region to the visible area of the viewer

    ITypedRegion newRegion = Utils.getRegion(region, fTextViewer);

    if (newRegion != null)
      region = newRegion;

    // Folding positions inside the repaired range are dropped before styling, since they are not
    // removed on their own.
    removeFoldingDelimiters(region.getOffset(), region.getOffset() + region.getLength());

    super.createPresentation(presentation, region);
  }

  /**
   * Removes foldings delimiters from the specified offset range. This is used in order to remove manually added invisible
   * position regions that do not get removed.
   */
  private void removeFoldingDelimiters(int start, int end) {
    Position[] positions;
    try {
      if (fDocument.containsPositionCategory("__dvt_folding_position")) {
        positions = fDocument.getPositions("__dvt_folding_position");
      } else {
        return;
      }

      // Iterating backwards while removing from the document's own position set.
      for (int i = positions.length - 1; i >= 0; i--) {
        Position position = positions[i];
        if (position.getOffset() >= start && position.getOffset() < end) {
          fDocument.removePosition("__dvt_folding_position", position);
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

}
