package ro.evvono.dvt.diagrams.fsm.editor;

/**
 * Contains callback methods for dynamically contributing to the editor
 * 
 */
public class DFSMEditorContributors extends DFSMEditorContributorsCommon {

}
