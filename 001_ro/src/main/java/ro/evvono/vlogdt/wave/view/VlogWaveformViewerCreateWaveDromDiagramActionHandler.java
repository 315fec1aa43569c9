/*
 * Editor action that exports a WaveDrom diagram for the element under the cursor as a comment and
 * inserts it into the document at the start of the cursor's line. Null or empty export text is
 * dropped. Otherwise the text is indented to match that line and given an extra line separator at
 * the end.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveformViewerExportWaveDromService;

public class VlogWaveformViewerCreateWaveDromDiagramActionHandler extends AbstractVlogWaveViewEditorActionHandler {

	public VlogWaveformViewerCreateWaveDromDiagramActionHandler(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	/**
	 * The action is enabled only when the inherited check passes and the empty-waveform helper
	 * allows actions for this project.
	 */
	@Override
	public boolean isEnabled() {
		if (super.isEnabled()) {
			return EmptyWaveformViewerUtils.shouldEnableActionsForEmptyWaveform(getProject());
		}
		
		return false;		
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int elementOffset) {		
		// get the wave json comment from the editor
		String waveJsonComment = WaveformViewerExportWaveDromService.exportFromEditor(elementAndScope, editor, elementOffset);
		if ((waveJsonComment == null) || waveJsonComment.isEmpty()) {        	
        	return;        	
        }
		
		// insert the comment at the right position
		IDocument doc = getDocument();
		// With no document there is nowhere to insert, so the exported text is discarded.
		if (doc == null) {
			return;
		}
		
		// indent the wavejson comment
		String indent = DVTDocumentUtils.getLineIndent(elementOffset, doc);
		// When the current line has no indent, the text is inserted exactly as exported.
		if (!indent.isEmpty()) {
			waveJsonComment = DVTDocumentUtils.indentLines(waveJsonComment, indent, false);
		}
		
		// also append extra new line at the end
		waveJsonComment = waveJsonComment + System.lineSeparator();
		
		// now insert at the current line
		DVTDocumentUtils.insertTextAtLineStart(waveJsonComment, doc, elementOffset);
	}

}
