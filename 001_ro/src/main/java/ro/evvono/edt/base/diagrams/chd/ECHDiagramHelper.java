/*
 * Opens a diagram editor for a wrapped element within a project, after handing the plugin
 * configuration to the shared ECHModel singleton that the editor input is built from.
 */
package ro.evvono.edt.base.diagrams.chd;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;

public class ECHDiagramHelper {
	
	/** Static method to create and open a component diagram given a project and an element wrapper
	 *
	 */
	public static void makeComponentDiagramFor(IEPluginConfig pluginConfig, IDVTElementWrapper wrapper, IProject project, CHConfig config) {

		// Nothing opens when wrapper or project is null; pluginConfig and config are passed on
		// unchecked.
		if ((wrapper != null) && (project != null)) {
			// Set first so the singleton passed to the factory below already holds this
			// configuration.
			ECHModel.getInstance().setPluginConfig(pluginConfig);
			DDiagramEditorUtils.getInstance().openInput(CHEditorFactory.forElement(wrapper, project, ECHModel.getInstance(), config, 2,true).createEditorInput());
		}
	}
}
