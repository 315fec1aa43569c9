/*
 * Turns one menu action kind into menu items for the base class's menu-building logic, through a
 * lazily created single instance. Each kind maps to one action object built from the selection and
 * the diagram. That item is returned only when the action reports itself visible; otherwise the
 * result is null. Go-to-source items come straight from the base class.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Associates the menu action with the containing menu item.
 * 
 */
public final class DMenuActionFactory extends DMenuActionFactoryCommon {

	private static DMenuActionFactory instance;

	private static final Object lock = new Object();

	public static DMenuActionFactory getInstance() {
		// The instance is created on the first call, and later calls return the stored one.
		if (instance == null) {
			synchronized (lock) {
				instance = new DMenuActionFactory();
			}
		}
		return instance;
	}

	private DMenuActionFactory() {
		// Private empty constructor.
	}

	@
	Override
	protected List<DMenuItem> createItems(final DMenuActionKind action, final Set<DSelectable> selected,
			DDiagram diagram) {
		// A null kind gives no items.
		if (null == action) {
			return null;
		}

		List<DMenuItem> actions = new ArrayList<DMenuItem>();
		switch (action) {
		case SEPARATOR: {
			actions.add(DMenuSeparator.INSTANCE);

			break;
		}

		case GO_TO_SOURCE: {
			// Returned directly, so the go-to-source list skips the single-visible-item check at
			// the end; it may be empty, hold one action, or hold a cascade.
			return getGoToSourceItems(selected, diagram);
		}
		
		case GO_TO_DECLARATION: {
			actions.add(new DGoToDeclarationMenuAction(selected, diagram));
			break;
		}
		
		case STEP_INTO: {
			actions.add(new DStepIntoMenuAction(selected, diagram));

			break;
		}

		case STEP_OUT: {
			actions.add(new DStepOutMenuAction(diagram));

			break;
		}

		case SHOW_CONNECTIONS: {
			actions.add(new DShowConnectionsAroundMenuAction(selected, diagram));

			break;
		}

		case SHOW_CONNECTIONS_BETWEEN: {
			// Both connections-between kinds use the same class; only the final flag differs.
			actions.add(new DShowConnectionsBetweenMenuAction(selected, diagram, false));

			break;
		}

		case SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC: {
			actions.add(new DShowConnectionsBetweenMenuAction(selected, diagram, true));

			break;
		}

		case DELETE: {
			actions.add(new DDeleteMenuAction(selected, diagram));

			break;
		}

		case EXPAND: {
			actions.add(new DExpandMenuAction(selected, diagram));

			break;
		}

		case COLLAPSE: {
			actions.add(new DCollapseMenuAction(selected, diagram));

			break;
		}

		case SHOW_SOURCES: {
			actions.add(new DShowSourceMenuAction(selected, diagram));

			break;
		}

		case SHOW_DESTINATIONS: {
			actions.add(new DShowDestinationMenuAction(selected, diagram));

			break;
		}
		case ADD: {
			actions.add(new DAddToWaveformViewerMenuAction(selected, diagram));
			break;
		}
		case ADD_WITH_DRIVERS: {
			actions.add(new DAddWithDriversMenuAction(selected, diagram));
			break;
		}
		case ADD_WITH_LOADS: {
			actions.add(new DAddWithLoadsMenuAction(selected, diagram));
			break;
		}
		case REVEAL: {
			actions.add(new DRevealInWaveformViewer(selected, diagram));
			break;
		}
		case ADD_PORTS: {
			actions.add(new DAddPortsToWaveformViewerMenuAction(selected, diagram));
			break;
		}
		case ADD_ALL_SIGNALS: {
			actions.add(new DAddAllSignalsToWaveformViewerMenuAction(selected, diagram));
			break;
		}
		}

		// A kind with no case here leaves the list empty and so yields null, as does an action
		// that is not visible.
		return ((actions.size() == 1) && actions.get(0).isVisible()) ? actions : null;
	}

}
