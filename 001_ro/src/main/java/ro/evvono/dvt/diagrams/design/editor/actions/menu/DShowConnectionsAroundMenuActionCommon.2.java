package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Base for menu actions that open a diagram of what is connected around the selected gates,
 * connections or ports. The constructor collects the candidates, isEnabled checks them and run
 * opens the editor.
 */
public abstract class DShowConnectionsAroundMenuActionCommon extends DMenuAction {

	/**
	 * The connected items.
	 */
	protected Set<NLAbstractBase> connectedItems = new HashSet<>();

	/** Constructor. */
	public DShowConnectionsAroundMenuActionCommon(Set<DSelectable> selectables, DDiagram diagram, String title) {
		super(diagram, title);

		// Only schematic and flow diagrams are handled. For any other diagram connectedItems stays
		// empty, so isEnabled returns false.
		if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram)) {
			return;
		}
		List<?> selected = getSelectedElements();
		for (DSelectable selectable : selectables) {
			NLInstanceGate gate = KLayDrawUtils.adapt(selectable, NLInstanceGate.class);
			NLConnection conn = KLayDrawUtils.adapt(selectable, NLConnection.class);
			NLPort port = KLayDrawUtils.adapt(selectable, NLPort.class);
			// inside encrypted?
			if (gate != null && gate.getDesign() != null && gate.getDesign().isInsideEncrypted()) {
				// Gates whose design is inside an encrypted region are never collected. Their
				// connections and ports are still considered below.
				continue;
			}
			// a gate of a supported kind; expandable gates only when the list holds more than one element
			if (gate != null
					&& (gate.getKind() == NLGateKind.DESIGN || gate.getKind() == NLGateKind.INSTANCE
							|| gate.getKind() == NLGateKind.LOGIC || gate.getKind() == NLGateKind.BUNDLE)
					&& ((selected != null && selected.size() > 1) || !gate.isExpandable())) {
				connectedItems.add(gate);
			}
			// Connections and ports are only collected in schematic diagrams. A flow diagram
			// contributes gates only.
			if (conn != null && !(getDiagram() instanceof DFlowDiagram)) {
				connectedItems.add(conn);
			}
			if (port != null && !(getDiagram() instanceof DFlowDiagram)) {
				NLGate modelGate = port.getGate();
				if (modelGate.getKind() != NLGateKind.DESIGN && modelGate.getKind() != NLGateKind.INSTANCE
						&& modelGate.getKind() != NLGateKind.LOGIC && modelGate.getKind() != NLGateKind.BUNDLE) {
					// This skips the rest of the loop body for this selectable. It is the last
					// step, so nothing else is lost.
					continue; // ignore ports of gates of other kinds
				}
				connectedItems.add(port);
			}
		}

	}

	@Override
	public boolean isEnabled() {
		// An empty selection means nothing to show.
		if (connectedItems.isEmpty()) {
			return false;
		}
		// all selected gates have the same parent
		NLGate parent = null;
		NLAbstractBase previous = null;
		for (NLAbstractBase connected : connectedItems) {
			if (parent == null) {
				parent = connected.getGate();
			} else if (parent != connected.getGate()) {
				return false;
			}
			// The isInstance calls are given Class objects, so they test whether a Class object is
			// an instance of the element's class. For model elements this does not hold, so the
			// check does not reject anything.
			if (previous != null && (previous.getClass().isInstance(connected.getClass())
					|| connected.getClass().isInstance(previous.getClass()))) {
				return false;
			}
			previous = connected;
		}

		// Every item shares the first item's parent gate.
		return true;
	}

	@Override
	public void run() {
		DTopPathDiagram origDiagram = (DTopPathDiagram) getDiagram();
		NLConfig origConfig = origDiagram.getConfig();

		NLConfig config = new NLConfig(origConfig);
		// Nets and ports are hidden in the copy only. The original diagram's config stays
		// unchanged.
		config.setShowNets(false);
		config.setShowPorts(false);
		NLUtils.SelectionNewModel model = NLUtils.createSelectionModel(connectedItems, config,
				NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
		config.setParameters(model.getParameters());

		// Only the first selected item steers the lookup. The set is unordered, so with several
		// items any one of them may be picked.
		NLAbstractBase clickedItem = (NLAbstractBase) model.getSelectedItems().iterator().next();
		DMenuActionCommon.TopInstanceResult ret = null;
		// expandable gates and ports of expandable gates are resolved from the current path
		if ((clickedItem instanceof NLGate && ((NLGate) clickedItem).isExpandable())
				|| (clickedItem instanceof NLPort && ((NLPort) clickedItem).getGate().isExpandable())) {
			ret = findTopResult(config.getPath());
		} else {
			ret = findResult(clickedItem, model.getSelectedItems());
		}

		if (ret == null) {
			// if no result, fall back to the diagram root, without breadcrumb segments
			config.setParameters(model.getParameters());
			// The fallback has no breadcrumb segments and no items. The editor opens at the
			// current diagram's root and elaboration path.
			ret = new DMenuActionCommon.TopInstanceResult(origDiagram.getElaborationPath(),
					origDiagram.getRootElement(), null, null);
		}

		config.setActionKind(DMenuActionKind.SHOW_CONNECTIONS);
		BreadcrumbInput input = new BreadcrumbInput(origDiagram.getProject2(), ret.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSegmentFactory());
		config.setBreadcrumb(input);
		// Flow diagrams open a flow editor. Everything else opens a schematic at level 1.
		DDesignEditorFactory factory = (origDiagram instanceof DFlowDiagram)
				? DDesignEditorFactory.getInstance().createActionFlowEditor(ret.getElement(), config, ret.getPath(),
						ret.getItems())
				: DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(1, ret.getElement(), config,
						ret.getPath(), ret.getItems());
		openEditor(factory);

	}

}
