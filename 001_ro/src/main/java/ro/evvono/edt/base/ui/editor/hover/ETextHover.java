/*
 * Collects hover participants for one text editor and hands each of them that editor as it is
 * added. The participants are exposed through getParticipants, while this class's own ITextHover
 * methods return null.
 */
package ro.evvono.edt.base.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

public class ETextHover implements ITextHover, IDVTHover {

	private ITextEditor editor;

	private List<ITextHoverParticipant> participants = new ArrayList<>(2);

	public ETextHover(ITextEditor editor) {
		this.editor = editor;
	}

	/**
	 * The editor is set on the participant before it is stored, so every listed participant
	 * already has it; duplicates are not checked.
	 */
	public void addParticipant(ITextHoverParticipant participant) {
		participant.setEditor(editor);
		participants.add(participant);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return null;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return null;
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		return participants;
	}

}
