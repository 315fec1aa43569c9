/*
 * Base for quick assist processors; it resolves the reflection project for the editor's project
 * through the plugin configuration's manager. checkSelection fails when no project is found, and
 * subclasses call it first so that rfProject is set before their own checks.
 */
package ro.evvono.edt.base.ui.editor.quickassist;

import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfProject;

public abstract class EAbstractQuickAssistProcessor extends DVTAbstractQuickAssistProcessor {

	protected RfProject rfProject;
	protected IEPluginConfig pluginConfig;

	/**
	 * Creates the processor for the given plugin configuration and text viewer.
	 */
	protected EAbstractQuickAssistProcessor(IEPluginConfig pluginConfig, ITextViewer viewer) {
		this.viewer = viewer;
		this.pluginConfig = pluginConfig;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor#loadProject()
	 */
	@Override
	public boolean checkSelection() {
		// project comes from the superclass; a null lookup result makes the selection check fail.
		rfProject = pluginConfig.getRfManager().getRfProject(project);

		if (rfProject == null) {
			return false;
		}
		return true;
	}

}
