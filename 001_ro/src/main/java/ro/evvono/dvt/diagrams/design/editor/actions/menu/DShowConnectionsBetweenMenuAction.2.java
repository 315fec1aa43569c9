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
 * Action that opens an editor in which the connections between the selected elements are shown.
 */
public class DShowConnectionsBetweenMenuAction extends DMenuAction {

	/**
	 * The gates that where selected.
	 */
	private Set<NLAbstractBase> selectedGates = new HashSet<>();
	/**
	 * Is this action from flow to schematic?
	 */
	private boolean flowToSchematic;

	/** Constructor. */
	public DShowConnectionsBetweenMenuAction(Set<DSelectable> selectables, DDiagram diagram, boolean flowToSchematic) {
		super(diagram, flowToSchematic ? DMenuActionMessages.showConnectionsBetweenFlowToSchematicTitle
				: DMenuActionMessages.showConnectionsBetweenTitle);
		this.flowToSchematic = flowToSchematic;
		// A schematic source is accepted only when flowToSchematic is false. A flow diagram is
		// accepted in both modes. Otherwise selectedGates stays empty and the action is disabled.
		if (!(getDiagram() instanceof DSchematicDiagram && !flowToSchematic)
				&& !(getDiagram() instanceof DFlowDiagram)) {
			return;
		}
		// only accept gates
		for (DSelectable selectable : selectables) {
			NLInstanceGate gate = KLayDrawUtils.adapt(selectable, NLInstanceGate.class);
			// One selectable that is not an instance gate clears everything and disables the
			// action. A mixed selection is rejected as a whole.
			if (gate == null) {
				selectedGates.clear();
				return;
			}
			NLGateKind kind = gate.getKind();
			// Gates of other kinds are silently left out. They can still lower the count below
			// two.
			if (kind == NLGateKind.DESIGN || kind == NLGateKind.INSTANCE) {
				selectedGates.add(gate);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		// At least two gates are needed to show connections between them.
		if (selectedGates.size() >= 2) {
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		DTopPathDiagram origDiagram = (DTopPathDiagram) getDiagram();
		NLConfig origConfig = origDiagram.getConfig();

		NLConfig config = new NLConfig(origConfig);
		config.setShowNets(false);
		config.setShowPorts(false);
		config.setActionKind(flowToSchematic ? DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC
				: DMenuActionKind.SHOW_CONNECTIONS_BETWEEN);
		// The selection model is built from the original config, not from the copy. Its parameters
		// are then replaced on the next two lines.
		NLUtils.SelectionNewModel model = NLUtils.createSelectionModel(selectedGates, origDiagram.getConfig(),
				NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
		config.setParameters(model.getParameters());
		// This overwrites the selection-model parameters just set. The original diagram's
		// parameters win.
		config.setParameters(origDiagram.getConfig().getParameters());
		DDesignEditorFactory factory = null;
		// A flow source with flowToSchematic true falls through to the schematic editor.
		if (origDiagram instanceof DFlowDiagram && !flowToSchematic) {
			factory = DDesignEditorFactory.getInstance().createConnectionsFlowEditor(origDiagram.getRootElement(),
					config, origDiagram.getElaborationPath());
		} else {
			factory = DDesignEditorFactory.getInstance().createConnectionsSchematicEditorAtLevel(
					getLevel(origDiagram), origDiagram.getRootElement(), config, origDiagram.getElaborationPath());
		}
		openEditor(factory);
	}

}
