/*
 * Keeps the editor and a list of hover participants. Each participant gets the editor before it is
 * stored, and getParticipants hands that live list to IDVTHover users. The ITextHover methods
 * return null, so this object supplies neither a region nor text itself.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

public class VlogTextHover implements ITextHover,IDVTHover {
	
	private ITextEditor editor;
	
	private List<ITextHoverParticipant> participants = new ArrayList<ITextHoverParticipant>(2);

	public VlogTextHover(ITextEditor editor) {
		this.editor = editor;
	}
	
	
	/**
	 * The editor is set first, so every stored participant already knows it; the same participant
	 * can be added twice.
	 */
	public void addParticipant(ITextHoverParticipant vartp) {
		vartp.setEditor(editor);
		participants.add(vartp);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return null;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return null;
	}

	// IDVTHover Impl
	@Override
	public List<ITextHoverParticipant> getParticipants() {
		return participants;
	}
}
