/*
 * Connects the E language to the reflection framework by naming the project nature it serves,
 * building one E reflection project per Eclipse project, and supplying the editor's source viewer
 * configuration, while leaving invocation restore empty.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * A dummy reflection contributor for the E language.
 */
public class DummyEReflectionContributor extends DummyBaseReflectionContributor {

	@Override
	public String getNature() {
		return "ro.evvono.edt.enature";
	}

	@Override
	public IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject mixedLangProject) {
		// Each call builds a new RfProject registered with the RfManager singleton.
		return new RfProject(project, mixedLangProject, RfManager.getInstance());
	}

	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration() {
		// Builds a fresh configuration on every call.
		return new ESourceViewerConfiguration(EPluginConfig.getInstance(), null);
	}
 
	/**
	 * Empty body, so the build-config files passed in are ignored.
	 */
	@Override
	public void restoreInvocationsInfo(IProject project, final Map<String, BCFileInstance> bcFiles){
	}
}
