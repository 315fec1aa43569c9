/*
 * Concrete build config hover that takes all word lookup and formatting from BCTextHoverCommon,
 * ignores the position reports it gets during tests and offers no participants.
 */
package ro.evvono.dvt.ui.buildconfig.editor.hover;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

/**
 * Build config hover that reports no positions and has no participants.
 */
public class BCTextHover extends BCTextHoverCommon implements IDVTHover {
	public BCTextHover(ITextEditor editor) {
		super(editor);
	}

	@Override
	protected void reportPosition(ITextViewer viewer, int line, int column) {
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		// Callers get null, not an empty list.
		return null;
	}
}
