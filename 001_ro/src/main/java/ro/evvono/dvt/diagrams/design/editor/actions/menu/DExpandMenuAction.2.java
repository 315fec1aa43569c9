package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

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
 * Expands the selected gates by reopening the schematic with them marked for expansion.
 */
public class DExpandMenuAction extends DMenuAction {

	private Set<INLViewSelectable2> gates;
	
	public DExpandMenuAction(Set<DSelectable> selectables, DDiagram hierDgm) {
		super(hierDgm, DMenuActionMessages.expandTitle);
		this.gates = new HashSet<>();
		// Expansion is offered only on schematic diagrams.
		if (!(getDiagram() instanceof DSchematicDiagram))
			return;
		for (DSelectable selectable : selectables) {
			INLViewSelectable2 elem = KLayDrawUtils.getViewSelectable(selectable);
						
			if (!(elem instanceof NLInstanceGate)) { 
				continue;
			}
			NLInstanceGate gate = (NLInstanceGate)elem;
			
			// Instances, blocks and containers qualify; any other kind is skipped.
			if (!(gate.getKind() == NLGateKind.INSTANCE || gate.getKind() == NLGateKind.BLOCK) &&
					!gate.isContainer()) {
				continue;
			}
			
			// Gates inside encrypted code cannot be opened up, so they are skipped.
			if (gate.getRfElement() != null &&  gate.getRfElement().isInsideEncrypted()) {
				continue;
			}			
			// A gate that is already expanded has nothing to expand.
			if(gate.getExpandState() == NLInstanceGateExpandState.EXPANDED) {
				continue;
			}

			gates.add(elem);
		}
	}

	@Override
	public boolean isEnabled() {
		return !gates.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram hierDgm = (DTopPathDiagram)getDiagram();
		NLConfig config = new NLConfig(hierDgm.getConfig());
		
		Set<NLInstanceGate> gatesLoc = new HashSet<NLInstanceGate>();
		for(INLViewSelectable2 gate : gates) {
			gatesLoc.add((NLInstanceGate)gate);
		}
		config.setParameters(NLUtils.markElements(gatesLoc, hierDgm.getConfig(), NLParameters.NLParametersFlag.TO_EXPAND).getParameters());
		config.setActionKind(DMenuActionKind.EXPAND);
		// Expansion settings are copied over, since the copy constructor alone may not carry them.
		config.setExpandSettings(hierDgm.getConfig().getExpandSettings());
		openEditor(DDesignEditorFactory.getInstance().createActionSchematicEditorAtLevel(wrapDiagram(hierDgm), 
				hierDgm.getTitle(), config, hierDgm.getElaborationPath()));
	}

}
