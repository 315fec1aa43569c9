package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Collapses expanded instance gates by reopening the schematic with those gates marked for
 * collapse.
 */
public class DCollapseMenuAction extends DMenuAction {

	private Set<INLViewSelectable2> gates;
	
	public DCollapseMenuAction(Set<DSelectable> selectables, DDiagram hierDgm) {
		super(hierDgm, DMenuActionMessages.collapseTitle);
		// Keeps every non-null view selectable; filtering to collapsible gates is left to
		// isEnabled.
		this.gates = selectables.stream()
            .map(KLayDrawUtils::getViewSelectable)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());		
	}

	@Override
	public boolean isEnabled() {
		// Collapsing is offered only on schematic diagrams.
		if (!(getDiagram() instanceof DSchematicDiagram))
			return false;
		NLInstanceGate gate= null;
		final Iterator<INLViewSelectable2> iterator = gates.iterator();
		// keep only expanded instance gates that can be collapsed
		while (iterator.hasNext()) {
			// Every selectable is cast to an instance gate, so any other selectable type throws
			// here.
			gate = (NLInstanceGate) iterator.next();
			// This filter removes entries from the set itself, so run only sees gates that passed
			// it and relies on isEnabled having been called first.
			if ( (gate.getKind() != NLGateKind.INSTANCE) )
				iterator.remove();
			else {
				if ((gate.getExpandState() == NLInstanceGateExpandState.COLLAPSED) || (gate.getExpandState() == NLInstanceGateExpandState.INVISIBLE)) {
					iterator.remove();
				} else {
					if(gate.isContainer()) {
						iterator.remove();
					}
				}
			}
		}
		return !gates.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram hierDgm = (DTopPathDiagram)getDiagram();
		// The new config copies the diagram's own so the open editor is left untouched; only the
		// parameters and action kind differ.
		NLConfig config = new NLConfig(hierDgm.getConfig());
		Set<NLInstanceGate> gatesLoc = new HashSet<NLInstanceGate>();
		for (INLViewSelectable2 gate : gates) {
			gatesLoc.add((NLInstanceGate)gate);
		}
		config.setParameters(NLUtils.markElements(gatesLoc, hierDgm.getConfig(), NLParameters.NLParametersFlag.TO_COLLAPSE).getParameters());
		config.setActionKind(DMenuActionKind.COLLAPSE);
		openEditor(DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(wrapDiagram(hierDgm), 
				hierDgm.getTitle(), config, hierDgm.getElaborationPath()));
	}
}
