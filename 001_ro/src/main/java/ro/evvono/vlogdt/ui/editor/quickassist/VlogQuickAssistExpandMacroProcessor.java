/*
 * Supplies the selection used by the common expand-macro checks, building it from the viewer's
 * range and the processor's offset. The anonymous selection reads offset, document and the range
 * on every call, so its values follow the processor's current state.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

public class VlogQuickAssistExpandMacroProcessor extends VlogQuickAssistExpandMacroProcessorCommon {

	public VlogQuickAssistExpandMacroProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected ITextSelection getSelection() {
		return new ITextSelection() {

			@Override
			public boolean isEmpty() {
				// selection is empty if there is no range or the range start equals its end
				if(viewer.getRange() == null || viewer.getRange().getStart().equals(viewer.getRange().getEnd())){
					return true;
				}
				return false;
			}

			@Override
			public String getText() {
				try {
					if(document == null) return null;
					// A null document gives null text, and a range outside the document is logged
					// and also gives null.
					return document.get(offset, getLength());
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}

				return null;
			}

			@Override
			public int getOffset() {
				return offset;
			}

			@Override
			public int getLength() {
				if(viewer.getRange() == null){
					return 0;
				}
				// The range end position is converted to a document offset and the start offset
				// subtracted; with offset 40 and a range end at 52 the length is 12.
				return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getEnd()) - offset;
			}
			@Override
			public int getStartLine() {
				try {
					// -1 stands for a missing document or an offset outside it.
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
					// With offset 40 and length 12 the last character is at 51; a zero length uses
					// the offset's own line.
					return document == null ? -1 : document.getLineOfOffset(length > 0 ? offset + length - 1 : offset);
				} catch (BadLocationException ex) {
					return -1;
				}
			}
		};
	}
}
