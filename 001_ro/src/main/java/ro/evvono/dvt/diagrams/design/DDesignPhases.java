package ro.evvono.dvt.diagrams.design;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawConverter;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.NLDiagramEngine;
import ro.evvono.dvt.draw.obj.design.DDesignScene;

/**
 * Phases of the design diagrams: each diagram kind is collected into a KLay graph by the netlist engine; after
 * layout the graph is converted to a design scene.
 */
public class DDesignPhases extends DPhases {

	public static KNode collectSchematicDiagram(DSchematicDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {
		checkNotNull(diagram);
		// The sub task is named before the collection starts, so progress shows it during the
		// collection. The collection can end with DCanceledException.
		monitor.subTask("Collecting information");
		// The accessor is bounded by the project's elaboration instance limit and is passed to the
		// engine with the resolved element.
		DMemoryAccessor memoryAccessor = diagram.createMemoryAccessor(
				BuildConfigManager.getElaborationInstanceLimit(diagram.getProject2()), monitor);
		return NLDiagramEngine.INSTANCE.makeSchematicDiagram(diagram.resolveElement(), diagram.getDepth(),
				diagram.getConfig(), diagram.getElementPath(), memoryAccessor, monitor);
	}

	public static KNode collectFlowDiagram(DFlowDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		checkNotNull(diagram);
		monitor.subTask("Collecting information");
		DMemoryAccessor memoryAccessor = diagram.createMemoryAccessor(
				BuildConfigManager.getElaborationInstanceLimit(diagram.getProject2()), monitor);
		return NLDiagramEngine.INSTANCE.makeFlowDiagram(diagram.resolveElement(), diagram.getConfig(),
				diagram.getElementPath(), memoryAccessor, monitor);
	}

	/**
	 * Block, trace and refactoring diagrams are collected without a memory accessor.
	 */
	public static KNode collectBlockDiagram(DBlockDiagram diagram, DProgressMonitor monitor) throws DCanceledException {
		checkNotNull(diagram);
		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeBlockDiagram(diagram.resolveElement(), diagram.getConfig(),
				diagram.getElementPath(), monitor);
	}

	public static KNode collectTraceAllDiagram(DTraceAllDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {
		checkNotNull(diagram);
		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeTraceAllDiagram(diagram.getNode(), diagram.getPathPoint(),
				diagram.getStartSet(), diagram.getStartChain(), diagram.getStartRedundance(), diagram.getEndSet(),
				diagram.getEndChain(), diagram.getEndRedundance(), diagram.getOperation(), diagram.getConfig(), monitor);
	}

	public static KNode collectTracePathDiagram(DTracePathDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {
		checkNotNull(diagram);
		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeTracePathDiagram(diagram.getNode(), diagram.getStartPoint(),
				diagram.getStartEnds(), diagram.getStartChain(), diagram.getEndEnds(), diagram.getEndChain(),
				diagram.getEndPoint(), diagram.getOperation(), diagram.getConfig(), monitor);
	}

	public static KNode collectRefactoringConnectDiagram(DRefactoringConnectDiagram diagram, DProgressMonitor monitor)
			throws DCanceledException {
		checkNotNull(diagram);
		monitor.subTask("Collecting information");
		return NLDiagramEngine.INSTANCE.makeRefactoringConnectDiagram(diagram, monitor);
	}

	/**
	 * This phase takes the graph after layoutGraph, which is the order every builder here uses.
	 */
	public static DDesignScene convertToScene(KNode rootNode, DProgressMonitor monitor) {
		checkNotNull(rootNode);
		monitor.subTask("Converting to scene");
		return KLayDrawConverter.create(rootNode).toScene();
	}
}
