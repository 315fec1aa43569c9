package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.List;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Action executed when Go to Source item is clicked in the object's menu.
 */
public class DUMLGoToSourceMenuAction extends DMenuAction {

	List<GoToInfo> goToInfos;

	protected DUMLGoToSourceMenuAction(DDiagram diagram, List<GoToInfo> infos, String title) {
		super(diagram, title);
		this.goToInfos = infos;
	}

	@Override
	public boolean isVisible() {
		// A null or empty list hides the action, so run never sees an empty list.
		if (goToInfos == null || goToInfos.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		IProject project = getDiagram().getProject2();
		// A single target is opened with true; several targets are each opened with false.
		if (goToInfos.size() != 1) {
			for (GoToInfo goToInfo : goToInfos) {
				goToInfo.open(project, false);
			}
		} else {
			goToInfos.get(0).open(project, true);
		}
	}


	/**
	 * The source locations associated to this MenuItem.
	 */
	List<GoToInfo> infos;
	
	/**
	 * @return true if there is at least one source location to open.
	 */
	@Override
	public boolean isEnabled() {
		// A null or empty list disables the action, so run never reaches an empty list.
		if ((goToInfos == null) || goToInfos.isEmpty()) {
			return false;
		}
		
		return true;
	}
	
}
