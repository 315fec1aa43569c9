package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Action executed when Go to Source item is clicked in the object's menu.
 * 
 */
public class DUMLGoToSourceMenuAction extends DMenuAction {

	/**
	 * The source locations associated to this MenuItem.
	 */
	List<GoToInfo> infos;

	/**
	 * Creates a new Go to Source MenuAction.
	 */
	protected DUMLGoToSourceMenuAction(DDiagram diagram, List<GoToInfo> infos, String text) {
		super(diagram, text);
		this.infos = infos;
	}
	
	/**
	 * @return true if there is at least one source location to open.
	 */
	@Override
	public boolean isEnabled() {
		// A null or empty list disables the action, so run never reaches an empty list.
		if ((infos == null) || infos.isEmpty()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Executed when the MenuAction is clicked.
	 */
	@Override
	public void run() {
		IProject project = getDiagram().getProject2();
		
		// With several locations each one is opened with false; a single location is opened with
		// true.
		if (infos.size() != 1) {
			for (GoToInfo info : infos) {
				info.open(project, false);
			}
			return;
		}
		
		infos.get(0).open(project, true);				
	}
	
}
