package ro.evvono.dvt.diagrams.design;

import java.util.ArrayList;
import java.util.List;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhase;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.NLDiagramEngine;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Flow diagram opened by a diagram menu action: the items selected when the action ran are merged
 * into the new diagram the first time it is built, then the selection is cleared.
 */
public class DActionFlowDiagram extends DFlowDiagram {

	/**
	 * The first phase is the engine's action entry rather than collectFlowDiagram. The layout and
	 * scene phases are the same as in DFlowDiagram.
	 */
	private static final DGenerator.Builder<DActionFlowDiagram, DDesignScene> GENERATOR_BUILDER = DGenerator.Builder
			.create(DActionFlowDiagram.class)
			.addPhase((DPhase<DActionFlowDiagram, KNode>) NLDiagramEngine.INSTANCE::makeActionFlowDiagram)
			.addPhase((DPhase<KNode, KNode>) DPhases::layoutGraph).addPhase(DDesignPhases::convertToScene);

	private List<NLAbstractBase> flowSelection;

	public DActionFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath path) {
		// With no selection there is nothing to merge on the first build.
		this(namedElement, config, path, null);
	}

	public DActionFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath path,
			List<NLAbstractBase> flowSelection) {
		// Action flow diagrams are always elaborated.
		super(namedElement, config, path, true);
		this.flowSelection = flowSelection;
	}

	public List<NLAbstractBase> getFlowSelection() {
		return flowSelection;
	}

	/**
	 * Replaces the selection, once it has been merged, with the given items (none when null).
	 */
	public void clearSelection(List<NLAbstractBase> remaining) {
		// The list is copied, so later changes to the caller's list do not reach this diagram.
		this.flowSelection = remaining != null ? new ArrayList<>(remaining) : null;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return GENERATOR_BUILDER.build(this);
	}
}
