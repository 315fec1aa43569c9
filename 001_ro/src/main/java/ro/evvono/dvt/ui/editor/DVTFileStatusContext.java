/*
 * Abstract per-file editor context that pairs a source viewer configuration with a document setup
 * participant for subclasses.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

/**
 * Editor context for a file
 *
 * */
public abstract class DVTFileStatusContext {

	abstract public DVTSourceViewerConfiguration getViewerConfiguration();

	abstract public IDocumentSetupParticipant getDocumentSetupParticipant();

}
