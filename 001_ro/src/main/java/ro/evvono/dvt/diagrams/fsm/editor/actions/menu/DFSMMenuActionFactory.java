/*
 * Builds context-menu entries for jumping to the source locations of a selected FSM diagram
 * element. createMenuItems checks the diagram and takes one element from the selection set.
 * buildMenuItems then converts that element to an FSM view selectable and reads its go-to infos. A
 * single location gives one action under the shared go-to-source title. Several locations give one
 * action per location, each labelled by its described location and wrapped in a cascade under that
 * title. A missing diagram, selection, selectable or location yields an empty list.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Factory used by Menu manager to create menu actions.
 *
 */
public final class DFSMMenuActionFactory {

	private DFSMMenuActionFactory() {}
	
	/**
	 * Main Factory class method.
	 * Creates the menu items for the first selected element.
	 * @return menu items for the menu manager.
	 */
	public static List<DMenuItem> createMenuItems(final Set<DSelectable> selectableSet, final DDiagram diagram) {
		if (diagram == null) {
			return Collections.emptyList();
		}
		// Only the first element the set's stream yields is used, so any other selected elements
		// get no menu entries.
		final DSelectable selectable = selectableSet.stream().findFirst().orElse(null);
		if (selectable == null) {
		  return Collections.emptyList();
		}
  	return buildMenuItems(selectable, diagram);
	}
	
	/**
	 * Creates go-to-source actions for an FSM selectable.
	 */
	private static List<DMenuItem> buildMenuItems(final DSelectable selectable, final DDiagram diagram) {
	  final IFSMViewSelectable fsmSelectable = FSMDrawUtils.asViewSelectable(selectable);
	  if (fsmSelectable == null) {
	    return Collections.emptyList();
	  }
	  
	  final Collection<GoToInfo> goToInfos = fsmSelectable.getGoToInfos();
	  if ((goToInfos == null) || goToInfos.isEmpty()) {
	    return Collections.emptyList();
	  }
	  
	  // For example, two locations produce one cascade that holds two actions, while one location
	  // produces a flat item.
	  if (goToInfos.size() == 1) {
	  final DFSMGoToSourceMenuAction goToSourceMenuAction = new DFSMGoToSourceMenuAction(diagram, goToInfos.iterator().next(), DFSMActionMessages.goToSourceTitle);
	    return Collections.singletonList(goToSourceMenuAction);
	  } else {
	    final List<DMenuItem> actions = new ArrayList<DMenuItem>(goToInfos.size());
	    for (GoToInfo info : goToInfos) {
	      final DFSMGoToSourceMenuAction goToSourceMenuAction = new DFSMGoToSourceMenuAction(diagram, info, DFSMGoToSourceMenuAction.describeLocation(info));
	      actions.add(goToSourceMenuAction);
	    }
	    final DMenuCascade cascade = new DMenuCascade(DFSMActionMessages.goToSourceTitle, actions);
	    return Collections.singletonList(cascade);
	  }
	}
	
}
