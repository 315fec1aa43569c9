package ro.evvono.vlogdt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

/**
 * This hover returns no text or region itself. The tooltip content comes only from the
 * participants added through addParticipant.
 */
public class VlogTextHover implements ITextHover, IDVTHover {

	private ITextEditor editor;

	// Participants which contain the logic for building the tooltip 
	private List<ITextHoverParticipant> participants = new ArrayList<ITextHoverParticipant>(2);

	public VlogTextHover(ITextEditor editor) {
		this.editor = editor;
	}

	/**
	 * Each participant is bound to this hover's editor before it is added, so a participant must
	 * not be null.
	 */
	public void addParticipant(ITextHoverParticipant participant) {
		participant.setEditor(editor);
		participants.add(participant);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// DO NOTHING HERE - The content for the tooltip is constructed by the participants
		return null;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// DO NOTHING HERE
		return null;
	}

	/**
	 * Returns the live list, not a copy, so callers can change the set of participants.
	 */
	@Override
	public List<ITextHoverParticipant> getParticipants() {
		return participants;
	}

}
