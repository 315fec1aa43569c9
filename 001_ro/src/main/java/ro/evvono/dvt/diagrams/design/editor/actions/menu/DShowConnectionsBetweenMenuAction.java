package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Menu to show interconnections between selected instances/design
 * <p>
 * Action that opens an editor in which the connections between the selected elements are shown.
 */
public class DShowConnectionsBetweenMenuAction extends DMenuAction {


	/**
	 * Gates that will be drawn on new diagram
	 */
	private Set<NLAbstractBase> gates = new HashSet<NLAbstractBase>();
	
	/**
	 * Helper flag to differentiate between {@link DMenuActionKind#SHOW_CONNECTIONS_BETWEEN}
	 * and {@link DMenuActionKind#SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC}
	 */
	private boolean flowToSchematic;

	/**
	 * Class constructor
	 * 
	 * @param selectables
	 *            selected gates/connections
	 * @param diagram
	 *            source diagram
	 * @param fts
	 *            true to show the connections of a flow diagram in a schematic
	 */
	public DShowConnectionsBetweenMenuAction(Set<DSelectable> selectables, DDiagram diagram, boolean fts) {
		// The title, action kind and editor type all follow fts; flowToSchematic keeps it for run.
		super(diagram,
				fts ? DMenuActionMessages.showConnectionsBetweenFlowToSchematicTitle : DMenuActionMessages.showConnectionsBetweenTitle);
		flowToSchematic = fts;
		// On a schematic diagram with fts set nothing is collected, so the item is hidden there; a
		// flow diagram collects for either value of fts.
		if ((getDiagram() instanceof DSchematicDiagram && !fts) || getDiagram() instanceof DFlowDiagram) {
			for (DSelectable sel : selectables) {
				NLInstanceGate gate = KLayDrawUtils.adaptTo(sel, NLInstanceGate.class);
				// Any selected item that is not an instance gate, such as a connection, empties
				// the set so the item is hidden for mixed selections.
				if (gate == null) {
					// not only instances were selected
					gates.clear();
					return;
				}
				NLGateKind k = gate.getKind2();
				// Only design and instance gates count; other instance gate kinds are silently
				// skipped instead of clearing the set.
				if (k == NLGateKind.DESIGN || k == NLGateKind.INSTANCE) {
					gates.add(gate);
				}
			}
		}
	}

	/**
	 * Checks if the menu item should be visible depending on selected items
	 * 
	 * @return true if at least 2 selected items are gates and no connection is selected
	 */
	@Override
	public boolean isVisible() {
		// At least two gates are needed for there to be connections between them.
		if (gates.size() >= 2) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig config = new NLConfig(diagram.getConfig());
		config.setReducePorts(true);
		config.setHidePlainAssigns(true);
		config.setMenuActionKind(
				flowToSchematic ? DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC : DMenuActionKind.SHOW_CONNECTIONS_BETWEEN);
		// The selection is built from the diagram's own config, not the copy whose show-all flags
		// were just cleared.
		NLUtils.SelectionNewModel sel = NLUtils.buildSelection(gates, diagram.getConfig(),
				NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
		config.setInstanceGate(sel.getGate());
		// Keeps the current breadcrumb because the view opens on the same element and path.
		config.setBreadcrumbInput(diagram.getConfig().getBreadcrumbInput());

		DDesignEditorFactory input = null;
		// Only a flow diagram without the flow-to-schematic flag stays a flow; every other case
		// opens a schematic at the diagram's scale.
		if (diagram instanceof DFlowDiagram && !flowToSchematic) {
			input = DDesignEditorFactory.getInstance().createActionFlowEditor(diagram.resolveElement(), config,
					diagram.getElementPath());
		} else {
			int scale = getScale(diagram);
			input = DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(scale, diagram.resolveElement(),
					config, diagram.getElementPath());
		}
		addEditor(input);
	}


	@Override
	public boolean isEnabled() {
		// At least two gates are needed to show connections between them.
		if (gates.size() >= 2) {
			return true;
		}
		return false;
	}

}
