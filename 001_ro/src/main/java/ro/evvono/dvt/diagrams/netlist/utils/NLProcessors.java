package ro.evvono.dvt.diagrams.netlist.utils;

import de.cau.cs.kieler.core.kgraph.KPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLFlowSequentialLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Logic manipulation for NL elements
 * 
 */
public class NLProcessors
{
	/**
	 * Constructor made private so that this class cannot be instantiated.
	 */
	private NLProcessors()
	{
	}

	/**
	 * Recursively traverse the gate until depth gets to 0 or no gates
	 *
	 * @param gate
	 * @param depth
	 * @param elements to collect unique
	 */
	public static final void collectGatesToDepth(NLInstanceGate gate, int depth,
			Set<Object> elements, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		// Invisible gates and exhausted depth stop the walk before collapse, so hidden parts of
		// the tree are never touched.
		if (depth < 1 || !NLUtils.anyVisible(gate))
		{
			return;
		}

		gate.collapse(elements);

		// Depth counts levels including this one: depth 1 collapses only this gate, depth 2 also
		// collapses its instance children, and so on.
		if (--depth < 1)
		{
			return;
		}

		for (NLGate gate2 : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (!(gate2 instanceof NLInstanceGate))
			{
				continue;
			}

			// The parent's design element is held in the set only while its subtree is walked, so
			// a design that appears again below itself is seen as already present by collapse;
			// removing it afterwards lets sibling branches reuse the same design.
			addGateElement(gate, elements);
			collectGatesToDepth((NLInstanceGate) gate2, depth, elements, monitor);
			removeGateElement(gate, elements);
		}
	}

	/**
	 * Remove any element associated to the specified gate from the specified set
	 * 
	 * @param gate
	 * @param elements
	 */
	public static final void removeGateElement(NLInstanceGate gate, Set<Object> elements)
	{
		if (gate == null || elements == null)
		{
			return;
		}

		IRfDesignElement hdlElement = gate.getDesign();
		if (hdlElement == null)
		{
			return;
		}

		elements.remove(hdlElement);
	}

	/**
	 * Add any element associated to the specified gate to the specified set
	 * 
	 * @param gate
	 * @param elements
	 */
	public static final void addGateElement(NLInstanceGate gate, Set<Object> elements)
	{
		if (gate == null || elements == null)
		{
			return;
		}

		IRfDesignElement hdlElement = gate.getDesign();
		if (hdlElement == null)
		{
			return;
		}

		elements.add(hdlElement);
	}

	/**
	 * Replace the visible signal connections of the gate with flow edges between their source and
	 * destination gates, then process the sub-gates.
	 * 
	 * @param gate
	 */
	public static final void transformFlowConnections(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null)
		{
			return;
		}

		boolean reduceLogicGates = config.getConfigurations().contains(NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES);

		gate.setFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

		// If gate has connections, check connection sources
		if (gate.hasConnections())
		{
			// The connections are iterated over a copy because linking gates and
			// toFlowSequentialGate may add gates or edges to this gate while the loop runs.
			for (NLConnection connection : new ArrayList<NLConnection>(gate.getConnections()))
			{
				NLUtils.checkCanceled(monitor);

				if (!connection.isSignal() || !NLUtils.anyVisible(connection))
				{
					continue;
				}

				NLUtils.hideBases(connection);

				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "\nTransforming signal", connection);

				Collection<NLGate> sources = gatesOf(filterConnectedPorts(reduceLogicGates ? NLUtils.getSourcePortsSkippingLogic(connection, false, monitor) : connection.getInputPorts2()));
				Collection<NLGate> destinations = gatesOf(filterConnectedPorts(reduceLogicGates ? NLUtils.getDestinationPortsSkippingLogic(connection, false, monitor) : connection.getOutputPorts2()));

				// Whether this gate is itself an end of the signal is recorded before it is
				// removed, so it can still get edges to or from the other ends when the config is
				// enabled.
				boolean isSourceGate = sources.contains(gate);
				boolean isDestinationGate = destinations.contains(gate);

				// The gate is removed from both sides so the general source-to-destination link
				// below never links the enclosing gate to itself.
				sources.remove(gate);
				destinations.remove(gate);

				List<NLGate> transfomedSources = new ArrayList<>();
				List<NLGate> transformedDests = new ArrayList<>();

				for (NLGate source : sources)
				{
					NLUtils.checkCanceled(monitor);

					// Virtual sources and destinations are replaced by the shared flow sequential
					// logic gate of their parent, so several virtual ends of one scope collapse
					// into a single node.
					if (source.isVirtual())
					{
						transfomedSources.add(toFlowSequentialGate(source));
					}
					else
					{
						transfomedSources.add(source);
					}
				}

				for (NLGate destination : destinations)
				{
					NLUtils.checkCanceled(monitor);

					if (destination.isVirtual())
					{
						transformedDests.add(toFlowSequentialGate(destination));
					}
					else
					{
						transformedDests.add(destination);
					}
				}

				if (isSourceGate && config.isEnabled())
				{
					linkGates(config, Collections.singletonList(gate), transformedDests, connection, gate);
				}

				if (isDestinationGate && config.isEnabled())
				{
					linkGates(config, transfomedSources, Collections.singletonList(gate), connection, gate);
				}

				// With no source or no destination left, there is nothing to link; the signal
				// stays hidden because its bases were hidden above.
				if (transfomedSources.isEmpty() || transformedDests.isEmpty())
				{
					continue;
				}

				linkGates(config, transfomedSources, transformedDests, connection, null);

			}
		}

		// Transform sub-gates
		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			subGate.setFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

			// Recurse into expanded gates that are not logic gates
			if (NLUtils.isExpanded(subGate) && !NLUtils.isLogicGate(subGate))
			{
				transformFlowConnections((NLInstanceGate) subGate, config, monitor);
			}

			// Reduce the flow gate if necessary
			reduceFlowGate(subGate, config, monitor);
		}

		// Hide blocks without visible content
		if (gate.getKind2() == NLGateKind.BLOCK && !hasVisibleContent(gate))
		{
			NLUtils.hideBases(gate);
		}
	}

	/**
	 * According to the direction of the bus, build edges between gates on the two sides
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void reduceBundleFlow(NLBundleGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		Set<NLPort> inputPorts = new LinkedHashSet<>();
		Set<NLPort> outputPorts = new LinkedHashSet<>();

		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			// Only input ports start a path; the matching output signal is looked up by name in
			// the parent gate.
			if (!port.hasConnections() || port.getDirection() != NLPort.NLPortDirection.DIR_IN)
			{
				continue;
			}

			for (NLConnection inputConnection : port.getConnections())
			{
				NLUtils.checkCanceled(monitor);

				NLConnection outputConnection = gate.getParentGate().findConnection(NLBusUtils.getOutputPortOrConnectionName(inputConnection));

				if (outputConnection == null)
				{
					continue;
				}

				Collection<NLGate> inputGates = gatesOf(filterConnectedPorts(inputConnection.getInputPorts2()));
				Collection<NLGate> outputGates = gatesOf(filterConnectedPorts(outputConnection.getOutputPorts2()));

				// The bundle itself is removed from both ends so edges go straight across it, and
				// the bundle is hidden at the end.
				inputGates.remove(gate);
				outputGates.remove(gate);

				if (inputGates.isEmpty() || outputGates.isEmpty())
				{
					continue;
				}

				linkGates(config, inputGates, outputGates, inputConnection, null);

			}
		}

		NLUtils.hideBases(gate);
	}

	/**
	 * Apply changes from the menu.
	 * 
	 * Should be performed on all model and temporary flags should be updated
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @param onClick
	 *            - if the method is triggered on a click event of the action menu
	 * @throws DCanceledException
	 */
	public static final void applyMenuAction(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor, boolean onClick) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		DMenuActionKind action = config.getMenuActionKind();

		if (action == DMenuActionKind.EXPAND)
		{
			expandGate(gate, config, monitor);
		}
		else if (action == DMenuActionKind.COLLAPSE)
		{
			collapseGate(gate, config, monitor);
		}
		else if (action == DMenuActionKind.DELETE)
		{
			clearActionSelection(gate, monitor);
		}
		else if (action == DMenuActionKind.SHOW_SOURCES || action == DMenuActionKind.SHOW_DESTINATIONS)
		{
			showPortConnections(gate, config, monitor);
		}
		else if (action == DMenuActionKind.SHOW_CONNECTIONS || action == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN
				|| action == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC)
		{
			showConnections(gate, config, monitor, action, onClick);
		}
	}

	/**
	 * Expand any instance gate applicable for expansion
	 * 
	 * @param gate
	 */
	private static void expandGate(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		// A gate's own expansion happens only once, since TO_EXPAND is cleared at the end; the
		// recursion below still visits every instance child.
		if (gate.hasFlag(NLParameters.NLParametersFlag.TO_EXPAND))
		{
			gate.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);

			// Partially expanded or invisible gates are switched to show their own connections and
			// ports while their children are hidden behind outer-visible ports.
			if (gate.getExpandState() == NLInstanceGateExpandState.PARTIALLY_EXPANDED || gate.getExpandState() == NLInstanceGateExpandState.INVISIBLE)
			{
				// Show gate connections
				for (NLConnection connection : gate.getConnections())
				{
					NLUtils.checkCanceled(monitor);

					NLUtils.showBases(connection);
				}

				// Hide gate children
				for (NLGate subGate : gate.getGates())
				{
					NLUtils.checkCanceled(monitor);

					NLUtils.hideGate(subGate);
					for (NLPort port : subGate.getPorts())
					{
						port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
					}
				}

				// Show ports
				for (NLPort port : gate.getPorts())
				{
					NLUtils.showBases(port);
					port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				}
			}
			else if (gate.getExpandState() == NLInstanceGateExpandState.COLLAPSED)
			{
				for (NLPort port : gate.getPorts())
				{
					NLUtils.checkCanceled(monitor);

					NLUtils.showBases(port);
				}

				collectGatesToDepth(gate, 1, new HashSet<>(), monitor);
			}

			for (NLGate subGate : gate.getGates())
			{
				NLUtils.checkCanceled(monitor);

				// The cast assumes every BLOCK sub-gate is an NLInstanceGate.
				if (subGate.getKind2() == NLGateKind.BLOCK && ((NLInstanceGate) subGate).getExpandState() != NLInstanceGateExpandState.EXPANDED)
				{
					collectGatesToDepth((NLInstanceGate) subGate, 1, new HashSet<>(), monitor);
				}
			}

			gate.clearFlag(NLParameters.NLParametersFlag.TO_EXPAND);
		}

		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (subGate instanceof NLInstanceGate)
			{
				expandGate((NLInstanceGate) subGate, config, monitor);
			}
		}
	}

	/**
	 * Clear any action selection on the model
	 * 
	 * @param gate
	 */
	private static void clearActionSelection(NLInstanceGate gate, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate.hasFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED))
		{
			gate.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
			gate.clearFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
		}

		for (NLGate subGate : gate.getGates())
		{
			if (subGate instanceof NLInstanceGate)
			{
				clearActionSelection((NLInstanceGate) subGate, monitor);
			}
		}
	}

	/**
	 * Collapse the sub-gates marked to be collapsed
	 * 
	 * @param gate
	 */
	private static void collapseGate(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (subGate.hasFlag(NLParameters.NLParametersFlag.TO_COLLAPSE))
			{
				if (subGate instanceof NLInstanceGate)
				{
					subGate.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
					((NLInstanceGate) subGate).setGates((Map<String, NLGate>) null);
					((NLInstanceGate) subGate).setConnections(null);
					subGate.clearFlag(NLParameters.NLParametersFlag.TO_COLLAPSE);
				}
			}

			if (subGate instanceof NLInstanceGate)
			{
				collapseGate((NLInstanceGate) subGate, config, monitor);
			}
		}
	}

	/**
	 * Show source / destination ports in the up or down hierarchy of the model
	 * 
	 * @param gate
	 */
	private static void showPortConnections(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			//force show the top level gate

			if (gate.isTopLevel())
			{
				NLUtils.showBases(port);
				port.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
			}

			if (port.hasFlagMask(NLParameters.NLParametersFlag.SHOW_DESTINATIONS.value() | NLParameters.NLParametersFlag.SHOW_SOURCES.value()))
			{
				NLGate portGate = port.getGate();

				// A collapsed owner gate is first given one level of content, since the
				// connections to show live inside it.
				restoreCollapsedGate(portGate, monitor);

				if (port.hasFlag(NLParameters.NLParametersFlag.SHOW_DESTINATIONS))
				{
					showDestinationConnections(port, monitor);
				}

				if (port.hasFlag(NLParameters.NLParametersFlag.SHOW_SOURCES))
				{
					showSourceConnections(port, monitor);
				}
			}
		}

		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (subGate instanceof NLInstanceGate)
			{
				showPortConnections((NLInstanceGate) subGate, config, monitor);
			}
		}
	}

	/**
	 * Show source connections of the specified port
	 * 
	 * @param port
	 */
	private static void showSourceConnections(NLPort port, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		port.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);

		for (NLConnection connection : port.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			// For an output port its source connections are those inside its own gate; for other
			// directions they are those outside it. The destination method uses the opposite rule.
			if (port.getDirection() == NLPort.NLPortDirection.DIR_OUT && connection.getGate() != port.getGate())
			{
				continue;
			}
			else if (port.getDirection() != NLPort.NLPortDirection.DIR_OUT && connection.getGate() == port.getGate())
			{
				continue;
			}
			List<NLPort> sourcePorts = connection.getInputPorts2();

			if (sourcePorts.isEmpty())
			{
				continue;
			}

			// Show connection
			// Expand hierarchy and ports
			// Only the edge at this level is shown
			for (NLPort curSourcePort : sourcePorts)
			{
				NLUtils.checkCanceled(monitor);

				// Hide port gate
				NLUtils.hideGateAndBlocks(curSourcePort.getGate());
				curSourcePort.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

				// An output port is reached from outside, an input from inside, and an inout from
				// both sides, so the visible sides follow the direction.
				switch (curSourcePort.getDirection())
				{
				case DIR_OUT:
					curSourcePort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
					break;
				case DIR_INOUT:
					curSourcePort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
					curSourcePort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					break;
				default:
					curSourcePort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					break;
				}
			}

			// Show connection
			NLUtils.showBases(connection);
			port.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

			switch (port.getDirection())
			{
			case DIR_OUT:
				port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				break;
			case DIR_INOUT:
				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
				port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				break;
			default:
				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
				break;
			}
		}

		port.clearFlag(NLParameters.NLParametersFlag.SHOW_SOURCES);
	}

	/**
	 * Show destination connections of the specified port
	 * 
	 * @param port
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static void showDestinationConnections(NLPort port, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		port.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);

		for (NLConnection connection : port.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			if (port.getDirection() != NLPort.NLPortDirection.DIR_OUT && connection.getGate() != port.getGate())
			{
				continue;
			}
			else if (port.getDirection() == NLPort.NLPortDirection.DIR_OUT && connection.getGate() == port.getGate())
			{
				continue;
			}
			List<NLPort> destPorts = connection.getOutputPorts2();

			if (destPorts.isEmpty())
			{
				continue;
			}

			// Show connection
			// Expand hierarchy and ports
			// Only the edge at this level is shown
			for (NLPort curDestPort : destPorts)
			{
				NLUtils.checkCanceled(monitor);

				// Hide port gate
				NLUtils.hideGateAndBlocks(curDestPort.getGate());
				curDestPort.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

				switch (curDestPort.getDirection())
				{
				case DIR_OUT:
					curDestPort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					break;
				case DIR_INOUT:
					curDestPort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
					curDestPort.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
					break;
				default:
					curDestPort.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
					break;
				}
			}

			// Show connection
			NLUtils.showBases(connection);
			port.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

			switch (port.getDirection())
			{
			case DIR_OUT:
				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
				break;
			case DIR_INOUT:
				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
				port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				break;
			default:
				port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				break;
			}
		}

		port.clearFlag(NLParameters.NLParametersFlag.SHOW_DESTINATIONS);
	}

	/**
	 * Restore a collapsed instance gate one level deep and hide its content
	 * 
	 * @param gate
	 */
	private static void restoreCollapsedGate(NLGate gate, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (!(gate instanceof NLInstanceGate) || ((NLInstanceGate) gate).getExpandState() != NLInstanceGateExpandState.COLLAPSED)
		{
			return;
		}

		// Content is built and then immediately hidden, so only what the show methods make visible
		// later appears.
		collectGatesToDepth((NLInstanceGate) gate, 1, new HashSet<>(), monitor);
		NLBusUtils.adjustBusBundleGates((NLInstanceGate) gate, monitor);

		// Hide child content
		for (NLConnection connection : ((NLInstanceGate) gate).getConnections())
		{
			NLUtils.hideBases(connection);
		}

		for (NLGate subGate : ((NLInstanceGate) gate).getGates())
		{
			NLUtils.hideBases(subGate);

			for (NLPort subGatePort : subGate.getPorts())
			{
				NLUtils.hideBases(subGatePort);
			}
		}
	}

	private static void showConnections(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor, DMenuActionKind action, boolean forciblyShow) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		Set<NLInstanceGate> selectedGates = new LinkedHashSet<>();

		//Clean gate for new connections
		NLFiltersProcessors.processGate(gate, monitor);

		collectSelectedGates(gate, config, selectedGates, monitor, action);

		// Show also port connections and make the ones selected as action visible
		showPortConnections(gate, config, monitor);

		// The between actions work on the whole selection at once; the plain action processes each
		// selected gate on its own.
		if (action == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN || action == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC)
		{
			NLAdvancedFiltersProcessors.applyAdvancedFilters(selectedGates, config, monitor);
		}
		else
		{
			boolean alwaysShowBlockLogic = config.getConfigurations().contains(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC);

			for (NLInstanceGate curGate : selectedGates)
			{
				NLUtils.checkCanceled(monitor);

				NLAdvancedFiltersProcessors.processGate(curGate, config, alwaysShowBlockLogic, monitor, forciblyShow);
			}
		}
	}

	/**
	 * Clear any action selection in diagram elements and update provided set
	 * 
	 * @param gate
	 * @param selectedGates
	 */
	private static void collectSelectedGates(NLInstanceGate gate, NLConfig config, Set<NLInstanceGate> selectedGates, DProgressMonitor monitor, DMenuActionKind action) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (action == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC)
		{
			// Remove bundle and common edges
			removeCommonEdges(gate);
		}

		// Collect action-selected gate content and clear selection
		if (gate.hasFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED))
		{
			selectedGates.add(gate);
			gate.clearFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
			gate.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
		}

		// Process sub-gates
		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (subGate instanceof NLInstanceGate)
			{
				collectSelectedGates((NLInstanceGate) subGate, config, selectedGates, monitor, action);
			}
		}

		// Clear port selections and mark them to show their sources and destinations
		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			if (port.hasFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED))
			{
				// A selected port forces its gate and enclosing blocks to be shown hollow so the
				// port's connections can be drawn.
				NLUtils.hideGateAndBlocks(gate);

				// Enforce source and destination show anyway
				port.setFlag(NLParameters.NLParametersFlag.SHOW_SOURCES);
				port.setFlag(NLParameters.NLParametersFlag.SHOW_DESTINATIONS);
				port.clearFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
				port.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
			}
		}

		// Clear connection selections and show the connections
		for (NLConnection connection : gate.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			if (!connection.hasFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED))
			{
				continue;
			}

			showConnectionEndpoints(connection);
			connection.clearFlag(NLParameters.NLParametersFlag.IS_ACTION_SELECTED);
			connection.setFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
		}
	}

	/**
	 * Show the connection endpoints and all its parents, assuring the connection is visible
	 * 
	 * @param connection
	 */
	private static void showConnectionEndpoints(NLConnection connection)
	{
		NLUtils.showBases(connection);

		for (NLPort port : connection.getPorts())
		{
			NLGate portGate = port.getGate();

			// Hide port gate
			NLUtils.hideGate(portGate);

			// A port on the connection's own gate is seen from inside; any other port is seen from
			// outside.
			if (port.getGate().equals(connection.getGate()))
			{
				port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
			}
			else
			{
				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
			}

			portGate = portGate.getParentGate();
			// Every ancestor up to the root is shown hollow so the connection is reachable in the
			// hierarchy.
			while (portGate != null)
			{
				NLUtils.hideGate(portGate);
				portGate = portGate.getParentGate();
			}
		}
	}

	/**
	 * Refresh model visibility according to the current visibility flags.
	 * 
	 * Should be called after any model change which breaks or repairs connection paths
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static final void refreshVisibility(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

        boolean fadeOutNonRelevant = config.getMenuActionKind() == DMenuActionKind.SHOW_CONNECTIONS
                || config.getMenuActionKind() == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN
                || config.getMenuActionKind() == DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC;

		applyVisibilityFlags(gate, fadeOutNonRelevant);

		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			applyVisibilityFlags(port, fadeOutNonRelevant);
		}

		if (!(gate instanceof NLInstanceGate))
		{
			return;
		}

		for (NLConnection connection : ((NLInstanceGate) gate).getConnections())
		{
			NLUtils.checkCanceled(monitor);

			applyVisibilityFlags(connection, fadeOutNonRelevant);
		}

		for (NLGate subGate : ((NLInstanceGate) gate).getGates())
		{
			NLUtils.checkCanceled(monitor);

			refreshVisibility(subGate, config, monitor);
		}
	}

	private static void applyVisibilityFlags(NLAbstractBase gateOrPort, boolean fadeOutNonRelevant)
	{
		// A filtered element is made visible again and the filtered mark dropped, so each refresh
		// starts from the unfiltered state.
		if (gateOrPort.hasFlag(NLParameters.NLParametersFlag.IS_FILTERED))
		{
			gateOrPort.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
			gateOrPort.clearFlag(NLParameters.NLParametersFlag.IS_FILTERED);
		}

		gateOrPort.clearFlag(NLParameters.NLParametersFlag.IS_FOCUSED);

		// Cached layout objects (ports, edges, and navigation of edge connections) are cleared so
		// the next layout builds them anew.
		if (gateOrPort instanceof NLPort)
		{
			((NLPort) gateOrPort).setKPort((KPort) null);
		}

		if (gateOrPort instanceof NLConnection)
		{
			((NLConnection) gateOrPort).setEdges(null);

			if (((NLConnection) gateOrPort).isEdge())
			{
				((NLConnection) gateOrPort).setGoToInfos(null);
			}
		}

		// For the show connection actions every non-deleted element becomes visible but loses
		// relevance, so only elements marked again appear in full.
		if (fadeOutNonRelevant)
		{
			gateOrPort.clearFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
			
			// Deleted elements are not made visible
			if (!gateOrPort.hasFlag(NLParameters.NLParametersFlag.IS_DELETED))
			{
				gateOrPort.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
			}
		}
	}

	/**
	 * When detailed always block logic is enabled, update the visibility of ports, connections and
	 * children of logic gates and of gates enclosed by logic gates
	 * 
	 * @param gate
	 */
	public static final void updateBlockVisibility(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (!config.getConfigurations().contains(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC))
		{
			return;
		}

		// A gate inside a logic gate is shown from outside; a logic gate shows the inner side of
		// its visible ports, its connections, and hollow children.
		if (NLUtils.isLogicGate(gate.getParentGate()))
		{
			// Show cupboard
			for (NLPort port : gate.getPorts())
			{
				NLUtils.checkCanceled(monitor);

				port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
			}
		}
		else if (NLUtils.isLogicGate(gate))
		{
			for (NLPort port : gate.getPorts())
			{
				NLUtils.checkCanceled(monitor);

				if (NLUtils.anyVisible(port))
				{
					// Show cupboard
					port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
				}
			}

			for (NLConnection connection : ((NLInstanceGate) gate).getConnections())
			{
				NLUtils.checkCanceled(monitor);

				NLUtils.showBases(connection);
			}

			for (NLGate childGate : ((NLInstanceGate) gate).getGates())
			{
				NLUtils.hideGate(childGate);
			}
		}

		if (!(gate instanceof NLInstanceGate))
		{
			return;
		}

		// Only instance gates have children to walk.
		for (NLGate subGate : ((NLInstanceGate) gate).getGates())
		{
			NLUtils.checkCanceled(monitor);

			updateBlockVisibility(subGate, config, monitor);
		}
	}

	/**
	 * Mark all the elements that are visible at this moment as relevant
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static final void markRelevant(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (NLUtils.anyVisible(gate))
		{
			gate.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
		}

		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			if (NLUtils.anyVisible(port))
			{
				port.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
			}
		}

		if (!(gate instanceof NLInstanceGate))
		{
			return;
		}

		for (NLConnection connection : ((NLInstanceGate) gate).getConnections())
		{
			NLUtils.checkCanceled(monitor);

			if (NLUtils.anyVisible(connection))
			{
				connection.setFlag(NLParameters.NLParametersFlag.IS_RELEVANT);
			}
		}

		for (NLGate subGate : ((NLInstanceGate) gate).getGates())
		{
			NLUtils.checkCanceled(monitor);

			markRelevant(subGate, config, monitor);
		}
	}

	/**
	 * Hide filtered content from subgates
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static final void applyFilters(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		NLFiltersProcessors.applyFilters(gate, config, monitor);
	}

	/**
	 * Clear the focused flag of the gate and of all its ports, connections and sub-gates
	 * 
	 * @param gate
	 */
	public static final void markFocused(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		gate.clearFlag(NLParameters.NLParametersFlag.IS_FOCUSED);

		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			port.clearFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
		}

		for (NLConnection connection : gate.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			connection.clearFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
		}

		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (subGate instanceof NLInstanceGate)
			{
				markFocused((NLInstanceGate) subGate, config, monitor);
			}
			else
			{
				subGate.clearFlag(NLParameters.NLParametersFlag.IS_FOCUSED);
			}
		}
	}

	/**
	 * Test that base is neither a plain assign nor deleted
	 * 
	 * @param base
	 * @return
	 */
	protected static boolean isActive(NLAbstractBase base)
	{
		return !(base.hasFlagMask(NLParameters.NLParametersFlag.IS_PLAIN_ASSIGN.value() | NLParameters.NLParametersFlag.IS_DELETED.value()));
	}

	/**
	 * Test that gate is neither focused nor enclosed by an action selection
	 * 
	 * @param gate
	 * @return
	 */
	protected static boolean isNotFocusedOrEnclosed(NLGate gate)
	{
		return !(gate.hasFlagMask(NLParameters.NLParametersFlag.IS_FOCUSED.value() | NLParameters.NLParametersFlag.IS_ENCLOSING_ACTION_SELECTED.value()));
	}

	/**
	 * A no-op consumer for gate-related model copy operations.
	 */
	public static final BiConsumer<NLAbstractBase, NLAbstractBase> NO_OP_COPY_CONSUMER = (nlBase, copy) -> {
	};

	/**
	 * Create and return a shallow copy of the specified gate
	 * 
	 * @param gate
	 * @return
	 */
	public static NLInstanceGate copyGate(NLInstanceGate gate, BiConsumer<NLAbstractBase, NLAbstractBase> copyConsumer)
	{
		if (gate == null)
		{
			return null;
		}

		Map<NLGate, NLGate> copiedGates = new LinkedHashMap<>();
		Map<NLPort, NLPort> copiedPorts = new LinkedHashMap<>();

		// Gates and ports are copied first, then connections, because connection copies need the
		// port copies already in the maps.
		NLInstanceGate copy = (NLInstanceGate) copyGateTree(gate, null, copiedGates, copiedPorts, copyConsumer);

		copyConnections(gate, copiedGates, copiedPorts, copyConsumer);

		copiedGates = null;
		copiedPorts = null;

		return copy;
	}

	private static NLGate copyGateTree(NLGate source, NLInstanceGate parentCopy, Map<NLGate, NLGate> copiedGates, Map<NLPort, NLPort> copiedPorts, BiConsumer<NLAbstractBase, NLAbstractBase> copyConsumer)
	{
		NLGate gateCopy = source.copyWithParent(parentCopy);
		copiedGates.put(source, gateCopy);

		if (parentCopy != null)
		{
			parentCopy.addGate(gateCopy);
		}

		for (NLPort port : source.getPorts())
		{
			NLPort portCopy = port.copyForGate(gateCopy);
			copyConsumer.accept(port, portCopy);
			copiedPorts.put(port, portCopy);

			gateCopy.addPort(portCopy);
		}

		copyConsumer.accept(source, gateCopy);

		if (source instanceof NLInstanceGate)
		{
			for (NLGate subGate : ((NLInstanceGate) source).getGates())
			{
				copyGateTree(subGate, (NLInstanceGate) gateCopy, copiedGates, copiedPorts, copyConsumer);
			}
		}

		return gateCopy;
	}

	private static void copyConnections(NLInstanceGate gate, Map<NLGate, NLGate> copiedGates, Map<NLPort, NLPort> copiedPorts, BiConsumer<NLAbstractBase, NLAbstractBase> copyConsumer)
	{
		for (NLConnection connection : gate.getConnections())
		{
			NLInstanceGate connectionParent = (NLInstanceGate) copiedGates.get(gate);

			NLConnection connectionCopy = connection.copyForGate(connectionParent);
			connectionParent.addConnection(connectionCopy);

			for (NLPort connectedPort : connection.getPorts())
			{
				NLPort portCopy = copiedPorts.get(connectedPort);

				// Ports outside the copied tree have no copy and are left off the copied
				// connection.
				if (portCopy == null)
				{
					continue;
				}

				connectionCopy.addPort(portCopy);
				portCopy.addConnection(connectionCopy);
			}

			copyConsumer.accept(connection, connectionCopy);
		}

		for (NLGate subGate : gate.getGates())
		{
			if (subGate instanceof NLInstanceGate)
			{
				copyConnections((NLInstanceGate) subGate, copiedGates, copiedPorts, copyConsumer);
			}
		}
	}

	/**
	 * Hides ports that have no visible connection to a visible port of another visible gate.
	 * The purpose of this method is to hide possibly dangling ports.
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static void removeDanglingPorts(NLGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (!config.isReducePortsEffective())
		{
			return;
		}

		// Not visible
		if (!NLUtils.anyVisible(gate))
		{
			return;
		}

		boolean reduceAlwaysBlockLogic = config.getConfigurations().contains(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC);

		// Leave the port visible if it has a visible connection to a visible port of a visible gate
		for (NLPort port : gate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			boolean hasVisibleConnection = false;
			Collection<NLConnection> connections = port.getConnections();
			for (NLConnection connection : connections)
			{
				NLUtils.checkCanceled(monitor);

				// Without detailed always-block logic, connections inside logic gates do not count
				// as keeping a port.
				boolean treatConnection = !reduceAlwaysBlockLogic ? connection.getGate().getKind2() != NLGateKind.LOGIC : true;

				List<NLPort> ports = new ArrayList<>((connection.getPorts()));
				// A connection with a single port cannot link to another gate.
				if (treatConnection && NLUtils.anyVisible(connection) && ports.size() > 1)
				{
					for (NLPort otherPort : ports)
					{
						NLUtils.checkCanceled(monitor);

						if (!port.equals(otherPort) && NLUtils.anyVisible(otherPort))
						{
							NLGate otherGate = otherPort.getGate();
							if (NLUtils.anyVisible(otherGate))
							{
								hasVisibleConnection = true;
								break;
							}
						}
					}

					if (hasVisibleConnection)
					{
						break;
					}
				}
			}

			if (!hasVisibleConnection)
			{
				// The true argument here hides the element, as setVisibility is used for hiding in
				// each call in this class.
				NLUtils.setVisibility(true, port);
			}
		}

		if (!(gate instanceof NLInstanceGate))
		{
			return;
		}

		for (NLGate subGate : ((NLInstanceGate) gate).getGates())
		{
			NLUtils.checkCanceled(monitor);

			removeDanglingPorts(subGate, config, monitor);
		}
	}

	/**
	 * Mark unconnected gates in order to remove them later
	 * 
	 * @param gate
	 * @param onClick
	 */
	public static void pruneUnconnectedGates(NLGate gate, NLConfig config, boolean onClick)
	{
		if (!NLUtils.anyVisible(gate) || !config.isReduceGatesEffective())
		{
			return;
		}

		if (gate instanceof NLInstanceGate)
		{
			for (NLGate childGate : ((NLInstanceGate) gate).getGates())
			{
				pruneUnconnectedGates(childGate, config, onClick);
			}
		}

		// The top level gate and focused or action-enclosed gates are never pruned.
		if (gate.isTopLevel() || !isNotFocusedOrEnclosed(gate))
		{
			return;
		}

		boolean hasConnection = false;

		for (NLPort port : gate.getPorts())
		{
			// On click only edge ports count as connected; otherwise only non-edge ports do.
			if (NLUtils.anyVisible(port) && !(onClick ^ port.isEdge()))
			{
				hasConnection = true;
				break;
			}
		}

		// If gate doesn't have visible connections
		if (!hasConnection)
		{
			// Instance gates with visible children are kept
			if (gate instanceof NLInstanceGate)
			{
				boolean hasVisibleChildGate = false;

				if (gate instanceof NLInstanceGate)
				{
					for (NLGate childGate : ((NLInstanceGate) gate).getGates())
					{
						hasVisibleChildGate |= NLUtils.anyVisible(childGate);
					}
				}

				if (hasVisibleChildGate)
				{
					return;
				}
			}

			NLUtils.setVisibility(true, gate);
		}
	}

	/**
	 * Take bi-port assigns and push their connections to the parent gate
	 * 
	 * @param gate
	 */
	public static void mergePlainAssignGates(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (!config.isHidePlainAssignsEffective())
		{
			return;
		}

		for (NLGate child : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			// Recursive first
			if (child.getKind2() == NLGateKind.INSTANCE || child.getKind2() == NLGateKind.BLOCK)
			{
				mergePlainAssignGates((NLInstanceGate) child, config, monitor);
			}

			if (!child.hasFlag(NLParameters.NLParametersFlag.IS_PLAIN_ASSIGN))
			{
				continue;
			}

			// Gate becomes invisible
			NLUtils.setVisibility(true, child);

			// Refresh connections
			NLPort in = null;
			NLPort out = null;

			// Any non-input port is taken as the output; with more ports, the last of each kind
			// wins.
			for (NLPort port : child.getPorts())
			{
				NLUtils.checkCanceled(monitor);

				if (port.getDirection() == NLPort.NLPortDirection.DIR_IN)
				{
					in = port;
				}
				else
				{
					out = port;
				}
			}

			if (in == null || out == null)
			{
				continue;
			}

			Set<GoToInfo> connections = null;

			for (NLConnection connection : in.getConnections())
			{
				NLUtils.checkCanceled(monitor);

				// Exclude connections that come from the child gate
				if (child.equals(connection.getGate()))
				{
					continue;
				}

				// The assign's navigation targets are merged with those of both joined
				// connections.
				connections = new LinkedHashSet<>(child.getGoToInfos());

				// Remove IN port from the connection
				connection.removePort(in);

				for (NLConnection outputConnection : out.getConnections())
				{
					NLUtils.checkCanceled(monitor);

					if (outputConnection.getGate().equals(child))
					{
						continue;
					}

					// Remove OUT port from the connection
					outputConnection.removePort(out);

					for (GoToInfo info : connection.getGoToInfos())
					{
						NLUtils.checkCanceled(monitor);

						if (!connections.contains(info))
						{
							connections.add(info);
						}
					}

					for (GoToInfo info : outputConnection.getGoToInfos())
					{
						NLUtils.checkCanceled(monitor);

						if (!connections.contains(info))
						{
							connections.add(info);
						}
					}

					connection.setGoToInfos(connections);

					// Attach output ports of the output connection to the previous input connection
					Iterator<NLPort> outPortsIterator = outputConnection.getPorts().iterator();
					while (outPortsIterator.hasNext())
					{
						NLUtils.checkCanceled(monitor);

						NLPort outPort = outPortsIterator.next();

						connection.addPort(outPort);
						outPort.addConnection(connection);
						outPort.removeConnection(outputConnection);
						outPortsIterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Connect the source gates to the destination gates with flow edges for the specified
	 * connection.
	 * 
	 * @param sources
	 * @param destinations
	 *            - may include connection source gates. They will be skipped.
	 * @param connection
	 */
	private static void linkGates(NLConfig config, Collection<NLGate> sources, Collection<NLGate> destinations, NLConnection connection, NLInstanceGate navigationSource)
	{
		// Destinations that are not sources
		Collection<NLGate> filteredDestinations = new LinkedHashSet<>(destinations);
		// Destinations that are also sources get edges from the first source only, marked with the
		// true flag.
		filteredDestinations.removeAll(sources);
		if (!filteredDestinations.isEmpty())
		{
			for (NLGate src : sources)
			{
				// Add edge between the source and all targets
				src.connectFlowEdges(filteredDestinations, config.getConfigurations(), connection, false, navigationSource);
			}
		}

		// Destinations that are also sources
		Collection<NLGate> filteredSources = new LinkedHashSet<>(destinations);
		filteredSources.retainAll(sources);
		if (!filteredSources.isEmpty())
		{
			NLGate tgt = sources.iterator().next();

			filteredSources.remove(tgt);

			tgt.connectFlowEdges(filteredSources, config.getConfigurations(), connection, true, navigationSource);
		}
	}

	private static NLGate toFlowSequentialGate(NLGate gate)
	{
		if (gate == null)
		{
			return gate;
		}
		// Reuse the logic gate of the parent, or add a new flow sequential logic gate to it
		NLInstanceGate parentGate = gate.getParentGate();

		if (parentGate == null)
		{
			return gate;
		}

		// One flow sequential logic gate per parent is reused, found by the parent's logic gate
		// label.
		NLGate logicGate = parentGate.findGate(NLUtils.getFlowLogicGateName(parentGate));

		if (logicGate instanceof NLFlowSequentialLogicGate)
		{
			((NLFlowSequentialLogicGate) logicGate).addGoToInfos(gate.getGoToInfos());
			return logicGate;
		}

		// The cast assumes the factory returns a flow sequential logic gate for the default
		// statement.
		NLFlowSequentialLogicGate flowLogicGate = (NLFlowSequentialLogicGate) parentGate.addGate(NLFactory.createGateFor(NLLogicStatement.EMPTY, parentGate));
		flowLogicGate.addGoToInfos(gate.getGoToInfos());

		return flowLogicGate;
	}

	/**
	 * Reduce bundle gates to flow edges and hide the logic, virtual, unconnected or implicit gates
	 * of the flow diagram.
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	private static final void reduceFlowGate(NLGate gate, final NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		if (gate instanceof NLBundleGate)
		{
			reduceBundleFlow((NLBundleGate) gate, config, monitor);
			return;
		}

		Set<NLConfiguration> configurations = config.getConfigurations();

		// Distinguish the case of virtual gates and ports
		if (!(gate instanceof NLFlowSequentialLogicGate))
		{
			if (gate instanceof NLLogicGate && configurations.contains(NLConfiguration.FLOW_REDUCE_COMBINATIONAL_LOGIC_GATES))
			{
				NLUtils.hideBases(gate);
			}
		}

		for (NLPort port : gate.getPorts())
		{
			// Gates with a connected edge port or a port on a port gate are kept, even if virtual
			// or unconnected.
			if (port.hasConnections() && (port.isEdge() || port.getGate() instanceof NLPortGate))
			{
				// Gates with connected edge or port gate ports are kept as they are
				return;
			}
		}

		// Blocks are not hidden for being unconnected here; empty blocks are handled separately.
		if (gate.isVirtual() || (configurations.contains(NLConfiguration.FLOW_REDUCE_UNCONNECTED_GATES) && gate.getKind2() != NLGateKind.BLOCK) || NLUtils.isImplicitGate(gate))
		{
			NLUtils.hideBases(gate);
			KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Gate made invisible", gate);
		}
	}

	/**
	 * Remove bundle and common edges, and the ports of such edges, from the specified gate.
	 * 
	 * @param gate
	 */
	private static void removeCommonEdges(NLInstanceGate gate)
	{
		gate.clearFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);

		Iterator<NLConnection> connectionIt = gate.getConnections().iterator();
		while (connectionIt.hasNext())
		{
			NLConnection curConnection = connectionIt.next();
			if (curConnection.getKind() != NLConnection.NLConnectionKind.BUNDLE_EDGE && curConnection.getKind() != NLConnection.NLConnectionKind.COMMON_EDGE)
			{
				continue;
			}

			connectionIt.remove();
		}

		Iterator<NLPort> portIt = gate.getPorts().iterator();
		while (portIt.hasNext())
		{
			NLPort curPort = portIt.next();
			if (curPort.getConnectionKind() != NLConnection.NLConnectionKind.BUNDLE_EDGE && curPort.getConnectionKind() != NLConnection.NLConnectionKind.COMMON_EDGE)
			{
				continue;
			}

			portIt.remove();
		}
	}

	/**
	 * Returns the visible signal ports of the specified collection.
	 * 
	 * @param ports
	 */
	private static final List<NLPort> filterConnectedPorts(Collection<NLPort> ports)
	{
		if (ports == null || ports.isEmpty())
		{
			return Collections.emptyList();
		}

		List<NLPort> connectedPorts = new ArrayList<>(ports.size());

		for (NLPort port : ports)
		{
			if (!port.isSignal())
			{
				continue;
			}

			if (NLUtils.anyVisible(port))
			{
				connectedPorts.add(port);
			}
		}

		return connectedPorts;
	}

	/**
	 * Generates a collection of unique gates for the specified collection of
	 * NLAbstractBase.
	 * 
	 * @param bases
	 * @return
	 */
	@NotNull
	private static final Set<NLGate> gatesOf(Collection<? extends NLAbstractBase> bases)
	{
		if (bases == null || bases.isEmpty())
		{
			return Collections.emptySet();
		}

		Set<NLGate> uniqueGates = new LinkedHashSet<>(bases.size());

		for (NLAbstractBase base : bases)
		{
			uniqueGates.add(base.getGate());
		}

		return uniqueGates;
	}

	/**
	 * Process bundle and interface gates to remove them and adjust their
	 * connections.
	 * 
	 * @param gate
	 */
	public static final void reduceInterfaceGate(NLInstanceGate gate, NLConfig config, boolean onClick, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null || !config.getConfigurations().contains(NLConfiguration.REDUCE_INTERFACES))
		{
			return;
		}

		if (gate.getKind2() == NLGateKind.BUNDLE)
		{
			KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Reducing bundle interface gate", gate);
			NLInstanceGate parent = gate.getParentGate();

			if (parent == null)
			{
				return;
			}

			IRfNamedElement hdlElement = null;
			if (gate instanceof NLELInstanceGate)
			{
				DiagramInstanceWrapper wrapper = gate.getUserDataAs(DiagramInstanceWrapper.class);
				hdlElement = wrapper.getInstanceElement();
			}
			else
			{
				hdlElement = gate.getUserDataAs(IRfNamedElement.class);
			}

			boolean proceed = false;
			boolean multiConnectionOnClick = false;
			// On-click reduction for a visible gate with the show connections action keeps the
			// rerouted ports visible.
			boolean visibleOnClick = gate.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE) && onClick
					&& config.getMenuActionKind() == DMenuActionKind.SHOW_CONNECTIONS;

			if (DesignUtils.isInterfaceInstance(hdlElement))
			{
				proceed = true;

				Set<NLPort> reroutePorts = new LinkedHashSet<>();
				NLConnection fullConnection = null;
				NLPort fullConnectionPort = gate.getSameNamedPort();

				if (fullConnectionPort == null)
				{
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not find full connection port of bundle interface gate");
					return;
				}

				// When the gate cannot be reduced on click, it is left as is and its children are
				// not processed.
				if (!canReducePort(gate, onClick, fullConnectionPort, monitor))
				{
					return;
				}

				for (NLPort port : gate.getPorts())
				{
					NLUtils.checkCanceled(monitor);

					boolean isFullConnectionPort = port == fullConnectionPort;
					boolean isSource = port.hasFlag(NLParameters.NLParametersFlag.IS_PORT_IN_PORT_CONNECTION);

					boolean redundantPort = true;

					// Connect logics to just the connection of their ports
					for (NLConnection connection : port.getOtherGateConnections())
					{
						NLUtils.checkCanceled(monitor);

						// A port counts as redundant only if every link it has is undone by
						// isLinked.
						redundantPort = redundantPort & NLFactory.disconnectPortFromConnection(port, connection);

						if (isFullConnectionPort)
						{
							// Only the first outside connection of the same-named port is used as
							// the full connection.
							fullConnection = fullConnection == null ? connection : fullConnection;
							multiConnectionOnClick = fullConnection.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE) && visibleOnClick;
						}
						else
						{
							if (isSource)
							{
								KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Bundle interface gate port connection lost", port, gate);
							}
							else
							{
								Set<NLPort> uniquePorts = new LinkedHashSet<>(connection.getPorts());

								for (NLPort connectionPort : uniquePorts)
								{
									NLUtils.checkCanceled(monitor);

									redundantPort = redundantPort & NLFactory.disconnectPortFromConnection(connectionPort, connection);

									reroutePorts.add(connectionPort);
								}
							}
						}
					}

					if (redundantPort)
					{
						NLUtils.hideBases(port);
					}
					// The gate is hidden only if all its ports were redundant and every reroute
					// succeeded.
					proceed &= redundantPort;
				}

				// Connect ports to the full connection

				if (fullConnection == null)
				{
					KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Bundle interface gate doesn't have a full connection", gate);
				}
				else
				{
					if (visibleOnClick)
					{
						fullConnection.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

						Set<NLPort> uniquePorts = new LinkedHashSet<>(fullConnection.getPorts());

						// Attach the ports of the full connection that don't belong to this gate
						for (NLPort port : uniquePorts)
						{
							NLUtils.checkCanceled(monitor);

							if (!port.equals(fullConnectionPort))
							{
								attachPortToGate(port, fullConnectionPort.getGate());
							}
						}
					}

					for (NLPort port : reroutePorts)
					{
						NLUtils.checkCanceled(monitor);

						proceed &= NLFactory.connectPortToConnection(port, fullConnection);

						if (multiConnectionOnClick)
						{
							attachPortToGate(port, fullConnectionPort.getGate());
						}
					}
				}
			}
			else if (DesignUtils.isInterfacePort(hdlElement))

			{
				proceed = true;

				// Eliminate interface ports per basis
				if (parent.getPortByElement(hdlElement) == null)
				{
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not find interface port in enclosing scope", parent);
				}

				// Get the only signal from the enclosing scope and eliminate this port
				NLConnection connection = parent.findConnectionFor(hdlElement);

				if (connection == null)
				{
					KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not find signal for interface port in enclosing scope", parent);
					return;
				}

				NLPort fullConnectionPort = gate.getSameNamedPort();

				// Connections owned by a logic gate skip the on-click reducibility check.
				if (!(connection.getGate() instanceof NLLogicGate) && !canReducePort(gate, onClick, fullConnectionPort, monitor))
				{
					return;
				}

				boolean processConnection = visibleOnClick && !(connection.getGate() instanceof NLLogicGate);
				boolean connectionVisibleOnClick = processConnection && connection.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE);

				// If bundle interface gate has a port for this connection
				for (NLPort port : gate.getPorts())
				{
					NLUtils.checkCanceled(monitor);

					boolean redundantPort = true;

					// Connect logics to just the connection of their ports
					for (NLConnection logicConnection : port.getOtherGateConnections())
					{
						redundantPort &= NLFactory.disconnectPortFromConnection(port, logicConnection);

						if (connection == logicConnection)

						{
							if (processConnection)
							{
								connection.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
								Set<NLPort> uniquePorts = new LinkedHashSet<>(logicConnection.getPorts());

								for (NLPort connectionPort : uniquePorts)
								{
									NLUtils.checkCanceled(monitor);

									attachPortToGate(connectionPort, gate.getParentGate());

								}
							}
						}
						else
						{
							Set<NLPort> uniquePorts = new LinkedHashSet<>(logicConnection.getPorts());

							for (NLPort connectionPort : uniquePorts)
							{
								NLUtils.checkCanceled(monitor);

								// Connect port to the non-interface signal
								redundantPort &= NLFactory.disconnectPortFromConnection(connectionPort, logicConnection);
								redundantPort &= NLFactory.connectPortToConnection(connectionPort, connection);

								if (connectionVisibleOnClick || (DesignUtils.isCompositeSignal(hdlElement) && port.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE)))
								{
									NLUtils.hideGate(connectionPort.getGate());
									attachPortToGate(connectionPort, gate.getParentGate());
								}
							}
						}
					}

					if (redundantPort)
					{
						NLUtils.hideBases(port);
					}
					proceed &= redundantPort;
				}

			}
			else if (DesignUtils.isCompositeSignal(hdlElement))
			{
				if (gate instanceof NLBundleGate)
				{
					NLBusUtils.adjustBundleGate((NLBundleGate) gate, monitor);
				}
			}

			if (proceed)
			{
				KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Bundle interface gate reduced", gate);
				NLUtils.hideBases(gate);
			}
			else
			{
				KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Bundle interface gate could not be reduced", gate);
			}
		}

		for (NLGate childGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (!(childGate instanceof NLInstanceGate))
			{
				continue;
			}

			// Process children
			reduceInterfaceGate((NLInstanceGate) childGate, config, onClick, monitor);
		}
	}

	private static void attachPortToGate(NLPort port, NLGate parentGate)
	{
		NLGate connectionGate = port.getGate();

		if (connectionGate == null)
		{
			return;
		}

		if (connectionGate.equals(parentGate))
		{
			port.setFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
		}
		else
		{
			port.setFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
		}

		port.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
		connectionGate.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
	}

	private static boolean canReducePort(NLInstanceGate gate, boolean onClick, NLPort fullConnectionPort, DProgressMonitor monitor) throws DCanceledException
	{
		if (fullConnectionPort == null)
		{
			return true;
		}

		// Outside a click, or with all ports satisfied, reduction always proceeds.
		if (!onClick)
		{
			return true;
		}

		if (gate.allPortsSatisfied())
		{
			return true;
		}

		// Check if full connection port is linked to more ports
		for (NLConnection connection : fullConnectionPort.getOtherGateConnections())
		{
			NLUtils.checkCanceled(monitor);

			// A full connection port linked to others is reducible only when the gate has more
			// ports.
			if (connection.getPorts().size() > 1)
			{
				// Check if gate has itself other ports
				if (gate.getPorts().size() > 1)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}

		// Can't be reduced here, stop the process
		if (gate.getPorts().size() > 1)
		{
			fullConnectionPort.clearFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
			return false;
		}

		return true;
	}

	/**
	 * Test whether the gate, or for blocks any of its child gates, is visible
	 * 
	 * @param gate
	 * @return
	 */
	public static final boolean hasVisibleContent(NLGate gate)
	{
		// Top level gates count only their own visibility, even when they are blocks.
		if (gate != null && gate.isTopLevel())
		{
			return NLUtils.anyVisible(gate);
		}
		else if (gate != null && gate.getKind2() == NLGateKind.BLOCK)
		{
			// A block is visible content only through a visible descendant; its own flag is
			// ignored.
			for (NLGate childGate : ((NLInstanceGate) gate).getGates())
			{
				if (hasVisibleContent(childGate))
				{
					return true;
				}
			}

			return false;
		}

		return NLUtils.anyVisible(gate);
	}

	/**
	 * Hide blocks that don't have visible content.
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static final void reduceEmptyBlocks(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null || !config.getConfigurations().contains(NLConfiguration.REDUCE_EMPTY_BLOCKS))
		{
			return;
		}

		// Reduce block form
		if (gate.getKind2() == NLGateKind.BLOCK && !hasVisibleContent(gate))
		{
			NLUtils.hideBases(gate);
		}

		// Process children
		for (NLGate childGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (!(childGate instanceof NLInstanceGate))
			{
				continue;
			}

			reduceEmptyBlocks((NLInstanceGate) childGate, config, monitor);
		}
	}

	public static final void hideLogicGates(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null || !config.getConfigurations().contains(NLConfiguration.SCHEMATIC_HIDE_LOGIC_GATES))
		{
			return;
		}

		// Hide logic gates
		if ((gate.getKind2() == NLGateKind.LOGIC) || (config.getConfigurations().contains(NLConfiguration.FOR_SPECADOR) && gate instanceof NLBundleGate
				&& ((NLBundleGate) gate).isCompositeSignal()))
		{
			// Hide the ports that are connected only to logic gates or to their own gate
			if (config.getConfigurations().contains(NLConfiguration.FOR_SPECADOR))
			{
				// The returned source list is extended in place with target ports.
				List<NLPort> logicPorts = gate.collectSourcePorts();
				logicPorts.addAll(gate.collectTargetPorts());
				for (NLPort port : logicPorts)
				{
					if (port.getGate().getKind2() == NLGateKind.LOGIC)
					{
						continue;
					}
					List<NLGate> individualConnectedGates = port
							.getConnections()
								.stream()
								.flatMap(connection -> connection.getInputGates().stream())
								.collect(Collectors.toList());
					individualConnectedGates.addAll(port
							.getConnections()
								.stream()
								.flatMap(connection -> connection.getOutputGates().stream())
								.collect(Collectors.toList()));
					// A port is kept if any connected gate is neither logic nor its own gate.
					if (individualConnectedGates.stream().filter(g -> (g.getKind2() != NLGateKind.LOGIC && !g.equals(port.getGate()))).findAny().isPresent())
					{
						continue;
					}
					NLUtils.hideBases(port);
				}
			}
			for (NLPort port : gate.collectSourcePorts())
			{
				port
						.getConnections()
							.stream()
							.flatMap(connection -> connection.getInputGates().stream())
							.collect(Collectors.toList())
							.forEach(g -> {
								if (NLUtils.isImplicitGate(g))
								{
									NLUtils.hideBases(g);
								}
							});
			}

			NLUtils.hideBases(gate);
		}

		// Process children
		for (NLGate childGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (!(childGate instanceof NLInstanceGate))
			{
				continue;
			}

			hideLogicGates((NLInstanceGate) childGate, config, monitor);
		}
	}

	public static final void orderBlockPorts(NLInstanceGate gate, Set<NLConfiguration> configurations, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null || !gate.hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK))
		{
			return;
		}

		Collection<NLPort> ports = gate.getPorts();

		if (ports == null || ports.isEmpty())
		{
			return;
		}

		// Every non-output port, inouts included, is treated as input.
		List<NLPort> inputPorts = ports.stream().filter(port -> port.getDirection() != NLPort.NLPortDirection.DIR_OUT).collect(Collectors.toList());
		List<NLPort> outputPorts = ports.stream().filter(port -> port.getDirection() == NLPort.NLPortDirection.DIR_OUT).collect(Collectors.toList());

		// Apply order comparison on the two directions, separately
		if (configurations.contains(NLConfiguration.ORDER_BLOCK_PORTS_ALPHABETICALLY))
		{
			Collections.sort(inputPorts, PORT_NAME_COMPARATOR);
			Collections.sort(outputPorts, PORT_NAME_COMPARATOR);
		}

		// Reverse the order of the input ports
		Collections.reverse(inputPorts);

		ports = gate.getPorts();
		ports.clear();

		// Add the output ports first
		for (NLPort output : outputPorts)
		{
			NLUtils.checkCanceled(monitor);

			gate.addPort(output);
		}

		// Then add the input ports
		for (NLPort input : inputPorts)
		{
			NLUtils.checkCanceled(monitor);

			gate.addPort(input);
		}
	}

	private static final Comparator<NLPort> PORT_NAME_COMPARATOR = new Comparator<NLPort>()
	{
		@Override
		public int compare(NLPort o1, NLPort o2)
		{
			// Labels are compared case-sensitively; a null label throws.
			return o1.getViewLabel().compareTo(o2.getViewLabel());
		}
	};

	/**
	 * Iterates over the model hierarchy and hides ports satisfying portTest from gates that
	 * satisfy gateTest.
	 * 
	 * @param gate
	 *            - the gate for which tests are executed
	 * @param gateTest
	 *            - the gate test function
	 * @param portTest
	 *            - the port test function
	 * @param monitor
	 *            - the progress monitor used to check for process cancellation
	 * @throws DCanceledException
	 */
	public static final void removeMatchingPorts(NLGate gate, Predicate<NLGate> gateTest, Predicate<NLPort> portTest, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null || gateTest == null || portTest == null)
		{
			return;
		}

		if (!gateTest.test(gate))
		{
			return;
		}

		gate.getPorts().stream().filter(portTest).forEach(port -> NLUtils.hideBases(port));

		// Only expanded gates are processed further
		if (!NLUtils.isExpanded(gate))
		{
			return;
		}

		for (NLGate childGate : ((NLInstanceGate) gate).getGates())
		{
			removeMatchingPorts(childGate, gateTest, portTest, monitor);
		}
	}

	/**
	 * Reduce self loop gates and keep connections expanded
	 * 
	 * @param gate
	 * @param config
	 * @param monitor
	 * @throws DCanceledException
	 */
	public static void reduceSelfLoops(NLInstanceGate gate, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		reduceSelfLoopGates(gate, config.getConfigurations().contains(NLConfiguration.DETAILED_ALWAYS_BLOCK_LOGIC), monitor);
	}

	/**
	 * Recursively iterate and reduce self loops
	 * 
	 * @param gate
	 */
	private static void reduceSelfLoopGates(NLInstanceGate gate, boolean detailedAlwaysBlockLogic, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		if (gate == null)
		{
			return;
		}

		for (NLGate subGate : gate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			if (!NLUtils.isExpanded(subGate))
			{
				continue;
			}

			if (NLUtils.isLogicGate(subGate) && subGate.hasFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE) && !subGate.getPorts().isEmpty())
			{
				NLLogicGate logicGate = (NLLogicGate) subGate;
				NLInstanceGate parentGate = logicGate.getParentGate();

				if (detailedAlwaysBlockLogic)
				{
					// Remove self-loop connections and the ports linked to them

					for (NLPort port : new ArrayList<NLPort>(logicGate.getPorts()))
					{
						NLUtils.checkCanceled(monitor);

						// Check for port to have the self-loop suffix
						if (!NLUtils.hasSelfLoopSuffix(port.getName()))
						{
							continue;
						}

						String correspondingOutputName = NLUtils.stripSelfLoopSuffix(port.getName());

						if (correspondingOutputName == null)
						{
							continue;
						}

						NLPort correspondingExteriorPort = port;
						NLGate correspondingInteriorGate = correspondingExteriorPort.getGate();

						if (correspondingInteriorGate == null)
						{
							continue;
						}

						// Find the interior self loop port
						NLPort correspondingInteriorPort = logicGate.getPortByName(correspondingOutputName);

						// Find the exterior and interior self loop connections
						NLConnection correspondingExteriorConnection = null;
						NLConnection correspondingInteriorConnection = null;

						for (NLConnection curConnection : correspondingExteriorPort.getConnections())
						{
							// Make sure to get the exterior one
							if (parentGate.equals(curConnection.getGate()) && curConnection.getPorts().size() == 2)
							{
								if (correspondingExteriorConnection == null)
								{
									correspondingExteriorConnection = curConnection;
								}
								else
								{
									KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Multiple exterior self-loop connections found for port ", correspondingExteriorPort);
								}
							}

							if (correspondingInteriorGate.equals(curConnection.getGate()))
							{
								if (correspondingInteriorConnection == null)
								{
									correspondingInteriorConnection = curConnection;
								}
								else
								{
									KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Multiple interior self-loop connections found for port ", correspondingExteriorPort);
								}
							}
						}

						if (correspondingInteriorPort == null || correspondingExteriorConnection == null)
						{
							continue;
						}

						if (!NLFactory.disconnectPortFromConnection(correspondingExteriorPort, correspondingExteriorConnection))
						{
							KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove exterior self-loop connection between ", correspondingExteriorPort, correspondingExteriorConnection);
						}

						if (!NLFactory.disconnectPortFromConnection(correspondingInteriorPort, correspondingExteriorConnection))
						{
							KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove exterior self-loop connection between ", correspondingInteriorPort, correspondingExteriorConnection);
						}

						// Remove the interior connection and the self-loop ports

						if (correspondingInteriorConnection != null)
						{
							if (!NLFactory.disconnectPortFromConnection(correspondingExteriorPort, correspondingInteriorConnection))
							{
								KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove interior self-loop connection between ", correspondingExteriorPort, correspondingInteriorConnection);
							}

							if (!NLFactory.disconnectPortFromConnection(correspondingInteriorPort, correspondingInteriorConnection))
							{
								KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove interior self-loop connection between ", correspondingInteriorPort, correspondingInteriorConnection);
							}

							if (logicGate.removePort(correspondingExteriorPort) == null)
							{
								KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove self-loop port ", correspondingExteriorPort);
							}

							if (logicGate.removePort(correspondingInteriorPort) == null)
							{
								KLayDiagramDebug.logError(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Could not remove self-loop port ", correspondingInteriorPort);
							}
						}
					}
				}
				else
				{
					// Completely hide all the children of self-loop logic gate
					Collection<? extends NLGate> children = logicGate.getGates();

					if (children == null || children.isEmpty())
					{
						continue;
					}

					// Without detailed always-block logic, all children of the self-loop gate are
					// hidden instead.
					NLUtils.hideBases(children.toArray(new NLGate[children.size()]));
				}
			}
			else if (subGate instanceof NLInstanceGate)
			{
				reduceSelfLoopGates((NLInstanceGate) subGate, detailedAlwaysBlockLogic, monitor);
			}
		}
	}

	public static void mergeSelectedElements(NLInstanceGate gate, List<NLAbstractBase> selectedElements, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		// One level of content is built before filtering so the selected elements have matches to
		// merge into.
		collectGatesToDepth(gate, 1, new HashSet<>(), monitor);

		// Clean up gate for new connections
		NLFiltersProcessors.processGate(gate, monitor);

		// Transfer ports, connections and gates to the matched gate
		for (NLAbstractBase base : selectedElements)
		{
			mergeElement(gate, base, monitor);
		}

		config.setInstanceGate(gate);
	}

	private static void mergeElement(NLInstanceGate parentNode, NLAbstractBase base, DProgressMonitor monitor) throws DCanceledException
	{
		if (!(base instanceof NLGate))
		{
			return;
		}

		NLAbstractBase match = findMatchingGate(parentNode, (NLGate) base, monitor);

		if (match == null)
		{
			return;
		}

		NLGate gate = (NLGate) match;

		if (gate instanceof NLBundleGate && ((NLBundleGate) gate).isCompositeSignal())
		{
			NLBusUtils.adjustBundleGate((NLBundleGate) gate, monitor);
		}

		// Move contents to the match
		transferContents(base, match, monitor);

		// Copy the parameters of the selected element
		match.setParameters(base.getParameters());

		match.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
	}

	private static NLGate findMatchingGate(NLInstanceGate gate, NLGate match, DProgressMonitor monitor) throws DCanceledException
	{
		// Compare by name among gates and sub-levels
		Collection<? extends NLGate> subGates = gate.getGates();

		for (NLGate subGate : subGates)
		{
			NLUtils.checkCanceled(monitor);

			// Matching by name comes first, then by the same instance object, then inside blocks.
			if (subGate.getName().equals(match.getName()))
			{
				return subGate;
			}

			// Check if block is equal to instance
			DiagramInstanceWrapper subWrapper = subGate.getUserDataAs(DiagramInstanceWrapper.class);
			if (subWrapper != null)
			{
				DiagramInstanceWrapper matchWrapper = match.getUserDataAs(DiagramInstanceWrapper.class);

				if (matchWrapper != null && subWrapper.getInstance() == matchWrapper.getInstance())
				{
					return subGate;
				}
			}

			if (subGate.getKind2() == NLGateKind.BLOCK)
			{
				NLGate subSubGate = findMatchingGate((NLInstanceGate) subGate, match, monitor);

				if (subSubGate != null)
				{
					// A block holding the match is made visible so the match is reachable.
					subGate.setFlag(NLParameters.NLParametersFlag.IS_VISIBLE);
					return subSubGate;
				}
			}
		}

		return null;
	}

	/**
	 * When both base and match are instance gates, move the port connections, the sub-gates and the
	 * connections of base to match.
	 * 
	 * @param base
	 * @param match
	 */
	private static void transferContents(NLAbstractBase base, NLAbstractBase match, DProgressMonitor monitor) throws DCanceledException
	{
		if (!(base instanceof NLInstanceGate) || !(match instanceof NLInstanceGate))
		{
			return;
		}

		NLInstanceGate baseGate = (NLInstanceGate) base;
		NLInstanceGate matchGate = (NLInstanceGate) match;

		// Move port connections
		for (NLPort matchPort : matchGate.getPorts())
		{
			NLUtils.checkCanceled(monitor);

			for (NLPort basePort : baseGate.getPorts())
			{
				NLUtils.checkCanceled(monitor);

				// Ports are paired by name; unmatched base ports keep their connections.
				if (!matchPort.getName().equals(basePort.getName()))
				{
					continue;
				}

				// Connections from base are moved to matching port
				moveConnections(basePort, matchPort, matchGate, monitor);

				matchPort.setParameters(basePort.getParameters());

				matchPort.clearFlag(NLParameters.NLParametersFlag.OUTER_VISIBLE);
			}
		}

		// Move gates
		for (NLGate subGate : baseGate.getGates())
		{
			NLUtils.checkCanceled(monitor);

			// Sub-gates and connections move by reference, so base still lists them afterwards.
			subGate.setGate(matchGate);
			matchGate.addGate(subGate);
		}

		for (NLConnection connection : baseGate.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			matchGate.addConnection(connection);
		}
	}

	private static void moveConnections(NLPort basePort, NLPort matchPort, NLInstanceGate newGate, DProgressMonitor monitor) throws DCanceledException
	{
		for (NLConnection connection : basePort.getConnections())
		{
			NLUtils.checkCanceled(monitor);

			// Each connection is re-pointed to the match port and the new parent gate.
			connection.removePort(basePort);
			connection.addPort(matchPort);
			connection.setGate(newGate);

			matchPort.addConnection(connection);
		}
	}

	public static void mergeConnections(NLInstanceGate gate, List<NLAbstractBase> selectedElements, NLConfig config, DProgressMonitor monitor) throws DCanceledException
	{
		NLUtils.checkCanceled(monitor);

		collectGatesToDepth(gate, 1, new HashSet<>(), monitor);

		// Clean up gate for new connections
		NLFiltersProcessors.processGate(gate, monitor);

		// Copy the parameters of the selected connections to the matching connections
		for (NLAbstractBase base : selectedElements)
		{
			if (!(base instanceof NLConnection))
			{
				continue;
			}

			Collection<NLConnection> gateConnections = gate.getConnections();

			for (NLConnection connection : gateConnections)
			{
				NLUtils.checkCanceled(monitor);

				// Every connection with the selected name gets the selection's parameters.
				if (connection.getName().equals(base.getName()))
				{
					connection.setParameters(base.getParameters());
				}
			}
		}

		config.setInstanceGate(gate);
	}

	public static void showInWaveViewer(NLInstanceGate instanceGate, NLConfig config)
	{
		if (!config.isShowWaveformInfo())
		{
			return;
		}

		DVTWaveViewIDEFactory.getInstance().refreshInstanceGate(instanceGate);
	}
}
