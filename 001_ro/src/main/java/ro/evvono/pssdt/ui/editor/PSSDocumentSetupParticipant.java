package ro.evvono.pssdt.ui.editor;

/**
 * Sets-up a PSS document partitioner.
 */
public class PSSDocumentSetupParticipant extends PSSDocumentSetupParticipantCommon{
}
