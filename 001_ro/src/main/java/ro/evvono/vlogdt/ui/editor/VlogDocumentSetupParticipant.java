package ro.evvono.vlogdt.ui.editor;

/**
 * Vlog specific DocumentSetupParticipant.
 */
public class VlogDocumentSetupParticipant 
             extends VlogDocumentSetupParticipantCommon {

	
}
