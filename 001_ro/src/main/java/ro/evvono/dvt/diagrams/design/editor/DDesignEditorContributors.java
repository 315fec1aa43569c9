/*
 * Empty subclass that inherits all design editor contributor behaviour from
 * DDesignEditorContributorsCommon.
 */
package ro.evvono.dvt.diagrams.design.editor;

public class DDesignEditorContributors extends DDesignEditorContributorsCommon {
}
