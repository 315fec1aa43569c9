package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Menu to show destination connections for selected instances
 * <p>
 * Shows the destinations of the selected port(s) in a new editor.
 */
public class DShowDestinationMenuAction extends DShowNextConnectionsLevelAction {


	/**
	 * Class constructor
	 * 
	 * @param selectables
	 *            selected gates/connections
	 * @param diagram
	 *            source diagram
	 */
	public DShowDestinationMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, NLParameters.NLParametersFlag.SHOW_DESTINATIONS);
		// Replaces the set the superclass constructor created; both start empty.
		targets = new HashSet<>();

		// Destinations are offered on schematic diagrams only; elsewhere targets stays empty and
		// the item is hidden.
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}
		for (DSelectable sel : selectables) {
			addDestinationPort(KLayDrawUtils.adaptTo(sel, NLPort.class));
			NLGate gate = KLayDrawUtils.adaptTo(sel, NLGate.class);
			if (gate != null) {
				// For a selected gate, each output port is a destination candidate.
				gate.getPorts().stream().filter(p -> p.getDirection() == NLPort.NLPortDirection.DIR_OUT)
						.forEach(p -> addDestinationPort(p));
			}
		}
	}

	/**
	 * Checks if the menu item should be visible depending on selected items
	 * 
	 * @return true if at least one destination port was collected
	 */
	@Override
	public boolean isVisible() {
		return !targets.isEmpty();
	}

	/**
	 * Add destination port {@link #targets} 
	 * 
	 * @param port
	 */
	private void addDestinationPort(NLPort port) {
		if (port == null) {
			return;
		}
		
		NLGate gate = port.getGate();
		// A logic gate only contributes its output ports as destinations.
		if (gate.getKind2() == NLGateKind.LOGIC && port.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		
		// An output of a top-level gate leads outside the current diagram, so it is kept only when
		// the view can move one breadcrumb level up.
		if (gate.isTopLevel() && port.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			// we may need to add a breadcrumb : if a top is selected
			// do not accept a top with 1 breadcrumb
			String name = currentSegmentName();
			if (name != null) {
				// If the first shortened segment already names this gate there is no parent level
				// to open, so the port is dropped; likewise when there is no breadcrumb at all.
				if (!name.equals(gate.toString())) {
					needsBreadcrumb = true;
				} else {
					return;
				}
			} else {
				return;
			}
		}
		
		targets.add(port);
	}

	@Override
	public boolean isEnabled() {
		return !targets.isEmpty();
	}

	/**
	 * Safely add the port to the selected ports after some checks.
	 */
	private void addPort(NLPort destPort) {
		if (destPort == null) {
			return;
		}
		NLGate g = destPort.getGate();
		// input ports of logic gates are skipped
		if (g.getKind2() == NLGateKind.LOGIC && destPort.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		// output ports of expandable gates are added only when the current segment is another gate,
		// and then need a breadcrumb
		if (g instanceof NLInstanceGate && ((NLInstanceGate) g).isExpandable() && destPort.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			// Compared against the gate's toString. If the first breadcrumb segment names this
			// gate, or there is no breadcrumb, the port is dropped.
			String currName = currentSegmentName();
			if (currName == null || currName.equals(g.toString())) {
				return;
			}
			// This is set once and never reset. Any single such port makes run look up the result
			// from the current path.
			needsBreadcrumb = true;
		}
		selectedItems.add(destPort);
	}

}
