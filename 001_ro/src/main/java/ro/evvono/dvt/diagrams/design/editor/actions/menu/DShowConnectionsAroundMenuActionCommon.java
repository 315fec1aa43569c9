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
 * Common menu to show connections around an interconnection, instance, design or module
 * <p>
 * Base for menu actions that open a diagram of what is connected around the selected gates,
 * connections or ports. The constructor collects the candidates, isEnabled checks them and run
 * opens the editor.
 */
public abstract class DShowConnectionsAroundMenuActionCommon extends DMenuAction {


	/**
	 * Container of the selected items
	 */
	protected Set<NLAbstractBase> selected = new HashSet<NLAbstractBase>();

	/**
	 * Class constructor
	 * 
	 * @param selectables
	 *            - selected gates/connections
	 * @param diagram
	 *            - source diagram
	 * @param title
	 *            - menu title
	 */
	public DShowConnectionsAroundMenuActionCommon(Set<DSelectable> selectables, DDiagram diagram, String title) {
		super(diagram, title);
		
		// On any other diagram type nothing is collected, so selected stays empty and isVisible
		// returns false.
		if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram)) {
			return;
		}
		List<?> segments = getBreadcrumbSegments();
		for (DSelectable sel : selectables) {
			NLInstanceGate gate = KLayDrawUtils.adaptTo(sel, NLInstanceGate.class);
			NLConnection conn = KLayDrawUtils.adaptTo(sel, NLConnection.class);
			NLPort port = KLayDrawUtils.adaptTo(sel, NLPort.class);
			
			// Gates declared inside encrypted code are skipped entirely, even when the same
			// selectable also adapts to a port or connection.
			if (gate != null && gate.getDesign() != null && gate.getDesign().isInsideEncrypted()) {
				continue;
			}
			
			// Only design, instance, logic and bundle gates can be the centre of the connections
			// view; other gate kinds are dropped.
			if (gate != null && (gate.getKind2() == NLGateKind.DESIGN || gate.getKind2() == NLGateKind.INSTANCE
					|| gate.getKind2() == NLGateKind.LOGIC || gate.getKind2() == NLGateKind.BUNDLE)) {
				// a top level gate is accepted only below the first breadcrumb level
				if ((segments != null && segments.size() > 1) || gate.isTopLevel() == false) {
					selected.add(gate);
				}
			}
			// Connections and ports are accepted only on schematic diagrams; a flow diagram
			// contributes gates alone.
			if (conn != null && !(getDiagram() instanceof DFlowDiagram)) {
				selected.add(conn);
			}
			// for ports, only those of design, instance, logic or bundle gates
			if (port != null && !(getDiagram() instanceof DFlowDiagram)) {
				NLGate portGate = port.getGate();
				// Assumes every port has a gate; a port with a null gate would throw here.
				if (portGate.getKind2() == NLGateKind.DESIGN || portGate.getKind2() == NLGateKind.INSTANCE
						|| portGate.getKind2() == NLGateKind.LOGIC || portGate.getKind2() == NLGateKind.BUNDLE) {
					selected.add(port);
				}
			}
		}
		connectedItems.addAll(selected);
	}

	/**
	 * Checks if the menu item should be visible depending on selected items
	 * 
	 * @return true if the selected items all belong to the same gate
	 */
	@Override
	public boolean isVisible() {
		// Nothing collected means the menu item is hidden.
		if(selected.isEmpty()) {
			return false;
		}
		
		// Every selected element must report the same gate; mixing elements of two gates hides the
		// item.
		NLGate lastGate = null;
		NLAbstractBase lastNLObj = null;
		for(NLAbstractBase base : selected) {
			if (lastGate == null) {
				lastGate = base.getGate();
			} else if(lastGate != base.getGate()) {
				return false;
			}
			
			// Compares the Class objects themselves through isInstance, so its result depends on
			// those objects rather than on the selected elements.
			if(lastNLObj != null ) {
				if(lastNLObj.getClass().isInstance(base.getClass())
						|| base.getClass().isInstance(lastNLObj.getClass())) {
					return false;
				}
			}
			lastNLObj = base;
		}
		return true;
	}

	@Override
	public void run() {
		// The constructor only collects elements on schematic or flow diagrams, so when run is
		// reached through a visible item the diagram is expected to be a DTopPathDiagram.
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();
		NLConfig config = new NLConfig(diagram.getConfig());
		// Start from the source diagram's config but show only the selected elements' ports and
		// connections, not all of them.
		config.setReducePorts(true);
		config.setHidePlainAssigns(true);

		NLUtils.SelectionNewModel sel = NLUtils.buildSelection(selected, config,
				NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
		config.setInstanceGate(sel.getGate());

		// Only the first element of the built selection decides whether to go up a breadcrumb
		// level; the selection is assumed non-empty, which isVisible guarantees.
		NLAbstractBase first = sel.getSelectedBases().iterator().next();

		DMenuActionCommon.TopInstanceResult result = null;
		// select connections of parent
		if ((first instanceof NLGate && ((NLGate) first).isTopLevel())
				|| (first instanceof NLPort && ((NLPort) first).getGate().isTopLevel())) {
			// A top-level gate, or a port of one, has its connections in the parent, so the view
			// opens one level up.
			result = getTopInstanceForGate(config.getInstanceGate());
		} else {
			// connections of elements
			result = buildTopInstanceResult(first, sel.getSelectedBases());
		}

		if (result == null) {
			// open on the current diagram instance
			config.setInstanceGate(sel.getGate());
			// Fallback when no parent or element target could be resolved: reopen the current
			// instance with no targets.
			result = new DMenuActionCommon.TopInstanceResult(diagram.getElementPath(), diagram.resolveElement(), null,
					null);
		}
		config.setMenuActionKind(DMenuActionKind.SHOW_CONNECTIONS);
		BreadcrumbInput breadcrumbInput = new BreadcrumbInput(diagram.getProject2(), result.getSegments(),
				DiagramBreadcrumbUtils.getInstance().getSerializer());
		config.setBreadcrumbInput(breadcrumbInput);
		
		// Flow diagrams reopen as flow and everything else as schematic at scale 1.
		addEditor(diagram instanceof DFlowDiagram
				? DDesignEditorFactory.getInstance().createActionFlowEditor(result.getElement(), config, result.getPath(),
						result.getGates())
				: DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(1, result.getElement(), config,
						result.getPath(), result.getGates()));
	}



	/**
	 * The connected items.
	 */
	protected Set<NLAbstractBase> connectedItems = new HashSet<>();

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

}
