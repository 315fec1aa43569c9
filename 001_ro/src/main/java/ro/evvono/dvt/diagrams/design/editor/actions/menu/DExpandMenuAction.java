/*
 * Offers an expand entry for schematic diagrams. When run, it opens a new schematic editor whose
 * configuration copy marks the chosen instance gates for expansion. The constructor picks the
 * gates once, and visibility, enablement and run all read that set. Unlike the delete action, run
 * also carries over the breadcrumb input and always builds a schematic editor.
 */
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
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * This action appears in the context menu and allows for expanding path diagram based instances.
 * <p>
 * Expands the selected gates by reopening the schematic with them marked for expansion.
 */
public class DExpandMenuAction extends DMenuAction {


	private Set<INLViewSelectable2> instanceGates = new HashSet<INLViewSelectable2>();

	public DExpandMenuAction(final Set<DSelectable> selectable, final DDiagram diagram) {
		super(diagram, DMenuActionMessages.expandTitle);

		// Only schematics collect gates; on other diagrams the action stays hidden and disabled.
		if (!(getDiagram() instanceof DSchematicDiagram)) {
			return;
		}

		for (DSelectable select : selectable) {
			if (!(KLayDrawUtils.asViewSelectable2(select) instanceof NLInstanceGate gate)) {
				continue;
			}
			// A gate qualifies when three things hold: it is an instance, a block or the top-level
			// gate; it is not inside an encrypted design (a gate with no design passes); and it is
			// not already expanded. For example, a collapsed block in a plain design is kept,
			// while an already expanded instance is not.
			if ((gate.getKind2() == NLGateKind.INSTANCE || gate.getKind2() == NLGateKind.BLOCK || gate.isTopLevel())
				&& (gate.getDesign() == null || !gate.getDesign().isInsideEncrypted())
				&& gate.getExpandState() != NLInstanceGateExpandState.EXPANDED) {
				instanceGates.add(gate);
			}
		}
	}

	@Override
	public boolean isVisible() {
		return !instanceGates.isEmpty();
	}

	@Override
	public void run() {
		DTopPathDiagram diagram = (DTopPathDiagram) getDiagram();

		NLConfig newConfig = new NLConfig(diagram.getConfig());
		Set<NLAbstractBase> gates = new HashSet<NLAbstractBase>();
		for (INLViewSelectable2 sel : instanceGates) {
			// The cast holds because the constructor adds only NLInstanceGate values, while
			// buildSelection takes a set of NLAbstractBase.
			gates.add((NLInstanceGate) sel);
		}
		// The gates marked to expand are copied into a new gate tree, which the new editor shows.
		newConfig.setInstanceGate(NLUtils.buildSelection(gates, diagram.getConfig(), NLParameters.NLParametersFlag.TO_EXPAND).getGate());
		newConfig.setMenuActionKind(DMenuActionKind.EXPAND);
		// The new config also takes the current config's breadcrumb input.
		newConfig.setBreadcrumbInput(diagram.getConfig().getBreadcrumbInput());

		addEditor(DDesignEditorFactory.getInstance().createSchematicEditorAtLevel(getScale(diagram), diagram.resolveElement(), newConfig,
			diagram.getElementPath()));
	}



	@Override
	public boolean isEnabled() {
		return !instanceGates.isEmpty();
	}

}
