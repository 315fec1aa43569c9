/*
 * Supplies the VHDL editor's source viewer configuration on top of the shared VHDL reflection
 * contributor behaviour.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

public class VhdlReflectionContributor extends VhdlReflectionContributorCommon {

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		return new VhdlSourceViewerConfiguration();
	}

	

}
