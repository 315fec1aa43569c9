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
 * Shows the sources of the selected port(s) in a new editor.
 */
public class DShowSourceMenuAction extends DShowNextConnectionsLevelAction {

	/** Constructor. */
	public DShowSourceMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, NLParameters.NLParametersFlag.SHOW_SOURCES);
		// The superclass constructor has already created selectedItems. It is recreated here
		// before any port is added.
		selectedItems = new HashSet<>();
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}

		for (DSelectable sel : selectables) {
			// selected ports
			addPort(KLayDrawUtils.adapt(sel, NLPort.class));
			// input ports of selected gates
			NLGate gate = KLayDrawUtils.adapt(sel, NLGate.class);
			if (gate != null) {
				// Every port that is not an output counts as an input here, including any other
				// direction.
				gate.getPorts().stream().filter(p -> p.getDirection() != NLPort.NLPortDirection.DIR_OUT)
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
	private void addPort(NLPort srcPort) {
		if (srcPort == null) {
			return;
		}
		NLGate g = srcPort.getGate();
		// output ports of logic gates are skipped
		if (g.getKind() == NLGateKind.LOGIC && srcPort.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		// input ports of expandable gates are added only when the current segment is another gate,
		// and then need a breadcrumb
		if (g.isExpandable() && srcPort.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			String currName = currentSegmentName();
			// The port is dropped when there is no breadcrumb, or when the first segment names
			// this gate itself.
			if (currName == null || currName.equals(g.toString())) {
				return;
			}
			needsBreadcrumb = true;
		}
		selectedItems.add(srcPort);
	}

}
