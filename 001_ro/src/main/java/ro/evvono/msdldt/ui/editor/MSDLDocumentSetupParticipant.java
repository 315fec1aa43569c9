/*
 * Uses the inherited M-SDL document setup unchanged, adding no members.
 */
package ro.evvono.msdldt.ui.editor;

public class MSDLDocumentSetupParticipant extends MSDLDocumentSetupParticipantCommon {

}
