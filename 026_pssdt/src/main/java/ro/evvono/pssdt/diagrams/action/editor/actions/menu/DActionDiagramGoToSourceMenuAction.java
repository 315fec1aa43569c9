/*
 * Menu item that opens every collected source marker in the diagram's project. It is shown only
 * when at least one marker exists.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions.menu;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

public class DActionDiagramGoToSourceMenuAction extends DMenuAction {
	List<GoToInfo> markers;

	protected DActionDiagramGoToSourceMenuAction(DDiagram diagram, List<GoToInfo> markers) {
		super(diagram, DActionDiagramMessages.goToSourceTitle);
		this.markers = markers;
	}

	@Override
	public boolean isVisible() {
		if (markers == null || markers.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		IProject project = getDiagram().getProject2();
		// A single marker is opened with true as the second argument, while two or more markers
		// are each opened with false.
		if (markers.size() != 1) {
			for (GoToInfo marker : markers) {
				marker.open(project, false);
			}
		} else {
			markers.get(0).open(project, true);
		}
	}
}
