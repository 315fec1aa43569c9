package ro.evvono.dvt.ui.buildconfig.editor.hover;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

/**
 * Hover for the build-config editor; all word lookup and formatting is inherited, and this
 * subclass adds no hover participants.
 */
public class BCTextHover extends BCTextHoverCommon implements IDVTHover {

	public BCTextHover(final ITextEditor editor) {
		super(editor);
	}

	@Override
	protected void reportPosition(final ITextViewer viewer, final int line, final int col) {
		// only called while testing, nothing to do here
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		// no participants for BC
		return null;
	}
}
