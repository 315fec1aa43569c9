/*
 * Opens a component diagram editor for a wrapped element within a project. Editor input comes from
 * a factory given the shared VlogCHModel instance and the caller's config.
 */
package ro.evvono.vlogdt.diagrams.chd;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class VlogCHDiagramHelper {

	public static void makeComponentDiagramFor(IDVTElementWrapper elementWrapper, IProject project, CHConfig config) {
		
		// Either argument being null silently opens nothing, so callers get no error.
		if (elementWrapper == null || project == null) return;
		
		DDiagramEditorUtils.getInstance().openInput(CHEditorFactory.forElement(elementWrapper, project, VlogCHModel.getInstance(), config, 2, true).createEditorInput());		
		
	}
	
}
