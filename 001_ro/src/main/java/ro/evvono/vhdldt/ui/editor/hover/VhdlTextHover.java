package ro.evvono.vhdldt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

/**
 * Text hover to be used with VHDL editor.
 * 
 */
public class VhdlTextHover implements ITextHover, IDVTHover {

	/**
	 * The editor we work for.
	 */
	private ITextEditor editor;

	/**
	 * The list of participants.
	 */
	private List<ITextHoverParticipant> participants = new ArrayList<>(2); /* EXPLICIT_NO_PMD */

	/**
	 * Constructor.
	 * 
	 * @param editor
	 *            the editor to work for
	 */
	public VhdlTextHover(final ITextEditor editor) {
		this.editor = editor;
	}

	/**
	 * The participant is bound to this hover's editor before it is stored, so it never sees a null
	 * editor from this path.
	 */
	public void addParticipant(final ITextHoverParticipant participant) {
		participant.setEditor(editor);
		participants.add(participant);
	}

	@Override
	public String getHoverInfo(final ITextViewer textViewer, final IRegion hoverRegion) {
		// Returns null, so all tooltip content comes from the participants.
		return null;
	}

	@Override
	public IRegion getHoverRegion(final ITextViewer textViewer, final int offset) {
		return null;
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		return participants;
	}

}
