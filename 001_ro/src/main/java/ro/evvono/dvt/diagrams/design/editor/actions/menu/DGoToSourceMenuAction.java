/*
 * Opens one go-to location in the diagram's project when run. A location that carries a breadcrumb
 * element also needs the active diagram editor, whose hash code is passed along with the
 * go-to-action breadcrumb context.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;

/**
 * Opens the source location described by the given go-to info.
 * 
 */
public class DGoToSourceMenuAction extends DGoToSourceMenuActionCommon {

	protected DGoToSourceMenuAction(Set<DSelectable> selectable, GoToInfo info, DDiagram diagram, String name) {
		super(selectable, info, diagram, name);
	}

	@Override
	public void run() {
		if (goToInfo == null)
			return;
		
		if (goToInfo instanceof GoToInfoWithBreadcrumbElement) {
			DDiagramEditor diagramEditor = DiagramsManager.INSTANCE.getActiveDiagramEditor();
			// With no active diagram editor, a breadcrumb location is not opened at all.
			if (diagramEditor == null)
				return;
			
			((GoToInfoWithBreadcrumbElement)goToInfo).open(getDiagram().getProject2(), true, UpdateBreadcrumbContext.DIAGRAM_GO_TO_ACTION, diagramEditor.hashCode());
		} else {
			goToInfo.open(getDiagram().getProject2(), true);
		}
	}

}
