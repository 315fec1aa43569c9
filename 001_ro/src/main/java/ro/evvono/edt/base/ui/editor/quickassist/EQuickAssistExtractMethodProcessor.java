/*
 * Supplies the extract-method processor with a text selection built from the viewer's range. The
 * range end is converted to a document offset with LSUtils and paired with the inherited offset
 * and document, and every accessor reads them live when it is called.
 */
package ro.evvono.edt.base.ui.editor.quickassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;

public class EQuickAssistExtractMethodProcessor extends EQuickAssistExtractMethodProcessorCommon {

	public EQuickAssistExtractMethodProcessor(IEPluginConfig pluginConfig, ITextViewer viewer, ITextEditor editor) {
		super(pluginConfig, viewer, editor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.edt.base.ui.editor.quickassist.EQuickAssistExtractMethodProcessorCommon#createTextSelection()
	 */
	@Override
	protected ISelection createTextSelection() {
		return new ITextSelection() {

			@Override
			public boolean isEmpty() {

				// The selection is empty when the viewer has no range or when the range starts and
				// ends at the same position.
				if (viewer.getRange() != null
						&& !viewer.getRange().getStart().equals(viewer.getRange().getEnd())) {
					return false;
				}
				return true;
			}

			@Override
			public String getText() {
				try {
					if (document == null) {
						return null;
					}
					// Reads from offset for getLength characters; a bad location is logged and
					// null is returned.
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
				// Length is the range end, converted to an offset, minus the inherited offset; for
				// example, an end at 140 with offset 100 gives 40.
				if(viewer.getRange() == null) {
					return 0;
				}
				return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getEnd()) - offset;
			}

			@Override
			public int getStartLine() {
				try {
					// -1 signals that there is no document or that the offset lies outside it.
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
					// For example, offset 100 with length 40 takes the line of offset 139, and a
					// zero length uses the offset itself.
					return document == null ? -1 : document.getLineOfOffset(length > 0 ? offset + length - 1 : offset);
				} catch (BadLocationException ex) {
					return -1;
				}
			}
		};
	}

}
