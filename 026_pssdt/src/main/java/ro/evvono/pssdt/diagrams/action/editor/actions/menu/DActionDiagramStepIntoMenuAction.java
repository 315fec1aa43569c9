/*
 * Offers a step-into item on activity diagrams. When run, it opens an activity diagram for each
 * collected element path that resolves to a struct in the diagram's project, passing getCopy of
 * the current preference bundle.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions.menu;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.pssdt.diagrams.action.ActionDiagramHelper;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;
import ro.evvono.pssdt.model.reflection.RfStruct;

/**
 * step into action for composite actions
 */
public class DActionDiagramStepIntoMenuAction extends DMenuAction {
	private List<RfElementPath> elementPaths;

	protected DActionDiagramStepIntoMenuAction(DDiagram diagram, List<RfElementPath> elementPaths) {
		super(diagram, DActionDiagramMessages.stepIntoTitle);
		this.elementPaths = elementPaths;
	}

	@Override
	public boolean isVisible() {
		// Both checks repeat what the factory already ensures, so an item built with an empty list
		// or on another diagram type stays hidden.
		if (!(diagram instanceof ActivityDiagram)) {
			return false;
		}
		if (elementPaths == null || elementPaths.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		if (!(diagram instanceof ActivityDiagram)) {
			return;
		}

		IProject project = getProject();
		for (RfElementPath elementPath : elementPaths) {
			IRfNamedElement namedElement = elementPath.toNamedElement(project);
			// Paths that resolve to anything other than a struct, including null, are skipped
			// without error.
			if (!(namedElement instanceof RfStruct)) {
				continue;
			}
			ActionDiagramHelper.makeActivityDiagramFor((RfStruct) namedElement,
					((ActivityDiagram) diagram).getPreferenceBundle().getCopy(), false);
		}
	}
}
