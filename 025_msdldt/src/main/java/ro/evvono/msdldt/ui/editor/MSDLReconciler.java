/*
 * Works out which part of a partition must be recolored after an edit, then clears folding
 * delimiter positions in that part before the superclass recolors it with the scanner given to the
 * constructor. The damage covers the whole lines the edit touches, clipped to the partition.
 * Interpolation partitions, a changed partitioning and any exception fall back to the whole
 * partition.
 */
package ro.evvono.msdldt.ui.editor;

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

public class MSDLReconciler extends DefaultDamagerRepairer {

	private ITextViewer fTextViewer;

	public MSDLReconciler(ITokenScanner scanner, ITextViewer textViewer) {
		super(scanner);
		fTextViewer = textViewer;
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e,
			boolean documentPartitioningChanged) {
		try {
			// check for modifying the partition borders (e.g. converting
			// a string to code and inverse);
			int partitionStart = partition.getOffset();
			int partitionEnd = partitionStart + partition.getLength();

			if (documentPartitioningChanged) {
				return partition;
			}
			if ("__msdl_literal_interpol".equals(partition.getType())) {//$NON-NLS-1$
				return partition;
			}

			int inserted = e.getText() == null ? 0 : e.getText().length();
			int removed = e.getLength();
			int offset = e.getOffset();
			if (inserted < 0 && removed < 0) {
				return partition;
			}

			// Example: partition 100..300 and "ab" inserted at 150 on a line spanning 140..160
			// with its delimiter; start moves back to 140, end 152 moves forward to 160, giving a
			// region at offset 140 with length 20.
			int start = Math.max(removed > 0 ? offset - 1 : offset,
					partitionStart);
			int line = fDocument.getLineOfOffset(start);

			start = fDocument.getLineOffset(line);
			int end = Math.min(offset + inserted, partitionEnd);
			line = fDocument.getLineOfOffset(end);

			// getLineLength includes the line delimiter, so the damage runs through the end of
			// that line.
			end = fDocument.getLineOffset(line) + fDocument.getLineLength(line);
			end = Math.min(end, partitionEnd);

			start = Math.max(start, partitionStart);
			// Falls back to the whole partition when clipping leaves an empty range.
			if (end <= start) {
				return partition;
			}
			return new TypedRegion(start, end - start, partition.getType());
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}
		return partition;
	}

	@Override
	public void createPresentation(TextPresentation presentation,
			ITypedRegion region) {
		
		// When Utils.getRegion returns a region it replaces the one given, and both the folding
		// cleanup and the coloring use it.
		ITypedRegion newRegion = Utils.getRegion(region,
				fTextViewer);
		if (newRegion != null) {
			region = newRegion;
		}

		removeFoldingDelimiters(region.getOffset(), region.getOffset()
				+ region.getLength());
		
		super.createPresentation(presentation, region);
	}

	/**
	 * Removes the position where there are folding begin and end delimiters
	 * 
	 * @param startOffset
	 * @param endOffset
	 */
	private void removeFoldingDelimiters(int startOffset, int endOffset) {
		try {
			// Without the folding position category there is nothing to remove.
			if (!fDocument
					.containsPositionCategory("__dvt_folding_position")) { //$NON-NLS-1$
				return;
			}

			Position[] positions = fDocument
					.getPositions("__dvt_folding_position"); //$NON-NLS-1$

			for (int i = positions.length - 1; i >= 0; i--) {
				Position position = positions[i];
				// Only positions whose offset lies in [startOffset, endOffset) are removed; a
				// position that starts before the range is kept even if it reaches into it.
				if (position.getOffset() >= startOffset
						&& position.getOffset() < endOffset) {
					fDocument
							.removePosition(
									"__dvt_folding_position", //$NON-NLS-1$
									position);
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
