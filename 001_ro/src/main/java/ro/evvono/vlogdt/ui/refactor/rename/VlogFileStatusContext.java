/*
 * Gives the rename status view a Verilog document setup participant and source viewer
 * configuration, creating new objects on every call.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

public class VlogFileStatusContext extends DVTFileStatusContext {
	
	/**
	 * @return a source viewer configuration
	 */
	public VlogSourceViewerConfiguration createSourceViewerConfiguration() {
		return new VlogSourceViewerConfiguration();
	}
	
	@Override
	public IDocumentSetupParticipant getDocumentSetupParticipant() {
		return new VlogDocumentSetupParticipant();
	}
	
	/**
	 * Delegates to createSourceViewerConfiguration, so a subclass that overrides that method also
	 * changes what this returns.
	 */
	@Override
	public DVTSourceViewerConfiguration getViewerConfiguration() {
		return createSourceViewerConfiguration();
	}
	
	
}
