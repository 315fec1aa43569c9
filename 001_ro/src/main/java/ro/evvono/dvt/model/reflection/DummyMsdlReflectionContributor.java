/*
 * Supplies the MSDL nature id, a new single-language RfProject attached to the given
 * mixed-language project, and a new MSDL viewer configuration on each call, and ignores invocation
 * restore.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;

public class DummyMsdlReflectionContributor extends DummyBaseReflectionContributor {

	@Override
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	@Override
	public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject mixedProject) {
		// The new project keeps both the Eclipse project and its mixed-language container.
		return new RfProject(project, mixedProject);
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		return new MSDLSourceViewerConfiguration();
	}


	/**
	 * The project and build-path map are ignored, so no invocation state is restored.
	 */
	@Override
	public void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> buildPathAndFiles) {
		//nothing
	}

}
