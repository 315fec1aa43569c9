/*
 * Supplies the VHDL source viewer configuration and VHDL document setup participant to the shared
 * file status context, creating a new instance on every call.
 */
package ro.evvono.vhdldt.ui.refactor.rename;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;

import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * Specific context for VHDL files.
 */
public class VhdlFileStatusContext extends DVTFileStatusContext {

	@Override
	public VhdlSourceViewerConfiguration getViewerConfiguration() {
		return new VhdlSourceViewerConfiguration();
	}

	public IDocumentSetupParticipant getDocumentSetupParticipant() {
		return new VhdlDocumentSetupParticipant();
	}
}
