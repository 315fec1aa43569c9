/*
 * Keeps an editor and an ordered list of hover participants for it; addParticipant hands each
 * participant that editor before storing it, and getParticipants exposes that same list object.
 * Both ITextHover methods return null, so any hover content comes only from the participants.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;

public class VhdlTextHover implements ITextHover, IDVTHover {
    private ITextEditor editor;
    private List<ITextHoverParticipant> participants;

    public VhdlTextHover(ITextEditor editor) {
        // Capacity 2 only sizes the backing array at the start; more participants can still be
        // added.
        participants = new ArrayList<>(2);
        this.editor = editor;
    }

    /**
     * Adds a participant to the default list of participants.
     *
     * @param participant The participant to be added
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

    /**
     * @return the list of participant for this hover
     */
    @Override
    public List<ITextHoverParticipant> getParticipants() {
        return participants;
    }

}
