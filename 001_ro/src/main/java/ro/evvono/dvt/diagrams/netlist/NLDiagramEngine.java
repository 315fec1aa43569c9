/*
 * Turns design elements, trace-connection results, power-format models and refactoring requests
 * into KIELER `KNode` diagrams. Each builder gets a target: an elaborated instance when memory is
 * available, otherwise a design element. It wraps the target in an `NLInstanceGate` through
 * `NLFactory`, runs a fixed sequence of `NLProcessors` passes over that gate, and hands the gate
 * and config to a fresh `NLDiagramImporter`. The `NLConfig` is the shared state between builds.
 * Flow, schematic and block builds store their gate in it, and the action builders reuse that
 * stored gate when nothing is selected. The action builders also clear the config's menu action
 * kind once their pipeline has run.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.design.DActionFlowDiagram;
import ro.evvono.dvt.diagrams.design.DActionOnPortSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DActionSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLTCProcessors;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * Single-constant enum used as a singleton; it has no fields, so all per-diagram state travels in
 * the `NLConfig` and accessor arguments.
 */
public enum NLDiagramEngine implements IDiagramEngine {

	INSTANCE,
	;
	

	/**
	 * Builds a one-level flow view: children are collected to depth 1, the interface gate is
	 * reduced with `false`, connections are turned into flow form, and unconnected gates are
	 * pruned with `true`.
	 */
	public KNode makeFlowDiagram(IRfNamedElement element, NLConfig config, ElementPath path, DMemoryAccessor memoryAccessor,
			DProgressMonitor monitor) throws DCanceledException {

		// A null path becomes the empty path so that `resolveTarget` and `createParametersForPath`
		// can call methods on it.
		if (path == null)
			path = ElementPath.EMPTY_PATH;

		Object elemDesc = resolveTarget(element, memoryAccessor, path);

		NLParameters parameters = NLFactory.createParametersForPath(path);

		NLInstanceGate instanceGate = NLFactory.createInstanceGate(elemDesc, parameters, memoryAccessor);
		// The gate is stored in the config before any pass runs, because `makeActionDiagram` and
		// `makeActionFlowDiagram` later fetch it with `config.getInstanceGate()` when there is no
		// selection.
		config.setInstanceGate(instanceGate);
		// A new empty set is passed on each call, so nothing from an earlier build carries into
		// this collection.
		NLProcessors.collectGatesToDepth(instanceGate, 1, new HashSet<>(), monitor);
		NLProcessors.reduceInterfaceGate(instanceGate, config, false, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts(instanceGate, config, monitor);
		NLProcessors.transformFlowConnections(instanceGate, config, monitor);
		// This is the only pipeline here that passes `true` as the last argument; every other call
		// to `pruneUnconnectedGates` in this file passes `false`.
		NLProcessors.pruneUnconnectedGates(instanceGate, config, true);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	/**
	 * `count` is the collection depth handed to `collectGatesToDepth`: the test entry passes 1 and
	 * `makeHierarchicalDiagram` passes `Integer.MAX_VALUE`. Returns null when no target can be
	 * resolved.
	 */
	public KNode makeSchematicDiagram(IRfNamedElement element, int count, NLConfig config, ElementPath path,
			DMemoryAccessor memoryAccessor, DProgressMonitor monitor) throws DCanceledException {

		if (path == null)
			path = ElementPath.EMPTY_PATH;

		Object elemDesc = resolveTarget(element, memoryAccessor, path);
		// With memory present, a null target arises when no instance exists at the path and no
		// instance wrapper is returned for the element.
		if (elemDesc == null)
			return null;

		NLParameters parameters = NLFactory.createParametersForPath(path);
		// Flags are copied onto the parameters before `createInstanceGate` receives them, so the
		// gate is built with the user's display settings.
		applyConfig(config, parameters);

		NLInstanceGate instanceGate = NLFactory.createInstanceGate(elemDesc, parameters, memoryAccessor);
		config.setInstanceGate(instanceGate);
		NLProcessors.collectGatesToDepth(instanceGate, count, new HashSet<>(), monitor);
		NLProcessors.reduceInterfaceGate(instanceGate, config, true, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		// Logic gates are hidden only in this schematic pipeline, before dangling ports are
		// removed and unconnected gates are pruned.
		NLProcessors.hideLogicGates(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts(instanceGate, config, monitor);
		NLProcessors.pruneUnconnectedGates(instanceGate, config, false);
		NLProcessors.showInWaveViewer(instanceGate, config);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	// Uses the elaborated instance when memory is available, otherwise the design element
	private Object resolveTarget(IRfNamedElement element, DMemoryAccessor memoryAccessor, ElementPath path) {
		// Without memory, the path is not consulted at all.
		if (!memoryAccessor.hasMemory()) {
			return NLUtils.toDesignElement(element);
		}

		// The lookup uses the elaboration form of the path, not the path itself.
		DiagramInstanceWrapper instanceAt = memoryAccessor.getInstanceAt(path.toElaborationForm());
		if (instanceAt == null) {
			// Fallback when nothing is found at the path: the first wrapper returned for the
			// element is used, or null if the list is empty.
			List<?> instanceWrappers = memoryAccessor.getInstanceWrappers(element, 1);
			return instanceWrappers.isEmpty() ? null : instanceWrappers.get(0);
		}

		return instanceAt;
	}

	/**
	 * Rebuilds a schematic after a user action; the first matching branch decides where the gate
	 * comes from: a port action, a merge of selected gates, a merge of selected connections, or
	 * the gate already held in the config.
	 */
	public KNode makeActionDiagram(DActionSchematicDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {

		DMemoryAccessor memoryAccessor = diagram.createMemoryAccessor(1, monitor);
		ElementPath path = diagram.getElementPath();

		NLConfig config = diagram.getConfig();

		IRfNamedElement element = diagram.resolveElement();
		Object elemDesc = resolveTarget(element, memoryAccessor, path);

		NLInstanceGate instanceGate = null;

		// Checked once so that the `get(0)` calls below never run on a null or empty selection.
		boolean hasSelected = diagram.getSelectedItems() != null && !diagram.getSelectedItems().isEmpty();

		NLParameters parameters = NLFactory.createParametersForPath(path);

		applyConfig(config, parameters);

		// A port diagram with a non-null port takes precedence over any selection.
		if (diagram instanceof DActionOnPortSchematicDiagram && ((DActionOnPortSchematicDiagram) diagram).getPort() != null) {

			DActionOnPortSchematicDiagram portDiagram = (DActionOnPortSchematicDiagram) diagram;

			instanceGate = NLFactory.createActionGate(elemDesc, portDiagram.getPortElement(),
					portDiagram.getPort(), parameters, memoryAccessor, monitor);

			config.setInstanceGate(instanceGate);
			// The focus is cleared once the port-action gate has been built.
			portDiagram.setFocus(null, null);
		} else if (hasSelected && diagram.getSelectedItems().get(0) instanceof NLInstanceGate) {
			instanceGate = NLFactory.createInstanceGate(elemDesc, parameters,
					memoryAccessor);
			NLProcessors.mergeSelectedElements(instanceGate, diagram.getSelectedItems(), config, monitor);
			// The selection is cleared after merging so that the next rebuild does not merge the
			// same items again.
			diagram.clearSelection(null);
		} else if (hasSelected && diagram.getSelectedItems().get(0) instanceof NLConnection) {
			instanceGate = NLFactory.createInstanceGate(elemDesc, parameters,
					memoryAccessor);
			NLProcessors.mergeConnections(instanceGate, diagram.getSelectedItems(), config, monitor);
			diagram.clearSelection(null);
		} else {
			// With no port and no selection, the gate stored by an earlier build is reused; a new
			// one is created only if the config holds none.
			instanceGate = config.getInstanceGate();
			if (instanceGate == null) {
				instanceGate = NLFactory.createInstanceGate(elemDesc, parameters,
					memoryAccessor);
			}
		}

		NLProcessors.refreshVisibility((NLGate) instanceGate, config, monitor);
		// Passes `false` here, whereas `makeActionFlowDiagram` passes `true`.
		NLProcessors.applyMenuAction(instanceGate, config, monitor, false);
		NLProcessors.reduceInterfaceGate(instanceGate, config, true, monitor);
		NLProcessors.updateBlockVisibility((NLGate) instanceGate, config, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		NLProcessors.markRelevant((NLGate) instanceGate, config, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts((NLGate) instanceGate, config, monitor);
		NLProcessors.pruneUnconnectedGates(instanceGate, config, false);
		NLProcessors.showInWaveViewer(instanceGate, config);

		// The action kind is reset after the passes have run, so a later build starts without this
		// action kind set in the config.
		config.setMenuActionKind((DMenuActionKind) null);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	/**
	 * Flow counterpart of `makeActionDiagram`: no port branch and no `applyConfig`, and it ends
	 * with the same flow-connection transform as `makeFlowDiagram`.
	 */
	public KNode makeActionFlowDiagram(DActionFlowDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {

		DMemoryAccessor memoryAccessor = diagram.createMemoryAccessor(1, monitor);
		ElementPath path = diagram.getElementPath();

		NLConfig config = diagram.getConfig();

		IRfNamedElement element = diagram.resolveElement();
		Object elemDesc = resolveTarget(element, memoryAccessor, path);

		NLInstanceGate instanceGate = null;

		boolean hasSelected = diagram.getFlowSelection() != null && !diagram.getFlowSelection().isEmpty();

		// As in the schematic action, the class of the first item in the flow selection picks
		// between merging gates and merging connections.
		if (hasSelected && diagram.getFlowSelection().get(0) instanceof NLInstanceGate) {
			instanceGate = NLFactory.createInstanceGate(elemDesc, NLFactory.createParametersForPath(path), memoryAccessor);
			NLProcessors.mergeSelectedElements(instanceGate, diagram.getFlowSelection(), config, monitor);
			diagram.clearSelection(null);
		} else if (hasSelected && diagram.getFlowSelection().get(0) instanceof NLConnection) {
			instanceGate = NLFactory.createInstanceGate(elemDesc, NLFactory.createParametersForPath(path), memoryAccessor);
			NLProcessors.mergeConnections(instanceGate, diagram.getFlowSelection(), config, monitor);
			diagram.clearSelection(null);
		} else {
			// Without a selection, the gate stored in the config by an earlier build is used.
			instanceGate = config.getInstanceGate();
		}

		NLProcessors.refreshVisibility((NLGate) instanceGate, config, monitor);
		NLProcessors.applyMenuAction(instanceGate, config, monitor, true);
		NLProcessors.reduceInterfaceGate(instanceGate, config, false, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		NLProcessors.markRelevant((NLGate) instanceGate, config, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts((NLGate) instanceGate, config, monitor);
		NLProcessors.transformFlowConnections(instanceGate, config, monitor);
		NLProcessors.pruneUnconnectedGates(instanceGate, config, false);

		config.setMenuActionKind((DMenuActionKind) null);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	/**
	 * A hierarchical schematic is the schematic build with unbounded collection depth.
	 */
	private KNode makeHierarchicalDiagram(IRfNamedElement element, NLConfig config, ElementPath path,
			DMemoryAccessor memoryAccessor, DProgressMonitor monitor) throws DCanceledException {
		return makeSchematicDiagram(element, Integer.MAX_VALUE, config, path, memoryAccessor, monitor);
	}

	/**
	 * Block view: the gate is built from the element's design with a null memory accessor and the
	 * `IS_GATE_AS_BLOCK` flag. Block ports are ordered, but none of the reduction or filter passes
	 * run.
	 */
	public KNode makeBlockDiagram(IRfNamedElement element, NLConfig config, ElementPath path,
			DProgressMonitor monitor) throws DCanceledException {

		NLParameters parameters = NLFactory.createParametersForPath(path);

		parameters.addFlag(NLParametersFlag.IS_GATE_AS_BLOCK);
		applyConfig(config, parameters);

		NLInstanceGate instanceGate = NLFactory.createInstanceGate(
			DesignUtils.getDesign(DesignUtils.DesignRequest.of(element)), parameters,
			null);
		config.setInstanceGate(instanceGate);

		// Port order is driven by the config's configuration set.
		NLProcessors.orderBlockPorts(instanceGate, config.getConfigurations(), monitor);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	/**
	 * Builds the view of a traced node from both directions. It returns null unless at least one
	 * end set and at least one path chain are present; for example, `endSet` null, `otherEndSet`
	 * set and `pathChain` set still proceeds.
	 */
	public KNode makeTraceAllDiagram(TCNode node, TCPathPoint point, TCEndSet endSet, TCPathChain pathChain,
			TCPathRedundance redundance, TCEndSet otherEndSet, TCPathChain otherPathChain, TCPathRedundance otherRedundance,
			TCOperation operation, NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		if ((endSet == null && otherEndSet == null) || (pathChain == null && otherPathChain == null))
			return null;

		// The memory accessor wraps the memory that `TCUtils` reports for the traced node, not one
		// supplied by the caller.
		NLInstanceGate instanceGate = NLFactory.createInstanceGate(node, NLFactory.createVisibleParameters(),
				new DMemoryAccessor(TCUtils.memoryOf(node)));

		// The trace processor returns the gate to continue with, and the local gate is replaced by
		// that result before the common passes run.
		instanceGate = NLTCProcessors.traceNodeRedundant(instanceGate, node, point, endSet, pathChain, redundance,
				otherEndSet, otherPathChain, otherRedundance, monitor);

		NLProcessors.reduceInterfaceGate(instanceGate, config, false, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		// Which ports are hidden depends on the trace operation; this runs before the config
		// filters.
		NLTCProcessors.hideNonInputPorts(instanceGate, operation, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts((NLGate) instanceGate, config, monitor);
		NLProcessors.pruneUnconnectedGates(instanceGate, config, false);
		NLProcessors.showInWaveViewer(instanceGate, config);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}

	/**
	 * Builds the view for one traced path point. It needs the point and at least one of the driven
	 * or load chains, otherwise it returns null.
	 */
	public KNode makeTracePathDiagram(TCNode node, TCPathPoint point, TCEndSet drivenEndSet, TCPathChain drivenPathChain,
			TCEndSet loadEndSet, TCPathChain loadPathChain, TCPathPoint forcePathPoint, TCOperation operation,
			NLConfig config, DProgressMonitor monitor) throws DCanceledException {
		if (point == null || (drivenPathChain == null && loadPathChain == null))
			return null;

		NLInstanceGate instanceGate = NLFactory.createInstanceGate(node, NLFactory.createVisibleParameters(),
				new DMemoryAccessor(TCUtils.memoryOf(node)));

		instanceGate = NLTCProcessors.connectPathPoint(instanceGate, point, drivenEndSet, drivenPathChain, loadEndSet,
				loadPathChain, forcePathPoint, operation, monitor);

		NLProcessors.reduceInterfaceGate(instanceGate, config, false, monitor);
		NLProcessors.reduceSelfLoops(instanceGate, config, monitor);
		NLProcessors.reduceEmptyBlocks(instanceGate, config, monitor);
		NLTCProcessors.hideNonInputPorts(instanceGate, operation, monitor);
		NLProcessors.applyFilters(instanceGate, config, monitor);
		NLProcessors.removeDanglingPorts((NLGate) instanceGate, config, monitor);
		NLProcessors.pruneUnconnectedGates(instanceGate, config, false);
		NLProcessors.showInWaveViewer(instanceGate, config);

		return NLDiagramImporter.create().importDiagram(instanceGate, config, monitor);
	}
	
	/**
	 * Power-format view: a null model yields null. The gate is built only from the model and the
	 * relevant domain names and goes to the importer with no processing passes.
	 */
	public KNode makePFDiagram(DVTPFModel pfModel, NLConfig config, Set<String> relevantDomains, DProgressMonitor monitor)
			throws DCanceledException {
		
		if(pfModel == null)
			return null;
		
		NLInstanceGate pfGate = NLFactory.buildPowerGate(pfModel, relevantDomains);
		
		return NLDiagramImporter.create().importDiagram(pfGate, config, monitor);
	}

	/**
	 * The refactoring gate is built entirely from the diagram object and imported with that
	 * diagram's config.
	 */
	public KNode makeRefactoringDiagram(DRefactoringDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {
		diagram.getConfig();
		NLInstanceGate refactoringGate = NLFactory.createRefactoringGate(diagram);
		return NLDiagramImporter.create().importDiagram(refactoringGate, diagram.getConfig(), monitor);
	}

	public KNode makeRefactoringConnectDiagram(DRefactoringConnectDiagram diagram,
			DProgressMonitor monitor) throws DCanceledException {
		NLInstanceGate refactoringConnectGate = NLFactory.createRefactoringConnectGate(diagram);
		return NLDiagramImporter.create().importDiagram(refactoringConnectGate, diagram.getConfig(), monitor);
	}
	
	/**
	 * Copies display settings onto the parameters. The constants flag is only ever added here,
	 * never cleared, while port width and fully qualified names are set both ways; for example,
	 * `isShowPortWidth()` returning false sets that flag to false.
	 */
	private void applyConfig(NLConfig config, NLParameters parameters) {
		if(config.getConfigurations().contains(NLConfiguration.SCHEMATIC_SHOW_CONSTANTS))
			parameters.addFlag(NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS);
		
		parameters.setFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH, config.isShowPortWidth());
		parameters.setFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME, 
				config.isShowFullyQualifiedType());
	}

	/**
	 * Test entry that picks a builder by comparing `testName` with the diagram kind names, always
	 * with the empty memory accessor. Schematic uses depth 1, and an unknown name returns null.
	 */
	public KNode testMakeDiagram(String testName, String name, IRfNamedElement element, NLConfig config,
			ElementPath path, DProgressMonitor monitor) throws DCanceledException {
		if (KLayDiagramKind.FLOW.getName().equals(testName))
			return makeFlowDiagram(element, config, path, DMemoryAccessor.EMPTY_ACCESSOR, monitor);
		
		if (KLayDiagramKind.SCHEMATIC.getName().equals(testName))
			return makeSchematicDiagram(element, 1, config, path, DMemoryAccessor.EMPTY_ACCESSOR, monitor);
		
		if (KLayDiagramKind.HIERARCHICAL_SCHEMATIC.getName().equals(testName))
			return makeHierarchicalDiagram(element, config, path, DMemoryAccessor.EMPTY_ACCESSOR, monitor);
	
		return null;
	}
	
	/**
	 * Builds the test diagram for the element's design and returns it keyed by the original
	 * element, or an empty map when the builder returned null.
	 */
	public Map<IRfNamedElement, KNode> testMakeDiagram(String testName, IRfNamedElement element, NLConfig config,
			ElementPath path, DProgressMonitor monitor) throws DCanceledException {
		IRfDesignElement anchor = DesignUtils.getDesign(DesignUtils.DesignRequest.of(element, true));
		// The display name is computed from the design anchor and its resolved design element
		// along the given path.
		KNode kNode = testMakeDiagram(testName, NLUtils.describeElement(anchor, NLUtils.resolveDesignElement(anchor), path), anchor, config, path, monitor);
		
		if(kNode == null)
			return Collections.emptyMap();
		
		return Collections.singletonMap(element, kNode);
	}
}
