package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Shows the destinations of the selected port(s) in a new editor.
 */
public class DShowDestinationMenuAction extends DShowNextConnectionsLevelAction {

	/** Constructor. */
	public DShowDestinationMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		// The superclass constructor has already created selectedItems. It is recreated here
		// before any port is added.
		super(diagram, NLParameters.NLParametersFlag.SHOW_DESTINATIONS);
		selectedItems = new HashSet<>();
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}
		
		for (DSelectable sel : selectables) {
			// selected ports
			addPort(KLayDrawUtils.adapt(sel, NLPort.class));
			// output ports of selected gates
			NLGate gate = KLayDrawUtils.adapt(sel, NLGate.class);
			if (gate != null) {
				// Only output ports of selected gates are candidates for destinations. Each one
				// still goes through addPort's checks.
				gate.getPorts().stream().filter(p -> p.getDirection() == NLPort.NLPortDirection.DIR_OUT)
					.forEach(p -> addPort(p));
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return !selectedItems.isEmpty();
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
		if (g.getKind() == NLGateKind.LOGIC && destPort.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		// output ports of expandable gates are added only when the current segment is another gate,
		// and then need a breadcrumb
		if (g.isExpandable() && destPort.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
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
