package ro.evvono.dvt.diagrams.ch.editor;

/**
 * Collects a couple of items that need to be added to the editor.
 */
public class CHEditorContributors extends CHEditorContributorsCommon {
}
