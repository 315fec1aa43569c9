package ro.evvono.pssdt.ui.editor.hover;

/**
 * Contributes PSS element information to the editor hover.
 */
public class PSSTextHoverParticipant
{
}
