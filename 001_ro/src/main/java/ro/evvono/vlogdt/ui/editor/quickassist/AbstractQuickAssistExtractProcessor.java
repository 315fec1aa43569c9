/*
 * Gives the Verilog extract processors a text selection built from the viewer's current range. The
 * returned anonymous selection reads the range on every call, so it follows changes to the range.
 * Its length is the range end, converted to a document offset, minus the inherited offset.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Verilog extract processor whose selection is built from the requested range.
 */
public abstract class AbstractQuickAssistExtractProcessor extends AbstractQuickAssistExtractProcessorCommon {

	protected AbstractQuickAssistExtractProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	public ISelection getSelection() {

		return new ITextSelection() {

			@Override
			public boolean isEmpty() {
				// A missing range, or one whose start equals its end, counts as empty.
				if (viewer.getRange() == null || viewer.getRange().getStart().equals(viewer.getRange().getEnd())) {
					return true;
				}

				return false;
			}

			@Override
			public String getText() {
				try {
					if (document == null) {
						return null;
					}

					return document.get(offset, getLength());
				} catch (BadLocationException ex) {
					DVTLogger.INSTANCE.logError(ex);
				}

				return null;
			}

			@Override
			public int getOffset() {
				return offset;
			}

			@Override
			public int getLength() {
				if (viewer.getRange() == null) {
					return 0;
				}

				// Example: an offset of 10 and a range end that converts to offset 25 give a
				// length of 15.
				return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getEnd()) - offset;
			}
			@Override
			public int getStartLine() {
				try {
					// Gives -1 when there is no document or when the offset lies outside it.
					return document == null ? -1 : document.getLineOfOffset(offset);
				} catch (BadLocationException ex) {
					return -1;
				}
			}

			@Override
			public int getEndLine() {
				try {
					// The end line is that of the last selected character.
					int length = getLength();
					// Example: offset 10 with length 5 covers offsets 10 to 14, so the line of
					// offset 14 is used; a length of zero uses the line of the offset itself.
					return document == null ? -1 : document.getLineOfOffset(length > 0 ? offset + length - 1 : offset);
				} catch (BadLocationException ex) {
					return -1;
				}
			}
		};
	}
}
