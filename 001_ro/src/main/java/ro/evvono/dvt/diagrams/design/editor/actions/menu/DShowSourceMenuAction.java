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
 * Menu to show source connections for selected instances
 * <p>
 * Shows the sources of the selected port(s) in a new editor.
 */
public class DShowSourceMenuAction extends DShowNextConnectionsLevelAction {


	/**
	 * Class constructor
	 * 
	 * @param selectables
	 *            selected gates/connections
	 * @param diagram
	 *            source diagram
	 */
	public DShowSourceMenuAction(Set<DSelectable> selectables, DDiagram diagram) {
		super(diagram, NLParameters.NLParametersFlag.SHOW_SOURCES);
		// Replaces the set the superclass constructor created; both start empty.
		targets = new HashSet<>();

		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}
		for (DSelectable sel : selectables) {
			addSourcePort(KLayDrawUtils.adaptTo(sel, NLPort.class));
			NLGate gate = KLayDrawUtils.adaptTo(sel, NLGate.class);
			if (gate != null) {
				// For a selected gate, every non-output port, inputs and inouts alike, is a source
				// candidate.
				gate.getPorts().stream().filter(p -> p.getDirection() != NLPort.NLPortDirection.DIR_OUT)
						.forEach(p -> addSourcePort(p));
			}
		}
	}

	/**
	 * Checks if the menu item should be visible depending on selected items
	 *
	 * @return true if at least one source port was collected
	 */
	@Override
	public boolean isVisible() {
		return !targets.isEmpty();
	}

	/**
	 * Add available source port to {@link #targets}
	 *
	 * @param port
	 */
	private void addSourcePort(NLPort port) {
		if (port == null) {
			return;
		}
		NLGate gate = port.getGate();
		// A logic gate only contributes its non-output ports as sources.
		if (gate.getKind2() == NLGateKind.LOGIC && port.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		// An input of a top-level gate is driven from outside the current diagram, so it is kept
		// only when the view can move one breadcrumb level up.
		if (gate.isTopLevel() && port.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
			// we may need to add a breadcrumb : if a top is selected
			// do not accept a top with 1 breadcrumb
			String name = currentSegmentName();
			if (name != null) {
				// If the first shortened segment already names this gate there is no parent level,
				// so the port is dropped; likewise without a breadcrumb.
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
	private void addPort(NLPort srcPort) {
		if (srcPort == null) {
			return;
		}
		NLGate g = srcPort.getGate();
		// output ports of logic gates are skipped
		if (g.getKind2() == NLGateKind.LOGIC && srcPort.getDirection() == NLPort.NLPortDirection.DIR_OUT) {
			return;
		}
		// input ports of expandable gates are added only when the current segment is another gate,
		// and then need a breadcrumb
		if (g instanceof NLInstanceGate && ((NLInstanceGate) g).isExpandable() && srcPort.getDirection() != NLPort.NLPortDirection.DIR_OUT) {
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
