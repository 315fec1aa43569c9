package ro.evvono.vhdldt.ui.editor;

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
 * Damager/repairer for VHDL partitions that limits the damage of a change to the changed lines.
 */
public class VhdlReconciler extends DefaultDamagerRepairer {

  private ITextViewer viewer;

  public VhdlReconciler(ITokenScanner scanner, ITextViewer viewer) {
    super(scanner);
    this.viewer = viewer;
  }

  /**
   * Computes the region to be re-highlighted for a document change.
   * <i>Damage is enough to be computed for the lines where the change occurred</i>
   */
  @Override
  public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
    try {

      final int partitionBegin = partition.getOffset();
      final int partitionEnd = partitionBegin + partition.getLength();

      if (documentPartitioningChanged) {
        /* Whole partition was modified */
        return partition;
      }

      /* Text is the next code that repairer will parse */
      String text = e.getText();
      int textLen = text == null ? 0 : text.length();
      int eventLen = e.getLength();

      // Text length is never negative, so this branch is taken only when both lengths are invalid.
      if (textLen < 0 && eventLen < 0) {
        /* Don't know what happened ... */
        return partition;
      }

      // the damage point from where the repairer/reconciler will parse the document to create the re-highlighting
      int damangePoint;
      // With a replacement the start is moved one character back, so a token joined to the text
      // before the removed range is re-scanned.
      if (eventLen > 0) {
        // if text was replaced then make the damage point the point before the replaced text
        damangePoint = e.getOffset() - 1;
      } else {
        // if it is an add operation make the damage point to be the point inside the actual added text
        damangePoint = e.getOffset();
      }

      // make the damage point to be at least as big as the partition beginning
      damangePoint = Math.max(damangePoint, partitionBegin);

      // get the line for the damage point
      int damageLine = fDocument.getLineOfOffset(damangePoint);

      // get the damage line beginning - that is used afterwards to calculate the damage region
      int startDamageLine = fDocument.getLineOffset(damageLine);

      // mark that the reconciler will at least re-parse the damage line aswell because the content of the line may have changed
      // NOTE: this is important especially for comment/strings at the beginning of the line
      // NOTE: the problem here is that the getDamageRegion method should return a single region and not multiple regions

      // the end damage point is the end of the inserted text, but not past the partition end
      int damangePoint1 = Math.min(e.getOffset() + textLen, partitionEnd);
      // get the line for the damage point
      int damageLine1 = fDocument.getLineOfOffset(damangePoint1);

      // get the damage line beginning
      int startDamageLine1 = fDocument.getLineOffset(damageLine1);
      // get the length of the line
      int lengthDamageLine1 = fDocument.getLineLength(damageLine1);
      // see if the partition end point is less than the computed end damage point
      int stopDamagePoint1 = Math.min(startDamageLine1 + lengthDamageLine1, partitionEnd);

      // the start point should never be less than the begin of the partition
      startDamageLine = Math.max(startDamageLine, partitionBegin);

      /* At this point the startDamagePoint should be at the beginning of a line and the endDamagePoint at the end of a line */
      if (stopDamagePoint1 <= startDamageLine) {
        /* Empty damage region: repair the whole partition */
        return partition;
      }

      // the region to repair is between the start damagePoint and end damage point marked above
      return new TypedRegion(startDamageLine, stopDamagePoint1 - startDamageLine, partition.getType());

    } catch (Exception ex) {
      // Any failure while computing lines falls back to repairing the whole partition.
      DVTLogger.INSTANCE.logError(ex);
    }

    return partition;
  }

  /**
   * Creates the highlighting for a region, after removing the folding positions inside it.
   */
  @Override
  public void createPresentation(TextPresentation presentation, ITypedRegion region) {
    // When an overlapping region is found it replaces the requested one, so highlighting and
    // folding are rebuilt over that wider region.
    ITypedRegion overlappingRegion = Utils.getRegion(region, viewer);

    if (overlappingRegion != null) {
      region = overlappingRegion;
    }
    /* The folding positions inside the region are recreated while the region is scanned again */
    removeFoldingPositions(region.getOffset(), region.getOffset() + region.getLength());
    super.createPresentation(presentation, region);
  }

  /**
   * Remove the folding positions that start between begin and end; they will be recreated.
   */
  private void removeFoldingPositions(int begin, int end) {
    try {
      if (fDocument.containsPositionCategory("__dvt_folding_position")) {
        final Position[] positions = fDocument.getPositions("__dvt_folding_position");
        // Iterates backwards over a copy of the positions so removing entries does not disturb the
        // remaining indices.
        for (int i = positions.length - 1; i >= 0; i--) {
          Position position = positions[i];
          // Only positions starting inside [begin, end) are removed; positions starting earlier
          // that reach into the region are kept.
          if (position.getOffset() >= begin) {
            if (position.getOffset() < end) {
              fDocument.removePosition("__dvt_folding_position", position);
            }
          }
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
