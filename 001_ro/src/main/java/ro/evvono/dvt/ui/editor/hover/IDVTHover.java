package ro.evvono.dvt.ui.editor.hover;

import java.util.List;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;

/**
 * Hover that provides text hover participants.
 */

public interface IDVTHover {

    /**
     * Participants that contribute to this hover.
     */
    public List<ITextHoverParticipant> getParticipants();

}
